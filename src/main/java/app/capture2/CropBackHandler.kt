/*
 * Function callback switched by type: 0 ignores the call, and any other type needs a BackCallback
 * argument and a CropImageActivity target, then calls A.
 */
package app.capture2

import app.navigation.BackCallback
import com.canhub.cropper.CropImageActivity

class CropBackHandler(private val target: Any, private val type: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> return
            else -> {
                val obj = p1 as BackCallback
                val cropActivity = target as CropImageActivity
                cropActivity.A()
            }
        }
    }
}
