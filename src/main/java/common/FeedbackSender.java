/*
 * Builds a signed form for one report and posts it through the shared BackendClient, whose answer
 * reaches the caller's SafeCallback through a ResponseHandler. sendReport collects the package
 * name, version name and SDK level, takes the next request number from the client's shared
 * counter, and signs that number together with those three values. Logger.error calls it for error
 * entries.
 */
package common;

import android.os.Build;

import app.support.AppInfo;
import app.util.AppUtils;
import backend.BackendClient;
import concurrent.task.SafeCallback;
import network.ResponseHandler;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Sends a report (a crash, a log entry) to the comment service as the comment screen sends a
 * comment: the same signed form, with the level and tag of the report.
 */
public final class FeedbackSender {

    public static final class Holder {
        public static final FeedbackSender INSTANCE = new FeedbackSender();
    }

    public void sendReport(int level, String tag, String message, String text, SafeCallback callback) {
        BackendClient client = BackendClient.Holder.INSTANCE;
        String appId = AppUtils.getAppContext().getPackageName();
        String appVersion = String.valueOf(AppInfo.versionName());
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        // The pre-increment gives each report a new number, e.g. a counter at 4 yields requestId
        // 5, and that same value is both signed and sent.
        long requestId = ++client.requestCounter;
        // The key covers only the request number and the three device values, not the level, tag,
        // message or text.
        String securityKey = BackendClient.createSecurityKey(String.valueOf(requestId), new String[]{appId, appVersion, osVersion});
        // Message and text go through String.valueOf, so a null becomes "null"; tag is added as
        // given.
        FormBody body = new FormBody.Builder()
                .add("appId", appId)
                .add("appVersion", appVersion)
                .add("osVersion", osVersion)
                .add("level", String.valueOf(level))
                .add("tag", tag)
                .add("message", String.valueOf(message))
                .add("text", String.valueOf(text))
                .add("environment", "appVersion:" + appVersion + " osVersion:" + osVersion)
                .add("requestId", String.valueOf(requestId))
                .add("securityKey", securityKey)
                .build();
        Request request = new Request.Builder().url("http://comments-service.example/board").post(body).build();
        client.enqueue(request, new ResponseHandler(callback));
    }
}
