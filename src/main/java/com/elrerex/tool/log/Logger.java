/*
 * Static logging front end in which each method computes the tag with a "#-" prefix when
 * prefixEnabled is set and then returns; message and throwable are written nowhere, so calls
 * produce no output.
 */
package com.elrerex.tool.log;

public final class Logger {
    public static boolean verbose = false;

    private static boolean prefixEnabled = true;

    private static String addPrefix(String tag){
        return (prefixEnabled ? ("#-" + tag) : tag);
    }

    public static void debug(String tag, String message) {
        addPrefix(tag);
    }

    public static void error(String tag, String message, Throwable throwable) {
        addPrefix(tag);
    }

    public static void error(String tag, Throwable throwable) {
        addPrefix(tag);
    }

    public static void info(String tag, String message) {
        addPrefix(tag);
    }

    public static void warn(String tag, String message) {
        addPrefix(tag);
    }
}
