/*
 * Holds one public integer constant, ic_launcher, that other code reads by name.
 */
package com.bravimex.apps.library;

public final class  AppIconResources {
    public static final int ic_launcher = 2131492866;
}
