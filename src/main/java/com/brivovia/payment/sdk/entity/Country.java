/*
 * Immutable holder of a country id, sent in requests as country_id.
 */
package com.brivovia.payment.sdk.entity;

public class Country {
    private final String id;

    public Country(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
