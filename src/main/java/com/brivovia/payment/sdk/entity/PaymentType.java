/*
 * Immutable payment type name, sent as pay_type with wap orders.
 */
package com.brivovia.payment.sdk.entity;

public class PaymentType {
    private final String name;

    public PaymentType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
