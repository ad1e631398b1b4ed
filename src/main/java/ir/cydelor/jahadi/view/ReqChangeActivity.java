/*
 * Loads the signed-in user's institute record from the server into an editable form and sends the
 * edited form as a change request, with an optional new picture. onCreate binds the views, fills
 * the relation, state and city spinners from relatedList and the local database, and starts
 * reqInformation. That call fills the fields and picks the stored state and city again. The search
 * button sets relate and calls reqChange, which validates the form and posts it. A reply with code
 * 0003 or 0004 from either request goes to setToken, which fetches a token and reruns the request
 * named by its job argument. The picture takes the path img_btn, verifyPermissions, selectImage,
 * then one of the two result launchers, which compress the image and store its base64 text in
 * profileImage for reqChange to send.
 */
package ir.cydelor.jahadi.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.FileUtil;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.State;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Most state lives in package-private fields shared by the anonymous listeners and server
 * callbacks: year, month, day, relate, profileImage, stateList and cityList.
 */
public class ReqChangeActivity extends AppCompatActivity {
    ImageView institute_img;
    EditText user_name_et,institute_license_id_et,institute_license_from_et,institute_phone_et,institute_manager_et,institute_manager_phone_et,description_et,
            others_relate_et,institute_address_et;
    Spinner related_et;
    TextView start_date_et,img_btn,code_et,backIc,searchBtn;
    LinearLayout img_ll,code_ll,others_ll;
    Functions functions;
    /**
     * The result map has one entry per requested permission. Any false value, even when the other
     * permission was granted, leads to the settings dialog instead of the picker. The launcher is
     * registered in a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                if(result.containsValue(false)){
                    showSetting();
                }else{selectImage(ReqChangeActivity.this);}
            });
    /**
     * Handles the gallery pick. The chosen Uri is turned into a File by FileUtil.from, compressed
     * by Functions.compressImage, shown in the preview and encoded into profileImage. If
     * compression returns null nothing changes and no message appears, unlike the camera path. Any
     * exception shows the error toast and leaves profileImage with its earlier value.
     */
    ActivityResultLauncher<Intent> pickResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancel is ignored silently. Any other code that is not RESULT_OK, or
                    // RESULT_OK with no data, gets the "no image selected" toast.
                    if(result.getResultCode() != RESULT_CANCELED){
                        try {
                            if(result.getResultCode() == RESULT_OK && result.getData() != null){
                                actualImage1 = FileUtil.from(ReqChangeActivity.this,result.getData().getData());
                                compressedImage1 = Functions.compressImage(actualImage1,ReqChangeActivity.this);
                                if(compressedImage1!=null){
                                    institute_img.setImageBitmap(BitmapFactory.decodeFile(compressedImage1.getAbsolutePath()));
                                    profileImage=Functions.imageToBase64(compressedImage1);
                                    img_ll.setVisibility(View.VISIBLE);
                                }
                            }
                            else{
                                Toast.makeText(ReqChangeActivity.this,"تصویری انتخاب نشده است",Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception ex){
                            Toast.makeText(ReqChangeActivity.this,"مشکلی در انتخاب تصویر پیش آمده است",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
    /**
     * Handles the camera result. The returned bitmap is first written to a temporary file by
     * Functions.saveImageTemp, then passed through FileUtil.from and compression like a gallery
     * pick. Only IOException is caught here, and a null compression result shows the error toast.
     */
    ActivityResultLauncher<Intent> takePhotoResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() != RESULT_CANCELED){
                        if(result.getResultCode() == RESULT_OK && result.getData() != null){
                            try{
                                // The capture intent from selectImage is launched without an
                                // output Uri, so the camera returns only a small bitmap in the
                                // "data" extra, not a full-size file.
                                Bitmap selectedImage = (Bitmap) result.getData().getExtras().get("data");
                                actualImage1 = FileUtil.from(ReqChangeActivity.this,Uri.fromFile(Functions.saveImageTemp(ReqChangeActivity.this,selectedImage)));
                                compressedImage1 = Functions.compressImage(actualImage1,ReqChangeActivity.this);
                                if(compressedImage1!=null){
                                    institute_img.setImageBitmap(BitmapFactory.decodeFile(compressedImage1.getAbsolutePath()));
                                    profileImage=Functions.imageToBase64(compressedImage1);
                                    img_ll.setVisibility(View.VISIBLE);
                                }
                                else{
                                    Toast.makeText(ReqChangeActivity.this,"مشکلی در انتخاب تصویر پیش آمده است",Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(ReqChangeActivity.this,"مشکلی در انتخاب تصویر پیش آمده است",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
    SharedPreferencesManager manager;
    /**
     * Holds the base64 text of the last compressed picture. It is null until a picture is chosen
     * and is passed unchanged to getUpgradeInstitute.
     */
    String profileImage;
    private File actualImage1,compressedImage1;
    ProgressBar progressBar;
    /**
     * Spinner positions follow this array's order. Position 5 is the last entry, which the item
     * listener and the search button treat as free text. reqInformation matches the server value
     * against these strings exactly apart from case, so the third entry's leading space is part of
     * its match.
     */
    String[] relatedList={"کمیته امداد","بهزیستی"," گروه جهادی","مسجد","پایگاه بسیج","سایر"};
    /**
     * year, month and day are kept apart so reqChange can join them with no separators. A picked
     * month 3 and day 7 become "03" and "07", so the sent value is the four-digit year followed by
     * "0307".
     */
    String relate="",year="",month="",day="";
    /**
     * The order matters: verifyPermissions and showDialog read the photo permission as
     * PERMISSIONS[1] and the camera permission as PERMISSIONS[0].
     */
    final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            // Android 13 and later grant the images permission in place of the storage one.
            Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * State spinner position i stands for stateList.get(i - 1), because position 0 is the
     * placeholder entry.
     */
    List<State> stateList;
    /**
     * cityList[0] holds the cities of the state now shown. City spinner position k stands for
     * cityList[0].get(k - 1). reqChange and every state listener read and replace this slot, so
     * the list must always match what the city spinner shows.
     */
    List<City> cityList[];
    DataBaseOpenHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view is bound before reqInformation is called, because its callback writes into
        // these fields.
        setContentView(R.layout.activity_req_change);
        helper=new DataBaseOpenHelper(ReqChangeActivity.this);
        manager=new SharedPreferencesManager(ReqChangeActivity.this);
        backIc=findViewById(R.id.back_ic);
        img_ll=findViewById(R.id.img_ll);
        institute_img=findViewById(R.id.institute_img);
        code_ll=findViewById(R.id.code_ll);
        others_ll=findViewById(R.id.others_ll);
        user_name_et=findViewById(R.id.user_name_et);
        start_date_et=findViewById(R.id.start_date_et);
        img_btn=findViewById(R.id.img_btn);
        searchBtn=findViewById(R.id.search_btn);
        institute_license_id_et=findViewById(R.id.institute_license_id);
        institute_license_from_et=findViewById(R.id.institute_license_from);
        institute_phone_et=findViewById(R.id.institute_phone);
        others_relate_et=findViewById(R.id.others_relate);
        institute_manager_et=findViewById(R.id.institute_manager);
        institute_manager_phone_et=findViewById(R.id.institute_manager_phone);
        institute_address_et=findViewById(R.id.institute_address);
        code_et=findViewById(R.id.code_et);
        description_et=findViewById(R.id.description);
        institute_state_et=findViewById(R.id.institute_state);
        institute_city_et=findViewById(R.id.institute_city);
        related_et=findViewById(R.id.related);
        progressBar=findViewById(R.id.progress_bar);
        // Stays hidden until a server request starts, and each callback hides it again.
        progressBar.setVisibility(View.GONE);
        functions=new Functions();
        start_date_et.setText("");
        img_ll.setVisibility(View.GONE);
        code_ll.setVisibility(View.GONE);
        // spinFont receives relatedList for the relation spinner, and later code indexes
        // relatedList by that spinner's position, so the two must stay in step.
        functions.spinFont(relatedList,related_et,this);
        reqInformation();
        related_et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // the last entry ("others") lets the user type the relation
                if(position==5){
                    others_ll.setVisibility(View.VISIBLE);
                }
                else{
                    others_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        backIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Reads the relation only at click time. With the free-text option chosen and the box left
        // empty, relate becomes "" and reqChange rejects it with the relation message.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(related_et.getSelectedItemPosition()==5){
                    relate=others_relate_et.getText().toString();
                }
                else{
                    relate=relatedList[related_et.getSelectedItemPosition()];
                }
                reqChange();
            }
        });
        // Opening the picker always goes through the permission check first.
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPermissions();
            }
        });
        // Builds one more name than there are states, so the placeholder can sit at index 0. With
        // 31 states there are 32 entries, and position 1 stands for stateList.get(0).
        stateList=helper.getStateTable();
        String[] stateNames= new String[stateList.size()+1];
        cityList= new List[]{new ArrayList<>()};
        String[][] cityName = {new String[1]};
        stateNames[0]="انتخاب استان";
        for(int i=0;i<stateList.size();i++){
            stateNames[i+1]=stateList.get(i).getState_name();
        }
        functions.spinFont(stateNames,institute_state_et,ReqChangeActivity.this);
        // While the placeholder is selected, the city spinner starts with the first state's
        // cities. This needs at least one row in the state table, or get(0) throws.
        cityList[0] =helper.getCityTableByStateId(stateList.get(0).getState_id());
        cityName[0] = new String[cityList[0].size()+1];
        cityName[0][0]="انتخاب شهر";
        for(int j=0;j<cityList[0].size();j++){
            cityName[0][j+1]=cityList[0].get(j).getCity_name();
        }
        functions.spinFont(cityName[0],institute_city_et,ReqChangeActivity.this);

        // Each state change reloads that state's cities from the database and rebuilds the city
        // spinner. Choosing the placeholder (i == 0) loads stateList.get(0), the same list used at
        // start-up. Only the city array is replaced, not stateList.
        institute_state_et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i!=0){
                    cityList[0]= helper.getCityTableByStateId(stateList.get(i-1).getState_id());
                    cityName[0]= new String[cityList[0].size()+1];
                    cityName[0][0]="انتخاب شهر";
                    for(int j=0;j<cityList[0].size();j++){
                        cityName[0][j+1]=cityList[0].get(j).getCity_name();
                    }
                }
                else {
                    cityList[0]= helper.getCityTableByStateId(stateList.get(i).getState_id());
                    cityName[0]= new String[cityList[0].size()+1];
                    cityName[0][0]="انتخاب شهر";
                    for(int j=0;j<cityList[0].size();j++){
                        cityName[0][j+1]=cityList[0].get(j).getCity_name();
                    }
                }
                functions.spinFont(cityName[0],institute_city_et,ReqChangeActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Reapplies the position the user chose with animation on. This listener is replaced once
        // reqInformation succeeds.
        institute_city_et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                institute_city_et.setSelection(position,true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        start_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Years range from 1300 to 1499 in the picker's calendar. The fixed initial date
                // is shown on each opening, even when a date was loaded or picked before.
                PersianDatePickerDialog picker = new PersianDatePickerDialog(ReqChangeActivity.this)
                        .setPositiveButtonString("تایید")
                        .setNegativeButton("لغو")
                        .setTodayButton("امروز")
                        .setTodayButtonVisible(true)
                        .setMinYear(1300)
                        .setMaxYear(1499)
                        .setMaxMonth(12)
                        .setMaxDay(31)
                        .setInitDate(1401, 1, 1)
                        .setTypeFace(Typeface.DEFAULT)
                        .setPickerBackgroundColor(getResources().getColor(R.color.dark_green))
                        .setActionTextColor(getResources().getColor(R.color.dark_green))
                        .setActionTextColorResource(R.color.dark_green)
                        .setTitleType(2)
                        .setShowInBottomSheet(true)
                        .setListener(new PersianPickerListener() {
                            @Override
                            public void onDateSelected(@NonNull PersianPickerDate persianPickerDate) {
                                // Month and day are zero-padded to two digits, so the shown text
                                // is always year/MM/dd. reqInformation expects that layout when it
                                // splits a server date with fixed substring positions.
                                year=String.valueOf(persianPickerDate.getPersianYear());
                                if(persianPickerDate.getPersianDay()<10){
                                    day="0"+String.valueOf(persianPickerDate.getPersianDay());
                                }else{day=String.valueOf(persianPickerDate.getPersianDay());}
                                if(persianPickerDate.getPersianMonth()<10){
                                    month="0"+String.valueOf(persianPickerDate.getPersianMonth());
                                }else{month=String.valueOf(persianPickerDate.getPersianMonth());}
                                start_date_et.setText(year+"/"+month+"/"+day);
                            }
                            @Override
                            public void onDismissed() {
                                // Clears only the shown text, while year, month and day keep their
                                // last values. The empty field still stops submission, because
                                // reqChange checks the text and not those fields.
                                start_date_et.setText("");
                            }
                        });
                picker.show();
            }
        });

    }
    /**
     * Fetches the record for manager.getUserId() and fills the form only when flag is true and
     * userName is neither empty nor the text "null". An empty record leaves the form as onCreate
     * set it.
     */
    private void reqInformation() {
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getInstituteInformation(ReqChangeActivity.this, manager.getUserId(), new ApiService.OnInstituteInformation() {
            @Override
            public void onReceived(boolean flag, String info, String code, String userName, String date, String licenseId, String licenseFrom, String toWhomRelate, String tell, String InstituteManager, String managerTell, String state, String city, String address, String description,String instituteCode,String imageName,String imageExt) {
                progressBar.setVisibility(View.GONE);
                if(flag){
                    if(!userName.equalsIgnoreCase("")&&!userName.equalsIgnoreCase("null")){
                        user_name_et.setText(userName);
                        start_date_et.setText(date);
                        // The date is split by position, so it must be at least eight characters
                        // with the year in the first four and the month at indexes 5 and 6. The
                        // day is everything from index 8 on.
                        year=date.substring(0,4);
                        month=date.substring(5,7);
                        day=date.substring(8);
                        institute_license_id_et.setText(licenseId);
                        institute_license_from_et.setText(licenseFrom);
                        institute_phone_et.setText(tell);
                        institute_manager_et.setText(InstituteManager);
                        institute_manager_phone_et.setText(managerTell);
                        institute_address_et.setText(address);
                        // "NoImg2" is the value treated as "no stored image". Any other name is
                        // loaded into the preview with imageExt.
                        if(imageName.equalsIgnoreCase("NoImg2")){
                            img_ll.setVisibility(View.GONE);
                        }
                        else{
                            img_ll.setVisibility(View.VISIBLE);
                            Functions.setImage(imageName,imageExt,ReqChangeActivity.this,institute_img);
                        }
                        // Picks the first relation entry equal to the server value, ignoring case,
                        // and hides the free-text row. When nothing matches, the free-text row is
                        // shown with the server value and the last spinner entry is selected.
                        boolean notFound=true;
                        for(int i=0;i<relatedList.length;i++){
                            if(relatedList[i].equalsIgnoreCase(toWhomRelate)){
                                related_et.setSelection(i);
                                others_ll.setVisibility(View.GONE);
                                notFound=false;
                                break;
                            }
                        }
                        if(notFound){
                            others_ll.setVisibility(View.VISIBLE);
                            others_relate_et.setText(toWhomRelate);
                            related_et.setSelection(relatedList.length-1);
                        }
                        // The institute code row is shown only after a record loads. It stays
                        // hidden for a new form.
                        code_ll.setVisibility(View.VISIBLE);
                        code_et.setText(instituteCode);
                        description_et.setText(description);
                        // Rebuilds the state spinner and puts a new array in cityList. The
                        // listeners installed in onCreate read the field, so they see the new
                        // array too, until the replacements below take over.
                        stateList=helper.getStateTable();
                        String[] stateNames= new String[stateList.size()+1];
                        cityList= new List[]{new ArrayList<>()};
                        String[][] cityName = {new String[1]};
                        stateNames[0]="انتخاب استان";
                        for(int i=0;i<stateList.size();i++){
                            stateNames[i+1]=stateList.get(i).getState_name();
                        }
                        functions.spinFont(stateNames,institute_state_et,ReqChangeActivity.this);
                        // Selects the state whose id equals the server's state value, at position
                        // i + 1, then loads that state's cities and selects the matching city id
                        // at k + 1. If no id matches, nothing is selected here.
                        for(int i=0;i<stateList.size();i++){
                            if(stateList.get(i).getState_id().equalsIgnoreCase(state)){
                                institute_state_et.setSelection(i+1,true);
                                cityList[0] =helper.getCityTableByStateId(stateList.get(i).getState_id());
                                cityName[0] = new String[cityList[0].size()+1];
                                cityName[0][0]="انتخاب شهر";
                                for(int j=0;j<cityList[0].size();j++){
                                    cityName[0][j+1]=cityList[0].get(j).getCity_name();
                                }
                                functions.spinFont(cityName[0],institute_city_et,ReqChangeActivity.this);
                                // The loop does not break, so if two cities share an id the last
                                // one is selected.
                                for(int k=0;k<cityList[0].size();k++){
                                    if(cityList[0].get(k).getCity_id().equalsIgnoreCase(city)){
                                        institute_city_et.setSelection(k+1,true);
                                    }
                                }
                            }
                        }
                        // Replaces the onCreate listener. After rebuilding the city list it
                        // selects the server's city id again whenever that id appears, so the
                        // loaded city survives the listener call set off by the setSelection
                        // above.
                        institute_state_et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if(i!=0){
                                    cityList[0]= helper.getCityTableByStateId(stateList.get(i-1).getState_id());
                                    cityName[0]= new String[cityList[0].size()+1];
                                    cityName[0][0]="انتخاب شهر";
                                    for(int j=0;j<cityList[0].size();j++){
                                        cityName[0][j+1]=cityList[0].get(j).getCity_name();
                                    }
                                    functions.spinFont(cityName[0],institute_city_et,ReqChangeActivity.this);
                                    for(int k=0;k<cityList[0].size();k++){
                                        if(cityList[0].get(k).getCity_id().equalsIgnoreCase(city)){
                                            institute_city_et.setSelection(k+1,true);
                                        }
                                    }
                                }
                                else {
                                    cityList[0]= helper.getCityTableByStateId(stateList.get(i).getState_id());
                                    cityName[0]= new String[cityList[0].size()+1];
                                    cityName[0][0]="انتخاب شهر";
                                    for(int j=0;j<cityList[0].size();j++){
                                        cityName[0][j+1]=cityList[0].get(j).getCity_name();
                                    }
                                    functions.spinFont(cityName[0],institute_city_et,ReqChangeActivity.this);
                                    for(int k=0;k<cityList[0].size();k++){
                                        if(cityList[0].get(k).getCity_id().equalsIgnoreCase(city)){
                                            institute_city_et.setSelection(k+1,true);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        // Same behaviour as the city listener in onCreate, installed again next to
                        // the new state listener.
                        institute_city_et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                institute_city_et.setSelection(i,true);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                }
                else{
                    // Codes "1" and "0" show the server text and pass 4000 to exitApplication.
                    // "0003" and "0004" refresh the token and then run reqInformation again
                    // through setToken("edit"). Any other code only shows the text.
                    if(code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")){
                        Functions.showToast(ReqChangeActivity.this,info);
                        Functions.exitApplication(ReqChangeActivity.this,4000);
                    }
                    else if(code.equalsIgnoreCase("0003")||code.equalsIgnoreCase("0004")){
                        setToken("edit");
                    }
                    else{ Functions.showToast(ReqChangeActivity.this,info); }
                }
            }
        });
    }

    /**
     * Fetches a new token, stores it with manager.setToken, then reruns the request named by job:
     * "req" runs reqChange and "edit" runs reqInformation. Any other job only stores the token. If
     * the token call itself returns 0003 or 0004, it calls itself again with the same job each
     * time.
     */
    private void setToken(String job) {
        ApiService.getToken(ReqChangeActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean flag, String info, String code, String token) {
                if(flag){
                    manager.setToken(token);
                    if(job.equalsIgnoreCase("req")){reqChange();}
                    else if(job.equalsIgnoreCase("edit")){reqInformation();}
                }
                else{
                    if(code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")){
                        Functions.showToast(ReqChangeActivity.this,info);
                        Functions.exitApplication(ReqChangeActivity.this,4000);
                    }
                    else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(ReqChangeActivity.this, info);
                    }
                }
            }
        });
    }
    /**
     * Position 0 of both spinners is the placeholder, which reqChange rejects.
     */
    Spinner institute_state_et,institute_city_et;

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one message
     * appears per tap. The checks trim the text, but the values sent are untrimmed. The picture is
     * not required.
     */
    private void reqChange() {
        if(relate.equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا نوع وابستگی را مشخص کنید.");}
        else if(description_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا متن درخواست را وارد کنید.");}
        else if(institute_manager_phone_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا شماره تلفن مسئول موسسه را وارد کنید.");}
        else if(institute_address_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا آدرس موسسه را وارد کنید.");}
        else if(institute_manager_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا نام مسئول موسسه را وارد کنید.");}
        else if(institute_phone_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا تلفن موسسه را وارد کنید.");}
        else if(institute_license_from_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا مرجع صدور مجوز موسسه را وارد کنید.");}
        else if(institute_license_id_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا شماره مجوز موسسه را وارد کنید.");}
        else if(user_name_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا نام موسسه را وارد کنید.");}
        else if(start_date_et.getText().toString().trim().equalsIgnoreCase("")){Functions.showToast(ReqChangeActivity.this,"لطفا تاریخ تاسیس موسسه را وارد کنید.");}
        else if(institute_state_et.getSelectedItemPosition()==0){Functions.showToast(ReqChangeActivity.this,"لطفا استان خود را انتخاب کنید");}
        else if(institute_city_et.getSelectedItemPosition()==0){Functions.showToast(ReqChangeActivity.this,"لطفا شهر خود را انتخاب کنید");}
        else{
            // The submit button is disabled while the request runs. Only an error the user can
            // correct makes it clickable again, so one screen allows a single successful submission.
            searchBtn.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            // The date goes out as year+month+day with no separators. Subtracting one from each
            // spinner position maps past the placeholder, and the checks above ensure both
            // positions are at least 1. The city id comes from cityList[0], so it depends on the
            // last state listener having loaded the shown state's cities.
            ApiService.getUpgradeInstitute(ReqChangeActivity.this, manager.getUserId(), user_name_et.getText().toString(),
                    year+month+day, institute_license_id_et.getText().toString(), institute_license_from_et.getText().toString(), relate, institute_phone_et.getText().toString(),
                    institute_manager_et.getText().toString(), institute_manager_phone_et.getText().toString(),
                    stateList.get(institute_state_et.getSelectedItemPosition()-1).getState_id(), cityList[0].get(institute_city_et.getSelectedItemPosition()-1).getCity_id(),
                    institute_address_et.getText().toString(), description_et.getText().toString(),profileImage, new ApiService.OnUpgradeInstitute() {
                        @Override
                        public void onReceived(boolean flag, String info, String code) {
                            progressBar.setVisibility(View.GONE);
                            // On success only a toast appears. The activity stays open and the
                            // button stays unclickable.
                            if(flag){
                                Toast.makeText(ReqChangeActivity.this,"درخواست با موفقیت ثبت شد",Toast.LENGTH_LONG).show();
                            }
                            else{
                                // Codes "1" and "0" exit after the message. "0003" and "0004" call
                                // setToken("req"), which runs reqChange again with the current
                                // form and the relate value from the last click.
                                if(code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")){
                                    Functions.showToast(ReqChangeActivity.this,info);
                                    Functions.exitApplication(ReqChangeActivity.this,4000);
                                }
                                else if(code.equalsIgnoreCase("0003")||code.equalsIgnoreCase("0004")){
                                    setToken("req");
                                }
                                else{Functions.showToast(ReqChangeActivity.this,info);searchBtn.setClickable(true);}
                            }
                        }
                    });
        }
    }
    /**
     * Builds the source chooser from pick_photo_dialog. Each choice dismisses the dialog right
     * after launching its intent, and close only dismisses it.
     */
    private void selectImage(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ReqChangeActivity.this);
        View itemView = getLayoutInflater().inflate(R.layout.pick_photo_dialog,null);
        builder.setView(itemView);
        final AlertDialog alert = builder.create();
        LinearLayout camera, gallery,close;
        camera = itemView.findViewById(R.id.camera);
        gallery = itemView.findViewById(R.id.gallery);
        close = itemView.findViewById(R.id.close);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoResultLauncher.launch(intent);
                alert.dismiss();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_PICK on the external images collection returns a content Uri, which
                // pickResultLauncher copies into a File.
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickResultLauncher.launch(intent);
                alert.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        alert.show();
    }
    /**
     * If both permissions are granted, the chooser opens at once. Below API 23 there is no runtime
     * rationale, so the request is launched directly. On newer versions, a first request launches
     * directly. After one denial the rationale is true and showDialog explains first. After a
     * permanent denial the rationale is false again, the request returns denied at once, and the
     * launcher opens the settings dialog.
     */
    private void verifyPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int photoPermission = ContextCompat.checkSelfPermission(this, PERMISSIONS[1]);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
                photoPermission == PackageManager.PERMISSION_GRANTED) {
            selectImage(ReqChangeActivity.this);}
        else{if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { requestPermissionLauncher.launch(PERMISSIONS); }
        else{
            if(shouldShowRequestPermissionRationale(PERMISSIONS[0])||shouldShowRequestPermissionRationale(PERMISSIONS[1])){showDialog();}
            else{requestPermissionLauncher.launch(PERMISSIONS);}
        }}
    }
    /**
     * Explains why access is needed. Only the positive button requests the permissions again, and
     * the negative button just closes the dialog.
     */
    private void showDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(ReqChangeActivity.this);
        View view = getLayoutInflater().inflate(R.layout.rational_dialog,null);
        builder.setView(view);
        TextView positive=view.findViewById(R.id.positive);
        TextView negative=view.findViewById(R.id.negative);
        AlertDialog alert=builder.create();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionLauncher.launch(PERMISSIONS);
                alert.dismiss();}
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        alert.show();
    }
    /**
     * Reuses the reminder_delete_dialog layout with its button and message text replaced.
     */
    private void showSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReqChangeActivity.this);
        LayoutInflater inflater= LayoutInflater.from(ReqChangeActivity.this);
        View view= inflater.inflate(R.layout.reminder_delete_dialog,null);
        builder.setView(view);
        TextView positiveBtn=view.findViewById(R.id.positive);
        positiveBtn.setText("تنظیمات");
        TextView msg=view.findViewById(R.id.delete_text);
        msg.setText("دسترسی داده نشده است. برای دادن دسترسی به قسمت تنظیمات مراجعه کنید");
        TextView negativeBtn=view.findViewById(R.id.negative);
        AlertDialog alert = builder.create();
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Opens this app's details page in system settings, built from a "package:" Uri
                // with getPackageName(). No result comes back, so the user has to tap img_btn
                // again after granting access.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                alert.dismiss(); }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { alert.dismiss(); }
        });
        alert.show();
    }

}
