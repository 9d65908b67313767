package com.zalvebex.as.adapter;

/**
 * A provider adapter. Each has a static getInstance(Properties) that the placement command calls.
 */
public interface Provider {
}
