/*
 * Static holder for the published price list and its JSON text. Both start null and the setters
 * replace them by reference, without copying or locking.
 */
package com.brivovia.payment.lib.protocol;

import com.brivovia.payment.sdk.Product;

import java.util.List;

/**
 * The variables that the SDK shares with the app.
 */
public class IShareVarsOperater {
    private static List<Product> priceList;
    private static String priceJsonStr;

    public static List<Product> getPriceList() {
        return priceList;
    }

    public static void setPriceList(List<Product> priceList) {
        IShareVarsOperater.priceList = priceList;
    }

    public static String getPriceJsonStr() {
        return priceJsonStr;
    }

    public static void setPriceJsonStr(String priceJsonStr) {
        IShareVarsOperater.priceJsonStr = priceJsonStr;
    }
}
