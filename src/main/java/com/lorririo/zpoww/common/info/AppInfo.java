/*
 * Gathers app-wide constants, including defaults, request and result codes, package details, a
 * reference screen size, delimiters, symbols, media types and animation timing, plus one resource
 * lookup. getString resolves a string id through the application context from GlobalApplication
 * and returns DEFAULT_STRING instead of failing.
 */
package com.lorririo.zpoww.common.info;

import android.content.res.Resources;

import com.lorririo.zpoww.GlobalApplication;

public class AppInfo {
    public static final int DEFAULT_INT = 0;
    public static final String DEFAULT_STRING = "";
    public static final int DEFAULT_COLOR = 0;
    /**
     * The sentinel that NullInfo.isNullInt tests for, kept apart from DEFAULT_INT, which is 0.
     */
    public static final int NOTHING_INT = -1;

    //Request Code
    public static final int REQUEST_CODE_UPDATE = 10002;
    public static final int REQUEST_CODE_GALLERY = 10003;
    public static final int REQUEST_CODE_CAMERA = 10004;

    public static final int RESULT_CODE_UPDATE = 10001;

    public static final String APP_NAME = "ZombiePoww";
    public static final String PACKAGE_NAME = "com.lorririo.zpoww";
    public static final String MARKET_LINK = "market://details?id=" + PACKAGE_NAME;

    public final static String WX_APP_ID = "YOUR_WX_APP_ID";

    // Standard resolution
    public static final int STANDARD_WIDTH = 720;
    public static final int STANDARD_HEIGHT = 1280;


    public static final String DATA_EXTENTION = ".srl";

    //String
    public static final String HTTP = "http://";
    public static final String FILE = "file://";
    public static final String ASSET_ROOT_PATH = FILE + "/android_asset/";
    /**
     * Tags are split on commas on the client side but joined with a pipe when sent to the server.
     */
    public static final String TAG_DELIMITER_TO_CLIENT = ",";
    public static final String TAG_DELIMITER_TO_SERVER = "|";
    public static final String TAG_DELIMITER_TO_HASHTAG = "^";
    public static final String COMMA = ",";
    public static final String HYPHEN = "-";
    public static final String PLUS = "+";

    public static final String EXP_DIVIDER = "/";
    public static final String HASHTAG = "#";
    public static final String EXP_PERCENT = "%";
    public static final String DOLLAR = "$";
    public static final String EMPTY = " ";

    // Media Type
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    // Animation
    public static final int DEFAULT_ANIM_DURATION = 200;
    public static final int DEFAULT_ANIM_START_DELAY = 100;

    public static String getString(int id) {
        String string = DEFAULT_STRING;

        // Without an application context there is nothing to read resources from, so the default
        // is kept.
        if (!NullInfo.isNull(GlobalApplication.getGlobalApplicationContext())) {
            try {
                string = GlobalApplication.getGlobalApplicationContext().getString(id);
            } catch (Resources.NotFoundException e) {
                // An id with no string resource is logged, and the empty default is returned.
                e.printStackTrace();
            }
        }

        return string;
    }
}
