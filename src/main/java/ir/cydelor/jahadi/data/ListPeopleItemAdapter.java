/*
 * Shows people in people_list_item rows, each with a name, national code and status. When editable
 * is "1", each row's edit icon opens AddPeopleActivity with the person's full details and the
 * forward value, then closes the current activity. Otherwise the edit icon is removed from every
 * row. ReportItemAdapter builds this adapter with "0" for both strings to show a read-only list
 * inside a dialog.
 */
package ir.cydelor.jahadi.data;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.view.AddPeopleActivity;

import java.util.List;

public class ListPeopleItemAdapter extends RecyclerView.Adapter<ListPeopleItemAdapter.ItemViewHolder> {
    private List<ListPeopleItem> tableList;
    /**
     * This is an Activity rather than a plain Context because the edit click calls finish on it.
     */
    private Activity context;
    /**
     * forward is passed to AddPeopleActivity unchanged. editable is compared with "1", ignoring
     * case, on every bind, so a null editable would throw there.
     */
    private String forward, editable;

    public ListPeopleItemAdapter(List<ListPeopleItem> tableList, Activity context, String forward, String editable) {
        this.tableList = tableList;
        this.context = context;
        this.forward = forward;
        this.editable = editable;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView userName, nationalCode, editBtn, user_status;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.userName = itemView.findViewById(R.id.user_name);
            this.nationalCode = itemView.findViewById(R.id.national_code);
            this.editBtn = itemView.findViewById(R.id.edit_ic);
            this.user_status = itemView.findViewById(R.id.user_status);
        }
    }

    @Override
    public ListPeopleItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ListPeopleItemAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.people_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ListPeopleItemAdapter.ItemViewHolder holder, int position) {
        ListPeopleItem item = tableList.get(position);
        holder.userName.setText(item.getUserName());
        holder.nationalCode.setText(item.getNationalCode());
        holder.user_status.setText(item.getStatus());
        //editable=1
        if (editable.equalsIgnoreCase("1")) {
            holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras carry every field of the person, so the edit screen can prefill
                    // its form without another lookup.
                    Intent intent = new Intent(context, AddPeopleActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("forward", forward);
                    intent.putExtra("userName", item.getUserName());
                    intent.putExtra("nationalCode", item.getNationalCode());
                    intent.putExtra("state", item.getState());
                    intent.putExtra("city", item.getCity());
                    intent.putExtra("address", item.getAddress());
                    intent.putExtra("postal", item.getPostal());
                    intent.putExtra("phone", item.getPhone());
                    intent.putExtra("mobile", item.getMobile());
                    intent.putExtra("gender", item.getGender());
                    intent.putExtra("have_student", item.getHave_student());
                    intent.putExtra("have_no_parent", item.getHave_no_parent());
                    intent.putExtra("have_disability", item.getHave_disability());
                    intent.putExtra("have_just_woman", item.getHave_just_woman());
                    context.startActivity(intent);
                    // Finishing right after startActivity removes this screen from the back stack,
                    // so Back from AddPeopleActivity does not return here.
                    context.finish();
                }
            });
        } else {
            // GONE also removes the icon's space from the row layout, not just its drawing.
            holder.editBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }
}
