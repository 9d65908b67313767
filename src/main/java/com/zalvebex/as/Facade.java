package com.zalvebex.as;

import java.util.ArrayList;

/**
 * What the app holds to load a placement's ad: ASAdView (banner) or ASInterstitial.
 */
public interface Facade {
	FacadeType getType();

	void loadAd();

	boolean isLoading();

	void pause();

	void play();

	void kill();

	void setKeyWords(ArrayList<String> keyWords);

	void setAdListener(ASAdListener listener);
}
