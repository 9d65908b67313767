/*
 * Stand-in for the LiveRail SDK's VPAID event.
 */
package com.zalvebex.lr.library.events;

public class VPAIDEvent {
    private final String type;

    public VPAIDEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
