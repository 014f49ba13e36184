/*
 * Runs the phone's welcome screen against a separate ad service process and checks the promotion
 * card through three starts of DiaryActivity: a first fetch, a start served from the cached list,
 * and a refetch once the cached list has aged. The service's console output is read line by line
 * into mLog by a background thread. The test counts the lines that start with a request prefix to
 * know how many fetches the app made and what it sent. Each test starts a fresh process and
 * destroys it afterwards, so request counts begin at zero.
 */
package ua.pelriRa.diary.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.Defines;

/**
 * The promotion card as the phone's welcome screen runs it, against the ad service stand-in
 * (stubs/adservice, started here on port 80; the test JVM resolves ads.example to 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class AdvertisingManagerTest {

    private Process mService;
    /**
     * Filled by the reader thread and read by the test thread, so every access locks on the list
     * itself.
     */
    private final List<String> mLog = new ArrayList<String>();

    @Before
    public void startService() throws Exception {
        // Uses the java binary of the JVM running the tests, so the service source file runs under
        // the same JDK.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Passes the ads data file and port 80; merging stderr into stdout means a crash trace
        // also lands in mLog and shows up in assertion messages.
        mService = new ProcessBuilder(java, "stubs/adservice/AdService.java", "stubs/adservice/ads.json", "80")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(mService.getInputStream(), "UTF-8"));
        // Reads until end of stream, which comes when the process exits; the empty catch just ends
        // the thread when the stream is closed under it.
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = out.readLine()) != null) {
                        synchronized (mLog) { mLog.add(line); }
                    }
                } catch (Exception e) {
                }
            }
        };
        // A daemon thread cannot keep the test JVM alive if the process is never reaped.
        reader.setDaemon(true);
        reader.start();
        // Polls for up to 300 × 50 ms = 15 s for the ready line, failing at once with the log if
        // the process has died.
        for (int i = 0; i < 300 && requests("AdService listening") == 0; i++) {
            assertTrue("stand-in stopped: " + mLog, mService.isAlive());
            Thread.sleep(50);
        }
        assertEquals("stand-in up: " + mLog, 1, requests("AdService listening"));
    }

    @After
    public void stopService() throws Exception {
        // Waiting for exit frees port 80 before the next test starts its own process.
        mService.destroy();
        mService.waitFor();
    }

    @Test
    public void fetchesShowsNextSkipsInstalledAndRefetchesADayOldList() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Skips the first-start setup so the welcome screen, and its card, come up directly.
        prefs.edit().putBoolean("first", false).commit();

        // First start: nothing cached, the list is fetched and its first ad shown.
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        waitForCard(activity, "Reader: your school books on the phone", 0xFF1E88E5);
        assertEquals(1, requests("POST /api/advertise"));
        // The service logs the request body on the POST line, so the line is checked for the app's
        // package, locale and density.
        String body = lines("POST /api/advertise").get(0);
        assertTrue(body, body.contains("\"publisher_app\":\"ua.pelriRa.diary\"")
                && body.contains("\"locale\":\"eng\"") && body.contains("\"dpi\":\"mdpi\""));
        assertTrue(prefs.getString("advertising", "").contains("com.example.quiz"));

        // Next start: the next cached ad whose app is not installed, no fetch.
        PackageInfo planner = new PackageInfo();
        planner.packageName = "com.example.planner";
        planner.applicationInfo = new ApplicationInfo();
        planner.applicationInfo.packageName = planner.packageName;
        // Registering this package makes the app pass over the ad for an installed app; the
        // expected index of 2 reflects that skip.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(planner);
        activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        waitForCard(activity, "Quiz: test what you learned", 0xFFE53935);
        assertEquals(1, requests("POST /api/advertise"));
        assertEquals(2, prefs.getInt("index", 0));
        // A tap on the card opens the ad's store page.
        activity.findViewById(R.id.pelrira_reader).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.quiz", store.getDataString());

        // A day-old list is fetched again and its first ad shown.
        prefs.edit().putLong("time", System.currentTimeMillis() - DataDefines.SHOW_PERIOD_MS - Defines.MS_IN_MINUTE).commit();
        activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        waitForCard(activity, "Reader: your school books on the phone", 0xFF1E88E5);
        assertEquals(2, requests("POST /api/advertise"));
        assertEquals(0, prefs.getInt("index", -1));
    }

    private void waitForCard(DiaryActivity activity, String text, int color) throws Exception {
        TextView linkText = (TextView) activity.findViewById(R.id.link_text);
        ImageView linkIcon = (ImageView) activity.findViewById(R.id.link_icon);
        // Idles the main looper between sleeps so results posted from the network thread are
        // delivered; gives up after 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && !text.contentEquals(linkText.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(text, linkText.getText().toString());
        Bitmap bm = ((BitmapDrawable) linkIcon.getDrawable()).getBitmap();
        // The icon is expected to be filled with the ad's colour, so its top-left pixel identifies
        // which icon loaded; hex strings make a mismatch readable.
        assertEquals(Integer.toHexString(color), Integer.toHexString(bm.getPixel(0, 0)));
        // The card flips from the student info to the ad, and back after the show time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pelrira_reader).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info).getVisibility());
    }

    private int requests(String start) {
        return lines(start).size();
    }

    /**
     * Copies the matching lines under the lock so the reader thread cannot change mList while it
     * is iterated.
     */
    private List<String> lines(String start) {
        List<String> found = new ArrayList<String>();
        synchronized (mLog) {
            for (String line : mLog) {
                if (line.startsWith(start)) found.add(line);
            }
        }
        return found;
    }
}
