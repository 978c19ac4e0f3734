package com.velvavan.HauntedFaceFree;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Edit screen of an existing model: its face (PartsSet.edit2Bitmap) with the three markers as
 * on the new-model edit screen, a horizontal shift of the whole face (one finger on the face)
 * and a trash button. OK hands AppMain the markers in the unshifted image's coordinates and the
 * shift as a fraction of the width, leaving the bitmap for AppMain. Touches come from
 * AppMain.onTouchEvent while PartsSet.currIntent is 18.
 */
public class Edit2Act extends EditAct {
	/* the shift as a fraction of the width; set by no initializer, since EditAct's constructor already reads it */
	private float moveX;

	public Edit2Act(AppMain p, int w, int h, float[] params) {
		super(p, w, h, params, 0, 18);
	}

	@Override
	protected void onResume() {
		PartsSet.edit2ImageBase = (RelativeLayout) appMain.findViewById(R.id.edit_image_base);
		PartsSet.edit2Image = image = (ImageView) appMain.findViewById(R.id.edit_image);
		PartsSet.edit2ImageLEye = markViews[0] = (ImageView) appMain.findViewById(R.id.edit_leye);
		PartsSet.edit2ImageREye = markViews[1] = (ImageView) appMain.findViewById(R.id.edit_reye);
		PartsSet.edit2ImageMouth = markViews[2] = (ImageView) appMain.findViewById(R.id.edit_mouth);
		PartsSet.edit2TopBar = (RelativeLayout) appMain.findViewById(R.id.edit_topbar);
		PartsSet.edit2BottomBar = (RelativeLayout) appMain.findViewById(R.id.edit_btmbar);
		PartsSet.edit2Ok = (Button) appMain.findViewById(R.id.edit_ok);
		PartsSet.edit2Cancel = (Button) appMain.findViewById(R.id.edit_cancel);
		PartsSet.edit2Title = (TextView) appMain.findViewById(R.id.edit_title);
		PartsSet.edit2LensBase = lensBase = (RelativeLayout) appMain.findViewById(R.id.edit_lens_base);
		PartsSet.edit2LensImage = lens = (LensView) appMain.findViewById(R.id.edit_lens_image);
		PartsSet.edit2LensCol = (ImageView) appMain.findViewById(R.id.edit_lens_col);
		PartsSet.edit2LensPointer = (ImageView) appMain.findViewById(R.id.edit_lens_pointer);
		PartsSet.edit2TrushBtn = (ImageButton) appMain.findViewById(R.id.edit_trush);
		alignParts(PartsSet.edit2TopBar, PartsSet.edit2Title, R.string.edit2_title, PartsSet.edit2Cancel, PartsSet.edit2Ok,
				PartsSet.edit2BottomBar, PartsSet.edit2LensCol, PartsSet.edit2LensPointer);
		appMain.findViewById(R.id.edit_rot_base).setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(40f, 36f, 320f, screenWidth);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		PartsSet.edit2TrushBtn.setLayoutParams(lp);
		PartsSet.edit2TrushBtn.setImageResource(R.drawable.icon_trush);
		PartsSet.edit2TrushBtn.setBackgroundDrawable(null);
		PartsSet.edit2TrushBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PartsSet.edit2TrushBtn.setAlpha(128);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					PartsSet.edit2TrushBtn.setAlpha(255);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					PartsSet.edit2TrushBtn.setAlpha(255);
					appMain.showDialog(414);
				}
				return false;
			}
		});
		PartsSet.edit2Image.setImageBitmap(shown = PartsSet.edit2Bitmap);
	}

	@Override
	protected float shift() {
		return moveX;
	}

	/** Shows the face at full screen height, centred, moved right by the shift. */
	@Override
	protected void updateImage() {
		imageMatrix.reset();
		imageMatrix.postScale(sbrat, sbrat);
		imageMatrix.postTranslate(left + moveX * imgW * sbrat, 0.0f);
		image.setImageMatrix(imageMatrix);
	}

	/** The face, and the markers on it, move sideways only. */
	@Override
	protected void pan(float dx, float dy, float scale) {
		moveX += dx / (imgW * sbrat);
		for (int k = 0; k < 3; k++) {
			marks[2 * k] += dx;
			placeMark(k);
		}
		updateImage();
	}

	@Override
	protected boolean allowsPinch() {
		return false;
	}

	@Override
	protected void finished() {
		appMain.edit2Finished(markParams(), moveX, 0);
	}

	@Override
	protected void cancelled() {
		PartsSet.edit2Bitmap = null;
		appMain.edit2Cancelled();
	}
}
