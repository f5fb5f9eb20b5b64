// Stand-in event of the app's app-open ad wrapper (Google Mobile Ads is not served): posted on the
// event bus while an app-open ad shows; with no ad it is never posted.
package ads;

public class OpenAppAdShowingEvent {
}
