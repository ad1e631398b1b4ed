/*
 * Part of the API server stand-in (see ApiServer): the reports. Deposits are what members gave
 * (their paid helps), withdrawals the charity's payouts to families (the data file's payments).
 * This month's totals per fund (top-level category), this month's best members, both lists paged,
 * and the date each list last changed.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ReportHandlers {

    static void register(ApiServer server) {
        server.on("total_statistic", true, (store, request, member) -> {
            String[] month = Store.month();
            JSONArray rows = new JSONArray();
            for (int i = 0; i < store.categories.length(); i++) {
                JSONObject fund = store.categories.getJSONObject(i);
                if (!fund.getString("parent").equals("0"))
                    continue;
                long helps = 0, payments = 0;
                for (Store.Help help : store.deposits()) {
                    if (inMonth(help.date, month) && inFund(store, help.category, fund))
                        helps += Long.parseLong(help.amount);
                }
                for (JSONObject payment : payments(store)) {
                    if (inMonth(payment.getString("date"), month) && inFund(store, payment.getString("category"), fund))
                        payments += Long.parseLong(payment.getString("amount"));
                }
                rows.put(new JSONObject()
                        .put("title", fund.getString("title"))
                        .put("icon", fund.getString("icon"))
                        .put("help_total", String.valueOf(helps))
                        .put("payment_total", String.valueOf(payments)));
            }
            return ApiServer.table(rows).put("date_star", month[0]).put("date_end", month[1]);
        });

        // The members who gave this month, most first; "date" is the day of their last deposit.
        server.on("total_best_user", true, (store, request, member) -> {
            String[] month = Store.month();
            Map<Store.Member, Long> given = new LinkedHashMap<>();
            Map<Store.Member, String> last = new LinkedHashMap<>();
            for (Store.Help help : store.deposits()) {
                Store.Member giver = store.members.get(help.member);
                if (giver == null || !inMonth(help.date, month))
                    continue;
                given.merge(giver, Long.parseLong(help.amount), Long::sum);
                last.merge(giver, help.date, ReportHandlers::later);
            }
            List<Store.Member> ranked = new ArrayList<>(given.keySet());
            ranked.sort((a, b) -> Long.compare(given.get(b), given.get(a)));
            JSONArray rows = new JSONArray();
            for (Store.Member giver : ranked) {
                rows.put(new JSONObject()
                        .put("id", giver.id)
                        .put("name", Store.shownName(giver))
                        .put("date", last.get(giver))
                        .put("level", store.level(giver))
                        .put("total_payment", String.valueOf(given.get(giver)))
                        .put("invite_count", String.valueOf(store.inviteCount(giver))));
            }
            return ApiServer.table(rows).put("date_star", month[0]).put("date_end", month[1]);
        });

        // newest first
        server.on("total_help_list", true, (store, request, member) -> {
            List<Store.Help> deposits = store.deposits();
            Collections.reverse(deposits);
            JSONArray rows = new JSONArray();
            for (Store.Help help : deposits) {
                JSONObject category = store.category(help.category);
                Store.Member giver = store.members.get(help.member);
                rows.put(new JSONObject()
                        .put("id", help.id)
                        .put("title", category.getString("title"))
                        .put("icon", category.getString("icon"))
                        .put("name", giver != null ? Store.shownName(giver) : "")
                        .put("amount", help.amount)
                        .put("date", help.date)
                        .put("type", Store.HELP_TYPES.get(help.type))
                        .put("status", help.type.equals("1") ? "پرداخت شده" : "ثبت شده")
                        .put("description", help.description));
            }
            return ApiServer.page(rows, request);
        });

        // newest first; "category" is the fund the payout came from
        server.on("total_pay_list", true, (store, request, member) -> {
            List<JSONObject> payments = payments(store);
            payments.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            JSONArray rows = new JSONArray();
            for (JSONObject payment : payments) {
                JSONObject category = store.category(payment.getString("category"));
                rows.put(new JSONObject()
                        .put("id", payment.getString("id"))
                        .put("title", category.getString("title"))
                        .put("icon", category.getString("icon"))
                        .put("category", store.fund(payment.getString("category")).getString("title"))
                        .put("amount", payment.getString("amount"))
                        .put("date", payment.getString("date"))
                        .put("type", Store.HELP_TYPES.get(category.optString("type")))
                        .put("description", payment.getString("description"))
                        .put("images", payment.getJSONArray("images"))
                        .put("peoples", payment.getJSONArray("peoples")));
            }
            return ApiServer.page(rows, request);
        });

        // The day each list last had a new row: "help" the deposits, "pay" the payouts.
        server.on("change_statestic", true, (store, request, member) -> {
            String help = "", pay = "";
            for (Store.Help deposit : store.deposits())
                help = later(help, deposit.date);
            for (JSONObject payment : payments(store))
                pay = later(pay, payment.getString("date"));
            return ApiServer.table(new JSONArray()
                    .put(new JSONObject().put("type", "help").put("date", help.isEmpty() ? "" : help + "000000"))
                    .put(new JSONObject().put("type", "pay").put("date", pay.isEmpty() ? "" : pay + "000000")));
        });
    }

    private static boolean inMonth(String date, String[] month) {
        return date.compareTo(month[0]) >= 0 && date.compareTo(month[1]) <= 0;
    }

    private static boolean inFund(Store store, String category, JSONObject fund) throws JSONException {
        return store.fund(category).optString("id").equals(fund.getString("id"));
    }

    private static String later(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private static List<JSONObject> payments(Store store) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < store.payments.length(); i++)
            list.add(store.payments.getJSONObject(i));
        return list;
    }
}
