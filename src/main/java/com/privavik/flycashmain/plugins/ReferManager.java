/*
 * Finds referrals the backend reports for the signed-in user, shows a dialog for each one still
 * marked new, and, when the user taps Collect, asks the backend to change that referral's status
 * and then credits the referral bonus through SessionManager. checkRefers drives the flow: its
 * response handler calls alert for each new entry, the dialog button calls addReferPoints, and
 * that method's success handler calls SessionManager.addPoints, so points are only requested after
 * the status change is accepted. The REFER preferences file is opened, but the code in this class
 * doesn't read or write it.
 */
package com.privavik.flycashmain.plugins;

import android.content.Context;
import android.content.DialogInterface;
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
import com.privavik.flycashmain.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferManager {
    public static final String URL = Params.api;
    public static final String NAME = "NAME";
    public static final String ID = "ID";
    public static final String STATUS = "STATUS";
    private static final String SP_NAME = "REFER";
    public Context context;
    RequestQueue requestQueue;
    SessionManager USER;
    SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Index of the next refer entry to examine. It lives as long as this instance and is not reset
     * here, so a later checkRefers call on the same object skips entries already walked; for
     * example, a first reply with 3 entries leaves it at 3, and a later reply with 4 entries only
     * looks at index 3.
     */
    public int SERIAL = 0;

    public ReferManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        requestQueue = Volley.newRequestQueue(context);
        // Supplies the user id sent to the server and the referred-by point amount that is both
        // shown and credited.
        USER = new SessionManager(context);
    }

    public void checkRefers() {
        Map<String, String> param = new HashMap<>();
        param.put("id", USER.getId());
        JSONObject parameters = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/has_refer_friend.php", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("msg").equals("yes")) {
                        Log.d("NAZAPP", response.toString());
                        JSONArray referList = response.getJSONArray("refer");
                        // If reading an entry or building its dialog throws, control jumps to the
                        // catch before SERIAL is incremented, so that same index is examined again
                        // on the next call.
                        while (referList.length() > SERIAL) {
                            final JSONObject obj = referList.getJSONObject(SERIAL);

                            // Only entries whose status is new, compared case-insensitively, get a
                            // dialog; every other entry is just counted past.
                            if (obj.getString("status").toLowerCase().equals("new")) {
                                alert(obj);
                            }
                            SERIAL++;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("NAZ", e.toString());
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

    private void alert(final JSONObject obj) throws JSONException {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(R.drawable.imoji_party);
        alertDialogBuilder.setTitle("Congratulations!");
        // The points figure comes from the locally cached settings, so it reflects the last
        // checkSettingsUpdate rather than anything in the referral entry.
        alertDialogBuilder.setMessage(obj.getString("name") + " referred you. You won " + USER.getReferedByPoints() + " Points.");

        alertDialogBuilder.setNeutralButton("Collect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Sends the referral's own id, not the user's id, so the server changes the
                    // status of that one referral.
                    addReferPoints(String.valueOf(obj.getInt("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    private void addReferPoints(String referId) {
        Map<String, String> param = new HashMap<>();
        param.put("id", referId);
        JSONObject parameters = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/change_refer_status.php", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("msg").equals("success")) {
                        // Credits the cached referred-by amount only after the server accepts the
                        // status change; addPoints then posts to the backend and stores the
                        // balance it returns.
                        USER.addPoints(String.valueOf(USER.getReferedByPoints()));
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
}
