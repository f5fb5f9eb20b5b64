/*
 * Holds a link captured from a browser (display name, package, URL and https preference) and
 * rebuilds it from a compact JSON object keyed "n", "a", "u" and "s".
 */
package app.screenshot

import org.json.JSONObject

class LinkTarget(
    val name: String?,
    val packageName: String,
    val url: String,
    val openInHttps: Boolean,
) {
    internal object LinkParser {
        fun fromJson(jsonString: String?): LinkTarget? {
            if (jsonString == null) {
                return null
            }
            try {
                val jSONObject = JSONObject(jsonString)
                var name = jSONObject.optString("n")
                if (name == null) {
                    name = ""
                }
                var packageName = jSONObject.optString("a")
                if (packageName == null) {
                    packageName = ""
                }
                // "u" is required: a missing URL or malformed JSON makes fromJson return null,
                // while a missing "s" defaults to https.
                val url = jSONObject.getString("u")
                val openInHttps = jSONObject.optBoolean("s", true)
                return LinkTarget(name, packageName, url, openInHttps)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
