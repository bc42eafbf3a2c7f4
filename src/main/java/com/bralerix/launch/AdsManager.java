/*
 * Decides whether ads may be requested and, when allowed, attaches shared network extras to a
 * caller's request builder and starts the load. A single instance, created on the first
 * getInstance call, holds two flags. adBlocked is read from stored prefs through a feature check
 * at construction and replaced by setAdBlocked. initialized is set by initMobileAds. Both load
 * methods refuse while blocked or before a successful initialization, so initMobileAds must run
 * first.
 */
package com.bralerix.launch;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.bralerix.util.FeatureCheck;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;

public class AdsManager {

	private static AdsManager instance;
	private static final String tag = LogUtils.makeTag("AdsM");
	
	private boolean initialized = false;
	private boolean adBlocked = false;
	
	private AdsManager(Context context) {
		adBlocked = readAdBlock(context);
	}
	
	/**
	 * Only the first call uses its context, to read the block flag; later calls return the same
	 * instance and ignore their context.
	 */
	public static AdsManager getInstance(Context context) {
		synchronized (AdsManager.class) {
			if (instance == null) {
				instance = new AdsManager(context);
			}
		}
		return instance;
	}
	
	/**
	 * The in-memory flag comes from the feature check with the argument as its default. The raw
	 * argument is what gets persisted, and readAdBlock later feeds it back as that default.
	 */
	public void setAdBlocked(Context context, boolean isAdBlock) {
		adBlocked = FeatureCheck.isEnabled(context, "dp_ad_block", isAdBlock); 
		saveAdBlock(context, isAdBlock);
	}
	
	public boolean isAdsSupported() {
		return true;
	}
	
	public boolean initMobileAds(Context context) {
		// Catching Throwable keeps a failing SDK init from crashing the caller; the method then
		// reports false and every later load is refused.
		try {
			MobileAds.initialize(context.getApplicationContext());
			initialized = true;
		} catch (Throwable e) {
			// init MobileAds failed
			LogUtils.logException(tag, "Init MobileAds failed!", e, true);
			initialized = false;
		}
		return initialized;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	public boolean loadAd(com.google.android.gms.ads.AdLoader.Builder adRequest, PublisherAdRequest.Builder builder,
			boolean useFacebook, boolean useTestDevice) {
		boolean result = false;
		// Blocking is checked before initialization, so the blocked state is reported even if the
		// SDK never started. Either refusal returns false without touching the builder.
		if (adBlocked) {
			if (LogUtils.isLoggable(tag)) Log.e(tag, "AdMob[MobileAds] should be blocked!");
		} else if (! initialized) {
			if (LogUtils.isLoggable(tag)) Log.e(tag, "AdMob[MobileAds] has NOT init!");
		} else {
			// One bundle is shared by both adapters, so each gets the same color_bg extra; the
			// AdMob extras are added on every accepted call.
			Bundle bundle = new Bundle();
			bundle.putString("color_bg", "FFFFFF");
			
			// network extras for the Facebook adapter
			if (useFacebook) {
				builder.addNetworkExtrasBundle(FacebookAdapter.class, bundle);
			}
			// network extras for the AdMob adapter
			builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
			
			if (useTestDevice) {
				builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			}
			
			adRequest.build().loadAd(builder.build());
			result = true;
		}
		return result;
	}
	
	public boolean loadAdView(PublisherAdView adView, PublisherAdRequest.Builder builder, boolean useFacebook,
			boolean useTestDevice) {
		boolean result = false;
		if (adView == null) {
			if (LogUtils.isLoggable(tag)) Log.e(tag, "AdMob[MobileAds] adView is null!");
		} else if (adBlocked) {
			if (LogUtils.isLoggable(tag)) Log.e(tag, "AdMob[MobileAds] should be blocked!");
			// Unlike loadAd, this tells the view's listener about a refusal so its owner can
			// react: a close callback when blocked, a load failure when not initialized.
			if (adView.getAdListener() != null) adView.getAdListener().onAdClosed();
		} else if (! initialized) {
			if (LogUtils.isLoggable(tag)) Log.e(tag, "AdMob[MobileAds] has NOT init!");
			if (adView.getAdListener() != null) adView.getAdListener().onAdFailedToLoad(3);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("color_bg", "FFFFFF");
			
			// network extras for the Facebook adapter
			if (useFacebook) {
				builder.addNetworkExtrasBundle(FacebookAdapter.class, bundle);
			}
			// network extras for the AdMob adapter
			builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
			
			if (useTestDevice) {
				builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			}
			
			adView.loadAd(builder.build());
			result = true;
		}
		return result;
	}
	
	public boolean readAdBlock(Context context) {
		// The stored flag, false if never saved, is the default handed to the feature check, whose
		// result is returned.
		return FeatureCheck.isEnabled(context, "dp_ad_block", 
				PrefUtils.getBoolean(context, "is_adblock", false));
	}
	
	void saveAdBlock(Context context, boolean isAdBlock) {
		PrefUtils.putBoolean(context, "is_adblock", isAdBlock);
	}
}
