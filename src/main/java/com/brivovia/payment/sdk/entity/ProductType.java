/*
 * Immutable product type name, such as "2", used in orders and prices.
 */
package com.brivovia.payment.sdk.entity;

public class ProductType {
    private final String name;

    public ProductType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
