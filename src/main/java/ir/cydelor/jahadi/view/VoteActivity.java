/*
 * Lets the user step through polls one at a time, pick an option, add a note and submit it.
 * voteList loads all polls into votes and count, then showItem draws the poll at index current
 * with a fresh option adapter, and the next and previous buttons move current with wrap-around.
 * voteDo sends the chosen option for the shown poll and, on success, records option and note per
 * poll id in userOption and userDescription and hands both maps to SaveData, which showItem reads
 * to restore a poll's choice. Token failures rerun voteList or voteDo through setToken.
 */
package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SaveData;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.OptionItemAdapter;
import ir.cydelor.jahadi.data.OptionsItem;
import ir.cydelor.jahadi.data.VoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoteActivity extends AppCompatActivity {
    SharedPreferencesManager manager;
    TextView icBack;
    TextView voteText;
    TextView voteTitle;
    TextView btnPre;
    TextView voteCount;
    TextView btnNext;
    TextView saveVote;
    TextView voteDate;
    EditText vote_description_et;
    RelativeLayout rlHide;
    ProgressBar progressBar;
    RecyclerView recyclerOption;
    OptionItemAdapter optionItemAdapter;
    List<OptionsItem> optionsItems;
    /**
     * Index into votes of the poll on screen; the nav buttons wrap it to stay within 0 to count -
     * 1.
     */
    int current=0;
    /**
     * Total poll count from the server reply, used for the counter label and for wrap-around.
     */
    int count=0;
    String optionID;
    List<VoteItem> votes;
    /**
     * Chosen option per poll id; userDescription holds the typed note per poll id the same way.
     */
    HashMap<String ,String> userOption;
    HashMap<String ,String> userDescription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        manager=new SharedPreferencesManager(this);
        icBack=findViewById(R.id.ic_back);
        voteText=findViewById(R.id.vote_text);
        voteTitle=findViewById(R.id.vote_title);
        btnPre=findViewById(R.id.btn_pre);
        voteCount=findViewById(R.id.vote_count);
        btnNext=findViewById(R.id.btn_next);
        saveVote=findViewById(R.id.save_vote);
        voteDate=findViewById(R.id.vote_date);
        vote_description_et=findViewById(R.id.vote_description_et);
        rlHide=findViewById(R.id.rl_hide);
        progressBar=findViewById(R.id.progress_bar);
        recyclerOption=findViewById(R.id.recycler_options);
        progressBar.setVisibility(View.GONE);
        rlHide.setVisibility(View.VISIBLE);
        userOption=new HashMap<>();
        userDescription=new HashMap<>();
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts DashboardActivity without finishing, so this screen stays on the back
                // stack.
                startActivity(new Intent(VoteActivity.this,DashboardActivity.class));
            }
        });
        saveVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedOptionId holds the chosen option value and is empty when nothing is
                // chosen; this click needs a poll to be shown first, or the adapter is still null.
                if (optionItemAdapter.selectedOptionId.equalsIgnoreCase("")){
                    Toast.makeText(VoteActivity.this,"لطفا یک گزینه را انتخاب کنید",Toast.LENGTH_LONG).show();
                }else {
                    // optionID holds the chosen option, not the poll; the poll id is read from votes
                    // at current.
                    optionID=optionItemAdapter.selectedOptionId;
                    voteDo();
                }


            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current++;
                // Wraps past the last poll to the first; e.g. with count 3, current 2 becomes 3
                // and then 0.
                if (current>=count){
                    current=0;
                }
                showItem(current);
            }
        });
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current--;
                // Wraps before the first poll to the last; e.g. with count 3, current 0 becomes -1
                // and then 2.
                if (current<0){
                    current=count-1;
                }
                showItem(current);

            }
        });
        voteList();
    }

    private void voteDo(){
        progressBar.setVisibility(View.VISIBLE);
        // Navigation is blocked while the vote is sent, so current still names the same poll when
        // the reply records the result against votes.get(current).
        btnPre.setClickable(false);
        btnNext.setClickable(false);
        // Sends the user id, the shown poll's id, the chosen option and the note as typed at send
        // time.
        ApiService.getUserVoteDo(this,manager.getUserId(), votes.get(current).getId(), optionID ,vote_description_et.getText().toString(), new ApiService.OnUserVoteDoReceived() {
            @Override
            public void onReceived(boolean success, String message, String code) {
                progressBar.setVisibility(View.GONE);
                btnPre.setClickable(true);
                btnNext.setClickable(true);
                if (success){
                    // Only a successful vote is recorded; both whole maps go to SaveData so
                    // showItem can restore this poll's option and note later.
                    userOption.put(votes.get(current).getId(),optionID);
                    userDescription.put(votes.get(current).getId(),vote_description_et.getText().toString());
                    SaveData.setVote(userOption);
                    SaveData.setVoteDescription(userDescription);
                    Toast.makeText(VoteActivity.this,"نظر شما با موفقیت ثبت شد",Toast.LENGTH_SHORT).show();

                }else if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                    Functions.showToast(VoteActivity.this,message);
                    Functions.exitApplication(VoteActivity.this,4000);
                }else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                    Functions.showToast(VoteActivity.this,message);
                    // Clearing the stored user id before opening LoginActivity makes the user sign
                    // in again.
                    manager.setUserId("");
                    startActivity(new Intent(VoteActivity.this,LoginActivity.class));
                    finish();
                }else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")){
                    // Reruns voteDo with the same optionID once a fresh token arrives.
                    setToken("vote_do");
                }else {
                    Functions.showToast(VoteActivity.this,message);
                }
            }
        });
    }
        private void showItem(int current){
        vote_description_et.setText("");
        // The counter is one-based; e.g. current 0 with count 3 reads "1 - 3".
        voteCount.setText(String.valueOf(current+1)+" - "+String.valueOf(count));
        voteTitle.setText(votes.get(current).getTitle());
        voteText.setText(votes.get(current).getText());
        voteDate.setText(votes.get(current).getDate());
        recyclerOption.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        // A new adapter per poll; its selectedOptionId is preset from SaveData, so a saved choice
        // shows as selected and saveVote can send it again unchanged.
        optionItemAdapter=new OptionItemAdapter(votes.get(current).getOption(),this);
        optionItemAdapter.selectedOptionId=SaveData.getVote(votes.get(current).getId());
        recyclerOption.setAdapter(optionItemAdapter);
        // Restores the note last saved for this poll.
        vote_description_et.setText(SaveData.getVoteDescription(votes.get(current).getId()));

            }

    /**
     * Reruns voteList or voteDo after a new token; codes "1" and "0" close the app, the token codes ask
     * again, and any other failure shows the message.
     */
    private void setToken(final String job) {
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean success, String message, String code, String token) {
                if (success){
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("vote")){
                        voteList();
                    }else if (job.equalsIgnoreCase("vote_do")){
                        voteDo();
                    }

                }else {
                    if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(VoteActivity.this,message);
                        Functions.exitApplication(VoteActivity.this,4000);
                    }else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken(job);
                    } else {
                        Functions.showToast(VoteActivity.this, message);
                    }
                }
            }
        });
    }
    private void voteList(){
        progressBar.setVisibility(View.VISIBLE);
        // The poll view stays hidden while the list loads.
        rlHide.setVisibility(View.GONE);
        ApiService.getUserVoteList(this,manager.getUserId(), new ApiService.OnUserVoteList() {
            @Override
            public void onReceived(boolean success, String message, String code, int totalItem, List<VoteItem> list) {
                // Spinner and poll view are reset before the result is checked, so failures also
                // leave the loading state.
                progressBar.setVisibility(View.GONE);
                rlHide.setVisibility(View.VISIBLE);
                if (success){
                    // Replaced on each load, so a reload after a token refresh does not duplicate
                    // polls.
                    votes=new ArrayList<>();
                    votes.addAll(list);
                    count=totalItem;
                    // Each load resets every poll's saved option and note to empty, so polls
                    // answered before this load show no selection until voted on again.
                    for (int i=0;i<count;i++){
                        userOption.put(list.get(i).getId(),"");
                        userDescription.put(list.get(i).getId(),"");
                        SaveData.setVote(userOption);
                        SaveData.setVoteDescription(userDescription);
                    }
                    // current is not reset here; a reload after a token refresh shows the poll the
                    // user was on. With no poll there is nothing to show, so the poll view is hidden.
                    if (count > 0)
                        showItem(current);
                    else
                        rlHide.setVisibility(View.GONE);
                }else if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                    Functions.showToast(VoteActivity.this,message);
                    Functions.exitApplication(VoteActivity.this,4000);
                }else if (code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")) {
                    Functions.showToast(VoteActivity.this,message);
                    manager.setUserId("");
                    startActivity(new Intent(VoteActivity.this,LoginActivity.class));
                    finish();
                }else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")){
                    setToken("vote");
                }else {
                    Functions.showToast(VoteActivity.this,message);
                }
            }
        });
    }

}
