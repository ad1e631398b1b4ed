/*
 * Displays per-category totals in a RecyclerView. Each total_statistic_item row shows an icon
 * string, a title, a help total and a payment total, all taken from one TotalStatisticItem. The
 * holder looks up the four TextViews once, and binding copies the getter values into them
 * unchanged.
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

public class TotalStatisticAdapter extends RecyclerView.Adapter<TotalStatisticAdapter.ItemViewHolder> {
    private List<TotalStatisticItem> tableList;
    private Context context;

    public TotalStatisticAdapter(List<TotalStatisticItem> tableList, Context context) {
        this.tableList = tableList;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        return new TotalStatisticAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.total_statistic_item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // The item is fetched once and reused for all four fields, so one list lookup serves the
        // whole row.
        TotalStatisticItem item = tableList.get(position);
        holder.icon.setText(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.help.setText(item.getHelp_total());
        holder.payment.setText(item.getPayment_total());
    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }

    /**
     * Holds the four TextViews found once per inflated row, so later binds only set their text.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView icon;
        TextView title;
        TextView help;
        TextView payment;

        public ItemViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            help = view.findViewById(R.id.help);
            payment = view.findViewById(R.id.payment);
        }
    }
}
