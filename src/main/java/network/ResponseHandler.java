package network;

import java.io.IOException;

import concurrent.task.SafeCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands the answer of the comment service to a callback on the main thread: the body text of a
 * successful answer, else the error.
 */
public final class ResponseHandler implements Callback {

    public final SafeCallback callback;

    public ResponseHandler(SafeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response r = response) {
            if (r.isSuccessful()) {
                callback.onSuccess(r.body() == null ? "" : r.body().string());
            } else {
                callback.onError(new IOException("HTTP " + r.code()));
            }
        } catch (IOException e) {
            callback.onError(e);
        }
    }
}
