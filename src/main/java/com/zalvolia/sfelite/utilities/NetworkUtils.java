/*
 * Static helpers that report the device's connectivity through ConnectivityManager, WifiManager
 * and TelephonyManager, and that probe reachability by opening an HTTP connection and checking its
 * response code. The status, type and provider getters each read the active NetworkInfo, and each
 * falls back to an empty string when no network is active. isInternetAvailable and isURLAvailable
 * first ask isNetworkAvailable and only then open a connection. ping times connection setup once
 * per attempt, and getLatency keeps the result of a single attempt. HasInternetAccessRunner runs a
 * similar probe on an AsyncTask background thread and hands a boolean to a
 * HasInternetAccessListener.
 */
package com.zalvolia.sfelite.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class NetworkUtils
{
    public static final String URL_LATENCY = "http://latency.service.example/app/postImages.htm";
    /**
     * HasInternetAccessRunner probes this endpoint and counts only a 204 response from it as
     * access.
     */
    public static final String URL_PING_GOOGLE = "http://clients3.google.com/generate_204";
    public static final String URL_SG_PROXY = "http://proxy.service.example/";

    /**
     * Returns the name of the active network's NetworkInfo.State enum, such as CONNECTED, or an
     * empty string when no network is active.
     */
    public static String getNetworkStatus (Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService (Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo ();

        if (networkInfo != null)
        {
            return networkInfo.getState ().name ();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the type name NetworkInfo reports for the active network, for example WIFI or
     * MOBILE, or an empty string when no network is active.
     */
    public static String getNetworkType (Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService (Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo ();

        if (networkInfo != null)
        {
            return networkInfo.getTypeName ();
        }
        else
        {
            return "";
        }
    }

    /**
     * Names the carrier for a mobile network or the SSID for a Wi-Fi network; any other network
     * type, or no active network, yields an empty string.
     */
    public static String getNetworkProvider (Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService (Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo ();
        String ssid;

        if (networkInfo != null)
        {
            switch (networkInfo.getType ())
            {
                case ConnectivityManager.TYPE_MOBILE:

                    TelephonyManager telephonyManager =
                            (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
                    ssid = telephonyManager.getNetworkOperatorName ();
                    break;

                case ConnectivityManager.TYPE_WIFI:

                    // The WifiManager comes from the application context, because the platform
                    // warns that obtaining it from an activity context can leak that activity.
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext ().
                            getSystemService (Context.WIFI_SERVICE);
                    // The SSID is returned as the platform gives it, which can be wrapped in
                    // double quotes.
                    ssid = wifiManager.getConnectionInfo ().getSSID ();
                    break;

                default:
                    ssid = "";
                    break;
            }
        }
        else
        {
            ssid = "";
        }

        return ssid;
    }

    /**
     * Reports whether the Wi-Fi radio is enabled, which is not the same as being connected;
     * returns false when the service is unavailable.
     */
    public static boolean isWifiOn (Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext ().
                getSystemService (Context.WIFI_SERVICE);

        if (wifiManager != null)
        {
            return wifiManager.isWifiEnabled ();
        }
        else
        {
            return false;
        }
    }

    /**
     * True only when a ConnectivityManager exists and the active network reports that it is
     * connected; this is a local check and does not prove the internet is reachable.
     */
    public static boolean isNetworkAvailable (Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService (Context.CONNECTIVITY_SERVICE);

        if (cm == null)
        {
            return false;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo ();

        return networkInfo != null && networkInfo.isConnected ();
    }

    /**
     * Skipped entirely when no network is active; otherwise it uses a 1.5 second connect timeout
     * and returns true only for HTTP 200, so a 204 or a redirect yields false, and any IOException
     * yields false.
     */
    public static boolean isInternetAvailable (Context context, String url, boolean useProxy)
    {
        if (isNetworkAvailable (context))
        {
            try
            {
                HttpURLConnection urlc = (HttpURLConnection) (new URL (url).openConnection ());

                urlc.setRequestProperty ("User-Agent", "Test");
                urlc.setRequestProperty ("Connection", "close");
                urlc.setConnectTimeout (1500);
                // Connecting and reading the response code block the calling thread, and Android
                // does not allow this on the main thread.
                urlc.connect ();
                return (urlc.getResponseCode () == 200);
            }
            catch (IOException e)
            {
            }
        }

        return false;
    }

    public static long getLatency (String url)
    {
        return getLatency (url, false);
    }

    /**
     * Runs a single ping and returns its delay in milliseconds, so a result of 0 means the request
     * failed or did not answer 200.
     */
    public static long getLatency (String url, boolean useProxy)
    {
        return ping (url, 1, useProxy)[0];
    }

    /**
     * Makes numberOfPings requests one after another and records, in milliseconds, how long each
     * connect() took; an entry is 0 when that request fails or does not answer 200. A count of 0
     * returns an empty array.
     */
    public static long[] ping (String url, int numberOfPings, boolean useProxy)
    {
        final long[] delays = new long[numberOfPings];
        for (int i = 0; i < numberOfPings; i++)
        {
            try
            {
                HttpURLConnection urlc = (HttpURLConnection) (new URL (url).openConnection ());

                urlc.setRequestProperty ("User-Agent", "Android Application:2.1");
                urlc.setRequestProperty ("Connection", "close");
                urlc.setConnectTimeout (30000);
                // Only connect() is timed, so the delay covers connection setup and not the
                // response read by getResponseCode. Example: a start of 1000 and an end of 1042
                // record 42 when the status is 200.
                long startTime = System.currentTimeMillis ();
                urlc.connect ();
                long diff = System.currentTimeMillis () - startTime;
                if (urlc.getResponseCode () == 200)
                {
                    delays[i] = diff;
                }
                else
                {
                    delays[i] = 0;
                }
            }
            catch (IOException e)
            {
                delays[i] = 0;
            }
        }

        return delays;
    }

    /**
     * Checks if the URL you pass in is accessible.
     *
     * @param context   The context
     * @param urlServer The HTTP URL
     * @return <code>true</code> if the URL answers with HTTP 200, otherwise <code>false</code>
     */
    public static boolean isURLAvailable (Context context, String urlServer)
    {
        if (isNetworkAvailable (context))
        {
            try
            {
                HttpURLConnection urlc = (HttpURLConnection) (new URL (urlServer).openConnection ());
                urlc.setRequestProperty ("User-Agent", "Test");
                urlc.setRequestProperty ("Connection", "close");
                urlc.setConnectTimeout (1500);
                urlc.connect ();
                return (urlc.getResponseCode () == 200);
            }
            catch (IOException e)
            {
            }
        }

        return false;
    }

    /**
     * Get the state of Airplane Mode.
     *
     * @param context
     * @return true if enabled.
     */
    public static boolean isAirplaneModeOn (Context context)
    {
        // The setting defaults to 0 when it is absent, and any non-zero value counts as airplane
        // mode on.
        int airplaneMode = Settings.Global.getInt (
                context.getContentResolver (), Settings.Global.AIRPLANE_MODE_ON, 0);

        return airplaneMode != 0;
    }

    /**
     * Get IP address from first non-localhost interface
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return address or null
     */
    public static String getLocalIpAddress (boolean useIPv4)
    {
        // Walks every interface and each of its addresses in enumeration order and returns the
        // first non-loopback address of the requested family; any exception, like finding no
        // match, ends in null.
        try
        {
            List<NetworkInterface> interfaces = Collections.list (NetworkInterface.getNetworkInterfaces ());

            for (NetworkInterface intf : interfaces)
            {
                List<InetAddress> addrs = Collections.list (intf.getInetAddresses ());

                for (InetAddress addr : addrs)
                {
                    if (!addr.isLoopbackAddress ())
                    {
                        String sAddr = addr.getHostAddress ();
                        // Textual IPv6 addresses always contain a colon and dotted IPv4 addresses
                        // never do, so the colon alone decides the family.
                        boolean isIPv4 = sAddr.indexOf (':') < 0;

                        if (useIPv4)
                        {
                            if (isIPv4)
                            {
                                return sAddr;
                            }
                        }
                        else
                        {
                            if (!isIPv4)
                            {
                                int delim = sAddr.indexOf ('%'); // drop ip6 zone suffix
                                // Example: fe80::1%wlan0 is cut at '%' and uppercased to FE80::1.
                                return delim < 0 ? sAddr.toUpperCase () : sAddr.substring (0, delim).toUpperCase ();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    /**
     * Probes the endpoint on a background thread and reports to the listener in onPostExecute;
     * execute it with one Context.
     */
    public static class HasInternetAccessRunner extends AsyncTask<Context, Void, Boolean>
    {
        private HasInternetAccessListener listener;

        public HasInternetAccessRunner (HasInternetAccessListener listener)
        {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground (Context... params)
        {
            // Returns null rather than false when there is nothing to probe; onPostExecute treats
            // null the same as false.
            if (listener == null || params == null || params.length == 0)
            {
                return null;
            }

            if (isNetworkAvailable (params[0]))
            {
                try
                {
                    HttpURLConnection urlc = (HttpURLConnection) (new URL (URL_PING_GOOGLE).openConnection ());
                    urlc.setRequestProperty ("User-Agent", "Test");
                    urlc.setRequestProperty ("Connection", "close");
                    urlc.setConnectTimeout (1500);
                    // This probe also bounds the read, so a stalled response gives up after about
                    // 1.5 seconds instead of waiting indefinitely.
                    urlc.setReadTimeout (1500);
                    urlc.connect ();

                    Log.d ("RETURNVAL", String.valueOf (urlc.getResponseCode () == 204));

                    // Only 204 counts as access, so a response of 200 reports false.
                    return (urlc.getResponseCode () == 204);
                }
                catch (IOException e)
                {
                    e.printStackTrace ();
                }
            }

            // Reached when no network is active or an IOException occurs; the listener then
            // receives false.
            return null;
        }

        @Override
        protected void onPostExecute (Boolean result)
        {
            // onPostExecute still runs when doInBackground returned early, so the listener is
            // checked again here.
            if (listener == null)
            {
                return;
            }

            if (result != null && result)
            {
                listener.hasAccess (true);
            }
            else
            {
                listener.hasAccess (false);
            }
        }
    }

    /**
     * Receives the result of HasInternetAccessRunner on the main thread.
     */
    public interface HasInternetAccessListener
    {
        void hasAccess (boolean access);
    }
}
