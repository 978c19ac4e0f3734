package com.velvavan.HauntedFaceFree;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer{

	public boolean videoRecordingForMP4=false;
	boolean bDraw = true;

	public boolean delayedStopRequest=false;
	public int delayedStopDelay=32;
	private int delayedStopCount=0;

	public boolean DataLoading=false;

	public boolean reloadFacePartsRequest=false;
	public boolean facePartsReloading=false;

	public MediaPlayer hauntVoice[]={
			null,
			null,
			null,
			null
	};
	private int[] hauntVoiceRecInd = new int[] {
			0,
			0,
			0,
			0
	};

	public boolean reloadFlag=false;
	public boolean changeZombieFlag = false;
	public long BaseTime;
	private particle particle0=null;

	public boolean histeresisExcited=false;

	public int shakeCount=-1;

	public int pathMode=1;


	private OnZombieChangedListener onZombieChangedListener = null;
	private OnVideoRecordingProgressListener onVideoRecordingProgressListener = null;

	private OnVideoSynthProgressListener onVideoSynthProgressListener = null;

	public String bgPath;
	public AppMain parent;

//movie
	public int videoState; //1:start, 2:record, 5:synth

	private double videoCycle;//[sec]
	public boolean ThumbNeedsToBeMade;

	private int VideoSoundNum;
	private int VideoSoundStopNum;
	private int[] VideoSoundId;
	private float[] VideoSoundStop;
	private int[] VideoSoundEndId;
	private float[] VideoSoundStart;
	private float[] VideoSoundStartHead;
	private float[] VideoSoundDuration;
	private int animFrameMaxNum;

	private AnimParams[] animParams;
	private double[] videoRecordTimeArray;
	private double videoRecordPrevTime;
	private int videoRecordedFrameNum;
	private float videoUnitDuration;
	private double videoRecordStartTime;
	private int videoSynthFrameIndex;

	int EyesIndex,SpIndex,SkinIndex,TeethIndex,ExpressionIndex;

	int PrevEyesIndex,PrevSpIndex,PrevSkinIndex,PrevTeethIndex,PrevExpressionIndex;

	private int parity;
	private int videoRecordFrameIndex;
	public String ovlyPath;
	public boolean parityChangeFlag;
	private boolean initRequest;
	private int videoSynthRealIndex;
	private int videoSynthUsedNum;
	private boolean videoSynthGetDataFirst = false;

	private float EyeDirWeight, EyeDirX,EyeDirY;
	private float horrorLevelAtParityChangeStart;
	private float partsChangeProgress;
	private float overlayAlpha;

	private void recordSoundStart(int idx,int mpindex)
	{
		long currtime = System.currentTimeMillis();
		long ltime = currtime - BaseTime;
		// Times are seconds since recording began, measured against BaseTime in milliseconds; a
		// voice started 2.5 s into the take stores 2.5.
		float videotimint=(float)(((double)ltime / 1000.0 - videoRecordStartTime));
		VideoSoundId[VideoSoundNum]=idx;
		VideoSoundStart[VideoSoundNum]=videotimint;
		VideoSoundStartHead[VideoSoundNum]=0.0f;
		VideoSoundDuration[VideoSoundNum]=hauntVoice[mpindex].getDuration();
		VideoSoundNum++;
	}

	private void recordSoundStop(int idx)
	{
		long currtime = System.currentTimeMillis();
		long ltime = currtime - BaseTime;
		float videotimint=(float)(((double)ltime / 1000.0 - videoRecordStartTime));
		VideoSoundStop[VideoSoundStopNum]=videotimint;
		VideoSoundEndId[VideoSoundStopNum]=idx;
		VideoSoundStopNum++;
	}

	// registers every voice that is already playing when the recording starts
	private void videoSoundSearchPlaying()
	{
		long currtime = System.currentTimeMillis();
		long ltime = currtime - BaseTime;
		float videotimint=(float)(((double)ltime / 1000.0 - videoRecordStartTime));
		for( int i=0;i<4;i++)
		{
			if( hauntVoice[i]!=null && hauntVoice[i].isPlaying())
			{
				int idx = hauntVoiceRecInd[i];
				VideoSoundId[VideoSoundNum]=idx;
				VideoSoundStart[VideoSoundNum]=videotimint;
				VideoSoundStartHead[VideoSoundNum]=hauntVoice[i].getCurrentPosition()/1000.0f;
				VideoSoundDuration[VideoSoundNum]=hauntVoice[i].getDuration()/1000.0f;
				VideoSoundNum++;
			}
		}
	}

	private void videoRecordQueProc(){
		// The state moves to 2, so the first frame is captured on the next drawn frame.
		videoState=2;
		if(particle0==null)
		{
			particle0=new particle();
			particle0.init_0();
		}
		videoRecordFrameIndex = 0;
		long currtime = System.currentTimeMillis();
		long ltime = currtime - BaseTime;
		// This is the zero point for all frame and sound times of this take.
		videoRecordStartTime = (double)ltime / 1000.0;
		videoRecordPrevTime = 0.0;
		VideoSoundNum = 0;
		VideoSoundStopNum = 0;

		videoSoundSearchPlaying();
	}

	private void videoRecordProc()
	{
		// Capture stops once animFrameMaxNum frames are stored; later calls do nothing, so rindex
		// always equals videoRecordFrameIndex.
		if (videoRecordFrameIndex < animFrameMaxNum) {

			int rindex=videoRecordFrameIndex%animFrameMaxNum;
			long currtime = System.currentTimeMillis();
			long ltime = currtime - BaseTime;
			double duration = (double)ltime / 1000.0 - videoRecordStartTime;
			// For MP4, a frame closer than videoCycle to the last stored one is dropped; with
			// videoCycle 0.04 s, a frame 0.03 s later is skipped. The first frame is always kept.
			if (videoRecordFrameIndex != 0) {
				double dduration = duration - videoRecordPrevTime;
				if (dduration < videoCycle * 1.0 && videoRecordingForMP4) {
					return;
				}
			}
			videoRecordTimeArray[rindex] = duration;

			nativeGetNeckRot(animParams[rindex].neckRot);
			nativeGetNeckTransl(animParams[rindex].neckTrans);
			nativeGetExprGain(animParams[rindex].expression);
			animParams[rindex].unCnsExpressGain = 0;
			animParams[rindex].unCnsNeckRotGain = 0;

			animParams[rindex].eyeMoveAmp=EyeDirWeight;
			animParams[rindex].eyeMoveDir[0]= EyeDirX;
			animParams[rindex].eyeMoveDir[1]= EyeDirY;

			nativeGetBlink(animParams[rindex].blinkGain, animParams[rindex].blinkAlpha);

			animParams[rindex].animationState= PartsSet.animationState;
			animParams[rindex].horrorLevel = horrorLevelAtParityChangeStart;
			animParams[rindex].changeProgress = partsChangeProgress;
			animParams[rindex].overlayAlpha = overlayAlpha;
			// a parts change starts on the frame where the animation state first becomes 4
            if (rindex == 0) {
                if (PartsSet.animationState == 4){
                    animParams[rindex].partsChangeStart = true;
                } else {
                    animParams[rindex].partsChangeStart = false;
                }
            } else if (animParams[rindex - 1].animationState != 4
                    && PartsSet.animationState == 4) {
				animParams[rindex].partsChangeStart = true;
			} else {
				animParams[rindex].partsChangeStart = false;
			}

			int index0 = 0;
			int index1 = 0;
			// Slots 0..4 hold Sp, Expression, Eyes, Teeth, Skin in that order; both synth paths
			// read them back in this order.
			if (!animParams[rindex].partsChangeStart) {
				animParams[rindex].currPartsIndices[index0++] = SpIndex;
				animParams[rindex].nextPartsIndices[index1++] = SpIndex;
				animParams[rindex].currPartsIndices[index0++] = ExpressionIndex;
				animParams[rindex].nextPartsIndices[index1++] = ExpressionIndex;
				animParams[rindex].currPartsIndices[index0++] = EyesIndex;
				animParams[rindex].nextPartsIndices[index1++] = EyesIndex;
				animParams[rindex].currPartsIndices[index0++] = TeethIndex;
				animParams[rindex].nextPartsIndices[index1++] = TeethIndex;
				animParams[rindex].currPartsIndices[index0++] = SkinIndex;
				animParams[rindex].nextPartsIndices[index1++] = SkinIndex;
			} else {
				animParams[rindex].currPartsIndices[index0++] = PrevSpIndex;
				animParams[rindex].nextPartsIndices[index1++] = SpIndex;
				animParams[rindex].currPartsIndices[index0++] = PrevExpressionIndex;
				animParams[rindex].nextPartsIndices[index1++] = ExpressionIndex;
				animParams[rindex].currPartsIndices[index0++] = PrevEyesIndex;
				animParams[rindex].nextPartsIndices[index1++] = EyesIndex;
				animParams[rindex].currPartsIndices[index0++] = PrevTeethIndex;
				animParams[rindex].nextPartsIndices[index1++] = TeethIndex;
				animParams[rindex].currPartsIndices[index0++] = PrevSkinIndex;
				animParams[rindex].nextPartsIndices[index1++] = SkinIndex;
			}
			animParams[rindex].parity= parity;

			Log.e("VIDEO RECORD", " # " + videoRecordFrameIndex);
			videoRecordFrameIndex++;
			if (videoRecordFrameIndex != 0) {
				videoRecordPrevTime = duration;
			}
			// Without MP4 the progress value is elapsed seconds; with MP4 it is the fill ratio,
			// e.g. 45 of 90 frames gives 0.5.
			if(!videoRecordingForMP4) {
			    if (onVideoRecordingProgressListener != null) {
				    onVideoRecordingProgressListener.onProgress(videoRecordFrameIndex, (float) duration);
                }
			} else {
				if (onVideoRecordingProgressListener != null) {
					float rat = (float) videoRecordFrameIndex / (float) animFrameMaxNum;
					onVideoRecordingProgressListener.onProgress(videoRecordFrameIndex, rat);
				}
			}
		}
	}
	

	/**
	 * Picks the first recorded frame whose time from frame 0 is at least videoUnitDuration *
	 * videoSynthFrameIndex; with 0.1 s units, output frame 3 uses the first frame at 0.3 s or
	 * later.
	 */
	private int videoSynthProc(){
		int sindex=0;
		float rtim=videoUnitDuration * videoSynthFrameIndex;
		boolean found=false;
		for(int i=0;i<videoRecordedFrameNum;i++){
			float tim= (float)(videoRecordTimeArray[i] - videoRecordTimeArray[0]);
			if(tim>=rtim){
				found=true;
				sindex=i;
				break;
			}
		}
		// With no such frame, no state is applied and the frame is rendered with whatever is
		// already set.
		if(found)
		{
			videoSynthRealIndex=sindex;
			nativeSetUnCnsNeckRotGain(animParams[sindex].unCnsNeckRotGain);
			nativeSetUnCnsExpGain(animParams[sindex].unCnsExpressGain);
			nativeSetNeckRot(animParams[sindex].neckRot);
			nativeSetNeckTransl(animParams[sindex].neckTrans);
			nativeSetExprGain(animParams[sindex].expression);
			nativeSetBlink(animParams[sindex].blinkGain, animParams[sindex].blinkAlpha);
			float[] epos = new float[3];
			epos[0]=animParams[sindex].eyeMoveDir[0];
			epos[1]=animParams[sindex].eyeMoveDir[1];
			epos[2]=animParams[sindex].eyeMoveAmp;

			nativeImposePupilPos(epos);

			PartsSet.animationState = animParams[sindex].animationState;
			horrorLevelAtParityChangeStart = animParams[sindex].horrorLevel;
			partsChangeProgress = animParams[sindex].changeProgress;
			overlayAlpha= animParams[sindex].overlayAlpha;

			int spindex;
			int expindex;
			int eyesindex;
			int teeindex;
			int skinindex;
            // The previous parts are loaded with parityChangeFlag false, then the new parts with
            // it true; this pairing and order must stay together.
            if (animParams[sindex].partsChangeStart) {
                parity=animParams[sindex].parity;
                parityChangeFlag=false;

                spindex= animParams[sindex].currPartsIndices[0];
                expindex=animParams[sindex].currPartsIndices[1];
                eyesindex=animParams[sindex].currPartsIndices[2];
                teeindex=animParams[sindex].currPartsIndices[3];
                skinindex=animParams[sindex].currPartsIndices[4];
                setFaceParts(skinindex,teeindex,eyesindex,expindex,spindex);
                parityChangeFlag = true;
                spindex= animParams[sindex].nextPartsIndices[0];
                expindex=animParams[sindex].nextPartsIndices[1];
                eyesindex=animParams[sindex].nextPartsIndices[2];
                teeindex=animParams[sindex].nextPartsIndices[3];
                skinindex=animParams[sindex].nextPartsIndices[4];
                setFaceParts(skinindex,teeindex,eyesindex,expindex,spindex);
                if(videoSynthGetDataFirst)
                {
                    videoSynthGetDataFirst=false;
                }
            } else {
                // Only the first synthesized frame loads its parts here, so playback starts from
                // the recorded parts rather than the live ones.
                if(videoSynthGetDataFirst)
                {
                    videoSynthGetDataFirst=false;
                    parity=animParams[sindex].parity;

                    parityChangeFlag=false;
                    spindex= animParams[sindex].currPartsIndices[0];
                    expindex=animParams[sindex].currPartsIndices[1];
                    eyesindex=animParams[sindex].currPartsIndices[2];
                    teeindex=animParams[sindex].currPartsIndices[3];
                    skinindex=animParams[sindex].currPartsIndices[4];
                    setFaceParts(skinindex,teeindex,eyesindex,expindex,spindex);
                }

	        }
			parity = animParams[sindex].parity;
			float halpha= horrorLevelAtParityChangeStart;
			// The horror level is clamped to 0..1 before it drives the alpha blends.
			if(halpha<0.0f)
			{
				halpha=0.0f;
			}else
			if(halpha>1.0f)
			{
				halpha=1.0f;
			}

			updateEyebaseAlphas(parity,halpha, partsChangeProgress);
			updateTeethAlphas(parity,halpha, partsChangeProgress);
			updateHigeAlphas(parity,halpha, partsChangeProgress);

			videoSynthUsedNum++;
		}
		Log.e("VIDEO SYNTH", " ## " + videoSynthFrameIndex);
		videoSynthFrameIndex++;
		int rtnfrm;
		// Returns a percentage of the recorded frames, e.g. frame 30 of 120 gives 25; -1 means the
		// end was reached or nothing was found, and no progress is reported then.
		if ( videoSynthFrameIndex < videoRecordedFrameNum  && videoSynthFrameIndex < animFrameMaxNum) {
			if(!found) {
				rtnfrm = -1;
			}else{
				rtnfrm = (int)(((float)sindex/(float)videoRecordedFrameNum)*100.0f);
			}
		} else {
			rtnfrm = -1;
		}
		if (rtnfrm >= 0) {
			if (onVideoSynthProgressListener != null) {
				onVideoSynthProgressListener.onProgress(rtnfrm);
			}
		}
        return rtnfrm;
	}

	/**
	 * Plays back one recorded frame per output frame with no time matching, since MP4 capture
	 * already kept frames about videoCycle apart.
	 */
	private int videoSynthProcForMp4(){
		int sindex=0;

		{
			{
				// There is no bounds check here; the caller must stop synthesis after a -1 return.
				sindex = videoSynthFrameIndex;
				videoSynthRealIndex = sindex;
				nativeSetUnCnsNeckRotGain(animParams[sindex].unCnsNeckRotGain);
				nativeSetUnCnsExpGain(animParams[sindex].unCnsExpressGain);
				nativeSetNeckRot(animParams[sindex].neckRot);
				nativeSetNeckTransl(animParams[sindex].neckTrans);
				nativeSetExprGain(animParams[sindex].expression);
				nativeSetBlink(animParams[sindex].blinkGain, animParams[sindex].blinkAlpha);
				float[] epos = new float[3];
				epos[0] = animParams[sindex].eyeMoveDir[0];
				epos[1] = animParams[sindex].eyeMoveDir[1];
				epos[2] = animParams[sindex].eyeMoveAmp;

				nativeImposePupilPos(epos);

				PartsSet.animationState = animParams[sindex].animationState;
				horrorLevelAtParityChangeStart = animParams[sindex].horrorLevel;
				partsChangeProgress = animParams[sindex].changeProgress;
				overlayAlpha = animParams[sindex].overlayAlpha;

				int spindex;
				int expindex;
				int eyesindex;
				int teeindex;
				int skinindex;
				if (animParams[sindex].partsChangeStart) {
					parity = animParams[sindex].parity;

					parityChangeFlag = false;
					spindex = animParams[sindex].currPartsIndices[0];
					expindex = animParams[sindex].currPartsIndices[1];
					eyesindex = animParams[sindex].currPartsIndices[2];
					teeindex = animParams[sindex].currPartsIndices[3];
					skinindex = animParams[sindex].currPartsIndices[4];
					setFaceParts(skinindex, teeindex, eyesindex, expindex, spindex);
					parityChangeFlag = true;
					spindex = animParams[sindex].nextPartsIndices[0];
					expindex = animParams[sindex].nextPartsIndices[1];
					eyesindex = animParams[sindex].nextPartsIndices[2];
					teeindex = animParams[sindex].nextPartsIndices[3];
					skinindex = animParams[sindex].nextPartsIndices[4];
					setFaceParts(skinindex, teeindex, eyesindex, expindex, spindex);
					if (videoSynthGetDataFirst) {
						videoSynthGetDataFirst = false;
					}
				} else {
					if (videoSynthGetDataFirst) {
						videoSynthGetDataFirst = false;
						parity = animParams[sindex].parity;

						parityChangeFlag = false;
						spindex = animParams[sindex].currPartsIndices[0];
						expindex = animParams[sindex].currPartsIndices[1];
						eyesindex = animParams[sindex].currPartsIndices[2];
						teeindex = animParams[sindex].currPartsIndices[3];
						skinindex = animParams[sindex].currPartsIndices[4];
						setFaceParts(skinindex, teeindex, eyesindex, expindex, spindex);
					}

				}
				parity = animParams[sindex].parity;
				float halpha = horrorLevelAtParityChangeStart;
				if (halpha < 0.0f) {
					halpha = 0.0f;
				} else if (halpha > 1.0f) {
					halpha = 1.0f;
				}

				updateEyebaseAlphas(parity, halpha, partsChangeProgress);
				updateTeethAlphas(parity, halpha, partsChangeProgress);
				updateHigeAlphas(parity, halpha, partsChangeProgress);
			}

		}
		videoSynthFrameIndex++;
		int rtnfrm;
		if ( videoSynthFrameIndex < videoRecordedFrameNum && videoSynthFrameIndex < animFrameMaxNum)
		{
			// The index of the frame just applied; percentage progress is derived from it below.
			rtnfrm=sindex;
		}
		else
		{

			rtnfrm=-1;
		}

		if (rtnfrm >= 0) {
			if (onVideoSynthProgressListener != null) {
				float rat = ((float)rtnfrm/(float)videoRecordedFrameNum)*100.0f;
				onVideoSynthProgressListener.onProgress((int)rat);
			}
		}

		return rtnfrm;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// An init request takes the whole frame; reloads and drawing wait until the next frame.
		if(initRequest)
		{
			Log.e("DEMO RENDERER", "init begin");
			init(pathMode);
			Log.e("DEMO RENDERER", "init finished");
			
			initRequest=false;
		}else{
			if(reloadFacePartsRequest)
			{
				Log.e("ON DRAW FRAME","reloadFacePartsRequest");
				// The request is cleared before the reload, and facePartsReloading is true only
				// while setFaceParts runs.
				reloadFacePartsRequest=false;
				facePartsReloading=true;
				this.setFaceParts(SkinIndex,TeethIndex,EyesIndex,ExpressionIndex,SpIndex);
				facePartsReloading=false;
				parent.reloadFacePartsFinished();
			}
			if(reloadFlag){
				reloadFlag=false;
				Log.e("NATIVE RELOAD FACE","bgpath = "+bgPath);
				int i;
				// The overlay rebuild flag is passed as 1 or 0 and cleared, so it applies to one
				// reload only.
				if(PartsSet.recreateOverlay){
					i=1;
				}else{
					i=0;
				}
				nativeReloadFaceWithFaceanim(pathMode,
						bgPath, ovlyPath,Const.sdcardAppDataDir+"/faceanim.txt", i);
				PartsSet.recreateOverlay=false;
				Log.e("ON DRAW FRAME","reloadFlag next setFaceParts");

				this.setFaceParts(SkinIndex,TeethIndex,EyesIndex,ExpressionIndex,SpIndex);
				if(changeZombieFlag==true) {
					changeZombieFlag=false;
					histeresisExcited = false;
					shakeCount = -1;
				}
				reinitBloodTexture();

				DataLoading = false;

				setDraw(true);
				parent.reloadFaceFinished();
			}else{
				if(changeZombieFlag==true){
					// While data is still loading, only the excitation state is reset; drawing
					// stays off and no listener is told.
					if(DataLoading){
						changeZombieFlag=false;
						histeresisExcited=false;
						shakeCount=-1;
					}else{
						changeZombieFlag=false;
						setDraw(true);
						histeresisExcited=false;
						shakeCount=-1;

						ThumbNeedsToBeMade=true;
						if(onZombieChangedListener !=null)
						{
							onZombieChangedListener.onZombieChanged();
							// The listener fires once and is then dropped; it must be set again
							// for the next change.
							onZombieChangedListener = null;
						}
					}
				}else{
					if(bDraw)
					{
						if(delayedStopRequest)
						{
							delayedStopCount++;
							// The counter grows once per drawn frame; with a delay of 32, drawing
							// stops after the 33rd frame, and that frame is still rendered.
							if(delayedStopCount>delayedStopDelay)
							{
								delayedStopCount=0;
								delayedStopRequest=false;
								bDraw=false;
							}
						}

						int videoSynthRtn=0;
						if(videoState != 5)
						{
							updateSoundState();
							updateAnimation();
						}else{
							// Each synth step clears bDraw, so another frame is drawn only if
							// something sets it again.
							bDraw=false;
							if(!videoRecordingForMP4) {
								videoSynthRtn = videoSynthProc();
							}else{
								videoSynthRtn = videoSynthProcForMp4();
							}
						}
						int clearFlag=0;
						// The overlay alpha is scaled to 0..255 and truncated; 0.5 gives 127.
						nativeRenderBgOverlay(clearFlag, (int) (overlayAlpha*255));

						postDrawProcess();
						// Recording steps run after the frame is rendered, so each capture reads
						// the state just drawn.
						if(videoState==1)
						{
							videoRecordQueProc();
						}else if(videoState==2)
						{
							videoRecordProc();
						}else if(videoState==5)
						{
							videoSynthPostProc(videoSynthRtn);
						}
					}
				}
			}
			
		}
		
	}
}
