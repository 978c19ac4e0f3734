/*
 * Lets the user place three face markers over a photo and move the photo under them, then reports
 * both to AppMain. The constructor fixes the base scale, which fits the image height to the
 * screen, and the centring offset; onResume looks up and wires the views, and the markers are
 * placed from fractional params. AppMain forwards touches to onTouch, which either drags the
 * nearest marker with the magnifier or pans and pinches the photo through pan and updateImage.
 * imageMatrix is the one image-to-screen transform, which showLens inverts. Subclasses override
 * shift, updateImage, pan, allowsPinch, finished and cancelled.
 */
package com.velvavan.HauntedFaceFree;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Edit screen of a new model: the recognised photo (PartsSet.editImageBitmap, shown
 * screenHeight/512 per pixel and centred, as it was framed) with three markers for the left eye,
 * the right eye and the mouth. Markers are dragged with a magnifier; the photo is panned with one
 * finger, zoomed with two and turned by 90 degrees with the rotate button. The markers stay where
 * they are on screen, so they are in the coordinates of the image AppMain builds from the
 * photo's rotation, zoom and offset. Touches come from AppMain.onTouchEvent while
 * PartsSet.currIntent is 16.
 */
public class EditAct {
	protected AppMain appMain;
	/**
	 * imgW and imgH are the image size in pixels that params are fractions of; direction counts
	 * quarter turns.
	 */
	protected int imgW, imgH, direction;
	/**
	 * baserat scales the 320-wide design; sbrat is screen pixels per image pixel; left centres the
	 * scaled width and is negative when that is wider than the screen.
	 */
	protected float screenWidth, screenHeight, baserat, sbrat, left;
	/* marker centres on screen: left eye, right eye, mouth */
	protected float[] marks = new float[6];
	protected Bitmap shown;
	/**
	 * Image pixels to screen pixels, rebuilt on every update; showLens inverts it and finished
	 * exports its values.
	 */
	protected Matrix imageMatrix = new Matrix();
	protected ImageView image;
	protected ImageView[] markViews = new ImageView[3];
	protected RelativeLayout lensBase;
	protected LensView lens;
	/**
	 * Direction that shown was turned by, so the rotation only reruns when direction changes.
	 */
	private int shownDirection;
	private float zoom = 1.0f, offX = 0.0f, offY = 0.0f;
	/**
	 * Index of the held marker, or -1 while the gesture pans or pinches.
	 */
	private int dragging = -1;
	private boolean pinching = false;
	/**
	 * lastX and lastY hold the previous event's position for move deltas; startDist is the finger
	 * spacing at pinch start; startZoom is the scale already applied during the current pinch.
	 */
	private float lastX, lastY, startDist, startZoom;

	public EditAct(AppMain p, int w, int h, float[] params, int direction) {
		// 16 is the screen id stored in PartsSet.currIntent.
		this(p, w, h, params, direction, 16);
	}

	/**
	 * onCreate runs the overridable onResume, shift, placeMark and updateImage before any subclass
	 * field initializer, so overrides must work with their fields at default values.
	 */
	protected EditAct(AppMain p, int w, int h, float[] params, int direction, int screenId) {
		appMain = p;
		imgW = w;
		imgH = h;
		this.direction = direction;
		onCreate(screenId, params);
	}

	private void onCreate(int screenId, float[] params) {
		PartsSet.currIntent = screenId;
		appMain.setContentView(R.layout.edit);
		screenWidth = (float) appMain.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = (float) appMain.getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 480x800 screen and a 512x512 image give baserat 1.5, sbrat 1.5625, a scaled
		// width of 800 and left -160.
		baserat = screenWidth / 320.0f;
		sbrat = screenHeight / imgH;
		left = 0.5f * (screenWidth - imgW * sbrat);
		// onResume needs screenWidth and baserat for the layout and fills markViews, so it must
		// run before the markers are placed.
		onResume();
		for (int k = 0; k < 3; k++) {
			// With the numbers above, an x fraction of 0.4 gives 0.4*800 - 160 = 160 px, and a y
			// fraction of 0.3 gives 240 px.
			marks[2 * k] = left + (params[2 * k] + shift()) * imgW * sbrat;
			marks[2 * k + 1] = params[2 * k + 1] * imgH * sbrat;
			placeMark(k);
		}
		updateImage();
	}

	protected void onResume() {
		// Reset so a cancelled edit leaves identity values; finished writes the chosen ones.
		PartsSet.imageZoom = 1.0f;
		PartsSet.imageOffX = 0.0f;
		PartsSet.imageOffY = 0.0f;
		PartsSet.editImageBase = (RelativeLayout) appMain.findViewById(R.id.edit_image_base);
		PartsSet.editImage = image = (ImageView) appMain.findViewById(R.id.edit_image);
		PartsSet.editImageLEye = markViews[0] = (ImageView) appMain.findViewById(R.id.edit_leye);
		PartsSet.editImageREye = markViews[1] = (ImageView) appMain.findViewById(R.id.edit_reye);
		PartsSet.editImageMouth = markViews[2] = (ImageView) appMain.findViewById(R.id.edit_mouth);
		PartsSet.editTopBar = (RelativeLayout) appMain.findViewById(R.id.edit_topbar);
		PartsSet.editBottomBar = (RelativeLayout) appMain.findViewById(R.id.edit_btmbar);
		PartsSet.editOk = (Button) appMain.findViewById(R.id.edit_ok);
		PartsSet.editCancel = (Button) appMain.findViewById(R.id.edit_cancel);
		PartsSet.editTitle = (TextView) appMain.findViewById(R.id.edit_title);
		PartsSet.editLensBase = lensBase = (RelativeLayout) appMain.findViewById(R.id.edit_lens_base);
		PartsSet.editLensImage = lens = (LensView) appMain.findViewById(R.id.edit_lens_image);
		PartsSet.editLensCol = (ImageView) appMain.findViewById(R.id.edit_lens_col);
		PartsSet.editLensPointer = (ImageView) appMain.findViewById(R.id.edit_lens_pointer);
		PartsSet.editRotBase = (RelativeLayout) appMain.findViewById(R.id.edit_rot_base);
		PartsSet.editRot90 = (Button) appMain.findViewById(R.id.edit_rot90);
		PartsSet.editRot90Overlay = (ImageView) appMain.findViewById(R.id.edit_rot90_overlay);
		alignParts(PartsSet.editTopBar, PartsSet.editTitle, R.string.edit_title, PartsSet.editCancel, PartsSet.editOk,
				PartsSet.editBottomBar, PartsSet.editLensCol, PartsSet.editLensPointer);
		// The layout is shared with the existing-model screen, whose trash button is hidden here.
		appMain.findViewById(R.id.edit_trush).setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(64f, 40f, 320f, screenWidth);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		PartsSet.editRotBase.setLayoutParams(lp);
		PartsSet.editRot90.setLayoutParams(new RelativeLayout.LayoutParams(lp.width, lp.height));
		PartsSet.editRot90.setBackgroundResource(R.drawable.icon_rot90);
		PartsSet.editRot90Overlay.setLayoutParams(new RelativeLayout.LayoutParams(lp.width, lp.height));
		PartsSet.editRot90Overlay.setVisibility(View.INVISIBLE);
		PartsSet.editRot90.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Cycles through 0..3; updateImage sees the changed direction and rotates
					// again, and the markers stay put.
					direction = (direction + 1) % 4;
					updateImage();
				}
				return false;
			}
		});
	}

	/** Lays out the bars, markers and magnifier, and makes cancel and OK act. */
	protected void alignParts(RelativeLayout topbar, TextView title, int titleId, Button cancel, Button ok,
			RelativeLayout btmbar, ImageView lensCol, ImageView lensPointer) {
		// Example: the bars are 75 and 87 px high at baserat 1.5.
		topbar.getLayoutParams().height = (int) (50 * baserat);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, 50f * baserat, topbar.getId());
		btmbar.getLayoutParams().height = (int) (58 * baserat);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarBmp, R.drawable.bar_bottom_s, appMain, 58f * baserat, btmbar.getId());
		title.setText(titleId);
		title.setTextSize(11);
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(50f, 30f, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = (int) (4 * baserat);
		cancel.setLayoutParams(lp);
		cancel.setBackgroundResource(R.drawable.bt_normal);
		lp = PartsSet.getRLLParams(50f, 30f, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = (int) (4 * baserat);
		ok.setLayoutParams(lp);
		ok.setBackgroundResource(R.drawable.bt_red);
		int[] markIds = {R.drawable.marker_leye, R.drawable.marker_reye, R.drawable.marker_mouth};
		for (int k = 0; k < 3; k++) {
			markViews[k].setImageResource(markIds[k]);
			markViews[k].setLayoutParams(PartsSet.getRLLParams(24f, 24f, 320f, screenWidth));
		}
		lp = PartsSet.getRLLParams(100f, 100f, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.topMargin = (int) (54 * baserat);
		lensBase.setLayoutParams(lp);
		lensCol.setImageResource(R.drawable.lens_frame);
		lensPointer.setImageResource(R.drawable.lens_pointer);
		cancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) cancelled();
				return false;
			}
		});
		ok.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) finished();
				return false;
			}
		});
	}

	/** The bitmap turned as AppMain will turn the pixels: 1 a quarter left, 2 half, 3 a quarter right. */
	static Bitmap rotated(Bitmap src, int direction) {
		// Normalises any int, e.g. -1 becomes 3 and 5 becomes 1.
		int d = ((direction % 4) + 4) % 4;
		// Direction 0 returns the same bitmap object, not a copy.
		if (d == 0 || src == null) return src;
		Matrix m = new Matrix();
		m.postRotate(d == 1 ? -90 : d == 2 ? 180 : 90);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}

	/** The image's horizontal shift as a fraction of its width; none here. */
	protected float shift() {
		return 0.0f;
	}

	/** Shows the photo turned by direction, zoomed about the screen's centre line, then moved. */
	protected void updateImage() {
		// Pan and pinch reuse the turned bitmap; it is rebuilt only on a new direction or when
		// nothing is shown yet.
		if (shown == null || shownDirection != direction) {
			image.setImageBitmap(shown = rotated(PartsSet.editImageBitmap, direction));
			shownDirection = direction;
		}
		// The mapping is screen = zoom*(sbrat*p - c) + c + left + offX, with offY for y, so the
		// scaled point (c, c) is the zoom pivot; with 480x800 and 512x512 that is the image
		// centre, landing on (240, 400) when the offsets are 0.
		float c = 0.5f * screenHeight;
		imageMatrix.reset();
		imageMatrix.postScale(sbrat, sbrat);
		imageMatrix.postTranslate(-c, -c);
		imageMatrix.postScale(zoom, zoom);
		imageMatrix.postTranslate(c + left + offX, c + offY);
		image.setImageMatrix(imageMatrix);
	}

	/** One finger moves the photo, two zoom it. */
	protected void pan(float dx, float dy, float scale) {
		offX += dx;
		offY += dy;
		// Example: zoom 4.5 pinched by 1.2 gives 5.4, which is clamped to 5; the markers do not
		// move.
		zoom = Math.max(0.2f, Math.min(5.0f, zoom * scale));
		updateImage();
	}

	protected boolean allowsPinch() {
		return true;
	}

	protected void placeMark(int k) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) markViews[k].getLayoutParams();
		// Margins give the top-left corner, so half the view size is subtracted to centre it; the
		// fraction is truncated.
		lp.leftMargin = (int) (marks[2 * k] - lp.width / 2);
		lp.topMargin = (int) (marks[2 * k + 1] - lp.height / 2);
		markViews[k].setLayoutParams(lp);
	}

	private void showLens(int k) {
		float[] pt = {marks[2 * k], marks[2 * k + 1]};
		Matrix inv = new Matrix();
		// The inverse maps the marker's screen point back to the pixel of shown under it.
		imageMatrix.invert(inv);
		inv.mapPoints(pt);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lensBase.getLayoutParams();
		// The lens goes to the side away from the marker: a marker left of centre puts it at the
		// right edge, otherwise at the left, each 4*baserat from the edge.
		lp.leftMargin = marks[2 * k] < screenWidth / 2 ? (int) (screenWidth - lp.width - 4 * baserat) : (int) (4 * baserat);
		lensBase.setLayoutParams(lp);
		lens.setImageBitmap(shown);
		// With only scale and translation in the matrix, mapRadius(1) is sbrat*zoom, the on-screen
		// size of one pixel; the lens gets twice that.
		lens.setCenter(pt[0], pt[1], 2.0f * imageMatrix.mapRadius(1.0f));
		lensBase.setVisibility(View.VISIBLE);
	}

	private static float spacing(MotionEvent e) {
		// Reads pointers 0 and 1, so at least two must be down.
		float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public boolean onTouch(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = -1;
				// The nearest marker within 30*baserat wins (45 px at baserat 1.5); with strict <,
				// a tie keeps the earlier marker; none in range leaves the gesture to pan.
				float best = 30 * baserat;
				for (int k = 0; k < 3; k++) {
					float d = (float) Math.hypot(x - marks[2 * k], y - marks[2 * k + 1]);
					if (d < best) {
						best = d;
						dragging = k;
					}
				}
				if (dragging >= 0) showLens(dragging);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger pinches only when no marker is held, the screen allows it and
				// exactly two fingers are down; otherwise moves keep panning by pointer 0.
				if (dragging < 0 && allowsPinch() && e.getPointerCount() == 2) {
					pinching = true;
					startDist = spacing(e);
					startZoom = 1.0f;
					// The midpoint becomes lastX and lastY, so the first pinch move does not jump
					// by the gap between finger 0 and the midpoint.
					x = 0.5f * (e.getX(0) + e.getX(1));
					y = 0.5f * (e.getY(0) + e.getY(1));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging >= 0) {
					marks[2 * dragging] = x;
					marks[2 * dragging + 1] = y;
					placeMark(dragging);
					showLens(dragging);
				} else if (pinching && e.getPointerCount() >= 2) {
					float dist = spacing(e);
					x = 0.5f * (e.getX(0) + e.getX(1));
					y = 0.5f * (e.getY(0) + e.getY(1));
					// Divides by the scale already applied to get this step's factor: spacing 100
					// at start, then 120 gives 1.2 (startZoom 1.2), then 150 gives 150/100/1.2 =
					// 1.25 (startZoom 1.5); a near-zero start spacing gives 1.
					float scale = startDist > 1e-4f ? dist / startDist / startZoom : 1.0f;
					startZoom *= scale;
					pan(x - lastX, y - lastY, scale);
				} else if (!pinching) {
					pan(x - lastX, y - lastY, 1.0f);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pinching = false;
				// The other of the first two pointers stays, e.g. lifting pointer 0 keeps 1; lastX
				// and lastY jump to it so a one-finger pan goes on without a jump.
				int rest = e.getActionIndex() == 0 ? 1 : 0;
				x = e.getX(rest);
				y = e.getY(rest);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = -1;
				pinching = false;
				lensBase.setVisibility(View.INVISIBLE);
				break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/** The markers as fractions of the image AppMain builds: x from the left, y from the top. */
	protected float[] markParams() {
		float[] p = new float[6];
		for (int k = 0; k < 3; k++) {
			// Inverse of the placement in onCreate, e.g. 160 px gives (160 + 160)/800 = 0.4; the
			// photo's own moves are reported separately in finished.
			p[2 * k] = (marks[2 * k] - left) / (imgW * sbrat) - shift();
			p[2 * k + 1] = marks[2 * k + 1] / (imgH * sbrat);
		}
		return p;
	}

	protected void finished() {
		// Stored in PartsSet before the handover, together with the matrix values passed to
		// editFinished.
		PartsSet.imageZoom = zoom;
		PartsSet.imageOffX = offX;
		PartsSet.imageOffY = offY;
		float[] values = new float[9];
		// Matrix.getValues gives the 3x3 matrix row by row.
		imageMatrix.getValues(values);
		PartsSet.editImageBitmap = null;
		appMain.editFinished(markParams(), values, sbrat, screenWidth, screenHeight, direction);
	}

	protected void cancelled() {
		PartsSet.editImageBitmap = null;
		appMain.editCancelled();
	}
}
