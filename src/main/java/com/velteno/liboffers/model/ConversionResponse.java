package com.velteno.liboffers.model;

/**
 * Answer of the conversion server to a start event: the app whose offer led to this install.
 */
public class ConversionResponse {
    private String sourceId;

    public String getSourceId() { return sourceId; }

    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
}
