package com.c.a.security;

/** Loads the native security environment library. */
public class SecurityEnv {
    public static int FLAG_OFF = 0;
    public static int FLAG_ON = 1;
    static{
        System.loadLibrary("securityenv");
    }
}
