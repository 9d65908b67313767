/*
 * Stand-in for the Fuse SDK's FuseAPI (the ad SDK core): here only the app identity the LiveRail
 * adapter reads. The game's side (sessions, zones hosting the adapters) comes with the game issue.
 */
package com.zalvebex.fuseapi;

public class FuseAPI {
    public static String packageName;
    public static String appName;
}
