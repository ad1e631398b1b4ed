/*
 * Part of the API server stand-in (see ApiServer): the votes from the data file, open to a member
 * until they have voted in them, and a member's vote, recorded once.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

class VoteHandlers {

    static void register(ApiServer server) {
        server.on("user_vote_list", true, (store, request, member) -> ApiServer.table(store.openVotes(member)));

        server.on("user_vote_do", true, (store, request, member) -> {
            JSONObject vote = store.vote(request.optString("id"));
            if (vote == null)
                throw new ApiServer.ApiError("0501", "نظرسنجی یافت نشد");
            if (store.voted(member, vote.getString("id")))
                throw new ApiServer.ApiError("0502", "شما قبلا در این نظرسنجی شرکت کرده اید");
            String option = request.optString("option");
            JSONArray options = vote.getJSONArray("options");
            boolean known = false;
            for (int i = 0; i < options.length(); i++)
                known |= options.getJSONObject(i).getString("id").equals(option);
            if (!known)
                throw new ApiServer.ApiError("0503", "لطفا یک گزینه را انتخاب کنید");
            store.ballots.add(new Store.Ballot(vote.getString("id"), member.id, option, request.optString("text")));
            return ApiServer.ok();
        });
    }
}
