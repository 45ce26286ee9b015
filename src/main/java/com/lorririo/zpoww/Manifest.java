/*
 * Holds permission name strings for this package as string constants.
 */
package com.lorririo.zpoww;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorririo.zpoww.permission.C2D_MESSAGE";
        public static final String zpoww = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.lorririo.zpoww";
    }
}
