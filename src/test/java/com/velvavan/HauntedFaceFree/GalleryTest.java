package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/** The thumbnails in reading order: by row, then by column. */
	private static List<View> thumbs() {
		List<View> t = Host.find(PartsSet.galleryGalleryContent, v -> v instanceof ImageView && v.getTag() instanceof Integer
				&& ((ImageView) v).getDrawable() != null && v.getParent() != PartsSet.galleryGalleryContent);
		t.sort(Comparator.comparingInt((View v) -> cell(v).topMargin).thenComparingInt(v -> cell(v).leftMargin));
		return t;
	}

	private static RelativeLayout.LayoutParams cell(View thumb) {
		return (RelativeLayout.LayoutParams) ((View) thumb.getParent()).getLayoutParams();
	}

	private static List<View> deleteMarks() {
		return Host.find(PartsSet.galleryGalleryContent, v -> v instanceof ImageView && v.getTag() instanceof Integer
				&& v.getParent() == PartsSet.galleryGalleryContent);
	}

	@Test
	public void galleryShowsOpensAndDeletesModels() throws Exception {
		AppMain app = Host.launch();
		Host.addModel(app, "20260101_000000");
		Host.addModel(app, "20260102_000000");
		app = Host.relaunch();
		Host.tap(app.findViewById(R.id.start_gallery_icon));
		assertEquals(20, PartsSet.currIntent);
		Host.pumpUntil(app, () -> thumbs().size() == 3);
		// newest first
		assertEquals(2, thumbs().get(0).getTag());
		assertEquals(0, thumbs().get(2).getTag());

		Host.tap(app.findViewById(R.id.gallery_editbutton));
		assertEquals(2, deleteMarks().size());
		Host.tap(deleteMarks().stream().filter(v -> v.getTag().equals(2)).findFirst().get());
		assertEquals(app.getString(R.string.confirm_delete), Host.alertText());
		Host.press(AlertDialog.BUTTON_POSITIVE, app);
		Host.pumpUntil(app, () -> thumbs().size() == 2);
		assertEquals(2, PartsSet.FaceListNum);
		assertFalse(new File(Const.sdcardAppDataDir + "/20260102_000000.data").exists());
		assertFalse(new File(Const.sdcardAppDataDir + "/20260102_000000_thumb.png").exists());
		assertTrue(new File(Const.sdcardAppDataDir + "/20260101_000000.data").exists());

		Host.tap(app.findViewById(R.id.gallery_editbutton));
		Host.tap(thumbs().get(0));
		assertEquals(3, PartsSet.currIntent);
		assertNotNull(app.findViewById(R.id.dispbase));
	}

	/** The start screen with the sample and five more models; the gallery is not open yet. */
	private static AppMain withSixModels() throws Exception {
		AppMain app = Host.launch();
		for (int i = 1; i <= 5; i++) Host.addModel(app, "2026010" + i + "_000000");
		return Host.relaunch();
	}

	/** A tap with no step of the device after it: the thumbnails' load chain has not gone on. */
	private static void tapNow(AppMain app, int id) {
		Host.tapAt(app.findViewById(id), 1, 1, 50);
	}

	@Test
	public void leavingOrEditingWhileThumbnailsLoad() throws Exception {
		AppMain app = withSixModels();
		tapNow(app, R.id.start_gallery_icon);
		tapNow(app, R.id.gallery_backbtn);
		assertEquals(2, PartsSet.currIntent);

		// edit mode turned on while loading: one set of delete buttons, over the finished grid
		tapNow(app, R.id.start_gallery_icon);
		tapNow(app, R.id.gallery_editbutton);
		Host.pumpUntil(app, () -> thumbs().size() == 6);
		assertEquals(5, deleteMarks().size());
		assertEquals(PartsSet.galleryGalleryContent.getChildCount() - 5, PartsSet.galleryGalleryContent.indexOfChild(deleteMarks().get(0)));

		// edit mode turned off while the gallery is rebuilt after a delete
		Host.tap(deleteMarks().get(0));
		Host.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// only the answer's own task runs: the rebuilt gallery's load chain has just started
		shadowOf(Looper.getMainLooper()).runOneTask();
		tapNow(app, R.id.gallery_editbutton);
		Host.pumpUntil(app, () -> thumbs().size() == 5);
		assertEquals(0, deleteMarks().size());
	}

	@Test
	public void galleryBackReturnsToStart() {
		AppMain app = Host.launch();
		Host.tap(app.findViewById(R.id.start_gallery_icon));
		Host.pumpUntil(app, () -> thumbs().size() == 1);
		Host.tap(app.findViewById(R.id.gallery_backbtn));
		assertEquals(2, PartsSet.currIntent);
	}
}
