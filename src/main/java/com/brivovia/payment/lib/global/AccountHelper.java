package com.brivovia.payment.lib.global;

import android.os.Build;

import com.brivovia.payment.sdk.entity.Country;

/**
 * The account and device values that every request to the payment API carries. The app that uses
 * the SDK sets them; the device model and OS version start from what the device tells.
 */
public class AccountHelper {
    public static String appId;
    public static String appKey;
    public static String operator;
    public static String sdkVersion;
    public static String appVersion;
    public static Country countryId;
    public static String partnerId;
    public static String phoneNo;
    public static String imsi;
    public static String imei;
    public static String mac;
    public static String model = Build.MODEL;
    public static String os = "android";
    public static String osVersion = Build.VERSION.RELEASE;
    public static String networkType;
}
