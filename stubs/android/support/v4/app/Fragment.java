/*
 * Stand-in for the Android support library's Fragment (the support library is not served):
 * the framework's own Fragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
