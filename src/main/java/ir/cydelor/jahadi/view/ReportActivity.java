/*
 * Shows the user's report as a paged list in two tabs: the deposit button loads the help list and
 * the withdraw button loads the pay list. Both lists come from ApiService ten rows at a time. A
 * first-page load replaces the list and adapter, then adds a scroll listener that asks for later
 * pages while page stays within totalPage; page, totalPage and loading are shared by both tabs.
 * setChange compares server change dates with the cached ones and reloads the list of the open tab
 * when its date differs. Failure codes are handled the same way throughout: token codes rerun the
 * job through setToken, session codes clear the user id and open LoginActivity, and "1" or "0"
 * shows the message and ends the app.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.Change;
import ir.cydelor.jahadi.data.ReportItem;
import ir.cydelor.jahadi.data.ReportItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportActivity extends AppCompatActivity {
    
    RecyclerView reportRecycler;
    /**
     * Rows the adapter shows. A first-page load replaces this with the server's list, and each
     * later page is appended to that same list.
     */
    List<ReportItem> reportItemList;
    ReportItemAdapter reportItemAdapter;
    SharedPreferencesManager manager;
    TextView withdrawBtn,depositBtn,BackIc,noInfo;
    /**
     * Type-to-date map from the latest successful setChange reply, read by the "help" and "pay"
     * keys.
     */
    HashMap<String,String> apiList;
    /**
     * Local database that keeps the last change date seen for each type.
     */
    DataBaseOpenHelper helper;
    /**
     * 1 while the help list is shown and 2 while the pay list is shown; setChange reloads only the
     * list of this tab.
     */
    int tab=1;
    ProgressBar progressBar;
    /**
     * page is the next page to request: 1 during a first load, 2 after it succeeds, then one more
     * per appended page. totalPage is the server's page count from the latest reply.
     */
    int page,totalPage;
    /** True while a next-page request is out, so that page is asked for once. */
    boolean loading;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        helper=new DataBaseOpenHelper(this);
        reportRecycler=findViewById(R.id.report_recycler);
        withdrawBtn=findViewById(R.id.withdraw_btn);
        BackIc=findViewById(R.id.back_ic);
        noInfo=findViewById(R.id.no_info);
        depositBtn=findViewById(R.id.deposit_btn);
        progressBar=findViewById(R.id.progress_bar);
    
        // The deposit button starts highlighted to match tab=1 and the totalHelp call below.
        depositBtn.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.light_green_rec,null));
        withdrawBtn.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.light_green_border,null));
        // The scroll listeners cast the layout manager to LinearLayoutManager, so it must stay
        // this type.
        reportRecycler.setLayoutManager(new LinearLayoutManager(ReportActivity.this,LinearLayoutManager.VERTICAL,false));
        
        manager=new SharedPreferencesManager(ReportActivity.this);
        
        progressBar.setVisibility(View.GONE);
        reportRecycler.setVisibility(View.VISIBLE);
        
        // Both requests start here. If setChange finds a changed help date while tab is still 1,
        // it calls totalHelp a second time.
        setChange();
        totalHelp();
        
        BackIc.setOnClickListener(v->finish());
        withdrawBtn.setOnClickListener(e->{
            withdrawBtn.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.light_green_rec,null));
            depositBtn.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.light_green_border,null));
            // tab is set before the load, so a later setChange reply reloads the pay list and not
            // the help list.
            tab=2;
            totalPay();
            
        });
        depositBtn.setOnClickListener(r->{
            withdrawBtn.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.light_green_border,null));
            depositBtn.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.light_green_rec,null));
            tab=1;
            totalHelp();
            
        });
        
    }
    
    /**
     * Fetches a fresh token and then reruns the request named by job. Codes "1" and "0" end the
     * app after 4000 ms; "0003" and "0004" ask for a token again and any other failure shows its
     * message.
     */
    private void setToken(String job) {
        ApiService.getToken(ReportActivity.this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String msg, String code, String token) {
                if (status) {
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("help")) {
                        totalHelp();
                    } else if (job.equalsIgnoreCase("help_more")) {
                        totalHelpMore();
                    } else if (job.equalsIgnoreCase("pay")) {
                        totalPay();
                    } else if (job.equalsIgnoreCase("pay_more")) {
                        totalPayMore();
                    } else if (job.equalsIgnoreCase("change")) {
                        setChange();
                    }
                } else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")) {
                        Functions.showToast(ReportActivity.this, msg);
                        Functions.exitApplication(ReportActivity.this, 4000);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // Calls itself with the same job, so each reply with one of these codes
                        // asks for a new token again.
                        setToken(job);
                    } else {
                        Functions.showToast(ReportActivity.this, msg);
                    }
                }
            }
        });
    }
    
    private void totalPayMore() {
        // Stops once page has passed the server's count. For example, with totalPage 3, page 3 is
        // still fetched, but page 4 returns here with no request.
        if (totalPage<page) return;
        progressBar.setVisibility(View.VISIBLE);
        loading=true;
        ApiService.getTotalPayList(ReportActivity.this, manager.getUserId(), String.valueOf(page), "10", new ApiService.OnTotalPayList() {
            @Override
            public void onReceived(boolean status, String msg, String code, int total_page, int total_count, List<ReportItem> list) {
                progressBar.setVisibility(View.GONE);
                loading=false;
                if (status){
                    // reportItemList is the same list the adapter was built with, so appending
                    // here and notifying is enough to show the new rows.
                    reportItemList.addAll(list);
                    reportItemAdapter.notifyDataSetChanged();
                    // page moves on only after a successful reply. A failed reply leaves it as it
                    // was, so the next scroll asks for the same page again.
                    page++;
                    totalPage=total_page;
                    
                }else {
                    if (code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")){
                        Functions.showToast(ReportActivity.this,msg);
                        Functions.exitApplication(ReportActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0301")||code.equalsIgnoreCase("0103")){
                        Functions.showToast(ReportActivity.this,msg);
                        // Clears the stored user id, then replaces this screen with LoginActivity.
                        manager.setUserId("");
                        startActivity(new Intent(ReportActivity.this,LoginActivity.class));
                        finish();
                    }else if (code.equalsIgnoreCase("0003")||code.equalsIgnoreCase("0004")){
                        // The retry reruns totalPayMore with the unchanged page.
                        setToken("pay_more");
                    }else {
                        Functions.showToast(ReportActivity.this,msg);
                    }
                }
            }
        });
    }
    
    /**
     * Same flow as totalPayMore, but for the help list; its token retry uses the job "help_more".
     */
    private void totalHelpMore() {
        if (totalPage<page) return;
        progressBar.setVisibility(View.VISIBLE);
        loading=true;
        ApiService.getTotalHelpList(ReportActivity.this, manager.getUserId(), String.valueOf(page), "10", new ApiService.OnTotalHelpList() {
            @Override
            public void onReceived(boolean status, String msg, String code, int total_page, int total_count, List<ReportItem> list) {
                progressBar.setVisibility(View.GONE);
                loading=false;
                if (status){
                    reportItemList.addAll(list);
                    reportItemAdapter.notifyDataSetChanged();
                    page++;
                    totalPage=total_page;
                }else {
                    if (code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")){
                        Functions.showToast(ReportActivity.this,msg);
                        Functions.exitApplication(ReportActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0301")||code.equalsIgnoreCase("0103")){
                        Functions.showToast(ReportActivity.this,msg);
                        manager.setUserId("");
                        startActivity(new Intent(ReportActivity.this,LoginActivity.class));
                        finish();
                    }else if (code.equalsIgnoreCase("0003")||code.equalsIgnoreCase("0004")){
                        setToken("help_more");
                    }else {
                        Functions.showToast(ReportActivity.this,msg);
                    }
                }
            }
        });
    }
    
    /**
     * Compares each server change date with the one cached before, then caches the server's.
     */
    private void setChange() {
        ApiService.getChangeStatisticList(ReportActivity.this, manager.getUserId(), new ApiService.OnChangeStatisticList() {
            @Override
            public void onReceived(boolean status, String msg, String code, int dataSize, List<Change> list) {
                if (status){
                    // Rebuilt from scratch on each successful reply.
                    apiList=new HashMap<>();
                    // Read before the loop below writes the new dates, so the comparison is
                    // against the dates cached on the previous run.
                    HashMap<String,String> localList=helper.getChangeStatisticTable();
                    for (int i = 0; i <list.size() ; i++) {
                        apiList.put(list.get(i).getType(),list.get(i).getDate());
                        helper.addChangeStatistic(list.get(i).getType(),list.get(i).getDate());
                    
                    }
                    
                    // On the first run the local table is empty, so nothing reloads here; the
                    // first lists come from onCreate and the tab clicks.
                    if (localList.size()>0&&apiList.size()>0){
                        // The empty branch means the help date is unchanged, so nothing happens. A
                        // different date reloads the help list only while tab is 1. A changed pay
                        // date while tab is 1 does nothing, because the pay list is loaded fresh
                        // when its tab is opened.
                        if (localList.get("help").equalsIgnoreCase(apiList.get("help"))){
                        
                        }else if (tab==1) totalHelp();
                        
                        if (localList.get("pay").equalsIgnoreCase(apiList.get("pay"))){
                        
                        }else if (tab==2){
                            totalPay();
                        }
                    
    
                    }
                    
                }else {
                    if (code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")){
                        Functions.showToast(ReportActivity.this,msg);
                        Functions.exitApplication(ReportActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0003")||code.equalsIgnoreCase("0004")){
                        setToken("change");
                    }else if (code.equalsIgnoreCase("0301")||code.equalsIgnoreCase("0103")){
                        Functions.showToast(ReportActivity.this,msg);
                        manager.setUserId("");
                        startActivity(new Intent(ReportActivity.this,LoginActivity.class));
                        finish();
                    }else {
                        Functions.showToast(ReportActivity.this,msg);
                    }
                }
            }
        });
    }
    
    /**
     * Loads the first page of the pay list for the tab.
     */
    private void totalPay(){
        // Every tab switch starts again from page 1.
        page=1;
        progressBar.setVisibility(View.VISIBLE);
        // The list is hidden during the request and shown again when any reply arrives.
        reportRecycler.setVisibility(View.GONE);
        ApiService.getTotalPayList(ReportActivity.this, manager.getUserId(), String.valueOf(page), "10", new ApiService.OnTotalPayList() {
            @Override
            public void onReceived(boolean status, String msg, String code, int totalPage, int countTotal, List<ReportItem> list) {
                progressBar.setVisibility(View.GONE);
                reportRecycler.setVisibility(View.VISIBLE);
                if (status){
                    // An empty first page hides the list and shows noInfo. The previous adapter
                    // and scroll listener stay attached.
                    if (list.size()>0) {
                        noInfo.setVisibility(View.GONE);
                        reportItemList = new ArrayList<>();
                        reportItemList = list;
                        // A new adapter is made for each first-page load, so rows from the other
                        // tab do not carry over.
                        reportItemAdapter = new ReportItemAdapter(reportItemList, ReportActivity.this);
                        reportRecycler.setAdapter(reportItemAdapter);
    
                        // The other tab's listener goes, so that only this tab's list pages.
                        reportRecycler.clearOnScrollListeners();
                        reportRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // This cast holds because onCreate sets a LinearLayoutManager.
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int childCount = layoutManager.getChildCount();
                                int totalItem = layoutManager.getItemCount();
                                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
    
                                // The load triggers when the visible rows reach the end. For
                                // example, with 6 children, the first fully visible row at 4 and
                                // 10 items, 6+4 >= 10 loads more. It fires on every scroll state
                                // change, so it waits while a page is still loading.
                                if ((childCount + firstVisibleItem) >= totalItem && !loading) {
                                    totalPayMore();
                                }
                            }
                        });
    
                        // Page 1 is on screen now, so the next request is for page 2.
                        page=2;
                        // The qualifier is needed because the callback's totalPage parameter hides
                        // the field.
                        ReportActivity.this.totalPage=totalPage;
                    }else {
                        reportRecycler.setVisibility(View.GONE);
                        noInfo.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")){
                        Functions.showToast(ReportActivity.this,msg);
                        Functions.exitApplication(ReportActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0003")||code.equalsIgnoreCase("0004")){
                        setToken("pay");
                    }else if (code.equalsIgnoreCase("0301")||code.equalsIgnoreCase("0103")){
                        Functions.showToast(ReportActivity.this,msg);
                        manager.setUserId("");
                        startActivity(new Intent(ReportActivity.this,LoginActivity.class));
                        finish();
                    }else {
                        Functions.showToast(ReportActivity.this,msg);
                    }
    
                }
            }
        });
    }
    
    /**
     * Mirrors totalPay for the help list; its token retry uses the job "help".
     */
    private void totalHelp(){
        page=1;
        progressBar.setVisibility(View.VISIBLE);
        reportRecycler.setVisibility(View.GONE);
        ApiService.getTotalHelpList(ReportActivity.this, manager.getUserId(), String.valueOf(page), "10", new ApiService.OnTotalHelpList() {
            @Override
            public void onReceived(boolean status, String msg, String code, int totalPage, int countTotal, List<ReportItem> list) {
                progressBar.setVisibility(View.GONE);
                reportRecycler.setVisibility(View.VISIBLE);
                if (status){
                    if (list.size()>0){
                        noInfo.setVisibility(View.GONE);
                        reportItemList=new ArrayList<>();
                        reportItemList=list;
                        reportItemAdapter=new ReportItemAdapter(reportItemList,ReportActivity.this);
                        reportRecycler.setAdapter(reportItemAdapter);
    
                        // Removes the pay tab's listener, so scrolling here calls totalHelpMore
                        // only.
                        reportRecycler.clearOnScrollListeners();
                        reportRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int childCount = layoutManager.getChildCount();
                                int totalItem = layoutManager.getItemCount();
                                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
    
                                // Same end-of-list check as the pay tab, with the same loading
                                // guard.
                                if ((childCount + firstVisibleItem) >= totalItem && !loading) {
                                    totalHelpMore();
                                }
                            }
                        });
    
                        page=2;
                        ReportActivity.this.totalPage=totalPage;
                    }else {
                        reportRecycler.setVisibility(View.GONE);
                        noInfo.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (code.equalsIgnoreCase("1")||code.equalsIgnoreCase("0")){
                        Functions.showToast(ReportActivity.this,msg);
                        Functions.exitApplication(ReportActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0003")||code.equalsIgnoreCase("0004")){
                        setToken("help");
                    }else if (code.equalsIgnoreCase("0301")||code.equalsIgnoreCase("0103")){
                        Functions.showToast(ReportActivity.this,msg);
                        manager.setUserId("");
                        startActivity(new Intent(ReportActivity.this,LoginActivity.class));
                        finish();
                    }else {
                        Functions.showToast(ReportActivity.this,msg);
                    }
                }
            }
        });
    }
    
}
