/*
 * Keeps the signed-in user's profile, app version details, monthly figures, vote texts and report
 * pictures in static fields, so any screen can read what another screen stored. Values live only
 * in memory for the life of the process. After a restart they begin again as empty strings, empty
 * maps and an empty list. Each setter replaces its value, except the two vote setters, which merge
 * new entries into their maps.
 */
package ir.cydelor.jahadi;

import ir.cydelor.jahadi.data.ReportPicItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveData {

    /**
     * Maps a vote key to its text. It is filled only through setVote, so entries from earlier
     * calls stay unless a later call reuses the same key.
     */
    private static HashMap<String, String> voteList = new HashMap<>();
    /**
     * Uses the same kind of keys as voteList but is filled and read on its own, so a key may be
     * present in one map and absent from the other.
     */
    private static HashMap<String, String> voteDescription = new HashMap<>();

    /**
     * Every scalar field starts as "" rather than null, so its getter returns "" until set. Counts
     * and amounts are also held as text, so callers must parse them before any arithmetic.
     */
    private static String user_phone = "";
    private static String user_id = "";
    private static String user_name = "";
    private static String level = "";
    private static String total_payment = "";
    private static String invite_count = "";
    private static String vote_count = "";
    private static String user_img = "";
    private static String user_ext = "";
    private static String app_version = "";
    private static String app_date = "";
    private static String app_update = "";
    private static String type = "";
    private static String visit = "";
    private static String job = "";

    private static String monthly_status = "";
    private static String monthly_cost = "";
    private static String monthly_full = "";
    /**
     * Starts as an empty list, so getPicList returns null only if setPicList was given null.
     */
    private static List<ReportPicItem> picList = new ArrayList<>();


    /**
     * Returns the stored list itself, so items added or removed through it are seen by every later
     * caller.
     */
    public static List<ReportPicItem> getPicList() {
        return picList;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to it show up here
     * too.
     */
    public static void setPicList(List<ReportPicItem> picList) {
        SaveData.picList = picList;
    }

    /**
     * A key never added returns null, not "" as the string getters do.
     */
    public static String getVote(String vote){
        return voteList.get(vote);
    }

    /**
     * putAll overwrites existing keys and keeps all others. No method removes entries, so the map
     * only grows while the process lives.
     */
    public static void setVote(HashMap<String, String> vote){
        SaveData.voteList.putAll(vote);
    }

    /**
     * Like getVote, returns null for a key no call to setVoteDescription has added.
     */
    public static String getVoteDescription(String vote){
        return voteDescription.get(vote);
    }

    /**
     * Follows the same merge rule as setVote, applied to the description map.
     */
    public static void setVoteDescription(HashMap<String, String> vote){
        SaveData.voteDescription.putAll(vote);
    }

    public static String getJob() {
        return job;
    }

    public static void setJob(String job) {
        SaveData.job = job;
    }

    public static String getUser_phone() {
        return user_phone;
    }

    public static void setUser_phone(String user_phone) {
        SaveData.user_phone = user_phone;
    }

    public static String getUser_id() {
        return user_id;
    }

    public static void setUser_id(String user_id) {
        SaveData.user_id = user_id;
    }

    public static String getUser_name() {
        return user_name;
    }

    public static void setUser_name(String user_name) {
        SaveData.user_name = user_name;
    }

    public static String getLevel() {
        return level;
    }

    public static void setLevel(String level) {
        SaveData.level = level;
    }

    public static String getTotal_payment() {
        return total_payment;
    }

    public static void setTotal_payment(String total_payment) {
        SaveData.total_payment = total_payment;
    }

    public static String getInvite_count() {
        return invite_count;
    }

    public static void setInvite_count(String invite_count) {
        SaveData.invite_count = invite_count;
    }

    public static String getVote_count() {
        return vote_count;
    }

    public static void setVote_count(String vote_count) {
        SaveData.vote_count = vote_count;
    }

    public static String getUser_img() {
        return user_img;
    }

    public static void setUser_img(String user_img) {
        SaveData.user_img = user_img;
    }

    public static String getUser_ext() {
        return user_ext;
    }

    public static void setUser_ext(String user_ext) {
        SaveData.user_ext = user_ext;
    }

    public static String getApp_version() {
        return app_version;
    }

    public static void setApp_version(String app_version) {
        SaveData.app_version = app_version;
    }

    public static String getApp_date() {
        return app_date;
    }

    public static void setApp_date(String app_date) {
        SaveData.app_date = app_date;
    }

    public static String getApp_update() {
        return app_update;
    }

    public static void setApp_update(String app_update) {
        SaveData.app_update = app_update;
    }

    public static String getType() {
        return type;
    }

    public static void setType(String type) {
        SaveData.type = type;
    }

    public static String getVisit() {
        return visit;
    }

    public static void setVisit(String visit) {
        SaveData.visit = visit;
    }

    public static String getMonthly_cost() {
        return monthly_cost;
    }

    /**
     * The three monthly values have independent setters, so nothing here keeps status, cost and
     * full in step with one another.
     */
    public static void setMonthly_cost(String monthly_cost) {
        SaveData.monthly_cost = monthly_cost;
    }

    public static String getMonthly_status() {
        return monthly_status;
    }

    public static void setMonthly_status(String monthly_status) {
        SaveData.monthly_status = monthly_status;
    }

    public static String getMonthly_full() {
        return monthly_full;
    }

    public static void setMonthly_full(String monthly_full) {
        SaveData.monthly_full = monthly_full;
    }
}
