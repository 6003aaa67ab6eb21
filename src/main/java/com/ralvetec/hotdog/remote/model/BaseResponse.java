package com.ralvetec.hotdog.remote.model;

/**
 * An answer of the update server: a is the signature header, b the body text.
 */
public class BaseResponse
{
    public String a;
    public Object b;
}
