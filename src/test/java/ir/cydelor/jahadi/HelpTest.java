package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.dashboard;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.member;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.tap;
import static ir.cydelor.jahadi.StandIn.text;
import static ir.cydelor.jahadi.StandIn.toast;
import static ir.cydelor.jahadi.StandIn.type;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.HelpActivity;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

/** Job 5: recording a help, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void aNonCashHelpIsRecordedAndCountsOnTheDashboard() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09126666661");
        HelpActivity help = helpScreen(R.id.non_cash_btn);
        // Spinners are set by position, not by value: position 1 of both category spinners is what
        // the test expects to be stored as category h100005.
        select(help, R.id.cat_spin, 1);
        select(help, R.id.sub_cat_spin, 1);
        // Choosing by_charity is what makes state and city required (see
        // aHelpTheCharityCollectsNeedsItsStateAndCity) and gives sendType "2"; without it the
        // empty-amount test expects "1".
        click(help, R.id.by_charity);
        // State position 2 with city position 2 is expected to be stored as city "22".
        select(help, R.id.user_state, 2);
        select(help, R.id.user_city, 2);
        type(help, R.id.user_address, "خیابان چهارباغ");
        pickToday(help);
        click(help, R.id.next_step_btn);
        type(help, R.id.amount, "150000");
        type(help, R.id.description, "لباس زمستانی");
        click(help, R.id.next_step_btn);

        // The dashboard is started only after the send, so reading helps.get(0) afterwards finds
        // the recorded help.
        DashboardActivity dashboard = next(help, DashboardActivity.class);
        Store.Help recorded = server.store.helps.get(0);
        // The picker starts on today, so the expected sendTime is today as a four-digit year and
        // two-digit month and day, with no separators.
        int[] today = PersianDatePickerDialog.today();
        assertEquals(member.id, recorded.member);
        assertEquals("h100005", recorded.category);
        assertEquals("2", recorded.sendType);
        assertEquals(String.format("%04d%02d%02d", today[0], today[1], today[2]), recorded.sendTime);
        assertEquals("22", recorded.city);
        assertEquals("خیابان چهارباغ", recorded.address);
        // The dashboard fills itself asynchronously, so both the total (150000 shown with a
        // thousands comma) and the recycler's adapter are awaited; calling getItemCount before the
        // adapter is set would throw a NullPointerException.
        waitFor("the help on the dashboard", () -> "150,000".equals(text(dashboard, R.id.total_help_tv))
                && ((RecyclerView) dashboard.findViewById(R.id.recent_recycler)).getAdapter() != null);
        assertEquals(1, ((RecyclerView) dashboard.findViewById(R.id.recent_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void anOnlineHelpAfterATokenRefreshOpensItsPaymentPageAndStaysUnpaid() throws Exception {
        ApiServer server = fresh();
        member("09126666662");
        HelpActivity help = helpScreen(R.id.cash_btn);
        select(help, R.id.cat_spin, 1);
        click(help, R.id.next_step_btn);
        type(help, R.id.amount, "300000");
        // Expiring the tokens between the two steps makes the final send go out with a stale
        // token; the test still expects exactly one recorded help and the payment page.
        server.store.expireTokens();
        click(help, R.id.next_step_btn);

        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] opened = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so it is saved the first time it
        // is non-null.
        waitFor("the payment page", () -> (opened[0] = Shadows.shadowOf(help).getNextStartedActivity()) != null);
        assertEquals(1, server.store.helps.size());
        Store.Help recorded = server.store.helps.get(0);
        assertEquals("h100001", recorded.category);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals(Store.payUrl(recorded), opened[0].getDataString());
        assertFalse(recorded.paid);
    }

    @Test
    public void aCashHelpWaitsForItsCategory() throws Exception {
        ApiServer server = fresh();
        member("09126666664");
        HelpActivity help = helpScreen(R.id.cash_btn);
        // With no category, the click shows a toast and stays on the step; the second click checks
        // that repeating it still records nothing.
        click(help, R.id.next_step_btn);
        assertEquals("دسته بندی انتخاب نشده است!", toast());
        click(help, R.id.next_step_btn);
        assertTrue(server.store.helps.isEmpty());

        select(help, R.id.cat_spin, 1);
        click(help, R.id.next_step_btn);
        type(help, R.id.amount, "50000");
        click(help, R.id.next_step_btn);
        waitFor("the help recorded", () -> server.store.helps.size() == 1);
        assertEquals("h100001", server.store.helps.get(0).category);
    }

    @Test
    public void anEmptyAmountIsRefusedAndAHelpIsDeliveredByTheMemberUnlessTold() throws Exception {
        ApiServer server = fresh();
        member("09126666663");
        HelpActivity help = helpScreen(R.id.non_cash_btn);
        select(help, R.id.cat_spin, 1);
        // Sub-category position 2 instead of 1 is expected to store h100006; by_charity is never
        // clicked, so no state or city is asked for.
        select(help, R.id.sub_cat_spin, 2);
        pickToday(help);
        click(help, R.id.next_step_btn);
        // The first click passes the date step; this second one, with no amount typed, must be
        // refused with a toast and send nothing.
        click(help, R.id.next_step_btn);
        assertEquals("لطفا مبلغ را وارد کنید!", toast());
        assertTrue(server.store.helps.isEmpty());

        type(help, R.id.amount, "20000");
        click(help, R.id.next_step_btn);
        next(help, DashboardActivity.class);
        assertEquals("h100006", server.store.helps.get(0).category);
        assertEquals("1", server.store.helps.get(0).sendType);
    }

    @Test
    public void aHelpTheCharityCollectsNeedsItsStateAndCity() throws Exception {
        ApiServer server = fresh();
        member("09126666665");
        HelpActivity help = helpScreen(R.id.non_cash_btn);
        select(help, R.id.cat_spin, 1);
        select(help, R.id.sub_cat_spin, 1);
        click(help, R.id.by_charity);
        pickToday(help);
        click(help, R.id.next_step_btn);
        // Missing fields are reported one at a time, state before city, and each refusal leaves
        // the screen on the same step so the next click retries it.
        assertEquals("لطفا استان خود را انتخاب کنید", toast());
        select(help, R.id.user_state, 2);
        click(help, R.id.next_step_btn);
        assertEquals("لطفا شهر خود را انتخاب کنید", toast());
        select(help, R.id.user_city, 2);
        click(help, R.id.next_step_btn);
        type(help, R.id.amount, "150000");
        click(help, R.id.next_step_btn);
        waitFor("the help recorded", () -> server.store.helps.size() == 1);
        assertEquals("22", server.store.helps.get(0).city);
    }

    @Test
    public void aSecondTapSendsTheHelpOnce() throws Exception {
        ApiServer server = fresh();
        member("09126666666");
        HelpActivity help = helpScreen(R.id.service_btn);
        select(help, R.id.cat_spin, 1);
        click(help, R.id.next_step_btn);
        type(help, R.id.amount, "50000");
        // Two taps in a row on the final step; the screen must send the help only once.
        tap(help.findViewById(R.id.next_step_btn));
        tap(help.findViewById(R.id.next_step_btn));
        next(help, DashboardActivity.class);
        Thread.sleep(300);
        assertEquals(1, server.store.helps.size());
    }

    /** The help screen from the dashboard, at its second step for the kind of help chosen. */
    private static HelpActivity helpScreen(int kind) throws Exception {
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.help_btn);
        HelpActivity help = next(dashboard, HelpActivity.class);
        // next takes no tap until a kind of help is chosen
        assertFalse(help.findViewById(R.id.next_step_btn).isClickable());
        // Choosing the kind makes next clickable; the click after it leaves the kind step, so
        // callers start at the category step.
        click(help, kind);
        click(help, R.id.next_step_btn);
        return help;
    }

    /** Opens the date picker, which starts on today's date, and confirms it. */
    private static void pickToday(HelpActivity help) {
        click(help, R.id.time_picker_btn);
        // The picker is the latest alert dialog Robolectric saw; its positive button keeps the
        // date it opened on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's callback before the caller's next click.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setSelection delivers onItemSelected through the main looper, so idling runs the screen's
     * listener, such as the one filling the city list after a state, before the next call.
     */
    private static void select(HelpActivity help, int spinner, int position) {
        ((Spinner) help.findViewById(spinner)).setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
