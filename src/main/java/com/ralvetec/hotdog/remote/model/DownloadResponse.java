package com.ralvetec.hotdog.remote.model;

/**
 * A downloaded file: a is the signature header, b the content.
 */
public class DownloadResponse
{
    public String a;
    public byte[] b;
}
