package com.velteno.liboffers.session.listprovider;

/**
 * Picks the list provider for the rotation algorithm the offer config names.
 */
public final class OfferListProviderFactory {
    public static final String ROTATION_ALGORITHM_WEIGHTED_RANDOM = "weightedrandom";

    private OfferListProviderFactory() {}

    /** Returns null for an algorithm it doesn't know. */
    public static OfferListProvider providerForRotationAlgorithm(String rotationAlgorithm) {
        if (ROTATION_ALGORITHM_WEIGHTED_RANDOM.equalsIgnoreCase(rotationAlgorithm)) {
            return new WeightedRandomOfferListProvider();
        }
        return null;
    }
}
