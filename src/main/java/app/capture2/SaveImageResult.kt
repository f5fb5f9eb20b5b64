/*
 * Serializable result of an image save that carries an error message, empty by default, which
 * toString shows.
 */
package app.capture2

import java.io.Serializable

open class SaveImageResult(val errorMessage: String = "") : Serializable {
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("SaveImageResult").append('(')
        sb.append(errorMessage)
        sb.append(')')
        return sb.toString()
    }
}
