/*
 * Helpers that share no state: awaiting a Play services Task from a coroutine, finding a value in
 * a StitchLayout's hash-sorted parallel arrays, copying an ancestor's hint into EditorInfo,
 * sorting HTTP method names into groups, locating a metadata record inside a mapped buffer,
 * sending a block's outcome through a SendScope, and reporting missing serialized fields from bit
 * masks. As ResourceEncoder, Encoder and ResourceListener, the object writes a GIF drawable's
 * source bytes to a file and ignores the other callbacks.
 */
package app.util

import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.WithHint
import app.codec.BufferFiles
import app.codec.ChannelClosedException
import app.codec.ChannelResults
import app.codec.ClosedResult
import app.codec.Encoder
import app.codec.ImageMetadata
import app.codec.Key
import app.codec.Options
import app.codec.Resource
import app.codec.ResourceEncoder
import app.codec.ResourceListener
import app.codec.ResourceRecord
import app.codec.SendScope
import app.search.ArraySearch
import app.serial.ClassDescriptor
import app.serial.Descriptor
import app.serial.MissingFieldException
import app.serial.Serializer
import app.serial.WrapperDescriptor
import app.tasks.DirectExecutor
import app.tasks.ResumeListener
import app.view.StitchLayout
import com.google.android.gms.tasks.Task
import java.io.File
import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.ConcurrentModificationException
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.suspendCancellableCoroutine
import media.gif.GifDrawable
import android.view.View

/**
 * Library code that was compiled into AppUtils (Glide, kotlinx, EmojiCompat, OkHttp, Play services
 * pieces). Nothing in the app calls it; it stays out of the build.
 */
object AppUtilsLibraryParts : ResourceEncoder, Encoder, ResourceListener {
    /**
     * Allocates the hash and value arrays of this StitchLayout with the given capacity.
     */
    fun StitchLayout.initArrays(idx: Int) {
        // indexOfValue reads keys[i] and values[i] as one entry, so both arrays must keep the same
        // length.
        keys = IntArray(idx)
        values = arrayOfNulls(idx)
    }

    public suspend fun <T> awaitTask(task: Task<T>): T? {
        // A finished task is answered without suspending; the exception is checked first, so a
        // failed task throws its own error, never a CancellationException.
        if (task.isComplete) {
            val e = task.exception
            if (e == null) {
                if (task.isCanceled) {
                    throw CancellationException("Task $task was cancelled normally.")
                } else {
                    return task.result
                }
            } else {
                throw e
            }
        }
        // Still running: the continuation goes to ResumeListener, added as the task's completion
        // listener, and the coroutine suspends until that listener resumes it.
        return suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener(DirectExecutor, ResumeListener(cont))
        }
    }

    /**
     * A WrapperDescriptor is unwrapped through its inner descriptor, recursively; a
     * ClassDescriptor or any other descriptor yields null.
     */
    fun findSerializer(desc: Descriptor): Serializer<*>? {
        return when {
            desc is ClassDescriptor -> null
            desc is WrapperDescriptor -> findSerializer(desc.inner)
            else -> null
        }
    }

    /**
     * Needs keys sorted by hash. Equal hashes form a run and the binary search may land anywhere
     * in it, so the run is scanned forward, then backward. Example: keys [3,5,5,8], hash 5, value
     * absent: the forward scan stops at end 3, and -4 is returned.
     */
    fun StitchLayout.indexOfValue(value: Any?, hash: Int): Int {
        val N: Int = size
        if (N == 0) return -1
        val oldIndex: Int = try {
            ArraySearch.binarySearch(size, hash, keys)
        } catch (e: IndexOutOfBoundsException) {
            throw ConcurrentModificationException()
        }
        if (oldIndex < 0) return oldIndex.toInt()
        if (value == values[oldIndex]) return oldIndex.toInt()
        var end: Int = oldIndex + 1
        while (end < N && keys[end] == hash) {
            if (value == values[end]) return end
            end++
        }
        var i: Int = oldIndex - 1
        while (i >= 0 && keys[i] == hash) {
            if (value == values[i]) return i
            i--
        }
        return end.inv().toInt()
    }

    fun InputConnection?.setHintFromParent(info: EditorInfo, parent: View) {
        if (this != null && info.hintText == null) {
            // The search starts at parent's own parent and stops at the first non-View ViewParent,
            // so only a WithHint above parent can supply the hint.
            var curr = parent.parent
            while (curr is View) {
                if (curr is WithHint) {
                    info.hintText = curr.hint
                    return
                }
                curr = curr.parent
            }
        }
    }

    /**
     * Exact, case-sensitive comparisons: "delete" returns false.
     */
    fun isKnownHttpMethod(method: String): Boolean {
        return isBodyHttpMethod(method) || method == "OPTIONS" || method == "DELETE" || method == "PROPFIND" || method == "MKCOL" || method == "LOCK"
    }

    // Looks up the "meta" table and returns the "Emji"/"emji" metadata record inside it.
    @Throws(IOException::class)
    fun readMetadata(buffer: MappedByteBuffer): ImageMetadata {
        // The duplicate has its own position and byte order, so the caller's buffer is not moved;
        // reading begins at its current position.
        val byteBuffer = buffer.duplicate()
        byteBuffer.order(ByteOrder.BIG_ENDIAN)
        byteBuffer.position(byteBuffer.position() + 4)
        // The count is read unsigned; more than 100 records is refused as unreadable.
        val recordCount = byteBuffer.short.toInt() and 0xFFFF
        if (recordCount > 100) {
            throw IOException("Cannot read metadata.")
        } else {
            byteBuffer.position(byteBuffer.position() + 6)
            var itemsMetaOffset: Long = -1
            // Each record takes 16 bytes: tag, 4 skipped bytes, an unsigned offset and 4 more
            // skipped bytes. The first matching tag wins.
            for (i in 0 until recordCount) {
                val id = byteBuffer.int
                byteBuffer.position(byteBuffer.position() + 4)
                val offset = byteBuffer.int.toLong() and 0xffffffff
                byteBuffer.position(byteBuffer.position() + 4)
                if (0x6d657461 == id) {
                    itemsMetaOffset = offset
                    break
                }
            }

            if (itemsMetaOffset != -1L) {
                // Adding (offset - position) to position lands on itemsMetaOffset itself, an
                // absolute offset.
                byteBuffer.position(byteBuffer.position() + (itemsMetaOffset - byteBuffer.position()).toInt())
                byteBuffer.position(byteBuffer.position() + 12)
                val recordCount = byteBuffer.int.toLong() and 0xffffffff
                // Each item takes 12 bytes: tag, an offset relative to itemsMetaOffset and one
                // ignored int.
                for (i in 0 until recordCount) {
                    val id = byteBuffer.int
                    val offset = byteBuffer.int.toLong() and 0xffffffff
                    byteBuffer.int
                    if (0x456d6a69 == id || 0x656d6a69 == id) {
                        byteBuffer.position(offset.plus(itemsMetaOffset).toInt())
                        val metadata = ImageMetadata()
                        // The record itself is little-endian. Example: position 200 holding 16
                        // gives start 216; if 216 holds 10, offset is 206 and type is the short
                        // read there.
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val numEntries: Int = byteBuffer.getInt(byteBuffer.position())
                        val num = byteBuffer.position() + numEntries
                        metadata.buffer = byteBuffer
                        metadata.start = num
                        metadata.offset = num - byteBuffer.getInt(num)
                        metadata.type = metadata.buffer.getShort(metadata.offset)
                        return metadata
                    }
                }
            }

            // Reached when no record tag or no item tag matches.
            throw IOException("Cannot read metadata.")
        }
    }

    fun isBodyHttpMethod(method: String): Boolean {
        return method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT"
    }

    fun SendScope.runSuspendBlock(receiver: SendScope, block: (Any?, Any?) -> Any?): Any? {
        // The block gets receiver and this. Any throwable other than ChannelClosedException
        // becomes a ClosedResult value that is sent like a result.
        val result: Any? = try {
            block(receiver, this)
        } catch (e: ChannelClosedException) {
            // A ChannelClosedException must carry a cause. That cause is recorded as a failure and
            // thrown.
            val closed = e.cause!!
            sendFailure(ClosedResult(false, closed))
            throw closed
        } catch (e: Throwable) {
            ClosedResult(false, e)
        }
        // When the block suspended, or trySend returns FAILED, COROUTINE_SUSPENDED is returned and
        // complete is not called.
        if (result !== COROUTINE_SUSPENDED) {
            val trySend: Any? = trySend(result)
            if (trySend !== ChannelResults.FAILED) {
                complete()
                if (trySend is ClosedResult) {
                    throw trySend.cause
                } else {
                    return ChannelResults.unwrap(trySend)
                }
            }
        }
        return COROUTINE_SUSPENDED
    }

    fun throwMissingFields(seenFields: Int, mask: Int, descriptor: Descriptor): Nothing {
        val missingFieldsList = ArrayList<String>()
        // Bits set in mask but not in seenFields are the missing fields; bit i names element i.
        // Example: mask 0b111, seen 0b101 gives 0b010, so element 1 is missing.
        var bitMaskNegated = seenFields.inv() and mask
        // Exactly 32 bits are checked, so one call covers elements 0 to 31.
        for (index in 0..31) {
            if ((bitMaskNegated and 1) != 0) {
                val fieldName = descriptor.getElementName(index)
                missingFieldsList.add(fieldName)
            }
            bitMaskNegated = bitMaskNegated ushr 1
        }
        val serialName = descriptor.serialName
        val message = if (missingFieldsList.size == 1) {
            "Field '${missingFieldsList[0]}' is required for type with serial name '$serialName', but it was missing"
        } else {
            "Fields $missingFieldsList are required for type with serial name '$serialName', but they were missing"
        }
        throw MissingFieldException(missingFieldsList, message, null)
    }

    override fun getEncodeStrategy(options: Options): app.codec.EncodeStrategy {
        return app.codec.EncodeStrategy.SOURCE
    }

    override fun getLocalFile(key: Key): File? {
        return null
    }

    override fun onResourceFinished(getKey: Key, resource: ResourceRecord) {
    }

    override fun encode(data: Any, file: File, options: Options): Boolean {
        // The casts throw unless data is a Resource holding a GifDrawable.
        val drawable = (data as Resource<*>).get() as GifDrawable
        // A read-only view has its own position, so writing it out does not move the decoder's
        // buffer.
        val source = drawable.state.frameLoader.decoder.data.asReadOnlyBuffer()
        return try {
            BufferFiles.writeToFile(source, file)
            true
        } catch (e: IOException) {
            Log.isLoggable("GifEncoder", 5)
            false
        }
    }
}
