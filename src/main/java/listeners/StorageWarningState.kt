package listeners

import com.draroza.screenshot.activity.MainActivity

/**
 * The screen whose low-storage dialog the slider updates.
 */
class StorageWarningState(val activity: MainActivity)
