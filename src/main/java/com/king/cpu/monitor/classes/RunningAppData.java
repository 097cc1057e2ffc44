/*
 * Holds one app's display label and icon for a list row.
 */
package com.king.cpu.monitor.classes;

import android.graphics.drawable.Drawable;

public class RunningAppData {
    public String label;
    public Drawable icon;
}
