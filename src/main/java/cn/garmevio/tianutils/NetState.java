package cn.garmevio.tianutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetState
{
	/**
	 * 1 on Wi-Fi, 2 on another network, 0 when not connected.
	 */
	public static int GetConnectNet(Context context)
	{
		int out = 0;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if(info != null && info.isConnected())
		{
			out = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
		}
		return out;
	}
}
