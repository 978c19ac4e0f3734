/*
 * Runs the part-picking overlay for one face: five endless galleries for skin, teeth, eyes,
 * expression and special items, a live preview, a coin total and a confirm button. The constructor
 * or reload calls onCreate, which inflates the overlay into dispbase and reads the face's saved
 * indices into the current* fields. It copies them into the iview* working fields and calls
 * onResume, which lays out the bars, loads thumbnails on a background thread and then posts the
 * gallery build, preview sizing and price check to the main thread through mHandler. Gallery picks
 * change only the working indices, redraw the preview through DispAct and recompute
 * currentPriceAll. Confirming checks app installs and coins, marks the chosen items owned, copies
 * the working indices back, stores them, deducts coins and tears the overlay down. Most UI
 * references, the coin count and the item status map are shared through static PartsSet fields.
 */
package com.velvavan.HauntedFaceFree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Not an Activity: it holds the host AppMain, whose window and dialogs it uses, and the DispAct
 * that draws the preview, and it drives both from the main thread.
 */
public class ItemsViewAct {
	private AppMain                    appMain = null;
	private DispAct                    dispAct = null;
	
	/**
	 * Key into PartsSet.FaceTable, looked up as "zdata_" plus this number; onCreate turns it into
	 * faceName, under which indices are read and saved.
	 */
	private int faceIndex = 0;
	private String faceName = null;
	/**
	 * Set true by every gallery selection callback and reset only in onCreate; backPressedProcess
	 * reads it to decide whether to ask before leaving.
	 */
	private boolean isDirty = false;

	/**
	 * Bar heights are in base units of a 320-wide screen; code multiplies them by baserat =
	 * screenWidth / 320, so on a 480-pixel-wide screen the 50-unit top bar becomes 75 pixels.
	 */
	float topBarHeight = 50.0f;
	float btmBarHeight = 58.0f;
	
	private RelativeLayout addCoinView = null;
	private Button addCoinViewBackButton = null;
	
	private boolean goneToAnotherIntent = false;

	/**
	 * Item kind and index read by doGetItem to build a status-map key, and the single-item price
	 * that getItem compares with the coin count.
	 */
	private int currentItemIndex;
	private int currentItemKind;
	public int currentItemPrice = 0;

	private ImageView itemDetailThumb = null;
	private ImageButton itemDetailBackButton = null;
	private ImageButton itemDetailAddCoinsButton = null;
	private ImageButton itemDetailBuyButton = null;
	private TextView itemDetailCoinsNum = null;
	private TextView itemDetailPrice = null;
	private ImageView itemDetailTopbar = null;
	private ImageView itemDetailBtmbar = null;
	private RelativeLayout itemDetailTopbarBase = null;
	private RelativeLayout itemDetailBtmbarBase = null;

	// indices applied to the face
	private int currentExpressionIndex = 0;
	private int currentTeethIndex = 0;
	private int currentEyesIndex = 0;
	/**
	 * -1 means no special item; getPrice returns 0 for any negative index and the special gallery
	 * keeps a "none" cell for it.
	 */
	private int currentSpIndex = -1;
	private int currentSkinIndex = 0;
	// indices being edited in this view
	private int iviewExpressionIndex = currentExpressionIndex;
	/**
	 * These initializers run in declaration order, so each working index starts equal to its
	 * current* field; onCreate overwrites both sets with the stored values anyway.
	 */
	private int iviewTeethIndex = currentTeethIndex;
	private int iviewSkinIndex = currentSkinIndex;
	private int iviewEyesIndex = currentEyesIndex;
	private int iviewSpIndex = currentSpIndex;

	ImageView[] btnredarray = new ImageView[4];
	private boolean recoveryInvalidate = false;
	private boolean vert_scroll = true;
	/**
	 * Gallery spacing in base units; buildItemsGrid converts it as screenWidth * 2 / 320, so a
	 * 480-pixel screen gets 3 pixels between thumbnails.
	 */
	private float itemwspc = 2.0f;
	
	/**
	 * Reuses this instance for another face; firstTouchToBack is reset so the unsaved-changes
	 * dialog can appear again. onCreate adds a newly inflated overlay to dispbase, so the old one
	 * is expected to have been removed by dismiss first.
	 */
	public void reload(int index, DispAct disp){
		faceIndex = index;
		dispAct = disp;
		firstTouchToBack = true;
		onCreate();			
	}
	
	/**
	 * The overlay is built and shown inside the constructor, so it must run on the main thread;
	 * mHandler is also created during construction and so posts to this thread's looper.
	 */
	public ItemsViewAct(AppMain act, DispAct disp, int index) {
		appMain = act;
		dispAct = disp;
		faceIndex = index;
		onCreate();
	}

	/**
	 * Starts an editing session from the saved state; cancelling leaves the current* fields
	 * untouched.
	 */
	private void copyIndicesToItemView(){
		iviewSkinIndex = currentSkinIndex;
		iviewTeethIndex = currentTeethIndex;
		iviewEyesIndex = currentEyesIndex;
		iviewExpressionIndex = currentExpressionIndex;
		iviewSpIndex = currentSpIndex;
	}

	/**
	 * Commits the working set and persists it; only okItemChange calls this, after purchases are
	 * recorded.
	 */
	private void updateIndicesOfItemView(){
		currentSkinIndex = iviewSkinIndex;
		currentTeethIndex = iviewTeethIndex;
		currentEyesIndex = iviewEyesIndex;
		currentExpressionIndex = iviewExpressionIndex;
		currentSpIndex = iviewSpIndex;
		updateFaceItems();
	}

	private void updateFaceItems(){
		// Slot order skin, teeth, eyes, expression, special must match the order onCreate reads
		// back from checkFaceItems; the sixth slot stays 0.
		int[] items = new int[6];
		items[0] = currentSkinIndex;
		items[1] = currentTeethIndex;
		items[2] = currentEyesIndex;
		items[3] = currentExpressionIndex;
		items[4] = currentSpIndex;
		PartsSet.updateFaceItems(faceName, items, appMain);
	}

	/**
	 * Order matters here: the arrow timer is stopped before its views are removed, and
	 * PartsSet.itemsView is nulled last because destroyItemsGrid and
	 * dismissRequireInstallationView both still look up views through it.
	 */
	private void onPause(){
		stopArrowTimer();
		RelativeLayout btm = (RelativeLayout) appMain.findViewById(R.id.dispbase);
		btm.removeView(PartsSet.itemsView);
		
		releaseFaceImages();
		PartsSet.releaseItemsViewImages();
		PartsSet.deleteItemsViewImages();
		
		destroyItemsGrid();
		
		PartsSet.deleteItemsViewImages();

		dismissRequireInstallationView();
		
		PartsSet.itemsView = null;
	}
	/**
	 * initView runs synchronously; dialog 307 stays up until the posted runnable in
	 * initItemsBitmaps removes it after the galleries exist.
	 */
	private void onResume(){
		initView();
		appMain.showDialog(307);

        // Thumbnail loading runs off the main thread; initItemsBitmaps posts the view work back
        // through mHandler when it is done.
        new Thread(new Runnable(){
    		public void run(){
    			initItemsBitmaps();
    		}
    	}).start();
        goneToAnotherIntent = false;
	}

	public void onCreate() {
		// Shared PartsSet state that other code reads; the value 13 is only assigned here.
		PartsSet.currIntent = 13;
		
		faceName = PartsSet.FaceTable.get("zdata_" + (faceIndex));
	
		PartsSet.itemsView = (RelativeLayout) appMain.getLayoutInflater().inflate(R.layout.itemsview, null);
		PartsSet.itemsView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout btm = (RelativeLayout) appMain.findViewById(R.id.dispbase);
		btm.addView(PartsSet.itemsView);
		RelativeLayout.LayoutParams itemsviewL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		PartsSet.itemsView.setLayoutParams(itemsviewL);

		Display d = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = (float)d.getWidth();
		screenHeight = (float)d.getHeight();
		
		// The array starts at zeros and checkFaceItems fills it from storage for faceName; slots 0
		// to 4 then become the applied indices in the same order updateFaceItems writes them.
		int[] items = new int[]{0, 0, 0, 0, 0, 0};
		PartsSet.checkFaceItems(faceName, items, appMain);
		currentSkinIndex = items[0];
		currentTeethIndex = items[1];
		currentEyesIndex = items[2];
		currentExpressionIndex = items[3];
		currentSpIndex = items[4];

		copyIndicesToItemView();	
		isDirty = false;

		onResume();
	}
	
	
	/**
	 * Screen size in pixels from the default display; every layout size in this class is a
	 * base-unit value multiplied by screenWidth / 320.
	 */
	public float screenWidth, screenHeight;
	
	private float itemFaceImageScaleHeight;
	private float itemFaceImageScaleWidth;
	private float itemFaceImageTopMargin;
	private float itemFaceImageScale;
	
	float faceBaseSize, faceBaseBtmMar, faceBaseLeftMar;
	/**
	 * Sizes the preview area left between the top bar and the gallery block and places DispAct's
	 * GL area there, then redraws the parts. It needs screenWidth, screenHeight and the bar and
	 * grid heights, so it runs after buildItemsGrid in the posted runnable.
	 */
	private void setFaceImage(){

		// New layout設定
		float basescale = 320.0f;
		float baserat = screenWidth / basescale;
		
		// Available height in base units. For 480x800 pixels, baserat is 1.5 and 800 / 1.5 =
		// 533.3; subtracting 50, 58 and 229 and adding back the 20-unit stick that overlaps the
		// preview gives 216.3.
		itemFaceImageScaleHeight =  (screenHeight / baserat - topBarHeight - btmBarHeight - itemGridHeight + itemGridStickHeight);

		itemFaceImageScaleWidth = itemFaceImageScaleHeight * 320.0f / 480.0f;
		itemFaceImageTopMargin = topBarHeight + 2;  // +2は微調整
		itemFaceImageScale = itemFaceImageScaleHeight;
				
		faceBaseSize = itemFaceImageScaleHeight * faceBaseExpand;
		// The square is capped at 320 base units, the full screen width, so a tall screen cannot
		// make the preview wider than the display.
		if(faceBaseSize > basescale) faceBaseSize = basescale;
		
		// Half of how much the square exceeds the preview height; with faceBaseExpand at 1 this is
		// 0. A larger factor would shift the square up by half the excess so it stays centred on
		// the same point.
		faceBaseBtmMar = 0.5f * (faceBaseSize - itemFaceImageScale); 
		faceBaseLeftMar = faceBaseBtmMar; 
		
		RelativeLayout.LayoutParams llp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp0.width = (int)(faceBaseSize * baserat);
		llp0.height = (int)(faceBaseSize * baserat);
		llp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Continuing the 480x800 example: the square is (int)(216.3 * 1.5) = 324 pixels on each
		// side, and its top margin is (50 + 2) * 1.5 - 0 = 78 pixels.
		llp0.topMargin = (int)(itemFaceImageTopMargin * baserat - faceBaseBtmMar * baserat);
		PartsSet.glArea.setLayoutParams(llp0);

		makeFacePartsImagesForItems();
	}
	
	private void releaseFaceImages(){
	}
	private float faceImageOffsetx = 0.0f, faceImageOffsety = 0.00f;
	private float leftPaddingOut = 180.0f, rightPaddingOut = 180.0f, topPaddingOut = 180.0f, bottomPaddingOut = 180.0f;
	float faceBaseExpand = 1.00f;
	
	private Bitmap faceImageForItems = null;
	private Bitmap bgImageForItems = null;
	
	private int itemsFaceImageSize = 128;
	
	
	private void makeFaceImageForItems(){
	}

	/**
	 * Hands all five working indices to DispAct, which rebuilds the GL preview; reloadFaceParts
	 * and setFaceImage both end here.
	 */
	private void makeFacePartsImagesForItems(){
		dispAct.reloadFacePartsFromItemsView(iviewSkinIndex, iviewTeethIndex, iviewEyesIndex, iviewExpressionIndex, iviewSpIndex);
	}
	
	/**
	 * Expects data to hold at least w * h * 4 bytes in R, G, B, A order. The loop packs each group
	 * of four into an ARGB int and writes the rows bottom-up, so the image comes out flipped
	 * vertically.
	 */
	private void copyDataToBitmap(byte[] data, Bitmap bmp, int w, int h){
		int addr = 0;
		for(int j = 0; j < h; j++){
			for(int i = 0; i < w; i++){
				int r = data[addr++] & 0xff;
				int g = data[addr++] & 0xff;
				int b = data[addr++] & 0xff;
				int a = data[addr++] & 0xff;
				// Example: bytes ff 00 00 80 give a = 0x80 and d = 0x80ff0000. With an alpha of
				// 128 or more the shift makes d negative, but the bit pattern is the intended
				// colour.
				int d = (a << 24) + (r << 16) + (g << 8) + b;
				bmp.setPixel(i, h - 1 - j, d);
			}
		}
	}

	private Bitmap innerEyesImageForItems = null;
	private Bitmap higeImageForItems = null;
	private Bitmap hairImageForItems = null;
	private Bitmap spHairImageForItems = null;

	private String higeDLLPath = null, eyesIDLLPath = null, eyesODLLPath = null, specialDLLPath = null, teethDLLPath = null;
	/**
	 * Turns indices into item directory paths under Const.workDir plus "hgitem_dll/". Each name is
	 * padded to five digits below 1000, so eyes index 7 gives "eyebase00007" and 42 gives
	 * "eyebase00042". A negative index yields a null path.
	 */
	private void setDllPath(int skinindex, int teethindex, int eyesindex, int spindex){
		String eyesdirnamein;
		if(eyesindex < 0){
			eyesdirnamein = null;
		}
		else if(eyesindex >= Const.ItemNumEyesIn){
			// Only inner-eyes indices, those below ItemNumEyesIn, have a directory; larger indices
			// leave eyesIDLLPath null.
			eyesdirnamein = null;
		}
		else if(eyesindex < 10) eyesdirnamein = "eyebase0000" + eyesindex;
		else if(eyesindex < 100) eyesdirnamein = "eyebase000" + eyesindex;
		else eyesdirnamein = "eyebase00" + eyesindex;

		
		String skindirname;
		if(skinindex < 0){
			skindirname = null;
		}
		else if(skinindex < 10) skindirname = "skin0000" + skinindex;
		else if(skinindex < 100) skindirname = "skin000" + skinindex;
		else skindirname = "skin00" + skinindex;

		String teethdirname;
		if(teethindex < 0){
			teethdirname = null;
		}
		else if(teethindex < 10) teethdirname = "teeth0000" + teethindex;
		else if(teethindex < 100) teethdirname = "teeth000" + teethindex;
		else teethdirname = "teeth00" + teethindex;
		
		String dp;
		int localindex;
		// Special indices below ItemNumSp0 use the "sp" prefix with their own number. Higher ones
		// use "ssp" counted from the start of the second group, so ItemNumSp0 itself becomes
		// "ssp00000".
		if(spindex < Const.ItemNumSp0){
			dp = "sp";
			localindex = spindex;
		}
		else{
			dp = "ssp";
			localindex = spindex - Const.ItemNumSp0;
		}		
		String spdirname;
		if(localindex < 0){
			spdirname = null;
		}
		else if(localindex < 10) spdirname = "" + dp + "0000" + localindex;
		else if(localindex < 100) spdirname = "" + dp + "000" + localindex;
		else spdirname = "" + dp + "00" + localindex;
		
		// The skin directory feeds higeDLLPath; eyesODLLPath is declared with the others but never
		// assigned here.
		if(skindirname == null) higeDLLPath = null;
		else higeDLLPath = Const.workDir + "hgitem_dll" + "/" + skindirname + "/";
		if(teethdirname == null) teethDLLPath = null;
		else teethDLLPath = Const.workDir + "hgitem_dll" + "/" + teethdirname + "/";
		if(eyesdirnamein == null) eyesIDLLPath = null;
		else eyesIDLLPath = Const.workDir + "hgitem_dll" + "/" + eyesdirnamein + "/";
		if(spdirname == null) specialDLLPath = null;
		else specialDLLPath = Const.workDir + "hgitem_dll" + "/" + spdirname + "/";
	}
	
	//
	// Main View
	//
	
	float itemGridHeight = 229.0f;
	/**
	 * Part of the grid block that overlaps the preview: setFaceImage adds it back to the preview
	 * height, and the random button sits that far down into the grid.
	 */
	float itemGridStickHeight = 20.0f;

	private float rnd_btn_width = 92.5f;
	private float rnd_btn_height = 47.5f;
	
	/**
	 * Lets the unsaved-changes dialog appear only once per opening: the first back press with
	 * changes clears it, and the next press dismisses.
	 */
	private boolean firstTouchToBack = true;
	/**
	 * Lays out the fixed chrome (top bar, coin label, bottom bar, OK button, price label, random
	 * button) in pixels derived from base units. It also fills the PartsSet view references that
	 * checkPrice and the touch listeners use later.
	 */
	private void initView() {
		// サイズの計算
		float basescale = 320.0f;
		float baserat = screenWidth / basescale;
		
		// Top Bar
		RelativeLayout.LayoutParams lpi0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lpi0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpi0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpi0.width = (int)screenWidth;
		lpi0.height = (int)(topBarHeight * baserat);
		lpi0.leftMargin = 0;
		lpi0.topMargin = 0;
		PartsSet.itemsViewTopbar = (RelativeLayout) PartsSet.itemsView.findViewById(R.id.itemsview_topbar);
		PartsSet.itemsViewTopbar.setLayoutParams(lpi0);
				
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, 50.0f * baserat, R.id.itemsview_topbar);
		
		RelativeLayout.LayoutParams lpi2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpi2.addRule(RelativeLayout.CENTER_VERTICAL);
		lpi2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpi2.width = (int)(50.0 * baserat);
		lpi2.height = (int)(30.0 * baserat);
		lpi2.leftMargin = (int)(4.0f * baserat);
		PartsSet.itemsViewBackBtn = (Button) PartsSet.itemsView.findViewById(R.id.itemsview_back_btn);
		PartsSet.itemsViewBackBtn.setLayoutParams(lpi2);
		PartsSet.itemsViewBackBtn.setBackgroundResource(R.drawable.bt_back);
		// Dims the text while pressed; any ACTION_UP triggers back handling, even one where the
		// finger ended outside the button. Returning false lets the button keep its default touch
		// handling.
		PartsSet.itemsViewBackBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN) {
					PartsSet.itemsViewBackBtn.setTextColor(0x80ffffff);
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					PartsSet.itemsViewBackBtn.setTextColor(0xffffffff);
				}
				else if(MotionEvent.ACTION_UP == action){
					PartsSet.itemsViewBackBtn.setTextColor(0xffffffff);
					backPressedProcess();
				}
				return false;
	        }
		});
		
		// Coin Label
		PartsSet.itemsViewCoinBase = (RelativeLayout) PartsSet.itemsView.findViewById(R.id.itemsview_coin_base);
		
		RelativeLayout.LayoutParams lpi3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpi3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpi3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpi3.width = (int)(23.0f * baserat);
		lpi3.height = (int)(23.0f * baserat);
		lpi3.topMargin = (int)(3.0f * baserat);
		lpi3.rightMargin = (int)(1.5f * baserat);
		PartsSet.itemsViewCoinBtn = (ImageButton) PartsSet.itemsView.findViewById(R.id.itemsview_coin_btn);
		PartsSet.itemsViewCoinBtn.setLayoutParams(lpi3);
		PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus);
		// The plus icon itself takes no input; touches go to the surrounding coin base, so the
		// whole coin label acts as the add-coins control.
		PartsSet.itemsViewCoinBtn.setClickable(false);
		PartsSet.itemsViewCoinBtn.setEnabled(false);
		
		PartsSet.itemsViewCoinBase.setClickable(true);

		PartsSet.itemsViewCoinBase.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	// When GPIAP_PurchaseEffective is false every touch is ignored and the icon never
	        	// changes.
	        	if(PartsSet.GPIAP_PurchaseEffective){
		        	int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN){
						PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus_on);
					}
					else if(MotionEvent.ACTION_UP == action){
						PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus);
						addCoins();
					}
					else if(MotionEvent.ACTION_CANCEL == action){
						PartsSet.itemsViewCoinBtn.setImageResource(R.drawable.bt_plus);
					}
	        	}
				return false;
	        }
		});
		PartsSet.itemsViewCoinBtn.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams lpi6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpi6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpi6.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.itemsViewCoinsNumText = (TextView) PartsSet.itemsView.findViewById(R.id.itemsview_coins_num_text);
		PartsSet.itemsViewCoinsNumText.setLayoutParams(lpi6);
		
		PartsSet.itemsViewCoinsNumText.setGravity(Gravity.CENTER);
		
		PartsSet.itemsViewCoinBg = (ImageView) PartsSet.itemsView.findViewById(R.id.itemsview_coin_bg);
		PartsSet.itemsViewCoinBg.setImageResource(R.drawable.coin_bg);
		RelativeLayout.LayoutParams lpcb = PartsSet.getRLLParams(93.5f, 24, basescale, screenWidth);
		lpcb.addRule(RelativeLayout.CENTER_VERTICAL);
		lpcb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpcb.rightMargin = (int)(3 * baserat);
		PartsSet.itemsViewCoinBase.setLayoutParams(lpcb);

		PartsSet.itemsViewCoinIcon = (ImageView) PartsSet.itemsView.findViewById(R.id.itemsview_coin_icon);
		
		PartsSet.itemsViewCoinIcon.setImageResource(R.drawable.icon_coin);
		
		RelativeLayout.LayoutParams rlic = PartsSet.getRLLParams(22, 22, basescale, screenWidth);
		rlic.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlic.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlic.topMargin = (int)(3 * baserat);
		rlic.leftMargin = (int)(2 * baserat);
		PartsSet.itemsViewCoinIcon.setLayoutParams(rlic);

		// Bottom Bar
		RelativeLayout.LayoutParams lpi1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lpi1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpi1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpi1.width = (int)screenWidth;
		// Equals 58 * baserat; on a 480-pixel-wide screen the bottom bar is 87 pixels high.
		lpi1.height = (int) (screenWidth * 58.0f / 320.0);
		lpi1.leftMargin = 0;
		lpi1.bottomMargin = 0;
		PartsSet.itemsViewBtmbar = (RelativeLayout) PartsSet.itemsView.findViewById(R.id.itemsview_btmbar);
		PartsSet.itemsViewBtmbar.setLayoutParams(lpi1);
		PartsSet.itemsViewBtmbar.setClickable(true);
		
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarBmp, R.drawable.bar_bottom_s, appMain, 58.0f * baserat, R.id.itemsview_btmbar);

		// OK Button
		RelativeLayout.LayoutParams lpi4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpi4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpi4.addRule(RelativeLayout.CENTER_VERTICAL);
		lpi4.width = (int)(192.0f * baserat);
		lpi4.height = (int)(47.0f * baserat);
		PartsSet.itemsViewConfirmBtn = (Button) PartsSet.itemsView.findViewById(R.id.itemsview_confirm_btn);
		PartsSet.itemsViewConfirmBtn.setLayoutParams(lpi4);
		PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red);
		// The 12-unit left padding shifts the "OK >" text off centre. It is set again after each
		// background change because assigning a background drawable can replace the view's padding
		// with the drawable's own.
		PartsSet.itemsViewConfirmBtn.setPadding((int)(12.0f * baserat), 0, 0, 0);
		PartsSet.itemsViewConfirmBtn.setText("OK >");
		PartsSet.itemsViewConfirmBtn.setTextAppearance(appMain, android.R.style.TextAppearance_Inverse);

		PartsSet.itemsViewConfirmBtn.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
				float baserat = screenWidth / 320.0f;
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN){
					PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red_on);
					PartsSet.itemsViewConfirmBtn.setPadding((int)(12.0f * baserat), 0, 0, 0);
				}
				else if(MotionEvent.ACTION_UP == action){
					PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red);
					PartsSet.itemsViewConfirmBtn.setPadding((int)(12.0f * baserat), 0, 0, 0);
					
					confirmItemsView();
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					PartsSet.itemsViewConfirmBtn.setBackgroundResource(R.drawable.bt_red);
					PartsSet.itemsViewConfirmBtn.setPadding((int)(12.0f * baserat), 0, 0, 0);
				}
	            return false;
	        }
	    });
		
		// Price Label
		RelativeLayout.LayoutParams lpi5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpi5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpi5.addRule(RelativeLayout.CENTER_VERTICAL);
		lpi5.width = (int)(100.0f * baserat);
		lpi5.rightMargin = (int)(103.0f * baserat);
		// Found through the activity rather than itemsView; this works because onCreate has
		// already attached the inflated layout to dispbase.
		PartsSet.itemsViewPriceText = (TextView) appMain.findViewById(R.id.itemsview_price_text);
		PartsSet.itemsViewPriceText.setLayoutParams(lpi5);
		
		PartsSet.itemsViewPriceText.setClickable(false);
		PartsSet.itemsViewPriceText.setGravity(Gravity.CENTER);
		
		// [ Random setup ]
		
		PartsSet.itemsViewRandomButton = (ImageButton) PartsSet.itemsView.findViewById(R.id.itemsview_random_btn);
		PartsSet.itemsViewRandomButton.setBackgroundResource(R.drawable.bt);
		PartsSet.itemsViewRandomButton.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams lpi10 = PartsSet.getRLLParams(rnd_btn_width, rnd_btn_height, 320.0f, screenWidth);
		lpi10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpi10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Puts the random button just above the gallery block, overlapping its stick: (58 + 229 -
		// 20) * 1.5 = 400 pixels from the bottom on a 480-pixel-wide screen.
		lpi10.bottomMargin = (int)((btmBarHeight + itemGridHeight - itemGridStickHeight) * baserat);
		lpi10.rightMargin = (int) (0.0f * baserat);
		PartsSet.itemsViewRandomButton.setLayoutParams(lpi10);
		PartsSet.itemsViewRandomButton.setImageResource(R.drawable.icon_shuffle);
		PartsSet.itemsViewRandomButton.setScaleType(ImageView.ScaleType.MATRIX);
		Bitmap bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_shuffle);
		int ih = bmp.getHeight();
		// The matrix scales the icon to half the button height H, moves it right by 14% of the
		// width and offsets it by 0.5 * (H - H / 2) = H / 4, so the icon fills exactly the middle
		// half vertically.
		float rat0 = (lpi10.height * 0.5f) / ih;
		float[] mval0 = new float[9];
		Matrix m0 = new Matrix();
		mval0[0] = rat0; //x   
		mval0[1] = 0.0f;
		mval0[2] = 0.14f * lpi10.width;
		mval0[3] = 0.0f; //y
		mval0[4] = rat0;
		mval0[5] = 0.5f * (lpi10.height - ih * rat0);
		mval0[6] = 0.0f;  //const
		mval0[7] = 0.0f;
		mval0[8] = 1.0f;
		m0.setValues(mval0);
		PartsSet.itemsViewRandomButton.setImageMatrix(m0);
		
		PartsSet.itemsViewRandomButton.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN){
					PartsSet.itemsViewRandomButton.setBackgroundResource(R.drawable.bt_red_on);
					PartsSet.itemsViewRandomButton.setPadding(0, 0, 0, 0);
				}
				else if(MotionEvent.ACTION_UP == action){
					PartsSet.itemsViewRandomButton.setBackgroundResource(R.drawable.bt);
					PartsSet.itemsViewRandomButton.setPadding(0, 0, 0, 0);

					goRandom();
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					
					PartsSet.itemsViewRandomButton.setBackgroundResource(R.drawable.bt);
					PartsSet.itemsViewRandomButton.setPadding(0, 0, 0, 0);
				}
	            return false;
	        }
	    });
		
		RelativeLayout.LayoutParams lpi100 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpi100.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpi100.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The caption sits 15.5 base units higher than the bottom edge of the random button, 12
		// units in from the right.
		lpi100.bottomMargin = lpi10.bottomMargin + (int)(15.5f * baserat);
		lpi100.rightMargin = (int)(12.0f * baserat);
		
		// TextView
		PartsSet.itemsViewRandomTxt = (TextView) PartsSet.itemsView.findViewById(R.id.itemsview_random_txt);
		PartsSet.itemsViewRandomTxt.setLayoutParams(lpi100);
		
		// Coin Icon
		PartsSet.itemsViewBtmCoinIcon = (ImageView) PartsSet.itemsView.findViewById(R.id.itemsview_btm_coin_icon);		
		PartsSet.itemsViewBtmCoinIcon.setImageResource(R.drawable.icon_coin);
		
		RelativeLayout.LayoutParams lpbci = PartsSet.getRLLParams(22, 22, 320.0f, screenWidth);
		lpbci.addRule(RelativeLayout.CENTER_VERTICAL);
		lpbci.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpbci.rightMargin = (int)(80 * baserat);
		PartsSet.itemsViewBtmCoinIcon.setLayoutParams(lpbci);
	}
	
	/**
	 * With changes pending, the first press shows dialog 433 and consumes the one-time flag.
	 * Without changes, or on a second press, the overlay closes and the working indices are
	 * dropped.
	 */
	private void backPressedProcess(){
		if(firstTouchToBack && isDirty){
			firstTouchToBack = false;
			appMain.showDialog(433);
		}
		else
			dismiss();
	}
	
	/**
	 * Tears down views and images first, then asks AppMain to switch back to the display screen.
	 */
	public void dismiss(){
		onPause();
		appMain.swtItemToDisp();
	}
	
	/**
	 * Install requirements are checked before money. A free change applies at once. An affordable
	 * one applies directly only after the user has confirmed coin use once, otherwise dialog 407
	 * asks. If the total exceeds PartsSet.Coins, for example 300 against 250, the coin screen
	 * opens instead.
	 */
	private void confirmItemsView(){
		if(!checkOtherAppsExtraItemAndInstallation()) return;
		if(currentPriceAll == 0){
			confirmItemsViewNext();
		}
		else if(currentPriceAll <= PartsSet.Coins){
			if(PartsSet.coinConsumptionConfirmed){
				confirmItemsViewNext();
			}
			else appMain.showDialog(407);
		}
		else addCoins();
	}
	
	/**
	 * Checks one slot per part kind in the order skin, teeth, eyes, expression, special, so iind
	 * ends at 5 and only those entries of the 16-slot arrays are used. The first marker price
	 * whose package is missing raises the install popup and returns false.
	 */
	private boolean checkOtherAppsExtraItemAndInstallation(){
		boolean[] appsitem = new boolean[16];
		int[] appsprice = new int[16];
		for(int iall = 0; iall < 16; iall++) appsitem[iall] = false;
		
		int iind = 0;

		if(iviewSkinIndex >= 0){
			int price;
			String k = "key.items.list.sk" + iviewSkinIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price >= 9999990){
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		// iind advances even when a part is unset, so each kind keeps a fixed slot.
		iind++;
		if(iviewTeethIndex >= 0){
			int price;
			String k = "key.items.list.teeth" + iviewTeethIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price >= 9999990){
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;
		// Eyes indices at or above ItemNumEyesIn are outer eyes keyed from zero, so index
		// ItemNumEyesIn + 2 reads "key.items.list.eyes.out2".
		if(iviewEyesIndex >= Const.ItemNumEyesIn){
			int price;
			String k = "key.items.list.eyes.out" + (iviewEyesIndex - Const.ItemNumEyesIn); 
			price = PartsSet.ItemsStatusList.get(k);
			if(price >= 9999990){
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		else if(iviewEyesIndex >= 0){
			int price;
			String k = "key.items.list.eyes.in" + iviewEyesIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price >= 9999990){
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;
		if(iviewExpressionIndex >= 0){
			int price;
			String k = "key.items.list.expression" + iviewExpressionIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price >= 9999990){
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;
		if(iviewSpIndex >= Const.ItemNumSp0){
			int price;
			String k = "key.items.list.sp1" + (iviewSpIndex - Const.ItemNumSp0); 
			price = PartsSet.ItemsStatusList.get(k);
			if(price >= 9999990){
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		else if(iviewSpIndex >= 0){
			int price;
			String k = "key.items.list.sp0" + iviewSpIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price >= 9999990){
				appsitem[iind] = true;
				appsprice[iind] = price;
			}
		}
		iind++;

		// Prices of 9999990 and above are markers rather than coin amounts. Each marked slot needs
		// a package installed, which is tested through PartsSet.checkInstallationOfPackage rather
		// than the cached installed flags the gallery handlers use.
		for(int i = 0; i < iind; i++){
			if(!appsitem[i]) continue;
			int price = appsprice[i];
			// 9999995 and 9999998 each name one package; every other marker value falls through to
			// the third package check.
			if(price == 9999995){
				// need to install ZombieBooth
				if(!PartsSet.checkInstallationOfPackage("com.velvavan.ZombieBooth", appMain)){
					riseRequireInstallationView(price, 0);
					return false;
				}
			}
			else if(price == 9999998){
				// Need to install AA
				if(!PartsSet.checkInstallationOfPackage("com.velvavan.PhotoAvatarAU", appMain)){
					riseRequireInstallationView(price, 0);
					return false;
				}
			}
			else{
				// need to install VampireBooth
				if(!PartsSet.checkInstallationOfPackage("com.velvavan.VampireBooth", appMain)){
					riseRequireInstallationView(price, 0);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Public entry for completing a confirmed change: every selected item with a positive stored
	 * price, markers included, is set to 0 so it counts as owned. Afterwards the indices are
	 * committed, the coins deducted and the overlay closed.
	 */
	public void confirmItemsViewNext(){
		int price;
		if(iviewSkinIndex >= 0){
			String k = "key.items.list.sk" + iviewSkinIndex;
			price = PartsSet.ItemsStatusList.get(k);
			// Marker prices are positive too, so items that needed another app are also marked
			// owned here, after confirmItemsView has already checked the install.
			if(price > 0){
				price = 0;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(0, iviewSkinIndex, appMain);
				PartsSet.updateItemThumbImage(0, iviewSkinIndex, appMain);
			}
		}
		if(iviewTeethIndex >= 0){
			String k = "key.items.list.teeth" + iviewTeethIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price > 0){
				price = 0;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(10, iviewTeethIndex, appMain);
				PartsSet.updateItemThumbImage(10, iviewTeethIndex, appMain);
			}
		}
		if(iviewEyesIndex >= Const.ItemNumEyesIn){
			String k = "key.items.list.eyes.out" + (iviewEyesIndex - Const.ItemNumEyesIn); 
			price = PartsSet.ItemsStatusList.get(k);
			if(price > 0){
				price = 0;
				PartsSet.ItemsStatusList.put(k, price);
				// The status update and the thumbnail update use different kind codes: 3 with the
				// outer-relative index for status, 2 with the full eyes index for the thumbnail.
				PartsSet.updateItemsStatusListWithItemIndex(3, (iviewEyesIndex - Const.ItemNumEyesIn), appMain);
				PartsSet.updateItemThumbImage(2, iviewEyesIndex, appMain);
			}
		}
		else if(iviewEyesIndex >= 0){
			String k = "key.items.list.eyes.in" + iviewEyesIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price > 0){
				price = 0;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(4, iviewEyesIndex, appMain);
				PartsSet.updateItemThumbImage(2, iviewEyesIndex, appMain);
			}
		}
		if(iviewExpressionIndex >= 0){
			String k = "key.items.list.expression" + iviewExpressionIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price > 0){
				price = 0;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(9, iviewExpressionIndex, appMain);
				PartsSet.updateItemThumbImage(9, iviewExpressionIndex, appMain);
			}
		}
		if(iviewSpIndex >= Const.ItemNumSp0){
			String k = "key.items.list.sp1" + (iviewSpIndex - Const.ItemNumSp0);
			price = PartsSet.ItemsStatusList.get(k);
			if(price > 0){
				price = 0;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(8, (iviewSpIndex - Const.ItemNumSp0), appMain);
				PartsSet.updateItemThumbImage(6, iviewSpIndex, appMain);
			}
		}
		else if(iviewSpIndex >= 0){
			String k = "key.items.list.sp0" + iviewSpIndex;
			price = PartsSet.ItemsStatusList.get(k);
			if(price > 0){
				price = 0;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(7, iviewSpIndex, appMain);
				PartsSet.updateItemThumbImage(6, iviewSpIndex, appMain);
			}
		}
		// currentPriceAll was computed by checkPrice before these prices were zeroed, so
		// consumeCoins below still deducts the pre-purchase total.
		okItemChange();
		
		consumeCoins();
		
		dismiss();
	}

	private void okItemChange(){
		updateIndicesOfItemView();
	}
	
	/**
	 * Subtracts the whole pending total, floors the count at 0 and persists the billed state.
	 */
	private void consumeCoins(){
		PartsSet.Coins -= currentPriceAll;
		if(PartsSet.Coins < 0) PartsSet.Coins = 0;
		PartsSet.updateBilledItemsState(appMain);
	}

	/**
	 * Chooses between dialog 403 and 406 by whether currentItemPrice fits into the current coin
	 * count.
	 */
	private void getItem(){
		if(currentItemPrice <= PartsSet.Coins) appMain.showDialog(403);
		else appMain.showDialog(406);
	}

	public void addCoins(){
		appMain.swtItemToCoin();
	}

	public int coinItemId = 0;
	/**
	 * Remembers which coin pack was chosen; itemBillingNext later reads coinItemId to decide how
	 * many coins to add.
	 */
	private void addCoinWithIndex(int index){
		coinItemId = index;
		addCoinsConfirm();
	}
	private void dismissAddCoinView(){
		addCoinView.removeAllViews();
		RelativeLayout thiv = (RelativeLayout) appMain.findViewById(R.id.itemsview);
		thiv.removeView(addCoinView);
		addCoinView = null;		
	}
	
	private void addCoinsConfirm(){
		appMain.showDialog(405);
	}

	private boolean processingBilling = false;	
	private String currentItemIdToBuy = null;

	
	/**
	 * Marks one item owned by the kind and index in currentItemKind and currentItemIndex. Kind 0
	 * is skin, 1 mouth, 2 eyes, 5 scar and 6 special; any other kind returns without changes or
	 * charges.
	 */
	public void doGetItem(){
		String keypref;
		int index;
		if(currentItemKind == 0){
			keypref = "key.items.list.sk";
			index = currentItemIndex;
		}
		else if(1 == currentItemKind){
			keypref = "key.items.list.mouth";
			index = currentItemIndex;
		}
		else if(2 == currentItemKind){ // ***** it's in-out again
			// Eyes and special items are split into two key groups, each counted from zero, the
			// same way getPrice splits them.
			if(currentItemIndex >= Const.ItemNumEyesIn){
				keypref = "key.items.list.eyes.out";
				index = currentItemIndex - Const.ItemNumEyesIn; 
			} 
			else{
				keypref = "key.items.list.eyes.in";
				index = currentItemIndex;
			}
		}
		else if(5 == currentItemKind){
			keypref = "key.items.list.scar";
			index = currentItemIndex;
		}
		else if(6 == currentItemKind){
			if(currentItemIndex >= Const.ItemNumSp0){
				keypref = "key.items.list.sp1";
				index = currentItemIndex - Const.ItemNumSp0; 
			}
			else{
				keypref = "key.items.list.sp0";
				index = currentItemIndex;
			}
		}
		else return;
		
		String k = keypref + index;
		int price = 0;
		PartsSet.ItemsStatusList.put(k, price);

		PartsSet.updateItemsStatusListWithItemIndex(currentItemKind, currentItemIndex, appMain);
		PartsSet.updateItemThumbImage(currentItemKind, currentItemIndex, appMain);
		
		// The charge is floored at 0 coins, so an item costing more than the balance still ends up
		// owned.
		PartsSet.Coins -= currentItemPrice;
		if(PartsSet.Coins < 0) PartsSet.Coins = 0;
		
		PartsSet.updateBilledItemsState(appMain);

		destroyItemDetailView();
	}
	private void destroyItemDetailView(){
		checkingPrice = false;
	}

	/**
	 * Coin pack 0 adds 400, 1 adds 1200, 2 adds 3000 and 3 adds 10000; any other id also adds
	 * 10000. The new count is then persisted.
	 */
	private void itemBillingNext(){
		int add = 0;
		if(coinItemId == 0) add = 400;
		else if(coinItemId == 1) add = 1200;
		else if(coinItemId == 2) add = 3000;
		else if(coinItemId == 3) add = 10000;
		else add = 10000;
		PartsSet.Coins += add;
		
		PartsSet.updateBilledItemsState(appMain);
	}
	
	// Thread
	Handler mHandler = new Handler();
	
	private int dialogTag = 0;
	/**
	 * Shows dialogTag from any thread by posting to mHandler, which belongs to the thread that
	 * built this object.
	 */
	private void showDialogH(){
		mHandler.post(new Runnable(){
			public void run(){
				appMain.showDialog(dialogTag);
			}
		});
	}
	
	/**
	 * Clears every random-pass flag by marking all parts finished, then redraws the preview from
	 * the working indices.
	 */
	private void reloadFaceParts(){
		randomSkinFinished = true;
		randomEyesFinished = true;
		randomSpecialFinished = true;
		randomExpressionFinished = true;
		randomTeethFinished = true;
		makeFacePartsImagesForItems();
	}
	
	private float itemYOffset;
	private RelativeLayout dispListBase = null;
	private ScrollView dispListScroll = null;
	private RelativeLayout dispListNoScroll = null;
	private LinearLayout dispListLL = null;
	private RelativeLayout dispListRL = null;

	private ImageView itemsViewFrame = null;
	private ImageView itemsViewArrow = null;
	
	/**
	 * Builds the bottom panel: a base layout above the bottom bar holds a ScrollView that is 76%
	 * of the grid height. Inside it, five galleries are stacked 52 base units apart. The frame and
	 * arrow are added after the scroll view so they draw on top of it. It ends by starting the
	 * arrow timer.
	 */
	private void buildItemsGrid(){
		//cleate dispListBase
		float basescale = 320.0f;
		float baserat = screenWidth / basescale;

		dispListBase = new RelativeLayout(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Same as 58 base units, so the panel's bottom edge meets the top of the bottom bar.
		int viewoffsetbtm = (int) (screenWidth * 58.0f / 320.0); //btmbar
		rlp.bottomMargin = viewoffsetbtm;
		rlp.leftMargin = 0;
		rlp.width = (int)(screenWidth);
		rlp.height = (int)(itemGridHeight * baserat);
		
		dispListBase.setLayoutParams(rlp);

		PartsSet.itemsView.addView(dispListBase);
		
		//
		// add Frame
		//
		itemsViewFrame = new ImageView(appMain);
		itemsViewFrame.setImageResource(R.drawable.frame_customise);
		RelativeLayout.LayoutParams lpfr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		itemsViewFrame.setLayoutParams(lpfr);
		itemsViewFrame.setClickable(false);
		
		//
		// add arrow
		//
		itemsViewArrow = new ImageView(appMain);
		itemsViewArrow.setImageResource(R.drawable.scroll_down);
		RelativeLayout.LayoutParams lpar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpar.width = (int)(36 * baserat);
		lpar.height = (int)(24 * baserat);
		lpar.bottomMargin = (int)(12 * baserat);
		itemsViewArrow.setLayoutParams(lpar);
		itemsViewArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		itemsViewArrow.setBackgroundColor(0x00000000);
		itemsViewArrow.setAlpha(itemsViewArrowAlpha);
		
		//
		// disp list scroll area
		//
		dispListScroll = new ScrollView(appMain);
		dispListScroll.setEnabled(false);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp2.width = (int)(basescale * baserat);
		// Scroll viewport: 229 * 0.76 = 174 base units high, 14 units above the panel bottom.
		rlp2.height = (int)(itemGridHeight * 0.76f * baserat);
		rlp2.bottomMargin = (int)(14 * baserat);
		
		dispListScroll.setLayoutParams(rlp2);
		dispListBase.addView(dispListScroll);

		dispListRL = new RelativeLayout(appMain);
		dispListScroll.addView(dispListRL);
		
		dispListBase.addView(itemsViewFrame);
		dispListBase.addView(itemsViewArrow);
		
		//
		// add/init list views
		//
		
		float interval = 52.0f;
		Log.e("ITEMS VIEW", "buildSpecialItemGrid");
		// Rows run top to bottom as special at 0, expression, eyes, teeth and skin at 208 base
		// units; on a 480-pixel screen each step is 78 pixels. The log tags do not match the grids
		// built.
		itemYOffset = 0;
		buildSpecialItemGrid();
		Log.e("ITEMS VIEW", "buildEyesItemGrid");
		itemYOffset = screenWidth * interval * 1.0f / 320.0f;
		buildExpressionItemGrid();
		Log.e("ITEMS VIEW", "buildMouthItemGrid");
		itemYOffset = screenWidth * interval * 2.0f / 320.0f;
		buildEyesItemGrid();
		Log.e("ITEMS VIEW", "buildScarItemGrid");
		itemYOffset = screenWidth * interval * 3.0f / 320.0f;
		buildTeethItemGrid();
		Log.e("ITEMS VIEW", "buildSkinItemGrid");
		itemYOffset = screenWidth * interval * 4.0f / 320.0f;
		buildSkinItemGrid();
		Log.e("ITEMS VIEW", "buildSkinItemGrid end");

		// cal scroll length
		itemsGridScrollLength = (int)(screenWidth * interval * 4.0f / 320.0f) + (int)(50.0f * baserat) - (int)(itemGridHeight * 0.76f * baserat);
		
		// start timer
		startArrowTimer();		
	}
	
	private ArrowTimerTask arTask = null;
	private Timer arTimer = null;
	/**
	 * Alpha for the scroll hint arrow; the timer resets it to 180 on every tick, so it never fades
	 * gradually.
	 */
	private int itemsViewArrowAlpha = 180;
	/**
	 * Distance the rows can scroll. At 480 pixels wide: 312 + 75 - 261 = 126, with each term cast
	 * to int separately. The arrow timer hides the hint once scrollY exceeds (int)(126 * 0.95) =
	 * 119.
	 */
	private int itemsGridScrollLength = 0;

	/**
	 * Runs on the Timer's own thread, so all view access is posted to mHandler; the runnable
	 * rechecks for null because onPause may have cleared the views in between.
	 */
	class ArrowTimerTask extends TimerTask{
		@Override
		public void run() {
			itemsViewArrowAlpha = 180;
			
			mHandler.post(new Runnable(){
				public void run(){
					if(dispListScroll == null) return;
					if(itemsViewArrow != null){
						int yoff = dispListScroll.getScrollY();
						// Once the rows are scrolled to within 5% of the end, the arrow is hidden
						// and the timer stopped; it does not come back if the user scrolls up
						// again during this opening.
						if(yoff > (int)(itemsGridScrollLength * 0.95f)){
							int setalpha = 0;
							itemsViewArrow.setAlpha(setalpha);
							itemsViewArrow.setVisibility(View.INVISIBLE);
							stopArrowTimer();
						}
						else{
							int setalpha = itemsViewArrowAlpha;
							itemsViewArrow.setAlpha(setalpha);
						}
					}
				}
			});
		}
	}
	private void startArrowTimer(){
		arTask = new ArrowTimerTask();
		arTimer = new Timer(true);
		// Daemon timer, so it does not keep the process alive: first tick after 1000 ms, then
		// every 700 ms.
		arTimer.schedule(arTask, 1000, 700);
	}
	/**
	 * A second call finds arTimer null and only clears the fields; onPause relies on this being
	 * callable whether or not a timer is running.
	 */
	private void stopArrowTimer(){
		if(arTimer != null) arTimer.cancel();
		arTimer = null;
		arTask = null;
	}

	/**
	 * Needs the grid to have been built, since it dereferences the list views without null checks.
	 * It drops image references before removing the base, then frees each gallery's thumbnails
	 * using the same kind codes 0, 2, 6, 9 and 10 that initItemsBitmaps loaded.
	 */
	private void destroyItemsGrid(){
		dispListRL.removeAllViews();
		dispListScroll.removeAllViews();
		dispListRL = null;
		dispListBase.removeAllViews();
		dispListScroll = null;
		
		itemsViewFrame.setImageResource(0);
		itemsViewArrow.setImageResource(0);
		itemsViewFrame = null;
		itemsViewArrow = null;
		
		PartsSet.itemsView.removeView(dispListBase);
		
		deleteSkinItemGrid();
		deleteEyesItemGrid();
		deleteSpecialItemGrid();
		deleteExpressionItemGrid();
		deleteTeethItemGrid();
	}
	
	private void deleteSkinItemGrid(){
		PartsSet.deleteItemThumbImages(0, appMain);
	}
	private void deleteEyesItemGrid(){
		PartsSet.deleteItemThumbImages(2, appMain);
	}
	private void deleteSpecialItemGrid(){
		PartsSet.deleteItemThumbImages(6, appMain);
	}
	private void deleteExpressionItemGrid(){
		PartsSet.deleteItemThumbImages(9, appMain);
	}
	private void deleteTeethItemGrid(){
		PartsSet.deleteItemThumbImages(10, appMain);
	}

	/**
	 * True only when all five parts have reported; that also ends random mode.
	 */
	private boolean randomAllFinished(){
		boolean ret = randomSkinFinished && randomTeethFinished && randomEyesFinished && randomExpressionFinished && randomSpecialFinished;
		if(ret) onRandomProcess = false;
		return ret;
	}
	
	private boolean onRandomProcess = false;
	private boolean randomSkinFinished = false;
	private boolean randomEyesFinished = false;
	private boolean randomSpecialFinished = false;
	private boolean randomExpressionFinished = false;
	private boolean randomTeethFinished = false;

	/**
	 * Random mode makes each gallery's selection handler pass control to the next gallery instead
	 * of redrawing the preview.
	 */
	private void startRandomProcess(){
		onRandomProcess = true;
		randomSkinFinished = false;
		randomEyesFinished = false;
		randomSpecialFinished = false;
		randomTeethFinished = false;
		randomExpressionFinished = false;
	}
	
	/**
	 * Gallery positions chosen by goRandom, consumed one by one as each selection handler hands
	 * over to the next gallery.
	 */
	private int skinRndIndex = -1, eyesRndIndex = 0, spRndIndex = -1;
	private int expressionRndIndex = 0, teethRndIndex = 0;
	
	// picks new random items; the galleries are then selected one after another
	private void goRandom(){
		// Picks a new index for every part, then sets only the skin gallery. Skin's handler sets
		// teeth, teeth sets eyes, eyes sets expression and expression sets special, and
		// specialItemSelected redraws once and leaves random mode.
		startRandomProcess();
		int skinind = iviewSkinIndex, eyesind = iviewEyesIndex, spind = iviewSpIndex;
		int expind = iviewExpressionIndex, teeind = iviewTeethIndex;
		// Each loop repeats until the pick differs from the working index, so every part changes;
		// a kind needs at least two possible values for its loop to end. Skin and special draw
		// from -1 up to count - 1, so "none" can be chosen.
		while(skinind == iviewSkinIndex){
			skinind = ((int)(Math.random() * (float)(Const.ItemNumSkin + 1))) - 1; // -1 is for null
			if(skinind == Const.ItemNumSkin) skinind--; // when the answer is 1
		}
		skinRndIndex = getSkinItemGridSelectIndex(skinind);
		
		while(expind == iviewExpressionIndex){
			expind = (int)(Math.random() * (float)(Const.ItemNumExpression));
			if(expind == Const.ItemNumExpression) expind--; // when the answer is 1
		}
		expressionRndIndex = getExpressionItemGridSelectIndex(expind);
		
		while(teeind == iviewTeethIndex){
			teeind = (int)(Math.random() * (float)(Const.ItemNumTeeth));
			if(teeind == Const.ItemNumTeeth) teeind--; // when the answer is 1
		}
		teethRndIndex = getTeethItemGridSelectIndex(teeind);
		
		while(eyesind == iviewEyesIndex){
			eyesind = (int)(Math.random() * (float)(Const.ItemNumEyes));
			if(eyesind == Const.ItemNumEyes) eyesind--; // when the answer is 1
		}
		eyesRndIndex = getEyesItemGridSelectIndex(eyesind);
		
		while(spind == iviewSpIndex){
			spind = ((int)(Math.random() * (float)(Const.ItemNumSp + 1))) - 1; // -1 isfor null
			if(spind == Const.ItemNumSp) spind--; // when the answerIs 1
		}
		spRndIndex = getSpecialItemGridSelectIndex(spind);
	
		dispSkinGallery.setSelection(skinRndIndex);
	}
	
	// gallery positions start near 4194303 so that the endless galleries can scroll both ways
	private int getSkinItemGridSelectIndex(int itemindex){
		// Gallery positions map to cells by position modulo the cell count n. hmind is the cell at
		// the base position, so adding dstind - hmind lands on cell dstind. For n = 5, 4194303 % 5
		// = 3, and skin item 1 with a none cell (dstind 2) gives position 4194302, which is cell
		// 2.
		int hmind;
		int dstind;
		if(PartsSet.itemsViewSkinHasNone){
			hmind = 4194303 % (Const.ItemNumSkin + 1);
			dstind = itemindex + 1;
		}
		else{
			hmind = 4194303 % Const.ItemNumSkin;
			dstind = itemindex;
		}
		// With a none cell, cell 0 stands for -1 and item i sits in cell i + 1; the selection
		// handler undoes this with (position % n) - 1.
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;
	}
	private int getEyesItemGridSelectIndex(int itemindex){
		int hmind = 4194303 % Const.ItemNumEyes;
		int dstind;
		int gridindex = itemindex;
		// Item 0 keeps cell 0. The other inner eyes are placed in reverse, so if ItemNumEyesIn
		// were 4, item 1 would take cell 3 and item 3 cell 1. Outer eyes keep their own index as
		// cell number.
		if(gridindex == 0) gridindex = 0;
		else if(gridindex < Const.ItemNumEyesIn) gridindex = (Const.ItemNumEyesIn - gridindex);
		else gridindex = (Const.ItemNumEyesIn + (gridindex - Const.ItemNumEyesIn));
		dstind = gridindex;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;	
	}
	/**
	 * Expression and teeth galleries have no reordering, so cell number equals item index.
	 */
	private int getExpressionItemGridSelectIndex(int itemindex){
		int hmind = 4194303 % Const.ItemNumExpression;
		int dstind = itemindex;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;
	}
	private int getTeethItemGridSelectIndex(int itemindex){
		int hmind = 4194303 % Const.ItemNumTeeth;
		int dstind = itemindex;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;
	}
	
	private int getSpecialItemGridSelectIndex(int itemindex){
		int hmind = 4194303 % (Const.ItemNumSp + 1);
		int gridindex;
		// Cell 0 is none. Second-group items come next in reverse, with item ItemNumSp0 at cell
		// ItemNumSp1 and the last one at cell 1. First-group item i follows at cell ItemNumSp1 + i
		// + 1.
		if(itemindex >= Const.ItemNumSp0) gridindex = (Const.ItemNumSp1 - 1) - (itemindex - Const.ItemNumSp0) + 1;
		else if(itemindex >= 0) gridindex = Const.ItemNumSp1 + itemindex + 1;
		else gridindex = 0;
		int dstind = gridindex;
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		return setindex;
	}
	
	/**
	 * Runs on the background thread from onResume and loads thumbnails for all five kinds. View
	 * work is posted to the main thread: the galleries first, because setFaceImage and checkPrice
	 * follow them, then the loading dialog is removed.
	 */
	private void initItemsBitmaps(){
		PartsSet.initItemThumbImages(0, appMain);
		PartsSet.initItemThumbImages(2, appMain);
		PartsSet.initItemThumbImages(6, appMain);
		PartsSet.initItemThumbImages(10, appMain);
		PartsSet.initItemThumbImages(9, appMain);
		
		mHandler.post(new Runnable(){
			public void run(){
				buildItemsGrid();
				setFaceImage();
				checkPrice();
				appMain.removeDialog(307);
				// The one-time coin instruction dialog is shown on the first opening only, then
				// the flag is cleared.
				if(PartsSet.startupInstructionCoin){
					appMain.showDialog(438);
					PartsSet.startupInstructionCoin = false;
				}
			}
		});
	}
	
	private void skinItemSelected(int index){
		// While checkingPrice is true, user picks are ignored but a random pass can still go
		// through.
		if(checkingPrice && (!onRandomProcess)) return;
		iviewSkinIndex = index;
		randomSkinFinished = true;
		if(!onRandomProcess){
			reloadFaceParts();
			checkPrice();
			// -2 marks the pending pick as used, so the touch-up handler, which only reapplies
			// indices of -1 or higher, does not select it again.
			skinItemSavedIndex = -2;
		}
		else{
			skinItemSavedIndex = -2;
			dispTeethGallery.setSelection(teethRndIndex);
		}
	}

	/**
	 * Teeth and eyes picks with a marker price are handled first. If the matching PartsSet
	 * installed flag is set, the item is marked owned at once; if not, the install popup is raised
	 * but the selection still goes ahead.
	 */
	private void teethItemSelected(int index){
		if(checkingPrice && (!onRandomProcess)) return;
		
		int price = getPrice(10, index);
		if(price == 9999998){
			// Need to install AA
			if(!PartsSet.AppInstalledAlienAvatari){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				String k;
				// A negative index leaves before the working index is set, so the preview and
				// price are not updated for it.
				if(index < 0) return;
				k = "key.items.list.teeth" + index;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(10, index, appMain);
				PartsSet.updateItemThumbImage(10, index, appMain);
			}
		}
		else if(price == 9999995){
			// Need to install ZombieBooth
			if(!PartsSet.AppInstalledZombieBoothi){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				String k;
				if(index < 0) return;
				k = "key.items.list.teeth" + index;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(10, index, appMain);
				PartsSet.updateItemThumbImage(10, index, appMain);
			}
		}
		else if(price == 9999997){
			// Need to install VampireBooth
			if(!PartsSet.AppInstalledVampireBoothi){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				String k;
				if(index < 0) return;
				k = "key.items.list.teeth" + index;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(10, index, appMain);
				PartsSet.updateItemThumbImage(10, index, appMain);
			}
		}
		
		
		iviewTeethIndex = index;
		randomTeethFinished = true;
		if(!onRandomProcess){
			reloadFaceParts();
			checkPrice();
			teethItemSavedIndex = -2;
		}
		else{
			teethItemSavedIndex = -2;
			// In random mode the handler only hands over to the eyes gallery; the preview is
			// redrawn once at the end of the chain.
			dispEyesGallery.setSelection(eyesRndIndex);
		}
	}
	
	/**
	 * Same pattern as skin: the working index is set and then the chain passes to the special
	 * gallery.
	 */
	private void expressionItemSelected(int index){
		if(checkingPrice && (!onRandomProcess)) return;
		iviewExpressionIndex = index;
		randomExpressionFinished = true;
		if(!onRandomProcess){
			reloadFaceParts();
			checkPrice();
			expressionItemSavedIndex = -2;
		}
		else{
			expressionItemSavedIndex = -2;
			dispSpecialGallery.setSelection(spRndIndex);
		}
	}

	/**
	 * Click tracking: onItemClick records the tapped cell, and onItemSelected then applies a pick
	 * only when the selected cell matches it; any ACTION_MOVE clears the flag so drags use the
	 * saved-index path instead.
	 */
	private boolean skinClicked = false, eyesClicked = false, specialClicked = false;
	private boolean expressionClicked = false, teethClicked = false;
	private int skinClickedIndex = -1, eyesClickedIndex = -1, specialClickedIndex = -1;
	private int expressionClickedIndex = -1, teethClickedIndex = -1;
	
	// Skin
	private void buildSkinItemGrid(){
		// With a none cell, -1 is a valid pick and the touch-up test accepts -1, so the initial -1
		// is replaced by -2 to stop a plain tap selecting none.
		if(PartsSet.itemsViewSkinHasNone){
			skinItemSavedIndex = -2;
		}
		
		dispSkinGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int)itemYOffset;
		dispSkinGallery.setLayoutParams(rlp);
		dispSkinGallery.setAdapter(new ItemImageAdapter(appMain, this, 0, PartsSet.itemsViewSkinHasNone, false, 0));
		dispSkinGallery.setBackgroundColor(0xffe0e0e0);
		dispSkinGallery.setSpacing((int)(screenWidth * itemwspc / 320.0f));
		dispListRL.addView(dispSkinGallery);
		
		// Starts the gallery on the applied skin, found near the middle position so it can scroll
		// in both directions.
		int setindex = getSkinItemGridSelectIndex(iviewSkinIndex);
		dispSkinGallery.setSelection(setindex, false);
		
		// Selection callbacks fire only after a fling settles, not for every cell passed while it
		// moves.
		dispSkinGallery.setCallbackDuringFling(false);
		
		// OnItemSelectedListener
		dispSkinGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Computes the cell index from the position, used only to compare with a pending
			// click, and takes the item index to apply from the view's tag. While a finger is down
			// the pick is only saved, and the touch listener applies it on release.
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {				
				int index, elementnum;
				isDirty = true;
				if(PartsSet.itemsViewSkinHasNone){
					elementnum = Const.ItemNumSkin + 1;
					index = ((position + elementnum) % elementnum) - 1;
				}
				else{
					elementnum = Const.ItemNumSkin;
					index = (position + elementnum) % elementnum;
				}
				// Assumes the adapter sets an Integer tag on every item view; the tag, not the
				// position, decides which item is applied.
				int tagnum = ((Integer)v.getTag()).intValue();
				if(skinClicked){
					if(skinClickedIndex == index){
						skinClicked = false;
						skinItemSelected(tagnum);
					}
				}
				else{
					skinItemSavedIndex = tagnum;
					if(!skinItemTouching) skinItemSelected(tagnum);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// OnItemClickListener
		dispSkinGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int index, elementnum;
				if(PartsSet.itemsViewSkinHasNone){
					elementnum = Const.ItemNumSkin + 1;
					index = ((position + elementnum) % elementnum) - 1;
				}
				else{
					elementnum = Const.ItemNumSkin;
					index = (position + elementnum) % elementnum;
				}
				
                skinClicked = true;
                skinClickedIndex = index;
			}
		});

		// Tracks whether a finger is down so selections made mid-drag wait for release. Returning
		// false keeps the Gallery's own scrolling and selection working.
		dispSkinGallery.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_MOVE){
					skinClicked = false;
					skinItemTouching = true;
				}
				else if(action == MotionEvent.ACTION_DOWN){
					skinItemTouching = true;
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					skinItemTouching = false;
				}
				else if(MotionEvent.ACTION_UP == action){
					skinItemTouching = false;
					if(PartsSet.itemsViewSkinHasNone){
						// Saved indices of -2 mean nothing is pending; for skin with a none cell,
						// -1 is a real pick and passes this test.
						if(skinItemSavedIndex >= -1){
							skinItemSelected(skinItemSavedIndex);
						}
					}
					else if(skinItemSavedIndex >= 0){
						skinItemSelected(skinItemSavedIndex);
					}
				}
	            return false;
	        }
	    });
	}
	private boolean skinItemTouching = false, teethItemTouching = false;
	private boolean expressionItemTouching = false;
	/**
	 * -1 or -2 for nothing pending; each *ItemSelected call resets its field to -2 after applying.
	 */
	private int skinItemSavedIndex = -1, teethItemSavedIndex = -1, expressionItemSavedIndex = -1;
	
	private boolean mouthItemTouching = false;
	private int mouthItemSavedIndex = -2;
	private boolean eyesItemTouching = false;
	private int eyesItemSavedIndex = -2;
	private boolean scarItemTouching = false;
	private int scarItemSavedIndex = -2;
	private boolean specialItemTouching = false;
	private int specialItemSavedIndex = -2;
	
	private void buildTeethItemGrid(){
		dispTeethGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int)itemYOffset;
		dispTeethGallery.setLayoutParams(rlp);
		dispTeethGallery.setAdapter(new ItemImageAdapter(appMain, this, 10, false, false, 0));
		dispTeethGallery.setBackgroundColor(0xffe0e0e0);
		dispTeethGallery.setSpacing((int)(screenWidth * itemwspc / 320.0f));
		dispListRL.addView(dispTeethGallery);

		int setindex = getTeethItemGridSelectIndex(iviewTeethIndex);
		dispTeethGallery.setSelection(setindex, false);
		
		dispTeethGallery.setCallbackDuringFling(false);
		
		// OnItemSelectedListener
		dispTeethGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {				
				isDirty = true;
				int index, elementnum = Const.ItemNumTeeth;
				index = (position + elementnum) % elementnum;
				int tagnum = ((Integer)v.getTag()).intValue();
				Log.e("TEETH SELECTED", "index, tag : " + index + " " + tagnum);
				if(teethClicked){
					if(teethClickedIndex == index){
						teethClicked = false;
						teethItemSelected(tagnum);
					}
				}
				else{
					teethItemSavedIndex = tagnum;
					if(!teethItemTouching) teethItemSelected(tagnum);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// OnItemClickListener
		dispTeethGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int elementnum = Const.ItemNumTeeth;
				int index = (position + elementnum) % elementnum;
                teethClicked = true;
                teethClickedIndex = index;
			}
		});
		
		dispTeethGallery.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_MOVE){
					teethClicked = false;
					teethItemTouching = true;
				}
				else if(action == MotionEvent.ACTION_DOWN){
					teethItemTouching = true;
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					teethItemTouching = false;
				}
				else if(MotionEvent.ACTION_UP == action){
					teethItemTouching = false;
					// Teeth have no none cell, so only indices of 0 and above are applied on
					// release.
					if(teethItemSavedIndex >= 0){
						teethItemSelected(teethItemSavedIndex);
					}
				}
	            return false;
	        }
	    });
	}

	private void buildExpressionItemGrid(){
		dispExpressionGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int)itemYOffset;
		dispExpressionGallery.setLayoutParams(rlp);
		dispExpressionGallery.setAdapter(new ItemImageAdapter(appMain, this, 9, false, false, 0));
		dispExpressionGallery.setBackgroundColor(0xffe0e0e0);
		dispExpressionGallery.setSpacing((int)(screenWidth * itemwspc / 320.0f));
		dispListRL.addView(dispExpressionGallery);

		int setindex = getExpressionItemGridSelectIndex(iviewExpressionIndex);
		dispExpressionGallery.setSelection(setindex, false);
		
		dispExpressionGallery.setCallbackDuringFling(false);
		
		// OnItemSelectedListener
		dispExpressionGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				isDirty = true;
				int elementnum = Const.ItemNumExpression;
				int index = (position + elementnum) % elementnum;
				int tagnum = ((Integer)v.getTag()).intValue();
				if(expressionClicked){
					if(expressionClickedIndex == index){
						expressionClicked = false;
						expressionItemSelected(tagnum);
					}
				}
				else{
					expressionItemSavedIndex = tagnum;
					if(!expressionItemTouching) expressionItemSelected(tagnum);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// OnItemClickListener
		dispExpressionGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int elementnum = Const.ItemNumExpression;
				int index = (position + elementnum) % elementnum;
                expressionClicked = true;
                expressionClickedIndex = index;
			}
		});
		
		dispExpressionGallery.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_MOVE){
					expressionClicked = false;
					expressionItemTouching = true;
				}
				else if(action == MotionEvent.ACTION_DOWN){
					expressionItemTouching = true;
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					expressionItemTouching = false;
				}
				else if(MotionEvent.ACTION_UP == action){
					expressionItemTouching = false;
					if(expressionItemSavedIndex >= 0){
						expressionItemSelected(expressionItemSavedIndex);
					}
				}
	            return false;
	        }
	    });
	}
	
	private void eyesItemSelected(int index){
		if(checkingPrice && (!onRandomProcess)) return;
		// Unlike teeth, the working eyes index is set before the marker-price check, so it changes
		// even when the method later returns for a negative index.
		iviewEyesIndex = index;
		int price = getPrice(2, index);
		if(price == 9999998){
			// Need to install AA
			if(!PartsSet.AppInstalledAlienAvatari){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				String k;
				if(index < 0) return;
				// The marker branch always writes the inner-eyes key with the index as given and
				// status kind 4, whichever eyes group the index falls in.
				k = "key.items.list.eyes.in" + index;
				PartsSet.ItemsStatusList.put(k, price);

				PartsSet.updateItemsStatusListWithItemIndex(4, index, appMain);
				PartsSet.updateItemThumbImage(2, index, appMain);
			}
		}
		else if(price == 9999995){
			// Need to install ZombieBooth
			if(!PartsSet.AppInstalledZombieBoothi){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				String k;
				if(index < 0) return;
				k = "key.items.list.eyes.in" + index;
				PartsSet.ItemsStatusList.put(k, price);

				PartsSet.updateItemsStatusListWithItemIndex(4, index, appMain);
				PartsSet.updateItemThumbImage(2, index, appMain);
			}
		}
		else if(price == 9999997){
			// Need to install VampireBooth
			if(!PartsSet.AppInstalledVampireBoothi){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				String k;
				if(index < 0) return;
				k = "key.items.list.eyes.in" + index;
				PartsSet.ItemsStatusList.put(k, price);

				PartsSet.updateItemsStatusListWithItemIndex(4, index, appMain);
				PartsSet.updateItemThumbImage(2, index, appMain);
			}
		}
		
		
		randomEyesFinished = true;
		if(!onRandomProcess){
			reloadFaceParts();
			checkPrice();
			eyesItemSavedIndex = -2;
		}
		else{
			eyesItemSavedIndex = -2;
			// Continues the random chain with the expression gallery.
			dispExpressionGallery.setSelection(expressionRndIndex);
		}
	}

	private void buildEyesItemGrid(){
		dispEyesGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int)itemYOffset;
		dispEyesGallery.setLayoutParams(rlp);
		dispEyesGallery.setAdapter(new ItemImageAdapter(appMain, this, 2, false, true, 10));
		dispEyesGallery.setBackgroundColor(0xffe0e0e0);
		dispEyesGallery.setSpacing((int)(screenWidth * itemwspc / 320.0f));

		dispListRL.addView(dispEyesGallery);
		
		int setindex = getEyesItemGridSelectIndex(iviewEyesIndex);
		dispEyesGallery.setSelection(setindex, false);
		
		dispEyesGallery.setCallbackDuringFling(false);
		
		// OnItemSelectedListener
		dispEyesGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				int elementnum = Const.ItemNumEyes;
				int index = (position + elementnum) % elementnum;
				isDirty = true;
				int tagnum = ((Integer)v.getTag()).intValue();
				if(eyesClicked){
					if(eyesClickedIndex == index){
						eyesClicked = false;
						eyesItemSelected(tagnum);
					}
				}
				else{
					eyesItemSavedIndex = tagnum;
					if(!eyesItemTouching) eyesItemSelected(tagnum);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// OnItemClickListener
		dispEyesGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int elementnum = Const.ItemNumEyes;
				int index = (position + elementnum) % elementnum;
                Log.e("ITEM CLICK", "clicked index = " + index);
                eyesClicked = true;
                eyesClickedIndex = index;
			}
		});
		
		dispEyesGallery.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_MOVE){
					eyesClicked = false;
					eyesItemTouching = true;
				}
				else if(action == MotionEvent.ACTION_DOWN){
					eyesItemTouching = true;
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					eyesItemTouching = false;
				}
				else if(MotionEvent.ACTION_UP == action){
					eyesItemTouching = false;
					if(eyesItemSavedIndex >= 0){
						eyesItemSelected(eyesItemSavedIndex);
					}
				}
	            return false;
	        }
	    });
	}
	/**
	 * Selects cell 0, the none cell, near the base position, using the same arithmetic as
	 * getSpecialItemGridSelectIndex with a cell of 0.
	 */
	private void setSpecialItemNone(){
		int hmind = 4194303 % (Const.ItemNumSp + 1);
		int dstind = 0; // -1
		int diff = dstind - hmind;
		int setindex = 4194303 + diff;
		dispSpecialGallery.setSelection(setindex);
	}
	
	/**
	 * Last link of the random chain and also the normal handler for user picks. In both cases it
	 * redraws the preview, recomputes the price and ends random mode.
	 */
	private void specialItemSelected(int index){
		if(checkingPrice && (!onRandomProcess)) return;
		
		Log.e("ITEMSVIEW", "special item selected at index " + index);
		String k;
		int price;
		price = getPrice(6, index);
		if(price == 9999998){
			// Need to install AA
			if(!PartsSet.AppInstalledAlienAvatari){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				// Negative for first-group items, otherwise the offset within the second group.
				int sspindex = index - Const.ItemNumSp0;
				// First-group items are stored under sp0 with their own index, second-group items
				// under sp1 from the start of their group.
				k = sspindex < 0 ? "key.items.list.sp0" + index : "key.items.list.sp1" + sspindex;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(sspindex < 0 ? 7 : 8, sspindex < 0 ? index : sspindex, appMain);
				PartsSet.updateItemThumbImage(6, index, appMain);
			}
		}
		else if(price == 9999995){
			// Need to install ZombieBooth
			if(!PartsSet.AppInstalledZombieBoothi){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				int sspindex = index - Const.ItemNumSp0;
				k = sspindex < 0 ? "key.items.list.sp0" + index : "key.items.list.sp1" + sspindex;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(sspindex < 0 ? 7 : 8, sspindex < 0 ? index : sspindex, appMain);
				PartsSet.updateItemThumbImage(6, index, appMain);
			}
		}
		else if(price == 9999997){
			// Need to install VampireBooth
			if(!PartsSet.AppInstalledVampireBoothi){
				riseRequireInstallationView(price, 0);
			}
			else {
				price = 0;
				
				int sspindex = index - Const.ItemNumSp0;
				k = sspindex < 0 ? "key.items.list.sp0" + index : "key.items.list.sp1" + sspindex;
				PartsSet.ItemsStatusList.put(k, price);
				PartsSet.updateItemsStatusListWithItemIndex(sspindex < 0 ? 7 : 8, sspindex < 0 ? index : sspindex, appMain);
				PartsSet.updateItemThumbImage(6, index, appMain);
			}
		}
		
		iviewSpIndex = index;
		randomSpecialFinished = true;
		
		
		// Runs whether or not a random pass is active, so a random pass ends with one redraw and
		// one price update here.
		reloadFaceParts();
		checkPrice();
		onRandomProcess = false;
	
		specialItemSavedIndex = -2;
	}
	
	private void setViewPadding(View v){
		int p = 0;
		v.setPadding(p, p, p, p);
	}
	/**
	 * Builds a modal overlay asking whether to open the store page for the app that price
	 * requires. It stores price in currentPrice for the YES handler; mode is not read.
	 */
	private void riseRequireInstallationView(int price, int mode){
		// Only one popup at a time: a second request while one is showing does nothing.
		if(reqViewBase != null) return;
		// The grid is scrolled back to its top row so the popup lines up with the rows.
		if(dispListScroll != null) dispListScroll.fullScroll(View.FOCUS_UP);
		currentPrice = price;
		float basescale = 320.0f;
		float baserat = screenWidth / basescale;
		reqViewBase = new RelativeLayout(appMain);
		reqViewBase.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		reqViewBase.setBackgroundColor(0x80000000);

		reqViewBase.setEnabled(true);
		// The translucent backdrop consumes every touch, blocking the overlay below, and closes
		// the popup on any touch-up.
		reqViewBase.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	if(MotionEvent.ACTION_UP == event.getAction()){
	        		dismissRequireInstallationView();
	        	}
	            return true;
	        }			
		});
		
		reqViewPopup = new ImageView(appMain);
		RelativeLayout.LayoutParams rlpop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpop.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlpop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlpop.width = (int) (screenWidth);
		rlpop.height = (int) (screenWidth * 170.0f / 320.0f);
		// Popup height is 170 base units. At 480 pixels wide, height = 255 and bottomMargin =
		// (int)(214.5 * 1.5) - 255 = 321 - 255 = 66 pixels.
		rlpop.bottomMargin = (int) ((itemGridHeight + 57.5f - 72.0f) * baserat) - rlpop.height;
		reqViewPopup.setLayoutParams(rlpop);
		reqViewPopup.setImageResource(R.drawable.popup);
		reqViewBase.addView(reqViewPopup);
		
		RelativeLayout.LayoutParams rlbt0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlbt0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlbt0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlbt0.width = (int) (97.5 * baserat);
		rlbt0.height = (int) (46.5 * baserat);
		rlbt0.leftMargin = (int) (48.0f * baserat);
		// Buttons sit 24 base units above the popup's bottom edge: 66 + 36 = 102 pixels in the
		// 480-pixel example.
		rlbt0.bottomMargin = rlpop.bottomMargin + (int) (24.0f * baserat);
		reqYesBtn = new Button(appMain);
		reqYesBtn.setLayoutParams(rlbt0);
		reqYesBtn.setBackgroundResource(R.drawable.bt_red);
		setViewPadding(reqYesBtn);
		reqYesBtn.setText("YES");
		reqViewBase.addView(reqYesBtn);

		RelativeLayout.LayoutParams rlbt1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlbt1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlbt1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlbt1.width = (int) (97.5 * baserat);
		rlbt1.height = (int) (46.5 * baserat);
		rlbt1.rightMargin = (int) (48.0f * baserat);
		rlbt1.bottomMargin = rlpop.bottomMargin + (int) (24.0f * baserat);
		reqNoBtn = new Button(appMain);
		reqNoBtn.setLayoutParams(rlbt1);
		reqNoBtn.setBackgroundResource(R.drawable.bt);
		setViewPadding(reqNoBtn);
		reqNoBtn.setText("NO");
		reqViewBase.addView(reqNoBtn);

		// The popup is removed before the store intent starts. The page is chosen by currentPrice:
		// 9999998 and 9999995 each pick one app, and any other value the third.
		reqYesBtn.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN){
					reqYesBtn.setBackgroundResource(R.drawable.bt_red_on);
					setViewPadding(reqYesBtn);
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					reqYesBtn.setBackgroundResource(R.drawable.bt_red);
					setViewPadding(reqYesBtn);
				}
				else if(MotionEvent.ACTION_UP == action){
					reqYesBtn.setBackgroundResource(R.drawable.bt_red);
					setViewPadding(reqYesBtn);
	        	
	        		dismissRequireInstallationView();
	        	
		        	if(currentPrice == 9999998){
		        		gotoAppPageAA();
		        	}
		        	else if(currentPrice == 9999995){
		        		gotoAppPageZB();
		        	}
		        	else{
		        		gotoAppPageVB();
		        	}
				}
	        	return true;
	        }			
		});

		reqNoBtn.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN){
					reqNoBtn.setBackgroundResource(R.drawable.bt_red_on);
					setViewPadding(reqNoBtn);
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					reqNoBtn.setBackgroundResource(R.drawable.bt);
					setViewPadding(reqNoBtn);
				}
				else if(MotionEvent.ACTION_UP == action){
					reqNoBtn.setBackgroundResource(R.drawable.bt);
					setViewPadding(reqNoBtn);
				
		        	dismissRequireInstallationView();
				}
	        	return true;
	        }			
		});

		reqTxt = new TextView(appMain);
		RelativeLayout.LayoutParams rltxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rltxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rltxt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rltxt.width = (int) (0.8f * screenWidth);
		rltxt.height = (int) (0.35f * rlpop.height);
		// Message box above the buttons: 102 + 69 + 16 = 187 pixels in the 480-pixel example, with
		// a height of (int)(0.35 * 255) = 89.
		rltxt.bottomMargin = rlbt0.bottomMargin + rlbt0.height + (int) (11 * baserat);
		reqTxt.setLayoutParams(rltxt);
		reqViewBase.addView(reqTxt);
		reqTxt.setBackgroundColor(0x00000000);
		reqTxt.setTextColor(0xffffffff);
		reqTxt.setGravity(Gravity.CENTER_VERTICAL);
		int stringid;
		// Message choice follows the same three-way split as the YES handler, with any other
		// marker value getting the third message.
		if(price == 9999998){
			stringid = R.string.require_aa_msg;
		}
		else if(price == 9999995){
			stringid = R.string.require_zb_msg;
		}
		else stringid = R.string.require_vb_msg;
		reqTxt.setText(appMain.getResources().getString(stringid));
		
		RelativeLayout thiv = (RelativeLayout) appMain.findViewById(R.id.itemsview);
		thiv.addView(reqViewBase);
	}
	
	private void dismissRequireInstallationView(){
		if(reqViewBase != null){
			// Looks up the container through PartsSet.itemsView, so this must run before onPause
			// nulls it, which is the order onPause follows.
			RelativeLayout thiv = (RelativeLayout)PartsSet.itemsView.findViewById(R.id.itemsview);
			thiv.removeView(reqViewBase);
			reqViewBase.removeAllViews();
			reqViewBase = null;
			if(reqViewPopup != null){
				reqViewPopup.setImageResource(0);
				reqViewPopup = null;
			}
			if(reqYesBtn != null){
				reqYesBtn.setBackgroundResource(0);
				reqYesBtn = null;
			}
			if(reqNoBtn != null){
				reqNoBtn.setBackgroundResource(0);
				reqNoBtn = null;
			}
			if(reqTxt != null){
				reqTxt.setText("");
				reqTxt = null;
			}
		}
	}
	
	
	private Gallery dispSkinGallery = null, dispTeethGallery = null, dispExpressionGallery = null, dispEyesGallery = null, dispSpecialGallery = null;
	
	// Special
	private void buildSpecialItemGrid(){
		// Same wiring as the skin gallery with a none cell; special is the top row and the end of
		// the random chain.
		dispSpecialGallery = new Gallery(appMain);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		rlp.topMargin = (int)itemYOffset;
		dispSpecialGallery.setLayoutParams(rlp);
		
		dispSpecialGallery.setBackgroundColor(0xffe0e0e0);
		dispSpecialGallery.setSpacing((int)(screenWidth * itemwspc / 320.0f));
		
		dispSpecialGallery.setAdapter(new ItemImageAdapter(appMain, this, 6, true, true, 10));
		dispListRL.addView(dispSpecialGallery);

		int setindex = getSpecialItemGridSelectIndex(iviewSpIndex);
		dispSpecialGallery.setSelection(setindex, false);
		
		dispSpecialGallery.setCallbackDuringFling(false);
		
		// OnItemSelectedListener
		dispSpecialGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				int index, elementnum = Const.ItemNumSp + 1;
				// Cell 0 maps to -1, meaning no special item.
				index = ((position + elementnum) % elementnum) - 1;
				isDirty = true;
				int tagnum = ((Integer)v.getTag()).intValue();
				if(specialClicked){
					if(specialClickedIndex == index){
						specialClicked = false;
						specialItemSelected(tagnum);
					}
				}
				else{
					specialItemSavedIndex = tagnum;
					if(!specialItemTouching) specialItemSelected(tagnum);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// OnItemClickListener
		dispSpecialGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int elementnum = Const.ItemNumSp + 1;
				int index = ((position + elementnum) % elementnum) - 1;
        		Log.e("ITEM CLICK", "clicked index = " + index);
                specialClicked = true;
                specialClickedIndex = index;
			}
		});
		
		dispSpecialGallery.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				if(action == MotionEvent.ACTION_MOVE){
					specialClicked = false;
					specialItemTouching = true;
				}
				else if(action == MotionEvent.ACTION_DOWN){
					specialItemTouching = true;
				}
				else if(MotionEvent.ACTION_CANCEL == action){
					specialItemTouching = false;
				}
				else if(MotionEvent.ACTION_UP == action){
					specialItemTouching = false;
					// As with skin, -1 is a valid pick here, and -2 means nothing is pending.
					if(specialItemSavedIndex >= -1){
						specialItemSelected(specialItemSavedIndex);
					}
				}
	            return false;
	        }
	    });
	}
	
	/**
	 * Blocks user picks in every *ItemSelected handler while true; destroyItemDetailView resets
	 * it.
	 */
	private boolean checkingPrice = false;
	/**
	 * Totals prices only for parts whose working index differs from the applied one, so unchanged
	 * parts cost nothing. Marker prices are left out of the total and shown as one extra line
	 * naming the required app. diff_cost_on and diff_cost_off are both 0, so they add nothing.
	 */
	private void checkPrice(){
		int allprice = 0, diff_cost_on = 0, diff_cost_off = 0;
		// Skin and expression prices are added as returned by getPrice, without the marker
		// filtering used below.
		if(iviewSkinIndex != currentSkinIndex){
			allprice += diff_cost_on;
			allprice += getPrice(0, iviewSkinIndex) + 0;
		}
		if(iviewExpressionIndex != currentExpressionIndex){
			allprice += diff_cost_on;
			allprice += getPrice(9, iviewExpressionIndex);
		}
		int teesspprice = 0;
		boolean teessp_hit = false;
		if(iviewTeethIndex != currentTeethIndex){
			allprice += diff_cost_on;
			int price = getPrice(10, iviewTeethIndex);
			// Teeth and eyes treat 9999995 and above as a marker, while special uses 9999990 and
			// above.
			if(price >= 9999995){
				teessp_hit = true;
				teesspprice = price;
				price = 0;
			}
			allprice += price;
		}
		int eyebasesspprice = 0;
		boolean eyebasessp_hit = false;
		if(iviewEyesIndex != currentEyesIndex){
			if(iviewEyesIndex < 0){
				allprice += diff_cost_off;
			}
			else{
				allprice += diff_cost_on;
				int price = getPrice(2, iviewEyesIndex);
				if(price >= 9999995){
					eyebasessp_hit = true;
					eyebasesspprice = price;
					price = 0;
				}
				allprice += price;
			}
		}

		int sspprice = 0;
		boolean ssp_hit = false;
		if(iviewSpIndex != currentSpIndex){
			if(iviewSpIndex < 0){
				allprice += diff_cost_off;
			}
			else{
				allprice += diff_cost_on;
				int price = getPrice(6, iviewSpIndex);
				// Example: skin changed to a 100-coin item and special changed to a marked item
				// gives a total of 100 and a second line naming that app.
				if(price >= 9999990){
					ssp_hit = true;
					sspprice = price;
					price = 0;
				}
				allprice += price;
			}
		}
		
		currentPriceAll = allprice;
		String btnstr = "" + appMain.getResources().getString(R.string.price_colon) + currentPriceAll; 
		// Only one app line is shown, taken in the order special, teeth, eyes.
		if(ssp_hit){
			btnstr += "\n+ ";
			if(sspprice == 9999998){
				btnstr += "AlienAvatar";
			}
			else if(sspprice == 9999995){
				btnstr += "ZombieBooth";
			}
			else{
				btnstr += "VampireBooth";
			}
		}
		else if(teessp_hit){
			btnstr += "\n+ ";
			if(teesspprice == 9999998){
				btnstr += "AlienAvatar";
			}
			else if(teesspprice == 9999995){
				btnstr += "ZombieBooth";
			}
			else{
				btnstr += "VampireBooth";
			}
		}
		else if(eyebasessp_hit){
			btnstr += "\n+ ";
			if(eyebasesspprice == 9999998){
				btnstr += "AlienAvatar";
			}
			else if(eyebasesspprice == 9999995){
				btnstr += "ZombieBooth";
			}
			else{
				btnstr += "VampireBooth";
			}
		}
		// The coin label is refreshed too, so it follows purchases that checkPrice runs after.
		PartsSet.itemsViewPriceText.setText(btnstr);
		PartsSet.itemsViewCoinsNumText.setText("" + PartsSet.Coins);
	}

	/**
	 * Public so code outside this class can refresh the label after the coin count changes.
	 */
	public void updateCoinsLabel(){
		PartsSet.itemsViewCoinsNumText.setText("" + PartsSet.Coins);
	}
	
	/**
	 * Kind codes: 0 skin, 9 expression, 10 teeth, 2 eyes split at ItemNumEyesIn, 4 inner eyes, 3
	 * outer eyes, 6 special split at ItemNumSp0. Any other kind returns 0.
	 */
	private int getPrice(int itemkind, int itemindex){
		int price = 0;
		String k;
		// A negative index means none, which always costs 0.
		if(itemindex < 0) return 0;
		if      (itemkind == 0) k = "key.items.list.sk" + itemindex;
		else if (9 == itemkind) k = "key.items.list.expression" + itemindex;
		else if(10 == itemkind) k = "key.items.list.teeth" + itemindex;
		else if( 2 == itemkind) {
			if(itemindex < Const.ItemNumEyesIn)
				k = "key.items.list.eyes.in" + itemindex; // ***** it's in-out again
			else
				k = "key.items.list.eyes.out" + (itemindex - Const.ItemNumEyesIn);
		}
		else if( 4 == itemkind) k = "key.items.list.eyes.in" + itemindex;
		else if( 3 == itemkind) k = "key.items.list.eyes.out" + itemindex;
		else if( 6 == itemkind) {
			if(itemindex < Const.ItemNumSp0)
				k = "key.items.list.sp0" + itemindex;
			else
				k = "key.items.list.sp1" + (itemindex - Const.ItemNumSp0);
		}
		else return 0;
		price = PartsSet.ItemsStatusList.get(k);
		// Owned items are stored as 0, and anything non-positive is reported as free.
		if(price <= 0) price = 0;
		return price;
	}
	
	/**
	 * currentPrice is set when the install popup opens and read by its YES button; currentPriceAll
	 * is set by checkPrice and read when confirming and charging.
	 */
	public int currentPrice = 0;
	public int currentPriceAll = 0;
	
	private void doReturnForDelete(){
	}
	
	/**
	 * Install-popup views, all null while no popup is showing; riseRequireInstallationView checks
	 * reqViewBase to allow only one popup.
	 */
	private RelativeLayout reqViewBase = null;
	private ImageView reqViewPopup = null;
	private Button reqYesBtn = null;
	private Button reqNoBtn = null;
	private TextView reqTxt = null;

	// inter-application communication
	
	private void gotoAppPageAA(){
		// Opens a store details page for one package through an ACTION_VIEW intent; if no app
		// handles the URI, startActivity throws ActivityNotFoundException, which is not caught
		// here.
		String urlstr =  "market://details?id=com.velvavan.PhotoAvatarAU";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	private void gotoAppPageHB(){
		String urlstr =  "market://details?id=com.velvavan.HauntedFace";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	private void gotoAppPageZB(){
		String urlstr =  "market://details?id=com.velvavan.ZombieBooth";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}
	private void gotoAppPageVB(){
		String urlstr =  "market://details?id=com.velvavan.VampireBooth";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
		appMain.startActivity(bintent);
	}

	/**
	 * Implemented in native code; calling either one throws UnsatisfiedLinkError unless a native
	 * library providing them has been loaded.
	 */
	public static native void nativeGetFacePartsImages(int sk, int te, int ei, int eo, int ex, int sp, String hg, String ei2, String eo2, String sp2, String te2, String fa, float[] scs, float[] offs, byte[] skin, byte[] teeth, byte[] eyeIn, byte[] spData);
	public static native void nativeMakeFaceImageForItems(byte[] data, int size);
}
