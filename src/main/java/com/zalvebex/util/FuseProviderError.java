package com.zalvebex.util;

/**
 * Why a provider adapter could not load or display an ad.
 */
public enum FuseProviderError {
	PROVIDER_NO_FILL,
	PROVIDER_ADAPTER_ERROR,
	PROVIDER_UNDEFINED
}
