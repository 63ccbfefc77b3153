/*
 * Shows a two-column grid of games merged from several sources and turns user actions into
 * imports, downloads, deletions or launches of the emulator activity with a file path. getGames
 * builds the list for GameAdapter, and clicks come back through the ItemListener callbacks
 * onItemClick and onLongItemClick. Downloads go through FileApi with a FileCallback whose progress
 * is written into txtProgress, so showLoadingDialog must run before any download starts. isRunning
 * tracks whether the activity is between onResume and onPause and is handed to the ad helper. The
 * copy and delete subscriptions are kept in fields so that onDestroy can dispose of them.
 */
package com.custom.gamelist;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.ads.AdmobUtils;
import com.custom.data.LocalGames;
import com.custom.data.PlayStoreGames;
import com.custom.data.RemoteGames;
import com.custom.model.App;
import com.custom.model.DataModel;
import com.custom.service.fileDownload.DataManager;
import com.custom.service.fileDownload.HDialogBuilder;
import com.custom.service.fileDownload.fileload.FileApi;
import com.custom.service.fileDownload.fileload.FileCallback;
import com.custom.utilities.Promote;
import com.custom.utilities.Utils;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seleuco.mame4droid.MAME4droid;
import com.seleuco.mame4droid.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GamesListActivity extends AppCompatActivity implements GameAdapter.ItemListener {

    /**
     * Request code for the system file picker; onActivityResult acts only on results that carry
     * this code.
     */
    private final static int LOAD_GAME = 0;
    private GameAdapter adapter;
    /**
     * Boolean is immutable, so the Promote calls in onCreate receive the value at that moment
     * (true), while runEmulator reads the current value each time it runs.
     */
    private Boolean isRunning = true;
    private InterstitialAd admobInterstitial;
    /**
     * Each field holds at most one running subscription; starting a new copy or delete disposes of
     * the previous one first.
     */
    private Disposable copyFileDisposable;
    private Disposable removeFileDisposable;
    /**
     * showLoadingDialog sets this and txtProgress together; updateProgress dereferences
     * txtProgress, so progress callbacks depend on the dialog having been built.
     */
    private HDialogBuilder hDialogBuilder;
    private TextView txtProgress;
    /**
     * Stays null until addSimilarAppsPromotions runs; onCreateOptionsMenu treats null the same as
     * an empty list.
     */
    private List<App> appsToPromoteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);

        // Opens the picker for openable content; the chosen document comes back in
        // onActivityResult under LOAD_GAME, and a toast is shown if no app can handle the intent.
        fab.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(EnigmaUtils.enigmatization(new byte[]{}));
            try {
                Toast.makeText(GamesListActivity.this, EnigmaUtils.enigmatization(new byte[]{}), Toast.LENGTH_LONG).show();
                startActivityForResult(intent, LOAD_GAME);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(GamesListActivity.this, EnigmaUtils.enigmatization(new byte[]{}), Toast.LENGTH_SHORT).show();
            }
        });
        setSupportActionBar(toolbar);
        // initGameList must run before downloadRemoteGame, because a finished download calls
        // refreshGameList, which uses the adapter.
        initGameList();
        Promote.setupSafeMode(this, isRunning);
        Promote.setupPromoteMode(this, isRunning);
        Promote.setupRateAndShare(this);
        downloadRemoteGame(this);
        addSimilarAppsPromotions();
    }

    /**
     * Loads the apps to promote and, if any exist, rebuilds the options menu so the moreGames item
     * becomes visible.
     */
    private void addSimilarAppsPromotions() {
        appsToPromoteList = Utils.getAppsList(this);
        if (!appsToPromoteList.isEmpty()) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Runs a one-time download of the URL stored under remote_game_to_download, but only when the
     * value is a non-empty URL and the already-downloaded flag is false.
     */
    private void downloadRemoteGame(Context context) {
        String gameUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("remote_game_to_download", EnigmaUtils.enigmatization(new byte[]{}));
        boolean alreadyDownloaded = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("remote_game_already_downloaded", false);
        Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}) + Utils.isUrl(gameUrl));
        if (gameUrl != null && !gameUrl.isEmpty() && Utils.isUrl(gameUrl) && !alreadyDownloaded) {
            Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));
            String path = context.getFilesDir() + EnigmaUtils.enigmatization(new byte[]{});
            String fileName = Utils.getDisplayName(gameUrl) + EnigmaUtils.enigmatization(new byte[]{});
            showLoadingDialog();
            // The flag is set before the request starts, so a recreated activity does not begin a
            // second download while this one is still running.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("remote_game_already_downloaded", true).apply();
            FileApi.getInstance(gameUrl).downloadFile(gameUrl, new FileCallback(path, fileName) {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    // Rebuilds the whole merged list from every source, so the grid reflects the
                    // downloaded file.
                    refreshGameList();
                    if (hDialogBuilder != null && hDialogBuilder.isShowing())
                        hDialogBuilder.dismiss();
                    Toast.makeText(context, R.string.downloadSuccess, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void progress(final long progress, long total) {
                    updateProgress(progress, total);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    if (hDialogBuilder != null && hDialogBuilder.isShowing())
                        hDialogBuilder.dismiss();
                    Toast.makeText(context, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                    // Clears the flag after a failure, so the download is tried again the next
                    // time the activity is created.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("remote_game_already_downloaded", false).apply();
                    call.cancel();
                }
            });
        } else
            Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));
    }

    /**
     * Disposing stops pending copy or delete results from touching dialogs or the adapter after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (copyFileDisposable != null) {
            copyFileDisposable.dispose();
        }
        if (removeFileDisposable != null) {
            removeFileDisposable.dispose();
        }
    }

    private void initGameList() {
        RecyclerView recyclerView = findViewById(R.id.catlist);
        TextView emptyList = findViewById(R.id.empty_list);
        // Grid with two items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        List<DataModel> games = getGames();
        // specify an adapter
        adapter = new GameAdapter(this, games, R.layout.card, emptyList, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Merges games in a fixed order: local, then Play Store, then the remoteGames preference, then
     * local_remote_games. Each later list is stripped of entries already collected, using
     * DataModel equality. For example, local [A,B] plus Play Store [B,C] gives [A,B,C]. The
     * returned list is the same object LocalGames returned, mutated in place.
     */
    private List<DataModel> getGames() {
        List<DataModel> localGames = LocalGames.get(this);
        List<DataModel> playStoreGames = PlayStoreGames.get(this);
        removeDuplicates(localGames, playStoreGames);
        localGames.addAll(playStoreGames);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String remoteGameUrls = sharedPreferences.getString("remoteGames", EnigmaUtils.enigmatization(new byte[]{}));
        // Adding games from remote server only if they aren't already in the list to avoid duplicates.
        Log.e(EnigmaUtils.enigmatization(new byte[]{}), remoteGameUrls);
        List<DataModel> remoteGames = RemoteGames.get(remoteGameUrls);
        removeDuplicates(localGames, remoteGames);
        localGames.addAll(remoteGames);

        String localRemoteGameUrls = sharedPreferences.getString("local_remote_games", EnigmaUtils.enigmatization(new byte[]{}));
        Log.e(EnigmaUtils.enigmatization(new byte[]{}), localRemoteGameUrls);
        List<DataModel> localRemoteGames = RemoteGames.get(localRemoteGameUrls);
        removeDuplicates(localGames, localRemoteGames);
        localGames.addAll(localRemoteGames);
        return localGames;
    }

    /**
     * Removes from list2 every element that list1 contains, leaving list1 unchanged.
     * Iterator.remove avoids a ConcurrentModificationException. Duplicates that appear only inside
     * list2 are kept.
     */
    private void removeDuplicates(List<DataModel> list1, List<DataModel> list2) {
        Iterator<DataModel> iterator = list2.iterator();
        while (iterator.hasNext()) {
            DataModel current = iterator.next();
            if (list1.contains(current)) iterator.remove();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupAdmob();
    }

    /**
     * Builds the interstitial on each onStart from the admobInterstitial preference; onStop
     * releases it through AdmobUtils.destroy.
     */
    private void setupAdmob() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        admobInterstitial = AdmobUtils.initInterstitial(sharedPreferences.getString("admobInterstitial", "NO_LOCAL_VALUE_SHOULD_BE_SET"), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when no intent came back, before the request code or result code is
        // checked.
        if (data == null)
            return;
        // Check which request we're responding to
        if (requestCode == LOAD_GAME) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The document selected by the user won't be returned in the intent.
                // Instead, a URI to that document will be contained in the return intent
                // provided to this method as a parameter.
                try {
                    Uri uri = data.getData();
                    InputStream in = getContentResolver().openInputStream(uri);
                    // Destination is in the app's files directory; File.getName keeps only the
                    // last segment of the display name, so any slashes in that name do not create
                    // subdirectories.
                    String path = getFilesDir().getAbsolutePath() + EnigmaUtils.enigmatization(new byte[]{}) + new File(getFileName(uri)).getName();
                    ProgressDialog progressDialog =
                            ProgressDialog.show(this, EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}), true);
                    if (copyFileDisposable != null) copyFileDisposable.dispose();
                    copyFileDisposable =
                            Utils.copyFile(in, path)
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(copied -> {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        if (copied) {
                                            Intent i = new Intent(this, MAME4droid.class);
                                            i.putExtra(EnigmaUtils.enigmatization(new byte[]{}), path);
                                            startActivity(i);
                                        }
                                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.importFailed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Replaces the adapter's data and redraws every cell, because the new list can differ
     * anywhere.
     */
    private void refreshGameList() {
        List<DataModel> games = getGames();
        adapter.setDatalist(games);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume, runEmulator passes false to the ad helper.
        isRunning = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hDialogBuilder != null && hDialogBuilder.isShowing())
            hDialogBuilder.dismiss();
        // Releases what setupAdmob created in onStart.
        AdmobUtils.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.game_list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; returning false leaves the SearchView's default
                // handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        // Visibility is recomputed each time the menu is rebuilt, which is what
        // invalidateOptionsMenu triggers.
        boolean shouldEnableItem = (appsToPromoteList != null && !appsToPromoteList.isEmpty());
        menu.findItem(R.id.moreGames).setVisible(shouldEnableItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids with no case here.
        switch (item.getItemId()) {
            case R.id.rate:
                Utils.rateDialog(this);
                break;
            case R.id.moreGames:
                Utils.moreGames(this, appsToPromoteList);
                break;
        }
        return true;
    }

    /**
     * The order of the checks matters. Play Store links are matched before the general URL check,
     * so they open the store instead of being downloaded. Other valid URLs start a download. An
     * existing local path launches the emulator, and anything else shows a toast. A plain path
     * such as /data/x/game.zip has no scheme, so URLUtil.isValidUrl rejects it and the file check
     * handles it.
     */
    @Override
    public void onItemClick(DataModel dataModel) {
        String gameLink = dataModel.getGame_link();
        if (gameLink.startsWith("https://play.google.com/store/apps/details?id=")) {
            Utils.goToUrl(this, gameLink);
        } else if (URLUtil.isValidUrl(gameLink)) {
            startDownload(dataModel, this);
        } else if (fileExists(gameLink)) {
            // fileExists has already confirmed the file; checking again here only decides whether
            // to log.
            File f = new File(gameLink);
            if (f.exists()) {
                Log.e(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}));
            }
            runEmulator(f);
        } else {
            Toast.makeText(getApplicationContext(), EnigmaUtils.enigmatization(new byte[]{}), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLongItemClick(DataModel dataModel) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setNegativeButton(EnigmaUtils.enigmatization(new byte[]{}), (dialogInterface, i) -> dialogInterface.dismiss());
        // Deletes the file in the background and then removes the entry from the adapter's current
        // list.
        dialog.setPositiveButton("Delete", (dialogInterface, i) -> {
            ProgressDialog progressDialog =
                    ProgressDialog.show(this, EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{}), true);
            String fileLink = dataModel.getGame_link();
            if (removeFileDisposable != null) removeFileDisposable.dispose();
            removeFileDisposable =
                    Utils.deleteFile(fileLink)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(deleted -> {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                if (deleted) {
                                    List<DataModel> dataList = adapter.getDatalist();
                                    // Looked up by equality when the delete finishes, since the
                                    // list may have been rebuilt while it ran; -1 means the entry
                                    // is gone and nothing is removed.
                                    int position = dataList.indexOf(dataModel);
                                    if (position >= 0) {
                                        dataList.remove(position);
                                        // Notifying a single position animates only that cell
                                        // instead of redrawing the whole grid.
                                        adapter.notifyItemRemoved(position);
                                    }
                                }
                            });
        });
        dialog.setMessage(EnigmaUtils.enigmatization(new byte[]{}));
        dialog.create().show();
    }

    private boolean fileExists(String gameLink) {
        File f = new File(gameLink);
        return f.exists();
    }

    /**
     * Downloads the game into the files directory under a name derived from the link. On success
     * it launches the emulator, points the model at the local file, fetches the cover image and
     * records the original name. Failure only closes the dialog and shows a toast.
     */
    private void startDownload(DataModel dataModel, Context context) {
        String url = dataModel.getGame_link();
        String filePath = context.getFilesDir() + EnigmaUtils.enigmatization(new byte[]{});
        String gameName = Utils.getDisplayName(dataModel.getGame_link());
        String fileName = gameName + EnigmaUtils.enigmatization(new byte[]{});
        showLoadingDialog();
        FileApi.getInstance(url).downloadFile(url, new FileCallback(filePath, fileName) {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                if (hDialogBuilder != null && hDialogBuilder.isShowing())
                    hDialogBuilder.dismiss();
                Toast.makeText(context, R.string.downloadSuccess, Toast.LENGTH_SHORT).show();
                runEmulator(file); // run emulator if file is downloaded successfully
                // Because the link becomes a local path, the next onItemClick on this model goes
                // to the fileExists branch instead of the download branch.
                dataModel.setGame_link(filePath + fileName);  // and then remove existing  game link related to the game
                // name and replace it with the the local file path of the downloaded game
                // (preventing the app to redownload the file)
                downloadImage(dataModel.getImage(), filePath, fileName.replace(EnigmaUtils.enigmatization(new byte[]{}), EnigmaUtils.enigmatization(new byte[]{})));
                // Writes the display name to disk only when it differs from the name derived from
                // the URL.
                createFileContainingGameName(context, dataModel.getName(), gameName);
            }

            @Override
            public void progress(final long progress, final long total) {
                updateProgress(progress, total);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (hDialogBuilder != null && hDialogBuilder.isShowing())
                    hDialogBuilder.dismiss();
                Toast.makeText(context, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                call.cancel();
            }
        });
    }

    /**
     * Writes the original name as the only content of a small file named after the derived name.
     * Equal names produce no file. An IOException is printed and otherwise ignored, so the
     * download still counts as a success.
     */
    private void createFileContainingGameName(Context context, String originalFileName, String newFileName) {
        if (!newFileName.equals(originalFileName)) {
            try {
                String fileName = context.getFilesDir() + EnigmaUtils.enigmatization(new byte[]{}) + newFileName + EnigmaUtils.enigmatization(new byte[]{});
                FileWriter writer = new FileWriter(fileName);
                writer.write(originalFileName);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the cover image into the game's directory. Progress and failure callbacks are empty,
     * so this download never updates or closes the progress dialog.
     */
    private void downloadImage(String url, String directory, String fileName) {
        FileApi.getInstance(url).downloadFile(url, new FileCallback(directory, fileName) {
            @Override
            public void progress(long progress, long total) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * The emulator starts inside the callback passed to showInterstitialAd, so the launch waits
     * until that helper invokes it; the helper receives the current isRunning value.
     */
    private void runEmulator(File f) {
        AdmobUtils.showInterstitialAd(admobInterstitial, isRunning, this, () -> {
            Intent i = new Intent(this, MAME4droid.class);
            Log.e(EnigmaUtils.enigmatization(new byte[]{}), f.getAbsolutePath());
            i.putExtra(EnigmaUtils.enigmatization(new byte[]{}), f.getAbsolutePath());
            startActivity(i);
        });
    }

    private void updateProgress(final long progress, long total) {
        // Writes the downloaded and total sizes, each formatted by DataManager.getFormatSize, into
        // the dialog text.
        txtProgress.setText(String.format(EnigmaUtils.enigmatization(new byte[]{}), DataManager.getFormatSize(progress), DataManager.getFormatSize(total)));
    }

    /**
     * Each call creates a new text view and dialog and overwrites both fields, so later callbacks
     * always update the most recently shown dialog.
     */
    private void showLoadingDialog() {
        txtProgress = (TextView) View.inflate(this, R.layout.layout_hd_dialog_custom_tv, null);
        hDialogBuilder = new HDialogBuilder(this);
        hDialogBuilder.setCustomView(txtProgress)
                .title("Download Progress")
                .nBtnText("cancel")
                .nBtnClickListener(view -> {
                    if (hDialogBuilder != null && hDialogBuilder.isShowing())
                        hDialogBuilder.dismiss();
                    // Cancel closes the dialog and tells FileApi to stop loading; what happens to
                    // the request after that is left to FileApi.
                    FileApi.cancelLoading();
                }).show();
    }

    /**
     * For content URIs, reads DISPLAY_NAME from the first row of the provider query, and the
     * cursor is closed by try-with-resources. If that gives nothing, or the scheme is not content,
     * it falls back to the last path segment, so /docs/roms/game.zip yields game.zip. A path with
     * no slash is returned whole.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
}
