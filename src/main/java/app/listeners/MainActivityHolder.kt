/*
 * Wraps a MainActivity so it can be passed around as one object.
 */
package app.listeners

import com.draroza.screenshot.activity.MainActivity

internal class MainActivityHolder(val context: MainActivity)
