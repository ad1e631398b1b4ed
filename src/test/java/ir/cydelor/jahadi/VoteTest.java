package ir.cydelor.jahadi;

import static ir.cydelor.jahadi.StandIn.click;
import static ir.cydelor.jahadi.StandIn.dashboard;
import static ir.cydelor.jahadi.StandIn.fresh;
import static ir.cydelor.jahadi.StandIn.member;
import static ir.cydelor.jahadi.StandIn.next;
import static ir.cydelor.jahadi.StandIn.open;
import static ir.cydelor.jahadi.StandIn.text;
import static ir.cydelor.jahadi.StandIn.toast;
import static ir.cydelor.jahadi.StandIn.type;
import static ir.cydelor.jahadi.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.Store;
import ir.cydelor.jahadi.view.DashboardActivity;
import ir.cydelor.jahadi.view.VoteActivity;

/** Job 9: votes against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    @Test
    public void aMemberVotesAndTheVoteIsNoLongerOpen() throws Exception {
        ApiServer server = fresh();
        Store.Member member = member("09126666661");
        VoteActivity vote = votes(dashboard());
        // The default data gives this member two open votes, shown as "1 - 2"; after voting, the
        // count reads "1 - 1" with the next vote's title.
        assertEquals("1 - 2", text(vote, R.id.vote_count));
        assertEquals("زمان جلسه ماهانه خیرین", text(vote, R.id.vote_title));

        // The option at list position 1 is recorded as option "12" of vote "1", so the ballot
        // stores the option's id rather than its position.
        choose(vote, 1);
        type(vote, R.id.vote_description_et, "بعد از ظهر");
        click(vote, R.id.save_vote);
        // This toast comes only after the server's answer, so it is awaited rather than asserted.
        waitFor("the vote to be recorded", () -> "نظر شما با موفقیت ثبت شد".equals(toast()));
        Store.Ballot ballot = server.store.ballots.get(0);
        assertEquals(member.id + " 1 12 بعد از ظهر", ballot.member + " " + ballot.vote + " " + ballot.option + " " + ballot.text);

        click(vote, R.id.ic_back);
        // Returning to the dashboard and reopening the screen reloads the open votes, so the cast
        // vote is gone.
        vote = votes(next(vote, DashboardActivity.class));
        assertEquals("1 - 1", text(vote, R.id.vote_count));
        assertEquals("کمک های فصل سرما", text(vote, R.id.vote_title));
    }

    @Test
    public void aVoteNeedsAnOptionAndIsRecordedOnce() throws Exception {
        ApiServer server = fresh();
        member("09126666662");
        VoteActivity vote = loaded(open(VoteActivity.class, null));

        // No option is chosen yet, so the refusal is asserted at once, with no wait.
        click(vote, R.id.save_vote);
        assertEquals("لطفا یک گزینه را انتخاب کنید", toast());

        choose(vote, 0);
        click(vote, R.id.save_vote);
        waitFor("the vote to be recorded", () -> "نظر شما با موفقیت ثبت شد".equals(toast()));
        // The same vote is saved again; the server refuses it, so only one ballot is stored.
        click(vote, R.id.save_vote);
        waitFor("the second vote to be refused", () -> "شما قبلا در این نظرسنجی شرکت کرده اید".equals(toast()));
        assertEquals(1, server.store.ballots.size());
    }

    @Test
    public void noOpenVoteLeavesTheScreenEmpty() throws Exception {
        // The callback empties the data's votes list, so the member has no open vote.
        fresh(data -> data.put("votes", new JSONArray()));
        member("09126666663");
        VoteActivity vote = open(VoteActivity.class, null);
        // With nothing to show, both the progress bar and the rl_hide view end up gone.
        waitFor("the empty list", () -> vote.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && vote.findViewById(R.id.rl_hide).getVisibility() == View.GONE);
    }

    /** Taps the dashboard's vote button once the member's open votes are known. */
    private static VoteActivity votes(DashboardActivity dashboard) throws Exception {
        waitFor("the vote button", () -> dashboard.findViewById(R.id.vote_btn).getVisibility() == View.VISIBLE);
        click(dashboard, R.id.vote_btn);
        return loaded(next(dashboard, VoteActivity.class));
    }

    private static VoteActivity loaded(VoteActivity vote) throws Exception {
        // An adapter on the options list means the votes have arrived.
        waitFor("the votes", () -> ((RecyclerView) vote.findViewById(R.id.recycler_options)).getAdapter() != null);
        return vote;
    }

    private static void choose(VoteActivity vote, int option) {
        RecyclerView options = vote.findViewById(R.id.recycler_options);
        options.measure(0, 0);
        // A manual layout makes the list bind view holders for its rows; without it the lookup
        // below gives null.
        options.layout(0, 0, 1000, 1000);
        // The click goes to the row's radio button, not to the row itself.
        options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.radio_option).performClick();
    }
}
