package com.velvavan.HauntedFaceFree;

import android.os.Environment;

import java.util.Locale;

/**
 * Folders, item counts and fixed values shared by the screens.
 */
public class Const {
	/* folders on external storage; no trailing slash, callers append "/" + name */
	public static String sdcardAppDir = Environment.getExternalStorageDirectory().getPath() + "/HauntedFace";
	public static String sdcardAppDataDir = sdcardAppDir + "/Data";
	public static String sdcardAppSnapshotDir = sdcardAppDir + "/Snapshot";
	public static String sdcardAppImageDir = sdcardAppDir + "/Image";
	public static String sdcardAppWorkDir = sdcardAppDir + "/Work";

	/* "/data/data/<package>/files/", set by AppMain and DispAct */
	public static String workDir;

	public static String localeString = Locale.getDefault().getLanguage();

	/* item counts, set by PartsSet from the unpacked item folder */
	public static int ItemNumSkin = 1;
	public static int ItemNumMouth = 0;
	public static int ItemNumEyesIn = 1;
	public static int ItemNumEyesOut = 0;
	public static int ItemNumEyes = 1;
	public static int ItemNumScar = 0;
	public static int ItemNumSp0 = 0;
	public static int ItemNumSp1 = 0;
	public static int ItemNumSp = 0;
	public static int ItemNumExpression = 1;
	public static int ItemNumTeeth = 1;

	/* choices of dialog 410: [0] from contacts, [1] typed in */
	public static int[] addMailAddressMethodIDs = {R.string.add_address_from_contacts, R.string.add_address_manually};

	/* labels of the coin packs, in the order of PartsSet.itemId_Coins */
	public static String[] coinPackages = {"2400 coins", "5500 coins", "12000 coins", "32000 coins"};

	/* kinds of store item */
	public enum Managed { MANAGED, UNMANAGED, SUBSCRIPTION }
}
