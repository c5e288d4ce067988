package cn.garmevio.bean;

public class Param {
	private int a;// 不透明度 0~100
	private int inver;// 颠倒
	private String blend;// 混合
	private String effect;// 特效

	public int getA() {
		return a;
	}

	public void setA(int a) {
		this.a = a;
	}

	public int getInver() {
		return inver;
	}

	public void setInver(int inver) {
		this.inver = inver;
	}

	public String getBlend() {
		return blend;
	}

	public void setBlend(String blend) {
		this.blend = blend;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}
}
