// Stand-in for the Chartboost SDK: one shared instance that logs the calls it gets and shows no ad.
// Showing an interstitial (i) reports it closed through the listener's d(), more apps (k) through g().
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class a_2
{
	private static final String TAG = "chartboost";
	private static final a_2 shared = new a_2();
	private b listener;

	public static a_2 a()
	{
		return shared;
	}

	public void a(Activity activity, String appId, String appSignature, b listener)
	{
		Log.i(TAG, "start " + appId);
		this.listener = listener;
	}

	public void i()
	{
		Log.i(TAG, "showInterstitial");
		listener.d();
	}

	public void k()
	{
		Log.i(TAG, "showMoreApps");
		listener.g();
	}

	public void a(Activity activity) { Log.i(TAG, "onStart"); }
	public void b() { Log.i(TAG, "b"); }
	public void c(Activity activity) { Log.i(TAG, "onStop"); }
	public void e(Activity activity) { Log.i(TAG, "onDestroy"); }
	public void h() { Log.i(TAG, "h"); }
	public void j() { Log.i(TAG, "j"); }
}
