package cn.garmevio.pMix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.mianPage.IconItemInfo;
import cn.garmevio.mianPage.MainPageView;
import cn.garmevio.mianPage.MainPager;

import java.util.ArrayList;

public class MainActivity extends Activity {
	/**
	 * The app's Context for code without one (LoginSys, Utils); set first in onCreate.
	 */
	public static Context main;

	private static final String[] KEYS = {"effect", "sky", "double", "login", "camera", "album"};
	private static final int[] ICONS = {R.drawable.icon_effect, R.drawable.icon_sky, R.drawable.icon_double,
			R.drawable.icon_login, R.drawable.icon_camera, R.drawable.icon_album};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		main = this;
		super.onCreate(savedInstanceState);
		MainPager pager = new MainPager(this, new MainPageView.ControlCallBack() {
			@Override
			public void OnItemClick(IconItemInfo info) {
				Toast.makeText(MainActivity.this, info.key, Toast.LENGTH_SHORT).show();
			}
		});
		setContentView(pager);
		ArrayList<IconItemInfo> arr = new ArrayList<IconItemInfo>();
		for (int i = 0; i < KEYS.length; i++) {
			IconItemInfo info = new IconItemInfo();
			info.type = 0;
			info.key = KEYS[i];
			info.pos = i;
			info.filePath = String.valueOf(ICONS[i]);
			arr.add(info);
		}
		pager.setData(arr, 0);
	}
}
