/*
 * Immutable record describing one media entry, including its content Uri.
 */
package app.capture2

import android.net.Uri

data class MediaStoreItem(
    val isVideo: Boolean,
    val id: Long,
    val displayName: String,
    val dateAdded: Long,
    val contentUri: Uri
)
