/*
 * Part of the API server stand-in (see ApiServer): the dashboard's totals, a member's help list
 * and the access check of the drawer's entries.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class DashboardHandlers {

    static void register(ApiServer server) {
        server.on("dashboard_statistic", true, (store, request, member) ->
                store.memberFields(ApiServer.ok(), member)
                        .put("help_total", String.valueOf(store.helpTotal(member, false)))
                        .put("payment_total", String.valueOf(store.helpTotal(member, true))));

        // "invited" is "0" for the member's own helps, or the id of a member in their invite tree.
        server.on("user_help_list", true, (store, request, member) -> {
            Store.Member whose = member;
            String invited = request.optString("invited", "0");
            if (!invited.equals("0")) {
                whose = store.members.get(invited);
                if (whose == null || !store.invitedBy(whose, member))
                    throw new ApiServer.ApiError("0302", "این کاربر از دعوت شدگان شما نیست");
            }
            List<Store.Help> helps = store.helpsOf(whose);
            // newest first
            java.util.Collections.reverse(helps);
            JSONArray rows = new JSONArray();
            for (Store.Help help : helps) {
                JSONObject category = store.category(help.category);
                rows.put(new JSONObject()
                        .put("id", help.id)
                        .put("title", category.getString("title"))
                        .put("icon", category.getString("icon"))
                        .put("amount", help.amount)
                        .put("type", Store.HELP_TYPES.get(help.type))
                        .put("status", help.type.equals("1") ? (help.paid ? "پرداخت شده" : "پرداخت نشده") : "ثبت شده")
                        .put("description", help.description)
                        .put("url", help.paid ? "" : Store.payUrl(help))
                        .put("date", help.date));
            }
            return ApiServer.page(rows, request);
        });

        // Visiting families needs a name in the profile; a member may propose a family once they
        // have asked for a visit, and an institute adds families itself.
        server.on("check_access_menu", true, (store, request, member) -> {
            boolean institute = member.type.equals("2");
            boolean visit = !member.name.isEmpty();
            boolean addPeople = institute || member.visit.equals("1");
            return ApiServer.ok()
                    .put("visit_status", member.visit)
                    .put("visit", visit ? "1" : "0")
                    .put("visit_message", visit ? "" : "برای درخواست بازدید، ابتدا نام خود را در پروفایل ثبت کنید")
                    .put("add_people", addPeople ? "1" : "0")
                    .put("add_people_message", addPeople ? "" : "برای معرفی خانواده، ابتدا درخواست بازدید ثبت کنید");
        });
    }
}
