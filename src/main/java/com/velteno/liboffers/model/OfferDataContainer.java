package com.velteno.liboffers.model;

/**
 * Body of the offers server's answer.
 */
public class OfferDataContainer {
    private OfferData data;

    public OfferData getData() { return data; }

    public void setData(OfferData data) { this.data = data; }
}
