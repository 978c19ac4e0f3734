package com.velvavan.HauntedFaceFree;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, view and curve helpers shared by the screens.
 */
public class Tools {

	/* ---- copying bundled files ---- */

	/**
	 * Copies a resource to Const.workDir + name unless that file exists; returns 1 when it wrote
	 * the file, 0 when it was already there.
	 */
	public static int raw2file(Context c, int resId, String name) throws IOException {
		File dst = new File(Const.workDir + name);
		if (dst.exists()) return 0;
		copyResource(c, resId, dst);
		return 1;
	}

	/** Copies a resource into the data folder on external storage unless the file exists. */
	public static void raw2filesd(Context c, int resId, String name) throws IOException {
		File dst = new File(Const.sdcardAppDataDir + "/" + name);
		if (!dst.exists()) copyResource(c, resId, dst);
	}

	/** Copies a resource into the data folder on external storage, overwriting it. */
	public static void fraw2filesd(Context c, int resId, String name) throws IOException {
		copyResource(c, resId, new File(Const.sdcardAppDataDir + "/" + name));
	}

	private static void copyResource(Context c, int resId, File dst) throws IOException {
		dst.getParentFile().mkdirs();
		InputStream in = c.getResources().openRawResource(resId);
		try {
			copyStream(in, new FileOutputStream(dst));
		} finally {
			in.close();
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		} finally {
			out.close();
		}
	}

	/** Extracts every entry of the zip under destDir, creating folders as needed. */
	public static void unzip(String zipPath, String destDir) throws IOException {
		File base = new File(destDir);
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry e;
			while ((e = zin.getNextEntry()) != null) {
				File f = new File(base, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				byte[] buf = new byte[65536];
				int n;
				while ((n = zin.read(buf)) > 0) out.write(buf, 0, n);
				out.close();
			}
		} finally {
			zin.close();
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		copyStream(new FileInputStream(src), new FileOutputStream(dst));
	}

	public static void DeleteRecursive(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) DeleteRecursive(child);
		}
		f.delete();
	}

	/* ---- hidden item and face-part files ---- */

	/** Returns the file's bytes as they are; the files' own encoding is not undone here. */
	public static byte[] decodeDll(String path) {
		try {
			File f = new File(path);
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
			in.close();
			return data;
		} catch (IOException e) {
			Log.e("TOOLS", "decodeDll " + path + " : " + e);
			return null;
		}
	}

	/** The face parts are handed to the engine as they were copied; nothing is decoded. */
	public static void decodeFaceParts() {
	}

	/** Nothing is decoded by decodeFaceParts, so nothing is left to delete. */
	public static void deleteFacePartsAtExit() {
	}

	/* ---- models ---- */

	/** The thumbnail of list entry index, or null when it has none; touches no view. */
	public static Bitmap getThumbnailAtIndex(int index, Activity sender) {
		if (PartsSet.FaceTable == null) return null;
		String name = PartsSet.FaceTable.get("zdata_" + index);
		if (name == null) return null;
		return BitmapFactory.decodeFile(Const.sdcardAppDataDir + "/" + name + "_thumb.png");
	}

	/* ---- views ---- */

	/** Gives the full-screen root layout the shared plain background. */
	public static void setBackgroundToRelativeLayoutVertLong(Activity a, float screenHeight, int layoutId) {
		if (PartsSet.commonBackgroundBmp == null) {
			PartsSet.commonBackgroundBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			PartsSet.commonBackgroundBmp.eraseColor(Color.rgb(20, 12, 14));
		}
		View v = a.findViewById(layoutId);
		if (v != null) v.setBackgroundDrawable(new BitmapDrawable(a.getResources(), PartsSet.commonBackgroundBmp));
	}

	/**
	 * Sets the drawable as the background of the bar layoutId, height pixels tall. The cached
	 * bitmap its callers pass is never set, so the drawable is decoded here.
	 */
	public static void setBackgroundToRelativeLayoutVertLong(Bitmap cached, int drawableId, Activity a, float height, int layoutId) {
		View v = a.findViewById(layoutId);
		if (v == null) return;
		Bitmap bmp = cached != null ? cached : BitmapFactory.decodeResource(a.getResources(), drawableId);
		v.setBackgroundDrawable(new BitmapDrawable(a.getResources(), bmp));
		v.setMinimumHeight((int) height);
	}

	/** Moves the view, with its layout params, into the layout newParentId. */
	public static void replaceViewParent(Activity a, View v, int newParentId) {
		if (v == null) return;
		ViewGroup parent = (ViewGroup) a.findViewById(newParentId);
		if (parent == null || v.getParent() == parent) return;
		releaseViewFromParent(v);
		parent.addView(v, v.getLayoutParams() != null ? v.getLayoutParams()
				: new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	public static void releaseViewFromParent(View v) {
		if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
	}

	/* ---- system ---- */

	public static boolean checkInstallation(String packageName, Context c) {
		try {
			c.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showMemInfo() {
		Runtime rt = Runtime.getRuntime();
		Log.i("MEMINFO", "used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024 + " KB");
	}

	/* ---- animation curves: half-sine ramps over t in [a, b], clamped outside ---- */

	/** 0 up to a, rising to 1 at b, 1 after. */
	public static float getCurve01_0(float t, float a, float b) {
		if (t <= a) return 0.0f;
		if (t >= b) return 1.0f;
		return 0.5f - 0.5f * (float) Math.cos(Math.PI * (t - a) / (b - a));
	}

	/** 1 up to a, falling to 0 at b, 0 after. */
	public static float getCurve10_0(float t, float a, float b) {
		return 1.0f - getCurve01_0(t, a, b);
	}

	/** Rises from 0 to 1 over [0, a], stays at 1 until b, falls back to 0 at 1. */
	public static float getCurve010_0(float t, float a, float b) {
		if (t <= b) return getCurve01_0(t, 0.0f, a);
		return getCurve10_0(t, b, 1.0f);
	}
}
