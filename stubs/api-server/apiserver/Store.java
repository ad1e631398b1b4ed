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

        /** The day the member joined, as yyyymmdd in the Persian calendar. */
        public String joined = today();

        Member(String id, String phone, String inviter) {
            this.id = id;
            this.phone = phone;
            this.inviter = inviter;
        }
    }

    /** One help a member recorded. */
    public static class Help {
        public final String id, member, category, type, amount, description, date;
        /** Online (type "1") helps are paid through the payment page; the others count as given. */
        public boolean paid;

        /** Delivery of a non-cash help: "1" by the member, "2" by the charity ("0" none), its date and place. */
        public String sendType = "0", sendTime = "0", state = "0", city = "0", address = "";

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
        votes = data.getJSONArray("votes");
        payments = data.getJSONArray("payments");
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
    public static String payUrl(Help help) {
        return "https://api-host.example/pay/" + help.id + "/";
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

    /** One level for every million toman the member has paid. */
    String level(Member member) {
        return String.valueOf(1 + helpTotal(member, true) / 1_000_000);
    }

    /** The member block that register_login and dashboard_statistic answer with. */
    JSONObject memberFields(JSONObject answer, Member member) throws JSONException {
        return answer.put("id", member.id)
                .put("name", member.name)
                .put("phone", member.phone)
                .put("level", level(member))
                .put("total_payment", String.valueOf(helpTotal(member, true)))
                .put("invite_count", String.valueOf(inviteCount(member)))
                .put("vote_count", String.valueOf(openVotes(member).length()))
                .put("img_name", member.imgName)
                .put("img_ext", member.imgExt)
                .put("type", member.type)
                .put("visit", member.visit)
                .put("have_ticket", unreadAnswer(member) ? "1" : "0")
                .put("monthly_status", member.monthlyStatus)
                .put("monthly_cost", member.monthlyCost)
                .put("monthly_full", member.monthlyFull);
    }

    /** The site's pages by their first path segment, the payment pages (pay/<help id>/), or null. */
    String page(String path) {
        String name = path.replaceAll("^/+|/+$", "");
        if (name.startsWith("pay/"))
            return payPage(name.substring("pay/".length()));
        return pages.has(name) ? pages.optString(name) : null;
    }

    /** A member's vote in one of the data file's votes: the option chosen and the text given. */
    public static class Ballot {
        public final String vote, member, option, text;

        Ballot(String vote, String member, String option, String text) {
            this.vote = vote;
            this.member = member;
            this.option = option;
            this.text = text;
        }
    }

    /** A member's support ticket to a department; its messages oldest first. */
    public static class Ticket {
        public final String id, member, title, department;
        public final List<Message> messages = new ArrayList<>();

        Ticket(String id, String member, String title, String department) {
            this.id = id;
            this.member = member;
            this.title = title;
            this.department = department;
        }
    }

    /** One message of a ticket, from the member or (staff) from support. */
    public static class Message {
        public final String name, text, date;
        public final boolean staff;
        /** Whether the other side has read it. */
        public boolean seen;

        Message(String name, String text, String date, boolean staff) {
            this.name = name;
            this.text = text;
            this.date = date;
            this.staff = staff;
        }
    }

    /** The votes from the data file, each with its options. */
    final JSONArray votes;
    public final List<Ballot> ballots = new ArrayList<>();
    public final List<Ticket> tickets = new ArrayList<>();
    private int nextTicket = 1;

    JSONObject vote(String id) throws JSONException {
        for (int i = 0; i < votes.length(); i++) {
            if (votes.getJSONObject(i).getString("id").equals(id))
                return votes.getJSONObject(i);
        }
        return null;
    }

    boolean voted(Member member, String vote) {
        for (Ballot ballot : ballots) {
            if (ballot.member.equals(member.id) && ballot.vote.equals(vote))
                return true;
        }
        return false;
    }

    /** The votes the member has not voted in yet. */
    JSONArray openVotes(Member member) throws JSONException {
        JSONArray open = new JSONArray();
        for (int i = 0; i < votes.length(); i++) {
            if (!voted(member, votes.getJSONObject(i).getString("id")))
                open.put(votes.getJSONObject(i));
        }
        return open;
    }

    boolean department(String id) throws JSONException {
        for (int i = 0; i < departments.length(); i++) {
            if (departments.getJSONObject(i).getString("id").equals(id))
                return true;
        }
        return false;
    }

    public Ticket addTicket(Member member, String title, String department) {
        Ticket ticket = new Ticket(String.valueOf(nextTicket++), member.id, title, department);
        tickets.add(ticket);
        return ticket;
    }

    public Message addMessage(Ticket ticket, String name, String text, boolean staff) {
        Message message = new Message(name, text, now(), staff);
        ticket.messages.add(message);
        return message;
    }

    List<Ticket> ticketsOf(Member member) {
        List<Ticket> list = new ArrayList<>();
        for (Ticket ticket : tickets) {
            if (ticket.member.equals(member.id))
                list.add(ticket);
        }
        return list;
    }

    /** Whether support has answered one of the member's tickets with a message not read yet. */
    boolean unreadAnswer(Member member) {
        for (Ticket ticket : ticketsOf(member)) {
            for (Message message : ticket.messages) {
                if (message.staff && !message.seen)
                    return true;
            }
        }
        return false;
    }

    /** Today's Persian date and the time, as yyyymmddHHMMSS. */
    static String now() {
        return today() + java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HHmmss"));
    }

    /** A family: covered by the institute that owns it, or asked for by the member who owns it. */
    public static class Family {
        public final String id;
        /** phone and mobile as the form sends them: phone is its mobile number, as a member's phone is. */
        public String owner, name = "", nationalCode = "", state = "0", city = "0", address = "", postal = "",
                phone = "", mobile = "", gender = "0", haveStudent = "0", haveNoParent = "0",
                haveDisability = "0", haveJustWoman = "0";
        /** The institute it is forwarded to, until that institute answers; "" when none. */
        public String forward = "";

        Family(String id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    public final Map<String, Family> families = new LinkedHashMap<>();
    private int nextFamily = 1;

    public Family addFamily(Member owner) {
        Family family = new Family(String.valueOf(nextFamily++), owner.id);
        families.put(family.id, family);
        return family;
    }

    Family familyByNationalCode(String nationalCode) {
        for (Family family : families.values()) {
            if (family.nationalCode.equals(nationalCode))
                return family;
        }
        return null;
    }

    /** A forward waits for its institute; a member's request waits for an institute to take it. */
    String familyStatus(Family family) {
        if (!family.forward.isEmpty())
            return "در انتظار انتقال";
        Member owner = members.get(family.owner);
        return owner != null && owner.type.equals("1") ? "در انتظار تایید" : "تحت پوشش";
    }

    /** A family as the lists give it (ListPeopleItem). */
    JSONObject familyRow(Family family) throws JSONException {
        return new JSONObject()
                .put("id", family.id)
                .put("name", family.name)
                .put("national_id", family.nationalCode)
                .put("state", family.state)
                .put("city", family.city)
                .put("address", family.address)
                .put("postal", family.postal)
                .put("phone", family.phone)
                .put("mobile", family.mobile)
                .put("gender", family.gender)
                .put("status", familyStatus(family))
                .put("have_student", family.haveStudent)
                .put("have_no_parent", family.haveNoParent)
                .put("have_disability", family.haveDisability)
                .put("have_just_woman", family.haveJustWoman);
    }

    /**
     * The payment page of an online help. Payment is a billing service: this page takes no
     * payment, it only tells whether the help has been paid (nothing in a run pays one).
     */
    String payPage(String id) {
        for (Help help : helps) {
            if (help.id.equals(id) && help.type.equals("1"))
                return "کمک شماره " + help.id + " به مبلغ " + help.amount + " تومان: " + (help.paid ? "پرداخت شده" : "پرداخت نشده");
        }
        return null;
    }

    /** A member's monthly reminder: the category, the amount and the day of the month. */
    public static class Reminder {
        public final String id, member, category;
        public String amount, day;

        Reminder(String id, String member, String category, String amount, String day) {
            this.id = id;
            this.member = member;
            this.category = category;
            this.amount = amount;
            this.day = day;
        }
    }

    public final List<Reminder> reminders = new ArrayList<>();
    private int nextReminder = 1;

    Reminder addReminder(Member member, String category, String amount, String day) {
        Reminder reminder = new Reminder(String.valueOf(nextReminder++), member.id, category, amount, day);
        reminders.add(reminder);
        return reminder;
    }

    List<Reminder> remindersOf(Member member) {
        List<Reminder> list = new ArrayList<>();
        for (Reminder reminder : reminders) {
            if (reminder.member.equals(member.id))
                list.add(reminder);
        }
        return list;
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

    /** A member's request to become an institute, with the institute's data and picture. */
    public static class Institute {
        /** date as yyyymmdd; imgName "NoImg2" is what the screens take for no picture. */
        public String name = "", date = "", licenseId = "", licenseFrom = "", head = "", phone = "",
                manager = "", managerPhone = "", state = "0", city = "0", address = "", text = "",
                imgName = "NoImg2", imgExt = "";
    }

    /** The requests by member id; an accepted one is its institute's information. */
    public final Map<String, Institute> institutes = new HashMap<>();

    /**
     * What support staff would do (nothing in a run does it): accepts the member's request, which
     * makes them an institute.
     */
    public void acceptInstitute(Member member) {
        if (institutes.containsKey(member.id))
            member.type = "2";
    }

    /** The line the screens show as the institute's code: its code once accepted, else whether a request waits. */
    String instituteStatus(Member member) {
        if (member.type.equals("2"))
            return member.id;
        return institutes.containsKey(member.id) ? "در انتظار تایید" : "";
    }

    /**
     * The charity's payouts to families, from the data file (no request records one): id,
     * category, amount, date, description, images (pictures in files) and peoples (anonymised
     * summaries of the families it went to).
     */
    final JSONArray payments;

    /** What members gave: their paid helps (the others wait for the payment page). */
    List<Help> deposits() {
        List<Help> list = new ArrayList<>();
        for (Help help : helps) {
            if (help.paid)
                list.add(help);
        }
        return list;
    }

    /** The top-level category (fund) a category belongs to. */
    JSONObject fund(String category) throws JSONException {
        JSONObject fund = category(category);
        while (!fund.optString("parent", "0").equals("0"))
            fund = category(fund.getString("parent"));
        return fund;
    }

    /** A member as lists show them to others: no name for those who chose to stay anonymous. */
    static String shownName(Member member) {
        return member.anonymous.equals("1") ? "ناشناس" : member.name;
    }

    /** The first and last day of this Persian month, as yyyymmdd. */
    static String[] month() {
        String today = today();
        int year = Integer.parseInt(today.substring(0, 4)), month = Integer.parseInt(today.substring(4, 6));
        int days = PersianDatePickerDialog.monthLength(year, month);
        return new String[]{today.substring(0, 6) + "01", today.substring(0, 6) + days};
    }

    /** Refuses a state and city that are not a city of that state in the data file. */
    void checkPlace(String state, String city) throws ApiServer.ApiError, JSONException {
        for (int i = 0; i < cities.length(); i++) {
            JSONObject row = cities.getJSONObject(i);
            if (row.getString("city_id").equals(city) && row.getString("state_id").equals(state))
                return;
        }
        throw new ApiServer.ApiError("0306", "استان و شهر انتخاب شده نامعتبر است");
    }

    /** The bytes of a base64 JPEG as the app sends pictures; anything else is refused. */
    static byte[] jpeg(String base64) throws ApiServer.ApiError {
        byte[] image;
        try {
            image = java.util.Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length < 3 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8)
            throw new ApiServer.ApiError("0307", "تصویر ارسال شده نامعتبر است");
        return image;
    }
}
