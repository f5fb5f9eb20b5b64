package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import concurrent.task.SafeCallback;
import network.ResponseHandler;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import settings.StringSetting;
import version.VersionInfo;

/**
 * Client of the comment service: sends the app's forms (comments, reports) and asks for the
 * newest version. The setting serverUrl, when set, points every request at that server instead of
 * the host the code names (the stand-in on this machine in runs and tests).
 */
public final class BackendClient {

    public static final class Holder {
        public static final BackendClient INSTANCE = new BackendClient();
    }

    /** Base URL (scheme, host, port) that replaces the one of each request; empty keeps them. */
    public static final StringSetting serverUrl = new StringSetting("comment_service_url", "");

    /** Levels as the app counts them: 2 debug, 4 warning, 5 error, 6 fatal. */
    public static final int MIN_SEND_LEVEL = 4;

    public final OkHttpClient httpClient = new OkHttpClient();

    /** The last request id sent; each send takes the next one. */
    public long requestCounter;

    /** SHA-256, in hex, of the request id and the signed values, each followed by a newline. */
    public static String createSecurityKey(String requestId, String[] values) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((requestId + "\n").getBytes(StandardCharsets.UTF_8));
            for (String value : values) {
                digest.update((value + "\n").getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void enqueue(Request request, Callback callback) {
        httpClient.newCall(pointed(request)).enqueue(callback);
    }

    Request pointed(Request request) {
        HttpUrl base = HttpUrl.parse(serverUrl.getValue());
        if (base == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }

    /** Asks the service for the newest version of the app. */
    public void checkVersion(SafeCallback<VersionInfo> callback) {
        Request request = new Request.Builder().url("http://comments-service.example/version").get().build();
        enqueue(request, new ResponseHandler(new SafeCallback<String>() {
            @Override
            public void handleSuccess(String body) {
                try {
                    callback.onSuccess(VersionInfo.parse(body));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void handleError(Exception e) {
                callback.onError(e);
            }
        }));
    }

    /** Whether a log entry of this level goes to the service. */
    public boolean canSend(int level) {
        return level >= MIN_SEND_LEVEL;
    }

}
