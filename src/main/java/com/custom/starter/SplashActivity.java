/*
 * Shows the splash layout and requests a remote JSON config whose name comes from the package
 * name. The config is applied when the request succeeds. The game list opens whether the request
 * succeeds or fails, and the splash finishes so it is left off the back stack.
 */
package com.custom.starter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.gamelist.GamesListActivity;
import com.custom.model.Config;
import com.custom.service.config.FetchConfig;
import com.seleuco.mame4droid.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Kept as a field so onFetchSuccess can dispose the request once the config has been applied.
     */
    private FetchConfig fetchConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        String url = getIntent().getStringExtra(EnigmaUtils.enigmatization(new byte[]{}));
        if (url == null)
            url = EnigmaUtils.enigmatization(new byte[]{});

        Bundle arguments = new Bundle();
        arguments.putString(EnigmaUtils.enigmatization(new byte[]{}), url);

        fetchConfig(this);
    }

    private void fetchConfig(Context context) {
        // Both this constructor callback and the one passed to requestData apply the config on
        // success. Only the requestData callback moves on to the next screen, on success and on
        // failure alike.
        fetchConfig = new FetchConfig("https://apps-config.example/" + context.getPackageName() + "_release.json", new FetchConfig.FetchConfigAction() {

            @Override
            public void onSuccess(Config config) {
                onFetchSuccess(config, context);
            }

            @Override
            public void onFailed() {
            }
        });

        fetchConfig.requestData(new FetchConfig.FetchConfigAction() {
            @Override
            public void onSuccess(Config config) {
                onFetchSuccess(config, context);
                startActivity(context);
            }

            @Override
            public void onFailed() {
                startActivity(context);
            }
        });

    }

    private void onFetchSuccess(Config config, Context context) {
        config.applyConfig(context);
        // Disposal comes after applyConfig, so the config is applied before the request's
        // resources are released.
        fetchConfig.safelyDispose();
    }

    private void startActivity(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String games = sharedPreferences.getString("remoteGames", EnigmaUtils.enigmatization(new byte[]{}));
        boolean shouldLoadGames = sharedPreferences.getBoolean("should_load_games", true);

        // Both branches start GamesListActivity, so the remoteGames and should_load_games values
        // don't change which screen opens.
        if (!games.isEmpty() || !shouldLoadGames) {
            Intent intent = new Intent(SplashActivity.this, GamesListActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SplashActivity.this, GamesListActivity.class);
            startActivity(intent);
        }
        // finish takes the splash off the back stack, so pressing back from the game list doesn't
        // return to it.
        finish();
    }

}
