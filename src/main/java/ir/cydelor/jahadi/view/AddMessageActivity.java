/*
 * Screen for writing a new support ticket. The user picks a department from a spinner filled from
 * the local database, then enters a title and text. The send button validates these and posts them
 * through ApiService.getNewTicket. On success it opens SupportActivity for the returned id; on
 * failure the status code decides whether to exit the app, clear the user and go to login, fetch a
 * new token and resend, or just show the message. setSend and setToken call each other through the
 * "send" job. Both the back icon and the Back key return to TicketActivity.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.Department;

import java.util.List;

public class AddMessageActivity extends AppCompatActivity {
    Functions functions;
    DataBaseOpenHelper helper;
    Spinner departmentSpin;
    List<Department> departmentList;
    EditText messageText;
    EditText messageTitle;
    TextView icBack;
    TextView sendBtn;
    SharedPreferencesManager manager;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        helper = new DataBaseOpenHelper(this);
        functions = new Functions();
        departmentSpin = findViewById(R.id.department_spin);
        messageText = findViewById(R.id.new_ticket_text);
        messageTitle = findViewById(R.id.new_ticket_title);
        manager = new SharedPreferencesManager(this);
        progressBar = findViewById(R.id.progress_bar);
        icBack = findViewById(R.id.back_ic);
        sendBtn = findViewById(R.id.send_btn);

        departmentList = helper.getDepartmentTable();
        // The spinner array is one longer than departmentList because index 0 holds a prompt.
        // Spinner position p therefore maps to departmentList.get(p - 1): with three departments,
        // position 2 sends the second department's id.
        String[] dep = new String[departmentList.size() + 1];
        dep[0] = "انتخاب بخش";
        for (int i = 0; i < departmentList.size(); i++)
            dep[i + 1] = departmentList.get(i).getDepartmentName();
        functions.spinFont(dep, departmentSpin, this);
        departmentSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // setSend later reads the chosen position through getSelectedItemPosition, so
                // position 0 still means no department has been picked.
                departmentSpin.setSelection(pos, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }
        });

        // The back icon and the Back key both start a new TicketActivity and finish this one,
        // rather than returning to an earlier screen on the stack.
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMessageActivity.this, TicketActivity.class);
                startActivity(intent);
                finish();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSend();
            }
        });
    }

    /**
     * Gets a fresh token and stores it in preferences. When job is "send" in any letter case, it
     * then runs setSend again; any other job value only refreshes the token.
     */
    private void setToken(final String job) {
        ApiService.getToken(AddMessageActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String message, String statusCode, String token) {
                if (status) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("send"))
                        setSend();
                } else {
                    // Codes "1" and "0" end the app after four seconds; the token codes ask for a
                    // token again, and every other failure code shows the message.
                    switch (statusCode) {
                        case "1":
                        case "0":
                            Functions.showToast(AddMessageActivity.this, message);
                            Functions.exitApplication(AddMessageActivity.this, 4000);
                            break;
                        case "0003":
                        case "0004":
                            // Asks again with the same job, so a resend still follows once a token
                            // finally arrives.
                            setToken(job);
                            break;
                        default:
                            Functions.showToast(AddMessageActivity.this, message);
                            break;

                    }
                }
            }
        });
    }

    private void setSend() {
        // The checks run in order: title, department, then text. Only the first missing field is
        // reported, and text that is only whitespace counts as empty.
        if (messageTitle.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(AddMessageActivity.this, "لطفا عنوان پیام را وارد کنید.", Toast.LENGTH_LONG).show();
            return;
        }
        if (departmentSpin.getSelectedItemPosition() == 0) {
            Toast.makeText(AddMessageActivity.this, "لطفا بخش مورد نظر خود را انتخاب کنید", Toast.LENGTH_LONG).show();
            return;
        }
        if (messageText.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(AddMessageActivity.this, "لطفا متن پیام را وارد کنید.", Toast.LENGTH_LONG).show();
            return;
        }
        // The bar is shown before the request and hidden first in the callback, whatever the
        // outcome.
        progressBar.setVisibility(View.VISIBLE);
        // The title and text are sent untrimmed, together with the user id stored in preferences.
        // The department id comes from the spinner position minus one, which skips the prompt.
        ApiService.getNewTicket(AddMessageActivity.this, manager.getUserId(), messageTitle.getText().toString(), departmentList.get(departmentSpin.getSelectedItemPosition() - 1).getDepartmentID(), messageText.getText().toString(), new ApiService.OnNewTicket() {
            @Override
            public void onReceived(boolean status, String message, String statusCode, String messageId) {
                progressBar.setVisibility(View.GONE);
                if (status) {
                    Toast.makeText(AddMessageActivity.this, "با موفقیت ارسال شد.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(AddMessageActivity.this,SupportActivity.class);
                    // The new ticket's id is passed under "id", the same key TicketAdapter uses
                    // for an existing ticket.
                    intent.putExtra("id",messageId);
                    startActivity(intent);
                    finish();
                } else {
                    switch (statusCode) {
                        case "1":
                        case "0":
                            Functions.showToast(AddMessageActivity.this, message);
                            Functions.exitApplication(AddMessageActivity.this, 4000);
                            break;
                        case "0301":
                        case "0103":
                            Functions.showToast(AddMessageActivity.this, message);
                            // These codes clear the stored user id before the login screen opens,
                            // so the user must sign in again.
                            manager.setUserId("");
                            startActivity(new Intent(AddMessageActivity.this, LoginActivity.class));
                            finish();
                            break;
                        case "0003":
                        case "0004":
                            // With the "send" job, setToken calls setSend again after it stores
                            // the token. The validation and the progress bar therefore run a
                            // second time on the resend.
                            setToken("send");
                            break;
                        default:
                            Functions.showToast(AddMessageActivity.this, message);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the key-down of Back is handled here; every other key or action goes to the default
        // handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {

            Intent intent = new Intent(AddMessageActivity.this, TicketActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
