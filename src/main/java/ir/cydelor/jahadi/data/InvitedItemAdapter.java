/*
 * Shows a list of InvitedItem rows, each with a name, level, date and amount, and opens
 * invitedActivity when a row is tapped. The holder looks up its four TextViews once, when the view
 * is inflated. onBindViewHolder then fills them for each position and sets the click handler. The
 * adapter keeps the caller's list reference and reads its size on every call. Changes the caller
 * makes to that list appear only after one of the adapter's notify methods is called.
 */
package ir.cydelor.jahadi.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.view.invitedActivity;

import java.util.List;

public class InvitedItemAdapter extends RecyclerView.Adapter<InvitedItemAdapter.ItemViewHolder> {
    private List<InvitedItem> tableList;
    private Context context;

    public InvitedItemAdapter(List<InvitedItem> tableList, Context context) {
        this.tableList = tableList;
        this.context = context;

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView userName, date, totalAmount, userLevel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.userName = itemView.findViewById(R.id.user_name);
            this.date = itemView.findViewById(R.id.date);
            this.totalAmount = itemView.findViewById(R.id.total_amount);
            this.userLevel = itemView.findViewById(R.id.user_level);
        }
    }

    @Override
    public InvitedItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row RecyclerView's layout params,
        // and leaves attaching the view to RecyclerView itself.
        return new InvitedItemAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.invited_recycler_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(InvitedItemAdapter.ItemViewHolder holder, int position) {
        InvitedItem item = tableList.get(position);
        /* Name and Text */
        holder.userName.setText(item.getUserName());
        // String.valueOf turns the level into text. A numeric level passed straight to
        // setText(int) would be read as a string resource id.
        holder.userLevel.setText(String.valueOf(item.getUserLevel()));
        holder.date.setText(item.getDate());
        // The currency word is appended directly after the amount, with no space between them.
        holder.totalAmount.setText(item.getTotalAmount() + "تومان");
        // A new listener is set on every bind and replaces the previous one on a recycled view, so
        // a tap always uses the item bound to that row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, invitedActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("name", item.getUserName());
                // The level goes into the extra as a String, while the other extras keep their
                // getters' types, so invitedActivity must read this one as a string extra.
                intent.putExtra("level", String.valueOf(item.getUserLevel()));
                intent.putExtra("help", item.getTotalAmount());
                intent.putExtra("inv", item.getInvite_count());
                intent.putExtra("img", item.getImage_name());
                intent.putExtra("ext", item.getImage_ext());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }
}
