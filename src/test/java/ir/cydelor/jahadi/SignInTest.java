/*
 * Runs the phone sign-in flow from the splash screen through welcome to the login screen against
 * the local ApiServer, which fresh() resets before each test. The helpers type into the login
 * screen's fields, click its buttons and wait on the main looper until views change or the next
 * activity starts. Each test then checks the screen's visible state, the toast, the user id saved
 * in preferences or the members held in server.store. The SMS code is read from the codes the
 * server recorded for each phone, so correct and wrong codes can both be tested.
 */
package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.open;
import static ir.cydelor.jahadi.StandIn.toast;
import static ir.cydelor.jahadi.StandIn.type;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.LoginActivity;
import ir.cydelor.jahadi.view.ProfileActivity;
import ir.cydelor.jahadi.view.SplashActivity;
import ir.cydelor.jahadi.view.WelcomeActivity;

/** Job 2: sign in or register with a phone, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Reads the same preferences the app writes, so the saved user id can be compared with the
     * server's members.
     */
    private final SharedPreferencesManager manager = new SharedPreferencesManager(RuntimeEnvironment.getApplication());

    @Test
    public void aNewPhoneRegistersWithItsStateAndCity() throws Exception {
        ApiServer server = fresh();
        LoginActivity login = loginScreen();

        // With the phone field still empty, the click gives only the empty-phone toast.
        click(login, R.id.login_btn);
        assertEquals("شماره موبایل نمی تواند خالی باشد!", toast());

        askCode(login, "09121111111");
        // "0" is taken here as a code the server did not issue, so the wrong-code toast follows.
        type(login, R.id.sms_code, "0");
        click(login, R.id.sms_btn);
        assertEquals("کد فعال سازی نادرست است!", toast());

        // The code the server recorded for this phone.
        type(login, R.id.sms_code, server.store.sms.get("09121111111"));
        click(login, R.id.sms_btn);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_state_city).getVisibility());
        ((Spinner) login.findViewById(R.id.user_state)).setSelection(2);
        // Runs the reaction to the state choice before a city is picked, so the city list has been
        // refilled for that state.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) login.findViewById(R.id.user_city)).setSelection(1);
        // The test expects spinner positions 2 and 1 to give state "2" and city "21", as the
        // asserts on the member below check.
        click(login, R.id.city_save_btn);

        // the profile page opens over the dashboard
        ProfileActivity profile = next(login, ProfileActivity.class);
        // Extra "m" is the page the profile screen is opened with after registration.
        assertEquals("m", profile.getIntent().getStringExtra("page"));
        // The dashboard is the next activity started from the same login screen, after the
        // profile.
        next(login, DashboardActivity.class);
        // The member is looked up under the id the app saved, which ties the saved id to the new
        // server record.
        Store.Member member = server.store.members.get(manager.getUserId());
        assertEquals("09121111111", member.phone);
        assertEquals("2", member.state);
        assertEquals("21", member.city);
    }

    @Test
    public void aKnownPhoneSignsIn() throws Exception {
        ApiServer server = fresh();
        // The member exists before sign-in, so the code step signs it in instead of registering
        // it.
        Store.Member member = server.store.addMember("09122222222", "");
        LoginActivity login = loginScreen();
        askCode(login, "09122222222");
        type(login, R.id.sms_code, server.store.sms.get("09122222222"));
        click(login, R.id.sms_btn);
        next(login, DashboardActivity.class);
        assertEquals(member.id, manager.getUserId());
        // Still one member: signing in with a known phone adds none.
        assertEquals(1, server.store.members.size());
    }

    @Test
    public void anUnknownTokenIsRenewedAndTheRequestRepeated() throws Exception {
        fresh();
        LoginActivity login = loginScreen();
        // Set after the login screen is built, so the next request carries a token the server does
        // not know; reaching the SMS step shows the app renewed the token and sent the request
        // again.
        manager.setToken("unknown");
        askCode(login, "09123333333");
        assertEquals(View.GONE, login.findViewById(R.id.ll_login).getVisibility());
    }

    @Test
    public void aCodeAskedForAgainCountsDownAgain() throws Exception {
        fresh();
        LoginActivity login = loginScreen();
        askCode(login, "09123333334");
        // the two minutes run out
        Field second = LoginActivity.class.getDeclaredField("second");
        second.setAccessible(true);
        second.setInt(login, 1);
        waitFor("the change phone link", () -> login.findViewById(R.id.change_phone).getVisibility() == View.VISIBLE);
        click(login, R.id.change_phone);
        askCode(login, "09123333334");
        // After a second request the countdown shows again and the change-phone link hides again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.timer).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.change_phone).getVisibility());
    }

    @Test
    public void anUnknownInviterIsRefused() throws Exception {
        fresh();
        LoginActivity login = loginScreen();
        // "999" is an inviter code the test expects the server not to know.
        type(login, R.id.inviter_code, "999");
        type(login, R.id.phone_number, "09124444444");
        click(login, R.id.login_btn);
        waitFor("the refusal", () -> "کد معرف نامعتبر است".equals(toast()));
        // An empty user id means the refusal saved no member.
        assertEquals("", manager.getUserId());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login).getVisibility());
    }

    /** The app from its start to the login screen, as a new install. */
    private static LoginActivity loginScreen() throws Exception {
        // With empty preferences, the splash screen goes on to the welcome screen, as it does on a
        // new install.
        WelcomeActivity welcome = next(open(SplashActivity.class, null), WelcomeActivity.class);
        click(welcome, R.id.start_btn);
        return next(welcome, LoginActivity.class);
    }

    private static void askCode(LoginActivity login, String phone) throws InterruptedException {
        type(login, R.id.phone_number, phone);
        click(login, R.id.login_btn);
        // Replies arrive on other threads, so this polls the looper until the SMS step shows.
        waitFor("the SMS step", () -> login.findViewById(R.id.ll_sms).getVisibility() == View.VISIBLE);
    }
}
