package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@Test
	public void startShowsTheStartScreen() throws Exception {
		AppMain app = Host.launch();
		assertNotNull(app.findViewById(R.id.start));
		File shot = Host.screenshot(app, new File("target/screenshots/start.png"));
		System.out.println("screenshot: " + shot.getAbsolutePath());
	}
}
