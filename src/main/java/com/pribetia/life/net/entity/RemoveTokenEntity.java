package com.pribetia.life.net.entity;

/**
 * Answer of /aep/oauth/remove_token; no caller reads its fields.
 */
public class RemoveTokenEntity {
}
