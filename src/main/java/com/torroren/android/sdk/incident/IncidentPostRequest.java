/*
 * Sends an incident report to the server as a multipart form POST. The report's fields are
 * combined with the API key, the app edition, the session id from preferences and an app info log.
 * An optional picture is added as a PNG part, and the request goes to the "/api/v1/incident" path
 * of the incident endpoint. sendPost blocks until the reply arrives and returns true only for HTTP
 * 200.
 */
package com.torroren.android.sdk.incident;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.device.AppDeviceInfoUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.network.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class IncidentPostRequest extends PostRequest {
    private static final String API_KEY = "YOUR_API_KEY";

    @Pref
    protected SDKPreferences_ preferences;


    /**
     * Holder for the user's report; picture is sent with type image/png, and null means no image
     * part.
     */
    public static class IncidentReportContent {
        public String comment;
        public String whereBuyProduct;
        public String email;
        public String name;
        public byte[] picture;

        public IncidentReportContent(String comment, String whereBuyProduct, String email, String name, byte[] picture) {
            this.comment = comment;
            this.whereBuyProduct = whereBuyProduct;
            this.email = email;
            this.name = name;
            this.picture = picture;
        }
    }


    /**
     * Only delegates to PostRequest's setup; IncidentPostRequest_.init_ calls it after preferences
     * has been set.
     */
    @AfterInject
    @Override
    public void afterInject() {
        super.afterInject();
    }


    public boolean sendPost(IncidentPostRequest.IncidentReportContent incidentReportContent) {
        LogAV.d("IncidentPostRequest, sendPost");
        boolean result = false;
        // HashMap has no fixed order, so the text parts may appear in any order in the body.
        Map<String, String> params = new HashMap<>();

        try {
            params.put("api_key", API_KEY);
            params.put("app_edition_id", String.valueOf(CheckIfReal.getCheckIfReal().getAppEdition()));
            params.put("session_id", preferences.sessionID().get());
            params.put("scan_log", AppDeviceInfoUtil.getAppInfoLog());
            params.put("email", incidentReportContent.email);
            params.put("comment", incidentReportContent.comment);
            params.put("name", incidentReportContent.name);
            params.put("where_buy_product", incidentReportContent.whereBuyProduct);

            MediaType mediaType = MediaType.parse("multipart/form-data");
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(mediaType);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }

            if (incidentReportContent.picture != null) {
                bodyBuilder.addFormDataPart("upload_picture", "photo.png", RequestBody.create(MediaType.parse("image/png"), incidentReportContent.picture));
            }

            // newBuilder on the inherited client yields a client that shares its settings and
            // connection pool.
            OkHttpClient client = okHttpClient.newBuilder().build();

            Request request = new Request.Builder()
                    .url(String.format("%s/api/v1/incident", CheckIfReal.getCheckIfReal().getIncidentEndpoint()))
                    .post(bodyBuilder.build())
                    .build();

            // execute is synchronous, so this must run off Android's main thread, where network
            // calls are refused.
            Response response = client.newCall(request).execute();

            // Any status other than 200, including 201 or 204, counts as failure, and the response
            // body is logged.
            if (response.code() == 200) {
                result = true;
            } else {
                LogAV.e(String.format("IncidentPostRequest.sendPost(), server returned %s", response.body().string()));
            }
            response.close();

        } catch (Exception e) {
            // Any exception, such as a network failure, is logged and leaves the result false.
            LogAV.e("IncidentPostRequest.sendPost()", e);
        }

        return result;
    }
}
