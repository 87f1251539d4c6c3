/*
 * Filters Android log output by a level read from the raw config resource; the level is DEBUG
 * until init succeeds.
 */
package com.valvalio.youxin.tools;

import android.content.Context;
import android.util.Log;

import com.valvalio.youxin.R;

public class LL
{
    private static int mLogLevel = Log.DEBUG;

    public static void init(Context c)
    {
        String level = PropertyHelper.getProperty("log.level", c.getResources().openRawResource(R.raw.config));

        try
        {
            // A missing or non-numeric "log.level" keeps the previous level.
            mLogLevel = Integer.parseInt(level);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs when the configured level is 3 or less; i needs 4 or less.
     */
    public static void d(String TAG, String msg)
    {
        if (mLogLevel <= Log.DEBUG)
        {
            Log.d(TAG, msg);
        }
    }

    public static void i(String TAG, String msg)
    {
        if (mLogLevel <= Log.INFO)
        {
            Log.i(TAG, msg);
        }
    }
}
