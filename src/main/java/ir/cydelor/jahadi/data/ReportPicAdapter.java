/*
 * Shows report images in a RecyclerView, one report_pic_item row per ReportPicItem. Each row's
 * ImageView is found once when the holder is built, and binding passes the item's image id and
 * extension, the stored context and that ImageView to Functions.setImage.
 */
package ir.cydelor.jahadi.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;

import java.util.List;

public class ReportPicAdapter extends RecyclerView.Adapter<ReportPicAdapter.ItemViewHolder> {
    /**
     * The list is kept by reference, not copied, so changes the caller makes to it appear only
     * after the adapter is notified.
     */
    private List<ReportPicItem> tableList;
    private Context context;

    public ReportPicAdapter(List<ReportPicItem> tableList, Context context) {
        this.tableList = tableList;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        Log.d("afouhfeoh", "wdufuiwri");
        return new ReportPicAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.report_pic_item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(ReportPicAdapter.ItemViewHolder holder, int position) {
        // The position comes from RecyclerView and must be a valid index into tableList, whose
        // size getItemCount reports.
        ReportPicItem item = tableList.get(position);
        Log.d("afouhfeoh", item.getImage_id());
        Functions.setImage(item.getImage_id(), item.getImage_ext(), context, holder.imageView);

    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }

    /**
     * Caches the row's ImageView so each rebind reuses it instead of searching the inflated layout
     * again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;


        public ItemViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.report_image);

        }
    }
}
