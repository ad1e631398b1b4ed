/*
 * Drives the member's profile screens end to end under Robolectric against the local ApiServer.
 * Each test calls fresh(), seeds a Store.Member with its helps or invitees, and opens
 * ProfileActivity from a dashboard entry. It then acts through StandIn's click, type and next
 * helpers. Results are checked in two places: the Store objects the app wrote back, and the page's
 * own widgets. The private helpers wait on the main looper for work that finishes later: loaded()
 * for the member's details, shown() for an uploaded picture, and row() lays a RecyclerView out so
 * its rows exist.
 */
package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.dashboard;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.member;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.swipeAtTheEnd;
import static ir.cydelor.jahadi.StandIn.text;
import static ir.cydelor.jahadi.StandIn.toast;
import static ir.cydelor.jahadi.StandIn.type;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.ProfileActivity;
import ir.cydelor.jahadi.view.SubUserListActivity;
import ir.cydelor.jahadi.view.invitedActivity;

/** Job 4: the profile's pages against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void theMemberSavesTheirInformationAndReadsItBack() throws Exception {
        fresh();
        Store.Member member = member("09123330001");
        // State "1" and city "11" are the choices the page loads with, so the spinner selections
        // below are real changes that the save must carry to the server.
        member.state = "1";
        member.city = "11";
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.edit_profile_btn);
        // loaded() holds the test back until the member's details fill the page, so the edits
        // below are made on top of them.
        ProfileActivity profile = loaded(next(dashboard, ProfileActivity.class));

        type(profile, R.id.user_name_et, "زهرا احمدی");
        click(profile, R.id.woman_rb);
        click(profile, R.id.private_name);
        ((Spinner) profile.findViewById(R.id.user_state)).setSelection(2);
        // Idling between the two selections lets the page react to the new state before a city is
        // picked from the city spinner's list; city "22" below belongs to state "2".
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) profile.findViewById(R.id.user_city)).setSelection(2);
        click(profile, R.id.edit_btn);
        // The save answers later, so the test polls for the success toast before reading the Store
        // fields it changed.
        waitFor("the save", () -> "تغییرات با موفقیت ذخیره شد".equals(toast()));
        // Worked values: spinner position 2 saves state "2" and city "22", the woman option saves
        // gender "2", and the private-name box saves anonymous "1".
        assertEquals("زهرا احمدی", member.name);
        assertEquals("2", member.gender);
        assertEquals("2", member.state);
        assertEquals("22", member.city);
        assertEquals("1", member.anonymous);

        // Opening the page a second time from the same dashboard shows that the saved values come
        // back from the server and refill every field.
        click(dashboard, R.id.edit_profile_btn);
        profile = loaded(next(dashboard, ProfileActivity.class));
        assertEquals("زهرا احمدی", text(profile, R.id.user_name_et));
        assertTrue(((RadioButton) profile.findViewById(R.id.woman_rb)).isChecked());
        assertTrue(((CheckBox) profile.findViewById(R.id.private_name)).isChecked());
        // The spinners hold display names, so the check is on the text of the item now selected at
        // position 2 in each.
        assertEquals("اصفهان", ((Spinner) profile.findViewById(R.id.user_state)).getSelectedItem());
        assertEquals("کاشان", ((Spinner) profile.findViewById(R.id.user_city)).getSelectedItem());
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraIsUploadedAndShown() throws Exception {
        // The server is kept to read the uploaded bytes out of its file map.
        ApiServer server = fresh();
        Store.Member member = member("09123330002");
        // On a phone the system creates Picasso's provider when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ProfileActivity profile = loaded(page(R.id.edit_profile_btn));

        // change_img asks for permissions first; Robolectric shows no system prompt, so the test
        // reads that request and answers it itself.
        click(profile, R.id.change_img);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(profile).getLastRequestedPermission();
        // Granting on the shadow application as well makes the page's own permission checks pass,
        // not only the callback below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Result 0 is PackageManager.PERMISSION_GRANTED, for both requested permissions.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // The gallery answer needs a real file to read: a 1600x1200 JPEG written to the app's
        // cache directory.
        File photo = new File(profile.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture(1600, 1200).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // pick() taps the gallery option in the dialog and returns the file's URI as the picker's
        // result.
        pick(profile, R.id.gallery, new Intent().setData(Uri.fromFile(photo)));
        // An empty "before" means any image name stored on the member counts as the new upload.
        String first = shown(profile, member, "");
        // Files are keyed by image name plus ".jpg"; a picture sent at 1600 pixels wide is stored
        // at 800, half its width.
        byte[] stored = server.store.files.get(first + ".jpg");
        assertEquals(800, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        // The new image name is also kept in the app's SharedPreferences.
        assertEquals(first, new SharedPreferencesManager(profile).getUserImage());

        // Tapping the picture itself opens the same pick dialog that change_img opened.
        click(profile, R.id.user_img_profile);
        // The camera returns its small picture as a Bitmap in the "data" extra, not as a file.
        Intent photoTaken = new Intent().putExtra("data", picture(160, 120));
        pick(profile, R.id.camera, photoTaken);
        // Passing the first name as "before" makes shown() wait for a different name, so the
        // camera picture is a second upload.
        shown(profile, member, first);
    }

    @Test
    public void theInvitedMembersTheirHelpsAndTheirOwnInvitees() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09123330003");
        // The member invited ali and sara directly, and ali invited reza: 2 direct invitees, 3 in
        // all.
        Store.Member ali = server.store.addMember("09123330004", member.id);
        ali.name = "علی";
        // ali has a paid online help of 300000 and a non-cash help of 100000; reza has a paid help
        // of 50000.
        server.store.addHelp(ali, "h100002", "1", "300000", "").paid = true;
        server.store.addHelp(ali, "h100005", "2", "100000", "کتاب");
        Store.Member reza = server.store.addMember("09123330005", ali.id);
        reza.name = "رضا";
        server.store.addHelp(reza, "h100002", "1", "50000", "").paid = true;
        server.store.addMember("09123330006", member.id).name = "سارا";

        ProfileActivity profile = page(R.id.total_invited);
        RecyclerView invited = profile.findViewById(R.id.profile_recycler_view);
        waitFor("the invited members", () -> invited.getAdapter() != null);
        assertEquals(2, invited.getAdapter().getItemCount());
        // Worked totals: 2 direct invitees, 3 in the whole tree, and 300000 + 100000 + 50000 =
        // 450000 given by all of them.
        assertEquals("2", text(profile, R.id.invite_count));
        assertEquals("3", text(profile, R.id.all_invite_count));
        assertEquals("450000", text(profile, R.id.all_invite_help));

        // newest first: سارا, then علی
        View row = row(invited, 1);
        // row(invited, 1) is the second laid-out child, ali's row.
        assertEquals("علی", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        // 400000 is ali's two helps together, grouped with commas and followed by the currency
        // word.
        assertEquals("400,000تومان", ((TextView) row.findViewById(R.id.total_amount)).getText().toString());
        // Tapping the row opens invitedActivity for that member, showing his one invitee and his
        // two helps.
        row.performClick();
        invitedActivity his = next(profile, invitedActivity.class);
        assertEquals("علی", text(his, R.id.user_name));
        assertEquals("1", text(his, R.id.invited_tv));
        RecyclerView helps = his.findViewById(R.id.recent_recycler);
        waitFor("his helps", () -> helps.getAdapter() != null);
        assertEquals(2, helps.getAdapter().getItemCount());

        // sub_user lists the invited member's own invitees, which here is only reza.
        click(his, R.id.sub_user);
        SubUserListActivity theirs = next(his, SubUserListActivity.class);
        RecyclerView list = theirs.findViewById(R.id.list_people_recycler);
        waitFor("his invitees", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("رضا", ((TextView) row(list, 0).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theHelpHistory() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09123330007");
        // The paid online help is added first and the non-cash one second.
        server.store.addHelp(member, "h100002", "1", "200000", "").paid = true;
        server.store.addHelp(member, "h100005", "2", "100000", "لباس");
        ProfileActivity profile = page(R.id.total_amount_dashboard);
        RecyclerView history = profile.findViewById(R.id.profile_recycler_view);
        waitFor("the history", () -> history.getAdapter() != null);
        assertEquals(2, history.getAdapter().getItemCount());
        // Row 0 holds the help added last, so the history lists the newest first.
        assertEquals("لباس", ((TextView) row(history, 0).findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void theEndOfTheHistoryAsksForTheNextPageOnce() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09123330009");
        // Twelve helps span two pages; the wait below for more than 10 rows shows the first page
        // holds 10.
        for (int i = 0; i < 12; i++)
            server.store.addHelp(member, "h100005", "2", "100000", "لباس");
        ProfileActivity profile = page(R.id.total_amount_dashboard);
        RecyclerView history = profile.findViewById(R.id.profile_recycler_view);
        waitFor("the history", () -> history.getAdapter() != null);
        // row() lays the list out, attaching its rows so that the swipe has an end to reach.
        row(history, 0);
        // a fling at the end changes the scroll state several times before the next page comes
        swipeAtTheEnd(history);
        waitFor("the next page", () -> history.getAdapter().getItemCount() > 10);
        // Once the second page is in, the sleep and idle give a repeated request time to land; a
        // count of 12 shows the page was added only once.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, history.getAdapter().getItemCount());
    }

    @Test
    public void noInviteesThenTheOtherPagesShowTheirOwn() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09123330008");
        server.store.addHelp(member, "h100005", "2", "100000", "لباس");
        ProfileActivity profile = page(R.id.total_invited);
        // With no invitees, the invited tab shows no_info in place of a list.
        waitFor("the empty list", () -> profile.findViewById(R.id.no_info).getVisibility() == View.VISIBLE);

        // Switching to the info tab must hide no_info again; loaded() waits for the info block to
        // show.
        click(profile, R.id.user_info_btn);
        loaded(profile);
        assertEquals(View.GONE, profile.findViewById(R.id.no_info).getVisibility());

        // The history tab still shows the member's one help, although the invited tab was empty.
        click(profile, R.id.history_btn);
        RecyclerView history = profile.findViewById(R.id.profile_recycler_view);
        waitFor("the history", () -> history.getAdapter() != null);
        assertTrue(history.isShown());
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyNameOrNoStateIsRefused() throws Exception {
        fresh();
        Store.Member member = member("09123330009");
        member.name = "مریم";
        ProfileActivity profile = loaded(page(R.id.edit_profile_btn));
        // A name of spaces only is refused, so the page trims the name before testing it for
        // empty.
        type(profile, R.id.user_name_et, "   ");
        click(profile, R.id.edit_btn);
        assertEquals("لطفا نام کاربری خود را وارد کنید.", toast());
        // With a real name the save gets further and stops at the state, which was never chosen.
        type(profile, R.id.user_name_et, "مریم رضایی");
        click(profile, R.id.edit_btn);
        assertEquals("لطفا استان خود را انتخاب کنید", toast());
        // Idling runs anything still posted; the Store keeping the old name shows neither click
        // reached the server.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("مریم", member.name);
    }

    @Test
    public void aCancelledPickChangesNothing() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09123330010");
        // Granted before the page opens, so change_img goes straight to the pick dialog with no
        // permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ProfileActivity profile = loaded(page(R.id.edit_profile_btn));
        Drawable before = ((ImageView) profile.findViewById(R.id.user_img_profile)).getDrawable();
        // The number of stored files is kept so that any upload would show as growth.
        int files = server.store.files.size();

        click(profile, R.id.change_img);
        // A cancelled picker with no data is ignored without a toast.
        pick(profile, R.id.gallery, Activity.RESULT_CANCELED, null);
        assertNull(toast());
        click(profile, R.id.change_img);
        // RESULT_OK with null data is reported as no picture chosen.
        pick(profile, R.id.gallery, Activity.RESULT_OK, null);
        assertEquals("تصویری انتخاب نشده است", toast());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Nothing changed: the progress bar is hidden, the same Drawable object is on screen
        // (compared by identity), imgName is still "" and no file was added.
        assertEquals(View.GONE, profile.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(before == ((ImageView) profile.findViewById(R.id.user_img_profile)).getDrawable());
        assertEquals("", member.imgName);
        assertEquals(files, server.store.files.size());
    }

    @Test
    public void aRefusedPermissionLeadsToTheSettings() throws Exception {
        fresh();
        member("09123330011");
        ProfileActivity profile = loaded(page(R.id.edit_profile_btn));
        // A rationale for CAMERA makes the page show its own explanation dialog first; that
        // dialog's positive button then makes the request.
        Shadows.shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        click(profile, R.id.change_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(profile).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED for the camera; 0 grants the second permission.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, 0});
        // A denial leads to a second dialog whose positive button is labelled for the settings.
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("تنظیمات", ((TextView) settings.findViewById(R.id.positive)).getText().toString());
        settings.findViewById(R.id.positive).performClick();
        // The settings screen is opened with an app-details action and a "package:" URI naming
        // this app.
        Intent started = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:ir.cydelor.jahadi", started.getDataString());
    }

    /** The profile page that the dashboard's entry opens, the app started by its member. */
    private static ProfileActivity page(int entry) throws Exception {
        DashboardActivity dashboard = dashboard();
        click(dashboard, entry);
        // next() returns the ProfileActivity that the click on the dashboard entry started.
        return next(dashboard, ProfileActivity.class);
    }

    /** Waits until the member's information has arrived on the page. */
    private static ProfileActivity loaded(ProfileActivity profile) throws Exception {
        // The page counts as loaded only when the phone field is filled and the info block is
        // visible, since the list tabs keep that block hidden.
        waitFor("the member's information", () -> !text(profile, R.id.user_phone).isEmpty()
                && profile.findViewById(R.id.ll_user_info).getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * A solid-colour ARGB_8888 bitmap of the given size, used both as a JPEG file and as a camera
     * extra.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 60));
        return bitmap;
    }

    /** Chooses a source in the pick photo dialog and answers the screen it started. */
    private static void pick(ProfileActivity profile, int source, Intent answer) {
        // Overload for the usual case, where the chosen screen finishes with RESULT_OK.
        pick(profile, source, Activity.RESULT_OK, answer);
    }

    private static void pick(ProfileActivity profile, int source, int result, Intent answer) {
        // The latest dialog is the pick photo dialog opened by the last tap; source is the id of
        // its gallery or camera option.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        Intent started = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        // Checks which screen was asked for: the camera gives ACTION_IMAGE_CAPTURE, the gallery
        // ACTION_PICK.
        assertEquals(source == R.id.camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.getAction());
        // receiveResult delivers the result as if that screen had finished, reaching the page's
        // onActivityResult.
        Shadows.shadowOf(profile).receiveResult(started, result, answer);
    }

    /** Waits until the stand-in holds a new picture and the page shows it, loaded from there. */
    private static String shown(ProfileActivity profile, Store.Member member, String before) throws Exception {
        ImageView image = profile.findViewById(R.id.user_img_profile);
        // The drawable on screen at the start; comparing against this object keeps the old image
        // from passing the check.
        Drawable picked = image.getDrawable();
        // Picasso hands its results to the main thread after a short delay on its own thread, so
        // the clock runs on while waiting.
        waitFor("the uploaded picture", () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Passes only when the member's name has changed from "before", the view holds a
            // BitmapDrawable, and that drawable is not the one shown at the start.
            return !member.imgName.equals(before) && image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != picked;
        });
        // The new name is returned for the file lookup and for the next call's "before".
        return member.imgName;
    }

    private static View row(RecyclerView list, int index) {
        // An unattached list is not laid out by itself; measuring and laying it out creates the
        // child views that getChildAt returns, and 1000x3000 leaves room for every row these tests
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // index counts laid-out children, which follow the adapter's positions while the list sits
        // at its top.
        return list.getChildAt(index);
    }
}
