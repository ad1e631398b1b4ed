package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.dashboard;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.member;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.open;
import static ir.cydelor.jahadi.StandIn.openWithTheLoginRefused;
import static ir.cydelor.jahadi.StandIn.toast;
import static ir.cydelor.jahadi.StandIn.type;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.AddMessageActivity;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.SupportActivity;
import ir.cydelor.jahadi.view.TicketActivity;

/** Job 10: support tickets against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    @Test
    public void aMemberOpensATicketAnswersItAndReadsItBack() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09126666671");
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.ticket_btn);
        // A fresh member has no tickets, so waiting for 0 rows also confirms that the list's
        // adapter has been set.
        TicketActivity tickets = listed(next(dashboard, TicketActivity.class), R.id.ticket_recycler, 0);

        click(tickets, R.id.btn_new_ticket);
        AddMessageActivity add = next(tickets, AddMessageActivity.class);
        type(add, R.id.new_ticket_title, "رسید کمک");
        ((Spinner) add.findViewById(R.id.department_spin)).setSelection(2);
        type(add, R.id.new_ticket_text, "رسید کمک نقدی من نرسیده است");
        click(add, R.id.send_btn);
        // Sending opens the conversation screen, whose list holds only the ticket's first message.
        SupportActivity support = listed(next(add, SupportActivity.class), R.id.support_recycler, 1);

        type(support, R.id.message_text, "کد پیگیری ۱۲۳");
        click(support, R.id.btn_send);
        // The reply makes a second row, so the store's one ticket now holds two member messages.
        listed(support, R.id.support_recycler, 2);
        Store.Ticket ticket = server.store.tickets.get(0);
        // Owner, department and title are joined into one string, so a failure shows all three.
        assertEquals(member.id + " 2 رسید کمک", ticket.member + " " + ticket.department + " " + ticket.title);
        // the stand-in has no support staff: the answer is the test's own
        server.store.addMessage(ticket, "امور مالی", "رسید برای شما ارسال شد", true);

        click(support, R.id.back_ic);
        tickets = listed(next(support, TicketActivity.class), R.id.ticket_recycler, 1);
        View row = row(tickets, R.id.ticket_recycler, 0);
        assertEquals("رسید کمک", text(row, R.id.department));
        // The status text changes only because a staff answer was put straight into the store
        // above.
        assertEquals("پاسخ داده شده", text(row, R.id.message_icon));
        row.performClick();
        // There are three messages: the member's first message, the member's reply and the staff
        // answer.
        support = listed(next(tickets, SupportActivity.class), R.id.support_recycler, 3);
        // The staff answer was added last but is row 0, and the first message is row 2, so the
        // list shows the newest message first; a member's sender is their phone number.
        assertEquals("امور مالی: رسید برای شما ارسال شد", text(row(support, R.id.support_recycler, 0), R.id.sender)
                + ": " + text(row(support, R.id.support_recycler, 0), R.id.message_txt));
        assertEquals("09126666671: رسید کمک نقدی من نرسیده است", text(row(support, R.id.support_recycler, 2), R.id.sender)
                + ": " + text(row(support, R.id.support_recycler, 2), R.id.message_txt));
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09126666672");
        // The screen is opened directly rather than from the ticket list, so a department is
        // written to the app's local database first, giving the spinner entries to select from.
        new DataBaseOpenHelper(RuntimeEnvironment.getApplication()).addDepartment("1", "پشتیبانی");
        AddMessageActivity add = open(AddMessageActivity.class, null);
        type(add, R.id.new_ticket_title, "پرسش");
        ((Spinner) add.findViewById(R.id.department_spin)).setSelection(1);
        // Text of spaces only must count as empty: the toast refuses it and the store gets no
        // ticket.
        type(add, R.id.new_ticket_text, "  ");
        click(add, R.id.send_btn);
        assertEquals("لطفا متن پیام را وارد کنید.", toast());
        assertEquals(0, server.store.tickets.size());

        // The second half builds the ticket in the store itself and opens the conversation by its
        // id extra.
        Store.Ticket ticket = server.store.addTicket(member, "پرسش", "1");
        server.store.addMessage(ticket, member.phone, "سلام", false);
        Intent extras = new Intent().putExtra("id", ticket.id);
        SupportActivity support = listed(open(SupportActivity.class, extras), R.id.support_recycler, 1);
        type(support, R.id.message_text, " ");
        click(support, R.id.btn_send);
        assertEquals("لطفا متن پیام را وارد کنید.", toast());
        // The blank reply is refused, so only the seeded message remains.
        assertEquals(1, ticket.messages.size());
    }

    @Test
    public void aTokenThatCannotBeRenewedShowsTheServersMessage() throws Exception {
        openWithTheLoginRefused(TicketActivity.class, "09126666673");
    }

    /** Waits until the screen's list shows the given number of rows. */
    private static <T extends Activity> T listed(T screen, int list, int rows) throws Exception {
        waitFor(rows + " rows", () -> {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(list)).getAdapter();
            // The adapter is null until the screen sets it, so it is checked before its count is
            // read.
            return adapter != null && adapter.getItemCount() == rows;
        });
        return screen;
    }

    private static View row(Activity screen, int list, int position) {
        RecyclerView recycler = screen.findViewById(list);
        // Measuring and laying out the list, here at 1000 by 3000 pixels, makes it bind view
        // holders; without a layout, findViewHolderForAdapterPosition gives null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 3000);
        // A position outside the laid-out area has no holder, so this line throws a
        // NullPointerException rather than returning a row.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
