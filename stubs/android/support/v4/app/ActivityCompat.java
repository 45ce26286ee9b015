/*
 * Stand-in for the Android support library's ActivityCompat (the support library is not served):
 * hands on to the framework's own permission request.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support library, this has no fallback below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
