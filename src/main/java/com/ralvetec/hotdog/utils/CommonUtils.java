/*
 * MD5 as lower-case hex; the String form hashes the text's UTF-8 bytes.
 */
package com.ralvetec.hotdog.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils
{
    public static String md5(String content)
    {
        return md5(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String md5(byte[] content)
    {
        try
        {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content))
                builder.append(String.format("%02x", b));
            return builder.toString();
        } catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
