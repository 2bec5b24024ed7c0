// Stand-in for AdMob's banner: a plain grey box of the ad size that logs its calls and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private static final String TAG = "admob";
	private AdSize size = AdSize.BANNER;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdUnitId(String id) { Log.i(TAG, "banner unit " + id); }
	public void setAdSize(AdSize size) { this.size = size; }
	/**
	 * loadAd here needs no unit ID or size, unlike AdMob, which throws IllegalStateException
	 * without them.
	 */
	public void loadAd(AdRequest request) { Log.i(TAG, "banner loadAd"); }
	public void pause() { Log.i(TAG, "banner pause"); }
	public void resume() { Log.i(TAG, "banner resume"); }
	public void destroy() { Log.i(TAG, "banner destroy"); }

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density), widthSpec),
				resolveSize((int) (size.height * density), heightSpec));
	}
}
