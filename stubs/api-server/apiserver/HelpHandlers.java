/*
 * Part of the API server stand-in (see ApiServer): recording a help, the monthly help request and
 * the member's reminders.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

class HelpHandlers {

    static void register(ApiServer server) {
        // An online help (type "1") answers the address of its payment page; the others count as given.
        server.on("user_add_help", true, (store, request, member) -> {
            String type = request.optString("type");
            String category = request.optString("category");
            if (!store.category(category).optString("type").equals(type))
                throw new ApiServer.ApiError("0701", "دسته بندی نامعتبر است");
            Store.Help help = store.addHelp(member, category, type, amount(request.optString("amount")), request.optString("description"));
            help.sendType = request.optString("send_type");
            help.sendTime = request.optString("send_time");
            help.state = request.optString("state");
            help.city = request.optString("city");
            help.address = request.optString("address");
            return ApiServer.ok().put("id", help.id).put("url", help.paid ? "" : Store.payUrl(help));
        });

        // A cost of "0" (the screen's cancel) ends the monthly request.
        server.on("request_monthly", true, (store, request, member) -> {
            member.monthlyCost = amount(request.optString("cost"));
            member.monthlyStatus = member.monthlyCost.equals("0") ? "0" : "1";
            member.monthlyFull = request.optString("full").equals("1") ? "1" : "0";
            return ApiServer.ok();
        });

        server.on("user_reminder_list", true, (store, request, member) -> {
            JSONArray rows = new JSONArray();
            for (Store.Reminder reminder : store.remindersOf(member)) {
                JSONObject category = store.category(reminder.category);
                rows.put(new JSONObject()
                        .put("id", reminder.id)
                        .put("category_id", reminder.category)
                        .put("category", category.getString("title"))
                        .put("icon", category.getString("icon"))
                        .put("amount", reminder.amount)
                        .put("date", reminder.day));
            }
            return ApiServer.table(rows);
        });

        // Id "0" adds a reminder; another id is one of the member's reminders, which an amount of
        // "0" deletes and any other amount edits (an edit sends no category and keeps its own).
        server.on("user_add_reminder", true, (store, request, member) -> {
            String id = request.optString("id");
            String amount = amount(request.optString("amount"));
            String day = request.optString("day");
            Store.Reminder reminder = null;
            for (Store.Reminder own : store.remindersOf(member)) {
                if (own.id.equals(id))
                    reminder = own;
            }
            if (!id.equals("0") && reminder == null)
                throw new ApiServer.ApiError("0801", "یادآور یافت نشد");
            if (amount.equals("0")) {
                store.reminders.remove(reminder);
                return ApiServer.ok();
            }
            if (!day.matches("[1-9]|[12][0-9]|3[01]"))
                throw new ApiServer.ApiError("0802", "روز یادآور نامعتبر است");
            if (reminder != null) {
                reminder.amount = amount;
                reminder.day = day;
            } else {
                String category = request.optString("category");
                if (store.category(category).optString("type").isEmpty())
                    throw new ApiServer.ApiError("0701", "دسته بندی نامعتبر است");
                store.addReminder(member, category, amount, day);
            }
            return ApiServer.ok();
        });
    }

    /** The amount sent, a whole number of toman. */
    private static String amount(String sent) throws ApiServer.ApiError {
        String amount = sent.trim();
        if (!amount.matches("[0-9]{1,12}"))
            throw new ApiServer.ApiError("0702", "مبلغ نامعتبر است");
        return String.valueOf(Long.parseLong(amount));
    }
}
