/*
 * Maps each platform to a numeric id, a short platform string and a pf string, and back again. The
 * constructor derives both strings from the id each constant is declared with, so val(),
 * platformStr() and pfStr() only read fields fixed at creation. getEnum(int) looks a platform up
 * by id and getEnum(String) by pf string, and both return None for any value they don't match.
 */
package com.lorririo.usdk;

public enum ePlatform {
    None(0),
    QQ(1),
    WX(2),
    Q360(3),
    Guest(7);

    /**
     * These initial values are always replaced in the constructor, since every id reaches a branch
     * of its switch.
     */
    private int value = 0;
    private String platformStr = "";
    private String pfStr = "";

    /**
     * The enum constants above pass these same ids, and both switch statements branch on them, so
     * a new platform needs a matching id here and a case in each switch.
     */
    public final static int PLATFORM_ID_NONE = 0;
    public final static int PLATFORM_ID_QQ = 1;
    public final static int PLATFORM_ID_WX = 2;
    public final static int PLATFORM_ID_360 = 3;
    public final static int PLATFORM_ID_GUEST = 7;

    public final static String PLATFORM_STR_NONE = "desktop";
    public final static String PLATFORM_STR_QQ = "qq";
    public final static String PLATFORM_STR_WX = "wx";
    public final static String PLATFORM_STR_360 = "360";
    public final static String PLATFORM_STR_GUEST = "guest";

    public final static String PF_STR_NONE = "desktop_m";
    public final static String PF_STR_QQ = "qq_m";
    public final static String PF_STR_WX = "wechat";
    public final static String PF_STR_360 = "360_m";
    public final static String PF_STR_GUEST = "guest";

    private ePlatform(int val) {
        value = val;
        switch (value) {
            // An unmatched id shares the None branch and gets the desktop strings; for example
            // Guest(7) takes the last case and gets "guest" for both strings.
            default:
            case PLATFORM_ID_NONE:
                platformStr = PLATFORM_STR_NONE;
                pfStr = PF_STR_NONE;
                break;
            case PLATFORM_ID_QQ:
                platformStr = PLATFORM_STR_QQ;
                pfStr = PF_STR_QQ;
                break;
            case PLATFORM_ID_WX:
                platformStr = PLATFORM_STR_WX;
                pfStr = PF_STR_WX;
                break;
            case PLATFORM_ID_360:
                platformStr = PLATFORM_STR_360;
                pfStr = PF_STR_360;
                break;
            case PLATFORM_ID_GUEST:
                platformStr = PLATFORM_STR_GUEST;
                pfStr = PF_STR_GUEST;
                break;
        }
    }

    /**
     * For example, getEnum(5) has no case and returns None, while getEnum(7) returns Guest.
     */
    public static ePlatform getEnum(int value) {
        ePlatform plat = None;
        switch (value) {
            default:
            case PLATFORM_ID_NONE:
                plat = None;
                break;
            case PLATFORM_ID_QQ:
                plat = QQ;
                break;
            case PLATFORM_ID_WX:
                plat = WX;
                break;
            case PLATFORM_ID_360:
                plat = Q360;
                break;
            case PLATFORM_ID_GUEST:
                plat = Guest;
                break;
        }

        return plat;
    }

    /**
     * Maps a pf string back to its platform; unknown values give None.
     * */
    public static ePlatform getEnum(String pfString) {
        // Only pf strings are matched, so "qq_m" gives QQ but the platform string "qq" gives None;
        // pfString must not be null because equals is called on it.
        return pfString.equals(PF_STR_QQ) ? QQ :
            pfString.equals(PF_STR_WX) ? WX :
            pfString.equals(PF_STR_360) ? Q360 :
            pfString.equals(PF_STR_GUEST) ? Guest :
            None;
    }

    public int val() {
        return value;
    }

    public String platformStr() {
        return platformStr;
    }

    public String pfStr() {
        return pfStr;
    }
}
