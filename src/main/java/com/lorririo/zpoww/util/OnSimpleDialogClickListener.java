/*
 * Receives MessageDialog button clicks: true for positive, false for negative.
 */
package com.lorririo.zpoww.util;

public interface OnSimpleDialogClickListener {
	void onClick(boolean isPositive);
}
