/*
 * Part of the API server stand-in (see ApiServer): families. An institute adds, edits and lists
 * the families it covers and forwards one to another institute (by its code, the institute's
 * member id), which accepts or refuses it; a member who asked for a visit proposes families, which
 * wait for an institute; a search by national code tells whether and how a family is covered.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PeopleHandlers {

    static void register(ApiServer server) {
        server.on("people_add", true, (store, request, member) -> {
            if (!member.type.equals("2"))
                throw new ApiServer.ApiError("0401", "تنها موسسه ها خانواده ثبت می کنند");
            return save(store, request, member);
        });

        // the same rule as check_access_menu's add_people for a member
        server.on("request_add_people", true, (store, request, member) -> {
            if (!member.visit.equals("1"))
                throw new ApiServer.ApiError("0401", "برای معرفی خانواده، ابتدا درخواست بازدید ثبت کنید");
            return save(store, request, member);
        });

        // "forward" "1" lists the families forwarded to this institute, "0" its own; count_forward
        // tells the list whether there are forwards to show.
        server.on("people_list", true, (store, request, member) -> {
            boolean forwarded = request.optString("forward").equals("1");
            JSONArray rows = new JSONArray();
            int forwards = 0;
            for (Store.Family family : store.families.values()) {
                if (family.forward.equals(member.id))
                    forwards++;
                if (forwarded ? family.forward.equals(member.id) : family.owner.equals(member.id))
                    rows.put(store.familyRow(family));
            }
            return ApiServer.page(rows, request).put("count_forward", String.valueOf(forwards));
        });

        // "id" is the national code typed in; the answer is the line the screen shows.
        server.on("people_search", true, (store, request, member) -> {
            Store.Family family = store.familyByNationalCode(request.optString("id").trim());
            if (family == null)
                throw new ApiServer.ApiError("0402", "خانواده ای با این کد ملی ثبت نشده است");
            return ApiServer.ok().put("result", family.name + "، کد ملی " + family.nationalCode + ": " + store.familyStatus(family));
        });

        // "id" is the family's national code, "forward" the code of the institute it goes to.
        server.on("people_forward", true, (store, request, member) -> {
            Store.Family family = store.familyByNationalCode(request.optString("id").trim());
            if (family == null || !family.owner.equals(member.id))
                throw new ApiServer.ApiError("0402", "خانواده ای با این کد ملی در لیست شما نیست");
            Store.Member to = store.members.get(request.optString("forward").trim());
            if (to == null || !to.type.equals("2") || to == member)
                throw new ApiServer.ApiError("0405", "کد موسسه مقصد نامعتبر است");
            family.forward = to.id;
            return ApiServer.ok();
        });

        // Accepting moves the family to this institute; refusing leaves it where it was.
        server.on("people_forward_accept", true, (store, request, member) -> {
            Store.Family family = store.families.get(request.optString("id"));
            if (family == null || !family.forward.equals(member.id))
                throw new ApiServer.ApiError("0402", "این خانواده به شما منتقل نشده است");
            if (request.optString("accept").equals("1"))
                family.owner = member.id;
            family.forward = "";
            return ApiServer.ok();
        });

        // "visit" "1" asks for a visit, "0" cancels it; check_access_menu and the dashboard read it.
        server.on("request_visit", true, (store, request, member) -> {
            member.visit = request.optString("visit").equals("1") ? "1" : "0";
            return ApiServer.ok();
        });
    }

    /** Adds a family (id "0") or edits one of the member's own, from the form's fields. */
    private static JSONObject save(Store store, JSONObject request, Store.Member member) throws ApiServer.ApiError, JSONException {
        String id = request.optString("id", "0");
        Store.Family family = store.families.get(id);
        if (!id.equals("0") && (family == null || !family.owner.equals(member.id)))
            throw new ApiServer.ApiError("0402", "خانواده یافت نشد");
        String nationalCode = request.optString("national_code").trim();
        if (request.optString("name").trim().isEmpty() || nationalCode.isEmpty())
            throw new ApiServer.ApiError("0403", "نام و کد ملی خانواده را وارد کنید");
        Store.Family same = store.familyByNationalCode(nationalCode);
        if (same != null && same != family)
            throw new ApiServer.ApiError("0404", "خانواده ای با این کد ملی قبلا ثبت شده است");
        if (family == null)
            family = store.addFamily(member);
        family.name = request.optString("name").trim();
        family.nationalCode = nationalCode;
        family.state = request.optString("state");
        family.city = request.optString("city");
        family.address = request.optString("address");
        family.postal = request.optString("postal");
        family.phone = request.optString("phone");
        family.mobile = request.optString("mobile");
        family.gender = request.optString("gender", "0");
        family.haveStudent = request.optString("have_student", "0");
        family.haveNoParent = request.optString("have_no_parent", "0");
        family.haveDisability = request.optString("have_disability", "0");
        family.haveJustWoman = request.optString("have_just_woman", "0");
        return ApiServer.ok();
    }
}
