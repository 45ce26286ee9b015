/*
 * Offers small null checks: isNull tests for a null reference, isNullInt compares against
 * AppInfo.NOTHING_INT (-1), and toNull sets each slot of the given array to null.
 */
package com.lorririo.zpoww.common.info;

import java.util.Arrays;

public class NullInfo {
    public static boolean isNull(Object object) {
        boolean isNull = true;
        if (object != null)
            isNull = false;
        return isNull;
    }

    public static boolean isNullInt(int number) {
        boolean isNull = true;
        if (number != AppInfo.NOTHING_INT)
            isNull = false;
        return isNull;
    }

    public static void toNull(Object... objectArray) {
        if (!isNull(objectArray)) {
            Arrays.fill(objectArray, null);
        }
    }
}
