/*
 * Holds one offer's server fields, its downloaded image bytes and a lazily decoded Bitmap.
 * setBitmapData replaces the bytes and drops the decoded Bitmap, so the next getPurgableBitmap
 * decodes the new bytes. readyToDisplay only checks that bytes are present. getOfferType maps the
 * type string to an OfferType without regard to case, and defaultExpiryDate gives the current time
 * plus seven days.
 */
package com.velteno.liboffers.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.Date;

/**
 * One offer as the offers server describes it, with its downloaded image bytes. Cached by id; the
 * decoded Bitmap is not serialized and is decoded again from the bytes when needed.
 */
public class Offer implements Serializable {
    /**
     * Changing this value makes offers serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    // Offer images are kept for a week
    private static final long DEFAULT_EXPIRY_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public static enum OfferType {
        OFFER_TYPE_GOOGLEPLAY,
        OFFER_TYPE_AMAZON,
        OFFER_TYPE_SAMSUNG,
        OFFER_TYPE_HREF,
        OFFER_TYPE_INTERSTITIAL,
        OFFER_TYPE_UNKNOWN
    }

    /**
     * Wrapper types, so a missing id or priority is null rather than 0.
     */
    private Long id;
    private String name;
    private String type;
    private String href;
    private String image;
    private String imageName;
    private String affiliateRedirectUrl;
    private String targetBundleId;
    private Double weightedPriority;
    /**
     * The raw image bytes; a byte array is serialized with the offer, so a stored offer keeps its
     * image.
     */
    private byte[] bitmapData;

    /**
     * transient, so it is not written out; after deserialization it starts as null, and
     * getPurgableBitmap decodes it again from bitmapData.
     */
    private transient Bitmap bitmap;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getHref() { return href; }
    public void setHref(String href) { this.href = href; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }

    public String getAffiliateRedirectUrl() { return affiliateRedirectUrl; }
    public void setAffiliateRedirectUrl(String affiliateRedirectUrl) { this.affiliateRedirectUrl = affiliateRedirectUrl; }

    public String getTargetBundleId() { return targetBundleId; }
    public void setTargetBundleId(String targetBundleId) { this.targetBundleId = targetBundleId; }

    public Double getWeightedPriority() { return weightedPriority; }
    public void setWeightedPriority(Double weightedPriority) { this.weightedPriority = weightedPriority; }

    public byte[] getBitmapData() { return bitmapData; }

    /**
     * Clearing the decoded Bitmap stops it from showing the old image once new bytes arrive;
     * passing null also makes readyToDisplay false.
     */
    public void setBitmapData(byte[] bitmapData) {
        this.bitmapData = bitmapData;
        this.bitmap = null;
    }

    /** The offer type named by the type string; unknown names give OFFER_TYPE_UNKNOWN. */
    public OfferType getOfferType() {
        // Calling equalsIgnoreCase on the literal copes with a null type, which falls through to
        // OFFER_TYPE_UNKNOWN; for example, "GooglePlay" gives OFFER_TYPE_GOOGLEPLAY.
        if ("googleplay".equalsIgnoreCase(type)) return OfferType.OFFER_TYPE_GOOGLEPLAY;
        if ("amazon".equalsIgnoreCase(type)) return OfferType.OFFER_TYPE_AMAZON;
        if ("samsung".equalsIgnoreCase(type)) return OfferType.OFFER_TYPE_SAMSUNG;
        if ("href".equalsIgnoreCase(type)) return OfferType.OFFER_TYPE_HREF;
        if ("interstitial".equalsIgnoreCase(type)) return OfferType.OFFER_TYPE_INTERSTITIAL;
        return OfferType.OFFER_TYPE_UNKNOWN;
    }

    /** An offer can be shown once its image has arrived. */
    public boolean readyToDisplay() {
        return bitmapData != null;
    }

    /** Decodes the downloaded image bytes (purgeable), once; null while there are none. */
    @SuppressWarnings("deprecation")
    public Bitmap getPurgableBitmap() {
        // Decodes only when there is no Bitmap yet and bytes exist, so repeated calls reuse one
        // Bitmap; if decodeByteArray cannot decode the bytes it returns null, and the next call
        // tries again.
        if (bitmap == null && bitmapData != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // These options are deprecated, which is why the method suppresses deprecation
            // warnings.
            options.inPurgeable = true;
            options.inInputShareable = true;
            bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
        }
        return bitmap;
    }

    public Date defaultExpiryDate() {
        // Adds DEFAULT_EXPIRY_MILLIS, 604,800,000 ms (7 × 86,400,000), to the current time; the 7L
        // makes the whole product a long.
        return new Date(new Date().getTime() + DEFAULT_EXPIRY_MILLIS);
    }

    @Override
    public String toString() {
        // Leaves out URLs and image data, so a logged offer stays short.
        return "Offer [id " + id + "][name " + name + "][type " + type + "]";
    }
}
