/*
 * Builds and runs a start screen on the AppMain activity passed in. onCreate sets the layout,
 * reads the screen size, hides the seven presents and evaluates bonuses, then calls onResume.
 * onResume looks up the views into PartsSet's static fields, lays them out with alignParts, wires
 * handlers with initClicks and adds a top banner. Sizes are given in a 320-unit design space and
 * multiplied by baserat = screenWidth / 320. Bonus flags live in PartsSet: a tapped present pays
 * coins or virus, clears its flags and shows a panel that a tap removes. Each app icon launches
 * its app when installed and otherwise opens a store-promotion panel.
 */
package com.velvavan.HauntedFaceFree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.directtap.DirectTap;
import com.directtap.DirectTapBanner;

/**
 * Holds no Android lifecycle of its own: the private onCreate, onResume and onPause are plain
 * methods. The constructor and reload call onCreate, and returnWithIndex and riseInfoView call
 * onPause, so the host activity's lifecycle never reaches them directly.
 */
public class StartAct {
	
	/**
	 * Created anew on every onCreate, bound to the thread that builds the screen.
	 */
	private Handler mHandler = null;	
	/**
	 * Chooses how zbLayoutNotInstalled and vbLayoutNotInstalled size the get badge. True scales it
	 * by screenHeight / 480; false scales it by screenWidth / 320, which is the same value as
	 * baserat.
	 */
	private boolean dispIsLong = false;
    /**
     * thisAsSender, ctxt and appMain all refer to the one activity given to the constructor.
     * appMain is that object cast to AppMain, for its navigation, store and install-check methods.
     */
    private Activity thisAsSender = null;
    AppMain appMain = null;
    
    private final static String ZB2_FULLSCREEN_PROMO_HISTORY_PLIST = "VelvaVan.HauntedFaceFree.zb2FullscreenPromoHistory2.plist";
    private final static String KEY_ZB2_FULLSCREEN_PROMO_DISPLAY_DATE = "key.zb2FullscreenPromoHistory2.displaydate";
    /**
     * 86400 × 1.1 is 95040 seconds, which is 26.4 hours.
     */
    private final static double zb2FullscreenPromoDisplayDuration = 86400.0 * 1.1;// 1.1 days

    /**
     * Played on each present tap. It is replaced on every onCreate after the previous player is
     * released. MediaPlayer.create returns null when the sound cannot be prepared, and
     * presentPressedMain checks for that before calling start.
     */
    private MediaPlayer presentSound = null;
    
    /**
     * Display size in pixels, read in onCreate before any layout. Every method here derives
     * baserat = screenWidth / 320 from it. alignParts and updateBottomPosition also divide the
     * height by the width to find the free vertical space in design units.
     */
    private float screenWidth = 0f;
    private float screenHeight = 0f;
    
    private int tmpInt = 0;
    /**
     * Target of the two slide methods, which require it to be non-null. dismissZB2FullscreenPromo
     * removes it from the start layout and resets it to null.
     */
    private RelativeLayout zb2FullscreenPromoBase = null;

	/**
	 * Set false at the start of onCreate and true near the end of alignParts, once the icon base
	 * layouts exist. A caller can test it before asking for view updates such as
	 * processInstallationBonus(1).
	 */
	public boolean viewInitialized = false;

    
    /**
     * The time-bonus panel and its two rows: row 0 is the hourly coin row and row 1 the daily row.
     * showBonusView fills these fields and dismissBonusView empties them back to null.
     */
    private RelativeLayout bonusLayout = null;
    private RelativeLayout bonusLayout0 = null;
    private RelativeLayout bonusLayout1 = null;
    private RelativeLayout bonusLayout2 = null;
    
    /**
     * The same three fields for the installation-bonus panel: row 0 holds the +1000 coin line and
     * row 1 the +3 virus line.
     */
    private RelativeLayout ibonusLayout = null;
    private RelativeLayout ibonusLayout0 = null;
    private RelativeLayout ibonusLayout1 = null;
    private RelativeLayout ibonusLayout2 = null;

    /**
     * Layout params of the AA, ZB and VB icon bases, saved by alignParts. The *LayoutInstalled
     * methods read their width to size the overlay, so alignParts must run before updateIconView.
     * hbBaseLayout holds the params given to startIconZBBasei.
     */
    private RelativeLayout.LayoutParams aaBaseLayout = null;
    private RelativeLayout.LayoutParams hbBaseLayout = null;
    private RelativeLayout.LayoutParams vbBaseLayout = null;
    
	private Activity ctxt = null;

	/**
	 * View id given to the install-request panel. 99 is the first id tried when searching for one
	 * not yet used under the start layout, and dismissInstReqView looks the panel up by this id.
	 */
	private int irlayoutIndex = 99;

	/**
	 * Which app the install-request panel advertises: 0, 1, or any other value. showInstReqView
	 * sets it, and gotoStoreProcess reads it when the download button is released.
	 */
	private int currentAppIndex = 0;

	/**
	 * The sender must be an AppMain because it is cast to one here. The whole screen is built
	 * before the constructor returns.
	 */
	public StartAct(Activity sender) {
		thisAsSender = sender;
		ctxt = sender;
		appMain = (AppMain)sender;
		onCreate();
	}	

	/**
	 * Builds the screen again from scratch. onCreate calls setContentView, which replaces every
	 * view, so every PartsSet view field is looked up again and every listener is attached anew.
	 */
	public void reload() {
		onCreate();
	}

	/**
	 * Frees the gallery list and the start screen's bitmaps before leaving for another screen. It
	 * does so only while PartsSet.nextIntent is 0, the value onResume sets, so anything that wants
	 * them kept must set nextIntent to a non-zero value first.
	 */
	private void onPause() {
		if(PartsSet.nextIntent==0){
			PartsSet.releaseGalleryListView();
			PartsSet.releaseStartActBmps();
		}		
	}

	/**
	 * Resets nextIntent so that a later onPause releases this screen's bitmaps. It also frees the
	 * bitmaps held for the display, camera, confirm, image-input and info screens, which the start
	 * screen does not show.
	 */
	private void onResume() {
		PartsSet.nextIntent = 0;
		PartsSet.releaseDispBitmap();
		PartsSet.releaseCameraBitmap();
		PartsSet.releaseConfirmBitmap();
		PartsSet.releaseImageInput();
		PartsSet.releaseInfo();

		// Memory is logged before and after the garbage-collection request, so the effect of the
		// releases above shows in the log.
		Log.e("START ACT onResume","startAct.onResume");
		Tools.showMemInfo();
		System.gc();
		Log.e("START ACT onResume","startAct.onResume after gc");
		Tools.showMemInfo();

	    // Every view that alignParts and initClicks use is looked up here, so these lookups must
	    // stay ahead of those two calls. The results go into static PartsSet fields that other
	    // code reads as well.
	    PartsSet.startTopbar = (RelativeLayout) thisAsSender.findViewById(R.id.start_topbar);
		PartsSet.startBtmbar = (RelativeLayout) thisAsSender.findViewById(R.id.start_btmbar);
		PartsSet.startAppsbar = (RelativeLayout) thisAsSender.findViewById(R.id.start_appsbar);

		PartsSet.startStartButton = (ImageButton) thisAsSender.findViewById(R.id.start_start_btn);									
		
		PartsSet.startIconZBBasei = (RelativeLayout) thisAsSender.findViewById(R.id.start_icon_zb_base);
		PartsSet.startIconHBBasei = (RelativeLayout) thisAsSender.findViewById(R.id.start_icon_hb_base);
		PartsSet.startIconAABasei = (RelativeLayout) thisAsSender.findViewById(R.id.start_icon_aa_base);
		PartsSet.startIconVBBasei = (RelativeLayout) thisAsSender.findViewById(R.id.start_icon_vb_base);

		PartsSet.startIconZBi = (ImageView) thisAsSender.findViewById(R.id.start_icon_zb);									
		PartsSet.startIconHBi = (ImageView) thisAsSender.findViewById(R.id.start_icon_hb);									
		PartsSet.startIconAAi = (ImageView) thisAsSender.findViewById(R.id.start_icon_aa);									
		PartsSet.startIconVBi = (ImageView) thisAsSender.findViewById(R.id.start_icon_vb);

		// The HB icon gets no touch handler. The other three are made clickable because their
		// listeners return false, and only a clickable view keeps receiving the move and up events
		// after it gets the down event.
		PartsSet.startIconHBi.setClickable(false);
		PartsSet.startIconAAi.setClickable(true);
		PartsSet.startIconZBi.setClickable(true);
		PartsSet.startIconVBi.setClickable(true);

		PartsSet.startLargeIcon = (ImageView) thisAsSender.findViewById(R.id.start_large_icon);									

		PartsSet.startZB2PromoBase = (RelativeLayout) thisAsSender.findViewById(R.id.start_zb2_promo_base);
		PartsSet.startZB2PromoButton = (Button) thisAsSender.findViewById(R.id.start_zb2_promo_button);
		PartsSet.startZB2PromoCloseButton = (ImageButton) thisAsSender.findViewById(R.id.start_zb2_promo_close_button);
		
		PartsSet.startIconOvlyAAi = (ImageView) thisAsSender.findViewById(R.id.start_icon_ovly_aa);									
		PartsSet.startIconOvlyVBi = (ImageView) thisAsSender.findViewById(R.id.start_icon_ovly_vb);									
		PartsSet.startIconOvlyZBi = (ImageView) thisAsSender.findViewById(R.id.start_icon_ovly_zb);									
									
		PartsSet.startInfoBtn = (ImageButton) thisAsSender.findViewById(R.id.start_info_btn);

		PartsSet.startGalleryIconBase = (RelativeLayout) thisAsSender.findViewById(R.id.start_gallery_icon_base);
		PartsSet.startGalleryIcon = (ImageView) thisAsSender.findViewById(R.id.start_gallery_icon);																			
		
		// align parts

		alignParts();		
		// Attaches the start, gallery and app-icon handlers after alignParts has placed the views
		// found above.
		initClicks();
	    
		initZB2();

		// black bar at the top holding the banner
		RelativeLayout rl = new RelativeLayout(appMain);
		// A black strip 44 units high across the top of the start layout holds the banner.
		// alignParts gives the header a 44 × baserat top margin so the header sits just below this
		// strip. The strip is added after the other views, so it is drawn above them.
		rl.setBackgroundColor(Color.BLACK);

		RelativeLayout.LayoutParams rllp = PartsSet.getRLLParams(320f,44f,320f,screenWidth);
		
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllp.topMargin = 0;
		rllp.leftMargin = 0;
		
		RelativeLayout thiv = (RelativeLayout) appMain.findViewById(R.id.start);
		thiv.addView(rl,rllp);
		// The banner from the imported DirectTap library is centered inside the strip, with
		// wrap-content width and the strip's full height.
		DirectTapBanner dtbanner = new DirectTap.Banner(appMain).build();
		
		RelativeLayout.LayoutParams dtblp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		dtblp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dtblp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		rl.addView(dtbanner,dtblp);
	}

	private void initZB2() {
	}
	
	/**
	 * Slides the promo up from one of its own heights below to its place over 300 ms. fillAfter is
	 * false, so no transform remains once the animation ends. zb2FullscreenPromoBase must be
	 * non-null.
	 */
	private void moveZB2FullscreenPromoIn() {
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,1.0f,
				Animation.RELATIVE_TO_SELF,0.0f
		);
		tran.setDuration(300);
		tran.setFillAfter(false);
		zb2FullscreenPromoBase.startAnimation(tran);		
	}
	
	/**
	 * Slides the promo down by its own height over 300 ms and holds it there with fillAfter true.
	 * onAnimationEnd then removes it through dismissZB2FullscreenPromo, so it does not snap back
	 * before removal.
	 */
	private void moveZB2FullscreenPromoOut() {
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,1.0f
		);
		tran.setDuration(300);
		tran.setFillAfter(true);
		tran.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				dismissZB2FullscreenPromo();				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			@Override
			public void onAnimationStart(Animation animation) {				
			}			
		});
		zb2FullscreenPromoBase.startAnimation(tran);		
	}
	
	/**
	 * The null check makes repeated calls harmless: the first call removes the view and clears the
	 * field, and later calls do nothing.
	 */
	private void dismissZB2FullscreenPromo() {
		if(zb2FullscreenPromoBase != null) {
			RelativeLayout thiv = (RelativeLayout) appMain.findViewById(R.id.start);
			thiv.removeView(zb2FullscreenPromoBase);
			zb2FullscreenPromoBase = null;
		}
	}
	
	/**
	 * Re-lays only the bottom bar, with a zero bottom margin and its 84-unit height. At 480 px
	 * wide it becomes 480 × 126 px flush with the screen bottom. The apps bar and the large icon
	 * keep the places alignParts gave them; updateBottomPosition moves those as well.
	 */
	public void dismissAdmob(){
		float basescale = 320f;
		float baserat = screenWidth / basescale;
		RelativeLayout.LayoutParams lpfooter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpfooter.width = (int)screenWidth;
		lpfooter.height = (int)(84f*baserat);
		lpfooter.bottomMargin = (int)(0f*baserat);
		PartsSet.startBtmbar.setLayoutParams(lpfooter);
		
	}

	/**
	 * The order matters. The content view must be set before any findViewById. The screen size
	 * must be read before checkStartBonus positions presents with baserat. onResume runs last to
	 * look up and lay out the remaining views.
	 */
	private void onCreate() {
		
		viewInitialized = false;
		PartsSet.currIntent = 2;
		
		thisAsSender.setContentView(R.layout.start);
		
		DisplayMetrics dm = new DisplayMetrics();
		thisAsSender.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
		Display display = thisAsSender.getWindowManager().getDefaultDisplay();
		// getWidth and getHeight give the full display size in pixels. Both are kept as floats for
		// the scaling arithmetic.
		screenWidth = (float)display.getWidth();
		screenHeight = (float)display.getHeight();
       	mHandler = new Handler();

        // reload() builds the screen again: the previous build's player is released first.
        if(presentSound != null) presentSound.release();
        presentSound=MediaPlayer.create(ctxt, R.raw.get_present);
        
        PartsSet.startPresentMaini = (ImageButton) thisAsSender.findViewById(R.id.start_present_main);
        PartsSet.startPresentApp00i = (ImageButton) thisAsSender.findViewById(R.id.start_present_app00);
        PartsSet.startPresentApp01i = (ImageButton) thisAsSender.findViewById(R.id.start_present_app01);
        PartsSet.startPresentApp10i = (ImageButton) thisAsSender.findViewById(R.id.start_present_app10);
        PartsSet.startPresentApp11i = (ImageButton) thisAsSender.findViewById(R.id.start_present_app11);
        PartsSet.startPresentApp20i = (ImageButton) thisAsSender.findViewById(R.id.start_present_app20);
        PartsSet.startPresentApp21i = (ImageButton) thisAsSender.findViewById(R.id.start_present_app21);
        
        // All seven presents start hidden; checkStartBonus below shows only those with a pending
        // bonus.
        PartsSet.startPresentMaini.setVisibility(View.INVISIBLE);
        PartsSet.startPresentApp00i.setVisibility(View.INVISIBLE);
        PartsSet.startPresentApp01i.setVisibility(View.INVISIBLE);
        PartsSet.startPresentApp10i.setVisibility(View.INVISIBLE);
        PartsSet.startPresentApp11i.setVisibility(View.INVISIBLE);
        PartsSet.startPresentApp20i.setVisibility(View.INVISIBLE);
        PartsSet.startPresentApp21i.setVisibility(View.INVISIBLE);
		
        // initialize apps' registration & bonus
		processInstallationBonus(0);
        // processInstallationBonus is called with mode 0 just above because the label and the icon
        // base layouts that mode 1 refreshes are only set later, in alignParts. checkStartBonus
        // then reads the install flags PartsSet has just updated.
        checkStartBonus();
        
        // Dialog 437 is requested once. Clearing the static flag stops it from coming back when
        // the screen is rebuilt.
        if(PartsSet.startupInstructionVirus){
        	thisAsSender.showDialog(437);
        	PartsSet.startupInstructionVirus = false;
        }
        
		// onResume finishes the build; it is called directly here, not by the Android lifecycle.
		onResume();
	}
	
	/**
	 * Mode 1 also refreshes the virus label and the icon overlays; any other mode only updates
	 * PartsSet. Mode 1 requires alignParts to have run, because it reads startBloodLabel and the
	 * saved base layouts.
	 */
	public void processInstallationBonus(int mode){
		PartsSet.processInstallationBonus(appMain);
		if(mode==1){
			updateVirusAndIconView();
		}
	}

	private void updateVirusAndIconView() {
		updateVirusLabel();
		updateIconView();
	}


	/**
	 * Shows "Infinity" while VirusInfinite is set, and otherwise the count as decimal text, so 12
	 * becomes "12". startBloodLabel must already have been looked up, which alignParts does.
	 */
	public void updateVirusLabel() {
		String labelstr;
		if(PartsSet.VirusInfinite){
			labelstr = "Infinity";
		}else{
			labelstr = ""+PartsSet.Virus;
		}
		PartsSet.startBloodLabel.setGravity(Gravity.CENTER);
		PartsSet.startBloodLabel.setText(labelstr);
	}

	/**
	 * Clears the padding of all four bases. Then, for each of AA, VB and ZB, it picks one of two
	 * overlays from PartsSet's install flags. An installed app gets icon_red centered at 114/160
	 * of the base; an app that is not installed gets the get badge in the base's lower right
	 * corner.
	 */
	private void updateIconView(){
		PartsSet.startIconAABasei.setPadding(0,0,0,0);
		PartsSet.startIconHBBasei.setPadding(0,0,0,0);
		PartsSet.startIconZBBasei.setPadding(0,0,0,0);
		PartsSet.startIconVBBasei.setPadding(0,0,0,0);

		if(PartsSet.AppInstalledAlienAvatari){
			aaLayoutInstalled();
		}else{
			aaLayoutNotInstalled();				
		}
		if(PartsSet.AppInstalledVampireBoothi){
			vbLayoutInstalled();				
		}else{
			vbLayoutNotInstalled();				
		}			
		if(PartsSet.AppInstalledZombieBoothi){
			zbLayoutInstalled();				
		}else{
			zbLayoutNotInstalled();				
		}			
	}

	/**
	 * Time bonuses are evaluated only while startupAtFirst is false; install bonuses are always
	 * checked. Each time-flag pair uses index 0 for hourly and index 1 for daily. There is one
	 * pair for the main present and one for each of apps 00, 10 and 20, which match the second,
	 * third and fourth icon columns.
	 */
	private void checkStartBonus() {
        // show present for the hourly and daily time bonus
        if(PartsSet.startupAtFirst==false){
            // check time bonus
            PartsSet.checkTimeBonusStateMain(appMain);
            PartsSet.checkTimeBonusStateApp00(appMain);
            PartsSet.checkTimeBonusStateApp10(appMain);
            PartsSet.checkTimeBonusStateApp20(appMain);                        
            // The hourly flags rise when more than 3,600,000 ms (one hour) have passed since
            // previousTimeMillis. A last value 4,000,000 ms old qualifies and the current time
            // becomes the new reference; exactly 3,600,000 ms does not. App flags rise only for
            // apps whose install flag is set.
            long curtime = System.currentTimeMillis();
            long dt = curtime - PartsSet.previousTimeMillis;
            long threst = 3600000L;
            if(dt > threst){
                PartsSet.previousTimeMillis = curtime;//save start time
                PartsSet.timeBonusStateMain[0] = true;
                if(PartsSet.AppInstalledZombieBoothi){
                    PartsSet.timeBonusStateApp00i[0] = true;
                }
                if(PartsSet.AppInstalledAlienAvatari){
                    PartsSet.timeBonusStateApp10i[0] = true;
                }
                if(PartsSet.AppInstalledVampireBoothi){
                    PartsSet.timeBonusStateApp20i[0] = true;
                }
            }
            
            // Daily flags are skipped entirely while VirusInfinite is set. When dateUpdated is
            // true after checkDate, the daily flags rise and dateUpdated is cleared, so one update
            // yields one set of daily flags.
            if(PartsSet.VirusInfinite==false) {
	            PartsSet.checkDate(thisAsSender);
	            if(PartsSet.dateUpdated) {
	                PartsSet.timeBonusStateMain[1] = true;
	                if(PartsSet.AppInstalledZombieBoothi){
	                    PartsSet.timeBonusStateApp00i[1] = true;
	                }
	                if(PartsSet.AppInstalledAlienAvatari){
	                    PartsSet.timeBonusStateApp10i[1] = true;
	                }
	                if(PartsSet.AppInstalledVampireBoothi){
	                    PartsSet.timeBonusStateApp20i[1] = true;
	                }
	                PartsSet.dateUpdated=false;
	                
	            }
            }
            
            // The update calls hand the flags back to PartsSet only after every flag that can rise
            // above has risen. The main present then appears if either its hourly or its daily
            // flag is set.
            PartsSet.updateTimeBonusStateMain(appMain);
            PartsSet.updateTimeBonusStateApp00(appMain);
            PartsSet.updateTimeBonusStateApp10(appMain);
            PartsSet.updateTimeBonusStateApp20(appMain);
                        
            if((PartsSet.timeBonusStateMain[0])||
               (PartsSet.timeBonusStateMain[1])    ){                
                setPresentMain(true);
            }                    
        }
                
        //check install bonus
        PartsSet.checkInstallBonusStateApp01(appMain);
        PartsSet.checkInstallBonusStateApp11(appMain);
        PartsSet.checkInstallBonusStateApp21(appMain);
        Log.e("check start bonus",PartsSet.installBonusStateApp01i + " " + PartsSet.installBonusStateApp11i +" " +  PartsSet.installBonusStateApp21i);
        // Each app column's present group is shown when its install bonus or either of its time
        // flags is pending. setPresentApp*_ then decides which of the group's two presents to
        // show.
        if((PartsSet.installBonusStateApp01i)||
           (PartsSet.timeBonusStateApp00i[0])||
           (PartsSet.timeBonusStateApp00i[1])    ){

                Log.e("check start bonus","setPresentApp0");
                setPresentApp0_(true);
        }                
        if((PartsSet.installBonusStateApp11i)||
           (PartsSet.timeBonusStateApp10i[0])||
           (PartsSet.timeBonusStateApp10i[1])    ){

                Log.e("check start bonus","setPresentApp1");
                setPresentApp1_(true);
        }                
        
        if((PartsSet.installBonusStateApp21i)||
           (PartsSet.timeBonusStateApp20i[0])||
           (PartsSet.timeBonusStateApp20i[1])    ){

                Log.e("check start bonus","setPresentApp2");
                setPresentApp2_(true);
        }                                        
                
	}    	
	
    /**
     * A virus reward adds one, passes the totals to updateBilledItemsState and refreshes the virus
     * timestamp. A coin reward refreshes updateTimeStamp instead.
     */
    private void addVirusPeriodic() {
		PartsSet.Virus++;		
    	PartsSet.updateBilledItemsState(thisAsSender);
    	PartsSet.updateVirusTimeStamp(thisAsSender);    	   		
	}
    private void addCoinsPeriodic() {
		PartsSet.Coins+=100;		
    	PartsSet.updateBilledItemsState(thisAsSender);
    	PartsSet.updateTimeStamp(thisAsSender);   		
	}
    /**
     * Used by the three app time presents; it adds the same 100 coins as addCoinsPeriodic.
     */
    private void addCoinsAppInstallPeriodic() {
		PartsSet.Coins+=100;		
    	PartsSet.updateBilledItemsState(thisAsSender);
    	PartsSet.updateTimeStamp(thisAsSender);   		
	}
	/**
	 * Grants the reward that showInstallationBonusView displays: +1000 coins and +3 virus, with no
	 * timestamp update.
	 */
	private void addInstallationCoinsAndVirus() {
		PartsSet.Coins+=1000;
		PartsSet.Virus+=3;		
    	PartsSet.updateBilledItemsState(appMain);
	}
    /**
     * Pays according to which flags are set. Both flags give +100 coins and +1 virus, with
     * bonus-view mode 2. Hourly alone gives coins with mode 0, and daily alone gives a virus with
     * mode 1. Neither flag pays nothing and shows no panel. Both flags are then cleared and passed
     * to updateTimeBonusStateMain, so the present does not pay twice.
     */
    private void presentPressedMain() {						
    	if(presentSound != null){
            presentSound.start();
    	}
		PartsSet.startPresentMaini.setVisibility(View.INVISIBLE);
		if((PartsSet.timeBonusStateMain[0])&&(PartsSet.timeBonusStateMain[1])){
    		addCoinsPeriodic();			
    		addVirusPeriodic();
    	    showBonusView(2);			
		}else if(PartsSet.timeBonusStateMain[0]){
	    	addCoinsPeriodic();    	
		    showBonusView(0);
		}else if(PartsSet.timeBonusStateMain[1]){
			addVirusPeriodic();
			showBonusView(1);        			
		}
		PartsSet.timeBonusStateMain[0] = false;
		PartsSet.timeBonusStateMain[1] = false;
		PartsSet.updateTimeBonusStateMain(appMain);		
    }
    /**
     * All three branches pay the same +100 coins and show mode 0, so a tap pays once even when
     * both the hourly and daily flags were set. Both flags are then cleared and passed to
     * updateTimeBonusStateApp00.
     */
    private void presentPressedApp00() {						
    	presentSound.start();
		PartsSet.startPresentApp00i.setVisibility(View.INVISIBLE);
		if((PartsSet.timeBonusStateApp00i[0])&&(PartsSet.timeBonusStateApp00i[1])){
    		addCoinsAppInstallPeriodic();    		
			showBonusView(0);
		}else if(PartsSet.timeBonusStateApp00i[0]){
	    	addCoinsAppInstallPeriodic();    	
		    showBonusView(0);
		}else if(PartsSet.timeBonusStateApp00i[1]){
			addCoinsAppInstallPeriodic();    	
		    showBonusView(0);        			
		}
		PartsSet.timeBonusStateApp00i[0] = false;
		PartsSet.timeBonusStateApp00i[1] = false;
		PartsSet.updateTimeBonusStateApp00(appMain);		
    }
    /**
     * Same payout rule as presentPressedApp00, for the third icon column's time present.
     */
    private void presentPressedApp10() {						
    	presentSound.start();
		PartsSet.startPresentApp10i.setVisibility(View.INVISIBLE);
		if((PartsSet.timeBonusStateApp10i[0])&&(PartsSet.timeBonusStateApp10i[1])){
    		addCoinsAppInstallPeriodic();    		
			showBonusView(0);
		}else if(PartsSet.timeBonusStateApp10i[0]){
	    	addCoinsAppInstallPeriodic();    	
		    showBonusView(0);
		}else if(PartsSet.timeBonusStateApp10i[1]){
			addCoinsAppInstallPeriodic();    	
		    showBonusView(0);        			
		}
		PartsSet.timeBonusStateApp10i[0] = false;
		PartsSet.timeBonusStateApp10i[1] = false;
		PartsSet.updateTimeBonusStateApp10(appMain);		
    }
    /**
     * Same payout rule as presentPressedApp00, for the fourth icon column's time present.
     */
    private void presentPressedApp20() {						
    	presentSound.start();
		PartsSet.startPresentApp20i.setVisibility(View.INVISIBLE);
		if((PartsSet.timeBonusStateApp20i[0])&&(PartsSet.timeBonusStateApp20i[1])){
    		addCoinsAppInstallPeriodic();    		
			showBonusView(0);
		}else if(PartsSet.timeBonusStateApp20i[0]){
	    	addCoinsAppInstallPeriodic();    	
		    showBonusView(0);
		}else if(PartsSet.timeBonusStateApp20i[1]){
			addCoinsAppInstallPeriodic();    	
		    showBonusView(0);        			
		}
		PartsSet.timeBonusStateApp20i[0] = false;
		PartsSet.timeBonusStateApp20i[1] = false;
		PartsSet.updateTimeBonusStateApp20(appMain);		
    }
    /**
     * Install present for the second column. It pays the installation reward, shows its panel, and
     * clears installBonusStateApp01i through updateInstallBonusStateApp01 so the reward is paid
     * once.
     */
    private void presentPressedApp01() {						
    	presentSound.start();						    		
		PartsSet.startPresentApp01i.setVisibility(View.INVISIBLE);
		addInstallationCoinsAndVirus();
		showInstallationBonusView();        	    		
		PartsSet.installBonusStateApp01i = false;		
		PartsSet.updateInstallBonusStateApp01(appMain);
    }
    /**
     * Same as presentPressedApp01, for the third column's install flag.
     */
    private void presentPressedApp11() {						
    	presentSound.start();						    		
		PartsSet.startPresentApp11i.setVisibility(View.INVISIBLE);
		addInstallationCoinsAndVirus();
		showInstallationBonusView();
		PartsSet.installBonusStateApp11i = false;
		PartsSet.updateInstallBonusStateApp11(appMain);
    }
    /**
     * Same as presentPressedApp01, for the fourth column's install flag.
     */
    private void presentPressedApp21() {						
    	presentSound.start();						    		
		PartsSet.startPresentApp21i.setVisibility(View.INVISIBLE);
		addInstallationCoinsAndVirus();
		showInstallationBonusView();        	    		
		PartsSet.installBonusStateApp21i = false;
		PartsSet.updateInstallBonusStateApp21(appMain);
    }

	/**
	 * When showing, places the main present 15 units from the left. It sits 206 units up while
	 * GPIAP_PAYED is false and 156 units up once paid; the extra 50 units match the bottom bar's
	 * raise in alignParts. At baserat 1.5 and unpaid, the margins are 22 px and 309 px. A false
	 * argument only hides the present.
	 */
	private void setPresentMain(boolean showit) {
        if(showit){
        	PartsSet.startPresentMaini.setVisibility(View.VISIBLE);
			float basescale = 320f;
			float baserat = screenWidth/basescale;
        	float btnw = 49f;
    		float btnh = 54f;    		    		    		        	
		    RelativeLayout.LayoutParams lp = 
		    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
			    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	lp.leftMargin = (int)(15f*baserat);
	        	if(!PartsSet.GPIAP_PAYED){
	        		lp.bottomMargin = (int)((50.0+156.0)*baserat);
	        	}else{
	        		lp.bottomMargin = (int)((156.0)*baserat);
	        	}
		    PartsSet.startPresentMaini.setLayoutParams(lp);
        	PartsSet.startPresentMaini.setImageResource(R.drawable.present);        	
        	// The listener dims the present on press, restores it on cancel, and pays on release.
        	// It returns false, so the ImageButton's own handling still runs and keeps delivering
        	// the rest of the gesture.
        	PartsSet.startPresentMaini.setOnTouchListener(
            		new OnTouchListener() {
            			public boolean onTouch(View view, MotionEvent event) {
            				ImageButton ib = (ImageButton)view;
            				int action = event.getAction();
            				if(action==MotionEvent.ACTION_DOWN){
            					ib.setAlpha(128);
            				}else if(MotionEvent.ACTION_CANCEL==action){
            					ib.setAlpha(255);
            				}
            				else if(MotionEvent.ACTION_UP==action){
            					ib.setAlpha(255);
            					presentPressedMain();
            				}
            				return false;
            			}
            		});
        }else{
        	PartsSet.startPresentMaini.setVisibility(View.INVISIBLE);
        }
        
	}

	/**
	 * Handles the second icon column. Time present 00 shows when either time flag is set, and
	 * install present 01 shows when the install flag is set. With both, they sit 9.5 units either
	 * side of leftmar = 95, at 85.5 and 104.5. With one, it sits at 95. The bottom margin is 206
	 * units unpaid or 156 paid, as for the main present.
	 */
	private void setPresentApp0_(boolean showit) {
        if(!showit){
			PartsSet.startPresentApp00i.setVisibility(View.INVISIBLE);
			PartsSet.startPresentApp01i.setVisibility(View.INVISIBLE);
		}else{
			boolean inst_on = PartsSet.installBonusStateApp01i;
			boolean hb_on =  PartsSet.timeBonusStateApp00i[0];
			boolean db_on =  PartsSet.timeBonusStateApp00i[1];
			boolean tb_on = false;
			if((hb_on || db_on)==true)
				tb_on = true;
			if(tb_on){
					PartsSet.startPresentApp00i.setVisibility(View.VISIBLE);
			}else{
					PartsSet.startPresentApp00i.setVisibility(View.INVISIBLE);				
			}
			if(inst_on){
					PartsSet.startPresentApp01i.setVisibility(View.VISIBLE);
			}else{
					PartsSet.startPresentApp01i.setVisibility(View.INVISIBLE);				
			}
			float basescale = 320f;
			float baserat = screenWidth/basescale;
        	float btnw = 49f;
    		float btnh = 54f;
			float btmmar,leftmar;
        	if(!PartsSet.GPIAP_PAYED){
        		btmmar = 50f + 156f;
        	}else{
        		btmmar = 0f + 156f;
        	}
			// Each icon column is 80 units wide, so column 1 starts at 80; the extra 15 matches
			// the main present's offset in column 0.
			leftmar = 80f*1f + 15f;
			if(tb_on&&inst_on){
				    RelativeLayout.LayoutParams lp0 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    RelativeLayout.LayoutParams lp1 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp0.leftMargin = (int)((leftmar-9.5f)*baserat);
	            	lp1.leftMargin = (int)((leftmar+9.5f)*baserat);
	            	lp0.bottomMargin = (int)((btmmar-0f)*baserat);
	            	lp1.bottomMargin = (int)((btmmar+0f)*baserat);
					PartsSet.startPresentApp00i.setLayoutParams(lp0);
					PartsSet.startPresentApp01i.setLayoutParams(lp1);					
					PartsSet.startPresentApp00i.setImageResource(R.drawable.present);
					PartsSet.startPresentApp01i.setImageResource(R.drawable.present);
			}else if(tb_on){
				    RelativeLayout.LayoutParams lp0 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp0.leftMargin = (int)((leftmar)*baserat);
	            	lp0.bottomMargin = (int)((btmmar)*baserat);
					PartsSet.startPresentApp00i.setLayoutParams(lp0);
					PartsSet.startPresentApp00i.setImageResource(R.drawable.present);
			}else if(inst_on){
				    RelativeLayout.LayoutParams lp1 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp1.leftMargin = (int)((leftmar)*baserat);
	            	lp1.bottomMargin = (int)((btmmar)*baserat);
					PartsSet.startPresentApp01i.setLayoutParams(lp1);
					PartsSet.startPresentApp01i.setImageResource(R.drawable.present);
			}
	        // Listeners are attached only to the presents being shown. A hidden present keeps
	        // whatever listener an earlier call gave it.
	        if(tb_on){
	           	PartsSet.startPresentApp00i.setOnTouchListener(
	            		new OnTouchListener() {
	            			public boolean onTouch(View view, MotionEvent event) {
	            				ImageButton ib = (ImageButton)view;
	            				int action = event.getAction();
	            				if(action==MotionEvent.ACTION_DOWN){
	            					ib.setAlpha(128);
	            				}else if(MotionEvent.ACTION_CANCEL==action){
	            					ib.setAlpha(255);
	            				}
	            				else if(MotionEvent.ACTION_UP==action){
	            					ib.setAlpha(255);
	            					presentPressedApp00();            					
	            				}
	            				return false;
	            			}
	            		});
	        }
           	if(inst_on){
	            	PartsSet.startPresentApp01i.setOnTouchListener(
		            		new OnTouchListener() {
		            			public boolean onTouch(View view, MotionEvent event) {
		            				ImageButton ib = (ImageButton)view;
		            				int action = event.getAction();
		            				if(action==MotionEvent.ACTION_DOWN){
		            					ib.setAlpha(128);
		            				}else if(MotionEvent.ACTION_CANCEL==action){
		            					ib.setAlpha(255);
		            				}
		            				else if(MotionEvent.ACTION_UP==action){
		            					ib.setAlpha(255);
		            					presentPressedApp01();            					
		            				}
		            				return false;
		            			}
		            		});
	        }	        	        	        
		}		
	}

	/**
	 * Same logic as setPresentApp0_ for the third column: leftmar = 80 × 2 + 15 = 175, so a pair
	 * sits at 165.5 and 184.5 units.
	 */
	private void setPresentApp1_(boolean showit) {
        if(!showit){
			PartsSet.startPresentApp10i.setVisibility(View.INVISIBLE);
			PartsSet.startPresentApp11i.setVisibility(View.INVISIBLE);
		}else{
			boolean inst_on = PartsSet.installBonusStateApp11i;
			boolean hb_on =  PartsSet.timeBonusStateApp10i[0];
			boolean db_on =  PartsSet.timeBonusStateApp10i[1];
			boolean tb_on = false;
			if((hb_on || db_on)==true)
				tb_on = true;
			if(tb_on){
					PartsSet.startPresentApp10i.setVisibility(View.VISIBLE);
			}else{
					PartsSet.startPresentApp10i.setVisibility(View.INVISIBLE);				
			}
			if(inst_on){
					PartsSet.startPresentApp11i.setVisibility(View.VISIBLE);
			}else{
					PartsSet.startPresentApp11i.setVisibility(View.INVISIBLE);				
			}
			float basescale = 320f;
			float baserat = screenWidth/basescale;
        	float btnw = 49f;
    		float btnh = 54f;
			float btmmar,leftmar;
        	if(!PartsSet.GPIAP_PAYED){
        		btmmar = 50f + 156f;
        	}else{
        		btmmar = 0f + 156f;
        	}
			leftmar = 80f*2f + 15f;
			if(tb_on&&inst_on){
				    RelativeLayout.LayoutParams lp0 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    RelativeLayout.LayoutParams lp1 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp0.leftMargin = (int)((leftmar-9.5f)*baserat);
	            	lp1.leftMargin = (int)((leftmar+9.5f)*baserat);
	            	lp0.bottomMargin = (int)((btmmar-0f)*baserat);
	            	lp1.bottomMargin = (int)((btmmar+0f)*baserat);
					PartsSet.startPresentApp10i.setLayoutParams(lp0);
					PartsSet.startPresentApp11i.setLayoutParams(lp1);					
					PartsSet.startPresentApp10i.setImageResource(R.drawable.present);
					PartsSet.startPresentApp11i.setImageResource(R.drawable.present);
			}else if(tb_on){
				    RelativeLayout.LayoutParams lp0 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp0.leftMargin = (int)((leftmar)*baserat);
	            	lp0.bottomMargin = (int)((btmmar)*baserat);
					PartsSet.startPresentApp10i.setLayoutParams(lp0);
					PartsSet.startPresentApp10i.setImageResource(R.drawable.present);
			}else if(inst_on){
				    RelativeLayout.LayoutParams lp1 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp1.leftMargin = (int)((leftmar)*baserat);
	            	lp1.bottomMargin = (int)((btmmar)*baserat);
					PartsSet.startPresentApp11i.setLayoutParams(lp1);
					PartsSet.startPresentApp11i.setImageResource(R.drawable.present);
			}
	        if(tb_on){
	           	PartsSet.startPresentApp10i.setOnTouchListener(
	            		new OnTouchListener() {
	            			public boolean onTouch(View view, MotionEvent event) {
	            				ImageButton ib = (ImageButton)view;
	            				int action = event.getAction();
	            				if(action==MotionEvent.ACTION_DOWN){
	            					ib.setAlpha(128);
	            				}else if(MotionEvent.ACTION_CANCEL==action){
	            					ib.setAlpha(255);
	            				}
	            				else if(MotionEvent.ACTION_UP==action){
	            					ib.setAlpha(255);
	            					presentPressedApp10();            					
	            				}
	            				return false;
	            			}
	            		});
	        }
           	if(inst_on){
	            	PartsSet.startPresentApp11i.setOnTouchListener(
		            		new OnTouchListener() {
		            			public boolean onTouch(View view, MotionEvent event) {
		            				ImageButton ib = (ImageButton)view;
		            				int action = event.getAction();
		            				if(action==MotionEvent.ACTION_DOWN){
		            					ib.setAlpha(128);
		            				}else if(MotionEvent.ACTION_CANCEL==action){
		            					ib.setAlpha(255);
		            				}
		            				else if(MotionEvent.ACTION_UP==action){
		            					ib.setAlpha(255);
		            					presentPressedApp11();            					
		            				}
		            				return false;
		            			}
		            		});
	        }	        	        	        
		}		
	}
	/**
	 * Same logic as setPresentApp0_ for the fourth column: leftmar = 80 × 3 + 15 = 255, so a pair
	 * sits at 245.5 and 264.5 units.
	 */
	private void setPresentApp2_(boolean showit) {
        if(!showit){
			PartsSet.startPresentApp20i.setVisibility(View.INVISIBLE);
			PartsSet.startPresentApp21i.setVisibility(View.INVISIBLE);
		}else{
			boolean inst_on = PartsSet.installBonusStateApp21i;
			boolean hb_on =  PartsSet.timeBonusStateApp20i[0];
			boolean db_on =  PartsSet.timeBonusStateApp20i[1];
			boolean tb_on = false;
			if((hb_on || db_on)==true)
				tb_on = true;
			if(tb_on){
					PartsSet.startPresentApp20i.setVisibility(View.VISIBLE);
			}else{
					PartsSet.startPresentApp20i.setVisibility(View.INVISIBLE);				
			}
			if(inst_on){
					PartsSet.startPresentApp21i.setVisibility(View.VISIBLE);
			}else{
					PartsSet.startPresentApp21i.setVisibility(View.INVISIBLE);				
			}
			float basescale = 320f;
			float baserat = screenWidth/basescale;
        	float btnw = 49f;
    		float btnh = 54f;
			float btmmar,leftmar;
        	if(!PartsSet.GPIAP_PAYED){
        		btmmar = 50f + 156f;
        	}else{
        		btmmar = 0f + 156f;
        	}
			leftmar = 80f*3f + 15f;
			if(tb_on&&inst_on){
				    RelativeLayout.LayoutParams lp0 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    RelativeLayout.LayoutParams lp1 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp0.leftMargin = (int)((leftmar-9.5f)*baserat);
	            	lp1.leftMargin = (int)((leftmar+9.5f)*baserat);
	            	lp0.bottomMargin = (int)((btmmar-0f)*baserat);
	            	lp1.bottomMargin = (int)((btmmar+0f)*baserat);
					PartsSet.startPresentApp20i.setLayoutParams(lp0);
					PartsSet.startPresentApp21i.setLayoutParams(lp1);					
					PartsSet.startPresentApp20i.setImageResource(R.drawable.present);
					PartsSet.startPresentApp21i.setImageResource(R.drawable.present);
			}else if(tb_on){
				    RelativeLayout.LayoutParams lp0 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp0.leftMargin = (int)((leftmar)*baserat);
	            	lp0.bottomMargin = (int)((btmmar)*baserat);
					PartsSet.startPresentApp20i.setLayoutParams(lp0);
					PartsSet.startPresentApp20i.setImageResource(R.drawable.present);
			}else if(inst_on){
				    RelativeLayout.LayoutParams lp1 = 
				    	PartsSet.getRLLParams(btnw,btnh,basescale,screenWidth);
				    
					lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lp1.leftMargin = (int)((leftmar)*baserat);
	            	lp1.bottomMargin = (int)((btmmar)*baserat);
					PartsSet.startPresentApp21i.setLayoutParams(lp1);
					PartsSet.startPresentApp21i.setImageResource(R.drawable.present);
			}
	        if(tb_on){
	           	PartsSet.startPresentApp20i.setOnTouchListener(
	            		new OnTouchListener() {
	            			public boolean onTouch(View view, MotionEvent event) {
	            				ImageButton ib = (ImageButton)view;
	            				int action = event.getAction();
	            				if(action==MotionEvent.ACTION_DOWN){
	            					ib.setAlpha(128);
	            				}else if(MotionEvent.ACTION_CANCEL==action){
	            					ib.setAlpha(255);
	            				}
	            				else if(MotionEvent.ACTION_UP==action){
	            					ib.setAlpha(255);
	            					presentPressedApp20();            					
	            				}
	            				return false;
	            			}
	            		});
	        }
           	if(inst_on){
	            	PartsSet.startPresentApp21i.setOnTouchListener(
		            		new OnTouchListener() {
		            			public boolean onTouch(View view, MotionEvent event) {
		            				ImageButton ib = (ImageButton)view;
		            				int action = event.getAction();
		            				if(action==MotionEvent.ACTION_DOWN){
		            					ib.setAlpha(128);
		            				}else if(MotionEvent.ACTION_CANCEL==action){
		            					ib.setAlpha(255);
		            				}
		            				else if(MotionEvent.ACTION_UP==action){
		            					ib.setAlpha(255);
		            					presentPressedApp21();            					
		            				}
		            				return false;
		            			}
		            		});
	        }	        	        	        
		}		
	}

	/**
	 * mode selects the rows: 0 shows the hourly coin row, 1 the daily row, and 2 both. Only 0, 1
	 * and 2 are valid, since any other value builds no row and then reaches the last branch with
	 * null params. The 240-unit panel fades in and is removed by a tap on it.
	 */
	private void showBonusView(int mode){
		float basescale = 320f;
		float baserat = screenWidth/basescale;
		
		float viewsize = 240f;
		
		RelativeLayout thiv = (RelativeLayout) thisAsSender.findViewById(R.id.start);
		RelativeLayout rl = new RelativeLayout(thisAsSender);
		rl.setBackgroundResource(R.drawable.bonus_bg);
		rl.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams lprl = PartsSet.getRLLParams(viewsize,viewsize,basescale,screenWidth);			
			lprl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Centers the panel vertically, then pushes it down 40 units. At 480 × 800, with
			// baserat 1.5 and a panel 360 px tall, the top margin is 400 − 180 + 60 = 280 px.
			lprl.topMargin = (int)(0.50f*screenHeight) - lprl.height/2 + (int)(40f*baserat);
			
		rl.setLayoutParams(lprl);									
		
		// Clickable plus the click listener makes any tap on the panel dismiss it. Added last to
		// the start layout, the panel is drawn on top and takes taps inside its area first.
		rl.setClickable(true);
		rl.setOnClickListener(
			new OnClickListener(){
				public void onClick(View v) {
					dismissBonusView();					
				}
			}
		);
		// Stored in the field so dismissBonusView can find and remove it.
		bonusLayout = rl;
		thiv.addView(bonusLayout);
				
		bonusLayout0 = null;
		bonusLayout1 = null;
		RelativeLayout.LayoutParams lprl0 = null;
		RelativeLayout.LayoutParams lprl1 = null;
	    
		// Each row is 168 × 96 units (0.70 and 0.40 of 240). Within a row, the 36-unit icon sits
		// 40.8 units from the left, the title 3.6 units from the top, and the amount 84 units from
		// the left.
		if((mode==0)||(mode==2)){
			bonusLayout0 = new RelativeLayout(thisAsSender);
			lprl0 = PartsSet.getRLLParams(viewsize * 0.70f,viewsize * 0.40f,basescale,screenWidth);

			bonusLayout0.setLayoutParams(lprl0);
			bonusLayout0.setPadding(0, 0, 0, 0);
			bonusLayout.addView(bonusLayout0);
			
			ImageView iv0 = new ImageView(thisAsSender);
				iv0.setImageResource(R.drawable.bonus_coin);
				RelativeLayout.LayoutParams lpiv = 
					PartsSet.getRLLParams(viewsize * 0.15f, viewsize * 0.15f,basescale,screenWidth);
					lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
					lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lpiv.leftMargin = (int)(viewsize * 0.17f*baserat);
				iv0.setLayoutParams(lpiv);
				bonusLayout0.addView(iv0);
			
			TextView tv0 = new TextView(thisAsSender);
				tv0.setTextColor(Color.BLACK);
				tv0.setTextSize(14f);
				tv0.setText("Hourly Bonus");
				tv0.setTypeface(Typeface.SERIF, Typeface.BOLD);				
				RelativeLayout.LayoutParams lptv = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lptv.topMargin = (int)(viewsize * 0.015f*baserat);
				tv0.setLayoutParams(lptv);
				bonusLayout0.addView(tv0);

			TextView tvn0 = new TextView(thisAsSender);
				tvn0.setTextColor(Color.BLACK);
				tvn0.setTextSize(17f);
				// Matches the 100 coins that addCoinsPeriodic and addCoinsAppInstallPeriodic add.
				String tvstr = "+100";
				tvn0.setText(tvstr);
				tvn0.setTypeface(Typeface.SERIF, Typeface.BOLD);				
				RelativeLayout.LayoutParams lptvn = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
					lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lptvn.leftMargin = (int)(viewsize * 0.35f*baserat);
				tvn0.setLayoutParams(lptvn);
				bonusLayout0.addView(tvn0);
		}
	    
		
		
		if((mode==1)||(mode==2)){
			bonusLayout1 = new RelativeLayout(thisAsSender);
			lprl1 = PartsSet.getRLLParams(viewsize * 0.70f,viewsize * 0.40f,basescale,screenWidth);
			
			bonusLayout1.setLayoutParams(lprl1);
			bonusLayout1.setPadding(0, 0, 0, 0);
			bonusLayout.addView(bonusLayout1);

			ImageView iv1 = new ImageView(thisAsSender);
			iv1.setImageResource(R.drawable.bonus_change);
			RelativeLayout.LayoutParams lpiv = 
				PartsSet.getRLLParams(viewsize * 0.15f, viewsize * 0.15f,basescale,screenWidth);
				lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
				lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lpiv.leftMargin = (int)(viewsize * 0.17f*baserat);
			iv1.setLayoutParams(lpiv);
			bonusLayout1.addView(iv1);
			
			TextView tv1 = new TextView(thisAsSender);
				tv1.setTextColor(Color.BLACK);
				tv1.setTextSize(14f);
				tv1.setText("Daily Bonus");
				tv1.setTypeface(Typeface.SERIF, Typeface.BOLD);				
				RelativeLayout.LayoutParams lptv = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lptv.topMargin = (int)(viewsize * 0.015f*baserat);
				tv1.setLayoutParams(lptv);
				bonusLayout1.addView(tv1);
	
			TextView tvn1 = new TextView(thisAsSender);
				tvn1.setTextColor(Color.BLACK);
				tvn1.setTextSize(17f);
				// Matches the single virus that addVirusPeriodic adds.
				String tvstr = "+1";
				tvn1.setText(tvstr);
				tvn1.setTypeface(Typeface.SERIF, Typeface.BOLD);				
				RelativeLayout.LayoutParams lptvn = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
					lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lptvn.leftMargin = (int)(viewsize * 0.35f*baserat);
				tvn1.setLayoutParams(lptvn);
				bonusLayout1.addView(tvn1);
		}
		
		// vertMar is 24 units. A single row is centered. With both rows, the daily row sits 24
		// units below the top and the hourly row 24 units above the bottom, leaving 240 − 2 × 96 −
		// 2 × 24 = 0 units between them.
		float vertMar = viewsize * 0.10f;
		
		if(mode==0){
			lprl0.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl0.addRule(RelativeLayout.CENTER_VERTICAL);
		}else if(mode==1){
			lprl1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl1.addRule(RelativeLayout.CENTER_VERTICAL);
		}else{
			lprl1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lprl1.topMargin = (int)(vertMar*baserat);
			lprl0.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lprl0.bottomMargin = (int)(vertMar*baserat);
		}
	
		// Fades in from transparent over 700 ms. fillAfter false is enough because the end state
		// is the view's normal opacity.
		AlphaAnimation alphaani = new AlphaAnimation(0.0f, 1.0f);
		alphaani.setDuration(700);
		alphaani.setFillAfter(false);
		
		bonusLayout.startAnimation(alphaani);
		
	}
	
	/**
	 * Refreshes the virus label first, so the count reflects the reward just paid. It then empties
	 * and detaches both rows and the panel and clears the fields. With no panel open it only
	 * refreshes the label.
	 */
	private void dismissBonusView(){
		updateVirusLabel();
		if(bonusLayout!=null){
				if(bonusLayout0!=null){
						bonusLayout0.removeAllViews();
						bonusLayout.removeView(bonusLayout0);
						bonusLayout0 = null;
				}
				if(bonusLayout1!=null){
						bonusLayout1.removeAllViews();
						bonusLayout.removeView(bonusLayout1);
						bonusLayout1 = null;
				}
			    RelativeLayout thiv = (RelativeLayout) thisAsSender.findViewById(R.id.start);
			thiv.removeView(bonusLayout);				
		    
			bonusLayout = null;
		}
	}
	
	/**
	 * Same teardown as dismissBonusView, for the installation panel and its fields.
	 */
	private void dismissInstallationBonusView(){
		updateVirusLabel();
		if(ibonusLayout!=null){
				if(ibonusLayout0!=null){
						ibonusLayout0.removeAllViews();
						ibonusLayout.removeView(ibonusLayout0);
						ibonusLayout0 = null;
				}
				if(ibonusLayout1!=null){
						ibonusLayout1.removeAllViews();
						ibonusLayout.removeView(ibonusLayout1);
						ibonusLayout1 = null;
				}
			    RelativeLayout thiv = (RelativeLayout) thisAsSender.findViewById(R.id.start);
			thiv.removeView(ibonusLayout);				
		    
			ibonusLayout = null;
		}
	}
	
	/**
	 * Always builds both rows: virus row 1 at the top and coin row 0 at the bottom. Sizes and
	 * margins match showBonusView in mode 2, and the texts match addInstallationCoinsAndVirus. It
	 * fades in over 700 ms, and a tap removes it.
	 */
	private void showInstallationBonusView(){
		float basescale = 320f;
		float baserat = screenWidth/basescale;
		
		float viewsize = 240f;
		
		RelativeLayout thiv = (RelativeLayout) thisAsSender.findViewById(R.id.start);
		RelativeLayout rl = new RelativeLayout(thisAsSender);
		rl.setBackgroundResource(R.drawable.bonus_bg);
		rl.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams lprl = PartsSet.getRLLParams(viewsize,viewsize,basescale,screenWidth);			
			lprl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lprl.topMargin = (int)(0.50f*screenHeight) - lprl.height/2 + (int)(40f*baserat);

		rl.setLayoutParams(lprl);									

		rl.setClickable(true);
		rl.setOnClickListener(
			new OnClickListener(){
				public void onClick(View v) {
					dismissInstallationBonusView();					
				}
			}
		);
		ibonusLayout = rl;
		thiv.addView(ibonusLayout);
				
		ibonusLayout0 = null;
		ibonusLayout1 = null;
		RelativeLayout.LayoutParams lprl0 = null;
		RelativeLayout.LayoutParams lprl1 = null;
	    
			ibonusLayout0 = new RelativeLayout(thisAsSender);
			lprl0 = PartsSet.getRLLParams(viewsize * 0.70f,viewsize * 0.40f,basescale,screenWidth);

			ibonusLayout0.setLayoutParams(lprl0);
			ibonusLayout0.setPadding(0, 0, 0, 0);
			ibonusLayout.addView(ibonusLayout0);
			
			ImageView iv0 = new ImageView(thisAsSender);
				iv0.setImageResource(R.drawable.bonus_coin);
				RelativeLayout.LayoutParams lpiv = 
					PartsSet.getRLLParams(viewsize * 0.15f, viewsize * 0.15f,basescale,screenWidth);
					lpiv.addRule(RelativeLayout.CENTER_VERTICAL);
					lpiv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lpiv.leftMargin = (int)(viewsize * 0.17f*baserat);
				iv0.setLayoutParams(lpiv);
				ibonusLayout0.addView(iv0);
			
			TextView tv0 = new TextView(thisAsSender);
				tv0.setTextColor(Color.BLACK);
				tv0.setTextSize(14f);
				tv0.setText("Installation Bonus Coin");
				tv0.setTypeface(Typeface.SERIF, Typeface.BOLD);				
				RelativeLayout.LayoutParams lptv = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptv.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lptv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lptv.topMargin = (int)(viewsize * 0.015f*baserat);
				tv0.setLayoutParams(lptv);
				ibonusLayout0.addView(tv0);

			TextView tvn0 = new TextView(thisAsSender);
				tvn0.setTextColor(Color.BLACK);
				tvn0.setTextSize(17f);
				String tvstr = "+1000";
				tvn0.setText(tvstr);
				tvn0.setTypeface(Typeface.SERIF, Typeface.BOLD);				
				RelativeLayout.LayoutParams lptvn = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptvn.addRule(RelativeLayout.CENTER_VERTICAL);
					lptvn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lptvn.leftMargin = (int)(viewsize * 0.35f*baserat);
				tvn0.setLayoutParams(lptvn);
				ibonusLayout0.addView(tvn0);
				
			ibonusLayout1 = new RelativeLayout(thisAsSender);
			lprl1 = PartsSet.getRLLParams(viewsize * 0.70f,viewsize * 0.40f,basescale,screenWidth);
			
			ibonusLayout1.setLayoutParams(lprl1);
			ibonusLayout1.setPadding(0, 0, 0, 0);
			ibonusLayout.addView(ibonusLayout1);

			ImageView iv1 = new ImageView(thisAsSender);
			iv1.setImageResource(R.drawable.bonus_change);
			RelativeLayout.LayoutParams lpiv2 = 
				PartsSet.getRLLParams(viewsize * 0.15f, viewsize * 0.15f,basescale,screenWidth);
				lpiv2.addRule(RelativeLayout.CENTER_VERTICAL);
				lpiv2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lpiv2.leftMargin = (int)(viewsize * 0.17f*baserat);
			iv1.setLayoutParams(lpiv2);
			ibonusLayout1.addView(iv1);
			
			TextView tv1 = new TextView(thisAsSender);
				tv1.setTextColor(Color.BLACK);
				tv1.setTextSize(14f);
				tv1.setText("Installation Bonus Virus");
				tv1.setTypeface(Typeface.SERIF, Typeface.BOLD);				
				RelativeLayout.LayoutParams lptv2 = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptv2.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lptv2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lptv2.topMargin = (int)(viewsize * 0.015f*baserat);
				tv1.setLayoutParams(lptv2);
				ibonusLayout1.addView(tv1);
	
			TextView tvn1 = new TextView(thisAsSender);
				tvn1.setTextColor(Color.BLACK);
				tvn1.setTextSize(17f);
				String tvstr2 = "+3";
				tvn1.setText(tvstr2);
				tvn1.setTypeface(Typeface.SERIF, Typeface.BOLD);				
				RelativeLayout.LayoutParams lptvn2 = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lptvn2.addRule(RelativeLayout.CENTER_VERTICAL);
					lptvn2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lptvn2.leftMargin = (int)(viewsize * 0.35f*baserat);
				tvn1.setLayoutParams(lptvn2);
				ibonusLayout1.addView(tvn1);

		float vertMar = viewsize * 0.10f;
		
			lprl1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lprl1.topMargin = (int)(vertMar*baserat);
			lprl0.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lprl0.bottomMargin = (int)(vertMar*baserat);
	
		AlphaAnimation alphaani = new AlphaAnimation(0.0f, 1.0f);
		alphaani.setDuration(700);
		alphaani.setFillAfter(false);
		
		ibonusLayout.startAnimation(alphaani);
		
	}

	/**
	 * Sets images and backgrounds, then stacks the screen from both ends. From the top come the
	 * 44-unit banner strip and the 50-unit header. From the bottom come the optional 50-unit ad
	 * space, the 84-unit bottom bar and the 88-unit apps bar with four icon columns, and the large
	 * icon gets the band between. It also wires the promo, virus and info handlers and places the
	 * overlays. It then sets viewInitialized and refreshes the overlays, so the PartsSet views
	 * must already be looked up.
	 */
	private void alignParts(){
		float basescale = 320f;
		float baserat = screenWidth/basescale;

		PartsSet.startStartButton.setImageResource(R.drawable.bt_start);
		PartsSet.startIconZBi.setImageResource(R.drawable.icon_zb_start);									
		PartsSet.startIconVBi.setImageResource(R.drawable.icon_vb_start);									
		PartsSet.startIconAAi.setImageResource(R.drawable.icon_aa_start);									
		PartsSet.startIconHBi.setImageResource(R.drawable.icon_hb_start);									
		PartsSet.startInfoBtn.setImageResource(R.drawable.ic_dialog_info);									
		PartsSet.startGalleryIconBase.setBackgroundResource(R.drawable.border_photo);
		
		// Backgrounds are applied through Tools. The start layout uses screenHeight, and each bar
		// uses its design height times baserat.
		Tools.setBackgroundToRelativeLayoutVertLong(
				appMain,screenHeight,
				R.id.start);		
		
		Tools.setBackgroundToRelativeLayoutVertLong(
				PartsSet.commonTopbarBmp,R.drawable.header_bg,appMain,50f*baserat,
				R.id.start_topbar);		
		Tools.setBackgroundToRelativeLayoutVertLong(
				PartsSet.commonBtmbarLBmp,R.drawable.bar_bottom_s,appMain,84f*baserat,
				R.id.start_btmbar);		
		Tools.setBackgroundToRelativeLayoutVertLong(
				PartsSet.commonAppsbarBmp,R.drawable.bar_apps,appMain,4f*baserat,
				R.id.start_appsbar);
		
		
		RelativeLayout.LayoutParams lpheader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpheader.width = (int)screenWidth;
		lpheader.height = (int)(50f*baserat);
		lpheader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpheader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpheader.topMargin = (int)(44f*baserat);
		PartsSet.startTopbar.setLayoutParams(lpheader);
		
		RelativeLayout.LayoutParams lpinfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpinfo.addRule(RelativeLayout.CENTER_VERTICAL);
		lpinfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpinfo.width = (int)(28f*baserat);
		lpinfo.height = (int)(20f*baserat);
		lpinfo.rightMargin = (int)(5f*baserat);
		PartsSet.startInfoBtn.setLayoutParams(lpinfo);
		PartsSet.startInfoBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		float btmbary = 0f;
        // Without payment, the bottom bar is raised 50 units and admobAdviewBase is moved into the
        // start layout. That is why every bottom-anchored offset in this class adds 50 in that
        // case.
        if(!PartsSet.GPIAP_PAYED){
        	btmbary = 50f;
    		Tools.replaceViewParent(appMain,PartsSet.admobAdviewBase,R.id.start);        		
		}
		RelativeLayout.LayoutParams lpfooter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpfooter.width = (int)screenWidth;
		lpfooter.height = (int)(84f*baserat);
		lpfooter.bottomMargin = (int)(btmbary*baserat);
		PartsSet.startBtmbar.setLayoutParams(lpfooter);

		RelativeLayout.LayoutParams lpappsbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpappsbar.width = (int)screenWidth;
		lpappsbar.height = (int)(88f*baserat);
		// The apps bar starts where the bottom bar ends. At baserat 1.5 and unpaid, the bottom bar
		// has margin 75 and height 126, so the apps bar's margin is 201 px.
		lpappsbar.bottomMargin = lpfooter.bottomMargin+lpfooter.height;
		PartsSet.startAppsbar.setLayoutParams(lpappsbar);
		
		// Free height in design units: the screen height converted to the 320-wide scale, minus
		// 50, 84 and 84, minus 50 more when unpaid, and minus the 44-unit strip. At 320 × 480
		// unpaid that is 480 − 218 − 50 − 44 = 168.
		float space_for_large_icon = screenHeight * 320f / screenWidth - 50f - 84f - 84f;
		if(PartsSet.GPIAP_PAYED == false){
			space_for_large_icon -= 50f;
		}
		space_for_large_icon -= 44f;
		float largeiconsize = 180f;
		// The icon stays 180 units unless the free space minus a 4-unit gap is smaller: 168 gives
		// 164. If the space is 4 units or less, the 180-unit default is kept.
		if(space_for_large_icon>4f){
			if((space_for_large_icon-4f)<largeiconsize){
				largeiconsize = space_for_large_icon - 4f;
			}
		}
		RelativeLayout.LayoutParams lplargeicon = PartsSet.getRLLParams(largeiconsize, largeiconsize, basescale, screenWidth);
		lplargeicon.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lplargeicon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		{
			float largeicon_space = space_for_large_icon * baserat;

			float largeicon_y = lpheader.height + 0.5f * largeicon_space;
			largeicon_y += 44f * baserat; 
			float largeicon_topmar = largeicon_y -0.5f*largeiconsize*baserat;
			
			lplargeicon.topMargin = (int)(largeicon_topmar);			
		}
		PartsSet.startLargeIcon.setLayoutParams(lplargeicon);
		PartsSet.startLargeIcon.setImageResource(R.drawable.icon_l);
		
		// The promo base takes the large icon's height and top margin, with a width 552/489 times
		// that height, so it covers the large icon. A 180-unit icon gives about 203.2 units of
		// width.
		float largeiconsize2 = largeiconsize * 552f / 489f;
		RelativeLayout.LayoutParams lplargeicon2 = PartsSet.getRLLParams(largeiconsize2, largeiconsize, basescale, screenWidth);
		lplargeicon2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lplargeicon2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lplargeicon2.topMargin = lplargeicon.topMargin;
		PartsSet.startZB2PromoBase.setLayoutParams(lplargeicon2);
		
		// The download button is 520/640 of the promo width and 92/600 of its own width high. Its
		// bottom margin equals the side gap. With a 203.2-unit promo the button is about 165.1 ×
		// 25.3 units and sits 19.05 units above the promo's bottom.
		float dlbtnwidth = largeiconsize2 * 520f / 640f;
		float dlbtnheight = dlbtnwidth*92f/600f;
		float dlbtnspc = 0.5f*(largeiconsize2 - dlbtnwidth);
		RelativeLayout.LayoutParams lpdlbtn = PartsSet.getRLLParams(dlbtnwidth, dlbtnheight, basescale, screenWidth);
		lpdlbtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpdlbtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpdlbtn.bottomMargin = (int)(dlbtnspc*baserat);
		PartsSet.startZB2PromoButton.setLayoutParams(lpdlbtn);

		float clssize = 24f;
		RelativeLayout.LayoutParams lpclsbtn = PartsSet.getRLLParams(clssize, clssize, basescale, screenWidth);
		lpclsbtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpclsbtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpclsbtn.topMargin = 0;
		lpclsbtn.rightMargin = 0;
		PartsSet.startZB2PromoCloseButton.setLayoutParams(lpclsbtn);						
		// Close only hides the promo base. The base reappears whenever alignParts or
		// updateBottomPosition runs while zb2IsInstalled returns false.
		PartsSet.startZB2PromoCloseButton.setOnTouchListener(
			new OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event) {
					Log.e("start act","startZB2PromoClose touched");
					int act = event.getAction();
					if(act==MotionEvent.ACTION_DOWN){
						PartsSet.startZB2PromoCloseButton.setAlpha(64);
					}
					else if(act==MotionEvent.ACTION_CANCEL){
						PartsSet.startZB2PromoCloseButton.setAlpha(255);
					}
					else if(act==MotionEvent.ACTION_UP){
						PartsSet.startZB2PromoCloseButton.setAlpha(255);
						PartsSet.startZB2PromoBase.setVisibility(View.INVISIBLE);
					}
					return false;
				}
				
			}
		);
		PartsSet.startZB2PromoButton.setEnabled(true);
		PartsSet.startZB2PromoButton.setClickable(true);
		// Dims the button's background drawable on press, restores it on cancel, and calls
		// startZB2OrGotoStore on release. AppMain decides between launching and opening the store.
		PartsSet.startZB2PromoButton.setOnTouchListener(
				new OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						Log.e("start act","startZB2PromoButton touched");
						int act = event.getAction();
						if(act==MotionEvent.ACTION_DOWN){
							Log.e("startZB2PromoButton","action down");
							PartsSet.startZB2PromoButton.getBackground().setAlpha(64);
						}
						else if(act==MotionEvent.ACTION_CANCEL){
							Log.e("startZB2PromoButton","action cancel");
							PartsSet.startZB2PromoButton.getBackground().setAlpha(255);
						}
						else if(act==MotionEvent.ACTION_UP){
							Log.e("startZB2PromoButton","action up");
							PartsSet.startZB2PromoButton.getBackground().setAlpha(255);
							appMain.startZB2OrGotoStore();
						}
						return false;
					}
					
				}
			);
		// The promo is visible only while zb2IsInstalled reports false.
		if(appMain.zb2IsInstalled()){
			PartsSet.startZB2PromoBase.setVisibility(View.INVISIBLE);
		}else{
			PartsSet.startZB2PromoBase.setVisibility(View.VISIBLE);
		}
		
		PartsSet.startVirusBaseBase = (RelativeLayout) thisAsSender.findViewById(R.id.start_virus_base_base);
		RelativeLayout.LayoutParams lp20 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The counter is 85 × 37 units with a 2-unit right margin. Writing each value as n / 320 ×
		// screenWidth equals n × baserat.
		lp20.width = (int)(85f/320f*screenWidth);					
		lp20.height = (int)(37f/320f*screenWidth);	
		lp20.addRule(RelativeLayout.CENTER_VERTICAL);
		lp20.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp20.rightMargin = (int)((2.0)/320f*screenWidth);
		PartsSet.startVirusBaseBase.setLayoutParams(lp20);
		PartsSet.startVirusBaseBase.setClickable(true);
						
		PartsSet.startVirusBaseBase.setBackgroundResource(R.drawable.change);					
						
		PartsSet.startLogoZombie = (ImageView) thisAsSender.findViewById(R.id.start_logo_zombie);
		PartsSet.startLogoZombie.setImageResource(R.drawable.logo);
		RelativeLayout.LayoutParams lplogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lplogo.addRule(RelativeLayout.CENTER_VERTICAL);
		lplogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lplogo.width = (int)(162f*baserat);
		lplogo.height = (int)(39f*baserat);
		PartsSet.startLogoZombie.setLayoutParams(lplogo);

		float gbasesize = 58f;
		RelativeLayout.LayoutParams lpgbase = 
			PartsSet.getRLLParams(gbasesize,gbasesize,basescale,screenWidth);
		lpgbase.addRule(RelativeLayout.CENTER_VERTICAL);
		lpgbase.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpgbase.leftMargin = (int)(8f*baserat);
		PartsSet.startGalleryIconBase.setLayoutParams(lpgbase);

		Bitmap tbmp = Tools.getThumbnailAtIndex(PartsSet.FaceListNum-1,thisAsSender);
		PartsSet.startGalleryIcon.setImageBitmap(tbmp);
		PartsSet.startGalleryIcon.setClickable(true);
		
		float stbtnh = 50f;
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The start button is 50 units high and 50/54 × 140 ≈ 129.6 units wide.
		lp3.width = (int)((stbtnh/54f*140f)*baserat);
		lp3.height = (int)(stbtnh*baserat);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);

		PartsSet.startStartButton = (ImageButton) thisAsSender.findViewById(R.id.start_start_btn);									
	    PartsSet.startStartButton.setLayoutParams(lp3);

	    RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);		
		lp4.width = (int)(17.0*baserat);
		lp4.height = (int)(36.0*baserat);
		lp4.leftMargin = (int)(238.0*baserat);
		lp4.topMargin = (int)(425.0*baserat);
		
		float addbuttonsize = 23f;
	    RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);		    
		lp5.width = (int)(addbuttonsize*baserat);
		lp5.height = (int)(addbuttonsize*baserat);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);

	    RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp6.addRule(RelativeLayout.CENTER_VERTICAL);
		lp6.width = (int)(35.0*baserat);
		lp6.height = (int)(22.0*baserat);
		PartsSet.startBloodLabel = (TextView) thisAsSender.findViewById(R.id.start_blood_num_label);
		PartsSet.startBloodLabel.setLayoutParams(lp6);
		// Called here because startBloodLabel, which updateVirusLabel writes, was looked up just
		// above.
		updateVirusLabel();
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The four 80-unit bases sit at 0 and 80 from the left and at 80 and 0 from the right. On
		// the 320-unit width, that gives columns starting at 0, 80, 160 and 240 for HB, ZB, AA and
		// VB.
		float iconsize = 80f;
		float lrmargin=0;
		lp.width = (int)(iconsize*baserat);
		lp.height = lp.width;
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = (int)(lrmargin*baserat);
		PartsSet.startIconHBBasei.setLayoutParams(lp);
		lrmargin=80f;
		lp2.width = lp.width;
		lp2.height = lp2.width;
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.leftMargin = (int)(lrmargin*baserat);
		PartsSet.startIconZBBasei.setLayoutParams(lp2);
		hbBaseLayout = lp2;
		lrmargin=80f;
		RelativeLayout.LayoutParams lp31 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp31.width = lp.width;
		lp31.height = lp31.width;
		lp31.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp31.addRule(RelativeLayout.CENTER_VERTICAL);
		lp31.rightMargin = (int)(lrmargin*baserat);
		PartsSet.startIconAABasei.setLayoutParams(lp31);
		aaBaseLayout = lp31;
		lrmargin=0f;
		RelativeLayout.LayoutParams lp32 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp32.width = lp.width;
		lp32.height = lp32.width;
		lp32.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp32.addRule(RelativeLayout.CENTER_VERTICAL);
		lp32.rightMargin = (int)(lrmargin*baserat);
		PartsSet.startIconVBBasei.setLayoutParams(lp32);
		
		vbBaseLayout = lp32;

		// iconbasesize = 80 / 114 × 160 ≈ 112.3 units. The margins below subtract half the excess,
		// about 16.1 units, so a square of this size is centered on an 80-unit icon.
		float iconbasesize = iconsize / 114f * 160f;
		
		RelativeLayout.LayoutParams lp21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp21.width = (int)(iconbasesize / basescale * screenWidth);
		lp21.height = lp21.width;
		lp21.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp21.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp21.leftMargin = lp.leftMargin - (int)(0.5*(iconbasesize-iconsize)/basescale * screenWidth);
		lp21.bottomMargin = lp.bottomMargin - (int)(0.5*(iconbasesize-iconsize)/basescale * screenWidth);
		
		RelativeLayout.LayoutParams lp22 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp22.width = (int)(iconbasesize / basescale * screenWidth);
		lp22.height = lp22.width;
		lp22.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp22.addRule(RelativeLayout.CENTER_HORIZONTAL);		 
		lp22.bottomMargin = lp2.bottomMargin - (int)(0.5*(iconbasesize-iconsize)/basescale * screenWidth);
		
		RelativeLayout.LayoutParams lp23 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp23.width = (int)(iconbasesize / basescale * screenWidth);
		lp23.height = lp23.width;
		lp23.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp23.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp23.rightMargin = lp31.rightMargin - (int)(0.5*(iconbasesize-iconsize)/basescale * screenWidth);
		lp23.bottomMargin = lp31.bottomMargin - (int)(0.5*(iconbasesize-iconsize)/basescale * screenWidth);

		// With infinite virus the counter is hidden; updateBottomPosition repeats this check.
		if(PartsSet.VirusInfinite){
			PartsSet.startVirusBaseBase.setVisibility(View.INVISIBLE);
		}
		PartsSet.startVirusBaseBase.setClickable(true);
		// Acts only while GPIAP_PurchaseEffective is true, and only on release. With infinite
		// virus it requests dialog 417; otherwise it switches to the virus screen through AppMain.
		PartsSet.startVirusBaseBase.setOnTouchListener(
			new OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event){
					if(PartsSet.GPIAP_PurchaseEffective){
						int action = event.getAction();
						if(action==MotionEvent.ACTION_DOWN){
						}else if(MotionEvent.ACTION_CANCEL==action){
						}else if(MotionEvent.ACTION_UP==action){
							if(PartsSet.VirusInfinite){
								thisAsSender.showDialog(417);
							}else{
								startVirusAddView();
							}
						}
					}
					return false;
				}
			}
		);
		// Dims the info button while pressed. On release, riseInfoView runs onPause and then opens
		// the info screen.
		PartsSet.startInfoBtn.setOnTouchListener(
			new OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event){
					int action = event.getAction();
					if(action==MotionEvent.ACTION_DOWN){
						PartsSet.startInfoBtn.setAlpha(64);
					}else if(MotionEvent.ACTION_CANCEL==action){
						PartsSet.startInfoBtn.setAlpha(255);
					}else if(MotionEvent.ACTION_UP==action){
						PartsSet.startInfoBtn.setAlpha(255);
						riseInfoView();
					}
					return false;
				}
			}
		);

		RelativeLayout.LayoutParams aaOverlayLayout
			= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams vbOverlayLayout
			= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams zbOverlayLayout
			= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The overlays start with wrap-content params and are disabled and non-clickable, so they
		// do not consume touches meant for the icons. updateIconView, called below, gives them
		// their real size and image.
		PartsSet.startIconOvlyAAi.setLayoutParams(aaOverlayLayout);
		PartsSet.startIconOvlyAAi.setEnabled(false);
		PartsSet.startIconOvlyAAi.setClickable(false);

		PartsSet.startIconOvlyZBi.setLayoutParams(zbOverlayLayout);
		PartsSet.startIconOvlyZBi.setEnabled(false);
		PartsSet.startIconOvlyZBi.setClickable(false);		

		PartsSet.startIconOvlyVBi.setLayoutParams(vbOverlayLayout);
		PartsSet.startIconOvlyVBi.setEnabled(false);
		PartsSet.startIconOvlyVBi.setClickable(false);

		// Set before updateIconView, because aaBaseLayout, hbBaseLayout and vbBaseLayout, which it
		// reads, are assigned by this point.
		viewInitialized = true;
		updateIconView();
		Log.e("START","Just after installaton = " + PartsSet.justAfterInstallation);
	}	

	/**
	 * Recomputes the bottom-anchored layout with the same arithmetic as alignParts, after the
	 * payment state may have changed. When paid, it detaches admobAdviewBase and lowers the bars
	 * by 50 units, which also enlarges the large icon's free band by 50.
	 */
	public void updateBottomPosition(){
		float basescale = 320f;
		float baserat = screenWidth/basescale;

		// lpheader only supplies its height to the large-icon position; no view receives it here.
		RelativeLayout.LayoutParams lpheader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpheader.width = (int)screenWidth;
		lpheader.height = (int)(50f*baserat);
		lpheader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpheader.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		float btmbary;
		if(!PartsSet.GPIAP_PAYED){
			btmbary = 50f;
		}else{
			if(PartsSet.admobAdviewBase != null){
				Tools.releaseViewFromParent(PartsSet.admobAdviewBase);
			}
			btmbary = 0f;
		}
		RelativeLayout.LayoutParams lpfooter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpfooter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpfooter.width = (int)screenWidth;
		lpfooter.height = (int)(84f*baserat);
		lpfooter.bottomMargin = (int)(btmbary*baserat);
		PartsSet.startBtmbar.setLayoutParams(lpfooter);

		RelativeLayout.LayoutParams lpappsbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpappsbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpappsbar.width = (int)screenWidth;
		lpappsbar.height = (int)(88f*baserat);
		lpappsbar.bottomMargin = lpfooter.bottomMargin+lpfooter.height;
		PartsSet.startAppsbar.setLayoutParams(lpappsbar);

		float space_for_large_icon = screenHeight * 320f / screenWidth - 50f - 84f - 84f;
		if(PartsSet.GPIAP_PAYED == false){
			space_for_large_icon -= 50f;
		}
		space_for_large_icon -= 44f;
		float largeiconsize = 180f;
		if(space_for_large_icon>4f){
			if((space_for_large_icon-4f)<largeiconsize){
				largeiconsize = space_for_large_icon - 4f;
			}
		}
		RelativeLayout.LayoutParams lplargeicon = PartsSet.getRLLParams(largeiconsize, largeiconsize, basescale, screenWidth);
		lplargeicon.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lplargeicon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		{
			float largeicon_space = space_for_large_icon * baserat;

			float largeicon_y = lpheader.height + 0.5f * largeicon_space;
			largeicon_y += 44f * baserat; 
			lplargeicon.topMargin = (int)(largeicon_y -0.5f*largeiconsize*baserat);			
		}
		PartsSet.startLargeIcon.setLayoutParams(lplargeicon);
		PartsSet.startLargeIcon.setImageResource(R.drawable.icon_l);

		float largeiconsize2 = largeiconsize * 552f / 489f;
		RelativeLayout.LayoutParams lplargeicon2 = PartsSet.getRLLParams(largeiconsize2, largeiconsize, basescale, screenWidth);
		lplargeicon2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lplargeicon2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lplargeicon2.topMargin = lplargeicon.topMargin;
		PartsSet.startZB2PromoBase.setLayoutParams(lplargeicon2);

		float dlbtnwidth = largeiconsize2 * 520f / 640f;
		float dlbtnheight = dlbtnwidth*92f/600f;
		float dlbtnspc = 0.5f*(largeiconsize2 - dlbtnwidth);
		RelativeLayout.LayoutParams lpdlbtn = PartsSet.getRLLParams(dlbtnwidth, dlbtnheight, basescale, screenWidth);
		lpdlbtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpdlbtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpdlbtn.bottomMargin = (int)(dlbtnspc*baserat);
		PartsSet.startZB2PromoButton.setLayoutParams(lpdlbtn);

		float clssize = 24f;
		RelativeLayout.LayoutParams lpclsbtn = PartsSet.getRLLParams(clssize, clssize, basescale, screenWidth);
		lpclsbtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpclsbtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpclsbtn.topMargin = 0;
		lpclsbtn.rightMargin = 0;
		PartsSet.startZB2PromoCloseButton.setLayoutParams(lpclsbtn);

		if(appMain.zb2IsInstalled()){
			PartsSet.startZB2PromoBase.setVisibility(View.INVISIBLE);
		}else{
			PartsSet.startZB2PromoBase.setVisibility(View.VISIBLE);
		}
		// When VirusInfinite is off, only the label is refreshed; the counter's visibility is not
		// changed here.
		if(PartsSet.VirusInfinite){
			PartsSet.startVirusBaseBase.setVisibility(View.INVISIBLE);
		}else{
			updateVirusLabel();
		}
	}
	
	/**
	 * Installed: the red overlay is centered on the base at 114/160 of the base width. At baserat
	 * 1.5 the base is 120 px, so the overlay is 85 px square.
	 */
	private void aaLayoutInstalled(){

		PartsSet.startIconOvlyAAi.setImageResource(R.drawable.icon_red);
		{
			int wid = (int)(aaBaseLayout.width*114f/160f);
			RelativeLayout.LayoutParams aaOverlayLayout
				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			aaOverlayLayout.width = wid;
			aaOverlayLayout.height = wid;
			aaOverlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			aaOverlayLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			PartsSet.startIconOvlyAAi.setLayoutParams(aaOverlayLayout);
		}
		
	}
	/**
	 * Not installed: a 27 × 14-unit get badge sits in the base's lower right, 4.5 units from the
	 * right and 23 from the bottom. At baserat 1.5 that is 40 × 21 px.
	 */
	private void aaLayoutNotInstalled(){
		float basescale = 320f;
		float baserat = screenWidth/basescale;
		float iconposy = 23f;
		float lrmargin=4.5f;
		PartsSet.startIconOvlyAAi.setImageResource(R.drawable.get);
		{
					RelativeLayout.LayoutParams aaOverlayLayout
							= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					aaOverlayLayout.width = (int)(27f * baserat);
					aaOverlayLayout.height = (int)(14f * baserat);
					aaOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					aaOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					aaOverlayLayout.rightMargin = (int)(lrmargin*baserat);
					aaOverlayLayout.bottomMargin = (int)(iconposy*baserat);
					PartsSet.startIconOvlyAAi.setLayoutParams(aaOverlayLayout); 
				}
		
	}
	/**
	 * Reads hbBaseLayout, which alignParts set to the ZB base's params, so the overlay follows
	 * that base's width.
	 */
	private void zbLayoutInstalled(){
		
		PartsSet.startIconOvlyZBi.setImageResource(R.drawable.icon_red);
		
		{
			int wid = (int)(hbBaseLayout.width*114f/160f);
			RelativeLayout.LayoutParams zbOverlayLayout
				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			zbOverlayLayout.width = wid;
			zbOverlayLayout.height = wid;
			zbOverlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			zbOverlayLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			PartsSet.startIconOvlyZBi.setLayoutParams(zbOverlayLayout);
		}
		
	}
	/**
	 * Same badge as aaLayoutNotInstalled, except its size scales by ratio. With dispIsLong false,
	 * ratio equals baserat. If dispIsLong were true it would be screenHeight / 480, and at 480 ×
	 * 800 the badge would be 45 × 23 px instead of 40 × 21. The margins always use baserat.
	 */
	private void zbLayoutNotInstalled(){
		float basescale = 320f;
		float baserat = screenWidth/basescale;
			float ratio;
			if(dispIsLong){
				ratio = screenHeight / 480f;
			}else{
				ratio = screenWidth / basescale ;
			}
		float iconposy = 23f;
		float lrmargin=4.5f;
		PartsSet.startIconOvlyZBi.setImageResource(R.drawable.get);
		{
					RelativeLayout.LayoutParams zbOverlayLayout
							= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					zbOverlayLayout.width = (int)(27f * ratio);
					zbOverlayLayout.height = (int)(14f * ratio);
					zbOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					zbOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					zbOverlayLayout.rightMargin = (int)(lrmargin*baserat);
					zbOverlayLayout.bottomMargin = (int)(iconposy*baserat);
					PartsSet.startIconOvlyZBi.setLayoutParams(zbOverlayLayout); 
				}
		
		
	}
	/**
	 * Same overlay rule as aaLayoutInstalled, sized from the VB base's width.
	 */
	private void vbLayoutInstalled(){
		
		PartsSet.startIconOvlyVBi.setImageResource(R.drawable.icon_red);
		
		{
			int wid = (int)(vbBaseLayout.width*114f/160f);
			RelativeLayout.LayoutParams vbOverlayLayout
				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			vbOverlayLayout.width = wid;
			vbOverlayLayout.height = wid;
			vbOverlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vbOverlayLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			PartsSet.startIconOvlyVBi.setLayoutParams(vbOverlayLayout);
		}
		
	}
	/**
	 * Same as zbLayoutNotInstalled, for the VB base overlay.
	 */
	private void vbLayoutNotInstalled(){
		float basescale = 320f;
		float baserat = screenWidth/basescale;
			float ratio;
			if(dispIsLong){
				ratio = screenHeight / 480f;
			}else{
				ratio = screenWidth / basescale ;
			}
		float iconposy = 23f;
		float lrmargin=4.5f;
		
		PartsSet.startIconOvlyVBi.setImageResource(R.drawable.get);
		{
		RelativeLayout.LayoutParams vbOverlayLayout
				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		vbOverlayLayout.width = (int)(27f * ratio);
		vbOverlayLayout.height = (int)(14f * ratio);
		vbOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vbOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		vbOverlayLayout.rightMargin = (int)(lrmargin*baserat);
		vbOverlayLayout.bottomMargin = (int)(iconposy*baserat);
		PartsSet.startIconOvlyVBi.setLayoutParams(vbOverlayLayout); 
		}
		
	}
	
	private void startVirusAddView(){
		appMain.swtStartToVirus();
	}
	
	/**
	 * Each handler dims its view on press, restores it on cancel, and acts on release. All of them
	 * return false and rely on their views being clickable to keep receiving the gesture.
	 */
	private void initClicks() {
	
		PartsSet.startStartButton = (ImageButton) thisAsSender.findViewById(R.id.start_start_btn);											
		PartsSet.startStartButton.setOnTouchListener(
			new OnTouchListener(){
		    	public boolean onTouch(View view, MotionEvent event){
		    		int action = event.getAction();
		    		if(action==MotionEvent.ACTION_DOWN){
		    			PartsSet.startStartButton.setAlpha(128);
		    		}else if(MotionEvent.ACTION_CANCEL==action){
		    			PartsSet.startStartButton.setAlpha(255);
		    		}else if(MotionEvent.ACTION_UP==action){
		    			PartsSet.startStartButton.setAlpha(255);
		    			returnForStart();
		    		}
		            return false;
		        }
		});
		// The gallery icon was made clickable in alignParts, which lets this ImageView's listener
		// see the release.
		PartsSet.startGalleryIcon.setOnTouchListener(
				new OnTouchListener(){
			    	public boolean onTouch(View view, MotionEvent event){
			    		ImageView iv = (ImageView)view;
			    		int action = event.getAction();
			    		if(action==MotionEvent.ACTION_DOWN){
			    			iv.setAlpha(64);
			    		}else if(MotionEvent.ACTION_CANCEL==action){
			    			iv.setAlpha(255);
			    		}else if(MotionEvent.ACTION_UP==action){
			    			iv.setAlpha(255);
			    			appMain.displayGallery();
			    		}
			            return false;
			        }
			}
		);			
		PartsSet.startIconZBi.setClickable(true);
		PartsSet.startIconZBi.setOnTouchListener(
		new OnTouchListener(){
	    	public boolean onTouch(View view, MotionEvent event){
	    		ImageView iv = (ImageView)view;
	    		int action = event.getAction();
	    		if(action==MotionEvent.ACTION_DOWN){
	    			iv.setAlpha(128);
	    		}else if(MotionEvent.ACTION_CANCEL==action){
	    			iv.setAlpha(255);
	    		}else if(MotionEvent.ACTION_UP==action){
	    			iv.setAlpha(255);
	    			
	    			{
						Intent intent = new Intent();
						// activity switch if this app already installed.
						String pkgname = "com.velvavan.ZombieBooth";
						String intentname = pkgname + ".AppMain";
						// Installed: the flag is refreshed and the app's AppMain activity starts
						// by explicit class name. If that activity cannot be found, the matching
						// website method on AppMain runs instead. Not installed: the flag is
						// cleared and the install-request panel opens with index 0.
						if(Tools.checkInstallation(pkgname,ctxt)){
							PartsSet.AppInstalledZombieBoothi = true;
		        			intent.setClassName(pkgname,intentname);
		        			try {
		        				thisAsSender.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								((AppMain)thisAsSender).gotoZBWebsite();			        					
							}

						} else {
							PartsSet.AppInstalledZombieBoothi = false;
							showInstReqView(0);
						}

						
		          	}	    				
	    		}
	            return false;
	        }
	    });
		
		PartsSet.startIconAAi.setOnTouchListener(
			new OnTouchListener(){
		    	public boolean onTouch(View view, MotionEvent event){
		    		int action = event.getAction();
		    		if(action==MotionEvent.ACTION_DOWN){
		    			PartsSet.startIconAAi.setAlpha(128);
		    		}else if(MotionEvent.ACTION_CANCEL==action){
		    			PartsSet.startIconAAi.setAlpha(255);
		    		}else if(MotionEvent.ACTION_UP==action){
		    			PartsSet.startIconAAi.setAlpha(255);

		    			Intent intent = new Intent();
						// activity switch if this app already installed.
						String pkgname="com.velvavan.PhotoAvatarAU";
						String intentname=pkgname+".AppMain";
		        		
						// Same flow for the AA icon; the panel opens with index 1.
						if(Tools.checkInstallation(pkgname,ctxt)){
							PartsSet.AppInstalledAlienAvatari = true;
							
		        			intent.setClassName(pkgname,intentname);
		        			try {
		        				thisAsSender.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								((AppMain)thisAsSender).gotoAAWebsite();
							}

						} else {
							PartsSet.AppInstalledAlienAvatari = false;
							showInstReqView(1);
						}
		    		}
		            return false;
		        }
		    });		
		
		PartsSet.startIconVBi.setOnTouchListener(
				new OnTouchListener(){
			    	public boolean onTouch(View view, MotionEvent event){
			    		int action = event.getAction();
			    		if(action==MotionEvent.ACTION_DOWN){
			    			PartsSet.startIconVBi.setAlpha(128);
			    		}else if(MotionEvent.ACTION_CANCEL==action){
			    			PartsSet.startIconVBi.setAlpha(255);
			    		}else if(MotionEvent.ACTION_UP==action){
			    			PartsSet.startIconVBi.setAlpha(255);

			    			Intent intent = new Intent();
							// activity switch if this app already installed.
							String pkgname = "com.velvavan.VampireBooth";
							String intentname = pkgname + ".AppMain";
							// Same flow for the VB icon; the panel opens with index 2.
							if(Tools.checkInstallation(pkgname,ctxt)){
								PartsSet.AppInstalledVampireBoothi = true;
			        			intent.setClassName(pkgname,intentname);
			        			try {
			        				thisAsSender.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									((AppMain)thisAsSender).gotoVBWebsite();			        					
								}

							} else {
								PartsSet.AppInstalledVampireBoothi = false;
								showInstReqView(2);
							}

			    		}
			            return false;
			        }
			    });		    				
	}    
	
	/**
	 * Releases this screen's bitmaps through onPause before AppMain switches to the display screen
	 * for the given index.
	 */
	private void returnWithIndex(int index){
		onPause();
		appMain.swtStartToDisp(index);
	}
	
	/**
	 * Unlike returnWithIndex and riseInfoView, this does not call onPause, so the start screen's
	 * bitmaps are not released here.
	 */
	private void returnForStart(){
		appMain.swtStartToSelect();
	}
	
	private void riseInfoView(){
		onPause();
		appMain.displayInfo();
	}
	
	/**
	 * Builds a 305 × 430-unit panel advertising app appind, centered on the start layout. It holds
	 * a close button, a promo image and title chosen by locale, a four-line bonus list and a
	 * download button. The panel gets a fresh view id so dismissInstReqView can find it again.
	 */
	private void showInstReqView(int appind){
		float basescale = 320f;
		float baserat = screenWidth/basescale;
		float vieww = 305f;
		float viewh = 430f;
		float rat = 1f; 
		RelativeLayout thiv = (RelativeLayout) thisAsSender.findViewById(R.id.start);
		float rh = viewh*baserat;
		// rat shrinks every size when the panel would exceed 95% of the screen height. At 240 ×
		// 320, baserat 0.75 gives 322.5 px against a 304 px limit, so rat ≈ 0.943 and the panel
		// becomes about 287.5 × 405.3 units. Otherwise rat stays 1.
		if(rh>screenHeight*0.95f){
			rat = screenHeight*0.95f / rh;
		}
		vieww*=rat;
		viewh*=rat;
		RelativeLayout rl = new RelativeLayout(thisAsSender);
		rl.setClickable(true);
		rl.setBackgroundResource(R.drawable.bonus_bg);
		rl.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams lprl = PartsSet.getRLLParams(vieww,viewh,basescale,screenWidth);			
			lprl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lprl.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.setLayoutParams(lprl);									
		// find an unused view id
		int idx = 99;
		// Counts up from 99 until no descendant of the start layout has that id; if 99 and 100 are
		// taken, the panel gets 101.
		while(thiv.findViewById(idx)!=null){
			idx++;
		}
		Log.e("START","idx found = " + idx);
		irlayoutIndex = idx;
		rl.setId(irlayoutIndex);
		thiv.addView(rl);

		Button xbtn = new Button(thisAsSender);
		xbtn.setBackgroundResource(R.drawable.x);
	    RelativeLayout.LayoutParams xblp = PartsSet.getRLLParams(29f*rat,30f*rat,basescale,screenWidth);
		    xblp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    xblp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    xblp.rightMargin = (int)(18f*baserat*rat);
	    	xblp.topMargin = (int)(18f*baserat*rat);
	    xbtn.setLayoutParams(xblp);
        // Closes the panel on release only. A Button is clickable by default, so it keeps
        // receiving the gesture even though the listener returns false.
        xbtn.setOnTouchListener(
        		new OnTouchListener(){
					@Override
					public boolean onTouch(View view, MotionEvent event) {
	            	    int action = event.getAction();
		            	if(MotionEvent.ACTION_UP==action) {					
		            		dismissInstReqView();
		            	}					
						return false;
					}
        		}
        );							
		
		rl.addView(xbtn);
		
		
		ImageView primg = new ImageView(appMain); // promotion image
			int prrid;
			// LocaleIsJapan and appind choose the image and the title text. Any appind other than
			// 0 or 1 selects the VB resources.
			if(PartsSet.LocaleIsJapan){
				if(appind==0){
					prrid = R.drawable.zb_promo_jp;
				}else if(appind==1){
					prrid = R.drawable.aa_promo_jp;
				}else {
					prrid = R.drawable.vb_promo_jp;
				}
			}else{
				if(appind==0){
					prrid = R.drawable.zb_promo_en;
				}else if(appind==1){
					prrid = R.drawable.aa_promo_en;
				}else {
					prrid = R.drawable.vb_promo_en;
				}
			}
			primg.setImageResource(prrid);
			RelativeLayout.LayoutParams primglp = PartsSet.getRLLParams(190f*rat, 90f*rat, basescale, screenWidth);
			primglp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			primglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				primglp.topMargin = (int)(28f*rat*baserat);
			primg.setLayoutParams(primglp);			
			rl.addView(primg);

			TextView titlev = new TextView(appMain); // promotion title text
			String prtxt;
			if(PartsSet.LocaleIsJapan){
				if(appind==0){
					prtxt = "「ゾンビブース」ダウンロードで\n以下の特典をGET!";
				}else if(appind==1){
					prtxt = "「エイリアンアバター」\nダウンロードで以下の特典をGET!";
				}else {
					prtxt = "「ヴァンパイアブース」\nダウンロードで以下の特典をGET!";
				}
			}else{
				if(appind==0){
					prtxt = "Get bonuses by downloading\nZombieBooth!";
				}else if(appind==1){
					prtxt = "Get bonuses by downloading\nAlienAvatar!";
				}else {
					prtxt = "Get bonuses by downloading\nVampireBooth!";
				}
			}
			
			titlev.setText(prtxt);
			titlev.setTextSize(14f);
			titlev.setTextColor(Color.BLACK);
			titlev.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams titlerl = PartsSet.getRLLParams(210f*rat, 80f*rat, basescale, screenWidth);
				titlerl.addRule(RelativeLayout.CENTER_HORIZONTAL);
				titlerl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				titlerl.topMargin = (int)(120f*baserat);
			titlev.setLayoutParams(titlerl);
			rl.addView(titlev);
			
			// bonus list
			RelativeLayout rl1 = new RelativeLayout(appMain);
			rl1.setBackgroundResource(R.drawable.bg_message);
			rl1.setPadding(0, 0, 0, 0);		
			// The list box is 192 × 122 units, 200 units below the panel top. Its four lines sit
			// at tops of 8, 39, 65 and about 94 units, with icons at the left and texts 44 units
			// in.
			RelativeLayout.LayoutParams rllp1 = PartsSet.getRLLParams(192f*rat,122f*rat,basescale,screenWidth);			
				rllp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rllp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			     	rllp1.topMargin = (int)(200f*rat*baserat);
			rl1.setLayoutParams(rllp1);									
			rl.addView(rl1);			

			ImageView pimg = new ImageView(appMain); // present icon
			pimg.setImageResource(R.drawable.present_s);
			RelativeLayout.LayoutParams pimglp = PartsSet.getRLLParams(23f*rat, 26f*rat, basescale, screenWidth);
				pimglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				pimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				pimglp.leftMargin = (int)(8f*rat*baserat);
				pimglp.topMargin = (int)(8f*rat*baserat);
			pimg.setLayoutParams(pimglp);			
			rl1.addView(pimg);			

			TextView ptxt = new TextView(appMain);
			if(PartsSet.LocaleIsJapan){
				ptxt.setText("時間ボーナス増加");
			}else{
				ptxt.setText("Increase hourly bonus");
			}
			RelativeLayout.LayoutParams ptxtlp = PartsSet.getRLLParams(160f*rat,24f*rat, basescale, screenWidth);
				ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				ptxtlp.topMargin = (int)(8f*rat*baserat);
				ptxtlp.leftMargin = (int)(44f*rat*baserat);
			ptxt.setLayoutParams(ptxtlp);
			ptxt.setTextColor(Color.BLACK);
			ptxt.setTextSize(13f);
			ptxt.setTextAppearance(ctxt,android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Subtitle_Inverse);
			ptxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rl1.addView(ptxt);			
			
			ImageView iimg = new ImageView(appMain); // appicon
			int iimgrid;
			if(appind==0){
				iimgrid = R.drawable.icon_zb_round;
			}else if(appind==1){
				iimgrid = R.drawable.icon_aa_round;
			}else {
				iimgrid = R.drawable.icon_vb;
			}
			iimg.setImageResource(iimgrid);
			RelativeLayout.LayoutParams iimglp = PartsSet.getRLLParams(22f*rat, 22f*rat, basescale, screenWidth);
				iimglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				iimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				iimglp.leftMargin = (int)(8f*rat*baserat);
				iimglp.topMargin = (int)(39f*rat*baserat);
			iimg.setLayoutParams(iimglp);			
			rl1.addView(iimg);

			ptxt = new TextView(appMain);
			if(PartsSet.LocaleIsJapan){
				ptxt.setText("特別アイテム");
			}else{
				ptxt.setText("Special item");
			}
			
			ptxtlp = PartsSet.getRLLParams(160f*rat,24f*rat, basescale, screenWidth);
				ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				ptxtlp.topMargin = (int)(39f*rat*baserat);
				ptxtlp.leftMargin = (int)(44f*rat*baserat);
			ptxt.setLayoutParams(ptxtlp);
			ptxt.setTextColor(Color.BLACK);
			ptxt.setTextSize(13f);
			ptxt.setTextAppearance(ctxt,android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Subtitle_Inverse);
			ptxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rl1.addView(ptxt);

			ImageView vimg = new ImageView(appMain); // spirits icon
			vimg.setImageResource(R.drawable.spirits);
			RelativeLayout.LayoutParams vimglp = PartsSet.getRLLParams(16f*rat, 24f*rat, basescale, screenWidth);
				vimglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				vimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				vimglp.leftMargin = (int)(11f*rat*baserat);
				vimglp.topMargin = (int)(65f*rat*baserat);
			vimg.setLayoutParams(vimglp);			
			rl1.addView(vimg);

			// The +3 line matches the virus that addInstallationCoinsAndVirus adds.
			ptxt = new TextView(appMain);
			if(PartsSet.LocaleIsJapan){
				ptxt.setText("+ 3");
			}else{
				ptxt.setText("+ 3");
			}
			ptxtlp = PartsSet.getRLLParams(160f*rat,24f*rat, basescale, screenWidth);
				ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				ptxtlp.topMargin = (int)(65f*rat*baserat);
				ptxtlp.leftMargin = (int)(44f*rat*baserat);
			ptxt.setLayoutParams(ptxtlp);
			ptxt.setTextColor(Color.BLACK);
			ptxt.setTextSize(13f);
			ptxt.setTextAppearance(ctxt,android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Subtitle_Inverse);
			ptxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rl1.addView(ptxt);

			ImageView cimg = new ImageView(appMain); // coin icon
			cimg.setImageResource(R.drawable.icon_coin);
			RelativeLayout.LayoutParams cimglp = PartsSet.getRLLParams(21f*rat, 21f*rat, basescale, screenWidth);
				cimglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				cimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				cimglp.leftMargin = (int)(8f*rat*baserat);
				cimglp.topMargin = (int)(95.5*rat*baserat);
			cimg.setLayoutParams(cimglp);			
			rl1.addView(cimg);

			// The +1000 line matches the coins that addInstallationCoinsAndVirus adds.
			ptxt = new TextView(appMain);
			if(PartsSet.LocaleIsJapan){
				ptxt.setText("+ 1000");
			}else{
				ptxt.setText("+ 1000");				
			}
			
			ptxtlp = PartsSet.getRLLParams(160f*rat,24f*rat, basescale, screenWidth);
				ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				ptxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				ptxtlp.topMargin = (int)(93.5*rat*baserat);
				ptxtlp.leftMargin = (int)(44f*rat*baserat);
			ptxt.setLayoutParams(ptxtlp);
			ptxt.setTextColor(Color.BLACK);
			ptxt.setTextSize(13f);
			ptxt.setTextAppearance(ctxt,android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Subtitle_Inverse);
			ptxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rl1.addView(ptxt);

			// The download button sits 28 units above the panel bottom, scaled by rat like the
			// other parts.
			Button bbtn = new Button(appMain);
			bbtn.setBackgroundResource(R.drawable.bt_red);
			if(PartsSet.LocaleIsJapan){
				bbtn.setText("ダウンロード");
			}else{
				bbtn.setText("Download");								
			}
			bbtn.setTextColor(Color.BLACK);
			bbtn.setTextSize(13f);
			bbtn.setGravity(Gravity.CENTER);
			bbtn.setPadding(0, 0, 0, 0);
		    RelativeLayout.LayoutParams bbtnlp = PartsSet.getRLLParams(188f*rat,47f*rat,basescale,screenWidth);
			    bbtnlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			    bbtnlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    bbtnlp.bottomMargin = (int)(28d*rat*baserat);
		    bbtn.setLayoutParams(bbtnlp);
		    // Recorded so the release handler below opens the store page of the app this panel
		    // shows.
		    currentAppIndex = appind;
	        bbtn.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View view, MotionEvent event) {
                    Button b = (Button)view;
        	    	b.setPadding(0, 0, 0, 0);
		            int action = event.getAction();
		            if(action==MotionEvent.ACTION_DOWN){
		            	b.setBackgroundResource(R.drawable.bt_red_on);													
		            }else{
		            	b.setBackgroundResource(R.drawable.bt_red);
		            }
		            // The store opens and the panel closes only on release; every other action
		            // restores the normal background.
		            if( MotionEvent.ACTION_UP == action ) {
		            	gotoStoreProcess();
		            	dismissInstReqView();
		            }
		            return false;
				}
	        });
	        
			rl.addView(bbtn);
	}
	
	/**
	 * 0 opens the ZB link, 1 the AA one, and any other value the VB one.
	 */
	private void gotoStoreProcess(){
			if(currentAppIndex==0){
				appMain.gotoZBWebsite();
			}else if(currentAppIndex==1){
				appMain.gotoAAWebsite();
			}else{
				appMain.gotoVBWebsite();
			}
	}
	
	
	/**
	 * Finds the panel by irlayoutIndex and removes it if present; a second call finds nothing and
	 * does nothing.
	 */
	private void dismissInstReqView(){
			RelativeLayout thiv = (RelativeLayout) thisAsSender.findViewById(R.id.start);
			RelativeLayout rl = (RelativeLayout) thisAsSender.findViewById(irlayoutIndex);
			if(rl!=null){			
				thiv.removeView(rl);
			}
		}
}
