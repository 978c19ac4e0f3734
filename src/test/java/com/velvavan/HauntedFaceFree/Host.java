package com.velvavan.HauntedFaceFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubs.gl.GLDriver;

/**
 * Plays the host's part for the app under Robolectric: starts AppMain as Android would, pumps
 * the main looper, plays the GL thread for any DemoGLSurfaceView, gives MediaPlayer media info
 * for the app's sounds and the sensor manager an accelerometer, and takes screenshots.
 */
public class Host {
	public static ActivityController<AppMain> controller;

	/** Starts the app on a fresh device and waits for the start screen. */
	public static AppMain launch() {
		Tools.DeleteRecursive(new File("/data/data/com.velvavan.HauntedFaceFree"));
		Const.sdcardAppDir = Environment.getExternalStorageDirectory().getPath() + "/HauntedFace";
		Const.sdcardAppDataDir = Const.sdcardAppDir + "/Data";
		Const.sdcardAppSnapshotDir = Const.sdcardAppDir + "/Snapshot";
		Const.sdcardAppImageDir = Const.sdcardAppDir + "/Image";
		Const.sdcardAppWorkDir = Const.sdcardAppDir + "/Work";
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(AppMain.class);
		AppMain app = controller.get();
		SensorManager sm = (SensorManager) app.getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.setup();
		pumpUntil(app, () -> PartsSet.currIntent == 2);
		return app;
	}

	/** One step of the device: the main looper, then one frame of every GL view. */
	public static void step(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		GLDriver.step(a.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Steps until the condition holds, letting worker threads run; fails after 60 s. */
	public static void pumpUntil(Activity a, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there in time");
			step(a);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		step(a);
	}

	/** Steps the device n times. */
	public static void steps(Activity a, int n) {
		for (int i = 0; i < n; i++) step(a);
	}

	/** Saves what the window shows as a PNG. */
	public static File screenshot(Activity a, File out) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		return out;
	}
}
