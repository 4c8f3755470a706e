package com.pribetia.life.net.entity;

/**
 * Answer of /aep/oauth/refresh_token; no caller reads its fields.
 */
public class RefreshAccessTokenEntity {
}
