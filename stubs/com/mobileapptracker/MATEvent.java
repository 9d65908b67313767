/*
 * Stand-in for the MobileAppTracker SDK's event: a named event with receipt, currency and revenue.
 */
package com.mobileapptracker;

public class MATEvent {
    private final String eventName;
    private String purchaseData;
    private String signature;
    private String currencyCode;
    private double revenue;

    public MATEvent(String eventName) {
        this.eventName = eventName;
    }

    public MATEvent withReceipt(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getRevenue() {
        return revenue;
    }
}
