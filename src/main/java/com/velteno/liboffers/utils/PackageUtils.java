package com.velteno.liboffers.utils;

/**
 * Package helper bean; its generated subclass PackageUtils_ binds it to a Context.
 */
public class PackageUtils {
}
