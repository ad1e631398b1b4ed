/*
 * Displays option rows, each with text and a radio button, and keeps at most one of them checked.
 * A tap on a radio stores that option's id in selectedOptionId and redraws every row. Each bind
 * then checks a radio only where the option's id matches the stored id, ignoring case, which
 * unchecks the earlier choice. Callers read the public field to get the answer.
 */
package ir.cydelor.jahadi.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.R;

import java.util.List;

/**
 * A single-choice list. selectedOptionId holds the chosen option's id and stays "" until a radio
 * is tapped.
 */
public class OptionItemAdapter extends RecyclerView.Adapter<OptionItemAdapter.ItemViewHolder> {
    private List<OptionsItem> tableList;
    private Context context;
    /**
     * The field is public so the host can read the choice. The comparison ignores case, so two ids
     * that differ only in case would both show as checked.
     */
    public String selectedOptionId = "";

    public OptionItemAdapter(List<OptionsItem> tableList, Context context) {
        this.tableList = tableList;
        this.context = context;

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RadioButton optionRadio;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.option_text);
            this.optionRadio = itemView.findViewById(R.id.radio_option);
            // The listener is attached once per holder, not per bind. It therefore resolves the
            // position at tap time instead of capturing an item.
            optionRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() returns NO_POSITION (-1) while a rebind is pending; such
                    // a tap is ignored, as get(-1) would throw, and the rebind resets the radio.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    selectedOptionId = tableList.get(getAdapterPosition()).getId();
                    // Rebinding every row is what clears the old check. For example, after the
                    // first option is chosen, tapping the third stores the third option's id, and
                    // the first row's bind then calls setChecked(false).
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public OptionItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OptionItemAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.option_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(OptionItemAdapter.ItemViewHolder holder, int position) {
        OptionsItem item = tableList.get(position);
        /* Name and Text */
        holder.title.setText(item.getText());
        // setChecked runs on every bind, so a recycled holder never carries a check over from
        // another row.
        holder.optionRadio.setChecked(selectedOptionId.equalsIgnoreCase(item.getId()));
    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }
}
