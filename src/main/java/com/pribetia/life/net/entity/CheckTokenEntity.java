package com.pribetia.life.net.entity;

/**
 * Answer of /aep/oauth/check_token; no caller reads its fields.
 */
public class CheckTokenEntity {
}
