/*
 * Lists support tickets in a RecyclerView and opens a ticket's conversation when its row is
 * tapped. Each ticket_item row shows title, text, date and status. The click listener starts
 * SupportActivity with the ticket id under the "id" extra, then casts the context to
 * TicketActivity and finishes it. The adapter therefore has to be built with a TicketActivity as
 * its context, or the cast throws.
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
import ir.cydelor.jahadi.view.SupportActivity;
import ir.cydelor.jahadi.view.TicketActivity;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder> {

    private List<Ticket> tableList;
    private Context context;

    public TicketAdapter(List<Ticket> tableList, Context context) {
        this.tableList = tableList;
        this.context = context;
    }

    @Override
    public TicketAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TicketAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.ticket_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TicketAdapter.ViewHolder holder, final int position) {
        holder.title.setText(tableList.get(position).getTitle());
        holder.text.setText(tableList.get(position).getText());
        holder.date.setText(tableList.get(position).getDate());
        holder.status.setText(tableList.get(position).getStatus());
        // The listener captures the position from bind time and reads the list again on click, so
        // that index must still exist and hold the same ticket when the row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,SupportActivity.class);
                // AddMessageActivity uses the same "id" key when it opens SupportActivity for a
                // newly created ticket.
                intent.putExtra("id",tableList.get(position).getId());
                context.startActivity(intent);
                ((TicketActivity)context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView status;
        private TextView date;
        private TextView text;

        /**
         * In this layout the status text goes to the view with id message_icon and the title to
         * the view with id department.
         */
        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.department);
            status = view.findViewById(R.id.message_icon);
            date = view.findViewById(R.id.message_date);
            text = view.findViewById(R.id.message_txt);
        }
    }
}
