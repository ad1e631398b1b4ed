/*
 * Shows the user's help and payment totals and opens BestUserActivity from four rows. Each row
 * starts BestUserActivity with a one-letter "page" extra: "r", "h", "p" or "b". onCreate sets up
 * the clicks, then calls setStatistic. When setStatistic fails, token codes refresh the token
 * through setToken and rerun it, session codes clear the user id and open LoginActivity, "1" or
 * "0" ends the app, and any other code shows the message.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;

public class ReportForUserActivity extends AppCompatActivity {
    LinearLayout report,help,cost,best_user;
    TextView help_total_tv, payment_total_tv,back_ic;
    SharedPreferencesManager manager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_for_user);
        
        manager = new SharedPreferencesManager(ReportForUserActivity.this);
        
        help_total_tv = findViewById(R.id.help_total);
        payment_total_tv = findViewById(R.id.payment_total);
        report = findViewById(R.id.report);
        help = findViewById(R.id.help);
        cost = findViewById(R.id.cost);
        best_user = findViewById(R.id.best_user);
        back_ic=findViewById(R.id.back_ic);
        
        // The "page" extra is the only thing that differs between the four rows, and
        // BestUserActivity reads it to choose what it shows.
        report.setOnClickListener(v->{
            Intent intent=new Intent(ReportForUserActivity.this,BestUserActivity.class);
            intent.putExtra("page","r");
            startActivity(intent);
        });
        
        help.setOnClickListener(v->{
            Intent intent=new Intent(ReportForUserActivity.this,BestUserActivity.class);
            intent.putExtra("page","h");
            startActivity(intent);
        });
        
        cost.setOnClickListener(v->{
            Intent intent=new Intent(ReportForUserActivity.this,BestUserActivity.class);
            intent.putExtra("page","p");
            startActivity(intent);
        });
        
        best_user.setOnClickListener(v->{
            Intent intent=new Intent(ReportForUserActivity.this,BestUserActivity.class);
            intent.putExtra("page","b");
            startActivity(intent);
        });
        back_ic.setOnClickListener(v->{finish();});
        
        setStatistic();
    }
    
    /**
     * Refreshes the token and reruns setStatistic when job is "statistic". The token codes retry;
     * other failures than those and "1" and "0" show the message.
     */
    private void setToken(String job) {
        ApiService.getToken(ReportForUserActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String msg, String code, String token) {
                if (status) {
                    manager.setToken(token);
                    // "statistic" is the only job handled. For any other job the new token is
                    // saved but nothing is rerun.
                    if (job.equalsIgnoreCase("statistic")) {
                        setStatistic();
                    }
                } else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(ReportForUserActivity.this, msg);
                        Functions.exitApplication(ReportForUserActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // Calls itself with the same job, so each such reply asks for another
                        // token.
                        setToken(job);
                    } else {
                        Functions.showToast(ReportForUserActivity.this, msg);
                    }
                }
            }
        });
    }
    /**
     * Of the many dashboard values returned, only help_total and payment_total are shown. The
     * rest are received and dropped.
     */
    private void setStatistic() {
        ApiService.getDashboardStatistic(ReportForUserActivity.this, manager.getUserId(), new ApiService.OnDashboardStatisticReceived() {
            @Override
            public void onReceived(boolean status, String msg, String code, String payment_total, String help_total, String user_id, String name, String mobile, String level, String total_payment, String invite_count, String vote_count, String file_name, String file_type, String type, String visit, String ticket_status, String monthly_status, String monthly_cost, String monthly_full) {
                if (status){
    
                    help_total_tv.setText(help_total);
                    payment_total_tv.setText(payment_total);
                    
                }else {
                    // A token code reruns setStatistic through setToken("statistic"), with no
                    // limit on how many times.
                    if (code.equalsIgnoreCase("0003")||code.equalsIgnoreCase("0004")) setToken("statistic");
                    else if (code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")) {
                        Functions.showToast(ReportForUserActivity.this,msg);
                        Functions.exitApplication(ReportForUserActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0301")||code.equalsIgnoreCase("0103")){
                        Functions.showToast(ReportForUserActivity.this,msg);
                        // Clears the stored user id before opening LoginActivity, and finish
                        // removes this screen from the back stack.
                        manager.setUserId("");
                        startActivity(new Intent(ReportForUserActivity.this,LoginActivity.class));
                        finish();
                    }else Functions.showToast(ReportForUserActivity.this,msg);
                }
            }
        });
    }
}
