/*
 * Recognizes known browsers in an accessibility window so their address-bar URL can be read, and
 * later reopens a stored URL. getUrlFromNode looks up the node's package in BROWSERS and reads the
 * first node with that browser's address-bar view id. If that text looks like a web URL, it
 * attaches a LinkTarget to the returned AppLabel. openUrl loads a LinkTarget from
 * ScreenshotDatabase for a URI, adds a scheme when one is missing and launches a VIEW intent. That
 * intent goes first to the saved browser package, then to any app.
 */
package app.screenshot

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import android.view.accessibility.AccessibilityNodeInfo
import app.support.ToastUtils
import app.screenshot.util.ScreenshotDatabase
import com.draroza.screenshot.R

object BrowserUtils {
    // Browser name, package name and the view id of its address bar
    @JvmField
    val BROWSERS = ArrayList<Triple<String, String, String>>()

    /**
     * Entries are searched in this order and the first package match wins; the two "Opera" entries
     * differ by package.
     */
    init {
        BROWSERS.add(Triple("Chrome", "com.android.chrome", "com.android.chrome:id/url_bar"))
        BROWSERS.add(
            Triple("Firefox", "org.mozilla.firefox", "org.mozilla.firefox:id/mozac_browser_toolbar_url_view"),
        )
        BROWSERS.add(Triple("Opera", "com.opera.browser", "com.opera.browser:id/url_field"))
        BROWSERS.add(Triple("Opera", "com.opera.mini.native", "com.opera.mini.native:id/url_field"))
        BROWSERS.add(
            Triple(
                "Duckduckgo",
                "com.duckduckgo.mobile.android",
                "com.duckduckgo.mobile.android:id/omnibarTextInput",
            ),
        )
        BROWSERS.add(Triple("Edge", "com.microsoft.emmx", "com.microsoft.emmx:id/url_bar"))
        BROWSERS.add(Triple("Brave", "com.brave.browser", "com.brave.browser:id/url_bar"))
        BROWSERS.add(Triple("Smart", "reactivephone.msearch", "reactivephone.msearch:id/tvURL"))
        BROWSERS.add(Triple("Kiwi", "com.kiwibrowser.browser", "com.kiwibrowser.browser:id/url_bar"))
        BROWSERS.add(
            Triple("Tor", "org.torproject.torbrowser", "org.torproject.torbrowser:id/mozac_browser_toolbar_url_view"),
        )
        BROWSERS.add(Triple("Vivaldi", "com.vivaldi.browser", "com.vivaldi.browser:id/url_bar"))
        BROWSERS.add(Triple("Mint", "com.mi.globalbrowser.mini", "com.mi.globalbrowser.mini:id/url_bar"))
        BROWSERS.add(Triple("Fulldive", "com.fulldive.mobile", "com.fulldive.mobile:id/urlView"))
        BROWSERS.add(Triple("Puffin", "com.cloudmosa.puffinFree", "com.cloudmosa.puffinFree:id/webTitleTextView"))
    }

    fun getUrlFromNode(node: AccessibilityNodeInfo?): AppLabel? {
        if (node == null) {
            return null
        }
        val string = node.packageName.toString()
        var tripleOrNull: Triple<String, String, String>? = null
        val iterator =
            app.screenshot.BrowserUtils.BROWSERS
                .iterator()
        // Linear search for the triple whose package name equals the node's package.
        while (true) {
            if (!iterator.hasNext()) {
                break
            } else {
                val tripleElement = iterator.next()
                if (tripleElement.second == string) {
                    tripleOrNull = tripleElement
                    break
                }
            }
        }
        // For a package not in BROWSERS, label stays null in the constructor, so AppLabel falls
        // back to its LABELS map.
        if (tripleOrNull == null) {
            return AppLabel(string, null, null)
        }
        // Only the first node with the address-bar id is read, and it is recycled once its text is
        // copied.
        val listFindAccessibilityNodeInfosByViewId = node.findAccessibilityNodeInfosByViewId(tripleOrNull.third)
        var strRef: String? = null
        if (listFindAccessibilityNodeInfosByViewId != null && listFindAccessibilityNodeInfosByViewId.size > 0) {
            val nodeSafe = listFindAccessibilityNodeInfosByViewId[0]
            val charSequenceRef = nodeSafe.text
            strRef = if (charSequenceRef != null) charSequenceRef.toString() else null
            nodeSafe.recycle()
        }
        val name = tripleOrNull.first
        // Only text that fully matches Patterns.WEB_URL becomes a LinkTarget, with openInHttps set
        // to true. For example, "example.com/page" qualifies, while a query such as "cats and
        // dogs" does not.
        if (strRef != null && Patterns.WEB_URL.matcher(strRef).matches()) {
            return AppLabel(string, name, LinkTarget(name, tripleOrNull.second, strRef, true))
        }
        // A recognized browser without a usable URL still gets its browser name as the label.
        return AppLabel(string, name, null)
    }

    @JvmStatic
    fun openUrl(
        context: Context,
        uri: Uri?,
    ) {
        // Returns silently when the URI is null or the database has no browser info for it.
        val linkTargetSafe =
            ScreenshotDatabase.Holder.instance
                .getWebBrowserInfo(uri ?: return) ?: return
        val packageName = linkTargetSafe.packageName
        val url = linkTargetSafe.url
        val hasScheme = url.contains("://", false)
        var fullUrl = url
        if (!hasScheme) {
            if (linkTargetSafe.openInHttps) {
                fullUrl = "https://" + url
            } else {
                fullUrl = "http://" + url
            }
        }
        try {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(fullUrl))
            // Aims the intent at the browser the link was captured from, when one was recorded.
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName)
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If the recorded package cannot handle the intent, it retries without a package so
            // any browser can open it, and shows the no-browser toast only when that also fails.
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(fullUrl)))
                } catch (e2: ActivityNotFoundException) {
                    ToastUtils.showToastResource(R.string.no_browser, false)
                }
            } else {
                ToastUtils.showToastResource(R.string.no_browser, false)
            }
        }
    }
}
