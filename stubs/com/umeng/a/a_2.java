// Stand-in for the umeng analytics SDK: logs the calls it gets and reaches no server.
// Online parameters come from the app's SharedPreferences file "umeng_online_config".
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public final class a_2
{
	private static final String TAG = "umeng";

	public static String a(Context context, String key)
	{
		return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).getString(key, null);
	}

	public static void c(Context context) { Log.i(TAG, "start"); }
	public static void a(Context context) { Log.i(TAG, "onPause"); }
	public static void b(Context context) { Log.i(TAG, "onResume"); }
}
