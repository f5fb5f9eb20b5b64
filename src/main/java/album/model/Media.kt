/*
 * Models one album item as either an image or a video, each carrying its album name, URI and the
 * time it was added in seconds. Each subclass defines equality only against its own type, so an
 * Image and a Video with the same fields are never equal. A Video also turns its duration into a
 * display string once, when it is built.
 */
package album.model

import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Because the constructor is internal, it can only be called from within the same module.
 */
abstract class Media internal constructor(open val albumName: String, open val uri: Uri, open val dateAddedSecond: Long) {

  class Image(override val albumName: String, override val uri: Uri, override val dateAddedSecond: Long) : Media(albumName, uri, dateAddedSecond) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is Image) return false

      if (albumName != other.albumName) return false
      if (uri != other.uri) return false
      if (dateAddedSecond != other.dateAddedSecond) return false

      return true
    }

    override fun hashCode(): Int {
      var result = albumName.hashCode()
      result = 31 * result + uri.hashCode()
      result = 31 * result + dateAddedSecond.hashCode()
      return result
    }

    override fun toString(): String {
      return "Image(albumName=$albumName, uri=$uri, dateAddedSecond=$dateAddedSecond)"
    }

  }

  /**
   * The parameter order differs from Image: uri comes first and albumName last. The private
   * duration still takes part in equality and hashing.
   */
  class Video(override val uri: Uri, override val dateAddedSecond: Long, private val duration: Long, override val albumName: String) : Media(albumName, uri, dateAddedSecond) {
    val formattedDuration: String

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is Video) return false

      if (albumName != other.albumName) return false
      if (uri != other.uri) return false
      if (dateAddedSecond != other.dateAddedSecond) return false
      if (duration != other.duration) return false

      return true
    }

    override fun hashCode(): Int {
      var result = albumName.hashCode()
      result = 31 * result + uri.hashCode()
      result = 31 * result + dateAddedSecond.hashCode()
      result = 31 * result + duration.hashCode()
      return result
    }

    override fun toString(): String {
      return "Video(albumName=$albumName, uri=$uri, dateAddedSecond=$dateAddedSecond, duration=$duration)"
    }

    init {
      var format = "mm:ss"
      // The duration is in milliseconds. For example, 75000 has zero whole hours, so mm:ss gives
      // 01:15. 3725000 is one hour, so HH:mm:ss gives 01:02:05.
      if (TimeUnit.MILLISECONDS.toHours(duration) > 0) format = "HH:mm:ss"
      val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
      // The duration is formatted as a Date counted from the epoch, so GMT keeps a local zone
      // offset from being added to the hours.
      simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
      formattedDuration = simpleDateFormat.format(Date(duration))
    }
  }
}
