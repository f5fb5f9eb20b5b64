package concurrent.task

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger
import kotlin.coroutines.Continuation

/**
 * The coroutine AsyncAction.launch starts on the main thread: runs the action on the IO
 * dispatcher, then hands its result to onSuccess or its failure to onError, and to onComplete
 * either way. Nothing is handed on once the calling activity is gone.
 */
class AsyncActionBlock(private val task: AsyncAction<Any?>, unused: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var result: Any? = null
        try {
            result = withContext(Dispatchers.IO) { task.action.invoke() }
            if (callerAlive()) task.onSuccess?.invoke(result)
        } catch (e: Throwable) {
            task.throwable = e
            Logger.logException("AsyncAction", Log.getStackTraceString(task.callerStack), e)
            if (callerAlive()) task.onError?.invoke(e)
        } finally {
            if (callerAlive()) task.onComplete?.invoke(result)
        }
    }

    private fun callerAlive(): Boolean {
        val ref = task.activityRef ?: return true
        val activity = ref.get()
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }
}
