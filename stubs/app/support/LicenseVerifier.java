// Stand-in for the promo-key licence server behind the app's LicenseVerifier (the server is not
// in the tree): every key is refused, and no stored response ever verifies.
package app.support;

import concurrent.task.Callback;
import settings.StringSetting;

public final class LicenseVerifier {

    /** The licence response stored for the promo product; empty while none was granted. */
    public static final StringSetting PROMO_PRODUCT = new StringSetting("promoProductResponse", "");

    private LicenseVerifier() {
    }

    public static void requestLicense(String key, Callback<String> callback) {
        callback.onError(new Exception("The licence server refused this key."));
    }

    public static boolean verifyResponse(String response) {
        return false;
    }
}
