package com.pribetia.life.net.entity;

/**
 * Answer of /aep/oauth/user_info; no caller reads its fields.
 */
public class UserInfoEntity {
}
