/*
 * A Uri callback that accepts any Uri and ignores it.
 */
package com.draroza.screenshot.activity

import android.net.Uri

internal class IgnoreUriCallback : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
    }
}
