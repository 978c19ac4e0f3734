/*
 * Runs the display screen for one saved face. Construction inflates the layout, reads the screen
 * size, registers an accelerometer listener and then calls onResume, which lays out the bars,
 * wires the buttons, puts a GL surface view into glArea and loads the face's data and part indices
 * into its renderer. The renderer and VideoController report back through the public methods and
 * progress listeners, which close dialogs and move on to the share screens. Button references,
 * glArea and the paid flag live in PartsSet static fields that other screens also touch. onPause
 * unregisters the sensor and releases the GL view, and it runs before this screen hands off to the
 * editor, the start screen or a share screen.
 */
package com.velvavan.HauntedFaceFree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements VideoGenCallbackListener so that it can pass itself to VideoController.startRecording
 * as the callback for MP4 recording.
 */
public class DispAct implements VideoController.VideoGenCallbackListener{
	
    /**
     * Created only on API level JELLY_BEAN_MR2 or higher. reloadGLView uses the same test to set
     * videoRecordingForMP4, so the MP4 branches that use this controller only run when it has been
     * created.
     */
    private VideoController mVideoController = null;
    
    /**
     * Holds this object so the anonymous touch listener in initButtons can pass the outer instance
     * to startRecording, since inside that listener "this" is the listener itself.
     */
    private DispAct thisAsInstance = null;
    
    private AppMain appMain = null;
    
	/**
	 * Stores the host and the face index before calling onCreate, because onCreate reads both.
	 * onCreate ends in onResume, so the whole screen is built by the time the constructor returns.
	 */
	public DispAct(AppMain arg_appMain, int arg_faceindex){
		appMain = arg_appMain;
		faceIndex = arg_faceindex;
		onCreate();
	}
    
    /**
     * Forms the FaceTable key "zdata_" plus the index. Index 0 makes the edit and trash buttons
     * show dialogs 434 and 111 instead of opening the editor or showing dialog 414.
     */
    private int faceIndex;
    
    /**
     * Stays non-null after the first initAccSensor call, so the listener is registered at most
     * once per instance.
     */
    private SensorManager sensorManager = null;
    
    /**
     * Taken from Display.getWidth and getHeight in onCreate. Sizes on this screen are written in
     * units of a 320-wide layout and multiplied by screenWidth / 320.
     */
    public float screenWidth;
    public float screenHeight;
    
    private final boolean releaseGlOnPause = true;
    /**
     * In the same 320-wide units. When ads are shown, the bottom bar is lifted by this value times
     * baserat, for example 50 * 2.25 = 112 pixels on a 720-pixel-wide screen.
     */
    private float admobViewHeight = 50;
    
    // axel
    private float pAxelX = 0.0f;
    /**
     * pAxelX, pAxelY and pAxelZ hold the latest raw acceleration, which each event copies into the
     * renderer's acclX, acclY and acclZ.
     */
    private float pAxelY = 0.0f;
    private float pAxelZ = 0.0f;
    /**
     * The current reading scaled by 0.1. The shake test compares this against the previous scaled
     * reading.
     */
    private float spAxelX = 0.0f;
    private float spAxelY = 0.0f;
    private float spAxelZ = 0.0f;
    /**
     * The scaled reading from the previous event. It is written only at the end of
     * onSensorChanged, so during an event it still holds the prior sample.
     */
    private float sppAxelX = 0.0f;
    private float sppAxelY = 0.0f;
    private float sppAxelZ = 0.0f;

    private AcclListener listenerAccl = null;

    /**
     * Receives accelerometer events at SENSOR_DELAY_GAME rate. It forwards each reading to the
     * renderer and runs a two-threshold shake detector whose result is a call to shaked().
     */
    private class AcclListener implements SensorEventListener{
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            // With weight m the next lines compute p = p * m + (1 - m) * v. For example m = 0.5, p
            // = 2 and v = 4 gives 3. At 0 the value becomes the current reading with no averaging.
            float moment = 0.0f ;
            pAxelX = pAxelX*moment;
            pAxelY = pAxelY*moment;
            pAxelZ = pAxelZ*moment;
            pAxelX = pAxelX + (1.0f-moment)*event.values[0];
            pAxelY = pAxelY + (1.0f-moment)*event.values[1];
            pAxelZ = pAxelZ + (1.0f-moment)*event.values[2];

            // Because of the 0.1 factor, the thresholds 0.65 and 0.2 used below correspond to
            // changes of 6.5 and 2 in raw sensor units between consecutive events.
            spAxelX = event.values[0]*0.1f;
            spAxelY = event.values[1]*0.1f;
            spAxelZ = event.values[2]*0.1f;

            if(mGLView!=null && mGLView.mRenderer!=null){
                mGLView.mRenderer.acclX = pAxelX;
                mGLView.mRenderer.acclY = pAxelY;
                mGLView.mRenderer.acclZ = pAxelZ;                
                
                // Two thresholds give hysteresis. The excited state starts when at least two axes
                // jump by more than 0.65, and it lasts until an event where no pair of axes moves
                // by more than 0.2. Both transitions reset shakeCount to 0.
                if(!mGLView.mRenderer.histeresisExcited){
                    boolean rtn = senseShaking(sppAxelX, sppAxelY, sppAxelZ, spAxelX, spAxelY, spAxelZ, 0.65f);
                    if(rtn){
                        mGLView.mRenderer.histeresisExcited = true;
                        mGLView.mRenderer.shakeCount = 0;
                    }
                }else{
                    boolean rtn = senseShaking(sppAxelX, sppAxelY, sppAxelZ, spAxelX, spAxelY, spAxelZ, 0.2f);                    
                    if(!rtn){
                        mGLView.mRenderer.histeresisExcited = false;
                        mGLView.mRenderer.shakeCount = 0;
                    }
                }
                
                if(mGLView==null){
                    mGLView.mRenderer.histeresisExcited = false;
                    mGLView.mRenderer.shakeCount = -1;
                }else if(!PartsSet.dispShuffleBtn.isEnabled()){
                    mGLView.mRenderer.histeresisExcited = false;
                    mGLView.mRenderer.shakeCount = -1;
                }else if(mGLView.mRenderer.histeresisExcited){
                    if(mGLView.mRenderer.shakeCount>=0){
                        mGLView.mRenderer.shakeCount++;
                        if(mGLView.mRenderer.shakeCount>3){
                            if(!mGLView.mRenderer.DataLoading){
                                mGLView.mRenderer.shakeCount = -1;
                                shaked();                                
                            }
                        }                        
                    }
                }
            }

            // Saved at the end so the next event compares against this sample. This runs even when
            // no GL view exists.
            sppAxelX = spAxelX;
            sppAxelY = spAxelY;
            sppAxelZ = spAxelZ;
            return;

        }
        // shaking: at least two axes changed by more than the threshold
        private boolean senseShaking(float lax, float lay, float laz, float ax, float ay, float az, float threshold){
            // Equal deltas do not count, because the comparison is strict. For example, deltas of
            // 0.8, 0.7 and 0 pass at threshold 0.65 because X and Y both exceed it. Deltas of 0.8,
            // 0.3 and 0.1 fail, because only X exceeds it.
            float deltaX = Math.abs(lax-ax);
            float deltaY = Math.abs(lay-ay);
            float deltaZ = Math.abs(laz-az);
            if(deltaX>threshold && deltaY>threshold){
                return true;
            }else if(deltaX>threshold && deltaZ>threshold){
                return true;
            }else if(deltaY>threshold && deltaZ>threshold){
                return true;
            }
            return false;
        }
    }    

    /**
     * Built in reloadGLView and set to null in releaseGLView. After onPause it stays null until
     * the next reloadGLView.
     */
    private DemoGLSurfaceView mGLView = null;
    /**
     * The params most recently applied to glArea by alignGlAreaToFull. They are kept so
     * makeFaceForItemsFinished can zero the left margin on the object glArea holds.
     */
    private RelativeLayout.LayoutParams glAreaLayout = null;

    /**
     * Set at the start of reloadFace and cleared by reloadFaceFinished or by a failed copy. While
     * set, it blocks a second reloadFace and the back button.
     */
    private boolean isReloading = false;
    /**
     * Base name for the face's files in sdcardAppDataDir: name.data, name_thumb.png, name_bg.data
     * and name_ovly.data.
     */
    private String faceName;

    /**
     * These indices are kept in the same order as the items array: skin, teeth, eyes, expression,
     * special. goShuffle may set eyes and special to -1.
     */
    private int currentEyesIndex = 0;
    private int currentSpIndex = -1;
    private int currentSkinIndex = 0;
    private int currentExpressionIndex = 0;
    private int currentTeethIndex = 0;
    /**
     * True when the latest parts reload came from the items view. In that case
     * reloadFacePartsFinished neither re-enables shuffle nor requests a thumbnail.
     */
    private boolean reloadInItemsView = false;

    /**
     * Selects whether the centre button takes a photo or records video. alignParts reads it to
     * choose the button's icon, so the mode survives a rebuild of the layout.
     */
    private int cameraMode = CameraModeCamera;
    /**
     * The dialog id that showDialogH posts to the host.
     */
    private int dialogTag;
    private ProgressDialog progDialog =null;
    
    //
    //  onPause & onResume
    
    private void onPause(){
        // Stops sensor callbacks and detaches the GL view. Callers run it before leaving this
        // screen so the renderer and sensor are not left active behind the next screen.
        if(sensorManager!=null){
            sensorManager.unregisterListener(listenerAccl);
        }
        releaseGLView();
    }
    
    private void onResume(){
		// Same API level test as onCreate. The controller is created only if it does not exist
		// yet.
		if(Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT){
		    if(mVideoController==null){
		        mVideoController=new VideoController();
		    }
        }
        thisAsInstance = this;

        // Frees images held by the start screen, the gallery list and the items view before this
        // screen decodes its own bitmaps.
        PartsSet.releaseStartActBmps();
        PartsSet.releaseGalleryListView();
        PartsSet.releaseItemsViewImages();

        if(PartsSet.splashBG!=null){
            PartsSet.splashBG.setImageBitmap(null);
        }

        // alignParts must come before initButtons. initButtons adds listeners to dispTrushBtn and
        // dispShuffleBtn through the PartsSet references that alignParts stores, without looking
        // them up again.
        alignParts();
        initButtons();
      

        reloadGLandFace();
        
        
        // The ad view is moved under dispbase only for unpaid users. This matches the bottom-bar
        // margin that alignParts reserves in that case.
        if(!PartsSet.GPIAP_PAYED){
            Tools.replaceViewParent(appMain,PartsSet.admobAdviewBase, R.id.dispbase);
        }
    }
    
	private void reloadGLandFace(){
	    // reloadGLView always returns true, so reloadFace follows on each call.
	    boolean needsReload = reloadGLView();
	    if(needsReload){
	        reloadFace();
	    }
	}
    
    private void onCreate(){

        // Records this screen as number 3 in the shared currIntent field.
        PartsSet.currIntent = 3;

        if(Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT){
            if(mVideoController==null){
                mVideoController=new VideoController();
            }
        }
        thisAsInstance = this;

        // For example, face index 3 looks up the key "zdata_3".
        faceName = PartsSet.FaceTable.get("zdata_" + faceIndex);

        // The layout has to be set before any findViewById call that follows in alignParts and
        // reloadGLView.
        appMain.setContentView(R.layout.disp);
        
        DisplayMetrics dm = new DisplayMetrics();
        appMain.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        Display display = appMain.getWindowManager().getDefaultDisplay();
        // The screen size has to be read here, before onResume, because every size that alignParts
        // computes is derived from screenWidth.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        
        initAccSensor();
        
        // Runs the same setup a resume would, so onCreate and a later resume share one path.
        onResume();
    }
    
    /**
     * Reloads only the parts, from the indices stored for faceName. Unlike reloadFace, it does not
     * copy face data, show dialog 2 or set the thumbnail path, and it only logs when no GL view
     * exists.
     */
    public void reloadLight(){
        
        alignGlAreaToFull();
                    
        
        if(mGLView!=null){
            Log.e("DISP ACT", "reloadLight : mGLView exists");

            
            mGLView.mRenderer.unsetMakeFaceForItemFlag();
            mGLView.mRenderer.progressAnimationState(0);
            
            reloadInItemsView = false;
            
            // checkFaceItems fills the array. Only slots 0 to 4 are read here, in the order skin,
            // teeth, eyes, expression, special.
            int[] items = new int[6];
            PartsSet.checkFaceItems(faceName, items, appMain);
            
            currentSkinIndex = items[0];
            currentTeethIndex = items[1];
            currentEyesIndex = items[2];
            currentExpressionIndex = items[3];
            currentSpIndex = items[4];
    
            
            // The first argument is false here, in reloadFace and from the items view, and true
            // only in goShuffle.
            mGLView.setFacePartsIndex(
                    false,
                    Const.workDir,
                    currentSkinIndex,
                    currentTeethIndex, 
                    currentEyesIndex, 
                    currentExpressionIndex, 
                    currentSpIndex);                           
    
            mGLView.setReloadFaceParts();
        }else{
            Log.e("DISP ACT", "reloadLight : mGLView is NULL");        
        }
    }
    
    
    private void alignGlAreaToFull(){

        // Fresh params sized to the full screen and pinned top-left, so the GL area covers the
        // bars, which are brought to the front separately.
        glAreaLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        glAreaLayout.width = (int)screenWidth;
        glAreaLayout.height = (int)screenHeight;
        glAreaLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        glAreaLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        PartsSet.glArea.setLayoutParams(glAreaLayout);

        glAreaLayout.leftMargin = - (int)(screenWidth * 0.0f);
            
        
    }

    private void initAccSensor(){

        // The test on sensorManager makes registration happen once. Later calls do nothing even
        // after onPause has unregistered the listener.
        if(sensorManager==null){

            sensorManager = (SensorManager)appMain.getSystemService(Context.SENSOR_SERVICE);

            listenerAccl = new AcclListener();

            // set event listener for accelerometer
            final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(listenerAccl, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);


        }
    }

    private boolean reloadGLView(){
        // Decodes the face parts, points workDir at the app's private files directory, adds a
        // configured GL view with drawing off to glArea, and stretches glArea to full screen.
        boolean rtn = false;
        
        Tools.decodeFaceParts();
        Tools.deleteFacePartsAtExit();
        
        // For this package the value is "/data/data/com.velvavan.HauntedFaceFree/files/".
        // reloadFace, reloadLight and the capture file all build paths from it.
        Const.workDir = "/data/data/"+appMain.getPackageName()+"/files/";

        
        // Looked up again on each call, because releaseGLView sets PartsSet.glArea to null.
        PartsSet.glArea = (RelativeLayout) appMain.findViewById(R.id.disp_gl);

        if(mGLView==null){
            // A new view is made only when none exists, and videoRecordingForMP4 is chosen at that
            // point by the same API level test that creates mVideoController.
            mGLView = new DemoGLSurfaceView(appMain);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                mGLView.mRenderer.videoRecordingForMP4 = true;
            }else{
                mGLView.mRenderer.videoRecordingForMP4 = false;
            }
        }
        mGLView.setParentActivity(appMain);
        mGLView.setWorkDir(Const.sdcardAppDataDir+"/", Const.workDir);
        mGLView.setPathMode(1);
        mGLView.init(1);
        
        // The view is added with drawing disabled. videoRecordingStopProcess also disables drawing
        // before synthesis.
        mGLView.setDraw(false);
        
        PartsSet.glArea.addView(mGLView);

        rtn = true;
        
        alignGlAreaToFull();


        return rtn;
    }
    

    
    private void releaseGLView(){
        // Does nothing when no view exists, so repeated onPause calls are harmless. Both glArea
        // and the view are set to null, and System.gc is only a request to the collector.
        if(mGLView!=null){
            int cnum = PartsSet.glArea.getChildCount();
            if(cnum>0){
                PartsSet.glArea.removeAllViews();            
            }
            PartsSet.glArea = null;
            mGLView.removeHairAndHige();
            
            mGLView = null;
            System.gc();
        }
    }

    private void reloadFace(){
        // The isReloading guard keeps a second call from starting another copy while dialog 2 is
        // still open.
        if(!isReloading){
    
            isReloading = true;
            appMain.showDialog(2);
    
            // For faceName "face1" this copies "face1.data" over "MPFace.data" in
            // sdcardAppDataDir, so the renderer always reads the active face from one fixed name.
            String dataPath = Const.sdcardAppDataDir + "/" + faceName + ".data";
            String usedDataPath = Const.sdcardAppDataDir + "/" + "MPFace.data";
            // A failed copy would leave the previous face in MPFace.data: this face is not loaded,
            // and dialog 109 leads back to the start screen.
            try{
                Tools.copyFile(new File(dataPath), new File(usedDataPath));
            }catch(Exception e){
                e.printStackTrace();
                isReloading = false;
                appMain.removeDialog(2);
                // onPause releases the GL view, and the return that follows skips the remaining
                // steps, which would need that view.
                onPause();
                appMain.showDialog(109);
                return;
            }
            
            String thumbPath = Const.sdcardAppDataDir + "/" + faceName + "_thumb.png";            
            // The thumbnail request and its path are set together so the next rendered thumbnail
            // is written to name_thumb.png.
            mGLView.setNeedsThumb();
            mGLView.setThumbPath(thumbPath);

            // set bg & ovly
            mGLView.setBgPath(Const.sdcardAppDataDir+"/"+faceName+"_bg.data");
            mGLView.setOvlyPath(Const.sdcardAppDataDir+"/"+faceName+"_ovly.data");

            int[] items = new int[6];
            // The indices come from the record stored under faceName, which goShuffle updates
            // through updateFaceItems.
            PartsSet.checkFaceItems(faceName, items, appMain);
            
            currentSkinIndex = items[0];
            currentTeethIndex = items[1];
            currentEyesIndex = items[2];
            currentExpressionIndex = items[3];
            currentSpIndex = items[4];
    
            // for not adding adapter view
            reloadInItemsView = false;            

            mGLView.setFacePartsIndex(
                    false,
                    Const.workDir,
                    currentSkinIndex,
                    currentTeethIndex, 
                    currentEyesIndex, 
                    currentExpressionIndex, 
                    currentSpIndex);                           
    
            // Raises DataLoading through setReloadFlag. The shake counter checks that flag, so no
            // shuffle fires until loading ends.
            setReloadFlag(true);
        }
    }
    
    /**
     * Sets DataLoading and reloadFlag on the renderer. When no GL view exists, nothing changes.
     */
    public void setReloadFlag(boolean arg_reload){
        if(mGLView!=null){
            mGLView.mRenderer.DataLoading = true;
            mGLView.mRenderer.reloadFlag = arg_reload;
        }
    }

    /**
     * A Handler created without a looper argument binds to the looper of the thread that
     * constructs this object. Renderer and sensor callbacks post UI work through it.
     */
    Handler mHandler = new Handler();
    
    /**
     * Ends the shuffle cycle that goShuffle started by disabling the button. Unless the reload
     * came from the items view, the button is enabled again through mHandler and a new thumbnail
     * is requested.
     */
    public void reloadFacePartsFinished(){
        if(!reloadInItemsView){

            mHandler.post(new Runnable() {
                public void run() {
                    PartsSet.dispShuffleBtn.setEnabled(true);
                }
            });                
            
            mGLView.setNeedsThumb();
        }
    }
    public void reloadFaceFinished(){
        // Called when a full face load ends. It releases the isReloading guard, closes dialog 2
        // opened in reloadFace, and puts the renderer back in animation state 0.
        Log.e("DISP ACT", "reloadFaceFinished");
        isReloading = false;
        appMain.removeDialog(2);
        

        if(mGLView!=null && mGLView.mRenderer!=null){
            mGLView.mRenderer.unsetMakeFaceForItemFlag();
            mGLView.mRenderer.progressAnimationState(0);
        }
    }

    /**
     * Pairs with showItemsView, which sets the make-face-for-item flag. Clears that flag, zeroes
     * glArea's left margin and requests a thumbnail at the face's path. Requires both mGLView and
     * glAreaLayout to exist.
     */
    public void makeFaceForItemsFinished(){
        
        mGLView.mRenderer.unsetMakeFaceForItemFlag();
        glAreaLayout.leftMargin = 0;    
        
        
        String thumbPath = Const.sdcardAppDataDir + "/" + faceName + "_thumb.png";            
        mGLView.setNeedsThumb();
        mGLView.setThumbPath(thumbPath);
    }

    //
    // alignParts()

    private void alignParts(){
        
        // The layout is designed for a 320-wide screen. baserat scales it, for example 720 / 320 =
        // 2.25, which makes the top bar background 50 * 2.25 = 112.5 units tall.
        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        Tools.setBackgroundToRelativeLayoutVertLong(
                PartsSet.commonTopbarBmp,
                R.drawable.header_bg, 
                appMain, 
                50.0f * baserat, 
                R.id.disp_topbar_base);

        Tools.setBackgroundToRelativeLayoutVertLong(
                PartsSet.commonBtmbarBmp, 
                R.drawable.bar_bottom_s, 
                appMain, 
                58.0f * baserat, 
                R.id.disp_bottombar_base);

        // backbutton, common
        PartsSet.dispBackBtn = (ImageButton) appMain.findViewById(R.id.disp_backbutton);
        // The button references are stored in PartsSet fields, and initButtons, showBars and
        // hideBars read them from there later.
        PartsSet.dispBackBtn.setImageResource(R.drawable.icon_home);
        PartsSet.dispTrushBtn = (ImageButton) appMain.findViewById(R.id.disp_trushbutton);
        PartsSet.dispTrushBtn.setImageResource(R.drawable.icon_trush);

        
        
        PartsSet.dispBackBtn.setBackgroundResource(R.drawable.bt_normal);
        PartsSet.dispTrushBtn.setBackgroundResource(R.drawable.bt_normal);
        
        // edit text
        PartsSet.dispEditBtn = (Button) appMain.findViewById(R.id.disp_editbutton);
        PartsSet.dispEditBtn.setBackgroundResource(R.drawable.bt_normal);
        PartsSet.dispEditBtn.setPadding(0, 0, 0, 0);
        
        // items, switch
        
        PartsSet.dispItemsBtnBack = (ImageView) appMain.findViewById(R.id.disp_items_button_back);
        PartsSet.dispItemsBtnBack.setImageResource(R.drawable.itembt_bg);
        
        PartsSet.dispItemsBtn = (ImageButton) appMain.findViewById(R.id.disp_items_button);
        PartsSet.dispItemsBtn.setPadding(0, 0, 0, 0);
        PartsSet.dispItemsBtn.setImageResource(R.drawable.bt_customize);

        PartsSet.dispShuffleBtn = (ImageButton) appMain.findViewById(R.id.disp_shuffle_button);
        PartsSet.dispShuffleBtn.setImageResource(R.drawable.bt_shuffle);

        PartsSet.dispCameraVideoBtn = (ImageButton) appMain.findViewById(R.id.disp_camera_button);
        PartsSet.dispCameraVideoBtn.setBackgroundResource(R.drawable.bt);
        PartsSet.dispCameraVideoBtn.setPadding(0, 0, 0, 0);        
        // The icon follows cameraMode, so a rebuild keeps the mode that was last chosen.
        if(cameraMode==CameraModeCamera){
            PartsSet.dispCameraVideoBtn.setImageResource(R.drawable.icon_camera);
        }else{
            PartsSet.dispCameraVideoBtn.setImageResource(R.drawable.icon_record);
        }
        
        PartsSet.dispSwitchBase = (ImageView) appMain.findViewById(R.id.disp_switch_base);
        PartsSet.dispSwitchBase.setImageResource(R.drawable.switch_bg);
        PartsSet.dispSwitchBtn = (ImageButton) appMain.findViewById(R.id.disp_switch_button);
        PartsSet.dispSwitchBtn.setImageResource(R.drawable.switch_bt);

        PartsSet.dispUpBtn = (ImageButton) appMain.findViewById(R.id.disp_upbutton);
        PartsSet.dispUpBtn.setImageResource(R.drawable.bt_up);
        
        // onLayout
        
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp0.width = (int) screenWidth;
        // For example, on a 720-pixel-wide screen the height is (int)(720 * 50 / 320) = 112.
        lp0.height = (int)(screenWidth * 50.0f / 320.0);
        lp0.leftMargin = 0;
        lp0.topMargin = 0;
        PartsSet.dispTopbar = (RelativeLayout) appMain.findViewById(R.id.disp_topbar_base);
        PartsSet.dispTopbar.setLayoutParams(lp0);
     
        
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.width = (int) screenWidth;
        lp1.height = (int)(screenWidth * 58.0f / 320.0);
        lp1.leftMargin = 0;
        // Without a purchase, the bar sits above the ad by admobViewHeight * baserat. dismissAdmob
        // later sets this margin back to 0.
        lp1.bottomMargin = PartsSet.GPIAP_PAYED ? 0 : (int)(admobViewHeight * baserat);
        PartsSet.dispBtmbar = (RelativeLayout) appMain.findViewById(R.id.disp_bottombar_base);
        PartsSet.dispBtmbar.setLayoutParams(lp1);        
        
        RelativeLayout.LayoutParams lp2= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Size 52 x 36 in base units, for example 117 x 81 pixels at width 720, with an 8-unit
        // (18-pixel) left margin.
        lp2.width = (int)(screenWidth * 52.0 / 320.0);
        lp2.height = (int)(screenWidth * 36.0 / 320.0);
        lp2.leftMargin = (int)(8.0 / 320.0 * screenWidth);
        PartsSet.dispBackBtn.setLayoutParams(lp2);
        PartsSet.dispBackBtn.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix m10 = new Matrix();
        float[] mval10 = new float[9];
        Bitmap bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_home);
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        // Scales the icon to 67% of the button height. MTRANS centres it and then lifts it by 5%
        // of the height. With height 81 and bitmap height 60: scale 0.9045, scaled height 54.3, y
        // offset 13.4 - 4.05 = 9.3.
        float rat10 = (float)lp2.height * 0.67f / (float)bh;
        mval10[Matrix.MSCALE_X] = rat10;
        mval10[Matrix.MSKEW_X] = 0.0f;
        mval10[Matrix.MTRANS_X] = 0.5f*((float)lp2.width-(float)bw*rat10);
        mval10[Matrix.MSKEW_Y] = 0.0f;
        mval10[Matrix.MSCALE_Y] = rat10;
        mval10[Matrix.MTRANS_Y] = 0.5f*((float)lp2.height-(float)bh*rat10) - (float)lp2.height*0.05f;
        mval10[Matrix.MPERSP_0] = 0.0f;
        mval10[Matrix.MPERSP_1] = 0.0f;
        mval10[Matrix.MPERSP_2] = 1.0f;
        
        // Setting MPERSP_2 to 1 with both perspective terms at 0 gives a plain scale and
        // translate. The matrix only applies because the scale type is MATRIX.
        m10.setValues(mval10);
        PartsSet.dispBackBtn.setImageMatrix(m10);
        
        RelativeLayout.LayoutParams lp11= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp11.addRule(RelativeLayout.CENTER_VERTICAL);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The trash button copies the back button's size and sits mirrored at the right edge.
        lp11.width = lp2.width;
        lp11.height = lp2.height;
        lp11.rightMargin = (int)(8.0 / 320.0 * screenWidth);
        PartsSet.dispTrushBtn.setLayoutParams(lp11);
        PartsSet.dispTrushBtn.setScaleType(ImageView.ScaleType.MATRIX);

        // The button starts invisible, and this class never makes it visible, although initButtons
        // still attaches its touch handler.
        PartsSet.dispTrushBtn.setVisibility(View.INVISIBLE);
        
        RelativeLayout.LayoutParams lp110= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp110.addRule(RelativeLayout.CENTER_VERTICAL);
        lp110.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The edit button is 50 x 30 base units with a 4-unit right margin.
        lp110.width = (int)(50.0f * baserat);
        lp110.height = (int)(30.0f * baserat);
        lp110.rightMargin = (int)(4.0f * baserat);
        PartsSet.dispEditBtn.setLayoutParams(lp110);
        PartsSet.dispEditBtn.setGravity(Gravity.CENTER);
        // Text colour gives pressed feedback: translucent grey on press, white on cancel or
        // release. Only the release acts.
        PartsSet.dispEditBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                    if(action==MotionEvent.ACTION_DOWN){

                        PartsSet.dispEditBtn.setTextColor(0x80808080);
                    }else if(MotionEvent.ACTION_CANCEL == action){
                        PartsSet.dispEditBtn.setTextColor(0xFFFFFFFF);
                    }else if(MotionEvent.ACTION_UP == action){
                        PartsSet.dispEditBtn.setTextColor(0xFFFFFFFF);
                        
                        // Face index 0 shows dialog 434 instead of opening the editor, which is
                        // opened after onPause has released the sensor and GL view.
                        if(faceIndex==0){
                            appMain.showDialog(434); 
                        }else{
                            onPause();
                            appMain.gotoEdit2Process();
                        }
                    }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        
        bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_trush);
        bw = bmp.getWidth();
        bh = bmp.getHeight();
        // Same centring as the back icon, but lifted by 4% of the height instead of 5%.
        float rat11 = (float)lp11.height * 0.67f / (float)bh;
        Log.e("DISP ACT", "rat11 = "+rat11);
        float[] mval11 = new float[9];
        Matrix m11 = new Matrix();
        mval11[Matrix.MSCALE_X] = rat11;
        mval11[Matrix.MSKEW_X] = 0.0f;
        mval11[Matrix.MTRANS_X] = 0.5f*((float)lp11.width-(float)bw*rat11);
        mval11[Matrix.MSKEW_Y] = 0.0f;
        mval11[Matrix.MSCALE_Y] = rat11;
        mval11[Matrix.MTRANS_Y] = 0.5f*((float)lp11.height-(float)bh*rat11) - (float)lp11.height*0.04f;
        mval11[Matrix.MPERSP_0] = 0.0f;
        mval11[Matrix.MPERSP_1] = 0.0f;
        mval11[Matrix.MPERSP_2] = 1.0f;
        m11.setValues(mval11);
        PartsSet.dispTrushBtn.setImageMatrix(m11);
        
        alignCameraVideoImage(CameraModeCamera);
        
        RelativeLayout.LayoutParams lp13= PartsSet.getRLLParams(97.5f, 51.5f, basescale, screenWidth);
        lp13.addRule(RelativeLayout.CENTER_VERTICAL);
        lp13.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp13.leftMargin = (int)(3.0f / basescale * screenWidth);
        PartsSet.dispItemsBtnBack.setLayoutParams(lp13);
        
        // The shuffle button is a 39.5-unit square placed 60 units from the left and 9.5 units
        // above the bottom of the bottom bar.
        float shufflebtnsize = 39.5f;                
        RelativeLayout.LayoutParams lp14 = PartsSet.getRLLParams(shufflebtnsize, shufflebtnsize, basescale, screenWidth);
        lp14.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp14.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp14.leftMargin = (int)(60.0f / basescale * screenWidth);
        lp14.bottomMargin = (int)(9.5f / basescale * screenWidth);
        PartsSet.dispShuffleBtn.setLayoutParams(lp14);
        
        
        RelativeLayout.LayoutParams lp4= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        PartsSet.dispItemsBtn.setLayoutParams(lp4);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The items button is a 50-unit square with FIT_CENTER, so its image needs no matrix.
        lp4.width = (int)(screenWidth * 50.0 / 320.0);
        lp4.height = lp4.width;
        lp4.leftMargin = (int)((3.5f / 320.0f) * screenWidth);
        lp4.bottomMargin = (int)((4.5f / 320.0f) * screenWidth);
        PartsSet.dispItemsBtn.setScaleType(ScaleType.FIT_CENTER);

        // The switch base height is 39.5 units and its width is height * 1.6582278. At width 720:
        // height (int)(88.875) = 88, width (int)(145.9) = 145. The width is also stored in
        // cameraSwitchBaseSize.
        float cbheight = 39.5f;
        float cbaspecti = 1.6582278f;
        
        RelativeLayout.LayoutParams lp8= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp8.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp8.height = (int)(cbheight * baserat);
        lp8.width = cameraSwitchBaseSize = (int)(lp8.height * cbaspecti);
        lp8.rightMargin = (int)(12.3f * baserat);
        lp8.topMargin = (int)(9.5f * baserat);
        PartsSet.dispSwitchBaseLayout = (RelativeLayout) appMain.findViewById(R.id.disp_switch_base_layout);
        PartsSet.dispSwitchBaseLayout.setLayoutParams(lp8);
        
        
        
        RelativeLayout.LayoutParams lp5= new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        PartsSet.dispSwitchBase.setLayoutParams(lp5);
        PartsSet.dispSwitchBase.setScaleType(ScaleType.FIT_CENTER);

        float csaspect = 19.0f / 29.0f;
        
        // The knob is 40% of the base width and 19/29 of that in height. Its bottom margin is 7%
        // of its height, and its left margin is 10% of its height for camera or 240% for video.
        // With a base width of 100: 40, 26, 1, 2 and 62.
        cameraSwitchWidth = (int)((float)cameraSwitchBaseSize * 0.40);
        cameraSwitchHeight = (int)((float)cameraSwitchWidth * csaspect);        
        cameraSwitchBottom = (int)((float)cameraSwitchHeight * 0.07);
        cameraSwitchLeft0 = (int)((float)cameraSwitchHeight * 0.10);
        cameraSwitchLeft1 = (int)((float)cameraSwitchHeight * 2.4);
        
        // Uses the values computed just above. alignSwitchButton would read zeros if it ran before
        // them.
        alignCameraVideoImage(cameraMode);
        alignSwitchButton(cameraMode);

        RelativeLayout.LayoutParams lp7= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp7.addRule(RelativeLayout.CENTER_VERTICAL);
        // The up button is a 40-unit square. MTRANS centres the icon, which is scaled to 40% of
        // the button height.
        lp7.width = (int)(40.0f / basescale * screenWidth);
        lp7.height = lp7.width;
        PartsSet.dispUpBtn.setLayoutParams(lp7);
        PartsSet.dispUpBtn.setScaleType(ScaleType.MATRIX);
        Matrix m12 = new Matrix();
        float[] mval12 = new float[9];
        bmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.bt_up);
        bw = bmp.getWidth();
        bh = bmp.getHeight();
        float rat12 = (float)lp7.height * 0.40f / (float)bh;
        mval12[Matrix.MSCALE_X] = rat12;
        mval12[Matrix.MSKEW_X] = 0.0f;
        mval12[Matrix.MTRANS_X] = 0.5f*(float)lp7.width-(0.5f * (float)bw)*rat12;
        mval12[Matrix.MSKEW_Y] = 0.0f;
        mval12[Matrix.MSCALE_Y] = rat12;
        mval12[Matrix.MTRANS_Y] = 0.5f*(float)lp7.height-(0.5f * (float)bh)*rat12;
        mval12[Matrix.MPERSP_0] = 0.0f;
        mval12[Matrix.MPERSP_1] = 0.0f;
        mval12[Matrix.MPERSP_2] = 1.0f;
        m12.setValues(mval12);
        PartsSet.dispUpBtn.setImageMatrix(m12);

    }

    private void initButtons(){

        PartsSet.dispTrushBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                    if(action==MotionEvent.ACTION_DOWN){
                        // ImageView.setAlpha takes 0 to 255, so 64 dims the button to about a
                        // quarter while it is pressed.
                        PartsSet.dispTrushBtn.setAlpha(64);  
                    }else if(MotionEvent.ACTION_CANCEL == action){
                        PartsSet.dispTrushBtn.setAlpha(255);
                    }else if(MotionEvent.ACTION_UP == action){
                        PartsSet.dispTrushBtn.setAlpha(255);
                        // The dialog depends on the face: 111 for face 0, 414 for any other face.
                        if(faceIndex==0){
                            appMain.showDialog(111);                            
                        }else{
                            appMain.showDialog(414);
                        }
                    }
                return false;
            }
        });

        PartsSet.dispUpBtn = (ImageButton) appMain.findViewById(R.id.disp_upbutton);
        PartsSet.dispUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the bars. Showing them again goes through touchToShowBars.
                if(displayingBars){
                    hideBars();
                }
            }
        });
        
        PartsSet.dispBackBtn = (ImageButton) appMain.findViewById(R.id.disp_backbutton);
        PartsSet.dispBackBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                    if(action==MotionEvent.ACTION_DOWN){

                        PartsSet.dispBackBtn.setAlpha(64);  
                    }else if(MotionEvent.ACTION_CANCEL == action){
                        PartsSet.dispBackBtn.setAlpha(255);
                    }else if(MotionEvent.ACTION_UP == action){
                        PartsSet.dispBackBtn.setAlpha(255);
                        
                        // While a face is loading, the release does nothing, so this screen is not
                        // torn down while dialog 2 is open.
                        if(!isReloading){
                            onPause();
                            appMain.swtDispToStart();
                        }
                    }
                return false;
            }
        });
        
        PartsSet.dispItemsBtn = (ImageButton) appMain.findViewById(R.id.disp_items_button);
        PartsSet.dispItemsBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                    if(action==MotionEvent.ACTION_DOWN){
                        PartsSet.dispItemsBtn.setImageResource(R.drawable.bt_customize_on);
                        PartsSet.dispItemsBtn.setPadding(0, 0, 0, 0);
                    }else if(action==MotionEvent.ACTION_UP){

                        PartsSet.dispItemsBtn.setImageResource(R.drawable.bt_customize);
                        PartsSet.dispItemsBtn.setPadding(0, 0, 0, 0);
                        
                        // Opens the items view without calling onPause, so the GL view and sensor
                        // stay active behind it.
                        showItemsView();
                        
                    }else if(action==MotionEvent.ACTION_CANCEL){

                        PartsSet.dispItemsBtn.setImageResource(R.drawable.bt_customize);
                        PartsSet.dispItemsBtn.setPadding(0, 0, 0, 0);
                    }
                return false;
            }
        });

        PartsSet.dispShuffleBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action==MotionEvent.ACTION_DOWN){
                    PartsSet.dispShuffleBtn.setImageResource(R.drawable.bt_shuffle_on);
                }else if(action==MotionEvent.ACTION_UP){
                    PartsSet.dispShuffleBtn.setImageResource(R.drawable.bt_shuffle);
                    // goShuffle applies its own guards, so a release during a reload is ignored
                    // there.
                    goShuffle();
                }else if(action==MotionEvent.ACTION_CANCEL){
                    PartsSet.dispShuffleBtn.setImageResource(R.drawable.bt_shuffle);
                }
                return false;
            }
        });
        
        PartsSet.dispCameraVideoBtn = (ImageButton) appMain.findViewById(R.id.disp_camera_button);
        PartsSet.dispCameraVideoBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action==MotionEvent.ACTION_DOWN){
                    PartsSet.dispCameraVideoBtn.setBackgroundResource(R.drawable.bt_red_on);
                    PartsSet.dispCameraVideoBtn.setPadding(0, 0, 0, 0);
                }else if(action==MotionEvent.ACTION_UP){
                    // In photo mode, dialog 12 is posted to the handler and the renderer is asked
                    // to capture. The renderer answers with captureImageCreated, which removes
                    // dialog 12.
                    if(cameraMode==CameraModeCamera){
                        PartsSet.dispCameraVideoBtn.setBackgroundResource(R.drawable.bt);
                        PartsSet.dispCameraVideoBtn.setPadding(0, 0, 0, 0);
                        if(mGLView!=null){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    appMain.showDialog(12);
                                }
                            });
                            mGLView.mRenderer.makeCaptureImage();
                            
                        }
                    }else{
                        PartsSet.dispCameraVideoBtn.setBackgroundResource(R.drawable.bt_red);
                        PartsSet.dispCameraVideoBtn.setPadding(0, 0, 0, 0);    

                        if(mGLView!=null){          

                            // Only VideoStateNone starts and only VideoStateRecording stops; any
                            // other state ignores the touch.
                            if(mGLView.mRenderer.videoState==mGLView.mRenderer.VideoStateNone){
                                // The renderer records by itself on older devices. The MP4 path
                                // gives VideoController the view, the asset "sounds/fmtsmpl.aac"
                                // as a file descriptor, and this object as callback.
                                if(mGLView.mRenderer.videoRecordingForMP4==false){
                                    mGLView.mRenderer.startVideoRecording();
                                }else{
									AssetFileDescriptor afd;
									
									try {
										afd = appMain.getAssets().openFd("sounds/fmtsmpl.aac");
									} catch (IOException e1) {
										e1.printStackTrace();
										// If the asset cannot be opened, the handler returns
										// before any progress bar or listener is added, and the
										// video state stays at VideoStateNone.
										return false;
									}

									mVideoController.startRecording(mGLView, afd, thisAsInstance );

                                }
                                // Both recording paths share one frame-progress bar and one
                                // listener. The listener stops recording at its limits.
                                addVideoProgressbar();
                                setupVideoRecordingProgressListener();
                            }else if(mGLView.mRenderer.videoState==mGLView.mRenderer.VideoStateRecording){
                                
                                // The stop is posted to the handler rather than run inside the
                                // touch callback.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoRecordingStopProcess();                                        
                                    }
                                });
                            }
                        }
                    }
                }else if(action==MotionEvent.ACTION_CANCEL){
                    PartsSet.dispCameraVideoBtn.setBackgroundResource(R.drawable.bt);
                    PartsSet.dispCameraVideoBtn.setPadding(0, 0, 0, 0);
                }
                return false;
            }
        });
        
        PartsSet.dispSwitchBtn = (ImageButton) appMain.findViewById(R.id.disp_switch_button);
        PartsSet.dispSwitchBtn.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action==MotionEvent.ACTION_DOWN){
                    // The switch acts on ACTION_DOWN, and touching either the knob or its base
                    // toggles the mode.
                    changeCameraVideoMode();                    
                }
                return false;
            }
        });
        PartsSet.dispSwitchBase = (ImageView) appMain.findViewById(R.id.disp_switch_base);
        PartsSet.dispSwitchBase.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action==MotionEvent.ACTION_DOWN){
                    changeCameraVideoMode();                    
                }
                return false;
            }
        });
        
    }
    
    /**
     * Stores the captured bitmap and writes it as JPEG quality 90 to workDir/tmp.jpg. If the write
     * fails, dialog 12 is removed and the error shown; no share screen opens.
     */
    public void captureImageCreated(Bitmap bmp){
    	
        // create image name
        
    	PartsSet.capturedBitmap = bmp;
        
    	Log.e("CAPTURE IMAGE","Created. next, compress");
    	
        Date d = new Date();

        // Zero-padded local time, year then month, day, hour, minute and second, with "-" between
        // the date and the time. Date.getYear counts from 1900 and getMonth from 0, hence the
        // +1900 and +1.
        PartsSet.capturedBitmapName = String.format("%4d%02d%02d-%02d%02d%02d", 
                d.getYear()+1900, 
                d.getMonth()+1, 
                d.getDate(), 
                d.getHours(), 
                d.getMinutes(), 
                d.getSeconds()) + ".jpg";

        // local write
        
        String tmppath = Const.workDir + "tmp.jpg";        
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(tmppath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        }catch(Exception e){
            e.printStackTrace();
            // Closes the stream if it was opened, ignoring errors from the close.
            try{ if(out!=null) out.close(); }catch(Exception e2){}
            appMain.removeDialog(12);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    appMain.showToast(appMain.getString(R.string.unknown_error));
                }
            });
            return;
        }

        // Dialog 12 closes before the share screen opens. onPause runs first inside the posted
        // task, and the snapshot target is sdcardAppSnapshotDir plus the generated name.
        appMain.removeDialog(12);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPause();
                appMain.displaySharePhoto(Const.workDir+"tmp.jpg", Const.sdcardAppSnapshotDir + "/" + PartsSet.capturedBitmapName);
            }
        });
    }

    
    // cameraMode
    
	private void alignCameraVideoImage(int cameramode){
        // Sizes the centre button to 90 base units wide by 0.528 of that tall, and centres its
        // icon through a matrix. The icon is scaled to 0.7 for the camera and 0.8 for the
        // recorder.
        PartsSet.dispCameraVideoBtn = (ImageButton) appMain.findViewById(R.id.disp_camera_button);

        float wdefsize = 90.0f;
        float hw_rat = 0.52820516f;
        
        if(cameramode==CameraModeCamera){
            RelativeLayout.LayoutParams lp3= new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            PartsSet.dispCameraVideoBtn.setLayoutParams(lp3);
            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp3.addRule(RelativeLayout.CENTER_VERTICAL);
            // At width 720 the button is (int)(202.5) = 202 wide and (int)(106.7) = 106 tall.
            lp3.width = (int)(screenWidth * wdefsize / 320.0);
            lp3.height = (int)((float)lp3.width * hw_rat);
            Bitmap abmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_camera);
            int bmpw = abmp.getWidth();
            int bmph = abmp.getHeight();
            Log.e("DISP ACT", "icon_camera w h : "+bmpw+" "+bmph);
            PartsSet.dispCameraVideoBtn.setScaleType(ScaleType.MATRIX);
            Matrix m0 = new Matrix();
            float[] mval0 = new float[9];
            // The scale is taken from base units rather than pixels: 90 * 0.528 / bitmap height *
            // 0.7. For example, a 64-pixel icon is scaled by 0.52.
            float rat1 = wdefsize*hw_rat / bmph *0.7f;
            mval0[Matrix.MSCALE_X] = rat1;
            mval0[Matrix.MSKEW_X] = 0.0f;
            mval0[Matrix.MTRANS_X] = 0.5f * (float)lp3.width - 0.5f*(float)bmpw*rat1;
            mval0[Matrix.MSKEW_Y] = 0.0f;
            mval0[Matrix.MSCALE_Y] = rat1;
            mval0[Matrix.MTRANS_Y] = 0.5f * (float)lp3.height - 0.5f*(float)bmph*rat1;
            mval0[Matrix.MPERSP_0] = 0.0f;
            mval0[Matrix.MPERSP_1] = 0.0f;
            mval0[Matrix.MPERSP_2] = 1.0f;
            m0.setValues(mval0);
            PartsSet.dispCameraVideoBtn.setImageMatrix(m0);        
        }else{
            RelativeLayout.LayoutParams lp3= new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            PartsSet.dispCameraVideoBtn.setLayoutParams(lp3);
            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp3.addRule(RelativeLayout.CENTER_VERTICAL);
            lp3.width = (int)(screenWidth * wdefsize / 320.0);
            lp3.height = (int)(lp3.width * hw_rat);
            Bitmap abmp = BitmapFactory.decodeResource(appMain.getResources(), R.drawable.icon_record);
            int bmpw = abmp.getWidth();
            int bmph = abmp.getHeight();
            PartsSet.dispCameraVideoBtn.setScaleType(ScaleType.MATRIX);
            Matrix m0 = new Matrix();
            float[] mval0 = new float[9];
            float rat1 = wdefsize*hw_rat / bmph *0.8f;
            mval0[Matrix.MSCALE_X] = rat1;
            mval0[Matrix.MSKEW_X] = 0.0f;
            mval0[Matrix.MTRANS_X] = 0.5f * (float)lp3.width - 0.5f*rat1*(float)bmpw;
            mval0[Matrix.MSKEW_Y] = 0.0f;
            mval0[Matrix.MSCALE_Y] = rat1;
            mval0[Matrix.MTRANS_Y] = 0.5f * (float)lp3.height - 0.5f*rat1*(float)bmph;
            mval0[Matrix.MPERSP_0] = 0.0f;
            mval0[Matrix.MPERSP_1] = 0.0f;
            mval0[Matrix.MPERSP_2] = 1.0f;
            m0.setValues(mval0);
            PartsSet.dispCameraVideoBtn.setImageMatrix(m0);        
        }
	}

	/**
	 * Reads the cameraSwitch fields set in alignParts, so it must not run before alignParts has
	 * filled them. The mode picks the left margin only.
	 */
	private void alignSwitchButton(int cameramode){
        PartsSet.dispSwitchBtn = (ImageButton) appMain.findViewById(R.id.disp_switch_button);
        RelativeLayout.LayoutParams lp6= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp6.width = cameraSwitchWidth;
        lp6.height = cameraSwitchHeight;
        lp6.bottomMargin = cameraSwitchBottom;
        if(cameramode==CameraModeCamera){
            lp6.leftMargin = cameraSwitchLeft0;
        }else{
            lp6.leftMargin = cameraSwitchLeft1;
        }
        PartsSet.dispSwitchBtn.setLayoutParams(lp6);        
	}
	
	/**
	 * These knob dimensions are computed once in alignParts and read by each alignSwitchButton
	 * call.
	 */
	private int cameraSwitchBaseSize;
    private int cameraSwitchWidth;
    private int cameraSwitchHeight;
    private int cameraSwitchBottom;
    private int cameraSwitchLeft0;
    private int cameraSwitchLeft1;

    /**
     * The two values cameraMode can hold.
     */
    static private final int CameraModeCamera = 0;
    static private final int CameraModeVideo = 1;
    
    /**
     * Toggles cameraMode, swaps the centre icon, and re-aligns the icon and the knob for the new
     * mode.
     */
    private void changeCameraVideoMode(){
         Log.e("SWITCH","changed");           
         if(cameraMode==CameraModeCamera){
             // set as video
             cameraMode = CameraModeVideo;
             PartsSet.dispCameraVideoBtn = (ImageButton) appMain.findViewById(R.id.disp_camera_button);
             PartsSet.dispCameraVideoBtn.setImageResource(R.drawable.icon_record);
             
             alignCameraVideoImage(CameraModeVideo);
             alignSwitchButton(CameraModeVideo);
         }else{
             // set as camera
             cameraMode = CameraModeCamera;
             PartsSet.dispCameraVideoBtn = (ImageButton) appMain.findViewById(R.id.disp_camera_button);
             PartsSet.dispCameraVideoBtn.setImageResource(R.drawable.icon_camera);
             
             alignCameraVideoImage(CameraModeCamera);
             alignSwitchButton(CameraModeCamera);
         }
    }
    
    /**
     * Set at the start of showBars and hideBars, so it reflects the requested state even while an
     * animation is still running.
     */
    public boolean displayingBars = true;
    
    /**
     * Does nothing when the bars are already showing.
     */
    public void touchToShowBars(){
        if(!displayingBars){
        	
            showBars();
        }
    }
    
    /**
     * Puts both bars back at their shown positions, then slides them in from one bar height
     * outside the screen over 300 ms. The buttons are re-enabled when the top bar's animation
     * ends.
     */
    public void showBars(){
    	
        displayingBars = true;
        
        TranslateAnimation ta0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        ta0.setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                PartsSet.dispUpBtn.setEnabled(true);
                PartsSet.dispBackBtn.setEnabled(true);
                PartsSet.dispItemsBtn.setEnabled(true);
                PartsSet.dispCameraVideoBtn.setEnabled(true);
                PartsSet.dispSwitchBase.setEnabled(true);
                PartsSet.dispSwitchBtn.setEnabled(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }            
        });                
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp0.width = (int) screenWidth;
        lp0.height = (int)(screenWidth * 50.0f / 320.0);
        lp0.leftMargin = 0;
        lp0.topMargin = 0;
        PartsSet.dispTopbar.setLayoutParams(lp0);
        ta0.setDuration(300);
        // With fillAfter false the bar rests at its layout position when the animation ends, and
        // the params set above have already placed that position on screen.
        ta0.setFillAfter(false);        
        PartsSet.dispTopbar.startAnimation(ta0);
        
        TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        ta1.setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}            
        });                
        float basescale = 320.0f;
        float baserat = screenWidth / basescale;
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.width = (int) screenWidth;
        lp1.height = (int)(screenWidth * 58.0f / 320.0);
        lp1.leftMargin = 0;
        // Without a purchase, the bottom bar rests above the ad, as in alignParts.
        lp1.bottomMargin = PartsSet.GPIAP_PAYED ? 0 : (int)(admobViewHeight * baserat);
        PartsSet.dispBtmbar = (RelativeLayout) appMain.findViewById(R.id.disp_bottombar_base);
        PartsSet.dispBtmbar.setLayoutParams(lp1);
        ta1.setDuration(300);
        ta1.setFillAfter(false);
        PartsSet.dispBtmbar.startAnimation(ta1);
        
        bringBarsToFront();
    }
    
    /**
     * The ad view is raised last so it stays above the bottom bar.
     */
    private void bringBarsToFront(){
        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.bringChildToFront(PartsSet.dispTopbar);
        thiv.bringChildToFront(PartsSet.dispBtmbar);
        if(!PartsSet.GPIAP_PAYED && PartsSet.admobAdviewBase!=null){
            thiv.bringChildToFront(PartsSet.admobAdviewBase);
        }
    }
    private void bringGLtoFront(){
        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.bringChildToFront(PartsSet.glArea);
    }

    /**
     * Slides both bars out over 300 ms. Moving them to negative margins and disabling the buttons
     * waits for animation end, because with fillAfter false they would otherwise snap back into
     * view.
     */
    private void hideBars(){
    	
        displayingBars = false;

        TranslateAnimation ta0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        ta0.setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                PartsSet.dispUpBtn.setEnabled(false);
                PartsSet.dispBackBtn.setEnabled(false);
                PartsSet.dispItemsBtn.setEnabled(false);
                PartsSet.dispCameraVideoBtn.setEnabled(false);
                PartsSet.dispSwitchBase.setEnabled(false);
                PartsSet.dispSwitchBtn.setEnabled(false);
                
                RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp0.width = (int) screenWidth;
                lp0.height = (int)(screenWidth * 50.0f / 320.0);
                lp0.leftMargin = 0;
                // The negative margin equals the bar height, for example -112 at width 720, so the
                // top bar rests just above the screen.
                lp0.topMargin = -(int)(screenWidth * 50.0f / 320.0f);
                PartsSet.dispTopbar.setLayoutParams(lp0);                
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }            
        });                
        
        ta0.setDuration(300);
        ta0.setFillAfter(false);        
        PartsSet.dispTopbar.startAnimation(ta0);
        
        TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        ta1.setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp1.width = (int) screenWidth;
                lp1.height = (int)(screenWidth * 58.0f / 320.0);
                lp1.leftMargin = 0;
                // The hidden margin is the bar height alone, without the ad offset used while the
                // bar is shown.
                lp1.bottomMargin = - (int)(screenWidth * 58.0f / 320.0f);
                PartsSet.dispBtmbar = (RelativeLayout) appMain.findViewById(R.id.disp_bottombar_base);
                PartsSet.dispBtmbar.setLayoutParams(lp1);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }            
        });
        
        ta1.setDuration(300);
        ta1.setFillAfter(false);
        PartsSet.dispBtmbar.startAnimation(ta1);
    }

    /**
     * Flags the renderer before handing over to the items view. makeFaceForItemsFinished later
     * clears that flag.
     */
    private void showItemsView(){

        if(mGLView!=null){
            mGLView.mRenderer.setMakeFaceForItemFlag();
        }
        appMain.displayItemsView(faceIndex);
    }
    
    private void showDialogH(){
        // Posting defers the dialog until the current handler work returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                appMain.showDialog(dialogTag);
            }
        });
    }
    
    //
    // VideoRecording Process
    
    private ProgressBar videoProgbar = null;
    private ProgressBar videoSynthProgbar = null;
    private String savedVideoName = null;
    private String savedVideoTmpName = null;
    
    /**
     * Adds a horizontal bar with a maximum of 512, which matches the frame limit in
     * VideoRecordingProgressListener. It sits 60 base units above the bottom for paid users and
     * 110 otherwise.
     */
    private void addVideoProgressbar(){
        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        videoProgbar = new ProgressBar(appMain, null, android.R.attr.progressBarStyleHorizontal);
        videoProgbar.setMax(256*2);
        videoProgbar.setProgress(0);
        RelativeLayout.LayoutParams lp0= new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp0.bottomMargin = PartsSet.GPIAP_PAYED ? (int)(60.0f * baserat) : (int)(110.0f * baserat);
        videoProgbar.setLayoutParams(lp0);

        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.addView(videoProgbar);
    }
    
    private void removeVideoProgressbar(){
        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.removeView(videoProgbar);
    }
    
    private void addVideoSynthProgressbar(){
        float basescale = 320.0f;
        float baserat = screenWidth / basescale;

        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);

        // The synthesis bar counts 0 to 100, separate from the 512-frame recording bar, and uses
        // the same placement.
        videoSynthProgbar = new ProgressBar(appMain, null, android.R.attr.progressBarStyleHorizontal);
        videoSynthProgbar.setMax(100);
        videoSynthProgbar.setProgress(0);
        RelativeLayout.LayoutParams lp0= new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp0.bottomMargin = PartsSet.GPIAP_PAYED ? (int)(60.0f * baserat) : (int)(110.0f * baserat);
        videoSynthProgbar.setLayoutParams(lp0);
        thiv.addView(videoSynthProgbar);        
    }
    
    private void removeVideoSynthProgressbar(){
        RelativeLayout thiv = (RelativeLayout)appMain.findViewById(R.id.dispbase);
        thiv.removeView(videoSynthProgbar);
    }
    
    private void setupVideoRecordingProgressListener(){
        VideoRecordingProgressListener alistener = new VideoRecordingProgressListener();
        mGLView.mRenderer.setVideoRecordingProgressListener(alistener);
    }
    /**
     * Stops recording at 512 frames or 15 seconds, whichever comes first, by posting
     * videoRecordingStopProcess. Below both limits it shows the frame count on the recording bar.
     */
    class VideoRecordingProgressListener implements OnVideoRecordingProgressListener{
        @Override
        public void onProgress(int frm, float duration) {
            if(frm>=512 || duration>=15.0f){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoRecordingStopProcess();
                    }
                });
            }else{
                videoProgbar.setProgress(frm);
            }
        }
    }    

    private void setupVideoSynthProgressListener(){
        VideoSynthProgressListener alistener = new VideoSynthProgressListener();
        mGLView.mRenderer.setVideoSynthProgressListener(alistener);
    }
    private void cancelVideoSynthProgressListener(){
        mGLView.mRenderer.setVideoSynthProgressListener(null);
    }
    
    /**
     * A negative value marks the end of synthesis and posts videoSynthFinishedProcess. Any other
     * value is shown on the 0-to-100 synthesis bar.
     */
    class VideoSynthProgressListener implements OnVideoSynthProgressListener{
        @Override
        public void onProgress(int frm) {
            if(frm<0){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSynthFinishedProcess();
                    }
                });
            }else{
                videoSynthProgbar.setProgress(frm);
            }
        }
    }

    /**
     * Required by VideoGenCallbackListener. This class takes no action in it.
     */
    @Override
    public void callbackVideoGenFinished() {
    	
    }
    
    private void videoRecordingStopProcess(){

        mGLView.setDraw(false);
        removeVideoProgressbar();
        addVideoSynthProgressbar();
        setupVideoSynthProgressListener();
        appMain.showDialog(304);
        
        if(false==mGLView.mRenderer.videoRecordingForMP4){
            Thread videoSynthThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mGLView.mRenderer.stopVideoRecording();
                }
            });
            videoSynthThread.start();
        }else{
            Thread videoSynthThread = new Thread(new Runnable(){
		        @Override
		        public void run(){
        
		        	mVideoController.stopRecording();
		        }
            });
            videoSynthThread.start();
        }
        PartsSet.dispCameraVideoBtn.setBackgroundResource(R.drawable.bt);
        PartsSet.dispCameraVideoBtn.setPadding(0, 0, 0, 0);
    }
    

    /**
     * The renderer path takes both names from the renderer. The MP4 path saves to
     * sdcardAppSnapshotDir, or the app's own workDir when external storage is not mounted, as
     * "zbmov-" plus the timestamp plus ".mp4".
     */
    private void videoSynthFinishedProcess(){
        // Removes dialog 304, the synthesis bar and dialog 302, fills the two video names, then
        // opens the share screen.
        appMain.removeDialog(304);
        
        removeVideoSynthProgressbar();
        removeProgressDialogM(302);
        if(false==mGLView.mRenderer.videoRecordingForMP4){
            savedVideoName = mGLView.mRenderer.getSavedVideoName();
            savedVideoTmpName = mGLView.mRenderer.getSavedVideoTmpName();
        }else{
            // On the MP4 path, the temporary file is the one VideoController wrote.
            savedVideoTmpName = mVideoController.mp4Path;
            
            File fout;
	        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
	        { 
	            fout = new File(Const.workDir); 
	        }else{
	            String path = Const.sdcardAppSnapshotDir;
	            fout = new File(path);
	            // Creates the snapshot directory if needed. The result of mkdirs is not checked.
	            fout.mkdirs();
	        }
	        Date d = new Date();
          
	        savedVideoName = fout.getAbsolutePath() + "/zbmov-";
	        String SaveVideoTitle = String.format("%4d%02d%02d-%02d%02d%02d", 
	                d.getYear()+1900, 
	                d.getMonth()+1, 
	                d.getDate(), 
	                d.getHours(), 
	                d.getMinutes(), 
	                d.getSeconds());

	        savedVideoName += SaveVideoTitle + ".mp4";
            
        }
        buildShareMovieView();
    }
    
    /**
     * Closes the dialogs and the bar, and detaches the progress listener before cancelling, so a
     * late negative progress value does not post videoSynthFinishedProcess.
     */
    public void cancelVideoSynth(){
        appMain.removeDialog(304);
        removeVideoSynthProgressbar();
        removeProgressDialogM(302);
        cancelVideoSynthProgressListener();
        mGLView.mRenderer.cancelVideoSynth();
    }

    private void removeDialogM(int id){
        appMain.removeDialog(id);
    }
    private void removeProgressDialogM(int id){
        appMain.removeDialog(id);
    }
    
    /**
     * onPause releases the sensor and GL view before the share screen takes both video names.
     */
    private void buildShareMovieView(){
        onPause();
        appMain.displayShareMovie(savedVideoTmpName, savedVideoName);
    }
    
    /**
     * Runs from the sensor callback. The shuffle itself is posted to mHandler, and only while the
     * shuffle button is enabled.
     */
    private void shaked(){

        if(PartsSet.dispShuffleBtn.isEnabled()){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    goShuffle();
                }
            });
        }
    }

    private void goShuffle(){

        // Skipped with no GL view, while parts are reloading, or while parityChangeFlag is set.
        // Otherwise the button stays disabled until reloadFacePartsFinished enables it.
        if(mGLView==null ||
                mGLView.mRenderer.facePartsReloading ||
                mGLView.mRenderer.parityChangeFlag){
            return;
        }
    
        PartsSet.dispShuffleBtn.setEnabled(false);
    
        // freeItem list
        
        ArrayList<Integer> freeSkins = PartsSet.freeItemList(0);
        ArrayList<Integer> freeEyesIn = PartsSet.freeItemList(4);
        ArrayList<Integer> freeSpecials0 = PartsSet.freeItemList(7);
        ArrayList<Integer> freeSpecials1 = PartsSet.freeItemList(8);
        ArrayList<Integer> freeExpression = PartsSet.freeItemList(9);
        ArrayList<Integer> freeTeeth = PartsSet.freeItemList(10);
    
        // freeIndex table
        int freeSkinsNum = freeSkins.size();
        int freeEyesInNum = freeEyesIn.size();
        int eyelessnum = 0;
        // With eyelessnum at 0, the eyes range equals the free eyes count.
        int freeEyesNum = eyelessnum + freeEyesInNum;
        int freeSpecialsNum0 = freeSpecials0.size();
        int freeSpecialsNum1 = freeSpecials1.size();
        int freeSpecialsNum = freeSpecialsNum0 + freeSpecialsNum1;
        int freeExpressionNum = freeExpression.size();
        int freeTeethNum = freeTeeth.size();
        
        // select random index
        int skinindex = (int) (Math.random() * (float) freeSkinsNum);
        int eyesindex = (int) (Math.random() * (float) freeEyesNum);
        int expindex = (int) (Math.random() * (float) freeExpressionNum);
        int teeindex = (int) (Math.random() * (float) freeTeethNum);
        
        int special_rare = 10;
        // The range is shifted down by 10. With 6 specials: floor(random * 16) - 10 gives -10 to
        // 5. The clamp below turns all negatives into -1, meaning no special, so a special appears
        // with probability 6 / 16.
        int specialindex = -special_rare + (int) (Math.random() * (float) (freeSpecialsNum + special_rare));
        
        // The clamps keep each index in range. The skin, expression and teeth lists must be
        // non-empty, because an index of -1 would make get throw.
        if(skinindex<0){
            skinindex = 0;
        }else if(skinindex>=freeSkinsNum){
            skinindex = freeSkinsNum-1;
        }
        
        if(eyesindex<-1){
            eyesindex = -1;
        }else if(eyesindex>=freeEyesNum){
            eyesindex = freeEyesNum-1;
        }
        
        if(expindex<0){
            expindex = 0;
        }else if(expindex>=freeExpressionNum){
            expindex = freeExpressionNum-1;
        }
        
        if(teeindex<0){
            teeindex = 0;
        }else if(teeindex>=freeTeethNum){
            teeindex = freeTeethNum-1;
        }
        
        if(specialindex<-1){
            specialindex = -1;
        }else if(specialindex>=freeSpecialsNum){
            specialindex = freeSpecialsNum-1;
        }
    
        int skinind = freeSkins.get(skinindex);
        
        int expind = freeExpression.get(expindex);
        
        int teethind = freeTeeth.get(teeindex);
        
        int eyeind = 0;    
        if(eyesindex<0){
            eyeind = -1;
        }else{
            eyeind = freeEyesIn.get(eyesindex);
        }
        
        int spind = 0;
        if(specialindex<0){
            spind = -1;    
        }else{
            // Combined indices below freeSpecialsNum0 use list 0. The rest use list 1, offset by
            // Const.ItemNumSp0. For example, list sizes 4 and 2 with index 5 give
            // freeSpecials1.get(1) + ItemNumSp0.
            if(specialindex>=freeSpecialsNum0){
                spind = freeSpecials1.get(specialindex-freeSpecialsNum0);
                spind += Const.ItemNumSp0;
            }else{
                spind = freeSpecials0.get(specialindex);
            }
        }
        
        // The slot order matches what checkFaceItems fills and reloadFace reads: skin, teeth,
        // eyes, expression, special.
        int[] items = new int[6];
        int k = 0;
        items[k++] = skinind;
        items[k++] = teethind;
        items[k++] = eyeind;
        items[k++] = expind;
        items[k++] = spind;
        
        currentSkinIndex = skinind;
        currentEyesIndex = eyeind;
        currentExpressionIndex = expind;
        currentTeethIndex = teethind;
        currentSpIndex = spind;
        
        // Stored under faceName, the same key checkFaceItems reads, so reloadLight and reloadFace
        // pick up this choice.
        PartsSet.updateFaceItems(faceName, items, appMain);
        
        reloadInItemsView = false;
        
        
        // Only goShuffle passes true as the first argument. setReloadFaceParts then starts the
        // reload that ends in reloadFacePartsFinished.
        mGLView.setFacePartsIndex(
                true,
                Const.workDir,
                currentSkinIndex,
                currentTeethIndex, 
                currentEyesIndex, 
                currentExpressionIndex, 
                currentSpIndex);                           

        mGLView.setReloadFaceParts();


    }
    
    public void reloadFacePartsFromItemsView(int skind, int teeind, int eyesind, int expind, int spind){
        // Marks the reload as coming from the items view and does not change the current indices
        // or the stored items. Without a GL view it only logs.
        reloadInItemsView = true;
        if(mGLView!=null){
        	Log.e("DISP ACT", "calling mGLView.setFacePartsIndex");            
        	

        	mGLView.setFacePartsIndex(false, Const.workDir, skind, teeind, eyesind, expind, spind);
            mGLView.setReloadFaceParts();            
        	
            
        }else{
            Log.e("DISP ACT", "mGLView is NULL");
        }
    }
    
    public void dismissAdmob(){
        // Uses the same bottom-bar geometry as alignParts, but with the bottom margin that
        // alignParts sets once no ad space is reserved.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.width = (int) screenWidth;
        lp1.height = (int)(screenWidth * 58.0f / 320.0);
        lp1.leftMargin = 0;
        lp1.bottomMargin = 0;
        PartsSet.dispBtmbar = (RelativeLayout) appMain.findViewById(R.id.disp_bottombar_base);
        PartsSet.dispBtmbar.setLayoutParams(lp1);
        
    }
    
    public void stopVoices(){
        // Does nothing when no GL view or renderer exists, for example after onPause.
        if(mGLView!=null && mGLView.mRenderer!=null){
            mGLView.mRenderer.stopAllVoices();
        }
    }
    

}
