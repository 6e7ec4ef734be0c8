/*
 * Stand-in for the platform's text helpers.
 */
package com.norsavia.utils.text;

import java.text.DecimalFormat;

public class TextUtils {
    public static String FormatDouble(double value) {
        return new DecimalFormat("0.######").format(value);
    }
}
