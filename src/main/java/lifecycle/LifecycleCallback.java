package lifecycle;

/**
 * A helper that follows its screen: BaseActivity hands it pause, resume and destroy.
 */
public interface LifecycleCallback {

    default void onPause() {
    }

    default void onResume() {
    }

    default void onDestroy() {
    }
}
