package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.dashboard;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.member;
import static ir.cydelor.jahadi.StandIn.open;
import static ir.cydelor.jahadi.StandIn.toast;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.ReminderActivity;

/** Job 7: the member's reminders, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void aReminderIsAddedEditedAndDeleted() throws Exception {
        ApiServer server = fresh();
        member("09126666665");
        // the app's start caches the categories; nothing in the app starts the reminder screen
        dashboard();
        ReminderActivity reminders = open(ReminderActivity.class, null);
        RecyclerView list = reminders.findViewById(R.id.reminder_recycler);
        waitFor("the empty list", () -> list.getAdapter() != null);

        click(reminders, R.id.new_reminder_btn);
        save(ShadowDialog.getLatestDialog(), 14, "50000");
        waitFor("the new reminder", () -> list.getAdapter().getItemCount() == 1);
        Store.Reminder stored = server.store.reminders.get(0);
        assertEquals("h100001", stored.category);
        assertEquals("15", stored.day);
        assertEquals("15 ام هرماه", text(row(list), R.id.reminder_date));

        row(list).findViewById(R.id.edit_ic).performClick();
        save(ShadowDialog.getLatestDialog(), 19, "70000");
        waitFor("the edited reminder", () -> text(row(list), R.id.reminder_amount).equals("70,000تومان"));
        assertEquals("20", stored.day);
        assertEquals("h100001", stored.category);

        row(list).findViewById(R.id.delete_ic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the empty list", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(server.store.reminders.isEmpty());
    }

    @Test
    public void aDeleteWhoseTokenCannotBeRenewedShowsTheServersMessage() throws Exception {
        fresh();
        member("09126666664");
        dashboard();
        ReminderActivity reminders = open(ReminderActivity.class, null);
        RecyclerView list = reminders.findViewById(R.id.reminder_recycler);
        waitFor("the empty list", () -> list.getAdapter() != null);
        click(reminders, R.id.new_reminder_btn);
        save(ShadowDialog.getLatestDialog(), 14, "50000");
        waitFor("the new reminder", () -> list.getAdapter().getItemCount() == 1);

        // the server starts again: the app's token is unknown to it and it refuses the app's login
        fresh(data -> data.getJSONObject("settings").put("password", "wrong"));
        row(list).findViewById(R.id.delete_ic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the login's refusal", () -> "نام کاربری یا رمز عبور نادرست است".equals(toast()));
    }

    /** Picks the day at the given position and the amount in the reminder dialog, and saves. */
    private static void save(Dialog dialog, int day, String amount) {
        ((Spinner) dialog.findViewById(R.id.date_spin)).setSelection(day);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((TextView) dialog.findViewById(R.id.amount_reminder)).setText(amount);
        dialog.findViewById(R.id.add_reminder_btn).performClick();
    }

    /** The list's first row, laid out as the screen shows it. */
    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
