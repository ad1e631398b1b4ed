/*
 * Lets the user set or cancel a monthly amount and a "full" flag, and sends them to the server
 * through ApiService. onCreate fills the screen from SharedPreferencesManager: when the saved
 * monthly status is "1", it shows the cancel button, the saved amount with its currency text, and
 * the saved full flag. The save and cancel buttons each put a value into the shared amount field
 * and then call monthlyAdd, which reads the checkbox and posts the request. When the server
 * returns a token code, setToken fetches a new token and calls monthlyAdd again with the same
 * amount field, so amount must be set before any call.
 */
package ir.cydelor.jahadi.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;

public class MonthlyActivity extends AppCompatActivity {

    TextView backIc, saveBtn, cancel_btn, show_currency, monthlyTitle, monthlyText, question_ic;
    EditText amountRem;
    Functions functions;
    DataBaseOpenHelper helper;
    SharedPreferencesManager manager;
    ProgressBar progressBar;
    String[] days;
    /**
     * The single value monthlyAdd sends; it is written by onCreate, the save button and the cancel
     * button, and is read again on a retry from setToken.
     */
    String amount;
    CheckBox monthly_full;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly);
        functions = new Functions();
        days = new String[31];
        helper = new DataBaseOpenHelper(this);
        backIc = findViewById(R.id.back_ic);
        saveBtn = findViewById(R.id.search_btn);
        show_currency = findViewById(R.id.show_currency);
        cancel_btn  = findViewById(R.id.cancel_btn);
        amountRem = findViewById(R.id.amount_rem);
        manager = new SharedPreferencesManager(MonthlyActivity.this);
        progressBar = findViewById(R.id.progress_bar);
        monthlyTitle = findViewById(R.id.monthly_title);
        monthlyText = findViewById(R.id.monthly_text);
        monthly_full = findViewById(R.id.monthly_full);
        question_ic = findViewById(R.id.question_ic);

        // Hidden by default; it is shown only when a monthly setting is already saved with status
        // "1".
        cancel_btn.setVisibility(View.GONE);
        // The explanatory text comes from a stored preference value, not from a layout string.
        monthlyText.setText(manager.getChangeH100000().toString());

        // With any status other than "1", the field stays empty, the checkbox stays unchecked and
        // amount stays null until a button is pressed.
        if (manager.getMonthlyStatus().equalsIgnoreCase("1")){
            cancel_btn.setVisibility(View.VISIBLE);
            amountRem.setText(manager.getMonthlyCost().toString());
            if (functions.isValidNumber(manager.getMonthlyCost())) {
                show_currency.setText(functions.getCurrency(manager.getMonthlyCost()) + " تومان ");
            }
            else {
                show_currency.setText("");
            }
            // Seeds amount with the saved value, so a request made before any button press sends
            // this value.
            amount = manager.getMonthlyCost();
            if (manager.getMonthlyFull().equalsIgnoreCase("1")){
                monthly_full.setChecked(true);
            }
        }

        backIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the field's text at click time; monthlyAdd sends this copy and does not
                // read the field again for the request body.
                amount = amountRem.getText().toString();
                monthlyAdd();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends an amount of "0" with the full flag cleared; monthlyAdd still
                // checks the visible text field, not amount, before it posts.
                amount = "0";
                monthly_full.setChecked(false);
                monthlyAdd();
            }
        });

        amountRem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the formatted preview after each edit; when isValidNumber rejects the
                // text (for example, an empty field), the preview is cleared instead.
                if (functions.isValidNumber(amountRem.getText().toString())) {
                    show_currency.setText(functions.getCurrency(amountRem.getText().toString()) + " تومان ");
                }
                else {
                    show_currency.setText("");
                }
            }
        });

        question_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new dialog on each tap; its text comes from a stored preference, and
                // ic_close dismisses it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(MonthlyActivity.this);
                final View dialogLayout = LayoutInflater.from(MonthlyActivity.this).inflate(R.layout.question_dialog, null);
                builder.setView(dialogLayout);
                final AlertDialog alert = builder.create();
                TextView question_text = dialogLayout.findViewById(R.id.question_text);
                TextView ic_close = dialogLayout.findViewById(R.id.ic_close);

                question_text.setText(manager.getChangeMonthlyFull().toString());

                ic_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                alert.show();
            }
        });
    }

    /**
     * Fetches a new token, then reruns the request named by job. Only "monthly" is handled here.
     * Codes "1" and "0" close the app after 4000 ms; the token codes call setToken again, and
     * any other failure shows the message.
     */
    private void setToken(final String job) {
        ApiService.getToken(MonthlyActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String message, String code, String token) {
                if (status) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("monthly")) {
                        monthlyAdd();
                    }

                } else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(MonthlyActivity.this, message);
                        Functions.exitApplication(MonthlyActivity.this, 4000);
                    }
                    else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(MonthlyActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Shows a toast when the field is blank or "0". Otherwise it shows the progress bar and posts
     * amount, the stored user id and a full flag of "1" when checked or "0" when not. The callback
     * hides the progress bar and then branches on the code: "1" or "0" shows the message and exits
     * after 4000 ms, "0301" or "0103" sends the user to login, "0003" or "0004" refreshes the
     * token, and anything else shows the message.
     */
    private void monthlyAdd() {
        // The text is trimmed first, so " 0 " is refused, but "00" passes because the match is
        // exact.
        if (amountRem.getText().toString().trim().equalsIgnoreCase("") || amountRem.getText().toString().trim().equalsIgnoreCase("0")) {
            Toast.makeText(MonthlyActivity.this, "لطفا مبلغ را وارد کنید.", Toast.LENGTH_LONG).show();
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
            String fStatus = "0";
            // Read at send time, so a retry after a token refresh uses the checkbox state at that
            // moment.
            if (monthly_full.isChecked()){
                fStatus = "1";
            }
            ApiService.getRequestMonthly(MonthlyActivity.this, manager.getUserId(), amount, fStatus, new ApiService.OnRequestMonthly() {
                @Override
                public void onReceived(boolean status, String message, String code) {
                    progressBar.setVisibility(View.GONE);
                    if (status){
                        Toast.makeText(MonthlyActivity.this, "تغییرات با موفقیت ثبت شد.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                            Functions.showToast(MonthlyActivity.this, message);
                            Functions.exitApplication(MonthlyActivity.this, 4000);
                        }
                        else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                            Functions.showToast(MonthlyActivity.this, message);
                            // Clears the stored user id before opening LoginActivity; finish
                            // closes this screen so Back does not return to it.
                            manager.setUserId("");
                            startActivity(new Intent(MonthlyActivity.this, LoginActivity.class));
                            finish();
                        }
                        else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                            // setToken calls monthlyAdd again, which re-checks the field and
                            // re-reads the checkbox before resending.
                            setToken("monthly");
                        }
                        else {
                            Functions.showToast(MonthlyActivity.this, message);
                        }
                    }
                }
            });
        }
    }
}
