/*
 * Runs a phone-number sign-in in three panels: phone entry, SMS code check and state/city choice.
 * setLogin sends the phone and optional inviter code, holds the returned profile in SaveData and
 * keeps the activation code in a field. The SMS button compares the typed code locally, then
 * either copies the profile into SharedPreferencesManager and opens the dashboard (job "login") or
 * shows the state/city spinners so setRegister can post the address first (job "register"). Server
 * codes "0003"/"0004" send either call through setToken, which stores a fresh token and repeats
 * that call. A two-minute countdown must finish before the change-phone link appears.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SaveData;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each server call is asynchronous; its callback switches panels, so at most one of llphone, sms
 * and ll_state_city is visible after any step.
 */
public class LoginActivity extends AppCompatActivity {

    SharedPreferencesManager manager;
    DataBaseOpenHelper helper;
    EditText inviterCode, phoneNumber, smsCode;
    TextView loginBtn, phoneSms, changePhone, SmsBtn, timerTv, city_save_btn;
    /**
     * Activation code from the last successful setLogin. It is set to null by change-phone, and
     * since equals(null) is false for any typed string, no code is accepted until a new request
     * succeeds.
     */
    String activation;
    Timer timer;
    /**
     * Seconds left in the countdown, reset to 120 by countDownTimer; min and sec are recomputed
     * from it on every tick for display.
     */
    int second = 60 * 2, min = 0, sec = 0;
    LinearLayout llphone, sms, ll_state_city;
    Functions functions;
    ProgressBar progressBar;
    Spinner userState, userCity;
    List<State> stateList;
    /**
     * Element 0 holds the cities of the chosen state and is replaced whenever the state spinner
     * changes. Spinner position p maps to list index p - 1 because position 0 is a placeholder
     * entry.
     */
    List<City>[] cityList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        manager = new SharedPreferencesManager(this);
        helper = new DataBaseOpenHelper(this);

        inviterCode = findViewById(R.id.inviter_code);
        phoneNumber = findViewById(R.id.phone_number);
        loginBtn = findViewById(R.id.login_btn);
        phoneSms = findViewById(R.id.phone_sms);
        changePhone = findViewById(R.id.change_phone);
        SmsBtn = findViewById(R.id.sms_btn);
        timerTv = findViewById(R.id.timer);
        smsCode = findViewById(R.id.sms_code);
        llphone = findViewById(R.id.ll_login);
        sms = findViewById(R.id.ll_sms);
        userState = findViewById(R.id.user_state);
        userCity = findViewById(R.id.user_city);
        city_save_btn = findViewById(R.id.city_save_btn);
        ll_state_city = findViewById(R.id.ll_state_city);

        // Only the phone panel starts visible; the SMS panel, state/city panel and change-phone
        // link stay hidden until the server answers.
        changePhone.setVisibility(View.GONE);
        ll_state_city.setVisibility(View.GONE);
        timerTv.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        functions = new Functions();

        sms.setVisibility(View.GONE);
        llphone.setVisibility(View.VISIBLE);

        city_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 of each spinner is the placeholder text, so a real choice is any
                // position above 0. setRegister depends on this check because it subtracts 1 from
                // both positions.
                if (userState.getSelectedItemPosition() == 0) {
                    Toast.makeText(LoginActivity.this, "لطفا استان خود را انتخاب کنید", Toast.LENGTH_LONG).show();
                } else if (userCity.getSelectedItemPosition() == 0) {
                    Toast.makeText(LoginActivity.this, "لطفا شهر خود را انتخاب کنید", Toast.LENGTH_LONG).show();
                } else {
                    setRegister();
                }
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is trimmed before the empty check, so whitespace alone is rejected;
                // the inviter code may be empty and is sent as is.
                if (phoneNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(LoginActivity.this, "شماره موبایل نمی تواند خالی باشد!", Toast.LENGTH_LONG).show();
                } else {
                    setLogin();
                }
            }
        });

        changePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sms.setVisibility(View.GONE);
                llphone.setVisibility(View.VISIBLE);
                // Blanks every stored profile field and drops the activation code so a different
                // number starts fresh; the stored token is left unchanged.
                manager.setUserId("");
                manager.setUserName("");
                manager.setUserPhone("");
                manager.setUserLevel("");
                manager.setTotalPayment("");
                manager.setInviteCount("");
                manager.setVoteCount("");
                manager.setUserImage("");
                manager.setUserExt("");
                manager.setType("");
                manager.setVisit("");
                manager.setJob("");
                manager.setMonthlyStatus("");
                manager.setMonthlyCost("");
                manager.setMonthlyFull("");
                activation = null;
            }
        });

        SmsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed code is trimmed and compared exactly with the code the server
                // returned. No server call is made here.
                if (smsCode.getText().toString().trim().equals(activation)) {

                    // The job from the server is saved first so getJob picks the branch. If it is
                    // neither "login" nor "register", nothing further happens on a correct code.
                    manager.setJob(SaveData.getJob());
                    if (manager.getJob().equalsIgnoreCase("login")) {
                        /****************************************  save data ***********************************/
                        manager.setUserId(SaveData.getUser_id());
                        manager.setUserPhone(SaveData.getUser_phone());
                        manager.setUserName(SaveData.getUser_name());
                        manager.setUserLevel(SaveData.getLevel());
                        manager.setTotalPayment(SaveData.getTotal_payment());
                        manager.setInviteCount(SaveData.getInvite_count());
                        manager.setVoteCount(SaveData.getVote_count());
                        manager.setUserImage(SaveData.getUser_img());
                        manager.setUserExt(SaveData.getUser_ext());
                        manager.setType(SaveData.getType());
                        manager.setVisit(SaveData.getVisit());
                        manager.setJob(SaveData.getJob());
                        manager.setMonthlyStatus(SaveData.getMonthly_status());
                        manager.setMonthlyCost(SaveData.getMonthly_cost());
                        manager.setMonthlyFull(SaveData.getMonthly_full());
                        /****************************************  save data ***********************************/
                        startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                        finish();
                    } else if (manager.getJob().equalsIgnoreCase("register")) {
                        ll_state_city.setVisibility(View.VISIBLE);
                        llphone.setVisibility(View.GONE);
                        sms.setVisibility(View.GONE);
                        changePhone.setVisibility(View.GONE);
                        stateList = helper.getStateTable();
                        // One slot longer than the state list so slot 0 can hold the placeholder.
                        // For example, 31 states give 32 entries, with state i at slot i + 1.
                        String[] state = new String[stateList.size() + 1];
                        cityList = new List[]{new ArrayList<City>()};
                        String[][] city = new String[1][1];

                        state[0] = "انتخاب استان";
                        for (int i = 0; i < stateList.size(); i++) {
                            state[i + 1] = (stateList.get(i).getState_name());
                        }

                        functions.spinFont(state, userState, LoginActivity.this);

                        // Before any selection, the city spinner is filled from the first state in
                        // the list, under its own placeholder.
                        cityList[0] = helper.getCityTableByStateId(stateList.get(0).getState_id());
                        city[0] = new String[cityList[0].size() + 1];
                        city[0][0] = "انتخاب شهر";
                        for (int j = 0; j < cityList[0].size(); j++) {
                            city[0][j + 1] = (cityList[0].get(j).getCity_name());
                        }
                        functions.spinFont(city[0], userCity, LoginActivity.this);

                        userState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Maps spinner position to list index by subtracting 1; position 3
                                // loads the cities of stateList index 2. Position 0 is the
                                // placeholder, and the else branch then loads the cities of
                                // stateList index 0.
                                if (i != 0) {
                                    cityList[0] = helper.getCityTableByStateId(stateList.get(i - 1).getState_id());
                                    city[0] = new String[cityList[0].size() + 1];
                                    city[0][0] = "انتخاب شهر";
                                    for (int j = 0; j < cityList[0].size(); j++) {
                                        city[0][j + 1] = (cityList[0].get(j).getCity_name());
                                    }
                                } else {
                                    cityList[0] = helper.getCityTableByStateId(stateList.get(i).getState_id());
                                    city[0] = new String[cityList[0].size() + 1];
                                    city[0][0] = "انتخاب شهر";
                                    for (int j = 0; j < cityList[0].size(); j++) {
                                        city[0][j + 1] = (cityList[0].get(j).getCity_name());
                                    }
                                }
                                // The city spinner gets a new array on every state change, so an
                                // earlier city position is not carried into the new list by this
                                // code.
                                functions.spinFont(city[0], userCity, LoginActivity.this);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                        userCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Re-applies the chosen position with animation on; the selection
                                // read later by setRegister comes from this spinner.
                                userCity.setSelection(i, true);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "کد فعال سازی نادرست است!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks for a new token, saves it, then reruns the call named by job ("login" or "register").
     * Codes "1" and "0" show the message and call exitApplication with 4000. Codes "0003" and
     * "0004" call setToken again with no retry limit. Any other failure only shows the message.
     */
    private void setToken(final String job) {
        ApiService.getToken(LoginActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean isSuccess, String message, String code, String token) {
                if (isSuccess) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("login")) {
                        setLogin();
                    } else if (job.equalsIgnoreCase("register")) {
                        setRegister();
                    }
                } else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(LoginActivity.this, message);
                        Functions.exitApplication(LoginActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(LoginActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Sends the trimmed phone, trimmed inviter code and the literal "true". On success the profile
     * goes only into SaveData, not preferences, so nothing is persisted until the SMS code
     * matches. Token codes call setToken("login"), which calls this method again after the
     * refresh.
     */
    private void setLogin() {
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getRegisterLogin(LoginActivity.this, phoneNumber.getText().toString().trim(), inviterCode.getText().toString().trim(), "true", new ApiService.OnRegisterLoginReceived() {
            @Override
            public void onReceived(boolean isSuccess, String message, String code, String job, String activationCode, String user_id, String user_name, String user_phone, String level, String total_payment, String invite_count, String vote_count, String user_img, String user_ext, String type, String visit, String count_kind, String monthly_status, String monthly_cost, String monthly_full) {
                // Hidden before branching so every outcome, success or failure, removes the
                // progress bar.
                progressBar.setVisibility(View.GONE);
                if (isSuccess) {
                    phoneSms.setText(user_phone);
                    SaveData.setUser_id(user_id);
                    SaveData.setUser_phone(user_phone);
                    SaveData.setUser_name(user_name);
                    SaveData.setLevel(level);
                    SaveData.setTotal_payment(total_payment);
                    SaveData.setInvite_count(invite_count);
                    SaveData.setVote_count(vote_count);
                    SaveData.setUser_img(user_img);
                    SaveData.setUser_ext(user_ext);
                    SaveData.setType(type);
                    SaveData.setVisit(visit);
                    SaveData.setJob(job);
                    SaveData.setMonthly_status(monthly_status);
                    SaveData.setMonthly_full(monthly_full);
                    SaveData.setMonthly_cost(monthly_cost);
                    // Kept in memory only; the SMS button compares against this value.
                    activation = activationCode;

                    llphone.setVisibility(View.GONE);
                    sms.setVisibility(View.VISIBLE);
                    ll_state_city.setVisibility(View.GONE);
                    changePhone.setVisibility(View.GONE);
                    // The countdown starts only after the SMS panel is shown, and change-phone
                    // stays hidden until it runs out.
                    countDownTimer();
                } else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(LoginActivity.this, message);
                        Functions.exitApplication(LoginActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken("login");
                    } else {
                        Functions.showToast(LoginActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Needs the state/city spinners to be populated and both positions above 0, which the save
     * button checks. Both positions are reduced by 1 to skip the placeholder; state position 5
     * reads stateList index 4. The user id comes from the SaveData values set by setLogin.
     */
    private void setRegister() {
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getRegisterAddress(LoginActivity.this, SaveData.getUser_id(), (stateList.get(userState.getSelectedItemPosition() - 1)).getState_id(), (cityList[0].get(userCity.getSelectedItemPosition() - 1)).getCity_id(), new ApiService.OnRegisterAddressReceived() {
            @Override
            public void onReceived(boolean isSuccess, String message, String code) {
                progressBar.setVisibility(View.GONE);
                if (isSuccess) {
                    // The profile is persisted only now that the address call has succeeded, which
                    // matches the login branch of the SMS button.
                    manager.setUserId(SaveData.getUser_id());
                    manager.setUserPhone(SaveData.getUser_phone());
                    manager.setUserName(SaveData.getUser_name());
                    manager.setUserLevel(SaveData.getLevel());
                    manager.setTotalPayment(SaveData.getTotal_payment());
                    manager.setInviteCount(SaveData.getInvite_count());
                    manager.setVoteCount(SaveData.getVote_count());
                    manager.setUserImage(SaveData.getUser_img());
                    manager.setUserExt(SaveData.getUser_ext());
                    manager.setType(SaveData.getType());
                    manager.setVisit(SaveData.getVisit());
                    manager.setJob(SaveData.getJob());
                    manager.setMonthlyStatus(SaveData.getMonthly_status());
                    manager.setMonthlyCost(SaveData.getMonthly_cost());
                    manager.setMonthlyFull(SaveData.getMonthly_full());

                    // The dashboard starts first, then ProfileActivity with page "m" opens on top
                    // of it; finish removes login from the back stack.
                    startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                    Intent intent = new Intent(LoginActivity.this, ProfileActivity.class);
                    intent.putExtra("page", "m");
                    startActivity(intent);
                    finish();
                } else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(LoginActivity.this, message);
                        Functions.exitApplication(LoginActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // The token refresh reruns setRegister, which reads the spinner positions
                        // again, so the user's choice must still be selected.
                        setToken("register");
                    } else {
                        Functions.showToast(LoginActivity.this, message);
                    }

                }
            }
        });


    }

    /**
     * Resets the counter to 120 and ticks once per second starting at once. The ticks run on the
     * Timer's background thread and post their work with runOnUiThread because views may only be
     * changed on the UI thread.
     */
    private void countDownTimer() {
        second = 60 * 2;
        timerTv.setVisibility(View.VISIBLE);
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: the first tick takes 120 to 119, so min = 1, sec = 59
                        // and the text is "01:59". When second is 5 the text is "00:05". The tick
                        // after "00:00" takes the else branch.
                        if (second > 0) {
                            second -= 1;
                            min = second / 60;
                            sec = second - min * 60;
                            // Minutes and seconds are each padded with a leading zero when below
                            // 10, so the text keeps the mm:ss shape.
                            timerTv.setText((min < 10 ? "0" : "") + min + ":" + (sec >= 10 ? "" : "0") + sec);
                        } else {
                            // Cancelling stops further ticks; purge drops the cancelled task from
                            // the timer queue. The change-phone link is shown only here, once time
                            // runs out.
                            timer.cancel();
                            timer.purge();
                            changePhone.setVisibility(View.VISIBLE);
                            timerTv.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // Each call creates a new Timer, and the field then refers to the latest one, which
        // onDestroy cancels.
        timer.schedule(doAsynchronousTask, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful setLogin, hence the null check. Cancelling
        // stops ticks from touching views after the activity is destroyed.
        if (timer != null)
            timer.cancel();
    }
}
