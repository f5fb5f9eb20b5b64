/*
 * Holds one album's name, thumbnail URI and media list, with the item count taken from the list's
 * size once, when the object is built. Equality and hashing leave the count out because it follows
 * from the list.
 */
package album.model

import android.net.Uri

class Album(name: String, thumbnailUri: Uri, mediaUris: List<Media>) {
  val name: String
  val thumbnailUri: Uri
  val mediaUris: List<Media>
  val mediaCount: Int

  init {
    this.name = name
    this.thumbnailUri = thumbnailUri
    this.mediaUris = mediaUris
    this.mediaCount = mediaUris.size
  }

  override fun toString(): String {
    return "Album(name=$name, thumbnailUri=$thumbnailUri, mediaUris=$mediaUris)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is Album) return false

    if (name != other.name) return false
    if (thumbnailUri != other.thumbnailUri) return false
    if (mediaUris != other.mediaUris) return false

    return true
  }

  /**
   * Folds the same three fields that equals compares, using multiplier 31, so equal albums hash
   * alike.
   */
  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + thumbnailUri.hashCode()
    result = 31 * result + mediaUris.hashCode()
    return result
  }


}
