/*
 * Robolectric tests of the re-edit screen for a user model, reusing NewModelTest's touch and
 * model-reading helpers. toEdit2 adds one model, relaunches so the list is read again, opens it as
 * index 1 and enters the editor, checking that no sensor listener is left. The tests check that
 * dragging the face and an eye marker rewrites the model's marker and image, that cancel leaves
 * the file untouched, and that trash deletes it after a confirmation.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Edit2Test {
	private static final String NAME = "20260101_000000";

	static AppMain toEdit2() throws Exception {
		AppMain app = Host.launch();
		Host.addModel(app, NAME);
		// Relaunched so the model list includes the new file.
		app = Host.relaunch();
		Host.openModel(app, 1);
		Host.tap(app.findViewById(R.id.disp_editbutton));
		assertEquals(18, PartsSet.currIntent);
		assertEquals(128, PartsSet.edit2Bitmap.getWidth());
		// the display screen was left as it is left for any other screen: no shake is listened to
		assertTrue(shadowOf((SensorManager) app.getSystemService(Activity.SENSOR_SERVICE)).getListeners().isEmpty());
		return app;
	}

	static File model() {
		return new File(Const.sdcardAppDataDir + "/" + NAME + ".data");
	}

	@Test
	public void reEditMovesMarkersAndTheFaceAndOverwritesTheModel() throws Exception {
		AppMain app = toEdit2();
		// the face is shown 470/128 per pixel, centred: it starts 75 px left of the screen
		float left = -75f;
		assertEquals(190, new NewModelTest.Model(model()).red(20, 66));
		// one finger off the markers shifts the face 40 px right, markers with it
		NewModelTest.touch(app, MotionEvent.ACTION_DOWN, new float[] {160, 400});
		NewModelTest.touch(app, MotionEvent.ACTION_MOVE, new float[] {200, 400});
		NewModelTest.touch(app, MotionEvent.ACTION_UP, new float[] {200, 400});
		// The eye marker at 0.36 and 0.42 of the 470 px face, moved by the 40 px shift: x = -75 +
		// 169.2 + 40 = 134.2, y = 197.4.
		float eyeX = left + 0.36f * 470 + 40, eyeY = 0.42f * 470;
		NewModelTest.touch(app, MotionEvent.ACTION_DOWN, new float[] {eyeX, eyeY});
		NewModelTest.touch(app, MotionEvent.ACTION_MOVE, new float[] {140, 210});
		NewModelTest.touch(app, MotionEvent.ACTION_UP, new float[] {140, 210});
		Host.tap(app.findViewById(R.id.edit_ok));
		assertTrue(Host.progressShown(app, R.string.processing));
		Host.pumpUntil(app, () -> PartsSet.currIntent == 3);

		assertEquals(3, PartsSet.Virus);
		// Still two, the sample and this model, so the edit overwrote rather than added.
		assertEquals(2, PartsSet.FaceListNum);
		NewModelTest.Model m = new NewModelTest.Model(model());
		// Stored in face units: (140 + 75) / 470 ≈ 0.457 and 210 / 470 ≈ 0.447.
		assertEquals((140 - left) / 470, m.p[0], 0.01);
		assertEquals(210f / 470, m.p[1], 0.01);
		// the face moved right by about 11 of its 128 pixels
		assertTrue(m.red(20, 66) < 100);
		assertEquals(190, m.red(40, 66));
	}

	@Test
	public void cancelReturnsToTheModelUnchanged() throws Exception {
		AppMain app = toEdit2();
		// The modification time shows whether cancel wrote anything.
		long before = model().lastModified();
		Host.tap(app.findViewById(R.id.edit_cancel));
		assertEquals(3, PartsSet.currIntent);
		assertEquals(before, model().lastModified());
		assertNull(PartsSet.edit2Bitmap);
	}

	@Test
	public void trashDeletesTheModelAfterAsking() throws Exception {
		AppMain app = toEdit2();
		Host.tap(app.findViewById(R.id.edit_trush));
		assertEquals(app.getString(R.string.confirm_delete), Host.alertText());
		Host.press(AlertDialog.BUTTON_POSITIVE, app);
		assertEquals(2, PartsSet.currIntent);
		assertFalse(model().exists());
		// Only the sample is left.
		assertEquals(1, PartsSet.FaceListNum);
	}
}
