/*
 * Binds DashboardItem records into expandable RecyclerView rows. Each row shows the item's text
 * fields, opens the item's URL in an external app when its info area is tapped, and shows or hides
 * its description when the dark box is tapped. onCreateViewHolder inflates the row, ItemViewHolder
 * caches its views, and onBindViewHolder fills them and attaches fresh click listeners that
 * capture the bound item. The caller's list is kept by reference.
 */
package ir.cydelor.jahadi.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.R;

import java.util.List;

public class DashboardItemAdapter extends RecyclerView.Adapter<DashboardItemAdapter.ItemViewHolder> {

    private Context context;
    private List<DashboardItem> tableList;

    public DashboardItemAdapter(List<DashboardItem> tableList, Context context) {
        this.tableList = tableList;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_recycler_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // holder and item are final so the anonymous listeners below can use them; each bind
        // replaces the listeners, so a recycled row acts on its new item.
        final DashboardItem item = tableList.get(position);
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDate());
        holder.code.setText(item.getId());
        holder.status.setText(item.getStatus());
        holder.type.setText(item.getType());
        holder.amount.setText(item.getAmount());
        holder.icon.setText(item.getIcon());

        // An empty description is replaced by a Persian notice that no description was recorded;
        // getDescription() must not return null here, because equalsIgnoreCase is called on it.
        if (item.getDescription().equalsIgnoreCase("")) {
            holder.description.setText("توضیحی ثبت نشده است!");

        } else {
            holder.description.setText(item.getDescription());

        }

        holder.llUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty URL makes the tap do nothing. Otherwise the string is parsed and sent
                // as an ACTION_VIEW intent; if no installed app handles it, the
                // ActivityNotFoundException is caught and a short Persian toast says no browser
                // was found.
                if (!item.getUrl().equalsIgnoreCase("")) {
                    try {

                        String link = item.getUrl();
                        Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
                        context.startActivity(myWebLink);

                    } catch (ActivityNotFoundException e) {

                        Toast.makeText(context, "مرورگری برای اجرای این درخواست یافت نشد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        holder.darkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility alternates between GONE and VISIBLE, and the more_ic text switches
                // between two icon characters to match the state.
                if (holder.description.getVisibility() == View.GONE) {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.moreIc.setText("\uf102");

                } else {
                    holder.description.setVisibility(View.GONE);
                    holder.moreIc.setText("\uf103");

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView date, code, status, title, type, amount, moreIc, description, icon;
        RelativeLayout darkBox, llUrl;


        public ItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            code = view.findViewById(R.id.code);
            status = view.findViewById(R.id.status);
            type = view.findViewById(R.id.type);
            amount = view.findViewById(R.id.amount);
            moreIc = view.findViewById(R.id.more_ic);
            description = view.findViewById(R.id.description);
            icon = view.findViewById(R.id.help_icon);
            darkBox = view.findViewById(R.id.dark_green_box);
            llUrl = view.findViewById(R.id.info_relative);

        }
    }
}
