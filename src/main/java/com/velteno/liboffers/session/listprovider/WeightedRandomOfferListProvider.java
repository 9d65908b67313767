package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Returns every offer exactly once, in an order drawn by weighted priority, so heavier offers tend
 * to come first.
 */
public class WeightedRandomOfferListProvider implements OfferListProvider {

    static Random random = null;

    static {
        random = new Random();
    }

    List<Offer> offers;

    @Override
    public void initWithOffers(List<Offer> offers) {
        this.offers = offers;
    }

    @Override
    public List<Offer> getOffers() {
        List<Offer> returnVal = null;
        if (null != offers && !offers.isEmpty()) {
            int targetSize = offers.size();
            returnVal = new ArrayList<Offer>(targetSize);

            // Draws with replacement and skips repeats until all offers are in. contains() uses
            // equals, so the source must not hold two equal offers or this loop never ends.
            while (returnVal.size() < targetSize) {
                int idx = randomIndexForOffers(offers);
                if (!returnVal.contains(offers.get(idx))) {
                    returnVal.add(offers.get(idx));
                }
            }
            if (returnVal.size() != offers.size()) {
                throw new IllegalStateException("Should have equal source and destination offer list length");
            }
        } else {
            // Null or empty input gives a new empty list, never null.
            returnVal = new ArrayList<Offer>();
        }
        return returnVal;
    }

    int randomIndexForOffers(List<Offer> sourceOffers) {
        // If there's only 1 offer in the array then it must be at index 0
        if (sourceOffers.size() == 1) {
            return 0;
        }

        // First, build the objects weight considering offer priority
        int[] arrWeight = new int[sourceOffers.size()];
        for (Offer o : sourceOffers) {
            if (o.getWeightedPriority() != null) {
                // The weight value MUST be greater than zero otherwise the target offer will never be chosen.
                // We want to avoid this scenario and at least offer it once
                if (o.getWeightedPriority() < 0.05) {
                    // The clamp is written back into the offer itself, so the raised priority
                    // stays after this call.
                    o.setWeightedPriority(0.05);
                }
                // Weights are priority times 10000, e.g. 0.05 gives 500; a null priority counts as
                // 10000.
                arrWeight[sourceOffers.indexOf(o)] = (int)(o.getWeightedPriority() * 10000);
            } else {
                arrWeight[sourceOffers.indexOf(o)] = 10000;
            }
        }

        // Second, the total weight is expected to be greater than 0.
        // So add up all the priorities of the objects
        int totalWeight = 0;
        for (int i=0; i<sourceOffers.size(); i++) {
            totalWeight += arrWeight[i];
        }

        if (totalWeight <= 0) {
            throw new IllegalStateException("Total weight should always be > 0");
        }

        // Choose a random number from the defined range (the total weight of all the offers)
        int idx = 0;
        int randNum;
        // Subtracts weights until the draw goes negative. Weights 10000 and 500 with draw 10200:
        // 200 after offer 0, -300 after offer 1, loop ends at idx 2, so offer 1 is chosen.
        for (randNum = random.nextInt(totalWeight); idx < sourceOffers.size(); idx++) {
            if (randNum < 0) {
                break;
            }
            randNum -= arrWeight[idx];
        }

        // The loop stops one past the chosen index, so step back.
        idx--;

        if (idx >= sourceOffers.size() || idx < 0) {
            throw new IllegalStateException("Returned index must be within the bounds of the array [idx" + idx + "][randNum" + randNum + "]");
        }

        return idx;
    }
}
