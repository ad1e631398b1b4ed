package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.dashboard;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.member;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.text;
import static ir.cydelor.jahadi.StandIn.toast;
import static ir.cydelor.jahadi.StandIn.type;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Store;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.MonthlyActivity;

/** Job 6: the monthly help request, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyTest {

    @Test
    public void aMonthlyRequestChangesTheMembersStatus() throws Exception {
        fresh();
        Store.Member member = member("09126666664");
        MonthlyActivity monthly = monthlyScreen(member);
        // The cancel button stays hidden while the member has no monthly request.
        assertEquals(View.GONE, monthly.findViewById(R.id.cancel_btn).getVisibility());
        type(monthly, R.id.amount_rem, "200000");
        click(monthly, R.id.monthly_full);
        click(monthly, R.id.search_btn);
        waitFor("the answer", () -> "تغییرات با موفقیت ثبت شد.".equals(toast()));
        // The member's fields hold strings: status "1" while the request is active, the amount as
        // typed, and "1" for the checked box.
        assertEquals("1", member.monthlyStatus);
        assertEquals("200000", member.monthlyCost);
        assertEquals("1", member.monthlyFull);

        // the app started again shows the request, and cancel ends it
        MonthlyActivity again = monthlyScreen(member);
        assertEquals("200000", text(again, R.id.amount_rem));
        assertTrue(((CheckBox) again.findViewById(R.id.monthly_full)).isChecked());
        click(again, R.id.cancel_btn);
        // Cancelling has no toast to wait for, so the progress bar going away marks the answer;
        // the status is then back to "0".
        waitFor("the answer", () -> again.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("0", member.monthlyStatus);
    }

    /** The monthly screen from the dashboard, once the dashboard has the member's status. */
    private static MonthlyActivity monthlyScreen(Store.Member member) throws Exception {
        DashboardActivity dashboard = dashboard();
        // Waiting for user_code to show the member's id makes sure the dashboard has loaded the
        // member before its monthly entry is clicked.
        waitFor("the member card", () -> text(dashboard, R.id.user_code).equals(member.id));
        click(dashboard, R.id.monthly_btn);
        return next(dashboard, MonthlyActivity.class);
    }
}
