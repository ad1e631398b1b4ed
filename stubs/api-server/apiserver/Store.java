/*
 * Part of the API server stand-in (see ApiServer): everything it holds. The lookup data comes from
 * the data file; members, tokens and what they record live in memory for as long as it runs.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

public class Store {

    public static class Member {
        public final String id, phone;
        public String name = "", mail = "", nationalCode = "", gender = "0", state = "0", city = "0",
                address = "", postal = "", anonymous = "0", imgName = "", imgExt = "";
        /** "1" a member, "2" an institute. */
        public String type = "1";
        public String visit = "0", monthlyStatus = "0", monthlyCost = "0", monthlyFull = "0";
        public final String inviter;
        public boolean blocked;

        Member(String id, String phone, String inviter) {
            this.id = id;
            this.phone = phone;
            this.inviter = inviter;
        }

        /** The day the member joined, as yyyymmdd in the Persian calendar. */
        public String joined = today();
    }

    /** One help a member recorded. */
    public static class Help {
        public final String id, member, category, type, amount, description, date;
        /** Online (type "1") helps are paid through the payment page; the others count as given. */
        public boolean paid;

        Help(String id, String member, String category, String type, String amount, String description, String date) {
            this.id = id;
            this.member = member;
            this.category = category;
            this.type = type;
            this.amount = amount;
            this.description = description;
            this.date = date;
        }
    }

    static final Map<String, String> HELP_TYPES = Map.of("1", "نقدی", "2", "غیر نقدی", "3", "خدمات");

    private static final SecureRandom RANDOM = new SecureRandom();

    final JSONObject settings, changes, pages;
    final JSONArray states, cities, categories, departments;
    /** Token to the time it expires. */
    final Map<String, Long> tokens = new HashMap<>();
    public final Map<String, Member> members = new LinkedHashMap<>();
    /** The last SMS code given for each phone: what that phone would have received. */
    public final Map<String, String> sms = new HashMap<>();
    /** Stored pictures by "name.ext". */
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Help> helps = new ArrayList<>();
    private int nextMember = 1001, nextHelp = 1;

    Store(JSONObject data) throws JSONException {
        settings = data.getJSONObject("settings");
        changes = data.getJSONObject("changes");
        pages = data.optJSONObject("pages") != null ? data.getJSONObject("pages") : new JSONObject();
        states = data.getJSONArray("states");
        cities = data.getJSONArray("cities");
        categories = data.getJSONArray("categories");
        departments = data.getJSONArray("departments");
    }

    String newToken() {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        tokens.put(token, System.currentTimeMillis() + settings.optLong("token_minutes", 60) * 60_000);
        return token;
    }

    void checkToken(String token) throws ApiServer.ApiError {
        Long expires = tokens.get(token);
        if (expires == null)
            throw new ApiServer.ApiError("0003", "توکن نامعتبر است");
        if (expires < System.currentTimeMillis())
            throw new ApiServer.ApiError("0004", "توکن منقضی شده است");
    }

    /** Ends every token, as their time running out would. */
    public void expireTokens() {
        tokens.replaceAll((token, expires) -> 0L);
    }

    Member checkMember(String id) throws ApiServer.ApiError {
        Member member = members.get(id);
        if (member == null)
            throw new ApiServer.ApiError("0301", "کاربر یافت نشد");
        if (member.blocked)
            throw new ApiServer.ApiError("0103", "حساب کاربری شما مسدود شده است");
        return member;
    }

    Member memberByPhone(String phone) {
        for (Member member : members.values()) {
            if (member.phone.equals(phone))
                return member;
        }
        return null;
    }

    public Member addMember(String phone, String inviter) {
        Member member = new Member(String.valueOf(nextMember++), phone, inviter);
        members.put(member.id, member);
        return member;
    }

    static String activationCode() {
        return String.valueOf(10000 + RANDOM.nextInt(90000));
    }

    public Help addHelp(Member member, String category, String type, String amount, String description) {
        Help help = new Help(String.valueOf(nextHelp++), member.id, category, type, amount, description, today());
        help.paid = !type.equals("1");
        helps.add(help);
        return help;
    }

    List<Help> helpsOf(Member member) {
        List<Help> list = new ArrayList<>();
        for (Help help : helps) {
            if (help.member.equals(member.id))
                list.add(help);
        }
        return list;
    }

    /** The sum of the amounts of the member's helps, all of them or the paid ones. */
    long helpTotal(Member member, boolean paidOnly) {
        long total = 0;
        for (Help help : helpsOf(member)) {
            if (help.paid || !paidOnly)
                total += Long.parseLong(help.amount);
        }
        return total;
    }

    /** Today's date in the Persian calendar, as yyyymmdd. */
    static String today() {
        int[] date = PersianDatePickerDialog.today();
        return String.format("%04d%02d%02d", date[0], date[1], date[2]);
    }

    JSONObject category(String id) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(id))
                return categories.getJSONObject(i);
        }
        return new JSONObject().put("title", "").put("icon", "");
    }

    /** The payment page of an online help, on the app's host. */
    static String payUrl(Help help) {
        return "http://api-host.example/pay/" + help.id + "/";
    }

    /** Whether the member was invited by the inviter, directly or through the members they invited. */
    boolean invitedBy(Member member, Member inviter) {
        for (Member up = members.get(member.inviter); up != null; up = members.get(up.inviter)) {
            if (up == inviter)
                return true;
            if (up == member)
                return false;
        }
        return false;
    }

    int inviteCount(Member member) {
        int count = 0;
        for (Member other : members.values()) {
            if (member.id.equals(other.inviter))
                count++;
        }
        return count;
    }

    /** The member block that register_login and dashboard_statistic answer with. */
    JSONObject memberFields(JSONObject answer, Member member) throws JSONException {
        return answer.put("id", member.id)
                .put("name", member.name)
                .put("phone", member.phone)
                .put("level", String.valueOf(1 + helpTotal(member, true) / 1_000_000))
                .put("total_payment", String.valueOf(helpTotal(member, true)))
                .put("invite_count", String.valueOf(inviteCount(member)))
                .put("vote_count", "0")
                .put("img_name", member.imgName)
                .put("img_ext", member.imgExt)
                .put("type", member.type)
                .put("visit", member.visit)
                .put("have_ticket", "0")
                .put("monthly_status", member.monthlyStatus)
                .put("monthly_cost", member.monthlyCost)
                .put("monthly_full", member.monthlyFull);
    }

    /** The site's pages by their first path segment, or null. */
    String page(String path) {
        String name = path.replaceAll("^/+|/+$", "");
        return pages.has(name) ? pages.optString(name) : null;
    }

    /**
     * Keeps a picture under a new name and returns that name (served as name.ext). Names are random
     * rather than counted, as the app keeps a copy of each picture it loaded under its name.
     */
    String addFile(byte[] bytes, String ext) {
        String name = "img" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        files.put(name + "." + ext, bytes);
        return name;
    }
}
