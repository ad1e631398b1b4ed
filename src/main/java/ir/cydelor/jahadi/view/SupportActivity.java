/*
 * Shows the messages of one support ticket, whose id arrives in the intent extra "id", and sends
 * new messages to it. onCreate wires the views and calls setTicketList, which loads page 1 of ten,
 * replaces the adapter and scroll listener, and sets page and totalPage; the listener then calls
 * setMore for later pages. setSendTicket posts the typed text and, on success, reloads from page
 * 1. All three requests fall back to setToken on codes "0003" and "0004", which stores a new token
 * and reruns the request named by its job string. Back, by icon or key, opens TicketActivity and
 * finishes this screen.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import ir.cydelor.jahadi.data.SupportTable;
import ir.cydelor.jahadi.data.SupportTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends AppCompatActivity {

    SupportTableAdapter adapter;
    TextView icBack,btnSend;
    /**
     * Comes from the intent extra "id" and is sent with every send and list request.
     */
    String ticketId;
    /**
     * Next page to request. It is 2 after setTicketList succeeds and grows by one for each
     * successful setMore.
     */
    int page;
    /**
     * Rows shown by the adapter. setTicketList sets it to the list from the response, and setMore
     * appends to it.
     */
    List<SupportTable> ticketList;
    /**
     * Page count from the latest list response. setMore returns without a request once page is
     * above it.
     */
    int totalPage;
    /** True while a next-page request is out, so that page is asked for once. */
    boolean loading;
    EditText typingMessage;
    ProgressBar progressBar;
    RecyclerView recyclerViewSupport;
    SharedPreferencesManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        manager = new SharedPreferencesManager(this);
        progressBar = findViewById(R.id.progress_bar);
        icBack = findViewById(R.id.back_ic);
        btnSend = findViewById(R.id.btn_send);
        recyclerViewSupport = findViewById(R.id.support_recycler);
        // reverseLayout true puts adapter position 0 at the bottom, so later items are placed
        // above earlier ones.
        recyclerViewSupport.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        progressBar.setVisibility(View.GONE);
        recyclerViewSupport.setVisibility(View.VISIBLE);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSendTicket();
            }
        });

        typingMessage = findViewById(R.id.message_text);

        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon opens TicketActivity explicitly rather than relying on the back
                // stack, matching onKeyDown.
                startActivity(new Intent(SupportActivity.this, TicketActivity.class));
                finish();
            }
        });

        ticketId = getIntent().getStringExtra("id");

        setTicketList();

    }

    /**
     * Gets a new token, then reruns the operation named by job: "send_ticket", "ticket_list" or
     * "ticket_more". Only the token codes "0003" and "0004" ask again.
     */
    private void setToken(String job){
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean success, String message, String code, String token) {
                if (success) {
                    manager.setToken(token);
                    // A job matching none of the three names only stores the token.
                    if (job.equalsIgnoreCase("send_ticket")) {
                        setSendTicket();
                    } else if(job.equalsIgnoreCase("ticket_list")) {
                        setTicketList();
                    } else if (job.equalsIgnoreCase("ticket_more")){
                        setMore();
                    }
                } else {
                    if (code.equalsIgnoreCase("1")
                            || code.equalsIgnoreCase("0")) {
                        Functions.showToast(SupportActivity.this, message);
                        Functions.exitApplication(SupportActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // Asks again with the same job, repeating for as long as the token call
                        // answers "0003" or "0004".
                        setToken(job);
                    } else {
                        Functions.showToast(SupportActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Sends the typed text as a new message on ticketId for the stored user id; blank input only
     * shows a toast. On success the field is cleared and the whole list is reloaded from page 1,
     * so the new message appears.
     */
    private void setSendTicket(){
        // The check trims, so input of only spaces counts as empty, but the untrimmed text is what
        // gets sent.
        if (typingMessage.getText().toString().trim()
                .equalsIgnoreCase("")){
            Functions.showToast(SupportActivity.this,"لطفا متن پیام را وارد کنید.");
            return;
        }

        // The button stays unclickable until the callback, which blocks a second send while one is
        // out.
        btnSend.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getTicketSend(SupportActivity.this, manager.getUserId(), ticketId,
                typingMessage.getText().toString(), new ApiService.OnTicketSendReceived() {
                    @Override
                    public void onReceived(boolean success, String message, String code, String date, String name, String text) {
                        btnSend.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                        if (success) {
                            typingMessage.setText("");
                            Functions.showToast(SupportActivity.this,"پیام شما با موفقیت ارسال شد! ");
                            // Reloads rather than inserting, since the date, name and text from
                            // the response are not used.
                            setTicketList();
                        } else {
                            if (code.equalsIgnoreCase("1")
                                    || code.equalsIgnoreCase("0")) {
                                Functions.showToast(SupportActivity.this, message);
                                Functions.exitApplication(SupportActivity.this, 4000);
                            } else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                                Functions.showToast(SupportActivity.this, message);
                                manager.setUserId("");
                                startActivity(new Intent(SupportActivity.this, LoginActivity.class));
                                finish();
                            } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                                // The text is still in the field, so the rerun through setToken
                                // sends it again.
                                setToken("send_ticket");
                            } else {
                                Functions.showToast(SupportActivity.this, message);
                            }
                        }
                    }
                });
    }

    /**
     * Loads page 1 and rebuilds the adapter and scroll listener from it, then sets page to 2 and
     * takes totalPage from the response. It runs at start, after each send and after a token
     * refresh.
     */
    private void setTicketList(){
        // A new layout manager on each reload starts laying out again from position 0, which with
        // the reversed layout is the bottom.
        recyclerViewSupport.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        progressBar.setVisibility(View.VISIBLE);
        recyclerViewSupport.setVisibility(View.GONE);
        // Reset so that every reload, including reruns through setToken, starts from page 1.
        page = 1;
        ApiService.getTicketList(SupportActivity.this, manager.getUserId(), ticketId,
                String.valueOf(page), "10", new ApiService.OnTicketList() {
                    @Override
                    public void onReceived(boolean success, String message, String code, int totalPage, int pageSize, List<SupportTable> ticketList) {
                        progressBar.setVisibility(View.GONE);
                        recyclerViewSupport.setVisibility(View.VISIBLE);
                        if (success) {
                            SupportActivity.this.ticketList = new ArrayList<>();
                            // The field now points at the response list itself, which setMore
                            // later extends.
                            SupportActivity.this.ticketList = ticketList;
                            adapter = new SupportTableAdapter(SupportActivity.this.ticketList, SupportActivity.this);
                            recyclerViewSupport.setAdapter(adapter);

                            // Each reload, including the one after every send, replaces the
                            // listener, so a scroll starts one setMore call.
                            recyclerViewSupport.clearOnScrollListeners();
                            recyclerViewSupport.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);

                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                                    int count = linearLayoutManager.getChildCount();
                                    int total = linearLayoutManager.getItemCount();
                                    int pastVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                                    // With the reversed layout the highest positions sit at the
                                    // top, so this fires when the user scrolls up to the oldest
                                    // loaded rows. For example, 10 items, 7 children and first
                                    // fully visible 3 give 10 >= 10. loading keeps it to one
                                    // request at a time.
                                    if (count + pastVisible >= total && !loading) {
                                        setMore();
                                    }

                                }
                            });
                            page = 2;
                            SupportActivity.this.totalPage = totalPage;

                        } else {
                            if (code.equalsIgnoreCase("1")
                                    || code.equalsIgnoreCase("0")) {
                                Functions.showToast(SupportActivity.this, message);
                                Functions.exitApplication(SupportActivity.this, 4000);
                            } else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                                Functions.showToast(SupportActivity.this, message);
                                manager.setUserId("");
                                startActivity(new Intent(SupportActivity.this, LoginActivity.class));
                                finish();
                            } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                                setToken("ticket_list");
                            } else {
                                Functions.showToast(SupportActivity.this, message);
                            }
                        }

                    }
                });
    }

    /**
     * Fetches the page held in page and appends its rows to ticketList, then advances page and
     * updates totalPage. It relies on ticketList and adapter from a successful setTicketList,
     * which is where the listener that calls it is added.
     */
    private  void setMore(){

        // For example, with totalPage 2 only page 2 is fetched, and then page 3 returns here.
        if (totalPage < page) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Set before the request so the listener skips further calls until the callback clears it.
        loading = true;
        ApiService.getTicketList(SupportActivity.this, manager.getUserId(), ticketId,
                String.valueOf(page), "10", new ApiService.OnTicketList() {
                    @Override
                    public void onReceived(boolean success, String message, String code, int totalPage, int pageSize, List<SupportTable> ticketList) {
                        progressBar.setVisibility(View.GONE);
                        // Cleared on any answer, so a failed page is tried again on the next
                        // scroll.
                        loading = false;
                        if (success) {
                            SupportActivity.this.ticketList.addAll(ticketList);
                            adapter.notifyDataSetChanged();
                            page++;
                            SupportActivity.this.totalPage = totalPage;
                        } else {
                            if (code.equalsIgnoreCase("1")
                                    || code.equalsIgnoreCase("0")) {
                                Functions.showToast(SupportActivity.this, message);
                                Functions.exitApplication(SupportActivity.this, 4000);
                            } else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                                Functions.showToast(SupportActivity.this, message);
                                manager.setUserId("");
                                startActivity(new Intent(SupportActivity.this, LoginActivity.class));
                                finish();
                            } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                                // The rerun after the new token asks for the same page, since page
                                // was not advanced.
                                setToken("ticket_more");
                            } else {
                                Functions.showToast(SupportActivity.this, message);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press of the back key is handled here. It opens TicketActivity, and returning
        // true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            startActivity(new Intent(this, TicketActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
