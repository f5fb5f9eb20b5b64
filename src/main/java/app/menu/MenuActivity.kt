/*
 * Base activity that inflates its layout and options menu from the resource ids given to its
 * constructor and wires annotated click handlers on the inflated view. Options items go to
 * annotated methods found by reflection on the first selection. Activity results and permission
 * results are routed through callback maps keyed by request code. Each entry is removed after it
 * runs, and both maps are emptied in onDestroy.
 */
package app.menu

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import java.lang.reflect.Method

abstract class MenuActivity(
    val layoutResId: Int,
    val menuResId: Int
) : BaseActivity(0), Controller {
    var menu: Menu? = null
    /**
     * Built on the first menu selection by DeferredAction kind 0. The delegate's type is Any,
     * hence the HashMap cast where it is looked up.
     */
    private val menuMap by lazy(DeferredAction(this, 0))

    val activityResultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    val permissionCallbacks = HashMap<Int, (Boolean, Boolean) -> Unit>()

    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    /** The action bar's home button: leaves the screen unless a subclass does otherwise. */
    open fun onHomeSelected() {
        finish()
    }

    public final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultCallbacks[requestCode]?.let {
            it(resultCode, data)
            // The result counts as consumed only if the entry is still present after the callback
            // runs. If the callback removed its own entry, remove returns null and the result also
            // falls through to super.
            if (activityResultCallbacks.remove(requestCode) != null) {
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onViewCreated(
            if (layoutResId != 0) {
                LayoutInflater.from(this).inflate(layoutResId, null).also {
                    setContentView(it)
                    ViewBinder.bindClickHandlers(
                        this,
                        it
                    )
                }
            } else {
                findViewById<View>(android.R.id.content)
            },
            savedInstanceState
        )
    }

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        if (menuResId != 0) {
            menuInflater.inflate(menuResId, menu)
        }
        // Returning true shows the menu even when menuResId is zero and nothing was inflated.
        return true
    }

    public override fun onDestroy() {
        activityResultCallbacks.clear()
        permissionCallbacks.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val method = (menuMap as HashMap<*, *>)[item.itemId] as Method?
        return if (method != null) {
            // The MenuItem is passed as the only argument, so annotated methods must take exactly
            // that one parameter.
            method.invoke(this, item)
            true
        } else if (item.itemId == android.R.id.home) {
            onHomeSelected()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permissionCallbacks[requestCode]?.let {
            // All results must be granted; an empty grantResults, as from an interrupted request,
            // counts as denied.
            val granted = grantResults.isNotEmpty() &&
                grantResults.all { i -> i == PackageManager.PERMISSION_GRANTED }
            // The second flag is true only for a denial where the system would still show a
            // rationale for at least one requested permission.
            it(
                granted,
                !granted && permissions.any { s ->
                    ActivityCompat.shouldShowRequestPermissionRationale(this, s)
                }
            )
            // As with activity results, a callback that removes its own entry lets the result also
            // reach super.
            if (permissionCallbacks.remove(requestCode) != null) {
                return
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
