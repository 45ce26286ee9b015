/*
 * Declares an empty class with no fields or methods.
 */
package com.lorririo.zpoww;

public class QihooUserInfo {
}
