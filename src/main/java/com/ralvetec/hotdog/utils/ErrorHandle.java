/*
 * Logs at error level; a throwable without a message is logged as "null".
 */
package com.ralvetec.hotdog.utils;

import android.util.Log;

public class ErrorHandle
{
    public static void handle(String tag, Throwable e)
    {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
