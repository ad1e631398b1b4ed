/*
 * Part of the API server stand-in (see ApiServer): the token, the start-up lookup lists, and
 * sign-in / registration by phone.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

class AccountHandlers {

    static void register(ApiServer server) {
        server.on("login", false, (store, request, member) -> {
            if (!store.settings.getString("username").equals(request.optString("username"))
                    || !store.settings.getString("password").equals(request.optString("password")))
                throw new ApiServer.ApiError("0001", "نام کاربری یا رمز عبور نادرست است");
            return ApiServer.ok().put("token", store.newToken());
        });

        server.on("change", false, (store, request, member) -> {
            JSONArray rows = new JSONArray();
            for (Iterator<String> types = store.changes.keys(); types.hasNext(); ) {
                String type = types.next();
                rows.put(new JSONObject().put("type", type).put("date", store.changes.getString(type)));
            }
            return ApiServer.table(rows);
        });
        server.on("state_list", false, (store, request, member) -> ApiServer.table(store.states));
        server.on("city_list", false, (store, request, member) -> ApiServer.table(store.cities));
        server.on("category_list", false, (store, request, member) -> ApiServer.table(store.categories));
        server.on("department_list", false, (store, request, member) -> ApiServer.table(store.departments));

        // A known phone signs in, a new one becomes a member; both get a fresh SMS code, which
        // the app compares itself (no SMS is sent).
        server.on("register_login", false, (store, request, member) -> {
            String phone = request.optString("phone").trim();
            String inviter = request.optString("inviter").trim();
            Store.Member known = store.memberByPhone(phone);
            String job = "login";
            if (known == null) {
                if (!inviter.isEmpty() && !store.members.containsKey(inviter))
                    throw new ApiServer.ApiError("0104", "کد معرف نامعتبر است");
                known = store.addMember(phone, inviter);
                job = "register";
            } else if (known.blocked) {
                throw new ApiServer.ApiError("0103", "حساب کاربری شما مسدود شده است");
            }
            String code = Store.activationCode();
            store.sms.put(phone, code);
            return store.memberFields(ApiServer.ok(), known)
                    .put("job", job)
                    .put("activation_code", code);
        });

        server.on("register_address", true, (store, request, member) -> {
            member.state = request.optString("state");
            member.city = request.optString("city");
            return ApiServer.ok();
        });
    }
}
