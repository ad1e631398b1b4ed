/*
 * Shows the user's reminders from the server and adds new ones through a dialog. onCreate builds a
 * 31-entry day list ("1" to "31"), loads the list with reminderList, and wires the add button to a
 * dialog. The dialog's spinners show those days and the local categories of type "1". Confirming
 * the dialog copies the amount, category id and day into fields, and reminderAdd then posts them
 * and reloads the list on success. Both requests share the same code-based failure branches; token
 * codes go through setToken, which reruns the named job from the same fields, so a retried add
 * resends the last values.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.Category;
import ir.cydelor.jahadi.data.ReminderItem;
import ir.cydelor.jahadi.data.ReminderItemAdapter;

import java.util.List;

public class ReminderActivity extends AppCompatActivity {

    TextView backIc, newReminder;
    Functions functions;
    DataBaseOpenHelper helper;
    RecyclerView reminderRecycler;
    SharedPreferencesManager manager;
    ProgressBar progressBar;
    ReminderItemAdapter adapter;
    /**
     * Index i holds String.valueOf(i + 1), so position 0 is "1" and position 30 is "31"; the same
     * array feeds the day spinner, the value sent by reminderAdd, and the list adapter.
     */
    String[] days;
    /**
     * Kept as a field so the add handler can map a spinner position back to a Category; the title
     * array is built in the same order.
     */
    List<Category> categoryList;
    /**
     * Set only by the dialog's add button and read by reminderAdd, including retries from
     * setToken.
     */
    String amount, dayReminder, category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        functions = new Functions();
        days = new String[31];
        helper = new DataBaseOpenHelper(this);
        backIc = findViewById(R.id.back_ic);
        manager = new SharedPreferencesManager(ReminderActivity.this);
        progressBar = findViewById(R.id.progress_bar);
        newReminder = findViewById(R.id.new_reminder_btn);
        reminderRecycler = findViewById(R.id.reminder_recycler);

        // The bound is inclusive, so the loop runs 31 times and fills every slot of days.
        for (int i = 0; i<=30 ; i++){
            days[i] = String.valueOf(i+1);
        }

        // The layout manager is set before reminderList so the adapter can be attached as soon as
        // the reply arrives.
        reminderRecycler.setLayoutManager(new LinearLayoutManager(ReminderActivity.this, RecyclerView.VERTICAL, false));
        reminderList();

        backIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        newReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and new spinners are built on each tap, so the categories are read
                // from the database again each time.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ReminderActivity.this);
                final View dialogLayout = getLayoutInflater().inflate(R.layout.edit_add_reminder, null);
                builder.setView(dialogLayout);
                final androidx.appcompat.app.AlertDialog alert = builder.create();

                final Spinner daySpin = dialogLayout.findViewById(R.id.date_spin);
                functions.spinFont(days, daySpin, ReminderActivity.this);
                // Defaults the day to position 0, which is "1".
                daySpin.setSelection(0, true);

                final Spinner categorySpin = dialogLayout.findViewById(R.id.category_spin);
                categoryList = helper.getCategoryByType("1");
                // If the list is empty, the spinner has no items and nothing is selected, so the
                // add button asks for a category.
                String[] categories = new String[categoryList.size()];
                for (int i = 0 ; i < categoryList.size() ; i++){
                    categories[i] = categoryList.get(i).getTitle();
                }
                functions.spinFont(categories, categorySpin, ReminderActivity.this);
                categorySpin.setSelection(0, true);

                daySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reapplies the chosen position; the add handler later reads it back
                        // through getSelectedItemPosition.
                        daySpin.setSelection(position, true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                categorySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        categorySpin.setSelection(position, true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                final EditText amountRem = dialogLayout.findViewById(R.id.amount_reminder);
                TextView addReminder = dialogLayout.findViewById(R.id.add_reminder_btn);

                addReminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a blank amount is refused; any other text, including "0", is passed
                        // on as typed.
                        if (amountRem.getText().toString().trim().equalsIgnoreCase("")){
                            Toast.makeText(ReminderActivity.this, "لطفا مبلغ را وارد نمایید", Toast.LENGTH_SHORT).show();
                        }
                        else if (categorySpin.getSelectedItemPosition() < 0){
                            Toast.makeText(ReminderActivity.this, "دسته بندی انتخاب نشده است!", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            amount = amountRem.getText().toString();
                            // Sends the category's id, not its title, by indexing categoryList at
                            // the spinner position.
                            category = categoryList.get(categorySpin.getSelectedItemPosition()).getId();
                            // For example, spinner position 4 gives days[4], which is "5".
                            dayReminder = days[daySpin.getSelectedItemPosition()];
                            // Dismissed before the request, so the result shows only through the
                            // refreshed list or a toast.
                            alert.dismiss();
                            reminderAdd();
                        }
                    }
                });

                alert.show();
            }
        });
    }

    /**
     * Gets a new token and reruns the request named by job: "reminder" reloads the list and
     * "reminder_add" resends the last add. Codes "1" and "0" close the app after 4000 ms; the token
     * codes call setToken again, and other failures show the message.
     */
    private void setToken(final String job) {
        ApiService.getToken(ReminderActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String message, String code, String token) {
                if (status) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("reminder")) {
                        reminderList();
                    }
                    else if (job.equalsIgnoreCase("reminder_add")){
                        reminderAdd();
                    }

                } else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(ReminderActivity.this, message);
                        Functions.exitApplication(ReminderActivity.this, 4000);
                    }
                    else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(ReminderActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Posts the stored amount, category and day for the stored user id, with "0" as the fourth
     * argument. On success it reloads the whole list from the server instead of updating the
     * adapter locally. On failure, "1" or "0" shows the message and exits after 4000 ms, "0301" or
     * "0103" sends the user to login, "0003" or "0004" refreshes the token, and any other code
     * shows the message.
     */
    private void reminderAdd() {
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getUserAddReminder(ReminderActivity.this, manager.getUserId(), "0", amount, category, dayReminder, new ApiService.OnUserAddReminderReceived() {
            @Override
            public void onReceived(boolean status, String message, String code) {
                progressBar.setVisibility(View.GONE);
                if (status){
                    reminderList();
                }
                else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(ReminderActivity.this, message);
                        Functions.exitApplication(ReminderActivity.this, 4000);
                    }
                    else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                        Functions.showToast(ReminderActivity.this, message);
                        // Clears the stored user id before opening LoginActivity; finish removes
                        // this screen from the back stack.
                        manager.setUserId("");
                        startActivity(new Intent(ReminderActivity.this, LoginActivity.class));
                        finish();
                    }
                    else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // After a new token, setToken calls reminderAdd again with the same
                        // amount, category and dayReminder fields.
                        setToken("reminder_add");
                    }
                    else {
                        Functions.showToast(ReminderActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Hides the recycler and shows the progress bar while loading. Both flip back on any reply, so
     * after a failure the previous adapter, if one was set, stays visible. On success, a new
     * ReminderItemAdapter built from the reply and the days array replaces the old one.
     */
    private void reminderList() {
        progressBar.setVisibility(View.VISIBLE);
        reminderRecycler.setVisibility(View.GONE);
        ApiService.getUserReminderList(ReminderActivity.this, manager.getUserId(), new ApiService.OnUserReminderList() {
            @Override
            public void onReceived(boolean status, String message, String code, int total, List<ReminderItem> reminderList) {
                progressBar.setVisibility(View.GONE);
                reminderRecycler.setVisibility(View.VISIBLE);
                if (status){
                    adapter = new ReminderItemAdapter(reminderList, ReminderActivity.this, days);
                    reminderRecycler.setAdapter(adapter);
                }
                else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(ReminderActivity.this, message);
                        Functions.exitApplication(ReminderActivity.this, 4000);
                    }
                    else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                        Functions.showToast(ReminderActivity.this, message);
                        manager.setUserId("");
                        startActivity(new Intent(ReminderActivity.this, LoginActivity.class));
                        finish();
                    }
                    else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // The "reminder" job makes setToken rerun this method once a token is
                        // received.
                        setToken("reminder");
                    }
                    else {
                        Functions.showToast(ReminderActivity.this, message);
                    }
                }
            }
        });
    }
}
