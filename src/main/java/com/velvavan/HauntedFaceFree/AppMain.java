/*
 * Runs the whole app from one activity whose screens are helper objects built with it. Navigation
 * methods store the shown screen's code in PartsSet.nextIntent, and outside steps come back
 * through onActivityResult by request code. Startup checks storage and saved counters, then a
 * worker thread copies raw resources behind dialog 303 before the start screen shows. A chosen
 * JPEG is resampled to 512 by 512 RGB, analysed natively, adjusted in the edit screen, then
 * synthesized on a second worker into MPFace.data plus a timestamped copy, using up one
 * PartsSet.Virus. Workers share byteImageData and the edit fields with the UI thread through
 * mHandler posts; billing chains IabHelper callbacks.
 */
package com.velvavan.HauntedFaceFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.directtap.DirectTap;
import com.metaps.Exchanger;
import com.metaps.ExchangerListener;
import com.velvavan.iap3.util.IabHelper;
import com.velvavan.iap3.util.IabResult;
import com.velvavan.iap3.util.Inventory;
import com.velvavan.iap3.util.Purchase;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGListener;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppMain extends Activity implements ExchangerListener{
	/**
	 * Cleared in onResume together with onStartupAppMain.
	 */
	private boolean resumeAtStartup = true;
	/**
	 * Set by showExchangerFullScreen and cleared by onDismiss or by a Back release. While it is
	 * true, a Back release only clears it and does not open the exchanger finish screen.
	 */
	private boolean exchangerIsShowingFullScreen = false;
	/**
	 * When true, initGPIAP is skipped in onCreate and onDestroy leaves PartsSet.mHelper alone.
	 * Nothing in this class sets it.
	 */
	private boolean no_billing = false;
		
	/**
	 * References to the screen helpers. A navigation method sets one to null when its screen is
	 * left, and creates or reloads it when the screen is entered. Callers that forward to a helper
	 * need that helper to be non-null.
	 */
	private StartAct startAct = null;
	private InfoAct infoAct = null;
	private DispAct dispAct = null;
	private ImageInputSelectAct imageInputSelectAct = null;
	private EditAct editAct = null;
	private Edit2Act edit2Act = null;
	private ItemsViewAct itemsViewAct = null;
	private GPIAP gpiap = null;
	private GalleryAct galleryAct = null;
	private SharePhotoAct sharePhotoAct = null;
	private ShareMovieAct shareMovieAct = null;
	
	/**
	 * Holds whichever of dialogs 303, 305 or 306 onCreateDialog built most recently.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Created on the UI thread in onCreate, before any worker thread starts. Workers post their UI
	 * work through it.
	 */
	private Handler mHandler;
	private int bindIteration = 0;

	/**
	 * Set to true in onCreate. It decides whether an edit result brings a fresh matrix and whether
	 * synthProc2Next re-frames the pixels before detection.
	 */
	private boolean imageModOnEdit = true;
	/**
	 * Dialog id that showDialogH shows. Worker threads set it just before they call showDialogH.
	 */
	private int dialogTag;
	/**
	 * Path of the JPEG that synthProc2 decodes. The camera, library and album routes set it.
	 */
	private String jpegNameForSynth = null;
	/**
	 * Index of the new face entry. synthProc2Next sets it on a worker thread, and synthProcNext
	 * reads it later on the UI thread.
	 */
	private int newDataIndex;
	
 	private DisplayMetrics dm = null;
	/**
	 * Display size in pixels, read in onCreate. Several sizes scale from a 320-pixel-wide
	 * reference using screenWidth.
	 */
	public float screenWidth;
	public float screenHeight;
	
	/**
	 * True until the first onResume ends, so the bonus checks in onResume skip the resume that
	 * follows onCreate.
	 */
	private boolean onStartupAppMain = true;
	/**
	 * onCreate forces this to true, so only PartsSet.GPIAP_PAYED decides whether the banner is
	 * built.
	 */
	private boolean adJpn = true;
	private ADG adg = null;
 	
 	private String dialogMsg = null;
 	
 	/**
 	 * Horizontal shift from the second edit screen, as a fraction of image width. synthProc22Next
 	 * applies it to pixels and parameters.
 	 */
 	float edit2MoveX = 0.0f;
 	// variables to copy from EditActs
 	private float[] matrixElementsArray = null;
 	/**
 	 * Screen pixels per pixel of the decoded bitmap. synthProc2 recomputes it when the image was
 	 * not confirmed.
 	 */
 	private float screenBmpRatio = 1.0f;
 	/**
 	 * Screen size the matrix was built against. The resampling loops centre on half of these
 	 * values.
 	 */
 	private float confirmScreenWidth = 320.0f;
 	private float confirmScreenHeight = 320.0f;
	/**
	 * 1 for library and album images. For camera images it comes from the returned bundle.
	 */
	private int imgIsFromAlbum = 0;
	
	// variables for threaded functions
	int[] threadArgInt = new int[8];
    /**
     * Packed RGB, three bytes per pixel, rows stored top to bottom with no padding. A 512 by 512
     * image fills 786,432 bytes.
     */
    private byte[] byteImageData;
    
    /**
     * Face direction from native detection or from the edit screen. Values are reduced mod 4 when
     * choosing a rotation.
     */
    private int currentEditImageDirection = 0;
 	/**
 	 * Direction detected before editing. rotateEditImageForSynth turns the image by the difference
 	 * from the current direction.
 	 */
 	private int detectedEditImageDirection = 0;
    /**
     * Width and height of byteImageData. Both are swapped whenever a quarter turn is applied.
     */
    private int currentEditImageHeight;
    private int currentEditImageWidth;
    /**
     * Six face parameters passed between native detection, the edit screens and synthesis. Copies
     * from bundles need at least six entries.
     */
    private float[] currentEditImageParams = new float[6];
    /**
     * The activity as an Activity, for use inside anonymous listener classes.
     */
    private Activity thisAsSender = this;
    private int prevEditImageDirection = 0;
    
	/**
	 * Index of the model on the display screen. Deletion, the second edit and returns to the
	 * display screen all use it.
	 */
	private int currentModelIndex = 0;
	/**
	 * 0 means no share screen, 1 the photo share screen, 2 the movie share screen. It routes
	 * request 508 and dialog 410 to the right helper.
	 */
	private int shareViewState = 0;
	/**
	 * Payload string passed with every launchPurchaseFlow call.
	 */
	private String mPayloadContents = "mp_iap";
	
	/**
	 * Asks Tools.checkInstallation whether the companion package named below is installed.
	 */
	public boolean zb2IsInstalled(){
		String pkgname = "com.tyffon.ZombieBooth2";
		boolean found = Tools.checkInstallation(pkgname, this);
		return found;
	}
	/**
	 * Records the installed state in PartsSet.AppInstalledZB2. If the package is installed, starts
	 * its activity by explicit class name; if it is absent, or its activity cannot be found, opens
	 * its store page instead.
	 */
	public void startZB2OrGotoStore(){
		String pkgname = "com.tyffon.ZombieBooth2";
		String intentname = pkgname + ".StartActivity";
		if(zb2IsInstalled()){
			PartsSet.AppInstalledZB2 = true;
			Intent intent = new Intent();
			intent.setClassName(pkgname,intentname);
			try {
				thisAsSender.startActivity(intent);

			}catch (ActivityNotFoundException e) {
				gotoZB2Website();
			}
		}
		else{
			PartsSet.AppInstalledZB2 = false;
			gotoZB2Website();
		}
	}
	/**
	 * Opens the companion package's store listing through a market: URI with ACTION_VIEW.
	 */
	public void gotoZB2Website(){
		String urlstr = "market://details?id=com.tyffon.ZombieBooth2";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));  
		startActivity(bintent);			
	}

	/**
	 * Callbacks for the full-screen exchanger that showExchangerFullScreen opens; only onDismiss
	 * has any effect.
	 */
	@Override
	public void onStartWaiting(final Activity activity) {        
	}
	@Override
	public void onShow(final Activity activity) {
	}
	@Override
	public boolean onShowNotPossible(final Activity activity, final int cause) {
		return false;    
	}
	@Override
	public void onDismiss(final Activity activity, final int cause) {
		// Every dismiss cause except 0 clears the flag. After cause 0 the flag stays true, so the
		// next Back release clears it instead of opening the finish screen.
		switch(cause) {
			case 0:{
				break;
			}
			case 1:{
				exchangerIsShowingFullScreen = false;
				break;
			}
			case 2:{     
				exchangerIsShowingFullScreen = false;
				break;
			}
			case 3:{   
				exchangerIsShowingFullScreen = false;
				break;
			}
			case 4:{
				exchangerIsShowingFullScreen = false;
				break;
			}
			case 5:{
				exchangerIsShowingFullScreen = false;
				break;
			}
			default:{
				exchangerIsShowingFullScreen = false;
				break;
			}
		}
	}
	/**
	 * The flag is set before the call, so a Back release during playback counts as dismissing it.
	 * Dialogs 415 and 416 and request 510 lead here.
	 */
	public void showExchangerFullScreen(){
		exchangerIsShowingFullScreen = true;
		Exchanger.showFullScreen(this, this, false); 
	}

	/**
	 * Routes every returning activity by request code. nextIntent is reset to 1 first; the show
	 * methods called from each branch set it again for the screen they open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PartsSet.nextIntent = 1;
		Tools.showMemInfo();
		// The pincode extra is handed on only while the photo share screen is active and still
		// exists.
		if(requestCode == 508){
			if(resultCode == RESULT_OK){
				if(shareViewState == 1){
					if(sharePhotoAct != null){
						String pincode = data.getExtras().getString("pincode");
						sharePhotoAct.twitterAuthReturnedWithPincode(pincode);
					}
				}
			}
		}
		else if(requestCode == 2){
			if(resultCode == RESULT_OK){
				// got the mode Bundle
				Bundle bundle = data.getExtras();
				int returnedMode = bundle.getInt("key.intent.result.mode");
				if(returnedMode == 0){// quit the app
					finish();
				} else if(returnedMode == 1){// goto DispActivity
						int returnedIndex = bundle.getInt("key.intent.selected.index");
						showDisp(returnedIndex);
				} else if(returnedMode == 2){
					// Image input needs infinite Virus or a count above 0; otherwise dialog 419
					// offers a purchase. For example, PartsSet.Virus 0 with VirusInfinite false
					// shows dialog 419.
					if(PartsSet.VirusInfinite){
						 showImageInputSelect();
					}
					else if(PartsSet.Virus > 0){
						 showImageInputSelect();
					}
					else{
						showDialog(419);
					}
				} else if(returnedMode == 3){
					showInfo();
				}
			}
			else{
				finish();
			}
		} else if(requestCode == 3){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle == null){
					showStartView();
				}
				else{
					int return_inst = bundle.getInt("key.return.instruction");
					if(return_inst == 1){
						PartsSet.deleteModelAtIndex(currentModelIndex,this);
						showStartView();
					}
					else if(return_inst == 2){
						gotoEdit2Process();
					}
					else{
						// regular back
						showStartView();
					}
				}
			}
			else{
				Log.e("SPLASH","start StartAct onActivityResult from INTENT_DISP cancelled");
				showStartView();
			}
		} else if(requestCode == 14){
			if(resultCode == RESULT_OK){
				// get the Bundle information
				Bundle bundle = data.getExtras();
				if(bundle == null){
					showStartView();
				}
				else{
					int inputkind = bundle.getInt("key.image.input.select");
					if(inputkind == 0){
						 showCamera();
					}
					else if(inputkind == 1){
						showPhotoLibrary();
					}
					else if(inputkind == 2){
						showAlbumFacebook();
					}
					else{
						showStartView();
					}
				}
			}
			else{
				showStartView();
			}
		} else if(requestCode == 7){
			if(resultCode == RESULT_OK){
				Log.e("SPLASH","start StartAct onActivityResult from INTENT_CAMERA RESULT_OK");
				// get the Bundle information
				Bundle bundle = data.getExtras();
				String jpgname = bundle.getString("key.jpeg.name");
				ExifInterface exif;
				int exif_orientation = 0;
				try {
					exif = new ExifInterface(jpgname);
					exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				int isalbumimg = bundle.getInt("key.camera.or.album");
				imgIsFromAlbum = isalbumimg;
				int orientation = bundle.getInt("key.orientation");
				jpegNameForSynth = jpgname;
					confirmJpegImage(isalbumimg,exif_orientation,orientation,jpgname);
			}
			else{
				Log.e("SPLASH","start StartAct onActivityResult from INTENT_CAMERA cancelled");
				showImageInputSelect();
			}
		} else if(requestCode == 8){
			if(resultCode == RESULT_OK){
				if(data != null){
					Uri photoUri = data.getData();
					if(photoUri != null){
						String[] columns = {MediaStore.Images.Media.DATA };
						String filepath;
						Cursor cursor = getContentResolver()
										.query(photoUri, columns,
											null, null, null);
						// An empty answer, or one without the DATA column, gives no file to read.
						if(cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) < 0){
							Log.e("RETURN FROM LIB","cursor is NULL or has no file path");
							if(cursor != null) cursor.close();
							showImageInputSelect();
						}
						else
						{
							int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							filepath = cursor.getString(idx);
							cursor.close();
							jpegNameForSynth = filepath;
							
							int isalbumimg = 1;
							
							// check file size
							FileInputStream file;
							// available() serves as the file size here. At 5,000,000 bytes or
							// more, dialog 426 appears; 4,999,999 bytes passes.
							try {
								file = new FileInputStream(jpegNameForSynth);
								int filesize = file.available();
								if(!(filesize<5000000)){
									file.close();								
									Log.e("RETURN FROM LIB","file size too large : " + filesize);
									showDialog(426);
									return;
								}
								file.close();
								
								// check jpeg
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(jpegNameForSynth, options);
								int sizew = options.outWidth;
								int sizeh = options.outHeight;
								String mtype = options.outMimeType;
								if(!(mtype.equalsIgnoreCase("image/jpeg") || mtype.equalsIgnoreCase("image/jpg"))){
									Log.e("RETURN FROM LIB","not a jpeg file");
									showDialog(428);
									return;
								}
								
								// check image size ~ 4000x4000
								if(sizew>4000 || sizeh>4000){
									Log.e("RETURN FROM LIB","size too large : " + sizew +" "+ sizeh);
									showDialog(427);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								showImageInputSelect();
								return;
							}

							imgIsFromAlbum = isalbumimg;
							ExifInterface exif;
							int orientation = 0;
							int exif_orientation;
							// Unlike the camera branch, an EXIF failure here abandons the image
							// and returns to input selection.
							try {
								exif = new ExifInterface(jpegNameForSynth);
								exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
							} catch (Exception e) {
								e.printStackTrace();
								showImageInputSelect();
								return;
							}
							confirmJpegImage(imgIsFromAlbum,exif_orientation,orientation,jpegNameForSynth);
						}
					}
					else{
						Log.e("RETURN FROM LIB","photo uri is NULL");
						showImageInputSelect();						
					}
				}
				else{
					Log.e("RETURN FROM LIB","data is NULL");
					showImageInputSelect();
				}
			}
			else{
				Log.e("RETURN FROM LIB","result NOT ok");
				showImageInputSelect();
			}
		} else if(requestCode == 15){
			if(resultCode == RESULT_OK){
				if(data != null){
					Bundle bd= data.getExtras();
					String jpgname = bd.getString("key.jpeg.name");
					jpegNameForSynth = jpgname;
					imgIsFromAlbum = 1;
					int orientation = 0;
					confirmJpegImage(imgIsFromAlbum,0,orientation,jpgname);
				}
				else{
					showImageInputSelect();
				}
			}
			else{
				showImageInputSelect();
			}		
		} else if(requestCode == 9){
			if(resultCode == RESULT_OK){
				// get the matrix values created at ConfirmActivty
				Bundle bundle = data.getExtras();
				matrixElementsArray = bundle.getFloatArray("key.matrix.elements");
				screenBmpRatio = bundle.getFloat("key.confirm.screen.bmp.ratio");
				confirmScreenWidth = bundle.getFloat("key.confirm.screen.w");
				confirmScreenHeight = bundle.getFloat("key.confirm.screen.h");
				
				synthWithImageTransition2(1);
			}
			else{
				Log.e("SPLASH","start StartAct onActivityResult from INTENT_CONFIRM");
				showImageInputSelect();
			}
		} else if(requestCode == 16){
			// The shared edit bitmap is released before the result is inspected, so it goes on
			// every outcome.
			PartsSet.editImageBitmap = null;
			if(resultCode == RESULT_OK){
				// get parts parameters created at EditActivty
				if(data == null){
					showStartView();
				}
				else{
					Bundle bundle = data.getExtras();
					if(bundle == null){
						showStartView();
					}
					else{
						// get the matrix parameters for the current face
						float[] rparams = bundle.getFloatArray("key.image.params");
						int direc = bundle.getInt("key.image.direction");
						currentEditImageDirection = direc;
						for(int i=0;i<6;i++) currentEditImageParams[i] = rparams[i];
						// get the matrix values created at ConfirmActivty
						if(imageModOnEdit){
							Bundle bundle2 = data.getExtras();
							matrixElementsArray = bundle2.getFloatArray("key.matrix.elements");
							screenBmpRatio = bundle2.getFloat("key.confirm.screen.bmp.ratio");
							confirmScreenWidth = bundle2.getFloat("key.confirm.screen.w");
							confirmScreenHeight = bundle2.getFloat("key.confirm.screen.h");
						}
						synthProc2NextThread();
					}
					// Returns so that nothing further runs once synthesis has started or the start
					// screen is shown.
					return;
				}
			}
			else{
				showStartView();
			}			
		}
		else if (requestCode == 18){
			// Second-edit result: instruction 0 copies the parameters and shift and starts
			// re-synthesis, 1 deletes the model. A missing bundle or a cancel reopens the display
			// screen for the current model.
			if(resultCode == RESULT_OK){
				if(data == null){
					showDisp(currentModelIndex);
				}
				else{
					Bundle bundle = data.getExtras();
					if(bundle == null){
						showDisp(currentModelIndex);
					}
					else{
						int return_inst = bundle.getInt("key.return.instruction");
						if(return_inst == 0){//finish pushed
							float[] rparams = bundle.getFloatArray("key.image.params");
							for(int j = 0;j<6;j++) currentEditImageParams[j] = rparams[j];
							edit2MoveX = bundle.getFloat("key.edit2.move.x");
							synthProc22NextThread();
						}
						else if(return_inst == 1){
							PartsSet.deleteModelAtIndex(currentModelIndex,this);
							showStartView();
						}
					}
				}
			}
			else{//back pushed
				showDisp(currentModelIndex);
			}
		}
		else if(requestCode == 17){
			showStartView();
		}
		else if(requestCode == 19){
			showStartView();
		}
		else if(requestCode == 512){
			// Request 512 is the purchase flow code; IabHelper handles the result and calls
			// mPurchaseFinishedListener.
			if (!PartsSet.mHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.e("ON ACTIVITY RESULT","IAP cannot be handled with mHelper");
			}
			else{
				Log.e("ON ACTIVITY RESULT","IAP handled by mHelper");
			}
		}
		else if(requestCode == 510){
			showExchangerFullScreen();
		}
	}
	@Override
	public void finish() {
        super.finish();
        // Every close of this activity uses the same close animation pair.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }
	@Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every explicit start uses the open animation pair, including starts through
        // startActivityForResult below.
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }
	@Override
    public void startActivityForResult(Intent intent, int requestid) {
        super.startActivityForResult(intent,requestid);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }
    
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A Back press acts once, on release. The down event is consumed with no effect.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	// During a purchase, Back is swallowed with no effect.
        	if(!onPurchaseProcess){
        		// on application exit from StackView Activities
        		if (KeyEvent.ACTION_UP == event.getAction()){
        			
        			// The app leaves only through the exchanger finish screen: its onDismiss, for
        			// any cause, calls finish.
        			if(!exchangerIsShowingFullScreen){
	        			ExchangerListener exlistener = new ExchangerListener() {
	                		@Override
	                		public void onStartWaiting(final Activity activity) {
	                    		Log.e("Exchanger","onStartWaiting");
	                		}
	                		@Override
	                		public void onShow(final Activity activity) {
	                    		Log.e("Exchanger","onShow");
	                		}
	                		@Override
	                		public boolean onShowNotPossible(final Activity activity, final int cause) {
	                    		Log.e("Exchanger","onShowNotPossible");
	                  			return false;    
	                		}
	                		@Override
	                		public void onDismiss(final Activity activity, final int cause) {
        		        		Log.e("Exchanger","onDismiss");
			        		finish();
			        		}
	            		};           		
	            		Exchanger.showFinishScreen(this, exlistener, false);        			
        			}
        			else{
        				// dismiss exchanger playback by Back Key
        				exchangerIsShowingFullScreen = false;
        			}
        		}
        	}
        	// the BACK key is always consumed, also during the purchase process
        	return true;
        }
        // all other keys go as normal
        return super.dispatchKeyEvent(event);
    }
	
	@Override
	protected void onPause() {
		// Ad refresh stops before the activity pauses, and DispAct voices stop after.
		if(adg != null){
			adg.stop();
		}
		super.onPause();
		
    	if(dispAct != null){
    		dispAct.stopVoices();
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    	// Codes 2, 19 and 13 are those set with the start, info and item screens. On a later
    	// resume the bonus and installation counts are checked again; the first resume after
    	// onCreate is skipped.
    	if(PartsSet.currIntent == 2 && !onStartupAppMain){
    		if(startAct != null){
    			startAct.processInstallationBonus(1);
    			PartsSet.checkInstallationsNoCount(this);
    		}
    	}
    	else if (PartsSet.currIntent == 19){
    		if(infoAct != null){
    			infoAct.processInstallationBonus(1);
    			PartsSet.checkInstallationsNoCount(this);
    		}
    	}
    	else if (PartsSet.currIntent == 13){
				PartsSet.checkInstallationsNoCount(this);
    	}
    	// Cleared only after the checks, so the first resume never grants a bonus.
    	onStartupAppMain = false;
    	resumeAtStartup = false;
		if(adg != null){
			adg.start();
		}
	}
	private void initView(){
		// Sizes the splash background to the screen height.
		Tools.setBackgroundToRelativeLayoutVertLong(this, screenHeight, R.id.splash);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The billing helper is disposed and the static cleared before PartsSet releases the rest
		// of its state.
		if(!no_billing){
			if(PartsSet.mHelper != null) PartsSet.mHelper.dispose();
			PartsSet.mHelper = null;
		}
		PartsSet.releaseOnTerminate();
	}
	/**
	 * After a payment, hides the ad in the screen that began it. IAP_Type 1 comes from
	 * swtStartToVirus, so the start screen's ad goes; other types hide the display screen's ad.
	 */
	public void processPayed(){
		if(gpiap != null){
	    	if(gpiap.IAP_Type == 1){
					if(startAct != null) startAct.dismissAdmob();
	    	}
	    	else {
					if(dispAct != null) dispAct.dismissAdmob();
	    	}
		}
	}
 	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Order matters here: storage must exist before anything is written, requestWindowFeature
    	// must precede setContentView, the display size must be known before ad sizes, and
    	// mHandler must exist before the init thread posts to it.
    	Log.e("SPLASH SPLASH","onCreate");
        super.onCreate(savedInstanceState);
        PartsSet.isJpn = (Const.localeString.equalsIgnoreCase("ja"));
        // now we always post the Japanese ad
        adJpn = PartsSet.isJpn;
        adJpn = true;
        PartsSet.appMainInst = this;
    	PartsSet.itemsStatusListInitialized = false;
        onStartupAppMain = true;
    	// The native library gets the API level before any other native call.
    	nativeSetAPILevel(Build.VERSION.SDK_INT);

        // Without the storage folder, onCreate stops here. Dialog 400 appears and its OK exits the
        // process.
        if(checkSdcardAndMakeDirs() != 0) {return;}
    	PartsSet.checkLocale();
    	imageModOnEdit = true;
    	PartsSet.prevIntent = 0;
    	PartsSet.currIntent = 0;
    	PartsSet.nextIntent = 1;
    	// initData writes the item archive under this folder, so it must be set before init runs.
    	Const.workDir = "/data/data/"+getPackageName()+"/files/";
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = (float)display.getWidth(); 
		screenHeight = (float)display.getHeight();    	

		// no test mode
		Exchanger.start(this, "YOUR_EXCHANGER_APP_ID", 2, false);
		
	   	DirectTap.Starter directTapStarter = new DirectTap.Starter(this, "YOUR_DIRECTTAP_APP_ID");
	   	// The icon scales from 44 pixels at width 320; a 720-pixel-wide screen gives 44 * 720 /
	   	// 320 = 99.
	   	directTapStarter.setIconPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
	   		.setIconSize((int)( 44.0f * screenWidth / 320.0f ))
	   		.start();
	   	
		// Saved timestamps, purchase state and counters are loaded here, before the init thread
		// reads them.
		PartsSet.checkTimeStamp(this);
		PartsSet.checkVirusTimeStamp(this);
		Log.e("SPLASH","Just after installaton = "+PartsSet.justAfterInstallation);
		PartsSet.checkGPIAPpayed(this);
		PartsSet.checkBilledItemsState(this);
		PartsSet.checkInstallationsNoCount(this);
		PartsSet.checkCoinConsumptionConfirmed(this);
		
		mHandler = new Handler();
    	Log.e("SPLASH","onCreateNext 1");
		onCreateNext();
	    
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    // Records the previous code (0 from above) and marks the splash state as 1.
	    PartsSet.prevIntent = PartsSet.currIntent;
	    PartsSet.currIntent = 1;
	    initView();
	 	if(!no_billing) initGPIAP();
	 	// The banner is built only for users not marked as paid. Its holder is 50 pixels tall per
	 	// 320 of width, so a 480-wide screen gives 75, and it sits at the bottom centre.
	 	if(!PartsSet.GPIAP_PAYED && adJpn){
	 		if(adg == null){
	 			adg = new ADG(this);
	 			adg.setLocationId("YOUR_ADG_LOCATION_ID");
	 			adg.setAdFrameSize(ADG.AdFrameSize.SP);	
	 			adg.setAdListener(new ADGAdListener());
	 		}
			PartsSet.admobAdviewBase = new RelativeLayout(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.width = (int)screenWidth;
			lp.height = (int)(50.0f * screenWidth / 320.0f);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			PartsSet.admobAdviewBase.setLayoutParams(lp);

			RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lpv.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpv.addRule(RelativeLayout.CENTER_VERTICAL);
			// The ad view goes into the shared holder in PartsSet; this method adds it to no
			// layout of its own.
			PartsSet.admobAdviewBase.addView(adg,lpv);
	    }	    
   }
    private void onCreateNext(){
    	// The progress dialog appears on the UI thread before the worker starts; init removes it
    	// through mHandler.
    	showDialog(303);
   		new Thread(new Runnable() {
  			public void run() {
   				init();
   		    }
   		}).start();    	
    }
    /**
     * Returns 0 once the app folder exists or has been made, then makes the four subfolders and
     * ignores their results. mkdir makes one level only, so the parent of Const.sdcardAppDir must
     * already exist. On failure it returns 1 and shows dialog 400.
     */
    private int checkSdcardAndMakeDirs(){
   		int res_check_sd = 0;
   		String tmpfname;
   		File tmproot;
   		boolean sdexists = false;
   		tmpfname = Const.sdcardAppDir;
   		tmproot = new File(tmpfname);
   		if(tmproot.exists()){
   			sdexists = true;
   		}
   		else{
   			sdexists = tmproot.mkdir();
   		}
   		if(sdexists){
   			tmproot = new File(Const.sdcardAppDataDir);
   			tmproot.mkdir();
   			
   			tmproot = new File(Const.sdcardAppSnapshotDir);
   			tmproot.mkdir();
   			
   			tmproot = new File(Const.sdcardAppImageDir);
   			tmproot.mkdir();
   			
   			tmproot = new File(Const.sdcardAppWorkDir);
   			tmproot.mkdir();
   			
   		}
   		else{
   			res_check_sd = 1;
   			showDialog(400);
   		}    	
   		
    	return res_check_sd;
    }
    /**
     * Runs on the worker thread. Settings, then data, then a post to the UI thread removes the
     * dialog and shows the start screen.
     */
    private void init(){
    	initSettings();
    	initData();
    	mHandler.post(new Runnable() {
			public void run() {
				removeDialog(303);
				Log.e("SPLASH","start StartAct init()");
				showStartView();
			}
		});
    }
    private void initSettings(){
    	
		// InstallationState becomes 2 or 3 for new or older-version users, depending on saved
		// model preferences, and 0 or 1 for current users, depending on whether the item version
		// matches.
		PartsSet.checkItemVersion(this);
		PartsSet.reloadFaceListTable(this);
		if(PartsSet.newUserOrOldVersionUser){
			if(PartsSet.userAlreadyHasModelDataPreference)   PartsSet.InstallationState = 2;
			else PartsSet.InstallationState = 3;
		}
		else{
			if(PartsSet.ItemVersionMet)   PartsSet.InstallationState = 0;
			else  PartsSet.InstallationState = 1;
		}
		Log.e("UPDATE INSTALL STATE ","usrAlready = "+PartsSet.userAlreadyHasModelDataPreference+
				                      "  newUesrOrOldVersionUsr = "+PartsSet.newUserOrOldVersionUser+
				                      "  items met = "+PartsSet.ItemVersionMet);
		// States 1 and 2 add 10 to PartsSet.Virus and prepare dialogMsg, the text of dialog 448.
		// States 0 and 3 add nothing.
		if(PartsSet.InstallationState == 2){// update bonus
			PartsSet.Virus += 10;
	 		dialogMsg = "10" + getResources().getString(R.string.update_bonus_msg);
			PartsSet.VirusUpdateBonusAdded = true;
			PartsSet.VirusUpdateBonusNum = 10;
		}
		else if(PartsSet.InstallationState == 1){// update bonus
			PartsSet.Virus += 10;
	 		dialogMsg = "10" + getResources().getString(R.string.update_bonus_msg);
			PartsSet.VirusUpdateBonusAdded = true;
			PartsSet.VirusUpdateBonusNum = 10;
		}
		else{
			PartsSet.VirusUpdateBonusAdded = false;
		}
		// Saves the counters, including any bonus just added.
		PartsSet.updateBilledItemsState(this);
		
    }
    /**
     * Copies the bundled assets to storage on every launch. Each try block logs its own failures,
     * so a failed copy in one group does not stop the later groups.
     */
    private void initData(){
    	Context c = getApplication();
    	
    	try {
    		// unzip def_face.data.zip
    		String fnamezip = "def_face.data.zip";
    		String fnamezippath = Const.sdcardAppDataDir+"/"+fnamezip;
    		// The unzip below expects the archive in Const.sdcardAppDataDir; the archive is
    		// deleted once unpacked.
    		Tools.fraw2filesd(c, R.raw.def_face_data_zip, fnamezip);
    		Tools.unzip(fnamezippath, Const.sdcardAppDataDir+"/");
    		File fnamezipfile = new File(fnamezippath);
    		if(fnamezipfile.exists()){
    			fnamezipfile.delete();
    		}
    		String fname = "def_face.data";
    		File def_face = new File(Const.sdcardAppDataDir+"/"+fname);
    		File mp_face = new File(Const.sdcardAppDataDir+"/"+"MPFace.data");
    		// MPFace.data is replaced with a fresh copy of the default face, so synthesis starts
    		// from it.
    		if(mp_face.exists()){
    			mp_face.delete();
    		}
    		Tools.copyFile(def_face, mp_face);
    		
       		fname = "def_face_thumb.png";
       		
			File checkfile = new File(Const.sdcardAppDataDir+"/"+fname);
			// The thumbnail is written only if it is missing.
			if(!checkfile.exists()){
				Tools.fraw2filesd(c, R.raw.def_thumb_png, fname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        PartsSet.checkItemVersion(this);
        String  cpfname2,cpfpath2,cpdirpath2;
        cpfname2 = "hgitem_dll";
        cpfname2 +=".zip";
        cpdirpath2 =Const.workDir+"hgitem_dll";
        cpfpath2 = Const.workDir+cpfname2;
        try {
         // With a matching item version, the archive is unpacked only when Tools.raw2file returns
         // nonzero. Otherwise the old archive and folder are removed, the items are reinstalled,
         // the version is saved and both banner-free images are written.
         if(PartsSet.ItemVersionMet){
        	if (Tools.raw2file(c, R.raw.hgitem_dll_zip, cpfname2) != 0) {
        		Tools.unzip(cpfpath2, Const.workDir);
        	}
         }
         else{
	      		File itemzipfile = new File(cpfpath2);
	      		if(itemzipfile.exists()) itemzipfile.delete();
	      		File itemdir = new File(cpdirpath2);
	      		if(itemdir.exists()) Tools.DeleteRecursive(itemdir);
	      		Tools.raw2file(c, R.raw.hgitem_dll_zip, cpfname2);
	       		Tools.unzip(cpfpath2, Const.workDir);
	       		PartsSet.updateItemVersion(this);
	       		String nd_e_name = "noad_e.png";
	       		String nd_j_name = "noad_j.png";
	       		Tools.raw2file(c, R.drawable.no_ad, nd_e_name);
	       		Tools.raw2file(c, R.drawable.no_ad_jp, nd_j_name);
         }
		} catch (Exception e) {
			e.printStackTrace();
			// An exception here ends initData early, so checkItemsStatusList and all the copies
			// below are skipped.
			return;
		}
		PartsSet.checkItemsStatusList(cpdirpath2,this);

		// Native model and motion files are rewritten on every launch under the names that native
		// synthesis reads from Const.sdcardAppDataDir.
		try {
			String fname = "faceanim.txt";
			Tools.fraw2filesd(c, R.raw.faceanim_txt, fname);
			Tools.raw2filesd(c, R.raw.zm_data, "zm.data");
			Tools.raw2filesd(c, R.raw.zm2_data, "zm2.data");
			Tools.raw2filesd(c, R.raw.zmap_data, "zmap.data");
			Tools.raw2filesd(c, R.raw.ago_map_bmp, "ago_map_bmp");
			Tools.raw2filesd(c, R.raw.agomean_txt, "agomean_txt");
			Tools.raw2filesd(c, R.raw.bmode20_bin, "bmode20_bin");
			Tools.raw2filesd(c, R.raw.bmode23_bin, "bmode23_bin");
			Tools.raw2filesd(c, R.raw.bmode24_bin, "bmode24_bin");
			Tools.raw2filesd(c, R.raw.headtemplate_txt, "headtemplate_txt");
			Tools.raw2filesd(c, R.raw.hmode0_bin, "hmode0_bin");
			Tools.raw2filesd(c, R.raw.hmode10_bin, "hmode10_bin");
			Tools.raw2filesd(c, R.raw.hmode11_bin, "hmode11_bin");
			Tools.raw2filesd(c, R.raw.hmode5_bin, "hmode5_bin");
			Tools.raw2filesd(c, R.raw.hmode6_bin, "hmode6_bin");
			Tools.raw2filesd(c, R.raw.hmode7_bin, "hmode7_bin");
			Tools.raw2filesd(c, R.raw.hmode8_bin, "hmode8_bin");
			Tools.raw2filesd(c, R.raw.meancont_txt, "meancont_txt");
			Tools.raw2filesd(c, R.raw.mmode32_bin, "mmode32_bin");
			Tools.raw2filesd(c, R.raw.mmode33_bin, "mmode33_bin");
			Tools.raw2filesd(c, R.raw.mmode37_bin, "mmode37_bin");
			Tools.raw2filesd(c, R.raw.mmode38_bin, "mmode38_bin");

			Tools.raw2filesd(c, R.raw.mode0_bin, "mode0_bin");
			Tools.raw2filesd(c, R.raw.mode1_bin, "mode1_bin");
			Tools.raw2filesd(c, R.raw.mode2_bin, "mode2_bin");
			Tools.raw2filesd(c, R.raw.mode3_bin, "mode3_bin");
			Tools.raw2filesd(c, R.raw.mode5_bin, "mode5_bin");
			Tools.raw2filesd(c, R.raw.mode6_bin, "mode6_bin");
			Tools.raw2filesd(c, R.raw.mode7_bin, "mode7_bin");
			Tools.raw2filesd(c, R.raw.mode9_bin, "mode9_bin");
			Tools.raw2filesd(c, R.raw.mode10_bin, "mode10_bin");
			Tools.raw2filesd(c, R.raw.mode11_bin, "mode11_bin");
			Tools.raw2filesd(c, R.raw.mode13_bin, "mode13_bin");
			Tools.raw2filesd(c, R.raw.mode14_bin, "mode14_bin");
			Tools.raw2filesd(c, R.raw.mode15_bin, "mode15_bin");
			Tools.raw2filesd(c, R.raw.mode17_bin, "mode17_bin");
			Tools.raw2filesd(c, R.raw.mode18_bin, "mode18_bin");
			Tools.raw2filesd(c, R.raw.mode19_bin, "mode19_bin");
			Tools.raw2filesd(c, R.raw.mode21_bin, "mode21_bin");
			Tools.raw2filesd(c, R.raw.mode22_bin, "mode22_bin");
			Tools.raw2filesd(c, R.raw.mode23_bin, "mode23_bin");
			Tools.raw2filesd(c, R.raw.mode51_bin, "mode51_bin");
			Tools.raw2filesd(c, R.raw.mode52_bin, "mode52_bin");
			Tools.raw2filesd(c, R.raw.mode54_bin, "mode54_bin");
			Tools.raw2filesd(c, R.raw.pbeyemachineparam, "pbeyemachineparam");
			Tools.raw2filesd(c, R.raw.pbface020machineparam, "pbface020machineparam");
			Tools.raw2filesd(c, R.raw.pbface0machineparam, "pbface0machineparam");
			Tools.raw2filesd(c, R.raw.pbface20machineparam, "pbface20machineparam");
			Tools.raw2filesd(c, R.raw.yoko00_bmp, "yoko00_bmp");
			Tools.raw2filesd(c, R.raw.yoko01_bmp, "yoko01_bmp");
			Tools.raw2filesd(c, R.raw.yoko02_bmp, "yoko02_bmp");
			Tools.raw2filesd(c, R.raw.yoko03_bmp, "yoko03_bmp");
			Tools.raw2filesd(c, R.raw.yoko04_bmp, "yoko04_bmp");
			Tools.raw2filesd(c, R.raw.yoko05_bmp, "yoko05_bmp");
			Tools.raw2filesd(c, R.raw.yoko06_bmp, "yoko06_bmp");
			Tools.raw2filesd(c, R.raw.yoko07_bmp, "yoko07_bmp");
			Tools.raw2filesd(c, R.raw.yoko08_bmp, "yoko08_bmp");
			Tools.raw2filesd(c, R.raw.yoko09_bmp, "yoko09_bmp");
			Tools.raw2filesd(c, R.raw.yoko10_bmp, "yoko10_bmp");
			Tools.raw2filesd(c, R.raw.yoko11_bmp, "yoko11_bmp");
			Tools.raw2filesd(c, R.raw.yoko12_bmp, "yoko12_bmp");
			Tools.raw2filesd(c, R.raw.yoko13_bmp, "yoko13_bmp");
			Tools.raw2filesd(c, R.raw.yoko14_bmp, "yoko14_bmp");
			Tools.raw2filesd(c, R.raw.yoko15_bmp, "yoko15_bmp");
			Tools.raw2filesd(c, R.raw.yoko16_bmp, "yoko16_bmp");
			Tools.raw2filesd(c, R.raw.yoko17_bmp, "yoko17_bmp");
			Tools.raw2filesd(c, R.raw.yoko18_bmp, "yoko18_bmp");
			Tools.raw2filesd(c, R.raw.yoko19_bmp, "yoko19_bmp");
			Tools.raw2filesd(c, R.raw.yoko20_bmp, "yoko20_bmp");
			Tools.raw2filesd(c, R.raw.yoko21_bmp, "yoko21_bmp");
			Tools.raw2filesd(c, R.raw.yoko22_bmp, "yoko22_bmp");
			Tools.raw2filesd(c, R.raw.yoko23_bmp, "yoko23_bmp");
			Tools.raw2filesd(c, R.raw.yoko24_bmp, "yoko24_bmp");
			Tools.raw2filesd(c, R.raw.yoko25_bmp, "yoko25_bmp");
			Tools.raw2filesd(c, R.raw.yoko26_bmp, "yoko26_bmp");
			Tools.raw2filesd(c, R.raw.yoko27_bmp, "yoko27_bmp");
			Tools.raw2filesd(c, R.raw.yoko28_bmp, "yoko28_bmp");
			Tools.raw2filesd(c, R.raw.yoko29_bmp, "yoko29_bmp");
			Tools.raw2filesd(c, R.raw.yoko30_bmp, "yoko30_bmp");
			Tools.raw2filesd(c, R.raw.yoko31_bmp, "yoko31_bmp");
			
			Tools.raw2filesd(c, R.raw.m_action_twist, "m_action_twist");
			Tools.raw2filesd(c, R.raw.m_back00010, "m_back00010");
			Tools.raw2filesd(c, R.raw.m_expr_horror_09, "m_expr_horror_09");
			Tools.raw2filesd(c, R.raw.m_hisohiso000, "m_hisohiso000");
			Tools.raw2filesd(c, R.raw.m_hisohiso001, "m_hisohiso001");
			Tools.raw2filesd(c, R.raw.m_transition0000, "m_transition0000");
			Tools.raw2filesd(c, R.raw.m_transition0001, "m_transition0001");
			Tools.raw2filesd(c, R.raw.m_transition0002, "m_transition0002");
			Tools.raw2filesd(c, R.raw.m_transition0010, "m_transition0010");
			Tools.raw2filesd(c, R.raw.m_transition0011, "m_transition0011");
			Tools.raw2filesd(c, R.raw.m_transition0020, "m_transition0020");
			Tools.raw2filesd(c, R.raw.m_transition0021, "m_transition0021");
			Tools.raw2filesd(c, R.raw.m_transition0030, "m_transition0030");
			Tools.raw2filesd(c, R.raw.m_transition0031, "m_transition0031");
			Tools.raw2filesd(c, R.raw.s_action_twist2, "s_action_twist2");
			Tools.raw2filesd(c, R.raw.s_action_twist3, "s_action_twist3");
			Tools.raw2filesd(c, R.raw.s_back0000, "s_back0000");
			Tools.raw2filesd(c, R.raw.s_back0001, "s_back0001");
			Tools.raw2filesd(c, R.raw.s_back0002, "s_back0002");

			Tools.raw2filesd(c, R.raw.m_action_twist_wav, "m_action_twist_wav");
			Tools.raw2filesd(c, R.raw.m_back00010_wav, "m_back00010_wav");
			Tools.raw2filesd(c, R.raw.m_expr_horror_09_wav, "m_expr_horror_09_wav");
			Tools.raw2filesd(c, R.raw.m_hisohiso000_wav, "m_hisohiso000_wav");
			Tools.raw2filesd(c, R.raw.m_hisohiso001_wav, "m_hisohiso001_wav");
			Tools.raw2filesd(c, R.raw.m_transition0000_wav, "m_transition0000_wav");
			Tools.raw2filesd(c, R.raw.m_transition0001_wav, "m_transition0001_wav");
			Tools.raw2filesd(c, R.raw.m_transition0002_wav, "m_transition0002_wav");
			Tools.raw2filesd(c, R.raw.m_transition0010_wav, "m_transition0010_wav");
			Tools.raw2filesd(c, R.raw.m_transition0011_wav, "m_transition0011_wav");
			Tools.raw2filesd(c, R.raw.m_transition0020_wav, "m_transition0020_wav");
			Tools.raw2filesd(c, R.raw.m_transition0021_wav, "m_transition0021_wav");
			Tools.raw2filesd(c, R.raw.m_transition0030_wav, "m_transition0030_wav");
			Tools.raw2filesd(c, R.raw.m_transition0031_wav, "m_transition0031_wav");
			Tools.raw2filesd(c, R.raw.s_action_twist2_wav, "s_action_twist2_wav");
			Tools.raw2filesd(c, R.raw.s_action_twist3_wav, "s_action_twist3_wav");
			Tools.raw2filesd(c, R.raw.s_back0000_wav, "s_back0000_wav");
			Tools.raw2filesd(c, R.raw.s_back0001_wav, "s_back0001_wav");
			Tools.raw2filesd(c, R.raw.s_back0002_wav, "s_back0002_wav");
			
			Tools.raw2filesd(c, R.raw.get_present, "get_present");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Eye and teeth parts have their own try block, so they are copied even if a file above
		// failed.
		try {
			Tools.raw2filesd(c, R.raw.eye_base_tga, "eye_base.tga");
			Tools.raw2filesd(c, R.raw.eye_base, "eye_base.dll");
			Tools.raw2filesd(c, R.raw.eye_base00, "eye_base00.dll");
			Tools.raw2filesd(c, R.raw.eye_base01, "eye_base01.dll");
			Tools.raw2filesd(c, R.raw.eye_base02, "eye_base02.dll");
			Tools.raw2filesd(c, R.raw.eye_base03, "eye_base03.dll");
			Tools.raw2filesd(c, R.raw.eye_reflect_tga, "eye_reflect.tga");
			Tools.raw2filesd(c, R.raw.iris, "iris.dll");
			Tools.raw2filesd(c, R.raw.pupil, "pupil.dll");
			Tools.raw2filesd(c, R.raw.shadow_eyelash, "shadow_eyelash.dll");
			Tools.raw2filesd(c, R.raw.lower_teeth, "lower_teeth.dll");
			Tools.raw2filesd(c, R.raw.upper_teeth, "upper_teeth.dll");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Each navigation method stores the code of the screen it opens (2 start, 3 display, 13 items,
     * 14 input select, 17 purchase, 19 info, 20 gallery). It drops the reference to the screen it
     * leaves.
     */
    public void displayInfo(){
    	PartsSet.nextIntent = 19;
       	infoAct = new InfoAct(this);
    }
    public void dismissInfo(){
    	PartsSet.nextIntent = 2;
       	infoAct = null;
       	// startAct must already exist; it is reloaded, not rebuilt.
       	startAct.reload();
    }    
    public void swtDispToStart(){
    	PartsSet.nextIntent = 2;
    	dispAct = null;
       	startAct.reload();  	
    }
    public void swtAlbumFacebookToInputSelect(){
    	PartsSet.nextIntent = 14;
       	showImageInputSelect();
    }
    
    public void swtStartToDisp(int index){
    	PartsSet.nextIntent = 3;
       	showDisp(index);  	
    }
    public void swtGalleryToDisp(int index){
    	PartsSet.nextIntent = 3;
       	galleryAct = null;
       	showDisp(index);  	       	
    }
    public void swtGalleryToStart(){
    	PartsSet.nextIntent = 2;
       	galleryAct = null;
       	startAct.reload();    	
    }    
    /**
     * Same gate as request 2 mode 2: infinite or positive PartsSet.Virus, otherwise dialog 419.
     */
    public void swtStartToSelect(){
    	PartsSet.nextIntent = 2;
       	if(PartsSet.VirusInfinite){
			 showImageInputSelect();
		}
		else if(PartsSet.Virus > 0){
			 showImageInputSelect();
		}
		else{
			showDialog(419);
		}

    }
    public void swtSelectToStart(){
    	PartsSet.nextIntent = 2;
       	startAct.reload();  	
    }
    public void swtItemToDisp(){
    	PartsSet.nextIntent = 3;
       	// dispAct must exist; the item screen returns to it with a light reload.
       	dispAct.reloadLight();
    }
    public void swtItemToCoin(){
    	PartsSet.nextIntent = 17;
    	// Type 0 marks a purchase begun from the item screen; processPayed then hides the display
    	// screen's ad.
    	gpiap = new GPIAP(this,0);
    }
    public void swtStartToVirus(){
    	PartsSet.nextIntent = 17;
    	// Type 1 marks a purchase begun from the start screen, whose ad processPayed hides.
    	gpiap = new GPIAP(this,1);
    }
    public void swtCoinToItem(){
    	PartsSet.nextIntent = 13;
    	gpiap = null;
    	itemsViewAct.updateCoinsLabel();
    }
    public void swtVirusToStart(){
    	PartsSet.nextIntent = 2;
    	gpiap = null;
    	startAct.updateVirusLabel();
    	startAct.updateBottomPosition();
    }
    public void swtSharePhotoToDisp(){
    	PartsSet.nextIntent = 3;
    	sharePhotoAct = null;
    	shareViewState = 0;
       	// A new display screen is built, because displaySharePhoto and displayShareMovie dropped
       	// the old one.
       	dispAct = new DispAct(this, currentModelIndex);
    }
    public void swtShareMovieToDisp(){
    	PartsSet.nextIntent = 3;
    	shareMovieAct = null;
    	shareViewState = 0;
       	dispAct = new DispAct(this, currentModelIndex);
    }
    
    /**
     * Puts the splash layout back, then starts synthesis with EXIF orientation 0.
     */
    public void synthFromAlbumFacebook(String fname,int camera_or_album, int orientation){
     	setContentView(R.layout.splash);
    	jpegNameForSynth = fname;
    	imgIsFromAlbum = camera_or_album;
			confirmJpegImage(imgIsFromAlbum,0,orientation,jpegNameForSynth);
	}
    public void displayGallery(){
    	PartsSet.nextIntent = 20;
    	galleryAct = new GalleryAct(this);
	}
    public void displayItemsView(int index){
    	PartsSet.nextIntent = 13;
		// The item screen is built once and kept; later visits rebind it to the current dispAct.
		if(itemsViewAct == null){
			Log.e("ITEMS","new");
			itemsViewAct = new ItemsViewAct(this, dispAct, index);
		}
		else{
			Log.e("ITEMS","reload");
		    itemsViewAct.reload(index, dispAct);
		}
    }
    public void displaySharePhoto(String tmpname, String savename){
    	PartsSet.nextIntent = 10;
    	dispAct = null;
    	// Share state 1 sends request 508 and dialog 410 to the photo helper; shareCompleted
    	// starts false.
    	shareViewState = 1;
    	sharePhotoAct= new SharePhotoAct(this, tmpname, savename);
    	PartsSet.shareCompleted = false;
    }
    public void displayShareMovie(String tmpname, String savename){
    	PartsSet.nextIntent = 11;
    	dispAct = null;
    	shareViewState = 2;
       	shareMovieAct= new ShareMovieAct(this, tmpname, savename);
       	PartsSet.shareCompleted = false;
    }
    /**
     * Callbacks forwarded to the display screen; each needs dispAct to be non-null.
     */
    public void touchToShowBars(){
       	if(!dispAct.displayingBars){
       		dispAct.showBars();
       	}
    }
    public void reloadFacePartsFinished(){
    	dispAct.reloadFacePartsFinished();
    }
    public void captureImageCreated(Bitmap bmp){
    	dispAct.captureImageCreated(bmp);
    }
    public void reloadFaceFinished(){
    	Log.e("App Main","relaodFaceFinished");
    	dispAct.reloadFaceFinished();
    }
    public void makeFaceForItemsFinished(){
    	dispAct.makeFaceForItemsFinished();
    }
    /**
     * Runs from dialog 414's YES and removes the model shown on the display screen.
     */
    public void deleteModel(){
    	PartsSet.deleteModelAtIndex(currentModelIndex,this);
		showStartView();
    }
    // bilinear interpolation of an ARGB pixel, clamped to the bitmap edges
    private int interpo(Bitmap bmp, float fx, float fy, int w, int h)
    {
    	int x0, y0, x1, y1;
    	// Example: fx 10.25 and fy 3.5 give x0 10, x1 11, frax 0.25, fray 0.5, and weights 0.375,
    	// 0.125, 0.375, 0.125. The fractions are taken before clamping, so at fx 511.6 on width
    	// 512 both columns clamp to 511 and the weights still add up to 1.
    	x0 = (int)fx; y0 = (int)fy;
    	x1 = x0 + 1; y1 = y0 + 1;
    	float frax = fx - (float)x0;
    	float fray = fy - (float)y0;
    	if(x0<0) x0 = 0;
    	else if(x0>=w) x0 = w-1;
    	if(x1<0) x1 = 0;
    	else if(x1>=w) x1 = w-1;
    	if(y0<0) y0 = 0;
    	else if(y0>=h) y0 = h-1;
    	if(y1<0) y1 = 0;
    	else if(y1>=h) y1 = h-1;
    	int r,g,b,a,iread;
    	float coeff;
    	// Each += onto an int truncates the running sum, so a channel can end slightly below the
    	// exact weighted mean.
    	r=0;g=0;b=0;a=0;
    	iread = bmp.getPixel(x0, y0);
    	coeff = (1.0f-frax)*(1.0f-fray);
    	a += ((iread>>24)&0x000000ff)*coeff;
    	r += ((iread>>16)&0x000000ff)*coeff;
    	g += ((iread>>8)&0x000000ff)*coeff;
    	b += ((iread>>0)&0x000000ff)*coeff;
    	iread = bmp.getPixel(x1, y0);
    	coeff = frax*(1.0f-fray);
    	a += ((iread>>24)&0x000000ff)*coeff;
    	r += ((iread>>16)&0x000000ff)*coeff;
    	g += ((iread>>8)&0x000000ff)*coeff;
    	b += ((iread>>0)&0x000000ff)*coeff;
    	iread = bmp.getPixel(x0, y1);
    	coeff = (1.0f-frax)*fray;
    	a += ((iread>>24)&0x000000ff)*coeff;
    	r += ((iread>>16)&0x000000ff)*coeff;
    	g += ((iread>>8)&0x000000ff)*coeff;
    	b += ((iread>>0)&0x000000ff)*coeff;
    	iread = bmp.getPixel(x1, y1);
    	coeff = frax*fray;
    	a += ((iread>>24)&0x000000ff)*coeff;
    	r += ((iread>>16)&0x000000ff)*coeff;
    	g += ((iread>>8)&0x000000ff)*coeff;
    	b += ((iread>>0)&0x000000ff)*coeff;
    	// Keeps each channel in 0..255 before packing; + works like | because the four fields do
    	// not overlap.
    	a &= 0x000000ff;
    	r &= 0x000000ff;
    	g &= 0x000000ff;
    	b &= 0x000000ff;
    	return((a<<24)+(r<<16)+(g<<8)+b);
    }
	private void synthWithImageTransition2(int confirmed){
		// Dialog 306 appears on the UI thread before the worker starts.
		showDialog(306);
		synthThread2(confirmed);
	}
	private void synthThread2(int confirmed){
		// The flag is copied into the shared array before the thread starts, and the thread reads
		// it back first.
		threadArgInt[0] = confirmed;
		new Thread(new Runnable() {
    		public void run() {
    			int confirmed = threadArgInt[0];
 		    	synthProc2(confirmed);
				// Posts run in order: the dialog closes, then the edit screen opens with the
				// fields synthProc2 just wrote.
				mHandler.post(new Runnable() {
					public void run() {
						removeDialog(306);
					}
				});
				mHandler.post(new Runnable() {
					public void run() {
						editFaceParams(currentEditImageWidth,currentEditImageHeight,currentEditImageParams);
					}
				});
    		}
		}).start();
	}
	/**
	 * Decodes the chosen JPEG, resamples it through the matrix into a 512 by 512 bitmap, packs
	 * that as RGB and runs native detection. It returns 0 on success and 201 when no output bitmap
	 * exists.
	 */
	private int synthProc2(int confirmed){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpegNameForSynth, options);
		int sizew = options.outWidth;
		int sizeh = options.outHeight;
		Log.e("SYNTH IMAGE","before resize : "+sizew+" "+sizeh);
		// The sample factor grows by 1 each time the width exceeds a doubling reference. Width
		// 3000 passes 800 and 1600 but not 3200, giving 3; the decoder may round this down to a
		// power of two. At most seven steps give a factor of 8.
		int sref = 800, resizefact = 1;
		for(int i=0;i<7;i++){
			if(sizew>sref){
				sref *= 2; resizefact++;
			}
			else{
				break;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = resizefact;
		Bitmap abmp0 = BitmapFactory.decodeFile(jpegNameForSynth, options);
		sizew = abmp0.getWidth();
		sizeh = abmp0.getHeight();
		// Unconfirmed images scale to fill the screen height. A 1280-pixel screen and a decoded
		// height of 1000 give a ratio of 1.28.
		if(confirmed == 0) screenBmpRatio = confirmScreenHeight/(float)sizeh;// portrait mode screen height/bmp height
		
		int bmpsizew,bmpsizeh;
		Bitmap abmp;
		// The output is fixed at 512 by 512; the 262,144 and 786,432 sizes below rely on it.
		int bmpsizeref = 512;
		bmpsizew = bmpsizeref; bmpsizeh = bmpsizeref;
		abmp = Bitmap.createBitmap(bmpsizew, bmpsizeh, Bitmap.Config.ARGB_8888);
		int iread;
		// transition2 matrix application
		if(abmp != null){
			Log.e("SYNTH IMAGE","abmp get");
			float a,b,c,d,zabs,na,nb,nc,nd,fx0,fy0,fx1,fy1,fx2,fy2,bmp_scr_rat;
			a = matrixElementsArray[0];
			b = matrixElementsArray[1];
			c = matrixElementsArray[3];
			d = matrixElementsArray[4];
			// zabs is the length of the first row. For a rotation with uniform scale, dividing the
			// transposed linear part by zabs twice gives its inverse, so each output pixel is
			// traced back to its source. The identity matrix gives zabs 1 and leaves points
			// unchanged.
			zabs = (float)Math.sqrt(a*a+b*b);
			float izabs = 1.0f/zabs;
			na = izabs * a;
			nb = izabs * b;
			nc = izabs * c;
			nd = izabs * d;
			
			// Output pixels per screen pixel. A screen height of 1280 gives 0.4, so each output
			// step covers 2.5 screen pixels and the 512 rows span the full 1280.
			float offrat = (float)bmpsizeref/confirmScreenHeight;
			float ioffrat = 1.0f/offrat;
			bmp_scr_rat = 1.0f/screenBmpRatio;
			int i,j,iaddr;
			for(j=0;j<bmpsizeh;j++){
				// Screen y of output row j, centred on the screen. With height 1280, row 0 maps to
				// 0 and row 511 maps to 1277.5.
				fy0  = 0.5f*confirmScreenHeight - 0.5f* bmpsizeh * ioffrat + (float)j * ioffrat;
				// compensate for user translation
				fy0 -= matrixElementsArray[5];
				for(i=0;i<bmpsizew;i++){
					fx0 = 0.5f*confirmScreenWidth - 0.5f* bmpsizew * ioffrat + (float)i * ioffrat;
					// compensate for user translation
					fx0 -= matrixElementsArray[2];
					fx1 = (fx0 * na + fy0 * nc) * izabs;
					fy1 = (fx0 * nb + fy0 * nd) * izabs;
					
					// Moves from screen space to the decoded bitmap about both centres. With a
					// ratio of 1.28, a point 128 screen pixels right of centre falls 100 bitmap
					// pixels right of centre.
					fx2 = (fx1 - 0.5f * confirmScreenWidth) * bmp_scr_rat + 0.5f *sizew;
					fy2 = (fy1 - 0.5f * confirmScreenHeight) * bmp_scr_rat + 0.5f *sizeh;						
					int pixval = interpo(abmp0,fx2,fy2,sizew,sizeh);
					abmp.setPixel(i, j, pixval);
				}
			}
			
			int[] idata = new int[262144];
			abmp.getPixels(idata, 0, bmpsizew, 0, 0, bmpsizew, bmpsizeh);
			iaddr = 0; int addr = 0;
			byteImageData = new byte[786432];
			// Drops alpha and stores R, G, B in that order, one row after another.
			for(i=0;i<262144;i++){
				iread = idata[iaddr++];
				byteImageData[addr++] = (byte)((iread>>16)&0x00ff);
				byteImageData[addr++] = (byte)((iread>>8)&0x00ff);
				byteImageData[addr++] = (byte)((iread>>0)&0x00ff);
			}
			matrixElementsArray = null;
			// Detection on a new photo runs with rotation enabled; synthProc22Next starts the
			// native side with 0.
			int rotation_enabled = 1;
			 nativeInitSynthParamPath(Const.sdcardAppDataDir+"/",rotation_enabled);
			 nativeInitSynthOnlyPath(Const.sdcardAppDataDir+"/");
			 float[] sp_params = new float[6];
			 currentEditImageDirection = nativeSynthParamDetect(bmpsizew,bmpsizeh,byteImageData,sp_params);
			 // A detected direction of 5 is treated as upright (0).
			 if(currentEditImageDirection == 5){
				 currentEditImageDirection = 0;
			 }
			 detectedEditImageDirection = currentEditImageDirection;
			 currentEditImageWidth = bmpsizew;
			 currentEditImageHeight = bmpsizeh;
			 for(int ii=0;ii<6;ii++) currentEditImageParams[ii] = sp_params[ii];
			 // The edit screen takes the bitmap from here; request 16's result releases it.
			 PartsSet.editImageBitmap = abmp;
			 return 0;
		}
		else{
			Log.e("SYNTH IMAGE","abmp is null");
			return 201;
		}
	}
	private void synthProc2NextThread() {
		// Dialog 305 stays up until the worker posts its removal or showDialogH replaces it with
		// an error.
		showDialog(305);
		new Thread(new Runnable() {
			public void run() {
				synthProc2Next();
		    }
		}).start();    	
	}
	private void synthProc22NextThread() {
		showDialog(305);
		new Thread(new Runnable() {
			public void run() {
				synthProc22Next();
		    }
		}).start();    	
	}
	private void synthProc2Next() {
		// With imageModOnEdit, the pixels are made upright and re-framed first, so detection gets
		// direction 0; otherwise the edited direction goes to detection and the pixels are turned
		// before synthesis.
		if(imageModOnEdit){
			rotateAndTranslateEditImageForSynth();
			Log.e("SYNTH2NEXT","currentEditImageDirection = "+currentEditImageDirection);
			nativeSynthParamDetectNext(currentEditImageWidth,
					currentEditImageHeight,
					byteImageData,
					0,currentEditImageParams);
		}
		else{
			nativeSynthParamDetectNext(currentEditImageWidth,
					currentEditImageHeight,
					byteImageData,
					currentEditImageDirection,currentEditImageParams);
		}
		byte[] paramdata;
		try {
			FileInputStream fis;
			// Native detection leaves FaceData.prm in the data folder; it is read whole into
			// memory. If it cannot be read, error dialog 109 appears, and its OK returns to the
			// start screen.
			fis = new FileInputStream(Const.sdcardAppDataDir+"/"+"FaceData.prm");
			int fdpsize = (int)fis.getChannel().size();
			paramdata = new byte[fdpsize];
			fis.read(paramdata);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			dialogTag = 109;
			showDialogH();
			return;
		}
		int reso = 512;
		String outputpath = Const.sdcardAppDataDir+"/"+"MPFace.data";
 		if(!imageModOnEdit){
			rotateEditImageForSynth();
		}
		// 1 tells synthesis that the pixels are already upright.
		int nodirection = 0; if(imageModOnEdit) nodirection = 1;
		nativeSynthOnlyProc(currentEditImageWidth, currentEditImageHeight, byteImageData, paramdata, outputpath,"",true,reso, "",nodirection);
		
		// The result is also copied to a name made from the current date and time
		// (yyyyMMdd_HHmmss), which becomes the list entry's name.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dateString = sdf.format(date);
		String dstpath = Const.sdcardAppDataDir+"/"+dateString+".data";
		try {
			Tools.copyFile(new File(outputpath), new File(dstpath));
		} catch (Exception e) {
			e.printStackTrace();
			dialogTag = 109;
			showDialogH();
			return;
		}

 		// The list entry is added on the worker thread; both posts that follow reach the UI thread
 		// in order.
 		newDataIndex = PartsSet.addFaceToListTable(this,dateString);
 		mHandler.post(new Runnable() {
 			public void run() {
 				removeDialog(305);
 			}
 		});
		synthProcNextH();
	}
	private void synthProc22Next() {
		 // Re-synthesizes the model on the display screen from the second edit. Rotation is off,
		 // so both directions are reset to 0.
		 int rotation_enabled = 0;// 0 means no rotation
		 nativeInitSynthParamPath(Const.sdcardAppDataDir+"/",rotation_enabled);
		 nativeInitSynthOnlyPath(Const.sdcardAppDataDir+"/");
		 
		currentEditImageDirection = 0;
		detectedEditImageDirection = 0;
		// extract Rgb raw data from Bitmap for synthesis>>>
		int[] idata = new int[currentEditImageWidth*currentEditImageHeight];
		// The shared bitmap is released once its pixels have been read.
		PartsSet.edit2Bitmap.getPixels(idata, 0, currentEditImageWidth, 0, 0, currentEditImageWidth, currentEditImageHeight);
		PartsSet.edit2Bitmap = null;
		int i,j,iaddr;
		iaddr = 0; int addr = 0;
		byteImageData = new byte[currentEditImageWidth*currentEditImageHeight*3];
		int i0, j0;
		for(j=0;j<currentEditImageHeight;j++){
			j0 = j;
			for(i=0;i<currentEditImageWidth;i++){
				// Shifts right by edit2MoveX times the width, clamping at the edges. Width 400
				// with a shift of 0.05 gives 20, so output column i reads source column i - 20 and
				// columns 0 to 19 repeat column 0.
				i0 = i - (int)(edit2MoveX * currentEditImageWidth);
				if(i0 < 0) i0 = 0; else if(i0 >= currentEditImageWidth) i0 = currentEditImageWidth-1;
				iaddr = j0 * currentEditImageWidth + i0;
				int iread = idata[iaddr];
				byteImageData[addr++] = (byte)((iread>>16)&0x00ff);
				byteImageData[addr++] = (byte)((iread>>8)&0x00ff);
				byteImageData[addr++] = (byte)((iread>>0)&0x00ff);
			}
		}
		// <<< extract Rgb raw data from Bitmap for synthesis
		currentEditImageParams[0] += edit2MoveX;
		currentEditImageParams[2] += edit2MoveX;
		currentEditImageParams[4] += edit2MoveX;
		nativeSynthParamDetectNext2(currentEditImageWidth,
				currentEditImageHeight,
				byteImageData,
				currentEditImageDirection,currentEditImageParams);
		byte[] paramdata;
		try {
			FileInputStream fis;
			fis = new FileInputStream(Const.sdcardAppDataDir+"/"+"FaceData.prm");
			int fdpsize = (int)fis.getChannel().size();
			paramdata = new byte[fdpsize];
			fis.read(paramdata);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			dialogTag = 109;
			showDialogH();
			return;
		}
		int reso = 512;
		String outputpath = Const.sdcardAppDataDir+"/"+"MPFace.data";
		// Both directions are 0 here, so this call leaves the pixels unturned.
		rotateEditImageForSynth();
		int nodirection = 0; if(imageModOnEdit) nodirection = 1;
		nativeSynthOnlyProc(currentEditImageWidth, currentEditImageHeight, byteImageData, paramdata, outputpath,"",true,reso, "",nodirection);
		byteImageData = null;		
		
		newDataIndex = currentModelIndex;
		String facepath,datapath,suffix,bgimgpath;

		// The current model's data file is overwritten under its own name, and any _bg file is
		// removed; the model index stays the same.
		suffix = PartsSet.getModelNameAtIndex(currentModelIndex,this);// the current model is overwritten because the edit operation is repeated until satisfied
		facepath = Const.sdcardAppDataDir+"/"+suffix;
		datapath = facepath + ".data";			String datasrcpath = outputpath;
		bgimgpath = facepath + "_bg" + ".data";
		File dstfile;
		try {
			Tools.copyFile(new File(datasrcpath), new File(datapath));
			
			// delete bgimage file if it exist
			dstfile = new File(bgimgpath);
			if(dstfile.exists()) dstfile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			dialogTag = 109;
			showDialogH();
			return;
		}
 		mHandler.post(new Runnable() {
 			public void run() {
 				removeDialog(305);
 			}
 		});
		// This path shows the display screen without consuming PartsSet.Virus, unlike
		// synthProcNextH.
		synthProcNextH22();
	}
	private void rotateAndTranslateEditImageForSynth(){
		int dw,dh,ite;
		float ratabs = PartsSet.imageZoom;
		float iratabs = 1.0f/ratabs;
		FloatMath.sqrt(ratabs);
		float fx,fy,fx0,fy0;
		Log.e("rotateAndTranslateEditImageForSynth","current, detected edit image direction : "+currentEditImageDirection+" "+detectedEditImageDirection);
		
		// Direction mod 4 picks the turn: 0 none, 1 gives ite 2, 2 gives ite 3, 3 gives ite 1.
		int directionDiff = currentEditImageDirection % 4;
		if(directionDiff == 0){// up
			ite = 0;
		}
		else if(directionDiff == 1){// right
			ite = 2;
		}
		else if(directionDiff == 2){// left
			ite = 3;
		}
		else{// down
			ite = 1;
		}
		int sw = currentEditImageWidth;
		int sh = currentEditImageHeight;
		byte[] tmpdata;
		if(ite == 0){
			// Even without a turn a copy is needed, because the re-framing loop below writes
			// byteImageData while reading tmpdata.
			tmpdata = byteImageData.clone();
		}
		else{
			tmpdata = new byte[sw*sh*3];
		}
		Log.e("SYNTH2NEXT","ite = "+ite);
		Log.e("SYNTH2NEXT","currentEditImageWIdhtHeight : "+currentEditImageWidth+" "+currentEditImageHeight);
		// Output (i, j) takes source row dw-1-i, column j, so the source's bottom-left corner
		// becomes the top-left: a quarter turn clockwise. Width and height swap.
		if(ite == 1){// rotation = 1 use right head matrix
			dw = sh;
			dh = sw;
			int addrs;
			int addrd = 0;
			for(int j=0;j<dh;j++){
				for(int i=0;i<dw;i++){
					int sj = dw - 1 - i;
					int si = j;
					int k;
					addrs = (sj*sw + si)*3;
					for(k=0;k<3;k++){
						tmpdata[addrd++] = byteImageData[addrs++];
					}
				}
			}
			currentEditImageWidth = sh;
			currentEditImageHeight = sw;
		}
		else if(ite == 2){//rotation = 2 use left head matrix
			dw = sh;
			dh = sw;
			int addrs;
			int addrd = 0;
			for(int j=0;j<dh;j++){
				for(int i=0;i<dw;i++){
					int sj = i;
					int si = dh - 1 - j;
					int k;
					addrs = (sj*sw + si)*3;
					for(k=0;k<3;k++){
						tmpdata[addrd++] = byteImageData[addrs++];
					}
				}
			}

			currentEditImageWidth = sh;
			currentEditImageHeight = sw;
		}
		else if(ite == 3){//rotation = 3 upper flip
			dw = sw;
			dh = sh;
			int addrs;
			int addrd = 0;
			for(int j=0;j<sh;j++){
				for(int i=0;i<sw;i++){
					int sj = sh - 1 - j;
					int si = sw - 1 - i;
					int k;
					addrs = (sj*sw + si)*3;
					for(k=0;k<3;k++){
						tmpdata[addrd++] = byteImageData[addrs++];
					}
				}
			}
		}
		else{
			dw = sw;
			dh = sh;
		}
		// convert bitmap for transition according to the matrix transition
		float sbrat = screenBmpRatio;
		float bsrat = 1.0f/screenBmpRatio;
		int addrd = 0;
		for(int j=0;j<dh;j++){
			fy0 = (float)j*sbrat;
			fy0 -= PartsSet.imageOffY;
			fy0 = (fy0 - 0.5f * confirmScreenHeight) * iratabs;
			fy = fy0 + 0.5f*confirmScreenHeight;
			fy *=  bsrat;
			int sj = (int)fy;
			// Source indices are clamped, so parts outside the image repeat the edge pixel.
			if(sj<0) sj = 0; else if(sj>=dh) sj = dh-1;
			for(int i=0;i<dw;i++){
				fx0 = (float)i*sbrat;
				fx0 -= PartsSet.imageOffX;
				fx0 = (fx0 - 0.5f * confirmScreenHeight )*iratabs;
				fx = fx0 + 0.5f*confirmScreenHeight;
				fx *=  bsrat;
				int si = (int)fx;
				if(si<0) si = 0; else if(si>=dw) si = dw-1;
				int addrs = (sj*dw + si)*3;
				int k;
				for(k=0;k<3;k++){
					byteImageData[addrd++] = tmpdata[addrs++];
				}
			}
		}
		matrixElementsArray = null;
		currentEditImageWidth = dw;
		currentEditImageHeight = dh;
	}
	private void rotateEditImageForSynth(){
		int dw,dh,ite;
		// Adding 2000 keeps the value positive before %, since Java's % takes the dividend's sign.
		// Current 0 and detected 3 give 1997 % 4 = 1, so ite is 2.
		int directionDiff = (currentEditImageDirection - detectedEditImageDirection + 2000) % 4;
		if(directionDiff == 0){// up
			ite = 0;
		}
		else if(directionDiff == 1){// right
			ite = 2;
		}
		else if(directionDiff == 2){// left
			ite = 3;
		}
		else{// down
			ite = 1;
		}
		Log.e("rotateEditImageForSynth"," currentEditImageDirection, detectedEditImageDirection, ite = " + currentEditImageDirection+" "+detectedEditImageDirection+" "+ite);
		int sw = currentEditImageWidth;
		int sh = currentEditImageHeight;
		byte[] tmpdata;
		// A copy is taken first, because the turn writes back into byteImageData.
		tmpdata = byteImageData.clone();
		if(ite != 0){
			if(ite == 1){// rotation = 1 use right head matrix
				dw = sh;
				dh = sw;
				int addrs;
				for(int j=0;j<dh;j++){
					for(int i=0;i<dw;i++){
						int sj = dw - 1 - i;
						int si = j;
						int k;
						int addrd = (j*dw + i)*3;
						addrs = (sj*sw + si)*3;
						for(k=0;k<3;k++){
							byteImageData[addrd++] = tmpdata[addrs++];
						}
					}
				}
				currentEditImageWidth = sh;
				currentEditImageHeight = sw;
			}
			else if(ite == 2){//rotation = 2 use left head matrix
				dw = sh;
				dh = sw;
				int addrs;
				for(int j=0;j<dh;j++){
					for(int i=0;i<dw;i++){
						int sj = i;
						int si = dh - 1 - j;
						int k;
						int addrd = (j*dw + i)*3;
						addrs = (sj*sw + si)*3;
						for(k=0;k<3;k++){
							byteImageData[addrd++] = tmpdata[addrs++];
						}
					}
				}
				currentEditImageWidth = sh;
				currentEditImageHeight = sw;
			}
			else{//rotation = 3 upper flip
				dw = sw;
				dh = sh;
				int addrs;
				for(int j=0;j<sh;j++){
					for(int i=0;i<sw;i++){
						int sj = sh - 1 - j;
						int si = sw - 1 - i;
						int k;
						int addrd = (j*dw + i)*3;
						addrs = (sj*sw + si)*3;
						for(k=0;k<3;k++){
							byteImageData[addrd++] = tmpdata[addrs++];
						}
					}
				}
				currentEditImageWidth = dw;
				currentEditImageHeight = dh;
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the edit screen in state 16 and to the second edit in state 18. In this
		// class only onCreate assigns currIntent; the navigation methods set nextIntent.
		if(PartsSet.currIntent == 16){
			return editAct.onTouch(event);			
		}
		else if(PartsSet.currIntent == 18){
			return edit2Act.onTouch(event);
		}
		else{
			return false;
		}
	}
	/**
	 * Direct callback from the edit screen, matching the request 16 result: six parameters, the
	 * matrix only when imageModOnEdit is set, then synthesis on a worker.
	 */
	public void editFinished(float[] partsparams, float[] matelements, float sbrat, float scrw, float scrh,int curdirec){
		currentEditImageDirection = curdirec;
		for(int i=0;i<6;i++) currentEditImageParams[i] = partsparams[i];
		if(imageModOnEdit){
			matrixElementsArray = matelements;
			screenBmpRatio = sbrat;
			confirmScreenWidth = scrw;
			confirmScreenHeight = scrh;
		}
		synthProc2NextThread();
	}
	public void editCancelled(){
		editAct = null;
		// Reuses the start screen if it exists; otherwise builds one.
		if(startAct == null) startAct = new StartAct(this);
		else startAct.reload();	
	}

	/**
	 * Starts re-synthesis with the edited parameters and shift; the direction is reset inside.
	 */
	public void edit2Finished(float[] partsparams, float movex, int curdirec){
		for(int i=0;i<6;i++) currentEditImageParams[i] = partsparams[i];
		edit2MoveX = movex;
		synthProc22NextThread();
	}
	public void edit2Cancelled(){
		edit2Act = null;
		dispAct = new DispAct(this, currentModelIndex);
	}

	private void editFaceParams(int bmpw,int bmph,float[] params){
    	PartsSet.nextIntent = 16;
    	// The edit screen gets the output size, the shared parameter array and the detected
    	// direction.
    	editAct = new EditAct(this,bmpw,bmph,currentEditImageParams,currentEditImageDirection);	
	}	
    private void consumeVirus(){
    	int vnum = PartsSet.Virus;
    	// Lowers the count by 1 without going below 0, and saves it. It runs even when
    	// VirusInfinite is set.
    	if(--vnum < 0) vnum = 0;
    	PartsSet.Virus = vnum;
    	PartsSet.updateBilledItemsState(this);	
    }
    private void synthProcNext(){
    	consumeVirus();
    	showDisp(newDataIndex);
    }
    private void synthProcNext22(){
    	PartsSet.recreateOverlay = true;
    	showDisp(newDataIndex);
    }
    private void synthProcNextH(){
  		// Hands control from the synthesis worker to the UI thread.
  		mHandler.post(new Runnable() {
  			public void run() {
  		    	synthProcNext();
  		    }
  		});
    }
    private void synthProcNextH22(){
  		mHandler.post(new Runnable() {
  			public void run() {
  		    	synthProcNext22();
  		    }
  		});
    }
    private void showDialogH(){
  		mHandler.post(new Runnable() {
  			public void run() {
  		    	// Only the synthesis threads call this, on failure: their progress dialog 305 goes
  		    	// before the error dialog shows.
  		    	removeDialog(305);
  		    	showDialog(dialogTag);
  		    }
  		});
    }
    public void gotoEdit2Process(){
    	
    	// get new face data
    	int[] rtnsize = new int[2];
    	float[] params = new float[6];
    	byte[] imgdata = new byte[1048576];//1024x1024
    	// Native code fills four bytes per pixel (R, G, B, then one unused) and the size. The
    	// 1,048,576-byte buffer holds at most 262,144 pixels.
    	nativeGetFaceRgb(imgdata,rtnsize,params);
    	int w = rtnsize[0];
    	int h = rtnsize[1];
    	int imglen = w*h;
    	PartsSet.edit2Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	int c=0,x=0,y=0,saddr=0;
    	int r,g,b,a;
    	// Rows are flipped, so native row 0 becomes bitmap row h-1, and every pixel is made
    	// opaque.
    	for(c=0;c<imglen;c++){
    		y = c/w;
    		x = c%w;
    		r = imgdata[saddr++] & 0xff;
    		g = imgdata[saddr++] & 0xff;
    		b = imgdata[saddr++] & 0xff;
    		a = imgdata[saddr++] & 0xff;
    		int d = 0xff000000 + ((r)<<16) + ((g)<<8) + ((b)<<0);
    		PartsSet.edit2Bitmap.setPixel(x, h-1-y, d);
    	}
    	currentEditImageWidth = w;
    	currentEditImageHeight = h;
    	for(int i=0;i<6;i++) currentEditImageParams[i] = params[i];
    	
    	// The second edit screen gets the bitmap size and the native parameters.
    	PartsSet.nextIntent = 18;
    	edit2Act = new Edit2Act(this,w,h,currentEditImageParams);	
    }
    private void confirmJpegImage(int isalbumimg,int exif_orientation,int orientation, String jpgname){
    	// initialize the matrix here
    	matrixElementsArray = new float[9];
    	initMatrixElements3x3(matrixElementsArray);
    	confirmScreenWidth = screenWidth;
    	confirmScreenHeight = screenHeight;
    	
    	synthWithImageTransition2(0);

    }
	/**
	 * Fills a row-major 3x3 identity; matval needs at least nine entries.
	 */
	private void initMatrixElements3x3(float[] matval){
		int index = 0;
		matval[index++] = 1.0f;
		matval[index++] = 0.0f;
		matval[index++] = 0.0f;

		matval[index++] = 0.0f;
		matval[index++] = 1.0f;
		matval[index++] = 0.0f;

		matval[index++] = 0.0f;
		matval[index++] = 0.0f;
		matval[index++] = 1.0f;
	}

	private void showDisp(int index){
    	// Asks for a collection before building the screen, and records the index that deletion
    	// and editing use.
    	System.gc();
    	currentModelIndex = index;
    	PartsSet.nextIntent = 3;
   		dispAct = new DispAct(this, index);
    }
	private void showInfo(){
    	PartsSet.nextIntent = 19;
    	Intent intent = new Intent(this, InfoAct.class);
    	// Info runs as a separate activity; request 19 returns to the start screen.
    	startActivityForResult(intent, 19);
    }
	private void showStartView(){
    	System.gc();
    	PartsSet.nextIntent = 2;
   		startAct = new StartAct(this);
    }
    public void showCamera(){
    	PartsSet.nextIntent = 7;
       	Intent intent = new Intent(this, CameraAct.class);
    	// The camera activity returns the JPEG path under request 7.
    	startActivityForResult(intent, 7);
    }
    public void showPhotoLibrary(){
    	PartsSet.nextIntent = 8;
    	// Any image type can be picked; request 8 refuses non-JPEG files later.
    	Intent intent=new Intent(Intent.ACTION_PICK);
    	intent.setType("image/*");
    	startActivityForResult(intent, 8);
    }
    public void showAlbumFacebook(){
       	// Only the code is set; no screen is built here.
       	PartsSet.nextIntent = 15;
    }
    private void showImageInputSelect(){
		PartsSet.nextIntent = 14;
		// The input screen is built once and reloaded on later visits.
		if(imageInputSelectAct == null){
			imageInputSelectAct = new ImageInputSelectAct(this);
		}
		else{
			imageInputSelectAct.reload();
		}
    }
    private void startVirusAddView(){
    	PartsSet.nextIntent = 17;
		swtStartToVirus();
    }
    public void gotoAAWebsite(){
    	// Store links set code 21 and open the listing through a market: URI.
    	PartsSet.nextIntent = 21;
		String urlstr = "market://details?id=com.velvavan.PhotoAvatarAU";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));  
		startActivity(bintent);		
    }
    public void gotoZBWebsite(){
    	PartsSet.nextIntent = 21;
		String urlstr = "market://details?id=com.velvavan.ZombieBooth";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));  
		startActivity(bintent);		
    }
    public void gotoVBWebsite(){
    	PartsSet.nextIntent = 21;
		String urlstr = "market://details?id=com.velvavan.VampireBooth";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));  
		startActivity(bintent);		
    }
    public void gotoHBWebsite(){
    	PartsSet.nextIntent = 21;
		String urlstr = "market://details?id=com.velvavan.HauntedFace";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));  
		startActivity(bintent);		
    }
    public void gotoHBFreeWebsite(){
    	PartsSet.nextIntent = 21;
		String urlstr = "market://details?id=com.velvavan.HauntedFaceFree";
		Intent bintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));  
		startActivity(bintent);		
    }
    
	@Override
   	protected Dialog onCreateDialog(int id) {
       	AlertDialog alert = null;
       	ProgressDialog pdialog;
       	String msg = null;
       	Resources r = getResources();
       	switch(id){
       	case 400:
       		AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
       		builder0.setTitle(r.getText(R.string.no_sdcard))
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   // Ends the process, since the app cannot work without its storage
       		        	   // folder.
       		        	   System.exit(0);
       		           }
       		       });
       		alert = builder0.create();									
       		break;
       	case 101:
       		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
       		builder1.setTitle(r.getText(R.string.no_face))
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   Log.e("SPLASH","start StartAct FACE_NOT_FOUND");
       		        	   showStartView();
       		           }
       		       });
       		alert = builder1.create();									
       		break;
       	case 2:
   			pdialog = new ProgressDialog(this);
   			pdialog.setMessage("loading...");
   			pdialog.setCancelable(false);
   			alert = pdialog;
   			break;
       	case 16:
       		pdialog = new ProgressDialog(this);
       		pdialog.setMessage("downloading images ...");
			pdialog.setCancelable(false);
   			alert = pdialog;
       		break;
       	case 15:
       		pdialog = new ProgressDialog(this);
       		pdialog.setMessage("Facebook request...");
			pdialog.setCancelable(false);
   			alert = pdialog;
       		break;
       	case 109:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setTitle(r.getText(R.string.unknown_error))
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   Log.e("SPLASH","start StartAct UNKNOWN ERROR");
       		    		   showStartView();    		        	   
       		           }
       		       });
       		alert = builder1.create();									
       		break;
       	case 12:
       		pdialog = new ProgressDialog(this){
       			public boolean onSearchRequested() {
       				return false;
       			}
       		};
			pdialog.setCancelable(false);
			alert = pdialog;   		
       		break;
       	case 303:
       		// Dialogs 303, 305 and 306 cannot be cancelled and ignore the search key; the code
       		// that shows each one also removes it.
       		progressDialog = new ProgressDialog(this){
       			public boolean onSearchRequested() {
       				return false;
       			}
       		};
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.initializing));
			alert = progressDialog; 		
   			break;
       	case 304:
       		pdialog = new ProgressDialog(this){
       			public boolean onSearchRequested() {
       				return false;
       			}
       		};
			pdialog.setCancelable(true);
			pdialog.setMessage(getResources().getString(R.string.movie_generating));
			alert = pdialog; 		
   			break;
       	case 305:
       		progressDialog = new ProgressDialog(this){
       			public boolean onSearchRequested() {
       				return false;
       			}
       		};
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.processing));
			alert = progressDialog; 		
   			break;
       	case 306:
       		progressDialog = new ProgressDialog(this){
       			public boolean onSearchRequested() {
       				return false;
       			}
       		};
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.processing_recog));
			alert = progressDialog; 		
   			break;
       	case 307:
       		pdialog = new ProgressDialog(this){
       			public boolean onSearchRequested() {
       				return false;
       			}
       		};
			pdialog.setCancelable(false);
			alert = pdialog;   		
       		break;
       	case 426:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setTitle(r.getText(R.string.file_too_large))
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   // Removes itself, then returns to input selection for another image.
       		        	   removeDialog(426);
       		        	   showImageInputSelect();		        	   
       		           }
       		       });
       		alert = builder1.create();									
       		break;
       	case 427:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setTitle(r.getText(R.string.image_too_large))
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   removeDialog(427);
       		        	   showImageInputSelect();		        	   
       		           }
       		       });
       		alert = builder1.create();									
       		break;
       	case 428:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setTitle(r.getText(R.string.not_a_jpeg))
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   removeDialog(428);
       		        	   showImageInputSelect();		        	   
       		           }
       		       });
       		alert = builder1.create();									
       		break;
       	case 429:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setMessage(r.getString(R.string.get_aa));
       		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	   removeDialog(429);
                     	gotoAAWebsite();
                }
       		}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	   removeDialog(429);
                }}
       		);
       		alert = builder1.create();									
       		break;
       	case 431:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setMessage(r.getString(R.string.get_zb));
       		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	   removeDialog(431);
                	   gotoZBWebsite();
                }
       		}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	   removeDialog(431);
                }}
       		);
       		alert = builder1.create();									
       		break;
       	case 430:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setMessage(r.getString(R.string.get_hb));
       		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	   removeDialog(430);
                	   gotoHBFreeWebsite();
                }
       		}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	   removeDialog(430);
                }}
       		);
       		alert = builder1.create();									
       		break;
       	case 419:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setTitle(getString(R.string.virus_shortage_title));
       		builder1.setMessage(getString(R.string.virus_shortage_msg));
       		builder1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Opens the purchase screen only after billing setup succeeded; otherwise YES
                	// just closes the dialog.
                	if(PartsSet.GPIAP_PurchaseEffective){
                		startVirusAddView();
                	}
                }
       		});
       		builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }}
       		);
       		alert = builder1.create();									
       		break;
       	case 411:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setTitle("Facebook auth error")
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   swtAlbumFacebookToInputSelect();
       		           }
       		       });
       		alert = builder1.create();									
       		break;
      	case 412:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setTitle("You have no album on Facebook")
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   swtAlbumFacebookToInputSelect();
       		           }
       		       });
       		alert = builder1.create();									
       		break;
       	case 418:
       		builder0 = new AlertDialog.Builder(this);
       		builder0.setMessage(r.getText(R.string.cannot_connect_message))
       		       .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int id) {
       		        	   removeDialog(418);
       		           }
       		       });
       		alert = builder0.create();									
       		break;		       			
       	case 414:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setMessage(getResources().getString(R.string.confirm_delete))
       			   .setCancelable(false)
       		       .setPositiveButton("YES", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	   removeDialog(414);
       		        	   deleteModel();
       		           }
       		       })
       		      .setNegativeButton("NO", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	   removeDialog(414);
       		           }
       		       });               
       		alert = builder1.create();									
       		break;
       	case 111:
       		builder1 = new AlertDialog.Builder(this);
       		builder1.setMessage(getResources().getString(R.string.dont_delete_sample))
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	   removeDialog(111);
       		           }
       		       });
       		alert = builder1.create();									
       		break;
			case 415:
   			// The text is read from sharePhotoAct when the dialog is built, so that helper must
   			// exist; OK then opens the full-screen exchanger.
   			msg = getResources().getString(R.string.saved_place)+sharePhotoAct.imgSaveName;
   			AlertDialog.Builder builder = new AlertDialog.Builder(this);
   			builder.setTitle(getResources().getString(R.string.photo_saved));
   			builder.setMessage(msg);
   			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
   			       public void onClick(DialogInterface dialog, int which) {
   		        	   removeDialog(415);
   			        	showExchangerFullScreen();
   			       }
   			});
   			alert=builder.create();
   			break;
			case 416:
   			msg = getResources().getString(R.string.saved_place)+shareMovieAct.moviePath;
   			alert = new AlertDialog.Builder(this)
   		    .setTitle(R.string.movie_saved)
   		    .setMessage(msg)
   		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
   		        public void onClick(DialogInterface dialog, int whichButton) {
   		        	removeDialog(416);
   		        	showExchangerFullScreen();
   		        }
   		    }).create();
   			break;
			case 417:
   			builder = new AlertDialog.Builder(this);
   			builder.setTitle("");
   			builder.setMessage(r.getString(R.string.already_have_infinite_virus));
   			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
   			public void onClick(DialogInterface dialog, int which) {
 		        	   removeDialog(417);
   			}
   		});
   			alert=builder.create();
   			break;
			case 410:
       		builder = new AlertDialog.Builder(this);
       		builder.setTitle(getResources().getString(R.string.select_add_address_method));
       		CharSequence[] mmethods = {
       				getResources().getString(Const.addMailAddressMethodIDs[0]),
       				getResources().getString(Const.addMailAddressMethodIDs[1])   				
       		};

       		builder.setSingleChoiceItems(mmethods, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Stores the chosen index on the active share helper; OK then reads it: 0
                	// opens contacts, anything else opens manual entry.
                	if(shareViewState == 1){
                		if(sharePhotoAct != null){
                			sharePhotoAct.newAddressMethodSelected = which;
                		}
                	}
                	else if(shareViewState == 2){
                		if(shareMovieAct != null){
                			shareMovieAct.newAddressMethodSelected = which;
                		}
                	}
                }
            }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	removeDialog(410);
                	if(shareViewState == 1){
	                	if(sharePhotoAct != null){
	                  		if(sharePhotoAct.newAddressMethodSelected == 0){// add from Contacts
	                  			sharePhotoAct.selectFromContacts();
	                  		}
	                  		else{// add from manual input
	                  			sharePhotoAct.inputNewAddressYourself();
	                  		}
	                	}
                	}
                	else if(shareViewState == 2){
	                	if(shareMovieAct != null){
	                  		if(shareMovieAct.newAddressMethodSelected == 0){// add from Contacts
	                  			shareMovieAct.selectFromContacts();
	                  		}
	                  		else{// add from manual input
	                  			shareMovieAct.inputNewAddressYourself();
	                  		}
	                	}
                	}
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	removeDialog(410);
                }
            });
       		alert = builder.create();									
       		break;
      	case 403:
       		builder1 = new AlertDialog.Builder(this);
       		// Price text comes from itemsViewAct at build time; removing the dialog on both
       		// buttons keeps the next price current.
       		msg = getResources().getString(R.string.confirm_consume_coins1)+itemsViewAct.currentItemPrice+getResources().getString(R.string.confirm_consume_coins2);
       		builder1.setMessage(msg)
       			   .setCancelable(false)
       		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(403);
       		           	itemsViewAct.doGetItem();
       		        	}
       		       })
       		      .setNegativeButton("No", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(403);    		        	   
       		           }
       		       });               
       		alert = builder1.create();									
       		break;
      	case 407:
       		builder1 = new AlertDialog.Builder(this);
       		// coin to consume confirmation
       		msg = getResources().getString(R.string.confirm_consume_coins01)+itemsViewAct.currentPriceAll + getResources().getString(R.string.confirm_consume_coins02);
       	    builder1.setMessage(msg)
       			   .setCancelable(false)
       		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(407);
       		        	itemsViewAct.confirmItemsViewNext();
       		        	// The confirmation is also saved through PartsSet after the next step
       		        	// runs.
       		        	PartsSet.markCoinConsumptionConfirmed(thisAsSender);
       		        	}
       		       })
       		      .setNegativeButton("No", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(407);    		        	   
       		           }
       		       });               
       		alert = builder1.create();									
       		break;
      	case 405:
       		builder1 = new AlertDialog.Builder(this);
       		msg  = getResources().getString(R.string.confirm_buy_coins);
       		// Looks up the package label by itemsViewAct.coinItemId.
       		msg += " : \n"+Const.coinPackages[itemsViewAct.coinItemId];
       	    builder1.setMessage(msg)
       			   .setCancelable(false)
       		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(405);
       		        	itemsViewAct.addCoins();
       		        	}
       		       })
       		      .setNegativeButton("No", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(405);    		        	   
       		           }
       		       });               
       		alert = builder1.create();									
       		break;
       	case 406:
      		builder1 = new AlertDialog.Builder(this);
       		builder1.setMessage(getResources().getString(R.string.not_enough_coins_add_or_not))
       			   .setCancelable(false)
       		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(406);
       		       		// Coins are offered only when billing is available.
       		       		if(PartsSet.GPIAP_PurchaseEffective){
       		           	itemsViewAct.addCoins();
						}
       		        	}
       		       })
       		      .setNegativeButton("No", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(406);    		        	   
       		           }
       		       });               
       		alert = builder1.create();									
  	       	break;
       	case 433:
      		builder1 = new AlertDialog.Builder(this);
      		msg  = getResources().getString(R.string.confirm_back);
       		builder1.setMessage(msg)
       			   .setCancelable(false)
       		       .setPositiveButton("YES", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(433);
       		        	itemsViewAct.dismiss();
       		        	}
       		       })
       		      .setNegativeButton("NO", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(433);    		        	   
       		           }
       		       });               
       		alert = builder1.create();									
  	       	break;
       	case 434:
      		builder1 = new AlertDialog.Builder(this);
       		builder1.setMessage(getResources().getString(R.string.dont_edit_sample))
       			   .setCancelable(false)
       		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		           public void onClick(DialogInterface dialog, int which) {
       		        	removeDialog(434);
       		           }
       		       });
       		alert = builder1.create();									
  	       	break;
       	case 435:
       		builder = new AlertDialog.Builder(this);
       		builder.setTitle(getResources().getString(R.string.upload_done));
       		builder.setMessage(msg);
       		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		       public void onClick(DialogInterface dialog, int which) {
   		        	   removeDialog(435);
       		       }
       		});
       		alert=builder.create();
       		break;
       	case 436:
			builder1 = new AlertDialog.Builder(this);
			// The count comes from PartsSet.AddCoins when the dialog is built.
			msg = PartsSet.AddCoins + " " + r.getString(R.string.coins_added_for_installation);
		    builder1.setTitle(r.getText(R.string.installation_bonus))
		       .setMessage(msg)
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int id) {
	   		        	   removeDialog(436);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 437:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.instruction_virus))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int id) {
	   		        	   removeDialog(437);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 438:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(getResources().getString(R.string.instruction_coin))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	   removeDialog(438);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 439:
			pdialog = new ProgressDialog(this){
       			public boolean onSearchRequested() {
       				return false;
       			}
       		};
			pdialog.setCancelable(false);
			pdialog.setMessage(getResources().getString(R.string.purchasing));
			alert = pdialog; 		
   			break;
	   case 440:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.cancelled))
   			   .setCancelable(false)
   		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int id) {
	   		        	removeDialog(440);
	   		           }
	   		       });
	   		alert = builder1.create();		
			break;
	   case 441:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.gpiap_not_supported))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int id) {
	   		        	   removeDialog(441);
	   		           }
	   		       });
			alert = builder1.create();			
			break;

       	case 442:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.already_have_infinite_virus))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int id) {
	   		        	removeDialog(442);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 443:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(getResources().getString(R.string.confirm_delete))
  			   .setCancelable(false)
  		       .setPositiveButton("YES", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	   removeDialog(443);
	   		        	   galleryAct.deleteConfirmed();
	   		           }
	   		       })
	   		      .setNegativeButton("NO", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	   removeDialog(443);
	   		           }
	   		       });               
			alert = builder1.create();			
			break;
       	case 444:
       		msg = getResources().getString(R.string.installation_bonus_aa);
       		builder = new AlertDialog.Builder(this);
       		builder.setMessage(msg);
       		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		       public void onClick(DialogInterface dialog, int which) {
   		        	   removeDialog(444);
       		       }
       		});
       		alert=builder.create();
       		break;
       	case 449:
       		msg = getResources().getString(R.string.installation_bonus_zb);
       		builder = new AlertDialog.Builder(this);
       		builder.setMessage(msg);
       		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		       public void onClick(DialogInterface dialog, int which) {
   		        	   removeDialog(449);
       		       }
       		});
       		alert=builder.create();
       		break;

       	case 445:
       		msg = getResources().getString(R.string.installation_bonus_hb);
       		builder = new AlertDialog.Builder(this);
       		builder.setMessage(msg);
       		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		       public void onClick(DialogInterface dialog, int which) {
   		        	   removeDialog(445);
       		       }
       		});
       		alert=builder.create();
       		break;
       	case 446:
       		msg = getResources().getString(R.string.installation_bonus_aa_hb);
       		builder = new AlertDialog.Builder(this);
       		builder.setMessage(msg);
       		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		       public void onClick(DialogInterface dialog, int which) {
   		        	   removeDialog(446);
       		       }
       		});
       		alert=builder.create();
       		break;

       	case 447:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setTitle(r.getString(R.string.purchase_failed))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int id) {
	   		        	removeDialog(447);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 448:
        	builder1 = new AlertDialog.Builder(this);
        	builder1.setTitle(r.getString(R.string.update_bonus_title));
        	// Shows the update bonus text that initSettings prepared.
        	builder1.setMessage(dialogMsg);
        	builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			removeDialog(448);
        		}
        	});
        	alert = builder1.create();
			break;

       	case 450:
       		msg = getResources().getString(R.string.installation_bonus_aa_hb);
       		builder = new AlertDialog.Builder(this);
       		builder.setMessage(msg);
       		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       		       public void onClick(DialogInterface dialog, int which) {
   		        	   removeDialog(450);
       		       }
       		});
       		alert=builder.create();
       		break;
       	case 451:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.virus10_get))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 452:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.virus30_get))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 453:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.coin2400_get))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	   removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 454:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.coin5500_get))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 455:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.coin12000_get))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 456:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.coin32000_get))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 457:
			builder1 = new AlertDialog.Builder(this);
			// The count comes from fixedAddVirus; dialog 458 uses fixedAddCoins in the same way.
			msg  = ""+fixedAddVirus+r.getText(R.string.virus)+" "+r.getText(R.string.you_got);
		    builder1.setMessage(msg)
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 458:
			builder1 = new AlertDialog.Builder(this);
			msg  = ""+fixedAddCoins+r.getText(R.string.coins)+" "+r.getText(R.string.you_got);
		    builder1.setMessage(msg)
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	case 459:
			builder1 = new AlertDialog.Builder(this);
		    builder1.setMessage(r.getText(R.string.inf_virus_get))
  			   .setCancelable(false)
  		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   		           public void onClick(DialogInterface dialog, int which) {
	   		        	removeDialog(which);
	   		           }
	   		       });
			alert = builder1.create();			
			break;
       	default:
       		break;
       	}
		return alert;
   	}
    /// the part for GPIAP /////////////////////////////////////////////////////////////////////////////
		
    private void initGPIAP(){
	    // Purchases stay disabled until asynchronous setup succeeds; then prices are queried.
	    onPurchaseProcess = false;
	    PartsSet.GPIAP_PurchaseEffective = false;
	    PartsSet.mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");	        
	    PartsSet.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	            if (!result.isSuccess()) {
	                Log.e("INIT GPIAP","query failed");
	    			PartsSet.GPIAP_PurchaseEffective = false;
	                return;
	            }
	            else{
                    Log.e("INIT GPIAP","query succeed");
       				PartsSet.GPIAP_PurchaseEffective = true;
       				queryItemsAvailable();
	            }
	        }
	    });
    }
    private void queryItemsAvailable(){
    	// The listener below reads details for each of these seven SKUs.
    	List<String> skuList = new ArrayList<String> ();
    	skuList.add("spirits_10pm");
    	skuList.add("spirits_30pm");
    	skuList.add("spirits_inf");
        skuList.add("coins_2400pm");
    	skuList.add("coins_5500pm");
    	skuList.add("coins_12000pm");
    	skuList.add("coins_32000pm");
    	PartsSet.mHelper.queryInventoryAsync(true, skuList,
    			mQueryFinishedListener);
    }
    private void initializeOwnedItems(){
    	new Thread(new Runnable() {
    		public void run() {
    			doInitializeOwnedItems();
    		}
    	}).start();    	
    }
    private void doInitializeOwnedItems(){
    }
    private void checkAndFixVolatileItems(){
        // Both checks are delegated to PartsSet.
        PartsSet.checkVolatilePurchaseHistory(this);
        PartsSet.checkShortageOfVolativeItems(this);
    }
    public void restoreDatabase(){
    }
    public void showToast(String msg){
    	Toast.makeText(this, msg,Toast.LENGTH_LONG).show();
    }
    public void updateCoinsSumText(){
		// Refreshes the total only while the purchase screen exists.
		if(gpiap != null) gpiap.updateCoinsSumText();
    }

	private int fixedAddVirus = 0;
	private int fixedAddCoins = 0;
	/**
	 * While true, dispatchKeyEvent ignores Back. initGPIAP clears it.
	 */
	public boolean onPurchaseProcess = false;
	private AppMain thisAsAppMain = this;

    public void purchaseCoins(int index){
    	// The index selects from PartsSet.itemId_Coins; request 512 brings the result to
    	// onActivityResult.
    	PartsSet.mHelper.launchPurchaseFlow(this, PartsSet.itemId_Coins[index], 512,
                mPurchaseFinishedListener, mPayloadContents);
    }
    public void purchaseVirus(int index){
		// completion is notified via mPurchaseFinishedListener
       	PartsSet.mHelper.launchPurchaseFlow(this, PartsSet.itemId_Virus[index], 512,
                mPurchaseFinishedListener, mPayloadContents);
    }
	/**
	 * On failure purchases stay off. On success, prices fill itemPrice_Spirits 0..2 and
	 * itemPrice_Coins 0..3 in SKU order, then owned purchases are queried.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inv) {
	        if (result.isFailure()) {
	        	Log.e("IAP3","query inventory async Failed with error : "+result);
	        	PartsSet.GPIAP_PurchaseEffective = false;
		        return;
	        }
	    	else{
				String price_v10 = inv.getSkuDetails("spirits_10pm").getPrice();
				String price_v30 = inv.getSkuDetails("spirits_30pm").getPrice();
				String price_vinf = inv.getSkuDetails("spirits_inf").getPrice();
				String price_c2400 = inv.getSkuDetails("coins_2400pm").getPrice();
				String price_c5500 = inv.getSkuDetails("coins_5500pm").getPrice();
				String price_c12000 = inv.getSkuDetails("coins_12000pm").getPrice();
				String price_c32000 = inv.getSkuDetails("coins_32000pm").getPrice();
				PartsSet.itemPrice_Spirits[0] = price_v10;
				PartsSet.itemPrice_Spirits[1] = price_v30;
				PartsSet.itemPrice_Spirits[2] = price_vinf;
				PartsSet.itemPrice_Coins[0] = price_c2400;
				PartsSet.itemPrice_Coins[1] = price_c5500;
				PartsSet.itemPrice_Coins[2] = price_c12000;
				PartsSet.itemPrice_Coins[3] = price_c32000;
				Log.e("QueryInventoryFinishedListener","price spirit 10 "+price_v10);
				Log.e("QueryInventoryFinishedListener","price spirit 30 "+price_v30);
				Log.e("QueryInventoryFinishedListener","price spirit inf "+price_vinf);
				Log.e("QueryInventoryFinishedListener","price coin 2400 "+price_c2400);
				Log.e("QueryInventoryFinishedListener","price coin 5500 "+price_c5500);
				Log.e("QueryInventoryFinishedListener","price coin 12000 "+price_c12000);
				Log.e("QueryInventoryFinishedListener","price coin 32000 "+price_c32000);
	        	thisAsAppMain.queryPurchasedItems();
	        }
		}
	};
    /**
     * Matches the SKU to a reward. The first two itemId_Virus entries and all four coin entries
     * are consumed first, with credit on success; the third Virus entry is credited directly
     * without consuming.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            if (!result.isFailure()) {
            	String pitemstr = purchase.getSku();
            	Log.e("IAP3","purchase finished listener succeed : "+pitemstr);
            	for(int i=0;i<3;i++){
            		String refid = PartsSet.itemId_Virus[i];
            		if(pitemstr.equals(refid)){
        				if(i<2){
        					thisAsAppMain.consumePurchasedItem(purchase);
        				}
        				else{
        					thisAsAppMain.reflectPurchasedItem(purchase);
        				}
        				return;
            		}
            	}
            	for(int i=0;i<4;i++){
            		String refid = PartsSet.itemId_Coins[i];
            		if(pitemstr.equals(refid)){
        					thisAsAppMain.consumePurchasedItem(purchase);
        					return;
            		}
            	}
    	    }
            else{
                Log.e("IAP3","purchase finished listener failed : "+result);
            }
        }
    };
	// Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            if (!result.isFailure()) {
            	Log.e("IAP3","get inventory listener got inventory succeeded : "+ result);
            	for(int i=0;i<3;i++){
				    if (inventory.hasPurchase(PartsSet.itemId_Virus[i])) {
				    	Log.e("IAP3","get inventory has "+PartsSet.itemId_Virus[i]);
        				if(i<2){
        					thisAsAppMain.consumePurchasedItem(inventory.getPurchase(PartsSet.itemId_Virus[i]));
        				}
        				else{
        					thisAsAppMain.reflectPurchasedItem(inventory.getPurchase(PartsSet.itemId_Virus[i]));
        				}            		
				    }
            	}
            	for(int i=0;i<4;i++){
				    if (inventory.hasPurchase(PartsSet.itemId_Coins[i])) {
        				thisAsAppMain.consumePurchasedItem(inventory.getPurchase(PartsSet.itemId_Coins[i]));
				    }
            	}
            }
            else{
        		Log.e("IAP3","get inventory listener got inventory failed : "+result);            	
            }
		}
    };
    private void queryPurchasedItems(){
    	PartsSet.mHelper.queryInventoryAsync(mGotInventoryListener);
    }
    private void consumePurchasedItem(Purchase purchase){
    	// The reward follows only through mConsumeFinishedListener on success.
    	PartsSet.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }
    /**
     * Applies a reward and saves it. Virus index 2 sets infinite; 0 and 1 add 10 or 30 with
     * dialogs 451 or 452; coin indices 0 to 3 add 2400, 5500, 12000 or 32000 with dialogs 453 to
     * 456.
     */
    private void reflectPurchasedItem(Purchase purchase){
    	String sku = purchase.getSku();
    	for(int i=0;i<3;i++){
    		String refid = PartsSet.itemId_Virus[i];
    		if(sku.equals(refid)){
    			if(i == 2){
    				PartsSet.VirusInfinite = true;
    				PartsSet.updateBilledItemsState(thisAsSender);
    				thisAsAppMain.updateCoinsSumText();
    				if(startAct != null && startAct.viewInitialized){
    					startAct.updateBottomPosition();
    				}
    			}
    			else{
    				int add;
    				if(i == 0) add = 10;
    				else add = 30;
    				int alertid;
    				if(i == 0) alertid = 451;
    				else alertid = 452;
    				PartsSet.Virus += add;
    				PartsSet.updateBilledItemsState(thisAsSender);
    				thisAsAppMain.updateCoinsSumText();
    				if(startAct != null && startAct.viewInitialized){
    					startAct.updateBottomPosition();
    				}
    				thisAsAppMain.showDialog(alertid);
    			}
    			// Marks the user as paid for each matched Virus purchase, the infinite one
    			// included.
    			PartsSet.markGPIAPpayed(this);
    		}
    	}
    	for(int i=0;i<4;i++){
    		String refid = PartsSet.itemId_Coins[i];
    		if(sku.equals(refid)){
    			int add;
    			if(i == 0) add = 2400;
    			else if(i == 1) add = 5500;
    			else if(i == 2) add = 12000;
    			else add = 32000;
    			int alertid;
    			if(i == 0) alertid = 453;
    			else if(i == 1) alertid = 454;
    			else if(i == 2) alertid = 455;
    			else alertid = 456;
    			PartsSet.Coins += add;
    			PartsSet.updateBilledItemsState(thisAsSender);
    			thisAsAppMain.updateCoinsSumText();
    			if(itemsViewAct != null){
    				itemsViewAct.updateCoinsLabel();
    			}
    			thisAsAppMain.showDialog(alertid);
    			PartsSet.markGPIAPpayed(this);
    		}
    	}
    }

	// Callback when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if(result.isSuccess()) {
				// successfully consumed, so apply the effects of the item
				Log.e("IAP3", "on consume finished succeeded : "+result);
				thisAsAppMain.reflectPurchasedItem(purchase);
			}
			else {
				Log.e("IAP3", "on consume finished with Failure : "+result);
			}
		}
	};
	public void volatileFixResult(int coinsadded, int virusadded){
		
	}
    public void purchaseVolatileDone(String itemid){  	
    }
    /**
     * Static natives backed by the library loaded below. nativeSynthParamDetect fills six
     * parameters and returns the direction used above.
     */
    private static native int nativeSynthParamDetect(int width,int height,byte[] bytedata,float[] outparams);	
    private static native int nativeSynthParamProc(int width,int height,byte[] bytedata);	
    private static native void nativeInitSynthParamPath(String modelDir,int rotation_enabled);
    private static native void nativeInitSynthOnlyPath(String modelDir);
    private static native void nativeSynthOnlyProc(int width,int height,byte[] bytedata, byte[] pardata,String datpath,String pngpath,boolean createthumb,int psize,String rememblocale, int nodirection);
    private static native void nativeSetAPILevel(int level);
    private static native int nativeSynthParamDetectNext(int width, int height, byte[] imageData, int direction,float[] outparams);
    private static native int nativeSynthParamDetectNext2(int width, int height, byte[] imageData, int direction,float[] outparams);    
    private static native void nativeGetFaceRgb(byte[] imageData,int[] size,float[] params);

    static{
    	// Loads the native library when the class initializes, before any native call; if the load
    	// fails, an UnsatisfiedLinkError is thrown.
    	System.loadLibrary("hauntedface");
    }

    /**
     * Attached to the banner in onCreate; ad receipt results are only logged, and browser events
     * are ignored.
     */
    class ADGAdListener extends ADGListener {
        /**
         * adg受信正常時に呼ばれる
         */
    	   @Override
    	   public void onReceiveAd() {
               // 広告受信成功
               Log.e("AD GENERATION AD LISTENER","onReceivedAd");
           }

           /**
            * adg受信失敗時に呼ばれる
            */
           @Override
           public void onFailedToReceiveAd() {
               // 広告受信失敗
               Log.e("AD GENERATION AD LISTENER","onFailedToReceiveAd");
           }

           /**
            * 内部ブラウザが開いたときに呼ばれる
            */
           @Override
           public void onInternalBrowserOpen() {
           }

           /**
            * 内部ブラウザが閉じたときに呼ばれる
            */
           @Override
           public void onInternalBrowserClose() {
           }
    }	

}
