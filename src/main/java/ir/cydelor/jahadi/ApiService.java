/*
 * Wraps each server operation of the app in a static method. The method builds a JSON body, posts
 * it through Volley to the one URL given by Functions.getAppDetails("server_url"), and reports the
 * outcome to a listener interface declared just above it. Only the body's req_type selects the
 * operation. Every method except getToken also sends the token that SharedPreferencesManager holds
 * when the request is built, so those calls depend on a token having been stored there first. A
 * reply counts as success only when its ok field reads "true": success fields are copied into
 * strings or data objects, a server refusal goes through Functions.errorHandler, an unreadable
 * reply becomes code "1" and a transport failure becomes code "0".
 */
package ir.cydelor.jahadi;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ir.cydelor.jahadi.data.BestUserItem;
import ir.cydelor.jahadi.data.Category;
import ir.cydelor.jahadi.data.Change;
import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.DashboardItem;
import ir.cydelor.jahadi.data.Department;
import ir.cydelor.jahadi.data.InvitedItem;
import ir.cydelor.jahadi.data.ListPeopleItem;
import ir.cydelor.jahadi.data.OptionsItem;
import ir.cydelor.jahadi.data.ReminderItem;
import ir.cydelor.jahadi.data.ReportItem;
import ir.cydelor.jahadi.data.ReportPicItem;
import ir.cydelor.jahadi.data.State;
import ir.cydelor.jahadi.data.SupportTable;
import ir.cydelor.jahadi.data.Ticket;
import ir.cydelor.jahadi.data.TotalStatisticItem;
import ir.cydelor.jahadi.data.VoteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members shown are static. The only state shared between calls is the request queue below,
 * and each call otherwise works on its own body, listener and SharedPreferencesManager instance.
 */
public class ApiService {

    /**
     * The one queue every request goes through, built on first use from the application context
     * and kept for the life of the process, so its dispatcher threads are started only once.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized on the class so that two threads calling at the same moment cannot both see
     * null and each build a queue. Any Context may be passed in, because only its application
     * context is handed to Volley, so an Activity given here is not held by the queue.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        // Only the first call ever finds null and creates the queue. Later calls return that same
        // instance and ignore the context they pass.
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        return sharedQueue;
    }

    /**
     * On success ok is true, both error fields are null and token holds the server's value. On any
     * failure token is null and errorCode is "0" for a transport error, "1" for a reply that could
     * not be read, or whatever code Functions.errorHandler extracted from the server's result
     * array.
     */
    public interface OnTokenReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode, String token);
    }

    /**
     * Logs in with the username and password from Functions.getAppDetails, not with a stored
     * token, so this is the one method here that never reads SharedPreferencesManager. The token
     * only reaches the listener: nothing in this method stores it, so persisting it for the other
     * calls is up to the caller.
     */
    public static void getToken(final Context context, final OnTokenReceived onTokenReceived) {

        JSONObject loginObject = new JSONObject();
        // JSONObject.put with a String value only throws for a null key, so this catch is not
        // expected to run. A null username or password makes put remove that key, and the body is
        // then sent without it rather than with a null.
        try {
            loginObject.put("req_type", "login");
            loginObject.put("username", Functions.getAppDetails("username"));
            loginObject.put("password", Functions.getAppDetails("password"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to the same URL every method in this class uses, since the operation is named by
        // req_type in the body and not by the path. JsonObjectRequest serialises the body as JSON
        // and parses the reply into a JSONObject before either listener sees it.
        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), loginObject,
                new Response.Listener<JSONObject>() {
                    // Volley delivers this on the main thread once the reply has parsed as JSON.
                    // getString turns a JSON boolean true into the string "true", and
                    // equalsIgnoreCase also accepts "TRUE", so either form counts as success. Any
                    // other value is treated as a refusal from the server.
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                onTokenReceived.onReceived(true, null, null, response.getString("token"));
                            } else {
                                // Functions.errorHandler turns the server's result array into a
                                // list whose element 0 is used as the code and element 1 as the
                                // message. This line therefore needs at least two entries in that
                                // list.
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onTokenReceived.onReceived(false, error.get(1), error.get(0), null);
                            }
                        } catch (JSONException err) {
                            // Reached when ok, token or result is missing or has the wrong JSON
                            // type. The caller then gets code "1" with its fixed message instead
                            // of any partial data.
                            err.printStackTrace();
                            onTokenReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Any VolleyError ends up here: a timeout, no connection, an HTTP error
                    // status, or a body that JsonObjectRequest could not parse as a JSON object.
                    // The error is not inspected, so all of these reach the listener as the same
                    // code "0" and the same message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onTokenReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", null);
                    }
                });
        // A timeout of 8000 ms, one retry and a backoff multiplier of 1. Volley grows the timeout
        // by timeout times multiplier before retrying, so the retry waits 16000 ms and an
        // unreachable server reaches the error listener after roughly 24 s. A retry sends the same
        // body again.
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        // Every call adds its request to the one shared queue.
        getQueue(context).add(jsonObjectPost);
    }

    /**
     * On success count is the parsed res_count and changeList has that many entries. Every failure
     * path passes 0 and a null list, so a listener must check ok before touching the list.
     */
    public interface OnChangeReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode, int count, List<Change> changeList);
    }

    /**
     * Sends only req_type and the stored token; no user id goes with this request.
     * getChangeStatisticList below fills the same Change type but also sends a user.
     */
    public static void getChange(final Context context, final OnChangeReceived onChangeReceived) {

        JSONObject changeObject = new JSONObject();
        // A fresh SharedPreferencesManager is built on every call, and the token is read now,
        // while the body is built. A token stored after this call returns is therefore not seen by
        // this request or by its retry.
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            changeObject.put("req_type", "change");
            changeObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), changeObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // res_count is read with getString, so it may arrive as a JSON
                                // string or a number, and is then parsed. It drives the loop below
                                // instead of res_table's own length.
                                int count = Integer.parseInt(response.getString("res_count"));
                                JSONArray res_table = response.getJSONArray("res_table");

                                List<Change> changeList = new ArrayList<>();

                                // Example: res_count "3" with a two-row res_table makes
                                // getJSONObject(2) throw, so the whole reply is reported as code
                                // "1" and no partial list is delivered. With res_count "1" and
                                // three rows, only the first row is returned.
                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    Change msg = new Change();
                                    // Both fields are kept exactly as the server sent them; unlike
                                    // the list methods further down, this one runs no date through
                                    // Functions.formatDate.
                                    msg.setDate(msgObject.getString("date"));
                                    msg.setType(msgObject.getString("type"));

                                    changeList.add(msg);
                                }
                                // count goes out exactly as parsed, so on success it equals
                                // changeList.size().
                                onChangeReceived.onReceived(true, null, null, count, changeList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onChangeReceived.onReceived(false, error.get(1), error.get(0), 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onChangeReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onChangeReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, null);
                    }
                });
        // Uses the same policy as getToken: an 8000 ms first attempt and one retry at 16000 ms.
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnStateListReceived {
        /**
         * Same contract as the other list listeners: a filled list with its count on success, and
         * 0 with a null list on every failure path.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, int count, List<State> stateList);
    }

    /**
     * Fetches states. The request body's req_type is "state_list".
     */
    public static void getStateList(final Context context, final OnStateListReceived onStateListReceived) {

        JSONObject stateListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            stateListObject.put("req_type", "state_list");
            stateListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), stateListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // The loop trusts this count. A row missing state_name or state_id
                                // turns the whole reply into code "1", not just that one row.
                                int count = Integer.parseInt(response.getString("res_count"));
                                JSONArray res_table = response.getJSONArray("res_table");

                                List<State> stateList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    State msg = new State();
                                    // Both the name and the id are kept as strings. City rows from
                                    // getCityList carry a state_id field of their own.
                                    msg.setState_name(msgObject.getString("state_name"));
                                    msg.setState_id(msgObject.getString("state_id"));

                                    stateList.add(msg);
                                }
                                onStateListReceived.onReceived(true, null, null, count, stateList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onStateListReceived.onReceived(false, error.get(1), error.get(0), 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onStateListReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onStateListReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnCityListReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode, int count, List<City> cityList);
    }

    /**
     * Fetches the whole city list in one request. No state is sent, so nothing in this method
     * narrows the cities to one state; each City keeps its state_id for the caller to match on.
     */
    public static void getCityList(final Context context, final OnCityListReceived onCityListReceived) {

        JSONObject cityListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            cityListObject.put("req_type", "city_list");
            cityListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), cityListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // As in the other list calls, res_count rather than
                                // res_table.length() sets how many rows are read.
                                int count = Integer.parseInt(response.getString("res_count"));
                                JSONArray res_table = response.getJSONArray("res_table");

                                List<City> cityList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    City msg = new City();
                                    msg.setCity_id(msgObject.getString("city_id"));
                                    msg.setCity_name(msgObject.getString("city_name"));
                                    // state_id is copied alongside the city's own id and name,
                                    // which is what lets a caller relate a city to a row from
                                    // getStateList.
                                    msg.setState_id(msgObject.getString("state_id"));

                                    cityList.add(msg);
                                }
                                onCityListReceived.onReceived(true, null, null, count, cityList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onCityListReceived.onReceived(false, error.get(1), error.get(0), 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onCityListReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onCityListReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnCategoryListReceived {
        /**
         * Category rows arrive flat in one list. Any nesting has to be rebuilt by the caller from
         * each item's parent value, since this method does not group them.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, int count, List<Category> categoryList);
    }

    /**
     * Fetches categories with their parent ids.
     */
    public static void getCategoryList(final Context context, final OnCategoryListReceived onCategoryListReceived) {

        JSONObject categoryListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            categoryListObject.put("req_type", "category_list");
            categoryListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), categoryListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // Every row must carry all six keys read below. If any one is
                                // absent, for example icon, the entire list fails with code "1".
                                int count = Integer.parseInt(response.getString("res_count"));
                                JSONArray res_table = response.getJSONArray("res_table");

                                List<Category> categoryList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    Category msg = new Category();
                                    msg.setId(msgObject.getString("id"));
                                    msg.setTitle(msgObject.getString("title"));
                                    msg.setType(msgObject.getString("type"));
                                    msg.setText(msgObject.getString("text"));
                                    msg.setIcon(msgObject.getString("icon"));
                                    // parent is stored as a plain string without being resolved
                                    // against other rows, so its order in res_table does not
                                    // matter here.
                                    msg.setParent(msgObject.getString("parent"));

                                    categoryList.add(msg);
                                }
                                onCategoryListReceived.onReceived(true, null, null, count, categoryList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onCategoryListReceived.onReceived(false, error.get(1), error.get(0), 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onCategoryListReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onCategoryListReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    /**
     * Seventeen data strings follow the error fields. On every failure path each of them is an
     * empty string, not null, so a listener can read them without null checks but must not take ""
     * as real data.
     */
    public interface OnRegisterLoginReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode, String job, String activationCode, String id,
                        String name, String phone, String level, String totalPayment, String inviteCount, String voteCount,
                        String imgName, String imgExt, String type, String visit, String haveTicket, String monthlyStatus,
                        String monthlyCost, String monthlyFull);
    }

    /**
     * Sends phone, inviter and sms together with the stored token. The reply's job and
     * activation_code are passed to the listener unexamined, so any branching on them belongs to
     * the caller.
     */
    public static void getRegisterLogin(final Context context, final String phone, final String inviter, final String sms, final OnRegisterLoginReceived onRegisterLoginReceived) {

        JSONObject registerLoginObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            // A null inviter or sms makes put drop that key, so the server then receives a body
            // without it rather than one with an explicit null.
            registerLoginObject.put("req_type", "register_login");
            registerLoginObject.put("phone", phone);
            registerLoginObject.put("inviter", inviter);
            registerLoginObject.put("sms", sms);
            registerLoginObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), registerLoginObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // Every success field is read with getString. One missing key
                                // aborts all of them, and the caller gets code "1" instead of a
                                // partly filled result.
                                String job = response.getString("job");
                                String activation_code = response.getString("activation_code");
                                // The "id" value is passed as the callback's id argument.
                                String user_id = response.getString("id");
                                String user_name = response.getString("name");
                                String user_phone = response.getString("phone");
                                String user_level = response.getString("level");
                                // The server's total_payment is passed on as the totalPayment
                                // argument.
                                String total_amount = response.getString("total_payment");
                                String invited_count = response.getString("invite_count");
                                String vote_count = response.getString("vote_count");
                                String user_image_name = response.getString("img_name");
                                String user_image_ext = response.getString("img_ext");
                                String user_type = response.getString("type");
                                String user_visit = response.getString("visit");
                                String have_ticket = response.getString("have_ticket");
                                String monthly_status = response.getString("monthly_status");
                                String monthly_cost = response.getString("monthly_cost");
                                String monthly_full = response.getString("monthly_full");

                                // Argument order must match the interface: job, activation code,
                                // id, name, phone, level, total payment, invite count, vote count,
                                // image name, image extension, type, visit, ticket flag, then the
                                // monthly status, cost and full values.
                                onRegisterLoginReceived.onReceived(true, null, null, job, activation_code, user_id, user_name, user_phone,
                                        user_level, total_amount, invited_count, vote_count, user_image_name, user_image_ext,
                                        user_type, user_visit, have_ticket, monthly_status, monthly_cost, monthly_full);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                // The first five empty strings plus the twelve on the next line
                                // give the seventeen data arguments the interface expects. Adding
                                // a field to the interface means adding an argument to this call
                                // and to the two failure calls below as well.
                                onRegisterLoginReceived.onReceived(false, error.get(1), error.get(0), "", "", "", "", "",
                                        "", "", "", "", "", "", "", "", "", "", "", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRegisterLoginReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "", "", "", "",
                                    "", "", "", "", "", "", "", "", "", "", "", "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRegisterLoginReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "",
                                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                    }
                });
        // A retry sends the same phone, inviter and sms again.
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    /**
     * The listener carries only success or failure; the server's reply contributes nothing beyond
     * ok or its error array.
     */
    public interface OnRegisterAddressReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * user, state and city are sent as the caller gives them. State and city values as strings
     * match the ids found in State and City items, though nothing here checks that they do.
     */
    public static void getRegisterAddress(final Context context, final String user, final String state, final String city,
                                          final OnRegisterAddressReceived onRegisterAddressReceived) {

        JSONObject registerAddressObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            registerAddressObject.put("req_type", "register_address");
            registerAddressObject.put("user", user);
            registerAddressObject.put("state", state);
            registerAddressObject.put("city", city);
            registerAddressObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), registerAddressObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Without braces, the if covers only the single listener call on the
                            // next line; the else block handles the server's refusal.
                            if (response.getString("ok").equalsIgnoreCase("true"))
                                onRegisterAddressReceived.onReceived(true, null, null);
                            else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onRegisterAddressReceived.onReceived(false, error.get(1), error.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRegisterAddressReceived.onReceived(false, "خطا نامشخص! کد: 1", "1");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRegisterAddressReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnRequestMonthly {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * amount is sent under the key cost and monthCount under the key full. The body keys differ
     * from the parameter names, so the keys, not the names, decide what the server receives.
     */
    public static void getRequestMonthly(final Context context, final String user, final String amount,
                                         final String monthCount, final OnRequestMonthly onRequestMonthly) {

        JSONObject requestMonthlyObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            requestMonthlyObject.put("req_type", "request_monthly");
            requestMonthlyObject.put("user", user);
            // The same pair comes back as monthly_cost and monthly_full in the replies read by
            // getRegisterLogin, getDashboardStatistic and getUserInfo.
            requestMonthlyObject.put("cost", amount);
            requestMonthlyObject.put("full", monthCount);
            requestMonthlyObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), requestMonthlyObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Success carries no data, so a caller that needs the new monthly
                            // values has to fetch them again through one of those calls.
                            if (response.getString("ok").equalsIgnoreCase("true"))
                                onRequestMonthly.onReceived(true, null, null);
                            else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onRequestMonthly.onReceived(false, error.get(1), error.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRequestMonthly.onReceived(false, "خطا نامشخص! کد: 1", "1");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRequestMonthly.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    /**
     * totalAmount and totalHelp come from the reply's payment_total and help_total keys, while
     * totalAmounted comes from total_payment. These are different keys and must not be swapped
     * when the argument list is edited.
     */
    public interface OnDashboardStatisticReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode, String totalAmount, String totalHelp,
                        String userId, String userName, String userPhone, String userLevel, String totalAmounted,
                        String invitedCount, String voteCount, String imageName, String imageExt, String userType,
                        String userVisit, String haveTicket, String monthlyStatus, String monthlyCost, String monthlyFull);
    }

    /**
     * Sends the user id with the token and gets back two totals plus the same user profile fields
     * that getRegisterLogin returns, apart from job and activation_code.
     */
    public static void getDashboardStatistic(final Context context, final String user, final OnDashboardStatisticReceived onDashboardStatisticReceived) {

        JSONObject dashboardObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            dashboardObject.put("req_type", "dashboard_statistic");
            dashboardObject.put("user", user);
            dashboardObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), dashboardObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // help_total is read first but passed second: the listener takes
                                // the payment total before the help total.
                                String total_help = response.getString("help_total");
                                String total_amount = response.getString("payment_total");

                                String user_id = response.getString("id");
                                String user_name = response.getString("name");
                                String user_phone = response.getString("phone");
                                String user_level = response.getString("level");
                                // total_payment feeds totalAmounted, the ninth argument after the
                                // error fields, not totalAmount.
                                String total_amounted = response.getString("total_payment");
                                String invited_count = response.getString("invite_count");
                                String vote_count = response.getString("vote_count");
                                String user_image_name = response.getString("img_name");
                                String user_image_ext = response.getString("img_ext");
                                String user_type = response.getString("type");
                                String user_visit = response.getString("visit");
                                String have_ticket = response.getString("have_ticket");
                                String monthly_status = response.getString("monthly_status");
                                String monthly_cost = response.getString("monthly_cost");
                                String monthly_full = response.getString("monthly_full");

                                // The order here follows the interface, not the order in which the
                                // values were read above. Moving an argument shifts every later
                                // value into the wrong parameter without any compile error,
                                // because all of them are Strings.
                                onDashboardStatisticReceived.onReceived(true, null, null, total_amount, total_help,
                                        user_id, user_name, user_phone, user_level, total_amounted, invited_count,
                                        vote_count, user_image_name, user_image_ext, user_type, user_visit, have_ticket,
                                        monthly_status, monthly_cost, monthly_full);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                // Four empty strings here and fifteen on the next line make the
                                // nineteen data arguments the interface declares.
                                onDashboardStatisticReceived.onReceived(false, error.get(1), error.get(0), "", "", "", "",
                                        "", "", "", "", "", "", "", "", "", "", "", "", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onDashboardStatisticReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "", "", "",
                                    "", "", "", "", "", "", "", "", "", "", "", "", "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDashboardStatisticReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "",
                                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                    }
                });
        // Same single retry at 16000 ms as the other dashboard-style calls.
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnTotalStatisticReceived {
        /**
         * startDate and endDate are already passed through Functions.formatDate. On failure they
         * are empty strings, while the list is null and count is 0.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String startDate, String endDate,
                        int count, List<TotalStatisticItem> totalStatisticList);
    }

    /**
     * Sends the user id and receives a date range plus one TotalStatisticItem per row of
     * res_table.
     */
    public static void getTotalStatistic(final Context context, final String user, final OnTotalStatisticReceived onTotalStatisticReceived) {

        JSONObject totalStatisticObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            totalStatisticObject.put("req_type", "total_statistic");
            totalStatisticObject.put("user", user);
            totalStatisticObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), totalStatisticObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // Each end of the range has six '0' characters appended before
                                // Functions.formatDate. The same padding is applied to item dates
                                // elsewhere in this class, while ticket dates use the two-argument
                                // formatDate with an explicit pattern instead.
                                String date_star = Functions.formatDate(response.getString("date_star") + "000000");
                                String date_end = Functions.formatDate(response.getString("date_end") + "000000");
                                // The range dates are parsed before res_count, so a bad date key
                                // fails the reply with code "1" before any row is read.
                                int count = Integer.parseInt(response.getString("res_count"));

                                JSONArray res_table = response.getJSONArray("res_table");

                                List<TotalStatisticItem> totalStatisticList = new ArrayList<>();

                                // Each item keeps title, icon, help_total and payment_total as
                                // received strings. No currency formatting is applied here, unlike
                                // the amounts in getUserHelpList.
                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    TotalStatisticItem msg = new TotalStatisticItem();
                                    msg.setTitle(msgObject.getString("title"));
                                    msg.setIcon(msgObject.getString("icon"));
                                    msg.setHelp_total(msgObject.getString("help_total"));
                                    msg.setPayment_total(msgObject.getString("payment_total"));

                                    totalStatisticList.add(msg);
                                }
                                // date_star and date_end go out as startDate and endDate.
                                onTotalStatisticReceived.onReceived(true, null, null, date_star, date_end, count, totalStatisticList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onTotalStatisticReceived.onReceived(false, error.get(1), error.get(0), "", "", 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onTotalStatisticReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onTotalStatisticReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "", "", 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnBestUserReceived {
        /**
         * Same shape as OnTotalStatisticReceived: a formatted date range, a count, and a list that
         * is null on every failure path.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String startDate, String endDate,
                        int count, List<BestUserItem> bestUserList);
    }

    /**
     * Sends the user id and reads the same date_star and date_end keys as getTotalStatistic, then
     * a list of BestUserItem rows.
     */
    public static void getTotalBestUser(final Context context, final String user, final OnBestUserReceived onBestUserReceived) {

        JSONObject bestUserObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            bestUserObject.put("req_type", "total_best_user");
            bestUserObject.put("user", user);
            bestUserObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), bestUserObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // The range is padded and formatted exactly as in
                                // getTotalStatistic.
                                String date_star = Functions.formatDate(response.getString("date_star") + "000000");
                                String date_end = Functions.formatDate(response.getString("date_end") + "000000");
                                int count = Integer.parseInt(response.getString("res_count"));

                                JSONArray res_table = response.getJSONArray("res_table");

                                List<BestUserItem> bestUserList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    BestUserItem msg = new BestUserItem();
                                    msg.setId(msgObject.getString("id"));
                                    msg.setName(msgObject.getString("name"));
                                    // Row dates and total_payment are kept raw here, whereas
                                    // getUserInviteList runs the same two keys through formatDate
                                    // and getCurrency.
                                    msg.setDate(msgObject.getString("date"));
                                    msg.setLevel(msgObject.getString("level"));
                                    msg.setTotal_payment(msgObject.getString("total_payment"));
                                    msg.setInvite_count(msgObject.getString("invite_count"));

                                    bestUserList.add(msg);
                                }
                                onBestUserReceived.onReceived(true, null, null, date_star, date_end, count, bestUserList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onBestUserReceived.onReceived(false, error.get(1), error.get(0), "", "", 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onBestUserReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onBestUserReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "", "", 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserHelpList {
        /**
         * pageCount comes from page_count and count from res_count. On failure both are 0 and the
         * list is null.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, int pageCount, int count,
                        List<DashboardItem> userHelpList);
    }

    /**
     * page and offset are sent as strings exactly as the caller gives them; this method does no
     * paging arithmetic. invited goes out under the key invited.
     */
    public static void getUserHelpList(final Context context, final String user, final String invited,
                                       final String page, final String offset, final OnUserHelpList onUserHelpList) {

        JSONObject userHelpObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            userHelpObject.put("req_type", "user_help_list");
            userHelpObject.put("user", user);
            userHelpObject.put("invited", invited);
            userHelpObject.put("page", page);
            userHelpObject.put("offset", offset);
            userHelpObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), userHelpObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // count is the number of rows in this reply, and page_count is
                                // parsed separately and passed through untouched.
                                int count = Integer.parseInt(response.getString("res_count"));
                                int pageCount = Integer.parseInt(response.getString("page_count"));

                                JSONArray res_table = response.getJSONArray("res_table");

                                List<DashboardItem> userHelpList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    DashboardItem msg = new DashboardItem();
                                    msg.setId(msgObject.getString("id"));
                                    msg.setTitle(msgObject.getString("title"));
                                    msg.setIcon(msgObject.getString("icon"));
                                    // The amount goes through Functions.getCurrency, and a fixed
                                    // unit suffix is then appended directly with no space, so the
                                    // stored value is display text, not a number.
                                    msg.setAmount(Functions.getCurrency(msgObject.getString("amount")) + "تومان");
                                    msg.setType(msgObject.getString("type"));
                                    msg.setStatus(msgObject.getString("status"));
                                    msg.setDescription(msgObject.getString("description"));
                                    // url is copied as a plain string and is not parsed or checked
                                    // here.
                                    msg.setUrl(msgObject.getString("url"));
                                    // The date is padded with six '0' characters before
                                    // formatting, the same treatment getTotalHelpList and
                                    // getTotalPayList give their rows.
                                    msg.setDate(Functions.formatDate(msgObject.getString("date") + "000000"));

                                    userHelpList.add(msg);
                                }
                                // The listener gets pageCount before count, matching the interface
                                // order.
                                onUserHelpList.onReceived(true, null, null, pageCount, count, userHelpList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onUserHelpList.onReceived(false, error.get(1), error.get(0), 0, 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserHelpList.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserHelpList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserInfoReceived {
        /**
         * Eighteen data strings after the error fields, ending with visit. Every failure path
         * passes eighteen empty strings.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String id, String name, String phone,
                        String mail, String nationalCode, String gender, String state, String city, String address,
                        String postal, String anonymous, String imageName, String imageExt, String type,
                        String monthlyStatus, String monthlyCost, String monthlyFull, String visit);
    }

    /**
     * Sends only the user id and the token. The reply adds mail, national_code, address, postal
     * and anonymous to the profile fields the other user calls return.
     */
    public static void getUserInfo(final Context context, final String user, final OnUserInfoReceived onUserInfoReceived) {

        JSONObject userInfo = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            userInfo.put("req_type", "user_information");
            userInfo.put("user", user);
            userInfo.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), userInfo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {

                                // Each value is read by its own key. If any one key is missing,
                                // the whole reply becomes code "1".
                                String id = response.getString("id");
                                String name = response.getString("name");
                                String phone = response.getString("phone");
                                String mail = response.getString("mail");
                                String nationalCode = response.getString("national_code");
                                String gender = response.getString("gender");
                                String state = response.getString("state");
                                String city = response.getString("city");
                                String address = response.getString("address");
                                String postal = response.getString("postal");
                                String anonymous = response.getString("anonymous");
                                String imgName = response.getString("img_name");
                                String imgExt = response.getString("img_ext");
                                String type = response.getString("type");
                                String monthlyStatus = response.getString("monthly_status");
                                String monthlyCost = response.getString("monthly_cost");
                                String monthlyFull = response.getString("monthly_full");
                                // visit is read last and also passed last, after the three monthly
                                // values.
                                String visit = response.getString("visit");

                                onUserInfoReceived.onReceived(true, null, null, id, name, phone, mail, nationalCode,
                                        gender, state, city, address, postal, anonymous, imgName, imgExt, type,
                                        monthlyStatus, monthlyCost, monthlyFull, visit);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                // Five empty strings here and thirteen on the next line make the
                                // eighteen data arguments.
                                onUserInfoReceived.onReceived(false, error.get(1), error.get(0), "", "", "", "", "",
                                        "", "", "", "", "", "", "", "", "", "", "", "", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserInfoReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "", "", "", "",
                                    "", "", "", "", "", "", "", "", "", "", "", "", "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserInfoReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "",
                                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnSaveUserInfoReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * Only name, gender, state, city and anonymous are sent. The mail, national code, address and
     * postal values that getUserInfo returns are not part of this request, so this call cannot
     * change them.
     */
    public static void getSaveUserInfo(final Context context, final String user, final String name, final String gender,
                                       final String state, final String city, final String anonymous,
                                       final OnSaveUserInfoReceived onSaveUserInfoReceived) {

        JSONObject saveUserInfoObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            // The req_type text is sent exactly as written here and has to equal the server's
            // value character for character.
            saveUserInfoObject.put("req_type", "user_informaition_save");
            saveUserInfoObject.put("user", user);
            saveUserInfoObject.put("name", name);
            saveUserInfoObject.put("gender", gender);
            saveUserInfoObject.put("state", state);
            saveUserInfoObject.put("city", city);
            saveUserInfoObject.put("anonymous", anonymous);
            saveUserInfoObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"),
                saveUserInfoObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Without braces, the if covers only the next statement; success carries no
                    // data.
                    if (response.getString("ok").equalsIgnoreCase("true"))
                        onSaveUserInfoReceived.onReceived(true, null, null);
                    else {
                        List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                        onSaveUserInfoReceived.onReceived(false, error.get(1), error.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onSaveUserInfoReceived.onReceived(false, "خطا نامشخص! کد: 1", "1");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onSaveUserInfoReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserSearchReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode, String result);
    }

    /**
     * Sends the user and the id being searched, the latter under the key id.
     */
    public static void getUserSearch(final Context context, final String user, final String id, final OnUserSearchReceived onUserSearchReceived) {

        JSONObject userSearchObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            userSearchObject.put("req_type", "people_search");
            userSearchObject.put("user", user);
            userSearchObject.put("id", id);
            userSearchObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), userSearchObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // On success the key result holds a plain string, passed on
                                // verbatim. On failure the same key holds the error array, which
                                // is why the else branch reads it with getJSONArray instead.
                                onUserSearchReceived.onReceived(true, null, null, response.getString("result"));
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                // Failure passes an empty string as the result, never null.
                                onUserSearchReceived.onReceived(false, error.get(1), error.get(0), "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserSearchReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserSearchReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnCheckAccessMenuReceived {
        /**
         * The five strings are handed on as the server sent them. visitStatus and visit are
         * separate keys, and each of the two parts comes with its own message.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String visitStatus, String visit, String visitMessage,
                        String addPeople, String addPeopleMessage);
    }

    /**
     * Sends the user id and returns what the server reports about the visit and add-people menus.
     * The method only relays it and decides nothing from it.
     */
    public static void getCheckAccessMenu(final Context context, final String user, final OnCheckAccessMenuReceived onCheckAccessMenuReceived) {

        JSONObject checkAccessMenuObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            checkAccessMenuObject.put("req_type", "check_access_menu");
            checkAccessMenuObject.put("user", user);
            checkAccessMenuObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"),
                checkAccessMenuObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ok").equalsIgnoreCase("true")) {
                        String visitStatus = response.getString("visit_status");
                        String visit = response.getString("visit");
                        String visitMessage = response.getString("visit_message");
                        String addPeople = response.getString("add_people");
                        String addPeopleMessage = response.getString("add_people_message");

                        // Argument order: visit_status, visit, visit_message, add_people,
                        // add_people_message.
                        onCheckAccessMenuReceived.onReceived(true, null, null, visitStatus, visit,
                                visitMessage, addPeople, addPeopleMessage);
                    } else {
                        List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                        // Five empty strings, one per data argument, on this and both failure
                        // paths below.
                        onCheckAccessMenuReceived.onReceived(false, error.get(1), error.get(0), "", "", "", "",
                                "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onCheckAccessMenuReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "", "",
                            "", "");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onCheckAccessMenuReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.",
                                "0", "", "", "", "", "");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnRequestVisitReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * Sends the user id and the visit value under the key visit; the listener learns only success
     * or failure.
     */
    public static void getRequestVisit(final Context context, final String user, final String visit, final OnRequestVisitReceived onRequestVisitReceived) {

        JSONObject requestVisitObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            requestVisitObject.put("req_type", "request_visit");
            requestVisitObject.put("user", user);
            requestVisitObject.put("visit", visit);
            requestVisitObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"),
                requestVisitObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Without braces, the if covers the single listener call on the next line.
                    if (response.getString("ok").equalsIgnoreCase("true"))
                        onRequestVisitReceived.onReceived(true, null, null);
                    else {
                        List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                        onRequestVisitReceived.onReceived(false, error.get(1), error.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onRequestVisitReceived.onReceived(false, "خطا نامشخص! کد: 1", "1");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRequestVisitReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnSaveUserImageReceived {
        /**
         * On success imgName and imgExt are the server's names for the stored image. On failure
         * both are empty strings.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String imgName, String imgExt);
    }

    /**
     * image travels inside the JSON body as a string in whatever form the caller produced; this
     * method does not encode or resize it. A retry sends the whole image again.
     */
    public static void getSaveUserImage(final Context context, final String user, final String image, final OnSaveUserImageReceived onSaveUserImageReceived) {

        JSONObject saveUserImageObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            saveUserImageObject.put("req_type", "user_image_save");
            saveUserImageObject.put("user", user);
            saveUserImageObject.put("image", image);
            saveUserImageObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"),
                saveUserImageObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ok").equalsIgnoreCase("true"))
                    {
                        // img_name and img_ext are the same pair of keys that getRegisterLogin,
                        // getDashboardStatistic and getUserInfo read.
                        String imgName = response.getString("img_name");
                        String imgExt = response.getString("img_ext");

                        onSaveUserImageReceived.onReceived(true, null, null, imgName, imgExt);
                    } else {
                        List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                        onSaveUserImageReceived.onReceived(false, error.get(1), error.get(0), "", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onSaveUserImageReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onSaveUserImageReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "", "");
                    }
                });
        // The same 8000 ms timeout applies here even though the body carries the image.
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserInviteList {
        /**
         * inviteCount, allInviteAmount and allInviteCount are summary strings. pageCount and count
         * describe the list, and on failure the three summaries are "", both counts are 0 and the
         * list is null.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String inviteCount, String allInviteAmount,
                        String allInviteCount, int pageCount, int count, List<InvitedItem> invitedItemList);
    }

    /**
     * Sends user, page and offset with the token and returns one page of InvitedItem rows plus the
     * summary values.
     */
    public static void getUserInviteList(final Context context, final String user, final String page, final String offset,
                                         final OnUserInviteList onUserInviteList) {

        JSONObject userInviteListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            userInviteListObject.put("req_type", "user_invite_list");
            userInviteListObject.put("user", user);
            userInviteListObject.put("page", page);
            userInviteListObject.put("offset", offset);
            userInviteListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), userInviteListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                String invite_count = response.getString("invite_count");
                                // The server's all_invite_help value is what the listener receives
                                // as allInviteAmount.
                                String all_invite_help = response.getString("all_invite_help");
                                String all_invite_count = response.getString("all_invite_count");
                                int count = Integer.parseInt(response.getString("res_count"));
                                int pageCount = Integer.parseInt(response.getString("page_count"));

                                JSONArray res_table = response.getJSONArray("res_table");

                                List<InvitedItem> invitedItemList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    InvitedItem msg = new InvitedItem();

                                    msg.setId(msgObject.getString("id"));
                                    msg.setUserName(msgObject.getString("name"));
                                    msg.setImage_ext(msgObject.getString("img_ext"));
                                    msg.setUserLevel(msgObject.getString("level"));
                                    // total_payment goes through Functions.getCurrency but gets no
                                    // unit suffix, unlike the amounts in getUserHelpList.
                                    msg.setTotalAmount(Functions.getCurrency(msgObject.getString("total_payment")));
                                    msg.setInvite_count(msgObject.getString("invite_count"));
                                    msg.setImage_name(msgObject.getString("img_name"));
                                    // The row date is padded with six '0' characters before
                                    // formatting.
                                    msg.setDate(Functions.formatDate(msgObject.getString("date") + "000000"));

                                    invitedItemList.add(msg);
                                }
                                // Argument order: invite_count, all_invite_help, all_invite_count,
                                // page_count, res_count, then the list.
                                onUserInviteList.onReceived(true, null, null, invite_count, all_invite_help, all_invite_count, pageCount, count, invitedItemList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onUserInviteList.onReceived(false, error.get(1), error.get(0), "", "", "", 0, 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserInviteList.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "", "", 0, 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserInviteList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "", "", "", 0, 0, null);
                    }
                });
        // This call alone uses an 80000 ms timeout. With one retry and multiplier 1, the retry
        // waits 160000 ms, so an unreachable server reaches the error listener only after about
        // 240 s.
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(80000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnPeopleListList {
        /**
         * countForward is read from count_forward after the rows. Failure gives an empty string,
         * zero counts and a null list.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String countForward, int pageCount, int count, List<ListPeopleItem> ListPeopleItemList);
    }

    /**
     * Sends user, page, offset and forward. forward is passed through unchanged, and the reply's
     * count_forward comes back beside the page.
     */
    public static void getPeopleListList(final Context context, final String user, final String page, final String offset, final String forward, final OnPeopleListList onPeopleListList) {

        JSONObject peopleListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            peopleListObject.put("req_type", "people_list");
            peopleListObject.put("user", user);
            peopleListObject.put("page", page);
            peopleListObject.put("offset", offset);
            peopleListObject.put("forward", forward);
            peopleListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), peopleListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // res_count and page_count are both parsed before any row is read,
                                // so a non-numeric value is caught before the loop starts.
                                int count = Integer.parseInt(response.getString("res_count"));
                                int pageCount = Integer.parseInt(response.getString("page_count"));

                                JSONArray res_table = response.getJSONArray("res_table");

                                List<ListPeopleItem> ListPeopleItemList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    ListPeopleItem msg = new ListPeopleItem();
                                    msg.setId(msgObject.getString("id"));
                                    msg.setUserName(msgObject.getString("name"));
                                    // The reply names the national code national_id, while
                                    // getAddPeople and getRequestAddPeople send it as
                                    // national_code.
                                    msg.setNationalCode(msgObject.getString("national_id"));
                                    msg.setState(msgObject.getString("state"));
                                    msg.setCity(msgObject.getString("city"));
                                    msg.setAddress(msgObject.getString("address"));
                                    msg.setPostal(msgObject.getString("postal"));
                                    msg.setPhone(msgObject.getString("phone"));
                                    msg.setMobile(msgObject.getString("mobile"));
                                    msg.setGender(msgObject.getString("gender"));
                                    msg.setStatus(msgObject.getString("status"));
                                    // The four have_ flags are kept as the server's strings;
                                    // nothing here converts them to booleans.
                                    msg.setHave_student(msgObject.getString("have_student"));
                                    msg.setHave_no_parent(msgObject.getString("have_no_parent"));
                                    msg.setHave_disability(msgObject.getString("have_disability"));
                                    msg.setHave_just_woman(msgObject.getString("have_just_woman"));
                                    ListPeopleItemList.add(msg);
                                }
                                // count_forward is read only after every row has parsed. A failure
                                // in any row skips it and reports code "1".
                                String count_forward = response.getString("count_forward");
                                onPeopleListList.onReceived(true, null, null, count_forward, pageCount, count, ListPeopleItemList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onPeopleListList.onReceived(false, error.get(1), error.get(0), "", 0, 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onPeopleListList.onReceived(false, "خطا نامشخص! کد: 1", "1", "", 0, 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onPeopleListList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "", 0, 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnTicketList {
        /**
         * Same paging contract as the other paged lists, but the items are SupportTable messages.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, int pageCount, int count, List<SupportTable> SupportTableList);
    }

    /**
     * ticket is sent under the key "ticket" and id under "id". No "user" field is sent.
     */
    public static void getTicketList(final Context context, final String id, final String ticket, final String page, final String offset, final OnTicketList onTicketList) {

        JSONObject ticketListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            ticketListObject.put("req_type", "ticket");
            ticketListObject.put("id", id);
            ticketListObject.put("ticket", ticket);
            ticketListObject.put("page", page);
            ticketListObject.put("offset", offset);
            ticketListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), ticketListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // This reply uses result_count and result_table instead of the
                                // res_count and res_table keys the other list methods read.
                                int count = Integer.parseInt(response.getString("result_count"));
                                int pageCount = Integer.parseInt(response.getString("page_count"));

                                JSONArray res_table = response.getJSONArray("result_table");

                                List<SupportTable> SupportTableList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    SupportTable msg = new SupportTable();
                                    // Here the date is passed with an explicit "H:i:s Y/m/d"
                                    // pattern and no '0' padding, the same treatment
                                    // getSupportList uses.
                                    msg.setDate(Functions.formatDate(msgObject.getString("date"), "H:i:s Y/m/d"));
                                    // The sender comes from the name key and the message from the
                                    // text key.
                                    msg.setSender(msgObject.getString("name"));
                                    msg.setSeen(msgObject.getString("seen"));
                                    msg.setMessage(msgObject.getString("text"));
                                    SupportTableList.add(msg);
                                }
                                onTicketList.onReceived(true, null, null, pageCount, count, SupportTableList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onTicketList.onReceived(false, error.get(1), error.get(0), 0, 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onTicketList.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onTicketList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUpgradeInstitute {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * Sends the user, thirteen institute fields and an image under their institute_ keys.
     * getInstituteInformation reads the same institute_ keys back.
     */
    public static void getUpgradeInstitute(final Context context, final String user, final String instituteName, final String instituteDate, final String instituteLicenseId, final String instituteLicenseFrom, final String instituteHead, final String institutePhone, final String instituteManager, final String instituteManagerPhone, final String instituteState, final String instituteCity, final String instituteAddress, final String instituteText, final String image, final OnUpgradeInstitute onUpgradeInstitute) {

        JSONObject upgradeInstituteObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            // Every value goes in as a String. A null argument makes put remove that key, so the
            // body then lacks it rather than carrying a null.
            upgradeInstituteObject.put("req_type", "upgrade_institute");
            upgradeInstituteObject.put("user", user);
            upgradeInstituteObject.put("institute_name", instituteName);
            upgradeInstituteObject.put("institute_date", instituteDate);
            upgradeInstituteObject.put("institute_license_id", instituteLicenseId);
            upgradeInstituteObject.put("institute_license_from", instituteLicenseFrom);
            upgradeInstituteObject.put("institute_head", instituteHead);
            upgradeInstituteObject.put("institute_phone", institutePhone);
            upgradeInstituteObject.put("institute_manager", instituteManager);
            upgradeInstituteObject.put("institute_manager_phone", instituteManagerPhone);
            upgradeInstituteObject.put("institute_state", instituteState);
            upgradeInstituteObject.put("institute_city", instituteCity);
            upgradeInstituteObject.put("institute_address", instituteAddress);
            upgradeInstituteObject.put("institute_text", instituteText);
            // The image is embedded in the JSON body, as in getSaveUserImage, so a retry sends it
            // again.
            upgradeInstituteObject.put("image", image);
            upgradeInstituteObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"),
                upgradeInstituteObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success carries no data; a caller wanting the saved state has to call
                    // getInstituteInformation.
                    if (response.getString("ok").equalsIgnoreCase("true")) {
                        onUpgradeInstitute.onReceived(true, null, null);
                    } else {
                        List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                        onUpgradeInstitute.onReceived(false, error.get(1), error.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onUpgradeInstitute.onReceived(false, "خطا نامشخص! کد: 1", "1");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUpgradeInstitute.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    /**
     * OnPeopleForward and OnPeopleForwardAccept have the same method signature but are separate
     * types, so a listener written for one cannot be passed to the other method.
     */
    public interface OnPeopleForward {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    public interface OnPeopleForwardAccept {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * Sends the user, the person's id and the forward value. Only success or failure comes back.
     */
    public static void getPeopleForward(final Context context, final String user, final String id, final String forward, final OnPeopleForward onPeopleForward) {

        JSONObject peopleForwardObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            peopleForwardObject.put("req_type", "people_forward");
            peopleForwardObject.put("user", user);
            peopleForwardObject.put("id", id);
            peopleForwardObject.put("forward", forward);
            peopleForwardObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), peopleForwardObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                onPeopleForward.onReceived(true, null, null);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onPeopleForward.onReceived(false, error.get(1), error.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onPeopleForward.onReceived(false, "خطا نامشخص! کد: 1", "1");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onPeopleForward.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    /**
     * Sends the user, the id and the accept value under the key accept, in the same body shape as
     * getPeopleForward apart from req_type and that last key.
     */
    public static void getPeopleForwardAccept(final Context context, final String user, final String id, final String accept, final OnPeopleForwardAccept onPeopleForwardAccept) {

        JSONObject peopleForwardAcceptObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            peopleForwardAcceptObject.put("req_type", "people_forward_accept");
            peopleForwardAcceptObject.put("user", user);
            peopleForwardAcceptObject.put("id", id);
            peopleForwardAcceptObject.put("accept", accept);
            peopleForwardAcceptObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), peopleForwardAcceptObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                onPeopleForwardAccept.onReceived(true, null, null);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onPeopleForwardAccept.onReceived(false, error.get(1), error.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onPeopleForwardAccept.onReceived(false, "خطا نامشخص! کد: 1", "1");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onPeopleForwardAccept.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnInstituteInformation {
        /**
         * Fifteen data strings; status and the image name and extension are only present in this
         * reply, not in the request that getUpgradeInstitute sends.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String name, String date, String license,
                        String licenseFrom, String head, String phone, String manager, String managerphone,
                        String state, String city, String address, String text, String status,
                        String imageName, String imageExt);
    }

    /**
     * Sends the user id and reads back the institute fields, formatting only the date.
     */
    public static void getInstituteInformation(final Context context, final String user, final OnInstituteInformation onInstituteInformation) {

        JSONObject instituteInformationObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            instituteInformationObject.put("req_type", "institute_information");
            instituteInformationObject.put("user", user);
            instituteInformationObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"),
                instituteInformationObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ok").equalsIgnoreCase("true")) {
                        String name = response.getString("institute_name");
                        // The institute date is padded with six '0' characters and formatted, so
                        // it differs from the raw value that getUpgradeInstitute sent.
                        String date = Functions.formatDate(response.getString("institute_date") + "000000");
                        String license = response.getString("institute_license_id");
                        String licenseFrom = response.getString("institute_license_from");
                        String head = response.getString("institute_head");
                        String phone = response.getString("institute_phone");
                        String manager = response.getString("institute_manager");
                        String managerphone = response.getString("institute_manager_phone");
                        String state = response.getString("institute_state");
                        String city = response.getString("institute_city");
                        String address = response.getString("institute_address");
                        String text = response.getString("institute_text");
                        String status = response.getString("institute_status");
                        String imageName = response.getString("img_name");
                        String imageExt = response.getString("img_ext");

                        onInstituteInformation.onReceived(true, null, null, name, date, license,
                                licenseFrom, head, phone, manager, managerphone, state,
                                city, address, text, status, imageName, imageExt);
                    } else {
                        List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                        // Nine empty strings plus six give the fifteen data arguments, the same
                        // count used on the two failure paths below.
                        onInstituteInformation.onReceived(false, error.get(1), error.get(0),
                                "", "", "", "", "", "", "", "", "",
                                "", "", "", "", "", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onInstituteInformation.onReceived(false, "خطا نامشخص! کد: 1", "1", "",
                            "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onInstituteInformation.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0",
                                "", "", "", "", "", "", "", "", "",
                                "", "", "", "", "", "");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnTicketSendReceived {
        /**
         * On success date is already formatted, and name and text echo the stored message. On
         * failure all three are empty strings.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String date, String name, String text);
    }

    /**
     * The req_type is "ticket_send". On success the callback gets the server's formatted date, the
     * sender name and the text.
     */
    public static void getTicketSend(final Context context, final String id, final String ticket, final String msg, final OnTicketSendReceived onTicketSendReceived) {

        JSONObject ticketSendObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            ticketSendObject.put("req_type", "ticket_send");
            // The ticket reference goes under the keys id and ticket, and the message under text,
            // not msg.
            ticketSendObject.put("id", id);
            ticketSendObject.put("ticket", ticket);
            ticketSendObject.put("text", msg);
            ticketSendObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), ticketSendObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                String name = response.getString("name");
                                String text = response.getString("text");
                                // Unlike the rows in getTicketList, this date is padded with six
                                // '0' characters and formatted with the one-argument formatDate.
                                // The same message can therefore be formatted differently in the
                                // send reply and in a later list fetch.
                                String date = Functions.formatDate(response.getString("date") + "000000");

                                onTicketSendReceived.onReceived(true, null, null, date, name, text);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onTicketSendReceived.onReceived(false, error.get(1), error.get(0), "", "", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onTicketSendReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "", "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onTicketSendReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "", "", "");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserAddHelpReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode, String id, String url);
    }

    /**
     * Sends the user plus eleven help fields as strings. The listener receives the new id and a
     * url from the reply.
     */
    public static void getUserAddHelp(final Context context, final String user, final String amount, final String type,
                                      final String category, final String description, final String reminder,
                                      final String day, final String send_type, final String send_time,
                                      final String state, final String city, final String address,
                                      final OnUserAddHelpReceived onUserAddHelpReceived) {

        JSONObject addHelpObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            addHelpObject.put("req_type", "user_add_help");
            addHelpObject.put("user", user);
            addHelpObject.put("amount", amount);
            addHelpObject.put("type", type);
            addHelpObject.put("category", category);
            addHelpObject.put("description", description);
            // reminder and day are sent here as well as through getUserAddReminder, which sends
            // day too.
            addHelpObject.put("reminder", reminder);
            addHelpObject.put("day", day);
            addHelpObject.put("send_type", send_type);
            addHelpObject.put("send_time", send_time);
            addHelpObject.put("state", state);
            addHelpObject.put("city", city);
            addHelpObject.put("address", address);
            addHelpObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), addHelpObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                String id = response.getString("id");
                                // url is passed on as a raw string and is not opened or checked
                                // here.
                                String url = response.getString("url");
                                onUserAddHelpReceived.onReceived(true, null, null, id, url);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                // Failure passes empty strings for both id and url.
                                onUserAddHelpReceived.onReceived(false, error.get(1), error.get(0), "", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserAddHelpReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", "", "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserAddHelpReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", "", "");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserReminderList {
        /**
         * count and reminderList follow the usual list contract: null and 0 on every failure path.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, int count, List<ReminderItem> reminderList);
    }

    /**
     * Sends the user id and returns the reminder rows without formatting any field.
     */
    public static void getUserReminderList(final Context context, final String user, final OnUserReminderList onUserReminderList) {

        JSONObject userReminderListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            userReminderListObject.put("req_type", "user_reminder_list");
            userReminderListObject.put("user", user);
            userReminderListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), userReminderListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                int count = Integer.parseInt(response.getString("res_count"));
                                JSONArray res_table = response.getJSONArray("res_table");
                                List<ReminderItem> reminderList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    ReminderItem msg = new ReminderItem();
                                    // Each row carries both category_id and category, so a caller
                                    // can match on the id and display the name.
                                    msg.setCategoryID(msgObject.getString("category_id"));
                                    msg.setId(msgObject.getString("id"));
                                    msg.setCategory(msgObject.getString("category"));
                                    msg.setIcon(msgObject.getString("icon"));
                                    // amount and date stay as raw strings here, unlike the
                                    // currency-formatted amounts of the help lists.
                                    msg.setAmount(msgObject.getString("amount"));
                                    msg.setDate(msgObject.getString("date"));
                                    reminderList.add(msg);
                                }
                                onUserReminderList.onReceived(true, null, null, count, reminderList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onUserReminderList.onReceived(false, error.get(1), error.get(0), 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserReminderList.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserReminderList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserAddReminderReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * Sends user, id, amount, category and day; only success or failure comes back.
     */
    public static void getUserAddReminder(final Context context, final String user, final String id, final String amount, final String category, final String day, final OnUserAddReminderReceived onUserAddReminderReceived) {

        JSONObject userAddReminderObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            userAddReminderObject.put("req_type", "user_add_reminder");
            userAddReminderObject.put("user", user);
            userAddReminderObject.put("id", id);
            userAddReminderObject.put("amount", amount);
            userAddReminderObject.put("category", category);
            userAddReminderObject.put("day", day);
            userAddReminderObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), userAddReminderObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Without braces, the if covers the single listener call on the next
                            // line.
                            if (response.getString("ok").equalsIgnoreCase("true"))
                                onUserAddReminderReceived.onReceived(true, null, null);
                            else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onUserAddReminderReceived.onReceived(false, error.get(1), error.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserAddReminderReceived.onReceived(false, "خطا نامشخص! کد: 1", "1");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserAddReminderReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnAddPeopleReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * The parameter order puts id before user, but each value is put under its own key, so the
     * order in the body does not depend on it.
     */
    public static void getAddPeople(final Context context, final String id, final String user, final String name, final String ncode,
                                    final String state, final String city, final String address, final String postalCode,
                                    final String phone, final String mobile, final String gender, final String haveStudent,
                                    final String haveNoParent, final String haveDisability, final String haveJustWoman,
                                    final OnAddPeopleReceived onAddPeopleReceived) {

        JSONObject peopleAdd = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            peopleAdd.put("req_type", "people_add");
            peopleAdd.put("user", user);
            peopleAdd.put("id", id);
            peopleAdd.put("name", name);
            peopleAdd.put("phone", phone);
            peopleAdd.put("mobile", mobile);
            // ncode is sent as national_code and postalCode as postal, which are the keys the
            // server reads for these values.
            peopleAdd.put("national_code", ncode);
            peopleAdd.put("gender", gender);
            peopleAdd.put("state", state);
            peopleAdd.put("city", city);
            peopleAdd.put("address", address);
            peopleAdd.put("postal", postalCode);
            // The four have_ flags are sent as strings in the same form getPeopleListList receives
            // them.
            peopleAdd.put("have_student", haveStudent);
            peopleAdd.put("have_no_parent", haveNoParent);
            peopleAdd.put("have_disability", haveDisability);
            peopleAdd.put("have_just_woman", haveJustWoman);
            peopleAdd.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), peopleAdd,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true"))
                                onAddPeopleReceived.onReceived(true, null, null);
                            else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onAddPeopleReceived.onReceived(false, error.get(1), error.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onAddPeopleReceived.onReceived(false, "خطا نامشخص! کد: 1", "1");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onAddPeopleReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnRequestAddPeople {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * Builds the same sixteen-key body as getAddPeople; only req_type differs. A field added to
     * one of the two methods is not reflected in the other.
     */
    public static void getRequestAddPeople(final Context context, final String id, final String user, final String name, final String ncode,
                                           final String state, final String city, final String address, final String postalCode,
                                           final String phone, final String mobile, final String gender, final String haveStudent,
                                           final String haveNoParent, final String haveDisability, final String haveJustWoman,
                                           final OnRequestAddPeople onRequestAddPeople) {

        JSONObject requestAddPeople = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            requestAddPeople.put("req_type", "request_add_people");
            requestAddPeople.put("user", user);
            requestAddPeople.put("id", id);
            requestAddPeople.put("name", name);
            requestAddPeople.put("phone", phone);
            requestAddPeople.put("mobile", mobile);
            requestAddPeople.put("national_code", ncode);
            requestAddPeople.put("gender", gender);
            requestAddPeople.put("state", state);
            requestAddPeople.put("city", city);
            requestAddPeople.put("address", address);
            requestAddPeople.put("postal", postalCode);
            requestAddPeople.put("have_student", haveStudent);
            requestAddPeople.put("have_no_parent", haveNoParent);
            requestAddPeople.put("have_disability", haveDisability);
            requestAddPeople.put("have_just_woman", haveJustWoman);
            requestAddPeople.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), requestAddPeople,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Without braces, the if covers the single listener call on the next
                            // line.
                            if (response.getString("ok").equalsIgnoreCase("true"))
                                onRequestAddPeople.onReceived(true, null, null);
                            else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onRequestAddPeople.onReceived(false, error.get(1), error.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRequestAddPeople.onReceived(false, "خطا نامشخص! کد: 1", "1");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRequestAddPeople.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserVoteList {
        void onReceived(boolean ok, String errorMessage, String errorCode, int count, List<VoteItem> voteList);
    }

    /**
     * Sends the user id and returns VoteItem rows, each holding its own list of options.
     */
    public static void getUserVoteList(final Context context, final String user, final OnUserVoteList onUserVoteList) {

        JSONObject userVoteListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            userVoteListObject.put("req_type", "user_vote_list");
            userVoteListObject.put("user", user);
            userVoteListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), userVoteListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                int count = Integer.parseInt(response.getString("res_count"));
                                JSONArray res_table = response.getJSONArray("res_table");

                                List<VoteItem> voteList = new ArrayList<>();

                                // The outer loop trusts res_count, while the inner loop below
                                // walks the options array to its real length.
                                for (int i = 0; i < count; i++) {
                                    JSONObject voteObject = res_table.getJSONObject(i);
                                    VoteItem vote = new VoteItem();
                                    vote.setId(voteObject.getString("id"));
                                    vote.setTitle(voteObject.getString("title"));
                                    vote.setText(voteObject.getString("text"));
                                    // The vote date is padded with six '0' characters and
                                    // formatted.
                                    vote.setDate(Functions.formatDate(voteObject.getString("date") + "000000"));

                                    // A vote without an options key fails the whole reply with
                                    // code "1". An empty array gives that vote an empty option
                                    // list.
                                    JSONArray options = voteObject.getJSONArray("options");

                                    List<OptionsItem> OptionList = new ArrayList<>();

                                    // Example: a vote with three options yields three OptionsItem
                                    // entries, in the order the server sent them.
                                    for (int j = 0; j < options.length(); j++) {
                                        JSONObject optionObject = options.getJSONObject(j);
                                        OptionsItem option = new OptionsItem();
                                        option.setId(optionObject.getString("id"));
                                        option.setText(optionObject.getString("text"));
                                        OptionList.add(option);
                                    }
                                    vote.setOption(OptionList);
                                    voteList.add(vote);
                                }
                                onUserVoteList.onReceived(true, null, null, count, voteList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onUserVoteList.onReceived(false, error.get(1), error.get(0), 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserVoteList.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserVoteList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnUserVoteDoReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode);
    }

    /**
     * Sends the user, the vote id, the chosen option and free text under the key text.
     */
    public static void getUserVoteDo(final Context context, final String user, final String id, final String option, final String text, final OnUserVoteDoReceived onUserVoteDoReceived) {

        JSONObject userVoteDo = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            userVoteDo.put("req_type", "user_vote_do");
            userVoteDo.put("user", user);
            userVoteDo.put("id", id);
            userVoteDo.put("option", option);
            userVoteDo.put("text", text);
            userVoteDo.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), userVoteDo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true"))
                                onUserVoteDoReceived.onReceived(true, null, null);
                            else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onUserVoteDoReceived.onReceived(false, error.get(1), error.get(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUserVoteDoReceived.onReceived(false, "خطا نامشخص! کد: 1", "1");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUserVoteDoReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0");
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnChangeStatisticList {
        void onReceived(boolean ok, String errorMessage, String errorCode, int count, List<Change> changeList);
    }

    /**
     * Sends the user id, unlike getChange, and fills the same Change type with type and date.
     */
    public static void getChangeStatisticList(final Context context, String user, final OnChangeStatisticList onChangeStatisticList) {

        JSONObject changeStatistic = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            // The req_type text is sent exactly as written and has to equal the server's value
            // character for character.
            changeStatistic.put("req_type", "change_statestic");
            changeStatistic.put("user", user);
            changeStatistic.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"),
                changeStatistic, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ok").equalsIgnoreCase("true")) {
                        int count = Integer.parseInt(response.getString("res_count"));
                        JSONArray res_table = response.getJSONArray("res_table");

                        List<Change> changeList = new ArrayList<>();

                        for (int i = 0; i < count; i++) {
                            JSONObject changeObject = res_table.getJSONObject(i);
                            Change change = new Change();
                            // Both values are kept raw; the date is not formatted.
                            change.setType(changeObject.getString("type"));
                            change.setDate(changeObject.getString("date"));
                            changeList.add(change);
                        }
                        onChangeStatisticList.onReceived(true, null, null, count, changeList);
                    } else {
                        List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                        onChangeStatisticList.onReceived(false, error.get(1), error.get(0), 0, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onChangeStatisticList.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, null);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onChangeStatisticList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnTotalHelpList {
        void onReceived(boolean ok, String errorMessage, String errorCode, int pageCount,
                        int count, List<ReportItem> totalHelpList);
    }

    /**
     * Sends user, page and offset and returns one page of ReportItem rows without images or
     * people.
     */
    public static void getTotalHelpList(final Context context, final String user, final String page,
                                        final String offset, final OnTotalHelpList onTotalHelpList) {

        JSONObject totalHelpListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            totalHelpListObject.put("req_type", "total_help_list");
            totalHelpListObject.put("user", user);
            totalHelpListObject.put("page", page);
            totalHelpListObject.put("offset", offset);
            totalHelpListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), totalHelpListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                int count = Integer.parseInt(response.getString("res_count"));
                                int pageCount = Integer.parseInt(response.getString("page_count"));

                                JSONArray res_table = response.getJSONArray("res_table");

                                List<ReportItem> totalHelpList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    ReportItem msg = new ReportItem();
                                    msg.setId(msgObject.getString("id"));
                                    msg.setTitle(msgObject.getString("title"));
                                    msg.setIcon(msgObject.getString("icon"));
                                    // The name key fills userName here, whereas getTotalPayList
                                    // fills the same field from category.
                                    msg.setUserName(msgObject.getString("name"));
                                    // The amount gets Functions.getCurrency plus the unit suffix
                                    // with no space, as in getUserHelpList.
                                    msg.setAmount(Functions.getCurrency(msgObject.getString("amount")) + "تومان");
                                    msg.setDate(Functions.formatDate(msgObject.getString("date") + "000000"));
                                    msg.setType(msgObject.getString("type"));
                                    msg.setStatus(msgObject.getString("status"));
                                    msg.setDescription(msgObject.getString("description"));
                                    // Each item gets fresh empty image and people lists, so code
                                    // that reads these lists on ReportItem sees the same non-null
                                    // shape that getTotalPayList fills.
                                    msg.setImageList(new ArrayList<ReportPicItem>());
                                    msg.setPeoples(new ArrayList<ListPeopleItem>());

                                    totalHelpList.add(msg);
                                }
                                onTotalHelpList.onReceived(true, null, null, pageCount, count, totalHelpList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onTotalHelpList.onReceived(false, error.get(1), error.get(0), 0, 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onTotalHelpList.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onTotalHelpList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }


    public interface OnTotalPayList {
        void onReceived(boolean ok, String errorMessage, String errorCode, int pageCount, int count, List<ReportItem> totalPayList);
    }

    /**
     * Same request shape as getTotalHelpList with req_type total_pay_list. Each row also brings
     * images and peoples arrays that are parsed into nested lists.
     */
    public static void getTotalPayList(final Context context, final String user, final String page,
                                       final String offset, final OnTotalPayList onTotalPayList) {

        JSONObject totalPayListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            totalPayListObject.put("req_type", "total_pay_list");
            totalPayListObject.put("user", user);
            totalPayListObject.put("page", page);
            totalPayListObject.put("offset", offset);
            totalPayListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), totalPayListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                int count = Integer.parseInt(response.getString("res_count"));
                                int pageCount = Integer.parseInt(response.getString("page_count"));

                                JSONArray res_table = response.getJSONArray("res_table");

                                List<ReportItem> totalPayList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    ReportItem msg = new ReportItem();
                                    msg.setId(msgObject.getString("id"));
                                    msg.setTitle(msgObject.getString("title"));
                                    msg.setIcon(msgObject.getString("icon"));
                                    // For payments, userName holds the category string, not a
                                    // person's name.
                                    msg.setUserName(msgObject.getString("category"));
                                    msg.setAmount(Functions.getCurrency(msgObject.getString("amount")) + "تومان");
                                    msg.setDate(Functions.formatDate(msgObject.getString("date") + "000000"));
                                    msg.setType(msgObject.getString("type"));
                                    // Status is not read from the reply; every pay item gets the
                                    // fixed value "_".
                                    msg.setStatus("_");
                                    msg.setDescription(msgObject.getString("description"));

                                    // A row without an images array fails the whole reply with
                                    // code "1". An empty array gives that item an empty image
                                    // list.
                                    JSONArray imageArray = msgObject.getJSONArray("images");

                                    List<ReportPicItem> ReportPicItemList = new ArrayList<>();

                                    for (int j = 0; j < imageArray.length(); j++) {
                                        JSONObject imageObject = imageArray.getJSONObject(j);

                                        ReportPicItem image = new ReportPicItem();
                                        image.setImage_id(imageObject.getString("img_name"));
                                        image.setImage_ext(imageObject.getString("img_ext"));
                                        ReportPicItemList.add(image);

                                        // Logs each image's name and extension at debug level as
                                        // the rows are read; this has no effect on the returned
                                        // data.
                                        Log.d("egfwebiulg", imageObject.getString("img_name"));
                                        Log.d("egfwebiulg", imageObject.getString("img_ext"));
                                    }

                                    // peoples is read the same way as images, walked to its real
                                    // length rather than to a count from the server.
                                    JSONArray peopleArray = msgObject.getJSONArray("peoples");

                                    List<ListPeopleItem> ListPeopleItemList = new ArrayList<>();

                                    for (int j = 0; j < peopleArray.length(); j++) {
                                        JSONObject personObject = peopleArray.getJSONObject(j);
                                        ListPeopleItem person = new ListPeopleItem();

                                        // Only eight person fields are read here, so name,
                                        // national code, address, postal, phone, mobile and status
                                        // stay unset on these ListPeopleItem objects.
                                        person.setId(personObject.getString("id"));
                                        person.setState(personObject.getString("state"));
                                        person.setCity(personObject.getString("city"));
                                        person.setGender(personObject.getString("gender"));
                                        person.setHave_student(personObject.getString("have_student"));
                                        person.setHave_no_parent(personObject.getString("have_no_parent"));
                                        person.setHave_disability(personObject.getString("have_disability"));
                                        person.setHave_just_woman(personObject.getString("have_just_woman"));

                                        ListPeopleItemList.add(person);
                                    }

                                    // The nested lists are attached only after both inner loops
                                    // finish, so a failure in either leaves the item out entirely.
                                    msg.setImageList(ReportPicItemList);
                                    msg.setPeoples(ListPeopleItemList);

                                    totalPayList.add(msg);
                                }
                                onTotalPayList.onReceived(true, null, null, pageCount, count, totalPayList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onTotalPayList.onReceived(false, error.get(1), error.get(0), 0, 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onTotalPayList.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onTotalPayList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnSupportList {
        void onReceived(boolean ok, String errorMessage, String errorCode, int pageCount, int count, List<Ticket> ticketList);
    }

    /**
     * Sends user, page and offset under req_type ticket_list and returns one page of Ticket rows.
     * getTicketList uses req_type ticket for the messages of a single ticket.
     */
    public static void getSupportList(final Context context, final String user, final String page,
                                      final String offset, final OnSupportList onSupportList) {

        JSONObject supportListobject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            supportListobject.put("req_type", "ticket_list");
            supportListobject.put("user", user);
            supportListobject.put("page", page);
            supportListobject.put("offset", offset);
            supportListobject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), supportListobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // Unlike getTicketList, this reply uses the res_count and
                                // res_table keys.
                                int count = Integer.parseInt(response.getString("res_count"));
                                int pageCount = Integer.parseInt(response.getString("page_count"));

                                JSONArray res_table = response.getJSONArray("res_table");

                                List<Ticket> supportList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    Ticket msg = new Ticket();
                                    msg.setId(msgObject.getString("id"));
                                    msg.setTitle(msgObject.getString("title"));
                                    msg.setStatus(msgObject.getString("status"));
                                    msg.setText(msgObject.getString("text"));
                                    // The date uses the explicit "H:i:s Y/m/d" pattern without
                                    // padding, matching getTicketList.
                                    msg.setDate(Functions.formatDate(msgObject.getString("date"), "H:i:s Y/m/d"));

                                    supportList.add(msg);
                                }
                                onSupportList.onReceived(true, null, null, pageCount, count, supportList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onSupportList.onReceived(false, error.get(1), error.get(0), 0, 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onSupportList.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onSupportList.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, 0, null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnNewTicket {
        /**
         * ticketID is the new ticket's id on success. On every failure path it is null, not the
         * empty string most other single-value listeners here use.
         */
        void onReceived(boolean ok, String errorMessage, String errorCode, String ticketID);
    }

    /**
     * Sends user, title, department and text. department is expected to be a value taken from
     * getDepartmentList's items, though nothing here checks that it is.
     */
    public static void getNewTicket(final Context context, final String user, final String title, final String department,
                                    final String text, final OnNewTicket onNewTicket) {

        JSONObject newTicketobject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            newTicketobject.put("req_type", "ticket_add");
            newTicketobject.put("user", user);
            newTicketobject.put("title", title);
            newTicketobject.put("department", department);
            newTicketobject.put("text", text);
            newTicketobject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), newTicketobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                // The id key of the reply becomes ticketID.
                                onNewTicket.onReceived(true, null, null, response.getString("id"));
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onNewTicket.onReceived(false, error.get(1), error.get(0), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onNewTicket.onReceived(false, "خطا نامشخص! کد: 1", "1", null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onNewTicket.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", null);
                    }
                });
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }

    public interface OnDepartmentListReceived {
        void onReceived(boolean ok, String errorMessage, String errorCode, int count, List<Department> departmentList);
    }

    /**
     * Sends only req_type and the token, like getStateList and getCityList, and returns the
     * departments as a flat list.
     */
    public static void getDepartmentList(final Context context, final OnDepartmentListReceived onDepartmentListReceived) {

        JSONObject departmentListObject = new JSONObject();
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        try {
            departmentListObject.put("req_type", "department_list");
            departmentListObject.put("token", sp.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectPost = new JsonObjectRequest(Request.Method.POST, Functions.getAppDetails("server_url"), departmentListObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ok").equalsIgnoreCase("true")) {
                                int count = Integer.parseInt(response.getString("res_count"));
                                JSONArray res_table = response.getJSONArray("res_table");
                                List<Department> departmentList = new ArrayList<>();

                                for (int i = 0; i < count; i++) {
                                    JSONObject msgObject = res_table.getJSONObject(i);
                                    Department msg = new Department();
                                    // The reply's id becomes DepartmentID and title becomes
                                    // DepartmentName.
                                    msg.setDepartmentID(msgObject.getString("id"));
                                    msg.setDepartmentName(msgObject.getString("title"));
                                    departmentList.add(msg);
                                }
                                onDepartmentListReceived.onReceived(true, null, null, count, departmentList);
                            } else {
                                List<String> error = Functions.errorHandler(response.getJSONArray("result"));
                                onDepartmentListReceived.onReceived(false, error.get(1), error.get(0), 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onDepartmentListReceived.onReceived(false, "خطا نامشخص! کد: 1", "1", 0, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onDepartmentListReceived.onReceived(false, "خطا در اتصال به سرور! لطفا اتصال خود به اینترنت را بررسی نمایید.", "0", 0, null);
                    }
                });
        // Single retry at 16000 ms after the 8000 ms first attempt, as in all but
        // getUserInviteList.
        jsonObjectPost.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        getQueue(context).add(jsonObjectPost);
    }
}
