/*
 * Shows a form for one person record and sends it to the server through ApiService. The form is
 * either blank for a new entry or filled from Intent extras. The state and city spinners are
 * filled from the local database: picking a state reloads the cities, and position 0 in each
 * spinner is a fixed label that counts as no choice. When the forward extra is "1", the form
 * becomes read-only and its two buttons send an accept or deny answer instead. Every server
 * callback routes failures the same way: exit the app, return to login, or refresh the token
 * through setToken, which reruns the failed call by a job name.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.State;

import java.util.ArrayList;
import java.util.List;

public class AddPeopleActivity extends AppCompatActivity {
    TextView editBtn;
    TextView deny_request;
    Functions functions;
    ProgressBar progressBar;
    DataBaseOpenHelper helper;
    SharedPreferencesManager manager;
    EditText userName, nationalCode;
    EditText postalCode, userPhone;
    EditText userMobile, userAddress;
    Spinner userState, userCity;
    RadioButton menRb, womanRb;
    CheckBox student, noParent;
    CheckBox disability, justWoman;
    TextView backIc;
    /**
     * Set from the Intent in showUSer. city_id is also read by the state listener, which reselects
     * that city after it rebuilds the city list. Both stay null for a new entry, so no city
     * matches and nothing is preselected.
     */
    String state_id;
    String city_id;
    /**
     * "0" means no choice, "1" is set by menRb and "2" by womanRb; showUSer may overwrite it from
     * the Intent. It is sent as typed to the add calls.
     */
    String gender = "0";
    /**
     * Stays "0" until showUSer copies the id extra. It is sent as the record id to each ApiService
     * call in this class.
     */
    String userId = "0";
    /**
     * "1" puts the screen in review mode, where editBtn accepts and deny_request refuses instead
     * of saving.
     */
    String forward = "0";
    /**
     * Set to "1" by editBtn or "0" by deny_request just before AcceptForward reads it. It is kept
     * in a field so a token retry resends the same answer.
     */
    String accept;
    /**
     * Spinner positions are shifted by one against these lists, because of the label in slot 0.
     * Position p maps to stateList.get(p - 1), and the city spinner maps to cityList[0] the same
     * way.
     */
    List<State> stateList;
    List<City>[] cityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_people);
        helper = new DataBaseOpenHelper(this);

        editBtn = findViewById(R.id.edit_btn);
        deny_request = findViewById(R.id.deny_request);
        progressBar = findViewById(R.id.progress_bar);
        userName = findViewById(R.id.user_name_et);
        postalCode = findViewById(R.id.user_postal);
        userAddress = findViewById(R.id.user_address);
        userState = findViewById(R.id.user_state);
        userCity = findViewById(R.id.user_city);
        nationalCode = findViewById(R.id.national_code);
        userPhone = findViewById(R.id.user_phone);
        userMobile = findViewById(R.id.user_mobile);
        justWoman = findViewById(R.id.have_just_woman);
        disability = findViewById(R.id.have_dis);
        noParent = findViewById(R.id.have_no_parent);
        student = findViewById(R.id.have_Student);
        menRb = findViewById(R.id.man_rb);
        womanRb = findViewById(R.id.woman_rb);
        functions = new Functions();
        manager = new SharedPreferencesManager(this);
        progressBar.setVisibility(View.GONE);
        backIc = findViewById(R.id.back_ic);
        deny_request.setVisibility(View.GONE);

        // With three states the label array has four slots: the label at 0 and the state names at
        // 1 to 3, in stateList order.
        stateList = helper.getStateTable();
        String[] stateStringList = new String[stateList.size() + 1];
        stateStringList[0] = "انتخاب استان";
        for (int i = 0; i < stateList.size(); i++) {
            stateStringList[i + 1] = stateList.get(i).getState_name();
        }
        functions.spinFont(stateStringList, userState, this);

        // cityList[0] holds the cities of the current state. It is replaced whole on each state
        // change, and the save methods index into it.
        cityList = new List[]{new ArrayList<City>()};

        // Held in a final one-slot array so the anonymous listener below can swap in a new label
        // array on each selection.
        final String[][] cityStringList = new String[1][1];

        userState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A real state at position i loads the cities of stateList.get(i - 1). For
                // example, position 2 loads the cities of the second state.
                if (i != 0) {
                    cityList[0] = helper.getCityTableByStateId(stateList.get(i - 1).getState_id());
                    cityStringList[0] = new String[cityList[0].size() + 1];
                    cityStringList[0][0] = "انتخاب شهر";
                    for (int j = 0; j < cityList[0].size(); j++) {
                        cityStringList[0][j + 1] = cityList[0].get(j).getCity_name();
                    }
                    functions.spinFont(cityStringList[0], userCity, AddPeopleActivity.this);
                    // Reselects the stored city_id after the rebuild, so a prefilled city survives
                    // this listener running after showUSer. The city is found at list index j and
                    // selected at spinner position j + 1.
                    for (int j = 0; j < cityList[0].size(); j++) {
                        if (cityList[0].get(j).getCity_id().equalsIgnoreCase(city_id)) {
                            userCity.setSelection(j + 1, true);
                        }
                    }
                } else {
                    // With the label selected, the city spinner is filled from stateList.get(0),
                    // the first state. This branch needs stateList to hold at least one state.
                    cityList[0] = helper.getCityTableByStateId(stateList.get(i).getState_id());
                    cityStringList[0] = new String[cityList[0].size() + 1];
                    cityStringList[0][0] = "انتخاب شهر";
                    for (int j = 0; j < cityList[0].size(); j++) {
                        cityStringList[0][j + 1] = cityList[0].get(j).getCity_name();
                    }
                    functions.spinFont(cityStringList[0], userCity, AddPeopleActivity.this);
                    for (int j = 0; j < cityList[0].size(); j++) {
                        if (cityList[0].get(j).getCity_id().equalsIgnoreCase(city_id)) {
                            userCity.setSelection(j + 1, true);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        userCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                userCity.setSelection(i, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        final Intent intent = getIntent();

        // Callers must pass an id extra. "0" leaves the form blank for a new entry; any other
        // value loads the record.
        if (!intent.getStringExtra("id").equals("0")) {
            forward = intent.getStringExtra("forward");
            // In review mode every input is disabled and only the accept and deny buttons stay
            // active.
            if (forward.equalsIgnoreCase("1")) {
                editBtn.setText("قبول درخواست");
                deny_request.setVisibility(View.VISIBLE);
                userName.setEnabled(false);
                postalCode.setEnabled(false);
                userAddress.setEnabled(false);
                userState.setEnabled(false);
                userCity.setEnabled(false);
                nationalCode.setEnabled(false);
                userPhone.setEnabled(false);
                userMobile.setEnabled(false);
                menRb.setEnabled(false);
                womanRb.setEnabled(false);
                student.setEnabled(false);
                noParent.setEnabled(false);
                justWoman.setEnabled(false);
                disability.setEnabled(false);
            }
            // Runs after the lock above, so a reviewed record is shown filled but not editable.
            showUSer(intent);
        }

        deny_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept = "0";
                AcceptForward();
            }
        });

        backIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to the list screen and finishes this one, so no stacked copy of this
                // form remains. onKeyDown does the same.
                startActivity(new Intent(AddPeopleActivity.this, ListPeopleActivity.class));
                finish();
            }
        });

        menRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a check writes gender; unchecking leaves the last value in place.
                if (b) {
                    gender = "1";
                }
            }
        });

        womanRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    gender = "2";
                }
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Review mode comes first. Otherwise, a type of "1" in manager selects the request
                // call and any other type selects the direct add call.
                if (forward.equalsIgnoreCase("1")){
                    accept = "1";
                    AcceptForward();
                }else if (manager.getType().equalsIgnoreCase("1")) {
                    setUserInfoNormal();
                } else {
                    setUserInfoInstitute();
                }
            }
        });
    }

    /**
     * Copies the record from the Intent into the form. Each have_ extra and the gender extra must
     * be present, because equalsIgnoreCase is called on their values. A flag counts as set only
     * when it equals "1".
     */
    private void showUSer(Intent intent) {
        userId = intent.getStringExtra("id");
        userName.setText(intent.getStringExtra("userName"));
        nationalCode.setText(intent.getStringExtra("nationalCode"));
        userAddress.setText(intent.getStringExtra("address"));
        postalCode.setText(intent.getStringExtra("postal"));
        userMobile.setClickable(false);
        userPhone.setClickable(false);
        userMobile.setText(intent.getStringExtra("phone"));
        userPhone.setText(intent.getStringExtra("mobile"));
        state_id = intent.getStringExtra("state");
        city_id = intent.getStringExtra("city");
        gender = intent.getStringExtra("gender");
        if (intent.getStringExtra("have_student").equalsIgnoreCase("1")) {
            student.setChecked(true);
        } else {
            student.setChecked(false);
        }
        if (intent.getStringExtra("have_no_parent").equalsIgnoreCase("1")) {
            noParent.setChecked(true);
        } else {
            noParent.setChecked(false);
        }
        if (intent.getStringExtra("have_disability").equalsIgnoreCase("1")) {
            disability.setChecked(true);
        } else {
            disability.setChecked(false);
        }
        if (intent.getStringExtra("have_just_woman").equalsIgnoreCase("1")) {
            justWoman.setChecked(true);
        } else {
            justWoman.setChecked(false);
        }
        // A gender other than "1" or "2" clears both buttons and keeps that value in the field.
        if (gender.equalsIgnoreCase("1")) {
            menRb.setChecked(true);
        } else if (gender.equalsIgnoreCase("2")) {
            womanRb.setChecked(true);
        } else {
            menRb.setChecked(false);
            womanRb.setChecked(false);
        }
        // A fresh holder replaces the one built in onCreate. The state listener reads the field,
        // so it uses this one from now on.
        cityList = new List[]{new ArrayList<City>()};

        final String[][] cityStringList = new String[1][1];
        // Finds the state whose id matches state_id, selects it at i + 1, and fills the city
        // spinner directly. This way the city can be selected without waiting for the listener. If
        // no id matches, both spinners stay on their labels.
        for (int i = 0; i < stateList.size(); i++) {
            if (stateList.get(i).getState_id().equalsIgnoreCase(state_id)) {
                userState.setSelection(i + 1, true);
                cityList[0] = helper.getCityTableByStateId(stateList.get(i).getState_id());
                cityStringList[0] = new String[cityList[0].size() + 1];
                cityStringList[0][0] = "انتخاب شهر";
                for (int j = 0; j < cityList[0].size(); j++) {
                    cityStringList[0][j + 1] = cityList[0].get(j).getCity_name();
                }
                functions.spinFont(cityStringList[0], userCity, AddPeopleActivity.this);
                for (int j = 0; j < cityList[0].size(); j++) {
                    if (cityList[0].get(j).getCity_id().equalsIgnoreCase(city_id)) {
                        userCity.setSelection(j + 1, true);
                    }
                }
            }
        }
    }

    /**
     * Sends the accept value for the record in userId. editBtn is made unclickable until the
     * callback returns, so a second tap cannot send a duplicate answer.
     */
    private void AcceptForward() {
        editBtn.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getPeopleForwardAccept(this, manager.getUserId(), userId, accept, new ApiService.OnPeopleForwardAccept() {
            @Override
            public void onReceived(boolean success, String response, String handler) {
                progressBar.setVisibility(View.GONE);
                editBtn.setClickable(true);
                // On success the screen stays open and only a toast is shown, unlike the save
                // methods, which return to the list.
                if (success) {
                    Toast.makeText(AddPeopleActivity.this, "با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                } else {
                    // Handler "1" or "0" shows the message and exits the app after 4000 ms. "0301"
                    // or "0103" clears the stored user id and opens login. "0003" or "0004"
                    // refreshes the token and retries. Any other handler only shows the message.
                    if (handler.equalsIgnoreCase("1") || handler.equalsIgnoreCase("0")) {
                        Functions.showToast(AddPeopleActivity.this, response);
                        Functions.exitApplication(AddPeopleActivity.this, 4000);
                    } else if (handler.equalsIgnoreCase("0301") || handler.equalsIgnoreCase("0103")) {
                        Functions.showToast(AddPeopleActivity.this, response);
                        // The stored user id is cleared before login opens, so later calls do not
                        // reuse it.
                        manager.setUserId("");
                        startActivity(new Intent(AddPeopleActivity.this, LoginActivity.class));
                        finish();
                    } else if (handler.equalsIgnoreCase("0003") || handler.equalsIgnoreCase("0004")) {
                        // The job name "accept" makes setToken rerun AcceptForward, which reads
                        // the same accept field.
                        setToken("accept");
                    } else {
                        Functions.showToast(AddPeopleActivity.this, response);
                    }
                }
            }
        });
    }

    /**
     * Only the state and city choices are checked here; the text fields are sent as typed, even
     * when empty. With state position 2 and city position 5, the call sends stateList.get(1) and
     * cityList[0].get(4).
     */
    private void setUserInfoNormal() {
        if (userState.getSelectedItemPosition() == 0) {
            Toast.makeText(AddPeopleActivity.this, "لطفا استان خود را انتخاب کنید", Toast.LENGTH_LONG).show();
        } else if (userCity.getSelectedItemPosition() == 0) {
            Toast.makeText(AddPeopleActivity.this, "لطفا شهر خود را انتخاب کنید", Toast.LENGTH_LONG).show();
        } else {
            // The button is made unclickable and relabelled while the call runs, which blocks
            // repeat submits. The callback restores both.
            editBtn.setClickable(false);
            editBtn.setText("لطفا صبر کنید...");
            progressBar.setVisibility(View.VISIBLE);
            // Each checkbox is sent as "1" when checked and "0" otherwise, in the order student,
            // no parent, disability, just woman.
            ApiService.getRequestAddPeople(this, userId, manager.getUserId(),
                    userName.getText().toString(), nationalCode.getText().toString(),
                    stateList.get(userState.getSelectedItemPosition() - 1).getState_id(),
                    cityList[0].get(userCity.getSelectedItemPosition() - 1).getCity_id(),
                    userAddress.getText().toString(), postalCode.getText().toString(),
                    userMobile.getText().toString(), userPhone.getText().toString(), gender,
                    student.isChecked() ? "1" : "0", noParent.isChecked() ? "1" : "0",
                    disability.isChecked() ? "1" : "0", justWoman.isChecked() ? "1" : "0",
                    new ApiService.OnRequestAddPeople() {
                        @Override
                        public void onReceived(boolean success, String response, String handler) {
                            progressBar.setVisibility(View.GONE);
                            editBtn.setClickable(true);
                            editBtn.setText("ذخیره");
                            if (success) {
                                Toast.makeText(AddPeopleActivity.this, "تغییرات با موفقیت ذخیره شد", Toast.LENGTH_LONG).show();
                                // A successful save returns to the list screen and closes this
                                // form.
                                startActivity(new Intent(AddPeopleActivity.this, ListPeopleActivity.class));
                                finish();
                            } else {
                                if (handler.equalsIgnoreCase("1") || handler.equalsIgnoreCase("0")) {
                                    Functions.showToast(AddPeopleActivity.this, response);
                                    Functions.exitApplication(AddPeopleActivity.this, 4000);
                                } else if (handler.equalsIgnoreCase("0301") || handler.equalsIgnoreCase("0103")) {
                                    Functions.showToast(AddPeopleActivity.this, response);
                                    manager.setUserId("");
                                    startActivity(new Intent(AddPeopleActivity.this, LoginActivity.class));
                                    finish();
                                } else if (handler.equalsIgnoreCase("0003") || handler.equalsIgnoreCase("0004")) {
                                    // The job name "normal" makes setToken call this method again.
                                    // That rerun reads the form once more, so any edits made
                                    // meanwhile are included.
                                    setToken("normal");
                                } else {
                                    Functions.showToast(AddPeopleActivity.this, response);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Runs the same checks and sends the same fields as setUserInfoNormal, but through
     * getAddPeople. Its retry uses the job name "send_info".
     */
    private void setUserInfoInstitute() {
        if (userState.getSelectedItemPosition() == 0) {
            Toast.makeText(AddPeopleActivity.this, "لطفا استان خود را انتخاب کنید", Toast.LENGTH_LONG).show();
        } else if (userCity.getSelectedItemPosition() == 0) {
            Toast.makeText(AddPeopleActivity.this, "لطفا شهر خود را انتخاب کنید", Toast.LENGTH_LONG).show();
        } else {
            editBtn.setClickable(false);
            editBtn.setText("لطفا صبر کنید...");
            progressBar.setVisibility(View.VISIBLE);
            ApiService.getAddPeople(this, userId, manager.getUserId(),
                    userName.getText().toString(), nationalCode.getText().toString(),
                    stateList.get(userState.getSelectedItemPosition() - 1).getState_id(),
                    cityList[0].get(userCity.getSelectedItemPosition() - 1).getCity_id(),
                    userAddress.getText().toString(), postalCode.getText().toString(),
                    userMobile.getText().toString(), userPhone.getText().toString(), gender,
                    student.isChecked() ? "1" : "0", noParent.isChecked() ? "1" : "0",
                    disability.isChecked() ? "1" : "0", justWoman.isChecked() ? "1" : "0",
                    new ApiService.OnAddPeopleReceived() {
                        @Override
                        public void onReceived(boolean success, String response, String handler) {
                            progressBar.setVisibility(View.GONE);
                            editBtn.setClickable(true);
                            editBtn.setText("ذخیره");
                            if (success) {
                                Toast.makeText(AddPeopleActivity.this, "تغییرات با موفقیت ذخیره شد", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(AddPeopleActivity.this, ListPeopleActivity.class));
                                finish();
                            } else {
                                if (handler.equalsIgnoreCase("1") || handler.equalsIgnoreCase("0")) {
                                    Functions.showToast(AddPeopleActivity.this, response);
                                    Functions.exitApplication(AddPeopleActivity.this, 4000);
                                } else if (handler.equalsIgnoreCase("0301") || handler.equalsIgnoreCase("0103")) {
                                    Functions.showToast(AddPeopleActivity.this, response);
                                    manager.setUserId("");
                                    startActivity(new Intent(AddPeopleActivity.this, LoginActivity.class));
                                    finish();
                                } else if (handler.equalsIgnoreCase("0003") || handler.equalsIgnoreCase("0004")) {
                                    // "send_info" maps back to setUserInfoInstitute in setToken.
                                    setToken("send_info");
                                } else {
                                    Functions.showToast(AddPeopleActivity.this, response);
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Fetches a new token and reruns the call named by job: "send_info", "normal" or "accept". An
     * unknown job stores the token and does nothing more.
     */
    private void setToken(final String job) {
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean success, String response, String handler, String token) {
                if (success) {
                    // The token is stored in manager before the job reruns.
                    manager.setToken(token);
                    // retry the request that failed because of the expired token
                    if (job.equalsIgnoreCase("send_info")) {
                        setUserInfoInstitute();
                    } else if (job.equalsIgnoreCase("normal")) {
                        setUserInfoNormal();
                    } else if (job.equalsIgnoreCase("accept")) {
                        AcceptForward();
                    }

                } else {
                    // Unlike the other callbacks, there is no login branch here; "0301" and "0103"
                    // fall through to the plain toast.
                    if (handler.equalsIgnoreCase("1") || handler.equalsIgnoreCase("0")) {
                        Functions.showToast(AddPeopleActivity.this, response);
                        Functions.exitApplication(AddPeopleActivity.this, 4000);
                    } else if (handler.equalsIgnoreCase("0003") || handler.equalsIgnoreCase("0004")) {
                        // Asks for a token again with the same job, so the original call still
                        // reruns once a token arrives.
                        setToken(job);
                    } else {
                        Functions.showToast(AddPeopleActivity.this, response);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is handled; it opens the list screen and finishes,
        // matching backIc. Every other key goes to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(AddPeopleActivity.this, ListPeopleActivity.class));
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
