/*
 * Robolectric tests of the Tools helpers, the particle class and ItemImageAdapter's slot order.
 * The @Before method points Const.workDir and Const.sdcardAppDataDir at folders under the app's
 * files dir, so every test writes only there. The tests cover copying a raw resource once, only
 * when absent, or always; unzipping nested entries and deleting them recursively; how the easing
 * curves clamp; a null thumbnail for a table entry without one; a particle's lifetime and its
 * replay from saved parameters; and which item each slot of an item row shows.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
	private Context c;
	private File dir;

	@Before
	public void folders() {
		c = RuntimeEnvironment.getApplication();
		dir = c.getFilesDir();
		// workDir ends in a slash because names are appended directly; sdcardAppDataDir does not,
		// so paths add "/".
		Const.workDir = dir.getPath() + "/work/";
		Const.sdcardAppDataDir = dir.getPath() + "/data";
	}

	@Test
	public void bundledFilesAreCopiedOnceOrAlwaysAsNamed() throws Exception {
		// 1 means it copied, 0 that the file already existed.
		assertEquals(1, Tools.raw2file(c, R.raw.zm_data, "zm.data"));
		assertEquals(0, Tools.raw2file(c, R.raw.zm_data, "zm.data"));
		assertTrue(new File(Const.workDir + "zm.data").exists());

		File sd = new File(Const.sdcardAppDataDir + "/zm.data");
		Tools.raw2filesd(c, R.raw.zm_data, "zm.data");
		// Emptied here; raw2filesd leaves an existing file alone, so the length stays 0 until
		// fraw2filesd copies anyway.
		new FileOutputStream(sd).close();
		Tools.raw2filesd(c, R.raw.zm_data, "zm.data");
		assertEquals(0, sd.length());
		Tools.fraw2filesd(c, R.raw.zm_data, "zm.data");
		assertEquals(1, sd.length());
	}

	@Test
	public void unzipMakesFoldersAndDeleteRecursiveRemovesThem() throws Exception {
		File zip = new File(dir, "t.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("a/b/c.txt"));
		out.write("x".getBytes());
		out.closeEntry();
		out.close();
		// unzip must create the missing folders a and a/b itself.
		Tools.unzip(zip.getPath(), dir.getPath() + "/out/");
		assertTrue(new File(dir, "out/a/b/c.txt").isFile());
		Tools.DeleteRecursive(new File(dir, "out"));
		assertFalse(new File(dir, "out").exists());
	}

	@Test
	public void curvesEaseAndClampOutsideTheirInterval() {
		assertEquals(0f, Tools.getCurve01_0(-1f, 0.2f, 0.8f), 0f);
		// The midpoint of [0.2, 0.8] maps to 0.5.
		assertEquals(0.5f, Tools.getCurve01_0(0.5f, 0.2f, 0.8f), 1e-6f);
		assertEquals(1f, Tools.getCurve01_0(3f, 0.2f, 0.8f), 0f);
		assertTrue(Tools.getCurve01_0(0.3f, 0.2f, 0.8f) < Tools.getCurve01_0(0.4f, 0.2f, 0.8f));
		// The falling curve: 1 before a, 0 after b.
		assertEquals(1f, Tools.getCurve10_0(0.1f, 0.2f, 0.8f), 0f);
		assertEquals(0f, Tools.getCurve10_0(0.9f, 0.2f, 0.8f), 0f);
		// 0 -> 1 by a, 1 until b, back to 0 at 1
		assertEquals(0f, Tools.getCurve010_0(0f, 0.2f, 0.8f), 0f);
		assertEquals(1f, Tools.getCurve010_0(0.5f, 0.2f, 0.8f), 0f);
		assertEquals(0f, Tools.getCurve010_0(1.5f, 0.2f, 0.8f), 0f);
	}

	@Test
	public void thumbnailIsNullForAnEntryWithoutOne() {
		PartsSet.FaceTable = new java.util.Hashtable<String, String>();
		PartsSet.FaceTable.put("zdata_0", "nothing");
		// One entry has a value that is no thumbnail, and index 5 has no entry at all.
		assertNull(Tools.getThumbnailAtIndex(0, null));
		assertNull(Tools.getThumbnailAtIndex(5, null));
	}

	@Test
	public void particleLivesItsFramesAndReplaysFromItsSavedParams() {
		particle p = new particle();
		// Face 1 gives blood mode, and fscale 0.141 gives scale 1.
		p.init(0.1f, 0.2f, 0f, 0.3f, 0.5f, new int[] {11, 12, 13}, 1, 0.141f);
		int frames = 0;
		while (p.updateShape(p.BloodMode, p.TextureIndex, 0f, 0f) == 0) frames++;
		assertEquals(particle.LIFE_FRAMES, frames);

		p.init(0.1f, 0.2f, 0f, 0.3f, 0.5f, new int[] {11, 12, 13}, 0, 0.141f);
		p.updateShape(p.BloodMode, p.TextureIndex, 0f, 0f);
		particle replay = new particle();
		replay.init_0();
		replay.ParamSaveInt[0] = p.ParamSaveInt[0];
		// 80 floats are the 10 fan vertices at 8 floats each.
		System.arraycopy(p.ParamSaveFloat, 0, replay.ParamSaveFloat, 0, 80);
		replay.updateShape0();
		assertEquals(p.TextureID, replay.TextureID);
		// Buffer equality compares the remaining elements, and fillBuffers rewinds to 0, so the
		// whole fan is compared.
		assertEquals(p.vertices_buffer, replay.vertices_buffer);
		assertEquals(p.colors_buffer, replay.colors_buffer);
		// the first vertex is the fan's centre, the particle's position
		assertEquals(0.1f, replay.vertices_buffer.get(0), 0.05f);
	}

	@Test
	public void itemRowsShowTheItemsInTheOrderTheItemsScreenCounts() {
		// The totals are the sums of their groups, as the adapter reads them.
		Const.ItemNumEyesIn = 3;
		Const.ItemNumEyesOut = 2;
		Const.ItemNumEyes = 5;
		Const.ItemNumSp0 = 2;
		Const.ItemNumSp1 = 3;
		Const.ItemNumSp = 5;
		// eyes: the inner eyes after the first run backwards, then the outer ones
		ItemImageAdapter eyes = new ItemImageAdapter(new AppMain(), null, 2, false, true, 10);
		int[] shown = new int[5];
		for (int slot = 0; slot < 5; slot++) shown[slot] = (Integer) eyes.getItem(slot);
		assertArrayEquals(new int[] {0, 2, 1, 3, 4}, shown);
		// specials: none, the second group backwards, then the first group
		ItemImageAdapter specials = new ItemImageAdapter(new AppMain(), null, 6, true, true, 10);
		shown = new int[6];
		// 4194303 / 6 * 6 = 4194300, a multiple of 6, so the six reads are positions 4194300 to
		// 4194305.
		for (int slot = 0; slot < 6; slot++) shown[slot] = (Integer) specials.getItem(4194303 / 6 * 6 + slot);
		assertArrayEquals(new int[] {-1, 4, 3, 2, 0, 1}, shown);
	}
}
