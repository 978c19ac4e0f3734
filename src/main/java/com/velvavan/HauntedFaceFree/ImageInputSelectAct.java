package com.velvavan.HauntedFaceFree;
public class ImageInputSelectAct {
	public ImageInputSelectAct(AppMain a) {}
	public void reload() {}
}
