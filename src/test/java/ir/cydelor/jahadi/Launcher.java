package ir.cydelor.jahadi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;
import ir.cydelor.jahadi.view.LoginActivity;
import ir.cydelor.jahadi.view.SplashActivity;
import ir.cydelor.jahadi.view.WelcomeActivity;

/**
 * Starts the API server stand-in and the app the way the phone's launcher would (the manifest's
 * Application, then SplashActivity), lets its main looper run, follows the screens it starts,
 * then prints the visible texts of the screen it reaches and saves a screenshot of it
 * (target/screen.png). Given a phone (-Dlauncher.phone), it first signs in with it on the
 * welcome and login screens, typing the SMS code the stand-in gave that phone, and then starts
 * the app again with the member stored. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launcher {

    /** How long the app may go without starting another screen before the run ends. */
    static final long QUIET_MS = 5000;

    /**
     * JUnit runs the one test so Robolectric sets up Android around it; the exit code is 0 only
     * when it passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        ApiServer server = StandIn.fresh();
        Activity screen = follow(start());
        // With no phone given, no sign-in is tried.
        String phone = System.getProperty("launcher.phone", "");
        // Signs in only when the first run stops on the welcome screen.
        if (!phone.isEmpty() && screen instanceof WelcomeActivity) {
            signIn((WelcomeActivity) screen, phone, server);
            // Starts from the launcher again, now with the member stored.
            screen = follow(start());
        }
        report(screen);
    }

    private static Activity start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** What the user does: welcome, phone, the SMS code, and for a new member a state and city. */
    private static void signIn(WelcomeActivity welcome, String phone, ApiServer server) throws Exception {
        StandIn.click(welcome, R.id.start_btn);
        LoginActivity login = StandIn.next(welcome, LoginActivity.class);
        StandIn.type(login, R.id.phone_number, phone);
        StandIn.click(login, R.id.login_btn);
        StandIn.waitFor("the SMS step", () -> login.findViewById(R.id.ll_sms).getVisibility() == View.VISIBLE);
        StandIn.type(login, R.id.sms_code, server.store.sms.get(phone));
        StandIn.click(login, R.id.sms_btn);
        // The state and city step shows only for a new member; the first entry of each is taken.
        if (login.findViewById(R.id.ll_state_city).getVisibility() == View.VISIBLE) {
            ((Spinner) login.findViewById(R.id.user_state)).setSelection(1);
            // The state's selection reaches its listener before the city is chosen.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ((Spinner) login.findViewById(R.id.user_city)).setSelection(1);
            StandIn.click(login, R.id.city_save_btn);
        }
        // Follows the login screen to wherever the app goes next.
        follow(login);
    }

    /** Runs the main looper, opening each screen the current one starts, until none is started for a while. */
    static Activity follow(Activity screen) throws Exception {
        long quietSince = System.currentTimeMillis();
        // The timer restarts with each new screen, so the run ends QUIET_MS (5 s) after the last
        // one opened.
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            // Only intents naming a component are opened; others, such as a page to view, are left
            // alone.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            // Gives background work time to post its results between idles.
            Thread.sleep(50);
        }
        return screen;
    }

    static void report(Activity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is reported and drawn only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        // The decor view's laid-out size: w360dp-h640dp at mdpi, one pixel per dp, gives 360 by
        // 640.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // Centres the dialog's window on the screen.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        // Relative to the working directory; writing fails if target does not exist there.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with all its children.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
