package com.zalvebex.as;

/**
 * The kind of ad a facade asks its placement for.
 */
public enum FacadeType {
	ADVIEW,
	INTERSTITIAL
}
