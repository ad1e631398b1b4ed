/*
 * Lets the user send one person, identified by national code, to a destination institute through
 * ApiService.getPeopleForward. onCreate binds the views and wires the back and forward buttons.
 * forwardPeople checks both fields, then locks the button and shows the progress bar while the
 * request runs. The error code in the reply decides what follows: "1" or "0" show the message and
 * exit the app, "0301" or "0103" clear the stored user id and open LoginActivity, and "0003" or
 * "0004" go to setToken, which stores a new token and calls forwardPeople again.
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

public class ForwardActivity extends AppCompatActivity {

    TextView forward_btn;
    TextView back_ic;
    EditText institute_code;
    EditText national_code;
    /**
     * Holds the stored user id and token; setToken replaces the token, and a "0301" or "0103"
     * reply clears the user id.
     */
    SharedPreferencesManager manager;
    ProgressBar progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);

        progress_bar = findViewById(R.id.progress_bar);
        forward_btn = findViewById(R.id.forward_btn);
        back_ic = findViewById(R.id.back_ic);
        institute_code = findViewById(R.id.institute_code);
        national_code = findViewById(R.id.national_code);
        manager = new SharedPreferencesManager(this);

        back_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        forward_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardPeople();
            }
        });
    }


    /**
     * Fetches a new token and replays the action named by job; only "forward" is replayed here.
     * The token codes retry, and any error other than those and "1" or "0" shows the
     * message.
     */
    private void setToken(final String job) {
        ApiService.getToken(ForwardActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean isSuccess, String message, String errorCode, String token) {
                if (isSuccess) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("forward")) {
                        forwardPeople();
                    }
                } else {
                    if (errorCode.equalsIgnoreCase("1") || errorCode.equalsIgnoreCase("0")) {
                        Functions.showToast(ForwardActivity.this, message);
                        Functions.exitApplication(ForwardActivity.this, 4000);
                    } else if (errorCode.equalsIgnoreCase("0003") || errorCode.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(ForwardActivity.this, message);
                    }
                }
            }
        });
    }

    private void forwardPeople() {
        // equalsIgnoreCase("") is true only for empty text, so a field holding only spaces passes
        // this check and is sent as it is.
        if (national_code.getText().toString().equalsIgnoreCase("")) {
            // The national code is checked first, so when both fields are empty only this toast
            // appears.
            Toast.makeText(ForwardActivity.this, "لطفا کد ملی شخص مورد نظر را وارد کنید", Toast.LENGTH_LONG).show();
        } else if (institute_code.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(ForwardActivity.this, "لطفا کد موسسه مقصد را وارد کنید", Toast.LENGTH_LONG).show();
        } else {
            // The button stays unclickable until the callback runs, so a second tap cannot start
            // another request while this one is pending.
            forward_btn.setClickable(false);
            progress_bar.setVisibility(View.VISIBLE);
            ApiService.getPeopleForward(ForwardActivity.this,
                    manager.getUserId(),
                    national_code.getText().toString(),
                    institute_code.getText().toString(),
                    new ApiService.OnPeopleForward() {
                        @Override
                        public void onReceived(boolean isSuccess, String message, String errorCode) {
                            // Progress and button are restored before any branch, so every outcome
                            // starts from an unlocked button, including a token renewal that calls
                            // forwardPeople again.
                            progress_bar.setVisibility(View.GONE);
                            forward_btn.setClickable(true);
                            if (isSuccess) {
                                Toast.makeText(ForwardActivity.this, "درخواست با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                            } else {
                                if (errorCode.equalsIgnoreCase("1") || errorCode.equalsIgnoreCase("0")) {
                                    Functions.showToast(ForwardActivity.this, message);
                                    Functions.exitApplication(ForwardActivity.this, 4000);
                                } else if (errorCode.equalsIgnoreCase("0301") || errorCode.equalsIgnoreCase("0103")) {
                                    Functions.showToast(ForwardActivity.this, message);
                                    // The user id is cleared before LoginActivity opens, so the
                                    // stored session is empty, and finish removes this screen from
                                    // the back stack.
                                    manager.setUserId("");
                                    startActivity(new Intent(ForwardActivity.this, LoginActivity.class));
                                    finish();
                                } else if (errorCode.equalsIgnoreCase("0003") || errorCode.equalsIgnoreCase("0004")) {
                                    // After setToken stores the new token, its success path calls
                                    // forwardPeople, which reads both fields again at that moment.
                                    setToken("forward");
                                } else {
                                    Functions.showToast(ForwardActivity.this, message);
                                }
                            }

                        }
                    });
        }
    }
}
