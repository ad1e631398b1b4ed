/*
 * Lists a user's monthly reminders, each with a category, day of the month, amount and icon, and
 * lets each one be edited or deleted through a dialog. Both actions change the ReminderItem in
 * place and send it through reminderAddDelete, which calls the add-reminder API. Deleting is the
 * same call with the amount set to "0". On success, reminderList reloads the whole list from the
 * server, replaces tableList and redraws. All three API calls share one failure scheme: codes "1"
 * and "0" exit the app, and "0003" or "0004" go to setToken, which retries the job that failed.
 * The two calls other than setToken also send codes "0301" and "0103" to LoginActivity.
 */
package ir.cydelor.jahadi.data;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.view.LoginActivity;

import java.util.List;

public class ReminderItemAdapter extends RecyclerView.Adapter<ReminderItemAdapter.ItemViewHolder> {
    private List<ReminderItem> tableList;
    private Activity context;
    String amount, day;
    /**
     * This helper formats currency, fills the spinner, shows toasts and exits the app.
     */
    Functions functions = new Functions();
    /**
     * The manager supplies the user id for every API call and stores each new token.
     */
    SharedPreferencesManager manager;
    /**
     * These are the day spinner's labels. Index i must be day i+1, because editItem selects
     * getDate()-1 and saves days[position].
     */
    private String[] days;
    int adapterPos;

    public ReminderItemAdapter(List<ReminderItem> tableList, Activity context, String[] days) {
        this.tableList = tableList;
        this.context = context;
        this.days = days;
        manager = new SharedPreferencesManager(context);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, amount, deleteIcon, editIcon, icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.reminder_title);
            this.icon = itemView.findViewById(R.id.reminder_ic);
            this.date = itemView.findViewById(R.id.reminder_date);
            this.amount = itemView.findViewById(R.id.reminder_amount);
            this.deleteIcon = itemView.findViewById(R.id.delete_ic);
            this.editIcon = itemView.findViewById(R.id.edit_ic);
        }
    }

    @Override
    public ReminderItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ReminderItemAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.reminder_recycler_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ReminderItemAdapter.ItemViewHolder holder, int position) {
        ReminderItem item = tableList.get(position);
        holder.title.setText(item.getCategory());
        holder.date.setText(item.getDate() + " ام هرماه");
        // Only the displayed text is formatted. The item keeps the raw amount that editItem later
        // puts into the EditText.
        holder.amount.setText(functions.getCurrency(item.getAmount()) + "تومان");
        holder.icon.setText(item.getIcon());
        // Each click listener captures the item bound here and passes it to its dialog, which then
        // changes that same object.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItem(item);
            }
        });
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editItem(item);
            }
        });

    }

    private void editItem(ReminderItem item) {
        // The dialog reuses the add-reminder layout with the category spinner hidden, so only the
        // day and the amount can be edited.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.edit_add_reminder, null);
        builder.setView(viewDialog);
        final AlertDialog alert = builder.create();

        Spinner category = viewDialog.findViewById(R.id.category_spin);
        category.setVisibility(View.GONE);
        Spinner daySpin = viewDialog.findViewById(R.id.date_spin);
        // fill the day spinner with the app font
        functions.spinFont(days, daySpin, context);
        // parseInt throws on a date that is not numeric. A date of "5" selects index 4, and true
        // animates the change.
        daySpin.setSelection(Integer.parseInt(item.getDate()) - 1, true);

        EditText amountRem = viewDialog.findViewById(R.id.amount_reminder);
        amountRem.setText(item.getAmount());

        daySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                daySpin.setSelection(position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView addBtn = viewDialog.findViewById(R.id.add_reminder_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is empty or shorter than four characters after trimming shows a toast
                // and leaves the dialog open. For example, "999" is rejected and "1000" is sent.
                if (amountRem.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(context, "لطفا مبلغ را وارد نمایید", Toast.LENGTH_SHORT).show();
                } else if (amountRem.getText().toString().trim().length() < 4) {
                    Toast.makeText(context, "مبلغ وارد شده صحیح نیست", Toast.LENGTH_SHORT).show();
                } else {
                    // The item is changed before the request is sent. reminderList later replaces
                    // it with the server's copy.
                    item.setAmount(amountRem.getText().toString());
                    // The date is saved as the spinner label from days, so those labels must be
                    // the same day numbers that the dialog parses back when it opens.
                    item.setDate(days[daySpin.getSelectedItemPosition()]);
                    reminderAddDelete(item);
                    // The dialog closes right after sending, and the result arrives later through
                    // the API callback.
                    alert.dismiss();
                }
            }
        });
        alert.show();
    }

    private void deleteItem(ReminderItem item) {
        // A confirmation dialog comes first, so one tap on the delete icon never removes a
        // reminder by itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.reminder_delete_dialog, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(viewDialog);
        TextView positive = viewDialog.findViewById(R.id.positive);
        TextView negative = viewDialog.findViewById(R.id.negative);

        final AlertDialog alert = builder.create();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete is sent as the same add request, with the amount set to "0".
                item.setAmount("0");
                reminderAddDelete(item);
                alert.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }

    /**
     * Fetches a new token, saves it, and then reruns the work named by job. "reminder_add_d"
     * resends the item, and "reminder" reloads the list. Any other job string only stores the
     * token.
     */
    private void setToken(final String job, final ReminderItem item) {
        ApiService.getToken(context, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean is_success, String message, String message_code, String token) {
                if (is_success) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("reminder_add_d")) {
                        reminderAddDelete(item);
                    }
                    if (job.equalsIgnoreCase("reminder")) {
                        reminderList();
                    }
                } else {
                    // Codes "1" and "0" are fatal. Only the token codes try again; any other failure
                    // shows the server's message.
                    if (message_code.equalsIgnoreCase("1") || message_code.equalsIgnoreCase("0")) {
                        functions.showToast(context, message);
                        functions.exitApplication(context, 4000);
                    } else if (message_code.equalsIgnoreCase("0003") || message_code.equalsIgnoreCase("0004")) {
                        setToken(job, item);
                    } else {
                        functions.showToast(context, message);
                    }
                }
            }
        });

    }

    private void reminderAddDelete(final ReminderItem item) {
        // On success the list is reloaded from the server rather than updated locally, so the rows
        // show what the server kept.
        ApiService.getUserAddReminder(context, manager.getUserId(), item.getId(), item.getAmount(), "", item.getDate(), new ApiService.OnUserAddReminderReceived() {
            @Override
            public void onReceived(boolean is_success, String message, String message_code) {
                if (is_success) {
                    reminderList();
                } else {
                    if (message_code.equalsIgnoreCase("1") || message_code.equalsIgnoreCase("0")) {
                        functions.showToast(context, message);
                        functions.exitApplication(context, 4000);
                    } else if (message_code.equalsIgnoreCase("0301") || message_code.equalsIgnoreCase("0103")) {
                        functions.showToast(context, message);
                        // Clearing the user id before opening LoginActivity and finishing this
                        // screen makes the user sign in again.
                        manager.setUserId("");
                        Intent logout = new Intent(context, LoginActivity.class);
                        context.startActivity(logout);
                        context.finish();
                    } else if (message_code.equalsIgnoreCase("0003") || message_code.equalsIgnoreCase("0004")) {
                        // The token codes go through setToken with "reminder_add_d", which resends
                        // this same item once a new token is stored.
                        setToken("reminder_add_d", item);
                    } else {
                        functions.showToast(context, message);
                        // The item was changed before the call; the server's list shows it again
                        // as it is kept there.
                        reminderList();
                    }
                }
            }
        });
    }

    private void reminderList() {
        ApiService.getUserReminderList(context, manager.getUserId(), new ApiService.OnUserReminderList() {
            @Override
            public void onReceived(boolean is_success, String message, String message_code, int total_reminder_count, List<ReminderItem> remindersList) {
                if (is_success) {
                    // The adapter switches to the list the server returned. From here on, the list
                    // the caller passed to the constructor no longer matches what is shown.
                    tableList = remindersList;
                    notifyDataSetChanged();
                } else {
                    if (message_code.equalsIgnoreCase("1") || message_code.equalsIgnoreCase("0")) {
                        functions.showToast(context, message);
                        functions.exitApplication(context, 4000);
                    } else if (message_code.equalsIgnoreCase("0301") || message_code.equalsIgnoreCase("0103")) {
                        functions.showToast(context, message);
                        manager.setUserId("");
                        Intent logout = new Intent(context, LoginActivity.class);
                        context.startActivity(logout);
                        context.finish();
                    } else if (message_code.equalsIgnoreCase("0003") || message_code.equalsIgnoreCase("0004")) {
                        // A null item is enough here, because setToken uses the item only for the
                        // "reminder_add_d" job.
                        setToken("reminder", null);
                    } else {
                        functions.showToast(context, message);
                    }

                }
            }
        });
    }
}
