/*
 * signature is null when the server sent no such header.
 */
package com.ralvetec.hotdog.remote.model;

/**
 * A downloaded file: the signature header and the content.
 */
public class DownloadResponse
{
    public String signature;
    public byte[] content;
}
