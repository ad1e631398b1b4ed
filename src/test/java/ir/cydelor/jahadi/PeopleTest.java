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

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.AddPeopleActivity;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.ForwardActivity;
import ir.cydelor.jahadi.view.ListPeopleActivity;
import ir.cydelor.jahadi.view.SearchPeopleActivity;
import ir.cydelor.jahadi.view.VisitFamilyActivity;

/** Job 11: families, from the dashboard's entries, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Test
    public void anInstituteAddsAFamilyAndEditsItFromTheList() throws Exception {
        ApiServer server = fresh();
        Store.Member institute = member("09126666661");
        // Type "2" is the institute role these tests rely on; members left at their default type
        // get a different row status and are refused as forward targets.
        institute.type = "2";

        AddPeopleActivity add = opened(dashboard(), R.id.add_people, AddPeopleActivity.class);
        type(add, R.id.user_name_et, "خانواده احمدی");
        type(add, R.id.national_code, "0012345678");
        type(add, R.id.user_mobile, "09121112233");
        type(add, R.id.user_phone, "02144445555");
        type(add, R.id.user_address, "خیابان آزادی");
        // In these tests the stored city code is the state position followed by the city position:
        // 2 then 1 give "21", and 1 then 2 give "12".
        choose(add, R.id.user_state, 2);
        choose(add, R.id.user_city, 1);
        // The woman button is expected as gender "2" and the student box as haveStudent "1".
        click(add, R.id.woman_rb);
        click(add, R.id.have_Student);
        click(add, R.id.edit_btn);
        ListPeopleActivity list = next(add, ListPeopleActivity.class);
        assertEquals("تغییرات با موفقیت ذخیره شد", toast());
        // The store holds only this family, so the first value is the one just added.
        Store.Family family = server.store.families.values().iterator().next();
        assertEquals(institute.id, family.owner);
        assertEquals("2", family.state);
        assertEquals("21", family.city);
        assertEquals("2", family.gender);
        assertEquals("1", family.haveStudent);

        // The status text here is the one the list shows for a family added by an institute.
        View row = row(list, 0);
        assertEquals("خانواده احمدی", rowText(row, R.id.user_name));
        assertEquals("تحت پوشش", rowText(row, R.id.user_status));
        row.findViewById(R.id.edit_ic).performClick();
        AddPeopleActivity edit = next(list, AddPeopleActivity.class);
        assertEquals("0012345678", text(edit, R.id.national_code));
        assertEquals("09121112233", text(edit, R.id.user_mobile));
        // The edit screen restores spinner positions from the stored codes, so "2" and "21" come
        // back as positions 2 and 1.
        assertEquals(2, ((Spinner) edit.findViewById(R.id.user_state)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.user_city)).getSelectedItemPosition());
        assertTrue(((CheckBox) edit.findViewById(R.id.have_Student)).isChecked());
        type(edit, R.id.user_address, "خیابان انقلاب");
        click(edit, R.id.edit_btn);
        next(edit, ListPeopleActivity.class);
        // The edit updates the same stored object rather than adding a second; fields not retyped,
        // such as the phone, keep their values.
        assertEquals(1, server.store.families.size());
        assertEquals("خیابان انقلاب", family.address);
        assertEquals("21", family.city);
        assertEquals("09121112233", family.phone);
    }

    @Test
    public void theListIsPaged() throws Exception {
        ApiServer server = fresh();
        Store.Member institute = member("09126666662");
        institute.type = "2";
        // Twelve families, against a first page the next assert shows to hold ten.
        for (int i = 0; i < 12; i++)
            server.store.addFamily(institute).name = "خانواده " + i;

        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.list_people);
        ListPeopleActivity list = next(dashboard, ListPeopleActivity.class);
        RecyclerView recycler = list.findViewById(R.id.list_people_recycler);
        waitFor("the first page", () -> recycler.getAdapter() != null);
        assertEquals(10, recycler.getAdapter().getItemCount());
        // Measuring and laying the recycler out gives it children, so the scroll reaches its end
        // and the remaining two are fetched as a second page, making twelve.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 20000);
        recycler.smoothScrollBy(0, 100);
        waitFor("the second page", () -> recycler.getAdapter().getItemCount() == 12);
    }

    @Test
    public void aMemberAsksForAVisitThenProposesAFamily() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09126666663");
        member.name = "زهرا";

        VisitFamilyActivity visit = opened(dashboard(), R.id.visit_family, VisitFamilyActivity.class);
        click(visit, R.id.request);
        waitFor("the visit request", () -> "درخواست شما با موفقیت ثبت شد".equals(toast()));
        // The request sets the member's visit flag to "1", and the button switches to its cancel
        // label.
        assertEquals("1", member.visit);
        assertEquals("لغو درخواست", text(visit, R.id.request));

        AddPeopleActivity add = opened(dashboard(), R.id.add_people, AddPeopleActivity.class);
        type(add, R.id.user_name_et, "خانواده کریمی");
        type(add, R.id.national_code, "0023456789");
        choose(add, R.id.user_state, 1);
        choose(add, R.id.user_city, 2);
        click(add, R.id.edit_btn);
        ListPeopleActivity list = next(add, ListPeopleActivity.class);
        // A family proposed by a plain member shows a different status from the institute's family
        // in the first test.
        assertEquals("در انتظار تایید", rowText(row(list, 0), R.id.user_status));
        Store.Family family = server.store.families.values().iterator().next();
        assertEquals(member.id, family.owner);
        assertEquals("12", family.city);
    }

    @Test
    public void anInstituteForwardsFamiliesAndTheOtherAcceptsOneAndRefusesOne() throws Exception {
        ApiServer server = fresh();
        Store.Member other = member("09126666664");
        other.type = "2";
        Store.Member institute = member("09126666665");
        institute.type = "2";
        Store.Family first = family(server, institute, "0034567890");
        Store.Family second = family(server, institute, "0045678901");

        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.req_forward);
        ForwardActivity forward = next(dashboard, ForwardActivity.class);
        // Each forward is awaited through the stored family's forward field, which takes the
        // receiving institute's id, before the next one is typed.
        for (Store.Family family : new Store.Family[]{first, second}) {
            type(forward, R.id.national_code, family.nationalCode);
            type(forward, R.id.institute_code, other.id);
            click(forward, R.id.forward_btn);
            waitFor("the forward", () -> family.forward.equals(other.id));
        }
        assertEquals("درخواست با موفقیت ثبت شد", toast());

        // Writing other's id through SharedPreferencesManager makes the next dashboard act as the
        // receiving institute.
        new SharedPreferencesManager(dashboard).setUserId(other.id);
        dashboard = dashboard();
        click(dashboard, R.id.list_people);
        ListPeopleActivity list = next(dashboard, ListPeopleActivity.class);
        AddPeopleActivity add = forwardedRow(list, 0);
        // For a forwarded family the edit button carries the accept label.
        assertEquals("قبول درخواست", text(add, R.id.edit_btn));
        click(add, R.id.edit_btn);
        waitFor("the acceptance", () -> "با موفقیت انجام شد".equals(toast()));
        // Accepting moves ownership to the receiving institute and clears forward to an empty
        // string.
        assertEquals(other.id, first.owner);
        assertEquals("", first.forward);

        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns to the list; the accepted family has left the forwarded list, so row 0 is
        // now the second family.
        add = forwardedRow(next(add, ListPeopleActivity.class), 0);
        assertEquals("0045678901", text(add, R.id.national_code));
        click(add, R.id.deny_request);
        waitFor("the refusal", () -> second.forward.isEmpty());
        // Refusing clears the forward but leaves the family with the institute that sent it.
        assertEquals(institute.id, second.owner);
    }

    @Test
    public void anInstituteFindsAFamilyByNationalCode() throws Exception {
        ApiServer server = fresh();
        Store.Member institute = member("09126666666");
        institute.type = "2";
        family(server, institute, "0056789012").name = "خانواده رضایی";

        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.search_person);
        SearchPeopleActivity search = next(dashboard, SearchPeopleActivity.class);
        type(search, R.id.user_name_et, "0056789012");
        click(search, R.id.search_btn);
        waitFor("the result", () -> search.findViewById(R.id.result).getVisibility() == View.VISIBLE);
        // The result line is expected as the name, the national code and the status.
        assertEquals("خانواده رضایی، کد ملی 0056789012: تحت پوشش", text(search, R.id.result));
    }

    @Test
    public void whatTheScreensRefuse() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09126666667");
        Store.Member institute = member("09126666668");
        institute.type = "2";
        family(server, institute, "0067890123");

        // no state, then no city chosen
        DashboardActivity dashboard = dashboard();
        AddPeopleActivity add = opened(dashboard, R.id.add_people, AddPeopleActivity.class);
        type(add, R.id.user_name_et, "خانواده موسوی");
        type(add, R.id.national_code, "0078901234");
        click(add, R.id.edit_btn);
        assertEquals("لطفا استان خود را انتخاب کنید", toast());
        choose(add, R.id.user_state, 1);
        click(add, R.id.edit_btn);
        assertEquals("لطفا شهر خود را انتخاب کنید", toast());
        // Only the seeded family is in the store; neither refused save added one.
        assertEquals(1, server.store.families.size());

        // an empty search, then one with no match
        click(dashboard, R.id.search_person);
        SearchPeopleActivity search = next(dashboard, SearchPeopleActivity.class);
        click(search, R.id.search_btn);
        // An empty national code is refused on the screen with a toast before anything is sent.
        assertEquals("لطفا کد ملی کاربر را وارد کنید.", toast());
        type(search, R.id.user_name_et, "0078901234");
        click(search, R.id.search_btn);
        waitFor("the answer", () -> "خانواده ای با این کد ملی ثبت نشده است".equals(toast()));

        // a forward to a member that is no institute
        click(dashboard, R.id.req_forward);
        ForwardActivity forward = next(dashboard, ForwardActivity.class);
        type(forward, R.id.national_code, "0067890123");
        type(forward, R.id.institute_code, member.id);
        click(forward, R.id.forward_btn);
        waitFor("the answer", () -> "کد موسسه مقصد نامعتبر است".equals(toast()));
    }

    private static void choose(Activity screen, int spinner, int position) throws Exception {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Idling delivers the spinner's onItemSelected, so a state's city list is filled before a
        // city position is chosen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Store.Family family(ApiServer server, Store.Member owner, String nationalCode) {
        // The seeded family's name is built from its national code, which keeps each one distinct.
        Store.Family family = server.store.addFamily(owner);
        family.name = "خانواده " + nationalCode;
        family.nationalCode = nationalCode;
        return family;
    }

    /** Switches the list to the forwarded families and opens the row at the position. */
    private static AddPeopleActivity forwardedRow(ListPeopleActivity list, int position) throws Exception {
        // The switch is clicked only once it is shown; then both the title change and the visible
        // recycler are awaited, so the forwarded rows are read rather than the institute's own.
        waitFor("forwarded families", () -> list.findViewById(R.id.forward_users).getVisibility() == View.VISIBLE);
        click(list, R.id.forward_users);
        waitFor("the forwarded list", () -> text(list, R.id.page_title).equals("درخواست های انتقال")
                && list.findViewById(R.id.list_people_recycler).getVisibility() == View.VISIBLE);
        row(list, position).findViewById(R.id.edit_ic).performClick();
        return next(list, AddPeopleActivity.class);
    }

    /** The list's row at the position, once the list has answered. */
    private static View row(ListPeopleActivity list, int position) throws Exception {
        RecyclerView recycler = list.findViewById(R.id.list_people_recycler);
        waitFor("the list", () -> recycler.getAdapter() != null);
        // Measuring and laying the recycler out makes it bind its first rows; before that,
        // findViewByPosition returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /** Clicks the dashboard's entry until it opens the screen (the access check answers first). */
    private static <T extends Activity> T opened(DashboardActivity dashboard, int entry, Class<T> screen) throws Exception {
        // The click is repeated inside the condition because the entry starts nothing until the
        // access check has answered; peek leaves the intent for next to take.
        waitFor(screen.getSimpleName(), () -> {
            click(dashboard, entry);
            return Shadows.shadowOf(dashboard).peekNextStartedActivity() != null;
        });
        return next(dashboard, screen);
    }
}
