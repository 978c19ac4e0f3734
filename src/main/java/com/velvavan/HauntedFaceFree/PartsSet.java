/*
 * Holds the app's shared state as static fields and static helpers that every screen reaches
 * directly: view references per screen, flags, balances, cached bitmaps and touch maths. Most
 * persistent state works as a check/update pair. The check method loads values from a named
 * SharedPreferences file into static fields, and writes defaults when a marker key is absent. The
 * matching update method commits the fields back. Shop data flows from the item directories,
 * counted and priced by checkItemsStatusList, into ItemsStatusList, which then drives the
 * thumbnail builders that paint price labels, app icons and "new" badges. Release methods detach
 * drawables from views, and delete methods drop keyed ImageCache entries.
 */
package com.velvavan.HauntedFaceFree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.velvavan.iap3.util.IabHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PartsSet {
	
	public static boolean shareCompleted=false;
	public static final List<String> READ_PERMISSIONS = 
  		  Arrays.asList("user_photos");
  	public static final List<String> PUBLISH_PERMISSIONS = 
  		  Arrays.asList("publish_actions");
	
	public static boolean isJpn=false;
	
	public static PublicKey  mPublicKey=null;//GooglePlayIAP
	
	public static AppMain appMainInst=null;
	
	public static RelativeLayout admobAdviewBase = null;
	
	public static IabHelper mHelper=null;
	public static String mItemSku;
	public static String mItemName;
	
	public static Const.Managed mManagedType;
	
	public static int  animationState=0;
	public static boolean recreateOverlay=false;
	
	public static RelativeLayout startZB2PromoBase = null;
	public static Button startZB2PromoButton = null;
	public static ImageButton startZB2PromoCloseButton = null;

	public static boolean AppInstalledHauntedBoothi=false;
	public static boolean AppInstalledHauntedBoothFreei=false;
	public static boolean AppInstalledHauntedBoothAUi=false;
	public static boolean AppInstalledAlienAvatari=false;
	public static boolean AppInstalledVampireBoothi=false;
	public static boolean AppInstalledZombieBoothi=false;
	public static boolean AppInstalledZB2=false;
	
	public static boolean startupAtFirst=true;
	public static boolean startupInstructionVirus=true;
	public static boolean startupInstructionCoin=true;
	public static long previousTimeMillis=0L;
	
	public static long previousVirusTimeMillis=0L;
	
	/**
	 * Value written by updateItemVersion; it starts at 9999999 and checkItemVersion overwrites it
	 * with the current item-set version after comparing.
	 */
	public static int ItemVersion=9999999;
	public static boolean ItemVersionMet=false;
	
	/**
	 * Last index of VolatileItemIDs that is a coin pack; packs after it add to Virus rather than
	 * Coins in checkShortageOfVolativeItems.
	 */
	public static final int  VolatileCoinIndexLast= 3; 
	
	/**
	 * Maps "zdata_0" up to "zdata_{FaceListNum-1}" to saved face data names, mirrored key for key
	 * in the face list preferences; slot 0 always holds the default face name.
	 */
	public static Hashtable<String,String> FaceTable=null;
	/**
	 * Count of face slots including slot 0, which is also the index the next added face takes.
	 */
	public static int FaceListNum=0;
	
	public static String savedCameraJpg=null;
	public static String selectedPhotoJpg=null;
	

	public static ImageView splashBG = null;
	public static ImageView splashTopBar = null; 
	public static ImageView splashBtmBar = null;
	
	public static RelativeLayout galleryTopbar = null;
	public static Button galleryBackBtn = null;
	public static Button galleryEditBtn = null;
	public static TextView galleryTopbarTitle = null;
	public static ScrollView galleryGalleryScroll = null; 
	public static RelativeLayout galleryGalleryContent = null;
	
	public static RelativeLayout startTopbar = null;
	public static RelativeLayout startBtmbar = null;
	public static RelativeLayout startAppsbar = null;
	
	public static ImageView startLogoZombie = null;
	public static ImageView startLargeIcon = null;	
	public static RelativeLayout startGalleryIconBase = null;
	public static ImageView startGalleryIcon = null;
	public static ImageButton startStartButton=null;
	public static TextView startBloodLabel = null;
	
	public static ImageView startIconZBi = null;
	public static ImageView startIconHBi = null;
	public static ImageView startIconAAi = null;
	public static ImageView startIconVBi = null;
	public static ImageView startIconZB2 = null;
	
	public static RelativeLayout startIconZBBasei = null;
	public static RelativeLayout startIconHBBasei = null;
	public static RelativeLayout startIconAABasei = null;
	public static RelativeLayout startIconVBBasei = null;
	public static RelativeLayout startIconZB2Base = null;
	
	public static RelativeLayout startVirusBaseBase = null;
	public static TextView startRemainTimeTxt = null;
	
	public static ImageView startIconOvlyAAi = null;
	public static ImageButton startInfoBtn = null;
	public static ImageView startIconOvlyZBi = null;
	public static ImageView startIconOvlyVBi = null;
	public static ImageView startIconOvlyZB2 = null;
    public static ImageButton startPresentMaini = null;
    public static ImageButton startPresentApp00i = null;
    public static ImageButton startPresentApp01i = null;
    public static ImageButton startPresentApp10i = null;
    public static ImageButton startPresentApp11i = null;
    public static ImageButton startPresentApp20i = null;
    public static ImageButton startPresentApp21i = null;
	
	public static RelativeLayout cameraBase = null;
	public static RelativeLayout cameraTopBarBase = null;
	public static RelativeLayout cameraBtmBarBase = null;
	public static ImageView cameraTopBar =null;
	public static ImageView cameraBtmBar =null;
	public static ImageButton cameraShutterButton = null;
	public static ImageView  cameraShutterButtonRed = null;
	public static Button cameraBackButton = null;
	
	public static ImageView confirmImage = null;
	public static RelativeLayout confirmBottomBar = null;
	
	public static ImageView confirmBottomBarBg = null;
	public static RelativeLayout confirmTopBar = null;
	
	public static ImageView confirmTopBarBg = null;
	
	public static Button confirmOk = null;
	public static ImageView confirmOkRed = null;
	public static Button confirmCancel = null;
	
	public static Matrix imageCurrMatrix;
	public static Matrix imageAddMatrix;
	public static Matrix imageOrgMatrix;
	public static float imageOrgW;
	public static float imageOrgH;
	public static float imageOrgOffX;
	public static float imageOrgOffY;
	public static float imageOrgCenterX;
	public static float imageOrgCenterY;
	public static float cameraScreenTopMargin;
	public static float cameraScreenLeftMargin;
	public static float cameraScreenWidth;
	public static float cameraScreenHeight;
	
	public static float imageOffX=0.0f;
	public static float imageOffY=0.0f;
	public static float imageZoom=1.0f;
	public static float rotationAngle=0.0f;
	
	public static Button confirmRot90 = null;
	public static ImageView confirmRot90Overlay = null;
	public static RelativeLayout confirmRotBase = null;
	
	public static Bitmap editImageBitmap=null;
	
	public static RelativeLayout editImageBase = null;
	public static ImageView editImage = null;
	public static ImageView editImageLEye = null;
	public static ImageView editImageREye = null;
	public static ImageView editImageMouth = null;
	
	public static RelativeLayout editBottomBar = null;
	public static RelativeLayout editTopBar = null;
	
	public static Button editOk = null;
	public static Button editCancel = null;
	
	public static RelativeLayout editLensBase = null;
	public static LensView editLensImage = null;
	public static ImageView editLensCol = null;
	public static ImageView editLensPointer = null;
	
	public static TextView editTitle=null;
	
	public static Button editRot90 = null;
	public static ImageView editRot90Overlay = null;
	public static RelativeLayout editRotBase = null;

	public static RelativeLayout edit2ImageBase = null;
	public static ImageView edit2Image = null;
	public static ImageView edit2ImageLEye = null;
	public static ImageView edit2ImageREye = null;
	public static ImageView edit2ImageMouth = null;

	public static RelativeLayout edit2BottomBar = null;
	public static RelativeLayout edit2TopBar = null;
	
	public static Button edit2Ok = null;
	public static Button edit2Cancel = null;
	
	public static RelativeLayout edit2LensBase = null;
	public static LensView edit2LensImage = null;
	public static ImageView edit2LensCol = null;
	public static ImageView edit2LensPointer = null;
	
	public static TextView edit2Title=null;
	
	public static ImageButton edit2TrushBtn=null;
	
	public static RelativeLayout dispTopbar = null;
	public static ImageButton dispBackBtn = null;

	public static RelativeLayout dispBtmbar = null;
	public static ImageButton dispCameraVideoBtn = null;
	
	public static RelativeLayout dispSwitchBaseLayout = null;
	public static ImageView dispSwitchBase = null;
	public static ImageButton dispSwitchBtn = null;
	
	public static ImageButton dispItemsBtn = null;
	public static ImageButton dispUpBtn = null;
	public static ImageView dispCameraVideoBtnRed = null;
	public static ImageView dispItemsBtnRed = null;
	
	public static ImageButton dispTrushBtn=null;
	public static ImageView dispItemsBtnBack=null;
	public static ImageButton dispShuffleBtn=null;
	public static Button dispEditBtn=null;
	
	public static int currIntent;
	public static int prevIntent;
	public static int nextIntent;
	public static AlphaAnimation fadeIn=null;
	public static AlphaAnimation fadeOut=null;
	public static TranslateAnimation transShowTop;
	public static TranslateAnimation transHideTop;
	public static TranslateAnimation transShowBtm;
	public static TranslateAnimation transHideBtm;
	
	public static RelativeLayout  itemsView = null;
	public static RelativeLayout  itemsViewTopbar = null;
	public static RelativeLayout  itemsViewBtmbar = null;
	
	public static ImageView itemsViewTopbarBg = null;
	public static ImageView itemsViewBtmbarBg = null;
	
	public static Button itemsViewBackBtn = null;
	
	public static ImageButton itemsViewCoinBtn=null;
	public static Button itemsViewConfirmBtn = null;
	public static ImageView itemsViewConfirmRed=null;
	
	public static TextView itemsViewCoinsNumText=null;
	public static TextView itemsViewPriceText=null;
	public static ImageView itemsViewCoinBg = null;
	public static ImageView itemsViewCoinIcon=null;
	public static ImageView itemsViewBtmCoinIcon=null;
	public static ImageButton itemsViewRandomButton=null;
	public static ImageView itemsViewRandomRed=null;
	public static TextView itemsViewRandomTxt=null;
	
	public static RelativeLayout itemsViewCoinBase=null;
	
	public static boolean itemsViewSkinHasNone=true;
	
	public static Bitmap edit2Bitmap=null;
	
	public static Bitmap commonBackgroundBmp = null;
	public static Bitmap commonTopbarBmp = null;
	public static Bitmap commonBtmbarBmp = null;
	public static Bitmap commonBtmbarLBmp = null;
	public static Bitmap commonBtmbarSBmp = null;
	public static Bitmap commonAppsbarBmp = null;
	

	public static void resetGalleryScrollPosition() {
		galleryScrollPosition = 0;
	}
	public static void setGalleryScrollPosition(int pos) { galleryScrollPosition=pos; }
	/**
	 * Gallery scroll offset kept in a static so it survives screen changes;
	 * resetGalleryScrollPosition returns it to the top.
	 */
	public static int galleryScrollPosition=0;

	public static ImageView[] ivArray=null;
	public static ImageView[] ibArray=null;
	
	public static void releaseGalleryListView() {
	}
	
	public static void releaseAlbumFacebook() {
	}

	public static void deleteAlbumFacebook() {
	}
	
	
	public static ImageView qView=null;
	
	public static RelativeLayout  shareBackTopBar=null;
	public static RelativeLayout  shareBackBtmBar=null;
	public static RelativeLayout glArea=null;
	
	public static ImageView shareBackTopBarBg = null;
	public static ImageView shareBackBtmBarBg = null;
	
	public static ImageView titleView = null;
    public static ImageView ifoView=null;
	
	/**
	 * Detaches the bitmaps shown by the title view and its two bars so the views stop referencing
	 * them; the cached copies are removed separately by releaseTitleBitmap.
	 */
	public static void releaseTitle() {
		if (titleView != null) {
			titleView.setImageBitmap(null);
		}
		if (titleBtmBar != null) {
			titleBtmBar.setImageBitmap(null);
		}
		if (titleTopBar != null) {
			titleTopBar.setImageBitmap(null);
		}
	}
	
	/**
	 * Removes the title screen's images from ImageCache by key; pairs with releaseTitle, which
	 * clears the views that display them.
	 */
	public static void releaseTitleBitmap() {
		ImageCache.deleteImage("imagacache.key.shutter");
		ImageCache.deleteImage("imagacache.key.bottom.bar");
		ImageCache.deleteImage("imagacache.key.top.bar");
		ImageCache.deleteImage("imagacache.key.bt.new");
		ImageCache.deleteImage("imagacache.key.bt.open");
	}
	
	
	/**
	 * Detaches the list screen's background, top bar and cancel button images from their views.
	 */
	public static void releaseOpen() {
		if (listBack != null) {
			listBack.setImageBitmap(null);
		}
		if (listTop != null) {
			listTop.setImageBitmap(null);
		}
		if (cancelBtnFaceGrid != null) {
			cancelBtnFaceGrid.setImageBitmap(null);
		}
		
	}

	/**
	 * Drops the list screen's cached images; the top bar key is the same one releaseTitleBitmap
	 * deletes, so either call removes it for both screens.
	 */
	public static void releaseOpenBitmap() {
		ImageCache.deleteImage("imagacache.key.bg.list");
		ImageCache.deleteImage("imagacache.key.top.bar");
		ImageCache.deleteImage("imagecache.key.bt.revert");
	}

	public static ImageView gripBtmBar=null;
	
	public static ImageView gripBackBiew = null;
	public static ImageView titleTopBar=null;
	
	public static ImageView titleBtmBar=null;

	public static ImageView botViewPreview=null;
	

	
	public static ImageView listBack= null;
	public static ImageView listBottom=null;
	public static ImageView listTop = null;
	public static ListView modelListView = null;
	
	public static ImageView cameraFooter = null;

	public static ImageButton infoButton=null;
	public static ImageButton tellButton=null;
	public static ImageButton webButton=null;
	public static ImageButton closeButton=null;
	
	public static ImageButton cancelBtnFaceGrid=null;
	public static ImageButton cancelCameraBtn=null;
	
	public static ImageButton shutterBtn=null;
	
	public static ImageView imageInputSelectBg = null;
	public static ImageButton imageInputSelectCamera = null;
	public static ImageButton imageInputSelectLibrary = null;
	public static RelativeLayout imageInputSelectTopbar = null;
	public static RelativeLayout imageInputSelectBtmbar = null;
	public static ImageView imageInputSelectTopbarBg = null;
	public static ImageView imageInputSelectBtmbarBg = null;
	public static Button imageInputSelectBackButton = null;
	public static ImageView imageInputSelectHowto = null;
	public static TextView imageInputSelectInstruction = null;
	public static TextView imageInputSelectBtmInstruction = null;
	public static TextView imageInputSelectTitle = null;
	
	/**
	 * Removes the confirm screen's cached images; the header and footer keys are shared with
	 * deleteEditBitmaps and deleteEdit2Bitmaps, so whichever runs first removes them for all three
	 * screens.
	 */
	public static void deleteConfirmBitmap() {
		ImageCache.deleteImage("imagecache.key.header");
		ImageCache.deleteImage("imagecache.key.footer");
		ImageCache.deleteImage("imagecache.key.bt.ok");
		ImageCache.deleteImage("imagecache.key.bt.revert");
		ImageCache.deleteImage("imagecache.key.confirm.photo.image");
	}
	
	/**
	 * Clears the confirm screen's bars and photo and also the first edit screen's photo, lens and
	 * face-part views; resource id 0 removes the rotate button's background and the overlay's
	 * image.
	 */
	public static void releaseConfirmBitmap() {
		if (confirmTopBarBg != null) {
			confirmTopBarBg.setImageBitmap(null);
		}
		if (confirmBottomBarBg != null) {
			confirmBottomBarBg.setImageBitmap(null);
		}
		if (confirmImage != null) {
			confirmImage.setImageBitmap(null);
		}
		
		if (editImage != null) {
			editImage.setImageBitmap(null);
		}
		
		if (editLensImage != null) {
			editLensImage.setImageBitmap(null);
		}
		if (editImageLEye != null) {
			editImageLEye.setImageBitmap(null);
		}
		if (editImageREye != null) {
			editImageREye.setImageBitmap(null);
		}
		if (editImageMouth != null) {
			editImageMouth.setImageBitmap(null);
		}
		
		if (confirmRot90 != null) {
			confirmRot90.setBackgroundResource(0);
		}
		if (confirmRot90Overlay != null) {
			confirmRot90Overlay.setImageResource(0);
		}
		if (confirmRot90 != null) {
			confirmRot90.setBackgroundResource(0);
		}
		if (confirmRot90Overlay != null) {
			confirmRot90Overlay.setImageResource(0);
		}
	}
	
	/**
	 * Clears the first edit screen's button backgrounds and face-part, lens colour and pointer
	 * images by setting resource id 0, which leaves each view with no drawable.
	 */
	public static void releaseEditBitmaps() {
		if (editOk != null) {
			editOk.setBackgroundResource(0);
		}
		if (editCancel != null) {
			editCancel.setBackgroundResource(0);
		}
		if (editRot90 != null) {
			editRot90.setBackgroundResource(0);
		}
		if (editRot90Overlay != null) {
			editRot90Overlay.setImageResource(0);
		}
		if (editImageLEye != null) {
			editImageLEye.setImageResource(0);
		}
		if (editImageREye != null) {
			editImageREye.setImageResource(0);
		}
		if (editImageMouth != null) {
			editImageMouth.setImageResource(0);
		}
		
		if (editLensCol != null) {
			editLensCol.setImageResource(0);
		}
		if (editLensPointer != null) {
			editLensPointer.setImageResource(0);
		}
		
	}
	
	/**
	 * Drops the cached bar images and red button base used by the first edit screen.
	 */
	public static void deleteEditBitmaps() {
		ImageCache.deleteImage("imagecache.key.header");
		ImageCache.deleteImage("imagecache.key.footer");
		ImageCache.deleteImage("imagecache.key.round.rect.button.base.red");
	}
	
	/**
	 * Clears the second edit screen's buttons and face-part images; the trash button has both a
	 * background and an image, so both are cleared.
	 */
	public static void releaseEdit2Bitmaps() {
		if (edit2Ok != null) {
			edit2Ok.setBackgroundResource(0);
		}
		if (edit2Cancel != null) {
			edit2Cancel.setBackgroundResource(0);
		}
		if (edit2TrushBtn != null) {
			edit2TrushBtn.setBackgroundResource(0);
			edit2TrushBtn.setImageResource(0);
		}
		if (edit2ImageLEye != null) {
			edit2ImageLEye.setImageResource(0);
		}
		if (edit2ImageREye != null) {
			edit2ImageREye.setImageResource(0);
		}
		if (edit2ImageMouth != null) {
			edit2ImageMouth.setImageResource(0);
		}
		
		if (edit2LensCol != null) {
			edit2LensCol.setImageResource(0);
		}
		if (edit2LensPointer != null) {
			edit2LensPointer.setImageResource(0);
		}
	}
	
	/**
	 * Drops the same three cached keys as deleteEditBitmaps, so calling either clears them for
	 * both edit screens.
	 */
	public static void deleteEdit2Bitmaps() {
		ImageCache.deleteImage("imagecache.key.header");
		ImageCache.deleteImage("imagecache.key.footer");
		ImageCache.deleteImage("imagecache.key.round.rect.button.base.red");
	}
	
	/**
	 * Clears the image-source selection screen: images and button background are set to resource 0
	 * and the three text views are emptied.
	 */
	public static void releaseImageInput() {
		if (imageInputSelectBg != null) {
			imageInputSelectBg.setImageResource(0);
		}
		if (imageInputSelectTopbarBg != null) {
			imageInputSelectTopbarBg.setImageResource(0);
		}
		if (imageInputSelectBtmbarBg != null) {
			imageInputSelectBtmbarBg.setImageResource(0);
		}
		if (imageInputSelectCamera != null) {
			imageInputSelectCamera.setImageResource(0);
		}
		if (imageInputSelectLibrary != null) {
			imageInputSelectLibrary.setImageResource(0);
		}
		if (imageInputSelectBackButton != null) {
			imageInputSelectBackButton.setBackgroundResource(0);
		}
		if (imageInputSelectHowto != null) {
			imageInputSelectHowto.setImageResource(0);
		}
		if (imageInputSelectTitle != null) {
			imageInputSelectTitle.setText("");
		}
		if (imageInputSelectInstruction != null) {
			imageInputSelectInstruction.setText("");
		}
		if (imageInputSelectBtmInstruction != null) {
			imageInputSelectBtmInstruction.setText("");
		}
	}
	
	/**
	 * Detaches every display-screen button image and, where the button also has one, its
	 * background.
	 */
	public static void releaseDispBitmap() {
		if (dispBackBtn != null) {
			dispBackBtn.setImageResource(0);
			dispBackBtn.setBackgroundResource(0);
		}
		if (dispTrushBtn != null) {
			dispTrushBtn.setImageResource(0);
			dispTrushBtn.setBackgroundResource(0);
		}
		if (dispEditBtn != null) {
			dispEditBtn.setBackgroundResource(0);
		}
		if (dispItemsBtnBack != null) {
			dispItemsBtnBack.setImageResource(0);
		}
		if (dispItemsBtn != null) {
			dispItemsBtn.setImageResource(0);
			dispItemsBtn.setBackgroundResource(0);
		}
		if (dispItemsBtnRed != null) {
			dispItemsBtnRed.setImageResource(0);
		}
		if (dispShuffleBtn != null) {
			dispShuffleBtn.setImageResource(0);
		}
		if (dispCameraVideoBtn != null) {
			dispCameraVideoBtn.setImageResource(0);
			dispCameraVideoBtn.setBackgroundResource(0);
		}
		if (dispSwitchBase != null) {
			dispSwitchBase.setImageResource(0);
		}
		if (dispSwitchBtn != null) {
			dispSwitchBtn.setImageResource(0);
		}
		if (dispUpBtn != null) {
			dispUpBtn.setImageResource(0);
		}
		if (dispCameraVideoBtnRed != null) {
			dispCameraVideoBtnRed.setImageResource(0);
		}
	}
	
	public static void deleteDispBitmap() {
	}
	
	/**
	 * Detaches the camera screen's bar images and the shutter button's image, background and red
	 * highlight.
	 */
	public static void releaseCameraBitmap() {
		if (cameraTopBar != null) {
			cameraTopBar.setImageResource(0);
		}
		if (cameraBtmBar != null) {
			cameraBtmBar.setImageResource(0);
		}
		if (cameraShutterButton != null) {
			cameraShutterButton.setImageResource(0);
			cameraShutterButton.setBackgroundResource(0);
		}
		if (cameraShutterButtonRed != null) {
			cameraShutterButtonRed.setImageResource(0);
		}
	}
	
	public static void deleteCameraBitmap() {
	}
	
	/**
	 * Detaches the start screen's start button, app icons, icon overlays, info button and all
	 * seven present buttons.
	 */
	public static void releaseStartActBmps() {
		if (startStartButton != null) {
			startStartButton.setImageResource(0);
		}
		if (startIconZBi != null) {
			startIconZBi.setImageResource(0);
		}
		if (startIconVBi != null) {
			startIconVBi.setImageResource(0);
		}
		if (startIconAAi != null) {
			startIconAAi.setImageResource(0);
		}
		if (startIconZB2 != null) {
			startIconZB2.setImageResource(0);
		}
		if (startIconOvlyAAi != null) {
			startIconOvlyAAi.setImageResource(0);
		}
		if (startIconOvlyZBi != null) {
			startIconOvlyZBi.setImageResource(0);
		}
		if (startIconOvlyVBi != null) {
			startIconOvlyVBi.setImageResource(0);
		}
		if (startIconOvlyZB2 != null) {
			startIconOvlyZB2.setImageResource(0);
		}
		if (startInfoBtn != null) {
			startInfoBtn.setImageResource(0);
		}
		if (startPresentMaini != null) {
			startPresentMaini.setImageResource(0);
		}
		if (startPresentApp00i != null) {
			startPresentApp00i.setImageResource(0);
		}
		if (startPresentApp01i != null) {
			startPresentApp01i.setImageResource(0);
		}
		if (startPresentApp10i != null) {
			startPresentApp10i.setImageResource(0);
		}
		if (startPresentApp11i != null) {
			startPresentApp11i.setImageResource(0);
		}
		if (startPresentApp20i != null) {
			startPresentApp20i.setImageResource(0);
		}
		if (startPresentApp21i != null) {
			startPresentApp21i.setImageResource(0);
		}
	}
	
	/**
	 * Drops the references to the shared background and bar bitmaps without recycling them, so
	 * each is freed only when no view or cache still holds it.
	 */
	public static void releaseOnTerminate() {
		if (commonBackgroundBmp != null) {
			commonBackgroundBmp=null;
		}
		if (commonTopbarBmp != null) {
			commonTopbarBmp=null;
		}
		if (commonBtmbarBmp != null) {
			commonBtmbarBmp=null;
		}
		if (commonBtmbarLBmp != null) {
			commonBtmbarLBmp=null;
		}
		if (commonAppsbarBmp != null) {
			commonAppsbarBmp=null;
		}
	}
	
	public static void deleteStartActBmps() {
	}

	/**
	 * Detaches the items screen's bar, coin, confirm, random and back button images.
	 */
	public static void releaseItemsViewImages() {
		if (itemsViewCoinBtn != null) {
			itemsViewCoinBtn.setImageResource(0);
		}
		if (itemsViewBtmbarBg != null) {
			itemsViewBtmbarBg.setImageResource(0);
		}
		if (itemsViewTopbarBg != null) {
			itemsViewTopbarBg.setImageResource(0);
		}
		if (itemsViewConfirmBtn != null) {
			itemsViewConfirmBtn.setBackgroundResource(0);
		}
		if (itemsViewConfirmRed != null) {
			itemsViewConfirmRed.setImageResource(0);
		}
		if (itemsViewCoinBg != null) {
			itemsViewCoinBg.setImageResource(0);
		}
		if (itemsViewCoinIcon != null) {
			itemsViewCoinIcon.setImageResource(0);
		}
		if (itemsViewBtmCoinIcon != null) {
			itemsViewBtmCoinIcon.setImageResource(0);
		}
		if (itemsViewRandomButton != null) {
			itemsViewRandomButton.setBackgroundResource(0);
			itemsViewRandomButton.setImageResource(0);
		}
		if (itemsViewRandomRed != null) {
			itemsViewRandomRed.setImageResource(0);
		}
		if (itemsViewBackBtn != null) {
			itemsViewBackBtn.setBackgroundResource(0);
		}
	}
	
	public static void deleteItemsViewImages() {
	}
	
	public static RelativeLayout sharePhotoTopBar=null;
	public static RelativeLayout sharePhotoBtmBar = null;
	public static ImageView sharePhotoImage=null;
	
	public static ImageView sharePhotoTopBarBg = null;
	public static ImageView sharePhotoBtmBarBg = null;
	
	public static Button sharePhotoBackButton = null;
	public static Button sharePhotoUploadButton = null;
	public static ImageButton	sharePhotoSaveButton = null;
	public static ImageButton	sharePhotoMailButton = null;
	
	public static TextView sharePhotoSaveText = null;
	public static TextView sharePhotoMailText = null;
	
	public static ImageView sharePhotoUploadRed=null;
	public static ImageView sharePhotoSaveRed=null;
	public static ImageView sharePhotoShareRed=null;
	
	
	public static ImageButton sharePhotoShareButton=null;
	public static TextView sharePhotoShareText=null;
	
	public static RelativeLayout sharePhotoSwitchesBase=null;
	public static EditText sharePhotoDescription=null;
	public static TextView sharePhotoLabelSave=null;
	public static TextView sharePhotoLabelTwitter=null;
	public static TextView sharePhotoLabelFacebook=null;
	
	public static ImageView sharePhotoMessageBack = null;
	public static ImageView sharePhotoBg = null;
	
	public static RelativeLayout sharePhotoMethodTwitter = null;
	public static RelativeLayout sharePhotoMethodFacebook = null;
	public static ImageView sharePhotoMethodTwitterBg = null;
	public static ImageView sharePhotoMethodFacebookBg = null;
	
	public static TextView sharePhotoTitle = null;
	
	public static ToggleButton sharePhotoToggleSave=null;
	public static ToggleButton sharePhotoToggleTwitter=null;
	public static ToggleButton sharePhotoToggleFacebook=null;
	
	public static Button sharePhotoSettingTwitter=null;
	public static Button sharePhotoSettingFacebook=null;
	
	public static boolean SharePhotoSaveOn = false;
	public static boolean SharePhotoEmailOn = false;
	public static String  SharePhotoEmailAddresses;
	public static boolean SharePhotoTwitterOn = false;
	public static boolean SharePhotoTwitterValid = false;
	public static boolean SharePhotoFacebookOn = false;
	public static boolean SharePhotoFacebookValid = false;
	
	/**
	 * Detaches the photo sharing screen's bar, button, toggle and background images and the shared
	 * photo bitmap; it also clears the mail address add button, which the movie sharing release
	 * clears as well.
	 */
	public static void releaseSharePhotoImages() {
		if (sharePhotoTopBarBg != null) {
			sharePhotoTopBarBg.setImageResource(0);
		}
		if (sharePhotoBackButton != null) {
			sharePhotoBackButton.setBackgroundResource(0);
		}
		if (sharePhotoUploadButton != null) {
			sharePhotoUploadButton.setBackgroundResource(0);
		}

		if (sharePhotoBtmBarBg != null) {
			sharePhotoBtmBarBg.setImageResource(0);
		}
		if (sharePhotoShareButton != null) {
			sharePhotoShareButton.setBackgroundResource(0);
			sharePhotoShareButton.setImageResource(0);
		}
		if (sharePhotoSaveButton != null) {
			sharePhotoSaveButton.setBackgroundColor(0);
		}
		if (sharePhotoSaveButton != null) {
			sharePhotoSaveButton.setImageResource(0);
		}
		if (sharePhotoUploadRed != null) {
			sharePhotoUploadRed.setImageResource(0);
		}
		if (sharePhotoShareRed != null) {
			sharePhotoShareRed.setImageResource(0);
		}
		if (sharePhotoSaveRed != null) {
			sharePhotoSaveRed.setImageResource(0);
		}
		
		if (mailAddressesAddButton != null) {
			mailAddressesAddButton.setBackgroundResource(0);
		}
		if (sharePhotoMessageBack != null) {
			sharePhotoMessageBack.setImageResource(0);
		}
		if (sharePhotoBg != null) {
			sharePhotoBg.setImageResource(0);
		}
		if (sharePhotoMethodTwitterBg != null) {
			sharePhotoMethodTwitterBg.setImageResource(0);
		}
		if (sharePhotoMethodFacebookBg != null) {
			sharePhotoMethodFacebookBg.setImageResource(0);
		}
		if (sharePhotoSettingTwitter != null) {
			sharePhotoSettingTwitter.setBackgroundResource(0);
		}
		if (sharePhotoSettingFacebook != null) {
			sharePhotoSettingFacebook.setBackgroundResource(0);
		}
		if (sharePhotoToggleTwitter != null) {
			sharePhotoToggleTwitter.setBackgroundResource(0);
		}
		if (sharePhotoToggleFacebook != null) {
			sharePhotoToggleFacebook.setBackgroundResource(0);
		}
		if (sharePhotoMailButton != null) {
			sharePhotoMailButton.setBackgroundResource(0);
		}
		if (sharePhotoMailButton != null) {
			sharePhotoMailButton.setImageResource(0);
		}
		if (sharePhotoImage != null) {
			sharePhotoImage.setImageBitmap(null);
		}
		
	}
	
	/**
	 * Drops the cached captured photo.
	 */
	public static void deleteSharePhotoImages() {
		ImageCache.deleteImage("imagecache.key.captured.image");
	}
	
	/**
	 * Loads the photo sharing switches and mail addresses into the static fields; callers read the
	 * SharePhoto fields after this returns.
	 */
	public static void checkSharePhotoSettings(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.photoSharing.plist", Activity.MODE_PRIVATE);
		// The save key marks the whole store; when present, every other key is read with a false
		// or empty default.
		if(prefs.contains("key.share.photo.save.on")){
			SharePhotoSaveOn=prefs.getBoolean("key.share.photo.save.on",false);
			SharePhotoEmailOn=prefs.getBoolean("key.share.photo.email.on",false);
			SharePhotoEmailAddresses=prefs.getString("key.share.photo.email.addresses","");
			SharePhotoTwitterValid=prefs.getBoolean("key.share.photo.twitter.valid",false);
			SharePhotoTwitterOn=prefs.getBoolean("key.share.photo.twitter.on",false);
			// An enabled service whose valid flag is false loads as off, e.g. stored on=true and
			// valid=false give SharePhotoTwitterOn=false.
			if (!SharePhotoTwitterValid) {
				SharePhotoTwitterOn=false;
			}
			SharePhotoFacebookValid=prefs.getBoolean("key.share.photo.facebook.valid",false);
			SharePhotoFacebookOn=prefs.getBoolean("key.share.photo.facebook.on",false);
			if (!SharePhotoFacebookValid) {
				SharePhotoFacebookOn=false;
			}
			
		}
		else{
			
			SharePhotoSaveOn=false;
			SharePhotoEmailOn=false;
			SharePhotoEmailAddresses="";
			SharePhotoTwitterValid=false;
			SharePhotoTwitterOn=false;
			SharePhotoFacebookValid=false;
			SharePhotoFacebookOn=false;

			// Writes the defaults so the next call takes the first branch.
			updateSharePhotoSettings(sender);
		}
	}
	
	/**
	 * Commits all seven sharing fields at once; commit writes synchronously before returning.
	 */
	public static void updateSharePhotoSettings(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.photoSharing.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.share.photo.save.on",SharePhotoSaveOn);
		eprefs.putBoolean("key.share.photo.email.on",SharePhotoEmailOn);
		eprefs.putString("key.share.photo.email.addresses",SharePhotoEmailAddresses);
		eprefs.putBoolean("key.share.photo.twitter.valid",SharePhotoTwitterValid);
		eprefs.putBoolean("key.share.photo.twitter.on",SharePhotoTwitterOn);
		eprefs.putBoolean("key.share.photo.facebook.valid",SharePhotoFacebookValid);
		eprefs.putBoolean("key.share.photo.facebook.on",SharePhotoFacebookOn);
		eprefs.commit();
	}
	
	/**
	 * Decides whether the installed item set matches the stored version and whether this is a
	 * first run.
	 */
	public static void checkItemVersion(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.ItemVersion.plist", Activity.MODE_PRIVATE);
		
		if (prefs.contains("key.item.version")) {
			// Only an exact match counts as met; any other stored value, including the 9999999
			// default, leaves ItemVersionMet false.
			if (prefs.getInt("key.item.version",9999999) == 131219){ 
				ItemVersionMet = true;
			} else {
				ItemVersionMet = false;
			}
			// A stored key of any value marks a returning user.
			newUserOrOldVersionUser=false;
		} else {
			ItemVersionMet = false;
			newUserOrOldVersionUser=true;
		}	
		
		if (ItemVersionMet){
			Log.e("CHECK ITEM VERSION", "MET");
		} else {
			Log.e("CHECK ITEM VERSION", "NOT met. needs replace items");
		}
		
		// Set after the comparison so that a following updateItemVersion stores the current value
		// and the next check is met.
		ItemVersion=131219;
	}
	
	public static void updateItemVersion(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.ItemVersion.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putInt("key.item.version",ItemVersion);
		eprefs.commit();
	}
	
	/**
	 * Loads the five item slot values of one saved face into itemindices, which is the output and
	 * must hold at least five entries.
	 */
	public static void checkFaceItems(String dataname, int[] itemindices, Activity sender) {
		// Each face has its own preferences file named after dataname, with "_itemset.plist"
		// appended.
		String datatablename="VelvaVan.HauntedFaceFree."+dataname+"_itemset.plist";
		Log.d("PartsSet","datatablename:"+datatablename);
		SharedPreferences prefs = sender.getSharedPreferences(datatablename, Activity.MODE_PRIVATE);
		// The skin key is the marker for an existing file.
		boolean plistExists=prefs.contains("key.item.plist.skin");
		if (plistExists) {
			Log.d("PartsSet","plist_exists");
			for (int i=0; i<itemKeyArray.length; i++) {
				itemindices[i]=prefs.getInt(itemKeyArray[i],itemDefaults[i]);
				Log.d("PartsSet","plist_exists itemindices["+i+"]:"+itemindices[i]);
			}
		} else {
			Log.d("PartsSet","plist_not_exists");
			SharedPreferences.Editor eprefs = sender.getSharedPreferences(datatablename, Activity.MODE_PRIVATE).edit();
			for (int i=0; i<itemKeyArray.length; i++) {
				itemindices[i]=itemDefaults[i];
				eprefs.putInt(itemKeyArray[i],itemindices[i]);
				Log.d("PartsSet","plist_not_exists itemindices["+i+"]:"+itemindices[i]);
			}
			eprefs.commit();
		}
		// Writes all five slots back in both branches, so a file that held only some keys ends up
		// complete.
		updateFaceItems(dataname, itemindices, sender);
	}
	
	/**
	 * Writes the five slot values of itemindices under itemKeyArray's keys in the face's own
	 * preferences file.
	 */
	public static void updateFaceItems(String dataname, int[] itemindices, Activity sender) {
		String datatablename="VelvaVan.HauntedFaceFree."+dataname+"_itemset.plist";
		SharedPreferences.Editor eprefs = sender.getSharedPreferences(datatablename, Activity.MODE_PRIVATE).edit();
		for (int i=0; i<itemKeyArray.length; i++) {
			eprefs.putInt(itemKeyArray[i],itemindices[i]);
		}
		eprefs.commit();
	}
	
	/**
	 * Returns the saved name for a slot from 1 to FaceListNum-1; index 0, the default face, and
	 * out-of-range indices give null. FaceTable must have been filled by reloadFaceListTable.
	 */
	public static String getModelNameAtIndex(int index, Activity sender) {
		String name=null;
		if (index>0 && index<FaceListNum) {
			name=FaceTable.get("zdata_"+index);
		}
		return name;
	}
	
	public static void deleteModelAtIndex(int index, Activity sender) {
		// index 0 is the built-in default face and is never deleted
		if (index<=0 || index>=FaceListNum) {
			return;
		}
		// The name is read before the shift so the files deleted below belong to the removed face.
		String facename=FaceTable.get("zdata_"+index);
		FaceListNum--;
		// Moves every later entry down one slot and drops the old last key. Example: with
		// FaceListNum 4, deleting index 1 sets FaceListNum to 3, copies zdata_2 into zdata_1 and
		// zdata_3 into zdata_2, then removes zdata_3.
		for (int i=index; i<FaceListNum; i++) {
			String fk0="zdata_"+i;
			String fk1="zdata_"+(i+1);
			FaceTable.put(fk0, FaceTable.get(fk1));
			if (i==FaceListNum-1) {
				FaceTable.remove(fk1);
			}
		}
		// Rewrites the count and every remaining slot so the stored list matches the shifted
		// table, and removes the key past the new end.
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.Ghostlist.table", Activity.MODE_PRIVATE).edit();
		eprefs.putInt("znum",FaceListNum);
		eprefs.remove("zdata_"+FaceListNum);
		for (int i=0; i<FaceListNum; i++) {
			String fk0="zdata_"+i;
			eprefs.putString(fk0, FaceTable.get(fk0));
		}
		eprefs.commit();
		
		// A saved face is four files next to each other in the app data directory; each is deleted
		// only if it exists.
		String facepath=Const.sdcardAppDataDir+"/"+facename;
		File datafile=new File(facepath+".data");
		if (datafile.exists()) {
			datafile.delete();
		}
		File thumbfile=new File(facepath+"_thumb.png");
		if (thumbfile.exists()) {
			thumbfile.delete();
		}
		File paramfile=new File(facepath+"_params.data");
		if (paramfile.exists()) {
			paramfile.delete();
		}
		File bgfile=new File(facepath+"_bg.data");
		if (bgfile.exists()) {
			bgfile.delete();
		}
	}
	
	/**
	 * Fills FaceTable and FaceListNum from the face list preferences, creating the table on first
	 * use.
	 */
	public static void reloadFaceListTable(Activity sender) {
		if (FaceTable==null) {
			FaceTable=new Hashtable<String,String>();
		}
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.Ghostlist.table", Activity.MODE_PRIVATE);
		// The znum key marks an existing list and sets userAlreadyHasModelDataPreference.
		if (prefs.contains("znum")) {
			userAlreadyHasModelDataPreference=true;
			FaceListNum=prefs.getInt("znum",0);
			// Slot 0 is always the default face, whatever is stored under its key.
			FaceTable.put("zdata_0","def_face");
			for (int i=1; i<FaceListNum; i++) {
				String facekey="zdata_"+i;
				// A missing slot falls back to the default face name.
				FaceTable.put(facekey, prefs.getString(facekey,"def_face"));
			}
		} else {
			// First run: creates a stored list holding only the default face, so FaceListNum is 1.
			userAlreadyHasModelDataPreference=false;
			SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.Ghostlist.table", Activity.MODE_PRIVATE).edit();
			FaceListNum=1;
			eprefs.putInt("znum",FaceListNum);
			FaceTable.put("zdata_0","def_face");
			eprefs.putString("zdata_0","def_face");
			eprefs.commit();
		}
	}
	
	/**
	 * Appends dataname at index FaceListNum, saves the new count and entry and returns the index
	 * used; e.g. with 3 slots it writes zdata_3 and znum 4. FaceTable must already exist.
	 */
	public static int addFaceToListTable(Activity sender, String dataname) {
		int newIndex=FaceListNum;
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.Ghostlist.table", Activity.MODE_PRIVATE).edit();
		FaceListNum++;
		eprefs.putInt("znum",FaceListNum);
		String facekey="zdata_"+newIndex;
		FaceTable.put(facekey, dataname);
		eprefs.putString(facekey, dataname);
		eprefs.commit();
		return newIndex;
	}
	
	/**
	 * Keys of a face's five item slots, in the order itemindices uses; itemDefaults holds the
	 * default for each slot at the same index.
	 */
	public static String[] itemKeyArray={
		"key.item.plist.skin",
		"key.item.plist.teeth",
		"key.item.plist.eyes",
		"key.item.plist.expression",
		"key.item.plist.special"
	};
	
	public static int[] itemDefaults={
		0,0,0,0,-1
	};
	
	public static boolean userAlreadyHasModelDataPreference=false;
	public static boolean itemsStatusListInitialized=false;
	
	
    /**
     * Preferences file holding a 0 or 1 flag per purchase id.
     */
    private static String waitingListPlistName="VelvaVan.HauntedFaceFree.waitingListForPurchaseResult.plist";
   
	/**
	 * Item status keyed by group prefix plus index, e.g. "key.items.list.sk3". A value of 0 or
	 * less means usable without paying; a positive value is a coin price or one of the app marker
	 * values from 9999995 to 9999999.
	 */
	public static Hashtable<String,Integer> ItemsStatusList=new Hashtable<String,Integer>();
	
	/**
	 * Thumbnail rows indexed by item id (0 skin, 1 mouth, 2 eyes, 5 scar, 6 specials, 9
	 * expression, 10 teeth); the eyes and specials rows keep their second group right after the
	 * first.
	 */
	public static Bitmap[][]  itemThumbBitmaps=new Bitmap[16][];
	/**
	 * Per group, how many items carry the "new" badge and which indices; each null index array
	 * pairs with a count of 0, so the badge loops never read it.
	 */
	private static int numSpNew=0;
	private static int numSspNew=0;
	private static int numEyeInNew=1;
	private static int numEyeOutNew=0;
	private static int numMouthNew=0;
	private static int numScarNew=0;
	private static int numSkinNew=0;
	private static int numExpressionNew=0;
	private static int numTeethNew=1;
	private static int [] indexSpNew=null;
	private static int [] indexSspNew=null;
	private static int [] indexEyeInNew={13};
	private static int [] indexEyeOutNew=null;
	private static int [] indexMouthNew=null;
	private static int [] indexScarNew=null;
	private static int [] indexSkinNew=null;
	private static int [] indexExpressionNew=null;
	private static int [] indexTeethNew={13};
	
	public static boolean dateUpdated=false;
	public static boolean justAfterInstallation=true;
	
	public static int AddCoins=0;
	public static int VirusUpdateBonusNum = 0;
	public static boolean VirusUpdateBonusAdded = false;
	
	/**
	 * Product ids for spirit and coin packs; each lines up index for index with the string
	 * resources below.
	 */
	public static String[] itemId_Virus = {
			"spirits_10pm",
			"spirits_30pm",
			"spirits_inf"
	};
	
	public static String[] itemId_Coins = {
			"coins_2400pm",
			"coins_5500pm",
			"coins_12000pm",
			"coins_32000pm",
	};
	
	public static int[]  itemNameRsc_Virus = { 
			 R.string.virus_num_10,R.string.virus_num_30,R.string.virus_infinite
	};
	
	public static int [] itemNameRsc_Coins = { 
			R.string.coin_num_2400,R.string.coin_num_5500,R.string.coin_num_12000,R.string.coin_num_32000
	};
	
	public static String[] itemPrice_Spirits=new String[8];
	public static String[] itemPrice_Coins=new String[8];
	
	public static String[] itemTitle_Spirits=new String[8];
	public static String[] itemTitle_Coins=new String[8];

	
	public static int Coins=0;
	public static int Virus=0;
	public static boolean VirusInfinite=false;
	
	/**
	 * Per consumable id, how many packs the app has recorded as granted; created and loaded by
	 * checkVolatilePurchaseHistory.
	 */
	public static Hashtable<String,Integer> VolatilePurchaseHistoryTable=null;
	
	/**
	 * Consumable product ids; VolatileItemQuantities holds what each pack grants at the same
	 * index, e.g. index 1 grants 5500 coins. Indices up to VolatileCoinIndexLast are coin packs,
	 * the rest spirit packs.
	 */
	public static final String[] VolatileItemIDs=
	{ 	
		"coins_2400pm",
		"coins_5500pm",
		"coins_12000pm",
		"coins_32000pm",
		"spirits_10pm",
		"spirits_30pm",
	};
	
	public static final int [] VolatileItemQuantities=
	{ 	
		2400,
		5500,
		12000,
		32000,
		10,
		30
	};
	
	/**
	 * Per consumable, how many purchased packs were found ungranted at the last shortage check.
	 */
	public static int [] VolatileItemShotages=new int[VolatileItemIDs.length];
	
	/**
	 * Per product id, purchase counts that checkShortageOfVolativeItems compares with the local
	 * history; it must be set before that method runs.
	 */
	public static Hashtable<String,Integer> VolatilePurchaseDatabaseTable=null;
	
	public static boolean GPIAP_PAYED=false;
	
	public static int AppNewInstallationCount=0;
	public static boolean NewInstalledAAi=false;
	public static boolean NewInstalledZBi=false;
	public static boolean NewInstalledVBi=false;
	public static boolean NewInstalledZB2=false;
	
	
	public static boolean coinConsumptionConfirmed=false;
	
	
	/**
	 * Index 0 holds the hourly bonus flag and index 1 the daily flag, matching the
	 * key.bonus.hourly and key.bonus.daily preferences.
	 */
	static public boolean[] timeBonusStateMain=new boolean[2];
	
	static public boolean[] timeBonusStateApp00i=new boolean[2];
	static public boolean installBonusStateApp01i=false;
	
	static public boolean[] timeBonusStateApp10i=new boolean[2];
	static public boolean installBonusStateApp11i=false;
	
	static public boolean[] timeBonusStateApp20i=new boolean[2];
	static public boolean installBonusStateApp21i=false;
	
	public static boolean LocaleIsJapan=false;
	
	
	/**
	 * Returns the indices of one group whose status is 0 or less, in ascending order, or null for
	 * an unsupported kind. Kinds here split eyes (3 outer, 4 inner) and specials (7, 8), unlike
	 * the thumbnail ids. Example: skin statuses 0, 120, -1 give [0, 2].
	 */
	public static ArrayList<Integer> freeItemList(int itemkind) {
		ArrayList<Integer> rtnlist=new ArrayList<Integer>();
		int itemall;
		String keypref;
		if (itemkind==0) {
			itemall=Const.ItemNumSkin;
			keypref="key.items.list.sk";
		} else if (itemkind==1) {
			itemall=Const.ItemNumMouth;
			keypref="key.items.list.mouth";
		} else if (itemkind==3) {
			itemall=Const.ItemNumEyesOut;
			keypref="key.items.list.eyes.out";
		} else if (itemkind==4) {
			itemall=Const.ItemNumEyesIn;
			keypref="key.items.list.eyes.in";
		} else if (itemkind==5) {
			itemall=Const.ItemNumScar;
			keypref="key.items.list.scar";
		} else if (itemkind==7) {
			itemall=Const.ItemNumSp0;
			keypref="key.items.list.sp0";
		} else if (itemkind==8) {
			itemall=Const.ItemNumSp1;
			keypref="key.items.list.sp1";
		} else if (itemkind==9) {
			itemall=Const.ItemNumExpression;
			keypref="key.items.list.expression";
		} else if (itemkind==10) {
			itemall=Const.ItemNumTeeth;
			keypref="key.items.list.teeth";
		} else {
			return null;
		}
		for (int i=0; i<itemall; i++) {
			// Every index below the group count must be present in ItemsStatusList, so the status
			// list has to be loaded first.
			int value=ItemsStatusList.get(keypref+i).intValue();
			if (value<=0) {
				rtnlist.add(Integer.valueOf(i));
			}
		}
		return rtnlist;
	}
	
	/**
	 * Reads the pending flag for iapid and clears it when set, so a second call returns 0.
	 */
	public static int checkWatingListOfPurchaseResult(String iapid, Activity sender) {
		SharedPreferences pref = sender.getSharedPreferences(waitingListPlistName, Activity.MODE_PRIVATE);
		int waiting=pref.getInt(iapid,0);
		if (waiting!=0) {
			clearWaitingListOfPurchaseResult(iapid, sender);
		}
		return waiting;
	}
	
	/**
	 * Marks iapid as waiting for a purchase result.
	 */
	public static void setWaitingListOfPurchaseResult(String iapid, Activity sender) {
		SharedPreferences.Editor epref = sender.getSharedPreferences(waitingListPlistName, Activity.MODE_PRIVATE).edit();
		epref.putInt(iapid,1);
		epref.commit();
	}
	
	/**
	 * Stores 0 rather than removing the key; a missing key and 0 both read as not waiting.
	 */
	public static void clearWaitingListOfPurchaseResult(String iapid, Activity sender) {
		SharedPreferences.Editor epref = sender.getSharedPreferences(waitingListPlistName, Activity.MODE_PRIVATE).edit();
		epref.putInt(iapid,0);
		epref.commit();
	}
	
	/**
	 * Scans the item directory, sets the Const item counts from the directory names, reads each
	 * item's price.txt, and merges those prices with the stored purchase state into
	 * ItemsStatusList. itemsStatusListInitialized is set only on reaching the end; a missing
	 * directory or any unreadable or unparsable price file returns early.
	 */
	public static void checkItemsStatusList(String itemFilesDirectory, Activity sender) {
		File itemdir=new File(itemFilesDirectory);
		File[] listItems=itemdir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Names starting with a dot are left out of both counting and pricing.
				return !filename.startsWith(".");
			}
		});
		if (listItems==null) {
			Log.e("ITEMS CHECK","no item file exists");
			return;
		}
		
		int eyeoutnum=0;
		int eyeinnum=0;
		int mouthnum=0;
		int scarnum=0;
		int spnum=0;
		int sspnum=0;
		int skinnum=0;
		int expnum=0;
		int teenum=0;
		for (int i=0; i<listItems.length; i++) {
			String na=listItems[i].getName();
			// eyebase must be tested before eye, since every eyebase name also starts with eye.
			if (na.startsWith("eyebase")) {
				eyeinnum++;
			} else if (na.startsWith("eye")) {
				eyeoutnum++;
			} else if (na.startsWith("skin")) {
				skinnum++;
			} else if (na.startsWith("mouth")) {
				mouthnum++;
			} else if (na.startsWith("scar")) {
				scarnum++;
			} else if (na.startsWith("sp")) {
				spnum++;
			} else if (na.startsWith("ssp")) {
				sspnum++;
			} else if (na.startsWith("expression")) {
				expnum++;
			} else if (na.startsWith("teeth")) {
				teenum++;
			}
		}
		// Totals for eyes and specials are the sums of their two sub-groups, which the combined
		// thumbnail rows rely on.
		Const.ItemNumSp0=spnum;
		Const.ItemNumSp1=sspnum;
		Const.ItemNumSp=Const.ItemNumSp0+Const.ItemNumSp1;
		Const.ItemNumEyesIn=eyeinnum;
		Const.ItemNumEyesOut=eyeoutnum;
		Const.ItemNumEyes=Const.ItemNumEyesIn+Const.ItemNumEyesOut;
		Const.ItemNumMouth=mouthnum;
		Const.ItemNumScar=scarnum;
		Const.ItemNumSkin=skinnum;
		Const.ItemNumExpression=expnum;
		Const.ItemNumTeeth=teenum;
		
		// Each name's numeric suffix becomes an index into these arrays, so it must be below the
		// group's count; e.g. with three skin directories only suffixes 0 to 2 fit.
		int[] eyein_def_prices=new int[Const.ItemNumEyesIn];
		int[] skin_def_prices=new int[Const.ItemNumSkin];
		int[] sp0_def_prices=new int[Const.ItemNumSp0];
		int[] sp1_def_prices=new int[Const.ItemNumSp1];
		int[] exp_def_prices=new int[Const.ItemNumExpression];
		int[] teeth_def_prices=new int[Const.ItemNumTeeth];
		
		// A price file is read with one read call into a 64-byte buffer, so at most its first 64
		// bytes are used.
		byte[] readBytes=new byte[64];
		for (int i=0; i<listItems.length; i++) {
			String na=listItems[i].getName();
			// Each item is a directory holding a price.txt file.
			String pricepath=listItems[i].getPath()+"/price.txt";
			int priceVal;
			try {
				FileInputStream priceStream=new FileInputStream(pricepath);
				int len=priceStream.read(readBytes);
				priceStream.close();
				// drop trailing line breaks
				while (readBytes[len-1]==10 || readBytes[len-1]==13) {
					len--;
				}
				String readString=new String(readBytes,0,len);
				// Only the first line counts, e.g. "150\nnote" becomes "150".
				readString=readString.split("\n")[0];
				// items unlocked by another app carry a marker instead of a price
				if (readString.equalsIgnoreCase("hb")) {
					priceVal=9999999;
				} else if (readString.equalsIgnoreCase("aa")) {
					priceVal=9999998;
				} else if (readString.equalsIgnoreCase("vb")) {
					priceVal=9999997;
				} else if (readString.equalsIgnoreCase("zb")) {
					priceVal=9999995;
				} else if (readString.equalsIgnoreCase("zb2")) {
					priceVal=9999996;
				} else {
					Log.e("Check Item Status List","string = "+readString);
					// Any other text must be a plain integer; a parse failure is caught below and
					// ends the whole scan.
					priceVal=Integer.parseInt(readString);
					Log.e("Check Item Status List","int val = "+priceVal);
				}
			} catch (Exception e) {
				// By this point the Const counts are already updated but ItemsStatusList has not
				// been touched.
				e.printStackTrace();
				return;
			}
			// Mouth, outer eye and scar directories are counted above but get no price here.
			if (na.startsWith("eyebase")) {
				// The digits after the prefix give the index, e.g. "eyebase00013" gives 13.
				eyein_def_prices[Integer.parseInt(na.substring(7))]=priceVal;
			} else if (na.startsWith("skin")) {
				skin_def_prices[Integer.parseInt(na.substring(4))]=priceVal;
			} else if (na.startsWith("expression")) {
				exp_def_prices[Integer.parseInt(na.substring(10))]=priceVal;
			} else if (na.startsWith("teeth")) {
				teeth_def_prices[Integer.parseInt(na.substring(5))]=priceVal;
			} else if (na.startsWith("sp")) {
				sp0_def_prices[Integer.parseInt(na.substring(2))]=priceVal;
			} else if (na.startsWith("ssp")) {
				sp1_def_prices[Integer.parseInt(na.substring(3))]=priceVal;
			}
		}
		
		// Only these six groups are written by this method; keyprefs and defprices line up index
		// for index.
		String[] keyprefs={
			"key.items.list.sk",
			"key.items.list.expression",
			"key.items.list.eyes.in",
			"key.items.list.teeth",
			"key.items.list.sp0",
			"key.items.list.sp1"
		};
		int[][] defprices={
			skin_def_prices,
			exp_def_prices,
			eyein_def_prices,
			teeth_def_prices,
			sp0_def_prices,
			sp1_def_prices
		};
		
		SharedPreferences pref = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.ItemsStatusList.plist", Activity.MODE_PRIVATE);
		// The first skin key marks an existing stored list.
		boolean listexists=pref.contains("key.items.list.sk0");
		if (listexists) {
			Log.e("Check Items Status","listexist = "+listexists);
			boolean isdirty=false;
			for (int k=0; k<keyprefs.length; k++) {
				boolean eyesIn=(k==2);
				// Example: stored sk0=0 and sk1=80 with a file price of 100 for skin 1 give sk0=0
				// and sk1=100, so a bought item stays bought while an unbought one follows the
				// file price.
				for (int i=0; i<defprices[k].length; i++) {
					String key=keyprefs[k]+i;
					if (pref.contains(key)) {
						int price=pref.getInt(key,0);
						if (eyesIn) {
							Log.e("Check Items Status","eyes in "+i+" : pref has key and price = "+price);
						}
						// a stored 0 means the item was bought; anything else takes the current price
						if (price==0) {
							ItemsStatusList.put(key, price);
							if (eyesIn) {
								Log.e("Check Items Status","eyes in "+i+" : put price = "+price);
							}
						} else {
							ItemsStatusList.put(key, defprices[k][i]);
							if (eyesIn) {
								Log.e("Check Items Status","eyes in "+i+" : put price = "+defprices[k][i]);
							}
						}
					} else {
						// A key with no stored value takes its file price and marks the list to be
						// saved.
						ItemsStatusList.put(key, defprices[k][i]);
						isdirty=true;
					}
				}
			}
			// updateItemsStatusList writes all nine groups, so their keys must already be in
			// ItemsStatusList.
			if (isdirty) {
				updateItemsStatusList(sender);
			}
		} else {
			// First run: every key of the six groups is stored with its file price.
			SharedPreferences.Editor epref = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.ItemsStatusList.plist", Activity.MODE_PRIVATE).edit();
			for (int k=0; k<keyprefs.length; k++) {
				for (int i=0; i<defprices[k].length; i++) {
					String key=keyprefs[k]+i;
					int value=defprices[k][i];
					epref.putInt(key, value);
					ItemsStatusList.put(key, value);
				}
			}
			epref.commit();
		}
		itemsStatusListInitialized=true;
	}
	
	/**
	 * Saves one item's current status from ItemsStatusList; kind numbers match freeItemList, and
	 * an unknown kind falls back to the skin key.
	 */
	public static void updateItemsStatusListWithItemIndex(int itemkind, int itemindex, Activity sender) {
		SharedPreferences.Editor epref = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.ItemsStatusList.plist", Activity.MODE_PRIVATE).edit();
		String key;
		if (itemkind==0) {
			key="key.items.list.sk"+itemindex;
		} else if (itemkind==1) {
			key="key.items.list.mouth"+itemindex;
		} else if (itemkind==3) {
			key="key.items.list.eyes.out"+itemindex;
		} else if (itemkind==4) {
			key="key.items.list.eyes.in"+itemindex;
		} else if (itemkind==5) {
			key="key.items.list.scar"+itemindex;
		} else if (itemkind==7) {
			key="key.items.list.sp0"+itemindex;
		} else if (itemkind==8) {
			key="key.items.list.sp1"+itemindex;
		} else if (itemkind==9) {
			key="key.items.list.expression"+itemindex;
		} else if (itemkind==10) {
			key="key.items.list.teeth"+itemindex;
		} else {
			key="key.items.list.sk"+itemindex;
		}
		epref.putInt(key, ItemsStatusList.get(key).intValue());
		epref.commit();
	}
	
	/**
	 * Saves every group's status, nine groups sized by the Const counts, so each key from 0 to
	 * count-1 must be present in ItemsStatusList.
	 */
	public static void updateItemsStatusList(Activity sender) {
		SharedPreferences.Editor epref = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.ItemsStatusList.plist", Activity.MODE_PRIVATE).edit();
		String[] itemprefs={
			"key.items.list.sk",
			"key.items.list.mouth",
			"key.items.list.eyes.out",
			"key.items.list.eyes.in",
			"key.items.list.scar",
			"key.items.list.sp0",
			"key.items.list.sp1",
			"key.items.list.expression",
			"key.items.list.teeth"
		};
		int[] itemnums={
			Const.ItemNumSkin,
			Const.ItemNumMouth,
			Const.ItemNumEyesOut,
			Const.ItemNumEyesIn,
			Const.ItemNumScar,
			Const.ItemNumSp0,
			Const.ItemNumSp1,
			Const.ItemNumExpression,
			Const.ItemNumTeeth
		};
		for (int k=0; k<itemprefs.length; k++) {
			for (int i=0; i<itemnums[k]; i++) {
				String key=itemprefs[k]+i;
				epref.putInt(key, ItemsStatusList.get(key).intValue());
			}
		}
		epref.commit();
	}
	
	/**
	 * Builds the shared animations: top bars slide in from one own height above and out to it,
	 * bottom bars do the same below, over 300 ms, and fades take 100 ms. fillAfter keeps each view
	 * at its end state after the animation stops.
	 */
	public static void initTranslateAnimation() {
		transShowTop=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		transHideTop=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
		transShowBtm=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		transHideBtm=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
		fadeIn=new AlphaAnimation(0.0f,1.0f);
		fadeOut=new AlphaAnimation(1.0f,0.0f);
		transShowTop.setDuration(300L);
		transHideTop.setDuration(300L);
		transShowBtm.setDuration(300L);
		transHideBtm.setDuration(300L);
		fadeIn.setDuration(100L);
		fadeOut.setDuration(100L);
		transShowTop.setFillAfter(true);
		transHideTop.setFillAfter(true);
		transShowBtm.setFillAfter(true);
		transHideBtm.setFillAfter(true);
		fadeIn.setFillAfter(true);
		fadeOut.setFillAfter(true);
	}
	
	/**
	 * The row must have been built by initItemThumbImages; rows 2 and 6 take combined indices.
	 */
	public static Bitmap getItemThumbImage(int kind, int index) {
		return itemThumbBitmaps[kind][index];
	}
	
	/**
	 * Rebuilds one thumbnail after its status changes. For eyes (2) and specials (6) the index is
	 * combined: below the first group's count it names an inner-eye or sp item, otherwise the
	 * second group at itemindex minus that count. Example: with 14 inner eyes, index 16 skips the
	 * first block and rebuilds eye00002 into slot 16.
	 */
	public static void updateItemThumbImage(int itemid, int itemindex, Activity sender) {
		boolean procen=true;
		String dp0;
		String keypref;
		int newnum;
		int[] newindex;
		if (itemid==0) {
			dp0="skin";
			keypref="key.items.list.sk";
			newnum=numSkinNew;
			newindex=indexSkinNew;
		} else if (itemid==1) {
			dp0="mouth";
			keypref="key.items.list.mouth";
			newnum=numMouthNew;
			newindex=indexMouthNew;
		} else if (itemid==9) {
			dp0="expression";
			keypref="key.items.list.expression";
			newnum=numExpressionNew;
			newindex=indexExpressionNew;
		} else if (itemid==10) {
			dp0="teeth";
			keypref="key.items.list.teeth";
			newnum=numTeethNew;
			newindex=indexTeethNew;
		} else if (itemid==2) {
			dp0="eyebase";
			keypref="key.items.list.eyes.in";
			// Indices past the first group are handled by the second block below.
			if (itemindex>=Const.ItemNumEyesIn) {
				procen=false;
			}
			newnum=numEyeInNew;
			newindex=indexEyeInNew;
		} else if (itemid==5) {
			dp0="scar";
			keypref="key.items.list.scar";
			newnum=numScarNew;
			newindex=indexScarNew;
		} else if (itemid==6) {
			dp0="sp";
			keypref="key.items.list.sp0";
			if (itemindex>=Const.ItemNumSp0) {
				procen=false;
			}
			newnum=numSpNew;
			newindex=indexSpNew;
		} else {
			// Ids 3, 4, 7, 8 and unknown ids have no thumbnail row and are ignored.
			return;
		}
		
		if (procen) {
			boolean addnew=false;
			// The new badge is drawn when the index appears in the group's badge list.
			for (int ii=0; ii<newnum; ii++) {
				if (itemindex==newindex[ii]) {
					addnew=true;
					break;
				}
			}
			int price=ItemsStatusList.get(keypref+itemindex).intValue();
			String dirname;
			// Directory names are the prefix plus the index padded to five digits: 7 gives
			// skin00007, 42 gives skin00042, 123 gives skin00123.
			if (itemindex<10) {
				dirname=dp0+"0000"+itemindex;
			} else if (itemindex<100) {
				dirname=dp0+"000"+itemindex;
			} else {
				dirname=dp0+"00"+itemindex;
			}
			String imgpath=Const.workDir+"hgitem_dll"+"/"+dirname+"/thumb.dll";
			// Free or bought items get the plain image (badged if new); priced items also get
			// price or app markings.
			if (price<=0) {
				itemThumbBitmaps[itemid][itemindex]=embossBitmapDll(imgpath, addnew, sender);
			} else {
				setPricedBitmapsToThumbArrayDll(itemid, itemindex, price, imgpath, addnew, sender);
			}
		}
		
		// eyes and specials keep a second item group after the first one in the same array
		int localindex;
		if (itemid==2) {
			// An inner-eye index was fully handled above.
			if (itemindex<Const.ItemNumEyesIn) {
				return;
			}
			dp0="eye";
			keypref="key.items.list.eyes.out";
			localindex=itemindex-Const.ItemNumEyesIn;
			newnum=numEyeOutNew;
			newindex=indexEyeOutNew;
		} else if (itemid==6 && itemindex>=Const.ItemNumSp0) {
			dp0="ssp";
			keypref="key.items.list.sp1";
			localindex=itemindex-Const.ItemNumSp0;
			newnum=numSspNew;
			newindex=indexSspNew;
		} else {
			return;
		}
		boolean addnew=false;
		for (int ii=0; ii<newnum; ii++) {
			if (localindex==newindex[ii]) {
				addnew=true;
				break;
			}
		}
		int price=ItemsStatusList.get(keypref+localindex).intValue();
		String dirname;
		if (localindex<10) {
			dirname=dp0+"0000"+localindex;
		} else if (localindex<100) {
			dirname=dp0+"000"+localindex;
		} else {
			dirname=dp0+"00"+localindex;
		}
		String imgpath=Const.workDir+"hgitem_dll"+"/"+dirname+"/thumb.dll";
		if (price<=0) {
			// The result goes into the combined slot itemindex, not localindex.
			itemThumbBitmaps[itemid][itemindex]=embossBitmapDll(imgpath, addnew, sender);
		} else {
			setPricedBitmapsToThumbArrayDll(itemid, itemindex, price, imgpath, addnew, sender);
		}
	}
	
	/**
	 * Drops every thumbnail reference of one row and then the row itself, so the row must be built
	 * again before getItemThumbImage reads it. The bitmaps are only unreferenced, not recycled.
	 */
	public static void deleteItemThumbImages(int itemid, Activity sender) {
		int itemnum;
		if (itemid==0) {
			itemnum=Const.ItemNumSkin;
		} else if (itemid==1) {
			itemnum=Const.ItemNumMouth;
		} else if (itemid==2) {
			itemnum=Const.ItemNumEyesIn;
		} else if (itemid==5) {
			itemnum=Const.ItemNumScar;
		} else if (itemid==6) {
			itemnum=Const.ItemNumSp0;
		} else if (itemid==9) {
			itemnum=Const.ItemNumExpression;
		} else if (itemid==10) {
			itemnum=Const.ItemNumTeeth;
		} else {
			return;
		}
		for (int i=0; i<itemnum; i++) {
			if (itemThumbBitmaps[itemid][i]!=null) {
				itemThumbBitmaps[itemid][i]=null;
			}
		}
		if (itemid==2) {
			int eindex=Const.ItemNumEyesIn;
			for (int i=0; i<Const.ItemNumEyesOut; i++) {
				if (itemThumbBitmaps[itemid][eindex]!=null) {
					itemThumbBitmaps[itemid][eindex]=null;
				}
				eindex++;
			}
		} else if (itemid==6) {
			int eindex=Const.ItemNumSp0;
			for (int i=0; i<Const.ItemNumSp1; i++) {
				if (itemThumbBitmaps[itemid][eindex]!=null) {
					itemThumbBitmaps[itemid][eindex]=null;
				}
				eindex++;
			}
		}
		itemThumbBitmaps[itemid]=null;
	}
	
	/**
	 * Allocates a row for one item id and fills it from ItemsStatusList and the item image files.
	 * Eyes and specials fill their first group at 0..count-1 and the second group right after;
	 * e.g. with 14 inner and 20 outer eyes the row has 34 slots and outer eye 0 lands in slot 14.
	 */
	public static void initItemThumbImages(int itemid, Activity sender) {
		String keypref1="";
		int newnum=0;
		int newnum0=0;
		int newnum1=0;
		int[] newindex=null;
		int[] newindex0=null;
		int[] newindex1=null;
		String dp0;
		int itemnum;
		String keypref0;
		if (itemid==0) {
			dp0="skin";
			itemnum=Const.ItemNumSkin;
			keypref0="key.items.list.sk";
			itemThumbBitmaps[itemid]=new Bitmap[itemnum];
			newnum=numSkinNew;
			newindex=indexSkinNew;
		} else if (itemid==1) {
			dp0="mouth";
			itemnum=Const.ItemNumMouth;
			keypref0="key.items.list.mouth";
			itemThumbBitmaps[itemid]=new Bitmap[itemnum];
			newnum=numMouthNew;
			newindex=indexMouthNew;
		} else if (itemid==2) {
			dp0="eyebase";
			itemnum=Const.ItemNumEyesIn;
			keypref0="key.items.list.eyes.in";
			keypref1="key.items.list.eyes.out";
			// Combined rows are sized by the group totals set in checkItemsStatusList.
			itemThumbBitmaps[itemid]=new Bitmap[Const.ItemNumEyes];
			newnum0=numEyeInNew;
			newnum1=numEyeOutNew;
			newindex0=indexEyeInNew;
			newindex1=indexEyeOutNew;
		} else if (itemid==5) {
			dp0="scar";
			itemnum=Const.ItemNumScar;
			keypref0="key.items.list.scar";
			itemThumbBitmaps[itemid]=new Bitmap[itemnum];
			newnum=numScarNew;
			newindex=indexScarNew;
		} else if (itemid==9) {
			dp0="expression";
			itemnum=Const.ItemNumExpression;
			keypref0="key.items.list.expression";
			itemThumbBitmaps[itemid]=new Bitmap[itemnum];
			newnum=numExpressionNew;
			newindex=indexExpressionNew;
		} else if (itemid==10) {
			dp0="teeth";
			itemnum=Const.ItemNumTeeth;
			keypref0="key.items.list.teeth";
			itemThumbBitmaps[itemid]=new Bitmap[itemnum];
			newnum=numTeethNew;
			newindex=indexTeethNew;
		} else if (itemid==6) {
			dp0="sp";
			itemnum=Const.ItemNumSp0;
			keypref0="key.items.list.sp0";
			keypref1="key.items.list.sp1";
			itemThumbBitmaps[itemid]=new Bitmap[Const.ItemNumSp];
			newnum0=numSpNew;
			newnum1=numSspNew;
			newindex0=indexSpNew;
			newindex1=indexSspNew;
		} else {
			return;
		}
		Log.e("INIT THUMB IMAGE","dp0 keypref0 : "+dp0+" "+keypref0);
		
		for (int i=0; i<itemnum; i++) {
			// For the two combined rows this loop uses the first group's badge list.
			if (itemid==2 || itemid==6) {
				newnum=newnum0;
				newindex=newindex0;
			}
			boolean addnew=false;
			for (int ii=0; ii<newnum; ii++) {
				if (i==newindex[ii]) {
					addnew=true;
					break;
				}
			}
			// Each key used here must be in ItemsStatusList, so the status list has to be loaded
			// first.
			int price=ItemsStatusList.get(keypref0+i).intValue();
			String dirname;
			if (i<10) {
				dirname=dp0+"0000"+i;
			} else if (i<100) {
				dirname=dp0+"000"+i;
			} else {
				dirname=dp0+"00"+i;
			}
			String imgpath=Const.workDir+"hgitem_dll"+"/"+dirname+"/thumb.dll";
			// In this loop and the outer-eye loop, a marker value always takes the priced path,
			// since only values of 0 or less count as free.
			if (price<=0) {
				itemThumbBitmaps[itemid][i]=embossBitmapDll(imgpath, addnew, sender);
			} else {
				setPricedBitmapsToThumbArrayDll(itemid, i, price, imgpath, addnew, sender);
			}
		}
		
		if (itemid==2) {
			dp0="eye";
			itemnum=Const.ItemNumEyesOut;
			// Second-group slots start right after the inner eyes.
			int eindex=Const.ItemNumEyesIn;
			for (int i=0; i<itemnum; i++) {
				boolean addnew=false;
				for (int ii=0; ii<newnum1; ii++) {
					if (i==newindex1[ii]) {
						addnew=true;
						break;
					}
				}
				int price=ItemsStatusList.get(keypref1+i).intValue();
				String dirname;
				if (i<10) {
					dirname=dp0+"0000"+i;
				} else if (i<100) {
					dirname=dp0+"000"+i;
				} else {
					dirname=dp0+"00"+i;
				}
				String imgpath=Const.workDir+"hgitem_dll"+"/"+dirname+"/thumb.dll";
				if (price<=0) {
					itemThumbBitmaps[itemid][eindex]=embossBitmapDll(imgpath, addnew, sender);
				} else {
					setPricedBitmapsToThumbArrayDll(itemid, eindex, price, imgpath, addnew, sender);
				}
				eindex++;
			}
		} else if (itemid==6) {
			dp0="ssp";
			itemnum=Const.ItemNumSp1;
			// Second-group slots start right after the sp items.
			int eindex=Const.ItemNumSp0;
			for (int i=0; i<itemnum; i++) {
				boolean addnew=false;
				for (int ii=0; ii<newnum1; ii++) {
					if (i==newindex1[ii]) {
						addnew=true;
						break;
					}
				}
				int price=ItemsStatusList.get(keypref1+i).intValue();
				String dirname;
				if (i<10) {
					dirname=dp0+"0000"+i;
				} else if (i<100) {
					dirname=dp0+"000"+i;
				} else {
					dirname=dp0+"00"+i;
				}
				String imgpath=Const.workDir+"hgitem_dll"+"/"+dirname+"/thumb.dll";
				// items tied to another app are unlocked when that app is installed
				boolean unlocked;
				// A marker value shows as unlocked only while the matching app flag from the
				// installation scan is set; otherwise the thumbnail carries that app's icon.
				if (price<=0) {
					unlocked=true;
				} else if (price==9999998) {
					unlocked=AppInstalledAlienAvatari;
				} else if (price==9999997) {
					unlocked=AppInstalledVampireBoothi;
				} else if (price==9999995) {
					unlocked=AppInstalledZombieBoothi;
				} else if (price==9999996) {
					unlocked=AppInstalledZB2;
				} else {
					unlocked=false;
				}
				if (unlocked) {
					itemThumbBitmaps[itemid][eindex]=embossBitmapDll(imgpath, addnew, sender);
				} else {
					setPricedBitmapsToThumbArrayDll(itemid, eindex, price, imgpath, addnew, sender);
				}
				eindex++;
			}
		}
	}
	
	/**
	 * Builds a marked thumbnail and stores it in itemThumbBitmaps: coin prices get a number label
	 * in the top-left corner, and every priced item gets a coin or app icon in the top-right.
	 * embossBitmapDll must return a bitmap for imgpath here, since its size is read at once.
	 */
	private static void setPricedBitmapsToThumbArrayDll(int itemid, int index, int price, String imgpath, boolean addnew, Activity sender) {
		Bitmap bmp0=embossBitmapDll(imgpath, addnew, sender);
		int w0=bmp0.getWidth();
		int h0=bmp0.getHeight();
		// coin prices get a number label; app markers start at 9999995
		if (price<9999995) {
			// The price base is decoded once and then reused from ImageCache under this key.
			Bitmap bmp1=getCachedBitmap(R.drawable.bg_price, "imagacache.key.price.num.base", false, sender);
			int w1=bmp1.getWidth();
			int h1=bmp1.getHeight();
			Bitmap bmp2=getNumberBitmap(price);
			int w2=bmp2.getWidth();
			int h2=bmp2.getHeight();
			// The label is as tall as the price base and keeps the digits' aspect ratio, centred
			// horizontally; e.g. a 100x40 base and 52x30 digits give a 69x40 label at x 15.
			int hei=(int)(1.0f*h1);
			int wid=(int)((float)hei*w2/h2);
			int offx=(int)(0.5f*(w1-wid));
			int offy=(int)(0.5f*(h1-hei));
			// Blending writes into a copy so the source pixels being read stay unchanged.
			Bitmap bmp3=bmp1.copy(Bitmap.Config.ARGB_8888, true);
			blendItemThumbBmps(bmp3, bmp1, bmp2, w1, h1, w2, h2, offx, offy, wid, hei, true);
			bmp1=bmp3;
			w1=bmp1.getWidth();
			h1=bmp1.getHeight();
			// The labelled base is then drawn at 7% of the thumb's size from the top-left corner,
			// 25% of the thumb's width tall; on a 120x120 thumb it is 30 px tall at (8, 8).
			hei=(int)(w0*0.25f);
			wid=(int)((float)hei*w1/h1);
			offx=(int)(0.07f*w0);
			offy=(int)(0.07f*h0);
			bmp2=bmp0.copy(Bitmap.Config.ARGB_8888, true);
			blendItemThumbBmps(bmp2, bmp0, bmp1, w0, h0, w1, h1, offx, offy, wid, hei, false);
			bmp0=bmp2;
		}
		// The icon names the unlocking app for marker values and shows a coin for real prices.
		Bitmap bmp1;
		if (price==9999998) {
			bmp1=getCachedBitmap(R.drawable.icon_aa_round, "imagacache.key.price.aa.icon", false, sender);
		} else if (price==9999995) {
			bmp1=getCachedBitmap(R.drawable.icon_zb_round, "imagacache.key.price.zb.icon", false, sender);
		} else if (price==9999997) {
			bmp1=getCachedBitmap(R.drawable.icon_vb, "imagacache.key.price.vb.icon", false, sender);
		} else if (price==9999996) {
			bmp1=getCachedBitmap(R.drawable.icon_zb, "imagecache.key.price.zb2.icon", false, sender);
		} else {
			bmp1=getCachedBitmap(R.drawable.icon_coin, "imagecache.key.price.coin.icon", false, sender);
		}
		// The icon covers 40% of each side in the top-right corner, e.g. 48x48 at (72, 0) on a
		// 120x120 thumb.
		int wid=(int)(w0*0.4f);
		int hei=(int)(h0*0.4f);
		int offx=w0-wid;
		int offy=0;
		int w1=bmp1.getWidth();
		int h1=bmp1.getHeight();
		Bitmap bmp2=bmp0.copy(Bitmap.Config.ARGB_8888, true);
		blendItemThumbBmps(bmp2, bmp0, bmp1, w0, h0, w1, h1, offx, offy, wid, hei, true);
		itemThumbBitmaps[itemid][index]=bmp2;
	}
	
	/**
	 * Loads an item image and returns null when the file is absent. The bytes from Tools.decodeDll
	 * are decoded and copied into a mutable ARGB_8888 bitmap so pixels can be written, then the
	 * new badge is added when addnew is set.
	 */
	private static Bitmap embossBitmapDll(String dllname, boolean addnew, Activity sender) {
		if (!new File(dllname).exists()) {
			return null;
		}
		byte[] data=Tools.decodeDll(dllname);
		Bitmap ibmp=BitmapFactory.decodeByteArray(data, 0, data.length);
		ibmp.getWidth();
		ibmp.getHeight();
		Bitmap obmp=ibmp.copy(Bitmap.Config.ARGB_8888, true);
		if (addnew) {
			int w0=obmp.getWidth();
			int h0=obmp.getHeight();
			// A second copy is the unchanged source for blending, since the blend writes into
			// obmp.
			Bitmap bmp0=obmp.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap bmp1=getCachedBitmap(R.drawable.item_new, "imagacache.key.price.new.icon", false, sender);
			int w1=bmp1.getWidth();
			int h1=bmp1.getHeight();
			// The badge is scaled to 90% of the thumb width, centred, and ends 3 px above the
			// bottom; e.g. a 100x40 badge on a 120x120 thumb becomes 108x43 at (6, 73).
			float rat=(float)w0/w1*0.9f;
			float wm=w1*rat;
			float hm=h1*rat;
			float xm=0.5f*(w0-wm);
			float ym=h0-hm-3.0f;
			blendItemThumbBmps(obmp, bmp0, bmp1, w0, h0, w1, h1, (int)xm, (int)ym, (int)wm, (int)hm, false);
		}
		return obmp;
	}
	
	// draws bmp1 scaled to wid x hei at (offx, offy) over bmp0 into bmp2
	private static void blendItemThumbBmps(Bitmap bmp2, Bitmap bmp0, Bitmap bmp1, int w0, int h0, int w1, int h1, int offx, int offy, int wid, int hei, boolean blenda) {
		// Scaling is nearest-neighbour: each destination pixel samples the source at its offset
		// times w1/wid or h1/hei, clamped to the last column or row.
		float ratw=(float)w1/wid;
		float rath=(float)h1/hei;
		for (int jj=0; jj<hei; jj++) {
			int sj=(int)(jj*rath);
			if (sj>=h1) {
				sj=h1-1;
			}
			int dj=offy+jj;
			// Rows and columns outside the destination bitmap are skipped, so an overlay hanging
			// off an edge is clipped.
			if (dj<0 || dj>=h0) {
				continue;
			}
			for (int ii=0; ii<wid; ii++) {
				int si=(int)(ii*ratw);
				if (si>=w1) {
					si=w1-1;
				}
				int di=offx+ii;
				if (di<0 || di>=w0) {
					continue;
				}
				// Callers pass bmp2 as a copy of bmp0, so reading bmp0 here is not affected by the
				// writes to bmp2.
				int data0=bmp0.getPixel(di, dj);
				int data1=bmp1.getPixel(si, sj);
				int a0=(data0>>24)&0xff;
				int r0=(data0>>16)&0xff;
				int g0=(data0>>8)&0xff;
				int b0=data0&0xff;
				int a1=(data1>>24)&0xff;
				int r1=(data1>>16)&0xff;
				int g1=(data1>>8)&0xff;
				int b1=data1&0xff;
				int r;
				int g;
				int b;
				int a;
				// A transparent source pixel keeps the destination, an opaque one replaces it, and
				// anything between mixes by source alpha with >>8 in place of division by 255.
				// Example: a1 128 and red 255 over black give red (255*128)>>8 = 127.
				if (a1==0) {
					r=r0;
					g=g0;
					b=b0;
					a=a0;
				} else if (a1==255) {
					r=r1;
					g=g1;
					b=b1;
					a=a1;
				} else {
					// With blenda the result alpha mixes both alphas, e.g. a0 255 and a1 128 give
					// (127*255+128*128)>>8 = 190; without it the source alpha is taken as is.
					if (blenda) {
						a=((255-a1)*a0+a1*a1)>>8;
					} else {
						a=a1;
					}
					r=((255-a1)*r0+r1*a1)>>8;
					g=((255-a1)*g0+g1*a1)>>8;
					b=((255-a1)*b0+b1*a1)>>8;
				}
				// Each mixed channel stays within 0..255 because its two weights total 255 before
				// the shift.
				bmp2.setPixel(di, dj, (a<<24)+(r<<16)+(g<<8)+b);
			}
		}
	}
	
	/**
	 * Compares today's date as yyyyMMdd with the stored one; dateUpdated is true only when a
	 * stored date exists and differs. The first run stores the date but leaves dateUpdated false.
	 */
	public static void checkDate(Activity sender) {
		// The format follows the default locale and time zone, so the day changes at local
		// midnight.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		String dateString=sdf.format(new Date());
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.date.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.date")) {
			String prevdate=prefs.getString("key.date","nothing");
			if (prevdate.equalsIgnoreCase(dateString)) {
				dateUpdated=false;
			} else {
				dateUpdated=true;
				updateDate(dateString, sender);
			}
		} else {
			dateUpdated=false;
			updateDate(dateString, sender);
		}
	}
	
	public static void updateDate(String datestr, Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.date.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putString("key.date",datestr);
		eprefs.commit();
	}
	
	/**
	 * First run: sets the startup and instruction flags and saves the current time. Later runs
	 * clear those flags and load the saved time, which stays as it is until updateTimeStamp writes
	 * previousTimeMillis.
	 */
	public static void checkTimeStamp(Activity sender) {
		long curtime=System.currentTimeMillis();
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.timestamp.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.prev.time.stamp")) {
			startupAtFirst=false;
			startupInstructionCoin=false;
			startupInstructionVirus=false;
			previousTimeMillis=prefs.getLong("key.prev.time.stamp",curtime);
			justAfterInstallation=false;
		} else {
			startupAtFirst=true;
			startupInstructionCoin=true;
			startupInstructionVirus=true;
			previousTimeMillis=curtime;
			updateTimeStamp(sender);
			justAfterInstallation=true;
		}
	}
	
	/**
	 * Stores previousTimeMillis as it currently stands; callers set that field first.
	 */
	public static void updateTimeStamp(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.timestamp.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putLong("key.prev.time.stamp",previousTimeMillis);
		eprefs.commit();
	}
	
	/**
	 * Loads the saved spirit timestamp, or saves the current time on first use.
	 */
	public static void checkVirusTimeStamp(Activity sender) {
		long curtime=System.currentTimeMillis();
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.virus.time.stamp.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.prev.virus.time.stamp")) {
			previousVirusTimeMillis=prefs.getLong("key.prev.virus.time.stamp",curtime);
		} else {
			previousVirusTimeMillis=curtime;
			updateVirusTimeStamp(sender);
		}
	}
	
	public static void updateVirusTimeStamp(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.virus.time.stamp.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putLong("key.prev.virus.time.stamp",previousVirusTimeMillis);
		eprefs.commit();
	}
	
	/**
	 * Loads the recorded count for each consumable id, treating a missing key as 0; creating the
	 * table here is what addVolatilePurchaseHistory needs before it runs.
	 */
	public static void checkVolatilePurchaseHistory(Activity sender) {
		if (VolatilePurchaseHistoryTable==null) {
			VolatilePurchaseHistoryTable=new Hashtable<String,Integer>();
		}
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.volatile.purchase.history.plist", Activity.MODE_PRIVATE);
		for (String key : VolatileItemIDs) {
			int value=prefs.contains(key) ? prefs.getInt(key,0) : 0;
			VolatilePurchaseHistoryTable.put(key, value);
		}
	}
	
	/**
	 * Adds addnum to the stored count, read from preferences rather than the table, and writes the
	 * sum to both; e.g. a stored 1 plus 2 gives 3.
	 */
	public static void addVolatilePurchaseHistory(String itemid, int addnum, Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.volatile.purchase.history.plist", Activity.MODE_PRIVATE);
		int value=prefs.contains(itemid) ? prefs.getInt(itemid,0) : 0;
		value+=addnum;
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.volatile.purchase.history.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putInt(itemid,value);
		eprefs.commit();
		VolatilePurchaseHistoryTable.put(itemid, value);
	}
	
	// grants consumable purchases recorded by the store but missing from the local history
	public static void checkShortageOfVolativeItems(Activity sender) {
		// VolatilePurchaseDatabaseTable and VolatilePurchaseHistoryTable must both be loaded
		// before this runs.
		String[] keys=VolatileItemIDs;
		int[] dbNums=new int[keys.length];
		int[] appNums=new int[keys.length];
		// Ids match case-insensitively and counts for the same id are summed; ids not in
		// VolatileItemIDs are ignored.
		for (String key : VolatilePurchaseDatabaseTable.keySet()) {
			for (int i=0; i<keys.length; i++) {
				if (key.equalsIgnoreCase(keys[i])) {
					dbNums[i]+=VolatilePurchaseDatabaseTable.get(key).intValue();
					break;
				}
			}
		}
		for (int i=0; i<keys.length; i++) {
			appNums[i]=VolatilePurchaseHistoryTable.containsKey(keys[i]) ? VolatilePurchaseHistoryTable.get(keys[i]).intValue() : 0;
		}
		for (int i=0; i<keys.length; i++) {
			Log.e("check shortage volatile", keys[i]+" : "+dbNums[i]+" vs "+appNums[i]);
			// Example: 3 recorded purchases of coins_5500pm against 1 recorded grant leave a
			// shortage of 2, which adds 11000 coins and records 2 more grants.
			if (dbNums[i]>appNums[i]) {
				VolatileItemShotages[i]=dbNums[i]-appNums[i];
			} else {
				VolatileItemShotages[i]=0;
			}
		}
		int spiritsadded=0;
		int coinsadded=0;
		for (int i=0; i<keys.length; i++) {
			if (VolatileItemShotages[i]>0) {
				int addAmount=VolatileItemQuantities[i]*VolatileItemShotages[i];
				// Indices 0 to 3 are coin packs, 4 and 5 spirit packs.
				if (i<=VolatileCoinIndexLast) {
					Coins+=addAmount;
					coinsadded+=addAmount;
				} else {
					Virus+=addAmount;
					spiritsadded+=addAmount;
				}
				// Balances are saved before the history for each product with a shortage, so a
				// grant is stored before it is marked done.
				updateBilledItemsState(sender);
				addVolatilePurchaseHistory(keys[i], VolatileItemShotages[i], sender);
			}
		}
		// sender must be the AppMain activity; it receives the added totals, 0 and 0 when nothing
		// was missing.
		AppMain appmain=(AppMain)sender;
		appmain.volatileFixResult(coinsadded, spiritsadded);
	}
	
	/**
	 * Loads the initialized flag, false when absent.
	 */
	public static void checkGPIAPinitialized(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.GPIAPinitialized.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.gpiap.initialized")) {
			GPIAP_INITIALIZED=prefs.getBoolean("key.gpiap.initialized",false);
		} else {
			GPIAP_INITIALIZED=false;
		}
	}
	
	/**
	 * Sets and saves the initialized flag; nothing here clears it afterwards.
	 */
	public static void markGPIAPinitialized(Activity sender) {
			
		GPIAP_INITIALIZED=true;
			
			SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.GPIAPinitialized.plist", Activity.MODE_PRIVATE).edit();
			
			eprefs.putBoolean("key.gpiap.initialized",GPIAP_INITIALIZED);
			eprefs.commit();
	}
	
	/**
	 * Loads the paid flag, false when absent.
	 */
	public static void checkGPIAPpayed(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.GPIAPpayed.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.gpiap.payed")) {
			GPIAP_PAYED=prefs.getBoolean("key.gpiap.payed",false);
		} else {
			GPIAP_PAYED=false;
		}
	}
	
	/**
	 * Returns true only when the paid flag was not yet set, so a caller can grant a one-time
	 * bonus; the flag is saved as true either way.
	 */
	public static boolean markGPIAPpayed(Activity sender) {
		boolean addbonus=false;
		
		if (!GPIAP_PAYED) {
			addbonus=true;
		}
		
		GPIAP_PAYED=true;
			
			SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.GPIAPpayed.plist", Activity.MODE_PRIVATE).edit();
			
			eprefs.putBoolean("key.gpiap.payed",GPIAP_PAYED);
			eprefs.commit();
			
			return addbonus;
	}
	
	/**
	 * Loads the spirit and coin balances; a new install starts with 3 spirits, no infinite spirits
	 * and 500 coins, saved right away.
	 */
	public static void checkBilledItemsState(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.BilledItemsState.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.billed.item.virus")) {
			Virus=prefs.getInt("key.billed.item.virus",3);
			VirusInfinite=prefs.getBoolean("key.billed.item.virus.infinite",false);
			Coins=prefs.getInt("key.billed.item.coins",500);
		} else {
			Virus=3;
			VirusInfinite=false;
			Coins=500;
			updateBilledItemsState(sender);
		}
		Log.e("CHECK BILLED ITEMS STATE","Virus Infinite = "+VirusInfinite);
	}
	
	/**
	 * Saves the current spirit count, infinite flag and coin count together; every method here
	 * that changes a balance calls it afterwards.
	 */
	public static void updateBilledItemsState(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.BilledItemsState.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putInt("key.billed.item.virus",Virus);
		eprefs.putBoolean("key.billed.item.virus.infinite",VirusInfinite);
		eprefs.putInt("key.billed.item.coins",Coins);
		eprefs.commit();
	}
	
	public static void purchaseComplete(String itemId, Activity sender) {
	}
	
	public static void googlePlayBuyCoins(int coinid, Activity sender) {
	}
	
	public static void googlePlayBuyVirus(Activity sender) {
	}
	
	
	public static ImageView infoBg = null;
	public static RelativeLayout GPIAPview = null;
	public static ImageView GPIAPbg = null;
	public static RelativeLayout GPIAPtopbar = null;
	public static ImageView GPIAPtopbarBg = null;
	public static Button GPIAPbackBtn = null;
	public static TextView GPIAPtitle = null;
	public static RelativeLayout GPIAPcoinSumBase = null;
	public static ImageView GPIAPcoinSumBg = null;
	public static ImageView GPIAPcoinIcon = null;
	public static TextView GPIAPcoinSumText = null;
	
	/**
	 * Four rows of views for the product list; releaseGPIAP walks exactly these four.
	 */
	public static RelativeLayout[] GPIAPlistItem={null,null,null,null};
	public static ImageView[] GPIAPlistItemBg={null,null,null,null};
	public static TextView[] GPIAPlistItemName={null,null,null,null};
	public static Button[] GPIAPlistItemBtn={null,null,null,null};
	public static ImageView[] GPIAPlistItemBtnRed={null,null,null,null};
	public static ImageView[] GPIAPlistItemIcon={null,null,null,null};
	public static ImageView[] GPIAPlistItemNoAd={null,null,null,null};
	
	public static boolean GPIAP_INITIALIZED=false;
	public static boolean GPIAP_PurchaseEffective=false;
	
	public static Set<String> mOwnedItems=new HashSet<String>();
	
	/**
	 * Detaches the purchase screen's images and button backgrounds, including all four product
	 * rows, and drops the cached no-ad label.
	 */
	public static void releaseGPIAP() {
		if (GPIAPbg != null) {
			GPIAPbg.setImageResource(0);
		}
		if (GPIAPtopbarBg != null) {
			GPIAPtopbarBg.setImageResource(0);
		}
		if (GPIAPbackBtn != null) {
			GPIAPbackBtn.setBackgroundResource(0);
		}
		if (GPIAPcoinSumBg != null) {
			GPIAPcoinSumBg.setImageResource(0);
		}
		if (GPIAPcoinIcon != null) {
			GPIAPcoinIcon.setImageResource(0);
		}
		int i=0;
		for (i=0; i<4; i++) {
			if (GPIAPlistItemBg[i] != null) {
				GPIAPlistItemBg[i].setImageResource(0);
			}
			if (GPIAPlistItemBtn[i] != null) {
				GPIAPlistItemBtn[i].setBackgroundResource(0);
			}
			if (GPIAPlistItemBtnRed[i] != null) {
				GPIAPlistItemBtnRed[i].setImageResource(0);
			}
			if (GPIAPlistItemIcon[i] != null) {
				GPIAPlistItemIcon[i].setImageResource(0);
			}
			if (GPIAPlistItemNoAd[i] != null) {
				GPIAPlistItemNoAd[i].setBackgroundResource(0);
				GPIAPlistItemNoAd[i].setImageBitmap(null);
			}
			ImageCache.deleteImage("imagecache.key.no.ad.txt");
		}
		
	}
	
	public static RelativeLayout infoTopbar = null;
	public static ImageView infoTopbarBg = null;
	public static ImageView infoTopbarLogo = null;
	public static Button infoBackBtn = null;
	public static ImageButton infoFacebookBtn = null;
	public static ImageView infoFacebookRed = null;
	public static ImageButton infoTwitterBtn = null;
	public static ImageView infoTwitterRed = null;
	

	public static RelativeLayout infoCreditsBase = null;
	public static TextView infoAlsoBy = null;
	
	public static RelativeLayout infoZBBasei = null;
	public static ImageView infoZBBgi = null;
	public static ImageView infoZBBtni = null;
	public static ImageView infoZBOverlayi = null;
	
	public static RelativeLayout infoAABasei = null;
	public static ImageView infoAABgi = null;
	public static ImageView infoAABtni = null;
	public static ImageView infoAAOverlayi = null;
	
	public static RelativeLayout infoVBBasei = null;
	public static ImageView infoVBBgi = null;
	public static ImageView infoVBBtni = null;
	public static ImageView infoVBOverlayi = null;
	
	public static RelativeLayout infoZB2Base = null;
	public static ImageView infoZB2Bg = null;
	public static ImageView infoZB2Btn = null;
	public static ImageView infoZB2Overlay = null;
	
	/**
	 * Detaches the info screen's images and button backgrounds, and empties the credits text.
	 */
	public static void releaseInfo() {
		if (infoBg != null) {
			infoBg.setImageResource(0);
		}
		if (infoTopbarBg != null) {
			infoTopbarBg.setImageResource(0);
		}
		if (infoTopbarLogo != null) {
			infoTopbarLogo.setImageResource(0);
		}
		if (infoBackBtn != null) {
			infoBackBtn.setBackgroundResource(0);
		}
		if (infoFacebookBtn != null) {
			infoFacebookBtn.setBackgroundResource(0);
			infoFacebookBtn.setImageResource(0);
		}
		if (infoFacebookRed != null) {
			infoFacebookRed.setImageResource(0);
		}
		if (infoTwitterBtn != null) {
			infoTwitterBtn.setBackgroundResource(0);
			infoTwitterBtn.setImageResource(0);
		}
		if (infoTwitterRed != null) {
			infoTwitterRed.setImageResource(0);
		}
		if (infoAlsoBy != null) {
			infoAlsoBy.setText("");
		}
		if (infoZBBgi != null) {
			infoZBBgi.setImageResource(0);
		}
		if (infoZBBtni != null) {
			infoZBBtni.setBackgroundResource(0);
			infoZBBtni.setImageResource(0);
		}
		if (infoZBOverlayi != null) {
			infoZBOverlayi.setImageResource(0);
		}
		if (infoAABgi != null) {
			infoAABgi.setImageResource(0);
		}
		if (infoAABtni != null) {
			infoAABtni.setBackgroundResource(0);
			infoAABtni.setImageResource(0);
		}
		if (infoAAOverlayi != null) {
			infoAAOverlayi.setImageResource(0);
		}
		if (infoVBBgi != null) {
			infoVBBgi.setImageResource(0);
		}
		if (infoVBBtni != null) {
			infoVBBtni.setBackgroundResource(0);
			infoVBBtni.setImageResource(0);
		}
		if (infoVBOverlayi != null) {
			infoVBOverlayi.setImageResource(0);
		}
		if (infoZB2Bg != null) {
			infoZB2Bg.setImageResource(0);
		}
		if (infoZB2Btn != null) {
			infoZB2Btn.setBackgroundResource(0);
			infoZB2Btn.setImageResource(0);
		}
		if (infoZB2Overlay != null) {
			infoZB2Overlay.setImageResource(0);
		}
	}
	
	public static Bitmap capturedBitmap=null;
	public static String capturedBitmapName=null;
	
	public static int InstallationState = 0;
	
	public static boolean newUserOrOldVersionUser = false;
	
	/**
	 * Single-finger move: the displacement from start to end point, e.g. (10, 20) to (15, 12)
	 * gives (5, -8).
	 */
	public static void moveValueAtMoveS (float[] sp, float[] ep, float[] movvalue) {
		moveValueAtMoveS(sp[0],sp[1],ep[0],ep[1],movvalue);
	}
	
	public static void moveValueAtMoveS (float sx, float sy, float ex, float ey, float[] movvalue) {
		movvalue[0]=ex-sx;
		movvalue[1]=ey-sy;
	}
	
	public static void moveValueAtMoveD (float[] sp0, float[] sp1, float[] ep0, float[] ep1, float[] movvalue) {
		moveValueAtMoveD(sp0[0],sp0[1],sp1[0],sp1[1],ep0[0],ep0[1],ep1[0],ep1[1],movvalue);
	}
	
	
	/**
	 * Two-finger move: the average of both fingers' displacements, e.g. moves of (4, 0) and (0, 6)
	 * give (2, 3).
	 */
	public static void moveValueAtMoveD (float sx0, float sy0, float sx1, float sy1, float ex0, float ey0, float ex1, float ey1, float[] movvalue) {
		float dx=0.0f;
		float dy=0.0f;
		
		dx=ex0-sx0;
		dy=ey0-sy0;
		dx+=ex1-sx1;
		dy+=ey1-sy1;
		
		movvalue[0]=0.5f*dx;
		movvalue[1]=0.5f*dy;
	}
	
	public static float zoomValueAtMove (float[] sp0, float[] sp1, float[] ep0, float[] ep1) {
		return zoomValueAtMove (sp0[0],sp0[1],sp1[0],sp1[1],ep0[0],ep0[1],ep1[0],ep1[1]);
	}
	
	/**
	 * Ratio of the finger distance after the move to before, e.g. 100 px growing to 150 gives 1.5;
	 * returns 1 when the start distance is below 1e-4, so no division by zero occurs.
	 */
	public static float zoomValueAtMove (float sx0, float sy0, float sx1, float sy1, float ex0, float ey0, float ex1, float ey1) {
		float lx0=sx1-sx0;
		float ly0=sy1-sy0;
		float lx1=ex1-ex0;
		float ly1=ey1-ey0;
		float len0=(float)Math.sqrt((double)(lx0*lx0+ly0*ly0));
		float len1=(float)Math.sqrt((double)(lx1*lx1+ly1*ly1));
		return ((len0 < 1.e-4) ? 1.0f:len1/len0);
	}
	
	public static float angleBetweenLinesInRadians(float[] a, float[] b, float[] c, float[] d) {
		return angleBetweenLinesInRadians(a[0],a[1],b[0],b[1],c[0],c[1],d[0],d[1]);
	}
	
	/**
	 * Signed angle from line ab to line cd from the cross product: sin = -cross/(|u||v|), clamped
	 * against rounding, then asin, so the result lies in -π/2..π/2. Example: u (1, 0) and v (0, 1)
	 * give cross 1 and -π/2. A zero-length line gives 0/0 and so NaN.
	 */
	public static float angleBetweenLinesInRadians(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
		double u1 = (double)(bx-ax); //ux
        double u2 = (double)(by-ay); //uy
        double v1 = (double)(dx-cx); //vx
        double v2 = (double)(dy-cy); //vy
        
        double xprod = u1*v2 - u2*v1;  
        double sinval = -xprod / Math.sqrt((u1*u1+u2*u2)*(v1*v1+v2*v2));
        if (sinval < -1.0) sinval = -1.0;
        else if (sinval > 1.0) sinval = 1.0;
        return (float)Math.asin(sinval);
        
	}
	
	/**
	 * Android's Matrix value array is row-major, so m00, m01 and m20 form the first row and m10,
	 * m11 and m21 the second; m20 and m21 are the x and y translations and the last row is 0, 0,
	 * 1.
	 */
	public static void setMatrix(Matrix m, float m00, float m01, float m10, float m11, float m20, float m21) {
		float[] matval={m00,m01,m20,m10,m11,m21,0.0f,0.0f,1.0f};
		m.setValues(matval);
	}
	/**
	 * Computes dst = m1 × m0 on row-major values, which applies m0 first and m1 second to a point.
	 * All inputs are read before dst is written, so dst may be m0 or m1.
	 */
	public static void multMatrix(Matrix dst, Matrix m1, Matrix m0) {
		float[] dstval=new float[9];
		float[] mval1=new float[9];
		float[] mval0=new float[9];
		m0.getValues(mval0);
		m1.getValues(mval1);
		
		int daddr=0;
		int j;
		int i;
		int k;
		for (j=0; j<3; j++) {
			for (i=0; i<3; i++) {
				dstval[daddr]=0.0f;
				for (k=0; k<3; k++) {
					dstval[daddr]+=mval1[j*3+k]*mval0[k*3+i];
				}
				daddr++;
			}
		}
		dst.setValues(dstval);
	}
	
	/**
	 * Resets the installed and newly-installed flags, then scans the package list for four related
	 * packages. A package counts as new only the first time markInstallationOfPackage sees it, so
	 * AppNewInstallationCount counts first sightings.
	 */
	public static void checkInstallations(Activity sender) {
		AppInstalledAlienAvatari=false;
		AppInstalledHauntedBoothi=false;
		AppInstalledHauntedBoothFreei=false;
		AppInstalledZombieBoothi=false;
		AppInstalledVampireBoothi=false;
		AppInstalledZB2=false;
		AppNewInstallationCount=0;
		NewInstalledAAi=false;
		NewInstalledZBi=false;
		NewInstalledVBi=false;
		NewInstalledZB2=false;
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
		List<PackageInfo> lst=sender.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i=0; i<lst.size(); i++) {
			String pkgname=lst.get(i).packageName;
			if (pkgname.equals("com.velvavan.PhotoAvatarAU")) {
				AppInstalledAlienAvatari=true;
				if (markInstallationOfPackage(pkgname, sender)) {
					AppNewInstallationCount++;
					NewInstalledAAi=true;
				}
			}
			if (pkgname.equals("com.velvavan.ZombieBooth")) {
				AppInstalledZombieBoothi=true;
				if (markInstallationOfPackage(pkgname, sender)) {
					AppNewInstallationCount++;
					NewInstalledZBi=true;
				}
			}
			if (pkgname.equals("com.velvavan.VampireBooth")) {
				AppInstalledVampireBoothi=true;
				if (markInstallationOfPackage(pkgname, sender)) {
					AppNewInstallationCount++;
					NewInstalledVBi=true;
				}
			}
			if (pkgname.equals("com.tyffon.ZombieBooth2")) {
				AppInstalledZB2=true;
				if (markInstallationOfPackage(pkgname, sender)) {
					AppNewInstallationCount++;
					NewInstalledZB2=true;
				}
			}
		}
	}
	
	/**
	 * Same scan as checkInstallations without touching the first-seen marks or the new-install
	 * flags, so it can run any number of times.
	 */
	public static void checkInstallationsNoCount(Activity sender) {
		AppInstalledAlienAvatari=false;
		AppInstalledHauntedBoothi=false;
		AppInstalledHauntedBoothFreei=false;
		AppInstalledZombieBoothi=false;
		AppInstalledVampireBoothi=false;
		AppInstalledZB2=false;
		List<PackageInfo> lst=sender.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i=0; i<lst.size(); i++) {
			String pkgname=lst.get(i).packageName;
			if (pkgname.equals("com.velvavan.PhotoAvatarAU")) {
				AppInstalledAlienAvatari=true;
			}
			if (pkgname.equals("com.velvavan.ZombieBooth")) {
				AppInstalledZombieBoothi=true;
			}
			if (pkgname.equals("com.velvavan.VampireBooth")) {
				AppInstalledVampireBoothi=true;
			}
			if (pkgname.equals("com.tyffon.ZombieBooth2")) {
				AppInstalledZB2=true;
			}
		}
	}
	
	/**
	 * Returns true when a package with exactly this name is in the installed list.
	 */
	public static boolean checkInstallationOfPackage(String packagename, Activity sender) {
		List<PackageInfo> lst=sender.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i=0; i<lst.size(); i++) {
			if (lst.get(i).packageName.equals(packagename)) {
				return true;
			}
		}
		return false;
	}
	
	// returns true only the first time the package is seen
	public static boolean markInstallationOfPackage(String packagename, Activity sender) {
		boolean newlyMarked=false;
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.allinstall.plist", Activity.MODE_PRIVATE);
		// The mark is never removed here, so the same package name is new at most once, even after
		// a reinstall.
		if (!prefs.contains(packagename)) {
			SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.allinstall.plist", Activity.MODE_PRIVATE).edit();
			eprefs.putInt(packagename,1);
			eprefs.commit();
			newlyMarked=true;
		}
		return newlyMarked;
	}
	
	/**
	 * Reports whether the package was ever marked, without marking it.
	 */
	public static boolean checkMarkedInstallationOfPackage(String packagename, Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.allinstall.plist", Activity.MODE_PRIVATE);
		return prefs.contains(packagename);
	}
	
	/**
	 * Sets and saves the install bonus flags for three of the related apps when checkInstallations
	 * found them new, and returns true when any of the three were new. Because checkInstallations
	 * marks packages as seen, a second call returns false.
	 */
	public static boolean processInstallationBonus(Activity sender) {
		boolean bonusGiven=false;
		checkInstallations(sender);
		checkInstallBonusStateApp01(sender);
		checkInstallBonusStateApp11(sender);
		checkInstallBonusStateApp21(sender);
		// A new install only turns a bonus flag on; flags already loaded as true stay true.
		if (NewInstalledAAi) {
			installBonusStateApp01i=true;
		}
		if (NewInstalledZBi) {
			installBonusStateApp11i=true;
		}
		if (NewInstalledVBi) {
			installBonusStateApp21i=true;
		}
		updateInstallBonusStateApp01(sender);
		updateInstallBonusStateApp11(sender);
		updateInstallBonusStateApp21(sender);
		if (NewInstalledAAi || NewInstalledZBi || NewInstalledVBi) {
			// Balances are saved only when a bonus was granted, and the three new-install flags
			// are then cleared.
			updateBilledItemsState(sender);
			NewInstalledAAi=false;
			NewInstalledZBi=false;
			NewInstalledVBi=false;
			bonusGiven=true;
		}
		return bonusGiven;
	}
	
	/**
	 * Loads whether the coin consumption prompt was confirmed, false when absent.
	 */
	public static void checkCoinConsumptionConfirmed(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.confirm.coin.consumption.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.confirmed.con.consumption")) {
			coinConsumptionConfirmed=prefs.getBoolean("key.confirmed.con.consumption",false);
		} else {
			coinConsumptionConfirmed=false;
		}
	}
	
	/**
	 * Sets and saves the confirmed flag; nothing here clears it.
	 */
	public static void markCoinConsumptionConfirmed(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.confirm.coin.consumption.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.confirmed.con.consumption",true);
		coinConsumptionConfirmed=true;
		eprefs.commit();
	}
	
	/**
	 * Loads the main present's hourly and daily flags into index 0 and 1, each false when its key
	 * is absent.
	 */
	public static void checkTimeBonusStateMain(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.main.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.bonus.hourly")) {
			timeBonusStateMain[0]=prefs.getBoolean("key.bonus.hourly",false);
		} else {
			timeBonusStateMain[0]=false;
		}
		
		if (prefs.contains("key.bonus.daily")) {
			timeBonusStateMain[1]=prefs.getBoolean("key.bonus.daily",false);
		} else {
			timeBonusStateMain[1]=false;
		}
	}
	
	/**
	 * Saves both main present flags together.
	 */
	public static void updateTimeBonusStateMain(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.main.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.bonus.hourly",timeBonusStateMain[0]);
		eprefs.putBoolean("key.bonus.daily",timeBonusStateMain[1]);
		eprefs.commit();
	}
	
	/**
	 * Same as checkTimeBonusStateMain for the first app's present file, with the loaded values
	 * logged.
	 */
	public static void checkTimeBonusStateApp00(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app00.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.bonus.hourly")) {
			timeBonusStateApp00i[0]=prefs.getBoolean("key.bonus.hourly",false);
		} else {
			timeBonusStateApp00i[0]=false;
		}
		
		if (prefs.contains("key.bonus.daily")) {
			timeBonusStateApp00i[1]=prefs.getBoolean("key.bonus.daily",false);
		} else {
			timeBonusStateApp00i[1]=false;
		}
		Log.e("BONUS","check "+timeBonusStateApp00i[0]+" "+timeBonusStateApp00i[1]);
	}
	
	public static void updateTimeBonusStateApp00(Activity sender) {
		Log.e("BONUS","update "+timeBonusStateApp00i[0]+" "+timeBonusStateApp00i[1]);
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app00.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.bonus.hourly",timeBonusStateApp00i[0]);
		eprefs.putBoolean("key.bonus.daily",timeBonusStateApp00i[1]);
		eprefs.commit();
	}
	
	/**
	 * Same load for the second app's present file.
	 */
	public static void checkTimeBonusStateApp10(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app10.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.bonus.hourly")) {
			timeBonusStateApp10i[0]=prefs.getBoolean("key.bonus.hourly",false);
		} else {
			timeBonusStateApp10i[0]=false;
		}
		
		if (prefs.contains("key.bonus.daily")) {
			timeBonusStateApp10i[1]=prefs.getBoolean("key.bonus.daily",false);
		} else {
			timeBonusStateApp10i[1]=false;
		}
	}
	
	public static void updateTimeBonusStateApp10(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app10.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.bonus.hourly",timeBonusStateApp10i[0]);
		eprefs.putBoolean("key.bonus.daily",timeBonusStateApp10i[1]);
		eprefs.commit();
	}
	
	/**
	 * Same load for the third app's present file.
	 */
	public static void checkTimeBonusStateApp20(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app20.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.bonus.hourly")) {
			timeBonusStateApp20i[0]=prefs.getBoolean("key.bonus.hourly",false);
		} else {
			timeBonusStateApp20i[0]=false;
		}
		
		if (prefs.contains("key.bonus.daily")) {
			timeBonusStateApp20i[1]=prefs.getBoolean("key.bonus.daily",false);
		} else {
			timeBonusStateApp20i[1]=false;
		}
	}
	
	public static void updateTimeBonusStateApp20(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app20.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.bonus.hourly",timeBonusStateApp20i[0]);
		eprefs.putBoolean("key.bonus.daily",timeBonusStateApp20i[1]);
		eprefs.commit();
	}
	
	/**
	 * Loads the first app's install bonus flag, false when absent; processInstallationBonus calls
	 * it before deciding.
	 */
	public static void checkInstallBonusStateApp01(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app01.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.bonus.install")) {
			installBonusStateApp01i=prefs.getBoolean("key.bonus.install",false);
		} else {
			installBonusStateApp01i=false;
		}
	}
	
	public static void updateInstallBonusStateApp01(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app01.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.bonus.install",installBonusStateApp01i);
		eprefs.commit();
	}
	
	/**
	 * Loads the second app's install bonus flag, false when absent.
	 */
	public static void checkInstallBonusStateApp11(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app11.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.bonus.install")) {
			installBonusStateApp11i=prefs.getBoolean("key.bonus.install",false);
		} else {
			installBonusStateApp11i=false;
		}
	}
	
	public static void updateInstallBonusStateApp11(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app11.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.bonus.install",installBonusStateApp11i);
		eprefs.commit();
	}
	
	/**
	 * Loads the third app's install bonus flag, false when absent.
	 */
	public static void checkInstallBonusStateApp21(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app21.plist", Activity.MODE_PRIVATE);
		if (prefs.contains("key.bonus.install")) {
			installBonusStateApp21i=prefs.getBoolean("key.bonus.install",false);
		} else {
			installBonusStateApp21i=false;
		}
	}
	
	public static void updateInstallBonusStateApp21(Activity sender) {
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.present.app21.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.bonus.install",installBonusStateApp21i);
		eprefs.commit();
	}
	
	/**
	 * Renders num as white bold sans-serif text at 23 px and caches it under a key per number, so
	 * each distinct price is drawn only once.
	 */
	public static Bitmap getNumberBitmap(int num) {
		Bitmap image=null;
		
		
		String imgname="preffix.imagecache.key.price.icon." + num;
		if (ImageCache.hasImage(imgname)) {
			image =  ImageCache.getImage(imgname);	
		} else {
			
			Paint paint = new Paint();  
			paint.setAntiAlias(true);  
		    paint.setStyle(Paint.Style.FILL);  
		    paint.setTypeface(Typeface.SANS_SERIF);
		    paint.setFakeBoldText(true);
		    paint.setColor(Color.WHITE);
		    paint.setTextSize(23);

		    String txt=""+num;
		    Rect rect=new Rect();
		    paint.getTextBounds(txt, 0, txt.length(), rect);
		    Paint.FontMetrics fm=paint.getFontMetrics();
		    int mtw=(int)paint.measureText(txt);
		    int fmHeight=(int)(Math.abs(fm.top) + fm.bottom);
		    int margin=1;

		    // The bitmap is the measured text width by the font's top-to-bottom height, plus 2 px
		    // each way; the text starts 1 px in, with its baseline at the ascent plus 1.
		    Bitmap bmp=Bitmap.createBitmap(mtw+2, fmHeight+2, Bitmap.Config.ARGB_8888);  
		    Canvas cv = new Canvas(bmp);
		    cv.drawText(txt, margin, Math.abs(fm.ascent)+margin, paint);
		    ImageCache.setImage(imgname, bmp);
		    
		    image=ImageCache.getImage(imgname);
		    
		}
		
		return image;
		
	}
	
	/**
	 * Same rendering for a string resource, cached under the caller's key; a key reused for
	 * another resource returns the text drawn first.
	 */
	public static Bitmap getBitmapWithTxtRsc(int rscid, String imgname, Resources rsc) {
		Bitmap image=null;
		
		if (ImageCache.hasImage(imgname)) {
			image =  ImageCache.getImage(imgname);	
		} else {
			
			Paint paint = new Paint();  
			paint.setAntiAlias(true);  
		    paint.setStyle(Paint.Style.FILL);  
		    paint.setTypeface(Typeface.SANS_SERIF);
		    paint.setFakeBoldText(true);
		    paint.setColor(Color.WHITE);
		    paint.setTextSize(23);

		    String txt=""+rsc.getString(rscid);
		    
		    Rect rect=new Rect();
		    paint.getTextBounds(txt, 0, txt.length(), rect);
		    Paint.FontMetrics fm=paint.getFontMetrics();
		    int mtw=(int)paint.measureText(txt);
		    int fmHeight=(int)(Math.abs(fm.top) + fm.bottom);
		    int margin=1;
		   
		    Bitmap bmp=Bitmap.createBitmap(mtw+2, fmHeight+2, Bitmap.Config.ARGB_8888);  
		    Canvas cv = new Canvas(bmp);
		    cv.drawText(txt, margin, Math.abs(fm.ascent)+margin, paint);
		    ImageCache.setImage(imgname, bmp);
		    
		    image=ImageCache.getImage(imgname);
		    
		}
		
		return image;
		
	}
	
	/**
	 * Locale.JAPAN is Japanese in Japan and Locale.JAPANESE is Japanese with no country; any other
	 * variant, such as Japanese with another country, counts as other.
	 */
	public static void checkLocale() {
		Locale locale=Locale.getDefault();
		if (locale.equals(Locale.JAPAN)) {
			//JAPAN
			Log.e("START", "locale is JAPAN");
			LocaleIsJapan=true;
		} else if (locale.equals(Locale.JAPANESE)) {
			//JAPAN
			Log.e("START", "locale is JAPANESE");
			LocaleIsJapan=true;
		} else {
			//Other
			Log.e("START", "locale is other country");
			LocaleIsJapan=false;
		}
	}
	
	/**
	 * Scales a size designed for a reference width to the screen: each side is multiplied by
	 * refscreensize/refsize and truncated, e.g. 100 at a 640 reference on a 1080 screen gives 168.
	 */
	public static RelativeLayout.LayoutParams getRLLParams(float w, float h, final float refsize, final float refscreensize) {
		 RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
				 (int)(refscreensize*w/refsize),
				 (int)(refscreensize*h/refsize)
				 );
		return rll;
	}
	
	/**
	 * Decodes the resource only when imgname is not cached; RGB_565 drops alpha and takes half the
	 * memory of ARGB_8888. The key, not the resource id, identifies the entry, so one key must
	 * always name one resource.
	 */
	public static Bitmap getCachedBitmap(int rscid, String imgname, boolean is565, Activity sender) {
		
		if (!ImageCache.hasImage(imgname)) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			if (is565) {
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
			} else {
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}
			ImageCache.setImage(imgname, BitmapFactory.decodeResource(sender.getResources(), rscid, opt));
		}
		return ImageCache.getImage(imgname);
	}
	
	
	
	/**
	 * Decodes the file at full size when the key is missing or forceReplace is set; otherwise it
	 * returns the cached bitmap even if the file has changed.
	 */
	public static Bitmap getCachedBitmapWithFileScaleUnChanged(String fname, String imgname, boolean forceReplace) {
		boolean mustset=false;
		
		if (ImageCache.hasImage(imgname)) {
			if (forceReplace) {
				mustset=true;
				ImageCache.deleteImage(imgname);
			}
		} else {
			mustset=true;
		}
		
		if (mustset) {
			ImageCache.setImage(imgname, BitmapFactory.decodeFile(fname));
		}
		
		return ImageCache.getImage(imgname);
	}
	
	/**
	 * Decodes a downsampled copy: a first pass reads only the size, then the sample size is the
	 * larger of width/380 and height/420, each truncated plus 1. Example: 3000x4000 gives 8 and
	 * 10, so 10 is requested. Returns null without caching when decoding fails.
	 */
	public static Bitmap getCachedBitmapWithFile(String fname, String imgname, boolean forceReplace) {
		boolean mustset=false;
		
		if (ImageCache.hasImage(imgname)) {
			if (forceReplace) {
				mustset=true;
				ImageCache.deleteImage(imgname);
			}
		} else {
			mustset=true;
		}
		
		if (mustset) {
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(fname, options);
		    
		    // The +1 keeps the factor at least 1 and steps it up at exact multiples, e.g. a 380 px
		    // wide image already gets 2.
		    int scalew=(int)(options.outWidth/380.0)+1;
		    int scaleh=(int)(options.outHeight/420.0)+1;
		    
		    int scale;
		    if (scalew>=scaleh) {
		    	scale=scalew;
		    } else {
		    	scale=scaleh;
		    }
		    options.inJustDecodeBounds = false;
		    options.inSampleSize=scale;
		    
		    Bitmap bmp0=BitmapFactory.decodeFile(fname, options);
		    if (bmp0==null) {
		    	return null;
		    }
		    
			ImageCache.setImage(imgname, bmp0);
		}
		
		return ImageCache.getImage(imgname);
	}
	
	/**
	 * Same as getCachedBitmapWithFile with a 640x800 bound, e.g. 1280x1600 gives 3 and 3.
	 */
	public static Bitmap getCachedBitmapWithFile2(String fname, String imgname, boolean forceReplace) {
		boolean mustset=false;
		
		if (ImageCache.hasImage(imgname)) {
			if (forceReplace) {
				mustset=true;
				ImageCache.deleteImage(imgname);
			}
		} else {
			mustset=true;
		}
		
		if (mustset) {
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(fname, options);
		    
		    double orgW=640.0;
		    double orgH=800.0;
		    int scalew=(int)(options.outWidth/orgW)+1;
		    int scaleh=(int)(options.outHeight/orgH)+1;
		    
		    int scale;
		    if (scalew>=scaleh) {
		    	scale=scalew;
		    } else {
		    	scale=scaleh;
		    }
		    options.inJustDecodeBounds = false;
		    options.inSampleSize=scale;
		    
		    Bitmap bmp0=BitmapFactory.decodeFile(fname, options);
		    if (bmp0==null) {
		    	return null;
		    }
		    
			ImageCache.setImage(imgname, bmp0);
		}
		
		return ImageCache.getImage(imgname);
	}
	
	/**
	 * Removes one ImageCache entry by key.
	 */
	public static void deleteCachedBitmap(String imgname) {
		ImageCache.deleteImage(imgname);
	}
	
	/**
	 * Video counterpart of checkSharePhotoSettings with its own file: the save key marks the
	 * store, and an enabled service loads as off unless its valid flag is set.
	 */
	public static void checkShareMovieSettings(Activity sender) {
		SharedPreferences prefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.videoSharing.plist", Activity.MODE_PRIVATE);
		if(prefs.contains("key.share.movie.save.on")){
			ShareMovieSaveOn=prefs.getBoolean("key.share.movie.save.on",false);
			ShareMovieEmailOn=prefs.getBoolean("key.share.movie.email.on",false);
			ShareMovieEmailAddresses=prefs.getString("key.share.movie.email.addresses","");
			ShareMovieYoutubeValid=prefs.getBoolean("key.share.movie.youtube.valid",false);
			ShareMovieYoutubeOn=prefs.getBoolean("key.share.movie.youtube.on",false);
			if (!ShareMovieYoutubeValid) {
				ShareMovieYoutubeOn=false;
			}
			ShareMovieFacebookValid=prefs.getBoolean("key.share.movie.facebook.valid",false);
			ShareMovieFacebookOn=prefs.getBoolean("key.share.movie.facebook.on",false);
			if (!ShareMovieFacebookValid) {
				ShareMovieFacebookOn=false;
			}
			
		}
		else{
			//initialize
			ShareMovieSaveOn=false;
			ShareMovieEmailOn=false;
			ShareMovieEmailAddresses="";
			ShareMovieYoutubeValid=false;
			ShareMovieYoutubeOn=false;
			ShareMovieFacebookValid=false;
			ShareMovieFacebookOn=false;

			updateShareMovieSettings(sender);
		}
	}
	
	/**
	 * Commits all seven movie sharing fields at once.
	 */
	public static void updateShareMovieSettings(Activity sender) {
		//save
		SharedPreferences.Editor eprefs = sender.getSharedPreferences("VelvaVan.HauntedFaceFree.videoSharing.plist", Activity.MODE_PRIVATE).edit();
		eprefs.putBoolean("key.share.movie.save.on",ShareMovieSaveOn);
		eprefs.putBoolean("key.share.movie.email.on",ShareMovieEmailOn);
		eprefs.putString("key.share.movie.email.addresses", ShareMovieEmailAddresses);
		eprefs.putBoolean("key.share.movie.youtube.valid", ShareMovieYoutubeValid);
		eprefs.putBoolean("key.share.movie.youtube.on", ShareMovieYoutubeOn);
		eprefs.putBoolean("key.share.movie.facebook.valid",ShareMovieFacebookValid);
		eprefs.putBoolean("key.share.movie.facebook.on", ShareMovieFacebookOn);
		eprefs.commit();
	}
	
	
	public static boolean ShareMovieSaveOn = false;
	public static boolean ShareMovieEmailOn = false;
	public static String  ShareMovieEmailAddresses;
	public static boolean ShareMovieYoutubeValid = false;
	public static boolean ShareMovieYoutubeOn = false;
	public static boolean ShareMovieFacebookValid = false;
	public static boolean ShareMovieFacebookOn = false;
	
	public static RelativeLayout shareMovieTopBar=null;
	public static RelativeLayout shareMovieBtmBar=null;

	public static ImageView shareMovieTopBarBg = null;
	public static ImageView shareMovieBtmBarBg = null;
	
	public static Button shareMovieBackButton = null;
	public static Button shareMovieUploadButton = null;
	public static ImageButton	shareMovieSaveButton = null;
	public static TextView shareMovieSaveText = null;
	
	public static ImageView shareMovieSaveRed=null;
	public static ImageView shareMovieShareRed=null;
	
	public static ImageButton shareMovieShareButton=null;
	public static TextView shareMovieShareText=null;
	
	public static ImageButton shareMovieMailButton=null;
	public static TextView shareMovieMailText=null;
	
	public static RelativeLayout shareMovieSwitchesBase=null;
	public static EditText shareMovieDescription=null;
	
	public static TextView shareMovieLabelSave=null;
	public static TextView shareMovieLabelYoutube=null;
	public static TextView shareMovieLabelFacebook=null;
	
	public static TextView shareMovieTitle = null;
	public static ImageView shareMovieFrameImage = null;
	
	public static VideoView shareMovieVideoView = null;
	public static RelativeLayout shareMovieVideoBase = null;
	
	public static ImageView shareMovieMessageBack = null;
	public static ImageView shareMovieBg = null;
	
	public static RelativeLayout shareMovieMethodFacebook = null;
	public static ImageView shareMovieMethodFacebookBg = null;
	public static ImageView shareMovieMethodEmailBg = null;
	
	public static ToggleButton shareMovieToggleSave=null;
	public static ToggleButton shareMovieToggleYoutube=null;
	public static ToggleButton shareMovieToggleFacebook=null;
	
	public static Button shareMovieSettingYoutube=null;
	public static Button shareMovieSettingFacebook=null;
	
	public static RelativeLayout mailAddressesBase=null;
	public static LinearLayout mailAddressesListLL=null;
	public static ScrollView mailAddressesListBase=null;
	public static Button mailAddressesAddButton=null;
	

	/**
	 * Detaches the movie sharing screen's bar, button, toggle and background images and its frame
	 * bitmap, and also clears the mail address add button shared with photo sharing.
	 */
	public static void releaseShareMovieImages() {
		if (shareMovieTopBarBg != null) {
			shareMovieTopBarBg.setImageResource(0);
		}
		if (shareMovieBackButton != null) {
			shareMovieBackButton.setBackgroundResource(0);
		}
		if (shareMovieUploadButton != null) {
			shareMovieUploadButton.setBackgroundResource(0);
		}

		if (shareMovieBtmBarBg != null) {
			shareMovieBtmBarBg.setImageResource(0);
		}
		if (shareMovieShareButton != null) {
			shareMovieShareButton.setBackgroundResource(0);
			shareMovieShareButton.setImageResource(0);
		}
		if (shareMovieSaveButton != null) {
			shareMovieSaveButton.setBackgroundResource(0);
		}
		if (shareMovieSaveButton != null) {
			shareMovieSaveButton.setImageResource(0);
		}
		if (shareMovieSaveRed != null) {
			shareMovieSaveRed.setImageResource(0);
		}
		if (shareMovieShareRed != null) {
			shareMovieShareRed.setImageResource(0);
		}
		
		if (mailAddressesAddButton != null) {
			mailAddressesAddButton.setBackgroundResource(0);
		}
		if (shareMovieMessageBack != null) {
			shareMovieMessageBack.setImageResource(0);
		}
		if (shareMovieBg != null) {
			shareMovieBg.setImageResource(0);
		}
		if (shareMovieMethodFacebookBg != null) {
			shareMovieMethodFacebookBg.setImageResource(0);
		}
				
		if (shareMovieMethodEmailBg != null) {
			shareMovieMethodEmailBg.setImageResource(0);
		}
		if (shareMovieSettingFacebook != null) {
			shareMovieSettingFacebook.setBackgroundResource(0);
		}
		if (shareMovieToggleFacebook != null) {
			shareMovieToggleFacebook.setBackgroundResource(0);
		}
		if (shareMovieMailButton != null) {
			shareMovieMailButton.setBackgroundResource(0);
		}
		if (shareMovieMailButton != null) {
			shareMovieMailButton.setImageResource(0);
		}
		if (shareMovieFrameImage != null) {
			shareMovieFrameImage.setImageBitmap(null);
		}
	}
	
	/**
	 * Drops the cached movie frame image.
	 */
	public static void deleteShareMovieImages() {
		ImageCache.deleteImage("imagaceche.key.movie.frame");
	}
	
}
