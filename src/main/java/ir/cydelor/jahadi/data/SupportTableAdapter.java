/*
 * Renders support messages in a RecyclerView, one support_item row per SupportTable entry. The
 * holder looks up its four TextViews once. Binding fills sender, text and date from the entry at
 * that position and picks an icon glyph from its seen flag.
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

public class SupportTableAdapter extends RecyclerView.Adapter<SupportTableAdapter.SupportTableViewHolder> {
    private List<SupportTable> tableList;
    private Context context;

    public SupportTableAdapter(List<SupportTable> tableList, Context context) {
        this.tableList = tableList;
        this.context = context;
    }

    @Override
    public SupportTableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SupportTableAdapter.SupportTableViewHolder(LayoutInflater.from(context).inflate(R.layout.support_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SupportTableViewHolder holder, int position) {
        // Each field reads tableList.get(position) again, so the list must not change while a row
        // is being bound.
        holder.sender.setText(tableList.get(position).getSender());
        holder.message.setText(tableList.get(position).getMessage());
        holder.date.setText(tableList.get(position).getDate());
        // icon-font glyph chosen by the message's seen flag
        if (tableList.get(position).getSeen().equalsIgnoreCase("1")) {
            // A seen value of "1" in any letter case picks this glyph, and every other value picks
            // the other one. getSeen must not return null, because equalsIgnoreCase is called on
            // its result.
            holder.icon.setText("\uf2b6");
        } else
            holder.icon.setText("\uf0e0");
    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }

    /**
     * Caches sender, message, date and icon views so they are looked up once per inflated row, not
     * on every bind.
     */
    public class SupportTableViewHolder extends RecyclerView.ViewHolder {
        private TextView sender;
        private TextView message;
        private TextView date;
        private TextView icon;

        public SupportTableViewHolder(View view) {
            super(view);
            sender = view.findViewById(R.id.sender);
            message = view.findViewById(R.id.message_txt);
            date = view.findViewById(R.id.message_date);
            icon = view.findViewById(R.id.message_icon);

        }
    }
}
