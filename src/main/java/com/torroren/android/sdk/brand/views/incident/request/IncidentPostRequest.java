/*
 * Sends an incident report as a multipart POST to the server's /api/v1/incident endpoint and
 * reports whether it answered with status 200. IncidentReportContent carries the user-entered
 * fields and an optional picture. sendPost merges them with the API key, edition id, session id
 * and a scan log into form fields, attaches the picture as a file part, and executes the call
 * synchronously. Failures are logged and returned as false, never thrown.
 */
package com.torroren.android.sdk.brand.views.incident.request;

import android.content.Context;

import com.torroren.android.a.e.c.a;
import com.torroren.android.sdk.commons.network.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IncidentPostRequest extends PostRequest {

    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Holds the user-supplied report fields; picture may be null, in which case no file part is
     * sent.
     */
    public static class IncidentReportContent {

        public String comment;
        public String whereBuyProduct;
        public String email;
        public String name;
        public String country;
        public byte[] picture;

        public IncidentReportContent(String comment, String whereBuyProduct,
                                     String email, String name, String country, byte[] picture) {
            this.comment = comment;
            this.whereBuyProduct = whereBuyProduct;
            this.email = email;
            this.name = name;
            this.country = country;
            this.picture = picture;
        }
    }

    public IncidentPostRequest() {
        super.afterInject();
    }

    /**
     * Returns true only for HTTP 200; any other status, or any exception while building or
     * executing the request, is logged and yields false.
     */
    public boolean sendPost(Context context, int appEditionId, String serverUrl, String sessionId,
                            IncidentReportContent content) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("api_key", API_KEY);
            params.put("app_edition_id", String.valueOf(appEditionId));
            params.put("session_id", sessionId);
            params.put("scan_log", com.torroren.android.sdk.scan.o.c.a.a.k(context));
            params.put("email", content.email);
            params.put("comment", content.comment);
            params.put("name", content.name);
            params.put("country", content.country);
            params.put("where_buy_product", content.whereBuyProduct);

            MediaType multipartType = MediaType.parse("multipart/form-data");

            MultipartBody.Builder multipartBody = new MultipartBody.Builder()
                    .setType(multipartType);

            // HashMap iteration order is unspecified, so form parts are not sent in the order they
            // were put.
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipartBody.addFormDataPart(param.getKey(), param.getValue());
            }
            if (content.picture != null) {
                // Sent under the fixed filename photo.png with the form media type, whatever the
                // picture's real format.
                multipartBody.addFormDataPart("upload_picture", "photo.png", RequestBody.create(MultipartBody.FORM, content.picture));
            }

            // Derived from the okHttpClient field, so it shares that client's configuration.
            OkHttpClient client = okHttpClient.newBuilder().build();

            Request request = new Request.Builder()
                    .url(String.format("%s/api/v1/incident", serverUrl))
                    .method("POST", multipartBody.build())
                    .build();

            // execute() blocks until the response arrives, so this must not run on Android's main
            // thread.
            Response response = client.newCall(request).execute();
            int code = response.code();
            if (code == 200) {
                return true;
            }

            a.a(String.format("IncidentPostRequest.sendPost(), server returned %s", response.body()));
        } catch (Exception e) {
            a.b("IncidentPostRequest.sendPost()", e.fillInStackTrace());
        }
        return false;
    }
}
