/*
 * Keeps the signed-in user's session, point balance and server-driven settings in the USER
 * preferences file, and wraps the backend calls that change them. createSession marks the login
 * and stores the profile; the getters read values back, falling back to fixed defaults until
 * checkSettingsUpdate has cached the server's numbers. Network methods post a JSON body to an
 * endpoint under Params.api through one Volley queue and, when the reply's msg is positive, write
 * returned data through the single shared editor, otherwise showing the message. checkLogin and
 * logOut need the context to be MainActivity.
 */
package com.privavik.flycashmain.plugins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privavik.flycashmain.Authenticate;
import com.privavik.flycashmain.BuildConfig;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String constants are preference keys; many settings keys are spelled like the JSON fields
 * checkSettingsUpdate reads, but the two are used separately.
 */
public class SessionManager {
    public static final String appName = "appName";
    public static final String appVersionA = "availableAppVersion";
    public static final String EMAIL = "EMAIL";
    public static final String NAME = "NAME";
    public static final String STATUS = "STATUS";
    public static final String ID = "ID";
    public static final String TAKA = "TAKA";
    public static final String POINTS = "POINTS";
    public static final String ULTIMATE_SPIN = "ULTIMATE_SPIN";
    private static final String ULTIMATE_SPIN_RESULT = "ULTIMATE_SPIN_RESULT";
    public static final String URL = Params.api;
    private static final String GENDER = "GENDER";
    private static final String AGE = "AGE";
    private static final String SP_NAME = "USER";
    public static final String app_ads_id = "app_ads_id";
    public static final String visit_us_link = "visit_us_link";
    public static final String minimum_withdraw = "minimum_withdraw";
    public static final String daily_bonus_sleep = "daily_bonus_sleep";
    public static final String ultimate_bonus_sleep = "ultimate_bonus_sleep";
    public static final String math_quiz_sleep = "math_quiz_sleep";
    public static final String rps_game_sleep = "rps_game_sleep";
    public static final String dailyBonusPoint = null;
    public static final String payment_per_thousand_points = "payment_per_thousand_points";
    public static final String version = "version";
    public static final String refered_by_points = "refered_by_points";
    public static final String refered_for_points = "refered_for_points";
    public static final String cents_per_thousand_points = "cents_per_thousand_points";
    /**
     * The flag isLoggedIn reads; createSession sets it and logOut clears it along with everything
     * else.
     */
    private static final String LOGIN = "IS_LOGIN";
    public static final String HasDailyBonus = "HasDailyBonus";


    public Context context;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every method, so puts left pending by a method that stops before
     * committing are written by the next commit or apply from any method.
     */
    public SharedPreferences.Editor editor;
    AlertDialog.Builder alertDialog;

    public SessionManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Uses commit, which blocks until stored, so isLoggedIn is true as soon as this returns.
     * Points are kept as a string exactly as passed in.
     */
    public void createSession(String id, String name, String email, String status, String points) {
        editor.putBoolean(LOGIN, true);
        editor.putString(ID, id);
        editor.putString(NAME, name);
        editor.putString(EMAIL, email);
        editor.putString(STATUS, status);
        editor.putString(POINTS, points);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(LOGIN, false);
    }

    /**
     * Does nothing when logged in; otherwise opens Authenticate and finishes the current screen,
     * which needs context to be a MainActivity or the cast throws ClassCastException.
     */
    public void checkLogin() {
        if (!this.isLoggedIn()) {
            Intent i = new Intent(context, Authenticate.class);
            context.startActivity(i);
            ((MainActivity) context).finish();
        }
    }

    public void logOut() {
        // Clears the whole USER file, including cached settings and the settings version, so
        // getters return their defaults and the next checkSettingsUpdate sends version 0.
        editor.clear().apply();
        checkLogin();
        AppRater.erase();
    }

    public String getId() {
        return sharedPreferences.getString(ID, null);
    }

    public String getName() {
        return sharedPreferences.getString(NAME, null);
    }

    public String getEmail() {
        return sharedPreferences.getString(EMAIL, null);
    }

    public String getStatus() {
        return sharedPreferences.getString(STATUS, null);
    }

    public String getPoints() {
        return sharedPreferences.getString(POINTS, null);
    }

    /**
     * Sends a signed change, not a new total: the server applies it and returns the resulting
     * balance, which replaces the cached POINTS. The installed version code goes along with every
     * request.
     */
    public void addPoints(String points) {
        Map<String, String> param = new HashMap<>();
        param.put("id", this.getId());
        param.put("points", points);
        param.put("Vcode", String.valueOf(BuildConfig.VERSION_CODE));
        JSONObject parameters = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/add_points.php", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("msg").equals("success")) {
                        String currentPoints = response.getString("points");
                        // The local balance only changes on success, so a rejected or unreachable
                        // call leaves the cached points as they were.
                        editor.putString(POINTS, currentPoints);
                        editor.commit();
                    } else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    public void updateStatus(final String status) {
        Map<String, String> param = new HashMap<>();
        param.put("id", this.getId());
        param.put("status", status);
        JSONObject parameters = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/update_status.php", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("msg").equals("success")) {
                        // Saved only after the server confirms; the toast text is the same
                        // whatever status was sent.
                        editor.putString(STATUS, status);
                        editor.apply();
                        Toast.makeText(context, "Your are a verified user now. ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "error: " + error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    public void setUltimateSpin(int min) {
        // getUltimateSpin returns 0 until a value has been stored here.
        editor.putInt(ULTIMATE_SPIN, min);
        editor.commit();
    }

    public void setUltimateSpinResult(String result) {
        editor.putString(ULTIMATE_SPIN_RESULT, result);
        editor.commit();
    }

    public String getUltimateSpinResult() {
        // Defaults to the two-character string "00" when no result has been saved.
        return sharedPreferences.getString(ULTIMATE_SPIN_RESULT, "00");
    }

    public int getUltimateSpin() {
        return sharedPreferences.getInt(ULTIMATE_SPIN, 0);
    }

    public int getVersion() {
        return sharedPreferences.getInt(version, 0);
    }

    public String getVisit_us_link() {
        return sharedPreferences.getString(visit_us_link, Params.visit_link);
    }

    /**
     * Until checkSettingsUpdate stores server values, this getter and the sleep, payment and
     * referral getters below return 30, except getCentsPer1k, which returns 1.
     */
    public int getMinimumWithdraw() {
        return sharedPreferences.getInt(minimum_withdraw, 30);
    }

    public int getPayPer1k() {
        return sharedPreferences.getInt(payment_per_thousand_points, 30);
    }

    public int getCentsPer1k() {
        return sharedPreferences.getInt(cents_per_thousand_points, 1);
    }

    public int getDailyBonusSleep() {
        return sharedPreferences.getInt(daily_bonus_sleep, 30);
    }

    public int getUltimateSpinSleep() {
        return sharedPreferences.getInt(ultimate_bonus_sleep, 30);
    }

    public int getMathquizSleep() {
        return sharedPreferences.getInt(math_quiz_sleep, 30);
    }

    public int getRpsGameSleep() {
        return sharedPreferences.getInt(rps_game_sleep, 30);
    }

    public int getReferedByPoints() {
        return sharedPreferences.getInt(refered_by_points, 30);
    }

    public int getReferedForPoints() {
        return sharedPreferences.getInt(refered_for_points, 30);
    }

    public String getAppAdsId() {
        return sharedPreferences.getString(app_ads_id, Params.app_ads_id);
    }

    public String getGender() {
        // Returns the four-letter string "null", not a Java null, when no gender has been saved.
        return sharedPreferences.getString(GENDER, "null");
    }

    public void setGender(String gender) {
        editor.putString(GENDER, gender);
        editor.commit();
    }

    public int getAge() {
        return sharedPreferences.getInt(AGE, 0);
    }

    public void setAge(int age) {
        editor.putInt(AGE, age);
        editor.commit();
    }

    /**
     * Sends the cached settings version so the server can answer yes with a fresh settings object,
     * in which case every setting, the version included, is overwritten; a fresh install sends
     * version 0. Taka, status and app details are written on every reply that parses, whatever msg
     * says.
     */
    public void checkSettingsUpdate() {
        Map<String, String> param = new HashMap<>();
        param.put("id", this.getId());
        param.put("version", String.valueOf(getVersion()));
        JSONObject parameters = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/has_settings_update.php", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Read before msg, so a reply lacking taka throws at once and this handler
                    // commits nothing from it.
                    editor.putString(TAKA, response.getString("taka"));
                    if (response.getString("msg").equals("yes")) {
                        JSONObject obj = response.getJSONObject("settings");
                        editor.putInt(minimum_withdraw, obj.getInt("minimum_withdraw"));
                        editor.putInt(payment_per_thousand_points, obj.getInt("payment_per_thousand_points"));
                        editor.putInt(daily_bonus_sleep, obj.getInt("daily_bonus_sleep"));
                        editor.putInt(ultimate_bonus_sleep, obj.getInt("ultimate_bonus_sleep"));
                        editor.putInt(math_quiz_sleep, obj.getInt("math_quiz_sleep"));
                        editor.putInt(rps_game_sleep, obj.getInt("rps_game_sleep"));
                        editor.putInt(version, obj.getInt("version"));
                        editor.putInt(refered_by_points, obj.getInt("refered_by_points"));
                        editor.putInt(refered_for_points, obj.getInt("refered_for_points"));
                        editor.putInt(cents_per_thousand_points, obj.getInt("cents_per_thousand_points"));
                        editor.putString(visit_us_link, obj.getString("visit_us_link"));
                        editor.putString(app_ads_id, obj.getString("app_ads_id"));
                    }
                    editor.putString(STATUS, response.getString("status"));
                    JSONObject obj2 = response.getJSONObject("app_data");
                    // createAppdetails calls apply on the same editor, which already saves every
                    // put queued above it; the commit that follows then has nothing further to
                    // store.
                    createAppdetails(obj2.getString("name"), obj2.getString("version"));
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("NAZAPP", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows a blocking progress dialog and posts the amount, points and payout details; on success
     * it deducts the points through addPoints, so the cached balance changes only when that second
     * request also succeeds.
     */
    public void addPaymentRequest(float tkAmount, final String cashOutPoints, String cashOutNumber, String method) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Adding Payment Request...");
        progressDialog.show();
        Map<String, String> param = new HashMap<>();
        param.put("id", this.getId());
        // The amount is sent as Java float text, so 2.5f becomes "2.5" and 30f becomes "30.0".
        param.put("tk", String.valueOf(tkAmount));
        param.put("cashOutPoints", cashOutPoints);
        param.put("cashOutNumber", cashOutNumber);
        param.put("method", method);
        JSONObject parameters = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/add_payment_request.php", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before any parsing in both the success and the error listener.
                progressDialog.dismiss();
                try {
                    if (response.getString("msg").equals("success")) {
                        // The leading minus turns the cashed-out amount into a deduction, so
                        // cashOutPoints "5000" sends points "-5000".
                        addPoints("-" + cashOutPoints);
                        alert("Request Successful!", "Your payment request added successfully. You will get the money very soon. ", R.drawable.imoji_party);
                    } else {
                        alert("Error!", response.getString("msg"), R.drawable.imoji_lost);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                alert("Server Error!", error.toString(), R.drawable.imoji_lost);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    public void setHasDailyBonus(boolean hasDailyBonus) {
        editor.putBoolean(HasDailyBonus, hasDailyBonus);
        // apply makes the new value visible in memory at once while the disk write happens in the
        // background.
        editor.apply();
    }

    public boolean hasDailyBonus() {
        return sharedPreferences.getBoolean(HasDailyBonus, false);
    }

    public void setDailyBonusResult(String result) {
        editor.putString(dailyBonusPoint, result);
        editor.commit();
    }
    public String getDailyBonusResult() {
        return sharedPreferences.getString(dailyBonusPoint, null);
    }
    /**
     * Builds a new dialog on each call with a single Ok button that only dismisses it;
     * addPaymentRequest uses it for both outcomes.
     */
    public void alert(String title, String message, int icon) {
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(icon);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    public String getTaka() {
        // Holds the text from the last parsed checkSettingsUpdate reply, and "0.00" until one
        // arrives.
        return sharedPreferences.getString(TAKA, "0.00");
    }

    /**
     * Stores the server's app name and newest available version; getAppVersion, by contrast, reads
     * the installed build's version name.
     */
    public void createAppdetails(String appName, String availableAppVersion) {
        editor.putString(SessionManager.appName, appName);
        editor.putString(appVersionA, availableAppVersion);
        editor.apply();
    }

    public String getAppName() {
        return sharedPreferences.getString(appName, "Daily Earn");
    }

    public String getAvailableAppVersion() {
        return sharedPreferences.getString(appVersionA, "1.1.2");
    }
    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
