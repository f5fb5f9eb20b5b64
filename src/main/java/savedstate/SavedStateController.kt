package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import app.capture2.RegistryStore
import app.viewer.ActionInvoker
import savedstate.owner.RegistryOwner

/**
 * Attaches saved-state handling to its owner's lifecycle.
 */
class SavedStateController(
    val owner: RegistryOwner,
    onAttach: ActionInvoker
) {
    private val onAttach: () -> Unit = onAttach

    val registry: RegistryStore = RegistryStore()

    private val providers = LinkedHashMap<String, Any>()
    private var restoredState: Bundle? = null
    private var isAttached = false
    private var isRestored = false
    private var isSaveAllowed = true

    /**
     * Runs the attach callback and adds a lifecycle observer to the owner.
     *
     * @throws IllegalStateException if it is already attached or if the owner is not
     * in the INITIALIZED state.
     */
    fun attach() {
        // Attaching is allowed only while the owner is still INITIALIZED. This check runs first,
        // so a late second call reports the state error rather than the duplicate one.
        if (owner.lifecycle.currentState !== Lifecycle.State.INITIALIZED) {
            throw IllegalStateException(
                "Restarter must be created only during owner's initialization stage"
            )
        }
        if (isAttached) {
            throw IllegalStateException("SavedStateRegistry was already attached.")
        }
        // isAttached is set only after the callback and observer registration both succeed. A
        // throw from either leaves it false.
        onAttach.invoke()
        owner.lifecycle.addObserver(AttachObserver(this))
        isAttached = true
    }
}
