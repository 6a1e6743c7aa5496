/*
 * Immutable notify-status name, sent as notify_status by order sync.
 */
package com.brivovia.payment.sdk.entity;

public class NotifyStatus {
    private final String name;

    public NotifyStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
