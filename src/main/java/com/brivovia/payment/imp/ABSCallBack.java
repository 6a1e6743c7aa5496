package com.brivovia.payment.imp;

/**
 * A callback that the app hands to the SDK.
 */
public abstract class ABSCallBack {
    public abstract void call();
}
