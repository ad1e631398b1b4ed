/*
 * Lists people in pages of ten from ApiService.getPeopleListList, in one of two modes held in
 * forward: "0" at start and "1" once forward_users is tapped. userInvited loads page 1, replaces
 * the list and adapter, installs a scroll listener and sets page to 2. The listener calls
 * userInvitedMore, which appends the next page and advances page until page goes past totalPage.
 * page, totalPage, loading and peopleList are shared by both loaders and the listener. A token
 * error goes through setToken, which reruns whichever loader failed; a "0301" or "0103" error
 * clears the user id and opens LoginActivity.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.ListPeopleItem;
import ir.cydelor.jahadi.data.ListPeopleItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListPeopleActivity extends AppCompatActivity {

    /**
     * noInfo is shown when a successful first-page reply holds no items.
     */
    TextView backIc, page_title, noInfo;
    /**
     * Stays hidden until a first-page reply reports a peopleCount above zero; tapping it switches
     * the list to mode "1".
     */
    LinearLayout forward_users;
    Functions functions;
    SharedPreferencesManager manager;
    RecyclerView listPeopleRecycler;
    ProgressBar progressBar;
    ListPeopleItemAdapter adapter;
    /**
     * userInvited assigns the received first page here, and userInvitedMore appends each later
     * page to it before notifying the adapter.
     */
    List<ListPeopleItem> peopleList;
    /**
     * Sent as the mode argument of every page request and given to each new adapter; the
     * forward_users click sets it to "1".
     */
    String forward = "0";
    /**
     * page is the next page to request (2 after a first page with items), and totalPage is the
     * page count from the latest successful reply.
     */
    int page, totalPage;
    /** True while a next-page request is out, so that page is asked for once. */
    boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_people);

        functions = new Functions();

        backIc = findViewById(R.id.back_ic);
        page_title = findViewById(R.id.page_title);
        noInfo = findViewById(R.id.no_info);
        forward_users = findViewById(R.id.forward_users);
        manager = new SharedPreferencesManager(this);
        progressBar = findViewById(R.id.progress_bar);

        listPeopleRecycler = findViewById(R.id.list_people_recycler);
        listPeopleRecycler.setLayoutManager(new LinearLayoutManager(ListPeopleActivity.this,
                LinearLayoutManager.VERTICAL, false));

        forward_users.setVisibility(View.GONE);
        forward_users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // forward is set before userInvited runs, so both the page-1 request and the new
                // adapter use mode "1".
                forward = "1";
                page_title.setText("درخواست های انتقال");
                userInvited();
            }
        });

        backIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        forward = "0";
        page_title.setText("لیست افراد تحت پوشش");
        userInvited();

    }

    /**
     * Renews the token and replays "inv" (first page) or "inv_more" (next page). Only "0003" and
     * "0004" ask again; other errors show their message.
     */
    private void setToken(final String job) {
        ApiService.getToken(ListPeopleActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean isSuccess, String message, String errorCode, String token) {
                if (isSuccess) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("inv")) {
                        userInvited();
                    } else if (job.equalsIgnoreCase("inv_more")) {
                        userInvitedMore();
                    }
                } else {
                    if (errorCode.equalsIgnoreCase("1") || errorCode.equalsIgnoreCase("0")) {
                        Functions.showToast(ListPeopleActivity.this, message);
                        Functions.exitApplication(ListPeopleActivity.this, 4000);
                    } else if (errorCode.equalsIgnoreCase("0003") || errorCode.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(ListPeopleActivity.this, message);
                    }
                }
            }
        });
    }

    private void userInvitedMore() {
        // loading marks a request as in flight, so further scroll events wait for it before page is
        // incremented.
        if (totalPage < page) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // loading is cleared at the start of the callback on both success and failure; on failure
        // page is unchanged, so the next scroll asks for the same page again.
        loading = true;
        ApiService.getPeopleListList(ListPeopleActivity.this,
                manager.getUserId(),
                String.valueOf(page),
                "10",
                forward,
                new ApiService.OnPeopleListList() {
                    @Override
                    public void onReceived(boolean isSuccess, String message, String errorCode, String peopleCount, int totalPage, int count, List<ListPeopleItem> peopleList) {
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                        if (isSuccess) {
                            // peopleList here is the callback parameter; its items are appended to
                            // the field, and notifyDataSetChanged then makes the adapter rebind
                            // every row.
                            ListPeopleActivity.this.peopleList.addAll(peopleList);
                            adapter.notifyDataSetChanged();
                            ListPeopleActivity.this.page++;
                            // totalPage is taken from each reply, so if the page count changes,
                            // the stop check at the top follows it.
                            ListPeopleActivity.this.totalPage = totalPage;
                        } else {
                            if (errorCode.equalsIgnoreCase("1") || errorCode.equalsIgnoreCase("0")) {
                                Functions.showToast(ListPeopleActivity.this, message);
                                Functions.exitApplication(ListPeopleActivity.this, 4000);
                            } else if (errorCode.equalsIgnoreCase("0301") || errorCode.equalsIgnoreCase("0103")) {
                                Functions.showToast(ListPeopleActivity.this, message);
                                manager.setUserId("");
                                startActivity(new Intent(ListPeopleActivity.this, LoginActivity.class));
                                finish();
                            } else if (errorCode.equalsIgnoreCase("0003") || errorCode.equalsIgnoreCase("0004")) {
                                // On success setToken reruns userInvitedMore with page unchanged,
                                // so the same page is requested.
                                setToken("inv_more");
                            } else {
                                Functions.showToast(ListPeopleActivity.this, message);
                            }
                        }
                    }
                });
    }

    private void userInvited() {
        progressBar.setVisibility(View.VISIBLE);
        // The list is hidden while a reload runs and shown again as soon as any reply arrives.
        listPeopleRecycler.setVisibility(View.GONE);
        // page is reset before the request so that a reload always starts at page 1; it becomes 2
        // only after a successful reply with items.
        page = 1;
        ApiService.getPeopleListList(ListPeopleActivity.this,
                manager.getUserId(),
                String.valueOf(page),
                "10",
                forward,
                new ApiService.OnPeopleListList() {
                    @Override
                    public void onReceived(boolean isSuccess, String message, String errorCode, String peopleCount, int totalPage, int count, List<ListPeopleItem> peopleList) {
                        progressBar.setVisibility(View.GONE);
                        listPeopleRecycler.setVisibility(View.VISIBLE);
                        if (isSuccess) {
                            // peopleCount arrives as a string and is parsed here, so a value that
                            // is not a number throws NumberFormatException; the count decides
                            // whether forward_users is visible.
                            if (Integer.parseInt(peopleCount) > 0) {
                                forward_users.setVisibility(View.VISIBLE);
                            } else {
                                forward_users.setVisibility(View.GONE);
                            }
                            if (peopleList.size() > 0) {
                                noInfo.setVisibility(View.GONE);
                                ListPeopleActivity.this.peopleList = new ArrayList<>();
                                ListPeopleActivity.this.peopleList = peopleList;
                                // A new adapter is built on every reload with the current mode;
                                // the last argument is "1" in both modes.
                                adapter = new ListPeopleItemAdapter(ListPeopleActivity.this.peopleList, ListPeopleActivity.this, forward, "1");
                                listPeopleRecycler.setAdapter(adapter);
                                // Each successful reload replaces the scroll listener, so one scroll
                                // triggers userInvitedMore once after mode switches.
                                listPeopleRecycler.clearOnScrollListeners();
                                listPeopleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                        // The cast relies on the LinearLayoutManager set on this
                                        // RecyclerView in onCreate.
                                        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                                        int itemCount = linearLayoutManager.getChildCount();
                                        int totalItemCount = linearLayoutManager.getItemCount();
                                        int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                        // Example: 10 items, 6 rows on screen and row 4 the first
                                        // fully visible: 6 + 4 = 10 >= 10, so the next page is
                                        // requested if none is loading. The check runs only when
                                        // the scroll state changes, not on every scrolled pixel.
                                        if (itemCount + firstVisibleItem >= totalItemCount && !loading) {
                                            userInvitedMore();
                                        }
                                    }
                                });
                                // Page 1 has arrived, so the next scroll-triggered request asks
                                // for page 2.
                                ListPeopleActivity.this.page = 2;
                                ListPeopleActivity.this.totalPage = totalPage;
                            } else {
                                // After an empty first page, noInfo is shown and the list hidden,
                                // while the adapter, scroll listener and page keep their earlier
                                // values.
                                noInfo.setVisibility(View.VISIBLE);
                                listPeopleRecycler.setVisibility(View.GONE);
                            }
                        } else {
                            if (errorCode.equalsIgnoreCase("1") || errorCode.equalsIgnoreCase("0")) {
                                Functions.showToast(ListPeopleActivity.this, message);
                                Functions.exitApplication(ListPeopleActivity.this, 4000);
                            } else if (errorCode.equalsIgnoreCase("0301") || errorCode.equalsIgnoreCase("0103")) {
                                Functions.showToast(ListPeopleActivity.this, message);
                                manager.setUserId("");
                                startActivity(new Intent(ListPeopleActivity.this, LoginActivity.class));
                                finish();
                            } else if (errorCode.equalsIgnoreCase("0003") || errorCode.equalsIgnoreCase("0004")) {
                                // On success setToken reruns userInvited, which resets page to 1
                                // and reloads from the start.
                                setToken("inv");
                            } else {
                                Functions.showToast(ListPeopleActivity.this, message);
                            }
                        }
                    }
                });
    }
}
