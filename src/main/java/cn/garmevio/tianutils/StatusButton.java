package cn.garmevio.tianutils;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image showing either its out or its over drawable.
 */
public class StatusButton extends ImageView{
	private int mOutRes;
	private int mOverRes;

	public StatusButton(Context context) {
		super(context);
	}

	public void SetData(int outRes, int overRes, ImageView.ScaleType type){
		mOutRes = outRes;
		mOverRes = overRes;
		setScaleType(type);
		SetOut();
	}

	public void SetOut(){
		setImageResource(mOutRes);
	}

	public void SetOver(){
		setImageResource(mOverRes);
	}
}
