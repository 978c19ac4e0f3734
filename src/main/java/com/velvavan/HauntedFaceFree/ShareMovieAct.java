/*
 * Reuses the photo share screen for a recorded movie by overriding its hooks: screen id 11,
 * YouTube as the first service, an mp4 MIME type for mail, and PartsSet's movie settings in place
 * of the photo ones. The base constructor runs the whole setup, so loadSettings, findViews and
 * showContent here run from inside super(...), before this class's own field initialisers; an
 * initialiser added here would overwrite values set during setup. showContent hides the photo view
 * and shows a VideoView over a cached first frame of the temporary file. A successful save records
 * the path in moviePath and shows dialog 416 instead of 415.
 */
package com.velvavan.HauntedFaceFree;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import stubs.social.SocialServices;

/**
 * Share screen of a recorded movie: the movie plays in a VideoView over a frame of it; save,
 * e-mail, YouTube and Facebook work as on the photo share screen, with the movie sharing
 * settings.
 */
public class ShareMovieAct extends SharePhotoAct {
	/**
	 * Set by setSavedName after a successful save; null until then.
	 */
	public String moviePath;

	/**
	 * super(...) calls onCreate, which lays out the screen through this class's overrides before
	 * this constructor returns.
	 */
	public ShareMovieAct(AppMain p, String tmpname, String savename) {
		super(p, tmpname, savename);
	}

	@Override
	protected int screenId() {
		// onCreate stores this in PartsSet.currIntent; the photo screen uses 10.
		return 11;
	}

	@Override
	protected String service1() {
		return SocialServices.YOUTUBE;
	}

	@Override
	protected String mimeType() {
		return "video/mp4";
	}

	/**
	 * checkShareMovieSettings runs first, and then the values are copied into the base class's
	 * working fields; service 1 is YouTube and service 2 is Facebook.
	 */
	@Override
	protected void loadSettings() {
		PartsSet.checkShareMovieSettings(appMain);
		saveOn = PartsSet.ShareMovieSaveOn;
		emailOn = PartsSet.ShareMovieEmailOn;
		emailAddresses = PartsSet.ShareMovieEmailAddresses;
		on1 = PartsSet.ShareMovieYoutubeOn;
		valid1 = PartsSet.ShareMovieYoutubeValid;
		on2 = PartsSet.ShareMovieFacebookOn;
		valid2 = PartsSet.ShareMovieFacebookValid;
	}

	/**
	 * Mirror of loadSettings: every toggle, sign-in and address change in the base class ends
	 * here, and the values are then handed to updateShareMovieSettings.
	 */
	@Override
	protected void storeSettings() {
		PartsSet.ShareMovieSaveOn = saveOn;
		PartsSet.ShareMovieEmailOn = emailOn;
		PartsSet.ShareMovieEmailAddresses = emailAddresses;
		PartsSet.ShareMovieYoutubeOn = on1;
		PartsSet.ShareMovieYoutubeValid = valid1;
		PartsSet.ShareMovieFacebookOn = on2;
		PartsSet.ShareMovieFacebookValid = valid2;
		PartsSet.updateShareMovieSettings(appMain);
	}

	/**
	 * Registers the video base, VideoView and frame image along with the shared bars, buttons and
	 * labels; the label and title texts are set in code because the same layout ids serve the
	 * photo screen.
	 */
	@Override
	protected void findViews() {
		PartsSet.shareMovieTopBar = (RelativeLayout) appMain.findViewById(R.id.share_topbar);
		PartsSet.shareMovieBtmBar = (RelativeLayout) appMain.findViewById(R.id.share_btmbar);
		PartsSet.shareMovieTopBarBg = (ImageView) appMain.findViewById(R.id.share_topbar_bg);
		PartsSet.shareMovieBtmBarBg = (ImageView) appMain.findViewById(R.id.share_btmbar_bg);
		PartsSet.shareMovieBg = (ImageView) appMain.findViewById(R.id.share_bg);
		PartsSet.shareMovieTitle = (TextView) appMain.findViewById(R.id.share_title);
		PartsSet.shareMovieBackButton = backButton;
		PartsSet.shareMovieSaveButton = saveButton;
		PartsSet.shareMovieMailButton = mailButton;
		PartsSet.shareMovieShareButton = shareButton;
		PartsSet.shareMovieSaveText = (TextView) appMain.findViewById(R.id.share_save_text);
		PartsSet.shareMovieMailText = (TextView) appMain.findViewById(R.id.share_mail_text);
		PartsSet.shareMovieShareText = (TextView) appMain.findViewById(R.id.share_share_text);
		PartsSet.shareMovieSaveRed = (ImageView) appMain.findViewById(R.id.share_save_red);
		PartsSet.shareMovieShareRed = (ImageView) appMain.findViewById(R.id.share_share_red);
		PartsSet.shareMovieSwitchesBase = (RelativeLayout) appMain.findViewById(R.id.share_switches);
		PartsSet.shareMovieDescription = description;
		PartsSet.shareMovieMessageBack = (ImageView) appMain.findViewById(R.id.share_message_back);
		PartsSet.shareMovieLabelSave = (TextView) appMain.findViewById(R.id.share_label_save);
		PartsSet.shareMovieLabelYoutube = (TextView) appMain.findViewById(R.id.share_label1);
		PartsSet.shareMovieLabelFacebook = (TextView) appMain.findViewById(R.id.share_label2);
		PartsSet.shareMovieMethodFacebook = (RelativeLayout) appMain.findViewById(R.id.share_method2);
		PartsSet.shareMovieMethodFacebookBg = (ImageView) appMain.findViewById(R.id.share_method2_bg);
		PartsSet.shareMovieMethodEmailBg = (ImageView) appMain.findViewById(R.id.share_mail_bg);
		PartsSet.shareMovieToggleSave = toggleSave;
		PartsSet.shareMovieToggleYoutube = toggle1;
		PartsSet.shareMovieToggleFacebook = toggle2;
		PartsSet.shareMovieSettingYoutube = setting1;
		PartsSet.shareMovieSettingFacebook = setting2;
		PartsSet.shareMovieVideoBase = (RelativeLayout) appMain.findViewById(R.id.share_video_base);
		PartsSet.shareMovieVideoView = (VideoView) appMain.findViewById(R.id.share_video);
		PartsSet.shareMovieFrameImage = (ImageView) appMain.findViewById(R.id.share_frame);
		PartsSet.mailAddressesBase = (RelativeLayout) appMain.findViewById(R.id.share_mail_base);
		PartsSet.mailAddressesListLL = addressList;
		PartsSet.mailAddressesAddButton = (Button) appMain.findViewById(R.id.share_mail_add);
		PartsSet.shareMovieLabelYoutube.setText("YouTube");
		PartsSet.shareMovieTitle.setText("Share movie");
	}

	/** The movie in the VideoView, over its first frame, kept in the image cache. */
	@Override
	protected void showContent() {
		// The photo view stays GONE, and the video base takes its 300 by 190 box 54 design units
		// from the top; with a 640-pixel-wide screen baserat is 2, so the margin is 108 pixels.
		image.setVisibility(android.view.View.GONE);
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(300f, 190f, 320f, screenWidth);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = (int) (54 * baserat);
		PartsSet.shareMovieVideoBase.setLayoutParams(lp);
		// The retriever runs only when the cache lacks the key, so the frame is extracted once
		// while the entry stays cached.
		if (!ImageCache.hasImage("imagaceche.key.movie.frame")) {
			MediaMetadataRetriever r = new MediaMetadataRetriever();
			try {
				// A missing or unreadable file makes setDataSource throw IllegalArgumentException,
				// which is logged; the frame view then gets whatever the cache returns for the
				// key.
				r.setDataSource(tmpName);
				Bitmap frame = r.getFrameAtTime(0);
				if (frame != null) ImageCache.setImage("imagaceche.key.movie.frame", frame);
			} catch (RuntimeException e) {
				android.util.Log.e("SHARE MOVIE", "no frame of " + tmpName + ": " + e);
			}
		}
		PartsSet.shareMovieFrameImage.setImageBitmap(ImageCache.getImage("imagaceche.key.movie.frame"));
		PartsSet.shareMovieFrameImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// setVideoPath only prepares the player; nothing in this class calls start.
		PartsSet.shareMovieVideoView.setVideoPath(tmpName);
	}

	/** YouTube signs in through the stand-in at once, as Facebook does. */
	@Override
	protected void signIn1() {
		// This signs in synchronously, while the base class opens the Twitter page and waits for a
		// PIN. On success both flags become true; on failure both become false and signIn shows
		// dialog 418.
		valid1 = on1 = signIn(SocialServices.YOUTUBE);
		storeSettings();
		refreshSwitches();
	}

	@Override
	protected void back() {
		// Releases and deletes the movie images before AppMain switches to the display screen.
		onPause();
		appMain.swtShareMovieToDisp();
	}

	@Override
	protected void onPause() {
		// Also run by back(); these are the movie counterparts of the photo screen's release and
		// delete calls.
		PartsSet.releaseShareMovieImages();
		PartsSet.deleteShareMovieImages();
	}

	@Override
	protected void setSavedName(String name) {
		// Routes a saved movie's path into moviePath, so imgSaveName stays unset on this screen.
		moviePath = name;
	}

	@Override
	protected void showSaved() {
		// initClicks calls this only when save returns true.
		appMain.showDialog(416);
	}
}
