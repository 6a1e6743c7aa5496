package com.brivovia.payment.sdk.core.data;

import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.entity.AuthResponse;

import java.util.List;

public class SdkData {
    /** The server's auth answer, cached by the app. */
    public static AuthResponse authResponse;
    public static List<Product> priceList;
}
