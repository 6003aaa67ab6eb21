/*
 * HttpUrlConnection.get fills data with the body decoded as UTF-8.
 */
package com.ralvetec.hotdog.remote.model;

/**
 * An answer of the update server: the signature header and the body text.
 */
public class BaseResponse
{
    public String signature;
    public Object data;
}
