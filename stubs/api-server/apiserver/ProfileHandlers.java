/*
 * Part of the API server stand-in (see ApiServer): the member's profile (read, save, picture) and
 * the members they invited.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ProfileHandlers {

    static void register(ApiServer server) {
        server.on("user_information", true, (store, request, member) -> ApiServer.ok()
                .put("id", member.id)
                .put("name", member.name)
                .put("phone", member.phone)
                .put("mail", member.mail)
                .put("national_code", member.nationalCode)
                .put("gender", member.gender)
                .put("state", member.state)
                .put("city", member.city)
                .put("address", member.address)
                .put("postal", member.postal)
                .put("anonymous", member.anonymous)
                .put("img_name", member.imgName)
                .put("img_ext", member.imgExt)
                .put("type", member.type)
                .put("monthly_status", member.monthlyStatus)
                .put("monthly_cost", member.monthlyCost)
                .put("monthly_full", member.monthlyFull)
                .put("visit", member.visit));

        // The req_type is spelled as the app sends it.
        server.on("user_informaition_save", true, (store, request, member) -> {
            String name = request.optString("name").trim();
            if (name.isEmpty())
                throw new ApiServer.ApiError("0305", "نام کاربری نمی تواند خالی باشد");
            String state = request.optString("state"), city = request.optString("city");
            store.checkPlace(state, city);
            String gender = request.optString("gender", "0");
            member.name = name;
            member.gender = gender.equals("1") || gender.equals("2") ? gender : "0";
            member.state = state;
            member.city = city;
            member.anonymous = request.optString("anonymous").equals("1") ? "1" : "0";
            return ApiServer.ok();
        });

        // The picture comes as a base64 JPEG; it is kept under a new name, served at
        // /assets/files/name.ext.
        server.on("user_image_save", true, (store, request, member) -> {
            member.imgName = store.addFile(Store.jpeg(request.optString("image")), "jpg");
            member.imgExt = "jpg";
            return ApiServer.ok().put("img_name", member.imgName).put("img_ext", member.imgExt);
        });

        // The members that "user" invited, newest first, with the counts of the whole tree below
        // them: invite_count (invited directly), all_invite_count (everyone below) and
        // all_invite_help (what everyone below has paid).
        server.on("user_invite_list", true, (store, request, member) -> {
            List<Store.Member> invited = new ArrayList<>();
            int all = 0;
            long allHelp = 0;
            for (Store.Member other : store.members.values()) {
                if (member.id.equals(other.inviter))
                    invited.add(other);
                if (store.invitedBy(other, member)) {
                    all++;
                    allHelp += store.helpTotal(other, true);
                }
            }
            Collections.reverse(invited);
            JSONArray rows = new JSONArray();
            for (Store.Member other : invited) {
                JSONObject fields = store.memberFields(new JSONObject(), other);
                rows.put(new JSONObject(fields, new String[]{"id", "name", "level", "total_payment", "invite_count", "img_name", "img_ext"})
                        .put("date", other.joined));
            }
            return ApiServer.page(rows, request)
                    .put("invite_count", String.valueOf(invited.size()))
                    .put("all_invite_count", String.valueOf(all))
                    .put("all_invite_help", String.valueOf(allHelp));
        });
    }
}
