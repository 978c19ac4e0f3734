package com.velvavan.HauntedFaceFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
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
		AppMain app = create();
		pumpUntil(app, () -> PartsSet.currIntent == 2);
		return app;
	}

	/** Closes the app and starts it again on the same device, up to the start screen. */
	public static AppMain relaunch() {
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(AppMain.class).setup();
		pumpUntil(controller.get(), () -> PartsSet.currIntent == 2);
		return controller.get();
	}

	/** Builds, starts and resumes AppMain on a fresh device; its initialisation is still running. */
	public static AppMain create() {
		Tools.DeleteRecursive(new File("/data/data/com.velvavan.HauntedFaceFree"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Const.sdcardAppDir = Environment.getExternalStorageDirectory().getPath() + "/HauntedFace";
		Const.sdcardAppDataDir = Const.sdcardAppDir + "/Data";
		Const.sdcardAppSnapshotDir = Const.sdcardAppDir + "/Snapshot";
		Const.sdcardAppImageDir = Const.sdcardAppDir + "/Image";
		Const.sdcardAppWorkDir = Const.sdcardAppDir + "/Work";
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the device's video encoder: it hands its input on as its output
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in)));
		controller = Robolectric.buildActivity(AppMain.class);
		AppMain app = controller.get();
		SensorManager sm = (SensorManager) app.getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.setup();
		return app;
	}

	/** A finger pressed and lifted on the view, as the screens' touch listeners see it. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		step((Activity) v.getContext());
	}

	/** A tap on the view at (x, y) in its own coordinates, held for the given time. */
	public static void tapAt(View v, float x, float y, long heldMs) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + heldMs, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Two quick taps on the view at (x, y). */
	public static void doubleTapAt(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (long d : new long[] {0, 100}) {
			v.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 10, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/** The display screen's GL view. */
	public static DemoGLSurfaceView glView(Activity a) {
		List<View> found = find(a.getWindow().getDecorView(), v -> v instanceof DemoGLSurfaceView);
		return found.isEmpty() ? null : (DemoGLSurfaceView) found.get(0);
	}

	/** Opens model index on the display screen through the gallery and waits until its face is loaded. */
	public static void openModel(AppMain app, int index) {
		tap(app.findViewById(R.id.start_gallery_icon));
		Predicate<View> thumb = v -> v instanceof android.widget.ImageView && Integer.valueOf(index).equals(v.getTag())
				&& ((android.widget.ImageView) v).getDrawable() != null;
		pumpUntil(app, () -> !find(PartsSet.galleryGalleryContent, thumb).isEmpty());
		tap(find(PartsSet.galleryGalleryContent, thumb).get(0));
		pumpUntil(app, () -> shadowOf(app).getDialogById(2) == null && glView(app) != null && glView(app).mRenderer.bDraw);
	}

	/** Lets the main looper's clock run on, for animations and delayed posts. */
	public static void idleFor(Activity a, long ms) {
		for (long t = 0; t < ms; t += 16) {
			ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
			runDue();
		}
		step(a);
	}

	/** One touch event on the window at (x, y). */
	public static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The alert dialog shown last, or null. */
	public static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog ? (AlertDialog) d : null;
	}

	public static String alertText() {
		AlertDialog d = alert();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Whether a progress dialog with this text has been shown. */
	public static boolean progressShown(Activity a, int textId) {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog
				&& a.getString(textId).contentEquals(shadowOf((android.app.ProgressDialog) d).getMessage()));
	}

	/** Presses a button of the dialog shown last. */
	public static void press(int which, Activity a) {
		alert().getButton(which).performClick();
		step(a);
	}

	/** The intent of the activity the app asked for last, taken off the list. */
	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Every view under root that the test accepts, in drawing order. */
	public static List<View> find(View root, Predicate<View> test) {
		List<View> out = new ArrayList<View>();
		if (test.test(root)) out.add(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) out.addAll(find(g.getChildAt(i), test));
		}
		return out;
	}

	/** The view under root showing this text. */
	public static View withText(View root, String text) {
		List<View> found = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
		return found.isEmpty() ? null : found.get(0);
	}

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Activity.MODE_PRIVATE);
	}

	/** Adds a model to the list as a synthesis would leave it: a copy of the sample with its thumbnail. */
	public static int addModel(AppMain app, String name) throws Exception {
		Tools.copyFile(new File(Const.sdcardAppDataDir + "/def_face.data"), new File(Const.sdcardAppDataDir + "/" + name + ".data"));
		Tools.copyFile(new File(Const.sdcardAppDataDir + "/def_face_thumb.png"), new File(Const.sdcardAppDataDir + "/" + name + "_thumb.png"));
		return PartsSet.addFaceToListTable(app, name);
	}

	/** A content provider of the device whose every query answers one column with these rows. */
	public abstract static class RowsProvider extends ContentProvider {
		abstract String column();

		abstract Object[] rows();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {column()});
			for (Object row : rows()) c.addRow(new Object[] {row});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Makes the package look installed on the device. */
	public static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** One step of the device: the main looper, then one frame of every GL view. */
	public static void step(Activity a) {
		runDue();
		GLDriver.step(a.getWindow().getDecorView());
		runDue();
	}

	/**
	 * Runs the main looper's due tasks. Bounded, as a device's frame is: a view that posts itself
	 * again at once (a Gallery's fling) goes on at the next step, once the clock has moved.
	 */
	private static void runDue() {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500 && !l.isIdle(); i++) l.runOneTask();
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
