package cn.garmevio.utils;

public class MyBitmapFactoryV2 {
	/**
	 * Share of the VM's maximum memory that one decoded bitmap may take.
	 */
	public static final float MEM_SCALE = 0.25f;
}
