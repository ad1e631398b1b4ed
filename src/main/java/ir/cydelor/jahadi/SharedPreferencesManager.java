/*
 * Saves the app's user, account and settings values as strings in one private SharedPreferences
 * file named "preference", with one setter and one getter for each key. Each setter opens its own
 * editor, puts one string and calls apply(), which updates the in-memory map at once and writes to
 * disk later, so a getter called right after a setter already sees the new value. Each getter
 * returns the stored string, or a default when the key is absent: an empty string for every key
 * except the vote count, which defaults to "0". The file is looked up by name, so separate
 * instances built from any Context of the app read and write the same values.
 */
package ir.cydelor.jahadi;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    /**
     * The only state, assigned once in the constructor; nothing is cached here, so each getter
     * reads the live preferences and sees writes made through any other instance.
     */
    private SharedPreferences preferences;

    /**
     * Keys under which each value is written. Renaming one leaves existing data under the old
     * name, and the matching getter then returns its default.
     */
    private static final String JOB = "job";
    private static final String MONTHLY_STATUS = "monthly_status";
    private static final String MONTHLY_COST = "monthly_cost";
    private static final String MONTHLY_FULL = "monthly_full";
    private static final String CHANGE_INVITE = "change_invite";
    private static final String CHANGE_ADDRESS = "change_address";
    private static final String CHANGE_ANONYMOUS = "change_anonymous";
    private static final String CHANGE_MONTHLY_FULL = "change_monthly_full";
    private static final String CHANGE_VISIT = "change_visit";
    private static final String CHANGE_INSTITUTE = "change_institute";
    private static final String CHANGE_H100000 = "change_h100000";
    private static final String TYPE = "type";
    private static final String VISIT = "visit";

    private static final String TOKEN = "token";
    private static final String APP_VERSION = "app_version";
    private static final String APP_DATE = "app_date";
    private static final String APP_UPDATE = "app_update";

    private static final String USER_PHONE = "user_phone";
    private static final String USER_IMG = "user_img";
    private static final String USER_EXT = "user_ext";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    /**
     * This value is stored under "level" rather than a "user_"-prefixed key, so giving it the
     * other user keys' prefix would make getUserLevel return "" for data already saved.
     */
    private static final String USER_LEVEL = "level";
    /**
     * Counts and payment totals are kept as strings, not numbers. A caller that does arithmetic
     * must parse them and handle the "" default, except for the vote count, which defaults to "0".
     */
    private static final String TOTAL_PAYMENT = "total_payment";
    private static final String INVITE_COUNT = "invite_count";
    private static final String VOTE_COUNT = "vote_count";

    /**
     * MODE_PRIVATE limits the file to this app. Within a process, getSharedPreferences returns the
     * same object for the same name, so building many managers is cheap and they share one set of
     * values.
     */
    public SharedPreferencesManager(Context context) {
        preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public void setJob(String job) {
        // Passing null to putString removes the key, so after setJob(null) getJob returns ""
        // again.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(JOB, job);
        // apply() returns at once with no result and does the disk write asynchronously, but reads
        // in this process see the value immediately.
        editor.apply();
    }

    public String getJob() {
        // Returns "" both when no job was ever stored and when "" was stored, so callers cannot
        // tell the two apart.
        return preferences.getString(JOB, "");
    }

    public void setMonthlyStatus(String monthlyStatus) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MONTHLY_STATUS, monthlyStatus);
        editor.apply();
    }

    public String getMonthlyStatus() {
        return preferences.getString(MONTHLY_STATUS, "");
    }

    public void setMonthlyCost(String monthlyCost) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MONTHLY_COST, monthlyCost);
        editor.apply();
    }

    public String getMonthlyCost() {
        return preferences.getString(MONTHLY_COST, "");
    }

    public void setMonthlyFull(String monthlyFull) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MONTHLY_FULL, monthlyFull);
        editor.apply();
    }

    public String getMonthlyFull() {
        return preferences.getString(MONTHLY_FULL, "");
    }

    public void setChangeInvite(String changeInvite) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANGE_INVITE, changeInvite);
        editor.apply();
    }

    public String getChangeInvite() {
        return preferences.getString(CHANGE_INVITE, "");
    }

    public void setChangeAddress(String changeAddress) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANGE_ADDRESS, changeAddress);
        editor.apply();
    }

    public String getChangeAddress() {
        return preferences.getString(CHANGE_ADDRESS, "");
    }

    public void setChangeAnonymous(String changeAnonymous) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANGE_ANONYMOUS, changeAnonymous);
        editor.apply();
    }

    public String getChangeAnonymous() {
        return preferences.getString(CHANGE_ANONYMOUS, "");
    }

    public void setChangeMonthlyFull(String changeMonthlyFull) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANGE_MONTHLY_FULL, changeMonthlyFull);
        editor.apply();
    }

    public String getChangeMonthlyFull() {
        return preferences.getString(CHANGE_MONTHLY_FULL, "");
    }

    public void setChangeVisit(String changeVisit) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANGE_VISIT, changeVisit);
        editor.apply();
    }

    public String getChangeVisit() {
        return preferences.getString(CHANGE_VISIT, "");
    }

    public void setChangeInstitute(String changeInstitute) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANGE_INSTITUTE, changeInstitute);
        editor.apply();
    }

    public String getChangeInstitute() {
        return preferences.getString(CHANGE_INSTITUTE, "");
    }

    public void setChangeH100000(String changeH100000) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANGE_H100000, changeH100000);
        editor.apply();
    }

    public String getChangeH100000() {
        return preferences.getString(CHANGE_H100000, "");
    }

    public void setType(String type) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TYPE, type);
        editor.apply();
    }

    public String getType() {
        return preferences.getString(TYPE, "");
    }

    /**
     * The value is stored under the visit key, separate from setType.
     */
    public void setVisit(String visit) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VISIT, visit);
        editor.apply();
    }

    public String getVisit() {
        return preferences.getString(VISIT, "");
    }

    // SET APP TOKEN //
    public void setToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    // GET APP TOKEN //
    public String getToken() {
        // Returns "" until setToken has stored a value, and again after setToken(null) removes the
        // key.
        return preferences.getString(TOKEN, "");
    }

    public void setAppVersion(String appVersion) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APP_VERSION, appVersion);
        editor.apply();
    }

    public String getAppVersion() {
        return preferences.getString(APP_VERSION, "");
    }

    public void setAppDate(String appDate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APP_DATE, appDate);
        editor.apply();
    }

    public String getAppDate() {
        return preferences.getString(APP_DATE, "");
    }

    public void setAppUpdate(String appUpdate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APP_UPDATE, appUpdate);
        editor.apply();
    }

    public String getAppUpdate() {
        return preferences.getString(APP_UPDATE, "");
    }

    public void setUserPhone(String userPhone) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_PHONE, userPhone);
        editor.apply();
    }

    public String getUserPhone() {
        return preferences.getString(USER_PHONE, "");
    }

    public void setUserImage(String userImage) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_IMG, userImage);
        editor.apply();
    }

    public String getUserImage() {
        return preferences.getString(USER_IMG, "");
    }

    public void setUserExt(String userExt) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_EXT, userExt);
        editor.apply();
    }

    public String getUserExt() {
        return preferences.getString(USER_EXT, "");
    }

    public void setUserId(String userId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_ID, userId);
        editor.apply();
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_NAME, userName);
        editor.apply();
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserLevel(String userLevel) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_LEVEL, userLevel);
        editor.apply();
    }

    public String getUserLevel() {
        return preferences.getString(USER_LEVEL, "");
    }

    public void setTotalPayment(String payment) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOTAL_PAYMENT, payment);
        editor.apply();
    }

    public String getTotalPayment() {
        return preferences.getString(TOTAL_PAYMENT, "");
    }

    public void setInviteCount(String count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(INVITE_COUNT, count);
        editor.apply();
    }

    public String getInviteCount() {
        return preferences.getString(INVITE_COUNT, "");
    }

    /**
     * The "0" default applies only when this key is absent. For example, setVoteCount("") makes
     * getVoteCount return "", not "0".
     */
    public void setVoteCount(String count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VOTE_COUNT, count);
        editor.apply();
    }

    public String getVoteCount() {
        // This is the only getter with a non-empty default. If the count was never set, or was
        // cleared with setVoteCount(null), it reads as "0".
        return preferences.getString(VOTE_COUNT, "0");
    }
}
