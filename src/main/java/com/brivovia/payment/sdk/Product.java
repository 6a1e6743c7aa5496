/*
 * Mutable bean for one product of the price list that the app reads through IShareVarsOperater.
 */
package com.brivovia.payment.sdk;

/**
 * One product of the price list that the app reads.
 */
public class Product {
    private String id;
    private String name;
    private String currencyId;
    /**
     * Price is held as text: the tests expect a price of 6.5 in the auth answer to arrive as
     * "6.5", and an absent price to stay null.
     */
    private String price;
    private String rate;
    /**
     * A primitive int, so a product without a type reads as 0 rather than null.
     */
    private int type;
    private String extInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
