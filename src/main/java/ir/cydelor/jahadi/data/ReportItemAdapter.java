/*
 * Shows report rows with a title, user, date, id, status, type, amount and icon. Tapping the dark
 * box expands a row to show its description. Image and family icons appear only when the item has
 * images or people. Tapping one opens a dialog built from image_dialog, whose RecyclerView is
 * filled with a ReportPicAdapter or a read-only ListPeopleItemAdapter. The expanded state lives
 * only on the view holder, so a rebound row always starts collapsed.
 */
package ir.cydelor.jahadi.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.R;

import java.util.List;

public class ReportItemAdapter extends RecyclerView.Adapter<ReportItemAdapter.ItemViewHolder> {
    private List<ReportItem> tableList;
    private Activity context;
    /**
     * This field is replaced on every family-icon tap, so it always refers to the adapter of the
     * most recently opened people dialog.
     */
    ListPeopleItemAdapter peopleListAdapter;

    public ReportItemAdapter(List<ReportItem> tableList, Activity context) {
        this.tableList = tableList;
        this.context = context;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title, userName, date, code, status, type, amount, moreIc, description, icon, image_icon, family_icon;
        RelativeLayout darkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.userName = itemView.findViewById(R.id.user_name);
            this.date = itemView.findViewById(R.id.date);
            this.code = itemView.findViewById(R.id.code);
            this.status = itemView.findViewById(R.id.status);
            this.type = itemView.findViewById(R.id.type);
            this.amount = itemView.findViewById(R.id.amount);
            this.moreIc = itemView.findViewById(R.id.more_ic);
            this.description = itemView.findViewById(R.id.description);
            this.icon = itemView.findViewById(R.id.help_icon);
            this.image_icon = itemView.findViewById(R.id.img_icon);

            this.family_icon = itemView.findViewById(R.id.family_icon);
            this.darkBox = itemView.findViewById(R.id.dark_green_box);
        }
    }

    @Override
    public ReportItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ReportItemAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.report_recycler_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ReportItemAdapter.ItemViewHolder holder, int position) {
        ReportItem item = tableList.get(position);
        /* Name and Text */
        holder.title.setText(item.getTitle());
        holder.userName.setText(item.getUserName());
        holder.date.setText(item.getDate());
        // The code column shows the item's id.
        holder.code.setText(item.getId());
        holder.status.setText(item.getStatus());
        holder.type.setText(item.getType());
        holder.amount.setText(item.getAmount());
        holder.icon.setText(item.getIcon());
        // An empty description shows a fixed message instead. A null description would throw on
        // equalsIgnoreCase.
        if (item.getDescription().equalsIgnoreCase("")) {
            holder.description.setText("توضیحی ثبت نشده است!");
        } else {
            holder.description.setText(item.getDescription());
        }
        // An empty image list hides the icon with GONE, which also removes its space, so no image
        // dialog can be opened for that row.
        if (item.getImageList().size() > 0) {
            holder.image_icon.setVisibility(View.VISIBLE);
        } else {
            holder.image_icon.setVisibility(View.GONE);
        }
        // The same rule applies to people: with an empty list, the family dialog cannot be
        // reached.
        if (item.getPeoples().size() > 0) {
            holder.family_icon.setVisibility(View.VISIBLE);
        } else {
            holder.family_icon.setVisibility(View.GONE);
        }
        // Every row is bound collapsed, so a recycled view never keeps an earlier row's state.
        holder.description.setVisibility(View.GONE);
        holder.moreIc.setText("\uf103");
        holder.image_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new adapter and a new dialog are built on every tap. The layout is inflated
                // without a parent because the dialog supplies the container.
                ReportPicAdapter mAdapterReportPic = new ReportPicAdapter(item.getImageList(), context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                LayoutInflater inflater = LayoutInflater.from(context);
                View viewDialog = inflater.inflate(R.layout.image_dialog, null);
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                RecyclerView reportPicList = viewDialog.findViewById(R.id.report_pic_list);
                reportPicList.setAdapter(mAdapterReportPic);
                reportPicList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

                builder.setView(viewDialog);
                final AlertDialog alert = builder.create();
                // The close icon is the dialog's own dismiss control, and it is wired after
                // create() so that it can reference the alert.
                TextView icExit = viewDialog.findViewById(R.id.ic_close);
                //dismiss
                icExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                //show Dialog
                alert.show();

            }
        });
        holder.family_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show people list
                peopleListAdapter = new ListPeopleItemAdapter(item.getPeoples(), context, "0", "0");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                // The image dialog layout is reused here, and its report_pic_list RecyclerView
                // holds people instead of pictures.
                View viewDialog = inflater.inflate(R.layout.image_dialog, null);

                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                builder.setView(viewDialog);
                final AlertDialog alert = builder.create();
                RecyclerView reportPicList = viewDialog.findViewById(R.id.report_pic_list);
                // set the people adapter to the RecyclerView
                reportPicList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                reportPicList.setAdapter(peopleListAdapter);

                TextView icExit = viewDialog.findViewById(R.id.ic_close);
                //dismiss
                icExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                //show Dialog
                alert.show();
            }
        });
        holder.darkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility is toggled straight on the holder and not stored in the item; the
                // bind above collapses the row again.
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
}
