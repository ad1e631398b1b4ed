/*
 * Shows the user's support tickets in a RecyclerView, ten per page, and fetches the next page when
 * the list is scrolled to its end. setTicketList loads page 1 and installs the adapter and scroll
 * listener; setMore appends later pages to the same list, while page, totalPage and loading track
 * progress. Each server reply is sorted by code: "1" or "0" closes the app, "0301" or "0103"
 * clears the stored user id and opens LoginActivity, and "0003" or "0004" go through setToken,
 * which stores a fresh token and reruns the job that failed.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.Ticket;
import ir.cydelor.jahadi.data.TicketAdapter;

import java.util.ArrayList;
import java.util.List;

public class TicketActivity extends AppCompatActivity {
    RecyclerView TicketRecycler;
    List<Ticket> ticketList;
    TicketAdapter adapter;
    /**
     * Next page to request; set to 2 once the first page arrives and raised by one after each
     * appended page.
     */
    int page;
    /**
     * Page count from the last reply; setMore stops fetching once page goes past it.
     */
    int totalPage;
    /**
     * True while a setMore request is out, so scrolling does not start a second request for the
     * same page.
     */
    boolean loading;
    SharedPreferencesManager manager;
    TextView icBack;
    ProgressBar progressBar;
    TextView btnAddTicket;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        manager=new SharedPreferencesManager(this);


        TicketRecycler=findViewById(R.id.ticket_recycler);
        icBack=findViewById(R.id.back_ic);
        progressBar=findViewById(R.id.progress_bar);
        btnAddTicket=findViewById(R.id.btn_new_ticket);

        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTicketList();
        btnAddTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TicketActivity.this, AddMessageActivity.class));
                // finish removes this screen from the back stack, so Back from the new-message
                // screen does not return to this list.
                finish();
            }
        });
    }

    private void setToken(final String job) {
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean success, String message, String code, String token) {
                if (success){
                    manager.setToken(token);
                    // job names the call that failed: "ticket_list" reloads from page 1,
                    // "ticket_more" repeats the page fetch, and any other job only stores the
                    // token.
                    if (job.equalsIgnoreCase("ticket_list")){
                        setTicketList();
                    }else if (job.equalsIgnoreCase("ticket_more")){
                        setMore();
                    }
                }else {
                    // Codes "1" and "0" end the app after four seconds; the token codes ask for a
                    // token again and any other failure shows its message.
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(TicketActivity.this,message);
                        Functions.exitApplication(TicketActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")){
                        setToken(job);
                    }else {
                        Functions.showToast(TicketActivity.this,message);
                    }
                }
            }
        });
    }

    private void setTicketList(){
        // reverseLayout true places the first ticket at the bottom and later items above it.
        TicketRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,true));
        progressBar.setVisibility(View.VISIBLE);
        TicketRecycler.setVisibility(View.GONE);
        // Resets paging so a rerun after a token refresh starts again from the first page.
        page=1;
        ApiService.getSupportList(this, manager.getUserId(), String.valueOf(page), "10", new ApiService.OnSupportList() {
            @Override
            public void onReceived(boolean success, String message, String code, int totalPager, int count, List<Ticket> ticketList) {
                // The spinner is hidden and the list shown before the result is checked, so
                // failures also end the loading view.
                progressBar.setVisibility(View.GONE);
                TicketRecycler.setVisibility(View.VISIBLE);
                if (success){
                    TicketActivity.this.ticketList =new ArrayList<>();
                    TicketActivity.this.ticketList =ticketList;
                    adapter=new TicketAdapter(TicketActivity.this.ticketList,TicketActivity.this);
                    TicketRecycler.setAdapter(adapter);
                    TicketRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            LinearLayoutManager llm= (LinearLayoutManager) recyclerView.getLayoutManager();
                            int childCount=llm.getChildCount();
                            int itemCount=llm.getItemCount();
                            // Adds the rows on screen to the first fully visible position; e.g.
                            // first fully visible 5 with 5 rows on screen and 10 items gives 10,
                            // which reaches itemCount and asks for the next page.
                            int lastVisible=llm.findFirstCompletelyVisibleItemPosition()+childCount;
                            if (lastVisible>=itemCount && !loading){
                                setMore();
                            }

                        }
                    });
                    // Page 1 is already in hand, so setMore asks for page 2 next.
                    page=2;
                    totalPage=totalPager;
                }else if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                    Functions.showToast(TicketActivity.this,message);
                    Functions.exitApplication(TicketActivity.this,4000);
                }else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                    Functions.showToast(TicketActivity.this,message);
                    // Clearing the stored user id before opening LoginActivity makes the user sign
                    // in again.
                    manager.setUserId("");
                    startActivity(new Intent(TicketActivity.this,LoginActivity.class));
                    finish();
                }else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")){
                    setToken("ticket_list");
                }else {
                    Functions.showToast(TicketActivity.this,message);
                }

            }
        });

    }

    private void setMore(){
        // Past the last page nothing is fetched; e.g. with totalPage 3, pages 2 and 3 are
        // appended, page becomes 4 and later scrolls stop here.
        if (totalPage< page){

        }else {
            progressBar.setVisibility(View.VISIBLE);
            // Set before the call and cleared in the reply whatever its result, so only one page
            // request runs at a time.
            loading=true;
            ApiService.getSupportList(this, manager.getUserId(), String.valueOf(page), "10", new ApiService.OnSupportList() {
                @Override
                public void onReceived(boolean success, String message, String code, int totalPager, int count, List<Ticket> ticketList) {
                    progressBar.setVisibility(View.GONE);
                    loading=false;
                    if (success){
                        // Appends to the same list the adapter holds, so notifyDataSetChanged
                        // shows the new rows without a new adapter.
                        TicketActivity.this.ticketList.addAll(ticketList);
                        adapter.notifyDataSetChanged();
                        // page only advances on success, so a failed page is asked for again on
                        // the next scroll or token rerun.
                        page++;
                        totalPage=totalPager;
                    }else if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(TicketActivity.this,message);
                        Functions.exitApplication(TicketActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                        Functions.showToast(TicketActivity.this,message);
                        manager.setUserId("");
                        startActivity(new Intent(TicketActivity.this,LoginActivity.class));
                        finish();
                    }else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")){
                        setToken("ticket_more");
                    }else {
                        Functions.showToast(TicketActivity.this,message);
                    }

                }
            });
        }

    }

}
