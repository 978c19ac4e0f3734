/*
 * Builds and runs a screen that shows saved faces as a four-column grid of bordered thumbnails
 * inside a scroll view, with an edit mode that lays delete markers over the thumbnails. The
 * constructor runs onCreate, which sizes the top bar and scroll area and then starts a load chain.
 * In that chain, initGalleryProc loads one thumbnail on a worker thread and posts its placement
 * back through the handler, and each placement advances loadingCurrentIndex and calls
 * initGalleryProc again. After the faces come empty frames that pad the last row, then delete
 * markers if editing is on. Sizes are in units of a 320-wide screen, multiplied by screenWidth /
 * 320 to get pixels.
 */
package com.velvavan.HauntedFaceFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class GalleryAct {
	/**
	 * Size of the scroll area in 320-based units, set by initView and read by initGallery to size
	 * the thumbnails.
	 */
	float scrollViewWidth = 0f;
	float scrollViewHeight = 0f;
	float screenWidth;
	float screenHeight;
	
	Context ctxt = null;
	AppMain appMain = null;
	/**
	 * Created with this object, so posted runnables run on the looper of the thread that
	 * constructed it.
	 */
	private Handler mHandler = new Handler();

	private boolean isEditing = false;
	/**
	 * Set when the screen is left. Nothing in this class clears it.
	 */
	private boolean isPaused = false;
	/**
	 * Count of empty padding cells after the last face, from 0 to 3.
	 */
	private int additionalFrameNum = 0;
	
	private boolean reverse = false;

	private int colPerRow = 4;
	/**
	 * Holds 32 only until initGallery replaces it with the width that fits four columns.
	 */
	private float thumbSize = 32;
	private float thumbSpace = 8;
	/**
	 * Indexed by face index; a null slot means that face has not been placed yet.
	 */
	private RelativeLayout[] thumbLayouts = null;  
	private ImageView[] thumbImages = null;        
	/**
	 * Indexed by position minus FaceListNum, and allocated only when at least one padding frame is
	 * needed.
	 */
	private RelativeLayout[] frameLayouts = null;  
	/**
	 * Position the load chain is filling: faces run from 0 to FaceListNum - 1, and frames come
	 * after them.
	 */
	private int loadingCurrentIndex = 0;
	
	/**
	 * Hands the bitmap from the worker thread to the handler. Only one load is in flight at a
	 * time, because the next one starts only after the posted placement runs.
	 */
	private Bitmap loadingCurrentBitmap = null;
	
	/**
	 * Face chosen for deletion and waiting for confirmation; -1 means none.
	 */
	private int deleteIndex = -1;
	
	private ImageView[] xButtons = null; 

	/**
	 * Computed once from the initial 32 and 8: (32 + 8) * 1.1 = 44 units right. The next line
	 * gives 32 * -0.1 = -3.2 units up.
	 */
	private float xOffsetX = (thumbSize + thumbSpace) * 1.1f;
	private float xOffsetY = thumbSize * -0.1f;
	private float xRelativeSize = 0.38f;
	

	// Constructor
	public GalleryAct(AppMain appm) {
		appMain = appm;
		ctxt = appm;
		onCreate();
	}
	
	private void onPause() {
		// The load chain stops here: a thumbnail still loading is not added after the screen is
		// left.
		isPaused = true;
		releaseThumbs();
	}




	private void onResume() {
	}

	private void onCreate() {

		PartsSet.currIntent = 20;
		appMain.setContentView(R.layout.gallery);
		Display disp = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
		
		isEditing = false;
		
		// initView must run first, because initGallery derives thumbSize from the scrollViewWidth
		// it sets.
		initView();
		initGallery();
		initButtons();
	}



	private void initView() {
		final float basescale = 320f;
		// Pixels per layout unit; a 640-pixel-wide screen gives 2.
		final float baserat = screenWidth / basescale;
		float spc = 14;
		
		Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.gallery);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, (50f * baserat), R.id.gallery_topbar);

		PartsSet.galleryTopbar            = (RelativeLayout)  appMain.findViewById(R.id.gallery_topbar); 
		PartsSet.galleryBackBtn           = (Button)          appMain.findViewById(R.id.gallery_backbtn); 
		PartsSet.galleryEditBtn           = (Button)          appMain.findViewById(R.id.gallery_editbutton); 
		PartsSet.galleryTopbarTitle       = (TextView)        appMain.findViewById(R.id.gallery_topbar_title); 
		PartsSet.galleryEditBtn.setPadding(0, 0, 0, 0);
		PartsSet.galleryTopbarTitle.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		
		PartsSet.galleryGalleryScroll     = (ScrollView)      appMain.findViewById(R.id.gallery_gallery_scroll);
		PartsSet.galleryGalleryContent    = (RelativeLayout)  appMain.findViewById(R.id.gallery_gallery_content); 


		RelativeLayout.LayoutParams lptopbar = new  RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		lptopbar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lptopbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lptopbar.width      = (int)(screenWidth);
		lptopbar.height     = (int)(50f * baserat);
		PartsSet.galleryTopbar.setLayoutParams(lptopbar);
		
		RelativeLayout.LayoutParams lpback = PartsSet.getRLLParams(50f, 30f, basescale, screenWidth);
		lpback.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpback.addRule(RelativeLayout.CENTER_VERTICAL  );
		lpback.leftMargin = (int)(4f * baserat);
		PartsSet.galleryBackBtn.setLayoutParams(lpback);
		
		RelativeLayout.LayoutParams lptitle = new  RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		lptitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lptitle.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.galleryTopbarTitle.setLayoutParams(lptitle);
		
		RelativeLayout.LayoutParams lpedit = PartsSet.getRLLParams(50f, 30f, basescale, screenWidth);
		lpedit.addRule(RelativeLayout.CENTER_VERTICAL);
		lpedit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpedit.rightMargin = (int)(4f * baserat);
		PartsSet.galleryEditBtn.setLayoutParams(lpedit);
		PartsSet.galleryEditBtn.setBackgroundResource(R.drawable.bt_normal);
		PartsSet.galleryEditBtn.setGravity(Gravity.CENTER);
		
		// Example: a 640 by 960 screen gives width 0.9 * 640 / 2 = 288 and height 0.98 * (480 - 50
		// - 14) = 407.68 units.
		scrollViewWidth =  0.90f * screenWidth / baserat;
		scrollViewHeight = 0.98f * ((screenHeight / baserat) - 50f - spc);
		// Without the purchase flag, the ad view is moved into this screen and 50 units of height
		// are given up for it.
		if (!PartsSet.GPIAP_PAYED) {
			scrollViewHeight -= 50f;
			Tools.replaceViewParent(appMain, PartsSet.admobAdviewBase, R.id.gallery);
		}
		
		RelativeLayout.LayoutParams lpscrl = PartsSet.getRLLParams(scrollViewWidth, scrollViewHeight, basescale, screenWidth);
		lpscrl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpscrl.addRule(RelativeLayout.ALIGN_PARENT_TOP  );
		// Places the scroll view below the 50-unit top bar plus the 14-unit gap, which is 128
		// pixels at a ratio of 2.
		lpscrl.topMargin  = (int)((50f * baserat) + (spc * baserat));
		PartsSet.galleryGalleryScroll.setLayoutParams(lpscrl);
		
		
		

	}




	private void initGallery() {
	
		int fnum = PartsSet.FaceListNum;
		
		thumbLayouts = new RelativeLayout[fnum];
		thumbImages = new ImageView[fnum];
		
		// Frame
		additionalFrameNum = (4 - (fnum % 4)) % 4;
		// Pads the count up to a multiple of four: 5 faces give 5 % 4 = 1, then 4 - 1 = 3 frames,
		// while 8 faces give 0.
		if (additionalFrameNum > 0) {
			frameLayouts = new RelativeLayout[additionalFrameNum];
		}
		
		// Thumb

		thumbSize = (scrollViewWidth - ((colPerRow - 1) * thumbSpace) ) / colPerRow; 

		// Four cells and three 8-unit gaps fill scrollViewWidth: (288 - 24) / 4 = 66 units. The
		// chain restarts at position 0 on each rebuild.
		loadingCurrentIndex = 0;
		initGalleryProc();
		
		
	}
	
	

	/**
	 * Slots that the load chain has not filled yet are null and skipped.
	 */
	private void releaseThumbs() {
		
		for (int i = 0; i < additionalFrameNum; i ++) {
			RelativeLayout frame = frameLayouts[i];
			if (frame == null) continue;
			frame.setBackgroundResource(0);
			PartsSet.galleryGalleryContent.removeView(frame); 
			frameLayouts[i] = null; 
			
		}
		
		// Bounded by the current FaceListNum, which must still match the size thumbLayouts was
		// allocated with.
		for (int i = 0; i < PartsSet.FaceListNum; i ++) {
			RelativeLayout layout = thumbLayouts[i];
			ImageView image       = thumbImages[i];
			if (layout == null) continue;
			// The image is set in the same call as its layout, so it is present whenever the
			// layout is.
			image.setImageBitmap(null); 
			layout.removeView(image);
			thumbImages[i] = null; 
			
			layout.setBackgroundResource(0);
			PartsSet.galleryGalleryContent.removeView(layout); 
			thumbLayouts[i] = null; 
		}

	}
	
	private void initGalleryProc() {
		int fnum = PartsSet.FaceListNum;
		
		// Each step handles exactly one position. The chain ends when no face, frame or marker
		// step is left to run.
		if (loadingCurrentIndex < fnum) {
			getThumbBmpThread();
		} else {
			int anum = loadingCurrentIndex - fnum;
			
			if (anum < additionalFrameNum) {
				addFrameToGallery();
			} else {
				if (isEditing) {
					addXbuttons();  
				}
			}
		}
	}
	
	private void getThumbBmpThread() {
		new Thread(new Runnable() {
			public void run() {
				getThumbBmpProc();
			}
		}).start();
	}
	
	private void getThumbBmpProc() {
		// Runs on the worker thread. Only the view work is posted back to the handler thread.
		loadingCurrentBitmap = Tools.getThumbnailAtIndex(loadingCurrentIndex, appMain);
		mHandler.post(new Runnable() {
			public void run() {
				addThumbToGallery();
			}
		});
	}
	
	private void addThumbToGallery() {
		// Once paused, the chain stops here and no later positions are loaded.
		if (isPaused) return;
		
		final float basescale = 320f;
		final float baserat = screenWidth / basescale;
		int index = loadingCurrentIndex;
		Bitmap bmp = loadingCurrentBitmap;

		int fnum = PartsSet.FaceListNum;

		
		int row;
		int col;
		// With reverse false, face i goes to grid position fnum - 1 - i, so the newest face is
		// top-left. For 5 faces, face 4 lands at row 0, col 0 and face 0 at row 1, col 0.
		if (reverse) {
			row = index / colPerRow;
			col = index % colPerRow;
		} else {
			row = (fnum - 1 - index) / colPerRow;
			col = (fnum - 1 - index) % colPerRow;
		}
		
		// The top offset adds one thumbSpace so the first row does not touch the top edge. Columns
		// start flush at 0.
		float topmar  = (row * (thumbSize + thumbSpace) ) + (thumbSpace);
		float leftmar = (col * (thumbSize + thumbSpace) );

		// Layout
		
		RelativeLayout rl = new RelativeLayout(appMain);
		LayoutParams lp = PartsSet.getRLLParams(thumbSize, thumbSize, basescale, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin  = (int)( leftmar  * baserat );
		lp.topMargin  = (int)( topmar  * baserat );
						
		rl.setLayoutParams(lp);  
		PartsSet.galleryGalleryContent.addView(rl);  
		rl.setBackgroundResource(R.drawable.border_photo); 
		
		thumbLayouts[index] = rl;
		
		// Thumb Image
		ImageView iv = new ImageView(appMain);
		iv.setImageBitmap(bmp);
		iv.setBackgroundColor(0x00000000);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		iv.setLayoutParams(lp);
		rl.addView(iv);
		thumbImages[index] = iv;
		
		iv.setClickable(true);  
		// The tag carries the face index to the touch handler, which loads that face.
		iv.setTag(index);
		iv.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// In edit mode the touch is consumed and ignored, so tapping a thumbnail cannot
				// leave the screen while deleting.
				if (isEditing) {
					return true;
				}
				
				
				ImageView iview = (ImageView) v;
				int tag = (Integer) iview.getTag();
				
				int action = event.getAction();
				if( action == MotionEvent.ACTION_DOWN ) {
					// Dims the thumbnail while pressed. Cancel and up restore full opacity.
					iview.setAlpha(0x40);
					
					
				} else if( MotionEvent.ACTION_CANCEL == action ) {
					iview.setAlpha(0xFF);
					
				} else if( MotionEvent.ACTION_UP == action ) {
					iview.setAlpha(0xFF);
					returnAndLoadFace(tag);
				}
				
				return false;
			}
		});
		
		
		
		// Advancing and re-entering here keeps the chain going one position at a time.
		loadingCurrentBitmap = null;
		loadingCurrentIndex ++;
		initGalleryProc();
	}
	
	private void addFrameToGallery() {
		final float basescale = 320f;
		final float baserat = screenWidth / basescale;
		
		int index = loadingCurrentIndex;
		
		// Frames use their position directly, so they fill the cells after the faces. For 5 faces,
		// positions 5 to 7 fill row 1, cols 1 to 3.
		int row = index / colPerRow;
		int col = index % colPerRow;
		float topmar  = (row * (thumbSize + thumbSpace) ) + thumbSpace;
		float leftmar = (col * (thumbSize + thumbSpace) );

		// Layout
		RelativeLayout rl = new RelativeLayout(appMain);
		LayoutParams lp = PartsSet.getRLLParams(thumbSize, thumbSize, basescale, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin  = (int)( leftmar  * baserat );
		lp.topMargin  = (int)( topmar  * baserat );
						
		rl.setLayoutParams(lp);  
		PartsSet.galleryGalleryContent.addView(rl);  
		rl.setBackgroundResource(R.drawable.border_photo);
		
		// Stored by position minus FaceListNum so that releaseThumbs can find and remove it.
		frameLayouts[index - PartsSet.FaceListNum] = rl; 

		loadingCurrentIndex ++;
		initGalleryProc();
	}

	private void initButtons() {

		PartsSet.galleryBackBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Button b = (Button) v;
				int action = event.getAction();
				if( action == MotionEvent.ACTION_DOWN ) {
					b.setTextColor(0x80FFFFFF);
				} else if( MotionEvent.ACTION_CANCEL == action ) {
					b.setTextColor(0xFFFFFFFF);
				} else if( MotionEvent.ACTION_UP == action ) {
					b.setTextColor(0xFFFFFFFF);
					// Tears down the grid and stops any pending load before switching screens.
					onPause();
					appMain.swtGalleryToStart();
				}
				return false;
			}
		});

		PartsSet.galleryEditBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Button b = (Button) v;
				int action = event.getAction();
				if( action == MotionEvent.ACTION_DOWN ) {
					b.setTextColor(0x80808080);
				} else if( MotionEvent.ACTION_CANCEL == action ) {
					b.setTextColor(0xFFFFFFFF);
				} else if( MotionEvent.ACTION_UP == action ) {
					b.setTextColor(0xFFFFFFFF);
					editStateChanged();
				}
				return false;
				
			}
		});
		
	}

	/**
	 * Toggles edit mode; the button background shows which mode is active.
	 */
	private void editStateChanged() {
		if (!isEditing) {
			isEditing =  true;
			PartsSet.galleryEditBtn.setBackgroundResource(R.drawable.bt_normal_red);
			// While the load chain runs, its end lays the buttons over the finished grid.
			if (loadingCurrentIndex >= PartsSet.FaceListNum + additionalFrameNum) addXbuttons();
		} else {
			isEditing =  false;
			PartsSet.galleryEditBtn.setBackgroundResource(R.drawable.bt_normal);
			removeXbuttons();
		}
	}
	
	private void addXbuttons() {
		final float basescale = 320f;
		final float baserat = screenWidth / basescale;
		int fnum = PartsSet.FaceListNum;
		// With zero or one face there is nothing deletable, and xButtons stays as it was.
		if (fnum <= 1) {
			return;
		}
		
		// the first face has no delete button
		xButtons = new ImageView[fnum];
		xButtons[0] = null;
		
		LayoutParams lp;
		float topmar, leftmar;
		int row, col;
		// Uses the same cell mapping as addThumbToGallery, so each marker sits on its own face's
		// cell.
		for (int i = 1; i < fnum; i++) {
			if (reverse) {
				row = i / colPerRow;
				col = i % colPerRow;
			} else {
				row = (fnum - 1 - i) / colPerRow;
				col = (fnum - 1 - i) % colPerRow;
			}
			
			// Shifts the marker by xOffsetX and xOffsetY from the cell's top-left corner.
			topmar  = (row * (thumbSize + thumbSpace) ) + ((thumbSpace) + xOffsetY);
			leftmar = (col * (thumbSize + thumbSpace) ) +  xOffsetX;
			
			ImageView iv = new ImageView(appMain);
			
			// The marker is 0.38 of a thumbnail; a 66-unit thumbnail gives about 25 units.
			lp = PartsSet.getRLLParams((thumbSize * xRelativeSize), (thumbSize * xRelativeSize), basescale, screenWidth);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.topMargin  = (int)( topmar  * baserat );
			lp.leftMargin = (int)( leftmar * baserat );
							
			iv.setLayoutParams(lp);
			
			iv.setImageResource(R.drawable.x);
			PartsSet.galleryGalleryContent.addView(iv);

			iv.setTag(i);
			xButtons[i] = iv;
			iv.setClickable(true);
			iv.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					
					ImageView iview = (ImageView) v;
					
					int tag = (Integer) iview.getTag();
					
					int action = event.getAction();
					if( action == MotionEvent.ACTION_DOWN ) {
						iview.setAlpha(0x40);
						
						
					} else if( MotionEvent.ACTION_CANCEL == action ) {
						iview.setAlpha(0xFF);
						
					} else if( MotionEvent.ACTION_UP == action ) {
						iview.setAlpha(0xFF);
						// Index 0 never gets a marker, so the stored index is always at least 1.
						deletePressed(tag);
						Log.e("DELETE", "tag = " + tag);
					}
					return false;
				}
			});

		}
		
		
	}

	/**
	 * Removes the buttons addXbuttons built for the current FaceListNum; none built, none removed.
	 */
	private void removeXbuttons() {
		int fnum = PartsSet.FaceListNum;
		if (fnum <= 1 || xButtons == null) {
			return;
		}
		
		// Every slot from 1 to fnum - 1 was filled by addXbuttons, so none is null here.
		for (int i = 1; i < fnum; i++) {
			ImageView button = xButtons[i];
			button.setImageResource(0);
			PartsSet.galleryGalleryContent.removeView(button);
			xButtons[i] = null;
		}
		xButtons = null;
	}

	
	
	
	private void deletePressed(int index) {
		deleteIndex = index;  
		// Only records the choice and opens the dialog. deleteConfirmed later reads deleteIndex.
		appMain.showDialog(443);
	}
	
	public void deleteConfirmed() { 
		// Rejects -1, meaning no pending choice, and index 0, which has no marker.
		if (deleteIndex <= 0) { 
			return;
		}
		// Teardown happens before deleteModelAtIndex, so the loops bounded by FaceListNum still
		// match the arrays built from it.
		removeXbuttons();
		releaseThumbs();
		PartsSet.deleteModelAtIndex(deleteIndex, appMain); 
		// Rebuilds from position 0. Edit mode stays on, so the chain's end re-adds the markers.
		initGallery();
	}
	
	private void returnAndLoadFace(int index) {
		// Stops the load chain and clears the grid before handing the chosen face index to the
		// display screen.
		onPause();
		appMain.swtGalleryToDisp(index);
	}
		
}
