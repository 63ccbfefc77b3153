/*
 * Robolectric tests that drive FileApi's download against a local MockWebServer and check what
 * reaches the FileCallback, plus one test of the dialog HDialogBuilder builds. The download helper
 * queues one canned response and starts the server on loopback. It points FileApi at that address
 * and then polls, sleeping and idling the main looper until a callback stores a File or a
 * Throwable in result. It gives up after 250 rounds of 20 ms, about five seconds. The callbacks
 * fill result, progress and total, which each test then asserts on, and the server is shut down
 * after every test.
 */
package com.custom.service.fileDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.custom.service.fileDownload.fileload.FileApi;
import com.custom.service.fileDownload.fileload.FileCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Download folder under the app's files dir; download() always asks for galaga.zip inside it.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "roms");
    /**
     * A one-slot array so the anonymous callback can write the outcome: a File on success or the
     * Throwable on failure; null means no callback has arrived yet.
     */
    private final Object[] result = new Object[1];
    /**
     * Last values passed to progress(); they stay at zero if it is never called.
     */
    private long progress, total;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void download(MockResponse response, Runnable whileLoading) throws Exception {
        server.enqueue(response);
        // Port 0 lets the server pick a free port; the server must be started before url() can
        // build the address below.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/roms/galaga.zip").toString();
        FileApi.getInstance(url).downloadFile(url, new FileCallback(dir.getPath(), "galaga.zip") {
            @Override
            public void onSuccess(File file) {
                // super.onSuccess keeps FileCallback's own success handling before the file is
                // recorded.
                super.onSuccess(file);
                result[0] = file;
            }

            @Override
            public void progress(long progress, long total) {
                DownloadTest.this.progress = progress;
                DownloadTest.this.total = total;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                result[0] = t;
            }
        });
        // whileLoading runs on the test thread after the request has been started, so a test can
        // act, for example cancel, while the body is still arriving.
        whileLoading.run();
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            // Idling the main looper runs anything posted to the main thread, so callbacks
            // delivered there can set result.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when neither callback arrived within the wait.
        assertNotNull(result[0]);
    }

    @Test
    public void downloadWritesTheBodyAndReportsProgress() throws Exception {
        byte[] rom = new byte[10000];
        // The cast wraps, giving 0..255 repeated, so a dropped or misplaced chunk shows up in the
        // byte comparison.
        for (int i = 0; i < rom.length; i++) rom[i] = (byte) i;
        download(new MockResponse().setBody(new okio.Buffer().write(rom)), () -> { });
        assertEquals(new File(dir, "galaga.zip"), result[0]);
        assertTrue(java.util.Arrays.equals(rom, Files.readAllBytes(((File) result[0]).toPath())));
        // With a 10000-byte body the last progress report must match the total, both 10000.
        assertEquals(rom.length, total);
        assertEquals(rom.length, progress);
    }

    @Test
    public void cancelDuringASlowBodyEndsInOnFailure() throws Exception {
        // 8192 bytes at 1024 bytes per 200 ms take about 1.6 s, so a cancel after 300 ms lands
        // while most of the body is still unsent.
        download(new MockResponse().setBody(new okio.Buffer().write(new byte[8192]))
                .throttleBody(1024, 200, TimeUnit.MILLISECONDS), () -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            FileApi.cancelLoading();
        });
        assertTrue(result[0] instanceof Throwable);
        // A cancelled download must leave no partial file behind.
        assertFalse(new File(dir, "galaga.zip").exists());
    }

    @Test
    public void aBodyThatCannotBeWrittenEndsInOnFailure() throws Exception {
        assertTrue(new File(dir, "galaga.zip").mkdirs()); // a folder stands where the file goes
        download(new MockResponse().setBody("rom"), () -> { });
        assertTrue(result[0] instanceof Throwable);
    }

    @Test
    public void anHttpErrorEndsInOnFailure() throws Exception {
        download(new MockResponse().setResponseCode(404), () -> { });
        assertTrue(result[0] instanceof Throwable);
        // An error status must not create the target file.
        assertFalse(new File(dir, "galaga.zip").exists());
    }

    @Test
    public void progressDialogShowsTitleViewAndCancelButton() {
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        TextView text = new TextView(activity);
        boolean[] clicked = new boolean[1];
        HDialogBuilder builder = new HDialogBuilder(activity);
        builder.setCustomView(text).title("Download Progress").nBtnText("cancel").nBtnClickListener(view -> clicked[0] = true).show();
        assertTrue(builder.isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download Progress", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNotNull(text.getParent());
        assertEquals("cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The button's listener may run through the main looper, so it is idled before the flag is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        builder.dismiss();
        assertFalse(builder.isShowing());
    }
}
