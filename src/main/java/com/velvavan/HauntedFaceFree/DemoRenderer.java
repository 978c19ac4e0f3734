package com.velvavan.HauntedFaceFree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer that also holds the animation, particle, sound and video recording/synthesis state
 * for the face, driven by the videoState constants below.
 * gl10i may only be used on the render thread. The public flags are consumed and cleared once
 * per frame in postDrawProcess.
 */
class DemoRenderer implements GLSurfaceView.Renderer {
	/* private constant */
	static final String ResourcePathPref="android.resource://com.velvavan.HauntedFaceFree/raw/"; 

	/* GL10 reference */
    private GL10 gl10i;

    public Context ctxt;
    public Resources rsc;

    public AppMain parent;
    /**
     * Origin of every elapsed time in this class, in milliseconds from System.currentTimeMillis;
     * init and setDraw(true) reset it, so animation times and recorded sound times are measured
     * from the latest restart.
     */
    public long BaseTime;

    /**
     * Upper bound on stored frames: videoRecordProc stops storing once videoRecordFrameIndex
     * reaches it, and synthesis stops at it too, so a recording holds at most 512 snapshots.
     */
    private int animFrameMaxNum = 512;
    private int animParamMaxNum = animFrameMaxNum;
    private AnimParams[] animParams = new AnimParams[animFrameMaxNum];
    /**
     * Seconds from the start of recording to each stored frame; videoSynthProc searches it to map
     * an output time back to a recorded frame, and makeFrameImage reads it for each frame's
     * timestamp.
     */
    private double[] videoRecordTimeArray = new double[animFrameMaxNum];

    private static int BL_MAX = 512;
    private int bloodMaxNum = 512;
    /**
     * Scratch buffers filled by drawParticles with 80 floats and one texture int per drawn
     * particle, packed in draw order, then copied into the saved arrays below for the frame being
     * recorded.
     */
    private float[] ParticleParamFloatArray = new float[bloodMaxNum * 84];
    private int[] ParticleParamIntArray = new int[bloodMaxNum * 4];
    /**
     * Per saved frame: a count of particles, one texture id per particle, and 80 floats per
     * particle in particle order. One array per recorded frame, indexed by frame modulo
     * animParamMaxNum; each frame holds 80 floats and one texture int per particle.
     */
    private float[][] ParticleSavedFloatArray = new float[animFrameMaxNum][];
    private int[][] ParticleSavedTexIdArray = new int[animParamMaxNum][];
    private int[] ParticleSavedNumArray = new int[animParamMaxNum];

    /**
     * Live particle slots: addParticle puts a new particle in the first null slot (face 0 into
     * ParticleArray, any other face into BloodArray), and drawParticles nulls a slot once the
     * particle's updateShape returns nonzero.
     */
    private int ParticleArrayNum = BL_MAX;
    private int BloodArrayNum = BL_MAX;
    private particle[] ParticleArray = new particle[BL_MAX];
    private particle[] BloodArray = new particle[BL_MAX]; //血痕テクスチャ
    /**
     * The three GL texture names made from blood00, blood01 and blood02; addParticle passes the
     * whole array to each new particle.
     */
    private int[] BloodTexRef = new int[3];
    /**
     * One particle object reused for replay, created when recording starts; drawParticle0 loads
     * each saved particle's parameters into it before drawing.
     */
    private particle particle0 = null;

    /**
     * Prefix for the sound files that makeVideoSound hands to the native mixer; set by setWorkDir.
     */
    private String workDirSV;
    /**
     * Directory of the blood PNGs read by initBloodTextureRef2; set by setFacePartsIndex, not by
     * setWorkDir.
     */
    private String workDirFP;
    private String innerDir;

    private boolean isJpn;
    /**
     * Maps a raw sound resource id to its name; makeVideoSound builds each file path as workDirSV
     * plus that name plus "_wav".
     */
    private Hashtable<Integer, String> horrorWavId;

	Bitmap bmpD;
    ByteBuffer PixelBuffer;
    public int drawWidth, drawHeight;
    /**
     * Extra bytes makeFrameImage leaves between the Y plane and the chroma data; it is also added
     * to the frame length passed to the listener.
     */
    public int mPadding = 0;

    public String bgPath = null;
    public String ovlyPath = null;
    public String wavName = null;
    public String ThumbPathToMade = null;

    //movie
    /* video states */
    public final int VideoStateNone = 0;
    public final int VideoStateRecordQue = 1;
    public final int VideoStateRecording = 2;
    public final int VideoStatePreview = 3;
    public final int VideoStateSynthPrepare = 4;
    public final int VideoStateSynth = 5;
    public final int VideoStatePlayStart = 6;
    public final int VideoStatePlaying = 7;
    public int videoState = VideoStateNone;

    /* attributes for video recording and synthesis */
    public boolean videoRecordingForMP4 = false;
    /**
     * Set by makeVideoSound: true when at least one sound start was logged during recording; it
     * decides whether a track is mixed and whether the encoder is told to add one.
     */
    public boolean soundOnVideo = false;
    /**
     * Minimum spacing of stored frames in the MP4 path, set to 1/videoFps when recording starts;
     * 12 fps gives about 0.083 s.
     */
    private double videoCycle; //[sec]
    /**
     * Count of stored snapshots, which is also the next slot to fill; stopVideoRecording copies it
     * into videoRecordedFrameNum.
     */
    private int videoRecordFrameIndex;
    private double videoRecordPrevTime;
    private double videoRecordStartTime;
    private float videoRecordedDuration;
    private int videoRecordedFrameNum;
    /**
     * Output frame counter during synthesis; it also sets the range of JPEG names deleteJpgs
     * removes.
     */
    private int videoSynthFrameIndex;
    private int videoFps = 12;
    private int soundMaxNum = 512;
    /**
     * Sound event log filled while recording: each start entry holds the resource id, its start
     * time in the video, how far into the clip it already was, and the clip length, all in
     * seconds; stop entries hold the id and time. VideoSoundNum and VideoSoundStopNum count the
     * entries and index the next free one.
     */
    private int[] VideoSoundId = new int [soundMaxNum];
    private float[] VideoSoundStop = new float [soundMaxNum];
    private int[] VideoSoundEndId = new int [soundMaxNum];
    private float[] VideoSoundStart = new float [soundMaxNum];
    private float[] VideoSoundStartHead = new float [soundMaxNum];
    private float[] VideoSoundDuration = new float [soundMaxNum];
    private int VideoSoundNum, VideoSoundStopNum;

    /**
     * Spacing of synthesized output frames in seconds, 1/12 as set by makeVideoSound; output frame
     * k stands for time k times this value.
     */
    private float videoUnitDuration;

    private int videoSynthRealIndex = 0;
    /**
     * Counts output frames that found a recorded frame; videoSynthNext passes it to the native
     * encoder as the frame count.
     */
    private int videoSynthUsedNum = 0;
    private boolean videoSynthFinished = false;
    /**
     * Makes the first synthesized frame load the face parts it was recorded with, so replay starts
     * from the recorded face rather than the live one; reset by startVideoRecording.
     */
    private boolean videoSynthGetDataFirst = true;

    private String SaveVideoName;
    private String SaveVideoTmpName;
    private String JpgArrayPrefix;
    /**
     * Output frame size: height fixed at 240 and width keeping the screen's aspect, e.g. a 480x800
     * surface gives a ratio of 800/240 = 3.33 and a width of 144.
     */
    private float VideoW, VideoH;
    private float ScrnVideoSizeRatio;

    /* GL renderer callback listener */
    public GLRendererCallbackListener _glRendererCallbackListener = null;

    /* listeners */
    private OnImageCreatedListener onImageCreatedListener = null;
    private OnFaceLoadedListener onFaceLoadedListener = null;
    private OnZombieChangedListener onZombieChangedListener = null;
    private OnVideoRecordingProgressListener onVideoRecordingProgressListener = null;
    private OnVideoSynthProgressListener onVideoSynthProgressListener = null;

    public boolean isLowDisplay = false;

    /* screen and touch state */
    public float ScrnX, ScrnY;
    public float TouchX, TouchY;
    public float TouchMoveStartTime, TouchMovePrevTime;
    private float PrevTime;
    /**
     * TouchOn and TouchOff are one-shot flags consumed by postDrawProcess, while TouchMove is a
     * held state that makes state 3 follow the touch point.
     */
    public boolean TouchOn = false, TouchOff = false, TouchMove = false, TouchOnPrev = false;

    /* drawing and loading flags */
    private int Seed = 1;
    /**
     * Gates the whole live branch of onDrawFrame; synthesis clears it for each step and
     * videoSynthPostProc sets it again after the frame is captured.
     */
    boolean bDraw = true;
    /**
     * With the request set, onDrawFrame counts drawn frames and clears bDraw once the count passes
     * delayedStopDelay, which is the 33rd frame at the default 32; nativePause is not called on
     * this path.
     */
    public boolean delayedStopRequest = false;
    public int delayedStopDelay = 32;
    private int delayedStopCount = 0;
    /**
     * While true, a zombie change seen by onDrawFrame only clears its flags, skipping setDraw, the
     * thumbnail and the listener; the reloadFlag branch clears it.
     */
    public boolean DataLoading = false;
    /**
     * Consumed by the next onDrawFrame, which reloads the current part indices through
     * setFaceParts and then tells parent.
     */
    public boolean reloadFacePartsRequest = false;
    public boolean facePartsReloading = false;
    /**
     * Consumed by the next onDrawFrame, which reloads the whole face and its parts, rebuilds the
     * blood textures and turns drawing on; no render happens in that frame.
     */
    public boolean reloadFlag = false;
    public boolean changeZombieFlag = false;
    public boolean DrawModeStatic = false;
    public boolean histeresisExcited = false;
    public int shakeCount = -1;
    /**
     * While set, updateAnimation shows the full horror face with no motion and no overlay, leaving
     * the animation state as it is.
     */
    private boolean makeFaceForItemFlag = false;

    /* zombie sound states */
    private boolean ZomVoiceOn0 = false, ZomVoiceOn1 = false;
    private boolean ZomNTSoundOn = false, ZomANSoundOn = false, ZomBBSoundOn = false, ZomBRSoundOn = false;
    private int ZomPlayingIndex0 = 0, ZomPlayingIndex10 = 0;
    private int ZomNTPlayingIndex = 0, ZomANPlayingIndex = 0, ZomBBPlayingIndex = 0, ZomBRPlayingIndex = 0, ZomGPPlayingIndex = 0;
    //new sound
    private int[] hauntVId = new int[32];
    public MediaPlayer[] hauntVoice = new MediaPlayer[4]; //一応４つの同時発音を許容する。
    private int[] hauntVoiceState = new int[4]; // 0 : not prepared 1 : prepared 2 : playing 3 : playing end 4 : playing stopped midway
    /**
     * Resource id loaded into each of the four players, -1 for none; it is matched against
     * hauntVId to find or stop a clip and logged as the sound id while recording.
     */
    private int[] hauntVoiceRecInd = new int[4];

    int age = 100;
    int rot = 0;
    boolean forFlip = false, revFlip = false;
    boolean hgEnable = false;
    boolean sekiMode = false;
    boolean playSound = false;
    boolean flipView = false;
    boolean capJava = false;
    int count = 0;

    /* face parts indices */
    int EyesIndex = 0;
    /**
     * Current face part indices; SpIndex starts at -1, which setFaceParts turns into a null sp
     * path.
     */
    int SpIndex = -1;
    int SkinIndex = 0;
    int EyeSavedIndex = 0;
    int TeethIndex = 0;
    int ExpressionIndex = 0;
    /**
     * Previous part indices, written by setFacePartsIndex before it overwrites the current ones;
     * videoRecordProc stores them as the outgoing parts on the frame where a change starts.
     */
    int PrevEyesIndex = EyesIndex;
    int PrevSpIndex = SpIndex;
    int PrevSkinIndex = SkinIndex;
    int PrevTeethIndex = TeethIndex;
    int PrevExpressionIndex = ExpressionIndex;

    private int parityP = 0;
    // Horror or not
    private int parity = 0;
    public boolean parityChangeFlag = false;
    /**
     * Consumed by the next onDrawFrame, which runs init and does nothing else in that frame.
     */
    private boolean initRequest = false;
    private boolean reloadFacePartsRequestPrepare = false;
    private int reloadFacePartsRequestPrepareCount = 0;

    /* attributes for facial expression */
    private float ExprOffX = 80.0f, ExprOffY = 0.0f;

    /* attributes for animation control */
    private boolean OnOperation = false, OnOperationPrev = false;
    private float OperationStartTime = 0.0f;
    private boolean AnimOn1 = false, AnimOn2 = false, NeckVibOn = false;
    private boolean AnimExOn1 = false, AnimExOn2 = false;
    private boolean RndAnimOn1 = false, RndAnimOn2 = false, RndAnim2SoundToBeStart = false;
    private float RotXPrev = 0.0f, RotYPrev = 0.0f, RotZPrev = 0.0f;
    private float TraXPrev = 0.0f, TraYPrev = 0.0f, TraZPrev = 0.0f;
    /**
     * Smoothed pupil direction and weight; state 3 moves them toward the touch point, and
     * videoRecordProc stores them with each frame.
     */
    private float EyeDirWeight = 0.0f;
    private float ExprGain[] = new float [32];
    private float ExprImposeGain = 1.0f;
    private float Fuel = 0.0f;
    private float FaceScale = 1.0f;
    private boolean ExprShrdrOn = false;
    private boolean ExprShrdrLeft = false;
    private boolean ExprScaryEyeOn = false;
    private float ExprShrdrStart, ExprShrdrAmp, ExprShrdrCycle;
    private float ExprScaryEyeStart, ExprScaryEyeCycle;
    private float EyeDirX = 0.0f, EyeDirY = 0.0f;
    /**
     * Reseeded from the incrementing Seed at many points (each updateAnimation, each NC helper),
     * so every draw that follows depends only on how many reseeds have happened.
     */
    private Random RndGen = new Random();
    private float MouthX, MouthY;
    private long AnimStart1;
    private float AnimPeriod1;
    private long AnimExStart1, AnimExStart2;
    private float AnimPeriodH1, RndAnimPeriodH1, RndAnimPeriodH2;
    private long RndAnimStart1, RndAnimStart2;
    private float RndAnimPeriod1, RndAnimPeriod2;
    private float AnimExPeriod1, AnimExPeriod2;
    /**
     * Per-change random arguments, refreshed when states 3 and 4 start and on touch; the state 4
     * patterns read fixed entries of RndAnimArgF1, so one change keeps the same shape from frame
     * to frame.
     */
    private int[] RndAnimArg1 = new int [128];
    private float[] RndAnimArgF1 = new float[128];
    private float[] crz_gain = new float[4];

    public int pathMode = 1;

    /* attributes for impose expression and sound */
    // Timer-related
    private float tickTime = 0.0f;
    /**
     * Per-state timing, drawn at random by progressAnimationState each time the state starts.
     */
    private float fadeInStartTime = 1.0f, fadeInDuration = 1.0f, fadeOutDuration = 1.0f;
    private float changeDuration = 2.0f; // Change animation duration
    // Expression control
    public int nxtHorrorExpressionIndex = 16, curHorrorExpressionIndex = 16;
    /**
     * Last table positions chosen by startChangingVoice and startBGVoice, so the same clip is not
     * picked twice in a row.
     */
    private int prvHorrorVoiceIndex = -1, prvStaticHorrorVoiceIndex = -1;
   
    // Conscious-level control
    public float unConsciousLevel = 0.0f;
    private float eyebaseAlpha0 = 1.0f, eyebaseAlpha1 = 0.0f;
    private int changingAnimationPattern = 0;
    /**
     * Blend weight from 0 to 1 between the normal parts and the horror parts; partsChangeProgress
     * is the 0 to 1 cross-fade from the current slot to the incoming one. Both are stored per
     * recorded frame.
     */
    private float horrorLevelAtParityChangeStart = 0.0f;
    private float partsChangeProgress = 0.0f;

    /* attributes for keeping states */
    // Touch-related
    public boolean DoubleTouched = false, SingleTouched = false;
    private float currentExpressionLevel = 0.0f;
    /**
     * Overlay strength from 0 to 1, turned into 0 to 255 for nativeRenderBgOverlay.
     */
    private float overlayAlpha = 0.0f;

    /**
     * Times of the previous and current staticHorrorAnimation calls; both at zero means no call
     * yet, so the first call only records the time.
     */
    private double currentT = 0, previousT = 0;

    // NC animation-related
    private boolean[] staticHorrorNCOn = new boolean[16];
    private float[] staticHorrorNCStart = new float[16];
    private float[] staticHorrorNCPeriod = new float[16];
    private float[] staticHorrorRndArgs = new float [256];

    private float UnCnsRotGain = 0.0f;

    /**
     * Two-stage thumbnail request: the first flag starts a frame count in postDrawProcess, the
     * second waits until PipelineDelay has passed before the pixels are read.
     */
    public boolean ThumbNeedsToBeMade = false, ThumbNeedsToBeMade2 = false;

    /**
     * With 8 here, the thumbnail is taken on the tenth postDrawProcess after the one that consumed
     * ThumbNeedsToBeMade, since the count is checked before it is increased.
     */
    private int PipelineDelay = 8;
    private int PipelineCount = 0;
    private int ParticleCount = 0;

    public float acclX = 0.0f, acclY = 0.0f, acclZ = 0.0f;

    /**
     * Set by makeCaptureImage and served by postDrawProcess after the next render, so the capture
     * holds a complete frame.
     */
    private boolean makeCaptureImageRequest = false;

    DemoRenderer(){
        // defaults are set by the field initializers
    }

    /**
     * Ignored while onDrawFrame is inside a reload; otherwise the next drawn frame reloads the
     * current parts.
     */
    public void setReloadFaceParts(){
        if(!facePartsReloading){
            reloadFacePartsRequest = true;
        }
    }

    public void setMakeFaceForItemFlag(){
        makeFaceForItemFlag = true;
    }

    public void unsetMakeFaceForItemFlag(){
        makeFaceForItemFlag = false;
    }

    public void setIsJpn(boolean isjpn){
        isJpn = isjpn;
    }

    public void setVideoRecordingProgressListener(
        OnVideoRecordingProgressListener listener){
        onVideoRecordingProgressListener = listener;
    }

    public void setVideoSynthProgressListener(OnVideoSynthProgressListener listener){
        onVideoSynthProgressListener = listener;
    }

    /**
     * Only arms recording: videoRecordQueProc resets the counters and sound log on the next drawn
     * frame. videoCycle is 1/12, about 0.083 s, at the default videoFps.
     */
    public void startVideoRecording(){
	      videoCycle = 1.0 / videoFps; // timer interval for modifying animation parameters
	      videoRecordFrameIndex = 0;
	      videoState = VideoStateRecordQue; // waiting for rendering
	      videoSynthGetDataFirst = true;
    }

    /**
     * Ends recording and prepares synthesis on the calling thread: it freezes the frame count,
     * drops the recording listener, builds the sound track and output paths, then sets
     * VideoStateSynth so the next drawn frames replay the recording one at a time.
     */
    public void stopVideoRecording(){
        videoRecordedFrameNum = videoRecordFrameIndex;
        onVideoRecordingProgressListener = null;
        videoState = VideoStateSynthPrepare;
        bDraw = false;
        Log.e("VIDEO","makeVideSound begins");
        makeVideoSound();
        Log.e("VIDEO","prepareMakingJpgArra begins");
        prepareMakingJpgArray();
        videoState = VideoStateSynth;
        videoSynthFrameIndex = 0;
        videoSynthUsedNum = 0;
        videoSynthFinished = false;
        bDraw = true;
    }

    /* cancel the process that synthesis the movie for playing. */
    public void cancelVideoSynth(){
	      videoState = VideoStateNone;
        bDraw = true;
        nativeResume();
    }

    /**
     * Measures the recorded length, fixes the rate at 12 fps, and when sounds were logged passes
     * every start and stop entry to the native mixer as 8-bit audio at 22050 Hz.
     */
    private void makeVideoSound(){
	      if(VideoSoundNum == 0){
	          soundOnVideo = false;
	      }else{
	          soundOnVideo = true;
	      }		

	      // Duration is measured from the first to the last frame time; with no recorded frame
	      // (stopped before the first one was drawn) it is 0.
	      float duration = videoRecordedFrameNum > 0 ? (float) (videoRecordTimeArray[videoRecordedFrameNum-1] - videoRecordTimeArray[0]) : 0.0f;
	      videoRecordedDuration = duration;
	      int fps = 12; // not using videoFps here.
	      float unitduration = 1.0f / fps;
	      // Overwrites videoFps, so later recordings also space their frames for 12 fps.
	      videoFps = fps;
	      videoUnitDuration = unitduration;

        // Native video generation is set up even when there is no sound; only the mixer calls
        // below depend on soundOnVideo.
        nativeVideoGenInit(fps, Const.sdcardAppWorkDir);

      	if(soundOnVideo){
	        // Duration goes to native in 1/1024-second ticks, e.g. 2.5 s becomes 2560.
	        int iduration = (int) (duration * 1024.0f);
	        int sbit = 8;
	        int srate = 22050;
	        float[] startparam = new float[3];
	        float[] stopparam = new float[2];

	        nativeVideoGenSoundInit(iduration, sbit, srate, VideoSoundNum, VideoSoundStopNum);

	        int i, idx;
	        for(i=0; i<VideoSoundNum; i++){
	            idx = VideoSoundId[i];
	            // The file for each start entry comes from its logged resource id through
	            // horrorWavId.
	            String fpath = workDirSV + horrorWavId.get(idx) + "_wav";
	            nativeVideoGenSoundStartIdAndNameAtIndex(i, idx, fpath);
	            // startparam holds the start time in the video, the offset into the clip, and the
	            // clip length, all in seconds.
	            startparam[0] = VideoSoundStart[i];
	            startparam[1] = VideoSoundStartHead[i];
	            startparam[2] = VideoSoundDuration[i];
	            nativeVideoGenSoundStartParamsAtIndex(i, startparam);
	        }
	        if(VideoSoundStopNum > 0){
	            for(i=0; i<VideoSoundStopNum; i++){
	                // The stop entry's resource id is passed in a float slot next to its stop
	                // time.
	                stopparam[0] = VideoSoundEndId[i];
	                stopparam[1] = VideoSoundStop[i];
		              nativeVideoGenSoundStopParamsAtIndex(i, stopparam);
	            }
	        }
	        nativeVideoGenSoundProc();
	      }
    }

    public String getSavedVideoTmpName(){ return SaveVideoTmpName; }
    public String getSavedVideoName(){ return SaveVideoName; }

    /**
     * Picks the output directory (the snapshot directory on mounted external storage) and the
     * temporary, final and JPEG path names, then sets the video size from the screen size.
     */
    private void prepareMakingJpgArray(){
	    String sdState = android.os.Environment.getExternalStorageState();
	    File fout;
	    // Falls back to the app's own workDir when external storage is not mounted.
	    if(!sdState.equals(android.os.Environment.MEDIA_MOUNTED)){
	        fout = new File(Const.workDir);
	    }else{
	        fout = new File(Const.sdcardAppSnapshotDir);
    	    fout.mkdirs();
    		}
	    Date d = new Date();
	    SaveVideoTmpName = fout.getAbsolutePath() + "/zbmov.avi";
	    SaveVideoName = fout.getAbsolutePath() + "/zbmov-";
	    // The final name gets year, month, day, hour, minute and second from the current clock;
	    // Date counts years from 1900 and months from 0, hence the corrections.
	    String SaveVideoTitle = String.format("%4d%02d%02d-%02d%02d%02d", d.getYear()+1900, d.getMonth()+1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
	    SaveVideoName += SaveVideoTitle + ".avi";
	    File sddataworkdir = new File(Const.sdcardAppWorkDir);
    	  sddataworkdir.mkdir();
	    JpgArrayPrefix = Const.sdcardAppWorkDir + "/zbimg";  
	    
	    Log.e("PREPARE MAKING AVI", ScrnX + " " + ScrnY + " " + JpgArrayPrefix + ", " + SaveVideoTmpName);

      // Height is fixed at 240 and width follows the screen's aspect, e.g. 720x1280 gives a ratio
      // of 5.33 and a width of 135.
      VideoH = 240;
      ScrnVideoSizeRatio = ScrnY / VideoH;
      VideoW = ScrnX / ScrnVideoSizeRatio;
    }

    /**
     * Ends synthesis. The AVI path deletes any old temporary file, passes the count of matched
     * frames, one channel at 22050 Hz and 8 bits, the video size and the JPEG prefix to native,
     * encodes, and removes the JPEGs; the MP4 path only changes state, since its frames already
     * went out through the callback.
     */
    public void videoSynthNext(){
        if(!videoRecordingForMP4){
            File svfile = new File(SaveVideoTmpName);
            if(svfile.exists()){
                svfile.delete();
            }
        
            System.gc();
        
            nativeVideoGenVideoInit(videoSynthUsedNum, 1, 22050, 8, (int)VideoW, (int)VideoH, SaveVideoTmpName, JpgArrayPrefix);

            Log.e("VIDEO SYNTH NEXT", "video synth next");
      
            int soundon;
            if(soundOnVideo) soundon = 1;
            else soundon = 0;
      
            nativeVideoGenVideoProc(soundon);
            deleteJpgs();
        }
        videoSynthFinished = true;
        videoState = VideoStateNone;
        bDraw = true;
    }

    /**
     * Frames per second over the whole recording: the frame count divided by the last frame's
     * time, truncated, e.g. 30 frames ending at 2.6 s gives 11. It reads frame count minus one, so
     * at least one frame has to be recorded, and it also updates videoRecordedFrameNum.
     */
    public int getAverageFps(){
        videoRecordedFrameNum = videoRecordFrameIndex;
        int frmnum = videoRecordedFrameNum;
        double allduration = videoRecordTimeArray[frmnum - 1];
        double ffrms = ((double) frmnum) / allduration;
        int frms = (int) ffrms;
        return frms;
    }

    private void deleteJpgs(){
        // Removes the files named from JpgArrayPrefix plus i and .jpg, for i from 1 up to, but not
        // including, videoSynthFrameIndex.
        for(int i=1; i<videoSynthFrameIndex; i++){
            String fname = JpgArrayPrefix + i + ".jpg";
            File afile = new File(fname);
            if(afile.exists()){
                Log.e("SYNTH MOVIE", "deleting "+fname);
                afile.delete();
            }
        }
    }

    public void removeHairAndHige(){
        nativeRemoveHairAndHige();
    }

    public void setOnImageCreatedListener(OnImageCreatedListener listener){
        onImageCreatedListener = listener;
    }

    public void setOnFaceLoadedListener(OnFaceLoadedListener listener){
        onFaceLoadedListener = listener;
    }

    public void setOnZombieChangedListener(OnZombieChangedListener listener){
        onZombieChangedListener = listener;
    }

    /**
     * Only workDirSV and innerDir are set here.
     */
    public void setWorkDir(String wrkdir, String innerdir){
      workDirSV = wrkdir;  // work directory for saving data
      innerDir = innerdir;
      Log.e("DEMO RENDERER", "workdir innerdir : "+workDirSV+" "+innerDir);
    }

    public void setBgPath(String bgpath){ // background texture
        bgPath = bgpath;
    }
  
    public void setOvlyPath(String ovlypath){ // overlay texture
        ovlyPath = ovlypath;
    }

    /**
     * Reloads the three blood PNGs from workDirFP into the texture names already in BloodTexRef;
     * no new names are generated and the particles are not cleared.
     */
    public void confirmBloodTex(){
        initBloodTextureRef2(gl10i);
    }

    /**
     * Snapshot of the animation state for one recorded frame; init creates 512 of these, and
     * expression has 32 entries, the same length as ExprGain.
     */
    class AnimParams{
        public float[] neckRot = new float [3];
        public float[] neckTrans = new float [3];
        public float[] expression = new float [32];
        public float[] eyeMoveDir = new float [2];
        public float[] blinkGain = new float [4];
	      public float[] blinkAlpha = new float [4];
        public float eyeMoveAmp;
        public float horrorLevel;
        /**
         * Copy of PartsSet.animationState at the moment of recording.
         */
        public int animationState;
        public float changeProgress;
        public float hairAlpha;
        public float higeAlpha;
        public float overlayAlpha;
        public float unCnsExpressGain;
        public float unCnsNeckRotGain;
        public int parity;
        /**
         * Part indices in the order sp, expression, eyes, teeth, skin, which is the order both
         * synthesis methods read them back.
         */
        public int[] currPartsIndices = new int[5];
        public int[] nextPartsIndices = new int[6];
        /**
         * True only on the frame where the animation state first becomes 4.
         */
        public boolean partsChangeStart = false;
    }

    /**
     * Receives each MP4 frame as 4:2:0 YUV bytes with its time since the first recorded frame;
     * isFinish is true for the last frame.
     */
    public interface GLRendererCallbackListener{
        void callbackGLRendererVideoFrameImage(int imgw, int imgh, int contentLen, double duration, byte[] imgData, boolean isFinish);
    }

	/**
	 * Does the same pixel conversion as initBloodTextureRef, but reads blood00.png to blood02.png
	 * from workDirFP and uploads them into the texture names BloodTexRef already holds.
	 */
	private void initBloodTextureRef2(GL10 gl) {
		
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		
		Bitmap bmp0 = BitmapFactory.decodeFile(workDirFP + "blood00.png");
		
		int w = bmp0.getWidth();
		int h = bmp0.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		// A direct buffer in native byte order, as GL needs; the IntBuffer view then writes each
		// pixel's four bytes in the layout the loop sets up.
		ByteBuffer bb0 = ByteBuffer.allocateDirect(w * h * 4);
		bb0.order(ByteOrder.nativeOrder());
		IntBuffer ib0 = bb0.asIntBuffer();
		
		// Reorder ARGB pixels into the byte layout expected by GL_RGBA
		for ( int j=0; j<h; j++ ) {
			for (int i=0; i<w; i++ ) {
				int iread = bmp0.getPixel(i, j);
				int iread0 = (iread>>0) & 0xff;
				int iread1 = (iread>>8) & 0xff;
				int iread2 = (iread>>16) & 0xff;
				int iread3 = (iread>>24) & 0xff;
				// With Android color 0x80FF2010 (A 80, R FF, G 20, B 10) the result is 0x801020FF,
				// whose bytes on a little-endian device are FF 20 10 80, i.e. R, G, B, A.
				iread = (iread3<<24) + (iread0<<16) + (iread1<<8) + (iread2);
				ib0.put(iread);
			}
		}
		
		// put left the IntBuffer at its end, so both views are rewound before glTexImage2D reads
		// from the first pixel.
		ib0.position(0);
		bb0.position(0);
		
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[0]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb0 );
			
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		
		
		Bitmap bmp1 = BitmapFactory.decodeFile(workDirFP + "blood01.png");
	    
		w = bmp1.getWidth();
		h = bmp1.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb1 = ByteBuffer.allocateDirect(w * h * 4);
		bb1.order(ByteOrder.nativeOrder());
		IntBuffer ib1 = bb1.asIntBuffer();
		
		for ( int j=0; j<h; j++ ) {
			for (int i=0; i<w; i++ ) {
				int iread = bmp1.getPixel(i, j);
				int iread0 = (iread>>0) & 0xff;
				int iread1 = (iread>>8) & 0xff;
				int iread2 = (iread>>16) & 0xff;
				int iread3 = (iread>>24) & 0xff;
				iread = (iread3<<24) + (iread0<<16) + (iread1<<8) + (iread2);
				ib1.put(iread);
			}
		}
		
		ib1.position(0);
		bb1.position(0);
		
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[1]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb1 );
			
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	    
	    
		Bitmap bmp2 = BitmapFactory.decodeFile(workDirFP + "blood02.png");
	    
		w = bmp2.getWidth();
		h = bmp2.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb2 = ByteBuffer.allocateDirect(w * h * 4);
		bb2.order(ByteOrder.nativeOrder());
		IntBuffer ib2 = bb2.asIntBuffer();
		
		for ( int j=0; j<h; j++ ) {
			for (int i=0; i<w; i++ ) {
				int iread = bmp2.getPixel(i, j);
				int iread0 = (iread>>0) & 0xff;
				int iread1 = (iread>>8) & 0xff;
				int iread2 = (iread>>16) & 0xff;
				int iread3 = (iread>>24) & 0xff;
				iread = (iread3<<24) + (iread0<<16) + (iread1<<8) + (iread2);
				ib2.put(iread);
			}
		}
		
		ib2.position(0);
		bb2.position(0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[2]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb2 );
			
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	    
	    Log.e("BLOOD TEX","Blood Texture reference id " + BloodTexRef[0] + " " + BloodTexRef[1] + " " + BloodTexRef[2]);
		
	}
	
	
	/**
	 * Clears every particle slot, then decodes the three blood images from raw resources, puts
	 * their pixels in RGBA byte order, and uploads each into a newly generated GL texture whose
	 * name goes into BloodTexRef. onDrawFrame calls it through reinitBloodTexture on each face
	 * reload.
	 */
	private void initBloodTextureRef(GL10 gl) {
		
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		
		// Emptying both slot arrays first means no particle from before the reload is drawn with
		// the new textures.
		for( int i =0; i<BL_MAX; i++ ) {
			ParticleArray[i] = null;
			BloodArray[i] = null;
		}
		
		// Each glGenTextures call writes only element 0, which is copied into BloodTexRef before
		// the array is reused.
		int[] tmptex = new int[3];
		
		InputStream is = rsc.openRawResource(R.raw.blood00_png);
		Bitmap bmp0 = BitmapFactory.decodeStream(is);
		// The stream is closed right after decoding, and errors from close are ignored because the
		// bitmap is already in memory.
		try { is.close(); } catch (Exception ex) { }
		int w = bmp0.getWidth();
		int h = bmp0.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb0 = ByteBuffer.allocateDirect(w * h * 4);
		bb0.order(ByteOrder.nativeOrder());
		IntBuffer ib0 = bb0.asIntBuffer();
		
		// Reorder ARGB pixels into the byte layout expected by GL_RGBA
		for ( int j=0; j<h; j++ ) {
			for (int i=0; i<w; i++ ) {
				int iread = bmp0.getPixel(i, j);
				int iread0 = (iread>>0) & 0xff;
				int iread1 = (iread>>8) & 0xff;
				int iread2 = (iread>>16) & 0xff;
				int iread3 = (iread>>24) & 0xff;
				iread = (iread3<<24) + (iread0<<16) + (iread1<<8) + (iread2);
				ib0.put(iread);
			}
		}
		
		ib0.position(0);
		bb0.position(0);
		
		
		gl.glGenTextures(1, tmptex ,0);
		BloodTexRef[0] = tmptex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[0]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb0 );
			
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	    
	    InputStream is1 = rsc.openRawResource(R.raw.blood01_png);
		Bitmap bmp1 = BitmapFactory.decodeStream(is1);
		try { is1.close(); } catch (Exception ex) { }
	    
		w = bmp1.getWidth();
		h = bmp1.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb1 = ByteBuffer.allocateDirect(w * h * 4);
		bb1.order(ByteOrder.nativeOrder());
		IntBuffer ib1 = bb1.asIntBuffer();
		
		for ( int j=0; j<h; j++ ) {
			for (int i=0; i<w; i++ ) {
				int iread = bmp1.getPixel(i, j);
				int iread0 = (iread>>0) & 0xff;
				int iread1 = (iread>>8) & 0xff;
				int iread2 = (iread>>16) & 0xff;
				int iread3 = (iread>>24) & 0xff;
				iread = (iread3<<24) + (iread0<<16) + (iread1<<8) + (iread2);
				ib1.put(iread);
			}
		}
		
		ib1.position(0);
		bb1.position(0);
		
		
		gl.glGenTextures(1, tmptex ,0);
		BloodTexRef[1] = tmptex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[1]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb1 );
			
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);

	    InputStream is2 = rsc.openRawResource(R.raw.blood02_png);
		Bitmap bmp2 = BitmapFactory.decodeStream(is2);
		try { is2.close(); } catch (Exception ex) { }
	    
		w = bmp2.getWidth();
		h = bmp2.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		ByteBuffer bb2 = ByteBuffer.allocateDirect(w * h * 4);
		bb2.order(ByteOrder.nativeOrder());
		IntBuffer ib2 = bb2.asIntBuffer();
		
		for ( int j=0; j<h; j++ ) {
			for (int i=0; i<w; i++ ) {
				int iread = bmp2.getPixel(i, j);
				int iread0 = (iread>>0) & 0xff;
				int iread1 = (iread>>8) & 0xff;
				int iread2 = (iread>>16) & 0xff;
				int iread3 = (iread>>24) & 0xff;
				iread = (iread3<<24) + (iread0<<16) + (iread1<<8) + (iread2);
				ib2.put(iread);
			}
		}
		
		ib2.position(0);
		bb2.position(0);
		
		gl.glGenTextures(1, tmptex ,0);
		BloodTexRef[2] = tmptex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[2]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb2 );
			
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	    
	    Log.e("BLOOD TEX","Blood Texture reference id " + BloodTexRef[0] + " " + BloodTexRef[1] + " " + BloodTexRef[2]);
		
	}
	
	/**
	 * Only records the new indices and the change flag; nothing loads until setFaceParts runs,
	 * e.g. through reloadFacePartsRequest or reloadFlag in onDrawFrame. The old indices move to
	 * the Prev fields first, so a recording can store both sides of a change.
	 */
	public void setFacePartsIndex( boolean parityChange, String wrkdir, int skinindex, int teeindex, int eyesindex, int expindex, int spindex ) {
		PrevSkinIndex = SkinIndex;
		PrevEyesIndex = EyesIndex;
		PrevSpIndex = SpIndex;
		PrevExpressionIndex = ExpressionIndex;
		PrevTeethIndex = TeethIndex;
		
		workDirFP = wrkdir;
		
		SkinIndex = skinindex;
		EyesIndex = eyesindex;
		SpIndex = spindex;
		ExpressionIndex = expindex;
		TeethIndex = teeindex;
		
		parityChangeFlag = parityChange;
		
	}

	/**
	 * Fills the first 19 entries of hauntVId in the fixed order that startChangingVoice,
	 * startBGVoice and the static animation index into, builds the id-to-name map, and marks all
	 * four player slots empty (state 0, id -1) without releasing their players.
	 */
	private void initSounds() {
		
		int hvi = 0;
		hauntVId[hvi++] = R.raw.s_back0000;
		hauntVId[hvi++] = R.raw.s_back0001;
		hauntVId[hvi++] = R.raw.s_back0002;
		
		hauntVId[hvi++] = R.raw.m_transition0010;
		hauntVId[hvi++] = R.raw.m_transition0011;
		hauntVId[hvi++] = R.raw.m_transition0000;
		hauntVId[hvi++] = R.raw.m_transition0001;
		hauntVId[hvi++] = R.raw.m_transition0002;
		hauntVId[hvi++] = R.raw.m_transition0020;
		hauntVId[hvi++] = R.raw.m_transition0021;
		
		hauntVId[hvi++] = R.raw.m_action_twist;
		hauntVId[hvi++] = R.raw.m_expr_horror_09;
		hauntVId[hvi++] = R.raw.s_action_twist2;
		hauntVId[hvi++] = R.raw.s_action_twist3;
		hauntVId[hvi++] = R.raw.m_back00010;

		hauntVId[hvi++] = R.raw.m_hisohiso000;
		hauntVId[hvi++] = R.raw.m_hisohiso001;
		
		hauntVId[hvi++] = R.raw.m_transition0030;
		hauntVId[hvi++] = R.raw.m_transition0031;
		
		horrorWavId = new Hashtable<Integer,String>(64);
		// hvi restarts at 0, so the map keys are the same 19 resource ids stored above, each
		// named in the order it was stored.
		hvi = 0;
		horrorWavId.put(hauntVId[hvi++], "s_back0000");
		horrorWavId.put(hauntVId[hvi++], "s_back0001");
		horrorWavId.put(hauntVId[hvi++], "s_back0002");
		horrorWavId.put(hauntVId[hvi++], "m_transition0010");
		horrorWavId.put(hauntVId[hvi++], "m_transition0011");
		horrorWavId.put(hauntVId[hvi++], "m_transition0000");
		horrorWavId.put(hauntVId[hvi++], "m_transition0001");
		horrorWavId.put(hauntVId[hvi++], "m_transition0002");
		horrorWavId.put(hauntVId[hvi++], "m_transition0020");
		horrorWavId.put(hauntVId[hvi++], "m_transition0021");
		horrorWavId.put(hauntVId[hvi++], "m_action_twist");
		horrorWavId.put(hauntVId[hvi++], "m_expr_horror_09");
		horrorWavId.put(hauntVId[hvi++], "s_action_twist2");
		horrorWavId.put(hauntVId[hvi++], "s_action_twist3");
		horrorWavId.put(hauntVId[hvi++], "m_back00010");
		horrorWavId.put(hauntVId[hvi++], "m_hisohiso000");
		horrorWavId.put(hauntVId[hvi++], "m_hisohiso001");
		horrorWavId.put(hauntVId[hvi++], "m_transition0030");
		horrorWavId.put(hauntVId[hvi++], "m_transition0031");
		
		
		for( int i = 0; i<4; i++ ) {
			hauntVoice[i] = null;
			hauntVoiceState[i] = 0;
			hauntVoiceRecInd[i] = -1;
		}
	}
	
	
	/**
	 * Keeps the GL handle that later calls use outside the callbacks and starts with parity 0;
	 * textures are made later, by initBloodTextureRef during a face reload.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl10i = gl;
		Log.e("DEMO RENDERER","onSurfaceCreated");
		parity = 0;
		parityP = 0;
		RndGen.setSeed( Seed++ );
	}

	/**
	 * init(mode) runs on the next onDrawFrame, so the native setup happens on the render thread.
	 */
	public void setInitRequest( int mode ) {
		pathMode = mode;
		initRequest = true;
	}
	
	public void reinitBloodTexture() {
		initBloodTextureRef(gl10i);
	}

	/**
	 * True from the moment recording is armed until synthesis ends; None, Preview, PlayStart and
	 * Playing count as not recording.
	 */
	public boolean isRecording() {
		if(  videoState == VideoStateRecording || videoState == VideoStateRecordQue || videoState == VideoStateSynthPrepare || videoState == VideoStateSynth ) {
			return true;
		}
		return false;
	}

    /**
     * Fills animFrameMaxNum entries, the length animParams is allocated with.
     */
    private void initAnimParam() {
    	for(int i = 0; i< animFrameMaxNum; i++ ) {
    		animParams[i] = new AnimParams();
    	}
    }
    
    /**
     * Loads the normal eye base image and passes its ARGB ints to native after nativeInit, sets up
     * sounds and the 512 animation snapshots, and applies bDraw again, which also resets BaseTime
     * when drawing is on.
     */
    public void init(int mode) {
    	BaseTime = System.currentTimeMillis();
    	Log.e("M RENDERER","init called !");
    	
    	Bitmap abmp = BitmapFactory.decodeResource(parent.getResources(), R.raw.eyebase_norm);
    	int bmpw = abmp.getWidth();
		int bmph = abmp.getHeight();
		int bmpd[] = new int[bmpw*bmph];
		abmp.getPixels(bmpd, 0, bmpw, 0, 0, bmpw, bmph);
    	
    	nativeInit(mode);
    	nativeInitNormalEyebase(bmpw, bmph, bmpd);
    	initSounds();
    	initAnimParam();
    	setDraw(bDraw);
    	for(int i = 0; i< 32; i++) ExprGain[i] = 0.0f;
    	// Seconds since BaseTime, close to zero right after setDraw.
    	PrevTime = (System.currentTimeMillis() - BaseTime)/(1*1000.0f);
    }
    
    /**
     * Native gets the new size first; ScrnX and ScrnY then size every later glReadPixels and the
     * video width.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        nativeResize(w,h); 
        ScrnX = (float)w;
        ScrnY = (float)h;
        
        drawWidth = w;
        drawHeight = h;
        
        
        count=0;
    }

	/**
	 * Logs a start entry at the current time into the recording, from the start of the clip, with
	 * the clip's length from its player; e.g. 3.2 s into the recording with a 1500 ms clip logs
	 * start 3.2, head 0 and duration 1.5.
	 */
	private void recordSoundStart(int idx,int mpindex)
	{
		long currtime = System.currentTimeMillis();
		long ltime = currtime - BaseTime;
		float videotimint=(float)(((double)ltime / 1000.0 - videoRecordStartTime));
		VideoSoundId[VideoSoundNum]=idx;
		VideoSoundStart[VideoSoundNum]=videotimint;
		VideoSoundStartHead[VideoSoundNum]=0.0f;
		VideoSoundDuration[VideoSoundNum]=hauntVoice[mpindex].getDuration()/1000.0f;
		VideoSoundNum++;
	}

	/**
	 * Logs when a clip with this resource id stopped, in seconds since the recording started.
	 */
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
				// StartHead is how far into the clip the voice already was, so the mixer can start
				// it mid-clip near time zero of the video.
				VideoSoundStartHead[VideoSoundNum]=hauntVoice[i].getCurrentPosition()/1000.0f;
				VideoSoundDuration[VideoSoundNum]=hauntVoice[i].getDuration()/1000.0f;
				VideoSoundNum++;
			}
		}
	}

	/**
	 * Runs after rendering on the first drawn frame after startVideoRecording: it creates
	 * particle0 if needed, zeroes the counters and sound log, and takes the current time as time
	 * zero.
	 */
	private void videoRecordQueProc(){
		// The state moves to VideoStateRecording, so the first frame is captured on the next drawn
		// frame.
		videoState=VideoStateRecording;
		if(particle0==null)
		{
			particle0=new particle();
			particle0.init_0();
		}
		videoRecordFrameIndex = 0;
		long currtime = System.currentTimeMillis();
		long ltime = currtime - BaseTime;
		videoRecordStartTime = (double)ltime / 1000.0;
		videoRecordPrevTime = 0.0;
		VideoSoundNum = 0;
		VideoSoundStopNum = 0;

		// Voices already playing are logged at time zero so the mixed track includes what is left
		// of them.
		videoSoundSearchPlaying();
	}

	/**
	 * Stores one snapshot per call while fewer than 512 exist and drops later frames. In the MP4
	 * path it skips frames closer than videoCycle to the last stored one, so at 60 fps drawing
	 * with videoCycle 1/12 s about every fifth or sixth frame is kept.
	 */
	private void videoRecordProc()
	{
		if (videoRecordFrameIndex < animFrameMaxNum) {

			int rindex=videoRecordFrameIndex%animFrameMaxNum;
			long currtime = System.currentTimeMillis();
			long ltime = currtime - BaseTime;
			double duration = (double)ltime / 1000.0 - videoRecordStartTime;
			if (videoRecordFrameIndex != 0) {
				double dduration = duration - videoRecordPrevTime;
				if (dduration < videoCycle * 1.0 && videoRecordingForMP4) {
					return;
				}
			}
			// Time is measured after the frame was rendered, the same moment the native values
			// below are read.
			videoRecordTimeArray[rindex] = duration;

			nativeGetNeckRot(animParams[rindex].neckRot);
			nativeGetNeckTransl(animParams[rindex].neckTrans);
			nativeGetExprGain(animParams[rindex].expression);
			// Both unconscious gains are stored as 0, so replay sets them to zero whatever the
			// live level was.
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

			// The storing order sp, expression, eyes, teeth, skin has to match the reads in
			// videoSynthProc and videoSynthProcForMp4.
			int index0 = 0;
			int index1 = 0;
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
			// The AVI path reports elapsed seconds as progress; the MP4 path reports the share of
			// the 512-frame limit, e.g. frame 128 gives 0.25.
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
	 * Maps output frame k to the first recorded frame at or after k/12 s from the first one,
	 * pushes that snapshot to native and sets the blend alphas, then returns a progress percent or
	 * -1. With frames at 0, 0.05 and 0.11 s, output frame 1 (0.083 s) uses the 0.11 s frame.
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
            // On the first frame of a change both slots are reloaded: the outgoing parts into the
            // current slot with the flag cleared, then the incoming parts into the other slot with
            // the flag set, which also restarts state 4 through startParityChangeAnimation.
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
                // The first synthesized frame loads its recorded parts even without a change, so
                // replay starts from the recorded face.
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
			// The horror level is clamped to 0 to 1 before it sets the alphas.
			float halpha= horrorLevelAtParityChangeStart;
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
		// The output counter is compared with the recorded frame count, so synthesis makes at most
		// as many output frames as were recorded. Progress is the chosen recorded index as a
		// percent of that count, e.g. index 30 of 60 gives 50.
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
	 * Replays recorded frame k as output frame k, since MP4 recording already spaced the frames by
	 * videoCycle. It returns k while frames remain and -1 for the last one, which is still applied
	 * and then marked as the end.
	 */
	private int videoSynthProcForMp4(){
		int sindex = videoSynthFrameIndex;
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
		videoSynthFrameIndex++;
		int rtnfrm;
		if ( videoSynthFrameIndex < videoRecordedFrameNum && videoSynthFrameIndex < animFrameMaxNum)
		{
			rtnfrm=sindex;
		}
		else
		{

			rtnfrm=-1;
		}

		if (rtnfrm >= 0) {
			if (onVideoSynthProgressListener != null) {
				// e.g. frame 45 of 90 reports 50.
				float rat = ((float)rtnfrm/(float)videoRecordedFrameNum)*100.0f;
				onVideoSynthProgressListener.onProgress((int)rat);
			}
		}

		return rtnfrm;
	}

	/**
	 * Works in a fixed priority each frame: a pending init uses the whole frame; otherwise a parts
	 * reload may run, followed by a full face reload, a zombie change, or, when bDraw is set, the
	 * normal animate, render and post-process pass. Frames that handle reloadFlag or
	 * changeZombieFlag render nothing here.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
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
				reloadFacePartsRequest=false;
				facePartsReloading=true;
				this.setFaceParts(SkinIndex,TeethIndex,EyesIndex,ExpressionIndex,SpIndex);
				facePartsReloading=false;
				parent.reloadFacePartsFinished();
			}
			if(reloadFlag){
				reloadFlag=false;
				Log.e("NATIVE RELOAD FACE","bgpath = "+bgPath);
				int recreate;
				// PartsSet.recreateOverlay is sent as 1 or 0 and then cleared, so it applies to
				// one reload only.
				if(PartsSet.recreateOverlay){
					recreate=1;
				}else{
					recreate=0;
				}
				nativeReloadFaceWithFaceanim(pathMode,
						bgPath, ovlyPath,Const.sdcardAppDataDir+"/faceanim.txt", recreate);
				PartsSet.recreateOverlay=false;
				Log.e("ON DRAW FRAME","reloadFlag next setFaceParts");

				this.setFaceParts(SkinIndex,TeethIndex,EyesIndex,ExpressionIndex,SpIndex);
				if(changeZombieFlag==true) {
					changeZombieFlag=false;
					histeresisExcited = false;
					shakeCount = -1;
				}
				// The face reload also regenerates the blood textures and empties every particle
				// slot.
				reinitBloodTexture();

				DataLoading = false;

				setDraw(true);
				parent.reloadFaceFinished();
			}else{
				if(changeZombieFlag==true){
					// While DataLoading is set, only the zombie-change flags are cleared; the
					// redraw, the thumbnail and the listener are skipped for this change.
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
							// The listener is dropped after one call, so each zombie change needs
							// a new listener.
							onZombieChangedListener = null;
						}
					}
				}else{
					if(bDraw)
					{
						if(delayedStopRequest)
						{
							delayedStopCount++;
							if(delayedStopCount>delayedStopDelay)
							{
								delayedStopCount=0;
								delayedStopRequest=false;
								bDraw=false;
							}
						}

						int videoSynthRtn=0;
						// In synthesis the recorded snapshot replaces the live sound and animation
						// updates; bDraw is cleared for the step and set again by
						// videoSynthPostProc, so synthesis runs one output frame per onDrawFrame
						// call.
						if(videoState != VideoStateSynth)
						{
							updateSoundState();
							updateAnimation();
						}else{
							bDraw=false;
							if(!videoRecordingForMP4) {
								videoSynthRtn = videoSynthProc();
							}else{
								videoSynthRtn = videoSynthProcForMp4();
							}
						}
						int clearFlag=0;
						// overlayAlpha 0 to 1 becomes 0 to 255, e.g. 0.5 gives 127.
						nativeRenderBgOverlay(clearFlag, (int) (overlayAlpha*255));

						// Particles, captures and thumbnails come after the native render, and the
						// recording or synthesis step after those, so any pixels they read hold
						// the whole frame including particles.
						postDrawProcess();
						if(videoState==VideoStateRecordQue)
						{
							videoRecordQueProc();
						}else if(videoState==VideoStateRecording)
						{
							videoRecordProc();
						}else if(videoState==VideoStateSynth)
						{
							videoSynthPostProc(videoSynthRtn);
						}
					}
				}
			}
			
		}
		
	}

	/**
	 * Captures the frame just drawn for the output index synthesis just used,
	 * (videoSynthFrameIndex - 1) mod 512: a JPEG in the AVI path or YUV through the callback in
	 * the MP4 path. A negative result finishes synthesis, reports -1 once and drops the progress
	 * listener.
	 */
	private void videoSynthPostProc(int videoSynthResult)
	{
		if (!videoSynthFinished)
    	{
    		bDraw = false; 
    		if (!videoRecordingForMP4)
    		{
        		makeJpegAndSave((videoSynthFrameIndex - 1 + animFrameMaxNum) % animFrameMaxNum);
        		bDraw = true;
        		if (videoSynthResult < 0) 
        		{
        			videoSynthNext(); 
        			if (onVideoSynthProgressListener != null)
        			{
        				onVideoSynthProgressListener.onProgress(-1);
        			}
        			onVideoSynthProgressListener = null;
        		}
    		}
    		else
    		{
    			boolean iseos = (videoSynthResult < 0);
        		makeFrameImage((videoSynthFrameIndex - 1 + animFrameMaxNum) % animFrameMaxNum,iseos);
        		bDraw = true;
        		if (videoSynthResult < 0) 
        		{
        			videoSynthNext(); 
        			if (onVideoSynthProgressListener != null)
        			{
        				onVideoSynthProgressListener.onProgress(-1);
        			}
        			onVideoSynthProgressListener = null;
        		}
    		}
    	}
	}

    /**
     * Reads the framebuffer and converts it to 4:2:0 YUV: a full Y plane, then U and V bytes
     * interleaved, one pair per 2x2 block, taken from the even rows. The frame and its recorded
     * time go to the callback, and only frame 0 is also scaled, fixed up and saved as a JPEG.
     */
    private void makeFrameImage(int index, boolean iseos)
    {
		int				x, r, g, b, j, width, height, saddr, saddr0, line, ivalue, upos, vpos, yuvlen;
		int sw = (int)ScrnX, sh = (int)ScrnY, vw = (int)VideoW, vh = (int)VideoH;
		int[]          ib = new int[sw * sh];
		IntBuffer ibuffer = IntBuffer.wrap(ib);

		ibuffer.position(0);
		gl10i.glReadPixels(0, 0, sw, sh, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ibuffer);
		ibuffer.position(0);

		width = sw;
		height = sh;
		//YUV変換
		int imglen = width * height;

		int dw = width, dh = height;
		int uvlen;
		// An odd width is rounded up to even for sizing, and an odd height adds two more rows'
		// worth of bytes.
		if((width & 0x0001) != 0) dw++;
		uvlen = (dw * dh /2) * 3;
		yuvlen = uvlen + mPadding;
		if((height & 0x0001) != 0) yuvlen += dw * 2;
		byte[] dst = new byte[yuvlen];
		int i = 0;
		upos = imglen + mPadding;
		vpos = upos + 1;
		// the GL image is bottom-up, so lines are read from the last one upwards
		saddr0 = (height-1)*width;
		for (line = 0; line < height; line++) {
			saddr = saddr0;
			// Even rows write Y for two pixels but a U and V pair from the first pixel only, so
			// chroma is sampled rather than averaged.
			if(line%2 == 0){
				//偶数行: Y plus interleaved U/V
				for(x = 0; x < width; x+=2){
					ivalue = ib[saddr];
					saddr++;
					// glReadPixels puts R, G, B, A bytes in memory; read as an int on a
					// little-endian device, R is the low byte and B is bits 16 to 23.
					b = (ivalue >> 16) & 0xff;
					g = (ivalue >> 8) & 0xff;
					r = (ivalue >> 0) & 0xff;
					// Integer BT.601 studio-range conversion: white (255, 255, 255) gives Y =
					// (56100 >> 8) + 16 = 235 and black gives 16.
					dst[i] = (byte) (((  66*r + 129*g +  25*b) >> 8) + 16);
					dst[upos] = (byte) (((-38*r + -74*g + 112*b) >> 8) + 128);
					dst[vpos] = (byte) ((( 112*r + -94*g + -18*b) >> 8) + 128);
					i++;
					upos+=2;
					vpos+=2;
					ivalue = ib[saddr];
					saddr++;
					b = (ivalue >> 16) & 0xff;
					g = (ivalue >> 8) & 0xff;
					r = (ivalue >> 0) & 0xff;
					dst[i] = (byte) (((  66*r + 129*g +  25*b) >> 8) + 16);
					i++;
				}
			}
			else{
				//奇数行: Y only
				for(x = 0; x < width; x++){
					ivalue = ib[saddr];
					saddr++;
					b = (ivalue >> 16) & 0xff;
					g = (ivalue >> 8) & 0xff;
					r = (ivalue >> 0) & 0xff;
					dst[i] = (byte) (((  66*r + 129*g +  25*b) >> 8) + 16);
					i++;
				}
			}
			saddr0 -= width;
		}

		double duration = videoRecordTimeArray[index] - videoRecordTimeArray[0];

		_glRendererCallbackListener.callbackGLRendererVideoFrameImage(width, height, yuvlen, duration, dst,iseos);
		// Every frame reaches the listener; only frame 0 goes on to be saved as a JPEG.
		if(index != 0) return;

		// Reading pixel data into bitmap buffer
		ibuffer.position(0);
		final Bitmap bmp0 = Bitmap.createBitmap(ib, sw, sh, Bitmap.Config.ARGB_8888);
		// The scaled copy has the video size, VideoW x VideoH.
		final Bitmap bmp1 = Bitmap.createScaledBitmap(bmp0, vw, vh, true);
		final Bitmap bmp2 = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_8888);

		// swap red and blue and flip vertically
		for (j = 0; j < vh; j++) {
			for (i = 0; i < vw; i++) {
				int icol = bmp1.getPixel(i, j);
				r = (icol >> 16) & 0xff;
				b = (icol >> 0) & 0xff;
				icol = (icol & 0xff00) | r | (b << 16) | 0xff000000;
				// GL returns rows bottom first, so row j of the scaled image is written to row
				// vh-1-j.
				bmp2.setPixel(i, vh - 1 - j, icol);
			}
		}
		// e.g. index 3 gives JpgArrayPrefix + "3.jpg".
		final String fname = JpgArrayPrefix + index + ".jpg";

		File afile = new File(fname);
		if (afile.exists()) afile.delete();
		System.gc();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(fname);
		} catch (Exception ex) {
			return;
		}
		bmp2.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		try {
			fos.close();
		} catch (Exception ex) {
			return;
		}
    }
    
    
    /**
     * AVI path: reads the frame, scales it to VideoW x VideoH, fixes channel and row order, and
     * writes JpgArrayPrefix + index + ".jpg" at JPEG quality 90, replacing an existing file;
     * videoSynthNext later passes that prefix to nativeVideoGenVideoInit.
     */
    private void makeJpegAndSave(int index)
    {
    	int i, r, b, j, sw = (int)ScrnX, sh = (int)ScrnY, vw = (int)VideoW, vh = (int)VideoH, icol;
    	int[]          ib = new int[sw * sh];
    	IntBuffer ibuffer = IntBuffer.wrap(ib);

    	gl10i.glReadPixels(0, 0, sw, sh, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ibuffer);

	    final Bitmap bmp0 = Bitmap.createBitmap(ib, sw, sh, Bitmap.Config.ARGB_8888);
        final Bitmap  bmp1 = Bitmap.createScaledBitmap(bmp0, vw, vh, true);
        // A new bitmap of the video size, apart from bmp1; the loop below writes every pixel.
        final Bitmap  bmp2 = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_8888);

        // swap red and blue and flip vertically
        for (j=0; j<vh; j++) {
        	for (i=0; i<vw; i++) {
        		icol = bmp1.getPixel(i, j);
        		r = (icol >> 16) & 0xff;
        		b = (icol >> 0) & 0xff;
        		icol = (icol & 0xff00) |  r | (b << 16) | 0xff000000;
        		bmp2.setPixel(i, vh-1-j, icol); 
        	}
        }
    	final String fname = JpgArrayPrefix+ index + ".jpg";
        
        File afile = new File(fname);
        if (afile.exists()) afile.delete();
        
        System.gc();
        FileOutputStream fos;
        try {
        	fos = new FileOutputStream(fname);
        } catch (Exception ex) {
        	// If the file cannot be opened, this frame's JPEG is skipped without any report.
        	return;
        }
        bmp2.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        try {
        	fos.close();
        } catch (Exception ex) {
        }
    }

    
	/**
	 * Sets bDraw, pauses native when drawing stops, restarts the clock when it starts, and cancels
	 * any pending delayed stop. tickTime keeps its value, so after a restart the current state's
	 * elapsed time is measured on the new clock.
	 */
	public void setDraw(boolean b)
	{
		bDraw = b;
		nativePause(!bDraw);
		if (b) { BaseTime = System.currentTimeMillis(); }
		delayedStopRequest = false;
		delayedStopCount = 0;
	}

	public void resumeDraw()
	{
        nativeResume();
	}

	public void onPause()
	{
	}
	
	public void surfaceDestroyed(GL10 gl)
    {
    }

	/**
	 * Builds item directory paths from the indices and loads them into one of two native slots:
	 * the other slot when parityChangeFlag is set, after which the change animation starts, or the
	 * current slot otherwise. Names are a prefix plus the index padded to five digits under
	 * Const.workDir + "hgitem_dll/", e.g. skin 7 becomes skin00007 and teeth 42 becomes
	 * teeth00042; a negative index gives a null path.
	 */
	public void setFaceParts(int skinindex, int teeindex, int eyesindex, int expindex, int spindex)
	{
		int pari;
		if (parityChangeFlag)
		{
			// (parity + 1) & 1 picks the other slot, so parity 0 loads into slot 1.
			pari  = (parity + 1) & 1;
			nxtHorrorExpressionIndex = expindex+16;
		}
		else
		{
			pari  = (parity + 0) & 1;
			curHorrorExpressionIndex = expindex+16;
		}

		String skindirname;
		String teedirname;
		String eyesdirnameIn = null;
		String spdirname;
		String skindirpath;
		String teedirpath;
		String eyesdirpathIn;
		String spdirpath;
		String dp;

		int localindex;

		if (eyesindex < 0)
		{
			eyesdirnameIn = null;
		}
		else
		{
			// An index at or beyond ItemNumEyesIn leaves the eye name null, the same as a
			// negative index.
			if (eyesindex < Const.ItemNumEyesIn)
			{
				localindex = eyesindex;
				if (localindex < 10) eyesdirnameIn = "eyebase0000"+(localindex   );
				else
				if (localindex < 100) eyesdirnameIn = "eyebase000"+(localindex   );
				else eyesdirnameIn = "eyebase00"+(localindex   );
			}
		}
		if (skinindex < 0)
		{
			skindirname = null;
		}
		else
		{
			localindex = skinindex;
			if (localindex < 10) skindirname = "skin0000"+localindex;
			else
			if (localindex < 100) skindirname = "skin000"+localindex;
			else skindirname = "skin00"+localindex;
		}
		if (teeindex < 0)
		{
			teedirname = null;
		}
		else
		{
			localindex = teeindex;
			if (localindex < 10) teedirname = "teeth0000"+localindex;
			else
			if (localindex < 100) teedirname = "teeth000"+localindex;
			else teedirname = "teeth00"+localindex;
		}
		// sp indices at or beyond Const.ItemNumSp0 are counted again from zero under the "ssp"
		// prefix, e.g. if ItemNumSp0 were 20, index 23 would give ssp00003.
		if (spindex < Const.ItemNumSp0)
		{
			localindex = spindex;
			dp = "sp";
		}
		else
		{
			localindex = spindex-Const.ItemNumSp0;
			dp = "ssp";
		}

		if (localindex < 0) spdirname = null;
		else
		if (localindex < 10) spdirname = dp+"0000"+localindex;
		else
		if (localindex < 100) spdirname = dp+"000"+localindex;
		else spdirname = dp+"00"+localindex;

		if (skindirname == null) skindirpath = null;
		else skindirpath = Const.workDir+"hgitem_dll"+"/"+skindirname+"/";
		if (teedirname == null) teedirpath = null;
		else teedirpath = Const.workDir+"hgitem_dll"+"/"+teedirname+"/";
		if (eyesdirnameIn == null) eyesdirpathIn = null;
		else eyesdirpathIn = Const.workDir+"hgitem_dll"+"/"+eyesdirnameIn+"/";
		if (spdirname == null) spdirpath = null;
		else spdirpath = Const.workDir+"hgitem_dll"+"/"+spdirname+"/";

		Log.e("RENDERER", "setFaceParts calling nativeLoadFaceParts");
		Log.d("RENDERER", "skindirpath:" + skindirpath);
		Log.d("RENDERER", "teedirpath:" + teedirpath);
		Log.d("RENDERER", "eyesdirpathIn:" + eyesdirpathIn);
		Log.d("RENDERER", "spdirpath:" + spdirpath + " spindex:"+spindex + " localindex:" + localindex, new Throwable());

		// Both the slot and 512x512 are passed for every load, and null paths are passed as they
		// are.
		nativeLoadFaceParts(pari, 512, 512, skindirpath, teedirpath, eyesdirpathIn,spdirpath);
		if (parityChangeFlag) startParityChangeAnimation();
	}

	/**
	 * For hair and then hige: decodes the item's .dll into a zip with nativeDecodeDll, unzips it
	 * into a work folder, reads the color image as bottom-up RGB bytes and the other images as one
	 * byte each from their green channel, reads the text file as raw bytes, deletes the extracted
	 * files, and finally hands everything to nativeLoadHairHige. Index 5 maps to hair00005 and 12
	 * to hair00012.
	 */
	public void setHairHige(String workdir, int hairindex, int higeindex) {
		Log.e("CRASH", "SET HAIR HIGE " + hairindex + " " + higeindex);

		String hrdirname;
		String hgdirname;
		if (hairindex < 10) hrdirname = "hair0000"+hairindex;
		else hrdirname = "hair000"+hairindex;
		String hairdir   = workdir+"hair";
		String higedir   = workdir+"hige";
		String hairzippath = workdir+"hair.zip";
		String higezippath = workdir+"hige.zip";

		File hairdirfile = new File(hairdir);
		File higedirfile = new File(higedir);
		if (!hairdirfile.exists()) hairdirfile.mkdir();
		if (!higedirfile.exists()) higedirfile.mkdir();
		Log.e("HAIRHIGE","hairdir = "+hairdir);
		Log.e("HAIRHIGE","higedir = "+higedir);

		int hafilen = (int) new File(workdir+hrdirname+".dll").length();
		nativeDecodeDll(workdir+hrdirname+".dll", hairzippath, hafilen);
		nativeUnzip(hairzippath, null, hairdir);
		File hafi = new File(workdir+"hair.zip");
		if (hafi.exists()) hafi.delete();
		// Files are read from a hair folder inside the extracted hair folder.
		hairdir += "/hair";

		Bitmap hrcbmp = BitmapFactory.decodeFile(hairdir+"/hairc.jpg");

		int hrcw = hrcbmp.getWidth();
		int hrch = hrcbmp.getHeight();

		int[] hrcdata = new int[hrcw * hrch];
		hrcbmp.getPixels(hrcdata, 0, hrcw, 0, 0, hrcw , hrch);

		System.gc();
		// RGB bytes, rows flipped vertically
		byte[] hrcdata2 = new byte[hrcw * hrch * 3];
		int addr, iaddr, idata;
		for (int j = 0; j < hrch; j++) for (int i = 0; i < hrcw; i++) {
			// Row j of the output takes source row height-1-j, e.g. with height 4 output row 0
			// takes source row 3.
			addr = j * hrcw + i;
			iaddr = (hrch - j - 1) * hrcw + i;
			idata = hrcdata[iaddr];
			hrcdata2[addr * 3 + 0] = (byte) ((idata >> 16) & 0xff);
			hrcdata2[addr * 3 + 1] = (byte) ((idata >> 8) & 0xff);
			hrcdata2[addr * 3 + 2] = (byte) ((idata >> 0) & 0xff);
		}
		System.gc();

		Bitmap hrkbmp = BitmapFactory.decodeFile(hairdir+"/hairk.jpg");
		int hrkw = hrkbmp.getWidth();
		int hrkh = hrkbmp.getHeight();
		int[] hrkdata = new int[hrkw * hrkh];
		hrkbmp.getPixels(hrkdata, 0, hrkw, 0, 0, hrkw, hrkh);
		System.gc();
		byte[] hrkdata2 = new byte[hrkw * hrkh];
		// The mask and z images are walked with the color image's width and height, so all three
		// have to share one size.
		for (int j = 0; j < hrch; j++) for (int i = 0; i < hrcw; i++) {
			addr = j * hrcw + i;
			iaddr = (hrch - j - 1) * hrcw + i;
			hrkdata2[addr] = (byte) ((hrkdata[iaddr] >> 8) & 0xff);
		}
		System.gc();

		Bitmap hrzbmp = BitmapFactory.decodeFile(hairdir+"/hairz.jpg");
		int hrzw = hrzbmp.getWidth();
		int hrzh = hrzbmp.getHeight();
		int[] hrzdata = new int[hrzw * hrzh];
		hrzbmp.getPixels(hrzdata, 0, hrzw, 0, 0, hrzw, hrzh);
		System.gc();
		byte[] hrzdata2 = new byte[hrzw * hrzh];
		for (int j = 0; j < hrch; j++) for (int i = 0; i < hrcw; i++) {
			addr = j * hrcw + i;
			iaddr = (hrch - j - 1) * hrcw + i;
			hrzdata2[addr] = (byte) ((hrzdata[iaddr] >> 8) & 0xff);
		}
		System.gc();

		byte	hrtdata[] = null;
		int hrtsize = 0;
		try {
			FileInputStream fis = new FileInputStream(hairdir+"/edpr11.txt");
			hrtsize = (int) fis.getChannel().size();

			hrtdata = new byte[hrtsize];
			fis.read(hrtdata);
			fis.close();
		} catch (Exception ex) { ex.printStackTrace(); }

		File f1 = new File(hairdir+"/hairc.jpg");
		if (f1.exists()) f1.delete();
		File f2 = new File(hairdir+"/hairk.jpg");
		if (f2.exists()) f2.delete();
		File f3 = new File(hairdir+"/hairz.jpg");
		if (f3.exists()) f3.delete();
		File f4 = new File(hairdir+"/edpr11.txt");
		if (f4.exists()) f4.delete();
		File f5 = new File(hairdir);
		// Deleting a directory succeeds only when it is empty, which the deletes of the known
		// files above arrange.
		if (f5.exists()) f5.delete();

		if (higeindex < 10) hgdirname = "hige0000"+higeindex;
		else hgdirname = "hige000"+higeindex;

		int hifilen = (int) new File(workdir+hgdirname+".dll").length();
		nativeDecodeDll(workdir+hgdirname+".dll", higezippath, hifilen);
		nativeUnzip(higezippath, null, higedir);
		File hifi = new File(workdir+"hige.zip");
		if (hifi.exists()) hifi.delete();
		higedir += "/hige";

		Bitmap hgcbmp = BitmapFactory.decodeFile(higedir+"/higec.jpg");
		int hgcw = hgcbmp.getWidth();
		int hgch = hgcbmp.getHeight();

		int[] hgcdata = new int[hgcw * hgch];
		hgcbmp.getPixels(hgcdata, 0, hgcw, 0, 0, hgcw, hgch);
		System.gc();
		byte[] hgcdata2 = new byte[hgcw * hgch * 3];
		for (int j = 0; j < hgch; j++) for (int i = 0; i < hgcw; i++) {
			addr = j * hgcw + i;
			iaddr = (hgch - j - 1) * hgcw + i;
			idata = hgcdata[iaddr];
			hgcdata2[addr * 3 + 0] = (byte) ((idata >> 16) & 0xff);
			hgcdata2[addr * 3 + 1] = (byte) ((idata >> 8) & 0xff);
			hgcdata2[addr * 3 + 2] = (byte) ((idata >> 0) & 0xff);
		}
		System.gc();

		Bitmap hgkbmp = BitmapFactory.decodeFile(higedir+"/higek.jpg");
		int hgkw = hgkbmp.getWidth();
		int hgkh = hgkbmp.getHeight();
		int[] hgkdata = new int[hgkw * hgkh];
		hgkbmp.getPixels(hgkdata, 0, hgkw, 0, 0, hgkw, hgkh);
		System.gc();
		byte[] hgkdata2 = new byte[hgkw * hgkh];
		for (int j = 0; j < hgch; j++) for (int i = 0; i < hgcw; i++) {
			addr = j * hgcw + i;
			iaddr = (hgch - j - 1) * hgcw + i;
			hgkdata2[addr] = (byte) ((hgkdata[iaddr] >> 8) & 0xff);
		}
		System.gc();

		byte	hgtdata[] = null;
		int hgtsize = 0;
		try {
			FileInputStream fis = new FileInputStream(higedir+"/edpr12.txt");
			hgtsize = (int) fis.getChannel().size();
			hgtdata = new byte[hgtsize];
			fis.read(hgtdata);
			fis.close();
		} catch (Exception ex) { ex.printStackTrace(); }

		File fg1 = new File(higedir+"/higec.jpg");
		if (fg1.exists()) fg1.delete();
		File fg2 = new File(higedir+"/higek.jpg");
		if (fg2.exists()) fg2.delete();
		File fg3 = new File(higedir+"/edpr12.txt");
		if (fg3.exists()) fg3.delete();
		File fg4 = new File(higedir);
		if (fg4.exists()) fg4.delete();

		Log.e("CRASH","nativeLoadHairHige going to call");
		Log.e("CRASH","workdir = "+workdir);
		Log.e("CRASH","image size : "+hrcw+" "+hgcw);
		nativeLoadHairHige(hrtsize, hrcw, hrkw, hrzw, hrtdata, hrcdata2, hrkdata2, hrzdata2,
				hgtsize, hgcw, hgkw, hgtdata, hgcdata2, hgkdata2);
		Log.e("CRASH","nativeLoadHairHige finished");
		System.gc();
	}

    /**
     * Marks a player that was started (state 2) but is no longer playing as ended (3), which lets
     * getSoundAvailableIndex reuse it; other states are left alone.
     */
    private void updateSoundState()
    {
        for( int i = 0; i < 4; i++ )
        {
            if( hauntVoiceState[ i ] == 0 )
                continue;
            if( hauntVoice[ i ] != null )
            {
                if( hauntVoiceState[ i ] == 2 )
                {
                    boolean playing = hauntVoice[ i ].isPlaying();
                    if( playing == true )
                        continue;
                    hauntVoiceState[ i ] = 3;
                }
            }
        }
    }


    /**
     * A state-2 player found already silent is marked 3 instead; players in other states are not
     * touched.
     */
    public void stopAllVoices()
    {
        for( int i = 0; i < 4; i++ )
        {
            if( hauntVoiceState[ i ] == 0 )
                continue;
            if( hauntVoice[ i ] != null )
            {
                // A still-playing voice is paused and rewound, marked 4 and recyclable. While
                // recording, the recording side is told to stop too.
                if( hauntVoiceState[ i ] == 2 )
                {
                    boolean playing = hauntVoice[ i ].isPlaying();
                    if( playing == true )
                    {
                        hauntVoice[ i ].pause();
                        hauntVoice[ i ].seekTo( 0 );
                        hauntVoiceState[i] = 4;
                        if( videoState == VideoStateRecording )
                            recordSoundStop( hauntVoiceRecInd[ i ] );
                        continue;
                    }
                    hauntVoiceState[ i ] = 3;
                }
            }
        }
        ZomVoiceOn0 = false;
        ZomVoiceOn1 = false;
    }

    /**
     * index is a position in hauntVId. Returns false when that clip is already playing in some
     * slot or no slot could be prepared; otherwise it starts the clip, marks the slot playing, and
     * logs the start while recording.
     */
    private boolean playVoice( int index )
    {
        int recind = hauntVId[ index ];
        int aind = getSoundAvailableIndex( recind );
        if( aind < 0 || aind >= 4 || hauntVoice[ aind ] == null )
            return false;
        hauntVoice[ aind ].start();
        hauntVoiceState[ aind ] = 2;
        if( videoState == VideoStateRecording )
            recordSoundStart( hauntVoiceRecInd[ aind ], aind );
        return true;
    }

    /**
     * Stops every slot that holds the clip and is playing; the state stays 2 until
     * updateSoundState sees the player silent and marks it 3.
     */
    private void stopVoice( int index )
    {
        int recind = hauntVId[ index ];
        for( int i = 0; i < 4; i++ )
        {
            int idx = hauntVoiceRecInd[ i ];
            if( idx == recind )
            {
                if( hauntVoice[ i ] != null )
                {
                    if( hauntVoice[ i ].isPlaying() == true )
                        hauntVoice[ i ].stop();
                }
            }
        }
    }

    private float FRand()
    {
        return RndGen.nextFloat();
    }

    private float sinf( double x )
    {
        return (float)Math.sin( x );
    }

    private float cosf( double x )
    {
        return (float)Math.cos( x );
    }

    private float sqrtf( double x )
    {
        return (float)Math.sqrt( x );
    }

    private void TriggAnimEx1()
    {

    }


    /**
     * Three passes: refuse if the same clip is playing in any slot (and mark a slot with a null
     * player empty); otherwise take the first empty slot, releasing any old player; otherwise
     * reuse the first slot in state 3, 4 or 5 after stopping and releasing its player. The chosen
     * slot gets a new MediaPlayer for the clip in state 1. Returns -1 when all four slots are busy
     * or creation throws.
     */
    private int getSoundAvailableIndex( int recind )
    {
        int errrtn = -1;
        int i;
        for( i = 0; i < 4; i++ )
        {
            int idx = hauntVoiceRecInd[ i ];
            if( idx == recind )
            {
                if( hauntVoice[ i ] != null )
                {
                    boolean playing = hauntVoice[ i ].isPlaying();
                    if( playing == true )
                    {
                        return errrtn;
                    }
                }
                else
                {
                    hauntVoiceState[ i ] = 0;
                }
            }
        }
        for( i = 0; i < 4; i++ )
        {
            int stt;
            stt = hauntVoiceState[ i ];
            if( stt == 0 )
            {
                try
                {
                    if( hauntVoice[ i ] != null )
                    {
                        hauntVoice[i].release();
                    }
                    // MediaPlayer.create returns null when it fails, which playVoice checks before
                    // starting.
                    hauntVoice[ i ] = MediaPlayer.create( ctxt, recind );
                    hauntVoiceRecInd[ i ] = recind;
                    hauntVoiceState[ i ] = 1; //1 for prepared
                    Log.e( "SND", "FROM NOTHING  " + i );
                    errrtn = i;
                }
                catch( Exception e )
                {
                }
                return errrtn;
            }
        }
        for( i = 0; i < 4; i++ )
        {
            int stt;
            stt = hauntVoiceState[ i ];
            if( stt == 4 || stt == 3 || stt == 5 ) //playing stopped or playing end or prepare stopped
            {
                try
                {
                    if( hauntVoice[ i ] == null )
                    {
                        hauntVoice[ i ] = MediaPlayer.create( ctxt, recind );
                        hauntVoiceRecInd[ i ] = recind;
                        hauntVoiceState[ i ] = 1; //1 for prepared
                        Log.e( "SND", "FROM NULL but not NOTHING" );
                    }
                    else
                    {
                        hauntVoice[i].stop();
                        hauntVoice[i].release();
                        hauntVoice[i] = null;
                        hauntVoice[ i ] = MediaPlayer.create( ctxt, recind );
                        hauntVoiceRecInd[ i ] = recind;
                        hauntVoiceState[ i ] = 1; //1 for prepared
                        Log.e( "SND", "FROM NOT NULL and not NOTHING" );
                    }
                    errrtn = i;
                }
                catch( Exception e )
                {
                }
                return errrtn;
            }
        }
        return errrtn;
    }

    private void TriggAnimEx2()
    {

    }


    /**
     * Envelope over time 0 to 1: a half-cosine rise from 0 at 0 to 1 at 0.2, flat until 0.7, then
     * a half-cosine fall to 0 at 1, clamped to 0..1; e.g. 0.1 and 0.85 both give 0.5.
     */
    private float getCDWave( float time )
    {
        final float pi = 3.141592653589f;
        final float ts = 0.2f;
        final float te = 0.7f;
        float val;
        if( time < ts )
            val = 0.5f + 0.5f * sinf( -0.5 * pi + 1.0 * pi * time / ts);
        else if( time < te )
            val = 1.0f;
        else
            val = 0.5f + 0.5f * sinf( 0.5 * pi + 1.0 * pi * ( time - te ) / ( 1.0 - te ) );

        if( val < 0.0 )
            val = 0.0f;
        else if( val > 1.0 )
            val = 1.0f;

        return val;
    }

    /**
     * The same envelope with the end of the rise (ts) and the start of the fall (te) chosen by the
     * caller; the fall still ends at time 1.
     */
    private float getCDWaveSE( float time, float ts, float te )
    {
        final float pi = 3.141592653589f;
        float val;
        if( time < ts )
            val = 0.5f + 0.5f * sinf( -0.5 * pi + 1.0 * pi * time / ts);
        else if( time < te )
            val = 1.0f;
        else
            val = 0.5f + 0.5f * sinf( 0.5 * pi + 1.0 * pi * ( time - te ) / ( 1.0 - te ) );

        if( val < 0.0 )
            val = 0.0f;
        else if( val > 1.0 )
            val = 1.0f;

        return val;
    }

    /**
     * Rise only: half-cosine from 0 at time 0 to 1 at ts, then held at 1.
     */
    private float getCDWaveS( float time, float ts )
    {
        final float pi = 3.141592653589f;
        float val;
        if( time < ts )
            val = 0.5f + 0.5f * sinf( -0.5 * pi + 1.0 * pi * time / ts);
        else
            val = 1.0f;

        if( val < 0.0 )
            val = 0.0f;
        else if( val > 1.0 )
            val = 1.0f;

        return val;
    }

    /**
     * Fall only: 1 until te, then a half-cosine down to 0 at time 1.
     */
    private float getCDWaveE( float time, float te )
    {
        final float pi = 3.141592653589f;
        float val;
        if( time < te )
            val = 1.0f;
        else
            val = 0.5f + 0.5f * sinf( 0.5 * pi + 1.0 * pi * ( time - te ) / ( 1.0 - te ) );

        if( val < 0.0 )
            val = 0.0f;
        else if( val > 1.0 )
            val = 1.0f;

        return val;
    }


    /**
     * Enters a state, restarts its clock and reseeds, and draws that state's random timing: state
     * 0 waits 2 to 5 s before fading in, 1 fades in over 0.2 to 0.5 s and plays a voice for the
     * current expression, 5 fades out over 1 to 2 s, 4 picks a change pattern and length,
     * refreshes the random arguments and plays a voice for the incoming expression, and 3 resets
     * pose smoothing and stops every NC channel.
     */
    public void progressAnimationState( int state )
    {
        RndGen.setSeed( Seed++ );
        PartsSet.animationState = state;
        long currtime = System.currentTimeMillis();
        tickTime = ( currtime - BaseTime ) / 1000.0f;

        if( state == 0 )
        {
            fadeInStartTime = 2.0f + 3.0f * (float)Math.random();
        }
        else if( state == 1 )
        {
            fadeInDuration = 0.2f + 0.3f * (float)Math.random();
            startChangingVoice( curHorrorExpressionIndex );
        }
        else if( state == 5 )
        {
            fadeOutDuration = 1.0f + ( (float)Math.random() ) * 1.0f;
        }
        else if( state == 4 )
        {
            // Pattern 0 lasts 2 to 3.5 s, pattern 1 lasts 2 to 2.5 s and pattern 2 lasts 1 to 1.5
            // s.
            changingAnimationPattern = RndGen.nextInt( 3 );
            if( changingAnimationPattern == 0 )
            {
                changeDuration = 2.0f + ( (float)Math.random() ) * 1.5f;
            }
            else if( changingAnimationPattern == 1 )
            {
                changeDuration = 2.0f + ( (float)Math.random() ) * 0.5f;
            }
            else if( changingAnimationPattern == 2 )
            {
                changeDuration = 1.0f + ( (float)Math.random() ) * 0.5f;
            }
            else
            {
                changeDuration = 1.0f + ( (float)Math.random() ) * 0.5f;
            }
            for( int i = 0; i < 128; i++ )
            {
                RndAnimArg1[ i ] = RndGen.nextInt();
                RndAnimArgF1[ i ] = RndGen.nextFloat();
            }

            startChangingVoice( nxtHorrorExpressionIndex );
        }
        else if( state == 3 )
        {
            currentExpressionLevel = 1.0f;
            EyeDirX = EyeDirY = 0.0f;
            TraXPrev = TraYPrev = TraZPrev = 0.0f;
            RotXPrev = RotYPrev = RotZPrev = 0.0f;
            for( int i = 0; i < 128; i++ )
            {
                RndAnimArg1[ i ] = RndGen.nextInt();
                RndAnimArgF1[ i ] = RndGen.nextFloat();
            }

            for( int i = 0; i < 16; i++ )
            {
                staticHorrorNCOn[ i ] = false;
            }
        }
    }

    /**
     * Picks a random clip from a list chosen by the expression slot (table positions in hauntVId),
     * drawing again until it differs from the last pick, and plays it; slots other than 16 to 27
     * use the default list. Every list holds at least two different entries, so the loop ends.
     */
    private void startChangingVoice( int expind )
    {
        int elemtbl[] = new int[ 8 ];
        int elemnum;
        switch( expind )
        {
            default:
                elemnum = 6;
                elemtbl[ 0 ] = 5; elemtbl[ 1 ] = 6; elemtbl[ 2 ] = 7; elemtbl[ 3 ] = 10; elemtbl[ 4 ] = 12; elemtbl[ 5 ] = 13; //6
                break;
            case 16:
                elemnum = 6;
                elemtbl[ 0 ] = 5; elemtbl[ 1 ] = 6; elemtbl[ 2 ] = 7; elemtbl[ 3 ] = 10; elemtbl[ 4 ] = 12; elemtbl[ 5 ] = 13; //6
                break;
            case 17:
                elemnum = 2;
                elemtbl[ 0 ] = 7; elemtbl[ 1 ] = 11;
                break;
            case 18:
                elemnum = 2;
                elemtbl[ 0 ] = 17; elemtbl[ 1 ] = 18;
                break;
            case 19:
                elemnum = 6;
                elemtbl[ 0 ] = 5; elemtbl[ 1 ] = 6; elemtbl[ 2 ] = 7; elemtbl[ 3 ] = 10; elemtbl[ 4 ] = 12; elemtbl[ 5 ] = 13; //6
                break;
            case 20:
                elemnum = 3;
                elemtbl[ 0 ] = 5; elemtbl[ 1 ] = 6; elemtbl[ 2 ] = 7;
                break;
            case 21:
                elemnum = 3;
                elemtbl[ 0 ] = 8; elemtbl[ 1 ] = 9; elemtbl[ 2 ] = 10;
                break;
            case 22:
                elemnum = 3;
                elemtbl[ 0 ] = 8; elemtbl[ 1 ] = 9; elemtbl[ 2 ] = 10;
                break;
            case 23:
                elemnum = 2;
                elemtbl[ 0 ] = 17; elemtbl[ 1 ] = 18;
                break;
            case 24:
                elemnum = 6;
                elemtbl[ 0 ] = 5; elemtbl[ 1 ] = 6; elemtbl[ 2 ] = 7; elemtbl[ 3 ] = 10; elemtbl[ 4 ] = 12; elemtbl[ 5 ] = 13; //6
                break;
            case 25:
                elemnum = 2;
                elemtbl[ 0 ] = 17; elemtbl[ 1 ] = 18;
                break;
            case 26:
                elemnum = 5;
                elemtbl[ 0 ] = 5; elemtbl[ 1 ] = 6; elemtbl [ 2 ] = 7; elemtbl[ 3 ] = 17; elemtbl[ 4 ] = 18;
                break;
            case 27:
                elemnum = 3;
                elemtbl[ 0 ] = 5; elemtbl[ 1 ] = 6; elemtbl[ 2 ] = 7;
                break;
        }

        int indind;
        int ind;
        while( true )
        {
            indind = RndGen.nextInt( elemnum );
            ind = elemtbl[ indind ];
            if( ind != prvHorrorVoiceIndex )
                break;
        }

        prvHorrorVoiceIndex = ind;
        playVoice( ind );
    }

    /**
     * The same no-repeat draw over seven background clips at table positions 0 to 4, 15 and 16.
     */
    private void startBGVoice()
    {
        int elemtbl[] = new int[ 7 ];
        // elemtbl[ 0 ] keeps its default of 0
        elemtbl[ 1 ] = 1; elemtbl[ 2 ] = 2; elemtbl[ 3 ] = 3; elemtbl[ 4 ] = 4; elemtbl[ 5 ] = 15; elemtbl[ 6 ] = 16;

        int indind;
        int ind;
        while( true )
        {
            indind = RndGen.nextInt( 7 );
            ind = elemtbl[ indind ];
            if( ind != prvStaticHorrorVoiceIndex )
                break;
        }

        prvStaticHorrorVoiceIndex = ind;
        playVoice( ind );
    }

    /**
     * Takes a raw expression slot, whereas setFaceParts adds 16 to the part's index.
     */
    public void setHorrorExpressionIndex( int expindex )
    {
        curHorrorExpressionIndex = expindex;
    }

    /**
     * Cross-fades the two teeth slots by change progress p: the current slot gets (1-p) x 255 and
     * the other p x 255, e.g. parity 1 and p 0.25 give slot 1 191 and slot 0 63.
     */
    private void updateTeethAlphas( int currentparity, float horrorlevel, float changeprogress )
    {
        int num = 2;
        int inds[] = new int[ num ];
        inds[ 0 ] = 0;
        inds[ 1 ] = 1;
        int alphas[] = new int[ num ];
        int par = currentparity & 0x00000001;
        int ipar = ( currentparity + 1 ) & 0x00000001;
        alphas[ par ] = (int)( ( 1.0f - changeprogress ) * 255.0f );
        alphas[ ipar ] = (int)( changeprogress * 255.0f );
        nativeSetTeethAlphaWithIndices( num, inds, alphas );
    }

    /**
     * Eye base 0 is the normal one at (1-h); base 1+parity is the current horror slot at h(1-p)
     * and base 2-parity the incoming one at h x p, e.g. h 0.5, p 0.5, parity 0 gives 127, 63 and
     * 63.
     */
    private void updateEyebaseAlphas( int currentparity, float horrorlevel, float changeprogress )
    {
        int num = 3;
        int inds[] = new int[ num ];
        inds[ 0 ] = 0;
        inds[ 1 ] = 1;
        inds[ 2 ] = 2;
        int alphas[] = new int[ num ];
        int par = currentparity & 0x00000001;
        int ipar = ( currentparity + 1 ) & 0x00000001;

        float al0 = 1.0f - horrorlevel;
        float alc = horrorlevel * ( 1.0f - changeprogress );
        float aln = horrorlevel * changeprogress;

        alphas[ 0 ] = (int)( 255.0f * al0 );
        alphas[ par + 1 ] = (int)( 255.0f * alc );
        alphas[ ipar + 1 ] = (int)( 255.0f * aln );
        nativeSetEyebaseAlphaWithIndices( num, inds, alphas );
    }

    /**
     * The next expression is written first, so when both indices are equal the current weight is
     * the one that stays.
     */
    private void updateHorrorExpression( float horrorlevel, float changeprogress )
    {
        float al_c = horrorlevel * ( 1.0f - changeprogress );
        float al_n = horrorlevel * changeprogress;
        setExpressionAtIndex( nxtHorrorExpressionIndex, al_n );
        setExpressionAtIndex( curHorrorExpressionIndex, al_c );
    }

    /**
     * Four hige layers, two per slot at indices 2 x slot and 2 x slot + 1, each scaled by horror
     * level and change progress; h 1 and p 0 give 255 to the current pair and 0 to the other.
     */
    private void updateHigeAlphas( int currentparity, float horrorlevel, float changeprogress )
    {
        int num = 4;
        int inds[] = new int[ num ];
        inds[ 0 ] = 0;
        inds[ 1 ] = 1;
        inds[ 2 ] = 2;
        inds[ 3 ] = 3;
        int alphas[] = new int[ num ];
        int par = currentparity & 0x00000001;
        int ipar = ( currentparity + 1 ) & 0x00000001;

        int alc = (int)( ( 1.0f - changeprogress ) * horrorlevel * 255.0f );
        int aln = (int)( horrorlevel * changeprogress * 255.0f );

        alphas[ par * 2 + 0 ] = alc;
        alphas[ par * 2 + 1 ] = alc;
        alphas[ ipar * 2 + 0 ] = aln;
        alphas[ ipar * 2 + 1 ] = aln;

        nativeSetHigeAlphaWithIndices( num, inds, alphas );
    }

    /**
     * Called from setFaceParts after the incoming parts are in the other slot.
     */
    private void startParityChangeAnimation()
    {
        progressAnimationState( 4 );
    }

    /**
     * Completes a change: the incoming slot becomes current, its expression becomes the current
     * horror expression, and the face goes to state 3.
     */
    private void finishedParityChangeAnimation()
    {
        parity = ( parity + 1 ) & 0x01;
        parityChangeFlag = false;
        curHorrorExpressionIndex = nxtHorrorExpressionIndex;
        progressAnimationState( 3 );
    }

    /**
     * Each call scales the last pose by 0.9 and applies it, so after 22 frames it is below a tenth
     * (0.9^22 is about 0.098).
     */
    private void fadeOutConsciousTransRot()
    {
        float moment = 0.9f;
        RotXPrev *= moment;
        RotYPrev *= moment;
        RotZPrev *= moment;
        TraXPrev *= moment;
        TraYPrev *= moment;
        TraZPrev *= moment;

        float[] rotate = new float[3];
        float[] trans = new float[3];
        rotate[0] = RotXPrev;
        rotate[1] = RotYPrev;
        rotate[2] = RotZPrev;
        nativeSetNeckRot( rotate );
        trans[0] = TraXPrev;
        trans[1] = TraYPrev;
        trans[2] = TraZPrev;
        nativeSetNeckTransl( trans );
    }

	/**
	 * Per-frame state machine on PartsSet.animationState, timed from tickTime. It zeroes every
	 * expression gain first; then, unless an item face is requested, state 0 idles until a touch
	 * or fadeInStartTime, 1 fades the horror parts in, 3 holds the horror face and either follows
	 * the touch or runs the static animation, 4 cross-fades to the other slot with a head motion,
	 * and any other value fades out back to state 0. Touch flags are cleared at the end.
	 */
	private void updateAnimation() {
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

		TouchOnPrev = TouchOn;


		nativeSetUnCnsExpGain(0.0F);

		// Because all gains start at zero, each state only sets the slots it needs; each
		// setExpressionAtIndex call reads back and writes all 32.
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

				// A touch during the wait starts the fade-in early.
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

				// About 3 frames in 100 (rndi 0 to 2) pull toward full expression with damping
				// 0.9; otherwise the target is random between 0.1 and 1 with slow damping 0.99.
				int rndi = RndGen.nextInt(100);
				float tarexpval;
				float dampval;

				if (2 >= rndi) {
					tarexpval = 1.0F;
					dampval = 0.9F;
				} else {
					tarexpval = 1.0F - RndGen.nextFloat() * 0.9F;
					dampval = 0.99F;
				}

				// e.g. from 0.5 toward 1 with damping 0.9 the level becomes 0.55.
				currentExpressionLevel = currentExpressionLevel * dampval + (1.0F - dampval)*tarexpval;
				setExpressionAtIndex(curHorrorExpressionIndex, currentExpressionLevel);

				horrorLevelAtParityChangeStart = 1.0F;
				partsChangeProgress = 0.0F;

				if (TouchMove) {
					unConsciousLevel *= 0.7F;
					nativeSetUnCnsNeckRotGain(unConsciousLevel);

					// The offset from the native mouth position sets the target head turn: a 0.1
					// offset in x gives a target roty of -2.1 before smoothing.
					float dX = TouchX - mpos[0];
					float dY = TouchY - mpos[1];

					rotx = 19.0F * dY;
					roty = -21.0F * dX;
					rotz = 0.0F;

					edirx = 0.1F * dX;
					ediry = 0.05F * dY;
					eweight = 1.0F;

					float Damp = 0.7F;
					EyeDirX = Damp * EyeDirX + (1.0F - Damp) * edirx;
					EyeDirY = Damp * EyeDirY + (1.0F - Damp) * ediry;
					EyeDirWeight = Damp * EyeDirWeight + (1.0F - Damp) * eweight;

					eyedir[0] = EyeDirX;
					eyedir[1] = EyeDirY;
					eyedir[2] = EyeDirWeight;
					nativeImposePupilPos(eyedir);


					// For damp neck rotation
					Damp = 0.9F;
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

				// A touch in state 3 starts the fade-out.
				if (DoubleTouched || SingleTouched) {
					progressAnimationState(5);
				}

			} else if (PartsSet.animationState == 4) {

				// Face change
				float rtim = timeFromTick / changeDuration;
				float modt0 = Tools.getCurve01_0(rtim, 0.001F, 0.999F);

				partsChangeProgress = modt0;


				// Adding the progress each frame and capping at 1 keeps the level at 1 when the
				// change starts from state 3, which leaves it at 1.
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


				// The unconscious level decays during the first half and is pulled toward 1 after
				// 90%; patterns 0 and 1 then overwrite it directly.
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
						// The sign comes from RndAnimArgF1, which stays fixed for the whole
						// change, so the head turns one way throughout.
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
						// Spins at 500 to 1000 degrees per second, wrapped into 0 to 360; e.g. 400
						// wraps to 40, which is past the 35-degree limit and folds to -50.
						roty = timeFromTick * (500.0F + 500.0F*RndAnimArgF1[0]);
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

						// Sends alpha 0 to eye bases 0, 1 and 2 for every frame of this pattern.
						int mnum = 2;
						int indices[] = new int[mnum+1];
						indices[1] = 1;
						indices[2] = 2;

						int alps[] = new int[mnum+1];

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

				// Reached for state 5 and for any state value the branches above don't handle.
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

				// The overlay comes back in near the end of the fade-out, the reverse of its fade
				// during the fade-in.
				float modt1 = Tools.getCurve01_0(rtim, 0.6F, 0.999F);
				overlayAlpha = modt1;


				if (timeFromTick < fadeOutDuration) {
				} else {	// Fade out ends
					progressAnimationState(0);
				}
			}
		}


		DoubleTouched = false;
		SingleTouched = false;

	}


	// static horror animation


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

		if (currentT == 0.0 && previousT == 0.0) {
			previousT = time;
			return;
		}

		RndGen.setSeed(Seed++);

		currentT = time;
		interval = (float) (currentT - previousT);
		previousT = currentT;

		// A background voice starts with a chance of about interval/5.5 per frame: at 0.05 s
		// frames rndarg is 110, about one start per 5.5 s. The floor of 2 caps the chance at one
		// half.
		req_duration = 5.5F;
		prob = interval / req_duration;
		rndarg = (int) (1.0F / prob);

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

				// A finished channel still adds its last value this frame and is then switched
				// off; channels 1, 4 and 7 stop clip 14, the one they may have started.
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
				// An idle channel starts with a chance of about interval/4.5; all channels share
				// staticHorrorRndArgs, which every start refills.
				RndGen.setSeed(Seed++);

				req_duration = 4.5F;
				prob = interval / req_duration;
				rndarg = (int) (1.0F / prob);

				if (rndarg < 2) {
					rndarg = 2;
				}


				if (RndGen.nextInt(rndarg) == 0) {

					for (int ii = 0; ii < 256; ii++) {
						staticHorrorRndArgs[ii] = RndGen.nextFloat();
					}

					staticHorrorNCOn[i] = true;
					staticHorrorNCStart[i] = (float) time;
					// Period is 0.5 + 0.15i seconds plus up to ±(0.25 + 0.07i): channel 0 lasts
					// 0.25 to 0.75 s and channel 15 lasts 1.45 to 4.05 s.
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

		for (int i = 0; i < 32; i++) {
			expr[i] = limit01(expr[i]);
		}
		nativeSetExprGain(expr);

		float Damp = 0.9F;
		// The smoothed pose carries over in the Prev fields; the v offsets are added after
		// smoothing, so they act in full on every frame.
		rotx = RotXPrev = Damp * RotXPrev + (1.0F - Damp) * rotx;
		roty = RotYPrev = Damp * RotYPrev + (1.0F - Damp) * roty;
		rotz = RotZPrev = Damp * RotZPrev + (1.0F - Damp) * rotz;

		trax = TraXPrev = Damp * TraXPrev + (1.0F - Damp) * trax;
		tray = TraYPrev = Damp * TraYPrev + (1.0F - Damp) * tray;
		traz = TraZPrev = Damp * TraZPrev + (1.0F - Damp) * traz;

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


	/**
	 * Uniform in -1 to 1.
	 */
	private float SFRand() {
		return -1.0F + 2.0F*RndGen.nextFloat();
	}

	private float limit01(float val) {
		return Math.min(Math.max(0.0F, val), 1.0F);
	}


	/**
	 * Zeroes the 12 pose outputs (rotation, translation, then the unsmoothed rotation and
	 * translation) and the 32 expression outputs, then fills them for the channel; channel 10
	 * leaves them all zero.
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
	 * Inverted parabola that is 1 midway between st and ed and 0 at both ends, clamped to 0..1;
	 * e.g. st 0.2, ed 0.8 at 0.35 gives 0.75.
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

    /**
     * Rising half of a parabola 0.5 wide that starts at _ts and stays at 1 from its peak on; a
     * peak later than 1 is moved to 1. e.g. _ts 0.4 peaks at 0.65 and gives 0.75 at 0.525.
     */
    private float getPulseStart(float _t, float _ts) {
        float _te = _ts + 0.5f;
        float _tc = 0.5f * (_ts + _te);
        if (_tc > 1.0f) {
            _tc = 1.0f;
            _te = _ts + 2.0f * (_tc - _ts);
        }
        float scl = (_ts - _te) * (_ts - _te);
        float aa = 4.0f / scl;
        float val = 1.0f - aa * (_t - 0.5f * (_ts + _te)) * (_t - 0.5f * (_ts + _te));
        if (val < 0.0f) {
            val = 0.0f;
        } else if (val > 1.0f) {
            val = 1.0f;
        }
        if (_t >= _tc) {
            val = 1.0f;
        }
        return val;
    }

    /**
     * Mirror of getPulseStart: 1 until the peak, then a falling half-parabola reaching 0 at _te.
     */
    private float getPulseEnd(float _t, float _te) {
        float _ts = _te - 0.5f;
        float _tc = 0.5f * (_ts + _te);
        if (_tc < 0.0f) {
            _tc = 0.0f;
            _ts = _te - 2.0f * (_te - _tc);
        }
        float scl = (_ts - _te) * (_ts - _te);
        float aa = 4.0f / scl;
        float val = 1.0f - aa * (_t - 0.5f * (_ts + _te)) * (_t - 0.5f * (_ts + _te));
        if (val < 0.0f) {
            val = 0.0f;
        } else if (val > 1.0f) {
            val = 1.0f;
        }
        if (_t <= _tc) {
            val = 1.0f;
        }
        return val;
    }

    /**
     * Square pulse: 1 from _ts to _te inclusive, 0 elsewhere.
     */
    private float getPulseSqrStartEnd(float _t, float _ts, float _te) {
        float val = 1.0f;
        if (_t < _ts || _t > _te) {
            val = 0.0f;
        }
        return val;
    }

    /**
     * Half the frames get no offset; the others get a translation jolt scaled by an arch r (0 at
     * the channel's start and end, 1 in the middle) and random rotation offsets up to ±2, drawn
     * again every frame. Reseeding first makes each frame's draws depend only on the Seed counter.
     */
    private void ncAnimationNoise00(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //widely translation(x,y)
        float r = 1.0f - 4.0f * (_r - 0.5f) * (_r - 0.5f);
        float wx = 0.5f;
        float wy = 0.5f;
        float amax = 0.25f;
        float bmax = 0.1f;
        // x gain lies between -0.25 and 0.25 and y gain between -0.1 and 0.2, fixed for the
        // channel by the shared random arguments.
        float gxx = -amax + 2.0f*amax*staticHorrorRndArgs[100];
        float gyy = -bmax + 0.3f*staticHorrorRndArgs[101];
        float randval = FRand();
        if (randval < 0.5) {
            vtrax = 0.0f;
            vtray = 0.0f;                
        } else {
            vtrax = r*gxx*wx;
            vtray = r*gyy*wy;                
            vrotx = 2.0f*SFRand();
            vroty = 2.0f*SFRand();
            vrotz = 2.0f*SFRand();
        }
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * Head roll oscillation with amplitude 0.3 x (5 to 10) and frequency set by 8 to 13 over the
     * channel's progress, faded in and out by the 0.01 to 0.99 pulse; the x shift follows the roll
     * at -0.01.
     */
    private void ncAnimationNoise01(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //yawing (webbing head)
        float wx = 5.0f + 5.0f*staticHorrorRndArgs[100];
        float wy = 8.0f + 5.0f*staticHorrorRndArgs[101];
        float gx = 0.3f;
        vrotz = gx * wx * sinf(2.0f*3.1f*wy*_r);
        vtrax = -0.01f*vrotz;
        vrotz = vrotz * getPulseStartEnd(_r,0.01f,0.99f);
        vtrax = vtrax * getPulseStartEnd(_r,0.01f,0.99f);
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * A direction from the channel's random arguments, scaled to unit length, becomes rotation and
     * translation offsets (0.2 times gains of 25, 20 and 0.4), each switched on in its own random
     * window that starts at 0.2 to 0.4 and ends at 0.6 to 0.9 of the channel.
     */
    private void ncAnimationMove00(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //rotation (multi-times)
        float wx = -1.0f + 2.0f*staticHorrorRndArgs[102];
        float wy = -0.3f + (1.0f-(-0.3f))*staticHorrorRndArgs[103];
        float wz = 0.4f;
        // e.g. wx 0.6, wy 0.5 and wz 0.4 have length 0.877, so each is divided by it.
        float ininrm = 1.0f / sqrtf(wx*wx+wy*wy+wz*wz);
        wx = ininrm*wx;
        wy = ininrm*wy;
        wz = ininrm*wz;
        float gr = 25.0f;
        vrotx = gr*wy;
        vroty = -gr*wx;
        float gz = 20.0f;
        vrotz = -gz + 2.0f*gz*staticHorrorRndArgs[102];
        vrotx = (float) (0.2*vrotx);
        vroty = (float) (0.2*vroty);
        vrotz = (float) (0.2*vrotz);
        float gt = 0.4f;
        vtrax = gt*wx;
        vtray = gt*wy;
        vtraz = gt*0.75f*wz;
        vtrax = (float) (0.2*vtrax);
        vtray = (float) (0.2*vtray);
        vtraz = (float) (0.2*vtraz);
        float st = 0.2f+0.2f*FRand();
        float et = 0.6f+0.3f*FRand();
        vrotx = vrotx * getPulseSqrStartEnd(_r,st,et);
        st = 0.2f+0.2f*FRand();
        et = 0.6f+0.3f*FRand();
        vroty = vroty * getPulseSqrStartEnd(_r,st,et);
        st = 0.2f+0.2f*FRand();
        et = 0.6f+0.3f*FRand();
        vrotz = vrotz * getPulseSqrStartEnd(_r,st,et);
        st = 0.2f+0.2f*FRand();
        et = 0.6f+0.3f*FRand();
        vtrax = vtrax * getPulseSqrStartEnd(_r,st,et);
        st = 0.2f+0.2f*FRand();
        et = 0.6f+0.3f*FRand();
        vtray = vtray * getPulseSqrStartEnd(_r,st,et);
        st = 0.2f+0.2f*FRand();
        et = 0.6f+0.3f*FRand();
        vtraz = vtraz * getPulseSqrStartEnd(_r,st,et);
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * The same kind of unit direction, but as a fixed pose offset held for the whole channel, so
     * it goes through the 0.9 smoothing in staticHorrorAnimation.
     */
    private void ncAnimationMove01(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //rotation (once)
        float wx = -1.0f + 2.0f*staticHorrorRndArgs[100];
        float wy = -0.3f + (1.0f-(-0.3f))*staticHorrorRndArgs[101];
        float wz = 0.4f;
        float ininrm = 1.0f / sqrtf(wx*wx+wy*wy+wz*wz);
        wx = ininrm*wx;
        wy = ininrm*wy;
        wz = ininrm*wz;
        float gr = 25.0f;
        rotx = gr*wy;
        roty = -gr*wx;
        float gt = 0.4f;
        trax = gt*wx;
        tray = gt*wy;
        traz = gt*0.75f*wz;
        float gz = 20.0f;
        rotz = -gz + 2.0f*gz*staticHorrorRndArgs[102];
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * Head drop: pitch down 26 to 38 and a y lift of 0.3 to 0.7 peaking at 0.355 of the channel,
     * with a roll of ±30 peaking at 0.745.
     */
    private void ncAnimationMove02(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //translation gravity
        rotx = -(26.0f + 12.0f*staticHorrorRndArgs[5])*getPulseStartEnd(_r,0.01f,0.7f);
        rotz = (-30.0f + 60.0f*staticHorrorRndArgs[7])*getPulseStartEnd(_r,0.5f,0.99f);
        tray = (0.3f + 0.4f*staticHorrorRndArgs[6])*getPulseStartEnd(_r,0.01f,0.7f);
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * Vertical and sideways shifts that rise from 0.01 and 0.40 and stay, plus a z push and a
     * strong pitch that both arch toward the end of the channel.
     */
    private void ncAnimationMove03(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //translation (Vertically LR)
        tray = 1.5f*(-0.15f + 0.3f*staticHorrorRndArgs[50])*getPulseStart(_r, 0.01f);
        trax = (-0.15f + 0.3f*staticHorrorRndArgs[51])*getPulseStart(_r, 0.40f);
        traz = 2.0f*(0.2f+0.2f*staticHorrorRndArgs[52])*getPulseStartEnd(_r,0.4f,0.90f);
        rotx = -4.0f*(20.0f+5.0f*staticHorrorRndArgs[53])*getPulseStartEnd(_r,0.5f,0.90f);
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * Nutation: three rotations with one amplitude of 5 to 25 and separate frequencies of 1.8 to
     * 4.3 over the channel.
     */
    private void ncAnimationMove04(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //rotation nutation
        float a = 5.0f + 20.0f*staticHorrorRndArgs[11];
        float cx = 1.8f + 2.5f*staticHorrorRndArgs[12];
        float cy = 1.8f + 2.5f*staticHorrorRndArgs[13];
        float cz = 1.8f + 2.5f*staticHorrorRndArgs[14];
        rotx = a*sinf(2.0f*3.1f*cx*_r);
        roty = a*sinf(2.0f*3.1f*cy*_r);
        rotz = a*sinf(2.0f*3.1f*cz*_r);
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * Roll of 10 to 50 whose sign comes from argument 20, peaking at 0.7 of the channel, and a
     * pitch of -10 to -20 peaking at 0.8.
     */
    private void ncAnimationMove05(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //rotation (poping, rocking)
        float pzgain = 10.0f + 40.0f*staticHorrorRndArgs[21];
        float pxgain = 10.0f + 10.0f*staticHorrorRndArgs[22];
        float pz = 1.0f;
        if (staticHorrorRndArgs[20] > 0.5) {
            pz = 1.0f;
        } else {
            pz = -1.0f;
        }
        rotz = pzgain*pz*getPulseStartEnd(_r,0.5f,0.90f);
        rotx = -pxgain*getPulseStartEnd(_r,0.7f,0.90f);
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * Only moves UnCnsRotGain a tenth of the way toward 0.8 per call; every pose output stays
     * zero.
     */
    private void ncAnimationMove06(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //unConsistent rotation
        float np = 0.9f;
        float pw = 0.8f;
        UnCnsRotGain = np*UnCnsRotGain + (1.0f-np)*pw;
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * About one frame in seven gets rotation offsets, each between -6 and 2.
     */
    private void ncAnimationNoise02(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float rotx = 0.0f;
        float roty = 0.0f;
        float rotz = 0.0f;
        float trax = 0.0f;
        float tray = 0.0f;
        float traz = 0.0f;
        float vrotx = 0.0f;
        float vroty = 0.0f;
        float vrotz = 0.0f;
        float vtrax = 0.0f;
        float vtray = 0.0f;
        float vtraz = 0.0f;
        //ocilation (pulsed)
        if (RndGen.nextInt(7) == 0) {
            float vrxa = 2.0f;
            float vrya = 2.0f;
            float vrza = 2.0f;
            vrotx = vrxa*(-1.0f + 2.0f*SFRand());
            vroty = vrya*(-1.0f + 2.0f*SFRand());
            vrotz = vrza*(-1.0f + 2.0f*SFRand());
        }
        actscl[0] = rotx;
        actscl[1] = roty;
        actscl[2] = rotz;
        actscl[3] = trax;
        actscl[4] = tray;
        actscl[5] = traz;
        actscl[6] = vrotx; //dt*r
        actscl[7] = vroty; //dt*r
        actscl[8] = vrotz; //dt*r
        actscl[9] = vtrax; //dt*1.0f
        actscl[10] = vtray; //dt*1.0f
        actscl[11] = vtraz; //dt*1.0f
    }
    
    /**
     * Arches the current horror expression from 0 up to 1 midway through the channel and back,
     * over 0.2 to 0.8.
     */
    private void ncAnimationExp00(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float k00 = 1.0f*getPulseStartEnd(_r,0.2f,0.8f);
        expscl[curHorrorExpressionIndex] = k00;
    }
    
    /**
     * Sum of three sines of absolute time with amplitudes 0.3, 0.5 and 0.7, so between -1.5 and
     * 1.5 before staticHorrorAnimation clamps it.
     */
    private void ncAnimationExp01(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float a0 = 0.3f;
        float a1 = 0.5f;
        float a2 = 0.7f;
        float c0 = 1.5f + 0.5f*staticHorrorRndArgs[100];
        float c1 = 2.7f + 0.5f*staticHorrorRndArgs[101];
        float c2 = 4.5f + 0.5f*staticHorrorRndArgs[102];
        float k00 = a0*sinf(2*3.1f*_t*c0) + a1*sinf(2*3.1f*_t*c1) + a2*sinf(2*3.1f*_t*c2);
        expscl[curHorrorExpressionIndex] = k00;
    }
    
    /**
     * Like ncAnimationExp01 but driven by the channel's progress, with frequencies from arguments
     * 110 to 112.
     */
    private void ncAnimationExp02(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float a0 = 0.3f;
        float a1 = 0.5f;
        float a2 = 0.7f;
        float c0 = 1.5f + 0.5f*staticHorrorRndArgs[110];
        float c1 = 2.7f + 0.5f*staticHorrorRndArgs[111];
        float c2 = 4.5f + 0.5f*staticHorrorRndArgs[112];
        float k00 = a0*sinf(2*3.1f*_r*c0) + a1*sinf(2*3.1f*_r*c1) + a2*sinf(2*3.1f*_r*c2);
        expscl[curHorrorExpressionIndex] = k00;
    }

    /**
     * Runs after the native render: during synthesis it redraws the particles saved for the output
     * frame just made; otherwise it draws live particles, serves a pending capture, advances the
     * delayed thumbnail, and starts touch animations.
     */
    private void postDrawProcess() {
        // During VideoStateSynth the capture, thumbnail and touch flags are not consumed. They
        // stay set until another state runs.
        if (videoState == VideoStateSynth) {
            // (videoSynthFrameIndex - 1) mod 512 is the index the synthesis step just used, e.g. 0
            // after the first output frame.
            drawParticle0((videoSynthFrameIndex-1+animFrameMaxNum)%animFrameMaxNum); // 1 frame delay
        } else {
            drawParticles();
            if (makeCaptureImageRequest) {
                makeCaptureImageRequest = false;
                Bitmap abmp = doMakeCaptureImage();
                parent.captureImageCreated(abmp);
            }
            if (ThumbNeedsToBeMade) {
                ThumbNeedsToBeMade = false;
                ThumbNeedsToBeMade2 = true;
                PipelineCount = 0;
            } else if (ThumbNeedsToBeMade2) {
                if (PipelineCount > PipelineDelay) {
                    ThumbNeedsToBeMade2 = false;
                    makeThumbnailByName(ThumbPathToMade);
                }
                PipelineCount ++;
            }
            if (TouchOn) {
                TouchOn = false;
                if (!AnimOn1) SingleTouchAnimation();
            }
            if (TouchOff) {
                TouchOff = false;
                SingleTouchReleaseAnimation();
            }
        }
    }

    /**
     * x and y from 0 to 1 map to -1..1 and are widened by 480/320, e.g. x 0.75 gives 0.75. Face 0
     * uses a radius up to 0.2 and an angle negated 7 times in 8; other faces use radius 0 one time
     * in 17 and otherwise angles within 63 degrees of 0 or 180. fscale 0.141 gives a scale of 1.
     * When every slot is full the new particle is dropped.
     */
    private void addParticle(float x, float y, int face, float fscale) {
        float rx,ry;
        float rrr;
        float theta;
        float fx = 2.0f * (x - 0.5f); // -1.0 to 1.0
        float fy = 2.0f * (y - 0.5f); // -1.0 to 1.0
        float wholescale = fscale/0.141f;
        fx = 480.0f * fx / 320.0f;
        fy = 480.0f * fy / 320.0f;
        if (face == 0) {
            rrr = 0.1f + 0.1f*FRand();
            rrr = rrr * FRand();
            float sscl = 3.141592f;
            theta = sscl*FRand();
            if (RndGen.nextInt(256) >= 32) theta = -theta;
            rx = fx + 1.5f*rrr*cosf(theta)*wholescale;
            ry = fy + 0.75f*rrr*sinf(theta)*wholescale;
        } else {
            if (RndGen.nextInt(256) < 15) {
                rrr = 0.0f;
            } else {
                rrr = 0.1f + 0.05f*FRand();
                rrr = rrr + 0.35f*FRand();
            }
            theta = 2.1991143f*FRand() - 1.0995572f;
            if (RndGen.nextInt(256) < 128) theta = 3.141592f+theta;
            rx = fx + 1.2f*rrr*cosf(theta)*wholescale;
            ry = fy + 1.0f*rrr*sinf(theta)*wholescale;
        }
        particle pti = new particle();
        pti.init(rx, ry, 0.0f, rrr, theta, BloodTexRef, face, fscale);
        if (face == 0) {
            for (int i = 0; i < ParticleArrayNum; i ++) {
                if (ParticleArray[i] != null) {
                    continue;
                } else {
                    ParticleArray[i] = pti;
                    break;
                }
            }
        } else {
            for (int i = 0; i < BloodArrayNum; i ++) {
                if (BloodArray[i] != null) {
                    continue;
                } else {
                    BloodArray[i] = pti;
                    break;
                }
            }
        }
    }

    /**
     * Replays one recorded frame's particles by loading each one's texture id and 80 floats into
     * particle0 and drawing its 10-vertex fan; particle0 is created when recording starts.
     */
    private void drawParticle0(int frmindex) {
        gl10i.glMatrixMode(GL10.GL_MODELVIEW);
        gl10i.glLoadIdentity();
        gl10i.glEnable(GL10.GL_TEXTURE_2D);
        gl10i.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10i.glEnable(GL10.GL_BLEND);
        gl10i.glDisable(GL10.GL_DEPTH_TEST);
        gl10i.glDisable(GL10.GL_CULL_FACE);
        int num = ParticleSavedNumArray[frmindex];
        for (int j = 0; j < num; j ++) {
            int texid = ParticleSavedTexIdArray[frmindex][j*1+0];
            particle0.ParamSaveInt[0] = texid;
            // 80 saved floats per particle
            for (int i = 0; i < 80; i ++) {
                particle0.ParamSaveFloat[i] = ParticleSavedFloatArray[frmindex][j*80+i];
            }
            particle0.updateShape0();
            gl10i.glBindTexture(GL10.GL_TEXTURE_2D, particle0.TextureID);
            gl10i.glVertexPointer(2, GL10.GL_FLOAT, 0, particle0.vertices_buffer);
            gl10i.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10i.glTexCoordPointer(2, GL10.GL_FLOAT, 0, particle0.texture_buffer);
            gl10i.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10i.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, particle0.colors_buffer);
            gl10i.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl10i.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
        }
    }


    /**
     * Advances and draws face particles and then blood particles in slot order, freeing a slot
     * when updateShape returns nonzero, and packs the state of each drawn particle. While
     * recording, the packed state is copied into the slot of the current frame index, the same
     * slot videoRecordProc fills later in this onDrawFrame; a frame the MP4 path skips is
     * overwritten on the next one.
     */
    private void drawParticles()
    {
        ParticleCount = 0;

        GL10 gl10 = gl10i;
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glLoadIdentity();

	    gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glDisable(GL10.GL_DEPTH_TEST);
        gl10.glDisable(GL10.GL_CULL_FACE);

        // Acceleration passed to every particle is fixed at zero.
        final float  acclx = 0.0f;
        final float  accly = 0.0f;

        int i, j;
        particle pti;

        for (i = 0; i < ParticleArrayNum; i++)
        {
            pti = ParticleArray[i];

            if (pti != null)
            {
                int rtn = pti.updateShape(pti.BloodMode, pti.TextureIndex, acclx, accly);   

                if (rtn != 0)
                {
                    ParticleArray[i] = null;
                }
                else
                {
    				gl10.glBindTexture(GL10.GL_TEXTURE_2D, pti.TextureID);
	   			    gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, pti.vertices_buffer);
			        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pti.texture_buffer);
			        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			        gl10.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, pti.colors_buffer);
                    gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);

				    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);

                    // keep the particle's parameters for video recording
                    ParticleParamIntArray[ParticleCount*1 + 0]   = ParticleArray[i].ParamSaveInt[0]; 
                    for (j = 0; j < 80; j++)   ParticleParamFloatArray[ParticleCount*80 + j] = ParticleArray[i].ParamSaveFloat[j]; 

                    ParticleCount++;
                }
            }
        }

        for (i = 0; i < BloodArrayNum; i++)
        {
            pti = BloodArray[i];

            if (pti != null)
            {
                int rtn = pti.updateShape(pti.BloodMode, pti.TextureIndex, acclx, accly);   

                if (rtn != 0)
                {
                    BloodArray[i] = null;
                }
                else
                {
    				gl10.glBindTexture(GL10.GL_TEXTURE_2D, pti.TextureID);
	   			    gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, pti.vertices_buffer);
		        	gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pti.texture_buffer);
		        	gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
        			gl10.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, pti.colors_buffer);
		        	gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);

				    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);

                    ParticleParamIntArray[ParticleCount*1 + 0]   = BloodArray[i].ParamSaveInt[0]; 
                    for (j = 0; j < 80; j++)   ParticleParamFloatArray[ParticleCount*80 + j] = BloodArray[i].ParamSaveFloat[j];
                     
                    ParticleCount++;
                }
			}
		}

        if (videoState == VideoStateRecording)
        {
            int ii = videoRecordFrameIndex % animParamMaxNum;
            ParticleSavedNumArray[ii] = ParticleCount;
            ParticleSavedTexIdArray[ii] = null;
            ParticleSavedFloatArray[ii] = null;
            ParticleSavedTexIdArray[ii] = new int[ParticleCount*1];
            ParticleSavedFloatArray[ii] = new float[ParticleCount*80];

            for (j = 0; j < ParticleCount; j++)
            {
                ParticleSavedTexIdArray[ii][j*1 + 0] = ParticleParamIntArray[j*1 + 0];
                for (i = 0; i < 80; i++)   ParticleSavedFloatArray[ii][j*80 + i] = ParticleParamFloatArray[j*80 + i];
            }
        }
    }

    /**
     * Only sets a flag; postDrawProcess makes the image after the next render.
     */
    public void makeCaptureImage() { makeCaptureImageRequest = true; }
    
    
    /**
     * Reads the frame as RGBA bytes, which GL returns bottom row first, and writes each pixel into
     * row sh-1-j of an ARGB bitmap, giving an upright image of the surface size.
     */
    public Bitmap doMakeCaptureImage()
    {
        Log.e("DEMO RENDERER", "DO MAKE CAPTURE IMAGE");

        int i, j;
        int sw = (int)ScrnX, sh = (int)ScrnY;
        Log.e("DEMO RENDERER", "" + sw + " x " + sh);
        ByteBuffer dbuffer = ByteBuffer.allocateDirect(sw*sh*4);
        dbuffer.order(ByteOrder.nativeOrder());
        dbuffer.position(0);
        gl10i.glReadPixels(0, 0, sw, sh, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, dbuffer);
        dbuffer.position(0);
        byte[] data = new byte[sw*sh*4];
        dbuffer.get(data);

        Bitmap bmp0 = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        for (j = 0; j < sh; j++)
        {
            for (i = 0; i < sw; i++)
            {
                int addr = (j*sw + i)*4;
                int r = data[addr+0]&255;
                int g = data[addr+1]&255;
                int b = data[addr+2]&255;
                // The 0xFF000000 alpha makes the captured bitmap fully opaque whatever the
                // framebuffer alpha holds.
                int icol = 0xFF000000 + (r<<16) + (g<<8) + (b<<0);
                bmp0.setPixel(i, sh - 1 - j, icol);
            }
        }
        return bmp0;
    }

    /**
     * Samples a 64x64 thumbnail from the middle of the frame with nearest-pixel steps of screen
     * width/64, so it covers the full width; e.g. 480x800 gives a step of 7.5 and source rows 160
     * to 632.5. Alpha comes from the green channel of thumb_alpha, and the result is written as
     * PNG to thumbname.
     */
    private void makeThumbnailByName(String thumbname)
    {
        int i, j;
        int sizex = (int)ScrnX;
        int sizey = (int)ScrnY;
        int offx = 0;
        int offy = 0;
        final int w = 64;
        final int h = 64;
        final int bps = 4;

        ByteBuffer dbuffer = ByteBuffer.allocateDirect(sizex*sizey*4);
        dbuffer.order(ByteOrder.nativeOrder());
        dbuffer.position(0);
        gl10i.glReadPixels(offx, offy, sizex, sizey, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, dbuffer);
        dbuffer.position(0);
        byte[] data0 = new byte[sizex*sizey*4];
        dbuffer.get(data0);

        float rat = (float)sizex/w;

        byte[] data1 = new byte[w*h*bps];

        for (j = 0; j < h; j++)
        {
            float fy = 0.5f*sizey - 0.5f*h*rat + j*rat;
            int   iy = (int)(0.5f + fy);

            if (iy < 0)            iy = 0;
            else if (iy >= sizey)  iy = sizey - 1;

            for (i = 0; i < w; i++)
            {
                float fx = 0.5f*sizex - 0.5f*w*rat + i*rat;
                int   ix = (int)(0.5f + fx);
                if (ix < 0)            ix = 0;
                else if (ix > sizex)   ix = sizex - 1;

                int addr = (iy*sizex + ix)*4;
                int r = data0[addr+0]&255;
                int g = data0[addr+1]&255;
                int b = data0[addr+2]&255;
                int a = data0[addr+3]&255;
                a = 255;
                // Output row h-1-j turns GL's bottom-first rows upright.
                int addr0 = bps*((h-1-j)*w + i);
                data1[addr0 + 0] = (byte)r;
                data1[addr0 + 1] = (byte)g;
                data1[addr0 + 2] = (byte)b;
                data1[addr0 + 3] = (byte)a;
            }
        }

        Bitmap bmp0 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        Bitmap bmp1 = BitmapFactory.decodeResource(parent.getResources(), R.drawable.thumb_alpha, opt);

        for (j = 0; j < h; j++)
        {
            for (i = 0; i < w; i++)
            {
                int addr = (j*w + i)*4;
                int r = data1[addr+0]&255;
                int g = data1[addr+1]&255;
                int b = data1[addr+2]&255;
                // Alpha is read from the green byte of the mask image.
                int a = (bmp1.getPixel(i, j) >> 8)&255;
                int icol = (a<<24) + (r<<16) + (g<<8) + (b<<0);
                bmp0.setPixel(i, j, icol);
            }
        }

        FileOutputStream fos;

        try
        {
            fos = new FileOutputStream(thumbname);
        }
        catch (Exception e)
        {
            return;
        }
        bmp0.compress(Bitmap.CompressFormat.PNG, 90, fos);
        try { fos.close(); } catch (Exception e1){}
    }

    /**
     * Arms the short press animation with a period of 0.05 to 0.1 s; the random arguments are
     * refreshed only when the finger is not moving.
     */
    private void SingleTouchAnimation()
    {
        AnimOn1     = true;
        AnimOn2     = false;
        AnimStart1  = System.currentTimeMillis();
        AnimPeriod1 = 0.05f*FRand() + 0.05f;
        AnimPeriodH1= 0.5f*AnimPeriod1;

        {
            int i;
            if (TouchMove == false)
            {
                for (i = 0; i < 128; i++)
                {
                    RndAnimArg1 [i] = RndGen.nextInt(16);
                    RndAnimArgF1[i] = FRand();
                }
            }
        }
    }

    /**
     * Arms the release animation with a period of 0.4 to 0.7 s and always refreshes the random
     * arguments.
     */
    private void SingleTouchReleaseAnimation()
    {
        AnimOn1     = false;
        AnimOn2     = true;
        AnimStart1  = System.currentTimeMillis();
        AnimPeriod1 = 0.3f*FRand() + 0.4f;
        AnimPeriodH1= 0.5f*AnimPeriod1;

        NeckVibOn   = false;

        {
            int i;

            for (i = 0; i < 128; i++)
            {
                RndAnimArg1 [i] = RndGen.nextInt(16);
                RndAnimArgF1[i] = FRand();
            }
        }
    }

    /**
     * Reads all 32 native gains, changes one and writes all 32 back; indices outside 0 to 31 are
     * ignored.
     */
    private void setExpressionAtIndex(int index, float value)
    {
        if (index < 0 || index >= 32){
            return;
        }

        float[] exprTmp = new float[32];
        nativeGetExprGain(exprTmp);
        exprTmp[index] = value;
        nativeSetExprGain(exprTmp);
    }

    /**
     * Arms random animation 1 with a period of 1 to 2 s and a half period of 0.7 to 1.4 s,
     * refreshes the random arguments and turns on neck vibration.
     */
    private void RndAnimStart1f()
    {
        RndAnimOn1     = true;

        RndAnimPeriod1 = FRand() + 1.0f;
        RndAnimPeriodH1= FRand() * 0.7f + 0.7f;
        RndAnimStart1  = System.currentTimeMillis();

        {
            int i;
            for (i = 0; i < 128; i++)
            {
                RndAnimArg1 [i] = RndGen.nextInt(16);
                RndAnimArgF1[i] = FRand();
            }
        }
        NeckVibOn   = true;

    }

    /**
     * Stops every voice, then picks one of two variants with nextInt(2): RndAnimArg1[0] = 0 with a
     * 0.7 to 1.2 s period, or 1 with a longer 2.5 to 4 s period. A sound start is requested
     * through RndAnim2SoundToBeStart.
     */
    private void RndAnimStart2f()
    {
        RndAnimOn2     = true;
        stopAllVoices();

        RndAnimPeriod2 = FRand()*0.5f + 0.7f;
        RndAnimPeriodH2= (0.4f*FRand() + 0.3f) * RndAnimPeriod2;
        RndAnimStart2  = System.currentTimeMillis();
        {
            int i;
            for (i = 0; i < 128; i++)
            {
                RndAnimArg1 [i] = RndGen.nextInt(16);
                RndAnimArgF1[i] = FRand();
            }
        }

        {
            int rnd = RndGen.nextInt(2);
            if (rnd == 0)
            {
                RndAnimArg1 [0] = 0;
                RndAnimPeriod2 = FRand()*0.5f + 0.7f;
                RndAnimPeriodH2= (0.4f*FRand() + 0.3f) * RndAnimPeriod2;
            }
            else
            {
                RndAnimArg1 [0] = 1;
                RndAnimPeriod2 = 2.5f + 1.5f*FRand();
                RndAnimPeriodH2= (1.0f - (0.5f*FRand() + 0.7f)) * RndAnimPeriod2;
            }
        }

        NeckVibOn   = false;

        RndAnim2SoundToBeStart = true;
    }

    private static native void nativeAnimate(float time);

    private static native void nativeBlink(int index, float value);

    public static native void nativeCreateDummyHair(String path);

    private static native void nativeCreateHairAtIndex(int index, int width, int height, int kind, int flags, byte[] data0, byte[] data1,
            byte[] data2, byte[] data3);

    private static native void nativeCreateHigeAtIndex(int index, int width, int height, int kind, byte[] data0, byte[] data1, byte[] data2);

    private static native void nativeDecodeDll(String srcPath, String dstPath, int length);

    public static native void nativeDone();

    private static native void nativeFitHairAtIndex(int index, int mode);

    private static native void nativeFitHigeAtIndex(int index, int mode);

    private static native void nativeGetBlink(float[] gain, float[] alpha);

    private static native void nativeGetExprGain(float[] gain);

    private static native void nativeGetFaceScale(float[] scale);

    private static native void nativeGetMouthPosition(float[] position);

    private static native void nativeGetNeckRot(float[] rot);

    private static native void nativeGetNeckTransl(float[] transl);

    private static native void nativeGlReadPixels(int width, int height, byte[] data);

    private static native void nativeImposePupilPos(float[] position);

    public static native void nativeInit(int mode);

    public static native void nativeInitNormalEyebase(int width, int height, int[] pixels);

    /**
     * slot is the parity slot chosen in setFaceParts; directories may be null for negative
     * indices.
     */
    private static native void nativeLoadFaceParts(int slot, int width, int height, String skinDir, String teethDir, String eyesDir, String spDir);

    public static native void nativeLoadHairHige(int hrtsize, int hrcw, int hrkw, int hrzw, byte[] hrtdata, byte[] hrcdata, byte[] hrkdata,
            byte[] hrzdata, int hgtsize, int hgcw, int hgkw, byte[] hgtdata, byte[] hgcdata, byte[] hgkdata);

    private static native void nativePause(boolean pause);

    private static native void nativePutHairAtIndex(int index, int mode);

    private static native void nativePutHigeAtIndex(int index, int mode);

    private static native void nativeReloadFace(int mode, String path0, String path1);

    private static native void nativeReloadFaceWithFaceanim(int mode, String path0, String path1, String animPath, int animMode);

    private static native void nativeRemoveHairAndHige();

    private static native void nativeRender(int mode);

    private static native void nativeRenderBgOverlay(int clearFlag, int alpha);

    private static native void nativeResize(int width, int height);

    private static native void nativeResume();

    private static native void nativeSetAlphaToEyebaseAtIndex(int index, float alpha);

    private static native void nativeSetAlphaToHairAtIndex(int index, float alpha);

    private static native void nativeSetAlphaToHigeAtIndex(int index, float alpha);

    private static native void nativeSetBlink(float[] gain, float[] alpha);

    private static native void nativeSetExprGain(float[] gain);

    private static native void nativeSetEyebaseAlphaWithIndex(int index, float alpha);

    /**
     * indices and alphas run in parallel, alphas from 0 to 255; the same form is used for teeth
     * and hige.
     */
    private static native void nativeSetEyebaseAlphaWithIndices(int count, int[] indices, int[] alphas);

    private static native void nativeSetEyebaseEffectiveNum(int num);

    private static native void nativeSetEyebaseIndex(int index, int value);

    private static native void nativeSetEyebaseMaxNum(int num);

    private static native void nativeSetHairHigeMaxNum(int hairNum, int higeNum);

    private static native void nativeSetHigeAlphaWithIndices(int count, int[] indices, int[] alphas);

    private static native void nativeSetNeckRot(float[] rot);

    private static native void nativeSetNeckTransl(float[] transl);

    private static native void nativeSetTeethAlphaWithIndices(int count, int[] indices, int[] alphas);

    private static native void nativeSetUnCnsExpGain(float gain);

    private static native void nativeSetUnCnsNeckRotGain(float gain);

    private static native void nativeSetupTextureToEyebaseArray(int index, byte[] data, int width, int height);

    private static native void nativeUnzip(String zipPath, String dstPath, String dstDir);

    private static native void nativeVideoGenInit(int fps, String workDir);

    private static native void nativeVideoGenSoundFinish();

    private static native void nativeVideoGenSoundInit(int duration, int bits, int sampleRate, int startNum, int stopNum);

    private static native void nativeVideoGenSoundProc();

    private static native void nativeVideoGenSoundStartIdAndNameAtIndex(int index, int soundId, String name);

    private static native void nativeVideoGenSoundStartParamsAtIndex(int index, float[] params);

    private static native void nativeVideoGenSoundStopParamsAtIndex(int index, float[] params);

    /**
     * frameNum is videoSynthUsedNum and tempPath is the JPEG prefix from prepareMakingJpgArray.
     */
    private static native void nativeVideoGenVideoInit(int frameNum, int channels, int sampleRate, int bits, int width, int height, String videoPath,
            String tempPath);

    private static native void nativeVideoGenVideoProc(int soundOn);
}
