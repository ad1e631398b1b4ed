/*
 * Shows the current user's institute profile, which reqInformation fetches through
 * ApiService.getInstituteInformation when the screen is created. onCreate binds the views, hides
 * the description and image sections until data arrives, and starts the request. The callback
 * fills the text views and turns the state and city ids into names through DataBaseOpenHelper. A
 * "0003" or "0004" error goes to setToken, which stores a new token and repeats reqInformation.
 * "1" or "0" show the message and pass 4000 to Functions.exitApplication, and any other error only
 * shows the message; no code here clears the user id.
 */
package ir.cydelor.jahadi.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;

public class InstituteProfileActivity extends AppCompatActivity {

    /**
     * description is the description text view; inside the information callback a String parameter
     * with the same name hides it, so there the view is reached through
     * InstituteProfileActivity.this.
     */
    TextView user_name_tv, start_date_tv, institute_license_id_tv, institute_license_from_tv,
            institute_phone_tv, others_relate_tv, institute_manager_tv, institute_manager_phone_tv,
            institute_address_tv, institute_city_tv, institute_state_tv, description, backIc, code_tv;
    ImageView institute_img;
    SharedPreferencesManager manager;
    /**
     * Used only to turn the state and city ids from the response into names for display.
     */
    DataBaseOpenHelper helper;
    Functions functions;
    ProgressBar progressBar;
    LinearLayout description_ll, img_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_profile);

        manager = new SharedPreferencesManager(this);
        functions = new Functions();
        helper = new DataBaseOpenHelper(this);


        institute_img = findViewById(R.id.institute_img);
        user_name_tv = findViewById(R.id.user_name_et);
        start_date_tv = findViewById(R.id.start_date_et);
        backIc = findViewById(R.id.back_ic);
        institute_license_id_tv = findViewById(R.id.institute_license_id);
        institute_license_from_tv = findViewById(R.id.institute_license_from);
        institute_phone_tv = findViewById(R.id.institute_phone);
        others_relate_tv = findViewById(R.id.others_related);
        institute_manager_tv = findViewById(R.id.institute_manager);
        institute_manager_phone_tv = findViewById(R.id.institute_manager_phone);
        institute_address_tv = findViewById(R.id.institute_address);
        institute_city_tv = findViewById(R.id.institute_city);
        institute_state_tv = findViewById(R.id.institute_state);
        institute_address_tv = findViewById(R.id.institute_address);
        code_tv = findViewById(R.id.code_et);
        description = findViewById(R.id.description);
        description_ll = findViewById(R.id.description_ll);
        img_ll = findViewById(R.id.img_ll);
        progressBar = findViewById(R.id.progress_bar);

        // Both optional sections start hidden so they do not appear empty while the request runs;
        // the callback shows each one only when it has content.
        description_ll.setVisibility(View.GONE);
        img_ll.setVisibility(View.GONE);

        backIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The request starts from onCreate, so each time the activity is created, including after
        // a configuration change, the profile is fetched again.
        reqInformation();
    }

    /**
     * Renews the token and reruns reqInformation when job is "req". The token codes "0003" and
     * "0004" ask again; errors other than those and "1" or "0" show the message.
     */
    private void setToken(final String job) {
        ApiService.getToken(InstituteProfileActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean isSuccess, String message, String errorCode, String token) {
                if (isSuccess) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("req")) {
                        reqInformation();
                    }
                } else {
                    if (errorCode.equalsIgnoreCase("1") || errorCode.equalsIgnoreCase("0")) {
                        Functions.showToast(InstituteProfileActivity.this, message);
                        Functions.exitApplication(InstituteProfileActivity.this, 4000);
                    } else if (errorCode.equalsIgnoreCase("0003") || errorCode.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(InstituteProfileActivity.this, message);
                    }
                }
            }
        });
    }

    private void reqInformation() {
        // The progress bar is shown on every call, so a retry after a token renewal shows it again
        // until the new reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getInstituteInformation(InstituteProfileActivity.this,
                manager.getUserId(),
                new ApiService.OnInstituteInformation() {
                    @Override
                    public void onReceived(boolean isSuccess, String message, String errorCode, String userName, String startDate, String licenseId, String licenseFrom, String others, String phone, String manager, String managerPhone, String stateId, String cityId, String address, String description, String instituteCode, String iconSrc, String iconName) {
                        progressBar.setVisibility(View.GONE);
                        if (isSuccess) {
                            user_name_tv.setText(userName);
                            start_date_tv.setText(startDate);
                            institute_license_id_tv.setText(licenseId);
                            institute_license_from_tv.setText(licenseFrom);
                            institute_phone_tv.setText(phone);
                            // This manager is the String parameter from the response, not the
                            // preferences field.
                            institute_manager_tv.setText(manager);
                            institute_manager_phone_tv.setText(managerPhone);
                            institute_address_tv.setText(address);
                            // stateId and cityId are shown as names looked up in the local
                            // database; what appears for an id with no match depends on
                            // DataBaseOpenHelper.
                            institute_state_tv.setText(helper.getStateNameById(stateId));
                            institute_city_tv.setText(helper.getCityNameById(cityId));
                            // The value "NoImg2" marks a profile without an image and keeps the
                            // image section hidden; any other iconSrc is loaded into
                            // institute_img, together with iconName, by Functions.setImage.
                            if (iconSrc.equalsIgnoreCase("NoImg2")) {
                                img_ll.setVisibility(View.GONE);
                            } else {
                                img_ll.setVisibility(View.VISIBLE);
                                Functions.setImage(iconSrc, iconName, InstituteProfileActivity.this,
                                        institute_img);
                            }
                            others_relate_tv.setText(others);
                            code_tv.setText(instituteCode);
                            // equalsIgnoreCase is called on description, so the response must
                            // supply a non-null string; an empty one keeps the section hidden.
                            if(!description.equalsIgnoreCase("")){
                                InstituteProfileActivity.this.description.setText(description);
                                description_ll.setVisibility(View.VISIBLE);
                            }else {
                                description_ll.setVisibility(View.GONE);
                            }

                        } else {
                            if (errorCode.equalsIgnoreCase("1") || errorCode.equalsIgnoreCase("0")) {
                                Functions.showToast(InstituteProfileActivity.this, message);
                                Functions.exitApplication(InstituteProfileActivity.this, 4000);
                            } else if (errorCode.equalsIgnoreCase("0003") || errorCode.equalsIgnoreCase("0004")) {
                                // setToken calls reqInformation again on success, so the whole
                                // request and fill run a second time.
                                setToken("req");
                            } else {
                                Functions.showToast(InstituteProfileActivity.this, message);
                            }
                        }
                    }
                });

    }
}
