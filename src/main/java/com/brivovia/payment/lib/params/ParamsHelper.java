package com.brivovia.payment.lib.params;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParamsHelper {
    /** The signing method, sent as secure_mode. */
    public static final String secureMode = "HMAC-SHA256";

    /**
     * Joins the parameters as k=v pairs with "&", leaving out excludeKeys (null for none), with
     * the keys in alphabetical order when sort is true.
     */
    public static String buildSignSource(Map<String, String> params, String[] excludeKeys, boolean sort) {
        List<String> keys = new ArrayList<String>(params.keySet());
        if (excludeKeys != null) {
            keys.removeAll(Arrays.asList(excludeKeys));
        }
        if (sort) {
            Collections.sort(keys);
        }
        StringBuilder src = new StringBuilder();
        for (String key : keys) {
            if (src.length() > 0) {
                src.append('&');
            }
            src.append(key).append('=').append(params.get(key));
        }
        return src.toString();
    }
}
