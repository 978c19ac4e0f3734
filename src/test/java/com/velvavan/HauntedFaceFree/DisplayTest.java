/*
 * Robolectric tests of the display screen, driving the app through Host helpers and reading the
 * shared statics in PartsSet. The first opens the sample from the gallery, waits for its
 * thumbnail, steps the face through its animation states by single and double taps, then checks
 * the up button, the edit alert and the back button. The second checks that resetting keeps the
 * renderer while reloading replaces it with one that takes the view's size and activity. The third
 * checks that the shuffle button and an accelerometer shake each write an owned item into the
 * saved item set.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
	/**
	 * Any playing haunt voice is taken as the sign a touch set the animation going; null players
	 * are skipped.
	 */
	private static boolean voicePlaying(DemoRenderer r) {
		for (MediaPlayer mp : r.hauntVoice) {
			if (mp != null && mp.isPlaying()) return true;
		}
		return false;
	}

	@Test
	public void displayShowsTheFaceAnimatesOnTouchAndLeaves() throws Exception {
		AppMain app = Host.launch();
		File thumb = new File(Const.sdcardAppDataDir + "/def_face_thumb.png");
		// Deleted first so the wait below only passes on a thumbnail written in this run.
		thumb.delete();
		Host.tap(app.findViewById(R.id.start_gallery_icon));
		Host.pumpUntil(app, () -> !Host.find(PartsSet.galleryGalleryContent, v -> Integer.valueOf(0).equals(v.getTag())).isEmpty());
		Host.tap(Host.find(PartsSet.galleryGalleryContent, v -> Integer.valueOf(0).equals(v.getTag())).get(0));
		assertNotNull(shadowOf(app).getDialogById(2));
		Host.pumpUntil(app, () -> shadowOf(app).getDialogById(2) == null && BitmapFactory.decodeFile(thumb.getPath()) != null);
		// the thumbnail is the engine's frame: the sample's face in the middle
		Bitmap t = BitmapFactory.decodeFile(thumb.getPath());
		assertEquals(64, t.getWidth());
		int c = t.getPixel(32, 32);
		assertTrue(Color.red(c) > 150 && Color.green(c) > 150 && Color.blue(c) < 200);

		DemoGLSurfaceView gl = Host.glView(app);
		assertEquals(0, PartsSet.animationState);
		Host.tapAt(gl, 160, 200, 50);
		Host.pumpUntil(app, () -> voicePlaying(gl.mRenderer));
		assertTrue(PartsSet.animationState >= 1);
		// The double tap is only sent once state 3 is reached.
		Host.pumpUntil(app, () -> PartsSet.animationState == 3);
		Host.doubleTapAt(gl, 160, 200);
		assertTrue(gl.mRenderer.DoubleTouched);
		Host.pumpUntil(app, () -> PartsSet.animationState == 5);

		Host.tap(PartsSet.dispUpBtn);
		// 400 ms after its tap the up button is disabled; a tap near the top edge re-enables it.
		Host.idleFor(app, 400);
		assertFalse(PartsSet.dispUpBtn.isEnabled());
		Host.tapAt(gl, 160, 10, 50);
		Host.idleFor(app, 400);
		assertTrue(PartsSet.dispUpBtn.isEnabled());

		Host.tap(app.findViewById(R.id.disp_editbutton));
		assertEquals(app.getString(R.string.dont_edit_sample), Host.alertText());

		Host.tap(app.findViewById(R.id.disp_backbutton));
		assertEquals(2, PartsSet.currIntent);
	}

	@Test
	public void theRendererCanBeSetAgainOrSwapped() {
		AppMain app = Host.launch();
		Host.openModel(app, 0);
		DemoGLSurfaceView gl = Host.glView(app);
		DemoRenderer first = gl.mRenderer;
		// resetRenderer keeps the same instance, while reloadRenderer below builds a new one; each
		// is followed by a step.
		gl.resetRenderer();
		Host.step(app);
		assertSame(first, gl.mRenderer);
		gl.reloadRenderer();
		Host.step(app);
		assertNotSame(first, gl.mRenderer);
		// the new renderer got the surface and the app from the view
		assertEquals(first.drawWidth, gl.mRenderer.drawWidth);
		assertSame(app, gl.mRenderer.parent);
	}

	@Test
	public void shuffleButtonAndShakeSaveARandomSetOfOwnedItems() {
		AppMain app = Host.launch();
		Host.openModel(app, 0);
		SharedPreferences set = Host.prefs("VelvaVan.HauntedFaceFree.def_face_itemset.plist");
		// 99 marks the value as not yet written; after a shuffle it must be an owned index or
		// none.
		set.edit().putInt("key.item.plist.skin", 99).commit();
		Host.tap(PartsSet.dispShuffleBtn);
		Host.pumpUntil(app, () -> PartsSet.dispShuffleBtn.isEnabled());
		// only item 0 of each kind is owned at first; the skin may also be none
		assertTrue(set.getInt("key.item.plist.skin", 99) <= 0);

		// the change of parts plays out before the next shuffle is taken
		Host.pumpUntil(app, () -> !Host.glView(app).mRenderer.parityChangeFlag);
		// Set back to 99 so only the shake's own write passes the final check.
		set.edit().putInt("key.item.plist.skin", 99).commit();
		SensorManager sm = (SensorManager) app.getSystemService(Activity.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 8; i++) {
			// x and y alternate between 0 and 12 with gravity on z; eight readings make the shake.
			float v = i % 2 == 0 ? 0f : 12f;
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {v, v, 9.8f}).build());
		}
		Host.pumpUntil(app, () -> set.getInt("key.item.plist.skin", 99) <= 0 && PartsSet.dispShuffleBtn.isEnabled());
	}
}
