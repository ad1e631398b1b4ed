/*
 * Part of the API server stand-in (see ApiServer): a member's support tickets and their messages.
 * It has no support staff: answers from support come only from a test's own call to the Store.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

class TicketHandlers {

    static void register(ApiServer server) {
        // The member's tickets, newest first, each with its last message.
        server.on("ticket_list", true, (store, request, member) -> {
            List<Store.Ticket> tickets = store.ticketsOf(member);
            Collections.reverse(tickets);
            JSONArray rows = new JSONArray();
            for (Store.Ticket ticket : tickets) {
                Store.Message last = ticket.messages.get(ticket.messages.size() - 1);
                rows.put(new JSONObject()
                        .put("id", ticket.id)
                        .put("title", ticket.title)
                        .put("status", last.staff ? "پاسخ داده شده" : "در انتظار پاسخ")
                        .put("text", last.text)
                        .put("date", last.date));
            }
            return ApiServer.page(rows, request);
        });

        server.on("ticket_add", true, (store, request, member) -> {
            if (request.optString("title").trim().isEmpty())
                throw new ApiServer.ApiError("0601", "لطفا عنوان پیام را وارد کنید.");
            if (!store.department(request.optString("department")))
                throw new ApiServer.ApiError("0602", "لطفا بخش مورد نظر خود را انتخاب کنید");
            String text = text(request);
            Store.Ticket ticket = store.addTicket(member, request.optString("title"), request.optString("department"));
            store.addMessage(ticket, name(member), text, false);
            return ApiServer.ok().put("id", ticket.id);
        });

        // The ticket's messages, newest first, in result_count / result_table; reading them marks
        // the answers from support as seen.
        server.on("ticket", false, (store, request, member) -> {
            Store.Ticket ticket = ticket(store, request);
            JSONArray rows = new JSONArray();
            for (int i = ticket.messages.size() - 1; i >= 0; i--) {
                Store.Message message = ticket.messages.get(i);
                rows.put(new JSONObject()
                        .put("name", message.name)
                        .put("text", message.text)
                        .put("date", message.date)
                        .put("seen", message.seen ? "1" : "0"));
                if (message.staff)
                    message.seen = true;
            }
            JSONObject page = ApiServer.page(rows, request);
            return ApiServer.ok()
                    .put("result_count", page.get("res_count"))
                    .put("result_table", page.get("res_table"))
                    .put("page_count", page.get("page_count"));
        });

        // The answer's date is the day alone (yyyymmdd), as getTicketSend reads it.
        server.on("ticket_send", false, (store, request, member) -> {
            Store.Ticket ticket = ticket(store, request);
            Store.Message message = store.addMessage(ticket, name(store.members.get(ticket.member)), text(request), false);
            return ApiServer.ok()
                    .put("name", message.name)
                    .put("text", message.text)
                    .put("date", message.date.substring(0, 8));
        });
    }

    /** "ticket" and "ticket_send" name the member in "id" and their ticket in "ticket". */
    private static Store.Ticket ticket(Store store, JSONObject request) throws ApiServer.ApiError {
        Store.Member member = store.checkMember(request.optString("id"));
        for (Store.Ticket ticket : store.ticketsOf(member)) {
            if (ticket.id.equals(request.optString("ticket")))
                return ticket;
        }
        throw new ApiServer.ApiError("0603", "تیکت یافت نشد");
    }

    private static String text(JSONObject request) throws ApiServer.ApiError {
        if (request.optString("text").trim().isEmpty())
            throw new ApiServer.ApiError("0604", "لطفا متن پیام را وارد کنید.");
        return request.optString("text");
    }

    /** The member's name in the messages, their phone while they have given no name. */
    private static String name(Store.Member member) {
        return member.name.isEmpty() ? member.phone : member.name;
    }
}
