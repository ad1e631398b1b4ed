/*
 * Shows one invited user's profile, passed in through Intent extras, and a paged list of that
 * user's help records fetched from ApiService ten at a time. onCreate fills the header and calls
 * userHistory, which loads page 1, builds the adapter and attaches a scroll listener. Reaching the
 * end of the list calls userHistoryMore, which appends the next page. pageHis, totalPageHis and
 * loading are shared by these methods and the listener to track the next page and to hold back a
 * second request while one is running. When a request fails with a token error code, setToken
 * fetches a fresh token, stores it and reruns the request named by its job string.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import ir.cydelor.jahadi.data.DashboardItem;
import ir.cydelor.jahadi.data.DashboardItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class invitedActivity extends AppCompatActivity {

    RecyclerView dashboardRecycler;
    TextView userCode,userName,level,totalHelpTv,backBtn,subUser;
    TextView noInfo,totalInvitedTv;
    ProgressBar progressBar;
    List<DashboardItem> dashboardItemList;
    DashboardItemAdapter dashboardItemAdapter;
    ImageView userImg;
    /**
     * pageHis is the next page to request: userHistory sets it to 1 for its request and to 2 once
     * page 1 arrives, and each appended page adds one. totalPageHis holds the total page count
     * from the latest successful response.
     */
    int pageHis,totalPageHis;
    /**
     * True only while a userHistoryMore request is in flight; the scroll listener checks it so
     * that reaching the end of the list does not start a second request for the same page.
     */
    boolean loading;
    SharedPreferencesManager manager;
    /**
     * Id of the invited user, from the id extra. It is shown as the user code, sent to the
     * help-list request alongside the logged-in user's id from manager, and passed on to
     * SubUserListActivity.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited);
        dashboardRecycler = findViewById(R.id.recent_recycler);
        userImg = findViewById(R.id.user_img);
        totalHelpTv = findViewById(R.id.total_help_tv);
        backBtn = findViewById(R.id.back_btn);
        noInfo = findViewById(R.id.no_info);
        totalInvitedTv = findViewById(R.id.invited_tv);
        progressBar = findViewById(R.id.progress_bar);
        level = findViewById(R.id.user_level);
        userName = findViewById(R.id.user_name);
        subUser = findViewById(R.id.sub_user);
        userCode = findViewById(R.id.user_code);
        manager = new SharedPreferencesManager(this);

        progressBar.setVisibility(View.GONE);

        dashboardRecycler.setLayoutManager(new LinearLayoutManager(invitedActivity.this, LinearLayoutManager.VERTICAL, false));

        Intent intent = getIntent();
        userId = intent.getStringExtra("id");
        userCode.setText(userId);
        userName.setText(intent.getStringExtra("name"));
        level.setText(intent.getStringExtra("level"));
        totalHelpTv.setText(intent.getStringExtra("help"));
        totalInvitedTv.setText(intent.getStringExtra("inv"));
        Functions.setImage(intent.getStringExtra("img"), intent.getStringExtra("ext"), invitedActivity.this, userImg);
        // userHistory only starts the request; the list is filled later in its callback.
        userHistory();
        // Integer.parseInt throws NumberFormatException if the inv extra is missing or not a whole
        // number, so it must arrive as a decimal string. A value of 3 shows the sub-user button,
        // and 0 hides it.
        if (Integer.parseInt(intent.getStringExtra("inv")) > 0)
        {
            subUser.setVisibility(View.VISIBLE);
        }
        else
        {
            subUser.setVisibility(View.GONE);
        }






        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        subUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the users under this invited user, keyed by the same id.
                Intent intent = new Intent(invitedActivity.this, SubUserListActivity.class);
                intent.putExtra("id",userId);
                startActivity(intent);
            }
        });
    }

    /**
     * job names the request to repeat once a token arrives: history reruns userHistory from page
     * 1, and history_more reruns userHistoryMore for the current pageHis. Any other value only
     * stores the token.
     */
    private void setToken(String job){
        ApiService.getToken(invitedActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean result, String message, String error_code, String access_token) {
                if (result){
                    manager.setToken(access_token);
                    if (job.equalsIgnoreCase("history")){
                        userHistory();
                    }else if(job.equalsIgnoreCase("history_more")){
                        userHistoryMore();
                    }

                }else {
                    // Codes "1" and "0" end the app after the message is shown; the token codes
                    // retry the token request and any other failure shows its message.
                    if (error_code.equalsIgnoreCase("1") || error_code.equalsIgnoreCase("0")){
                        Functions.showToast(invitedActivity.this, message);
                        Functions.exitApplication(invitedActivity.this, 4000);
                    }else if (error_code.equalsIgnoreCase("0003") || error_code.equalsIgnoreCase("0004")){
                        setToken(job);
                    }else {
                        Functions.showToast(invitedActivity.this, message);
                    }

                }
            }
        });

    }

    private void userHistoryMore() {
        // Stops once every page is loaded. After page 3 of 3 arrives, pageHis becomes 4 and
        // totalPageHis is 3, so 3 < 4 returns without a request. With pageHis 3 and a total of 3,
        // the request still goes out.
        if (totalPageHis<pageHis){
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Set before the request and cleared first in the callback, on success and failure alike,
        // so a failed page can be asked for again by scrolling.
        loading = true;
        ApiService.getUserHelpList(invitedActivity.this, manager.getUserId(), userId, String.valueOf(pageHis), "10", new ApiService.OnUserHelpList() {
            @Override
            public void onReceived(boolean result, String message, String error_code, int total_page, int count, List<DashboardItem> dashList) {
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (result){
                    // Appends to the list the adapter already holds, so notifying the adapter is
                    // enough. pageHis moves on only after a successful page, so a failure leaves
                    // it on the same page.
                    dashboardItemList.addAll(dashList);
                    dashboardItemAdapter.notifyDataSetChanged();
                    pageHis += 1;
                    totalPageHis = total_page;
                }
                else {
                    if (error_code.equalsIgnoreCase("1") || error_code.equalsIgnoreCase("0")) {
                        Functions.showToast(invitedActivity.this, message);
                        Functions.exitApplication(invitedActivity.this, 4000);
                    }
                    else if (error_code.equalsIgnoreCase("0301") || error_code.equalsIgnoreCase("0103")){
                        Functions.showToast(invitedActivity.this,message);
                        // Clearing the stored user id before opening LoginActivity ends the
                        // session for codes 0301 and 0103. finish removes this screen so that back
                        // does not return to it.
                        manager.setUserId("");
                        startActivity(new Intent(invitedActivity.this,LoginActivity.class));
                        finish();
                    }
                    else if (error_code.equalsIgnoreCase("0003") || error_code.equalsIgnoreCase("0004")){
                        // The same page is requested again once setToken has stored a new token.
                        setToken("history_more");
                    }
                    else {
                        Functions.showToast(invitedActivity.this, message);
                    }
                }
            }
        });
    }

    private void userHistory(){
        progressBar.setVisibility(View.VISIBLE);
        // Hidden while page 1 loads and shown again in the callback, whatever the result.
        dashboardRecycler.setVisibility(View.GONE);
        // Each full load starts over from the first page.
        pageHis = 1;
        ApiService.getUserHelpList(invitedActivity.this, manager.getUserId(), userId, String.valueOf(pageHis), "10", new ApiService.OnUserHelpList() {
            @Override
            public void onReceived(boolean result, String message, String error_code, int total_page, int count, List<DashboardItem> dashList) {
                progressBar.setVisibility(View.GONE);
                dashboardRecycler.setVisibility(View.VISIBLE);
                if (result){
                    // An empty first page shows the no_info text instead of the list and attaches
                    // no scroll listener, so no further pages are requested.
                    if (dashList.size() > 0){
                        noInfo.setVisibility(View.GONE);
                        dashboardItemList = new ArrayList<>();
                        dashboardItemList = dashList;
                        // A fresh adapter replaces any earlier one, so a rerun after a token error
                        // shows only page 1.
                        dashboardItemAdapter = new DashboardItemAdapter(dashboardItemList,invitedActivity.this);
                        dashboardRecycler.setAdapter(dashboardItemAdapter);

                        // load the next page once the end of the list is reached
                        dashboardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);

                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int visibleItemCount = linearLayoutManager.getChildCount();
                                int totalItemCount = linearLayoutManager.getItemCount();
                                // Example: with 10 items loaded, 5 on screen and item 5 the first
                                // fully visible, 5 + 5 >= 10 asks for the next page.
                                // findFirstCompletelyVisibleItemPosition returns -1 when no item
                                // is fully visible, which lowers the sum.
                                int visibleItemPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                                // Fires on every scroll-state change once the end is in view, so
                                // it waits while a page is loading and pageHis is not yet
                                // advanced.
                                if ((visibleItemPos + visibleItemCount) >= totalItemCount && !loading){
                                    userHistoryMore();
                                }
                            }
                        });
                        // Page 1 is now shown, so the first scroll-triggered request asks for page
                        // 2, and requests stop once total_page has been passed.
                        pageHis = 2;
                        totalPageHis = total_page;
                    }else {
                        dashboardRecycler.setVisibility(View.GONE);
                        noInfo.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (error_code.equalsIgnoreCase("1") || error_code.equalsIgnoreCase("0")) {
                        Functions.showToast(invitedActivity.this, message);
                        Functions.exitApplication(invitedActivity.this, 4000);
                    }
                    else if (error_code.equalsIgnoreCase("0301") || error_code.equalsIgnoreCase("0103")){
                        Functions.showToast(invitedActivity.this,message);
                        manager.setUserId("");
                        startActivity(new Intent(invitedActivity.this,LoginActivity.class));
                        finish();
                    }
                    else if (error_code.equalsIgnoreCase("0003") || error_code.equalsIgnoreCase("0004")){
                        // Token codes rerun the whole first-page load once setToken has stored a
                        // new token.
                        setToken("history");
                    }
                    else {
                        Functions.showToast(invitedActivity.this, message);
                    }
                }
            }
        });
    }
}
