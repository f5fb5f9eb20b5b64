/*
 * Base for app screens. It passes pause, resume and destroy events on to registered lifecycle
 * callbacks and closes the screen when the toolbar home button is pressed. Permission results go
 * to an override hook, or else to a shared async settings handler. It also keeps a shared
 * timestamp: stop and back press record the current time, and resume compares that time with now
 * to decide whether to open the pass code screen. Resume then sets the timestamp to
 * Long.MAX_VALUE, so a later resume with no new timestamp does not open the prompt.
 */
package app.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.handlers.TimeLimitHolder;
import concurrent.task.AsyncSettings;
import androidx.appcompat.app.AppCompatActivity;
import com.draroza.base.activity.PassCodeActivity;
import lifecycle.ActivityDelegate;
import lifecycle.LifecycleCallback;
import permissions.PermissionRequest;
import settings.AppSettings;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

    public final ActivityDelegate delegate;

    /**
     * A raw list of LifecycleCallback objects. addLifecycleCallback keeps it free of duplicates,
     * and onDestroy, onPause and onResume cast it while iterating.
     */
    public final ArrayList lifecycleCallbacks;

    public BaseActivity activity;

    public boolean destroyed;

    public BaseActivity() {
        delegate = new ActivityDelegate(this);
        lifecycleCallbacks = new ArrayList<>();
    }

    /**
     * Unlike the no-argument constructor, this one passes the given layout resource id to super.
     */
    public BaseActivity(int contentLayoutId) {
        super(contentLayoutId);
        delegate = new ActivityDelegate(this);
        lifecycleCallbacks = new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Recording the time here, as onStop also does, starts the ten-minute away period that
        // onResume checks.
        TimeLimitHolder.Holder.INSTANCE.limit = System.currentTimeMillis();

        // If the superclass rejects the back press with IllegalStateException, the activity is
        // finished instead of crashing.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // The flag is set before the callbacks run, so isDestroyedOrFinishing already returns true
        // inside them.
        this.destroyed = true;
        for (LifecycleCallback callback : (ArrayList<LifecycleCallback>) lifecycleCallbacks) {
            callback.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        for (LifecycleCallback callback : (ArrayList<LifecycleCallback>) lifecycleCallbacks) {
            callback.onPause();
        }
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = new PermissionRequest(this, requestCode, permissions, grantResults);

        // If a subclass returns true from interceptPermissionResult, it consumes the result.
        // Otherwise the shared settings handler receives it.
        if (!interceptPermissionResult(request)) {
            AsyncSettings.INSTANCE.handleResult(request);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        for (LifecycleCallback callback : (ArrayList<LifecycleCallback>) lifecycleCallbacks) {
            callback.onResume();
        }

        // Ask for the pass code again after ten minutes away from the app.
        TimeLimitHolder holder = TimeLimitHolder.Holder.INSTANCE;
        // Example: stopped at 1,000,000 ms and resumed at 1,600,000 ms gives 600,000 ms, exactly
        // ten minutes, so the prompt opens. The PassCodeActivity check keeps the prompt screen
        // from opening itself.
        if (AppSettings.enabledPasscode.getValue() && System.currentTimeMillis() - holder.limit >= 10 * 60 * 1000 && !(this instanceof PassCodeActivity)) {
            Intent intent = new Intent(this, PassCodeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", 2);

            this.startActivity(intent);
            // Both animation resources are zero, so the prompt appears with no transition.
            this.overridePendingTransition(0, 0);
        }
        // Resetting to the maximum makes the elapsed time negative until the next stop or back
        // press records a real time.
        holder.limit = Long.MAX_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onStop() {
        super.onStop();
        TimeLimitHolder holder = TimeLimitHolder.Holder.INSTANCE;
        holder.limit = System.currentTimeMillis();
    }

    public final boolean isDestroyedOrFinishing() {
        return destroyed || super.isFinishing();
    }

    public boolean interceptPermissionResult(PermissionRequest request) {
        return false;
    }

    public final void addLifecycleCallback(LifecycleCallback callback) {
        // A callback that is registered twice is kept once, so it gets one call per event.
        if (!lifecycleCallbacks.contains(callback)) {
            lifecycleCallbacks.add(callback);
        }
    }
}
