/*
 * Base result of an output-stream request that carries an error message and a success flag;
 * toString shows only the message.
 */
package app.capture2

import java.io.Serializable

open class OutputStreamResult(val errorMessage: String = "", val success: Boolean = false) :
    Serializable {
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("OutputStreamResult").append('(')
        sb.append(errorMessage)
        sb.append(')')
        return sb.toString()
    }
}
