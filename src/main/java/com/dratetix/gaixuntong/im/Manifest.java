/*
 * Publishes one custom permission name as a constant under Manifest.permission.
 */
package com.dratetix.gaixuntong.im;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.dratetix.gaixuntong.im.permission.JPUSH_MESSAGE";
    }
}
