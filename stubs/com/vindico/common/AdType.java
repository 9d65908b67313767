/*
 * Stand-in for the Vindico SDK's ad types.
 */
package com.vindico.common;

public enum AdType {
    Display,
    Video
}
