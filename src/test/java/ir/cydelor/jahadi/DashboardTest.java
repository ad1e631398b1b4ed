package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.dashboard;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.member;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.openWithTheLoginRefused;
import static ir.cydelor.jahadi.StandIn.text;
import static ir.cydelor.jahadi.StandIn.toast;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.AddPeopleActivity;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.HelpActivity;
import ir.cydelor.jahadi.view.MonthlyActivity;
import ir.cydelor.jahadi.view.ReportForUserActivity;
import ir.cydelor.jahadi.view.VisitFamilyActivity;
import ir.cydelor.jahadi.view.WebViewActivity;
import ir.cydelor.jahadi.view.WelcomeActivity;

/** Job 3: the dashboard against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void aMemberSeesTheirHelpsAndTotals() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09125555555");
        member.name = "مریم";
        server.store.addHelp(member, "h100002", "1", "500000", "").paid = true;
        server.store.addHelp(member, "h100003", "1", "200000", "");
        server.store.addHelp(member, "h100005", "2", "100000", "لباس زمستانی");

        DashboardActivity dashboard = loaded(dashboard(), member);
        RecyclerView recent = dashboard.findViewById(R.id.recent_recycler);
        assertEquals(3, recent.getAdapter().getItemCount());
        assertEquals("800000", text(dashboard, R.id.help_total));
        assertEquals("600000", text(dashboard, R.id.payment_total));
        assertEquals("600,000", text(dashboard, R.id.total_help_tv));
        assertEquals("مریم", text(dashboard, R.id.user_name));

        // newest first, as the adapter shows it
        recent.measure(0, 0);
        recent.layout(0, 0, 1000, 2000);
        View first = recent.getChildAt(0);
        assertEquals("لباس زمستانی", ((TextView) first.findViewById(R.id.description)).getText().toString());
        assertEquals("100,000تومان", ((TextView) first.findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void aRefusedTokenShowsItsMessage() throws Exception {
        openWithTheLoginRefused(DashboardActivity.class, "09125555550");
    }

    @Test
    public void leavingBeforeTheAnswerComes() throws Exception {
        ApiServer server = fresh();
        member("09125555551");
        dashboard();
        View progress;
        // the stand-in answers only once the screen is gone
        synchronized (server.store) {
            ActivityController<DashboardActivity> left = Robolectric.buildActivity(DashboardActivity.class).setup();
            progress = left.get().findViewById(R.id.progress_bar);
            left.pause().stop().destroy();
        }
        waitFor("the answer", () -> progress.getVisibility() == View.GONE);
        // and the totals' answer, which goes out with it
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accessTheServerRefusesShowsItsMessage() throws Exception {
        fresh();
        Store.Member member = member("09125555556");
        DashboardActivity dashboard = loaded(dashboard(), member);

        Dialog dialog = dialogAfterClicking(dashboard, R.id.visit_family);
        assertEquals("برای درخواست بازدید، ابتدا نام خود را در پروفایل ثبت کنید",
                ((TextView) dialog.findViewById(R.id.question_text)).getText().toString());
        dialog.findViewById(R.id.ic_close).performClick();

        dialog = dialogAfterClicking(dashboard, R.id.add_people);
        assertEquals("برای معرفی خانواده، ابتدا درخواست بازدید ثبت کنید",
                ((TextView) dialog.findViewById(R.id.question_text)).getText().toString());
    }

    @Test
    public void accessTheServerAllowsOpensTheScreen() throws Exception {
        fresh();
        Store.Member member = member("09125555557");
        member.name = "رضا";
        member.visit = "1";
        DashboardActivity dashboard = loaded(dashboard(), member);

        VisitFamilyActivity visit = screenAfterClicking(dashboard, R.id.visit_family, VisitFamilyActivity.class);
        assertEquals("1", visit.getIntent().getStringExtra("status"));
        AddPeopleActivity add = screenAfterClicking(dashboard, R.id.add_people, AddPeopleActivity.class);
        assertEquals("0", add.getIntent().getStringExtra("id"));
    }

    @Test
    public void onlyAnInstituteSeesTheInstituteEntries() throws Exception {
        fresh();
        Store.Member member = member("09125555558");
        DashboardActivity dashboard = loaded(dashboard(), member);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.req_change).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.institute_info).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.search_person).getVisibility());

        member.type = "2";
        dashboard = loaded(dashboard(), member);
        assertEquals(View.GONE, dashboard.findViewById(R.id.req_change).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.institute_info).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.req_forward).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.search_person).getVisibility());
    }

    @Test
    public void theOtherEntriesOpenTheirScreensAndLogoutLeavesNoMember() throws Exception {
        fresh();
        Store.Member member = member("09125555559");
        DashboardActivity dashboard = loaded(dashboard(), member);

        click(dashboard, R.id.about_us);
        WebViewActivity about = next(dashboard, WebViewActivity.class);
        assertEquals(Functions.getSiteUrl("about"), Shadows.shadowOf((android.webkit.WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(dashboard, R.id.news);
        assertEquals(Functions.getSiteUrl("appblog"), next(dashboard, WebViewActivity.class).getIntent().getStringExtra("url"));

        click(dashboard, R.id.copy_ic);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(member.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(dashboard, R.id.share_ic);
        Intent chooser = Shadows.shadowOf(dashboard).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("کد دعوت من: " + member.id));

        click(dashboard, R.id.monthly_btn);
        next(dashboard, MonthlyActivity.class);
        click(dashboard, R.id.report_btn);
        next(dashboard, ReportForUserActivity.class);

        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("برای خروج یکبار دیگر بر روی دکمه بازگشت بزنید", toast());

        click(dashboard, R.id.exit_app);
        next(dashboard, WelcomeActivity.class);
        assertEquals("", new SharedPreferencesManager(dashboard).getUserId());

        click(dashboard, R.id.help_btn);
        next(dashboard, HelpActivity.class);
    }

    /** Waits until the dashboard shows the member the stand-in answered with. */
    private static DashboardActivity loaded(DashboardActivity dashboard, Store.Member member) throws Exception {
        waitFor("the member card and the help list", () -> text(dashboard, R.id.user_code).equals(member.id)
                && (((RecyclerView) dashboard.findViewById(R.id.recent_recycler)).getAdapter() != null
                || dashboard.findViewById(R.id.no_info).getVisibility() == View.VISIBLE));
        return dashboard;
    }

    /** Clicks until the access check has answered and the tap shows a dialog. */
    private static Dialog dialogAfterClicking(DashboardActivity dashboard, int entry) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor("the dialog", () -> {
            click(dashboard, entry);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog != before && dialog.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends android.app.Activity> T screenAfterClicking(DashboardActivity dashboard, int entry, Class<T> screen) throws Exception {
        waitFor("the screen", () -> {
            click(dashboard, entry);
            return Shadows.shadowOf(dashboard).peekNextStartedActivity() != null;
        });
        return next(dashboard, screen);
    }
}
