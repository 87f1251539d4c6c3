/*
 * Reads network state from Android's ConnectivityManager and manages one wake lock per NetUtil
 * instance. The two checks are static, while setWakeMode keeps its lock in an instance field
 * between calls.
 */
package com.valvalio.youxin.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.PowerManager;

public class NetUtil
{
    private PowerManager.WakeLock mWakeLock;

    public static boolean checkNetWorkStatus(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        return (netinfo != null && netinfo.isConnected());
    }

    /**
     * Returns true when either the Wi-Fi or the mobile network is CONNECTED. Any exception, such
     * as a null result from getNetworkInfo, is caught and reported as false.
     */
    public static boolean isWifiOrGprsConn(Context context)
    {
        boolean flag = false;
        try
        {
            ConnectivityManager connManager = (ConnectivityManager)context                    
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            State stateWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            boolean bIsGprs = false;
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null)
            {
                State stateGPRS = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (State.CONNECTED == stateGPRS)
                {
                    bIsGprs = true;
                }
            }
            if (State.CONNECTED == stateWiFi || bIsGprs)
            {
                flag = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Replaces the wake lock with one of the new mode and re-acquires it only if the old one was
     * held, so changing the mode does not change whether the device is kept awake.
     */
    public void setWakeMode(Context context, int mode)
    {
        boolean washeld = false;
        if (mWakeLock != null)
        {
            if (mWakeLock.isHeld())
            {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, NetUtil.class.getName());
        // The lock is not reference counted, so a single release frees it however many times it
        // was acquired.
        mWakeLock.setReferenceCounted(false);
        if (washeld)
        {
            mWakeLock.acquire();
        }
    }
}
