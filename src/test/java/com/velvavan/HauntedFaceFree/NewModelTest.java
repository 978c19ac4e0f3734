/*
 * Covers making a new model: choosing camera or library as image source, the checks a library file
 * must pass, recognition leading to the edit screen, and edits such as marker drags, rotation and
 * pinch zoom reaching the written model file. HostCamera and HostMediaStore play the device's
 * camera and media store: a test sets their static picture or path, then runCamera or pick hands
 * the app the result of the activity it started. Model reads the little-endian data file back so
 * pixels and parameters can be asserted, and toEdit chains launch, camera shot and recognition up
 * to screen state 16.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewModelTest.HostCamera.class)
public class NewModelTest {
	/** The device's camera: its picture is the one the test puts in front of it. */
	@Implements(Camera.class)
	public static class HostCamera extends ShadowCamera {
		/**
		 * Set by each test before the shutter tap and passed to the JPEG callback as is, so it
		 * must hold decodable JPEG bytes for recognition to run.
		 */
		static byte[] picture;
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (shutter != null) shutter.onShutter();
			if (jpeg != null) jpeg.onPictureTaken(picture, real);
		}
	}

	/** The device's media store: a picked picture's row gives its file; with none, no row. */
	public static class HostMediaStore extends Host.RowsProvider {
		/**
		 * Static so the provider instance Robolectric creates sees the path the test set; null
		 * makes every query return an empty cursor.
		 */
		static String path;

		String column() {
			return MediaStore.Images.Media.DATA;
		}

		Object[] rows() {
			return path == null ? new Object[0] : new Object[] {path};
		}
	}

	/** A portrait photo: red above, blue below. */
	static Bitmap photo(int w, int h) {
		return photo(w, h, 0.5f);
	}

	/** A portrait photo: red over the top fraction, blue below. */
	static Bitmap photo(int w, int h, float red) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(Color.RED);
		// The red band ends at row h*red, e.g. 400*0.25 = 100 for the zoom test, so the top
		// quarter is red.
		c.drawRect(0, 0, w, h * red, p);
		p.setColor(Color.BLUE);
		c.drawRect(0, h * red, w, h, p);
		return b;
	}

	static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 keeps the solid areas near pure red and blue, so the pixel checks with wide
		// thresholds still hold after compression.
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	static AppMain toImageSource() {
		AppMain app = Host.launch();
		Host.tap(app.findViewById(R.id.start_start_btn));
		assertEquals(14, PartsSet.currIntent);
		return app;
	}

	/** Runs the activity the app started, as the device would, and hands its result back. */
	static void runCamera(AppMain app, boolean shoot) {
		// Asserting the component class makes sure it is the camera screen that gets run, not
		// another activity the app started.
		Intent started = Host.nextStarted(app);
		assertEquals(CameraAct.class.getName(), started.getComponent().getClassName());
		// CameraAct is built from the app's own intent, so it sees the same extras it would on a
		// device.
		ActivityController<CameraAct> cam = Robolectric.buildActivity(CameraAct.class, started).setup();
		Host.tap(cam.get().findViewById(shoot ? R.id.camera_shutter : R.id.camera_back));
		assertTrue(cam.get().isFinishing());
		// The camera activity's result code and intent are fed back to the app as its activity
		// result; the step then lets the app's handling run.
		shadowOf(app).receiveResult(started, shadowOf(cam.get()).getResultCode(), shadowOf(cam.get()).getResultIntent());
		Host.step(app);
	}

	static void pick(AppMain app, File f) {
		// Set before the result is delivered, because the app queries the provider while handling
		// it.
		HostMediaStore.path = f == null ? null : f.getPath();
		Intent started = Host.nextStarted(app);
		assertEquals(Intent.ACTION_PICK, started.getAction());
		// The URI is fixed; only HostMediaStore.path decides what the query answers.
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Host.step(app);
	}

	static File file(String name, byte[] data) throws Exception {
		File f = new File(Const.sdcardAppImageDir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	@Test
	public void imageSourceScreenOpensAndGoesBack() {
		AppMain app = toImageSource();
		Host.tap(app.findViewById(R.id.imageinputselect_back));
		assertEquals(2, PartsSet.currIntent);
		// Going back spends nothing: the Virus count stays at 3.
		assertEquals(3, PartsSet.Virus);
	}

	@Test
	public void cameraPictureGoesToRecognitionAndTheEditScreen() {
		AppMain app = toImageSource();
		Host.tap(app.findViewById(R.id.imageinputselect_camera));
		// Backing out of the camera leaves the app on screen state 14 with no picture.
		runCamera(app, false);
		assertEquals(14, PartsSet.currIntent);

		HostCamera.picture = jpeg(photo(300, 400));
		Host.tap(app.findViewById(R.id.imageinputselect_camera));
		runCamera(app, true);
		assertTrue(Host.progressShown(app, R.string.processing_recog));
		Host.pumpUntil(app, () -> PartsSet.currIntent == 16);
		// The 300x400 photo comes out 512 wide on the edit screen, and exactly one file is left in
		// the image directory.
		assertEquals(512, PartsSet.editImageBitmap.getWidth());
		assertTrue(new File(Const.sdcardAppImageDir).list().length == 1);
	}

	@Test
	public void libraryPicturesAreCheckedBeforeRecognition() throws Exception {
		Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
		AppMain app = toImageSource();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo(40, 40).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Each file fails one check: 5,000,000 zero bytes are too large, PNG bytes are not a JPEG,
		// and a 4001-pixel-wide JPEG is too large an image; after OK the app stays on screen state
		// 14.
		Object[][] refused = {
				{file("big.jpg", new byte[5000000]), R.string.file_too_large},
				{file("pic.png", png.toByteArray()), R.string.not_a_jpeg},
				{file("wide.jpg", jpeg(photo(4001, 8))), R.string.image_too_large}};
		for (Object[] r : refused) {
			Host.tap(app.findViewById(R.id.imageinputselect_library));
			pick(app, (File) r[0]);
			// The refusal reason is carried in the alert's title, not its message.
			assertEquals(app.getString((Integer) r[1]), String.valueOf(shadowOf(Host.alert()).getTitle()));
			Host.press(AlertDialog.BUTTON_POSITIVE, app);
			assertEquals(14, PartsSet.currIntent);
		}
		// the store finds no picture for the answer: back to the choice of source
		Host.tap(app.findViewById(R.id.imageinputselect_library));
		pick(app, null);
		assertEquals(14, PartsSet.currIntent);
		Host.tap(app.findViewById(R.id.imageinputselect_library));
		// A valid 300x400 JPEG passes every check and goes on to the edit screen.
		pick(app, file("face.jpg", jpeg(photo(300, 400))));
		Host.pumpUntil(app, () -> PartsSet.currIntent == 16);
	}

	/** The model file the engine stand-in wrote: its size, direction, six params and RGB rows. */
	static class Model {
		int w, h, dir;
		float[] p = new float[6];
		byte[] rgb;

		Model(File f) throws Exception {
			byte[] all = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(all);
			in.close();
			ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
			// The first four bytes are skipped; width, height, direction, six floats and then
			// w*h*3 RGB bytes follow, all little-endian.
			b.position(4);
			w = b.getInt();
			h = b.getInt();
			dir = b.getInt();
			for (int i = 0; i < 6; i++) p[i] = b.getFloat();
			rgb = new byte[w * h * 3];
			b.get(rgb);
		}

		int red(int x, int y) {
			// Red channel of pixel (x, y), masked to 0..255 because Java bytes are signed.
			return rgb[(y * w + x) * 3] & 0xff;
		}
	}

	static void touch(AppMain app, int action, float[]... points) {
		int n = points.length;
		// Pointer ids equal their indices, so a pointer action with index 1 refers to the second
		// point given.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long t = android.os.SystemClock.uptimeMillis();
		app.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static AppMain toEdit(float red) {
		AppMain app = toImageSource();
		HostCamera.picture = jpeg(photo(300, 400, red));
		Host.tap(app.findViewById(R.id.imageinputselect_camera));
		runCamera(app, true);
		Host.pumpUntil(app, () -> PartsSet.currIntent == 16);
		return app;
	}

	@Test
	public void editedMarkersAndRotationReachTheNewModel() throws Exception {
		AppMain app = toEdit(0.5f);
		// The picture is drawn 470 pixels wide, centred in a 320-wide screen, so its left edge
		// sits at (320 - 470) / 2 = -75.
		float left = (320 - 470) / 2f;
		// the left eye's marker, from 0.36 and 0.42 of the picture, is dragged
		touch(app, MotionEvent.ACTION_DOWN, new float[] {left + 0.36f * 470, 0.42f * 470});
		touch(app, MotionEvent.ACTION_MOVE, new float[] {120, 220});
		touch(app, MotionEvent.ACTION_UP, new float[] {120, 220});
		Host.tap(app.findViewById(R.id.edit_rot90));
		Host.tap(app.findViewById(R.id.edit_ok));
		assertTrue(Host.progressShown(app, R.string.processing));
		// Screen state 3 follows a finished synthesis.
		Host.pumpUntil(app, () -> PartsSet.currIntent == 3);

		// The new model is second in the list and one Virus is spent, 3 down to 2.
		assertEquals(2, PartsSet.FaceListNum);
		assertEquals(2, PartsSet.Virus);
		String name = PartsSet.getModelNameAtIndex(1, app);
		// The model name is eight digits, an underscore and six digits.
		assertTrue(name.matches("\\d{8}_\\d{6}"));
		Model m = new Model(new File(Const.sdcardAppDataDir + "/" + name + ".data"));
		// Marker params are fractions of the picture: (120 - (-75)) / 470 ≈ 0.415 and 220 / 470 ≈
		// 0.468.
		assertEquals((120 - left) / 470, m.p[0], 0.01);
		assertEquals(220f / 470, m.p[1], 0.01);
		// turned a quarter left: the top of the photo (red) is now on the left
		assertTrue(m.red(100, 256) > 200);
		assertTrue(m.red(400, 256) < 60);
	}

	@Test
	public void zoomingOutShrinksThePictureHandedToTheEngine() throws Exception {
		AppMain app = toEdit(0.25f);
		// two fingers moving together: the picture gets smaller about the middle of the screen
		touch(app, MotionEvent.ACTION_DOWN, new float[] {60, 120});
		// The second finger goes down at index 1; the fingers start 200 apart on each axis and
		// move to 100 apart, halving their span, which must give zoom 0.5.
		touch(app, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {60, 120}, new float[] {260, 320});
		touch(app, MotionEvent.ACTION_MOVE, new float[] {110, 170}, new float[] {210, 270});
		touch(app, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {110, 170}, new float[] {210, 270});
		touch(app, MotionEvent.ACTION_UP, new float[] {110, 170});
		Host.tap(app.findViewById(R.id.edit_ok));
		// Read after OK, once the pinch has been applied to the edit state.
		assertEquals(0.5f, PartsSet.imageZoom, 0.01f);
		Host.pumpUntil(app, () -> PartsSet.currIntent == 3);
		Model m = new Model(new File(Const.sdcardAppDataDir + "/" + PartsSet.getModelNameAtIndex(1, app) + ".data"));
		// the red top quarter ends at row 128; at half size about the middle it reaches row 192
		assertTrue(m.red(256, 160) > 200);
		assertTrue(m.red(256, 220) < 60);
	}

	@Test
	public void aFailedSynthesisTakesItsProgressDialogAway() {
		AppMain app = toEdit(0.5f);
		// the engine cannot write the face parameters where they are read back
		File prm = new File(Const.sdcardAppDataDir, "FaceData.prm");
		// The file is deleted first, because mkdirs does nothing where a file already exists.
		prm.delete();
		prm.mkdirs();
		Host.tap(app.findViewById(R.id.edit_ok));
		Host.pumpUntil(app, () -> Host.alert() != null && app.getString(R.string.unknown_error).equals(String.valueOf(shadowOf(Host.alert()).getTitle())));
		// Dialog 305, the synthesis progress, must already be gone when the error alert shows.
		assertNull(shadowOf(app).getDialogById(305));
		Host.press(AlertDialog.BUTTON_POSITIVE, app);
		// After OK the app is back on screen state 2 and no model was added.
		assertEquals(2, PartsSet.currIntent);
		assertEquals(1, PartsSet.FaceListNum);
	}

	@Test
	public void cancellingTheEditSpendsNothing() {
		AppMain app = toEdit(0.5f);
		Host.tap(app.findViewById(R.id.edit_cancel));
		assertEquals(2, PartsSet.currIntent);
		// Cancel spends no Virus, adds no model and drops the edit bitmap.
		assertEquals(3, PartsSet.Virus);
		assertEquals(1, PartsSet.FaceListNum);
		assertNull(PartsSet.editImageBitmap);
	}
}
