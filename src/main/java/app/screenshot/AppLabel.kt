/*
 * Pairs a package name with a display label and an optional LinkTarget. When no label is given, it
 * fills one in from a built-in map of package names to short names. The map is a companion
 * LinkedHashMap filled in the companion initializer, so it is complete before any constructor
 * reads it. An explicit label always wins. A package that is missing from the map and has no
 * explicit label leaves label null.
 */
package app.screenshot

/**
 * The label parameter is a plain constructor argument, separate from the label property assigned
 * in init.
 */
class AppLabel(
    val packageName: String,
    label: String?,
    val link: LinkTarget?,
) {
    val label: String?

    init {
        // The map is consulted even when an explicit label was passed, but its value is used only
        // when label is null. For example, "com.discord" with a null label gives "Discord", while
        // the same package with label "Chat" keeps "Chat".
        val str = LABELS[packageName]
        this.label = label ?: str
    }

    companion object {
        /**
         * Keyed by exact package name and read here only through get. The map is public and
         * mutable, so any entry added after class initialization affects AppLabel instances
         * created afterwards.
         */
        val LABELS = LinkedHashMap<String, String>()

        /**
         * Keys are case-sensitive as written, so "com.Slack" matches only with that capital S.
         */
        init {
            LABELS.put("com.google.android.googlequicksearchbox", "Google")
            LABELS.put("com.google.android.gm", "Gmail")
            LABELS.put("com.facebook.orca", "Messenger")
            LABELS.put("com.sec.android.app.clockpackage", "SamsungClock")
            LABELS.put("com.google.android.apps.messaging", "GoogleMessages")
            LABELS.put("com.amazon.mShop.android.shopping", "AmazonShopping")
            LABELS.put("com.google.android.apps.photos", "GooglePhotos")
            LABELS.put("com.samsung.android.calendar", "SamsungCalendar")
            LABELS.put("com.android.vending", "GooglePlay")
            LABELS.put("com.google.android.dialer", "GooglePhone")
            LABELS.put("com.sec.android.app.popupcalculator", "SamsungCalculator")
            LABELS.put("com.discord", "Discord")
            LABELS.put("com.sec.android.app.sbrowser", "SamsungBrowser")
            LABELS.put("com.yahoo.mobile.client.android.mail", "YahooMail")
            LABELS.put("com.squareup.cash", "CashApp")
            LABELS.put("com.reddit.frontpage", "Reddit")
            LABELS.put("com.microsoft.office.outlook", "MicrosoftOutlook")
            LABELS.put("com.google.android.apps.docs", "GoogleDrive")
            LABELS.put("com.motorola.motodisplay", "MotoDisplay")
            LABELS.put("com.google.android.calendar", "GoogleCalendar")
            LABELS.put("com.google.android.apps.youtube.music", "YouTubeMusic")
            LABELS.put("com.pinterest", "Pinterest")
            LABELS.put("com.google.android.calculator", "GoogleCalculator")
            LABELS.put("com.samsung.android.app.notes", "SamsungNotes")
            LABELS.put("com.samsung.android.email.provider", "SamsungEmail")
            LABELS.put("com.google.android.contacts", "GoogleContacts")
            LABELS.put("com.chase.sig.android", "ChaseMobile")
            LABELS.put("com.google.android.apps.tachyon", "GoogleMeet")
            LABELS.put("com.google.android.GoogleCamera", "PixelCamera")
            LABELS.put("com.grabtaxi.passenger", "Grab")
            LABELS.put("com.ubercab", "Uber")
            LABELS.put("com.nhn.android.band", "NaverBand")
            LABELS.put("com.Slack", "Slack")
            LABELS.put("com.viber.voip", "Viber")
            LABELS.put("com.tencent.mm", "WeChat")
            LABELS.put("com.skype.raider", "Skype")
            LABELS.put("org.thoughtcrime.securesms", "Signal")
            LABELS.put("kik.android", "Kik")
            LABELS.put("com.tencent.mobileqq", "QQ")
            LABELS.put("com.google.android.keep", "GoogleKeep")
            LABELS.put("com.instagram.android", "Instagram")
            LABELS.put("com.facebook.katana", "Facebook")
            LABELS.put("com.ss.android.ugc.trill", "TikTok")
            LABELS.put("com.whatsapp", "WhatsApp")
            LABELS.put("org.telegram.messenger", "Telegram")
            LABELS.put("com.lemon.lvoverseas", "CapCut")
            LABELS.put("com.snapchat.android", "Snapchat")
            LABELS.put("com.einnovation.temu", "Temu")
            LABELS.put("com.spotify.music", "Spotify")
            LABELS.put("com.google.android.youtube", "YouTube")
            LABELS.put("com.netflix.mediaclient", "Netflix")
            LABELS.put("com.google.android.apps.maps", "GoogleMaps")
            LABELS.put("us.zoom.videomeetings", "Zoom")
            LABELS.put("com.twitter.android", "Twitter")
            LABELS.put("jp.naver.line.android", "LINE")
            LABELS.put("com.naver.whale", "Whale")
            LABELS.put("com.nhn.android.search", "Naver")
            LABELS.put("com.kakao.talk", "KakaoTalk")
            LABELS.put("com.coupang.mobile", "Coupang")
            LABELS.put("com.draroza.screenshot", "ScreenshotTouch")
            LABELS.put("com.nhn.android.nmap", "NaverMap")
            LABELS.put("com.sampleapp", "Baemin")
            LABELS.put("com.towneers.www", "Danggeun")
            LABELS.put("viva.republica.toss", "Toss")
            LABELS.put("net.daum.android.map", "KakaoMap")
            LABELS.put("com.alibaba.aliexpresshd", "AliExpress")
            LABELS.put("com.zzkko", "Shein")
            LABELS.put("com.meesho.supply", "Meesho")
            LABELS.put("com.roblox.client", "Roblox")
            LABELS.put("com.disney.disneyplus", "DisneyPlus")
            LABELS.put("com.mcdonalds.mobileapp", "McDonald")
            LABELS.put("com.duolingo", "Duolingo")
            LABELS.put("com.phonepe.app", "PhonePe")
            LABELS.put("com.paypal.android.p2pmobile", "PayPal")
            LABELS.put("com.bereal.ft", "BeReal")
            LABELS.put("com.alibaba.intl.android.apps.poseidon", "Alibaba")
            // Putting a key that is already present replaces its value but keeps the key's first
            // position in the LinkedHashMap.
            LABELS.put("com.pinterest", "Pinterest")
            LABELS.put("com.booking", "Booking")
        }
    }
}
