/*
 * Formats a byte count with Android's Formatter in an English-locale context built from a copy of
 * the current configuration. The size text therefore ignores the device language, and the caller's
 * configuration is left unchanged.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.Formatter;

import java.util.Locale;

public class FileSizeFormatter {

    public static String formatFileSize(Context context, long number) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = Locale.ENGLISH;

        Context resourceContext = context.createConfigurationContext(configuration);
        return Formatter.formatFileSize(resourceContext, number);
    }
}
