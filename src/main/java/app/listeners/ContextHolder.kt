/*
 * Wraps an Android Context so it can be passed around as one object.
 */
package app.listeners

import android.content.Context

internal class ContextHolder(val context: Context)
