/*
 * Sends a user's contact-us message as a multipart form to the incident endpoint's /api/v1/contact
 * path and reports whether the server accepted it. The form combines the fixed fields also sent
 * with crash reports (key, app edition, stored session id, device info log) with the name, email
 * and message from a UserContactUsContent. Unlike the crash report, sendPost runs on the calling
 * thread and blocks on the network, so Android callers have to keep it off the main thread.
 */
package com.torroren.android.sdk.userfeedback;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.device.AppDeviceInfoUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.network.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class ContactUsPostRequest extends PostRequest {

    private static final String API_KEY = "YOUR_API_KEY";

    @Pref
    protected SDKPreferences_ preferences;

    @AfterInject
    @Override
    public void afterInject() {
        super.afterInject();
    }

    /**
     * Returns true only for HTTP 200. Any other status, and any exception while building or
     * sending the request, returns false after logging.
     */
    public boolean sendPost(UserContactUsContent userContactUsContent) {
        LogAV.d("ContactUsPostRequest, sendPost");
        Map<String, String> parameters = new HashMap<>();
        try {
            parameters.put("api_key", API_KEY);
            parameters.put("app_edition_id", String.valueOf(CheckIfReal.getCheckIfReal().getAppEdition()));
            parameters.put("session_id", preferences.sessionID().get());
            parameters.put("scan_log", AppDeviceInfoUtil.getAppInfoLog());
            // The user fields are copied as given, with no check on the email or on blank names.
            parameters.put("first_name", userContactUsContent.first_name);
            parameters.put("last_name", userContactUsContent.last_name);
            parameters.put("email", userContactUsContent.email);
            parameters.put("message", userContactUsContent.message);
            MediaType mediaType = MediaType.parse("multipart/form-data");
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(mediaType);
            // The form parts come out in HashMap iteration order.
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            OkHttpClient httpClient = okHttpClient.newBuilder().build();
            Request request = new Request.Builder()
                    .url(String.format("%s/api/v1/contact", CheckIfReal.getCheckIfReal().getIncidentEndpoint()))
                    .post(multipartBuilder.build())
                    .build();
            Call call = httpClient.newCall(request);
            // Synchronous call that blocks the current thread until a response arrives or an
            // exception is thrown.
            Response response  = call.execute();
            if (response.code() == 200) {
                response.close();
                return true;
            } else {
                // Reading the body closes the response.
                LogAV.e(String.format("ContactUsPostRequest.sendPost(), server returned %s", response.body().string()));
                return false;
            }
        } catch (Exception e) {
            LogAV.e("ContactUsPostRequest.sendPost()", e);
            return false;
        }
    }

    /**
     * Holder for the four user-entered fields. sendPost reads them directly through package access
     * and puts each into a form part of the same name.
     */
    public static class UserContactUsContent {

        String email;
        String first_name;
        String last_name;
        String message;

        public UserContactUsContent(String email, String first_name, String last_name, String message) {
            this.email = email;
            this.first_name = first_name;
            this.last_name = last_name;
            this.message = message;
        }
    }

}
