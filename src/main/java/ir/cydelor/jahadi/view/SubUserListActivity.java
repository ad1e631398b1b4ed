/*
 * Shows, page by page, the people invited by the user whose id arrives in the intent extra "id".
 * onCreate wires the views and calls userInvited, which loads page 1 of ten items and installs the
 * adapter and a scroll listener. That listener calls userInvitedMore for each further page while
 * page stays at or below totalPage. Both loaders and setToken share page, totalPage, loading and
 * peopleList. A response with code "0003" or "0004" goes through setToken, which stores a new
 * token and reruns the loader named by its job string.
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
import ir.cydelor.jahadi.data.InvitedItem;
import ir.cydelor.jahadi.data.InvitedItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubUserListActivity extends AppCompatActivity {

    Functions functions;
    TextView backIc;
    TextView noInfo;
    SharedPreferencesManager manager;
    ProgressBar progressBar;
    RecyclerView listPeopleRecycler;
    InvitedItemAdapter adapter;
    /**
     * Holds the rows shown. After the first page it is the same list object that was passed to the
     * adapter, and later pages are appended to it.
     */
    List<InvitedItem> peopleList;
    /**
     * Next page number to request. userInvited sets it to 2 once page 1 arrives, and each
     * successful userInvitedMore adds one.
     */
    int page;
    /**
     * Page count from the last successful response. For example, with 3 pages userInvitedMore
     * fetches pages 2 and 3, and then page 4 stops the paging.
     */
    int totalPage;
    /** True while a next-page request is out, so that page is asked for once. */
    boolean loading;
    /**
     * Sent with every list request. getStringExtra leaves it null if the caller passed no "id".
     */
    String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_user_list);
        functions = new Functions();
        backIc = findViewById(R.id.back_ic);
        noInfo = findViewById(R.id.no_info);
        noInfo.setVisibility(View.GONE);

        manager = new SharedPreferencesManager(this);
        progressBar = findViewById(R.id.progress_bar);

        listPeopleRecycler = findViewById(R.id.list_people_recycler);
        listPeopleRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        userID = getIntent().getStringExtra("id");

        backIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts the first-page load. Nothing is shown until its callback runs.
        userInvited();

    }

    /**
     * Refetches the token, then reruns the request named by job: "inv" for the first page,
     * "inv_more" for the next. Only the token codes "0003" and "0004" ask again.
     */
    private void setToken(String job){
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean found, String message, String code, String token) {
                if (found) {
                    manager.setToken(token);
                    // A job other than "inv" or "inv_more" only stores the token.
                    if (job.equalsIgnoreCase("inv")) {
                        userInvited();
                    }
                    else if (job.equalsIgnoreCase("inv_more")){
                        userInvitedMore();
                    }
                } else {
                    // Codes "1" and "0" end the app after a toast, rather than retrying.
                    if (code.equalsIgnoreCase("1")
                            || code.equalsIgnoreCase("0")) {
                        Functions.showToast(SubUserListActivity.this, message);
                        Functions.exitApplication(SubUserListActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // Asks again with the same job. This repeats for as long as the token call
                        // keeps answering "0003" or "0004".
                        setToken(job);
                    } else {
                        Functions.showToast(SubUserListActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Fetches the page held in page, appends its rows to peopleList, then advances page and takes
     * the fresh totalPage. It needs peopleList and adapter from a successful userInvited, which
     * holds because the scroll listener that calls it is added only there.
     */
    private void userInvitedMore(){
        // Past the last page: return without a request, leaving loading false.
        if (totalPage < page) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Set before the request so the scroll listener skips further calls until the callback
        // clears it.
        loading = true;

        ApiService.getUserInviteList(this, userID, String.valueOf(page), "10", new ApiService.OnUserInviteList() {
            @Override
            public void onReceived(boolean found, String message, String code, String inviteCount, String allInviteAmount, String allInviteCount, int totalPage, int pageSize, List<InvitedItem> itemList) {
                progressBar.setVisibility(View.GONE);
                // Cleared on success and failure alike, so a failed page is asked for again on the
                // next scroll.
                loading = false;
                if (found) {
                    peopleList.addAll(itemList);
                    adapter.notifyDataSetChanged();
                    // Only a successful page advances the counter.
                    page++;
                    SubUserListActivity.this.totalPage = totalPage;
                } else {
                    if (code.equalsIgnoreCase("1")
                            || code.equalsIgnoreCase("0")) {
                        Functions.showToast(SubUserListActivity.this, message);
                        Functions.exitApplication(SubUserListActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                        Functions.showToast(SubUserListActivity.this, message);
                        manager.setUserId("");
                        startActivity(new Intent(SubUserListActivity.this, LoginActivity.class));
                        finish();
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // After the new token arrives, setToken calls userInvitedMore again for
                        // the same page.
                        setToken("inv_more");
                    } else {
                        Functions.showToast(SubUserListActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Loads page 1. If it has rows, this installs the adapter, the scroll listener and the paging
     * state. An empty page shows noInfo instead.
     */
    private void userInvited(){
        progressBar.setVisibility(View.VISIBLE);
        listPeopleRecycler.setVisibility(View.GONE);
        // Reset so that a rerun through setToken also starts from page 1.
        page = 1;
        // noInfo stays visible during the load and is hidden only when page 1 brings rows.
        noInfo.setVisibility(View.VISIBLE);
        ApiService.getUserInviteList(SubUserListActivity.this, userID, String.valueOf(page), "10", new ApiService.OnUserInviteList() {
            @Override
            public void onReceived(boolean found, String message, String code, String inviteCount, String allInviteAmount, String allInviteCount, int totalPage, int pageSize, List<InvitedItem> itemList) {
                progressBar.setVisibility(View.GONE);
                // The list is made visible on every answer, failures included.
                listPeopleRecycler.setVisibility(View.VISIBLE);
                if (found) {
                    if (itemList.size() > 0) {
                        noInfo.setVisibility(View.GONE);
                        peopleList = new ArrayList<>();
                        // peopleList now refers to the same object handed to the adapter below,
                        // and userInvitedMore appends to that object.
                        peopleList = itemList;
                        adapter = new InvitedItemAdapter(itemList, SubUserListActivity.this);
                        listPeopleRecycler.setAdapter(adapter);

                        listPeopleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                                int count = linearLayoutManager.getChildCount();
                                int total = linearLayoutManager.getItemCount();
                                int pastVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                                // Loads more when the laid-out children plus the first fully
                                // visible position reach the item count. For example, 10 items, 6
                                // children and first visible 4 give 10 >= 10. loading blocks a
                                // second call while one is out.
                                if (count + pastVisible >= total && !loading) {
                                    userInvitedMore();
                                }

                            }
                        });
                        // The first page is done, so the next request asks for page 2.
                        page = 2;
                        SubUserListActivity.this.totalPage = totalPage;
                    } else {
                        // An empty first page adds no scroll listener, so no further pages are
                        // ever requested.
                        noInfo.setVisibility(View.VISIBLE);
                        listPeopleRecycler.setVisibility(View.GONE);
                    }
                } else {
                    if (code.equalsIgnoreCase("1")
                            || code.equalsIgnoreCase("0")) {
                        Functions.showToast(SubUserListActivity.this, message);
                        Functions.exitApplication(SubUserListActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                        Functions.showToast(SubUserListActivity.this, message);
                        manager.setUserId("");
                        startActivity(new Intent(SubUserListActivity.this, LoginActivity.class));
                        finish();
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken("inv");
                    } else {
                        Functions.showToast(SubUserListActivity.this, message);
                    }
                }
            }
        });
    }
}
