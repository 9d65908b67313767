/*
 * Stand-in for the LiveRail SDK's VPAID event listener.
 */
package com.zalvebex.lr.library.events;

public interface VPAIDEventListener {
    void onEvent(VPAIDEvent e);
}
