/*
 * Holds one icon's key, image source, display flag, position and optional strings.
 */
package cn.garmevio.mianPage;

public class IconItemInfo {
	public String key;
	public int type; // 0：资源，1：网络，
	public int mFlags;// 0:c，1：m 2:new
	public int pos;
	public String filePath;
    public String bsShowTj = null;
	public String share = null;
}
