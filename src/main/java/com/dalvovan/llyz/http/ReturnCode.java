package com.dalvovan.llyz.http;

/**
 * The returnCode of the last reply; 2001: registered, profile not complete.
 */
public class ReturnCode {
    public static int returnCode = 0;
}
