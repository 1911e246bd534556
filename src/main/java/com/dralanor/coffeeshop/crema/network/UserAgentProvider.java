/*
 * Builds a slash-separated client description from the Android release, the app's version name and
 * the device name. If the package lookup fails, the version segment carries an error note instead
 * of throwing.
 */
package com.dralanor.coffeeshop.crema.network;

import android.content.Context;
import android.os.Build;

public class UserAgentProvider
{
    public static String getUserAgent(final Context context)
    {
        String userAgent = "";
        userAgent += "Android: " + Build.VERSION.RELEASE + "/";
        try
        {
            userAgent += "Application: v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "/";
        }
        catch (Exception e)
        {
            userAgent += "Application: error retrieving version" + "/";
        }

        userAgent += getDeviceName();

        return userAgent;
    }

    private static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Drops the manufacturer when the model already begins with it, so the name is not
        // repeated.
        if (model.startsWith(manufacturer))
        {
            return model;
        }
        else
        {
            return manufacturer + " " + model;
        }
    }
}
