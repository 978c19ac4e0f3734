package com.velvavan.HauntedFaceFree;

import android.opengl.GLSurfaceView;
import java.util.Random;

class DemoRenderer implements GLSurfaceView.Renderer {

	public float TouchX;
	public float TouchY;

	public boolean TouchOn = false;
	public boolean TouchMove = false;
	public boolean TouchOnPrev = false;

	public long BaseTime;

	private int Seed = 1;
	private Random RndGen;

	private float TraXPrev, TraYPrev, TraZPrev;
	private float RotXPrev, RotYPrev, RotZPrev;

	private float EyeDirWeight;
	private float EyeDirX;
	private float EyeDirY;

	private float[] RndAnimArgF1;

	private boolean makeFaceForItemFlag = false;

	// Conscious-level control
	public float unConsciousLevel;

	// Expression control
	public int curHorrorExpressionIndex;
	private float currentExpressionLevel;

	// Horror or not
	private int parity;
	private float horrorLevelAtParityChangeStart;
	private float partsChangeProgress;
	private int changingAnimationPattern;

	// Timer-related
	private float tickTime;
	private float fadeInDuration;
	private float fadeOutDuration;
	private float fadeInStartTime;

	private float changeDuration;	// Change animation duration
	private float overlayAlpha;

	// Touch-related
	public boolean DoubleTouched;
	public boolean SingleTouched;

	// NC animation-related
	private boolean[] staticHorrorNCOn;
	private float[] staticHorrorNCStart;
	private float[] staticHorrorNCPeriod;
	private float[] staticHorrorRndArgs;

	private void updateAnimation() {
		// Seeding with a counter that advances each frame makes the random sequence depend only on
		// how many frames have run.
		RndGen.setSeed(Seed++);

		long currtime = System.currentTimeMillis();
		long ltime = currtime - BaseTime;
		float time = (float) ltime / 1000.0F;

		float timeFromTick = time - tickTime;

		float rotx;
		float roty;
		float rotz;
		float traz;
		float tray;
		float trax;
		float rotate[] = new float[3];
		float trans[] = new float[3];

		float edirx, ediry, eweight;
		float eyedir[] = new float[3];


		if (TouchOn && (!TouchOnPrev)) {
		}

		// Remembers this frame's touch state for edge detection on the next frame.
		TouchOnPrev = TouchOn;


		// Every slot is zeroed each frame before a state sets its own, so at most the chosen
		// expressions are nonzero.
		nativeSetUnCnsExpGain(0.0F);

		for (int i = 0; i < 32; i++) {
			setExpressionAtIndex(i, 0.0F);
		}

		if (makeFaceForItemFlag) {
			unConsciousLevel = 0.0F;
			overlayAlpha = 0.0F;
			updateEyebaseAlphas(parity, 1.0F, 0.0F);
			updateTeethAlphas(parity, 1.0F, 0.0F);
			updateHigeAlphas(parity, 1.0F, 0.0F);
			nativeSetUnCnsNeckRotGain(unConsciousLevel);

			rotate[0] = 0.0F;
			rotate[1] = 0.0F;
			rotate[2] = 0.0F;

			trans[0] = 0.0F;
			trans[1] = 0.0F;
			trans[2] = 0.0F;

			nativeSetNeckRot(rotate);
			nativeSetNeckTransl(trans);

			nativeSetUnCnsExpGain(0.0F);
			setExpressionAtIndex(curHorrorExpressionIndex, 1.0F);

			horrorLevelAtParityChangeStart = 0.0F;
			partsChangeProgress = 0.0F;
		} else {

			if (PartsSet.animationState == 0) {
				unConsciousLevel *= 0.9F;

				overlayAlpha = 1.0F;
				updateEyebaseAlphas(parity, 0.0F, 0.0F);
				updateTeethAlphas(parity, 0.0F, 0.0F);
				updateHigeAlphas(parity, 0.0F, 0.0F);
				nativeSetUnCnsNeckRotGain(unConsciousLevel);

				for (int i = 0; i < 32; i++) {
					setExpressionAtIndex(i, 0.0F);
				}

				horrorLevelAtParityChangeStart = 0.0F;
				partsChangeProgress = 0.0F;

				// Prev fadeout motion
				fadeOutConsciousTransRot();

				// A touch skips the remaining wait before fade-in.
				if (timeFromTick < fadeInStartTime) {	// fade in-wait
					if (DoubleTouched || SingleTouched) {
						progressAnimationState(1);
					}
				} else {
					progressAnimationState(1);
				}

			} else if (PartsSet.animationState == 1) {
				unConsciousLevel *= 0.9F;
				nativeSetUnCnsNeckRotGain(unConsciousLevel);

				// Fade in
				float rtim = timeFromTick / fadeInDuration;
				float modt0 = Tools.getCurve01_0(rtim, 0.001F, 0.999F);
				updateEyebaseAlphas(parity, modt0, 0.0F);
				updateTeethAlphas(parity, modt0, 0.0F);
				updateHigeAlphas(parity, modt0, 0.0F);

				float modt1 = Tools.getCurve10_0(rtim, 0.01F, 0.2F);
				overlayAlpha = modt1;

				setExpressionAtIndex(curHorrorExpressionIndex, modt0);

				horrorLevelAtParityChangeStart = modt0;
				partsChangeProgress = 0.0F;

				if (timeFromTick < fadeInDuration) {
					// continue-wait for fadein ends
				} else {	// Fade in ends
					// State 2 is never entered. Every state other than 0, 1, 3 and 4, including 5,
					// falls to the fade-out branch.
					progressAnimationState(3);
				}

			} else if (PartsSet.animationState == 3) {

				overlayAlpha = 0.0F;
				float mpos[] = new float[2];
				nativeGetMouthPosition(mpos);

				updateEyebaseAlphas(parity, 1.0F, 0.0F);
				updateTeethAlphas(parity, 1.0F, 0.0F);
				updateHigeAlphas(parity, 1.0F, 0.0F);
				updateHigeAlphas(parity, 1.0F, 0.0F);

				int rndi = RndGen.nextInt(100);
				float tarexpval;
				float dampval;

				// nextInt(100) returns 0–99, so this is a 3% chance of a fast jump to full
				// expression; otherwise the level drifts slowly toward a target in (0.1, 1].
				if (2 >= rndi) {
					tarexpval = 1.0F;
					dampval = 0.9F;
				} else {
					tarexpval = 1.0F - RndGen.nextFloat() * 0.9F;
					dampval = 0.99F;
				}

				// Exponential approach toward the target. For example, 0.5 with damp 0.9 and
				// target 1 becomes 0.55.
				currentExpressionLevel = currentExpressionLevel * dampval + (1.0F - dampval)*tarexpval;
				setExpressionAtIndex(curHorrorExpressionIndex, currentExpressionLevel);

				horrorLevelAtParityChangeStart = 1.0F;
				partsChangeProgress = 0.0F;

				if (TouchMove) {
					unConsciousLevel *= 0.7F;
					nativeSetUnCnsNeckRotGain(unConsciousLevel);

					float dX = TouchX - mpos[0];
					float dY = TouchY - mpos[1];

					// Rotation is proportional to the touch offset from the mouth; the opposite
					// sign on roty makes the head turn toward the touch.
					rotx = 19.0F * dY;
					roty = -21.0F * dX;
					rotz = 0.0F;

					edirx = 0.1F * dX;
					ediry = 0.05F * dY;
					eweight = 1.0F;

					float Damp = 0.7F;
					// Each frame moves 30% of the way toward the touch-driven target.
					EyeDirX = Damp * EyeDirX + (1.0F - Damp) * edirx;
					EyeDirY = Damp * EyeDirY + (1.0F - Damp) * ediry;
					EyeDirWeight = Damp * EyeDirWeight + (1.0F - Damp) * eweight;

					eyedir[0] = EyeDirX;
					eyedir[1] = EyeDirY;
					eyedir[2] = EyeDirWeight;
					nativeImposePupilPos(eyedir);


					// For damp neck rotation
					Damp = 0.9F;
					// Neck rotation moves only 10% per frame, so it lags the eyes.
					RotXPrev = Damp * RotXPrev + (1.0F - Damp) * rotx;
					RotYPrev = Damp * RotYPrev + (1.0F - Damp) * roty;
					RotZPrev = Damp * RotZPrev + (1.0F - Damp) * rotz;

					rotx = RotXPrev;
					roty = RotYPrev;
					rotz = RotZPrev;

					rotate[0] = rotx;
					rotate[1] = roty;
					rotate[2] = rotz;
					nativeSetNeckRot(rotate);

				} else {
					unConsciousLevel *= 0.9F;

					staticHorrorAnimation(timeFromTick);
				}

				// A touch while the face is showing starts the fade-out.
				if (DoubleTouched || SingleTouched) {
					progressAnimationState(5);
				}

			} else if (PartsSet.animationState == 4) {

				// Face change
				float rtim = timeFromTick / changeDuration;
				float modt0 = Tools.getCurve01_0(rtim, 0.001F, 0.999F);

				partsChangeProgress = modt0;


				// Adds the curve value to itself on every frame and is capped at 1, so the horror
				// level quickly saturates rather than following modt0.
				float expl = horrorLevelAtParityChangeStart + modt0;
				horrorLevelAtParityChangeStart = expl;
				if (expl > 1.0F) {
					horrorLevelAtParityChangeStart = 1.0F;
				}

				float modt1 = Tools.getCurve10_0(horrorLevelAtParityChangeStart, 0.01F, 0.2F);
				overlayAlpha = modt1;

				updateEyebaseAlphas(parity, horrorLevelAtParityChangeStart, modt0);
				updateTeethAlphas(parity, horrorLevelAtParityChangeStart, modt0);
				updateHigeAlphas(parity, horrorLevelAtParityChangeStart, modt0);
				updateHorrorExpression(horrorLevelAtParityChangeStart, modt0);


				// Before the midpoint the level decays by 30% per frame. After 0.9 it closes 30%
				// of the gap to 1 each frame, for example 0 to 0.3 to 0.51. Patterns 0 and 1
				// overwrite this below.
				if (rtim < 0.5F) {
					unConsciousLevel *= 0.7F;
				} else if (rtim > 0.9F) {
					unConsciousLevel *= 0.7F;
					unConsciousLevel += 1.0F * (1.0F - 0.7F);
				}

				if (timeFromTick < changeDuration) {

					if (changingAnimationPattern == 0) {	// Rotx +, down

						// unConsciousLevel
						float cap00 = Tools.getCurve010_0(rtim, 0.05F, 0.85F + 0.07F*RndAnimArgF1[3]);
						unConsciousLevel = 1.0F - cap00;

						// NeckRot
						float cap01 = Tools.getCurve01_0(rtim, 0.01F, 0.3F + 0.2F*RndAnimArgF1[2]);
						float cap011 = Tools.getCurve01_0(rtim, 0.03F + 0.04F*RndAnimArgF1[6], 0.4F + 0.3F*RndAnimArgF1[7]);
						rotx = cap01 * (20.0F + 5.0F*RndGen.nextFloat());
						float rsign = RndAnimArgF1[8] > 0.5F ? 1.0F : -1.0F;
						roty = rsign * cap011 * (11.0F + 4.0F*RndGen.nextFloat());
						rotz = 0.0F;

						trax = 0.0F;
						float cap02 = Tools.getCurve01_0(rtim, 0.005F, 0.15F + 0.2F*RndAnimArgF1[5]);
						tray = cap02 * (0.05F + 0.01F*RndGen.nextFloat());
						traz = 0.0F;

						rotate[0] = rotx;
						rotate[1] = roty;
						rotate[2] = rotz;
						nativeSetNeckRot(rotate);

						trans[0] = trax;
						trans[1] = tray;
						trans[2] = traz;
						nativeSetNeckTransl(trans);


					} else if (changingAnimationPattern == 1) {	// Rotx -, upeye

						// unConsciousLevel
						float cap00 = Tools.getCurve010_0(rtim, 0.05F, 0.85F + 0.07F*RndAnimArgF1[3]);
						unConsciousLevel = 1.0F - cap00;

						// NeckRot
						float cap01 = Tools.getCurve01_0(rtim, 0.01F, 0.3F + 0.2F*RndAnimArgF1[2]);
						float cap011 = Tools.getCurve01_0(rtim, 0.03F + 0.04F*RndAnimArgF1[6], 0.4F + 0.3F*RndAnimArgF1[7]);
						rotx = -cap01 * (12.0F + 3.0F*RndGen.nextFloat());
						float rsign = RndAnimArgF1[8] > 0.5F ? 1.0F : -1.0F;
						roty = rsign * cap011 * (7.0F + 3.0F*RndGen.nextFloat());
						rotz = 0.0F;

						trax = 0.0F;
						float cap02 = Tools.getCurve01_0(rtim, 0.005F, 0.15F + 0.2F*RndAnimArgF1[5]);
						tray = cap02 * (0.05F + 0.01F*RndGen.nextFloat());
						traz = 0.0F;

						rotate[0] = rotx;
						rotate[1] = roty;
						rotate[2] = rotz;
						nativeSetNeckRot(rotate);

						trans[0] = trax;
						trans[1] = tray;
						trans[2] = traz;
						nativeSetNeckTransl(trans);

					} else if (changingAnimationPattern == 2) {

						float limitangle = 35.0F;
						float rsign00 = RndAnimArgF1[1] > 0.5F ? 1.0F : -1.0F;
						// Spin speed is 500 plus 500 times RndAnimArgF1[0] degrees per second,
						// since timeFromTick is in seconds.
						roty = timeFromTick * (500.0F + 500.0F*RndAnimArgF1[0]);
						// The cast truncates, so for a non-negative angle this strips whole turns
						// and leaves [0, 360). For example, 400 becomes 40.
						int vrnum = (int) (roty / 360.0F);
						roty = roty - vrnum * 360.0F;

						// Fold the spin angle back near the closest quarter turn
						if (roty < limitangle) {
						} else if (roty < (90.0F + limitangle)) {
							roty = roty - 90.0F;
						} else if (roty < (180.0F + limitangle)) {
							roty = roty - 180.0F;
						} else if (roty < (270.0F + limitangle)) {
							roty = roty - 270.0F;
						} else {
							roty = roty - 360.0F;
						}
						roty = rsign00 * roty;

						float xyrand = 5.0F;
						rotx = xyrand*(-1.0F + 2.0F*RndGen.nextFloat());
						rotz = xyrand*(-1.0F + 2.0F*RndGen.nextFloat());

						rotate[0] = rotx;
						rotate[1] = roty;
						rotate[2] = rotz;
						nativeSetNeckRot(rotate);


					} else {
						float rsign00 = RndAnimArgF1[1] > 0.5F ? 1.0F : -1.0F;
						roty = timeFromTick * (500.0F + 500.0F*RndAnimArgF1[0]);
						int vrnum = (int) (roty / 360.0F);
						roty = roty - vrnum * 360.0F;

						// Fold the spin angle back near the closest quarter turn
						if (roty < 45.0F) {
						} else if (roty < 135.0F) {
							roty = roty - 90.0F;
						} else if (roty < 225.0F) {
							roty = roty - 180.0F;
						} else if (roty < 315.0F) {
							roty = roty - 270.0F;
						} else {
							roty = roty - 360.0F;
						}

						int mnum = 2;
						int indices[] = new int[mnum+1];
						indices[1] = 1;
						indices[2] = 2;

						int alps[] = new int[mnum+1];

						// Slot 0 keeps index 0, and all alphas stay 0.
						nativeSetEyebaseAlphaWithIndices(mnum + 1, indices, alps);

						roty = rsign00 * roty;

						float xyrand = 3.0F;
						rotx = xyrand*(-1.0F + 2.0F*RndGen.nextFloat());
						rotz = xyrand*(-1.0F + 2.0F*RndGen.nextFloat());

						rotate[0] = rotx;
						rotate[1] = roty;
						rotate[2] = rotz;
						nativeSetNeckRot(rotate);
					}

				} else {	// Parity change animation end

					finishedParityChangeAnimation();
				}

				nativeSetUnCnsNeckRotGain(unConsciousLevel);

			} else {

				unConsciousLevel *= 0.7F;
				nativeSetUnCnsNeckRotGain(unConsciousLevel);

				// Fading at Conscious Level
				fadeOutConsciousTransRot();

				// Fade out
				float rtim = timeFromTick / fadeOutDuration;
				float modt0 = Tools.getCurve10_0(rtim, 0.001F, 0.999F);

				setExpressionAtIndex(curHorrorExpressionIndex, modt0);

				updateEyebaseAlphas(parity, modt0, 0.0F);
				updateTeethAlphas(parity, modt0, 0.0F);
				updateHigeAlphas(parity, modt0, 0.0F);
				horrorLevelAtParityChangeStart = modt0;
				partsChangeProgress = 0.0F;

				float modt1 = Tools.getCurve01_0(rtim, 0.6F, 0.999F);
				overlayAlpha = modt1;


				if (timeFromTick < fadeOutDuration) {
				} else {	// Fade out ends
					progressAnimationState(0);
				}
			}
		}


		// Touch flags are consumed once per frame, so a touch that arrives mid-frame applies on
		// the next one.
		DoubleTouched = false;
		SingleTouched = false;

	}


	// static horror animation
	private double currentT;
	private double previousT;


	private void staticHorrorAnimation(double time) {
		float interval;
		int rndarg;
		float prob;
		float req_duration;

		float rotx, roty, rotz, trax, tray, traz;
		rotx = roty = rotz = trax = tray = traz = 0.0F;

		float vrotx, vroty, vrotz, vtrax, vtray, vtraz;
		vrotx = vroty = vrotz = vtrax = vtray = vtraz = 0.0F;

		float expr[] = new float[32];
		float ncparam[] = new float[10+2];
		float ncexpr[] = new float[32];

		// The first call only records the time, so the first interval is not measured from zero.
		if (currentT == 0.0 && previousT == 0.0) {
			previousT = time;
			return;
		}

		RndGen.setSeed(Seed++);

		currentT = time;
		interval = (float) (currentT - previousT);
		previousT = currentT;

		req_duration = 5.5F;
		prob = interval / req_duration;
		// Turns an expected wait of req_duration seconds into a per-frame chance of 1 in rndarg.
		// For example, interval 0.05 s gives prob ≈ 0.0091 and rndarg 110, so a start fires on
		// average once in 110 frames (5.5 s). A zero interval makes 1/prob infinite, and the int
		// cast yields Integer.MAX_VALUE.
		rndarg = (int) (1.0F / prob);

		// Intervals of 2.75 s or more, and negative intervals, would give 1 or less; the floor of
		// 2 caps the chance at one in two.
		if (rndarg < 2) {
			rndarg = 2;
		}

		// start animation with BGM
		if (RndGen.nextInt(rndarg) == 0) {
			startBGVoice();
		}


		for (int i = 0; i < 32; i++) {
			expr[i] = 0.0F;
		}

		expr[curHorrorExpressionIndex] = currentExpressionLevel;


		for (int i = 0; i < 16; i++) {
			if (staticHorrorNCOn[i]) {
				float nctime = (float) (time - staticHorrorNCStart[i]);
				float ncrat = nctime / staticHorrorNCPeriod[i];

				// Clamping to 1 makes the last frame land exactly on the end of the channel.
				// Channels 1, 4 and 7 are the only ones that may have started voice 14, so they
				// stop it here.
				if (ncrat >= 1.0F) {
					ncrat = 1.0F;
					staticHorrorNCOn[i] = false;

					if (i == 7) {
						stopVoice(14);
					} else if (i == 1 || i == 4) {
						stopVoice(14);
					}
				}

				ncAnimation(i, (float) time, ncrat, ncparam, ncexpr);

				int index = 0;
				rotx += ncparam[index++];
				roty += ncparam[index++];
				rotz += ncparam[index++];

				trax += ncparam[index++];
				tray += ncparam[index++];
				traz += ncparam[index++];

				vrotx += ncparam[index++];
				vroty += ncparam[index++];
				vrotz += ncparam[index++];

				vtrax += ncparam[index++];
				vtray += ncparam[index++];
				vtraz += ncparam[index++];

				for (int j = 0; j < 32; j++) {
					expr[j] += ncexpr[j];
				}
			} else {
				RndGen.setSeed(Seed++);

				req_duration = 4.5F;
				prob = interval / req_duration;
				rndarg = (int) (1.0F / prob);

				if (rndarg < 2) {
					rndarg = 2;
				}


				if (RndGen.nextInt(rndarg) == 0) {

					// Refills 256 shared random arguments, so staticHorrorRndArgs must hold at
					// least 256 entries.
					for (int ii = 0; ii < 256; ii++) {
						staticHorrorRndArgs[ii] = RndGen.nextFloat();
					}

					staticHorrorNCOn[i] = true;
					staticHorrorNCStart[i] = (float) time;
					// The period is centred on 0.5 + 0.15i seconds, give or take 0.25 + 0.07i. For
					// example, channel 0 runs 0.25–0.75 s and channel 15 runs 1.45–4.05 s.
					staticHorrorNCPeriod[i] = 0.5F + 0.15F * i + (0.25F + 0.07F * i) * SFRand();

					if (i == 7) {
						int rn = RndGen.nextInt(2);
						if (rn == 0) {
							playVoice(14);
						}
					} else if (i == 1 || i == 4) {
						int rn = RndGen.nextInt(2);
						if (rn == 0) {
							playVoice(14);
						}
					}
				}
			}
		}

		// Channel contributions are summed, so each slot is clamped back into [0, 1].
		for (int i = 0; i < 32; i++) {
			expr[i] = limit01(expr[i]);
		}

		float Damp = 0.9F;
		rotx = Damp * RotXPrev + (1.0F - Damp) * rotx;
		roty = Damp * RotYPrev + (1.0F - Damp) * roty;
		rotz = Damp * RotZPrev + (1.0F - Damp) * rotz;

		trax = Damp * TraXPrev + (1.0F - Damp) * trax;
		tray = Damp * TraYPrev + (1.0F - Damp) * tray;
		traz = Damp * TraZPrev + (1.0F - Damp) * traz;

		// Velocity terms are added after damping, so they act at once instead of being smoothed.
		rotx = rotx + vrotx;
		roty = roty + vroty;
		rotz = rotz + vrotz;

		trax = trax + vtrax;
		tray = tray + vtray;
		traz = traz + vtraz;

		float rotate[] = new float[3];
		float trans[] = new float[3];
		
		rotate[0] = rotx;
		rotate[1] = roty;
		rotate[2] = rotz;
		nativeSetNeckRot(rotate);

		trans[0] = trax;
		trans[1] = tray;
		trans[2] = traz;
		nativeSetNeckTransl(trans);
	}


	private float SFRand() {
		return -1.0F + 2.0F*RndGen.nextFloat();
	}

	private float limit01(float val) {
		return Math.min(Math.max(0.0F, val), 1.0F);
	}


	/**
	 * Clears all 12 params and 32 expressions first, so each channel's output stands alone. The
	 * caller sums them in the order rotation, translation, rotation velocity, translation
	 * velocity. Index 10 has no case and yields only zeros.
	 */
	private void ncAnimation(int index, float time, float rat, float params[], float expvals[]) {

		int vnum = 12;
		for (int i = 0; i < vnum; i++) {
			params[i] = 0.0F;
		}

		for (int i = 0; i < 32; i++) {
			expvals[i] = 0.0F;
		}




		switch (index) {
			case 0 :
				ncAnimationNoise01(time, rat, params, expvals);
				ncAnimationExp00(time, rat, params, expvals);
				break;

			case 1 :
				ncAnimationNoise02(time, rat, params, expvals);
				ncAnimationExp00(time, rat, params, expvals);
				break;

			case 2 :
				ncAnimationExp02(time, rat, params, expvals);
				break;

			case 3 :
				ncAnimationExp02(time, rat, params, expvals);
				break;

			case 4 :
				ncAnimationNoise00(time, rat, params, expvals);
				ncAnimationExp00(time, rat, params, expvals);
				break;

			case 5 :
				ncAnimationExp02(time, rat, params, expvals);
				break;

			case 6 :
				ncAnimationMove06(time, rat, params, expvals);
				break;

			case 7 :
				ncAnimationMove00(time, rat, params, expvals);
				ncAnimationExp00(time, rat, params, expvals);
				break;

			case 8 :
				ncAnimationMove04(time, rat, params, expvals);
				ncAnimationExp00(time, rat, params, expvals);
				break;

			case 9 :
				ncAnimationMove05(time, rat, params, expvals);
				break;

			case 11 :
				ncAnimationMove01(time, rat, params, expvals);
				ncAnimationExp00(time, rat, params, expvals);
				break;

			case 12 :
				ncAnimationMove03(time, rat, params, expvals);
				ncAnimationExp01(time, rat, params, expvals);
				break;

			case 13 :
				ncAnimationMove02(time, rat, params, expvals);
				ncAnimationExp00(time, rat, params, expvals);
				break;

			case 14 :
				ncAnimationExp01(time, rat, params, expvals);
				break;

			case 15 :
				ncAnimationExp01(time, rat, params, expvals);
				break;
			default:
				break;
		}
	}

	/**
	 * A downward parabola that is 1 at the midpoint of st and ed and 0 at both ends, clamped to
	 * [0, 1]. For example, st=0 and ed=2 at time 0.5 gives 0.75. st and ed must differ, otherwise
	 * a becomes infinite.
	 */
	private float getPulseStartEnd(float time, float st, float ed) {

		float subsqr = st - ed;
		subsqr = subsqr * subsqr;
		float a = 4.0F / subsqr;
		float xfact = time - (st + ed) * 0.5F;
		xfact = xfact * xfact;

		float y = 1.0F - a*xfact;
		if (y < 0.0F) {
			y = 0.0F;
		} else if (y > 1.0F) {
			y = 1.0F;
		}

		return y;
	}
}
