/*
 * Answers whether the device has a connected active network, and whether that network is Wi-Fi,
 * both read from the ConnectivityManager's active network info.
 */
package com.dralanor.coffeeshop.crema.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network from the ConnectivityManager.
 */
public class Connectivity
{
    public static boolean isConnected(final Context context)
    {
        // No active network gives null, which counts as not connected.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToWIFI(final Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(final Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
