/*
 * Checks a SHA1withRSA signature; HotdogTest signs the MD5 hex of a body and verifies that text.
 */
package com.ralvetec.hotdog.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RsaUtil
{
    /**
     * Verifies a Base64 SHA1withRSA signature of content with a Base64 X.509 public key.
     */
    public static boolean verify(String content, String sign, String publicKey, String charset) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException
    {
        byte[] key = Base64.decode(publicKey, Base64.DEFAULT);
        Signature signature = Signature.getInstance("SHA1withRSA");
        // The key must be an X.509 SubjectPublicKeyInfo, as an RSA PublicKey.getEncoded gives;
        // anything else throws InvalidKeySpecException.
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
        // The charset name decides which bytes are checked; an unknown name throws
        // UnsupportedEncodingException.
        signature.update(content.getBytes(charset));
        // A mismatch gives false; Base64 that can't be decoded throws IllegalArgumentException.
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
