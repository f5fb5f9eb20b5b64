// Stand-in for the app's Google Mobile Ads start-up wrapper (the Ads SDK is not served on Maven
// Central): it starts nothing, and no ad is ever served.
package ads;

public class AdInitializer {

    public AdInitializer() {
    }
}
