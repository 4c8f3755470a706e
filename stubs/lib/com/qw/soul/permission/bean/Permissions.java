/*
 * Stand-in for SoulPermission's Permissions (com.qw.soul:soulpermission, not served): the names
 * of the permissions one request asks for.
 */
package com.qw.soul.permission.bean;

public class Permissions {
    private final String[] names;

    private Permissions(String[] names) {
        this.names = names;
    }

    public static Permissions build(String... names) {
        return new Permissions(names);
    }

    public String[] getPermissionsString() {
        return names.clone();
    }
}
