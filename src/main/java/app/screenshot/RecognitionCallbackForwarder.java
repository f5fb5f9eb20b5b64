/*
 * Relays speech recognizer events to a RecognitionService.Callback, so a recognition service can
 * give this listener to a recognizer and pass each event on to its client. Every forwarding method
 * catches and ignores RemoteException, so a client that has gone away does not stop recognition.
 * onEvent forwards nothing. onError also shows a toast and logs an analytics event for the
 * insufficient-permissions code.
 */
package app.screenshot;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;

import com.draroza.screenshot.R;

import app.support.ToastUtils;
import app.screenshot.util.ScreenshotUtils;

import java.util.Objects;

public final class RecognitionCallbackForwarder implements RecognitionListener {
    /**
     * Only onBeginningOfSpeech and onEndOfSpeech check this for null; the other methods call it
     * directly.
     */
    public final RecognitionService.Callback callback;
    public final Context context;

    public RecognitionCallbackForwarder(RecognitionService.Callback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override // android.speech.RecognitionListener
    public final void onBeginningOfSpeech() {
        RecognitionService.Callback callback = this.callback;
        // This throws NullPointerException before the try block, so a null callback is not
        // swallowed like a RemoteException.
        Objects.requireNonNull(callback);
        try {
            callback.beginningOfSpeech();
        } catch (RemoteException ignored) {
        }
    }

    @Override // android.speech.RecognitionListener
    public final void onBufferReceived(byte[] buffer) {
        RecognitionService.Callback callback = this.callback;
        try {
            callback.bufferReceived(buffer);
        } catch (RemoteException ignored) {
        }
    }

    @Override // android.speech.RecognitionListener
    public final void onEndOfSpeech() {
        RecognitionService.Callback callback = this.callback;
        Objects.requireNonNull(callback);
        try {
            callback.endOfSpeech();
        } catch (RemoteException ignored) {
        }
    }

    @Override // android.speech.RecognitionListener
    public final void onEvent(int eventType, Bundle params) {
    }

    @Override // android.speech.RecognitionListener
    public final void onError(int error) {
        RecognitionService.Callback callback = this.callback;
        try {
            // The error is forwarded first, so the client learns of it even in the permissions
            // case handled below.
            callback.error(error);
        } catch (RemoteException ignored) {
        }
        // 9: insufficient permissions
        if (error == 9) {
            ToastUtils.showToastResource(R.string.record_audio_permission_missing, false);
            // The analytics event is logged with the context given at construction.
            ScreenshotUtils.logAnalyticsEvent(this.context, "voice_input_error_permissions");
        }
    }

    @Override // android.speech.RecognitionListener
    public final void onPartialResults(Bundle bundle) {
        RecognitionService.Callback callback = this.callback;
        try {
            callback.partialResults(bundle);
        } catch (RemoteException ignored) {
        }
    }

    @Override // android.speech.RecognitionListener
    public final void onReadyForSpeech(Bundle bundle) {
        RecognitionService.Callback callback = this.callback;
        try {
            callback.readyForSpeech(bundle);
        } catch (RemoteException ignored) {
        }
    }

    @Override // android.speech.RecognitionListener
    public final void onResults(Bundle bundle) {
        RecognitionService.Callback callback = this.callback;
        try {
            callback.results(bundle);
        } catch (RemoteException ignored) {
        }
    }

    @Override // android.speech.RecognitionListener
    public final void onRmsChanged(float rmsdB) {
        RecognitionService.Callback callback = this.callback;
        try {
            // Each level change is forwarded as it arrives; none are dropped or merged.
            callback.rmsChanged(rmsdB);
        } catch (RemoteException ignored) {
        }
    }
}
