/*
 * Answers whether the device currently has a network that reports internet capability. It reads
 * ConnectivityManager once and does not listen for changes.
 */
package com.normetor.shopspe.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {

    /** Whether the device has a network with internet access now. */
    fun isConnected(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        // With no active network the capabilities are null, and null counts as not connected.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}
