package com.pribetia.life.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptUtil {

    /**
     * 将字符串转成MD5值
     *
     * @param string 对象字符串
     * @return MD5字符串
     */
    public static String stringMD5(String string) {

        byte[] hash;
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            hash = digest.digest();

        } catch (NoSuchAlgorithmException e) {

            return null;
        }

        return byteArrayToHex(hash);

    }

    /**
     * 字节数组转大写十六进制字符串
     */
    public static String byteArrayToHex(byte[] hash) {

        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] result = new char[hash.length * 2];
        int index = 0;

        for (byte b : hash) {
            result[index++] = hexDigits[b >>> 4 & 0xF];
            result[index++] = hexDigits[b & 0xF];
        }

        return new String(result);
    }

    /**
     * Returns hex String representation of the SHA-1 digest
     *
     * @param bytes 待加密字符串
     * @return String
     */
    public static String sha1Encrypt(String bytes) {

        byte[] data = bytes.getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            byte[] b = md.digest();

            return bytes2Hex(b);

        } catch (NoSuchAlgorithmException e) {

        }

        return null;
    }

    /**
     * Returns hex String representation of the SHA-256 digest
     *
     * @param bytes 待加密字符串
     * @return String
     */
    public static String sha256Encrypt(String bytes) {

        byte[] data = bytes.getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            byte[] b = md.digest();

            return bytes2Hex(b);

        } catch (NoSuchAlgorithmException e) {

        }

        return null;
    }

    /**
     * Returns hex String representation of the SHA-384 digest
     *
     * @param bytes 待加密字符串
     * @return String
     */
    public static String sha384Encrypt(String bytes) {

        byte[] data = bytes.getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-384");
            md.update(data);
            byte[] b = md.digest();

            return bytes2Hex(b);

        } catch (NoSuchAlgorithmException e) {

        }

        return null;
    }

    /**
     * Returns hex String representation of the SHA-512 digest
     *
     * @param bytes 待加密字符串
     * @return String
     */
    public static String sha512Encrypt(String bytes) {

        byte[] data = bytes.getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(data);
            byte[] b = md.digest();

            return bytes2Hex(b);

        } catch (NoSuchAlgorithmException e) {

        }

        return null;
    }

    /**
     * transform byte array to hex string(bytes2Hex).
     *
     * @param bytes byte[]
     * @return String
     */
    public static String bytes2Hex(byte[] bytes) {

        String tmp;
        String md5str = "";

        int v;

        for (int i = 0; i < bytes.length; i++) {

            v = bytes[i] & 0xFF;
            tmp = Integer.toHexString(v);

            if (tmp.length() == 1) {
                md5str = md5str + "0";
            }

            md5str = md5str + tmp;
        }

        return md5str;

    }

}
