/*
 * Stand-in for the YuMe SDK's banner view: it stays hidden until YuMeSDK_LoadDFPAd loads a banner,
 * which needs a domain id, an activity and a size; without them the load throws.
 */
package com.yume.android.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.yume.android.sdk.YuMeException;

import java.util.List;

public class YuMeAdView extends FrameLayout {
    public String domainId;
    public YuMeBannerProvider eBannerProvider;
    public YuMeBannerType eBannerType;
    public Activity activity;
    public List<YuMeAdSize> eAdSizeList;

    public YuMeAdView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void YuMeSDK_LoadDFPAd() throws YuMeException {
        if (domainId == null || domainId.length() == 0 || activity == null || eAdSizeList == null || eAdSizeList.isEmpty()) {
            throw new YuMeException("banner needs a domain id, an activity and a size");
        }
        setVisibility(View.VISIBLE);
    }
}
