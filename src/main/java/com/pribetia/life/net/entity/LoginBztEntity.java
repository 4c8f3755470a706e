package com.pribetia.life.net.entity;

/**
 * Answer of /main/public/third/part/mobile/login; no caller reads its fields.
 */
public class LoginBztEntity {
}
