/*
 * Maps a value by type. Type 0 casts it to Uri and returns Unit; other types cast it to
 * CoroutineContext.Element and return it as u4.z_2 or null.
 */
package com.draroza.screenshot.activity

import android.net.Uri
import kotlin.coroutines.CoroutineContext

internal class ResultMapper(private val type: Int): (Any?) -> Any? {
    override fun invoke(path: Any?): Any? {
        return when(type) {
            0 -> {
                path as Uri
                Unit
            }
            else -> {
                val element = path as CoroutineContext.Element
                element as? u4.z_2
            }
        }
    }
}
