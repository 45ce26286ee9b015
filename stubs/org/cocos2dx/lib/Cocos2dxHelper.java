/*
 * Stand-in for the cocos2d-x engine's helper (the engine is not here): the writable path is the app's files folder.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String sFileDirectory;

    public static void init(Activity activity) {
        sFileDirectory = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sFileDirectory;
    }
}
