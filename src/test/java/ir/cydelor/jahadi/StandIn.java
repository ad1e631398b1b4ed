package ir.cydelor.jahadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.SplashActivity;

/**
 * Test helper: the API server stand-in on a free loopback port, which the app reaches over https
 * through the JVM's proxy settings (the JVM trusts the stand-in's certificate, see pom.xml), and
 * the steps a user takes on the screens.
 */
final class StandIn {

    /**
     * One server for the whole JVM, started on first use and reset by each fresh() call.
     */
    private static ApiServer server;

    /** The stand-in with nothing held but the data file's lookup data. */
    static ApiServer fresh() throws Exception {
        return fresh(null);
    }

    /** As fresh(), from the data file with the given change applied. */
    static ApiServer fresh(JsonChange change) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which port() then reports.
            server = ApiServer.start(0, ApiServer.DEFAULT_DATA);
            // Set only once, after the port is known. The app's https requests reach the server
            // through this proxy.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
        }
        File data = ApiServer.DEFAULT_DATA;
        // The data file itself is never changed. A changed copy goes to a temporary file that is
        // deleted when the JVM exits.
        if (change != null) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            change.apply(json);
            data = File.createTempFile("data", ".json");
            data.deleteOnExit();
            Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Replaces all held state with the file's data, so members and SMS codes from earlier
        // tests are gone.
        server.reset(data);
        return server;
    }

    interface JsonChange {
        void apply(JSONObject data) throws Exception;
    }

    /** Runs the main looper until the condition holds (the answers arrive on other threads). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Runs callbacks posted from worker threads before each check of the condition.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null)
            intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that from starts, checks it is the expected one and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // An array holds the intent because the lambda cannot assign a local. Each
        // getNextStartedActivity() call consumes one intent.
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " to start", () -> (started[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // The started intent itself is used, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A finger's tap, which unlike performClick() is lost on a view that takes no clicks. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events fall at (1,1) inside the view, with equal down and event times.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes at a list's end: its scroll state changes several times, as a fling does. */
    static void swipeAtTheEnd(RecyclerView list) {
        // Each pass moves the scroll state away from idle and back, three times over.
        for (int i = 0; i < 3; i++) {
            list.smoothScrollBy(0, 100);
            list.stopScroll();
        }
    }

    /**
     * Opens the screen for a member with a stale token while the stand-in refuses the app's login,
     * so the token cannot be renewed, and waits for the refusal's message.
     */
    static void openWithTheLoginRefused(Class<? extends Activity> screen, String phone) throws Exception {
        fresh(data -> data.getJSONObject("settings").put("password", "changed"));
        // Added after the reset in fresh(), which would otherwise drop it.
        member(phone);
        // "old" is unknown to the reset server, so the screen's first request must try to renew
        // it.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).setToken("old");
        open(screen, null);
        waitFor("the refusal", () -> "نام کاربری یا رمز عبور نادرست است".equals(toast()));
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A member the stand-in knows, signed in on this device as after the login screen. */
    static Store.Member member(String phone) {
        Store.Member member = server.store.addMember(phone, "");
        SharedPreferencesManager manager = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        // Only the id and phone are stored. The app obtains its own token.
        manager.setUserId(member.id);
        manager.setUserPhone(phone);
        return member;
    }

    /** The app started by its signed-in member: the start-up sync, then the dashboard. */
    static DashboardActivity dashboard() throws Exception {
        return next(open(SplashActivity.class, null), DashboardActivity.class);
    }
}
