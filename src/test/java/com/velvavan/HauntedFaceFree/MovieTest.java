package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	@Test
	public void aRecordedMovieIsGeneratedAndHandedToTheShareScreen() {
		AppMain app = Host.launch();
		Host.openModel(app, 0);
		DemoGLSurfaceView gl = Host.glView(app);
		Host.tap(PartsSet.dispSwitchBtn);
		Host.tap(PartsSet.dispCameraVideoBtn);
		Host.pumpUntil(app, () -> gl.mRenderer.videoState == 2);
		// the progress bar counts the frames recorded, at 12 a second
		Host.pumpUntil(app, () -> Host.find(app.findViewById(R.id.dispbase), v -> v instanceof ProgressBar
				&& ((ProgressBar) v).getProgress() >= 6).size() == 1);
		Host.tap(PartsSet.dispCameraVideoBtn);
		Host.pumpUntil(app, () -> PartsSet.currIntent == 11);
		assertTrue(Host.progressShown(app, R.string.movie_generating));
		File mp4 = new File(Const.sdcardAppWorkDir + "/zbmov.mp4");
		// the frames, full-size NV12 as the renderer hands them over, went through the encoder
		assertTrue(mp4.length() > 6 * 320 * 470 * 3 / 2);
	}

	@Test
	public void stoppingBeforeTheFirstFrameStillOpensTheShareScreen() {
		AppMain app = Host.launch();
		Host.openModel(app, 0);
		DemoGLSurfaceView gl = Host.glView(app);
		Host.tap(PartsSet.dispSwitchBtn);
		Host.tap(PartsSet.dispCameraVideoBtn);
		assertEquals(2, gl.mRenderer.videoState);
		// stopped at once, before the GL thread has drawn a frame of the take
		Host.tapAt(PartsSet.dispCameraVideoBtn, 1, 1, 50);
		Host.pumpUntil(app, () -> PartsSet.currIntent == 11);
	}
}
