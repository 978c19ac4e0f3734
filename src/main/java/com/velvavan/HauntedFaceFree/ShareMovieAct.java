package com.velvavan.HauntedFaceFree;
public class ShareMovieAct {
	public String imgSaveName, moviePath;
	public int newAddressMethodSelected;
	public ShareMovieAct(AppMain a, String tmpname, String savename) {}
	public void selectFromContacts() {}
	public void inputNewAddressYourself() {}
	public void twitterAuthReturnedWithPincode(String p) {}
}
