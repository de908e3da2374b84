/*
 * Reports an app crash by posting a multipart form to the incident endpoint's /api/v1/appcrash
 * path. The form carries a fixed key, the app edition, the stored session id, the device info log
 * and the caller's message. The request runs synchronously, so the AppCrashPostRequest_ override
 * of sendPost moves it onto a background executor. Failures are only logged.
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
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class AppCrashPostRequest extends PostRequest {

    private static final String API_KEY = "YOUR_API_KEY";

    @Pref
    protected SDKPreferences_ preferences;

    @AfterInject
    @Override
    public void afterInject() {
        super.afterInject();
    }

    /**
     * Returns nothing and catches every Exception, so a caller cannot tell whether the report
     * reached the server.
     */
    @Background
    public void sendPost(String message) {
        LogAV.d("AppCrashPostRequest, sendPost");
        Map<String, String> parameters = new HashMap<>();
        try {
            parameters.put("api_key", API_KEY);
            parameters.put("app_edition_id", String.valueOf(CheckIfReal.getCheckIfReal().getAppEdition()));
            parameters.put("session_id", preferences.sessionID().get());
            parameters.put("scan_log", AppDeviceInfoUtil.getAppInfoLog());
            parameters.put("message", message);
            MediaType mediaType = MediaType.parse("multipart/form-data");
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(mediaType);
            // The order of the form parts follows HashMap iteration order, not the order of the
            // put calls above.
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            // The derived client starts from the inherited okHttpClient's settings, and nothing is
            // changed before build().
            OkHttpClient httpClient = okHttpClient.newBuilder().build();
            Request request = new Request.Builder()
                    .url(String.format("%s/api/v1/appcrash", CheckIfReal.getCheckIfReal().getIncidentEndpoint()))
                    .post(multipartBuilder.build())
                    .build();
            Call call = httpClient.newCall(request);
            // Blocks until the server answers or the call fails; an IOException thrown here is
            // caught and logged below.
            Response response  = call.execute();
            // Any status other than 200, including other 2xx codes, is logged with the response
            // body text.
            if (response.code() != 200) {
                LogAV.e(String.format("AppCrashPostRequest.sendPost(), server returned %s", response.body().string()));
            }
            response.close();
        } catch (Exception e) {
            LogAV.e("AppCrashPostRequest.sendPost()", e);
        }

    }

}
