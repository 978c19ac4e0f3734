/*
 * Builds and runs the info screen inside the AppMain activity. It swaps in the info layout, scales
 * the views from design values laid out for a 320-unit-wide screen, fills the credits panel, and
 * wires touch handlers for the back button, two social links and three companion-app icons.
 * Building the screen runs onCreate, then onResume, which releases start-screen and gallery
 * resources through PartsSet before calling initview and then initButtons. initButtons depends on
 * the view references that initview stores as statics in PartsSet. The icon row follows install
 * flags kept in PartsSet, and processInstallationBonus redraws it through updateIconView.
 */
package com.velvavan.HauntedFaceFree;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Not an Activity itself: it borrows AppMain's window, so its onCreate, onResume and onPause are
 * ordinary methods called from inside this class, not lifecycle callbacks.
 */
public class InfoAct{

	/**
	 * appMain and ctxt hold the same AppMain instance, one typed for its own methods and one as a
	 * plain Context.
	 */
	AppMain		appMain = null;
	Context		ctxt = null;
	/**
	 * Each of these flags records which state updateIconView last drew for the matching icon: true
	 * for the installed badge, false for the store prompt.
	 */
	private	boolean	aa_exists = false;
	private	boolean	zb_exists = false;
	private	boolean	vb_exists = false;

	int bmpWidth;
	int bmpHeight;
	/**
	 * Screen size in pixels, read on each onCreate; screenWidth / 320 gives baserat, the
	 * multiplier applied to the design sizes and margins.
	 */
	float screenWidth;
	float screenHeight;


	/**
	 * Constructing an InfoAct replaces AppMain's content view at once; there is no separate show
	 * call.
	 */
	public InfoAct(AppMain p){
		this.appMain = p;
		this.ctxt    = p;
		onCreate();
	}

	public void onCreate() {
		PartsSet.currIntent = 19;
	    appMain.setContentView(R.layout.info);
		// The display is measured before onResume runs, because initview and updateIconView take
		// all their scaling from these two fields.
		Display d = appMain.getWindowManager().getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();	
		onResume();
	}

	/**
	 * Re-inflates the layout and rebuilds everything, so the PartsSet view references are replaced
	 * by the new layout's views and the listeners are attached again.
	 */
	public void reload(){
		onCreate();
	}

	private
	void onPause() {
	}

	private
	void onResume() {
		PartsSet.releaseStartActBmps();
		PartsSet.releaseGalleryListView();
		// initview must run before initButtons, because initButtons reads the PartsSet view fields
		// that initview assigns.
		initview();
		initButtons();
	}
	
    private void initview(){
    	float basescale = 320f;
    	// Design values below are in units of a 320-wide layout; for example, on a 480-pixel-wide
    	// display baserat is 1.5, so the 50-unit top bar becomes 75 pixels high.
    	float baserat = screenWidth / basescale;

    	// View references go into static PartsSet fields, where later calls in this class such as
    	// initButtons and updateIconView read them.
    	PartsSet.infoTopbar = (RelativeLayout) appMain.findViewById(R.id.infoview_topbar);
        PartsSet.infoVBBasei        = (RelativeLayout) appMain.findViewById(R.id.infoview_vb_base);
        PartsSet.infoZBBasei        = (RelativeLayout) appMain.findViewById(R.id.infoview_zb_base);
        PartsSet.infoAABasei        = (RelativeLayout) appMain.findViewById(R.id.infoview_aa_base);
        

    	Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.info);
    	// The header background gets the same 50 * baserat height that lptopbar gives the bar
    	// further down.
    	Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, 50f*baserat, R.id.infoview_topbar);
    	
    	PartsSet.infoTopbarLogo = (ImageView) appMain.findViewById(R.id.infoview_topbar_logo);
    	PartsSet.infoTopbarLogo.setImageResource(R.drawable.logo);
		
		PartsSet.infoBackBtn = (Button)   appMain.findViewById(R.id.infoview_back);
		PartsSet.infoBackBtn.setBackgroundResource(R.drawable.bt_back);
		
		PartsSet.infoFacebookBtn = (ImageButton)   appMain.findViewById(R.id.infoview_facebook_btn);
		PartsSet.infoFacebookBtn.setBackgroundResource(R.drawable.bt);
		PartsSet.infoFacebookBtn.setImageResource(R.drawable.facebook);
		PartsSet.infoTwitterBtn = (ImageButton)   appMain.findViewById(R.id.infoview_twitter_btn);
		PartsSet.infoTwitterBtn.setBackgroundResource(R.drawable.bt);
		PartsSet.infoTwitterBtn.setImageResource(R.drawable.twitter);
		
		PartsSet.infoCreditsBase = (RelativeLayout)   appMain.findViewById(R.id.infoview_credit_base);
		PartsSet.infoCreditsBase.setBackgroundResource(R.drawable.bg_message);
		PartsSet.infoAlsoBy = (TextView)   appMain.findViewById(R.id.infoview_also_by);
		PartsSet.infoAlsoBy.setText("Also by Sample Studio");

        PartsSet.infoVBBtni = (ImageView) appMain.findViewById(R.id.infoview_vb_btn);
        PartsSet.infoVBBtni.setImageResource(R.drawable.icon_vb_start);
        PartsSet.infoVBOverlayi = (ImageView) appMain.findViewById(R.id.infoview_vb_ovly);
        PartsSet.infoZBBtni = (ImageView) appMain.findViewById(R.id.infoview_zb_btn);
        PartsSet.infoZBBtni.setImageResource(R.drawable.icon_zb_start);
        PartsSet.infoZBOverlayi = (ImageView) appMain.findViewById(R.id.infoview_zb_ovly);
        PartsSet.infoAABtni = (ImageView) appMain.findViewById(R.id.infoview_aa_btn);
        PartsSet.infoAABtni.setImageResource(R.drawable.icon_aa_start);
        PartsSet.infoAAOverlayi = (ImageView) appMain.findViewById(R.id.infoview_aa_ovly);
		
        // install status check the app installed OR not
    	PartsSet.checkInstallationsNoCount(appMain);

		// The FILL_PARENT width is overridden by explicit pixel values, so the bar is exactly
		// screenWidth wide and 50 units tall.
		RelativeLayout.LayoutParams lptopbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lptopbar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	  	lptopbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	  	lptopbar.width = (int) screenWidth;
	  	lptopbar.height = (int) (50f*baserat);
		PartsSet.infoTopbar.setLayoutParams(lptopbar);

		// Left inset of the back button in design units: 4 units becomes 6 pixels at baserat 1.5.
		float btlm = 4f;

		RelativeLayout.LayoutParams lpback = PartsSet.getRLLParams(50f, 30f, basescale, screenWidth);
		lpback.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpback.addRule(RelativeLayout.CENTER_VERTICAL);
		lpback.leftMargin = (int)(btlm * baserat);
		PartsSet.infoBackBtn.setLayoutParams(lpback);
		PartsSet.infoBackBtn.setGravity( Gravity.CENTER );
		// While pressed, the label dims to half-opaque white (alpha 0x80). Release or cancel
		// restores full white, and release also dismisses the screen through AppMain. Returning
		// false leaves the event to Button's own handling, which consumes the down so the up still
		// reaches this listener.
		PartsSet.infoBackBtn.setOnTouchListener(new View.OnTouchListener() {
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		    	  int action = event.getAction();
		    	  Button b = (Button)v;
		    	  if (action == MotionEvent.ACTION_DOWN){
		    		  b.setTextColor( 0x80ffffff );
		    	  } else if (action == MotionEvent.ACTION_CANCEL){
		    		  b.setTextColor( 0xffffffff );
		    	  } else if (action == MotionEvent.ACTION_UP){
		    		  b.setTextColor( 0xffffffff );
		        	  appMain.dismissInfo();
		    	  }
		    	  return false;
		      }
		});

	    // The logo is 162 by 39 design units and is centred both ways in the bar.
	    float logow = 162f;
	    float logoh = 39f;
		RelativeLayout.LayoutParams lplogo = PartsSet.getRLLParams(logow, logoh, basescale, screenWidth);
		lplogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lplogo.addRule(RelativeLayout.CENTER_VERTICAL);
		PartsSet.infoTopbarLogo.setLayoutParams(lplogo);
		
        
        // Top offsets in design units: Facebook button 72, Twitter 138 (66 below it), credits
        // panel 240, "Also by" label 430.
        float fb_tmar = 72f;
        float tw_tmar = 138f;
        float cr_tmar = 240f;
        float al_tmar = 430;
        float sizew = 220f;
        // sizeh keeps the 220:56 shape of the button art, so with sizew at 220 it is exactly 56.
        float sizeh = (sizew / 220f) * 56f;

		RelativeLayout.LayoutParams lpfb = PartsSet.getRLLParams(sizew, sizeh, basescale, screenWidth);
		lpfb.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpfb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpfb.topMargin = (int)(fb_tmar * baserat);
		PartsSet.infoFacebookBtn.setLayoutParams(lpfb);
		PartsSet.infoFacebookBtn.setScaleType( ImageView.ScaleType.FIT_CENTER );
		// The 12-unit vertical padding insets the logo inside the button background; the handlers
		// in initButtons reapply it after every background swap.
		PartsSet.infoFacebookBtn.setPadding( 0, (int)(12f*baserat), 0, (int)(12f*baserat) );

		RelativeLayout.LayoutParams lptw = PartsSet.getRLLParams(sizew, sizeh, basescale, screenWidth);
		lptw.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lptw.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lptw.topMargin = (int)(tw_tmar * baserat);
		PartsSet.infoTwitterBtn.setLayoutParams(lptw);
		PartsSet.infoTwitterBtn.setScaleType( ImageView.ScaleType.FIT_CENTER );
		PartsSet.infoTwitterBtn.setPadding( 0, (int)(12f*baserat), 0, (int)(12f*baserat) );

        RelativeLayout.LayoutParams lpcr = PartsSet.getRLLParams(302f, 177f, basescale, screenWidth);
		lpcr.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpcr.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpcr.topMargin = (int)(cr_tmar * baserat);
		PartsSet.infoCreditsBase.setLayoutParams(lpcr);
		// setPadding takes left, top, right, bottom, so the panel gets 24 units at each side and 4
		// at top and bottom.
		int creditpad0 = (int)(24f*baserat);
		int creditpad1 = (int)(4f*baserat);
		int creditpad2 = (int)(24f*baserat);
		PartsSet.infoCreditsBase.setPadding(creditpad2, creditpad1, creditpad0, creditpad1);
		
		TextView tv_credit   = (TextView) appMain.findViewById(R.id.infoview_credit_credit);
		TextView tv_director = (TextView) appMain.findViewById(R.id.infoview_credit_director);
		TextView tv_designer = (TextView) appMain.findViewById(R.id.infoview_credit_designer);
		TextView tv_programmer = (TextView) appMain.findViewById(R.id.infoview_credit_programmer);
		TextView tv_ken1 = (TextView) appMain.findViewById(R.id.infoview_credit_ken1);
		TextView tv_ken2 = (TextView) appMain.findViewById(R.id.infoview_credit_ken2);
		TextView tv_terr1 = (TextView) appMain.findViewById(R.id.infoview_credit_terr1);
		TextView tv_terr2 = (TextView) appMain.findViewById(R.id.infoview_credit_terr2);
		// The header is full white, role labels use alpha 0xa0 (about 63% opaque), and names are
		// full white.
		tv_credit.setTextColor(0xffffffff);
		tv_director.setTextColor(0xa0ffffff);
		tv_designer.setTextColor(0xa0ffffff);
		tv_programmer.setTextColor(0xa0ffffff);
		tv_ken1.setTextColor(0xffffffff);
		tv_ken2.setTextColor(0xffffffff);
		tv_terr1.setTextColor(0xffffffff);
		tv_terr2.setTextColor(0xffffffff);
		
		tv_credit.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tv_director.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_designer.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_programmer.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_ken1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_ken2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_terr1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tv_terr2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		
		// Text sizes are not multiplied by baserat: setTextSize(float) takes scaled pixels, so
		// text follows display density and font settings, not screen width.
		float tsizel = 18f;
		float tsizem = 15f;
		tv_credit.setTextSize(tsizel);
		tv_director.setTextSize(tsizem);
		tv_designer.setTextSize(tsizem);
		tv_programmer.setTextSize(tsizem);
		tv_ken1.setTextSize(tsizem);
		tv_ken2.setTextSize(tsizem);
		tv_terr1.setTextSize(tsizem);
		tv_terr2.setTextSize(tsizem);
		
		tv_credit.setText("Credits");
		tv_director.setText("Director");
		tv_designer.setText("Designer");
		tv_programmer.setText("Programmer");
		tv_ken1.setText("Alex Rowan");
		tv_ken2.setText("Alex Rowan");
		tv_terr1.setText("Sam Pelham");
		tv_terr2.setText("Sam Pelham");

		RelativeLayout.LayoutParams lp_credit   = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_director = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_designer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_programmer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_ken1     = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_ken2     = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_terr1     = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_terr2     = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		lp_credit.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_credit.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv_credit.setLayoutParams(lp_credit);
		
		lp_director.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_director.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Role labels sit on the panel's padded left edge, 28, 82 and 120 units below its top; the
		// names column aligns its rows to these margins.
		lp_director.topMargin = (int)(28f * baserat);
		tv_director.setLayoutParams(lp_director);

		
		lp_designer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_designer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_designer.topMargin = (int)(82f * baserat);
		tv_designer.setLayoutParams(lp_designer);

		lp_programmer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_programmer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_programmer.topMargin = (int)(120f * baserat);
		tv_programmer.setLayoutParams(lp_programmer);
		
		lp_ken1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_ken1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_ken2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_ken2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_terr1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_terr1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_terr2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_terr2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The names column starts 115 units in from the panel's padded left edge.
		float ken_lmar = (115f);
		
		lp_ken1.leftMargin = (int)(ken_lmar * baserat);
		lp_ken1.topMargin = lp_director.topMargin;
		tv_ken1.setLayoutParams(lp_ken1);
		
		lp_terr1.leftMargin = lp_ken1.leftMargin;
		// The second name in the first row sits 21 units lower. At baserat 1.5 that is 42 + 31 =
		// 73 pixels, because each term is truncated to int separately.
		lp_terr1.topMargin = lp_ken1.topMargin + (int)(21f*baserat);
		tv_terr1.setLayoutParams(lp_terr1);
		
		lp_ken2.leftMargin = lp_ken1.leftMargin;
		// The second and fourth names copy the designer and programmer top margins so they line up
		// with those labels.
		lp_ken2.topMargin = lp_designer.topMargin;
		tv_ken2.setLayoutParams(lp_ken2);
		
		lp_terr2.leftMargin = lp_ken1.leftMargin;

		lp_terr2.topMargin = lp_programmer.topMargin;
		tv_terr2.setLayoutParams(lp_terr2);
		
		RelativeLayout.LayoutParams lpal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpal.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpal.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpal.topMargin = (int)(al_tmar * baserat);
		PartsSet.infoAlsoBy.setLayoutParams(lpal);
		
		// The icon row is laid out last, after the install check above has run.
		updateIconView();
    }

    public
    void processInstallationBonus(int mode){
    	PartsSet.processInstallationBonus(appMain);
    	updateIconView();
    }

    /**
     * Lays out the row of three 80-unit app icons at 450 units down: one on the left, one centred
     * and one on the right, each 40 units in from its side. Each overlay shows a red badge when
     * its PartsSet install flag is set, or a small "get" badge otherwise, and the matching
     * *_exists field is updated to match.
     */
    private
    void updateIconView(){
    	float basescale = 320f;
    	float baserat = screenWidth / basescale;

		float app_icon_size = 80f;
    	float app_icon_tmar = (450f);
    	float app_icon_lrmar = (40f);
    	
    	// The inner icon takes 57 of the 80 units: inner size is 57, and inner_diff = (1 - 57/80)
    	// * 0.5 * 80 = 11.5 units, the gap between the inner icon and each edge of its base.
    	float app_icon_inner_rat = 57f/80f;
    	
    	float app_icon_inner_size = app_icon_size * app_icon_inner_rat;
    	float app_icon_inner_diff = (1f-app_icon_inner_rat) * 0.5f * app_icon_size;
    	
		// The left icon's base is placed 40 units from the screen's left edge; at baserat 1.5 that
		// is 60 pixels, with a 120-pixel square base.
		RelativeLayout.LayoutParams lphbb = PartsSet.getRLLParams(app_icon_size, app_icon_size, basescale, screenWidth);
		lphbb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lphbb.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lphbb.topMargin = (int)(app_icon_tmar * baserat);
		lphbb.leftMargin = (int)(app_icon_lrmar * baserat);
		PartsSet.infoZBBasei.setLayoutParams(lphbb);
    	PartsSet.infoZBBasei.setPadding(0, 0, 0, 0);
   		RelativeLayout.LayoutParams lphb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
   		lphb.width  = (int)(app_icon_size * baserat);
   		lphb.height = lphb.width;
		lphb.addRule(RelativeLayout.CENTER_VERTICAL);
		lphb.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The overlay is disabled and not clickable, so it does not claim touches meant for the
		// icon it sits over.
		PartsSet.infoZBOverlayi.setEnabled(false);
		PartsSet.infoZBOverlayi.setClickable(false);
    	// Installed: the red badge is centred and sized to the inner icon, 57 units (85 pixels at
    	// baserat 1.5).
    	if( PartsSet.AppInstalledZombieBoothi ){
    		PartsSet.infoZBOverlayi.setImageResource(R.drawable.icon_red);
    		RelativeLayout.LayoutParams lp01 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		lp01.width  = (int)(app_icon_inner_size * baserat);
    		lp01.height = lp01.width;
			lp01.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp01.addRule(RelativeLayout.CENTER_VERTICAL);
    		PartsSet.infoZBOverlayi.setLayoutParams(lp01);
    		zb_exists = true;
    	}else{
    		PartsSet.infoZBOverlayi.setImageResource(R.drawable.get);
    		// The "get" badge is 32 units wide, anchored bottom-right 20 units up and 11.5 units
    		// in from the right, so its right edge matches the inner icon's; at baserat 1.5 the
    		// right margin is 17 pixels.
    		RelativeLayout.LayoutParams lp00 = PartsSet.getRLLParams(32f, 16.90566f, basescale, screenWidth);
			lp00.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp00.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp00.bottomMargin = (int)(20f*baserat);
			lp00.rightMargin = (int)(app_icon_inner_diff*baserat);
    		PartsSet.infoZBOverlayi.setLayoutParams(lp00);
    		zb_exists = false;
    	}

		// The middle icon's base is centred horizontally, at the same top offset as the other two.
		RelativeLayout.LayoutParams lpaab = PartsSet.getRLLParams(app_icon_size, app_icon_size, basescale, screenWidth);
		lpaab.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpaab.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpaab.topMargin = (int)(app_icon_tmar * baserat);
		PartsSet.infoAABasei.setLayoutParams(lpaab);
		PartsSet.infoAAOverlayi.setEnabled(false);
		PartsSet.infoAAOverlayi.setClickable(false);
    	if( PartsSet.AppInstalledAlienAvatari ){
    		PartsSet.infoAAOverlayi.setImageResource(R.drawable.icon_red);
    		RelativeLayout.LayoutParams lp01 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		lp01.width  = (int)(app_icon_inner_size * baserat);
    		lp01.height = lp01.width;
			lp01.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp01.addRule(RelativeLayout.CENTER_VERTICAL);
    		PartsSet.infoAAOverlayi.setLayoutParams(lp01);
    		aa_exists = true;
    	}else{
    		PartsSet.infoAAOverlayi.setImageResource(R.drawable.get);
    		RelativeLayout.LayoutParams lp00 = PartsSet.getRLLParams(32f, 16.90566f, basescale, screenWidth);
			lp00.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp00.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp00.bottomMargin = (int)(20f*baserat);
			lp00.rightMargin = (int)(app_icon_inner_diff*baserat);
    		PartsSet.infoAAOverlayi.setLayoutParams(lp00);
    		aa_exists = false;
    	}
		
		// The right icon's base mirrors the left one, with a 40-unit right margin.
		RelativeLayout.LayoutParams lpvbb = PartsSet.getRLLParams(app_icon_size, app_icon_size, basescale, screenWidth);
		lpvbb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpvbb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpvbb.topMargin = (int)(app_icon_tmar * baserat);
		lpvbb.rightMargin = (int)(app_icon_lrmar * baserat);
		PartsSet.infoVBBasei.setLayoutParams(lpvbb);
		PartsSet.infoVBOverlayi.setEnabled(false);
		PartsSet.infoVBOverlayi.setClickable(false);
		
    	if( PartsSet.AppInstalledVampireBoothi ){
    		PartsSet.infoVBOverlayi.setImageResource(R.drawable.icon_red);
    		RelativeLayout.LayoutParams lp01 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		lp01.width  = (int)(app_icon_inner_size * baserat);
    		lp01.height = lp01.width;
			lp01.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp01.addRule(RelativeLayout.CENTER_VERTICAL);
    		PartsSet.infoVBOverlayi.setLayoutParams(lp01);
    		vb_exists = true;
    	}else{
    		PartsSet.infoVBOverlayi.setImageResource(R.drawable.get);
    		RelativeLayout.LayoutParams lp00 = PartsSet.getRLLParams(32f, 16.90566f, basescale, screenWidth);
			lp00.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp00.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp00.bottomMargin = (int)(20f*baserat);
			lp00.rightMargin = (int)(app_icon_inner_diff*baserat);
    		PartsSet.infoVBOverlayi.setLayoutParams(lp00);    		
    		vb_exists = false;
    	}
    }

    /**
     * Attaches the press-feedback and tap actions for the two social buttons and the three app
     * icons. It must follow initview, because every view it touches comes from the PartsSet fields
     * that initview assigns.
     */
    private
    void initButtons(){
		PartsSet.infoFacebookBtn.setOnTouchListener(new View.OnTouchListener() {
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		    	// baserat is recomputed on each event from the current screenWidth field, so the
		    	// padding matches the latest measured width.
		    	float baserat = screenWidth / 320f;
		    	ImageView iv = (ImageView)v;
		      	int action = event.getAction();
		    	if( action == MotionEvent.ACTION_DOWN ){
				  // The padding is set again right after each background swap, because setting a
				  // background can replace the view's padding with the drawable's own.
				  iv.setBackgroundResource(R.drawable.bt_red_on);
				  iv.setPadding( 0, (int)(12f*baserat), 0, (int)(12f*baserat) );
		    	}else if( action == MotionEvent.ACTION_CANCEL ){
				  iv.setBackgroundResource(R.drawable.bt);
				  iv.setPadding( 0, (int)(12f*baserat), 0, (int)(12f*baserat) );
		    	}else if( action == MotionEvent.ACTION_UP ){
				  iv.setBackgroundResource(R.drawable.bt);
				  iv.setPadding( 0, (int)(12f*baserat), 0, (int)(12f*baserat) );
		          gotoFacebookWeb();
		    	}
		    	// Returning false is enough here: ImageButton is clickable, so its own handling
		    	// consumes the down and the up event still arrives.
		    	return false;
		      }
		});
		PartsSet.infoTwitterBtn.setOnTouchListener(new View.OnTouchListener() {
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
			    float baserat = screenWidth / 320f;
		    	ImageView iv = (ImageView)v;
		      	int action = event.getAction();
		    	if( action == MotionEvent.ACTION_DOWN ){
				  iv.setBackgroundResource(R.drawable.bt_red_on);
				  iv.setPadding( 0, (int)(12f*baserat), 0, (int)(12f*baserat) );
		    	}else if( action == MotionEvent.ACTION_CANCEL ){
				  iv.setBackgroundResource(R.drawable.bt);
				  iv.setPadding( 0, (int)(12f*baserat), 0, (int)(12f*baserat) );
		    	}else if( action == MotionEvent.ACTION_UP ){
				  iv.setBackgroundResource(R.drawable.bt);
				  iv.setPadding( 0, (int)(12f*baserat), 0, (int)(12f*baserat) );
		          gotoTwitterWeb();
		    	}
		    	return false;
		      }
		});
		// setClickable(true) lets the ImageView's own touch handling consume ACTION_DOWN. The
		// listener returns false, so without this the up event would never reach it and a tap
		// would do nothing.
		PartsSet.infoAABtni.setClickable(true);
		PartsSet.infoAABtni.setOnTouchListener(new View.OnTouchListener() {
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		      	ImageView iv = (ImageView)v;
		    	int action = event.getAction();
		    	if( action == MotionEvent.ACTION_DOWN ){
					// While pressed, the icon drops to alpha 64 of 255, about a quarter opaque;
					// cancel or release restores it.
					iv.setAlpha(64);
		    	}else if( MotionEvent.ACTION_CANCEL == action ){
					iv.setAlpha(255);
		    	}else if( MotionEvent.ACTION_UP == action ){
					iv.setAlpha(255);
	    			String pkgname = "com.velvavan.PhotoAvatarAU";
	    			String intentname = pkgname + ".HourFace";
	        		Intent intent = new Intent();
		    		// Installed: launch the app by explicit package and class. Just after an
		    		// installation: show a dialog. Otherwise: open the store listing.
		    		if( PartsSet.AppInstalledAlienAvatari ){
		        		intent.setClassName(pkgname, intentname);
		        		// If the class can't be resolved despite the flag,
		        		// ActivityNotFoundException is caught and the store listing opens instead.
		        		try{
		                    appMain.startActivity(intent);
		                }catch(ActivityNotFoundException e){
		                    gotoAAWebsite();
		                }
	        			// These releases run whether the launch succeeded or fell back to the
	        			// store.
	        			PartsSet.releaseStartActBmps();
	        			PartsSet.releaseGalleryListView();
		    		}else if( PartsSet.justAfterInstallation == true ){
						appMain.showDialog(429);
    			    }else{
    			    	PartsSet.AppInstalledAlienAvatari = false;
		                gotoAAWebsite();
    			    }
	    		}
		    	return false;
		      }
		});
		PartsSet.infoZBBtni.setClickable(true);
		PartsSet.infoZBBtni.setOnTouchListener(new View.OnTouchListener() {
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		      	ImageView iv = (ImageView)v;
		    	int action = event.getAction();
		    	if( action == MotionEvent.ACTION_DOWN ){
					iv.setAlpha(64);
		    	}else if( MotionEvent.ACTION_CANCEL == action ){
					iv.setAlpha(255);
		    	}else if( MotionEvent.ACTION_UP == action ){
		    	    iv.setAlpha(255);
	    			String pkgname = "com.velvavan.ZombieBooth";
	    			String intentname = pkgname + ".AppMain";
	        		Intent intent = new Intent();
		    		if( PartsSet.AppInstalledZombieBoothi ){
		        		intent.setClassName(pkgname, intentname);
		        		try{
		                    appMain.startActivity(intent);
		                }catch(ActivityNotFoundException e){
		                	gotoZBWebsite();
		                }
	        			PartsSet.releaseStartActBmps();
	        			PartsSet.releaseGalleryListView();
		    		}else if( PartsSet.justAfterInstallation == true ){
						appMain.showDialog(431);
    			    }else{
    			    	PartsSet.AppInstalledZombieBoothi = false;
		                gotoZBWebsite();
    			    }
	    		}
		    	return false;
		      }
		});
		PartsSet.infoVBBtni.setClickable(true);
		PartsSet.infoVBBtni.setOnTouchListener(new View.OnTouchListener() {
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		      	ImageView iv = (ImageView)v;
		    	int action = event.getAction();
		    	if( action == MotionEvent.ACTION_DOWN ){
					iv.setAlpha(64);
		    	}else if( MotionEvent.ACTION_CANCEL == action ){
					iv.setAlpha(255);
		    	}else if( MotionEvent.ACTION_UP == action ){
		    	    iv.setAlpha(255);
	    			String pkgname = "com.velvavan.VampireBooth";
	    			String intentname = pkgname + ".AppMain";
	        		Intent intent = new Intent();
		    		if( PartsSet.AppInstalledVampireBoothi ){
		        		intent.setClassName(pkgname, intentname);
		        		try{
		                    appMain.startActivity(intent);
		                }catch(ActivityNotFoundException e){
		                    gotoVBWebsite();
		                }
	        			PartsSet.releaseStartActBmps();
	        			PartsSet.releaseGalleryListView();
		    		}else if( PartsSet.justAfterInstallation == true ){
						appMain.showDialog(429);
		    		}else{
		    	    	PartsSet.AppInstalledVampireBoothi = false;
		    			gotoVBWebsite();
		    	    }
		    	}
		    	return false;
		      }
		});
    }
    
	/**
	 * An ACTION_VIEW intent with an https URI lets the system pick a browser or an app that
	 * handles the link.
	 */
	private void gotoFacebookWeb(){
		String urlstr = new String("https://www.facebook.com/SampleBoothPage");
		Intent bintent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlstr ) );
	    appMain.startActivity( bintent );
		
	}
	private void gotoTwitterWeb(){
		String urlstr = new String("https://twitter.com/SampleBoothPage");
		Intent bintent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlstr ) );
	    appMain.startActivity( bintent );
	}
	/**
	 * A market: details URI asks the installed app store to open the listing for the given package
	 * id.
	 */
	private void gotoAAWebsite(){
    	String urlstr = "market://details?id=com.velvavan.PhotoAvatarAU";
    	Intent bintent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlstr ) );
        appMain.startActivity( bintent );
		
	}
	private void gotoZBWebsite(){
    	String urlstr = "market://details?id=com.velvavan.ZombieBooth";
    	Intent bintent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlstr ) );
        appMain.startActivity( bintent );
	}
	/**
	 * Same store-listing pattern as the other goto*Website methods, each fixed to one package id.
	 */
	private void gotoHBWebsite(){
    	String urlstr = "market://details?id=com.velvavan.HauntedFace";
    	Intent bintent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlstr ) );
        appMain.startActivity( bintent );
	}
	private void gotoHBFreeWebsite(){
    	String urlstr = "market://details?id=com.velvavan.HauntedFaceFree";
    	Intent bintent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlstr ) );
        appMain.startActivity( bintent );
	}
	private void gotoVBWebsite(){
    	String urlstr = "market://details?id=com.velvavan.VampireBooth";
    	Intent bintent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlstr ) );
        appMain.startActivity( bintent );
		
	}
    
}
