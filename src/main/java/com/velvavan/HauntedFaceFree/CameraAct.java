/*
 * Opens the device camera while the screen is in the foreground, shows its live preview on a
 * surface and captures one JPEG when the shutter is released. onResume opens the camera and reads
 * the sensor rotation, and surfaceCreated attaches the preview. The shutter's touch listener calls
 * takePicture, and the camera's callback hands the bytes to pictureTaken, which rotates them,
 * writes the file and finishes with the result. onPause releases the camera again, and a null
 * camera field makes the preview and capture steps skip. Views are kept in PartsSet's static
 * fields.
 */
package com.velvavan.HauntedFaceFree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera screen, started by AppMain with request 7. The shutter saves the picture as an upright
 * JPEG in Const.sdcardAppImageDir and returns RESULT_OK with its path ("key.jpeg.name"),
 * "key.camera.or.album" 0 and the rotation applied ("key.orientation"); back returns no result.
 */
public class CameraAct extends Activity implements SurfaceHolder.Callback {
	/**
	 * Open camera between onResume and onPause; null while closed or after a failed open.
	 */
	private Camera camera;
	/**
	 * Sensor rotation in degrees, used both to turn the preview and to turn the saved picture;
	 * keeps its previous value if no camera is reported.
	 */
	private int cameraOrientation = 0;
	/**
	 * Set from the capture request until its callback runs, so further shutter releases in between
	 * start no second capture.
	 */
	private boolean takingPicture = false;
	/**
	 * Display width in pixels; layout sizes scale from a 320-wide design by screenWidth/320.
	 */
	private float screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 7 marks this camera screen as the current one in PartsSet.currIntent.
		PartsSet.currIntent = 7;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		screenWidth = (float) getWindowManager().getDefaultDisplay().getWidth();
		PartsSet.cameraBase = (RelativeLayout) findViewById(R.id.camera_base);
		PartsSet.cameraTopBarBase = (RelativeLayout) findViewById(R.id.camera_topbar_base);
		PartsSet.cameraBtmBarBase = (RelativeLayout) findViewById(R.id.camera_btmbar_base);
		PartsSet.cameraTopBar = (ImageView) findViewById(R.id.camera_topbar);
		PartsSet.cameraBtmBar = (ImageView) findViewById(R.id.camera_btmbar);
		PartsSet.cameraShutterButton = (ImageButton) findViewById(R.id.camera_shutter);
		PartsSet.cameraShutterButtonRed = (ImageView) findViewById(R.id.camera_shutter_red);
		PartsSet.cameraBackButton = (Button) findViewById(R.id.camera_back);
		// alignParts needs screenWidth and the looked-up views, so it runs after both.
		alignParts();
		initClicks();
		((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
	}

	private void alignParts() {
		// Example: on a 480-pixel-wide screen baserat is 1.5, so the top bar is 75 px and the
		// bottom bar 135 px high.
		float baserat = screenWidth / 320.0f;
		PartsSet.cameraTopBarBase.getLayoutParams().height = (int) (50 * baserat);
		PartsSet.cameraTopBar.setImageResource(R.drawable.header_bg);
		PartsSet.cameraTopBar.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(50f, 30f, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = (int) (4 * baserat);
		PartsSet.cameraBackButton.setLayoutParams(lp);
		PartsSet.cameraBackButton.setBackgroundResource(R.drawable.bt_back);
		PartsSet.cameraBtmBarBase.getLayoutParams().height = (int) (90 * baserat);
		PartsSet.cameraBtmBar.setImageResource(R.drawable.bar_bottom_s);
		PartsSet.cameraBtmBar.setScaleType(ImageView.ScaleType.FIT_XY);
		lp = PartsSet.getRLLParams(80f, 80f, 320f, screenWidth);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		PartsSet.cameraShutterButton.setLayoutParams(lp);
		PartsSet.cameraShutterButton.setImageResource(R.drawable.shutter);
		PartsSet.cameraShutterButton.setBackgroundDrawable(null);
		// The red shutter has the same size and centring as the normal one, so it covers it
		// exactly; it stays hidden until pressed.
		PartsSet.cameraShutterButtonRed.setLayoutParams(PartsSet.getRLLParams(80f, 80f, 320f, screenWidth));
		((RelativeLayout.LayoutParams) PartsSet.cameraShutterButtonRed.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		PartsSet.cameraShutterButtonRed.setImageResource(R.drawable.shutter_red);
		PartsSet.cameraShutterButtonRed.setVisibility(View.INVISIBLE);
	}

	private void initClicks() {
		PartsSet.cameraBackButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on release only; returning false leaves the event to the button's own
				// handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setResult(RESULT_CANCELED);
					finish();
				}
				return false;
			}
		});
		PartsSet.cameraShutterButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Red shows while the finger is down; cancel hides it without a capture, release
				// hides it and captures.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PartsSet.cameraShutterButtonRed.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					PartsSet.cameraShutterButtonRed.setVisibility(View.INVISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					PartsSet.cameraShutterButtonRed.setVisibility(View.INVISIBLE);
					takePicture();
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() with no id opens the first back-facing camera and returns null if
			// there is none; the NullPointerException that setDisplayOrientation then throws is a
			// RuntimeException and is caught below like a failed open.
			camera = Camera.open();
			if (Camera.getNumberOfCameras() > 0) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				// Orientation is read for camera index 0 and applied to the camera just opened.
				Camera.getCameraInfo(0, info);
				cameraOrientation = info.orientation;
			}
			// Turns the preview by the sensor rotation, e.g. 90 turns it a quarter.
			camera.setDisplayOrientation(cameraOrientation);
		} catch (RuntimeException e) {
			Log.e("CAMERA", "cannot open the camera: " + e);
			// A null camera makes surfaceCreated and takePicture do nothing.
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Releasing here frees the camera for other apps; nulling it makes a late shutter tap
			// do nothing until onResume opens it again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				// The preview starts only if onResume already opened the camera when the surface
				// appears.
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (java.io.IOException e) {
			Log.e("CAMERA", "no preview: " + e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void takePicture() {
		if (camera == null || takingPicture) return;
		takingPicture = true;
		// Only the JPEG callback is given; the shutter and raw callbacks are null.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera c) {
				// Cleared before processing, so the flag does not stay set when pictureTaken
				// returns early.
				takingPicture = false;
				pictureTaken(data);
			}
		});
	}

	/** Turns the picture upright, saves it and returns its path to AppMain. */
	private void pictureTaken(byte[] data) {
		// Null data or bytes that fail to decode leave bmp null; nothing is saved and the screen
		// stays open.
		Bitmap bmp = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
		if (bmp == null) {
			Log.e("CAMERA", "the camera gave no picture");
			return;
		}
		// Example: orientation 90 turns a 640x480 capture into 480x640; createBitmap applies the
		// rotation with filtering.
		if (cameraOrientation != 0) {
			Matrix m = new Matrix();
			m.postRotate(cameraOrientation);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}
		// The name is the local time to the second, so two pictures within one second get the same
		// path and the later one overwrites the earlier.
		String path = Const.sdcardAppImageDir + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		try {
			// mkdirs' result is not checked; a missing folder shows up as FileOutputStream's
			// FileNotFoundException, which is an IOException.
			new java.io.File(Const.sdcardAppImageDir).mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			// JPEG quality 90 of 100.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (java.io.IOException e) {
			Log.e("CAMERA", "cannot save " + path + ": " + e);
			// On a write error no result is set and the screen stays open.
			return;
		}
		// The path is also kept in PartsSet, besides the intent extra.
		PartsSet.savedCameraJpg = path;
		Intent result = new Intent();
		result.putExtra("key.jpeg.name", path);
		// 0 marks the camera as the source; the orientation extra reports the rotation already
		// applied to the pixels.
		result.putExtra("key.camera.or.album", 0);
		result.putExtra("key.orientation", cameraOrientation);
		setResult(RESULT_OK, result);
		finish();
	}
}
