/*
 * Binds a list of BestUserItem records into RecyclerView rows inflated from best_user_item.
 * ItemViewHolder looks up the row's four TextViews once, and onBindViewHolder fills them from the
 * item at the row's position. The adapter keeps the caller's list by reference, so changes to that
 * list appear once RecyclerView is notified.
 */
package ir.cydelor.jahadi.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.R;

import java.util.List;

public class BestUserAdapter extends RecyclerView.Adapter<BestUserAdapter.ItemViewHolder> {

    private Context context;
    private List<BestUserItem> tableList;

    public BestUserAdapter(List<BestUserItem> tableList, Context context) {
        this.tableList = tableList;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.best_user_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        BestUserItem model = tableList.get(position);
        holder.userName.setText(model.getName());
        holder.userLevel.setText(model.getLevel());
        // The count is concatenated with a Persian unit word, and the next line appends a currency
        // word to the total in the same way.
        holder.userInvite.setText(model.getInvite_count() + "نفر");
        holder.totalAmount.setText(model.getTotal_payment() + "تومان");
    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView userName, userInvite, totalAmount, userLevel;

        public ItemViewHolder(View view) {
            super(view);

            userName = view.findViewById(R.id.user_name);
            userInvite = view.findViewById(R.id.user_invite);
            totalAmount = view.findViewById(R.id.total_amount);
            userLevel = view.findViewById(R.id.user_level);
        }
    }
}
