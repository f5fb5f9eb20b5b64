// Stand-in for the callback of the app's ad wrappers (Google Mobile Ads is not served): run when
// an ad request gets no fill, which is every request here.
package app.ads;

public interface Callback {
    void call();
}
