// Stand-in for AdMob's interstitial: shows no ad. A load reports onAdLoaded, or onAdFailedToLoad
// when a test has set failNextLoad; show() reports onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd
{
	private static final String TAG = "admob";
	public static boolean failNextLoad = false;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String id) { Log.i(TAG, "interstitial unit " + id); }
	public void setAdListener(AdListener listener) { this.listener = listener; }
	public boolean isLoaded() { return loaded; }

	public void loadAd(AdRequest request)
	{
		Log.i(TAG, "interstitial loadAd");
		if (failNextLoad)
		{
			failNextLoad = false;
			listener.onAdFailedToLoad(3);
			return;
		}
		loaded = true;
		listener.onAdLoaded();
	}

	/**
	 * Closes even when nothing is loaded; AdMob then shows nothing and sends no callback.
	 */
	public void show()
	{
		Log.i(TAG, "interstitial show");
		loaded = false;
		listener.onAdClosed();
	}
}
