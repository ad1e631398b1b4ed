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

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.InstituteProfileActivity;
import ir.cydelor.jahadi.view.ReqChangeActivity;

/** Job 12: the institute's profile and a member's request to become one, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstituteTest {

    @Test
    public void aMembersRequestIsRecordedAndShownWhenTheFormOpensAgain() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09127770001");
        // Picasso's content provider is set up by hand for the image loads this test's screens
        // make.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The camera and media permissions are granted up front, so the form's permission checks
        // pass when the photo dialog is used.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        DashboardActivity dashboard = dashboard();
        ReqChangeActivity form = form(dashboard);
        // The status row (code_ll) is hidden while the member has no request; the second visit
        // below expects it shown.
        assertEquals(View.GONE, form.findViewById(R.id.code_ll).getVisibility());

        fill(form);
        // Relation position 3 is the one the test expects back as the head text "مسجد".
        select(form, R.id.related, 3);
        pickDate(form);
        // The gallery answer points at a real 1600x1200 JPEG file, since the form reads the
        // picture from the returned Uri.
        File photo = new File(form.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture(1600, 1200).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(form, R.id.gallery, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.img_ll).getVisibility());
        ImageView preview = form.findViewById(R.id.institute_img);
        // The gallery picture is scaled for the preview: 1600 pixels wide in, 800 wide shown, half
        // the width.
        assertEquals(800, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        // a photo taken with the camera replaces the one from the gallery
        pick(form, R.id.camera, new Intent().putExtra("data", picture(160, 120)));
        // The 160-wide camera bitmap is shown at its own width, unlike the scaled 1600-wide file.
        assertEquals(160, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        click(form, R.id.search_btn);
        waitFor("the request", () -> "درخواست با موفقیت ثبت شد".equals(toast()));

        // The store keys requests by the member's id.
        Store.Institute request = server.store.institutes.get(member.id);
        assertEquals("موسسه نور", request.name);
        // The date confirmed in the picker (1401/01/01) is stored with its separators dropped.
        assertEquals("14010101", request.date);
        assertEquals("مسجد", request.head);
        assertEquals("2", request.state);
        assertEquals("22", request.city);
        assertEquals("کمک به خانواده های محله", request.text);
        // The upload is stored under imgName plus ".jpg"; its width of 160 shows that the camera
        // picture, not the gallery one, was sent.
        byte[] stored = server.store.files.get(request.imgName + ".jpg");
        assertEquals(160, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        // Sending the request is also expected to set the member's type to "1".
        assertEquals("1", member.type);

        ReqChangeActivity again = form(dashboard);
        // The reopened form fills itself from the stored request asynchronously, so the name field
        // is waited for before anything is read.
        waitFor("the request in the form", () -> !text(again, R.id.user_name_et).isEmpty());
        assertEquals("موسسه نور", text(again, R.id.user_name_et));
        assertEquals("1401/01/01", text(again, R.id.start_date_et));
        assertEquals("123456", text(again, R.id.institute_license_id));
        assertEquals("09121112233", text(again, R.id.institute_manager_phone));
        assertEquals("در انتظار تایید", text(again, R.id.code_et));
        assertEquals(View.VISIBLE, again.findViewById(R.id.code_ll).getVisibility());
        assertEquals("مسجد", ((Spinner) again.findViewById(R.id.related)).getSelectedItem());
        // The city spinner is filled only after the state's selection is delivered, so the looper
        // is idled before state and city are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // State "2" and city "22" from the store come back as the names at those spinner
        // positions.
        assertEquals("اصفهان", ((Spinner) again.findViewById(R.id.institute_state)).getSelectedItem());
        assertEquals("کاشان", ((Spinner) again.findViewById(R.id.institute_city)).getSelectedItem());
        pictureShown(again);
    }

    @Test
    public void anInstituteSeesItsInformation() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09127770002");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The accepted institute and its logo are seeded straight into the store instead of going
        // through the form.
        Store.Institute institute = new Store.Institute();
        institute.name = "خیریه امید";
        institute.date = "13950710";
        institute.licenseId = "9876";
        institute.licenseFrom = "بهزیستی استان";
        institute.head = "هیئت محله";
        institute.phone = "02155554444";
        institute.manager = "حسن کریمی";
        institute.managerPhone = "09121234000";
        institute.state = "2";
        institute.city = "22";
        institute.address = "خیابان امام";
        // An empty text is expected to hide the profile's description row (description_ll is
        // asserted GONE below).
        institute.text = "";
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture(120, 90).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The logo is keyed as imgName, a dot and imgExt, here logo7.jpg, matching the two fields
        // set below.
        server.store.files.put("logo7.jpg", jpeg.toByteArray());
        institute.imgName = "logo7";
        institute.imgExt = "jpg";
        server.store.institutes.put(member.id, institute);
        // The dashboard's institute entry is expected to appear only for the accepted member, and
        // the wait below depends on it.
        server.store.acceptInstitute(member);

        DashboardActivity dashboard = dashboard();
        waitFor("the institute's entries", () -> dashboard.findViewById(R.id.institute_info).getVisibility() == View.VISIBLE);
        click(dashboard, R.id.institute_info);
        InstituteProfileActivity profile = next(dashboard, InstituteProfileActivity.class);
        waitFor("the information", () -> !text(profile, R.id.user_name_et).isEmpty());
        assertEquals("خیریه امید", text(profile, R.id.user_name_et));
        // The profile's code field shows the member's id.
        assertEquals(member.id, text(profile, R.id.code_et));
        // The stored 13950710 is shown split into year, month and day as 1395/07/10.
        assertEquals("1395/07/10", text(profile, R.id.start_date_et));
        assertEquals("9876", text(profile, R.id.institute_license_id));
        assertEquals("بهزیستی استان", text(profile, R.id.institute_license_from));
        assertEquals("هیئت محله", text(profile, R.id.others_related));
        assertEquals("02155554444", text(profile, R.id.institute_phone));
        assertEquals("حسن کریمی", text(profile, R.id.institute_manager));
        assertEquals("09121234000", text(profile, R.id.institute_manager_phone));
        assertEquals("اصفهان", text(profile, R.id.institute_state));
        assertEquals("کاشان", text(profile, R.id.institute_city));
        assertEquals("خیابان امام", text(profile, R.id.institute_address));
        assertEquals(View.GONE, profile.findViewById(R.id.description_ll).getVisibility());
        pictureShown(profile);
    }

    @Test
    public void aMissingDateOrAnEmptyFieldIsRefused() throws Exception {
        ApiServer server = fresh();
        member("09127770003");
        ReqChangeActivity form = form(dashboard());
        fill(form);
        pickDate(form);
        // the picker dismissed without a date clears the one chosen before
        click(form, R.id.start_date_et);
        // The negative button dismisses the picker without a date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        click(form, R.id.search_btn);
        // With the date cleared, the form refuses with its date toast before checking anything
        // else.
        assertEquals("لطفا تاریخ تاسیس موسسه را وارد کنید.", toast());

        pickDate(form);
        // A single space must count as empty: the license issuer field is refused with its own
        // toast.
        type(form, R.id.institute_license_from, " ");
        click(form, R.id.search_btn);
        assertEquals("لطفا مرجع صدور مجوز موسسه را وارد کنید.", toast());
        // Idling after the refusals would run any request they had posted, so the empty store
        // shows that none was sent.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.store.institutes.isEmpty());
    }

    /** The request form from the dashboard's entry, once the stand-in's answer has arrived. */
    private static ReqChangeActivity form(DashboardActivity dashboard) throws Exception {
        waitFor("the member's entries", () -> dashboard.findViewById(R.id.req_change).getVisibility() == View.VISIBLE);
        click(dashboard, R.id.req_change);
        ReqChangeActivity form = next(dashboard, ReqChangeActivity.class);
        // The progress bar going away marks the end of the form's own load, so typing into it
        // afterwards is not overwritten.
        waitFor("the form's information", () -> form.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return form;
    }

    /** Every field but the relation and the date, with a state and a city. */
    private static void fill(ReqChangeActivity form) {
        type(form, R.id.user_name_et, "موسسه نور");
        type(form, R.id.institute_license_id, "123456");
        type(form, R.id.institute_license_from, "فرمانداری");
        type(form, R.id.institute_phone, "03155556666");
        type(form, R.id.institute_manager, "مهدی رحیمی");
        type(form, R.id.institute_manager_phone, "09121112233");
        type(form, R.id.institute_address, "خیابان اصلی");
        type(form, R.id.description, "کمک به خانواده های محله");
        // State position 2 and city position 2 are what the request test expects stored as "2" and
        // "22".
        select(form, R.id.institute_state, 2);
        select(form, R.id.institute_city, 2);
    }

    /** Opens the date picker, which starts on 1401/01/01, and confirms it. */
    private static void pickDate(ReqChangeActivity form) {
        click(form, R.id.start_date_et);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a source in the pick photo dialog and answers the screen it started. */
    private static void pick(ReqChangeActivity form, int source, Intent answer) {
        click(form, R.id.img_btn);
        // source is the id of the camera or gallery entry in the latest dialog Robolectric saw.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // getNextStartedActivityForResult returns the started intent, which receiveResult matches
        // to route the answer to onActivityResult.
        Intent started = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        // The camera entry must start IMAGE_CAPTURE and the gallery entry ACTION_PICK.
        assertEquals(source == R.id.camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.getAction());
        // The camera answer carries a bitmap in the "data" extra and the gallery answer a file
        // Uri; both are returned as RESULT_OK.
        Shadows.shadowOf(form).receiveResult(started, Activity.RESULT_OK, answer);
    }

    private static void select(ReqChangeActivity form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with one colour, giving a picture whose width can be
        // checked after JPEG encoding and decoding.
        bitmap.eraseColor(Color.rgb(30, 120, 60));
        return bitmap;
    }

    /** Waits until the picture, loaded from the stand-in, is shown. */
    private static void pictureShown(Activity screen) throws Exception {
        ImageView image = screen.findViewById(R.id.institute_img);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_ll).getVisibility());
        // Picasso hands its results to the main thread after a short delay on its own thread, so
        // the clock runs on while waiting.
        waitFor("the picture", () -> {
            // Each check moves the main looper's clock on by 50 ms and runs whatever has come due.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return image.getDrawable() instanceof BitmapDrawable;
        });
    }
}
