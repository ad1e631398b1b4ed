/*
 * Opens each listed screen under Robolectric and checks that it shows every view its layout XML
 * declares with "@+id/". The preferences and database are filled once, before any screen opens,
 * and all checks then run one after another in a single test against that shared state. For each
 * screen, check() builds an explicit intent with any extras and drives the activity through setup.
 * It then reads the layout file from the source tree, resolves each declared id name through R.id
 * by reflection, and asserts that findViewById returns a view.
 */
package ir.cydelor.jahadi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.State;
import ir.cydelor.jahadi.view.*;

/** Every registered screen opens, with the extras its callers give it, and shows its layout's views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        // A user id and a vote count are stored so that screens reading the signed-in member's
        // data find values rather than empty preferences.
        SharedPreferencesManager manager = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        manager.setUserId("1001");
        manager.setVoteCount("0");
        // what the start-up sync caches
        DataBaseOpenHelper helper = new DataBaseOpenHelper(RuntimeEnvironment.getApplication());
        // One state and one city, linked through the same state_id "1", so that screens filling
        // state and city lists from the database have one entry each.
        State state = new State();
        state.setState_id("1");
        state.setState_name("تهران");
        helper.setStateTable(List.of(state));
        City city = new City();
        city.setCity_id("11");
        city.setCity_name("تهران");
        city.setState_id("1");
        helper.setCityTable(List.of(city));

        check(SplashActivity.class, "activity_splash", null);
        check(WelcomeActivity.class, "activity_welcome", null);
        check(LoginActivity.class, "activity_login", null);
        check(DashboardActivity.class, "activity_dashboard", null);
        // The dashboard activity is checked a second time against the dashboard_fragment layout,
        // so that fragment's ids must also be found in the activity's window.
        check(DashboardActivity.class, "dashboard_fragment", null);
        check(ProfileActivity.class, "activity_profile", new Intent().putExtra("page", "m"));
        // Every extra is supplied, some as empty strings, so the screen finds a value under each
        // key it is opened with.
        check(invitedActivity.class, "activity_invited", new Intent().putExtra("id", "1002").putExtra("name", "x")
                .putExtra("level", "1").putExtra("help", "0").putExtra("inv", "0").putExtra("img", "").putExtra("ext", ""));
        check(SubUserListActivity.class, "activity_sub_user_list", new Intent().putExtra("id", "1002"));
        check(WebViewActivity.class, "activity_web_view", new Intent().putExtra("url", Functions.getSiteUrl("about")));
        check(HelpActivity.class, "activity_help", null);
        check(MonthlyActivity.class, "activity_monthly", null);
        check(ReminderActivity.class, "activity_reminder", null);
        check(ReportForUserActivity.class, "activity_report_for_user", null);
        check(BestUserActivity.class, "activity_best_user", new Intent().putExtra("page", "b"));
        check(ReportActivity.class, "activity_report", null);
        check(TestActivity.class, "activity_test", null);
        check(TotalReportActivity.class, "activity_total_report", null);
        check(VoteActivity.class, "activity_vote", null);
        check(TicketActivity.class, "activity_ticket", null);
        check(AddMessageActivity.class, "activity_add_message", null);
        check(SupportActivity.class, "activity_support", new Intent().putExtra("id", "1"));
        check(AddPeopleActivity.class, "activity_add_people", new Intent().putExtra("id", "0"));
        check(ListPeopleActivity.class, "activity_list_people", null);
        check(SearchPeopleActivity.class, "activity_search_people", null);
        check(ForwardActivity.class, "activity_forward", null);
        check(VisitFamilyActivity.class, "activity_visit_family", new Intent().putExtra("status", "0"));
        check(InstituteProfileActivity.class, "activity_institute_profile", null);
        check(ReqChangeActivity.class, "activity_req_change", null);
    }

    /** Opens the screen and finds in it every view its layout file gives an id. */
    private static void check(Class<? extends Activity> screen, String layout, Intent extras) throws Exception {
        // The intent is explicit and carries the application context, so Robolectric resolves it
        // to the screen class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null)
            intent.putExtras(extras);
        // setup() runs the lifecycle through create, start and resume and makes the activity
        // visible before views are looked up.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work the screen posted to the main looper during start-up, so views it adds later
        // exist before the lookups.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The path is relative to the working directory, so the test must run from the module
        // directory.
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/layout/" + layout + ".xml")), StandardCharsets.UTF_8);
        // Only ids created with "@+id/" count; references written as "@id/" are not matched, and
        // \w+ ends the name at the first non-word character.
        Matcher ids = Pattern.compile("@\\+id/(\\w+)").matcher(xml);
        int count = 0;
        while (ids.find()) {
            // getField throws if the layout names an id that R.id lacks, and that exception fails
            // the test.
            int id = R.id.class.getField(ids.group(1)).getInt(null);
            assertNotNull(screen.getSimpleName() + " lacks " + ids.group(1), activity.findViewById(id));
            count++;
        }
        // A count of zero would mean the pattern found nothing to check, so it fails for every
        // layout except activity_total_report.
        assertTrue(layout + " has no views", count > 0 || layout.equals("activity_total_report"));
    }
}
