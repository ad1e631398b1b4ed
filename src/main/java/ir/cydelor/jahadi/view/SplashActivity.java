/*
 * Runs the startup sync behind the splash screen before the user can continue. It fetches a token,
 * then a list of change dates, and compares them with stored dates held by DataBaseOpenHelper.
 * That comparison decides which reference tables to download (category, state, city, department)
 * and whether to show the update dialog. Each finished step sets one of six flags and calls
 * goToMain. goToMain only leaves once all six are true, opening DashboardActivity if a user id is
 * stored and WelcomeActivity otherwise. Every callback handles failure the same way: "1"/"0"
 * exits, "0301"/"0103" clears the user id and opens login, and "0003"/"0004" refreshes the token
 * and resumes the step named by job.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.Category;
import ir.cydelor.jahadi.data.Change;
import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.Department;
import ir.cydelor.jahadi.data.State;

import java.util.HashMap;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set true only when the server marks a newer version with app_update "1". It decides both the
     * dialog's negative label and what that button does.
     */
    boolean UpdateNec=false;
    SharedPreferencesManager
            manager;
    DataBaseOpenHelper helper;
    /**
     * Each flag is set by one startup step. categoryCheck comes from setCategory, or directly from
     * setChange when the category date is unchanged. updateCheck is set by setChange when the
     * version matches or nothing is stored yet, or by the dialog's continue button.
     */
    boolean changeCheck=false,stateCheck=false,cityCheck=false,categoryCheck=false,depCheck=false,updateCheck=false;

    /**
     * Opened by the update dialog's positive button.
     */
    String uri;
    /**
     * Holds type to date from the latest change response. showDialog reads "app_date" from it, so
     * the dialog depends on setChange having filled it.
     */
    HashMap<String, String> apiList;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        uri="https://app-download.example/download/";
        helper=new DataBaseOpenHelper(this);

        manager=new SharedPreferencesManager(this);

        progressBar=findViewById(R.id.progress_bar);

        // Startup begins with a token fetch; the job "change" makes setToken call setChange once
        // the token is saved.
        setToken("change");
    }

    // Leaves the splash screen only once every startup step has finished
    private void goToMain() {
        if (stateCheck &&cityCheck&&categoryCheck&&changeCheck&&updateCheck&&depCheck){
            // An empty id means no stored login, including one cleared by a "0301"/"0103" reply.
            if (!manager.getUserId().equalsIgnoreCase("")){
                startActivity(new Intent(SplashActivity.this,DashboardActivity.class));
            }else {
                startActivity(new Intent(SplashActivity.this,WelcomeActivity.class));

            }
            finish();
        }
    }

    // Refreshes the token, then resumes the request named by job
    private void setToken(final String job) {
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String message, String response_code, String token) {
                if (status){
                    manager.setToken(token);
                    // Recognized jobs are "state", "city", "change", "category" and "dep". Any
                    // other string only stores the token.
                    if (job.equalsIgnoreCase("state"))
                        setState();
                    else if(job.equalsIgnoreCase("city"))
                        setCity();
                    else if(job.equalsIgnoreCase("change"))
                        setChange();
                    else if(job.equalsIgnoreCase("category"))
                        setCategory();
                    else if(job.equalsIgnoreCase("dep"))
                        setDepartment();
                }else if (response_code.equalsIgnoreCase("1")||response_code.equalsIgnoreCase("0")){
                        Functions.showToast(SplashActivity.this,message);
                        Functions.exitApplication(SplashActivity.this,4000);
                    }else if ( response_code.equalsIgnoreCase("0301")||response_code.equalsIgnoreCase("0103")){
                        Functions.showToast(SplashActivity.this,message);
                        manager.setUserId("");
                        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                        finish();
                    }else if ( response_code.equalsIgnoreCase("0003")||response_code.equalsIgnoreCase("0004")  ){
                        // Retries the token fetch with the same job, so the interrupted step still
                        // resumes on success.
                        setToken(job);
                    }else {
                        Functions.showToast(SplashActivity.this,message);

                    }
            }
        });
    }

    /**
     * Unlike setCity and setState, this never checks the local table first. Every call downloads
     * the list and hands it to helper.setDepartment.
     */
    private void setDepartment() {
        ApiService.getDepartmentList(this, new ApiService.OnDepartmentListReceived() {
            @Override
            public void onReceived(boolean status, String message, String response_code, int count, List<Department> departments) {
                if (status){
                    helper.setDepartment(departments);
                    depCheck=true;
                    goToMain();
                }else {
                    if (response_code.equalsIgnoreCase("1")||response_code.equalsIgnoreCase("0")){
                        Functions.showToast(SplashActivity.this,message);
                        // The extra toast tags which step failed: "1" department, "2" change, "3"
                        // city, "4" category, "5" state.
                        Functions.showToast(SplashActivity.this,"1");
                        Functions.exitApplication(SplashActivity.this,4000);
                    }else if ( response_code.equalsIgnoreCase("0301")||response_code.equalsIgnoreCase("0103")){
                        Functions.showToast(SplashActivity.this,message);
                        manager.setUserId("");
                        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                        finish();
                    }else if (response_code.equalsIgnoreCase("0003")||response_code.equalsIgnoreCase("0004")){
                        setToken("dep");
                    }else {
                        Functions.showToast(SplashActivity.this,message);
                    }
                }
            }
        });
    }


    /**
     * Drives the rest of startup from the server's change dates. It records the new dates, copies
     * some of them into preferences, and chooses which tables to reload and whether to prompt for
     * an update.
     */
    private void setChange() {
        ApiService.getChange(this, new ApiService.OnChangeReceived() {
            @Override
            public void onReceived(boolean status, String message, String response_code, int count, List<Change> changes) {
                if (status){
                    // Read before the loop calls helper.addChange, so the comparisons below use
                    // the dates stored before this response arrived.
                    HashMap<String, String> changeList=helper.getChangeTable();

                    apiList=new HashMap<String, String>();
                    for (int i = 0; i <changes.size() ; i++) {
                        // If a type appears twice, the later date wins in apiList.
                        apiList.put(changes.get(i).getType(),changes.get(i).getDate());
                        helper.addChange(changes.get(i).getType(),changes.get(i).getDate());
                    }
                    // Any of these types missing from the response is passed as null, since
                    // HashMap.get returns null for an absent key.
                    manager.setChangeInvite(apiList.get("invite"));
                    manager.setChangeAddress(apiList.get("address"));
                    manager.setChangeAnonymous(apiList.get("anonymous"));
                    manager.setChangeMonthlyFull(apiList.get("monthly_full"));
                    manager.setChangeVisit(apiList.get("visit"));
                    manager.setChangeInstitute(apiList.get("institute"));
                    manager.setChangeH100000(apiList.get("h100000"));
                    if(changeList.size()>0){
                        // Category is downloaded only when its stored date differs from the
                        // server's. For example, a stored "A" against a server "B" calls
                        // setCategory, while an equal date sets categoryCheck at once.
                        if( !changeList.get("category").equalsIgnoreCase(apiList.get("category"))){
                            setCategory();
                        }else {
                            categoryCheck=true;
                        }

                        // The local version from Functions.getAppDetails is compared with the
                        // server's app_version. Any difference shows the dialog.
                        if( !Functions.getAppDetails("app_version").equalsIgnoreCase(apiList.get("app_version"))){
                            if( apiList.get("app_update").equalsIgnoreCase("1")){
                                UpdateNec=true;
                                // For a required update, state, city and department are not
                                // loaded, so goToMain cannot pass. Both dialog buttons then lead
                                // to exitApplication.
                                showDialog(UpdateNec);
                            }else {
                                // For an optional update, the dialog shows while loading
                                // continues. updateCheck stays false until the user taps continue.
                                showDialog(UpdateNec);
                                setState();
                                setCity();
                                setDepartment();
                            }
                        }else {
                            updateCheck=true;
                            setState();
                            setCity();
                            setDepartment();

                        }
                    }
                    else {
                        // Nothing stored yet means a first run: every table is requested and the
                        // version check is skipped.
                        updateCheck=true;
                        setCity();
                        setState();
                        setCategory();
                        setDepartment();

                    }
                    // setState and setCity may already have called goToMain synchronously from
                    // cached tables, but those calls failed because changeCheck was false. When
                    // all steps are cached and unchanged, this call is the one that leaves the
                    // splash.
                    changeCheck=true;
                    goToMain();
                }else {
                    if (response_code.equalsIgnoreCase("1")||response_code.equalsIgnoreCase("0")){
                        Functions.showToast(SplashActivity.this,message);
                        Functions.showToast(SplashActivity.this,"2");
                        Functions.exitApplication(SplashActivity.this,4000);
                    }else if ( response_code.equalsIgnoreCase("0301")||response_code.equalsIgnoreCase("0103")){
                        Functions.showToast(SplashActivity.this,message);
                        manager.setUserId("");
                        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                        finish();
                    }else if ( response_code.equalsIgnoreCase("0003")||response_code.equalsIgnoreCase("0004")  ){
                        setToken("change");
                    }else {
                        Functions.showToast(SplashActivity.this,message);
                    }
                }
            }
        });
    }

    /**
     * Builds the non-cancelable update prompt. Its text inserts the server's app_date, formatted
     * by Functions.formatDate.
     */
    private void showDialog(boolean updateNec) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View vi = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        builder.setView(vi);

        TextView positiveButton = vi.findViewById(R.id.positive);
        TextView negativeButton = vi.findViewById(R.id.negative);
        TextView msg=vi.findViewById(R.id.update_text);
        msg.setText("بروز رسانی در تاریخ " +Functions.formatDate(apiList.get("app_date"))+" منتشر شده است لطفا بروز رسانی کنید");

        // A required update offers exit, while an optional one offers continue.
        if (updateNec)
            negativeButton.setText("خروج");
        else
            negativeButton.setText("ادامه");


        final AlertDialog alert = builder.create();
        // Neither touching outside nor the back key closes the dialog, so the user must choose
        // one of the two buttons.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens uri with ACTION_VIEW, then calls exitApplication with 100, the shortest
                // delay passed in this class.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                Functions.exitApplication(SplashActivity.this,100);

            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateNec){
                    Functions.exitApplication(SplashActivity.this,1000);
                }else {
                    alert.dismiss();
                    // Continuing counts as the update step being done, so goToMain is tried again
                    // in case every other flag is already set.
                    updateCheck=true;
                    goToMain();
                }
            }
        });

        alert.show();


    }

    /**
     * Downloads cities only when the local city table is empty. Once it holds rows, this method
     * never refreshes them.
     */
    private void setCity() {
        if (helper.getCityTable().size()>0){
            cityCheck=true;
            goToMain();
        }
        else {
            ApiService.getCityList(this, new ApiService.OnCityListReceived() {
                @Override
                public void onReceived(boolean status, String message, String response_code, int count, List<City> cities) {
                    if (status){
                        helper.setCityTable(cities);
                        cityCheck=true;
                        goToMain();
                    }else {
                        if (response_code.equalsIgnoreCase("1")||response_code.equalsIgnoreCase("0")){
                            Functions.showToast(SplashActivity.this,message);
                            Functions.showToast(SplashActivity.this,"3");
                            Functions.exitApplication(SplashActivity.this,4000);
                        }else if ( response_code.equalsIgnoreCase("0301")||response_code.equalsIgnoreCase("0103")){
                            Functions.showToast(SplashActivity.this,message);
                            manager.setUserId("");
                            startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                            finish();
                        }else if (response_code.equalsIgnoreCase("0003")||response_code.equalsIgnoreCase("0004")){
                            setToken("city");
                        }else {
                            Functions.showToast(SplashActivity.this,message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Always downloads and replaces the category table. It is reached on first run, when the
     * category date changed, or after a token retry.
     */
    private void setCategory() {
        ApiService.getCategoryList(this, new ApiService.OnCategoryListReceived() {
            @Override
            public void onReceived(boolean status, String message, String response_code, int count, List<Category> categories) {
                if (status){
                    helper.setCategoryTable(categories);
                    categoryCheck=true;
                    goToMain();
                }else {
                    if (response_code.equalsIgnoreCase("1")||response_code.equalsIgnoreCase("0")){
                        Functions.showToast(SplashActivity.this,message);
                        Functions.showToast(SplashActivity.this,"4");
                        Functions.exitApplication(SplashActivity.this,4000);
                    }else if ( response_code.equalsIgnoreCase("0301")||response_code.equalsIgnoreCase("0103")){
                        Functions.showToast(SplashActivity.this,message);
                        manager.setUserId("");
                        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                        finish();
                    }else if ( response_code.equalsIgnoreCase("0003")||response_code.equalsIgnoreCase("0004")  ){
                        setToken("category");
                    }else {
                        Functions.showToast(SplashActivity.this,message);
                    }
                }
            }
        });
    }

    /**
     * Same cache rule as setCity: a non-empty state table is reused without a request.
     */
    private void setState() {
        if (helper.getStateTable().size()>0){
            stateCheck=true;
            goToMain();
        } else{
            ApiService.getStateList(this, new ApiService.OnStateListReceived() {
                @Override
                public void onReceived(boolean status, String message, String response_code, int count, List<State> states) {
                    if (status){
                        helper.setStateTable(states);
                        stateCheck=true;
                        goToMain();
                    }else {
                        if (response_code.equalsIgnoreCase("1")||response_code.equalsIgnoreCase("0")){
                            Functions.showToast(SplashActivity.this,message);
                            Functions.showToast(SplashActivity.this,"5");
                            Functions.exitApplication(SplashActivity.this,4000);
                        }else if ( response_code.equalsIgnoreCase("0301")||response_code.equalsIgnoreCase("0103")){
                            Functions.showToast(SplashActivity.this,message);
                            manager.setUserId("");
                            startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                            finish();
                        }else if ( response_code.equalsIgnoreCase("0003")||response_code.equalsIgnoreCase("0004")  ){
                            setToken("state");
                        }else {
                            Functions.showToast(SplashActivity.this,message);
                        }
                    }
                }
            });
        }
    }
}
