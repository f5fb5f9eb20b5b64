package startup;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The start-up data of this process: the remote configuration, fetched and activated once it is
 * loaded. load starts that unless it is ready or on its way.
 */
public final class StartupState {

    private static volatile boolean ready;
    private static volatile boolean loading;

    private StartupState() {
    }

    public static boolean isReady(Context context) {
        return ready;
    }

    public static boolean isLoading(Context context) {
        return loading;
    }

    public static synchronized void load(Context context) {
        if (ready || loading) return;
        loading = true;
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            loading = false;
            ready = task.isSuccessful();
        });
    }
}
