/*
 * Coordinates loading offer data and each offer's image, and reports progress to one listener held
 * weakly. startDownload uses cached OfferData when it is complete and otherwise builds request
 * parameters and starts a download, retrying on failure until NUM_RETRIES retries have run. When
 * data arrives, offerDataDownloaded filters the offers, caches them, stores the country code,
 * reorders the offers and starts image loading. Each offer then reaches downloadFinished, either
 * from the cache or from the image client. The stored offerData, retriesTried, baseUrl and
 * storeType are shared between these callbacks, so a retry reuses the values from the last
 * startDownload.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.session.listprovider.OfferListProvider;
import com.velteno.liboffers.session.listprovider.OfferListProviderFactory;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class OfferDownloadControllerImpl implements OfferDataController.OfferDataControllerListener, OfferDownloadController, OfferImageDataClient.OfferImageDataClientResultHandler {
	private static final String PREFS_NAME = "OfferDownloadController";
	private static final String PREFS_KEY_USERID = "UserId";
	private static final String PREFS_KEY_COUNTRY_CODE = "countryCode";

	private static final String OFFER_DATA_CACHE_ID = "offerdata";

	/**
	 * Counts retries after the first failure, so up to three download attempts are made per
	 * startDownload.
	 */
	private static final int NUM_RETRIES = 2;
    /**
     * The fields below these have package access, and the generated subclass assigns them in its
     * init_ before any download starts.
     */
    Context context;
    OfferImageDataClient offerImageDataClient;
    Cache cache;
    OfferDataController offerDataController;
    UuidUtils uuidUtils;

	String baseUrl;
	OfferSession.StoreType storeType;
	/**
	 * Read from preferences once and kept here; it is sent with every data request.
	 */
	String countryCode;

	// We're using a weak reference as we don't know which OfferDownloadControllerListener will be used
	private WeakReference<OfferDownloadController.OfferDownloadControllerListener> listener = new WeakReference<OfferDownloadController.OfferDownloadControllerListener>(null);

	/**
	 * Stays null until data is accepted; once set, later startDownload calls only replace the
	 * listener and do nothing else.
	 */
	private OfferData offerData;

	/**
	 * Reset to zero by each startDownload and compared with NUM_RETRIES in
	 * offerDataDownloadFailed.
	 */
	int retriesTried;

	@Override
	public void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadController.OfferDownloadControllerListener listener) {
		if (baseUrl == null || baseUrl.isEmpty()) {
			throw new IllegalArgumentException("Bad baseUrl");
		} if (listener == null) {
			throw new IllegalArgumentException("Null listener");
		}

		this.listener = new WeakReference<OfferDownloadController.OfferDownloadControllerListener>(listener);

		retriesTried = 0;

		this.baseUrl = baseUrl;
		this.storeType = storeType;

		// Offer data already in memory means no callback fires here, so a new listener only hears
		// about later image results.
		if (offerData == null) {
			OfferData cachedOfferData = getOfferDataFromCache();
			if (cachedOfferData == null) {
				OffersLog.d("Offers", "Starting download of data [baseUrl " + baseUrl + "][controller " + this + "]");
				doDownloadOfferData(baseUrl, storeType);
			} else {
				OffersLog.d("Offers", "Found the OfferData in the cache [OfferData " + cachedOfferData + "]");
				// Passing false keeps the cached entry and its expiry as they are, because the
				// data came from the cache.
				offerDataDownloaded(cachedOfferData, false);
			}
		} else {
			OffersLog.d("Offers", "Already got data on startDownload() [controller " + this + "]");
		}
	}

	/**
	 * Any exception from the cache, a value of another type, or an OfferData missing its config or
	 * offer list all give null, which makes the caller download again.
	 */
	private OfferData getOfferDataFromCache() {
		Object cacheItem = null;
		try {
			cacheItem = cache.getCacheItemForId(OFFER_DATA_CACHE_ID);
		} catch (Throwable ex) {
			OffersLog.e("Offers", "Exception occured when trying to retrieve offer data from cache: " + ex);
		}

		OfferData result = null;

		if (cacheItem != null) {
			OfferData offerData = null;
			try {
				offerData = (OfferData) ((cacheItem instanceof OfferData) ? cacheItem : null);
			} catch (Exception ex) {
			}

			if (offerData != null && offerData.getOfferConfig() != null && offerData.getOffers() != null) {
				result = offerData;
			}
		}

		return result;
	}

	@Override
	public OfferConfig getCurrentOfferConfig() {
		// Null until offer data has been accepted from the cache or the network.
		return (this.offerData == null ? null : this.offerData.getOfferConfig());
	}

    /**
     * Collects device, app, user id and country code into one parameter set, then starts the data
     * controller with this object as its listener. The controller answers through
     * offerDataDownloaded or offerDataDownloadFailed.
     */
    public void doDownloadOfferData(String baseUrl, OfferSession.StoreType storeType) {
    	String appName = DeviceUtils.getApplicationName(context);

        OfferDataDownloadParams offerDataDownloadParams = new OfferDataDownloadParams();
        offerDataDownloadParams.baseUrl = baseUrl;
        offerDataDownloadParams.sdk = Config.getCombinedSDKAndAPIString();
        offerDataDownloadParams.screenSize = DeviceUtils.screenBoundsString(context);
        offerDataDownloadParams.bundleId = appName;
        offerDataDownloadParams.uname = DeviceUtils.deviceUname(context);
        // getUuid may create and cache a new id the first time, and throws if none can be made.
        offerDataDownloadParams.userId = getUuid();
        offerDataDownloadParams.setStoreType(storeType);
        offerDataDownloadParams.countryCode = countryCodeFromPrefs();

        offerDataController.initWithConfig(offerDataDownloadParams, null);
        offerDataController.startDownload( this );
    }

    /**
     * For each offer, looks up a cached copy by its id string. A hit calls downloadFinished at
     * once with the cached Offer and no cache update; a miss asks the image client, which calls
     * back later.
     */
    private void downloadImageDataForOffersIfNeeded() {
    	if (this.offerData == null) {
    		throw new IllegalStateException("No this.offerData");
    	} else if (this.offerData.getOffers() != null) {
			for(Offer offer : offerData.getOffers()) {
				OffersLog.d("Offers", "OfferId: " + offer.getId());
				OffersLog.d("Offers", "Offer type: " + offer.getType());
				OffersLog.d("Offers", "Offer href: " + offer.getHref());
				OffersLog.d("Offers", "Offer image: " + offer.getImage());
				OffersLog.d("Offers", "Offer affiliate redirect: " + offer.getAffiliateRedirectUrl());
				Offer itemInCache = getOfferItemFromCache(offer.getId().toString());
				if (itemInCache == null) {
					OffersLog.d("Offers", "Starting image data download [URL " + offer.getImage() + "]");
					offerImageDataClient.downloadImageDataForOffer(offer, this);
				} else {
					OffersLog.d("Offers", "Found the offer in the cache [offer " + offer + "]");
					downloadFinished(true, itemInCache, false);
				}
			}
    	}
	}

	private Offer getOfferItemFromCache(String cacheId) {
		Object cacheItem = null;
		try {
			cacheItem = cache.getCacheItemForId(cacheId);
		} catch (Throwable ex) {
			OffersLog.e("Offers", "Exception occured when trying to retrieve offer item from cache: " + ex);
		}

		Offer offerItem = null;
		try {
			// A cached value of any other type is returned as null, so the offer's image is
			// downloaded again.
			offerItem = (Offer) ((cacheItem instanceof Offer) ? cacheItem : null);
		} catch (Exception ex) {
		}

		return offerItem;
	}

	/**
	 * Preferences are read only while the field is null. When the key is missing the field stays
	 * null, so the next call reads the preferences again.
	 */
	private String countryCodeFromPrefs() {
		if (countryCode == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if (prefs.contains(PREFS_KEY_COUNTRY_CODE)) {
				this.countryCode = prefs.getString(PREFS_KEY_COUNTRY_CODE, null);
			} else {
				this.countryCode = null;
			}
		}

		return countryCode;
	}

	/**
	 * commit writes synchronously. On Android a null code removes the key, so the next request
	 * sends no country code.
	 */
	private void setCountryCodeInPrefs(String countryCode) {
		this.countryCode = countryCode;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_KEY_COUNTRY_CODE, countryCode);
        editor.commit();
	}

    /**
     * Removes offers of the three listed types in place through the iterator; a null or empty list
     * is left untouched.
     */
    void stripOfferListForUnsupportedOfferTypes(List<Offer> offers) {
    	if (offers != null && !offers.isEmpty()) {
	    	Iterator<Offer> i = offers.iterator();
	    	while (i.hasNext()) {
	    		Offer o = i.next();

	    		boolean remove = false;
	    		switch (o.getOfferType()) {
	    		case OFFER_TYPE_INTERSTITIAL:
	    		case OFFER_TYPE_UNKNOWN:
	    		case OFFER_TYPE_SAMSUNG: {
	    			remove = true;
	    		}
	    			break;
	    		default:
	    			break;
	    		}

	    		if (remove) {
	    			i.remove();
	    		}
	    	}
    	}
	}

	/**
	 * The order of the offer list is set by the provider that matches the config's rotation
	 * algorithm, and the list is then replaced with the provider's output. A missing config or
	 * offer list is not checked here.
	 */
	void shuffleOfferDataWithListProvider(OfferData offerData) {
    	if (offerData == null) {
    		throw new IllegalArgumentException("No offerData provided");
    	}

		OfferListProvider provider = OfferListProviderFactory.providerForRotationAlgorithm(offerData.getOfferConfig().getDecodedRotationAlgorithm());

		if (provider == null) {
			throw new IllegalStateException("Didn't get a provider");
		}

		provider.initWithOffers(offerData.getOffers());
		offerData.setOffers( provider.getOffers() );
	}

	@Override
	public void downloadFinished(boolean success, Offer offer, boolean updateCache) {
		if (offer.getBitmapData() != null) {
			OffersLog.d("Offers", "Image download finished [URL " + offer.getImage() + "]");
			if (updateCache) {
				cache.replaceCacheItemForId(offer.getId().toString(), offer, offer.defaultExpiryDate());
			}

			// The weak reference is read again before each call because the listener may be
			// collected between them.
			if (listener.get() != null) {
				listener.get().OfferDownloaded(offer);
			}
			if (listener.get() != null) {
	    		// A null config tells the listener that something changed without passing new
	    		// config.
	    		listener.get().OfferDataUpdatedWithConfig(null);
			}
		} else {
			OffersLog.e("Offers", "Failed to download image [URL " + offer.getImage() + "]");
		}
	}

	@Override
	public void offerDataDownloadFailed(String errorMessage) {
		OffersLog.e("Offers", "Failed to download offer data [reason " + errorMessage + "][tried " + retriesTried + "]");

		if (this.listener.get() != null) {
			// The listener is told of every failure, including those that are then retried.
			this.listener.get().OfferDownloadControllerFailed("Failed to download offer data [reason " + errorMessage + "][tried " + retriesTried + "]");
		}

		// With NUM_RETRIES of 2, the third failure reports to the listener and stops.
		if (retriesTried < NUM_RETRIES) {
			retriesTried++;
			OffersLog.d("Offers", "Retrying download...");
			doDownloadOfferData(baseUrl, storeType);
		}
	}

	@Override
	public void offerDataDownloaded(OfferData incomingOfferData, boolean updateCache) {
		OffersLog.d("Offers", "Download of offer data succeeded - " + incomingOfferData);

		offerData = incomingOfferData;
		// Filtering comes first so that the cache, the reordering and the image loading all see
		// only supported offers.
		stripOfferListForUnsupportedOfferTypes(this.offerData.getOffers());

		if (updateCache) {
			// The cache entry expires at the config's default expiry date.
			cache.replaceCacheItemForId(OFFER_DATA_CACHE_ID, offerData, this.offerData.getOfferConfig().defaultExpiryDate());
		}

		// Remember the country code for the next download request
		setCountryCodeInPrefs(offerData.getOfferConfig().getCountryCode());
		// Shuffle the data with the appropriate list provider
		shuffleOfferDataWithListProvider(offerData);

		// This runs before the listener gets the new config, so offers that are already cached are
		// reported to the listener before it.
		downloadImageDataForOffersIfNeeded();

		if (this.listener.get() != null) {
			this.listener.get().OfferDataUpdatedWithConfig(incomingOfferData.getOfferConfig());
		}
	}

	private String getUuid() {

		String uuidString = null;
		try {

			// A cached value that is not a String throws ClassCastException, which is caught here,
			// so it is treated as missing and a new id is made.
			uuidString = (String) cache.getCacheItemForId(PREFS_KEY_USERID);

		} catch (Throwable t) {

		}

		if (uuidString != null) {
			OffersLog.d("Offers", "Using UUID from cache: " + uuidString);
		} else {
			// We don't have a uuid already, so we'll create one and store it in the cache
			uuidString = uuidUtils.generateUuid();
			if (uuidString == null) {
				throw new IllegalStateException("Failed to obtain UUID");
			} else {
				try {
					// If storing fails, the id is still used for this request, but a different one
					// is generated next time.
					cache.replaceCacheItemForId(PREFS_KEY_USERID, uuidString, uuidUtils.defaultUUIDExpiryDate());
				} catch (Throwable t) {

				}
				OffersLog.d("Offers", "Using new UUID: " + uuidString);
			}
		}

		return uuidString;
	}
}
