/*
 * Builds the picture-source screen inside AppMain's window rather than as an activity of its own:
 * the constructor and reload both set the layout, read the screen size, then look up, lay out and
 * wire the views. The views are kept in PartsSet's static fields, and building the screen first
 * asks PartsSet to release the start screen's bitmaps and the gallery list view. The camera and
 * library buttons hand over to AppMain's showCamera and showPhotoLibrary. Back releases this
 * screen's resources before AppMain switches to the start screen.
 */
package com.velvavan.HauntedFaceFree;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Image source screen: the new model's photo comes from the camera or the photo library. No
 * spirit is spent here; AppMain spends one after synthesis.
 */
public class ImageInputSelectAct {
	/**
	 * AppMain owns the window; every view lookup and layout change goes through it.
	 */
	private AppMain appMain;
	/**
	 * Pixel size of the display, read again on each rebuild.
	 */
	private float screenWidth, screenHeight;

	public ImageInputSelectAct(AppMain p) {
		appMain = p;
		onCreate();
	}

	/**
	 * Runs onCreate again, so the layout is set anew and every view is looked up and wired from
	 * scratch.
	 */
	public void reload() {
		onCreate();
	}

	private void onCreate() {
		// 14 marks this screen as the current one in PartsSet.currIntent.
		PartsSet.currIntent = 14;
		appMain.setContentView(R.layout.imageinputselect);
		screenWidth = (float) appMain.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = (float) appMain.getWindowManager().getDefaultDisplay().getHeight();
		// onResume lays out from screenWidth and screenHeight, so it runs after both are read.
		onResume();
	}

	private void onResume() {
		// Frees the resources of the screens left behind before this one's views are loaded.
		PartsSet.releaseStartActBmps();
		PartsSet.releaseGalleryListView();
		PartsSet.imageInputSelectBg = (ImageView) appMain.findViewById(R.id.imageinputselect_bg);
		PartsSet.imageInputSelectTopbar = (RelativeLayout) appMain.findViewById(R.id.imageinputselect_topbar);
		PartsSet.imageInputSelectTopbarBg = (ImageView) appMain.findViewById(R.id.imageinputselect_topbar_bg);
		PartsSet.imageInputSelectBackButton = (Button) appMain.findViewById(R.id.imageinputselect_back);
		PartsSet.imageInputSelectTitle = (TextView) appMain.findViewById(R.id.imageinputselect_title);
		PartsSet.imageInputSelectHowto = (ImageView) appMain.findViewById(R.id.imageinputselect_howto);
		PartsSet.imageInputSelectInstruction = (TextView) appMain.findViewById(R.id.imageinputselect_instruction);
		PartsSet.imageInputSelectCamera = (ImageButton) appMain.findViewById(R.id.imageinputselect_camera);
		PartsSet.imageInputSelectLibrary = (ImageButton) appMain.findViewById(R.id.imageinputselect_library);
		PartsSet.imageInputSelectBtmbar = (RelativeLayout) appMain.findViewById(R.id.imageinputselect_btmbar);
		PartsSet.imageInputSelectBtmbarBg = (ImageView) appMain.findViewById(R.id.imageinputselect_btmbar_bg);
		PartsSet.imageInputSelectBtmInstruction = (TextView) appMain.findViewById(R.id.imageinputselect_btm_instruction);
		alignParts();
		initClicks();
	}

	private void alignParts() {
		// Example: a 480-pixel-wide screen gives 1.5, so the top bar is 75 px and the bottom bar
		// 87 px high.
		float baserat = screenWidth / 320.0f;
		// The root layout's background is sized from the full screen height.
		Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.imageinputselect);
		PartsSet.imageInputSelectTopbar.getLayoutParams().height = (int) (50 * baserat);
		PartsSet.imageInputSelectTopbarBg.setImageResource(R.drawable.header_bg);
		PartsSet.imageInputSelectTopbarBg.setScaleType(ImageView.ScaleType.FIT_XY);
		PartsSet.imageInputSelectTitle.setText(R.string.select_image_title);

		// Back button of design size 50x30, 4 design pixels from the left, centred vertically in
		// the top bar.
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(50f, 30f, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = (int) (4 * baserat);
		PartsSet.imageInputSelectBackButton.setLayoutParams(lp);
		PartsSet.imageInputSelectBackButton.setBackgroundResource(R.drawable.bt_back);
		PartsSet.imageInputSelectBackButton.setTextColor(0xffffffff);

		// Illustration and instruction are centred horizontally, 70 and 235 design pixels from the
		// top.
		lp = PartsSet.getRLLParams(160f, 160f, 320f, screenWidth);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.topMargin = (int) (70 * baserat);
		PartsSet.imageInputSelectHowto.setLayoutParams(lp);
		PartsSet.imageInputSelectHowto.setImageResource(R.drawable.howto);

		lp = PartsSet.getRLLParams(300f, 40f, 320f, screenWidth);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.topMargin = (int) (235 * baserat);
		PartsSet.imageInputSelectInstruction.setLayoutParams(lp);
		PartsSet.imageInputSelectInstruction.setText(R.string.select_image_instruction);

		// Camera and library buttons mirror each other, 30 design pixels in from their sides and
		// 285 from the top, e.g. 427 px at baserat 1.5 after truncation.
		lp = PartsSet.getRLLParams(120f, 90f, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.leftMargin = (int) (30 * baserat);
		lp.topMargin = (int) (285 * baserat);
		PartsSet.imageInputSelectCamera.setLayoutParams(lp);
		PartsSet.imageInputSelectCamera.setImageResource(R.drawable.bt_input_camera);
		// Without a background only the image shows; FIT_CENTER keeps its aspect ratio inside the
		// box.
		PartsSet.imageInputSelectCamera.setBackgroundDrawable(null);
		PartsSet.imageInputSelectCamera.setScaleType(ImageView.ScaleType.FIT_CENTER);

		lp = PartsSet.getRLLParams(120f, 90f, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.rightMargin = (int) (30 * baserat);
		lp.topMargin = (int) (285 * baserat);
		PartsSet.imageInputSelectLibrary.setLayoutParams(lp);
		PartsSet.imageInputSelectLibrary.setImageResource(R.drawable.bt_input_library);
		PartsSet.imageInputSelectLibrary.setBackgroundDrawable(null);
		PartsSet.imageInputSelectLibrary.setScaleType(ImageView.ScaleType.FIT_CENTER);

		PartsSet.imageInputSelectBtmbar.getLayoutParams().height = (int) (58 * baserat);
		PartsSet.imageInputSelectBtmbarBg.setImageResource(R.drawable.bar_bottom_s);
		PartsSet.imageInputSelectBtmbarBg.setScaleType(ImageView.ScaleType.FIT_XY);
		PartsSet.imageInputSelectBtmInstruction.setText(R.string.select_image_btm_instruction);
	}

	/** Image buttons dim while pressed and act on release, as on the start screen. */
	private void initClicks() {
		PartsSet.imageInputSelectBackButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Releases this screen's views first, then AppMain switches screens; the
					// camera and library buttons do not call onPause.
					onPause();
					appMain.swtSelectToStart();
				}
				return false;
			}
		});
		PartsSet.imageInputSelectCamera.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Alpha 128 dims the button while pressed; cancel and release restore 255, and
				// only release acts; returning false leaves the event to the button.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PartsSet.imageInputSelectCamera.setAlpha(128);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					PartsSet.imageInputSelectCamera.setAlpha(255);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					PartsSet.imageInputSelectCamera.setAlpha(255);
					appMain.showCamera();
				}
				return false;
			}
		});
		PartsSet.imageInputSelectLibrary.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PartsSet.imageInputSelectLibrary.setAlpha(128);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					PartsSet.imageInputSelectLibrary.setAlpha(255);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					PartsSet.imageInputSelectLibrary.setAlpha(255);
					appMain.showPhotoLibrary();
				}
				return false;
			}
		});
	}

	/**
	 * Releases the views this screen set up through PartsSet.
	 */
	private void onPause() {
		PartsSet.releaseImageInput();
	}
}
