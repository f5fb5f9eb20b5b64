package app.screenshot

import org.json.JSONObject

/**
 * openInHttps picks the scheme added to a url that has none.
 */
class LinkTarget(
    val name: String?,
    val packageName: String,
    val url: String,
    val openInHttps: Boolean,
) {
    internal object LinkParser {
        /**
         * Keys: n name, a package, u url, s https. Only u is required; a missing u or bad JSON
         * returns null, and s defaults to true.
         */
        fun fromJson(jsonString: String?): LinkTarget? {
            if (jsonString == null) {
                return null
            }
            try {
                val jSONObject = JSONObject(jsonString)
                var strOptString = jSONObject.optString("n")
                if (strOptString == null) {
                    strOptString = ""
                }
                var strOptString2 = jSONObject.optString("a")
                if (strOptString2 == null) {
                    strOptString2 = ""
                }
                val string = jSONObject.getString("u")
                val zOptBoolean = jSONObject.optBoolean("s", true)
                return LinkTarget(strOptString, strOptString2, string, zOptBoolean)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
