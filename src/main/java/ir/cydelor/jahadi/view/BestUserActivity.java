/*
 * Shows one of four server reports, chosen by the "page" extra: a best-user list, a statistic
 * report, or paged lists of help or pay entries. Each loader shows the progress bar, calls
 * ApiService with the stored user id, and on success puts a fresh adapter on the single
 * RecyclerView, or shows noInfo when the list is empty. Every loader handles failure codes the
 * same way. "1"/"0" toasts and exits, "0301"/"0103" clears the user id and opens LoginActivity,
 * "0003"/"0004" goes through setToken to fetch a token and rerun the loader, and anything else
 * toasts. The help and pay lists load ten items per page, and a scroll listener calls the matching
 * *More method to append further pages.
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
import ir.cydelor.jahadi.data.BestUserAdapter;
import ir.cydelor.jahadi.data.BestUserItem;
import ir.cydelor.jahadi.data.ReportItem;
import ir.cydelor.jahadi.data.ReportItemAdapter;
import ir.cydelor.jahadi.data.TotalStatisticAdapter;
import ir.cydelor.jahadi.data.TotalStatisticItem;

import java.util.ArrayList;
import java.util.List;

public class BestUserActivity extends AppCompatActivity {

    RecyclerView listPeopleRecycler;
    /**
     * Backing list for reportItemAdapter in the help and pay modes. It holds page 1 and grows in
     * place as later pages arrive, so the adapter sees the appended rows after
     * notifyDataSetChanged.
     */
    List<ReportItem> helpPayList;
    TextView backIc, noInfo, page_title;
    ProgressBar progressBar;
    Functions functions;
    SharedPreferencesManager manager;
    BestUserAdapter userAdapter;
    TotalStatisticAdapter reportAdapter;
    ReportItemAdapter reportItemAdapter;
    /**
     * pagePay and pageHelp hold the next page number to request, which is 2 once the first page is
     * shown. pagePayTotal and pageHelpTotal hold the page count from the latest response, and the
     * *More guards compare the two.
     */
    int pagePay,pagePayTotal,pageHelp,pageHelpTotal;
    /** True while a next-page request is out, so that page is asked for once. */
    boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_user);

        functions = new Functions();
        backIc = findViewById(R.id.back_ic);
        noInfo = findViewById(R.id.no_info);
        page_title = findViewById(R.id.page_title);
        noInfo.setVisibility(View.GONE);
        manager = new SharedPreferencesManager(BestUserActivity.this);
        progressBar = findViewById(R.id.progress_bar);

        listPeopleRecycler = findViewById(R.id.list_people_recycler);
        listPeopleRecycler.setLayoutManager(new LinearLayoutManager(BestUserActivity.this,LinearLayoutManager.VERTICAL,false));

        Intent intent = getIntent();
        // The mode letter is matched case-insensitively against "b", "r", "h" and "p". Any other
        // value starts no request and leaves the list empty.
        if (intent.getStringExtra("page").equalsIgnoreCase("b")){
            page_title.setText("برترین کاربران این ماه");
            bestUserList();
        }else if (intent.getStringExtra("page").equalsIgnoreCase("r")){
            page_title.setText("گزارش این ماه صندوق ها");
            reportList();
        }else if (intent.getStringExtra("page").equalsIgnoreCase("h")){
            page_title.setText("گزارش واریزی ها");
            totalHelp();
        }else if (intent.getStringExtra("page").equalsIgnoreCase("p")){
            page_title.setText("گزارش برداشت ها");
            totalPay();
        }

        backIc.setOnClickListener(view -> finish());
    }

    /**
     * Loads the statistic report in one request, with no paging. On success the list replaces
     * whatever adapter the RecyclerView had.
     */
    private void reportList(){
        progressBar.setVisibility(View.VISIBLE);
        listPeopleRecycler.setVisibility(View.GONE);
        noInfo.setVisibility(View.VISIBLE);
        ApiService.getTotalStatistic(BestUserActivity.this, manager.getUserId(), new ApiService.OnTotalStatisticReceived() {
            @Override
            public void onReceived(boolean success, String msg, String msgCode, String startDate, String endDate, int count, List<TotalStatisticItem> list) {
                progressBar.setVisibility(View.GONE);
                listPeopleRecycler.setVisibility(View.VISIBLE);
                if (success){
                    // An empty but successful response shows the noInfo text and hides the list,
                    // rather than attaching an empty adapter.
                    if (list.size()>0){
                        noInfo.setVisibility(View.GONE);
                        reportAdapter = new TotalStatisticAdapter(list,BestUserActivity.this);
                        listPeopleRecycler.setAdapter(reportAdapter);
                    }else {
                        noInfo.setVisibility(View.VISIBLE);
                        listPeopleRecycler.setVisibility(View.GONE);
                    }
                }else {
                    // This failure chain is repeated in every loader, and only the setToken tag
                    // differs. After the toast, codes "1"/"0" close the app via
                    // Functions.exitApplication with 4000. Codes "0301"/"0103" blank the stored
                    // user id before opening LoginActivity and finishing this screen.
                    if (msgCode.equalsIgnoreCase("1") || msgCode.equalsIgnoreCase("0")){
                        Functions.showToast(BestUserActivity.this, msg);
                        Functions.exitApplication(BestUserActivity.this,4000);
                    }else if (msgCode.equalsIgnoreCase("0301")||msgCode.equalsIgnoreCase("0103")){
                        Functions.showToast(BestUserActivity.this, msg);
                        manager.setUserId("");
                        startActivity(new Intent(BestUserActivity.this,LoginActivity.class));
                        BestUserActivity.this.finish();
                    }else if (msgCode.equalsIgnoreCase("0003")||msgCode.equalsIgnoreCase("0004")){
                        // The "rep" tag makes setToken call reportList again once the new token is
                        // stored.
                        setToken("rep");
                    }else {
                        Functions.showToast(BestUserActivity.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Fetches a new token, stores it through manager.setToken, and then reruns the loader named by
     * job. The tags are "best", "rep", "help", "pay", "pay_more" and "help_more". An unknown tag
     * only stores the token. Because a "0003"/"0004" failure here calls setToken with the same
     * job, the request repeats for as long as the server keeps answering with those codes.
     */
    private void setToken(String job) {
        ApiService.getToken(BestUserActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean success, String msg, String errorCode, String token) {
                if (success){
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("best")){
                        bestUserList();
                    }else if (job.equalsIgnoreCase("rep")){
                        reportList();
                    }else if (job.equalsIgnoreCase("help")){
                        totalHelp();
                    }else if (job.equalsIgnoreCase("pay")){
                        totalPay();
                    }else if (job.equalsIgnoreCase("pay_more")){
                        totalPayMore();
                    }else if (job.equalsIgnoreCase("help_more")){
                        totalHelpMore();
                    }
                }else {
                    // Only the token codes "0003"/"0004" ask again; any other failure shows its
                    // message.
                    if (errorCode.equalsIgnoreCase("1") || errorCode.equalsIgnoreCase("0")){
                        Functions.showToast(BestUserActivity.this, msg);
                        Functions.exitApplication(BestUserActivity.this,4000);
                    }else if (errorCode.equalsIgnoreCase("0003")||errorCode.equalsIgnoreCase("0004")){
                        setToken(job);
                    }else {
                        Functions.showToast(BestUserActivity.this, msg);
                    }
                }
            }
        });
    }


    private void totalHelpMore() {
        // Stops once the next page is past the last one. For example, with pageTotal 3, pages 2
        // and 3 load and then pageHelp 4 > 3 returns. While one call is in flight, loading keeps
        // the scroll listener from asking for the same page again.
        if (pageHelpTotal < pageHelp){
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Set before the request so that scroll events arriving before the reply do not start a
        // second request for the same page.
        loading = true;
        ApiService.getTotalHelpList(BestUserActivity.this, manager.getUserId(), String.valueOf(pageHelp), "10", new ApiService.OnTotalHelpList() {
            @Override
            public void onReceived(boolean success, String msg, String msgCode, int pageTotal, int count, List<ReportItem> items) {
                progressBar.setVisibility(View.GONE);
                // Cleared on every reply, success or failure. After a failure, the next scroll can
                // ask for the same page again, because pageHelp was not advanced.
                loading = false;
                if (success){
                    // Appends to the list the adapter already holds, so notifyDataSetChanged shows
                    // the new rows below the existing ones without losing the scroll position.
                    helpPayList.addAll(items);
                    reportItemAdapter.notifyDataSetChanged();
                    pageHelp++;
                    // The total is refreshed from each reply, so the guard uses the latest page
                    // count the server reports.
                    pageHelpTotal = pageTotal;
                }else {
                    if (msgCode.equalsIgnoreCase("1") || msgCode.equalsIgnoreCase("0")){
                        Functions.showToast(BestUserActivity.this, msg);
                        Functions.exitApplication(BestUserActivity.this,4000);
                    }else if (msgCode.equalsIgnoreCase("0301")||msgCode.equalsIgnoreCase("0103")){
                        Functions.showToast(BestUserActivity.this, msg);
                        manager.setUserId("");
                        startActivity(new Intent(BestUserActivity.this,LoginActivity.class));
                        BestUserActivity.this.finish();
                    }else if (msgCode.equalsIgnoreCase("0003")||msgCode.equalsIgnoreCase("0004")){
                        setToken("help_more");
                    }else {
                        Functions.showToast(BestUserActivity.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Pay-list version of totalHelpMore. It uses pagePay and pagePayTotal and appends into the
     * same helpPayList and reportItemAdapter.
     */
    private void totalPayMore() {
        // Guard against paging past the end. For example, with pagePayTotal 2, page 2 loads,
        // pagePay becomes 3, and every later scroll returns here without a request.
        if (pagePayTotal < pagePay){
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Blocks the scroll listener's condition until this page's reply arrives.
        loading = true;
        ApiService.getTotalPayList(BestUserActivity.this, manager.getUserId(), String.valueOf(pagePay), "10", new ApiService.OnTotalPayList() {
            @Override
            public void onReceived(boolean success, String msg, String msgCode, int pageTotal, int count, List<ReportItem> items) {
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (success){
                    helpPayList.addAll(items);
                    reportItemAdapter.notifyDataSetChanged();
                    pagePay++;
                    pagePayTotal = pageTotal;
                }else {
                    if (msgCode.equalsIgnoreCase("1") || msgCode.equalsIgnoreCase("0")){
                        Functions.showToast(BestUserActivity.this, msg);
                        Functions.exitApplication(BestUserActivity.this,4000);
                    }else if (msgCode.equalsIgnoreCase("0301")||msgCode.equalsIgnoreCase("0103")){
                        Functions.showToast(BestUserActivity.this, msg);
                        manager.setUserId("");
                        startActivity(new Intent(BestUserActivity.this,LoginActivity.class));
                        BestUserActivity.this.finish();
                    }else if (msgCode.equalsIgnoreCase("0003")||msgCode.equalsIgnoreCase("0004")){
                        // The "pay_more" tag makes setToken call totalPayMore again, which
                        // re-requests the same pagePay.
                        setToken("pay_more");
                    }else {
                        Functions.showToast(BestUserActivity.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Loads the first page of ten pay items and sets up paging for the rest.
     */
    private void totalPay() {
        // Restarts from page 1, so a token retry through setToken("pay") asks for the first page
        // again.
        pagePay = 1;
        progressBar.setVisibility(View.VISIBLE);
        listPeopleRecycler.setVisibility(View.GONE);
        ApiService.getTotalPayList(BestUserActivity.this, manager.getUserId(), String.valueOf(pagePay), "10", new ApiService.OnTotalPayList() {
            @Override
            public void onReceived(boolean success, String msg, String msgCode, int pageTotal, int count, List<ReportItem> items) {
                progressBar.setVisibility(View.GONE);
                listPeopleRecycler.setVisibility(View.VISIBLE);
                if (success){
                    if (items.size()>0){
                        noInfo.setVisibility(View.GONE);
                        helpPayList = new ArrayList<>();
                        // helpPayList becomes the list returned in the reply, so later pages are
                        // appended to that same list.
                        helpPayList = items;
                        reportItemAdapter = new ReportItemAdapter(helpPayList,BestUserActivity.this);
                        listPeopleRecycler.setAdapter(reportItemAdapter);
                        // Pages beyond the first are requested only from this listener. It runs on
                        // scroll-state changes, so nothing further loads until the user scrolls.
                        listPeopleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);

                                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                                int visibleItemCount = layoutManager.getChildCount();
                                int totalItemCount =layoutManager.getItemCount();

                                // The end is counted as reached when the first fully visible
                                // position plus the number of visible children reaches the item
                                // count. For example, 3 + 7 >= 10 loads more. It fires on every
                                // scroll-state change, not just when scrolling stops, so it waits
                                // while a page is still loading.
                                if ((layoutManager.findFirstCompletelyVisibleItemPosition()+visibleItemCount) >= totalItemCount && !loading){
                                    // Fetches pagePay and appends it.
                                    totalPayMore();

                                }
                            }
                        });
                        // Page 1 is now shown, so the next request is page 2. If the server
                        // reports pageTotal 1, the guard in totalPayMore (1 < 2) stops any further
                        // request.
                        pagePay = 2;
                        pagePayTotal = pageTotal;
                    }else {
                        noInfo.setVisibility(View.VISIBLE);
                        listPeopleRecycler.setVisibility(View.GONE);
                    }
                }else {
                    if (msgCode.equalsIgnoreCase("1") || msgCode.equalsIgnoreCase("0")){
                        Functions.showToast(BestUserActivity.this, msg);
                        Functions.exitApplication(BestUserActivity.this,4000);
                    }else if (msgCode.equalsIgnoreCase("0301")||msgCode.equalsIgnoreCase("0103")){
                        Functions.showToast(BestUserActivity.this, msg);
                        manager.setUserId("");
                        startActivity(new Intent(BestUserActivity.this,LoginActivity.class));
                        BestUserActivity.this.finish();
                    }else if (msgCode.equalsIgnoreCase("0003")||msgCode.equalsIgnoreCase("0004")){
                        // The "pay" tag makes setToken call totalPay again, which starts over from
                        // page 1.
                        setToken("pay");
                    }else {
                        Functions.showToast(BestUserActivity.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Help-list counterpart of totalPay. It loads page 1 of ten items into helpPayList and sets
     * pageHelp and pageHelpTotal for totalHelpMore.
     */
    private void totalHelp() {
        // Restarting at page 1 means a retry after a token refresh reloads the first page.
        pageHelp = 1;
        progressBar.setVisibility(View.VISIBLE);
        listPeopleRecycler.setVisibility(View.GONE);
        ApiService.getTotalHelpList(BestUserActivity.this, manager.getUserId(), String.valueOf(pageHelp), "10", new ApiService.OnTotalHelpList() {
            @Override
            public void onReceived(boolean success, String msg, String msgCode, int pageTotal, int count, List<ReportItem> items) {
                progressBar.setVisibility(View.GONE);
                listPeopleRecycler.setVisibility(View.VISIBLE);
                if (success){
                    if (items.size()>0){
                        noInfo.setVisibility(View.GONE);
                        helpPayList = new ArrayList<>();
                        // Same in-place sharing as in totalPay. The adapter and later appends use
                        // the list from this reply.
                        helpPayList = items;
                        reportItemAdapter = new ReportItemAdapter(helpPayList,BestUserActivity.this);
                        listPeopleRecycler.setAdapter(reportItemAdapter);
                        listPeopleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);

                                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                                int visibleItemCount = layoutManager.getChildCount();
                                int totalItemCount =layoutManager.getItemCount();

                                // This is the same end-of-list check as in the pay listener, and
                                // here it calls totalHelpMore, which reads pageHelp.
                                if ((layoutManager.findFirstCompletelyVisibleItemPosition()+visibleItemCount) >= totalItemCount && !loading){
                                    totalHelpMore();

                                }
                            }
                        });
                        // The next request is page 2. With pageTotal 1, totalHelpMore returns at
                        // its guard because 1 < 2.
                        pageHelp = 2;
                        pageHelpTotal = pageTotal;
                    }else {
                        noInfo.setVisibility(View.VISIBLE);
                        listPeopleRecycler.setVisibility(View.GONE);
                    }
                }else {
                    if (msgCode.equalsIgnoreCase("1") || msgCode.equalsIgnoreCase("0")){
                        Functions.showToast(BestUserActivity.this, msg);
                        Functions.exitApplication(BestUserActivity.this,4000);
                    }else if (msgCode.equalsIgnoreCase("0301")||msgCode.equalsIgnoreCase("0103")){
                        Functions.showToast(BestUserActivity.this, msg);
                        manager.setUserId("");
                        startActivity(new Intent(BestUserActivity.this,LoginActivity.class));
                        BestUserActivity.this.finish();
                    }else if (msgCode.equalsIgnoreCase("0003")||msgCode.equalsIgnoreCase("0004")){
                        setToken("help");
                    }else {
                        Functions.showToast(BestUserActivity.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Loads the best-user list in a single request, with no paging and no scroll listener.
     */
    private void bestUserList(){
        progressBar.setVisibility(View.VISIBLE);
        listPeopleRecycler.setVisibility(View.GONE);
        noInfo.setVisibility(View.VISIBLE);
        ApiService.getTotalBestUser(BestUserActivity.this, manager.getUserId(), new ApiService.OnBestUserReceived() {
            @Override
            public void onReceived(boolean success, String msg, String msgCode, String startDate, String endDate, int count, List<BestUserItem> list) {
                progressBar.setVisibility(View.GONE);
                listPeopleRecycler.setVisibility(View.VISIBLE);
                if (success){
                    if (list.size()>0){
                        noInfo.setVisibility(View.GONE);
                        userAdapter = new BestUserAdapter(list,BestUserActivity.this);
                        listPeopleRecycler.setAdapter(userAdapter);
                    }else {
                        noInfo.setVisibility(View.VISIBLE);
                        listPeopleRecycler.setVisibility(View.GONE);
                    }
                }else {
                    if (msgCode.equalsIgnoreCase("1") || msgCode.equalsIgnoreCase("0")){
                        Functions.showToast(BestUserActivity.this, msg);
                        Functions.exitApplication(BestUserActivity.this,4000);
                    }else if (msgCode.equalsIgnoreCase("0301")||msgCode.equalsIgnoreCase("0103")){
                        Functions.showToast(BestUserActivity.this, msg);
                        manager.setUserId("");
                        startActivity(new Intent(BestUserActivity.this,LoginActivity.class));
                        BestUserActivity.this.finish();
                    }else if (msgCode.equalsIgnoreCase("0003")||msgCode.equalsIgnoreCase("0004")){
                        // The "best" tag makes setToken rerun bestUserList after the token is
                        // stored.
                        setToken("best");
                    }else {
                        Functions.showToast(BestUserActivity.this, msg);
                    }
                }
            }
        });
    }

}
