/*
 * Tests the splash screen's start-up sync against the local ApiServer, reset by fresh() before
 * each test. After a new install the tests check the token, the lists cached in the database and
 * the preference values. A stored member is checked to reach the dashboard, and the manifest must
 * not allow plain-http traffic. The update tests run the splash twice. The first run caches the
 * lists and token; then the server's data is replaced so its changes carry a higher app_version,
 * and the second run must show the update dialog.
 */
package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.open;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.SplashActivity;
import ir.cydelor.jahadi.view.WelcomeActivity;

/** Job 1: the start-up sync against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private final DataBaseOpenHelper helper = new DataBaseOpenHelper(RuntimeEnvironment.getApplication());
    private final SharedPreferencesManager manager = new SharedPreferencesManager(RuntimeEnvironment.getApplication());

    @Test
    public void aNewInstallCachesTheListsAndShowsWelcome() throws Exception {
        fresh();
        next(open(SplashActivity.class, null), WelcomeActivity.class);

        // A non-empty token shows the app logged in to the server during the sync.
        assertFalse(manager.getToken().isEmpty());
        // These counts match the lists in the server's default data file.
        assertEquals(3, helper.getStateTable().size());
        assertEquals(2, helper.getCityTableByStateId("2").size());
        assertEquals(2, helper.getCategoryByParent("h100001").size());
        assertEquals(3, helper.getDepartmentTable().size());
        assertEquals("6", helper.getChangeTable().get("app_version"));
        assertTrue(manager.getChangeInvite().startsWith("سلام"));
    }

    /** The app talks to its host over https only: its manifest allows no plain http. */
    @Test
    public void theAppAllowsNoCleartextTraffic() {
        // The cleartext-traffic flag bit must be clear in the application's flags.
        assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC);
    }

    @Test
    public void aStoredMemberGoesToTheDashboard() throws Exception {
        fresh();
        StandIn.member("09120000001");
        // dashboard() fails unless the splash starts the dashboard.
        StandIn.dashboard();
    }

    @Test
    public void aForcedUpdateOnlyOffersToLeave() throws Exception {
        fresh();
        next(open(SplashActivity.class, null), WelcomeActivity.class);
        // The same server keeps its port and gets the changed data, so the app's "6" is now below
        // the server's "7".
        fresh(data -> data.getJSONObject("changes").put("app_version", "7").put("app_update", "1"));

        SplashActivity splash = open(SplashActivity.class, null);
        Dialog dialog = updateDialog();
        assertEquals("خروج", ((TextView) dialog.findViewById(R.id.negative)).getText().toString());
        // no more lists are asked for, and no screen follows
        Thread.sleep(500);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // No activity was started, so the splash stays on the dialog.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anOptionalUpdateLetsTheUserGoOn() throws Exception {
        fresh();
        next(open(SplashActivity.class, null), WelcomeActivity.class);
        fresh(data -> data.getJSONObject("changes").put("app_version", "7").put("app_update", "0"));

        SplashActivity splash = open(SplashActivity.class, null);
        Dialog dialog = updateDialog();
        // the back key does not close it: one of its two buttons must be chosen
        dialog.onBackPressed();
        // The dialog stays open after the back key.
        assertTrue(dialog.isShowing());
        TextView goOn = dialog.findViewById(R.id.negative);
        assertEquals("ادامه", goOn.getText().toString());
        // Choosing the negative button lets the sync go on to the welcome screen.
        goOn.performClick();
        next(splash, WelcomeActivity.class);
    }

    private static Dialog updateDialog() throws InterruptedException {
        // The dialog appears only after the server's reply is handled, so this polls until it
        // shows.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Part of the dialog's text identifies it as the update dialog.
        assertTrue(((TextView) dialog.findViewById(R.id.update_text)).getText().toString().contains("1403/05/20"));
        return dialog;
    }
}
