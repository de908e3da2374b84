/*
 * Sends a one-time JSON POST that confirms a finished upload to a fixed server, and shows an alert
 * dialog when the reply or the failure reports an ERROR or WARNING status. sendPostRequest stores
 * the calling activity, builds the URL from the app type, scenario and appearance, and queues the
 * request on a lazily created Volley queue. Both listeners read "status" and "message" from a JSON
 * body and pass them to showError, which builds its dialog on the stored activity. As a singleton
 * bean, one instance shares the activity, dialog and queue across all callers.
 */
package com.torroren.android.sdk.ui.views.recmodule.cbfrequest;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.log.LogAV;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class CbfUploadFinishedRequest {

    AlertDialog dialog;
    AlertDialog.Builder builder;
    /**
     * Overwritten on each send, so a reply to an earlier request opens its dialog on the most
     * recent caller's activity.
     */
    Activity activity;
    public static final String SERVER_URL = "https://upload-server.example:8082";
    @Pref
    SDKPreferences_ preferences;

    HurlStack hurlStack = new HurlStack();
    RequestQueue requestQueue;

    /**
     * Matching is by substring, so a status such as "UPLOAD_WARNING" also raises a dialog, titled
     * "CBF-UPLOAD_WARNING". Any other status shows nothing, and a missing key throws and ends in a
     * "CBF-ERROR" dialog.
     */
    Response.Listener<JSONObject> cbfUploadFinishedListener = (JSONObject response) -> {
        try {
            LogAV.d("CbfUploadFinishedRequest, Response.Listener," + response.toString());
            String message = response.getString("message");
            String status = response.getString("status");
            if (status.contains("ERROR") || status.contains("WARNING")) {
                showError("CBF-" + status, message);
            }
        } catch (Exception e) {
            LogAV.e(e.getMessage());
            showError("CBF-ERROR", e.getMessage());
        }
    };

    Response.ErrorListener cbfErrorListener = (VolleyError volleyError) -> {
        try {
            LogAV.w("CbfUploadFinishedRequest, cbfErrorListener", volleyError);
            // With an HTTP response, the body is decoded with the platform default charset and
            // parsed as JSON, so a non-JSON error body goes to the catch block. Without a
            // response, Volley's own message is shown.
            NetworkResponse response = volleyError.networkResponse;
            if (response != null) {
                String responseString = new String(response.data);
                JSONObject jsonObject = new JSONObject(responseString);
                String message = jsonObject.getString("message");
                String status = jsonObject.getString("status");
                if (status.contains("ERROR") || status.contains("WARNING")) {
                    showError("CBF-" + status, message);
                }
            } else {
                showError("CBF-ERROR", volleyError.getMessage());
            }
        } catch (Exception e) {
            LogAV.e(e.getMessage());
            showError("CBF-ERROR", e.getMessage());
        }
    };

    public void sendPostRequest(final UploadFileInfo uploadFileInfo, final Activity activity, final int scenarioId, final int appearanceId) {
        this.activity = activity;
        // For scenario 3 and appearance 7, the path ends
        // "/api/app/uploadconfirmation?apptype=<int>&scenario=3&appearance=7".
        String uriToUpload = SERVER_URL + "/api/app/uploadconfirmation?apptype=" + CheckIfReal.getCheckIfReal().getAppType().getIntValue() + "&scenario=" + scenarioId + "&appearance=" + appearanceId;
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("file_name", uploadFileInfo.fileName);
            jsonRequest.put("checksum", uploadFileInfo.checksum);
            jsonRequest.put("upload_time", uploadFileInfo.timestamp);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with the fields set
            // before it.
            LogAV.e(e.getMessage());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uriToUpload, jsonRequest, cbfUploadFinishedListener, cbfErrorListener);
        // The confirmation is no idempotent request, so it is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1));
        // One queue, with its dispatcher threads, serves every confirmation.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(CheckIfReal.getApplicationContext(), hurlStack);
        }
        requestQueue.add(request);
    }

    /**
     * Dismissing the previous dialog keeps at most one on screen. This needs activity to be set by
     * an earlier sendPostRequest call.
     */
    private void showError(String title, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The three values go into the JSON body as file_name, checksum and upload_time.
     */
    public static class UploadFileInfo {
        public UploadFileInfo(String fileName, String checksum, String timestamp) {
            this.fileName = fileName;
            this.checksum = checksum;
            this.timestamp = timestamp;
        }
        public String fileName;
        public String checksum;
        public String timestamp;
    }


}
