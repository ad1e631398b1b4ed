/*
 * Lets the user look up a person by the code typed into the input field and shows the returned
 * text in result_tv. The search button calls searchUser, which sends the stored user id and the
 * typed code through ApiService.getUserSearch. A failed reply is routed by response_code. "1" or
 * "0" shows the message and exits the app. "0301" or "0103" clears the stored user id and opens
 * LoginActivity. "0003" or "0004" calls setToken, which saves a new token and runs searchUser
 * again. While a request is in flight the progress bar shows and the search button is not
 * clickable.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;

public class SearchPeopleActivity extends AppCompatActivity {


    /**
     * Stays hidden until a successful search fills it with the declare string.
     */
    TextView result_tv;
    EditText national_code;
    TextView backIc,searchBtn;
    ProgressBar progressBar;
    SharedPreferencesManager
            manager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_people);

        result_tv=findViewById(R.id.result);
        result_tv.setVisibility(View.GONE);
        national_code=findViewById(R.id.user_name_et);
        backIc=findViewById(R.id.back_ic);
        searchBtn=findViewById(R.id.search_btn);
        // Supplies the user id sent with each search and stores any token that setToken fetches.
        manager=new SharedPreferencesManager(this);
        progressBar=findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);


        backIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser();
            }
        });

    }

    /**
     * The spinner appears and the button is disabled before validation, so both the empty-input
     * branch and the request callback must restore them. Input of "   " trims to "" and only shows
     * the toast. Any non-blank input is sent untrimmed.
     */
    private void searchUser() {
        progressBar.setVisibility(View.VISIBLE);
        searchBtn.setClickable(false);
        if (national_code.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(this, "لطفا کد ملی کاربر را وارد کنید.", Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            searchBtn.setClickable(true);
        }else {
            ApiService.getUserSearch(this, manager.getUserId(), national_code.getText().toString(), new ApiService.OnUserSearchReceived() {
                @Override
                public void onReceived(boolean status, String message, String response_code, String declare) {
                    // Controls are restored before branching, so every outcome leaves the button
                    // usable again.
                    progressBar.setVisibility(View.GONE);
                    searchBtn.setClickable(true);
                    if (status){
                        result_tv.setVisibility(View.VISIBLE);
                        result_tv.setText(declare);
                    }else {
                        if (response_code.equalsIgnoreCase("1")||response_code.equalsIgnoreCase("0")){
                            Functions.showToast(SearchPeopleActivity.this,message);
                            Functions.exitApplication(SearchPeopleActivity.this,4000);
                        }else if ( response_code.equalsIgnoreCase("0301")||response_code.equalsIgnoreCase("0103")){
                            Functions.showToast(SearchPeopleActivity.this,message);
                            // With the user id cleared to "", SplashActivity.goToMain later sends
                            // the user to WelcomeActivity instead of the dashboard.
                            manager.setUserId("");
                            startActivity(new Intent(SearchPeopleActivity.this,LoginActivity.class));
                            finish();
                        }else if ( response_code.equalsIgnoreCase("0003")||response_code.equalsIgnoreCase("0004")  ){
                            // No toast is shown here; the search is repeated silently once a new
                            // token is stored.
                            setToken("search");
                        }else {
                            Functions.showToast(SearchPeopleActivity.this,message);

                        }
                    }
                }
            });
        }
    }

    /**
     * job names the action to resume after the token is saved, and only "search" is recognized.
     * Any other value just stores the token. If the token call itself returns "0003" or "0004", it
     * calls itself again with the same job.
     */
    private void setToken(final String job) {
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String message, String response_code, String token) {
                if (status){
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("search"))
                        searchUser();
                }else {
                    if (response_code.equalsIgnoreCase("1")||response_code.equalsIgnoreCase("0")){
                        Functions.showToast(SearchPeopleActivity.this,message);
                        Functions.exitApplication(SearchPeopleActivity.this,4000);
                    }else if ( response_code.equalsIgnoreCase("0003")||response_code.equalsIgnoreCase("0004")  ){
                        setToken(job);
                    }else {
                        Functions.showToast(SearchPeopleActivity.this,message);
                    }
                }
            }
        });
    }
}
