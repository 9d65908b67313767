/*
 * Stand-in for the MobileAppTracker SDK's event: a named event with currency and revenue (receipts are taken and not kept).
 */
package com.mobileapptracker;

public class MATEvent {
    private final String eventName;
    private String currencyCode;
    private double revenue;

    public MATEvent(String eventName) {
        this.eventName = eventName;
    }

    /** The stand-in verifies no receipts, so it keeps none. */
    public MATEvent withReceipt(String purchaseData, String signature) {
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
