/*
 * Builds a full-screen purchase screen for one of two item kinds, chosen by IAP_Type: coins (four
 * rows) or spirits (three rows). Both kinds use one inflated layout, attached to a different
 * container of the host activity. The constructor runs onCreate, which inflates, attaches and
 * measures the screen, then onResume, which leads through initView to the kind-specific builder;
 * each builder first calls initViewComm to look up the shared views into static PartsSet fields.
 * Sizes are in units of a 320-wide design, scaled by baserat. Row buttons pass their index to the
 * host's purchase methods on touch-up, and the back button calls dismiss, which detaches the
 * screen and returns the host to its previous view.
 */
package com.velvavan.HauntedFaceFree;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GPIAP {
	public static final String TAG = "GPIAP";
	// -----------------------------------------------
	// -----------------------------------------------
	private Handler           mHandler   = new Handler();
	// 0: coins, otherwise spirits
	public  int               IAP_Type   = 0;
	private boolean           viewInitialized = false;

	// -----------------------------------------------
	// -----------------------------------------------
	private int    itemListNum;
	private float  screenWidth;
	private float  screenHeight;
	/**
	 * Width of the design space in which every size and margin in this class is expressed.
	 */
	private float  basescale;
	/**
	 * Pixels per design unit, screenWidth / 320; a 720-pixel-wide screen gives 2.25, so a 16-unit
	 * margin becomes 36 pixels.
	 */
	private float  baserat;


	// -----------------------------------------------
	// -----------------------------------------------
	private AppMain      appMain = null;
	/**
	 * Reset to 0 each time the screen is created; nothing else in this class reads or changes it.
	 */
	public int back_pressed_num=0;

	// -----------------------------------------------
	// -----------------------------------------------
	public GPIAP(AppMain app, int gpiap_type) {
		appMain = app;

		// IAP_Type is stored before onCreate runs, because onCreate, and later onPause, pick the
		// container and the content by it. Changing it after construction would make onPause
		// remove the view from the wrong container.
		IAP_Type = gpiap_type;
		onCreate();
	}
	
	/**
	 * Detaches the screen, clears the host's onPurchaseProcess flag and switches the host back to
	 * the item view (coins) or the start view (spirits). onPause runs first because it removes the
	 * view through PartsSet.GPIAPview before PartsSet.releaseGPIAP is called.
	 */
	public void dismiss() {
		onPause();
		// update onPurchaseProcess
		appMain.onPurchaseProcess = false;
		
		// view change
		if(IAP_Type == 0) appMain.swtCoinToItem();
		else              appMain.swtVirusToStart();
		
	}
	
	

	public void onCreate() {


		PartsSet.currIntent = 17;
		back_pressed_num=0;


		// Inflated with no parent, so the layout parameters are set explicitly below once the view
		// has been added.
		PartsSet.GPIAPview = (RelativeLayout)appMain.getLayoutInflater().inflate(R.layout.coins, null);

		// ----------------------------------
		if(IAP_Type == 0) {
			// Coins attach to dispbase and spirits to start; onPause removes the view from the
			// same container by the same test, so the two branches must stay in step.
			RelativeLayout dispbase = (RelativeLayout)appMain.findViewById(R.id.dispbase);
			dispbase.addView(PartsSet.GPIAPview);
		}
		else {
			RelativeLayout dispbase = (RelativeLayout)appMain.findViewById(R.id.start);
			dispbase.addView(PartsSet.GPIAPview);
		}
		PartsSet.GPIAPview.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT));
		// A clickable root consumes touches that land on empty parts of the screen, so they do not
		// reach the views underneath it.
		PartsSet.GPIAPview.setClickable(true);

		Display d = appMain.getWindowManager().getDefaultDisplay();
	    screenWidth  = d.getWidth();
	    screenHeight = d.getHeight();
		basescale = 320f;
		// Only the width is used for scaling; a 1080-pixel-wide display gives baserat 3.375.
		baserat = screenWidth / basescale;

		// The view setup comes last because initViewComm finds children through
		// appMain.findViewById. That search only reaches views already in the activity's
		// hierarchy, and it also needs screenWidth and baserat.
		onResume();
	}
	
	/**
	 * Chooses the container by the same IAP_Type test as onCreate, then releases the shared
	 * PartsSet references.
	 */
	protected void onPause() {
		if (IAP_Type == 0) {
			RelativeLayout dispbase = (RelativeLayout)appMain.findViewById(R.id.dispbase);
			dispbase.removeView(PartsSet.GPIAPview);
		}
		else {
			RelativeLayout dispbase = (RelativeLayout)appMain.findViewById(R.id.start);
			dispbase.removeView(PartsSet.GPIAPview);
		}

		PartsSet.releaseGPIAP();
	}

	protected void onResume() {
		// Each call rebuilds every layout parameter, listener and text of the screen from scratch.
		initView();
	}

	// -----------------------------------------------
	// -----------------------------------------------
	private void initView() {
		viewInitialized = true;
		if (IAP_Type == 0) initViewCoins();
		else               initViewVirus();
	}
	/**
	 * Refreshes the balance shown in the header: the coin count for coins, otherwise "Infinity"
	 * when spirits are unlimited or the spirit count. The null check lets callers use it safely
	 * before initViewComm has assigned the text view.
	 */
	public void updateCoinsSumText() {
		if(PartsSet.GPIAPcoinSumText!=null) {
			if(IAP_Type == 0) {
				PartsSet.GPIAPcoinSumText.setText("" + PartsSet.Coins );
			}
			else {
				if (PartsSet.VirusInfinite) {
					PartsSet.GPIAPcoinSumText.setText("Infinity");
				}
				else {
					PartsSet.GPIAPcoinSumText.setText("" + PartsSet.Virus );
				}
			}
		}
	}
	/**
	 * Each background change is followed by this call, because setting a background drawable can
	 * apply that drawable's own padding and shift the price text inside the button.
	 */
	private void setButtonPadding(View v) {
		v.setPadding(0, 0, 0, 0);
	}
	private void initViewCoins() {
		// Set before initViewComm so that its lookup loop covers all four rows.
		itemListNum = 4;
		initViewComm();

		//------------------------------
		float offy       = 74f;
		float itemwidth  = 302f;
		float itemheight = 72.5f;
		float spcy       = 14f;
		float txtrightmargin = 106f;
		float btnrightmargin = 16f;

		PartsSet.GPIAPcoinIcon.setImageResource(R.drawable.icon_coin);

		Resources rsrc = appMain.getResources();
		// Icons and labels are indexed by row, so each array needs at least itemListNum entries.
		int[]    coiniconindices  = {R.drawable.coin01,
											 R.drawable.coin02,
				 							 R.drawable.coin03,
											 R.drawable.coin04};
		String[] txtstrs  = {rsrc.getString(R.string.coin_num_2400),
										 rsrc.getString(R.string.coin_num_5500),
				 						 rsrc.getString(R.string.coin_num_12000),
										 rsrc.getString(R.string.coin_num_32000)};
		PartsSet.GPIAPtitle.setText(rsrc.getString(R.string.coinview_title));

		//------------------------------
		for (int i=0; i<itemListNum; i++) {
			RelativeLayout coin = PartsSet.GPIAPlistItem[i];
			ImageView   icon = PartsSet.GPIAPlistItemIcon[i];
			TextView  txtv = PartsSet.GPIAPlistItemName[i];
			Button      btn = PartsSet.GPIAPlistItemBtn[i];

			// ----------------------------------
			icon.setImageResource(coiniconindices[i]);

			ImageView  noad = PartsSet.GPIAPlistItemNoAd[i];// no-ad badge


			// ----------------------------------
			RelativeLayout.LayoutParams rlt = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlt.addRule(RelativeLayout.CENTER_VERTICAL);
			rlt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// A 106-unit right margin clears the price button, which sits 16 units from the right
			// edge and is 80 units wide (96 units), leaving a 10-unit gap.
			rlt.rightMargin = (int)(txtrightmargin * baserat);
			txtv.setLayoutParams(rlt);

			// ----------------------------------
			txtv.setText(txtstrs[i]);
			txtv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			// ----------------------------------
			RelativeLayout.LayoutParams rlb = 
				PartsSet.getRLLParams(80f, 46f, basescale, screenWidth);
			rlb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlb.addRule(RelativeLayout.CENTER_VERTICAL);
			rlb.rightMargin = (int)(btnrightmargin * baserat);
			btn.setLayoutParams(rlb);

			// The row index travels in the tag, and the shared listener reads it back instead of
			// capturing the loop variable.
			btn.setTag(Integer.valueOf(i));
			btn.setText(PartsSet.itemPrice_Coins[i]);
			// A press shows the highlighted background; cancel restores it; release restores it
			// and starts the purchase. Returning false lets the Button's own touch handling run,
			// and because a Button is clickable that handling keeps the gesture, so UP and CANCEL
			// still arrive here.
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					int index = ((Integer)v.getTag()).intValue();
					
					if (action == MotionEvent.ACTION_DOWN) {
						PartsSet.GPIAPlistItemBtn[index].setBackgroundResource(R.drawable.bt_red_on);
						setButtonPadding(PartsSet.GPIAPlistItemBtn[index]);
					} else if (MotionEvent.ACTION_CANCEL == action) {
						PartsSet.GPIAPlistItemBtn[index].setBackgroundResource(R.drawable.bt);
						setButtonPadding(PartsSet.GPIAPlistItemBtn[index]);
					}
					else if (MotionEvent.ACTION_UP  == action) {
						PartsSet.GPIAPlistItemBtn[index].setBackgroundResource(R.drawable.bt);
						setButtonPadding(PartsSet.GPIAPlistItemBtn[index]);
						purchaseCoins(index);
					}
					return false;
				}
			});
			

			// ----------------------------------
			float iconsize;
			
			// The icon grows with the row: half the row height (36.25 units) is scaled by 0.90,
			// 1.10, 1.25 or 1.50, giving 32.6, 39.9, 45.3 and 54.4 units for rows 0 to 3.
			if (i==0)      iconsize = itemheight* 0.5f * 0.90f;
			else if (i==1) iconsize = itemheight* 0.5f * 1.10f;
			else if (i==2) iconsize = itemheight* 0.5f * 1.25f;
			else           iconsize = itemheight* 0.5f * 1.50f;


			// The left margin centres each icon on x = 60 units whatever its size; row 0 gets 60 -
			// 16.3 = 43.7 units.
			float iconlm = 60f - 0.5f*iconsize;
			RelativeLayout.LayoutParams rlic = 
				PartsSet.getRLLParams(iconsize, iconsize, 320f, screenWidth);
			rlic.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlic.addRule(RelativeLayout.CENTER_VERTICAL);
			rlic.leftMargin = (int)(iconlm * baserat);
			icon.setLayoutParams(rlic);

			// ----------------------------------
			// make it in the right position
			RelativeLayout.LayoutParams rlna = 
				PartsSet.getRLLParams(itemheight*0.75f, itemheight*0.75f, 320f, screenWidth);
			rlna.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlna.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlna.leftMargin = (int)(0f * baserat);
			rlna.topMargin  = (int)(0f * baserat);
			noad.setLayoutParams(rlna);

			// ----------------------------------
			RelativeLayout.LayoutParams rl = 
				PartsSet.getRLLParams(itemwidth, itemheight, basescale, screenWidth);
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Rows are stacked below a 74-unit header at a pitch of 72.5 + 14 = 86.5 units. Row 3
			// starts at 74 + 259.5 = 333.5 units, which is 750 pixels when baserat is 2.25.
			rl.topMargin = (int)((offy + (itemheight+spcy)*i)*baserat);
			coin.setLayoutParams(rl);
		}
	}


	private void initViewVirus() {
		itemListNum = 3;
		initViewComm();

		// The layout always has four rows, and spirits use only three. INVISIBLE hides the fourth
		// row but keeps its space, and the screen is inflated fresh on each creation, so the
		// hidden state never carries over to a coins screen.
		PartsSet.GPIAPlistItem[3].setVisibility(RelativeLayout.INVISIBLE);

		//------------------------------
		float offy       = 74f;
		float itemwidth  = 302f;
		float itemheight = 72.5f;
		float spcy       = 14f;
		float txtrightmargin = 106f;
		float btnrightmargin = 16f;

		PartsSet.GPIAPcoinIcon.setImageResource(R.drawable.spirits);

		Resources rsrc = appMain.getResources();
		int[]    coiniconindices  = {R.drawable.spirits10, 
									        R.drawable.spirits30, 
									        R.drawable.spirits_infini};
		String[] txtstrs  = {rsrc.getString(R.string.spirits_num_10), 
				                 rsrc.getString(R.string.spirits_num_30), 
				                 rsrc.getString(R.string.spirits_infinite)};
		PartsSet.GPIAPtitle.setText(rsrc.getString(R.string.spiritsview_title));

		//------------------------------
		for (int i=0; i<itemListNum; i++) {
			RelativeLayout coin = PartsSet.GPIAPlistItem[i];
			ImageView   icon = PartsSet.GPIAPlistItemIcon[i];
			ImageView   noad = PartsSet.GPIAPlistItemNoAd[i];
			TextView  txtv = PartsSet.GPIAPlistItemName[i];
			Button      btn = PartsSet.GPIAPlistItemBtn[i];


			// ----------------------------------
			icon.setImageResource(coiniconindices[i]);

			// ----------------------------------
			RelativeLayout.LayoutParams rlt = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlt.addRule(RelativeLayout.CENTER_VERTICAL);
			rlt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlt.rightMargin = (int)(txtrightmargin * baserat);
			txtv.setLayoutParams(rlt);


			// ----------------------------------
			txtv.setText(txtstrs[i]);

			// ----------------------------------
			RelativeLayout.LayoutParams rlb = 
				PartsSet.getRLLParams(80f, 46f, basescale, screenWidth);
			rlb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlb.addRule(RelativeLayout.CENTER_VERTICAL);
			rlb.rightMargin = (int)(btnrightmargin * baserat);
			btn.setLayoutParams(rlb);

			btn.setTag(Integer.valueOf(i));
			btn.setText(PartsSet.itemPrice_Spirits[i]);
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					int index = ((Integer)v.getTag()).intValue();
					
					if (action == MotionEvent.ACTION_DOWN) {
						PartsSet.GPIAPlistItemBtn[index].setBackgroundResource(R.drawable.bt_red_on);
						setButtonPadding(PartsSet.GPIAPlistItemBtn[index]);
					} else if (MotionEvent.ACTION_CANCEL == action) {
						PartsSet.GPIAPlistItemBtn[index].setBackgroundResource(R.drawable.bt);
						setButtonPadding(PartsSet.GPIAPlistItemBtn[index]);
					}
					else if (MotionEvent.ACTION_UP  == action) {
						PartsSet.GPIAPlistItemBtn[index].setBackgroundResource(R.drawable.bt);
						setButtonPadding(PartsSet.GPIAPlistItemBtn[index]);
						purchaseVirus(index);
					}
					return false;
				}
			});
			
			// ----------------------------------
			RelativeLayout.LayoutParams rlic = 
				PartsSet.getRLLParams(itemheight*0.75f, itemheight*0.75f, 320f, screenWidth);
			rlic.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlic.addRule(RelativeLayout.CENTER_VERTICAL);
			// Unlike the coin icons, all spirit icons share one size (0.75 of the row height) and
			// one 38-unit left margin.
			rlic.leftMargin = (int)(38f * baserat);
			icon.setLayoutParams(rlic);
			
			// ----------------------------------
			// make it in the right position
			RelativeLayout.LayoutParams rlna = 
				PartsSet.getRLLParams(itemheight*0.75f, itemheight*0.75f, 320f, screenWidth);
			rlna.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlna.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlna.leftMargin = (int)(0f * baserat);
			rlna.topMargin  = (int)(0f * baserat);
			noad.setLayoutParams(rlna);

			// ----------------------------------
			RelativeLayout.LayoutParams rl = 
				PartsSet.getRLLParams(itemwidth, itemheight, basescale, screenWidth);
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl.topMargin = (int)((offy + (itemheight+spcy)*i)*baserat);
			coin.setLayoutParams(rl);
		}
	}



	/**
	 * Looks up the header and row views into static PartsSet slots and lays out the header. The
	 * kind-specific builders then rely on these slots being filled, so this method must run first.
	 */
	private void initViewComm() {
		
		// The screen background is fitted to the full screen height.
		Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.coins_);

		PartsSet.GPIAPtopbar = 
			(RelativeLayout)appMain.findViewById(R.id.coins_topbar);

		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, 50*baserat, R.id.coins_topbar);


		// ----------------------------------
		PartsSet.GPIAPbackBtn =
			(Button)appMain.findViewById(R.id.coins_backbtn);
		PartsSet.GPIAPbackBtn.setBackgroundResource(R.drawable.bt_back);

		// ----------------------------------
		PartsSet.GPIAPtitle   =
			(TextView)appMain.findViewById(R.id.coins_title);

		// ----------------------------------
		PartsSet.GPIAPcoinSumBase = 
			(RelativeLayout)appMain.findViewById(R.id.coins_sum_base);

    // ----------------------------------
		PartsSet.GPIAPcoinSumBg = 
			(ImageView)appMain.findViewById(R.id.coins_sum_bg);
		PartsSet.GPIAPcoinSumBg.setImageResource(R.drawable.coin_bg);
		
		// ----------------------------------
		PartsSet.GPIAPcoinIcon = 
			(ImageView)appMain.findViewById(R.id.coins_icon);

		// ----------------------------------
		PartsSet.GPIAPcoinSumText = 
			(TextView)appMain.findViewById(R.id.coins_sum_text);

		// ----------------------------------
		PartsSet.GPIAPlistItem[ 0] = 
			(RelativeLayout)appMain.findViewById(R.id.coin_item1);
		PartsSet.GPIAPlistItem[ 1] = 
			(RelativeLayout)appMain.findViewById(R.id.coin_item2);
		PartsSet.GPIAPlistItem[ 2] = 
			(RelativeLayout)appMain.findViewById(R.id.coin_item3);
		PartsSet.GPIAPlistItem[ 3] = 
			(RelativeLayout)appMain.findViewById(R.id.coin_item4);

		// ----------------------------------
		String noad_path = Const.workDir + appMain.getResources().getString(R.string.noad_img);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded; the
        // badges then receive a null bitmap and show no image.
        Bitmap noad_bmp  = BitmapFactory.decodeFile(noad_path);
		// Only the first itemListNum rows are looked up, so in spirits mode the row-3 entries of
		// the PartsSet arrays are not refreshed here.
		for (int i=0; i<itemListNum; i++) {
			// ----------------------------------
			PartsSet.GPIAPlistItemBg[ i] = 
				(ImageView)PartsSet.GPIAPlistItem[i].findViewById(R.id.coin_list_item_bg);
			PartsSet.GPIAPlistItemBg[ i].setImageResource(R.drawable.textbox_bg);

			// ----------------------------------
			PartsSet.GPIAPlistItemIcon[ i] = 
				(ImageView)PartsSet.GPIAPlistItem[i].findViewById(R.id.coin_list_coin_icon);
			
			// ----------------------------------
			PartsSet.GPIAPlistItemName[ i] = 
				(TextView)PartsSet.GPIAPlistItem[i].findViewById(R.id.coin_list_coin_price);

			// ----------------------------------
			PartsSet.GPIAPlistItemBtn[  i] = 
				(Button)PartsSet.GPIAPlistItem[i].findViewById(R.id.coin_list_button);
			PartsSet.GPIAPlistItemBtn[  i].setBackgroundResource(R.drawable.bt);
			setButtonPadding(PartsSet.GPIAPlistItemBtn[i]);
			
			// ----------------------------------
			PartsSet.GPIAPlistItemNoAd[  i] = 
				(ImageView)PartsSet.GPIAPlistItem[i].findViewById(R.id.coin_list_no_ad);
			PartsSet.GPIAPlistItemNoAd[  i].setImageBitmap(noad_bmp);
            
			// A fully transparent background lets the row background show around the badge bitmap.
			PartsSet.GPIAPlistItemNoAd[  i].setBackgroundColor(0x00000000);
		}

		// ----------------------------------
		RelativeLayout.LayoutParams lptb =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lptb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lptb.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The top bar spans the full screen width and is 44 units high, for example 99 pixels when
		// baserat is 2.25.
		lptb.width = (int)screenWidth;
		lptb.height = (int)(44 * baserat);
		PartsSet.GPIAPtopbar.setLayoutParams(lptb);

		// ----------------------------------
		RelativeLayout.LayoutParams lpbb =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpbb.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpbb.addRule(RelativeLayout.CENTER_VERTICAL);
		lpbb.width = (int)(50 * baserat);
		lpbb.height = (int)(30 * baserat);
		lpbb.leftMargin = (int)(4 * baserat);
		PartsSet.GPIAPbackBtn.setLayoutParams(lpbb);
		PartsSet.GPIAPbackBtn.setGravity(Gravity.CENTER);
		PartsSet.GPIAPbackBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN) {
					PartsSet.GPIAPbackBtn.setTextColor(0x80FFFFFF);
				} else if (MotionEvent.ACTION_CANCEL == action) {
					PartsSet.GPIAPbackBtn.setTextColor(Color.WHITE);
				}
				else if (MotionEvent.ACTION_UP  == action) {
					PartsSet.GPIAPbackBtn.setTextColor(Color.WHITE);
					// Removes any managed dialog with this id before the screen is dismissed.
					appMain.removeDialog(439);
					dismiss();
				}
				return false;
			}
		});

		// ----------------------------------
		PartsSet.GPIAPtitle.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lptitle =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lptitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lptitle.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.GPIAPtitle.setLayoutParams(lptitle);

		// ----------------------------------
		RelativeLayout.LayoutParams lpcb =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpcb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpcb.addRule(RelativeLayout.CENTER_VERTICAL);
		// The balance box is 93.5 by 24 units, pinned to the right of the top bar.
		lpcb.width = (int)(93.5f*baserat);
		lpcb.height = (int)(24*baserat);


		PartsSet.GPIAPcoinSumBase.setLayoutParams(lpcb);

		// ----------------------------------
		RelativeLayout.LayoutParams lpci =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpci.width = (int)(20 * baserat);
		lpci.height = lpci.width;
		lpci.addRule(RelativeLayout.CENTER_VERTICAL);
		lpci.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The left margin is 20% of the icon's scaled width; a 45-pixel icon gets a 9-pixel
		// margin.
		lpci.leftMargin = (int)(0.2f * lpci.width);
		PartsSet.GPIAPcoinIcon.setLayoutParams(lpci);

		// ----------------------------------
		RelativeLayout.LayoutParams lpcs =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpcs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpcs.addRule(RelativeLayout.CENTER_VERTICAL);
		lpcs.rightMargin = (int)(18 * baserat);
		PartsSet.GPIAPcoinSumText.setLayoutParams(lpcs);

		/////////////////////////////////////
		updateCoinsSumText();
		
	}
	

	/**
	 * Forwards a row index to the host only when it is below itemListNum. Row tags run from 0 to
	 * itemListNum - 1, so every touch-up from a visible row passes this check.
	 */
	private void purchaseCoins(int index) {
		if (index < itemListNum)
			appMain.purchaseCoins(index);
	}
	
	/**
	 * The same guard as purchaseCoins, forwarding to the host's spirit purchase instead.
	 */
	private void purchaseVirus(int index) {
		if (index < itemListNum)
			appMain.purchaseVirus(index);
	}
}
