/*
 * Lets the user file or withdraw a visit request. The current state comes in as the "status"
 * extra: "1" means a request is on record and the button offers to cancel it, while any other
 * value offers to file one. getRequest sends the opposite state to the server and, on success,
 * flips the local state and the button label; failure codes are handled by code, with the token
 * codes rerunning the request through setToken.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;

public class VisitFamilyActivity extends AppCompatActivity {
    TextView back_ic;
    TextView visit_text;
    TextView request;
    ProgressBar progressBar;
    /**
     * Request state taken from the "status" extra; flipped after each successful request.
     */
    String visit;
    SharedPreferencesManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_family);
        manager=new SharedPreferencesManager(this);
        back_ic=findViewById(R.id.back_ic);
        request=findViewById(R.id.request);
        visit_text=findViewById(R.id.visit_text);
        progressBar=findViewById(R.id.progress_bar);
        visit=getIntent().getStringExtra("status");
        // Status "1" gets the cancel label and any other value the file label; getRequest sets the
        // same pair after each toggle.
        if (visit.equalsIgnoreCase("1")){
            request.setText("لغو درخواست");
        }else {
            request.setText("ثبت در خواست");
        }
        back_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Body text comes from manager.getChangeVisit, not from the server.
        visit_text.setText(manager.getChangeVisit());
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRequest();
            }
        });
    }

    /**
     * Only the "req" job is rerun once a new token arrives; codes "1" and "0" close the app, the
     * token codes ask again, and any other failure shows the message.
     */
    private void setToken(final String job) {
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean success, String message, String code, String token) {
                if (success){
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("req")){
                        getRequest();
                    }

                }else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(VisitFamilyActivity.this,message);
                        Functions.exitApplication(VisitFamilyActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(VisitFamilyActivity.this, message);
                    }
                }
            }
        });
    }

    private void getRequest(){
        progressBar.setVisibility(View.VISIBLE);
        // Blocks taps until the reply arrives, so a second tap cannot send the same toggle twice.
        request.setClickable(false);
        // Sends the state wanted after the toggle: "0" sends "1", and any other value sends "0".
        ApiService.getRequestVisit(this, manager.getUserId(), visit.equalsIgnoreCase("0")? "1":"0", new ApiService.OnRequestVisitReceived() {
            @Override
            public void onReceived(boolean success, String message, String code) {
                progressBar.setVisibility(View.GONE);
                request.setClickable(true);
                if (success){
                    // The toggle is applied locally only after the server accepts it; e.g. status
                    // "1" becomes "0" and the label returns to the file action.
                    visit=visit.equalsIgnoreCase("0")? "1":"0";
                    if (visit.equalsIgnoreCase("1")){
                        request.setText("لغو درخواست");
                    }else {
                        request.setText("ثبت در خواست");
                    }
                    Toast.makeText(VisitFamilyActivity.this,"درخواست شما با موفقیت ثبت شد",Toast.LENGTH_LONG).show();
                }else if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                    Functions.showToast(VisitFamilyActivity.this,message);
                    Functions.exitApplication(VisitFamilyActivity.this,4000);
                }else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                    Functions.showToast(VisitFamilyActivity.this,message);
                    // Clearing the stored user id before opening LoginActivity makes the user sign
                    // in again.
                    manager.setUserId("");
                    startActivity(new Intent(VisitFamilyActivity.this,LoginActivity.class));
                    finish();
                }else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")){
                    setToken("req");
                }else {
                    Functions.showToast(VisitFamilyActivity.this,message);
                }
            }
        });
    }
}
