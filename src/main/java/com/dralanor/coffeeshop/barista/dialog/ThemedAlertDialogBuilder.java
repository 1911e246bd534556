/*
 * Static helpers that create AlertDialog builders and ProgressDialogs, passing the theme only on
 * Honeycomb or later; on older devices the unthemed constructor is used and the theme argument is
 * ignored.
 */
package com.dralanor.coffeeshop.barista.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

public class ThemedAlertDialogBuilder {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder createBuilder(Context context, int theme) {
        // Theme was added in API level 11
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(context) : new AlertDialog.Builder(context, theme);
    }

    /**
     * Deprecation is suppressed because ProgressDialog is deprecated on newer API levels.
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog createProgressDialog(Context context, int theme) {
        // Theme was added in API level 11
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new ProgressDialog(context) : new ProgressDialog(context, theme);
    }
}
