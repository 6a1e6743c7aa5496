/*
 * Fixed lookup of the SDK's display texts; get returns null for any key but loadWeb.
 */
package com.brivovia.payment.lib.res;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's texts, by key.
 */
public class StringRes {
    private static final Map<String, String> texts = new HashMap<String, String>();

    static {
        texts.put("loadWeb", "Loading, please wait...");
    }

    public static String get(String key) {
        return texts.get(key);
    }
}
