/*
 * Encrypts text with the RSA public key from a string resource and returns the ciphertext as
 * lower-case hex; the key is decoded and parsed again on every call.
 */
package com.pribetia.life.utils;

import android.content.Context;
import android.util.Base64;

import com.pribetia.life.R;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a password with the server's RSA public key (string resource life_rsa_public_key,
 * base64 X.509) for sending, as lower-case hex.
 */
public class RSAUtil {

    public static String getHexEncrypt(Context context, String text) {
        try {
            byte[] der = Base64.decode(context.getString(R.string.life_rsa_public_key), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            StringBuilder hex = new StringBuilder();
            // The ciphertext is as long as the key's modulus, for example 256 bytes and 512 hex
            // digits for a 2048-bit key. The mask turns each signed byte into 0 to 255, so -1
            // gives ff and 10 gives 0a.
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as null text or text too long for the key, is raised as this
            // unchecked exception, with the cause kept.
            throw new IllegalStateException("RSA encrypt", e);
        }
    }
}
