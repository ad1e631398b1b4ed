/*
 * Exercises the report screens against the local ApiServer. fresh(data -> ...) edits the server's
 * data file to add payouts, while helps are added to its Store. Tests reach BestUserActivity
 * through ReportForUserActivity's entries, or open ReportActivity and BestUserActivity directly,
 * then read rows through row(), which binds a fresh ViewHolder for any position without laying the
 * list out. Paging tests drag to the end with scrollToEnd or swipeAtTheEnd and wait in shows() for
 * an exact row count; the last test steps the main looper one task at a time to count the lists
 * the screen sets.
 */
package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.dashboard;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.member;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.open;
import static ir.cydelor.jahadi.StandIn.swipeAtTheEnd;
import static ir.cydelor.jahadi.StandIn.text;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.BestUserActivity;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.ReportActivity;
import ir.cydelor.jahadi.view.ReportForUserActivity;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

/** Job 8: reports against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void theReportEntriesShowTotalsBestMembersHelpsAndPayouts() throws Exception {
        // Adds payout 4 in cash category h100003 for 3,000,000, dated today so that it falls in
        // this month's figures.
        ApiServer server = fresh(data -> data.getJSONArray("payments").put(payout(4, "h100003", "3000000")));
        Store.Member me = member("09127777771");
        me.name = "مریم";
        Store.Member ali = server.store.addMember("09127777772", me.id);
        ali.name = "علی";
        Store.Member sara = server.store.addMember("09127777773", me.id);
        sara.name = "سارا";
        sara.anonymous = "1";
        // The member's helps are a paid online 500000, a non-cash 300000 and an unpaid online
        // 100000; ali's is a paid 2000000; sara's are a services 400000 and the unpaid 9000000
        // below.
        server.store.addHelp(me, "h100002", "1", "500000", "").paid = true;
        server.store.addHelp(me, "h100005", "2", "300000", "لباس");
        server.store.addHelp(me, "h100003", "1", "100000", "");
        server.store.addHelp(ali, "h100003", "1", "2000000", "").paid = true;
        server.store.addHelp(sara, "h100008", "3", "400000", "");
        // online and not paid: not given yet
        server.store.addHelp(sara, "h100002", "1", "9000000", "");

        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.report_btn);
        ReportForUserActivity reports = next(dashboard, ReportForUserActivity.class);
        // 900000 = 500000 + 300000 + 100000, all of the member's helps; 800000 leaves out the
        // unpaid online 100000.
        waitFor("the member's own totals", () -> text(reports, R.id.help_total).equals("900000"));
        assertEquals("800000", text(reports, R.id.payment_total));

        RecyclerView best = list(reports, R.id.best_user, "برترین کاربران این ماه");
        // Worked ranking: ali 2000000; the member 500000 + 300000 = 800000 with 2 invitees; sara
        // 400000, her name hidden as anonymous is "1". Her unpaid 9,000,000 is not counted.
        assertEquals(3, best.getAdapter().getItemCount());
        assertEquals("علی 3 0نفر 2000000تومان", texts(row(best, 0), R.id.user_name, R.id.user_level, R.id.user_invite, R.id.total_amount));
        assertEquals("مریم 1 2نفر 800000تومان", texts(row(best, 1), R.id.user_name, R.id.user_level, R.id.user_invite, R.id.total_amount));
        assertEquals("ناشناس 1 0نفر 400000تومان", texts(row(best, 2), R.id.user_name, R.id.user_level, R.id.user_invite, R.id.total_amount));

        RecyclerView funds = list(reports, R.id.report, "گزارش این ماه صندوق ها");
        // Worked funds: cash 500000 + 2000000 = 2500000 given against the 3000000 payout, non-cash
        // 300000, services 400000, and nothing in the monthly fund.
        assertEquals(4, funds.getAdapter().getItemCount());
        assertEquals("کمک ماهانه 0 0", texts(row(funds, 0), R.id.title, R.id.help, R.id.payment));
        assertEquals("کمک نقدی 2500000 3000000", texts(row(funds, 1), R.id.title, R.id.help, R.id.payment));
        assertEquals("کمک غیر نقدی 300000 0", texts(row(funds, 2), R.id.title, R.id.help, R.id.payment));
        assertEquals("خدمات 400000 0", texts(row(funds, 3), R.id.title, R.id.help, R.id.payment));

        RecyclerView helps = list(reports, R.id.help, "گزارش واریزی ها");
        // Both unpaid online helps are left out, leaving 4; row 0 is sara's services help, added
        // last, and row 3 the member's paid 500000, added first.
        assertEquals(4, helps.getAdapter().getItemCount());
        assertEquals("آموزش 400,000تومان ناشناس خدمات", texts(row(helps, 0), R.id.title, R.id.amount, R.id.user_name, R.id.type));
        assertEquals("جهیزیه 500,000تومان مریم پرداخت شده", texts(row(helps, 3), R.id.title, R.id.amount, R.id.user_name, R.id.status));

        RecyclerView payouts = list(reports, R.id.cost, "گزارش برداشت ها");
        // Today's payout comes first, followed by the data file's own; row 3 is the oldest.
        assertEquals(4, payouts.getAdapter().getItemCount());
        assertEquals("درمان 3,000,000تومان کمک نقدی", texts(row(payouts, 0), R.id.title, R.id.amount, R.id.user_name));
        View oldest = row(payouts, 3);
        assertEquals("جهیزیه 15,000,000تومان 1403/04/12", texts(oldest, R.id.title, R.id.amount, R.id.date));

        // Picasso finds its context through its provider, which a phone creates at start-up
        Robolectric.setupContentProvider(PicassoProvider.class);
        // img_icon opens a dialog listing that payout's 2 pictures.
        oldest.findViewById(R.id.img_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView pictures = dialog.findViewById(R.id.report_pic_list);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // The dialog's list has no child views until it has been laid out, so the test waits for
        // one.
        waitFor("the pictures", () -> pictures.getChildCount() > 0);
        ImageView picture = pictures.getChildAt(0).findViewById(R.id.report_image);
        // Picasso hands its results on after a delay: the clock has to move
        waitFor("the payout's picture", () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Passes once a decoded bitmap 120 pixels wide is in the first picture's view.
            return picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120;
        });
        dialog.findViewById(R.id.ic_close).performClick();
        // ic_close dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theReportScreenShowsHelpsAndPayoutsInItsTabs() throws Exception {
        ApiServer server = fresh();
        Store.Member me = member("09127777781");
        me.name = "مریم";
        // An empty inviter leaves ali unlinked to the member; the screen still lists his helps.
        Store.Member ali = server.store.addMember("09127777782", "");
        ali.name = "علی";
        server.store.addHelp(me, "h100005", "2", "300000", "لباس");
        server.store.addHelp(ali, "h100003", "1", "2000000", "").paid = true;
        server.store.addHelp(ali, "h100002", "1", "700000", "");

        ReportActivity report = open(ReportActivity.class, null);
        RecyclerView list = report.findViewById(R.id.report_recycler);
        // Two rows: ali's paid help and the member's non-cash one, newest first; ali's unpaid
        // 700000 is left out.
        shows(list, 2);
        assertEquals("درمان 2,000,000تومان علی", texts(row(list, 0), R.id.title, R.id.amount, R.id.user_name));
        assertEquals("پوشاک 300,000تومان مریم", texts(row(list, 1), R.id.title, R.id.amount, R.id.user_name));

        click(report, R.id.withdraw_btn);
        // With no payouts added, the 3 rows are the data file's own; no_info stays hidden while
        // the list has rows.
        shows(list, 3);
        assertEquals("پوشاک کمک غیر نقدی 1403/05/07", texts(row(list, 0), R.id.title, R.id.user_name, R.id.date));
        assertEquals(View.GONE, report.findViewById(R.id.no_info).getVisibility());

        click(report, R.id.deposit_btn);
        // Back on the deposit tab the same 2 helps return.
        shows(list, 2);
        assertEquals("درمان 2,000,000تومان علی", texts(row(list, 0), R.id.title, R.id.amount, R.id.user_name));
    }

    @Test
    public void thePayoutsLoadPageByPageToTheLastOne() throws Exception {
        fresh(data -> {
            // Ids 4 to 105 add 102 payouts; with the data file's 3 that makes 105.
            for (int i = 4; i <= 105; i++)
                data.getJSONArray("payments").put(payout(i, "h100005", String.valueOf(1000 * i)));
        });
        member("09127777791");
        // The "page" extra set to "p" makes BestUserActivity list payouts.
        BestUserActivity payouts = open(BestUserActivity.class, new Intent().putExtra("page", "p"));
        RecyclerView list = payouts.findViewById(R.id.list_people_recycler);
        shows(list, 10);
        for (int page = 2; page <= 11; page++) {
            scrollToEnd(list);
            // Worked counts: min(105, 10 * page) gives 20 up to 100 on pages 2 to 10, then 105 on
            // page 11.
            shows(list, Math.min(105, 10 * page));
        }
        // The last row has code "1", the oldest of the data file's payouts.
        assertEquals("1", field(row(list, 104), R.id.code));
        // A drag past the last page must add nothing; the sleep and idle let any request finish
        // before the count is read.
        scrollToEnd(list);
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(105, list.getAdapter().getItemCount());
    }

    @Test
    public void eachTabPagesItsOwnList() throws Exception {
        ApiServer server = fresh(data -> {
            // Ids 4 to 12 add 9 payouts, which with the data file's 3 make 12, matching the 12
            // helps added below.
            for (int i = 4; i <= 12; i++)
                data.getJSONArray("payments").put(payout(i, "h100003", String.valueOf(1000 * i)));
        });
        Store.Member me = member("09127777792");
        for (int i = 1; i <= 12; i++)
            server.store.addHelp(me, "h100005", "2", String.valueOf(500 * i), "");

        ReportActivity report = open(ReportActivity.class, null);
        RecyclerView list = report.findViewById(R.id.report_recycler);
        shows(list, 10);
        click(report, R.id.withdraw_btn);
        // After the switch the list starts again at 10 rows, so each tab keeps its own paging.
        shows(list, 10);
        scrollToEnd(list);
        shows(list, 12);
        for (int i = 0; i < 12; i++)
            assertEquals("_", field(row(list, i), R.id.status));

        click(report, R.id.deposit_btn);
        // The deposit tab also starts again at 10 rather than keeping the rows it had.
        shows(list, 10);
        scrollToEnd(list);
        shows(list, 12);
        for (int i = 0; i < 12; i++)
            assertEquals("ثبت شده", field(row(list, i), R.id.status));
    }

    @Test
    public void scrollStatesWhileTheNextPageLoadsAddItOnce() throws Exception {
        ApiServer server = fresh();
        Store.Member me = member("09127777794");
        for (int i = 1; i <= 12; i++)
            server.store.addHelp(me, "h100005", "2", String.valueOf(500 * i), "");

        ReportActivity report = open(ReportActivity.class, null);
        RecyclerView list = report.findViewById(R.id.report_recycler);
        shows(list, 10);
        // Scrolling to position 9 brings the last row of page one into view before the swipe.
        list.scrollToPosition(9);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // swipes at the list's end: the scroll state changes several times before page 2 arrives
        swipeAtTheEnd(list);
        shows(list, 12);
        // The sleep and idle give a repeated request time to land; a count of 12 shows page 2 was
        // added only once.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewerHelpDateThanTheCachedOneReloadsTheHelpTab() throws Exception {
        ApiServer server = fresh();
        Store.Member me = member("09127777793");
        server.store.addHelp(me, "h100005", "2", "300000", "");
        // The app's local cache: its "help" date is older than the server's new help, which makes
        // the screen load that tab a second time.
        DataBaseOpenHelper cache = new DataBaseOpenHelper(RuntimeEnvironment.getApplication());
        cache.addChangeStatistic("help", "14000101000000");
        cache.addChangeStatistic("pay", "14030507000000");

        // The screen loads its help tab, and again once change_statestic tells of a newer date.
        // The stand-in answers once the screen is up, and the answers are run one at a time to
        // see each list the screen sets.
        ReportActivity report;
        // The lock is held until open() returns, so no answer is handled before the screen is up.
        synchronized (server.store) {
            report = open(ReportActivity.class, null);
        }
        RecyclerView list = report.findViewById(R.id.report_recycler);
        // An identity set counts each adapter object once, even when two adapters would compare
        // equal.
        Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<>());
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20_000;
        // Running one task at a time lets each adapter be recorded before the next one replaces
        // it; the loop stops after 2 or after 20 seconds.
        while (shown.size() < 2 && System.currentTimeMillis() < end) {
            if (looper.isIdle())
                Thread.sleep(10);
            else
                looper.runOneTask();
            if (list.getAdapter() != null)
                shown.add(list.getAdapter());
        }
        assertEquals(2, shown.size());
        // After the reload the cached help date becomes today followed by six zeros.
        assertEquals(today() + "000000", cache.getChangeStatisticTable().get("help"));
    }

    /** Opens the report entry and waits for the list it shows. */
    private static RecyclerView list(ReportForUserActivity reports, int entry, String title) throws Exception {
        // The entry opens BestUserActivity, whose page title names the list it shows.
        click(reports, entry);
        BestUserActivity screen = next(reports, BestUserActivity.class);
        assertEquals(title, text(screen, R.id.page_title));
        RecyclerView list = screen.findViewById(R.id.list_people_recycler);
        waitFor(title, () -> list.getAdapter() != null);
        return list;
    }

    private static void shows(RecyclerView list, int rows) throws Exception {
        // The wait needs the list visible and an exact row count, so a page added too many or too
        // few times never passes.
        waitFor(rows + " rows", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getItemCount() == rows);
    }

    /** The user drags the list to its end and lets it settle. */
    private static void scrollToEnd(RecyclerView list) {
        // A smooth scroll then 2 seconds of main-looper time let the scroll finish and its state
        // changes reach the list's listeners.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A row as the list's adapter shows it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creating and binding a holder straight from the adapter reads any position, even 104,
        // without the list being laid out or scrolled.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String texts(View row, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids)
            texts.append(texts.length() > 0 ? " " : "").append(field(row, id));
        return texts.toString();
    }

    /** A payout of today, in the data file's form, with one of the stand-in's pictures. */
    private static JSONObject payout(int id, String category, String amount) throws Exception {
        // The data file's payout form: one picture named "pay3" with extension jpg, and an empty
        // people list.
        return new JSONObject().put("id", String.valueOf(id)).put("category", category).put("amount", amount)
                .put("date", today()).put("description", "")
                .put("images", new JSONArray().put(new JSONObject().put("img_name", "pay3").put("img_ext", "jpg")))
                .put("peoples", new JSONArray());
    }

    private static String today() {
        // Today in the Persian calendar as year, month and day, zero-padded to eight digits; a
        // month of 5 becomes "05".
        int[] date = PersianDatePickerDialog.today();
        return String.format("%04d%02d%02d", date[0], date[1], date[2]);
    }
}
