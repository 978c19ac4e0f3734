package com.velvavan.HauntedFaceFree;
public class SharePhotoAct {
	public String imgSaveName, moviePath;
	public int newAddressMethodSelected;
	public SharePhotoAct(AppMain a, String tmpname, String savename) {}
	public void selectFromContacts() {}
	public void inputNewAddressYourself() {}
	public void twitterAuthReturnedWithPincode(String p) {}
}
