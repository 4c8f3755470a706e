package com.pribetia.life.net.entity;

/**
 * Answer of /public/login; no caller reads its fields.
 */
public class LoginResEntity {
}
