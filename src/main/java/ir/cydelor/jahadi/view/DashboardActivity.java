/*
 * Hosts DashboardFragment and three buttons that open HelpActivity, MonthlyActivity and
 * ReportForUserActivity. Opening help also closes the dashboard. The back key exits only on a
 * second press within about 3 seconds. The first press raises finishPressed and starts a Timer
 * that resets it, and a second press before the reset ends the whole task and the process.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.R;

import java.util.Timer;
import java.util.TimerTask;

public class DashboardActivity extends AppCompatActivity {
    LinearLayout monthlyBtn,reportBtn ,helpBtn;
    TextView monthlyIcon,monthlyText, reportIcon,reportText;
    public ProgressBar progressBar;
    /**
     * Count of back presses in the current window. 0 means the next press only warns, and 1 means
     * the next press exits.
     */
    int finishPressed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added with tag "dash" only on a fresh start. On recreation the fragment
        // manager restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragment_container_view, DashboardFragment.class, null,"dash")
                    .commit();
        }
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dashboard);

        progressBar = findViewById(R.id.progress_bar);
        monthlyIcon = findViewById(R.id.monthly_icon);
        monthlyText = findViewById(R.id.monthly_text);
        reportIcon = findViewById(R.id.report_icon);
        reportText = findViewById(R.id.report_text);

        reportBtn = findViewById(R.id.report_btn);
        monthlyBtn = findViewById(R.id.monthly_btn);
        helpBtn = findViewById(R.id.help_btn);

        helpBtn.setOnClickListener(view -> {
            startActivity(new Intent(DashboardActivity.this,HelpActivity.class));
            // Finishing here removes the dashboard from the back stack, so leaving HelpActivity
            // does not return to it.
            finish();
        });

        monthlyBtn.setOnClickListener(view -> startActivity(new Intent(DashboardActivity.this,MonthlyActivity.class)));

        reportBtn.setOnClickListener(view -> startActivity(new Intent(DashboardActivity.this,ReportForUserActivity.class)));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (finishPressed < 1){
                finishPressed++;
                Toast.makeText(DashboardActivity.this, "برای خروج یکبار دیگر بر روی دکمه بازگشت بزنید", Toast.LENGTH_SHORT).show();
                Timer t = new Timer();
                // The first run resets the counter on the UI thread and cancels the timer, so the
                // 3000 ms period never repeats.
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishPressed =0;
                                t.cancel();
                                t.purge();
                            }
                        });
                    }
                },3000,3000);
            }else {
                // finishAffinity closes this task's activities before the process exits.
                finishAffinity();System.exit(0);
            }
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
