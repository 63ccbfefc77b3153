/*
 * Robolectric tests of the promotion dialogs in Utils and Promote, each run on a plain
 * AppCompatActivity. Inputs are written to the app's default SharedPreferences before a dialog is
 * shown. Results are read from the latest dialog Robolectric recorded and from the next activity
 * the application was asked to start.
 */
package com.custom.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seleuco.mame4droid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets a freshly set-up activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void moreGamesListsThePromotedAppsAndOpensTheirStorePage() {
        String link = "https://play.google.com/store/apps/details?id=com.example.galaga";
        // Two entries in the JSON list the dialog reads from promoteApps; the first one's link is
        // what the click must open.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("promoteApps",
                "[{\"name\":\"Galaga\",\"image\":\"g.png\",\"link\":\"" + link + "\"},"
                        + "{\"name\":\"Frogger\",\"image\":\"f.png\",\"link\":\"https://frogger.example\"}]").commit();
        Utils.moreGames(activity, Utils.getAppsList(activity));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.catlist);
        // A RecyclerView creates its row views only on layout, so it is measured and laid out by
        // hand before getChildAt can return rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Frogger", ((TextView) list.getChildAt(1).findViewById(R.id.textName)).getText().toString());
        // Clicking the first row must start an activity whose data is that row's link.
        list.getChildAt(0).performClick();
        assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogsShowAndALowRatingDoesNotOpenTheStore() {
        Promote.setupRateAndShare(activity);
        // setupRateAndShare shows its dialog at once, with the Rating string as message.
        assertEquals(app.getString(R.string.Rating), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Utils.rateDialog(activity);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) rate.findViewById(R.id.dialog_ratingbar)).setRating(2);
        // The rating is set to 2 before the positive button so the low-rating path is taken.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a low rating goes to the toast, whose hidden text (null) Robolectric's Toast refuses
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // Nothing was started, so the store page was not opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void safeModeAsksToMoveOnOnlyWhenTheAppWasRemoved() {
        Promote.setupSafeMode(activity, true);
        Promote.setupPromoteMode(activity, true); // promote is off: nothing is asked of the store
        // Neither call shows a dialog while removed is unset.
        assertNull(ShadowDialog.getLatestDialog());

        // Both values are committed synchronously so the next setupSafeMode calls see them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("removed", true)
                .putString("app_to_promote", "com.example.next").commit();
        Promote.setupSafeMode(activity, false);
        // The boolean argument gates the dialog: false shows nothing even with removed set.
        assertNull(ShadowDialog.getLatestDialog());
        Promote.setupSafeMode(activity, true);
        // Only with removed set and the argument true is the dialog shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // its button goes on with Utils.redirectTo, which stops at Utils.isUrl's hidden pattern
    }
}
