package com.velvavan.HauntedFaceFree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer that also holds the animation, particle, sound and video recording/synthesis state
 * for the face, driven by the videoState constants below.
 */
class DemoRenderer implements GLSurfaceView.Renderer {
	/* private constant */
	static final String ResourcePathPref="android.resource://com.velvavan.HauntedFaceFree/raw/"; 

	/* GL10 reference */
    private GL10 gl10i;

    public Context ctxt;
    public Resources rsc;

    public AppMain parent;
    public long BaseTime;

    /**
     * Per-frame recording arrays below are sized from this, so a recording holds at most 512
     * frames.
     */
    private int animFrameMaxNum = 512;
    /**
     * Field initializers run in order, so this takes 512 from animFrameMaxNum above.
     */
    private int animParamMaxNum = animFrameMaxNum;
    private AnimParams[] animParams = new AnimParams[animFrameMaxNum];
    private double[] videoRecordTimeArray = new double[animFrameMaxNum];

    private static int BL_MAX = 512;
    private int bloodMaxNum = 512;
    /**
     * Each particle slot takes 84 floats and 4 ints, so 512 slots use 43008 floats and 2048 ints.
     */
    private float[] ParticleParamFloatArray = new float[bloodMaxNum * 84];
    private int[] ParticleParamIntArray = new int[bloodMaxNum * 4];
    private float[][] ParticleSavedFloatArray = new float[animFrameMaxNum][];
    private int[][] ParticleSavedTexIdArray = new int[animParamMaxNum][];
    private int[] ParticleSavedNumArray = new int[animParamMaxNum];

    private int ParticleArrayNum = BL_MAX;
    private int BloodArrayNum = BL_MAX;
    private particle[] ParticleArray = new particle[BL_MAX];
    private particle[] BloodArray = new particle[BL_MAX];
    private int[] BloodTexRef = new int[3];
    private particle particle0 = null;

    private String workDirSV;
    private String workDirFP;
    private String innerDir;

    private boolean isJpn;
    private Hashtable<Integer, String> horrorWavId;

	Bitmap bmpD;
    ByteBuffer PixelBuffer;
    public int drawWidth, drawHeight;
    public int mPadding = 0;

    public String bgPath = null;
    public String ovlyPath = null;
    public String wavName = null;
    public String ThumbPathToMade = null;

    /* video states */
    public final int VideoStateNone = 0;
    public final int VideoStateRecordQue = 1;
    public final int VideoStateRecording = 2;
    public final int VideoStatePreview = 3;
    public final int VideoStateSynthPrepare = 4;
    public final int VideoStateSynth = 5;
    public final int VideoStatePlayStart = 6;
    public final int VideoStatePlaying = 7;
    /**
     * Starts at 0, which is VideoStateNone.
     */
    public int videoState = 0;

    /* attributes for video recording and synthesis */
    public boolean videoRecordingForMP4 = false;
    public boolean soundOnVideo = false;
    private double videoCycle;
    private int videoRecordFrameIndex;
    private double videoRecordPrevTime;
    private double videoRecordStartTime;
    private float videoRecordedDuration;
    private int videoRecordedFrameNum;
    private int videoSynthFrameIndex;
    private int videoFps = 12;
    private int soundMaxNum = 512;
    private int[] VideoSoundId = new int [soundMaxNum];
    private float[] VideoSoundStop = new float [soundMaxNum];
    private int[] VideoSoundEndId = new int [soundMaxNum];
    private float[] VideoSoundStart = new float [soundMaxNum];
    private float[] VideoSoundStartHead = new float [soundMaxNum];
    private float[] VideoSoundDuration = new float [soundMaxNum];
    private int VideoSoundNum, VideoSoundStopNum;

    private float videoUnitDuration;

    private int videoSynthRealIndex = 0;
    private int videoSynthUsedNum = 0;
    private boolean videoSynthFinished = false;
    private boolean videoSynthGetDataFirst = true;

    private String SaveVideoName;
    private String SaveVideoTmpName;
    private String JpgArraySuffix;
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
    public boolean TouchOn = false, TouchOff = false, TouchMove = false, TouchOnPrev = false;

    /* drawing and loading flags */
    private int Seed = 1;
    boolean bDraw = true;
    public boolean delayedStopRequest = false;
    public int delayedStopDelay = 32;
    private int delayedStopCount = 0;
    public boolean DataLoading = false;
    public boolean reloadFacePartsRequest = false;
    public boolean facePartsReloading = false;
    public boolean reloadFlag = false;
    public boolean changeZombieFlag = false;
    public boolean DrawModeStatic = false;
    public boolean histeresisExcited = false;
    public int shakeCount = -1;
    private boolean makeFaceForItemFlag = false;

    /* zombie sound states */
    private boolean ZomVoiceOn0 = false, ZomVoiceOn1 = false;
    private boolean ZomNTSoundOn = false, ZomANSoundOn = false, ZomBBSoundOn = false, ZomBRSoundOn = false;
    private int ZomPlayingIndex0 = 0, ZomPlayingIndex10 = 0;
    private int ZomNTPlayingIndex = 0, ZomANPlayingIndex = 0, ZomBBPlayingIndex = 0, ZomBRPlayingIndex = 0, ZomGPPlayingIndex = 0;
    private int[] hauntVId = new int[32];
    public MediaPlayer[] hauntVoice = new MediaPlayer[4];
    private int[] hauntVoiceState = new int[4];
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
    int SpIndex = -1;
    int SkinIndex = 0;
    int EyeSavedIndex = 0;
    int TeethIndex = 0;
    int ExpressionIndex = 0;
    /**
     * These snapshots copy the index fields above at construction, so they must stay declared
     * after them.
     */
    int PrevEyesIndex = EyesIndex;
    int PrevSpIndex = SpIndex;
    int PrevSkinIndex = SkinIndex;
    int PrevTeethIndex = TeethIndex;
    int PrevExpressionIndex = ExpressionIndex;

    private int parityP = 0;
    private int parity = 0;
    public boolean parityChangeFlag = false;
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
    private Random RndGen = new Random();
    private float MouthX, MouthY;
    private long AnimStart1;
    private float AnimPeriod1;
    private long AnimExStart1, AnimExStart2;
    private float AnimPeriodH1, RndAnimPeriodH1, RndAnimPeriodH2;
    private long RndAnimStart1, RndAnimStart2;
    private float RndAnimPeriod1, RndAnimPeriod2;
    private float AnimExPeriod1, AnimExPeriod2;
    private int[] RndAnimArg1 = new int [128];
    private float[] RndAnimArgF1 = new float[128];
    private float[] crz_gain = new float[4];

    public int pathMode = 1;

    /* attributes for impose expression and sound */
    private float tickTime = 0.0f;
    private float fadeInStartTime = 1.0f, fadeInDuration = 1.0f, fadeOutDuration = 1.0f;
    private float changeDuration = 2.0f;
    public int nxtHorrorExpressionIndex = 16, curHorrorExpressionIndex = 16;
    private int prvHorrorVoiceIndex = -1, prvStaticHorrorVoiceIndex = -1;
   
    public float unConsciousLevel = 0.0f;
    private float eyebaseAlpha0 = 1.0f, eyebaseAlpha1 = 0.0f;
    private int changingAnimationPattern = 0;
    private float horrorLevelAtParityChangeStart = 0.0f;
    private float partsChangeProgress = 0.0f;

    /* attributes for keeping states */
    public boolean DoubleTouched = false, SingleTouched = false;
    private float currentExpressionLevel = 0.0f;
    private float overlayAlpha = 0.0f;

    private double currentT = 0, previousT = 0;

    private boolean[] staticHorrorNCOn = new boolean[16];
    private float[] staticHorrorNCStart = new float[16];
    private float[] staticHorrorNCPeriod = new float[16];
    private float[] staticHorrorRndArgs = new float [256];

    private float UnCnsRotGain = 0.0f;

    public boolean ThumbNeedsToBeMade = false, ThumbNeedsToBeMade2 = false;

    private int PipelineDelay = 8;
    private int PipelineCount = 0;
    private int ParticleCount = 0;

    public float acclX = 0.0f, acclY = 0.0f, acclZ = 0.0f;

    private boolean makeCaptureImageRequest = false;

    DemoRenderer(){
        // defaults are set by the field initializers
    }

    /**
     * A request made while a reload is already running is dropped, not queued.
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

    public void startVideoRecording(){
	      // At the default 12 fps this gives about 0.0833 s between recorded frames.
	      videoCycle = 1.0 / videoFps; // timer interval for modifying animation parameters
	      videoRecordFrameIndex = 0;
	      videoState = VideoStateRecordQue; // waiting for rendering
	      videoSynthGetDataFirst = true;
    }

    /**
     * Ends recording and moves through SynthPrepare to Synth; drawing is paused while the sound
     * track and frame paths are prepared.
     */
    public void stopVideoRecording(){
        // Must be set before makeVideoSound, which reads the last recorded frame time through this
        // count.
        videoRecordedFrameNum = videoRecordFrameIndex;
        // Cleared so no further recording progress callbacks arrive.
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
	      // Returns to the idle state and restarts drawing and native updates.
	      videoState = VideoStateNone;
        bDraw = true;
        nativeResume();
    }

    /**
     * Sets soundOnVideo from the recorded sound count and, when there are sounds, feeds their
     * start and stop timings to the native generator.
     */
    private void makeVideoSound(){
	      if(VideoSoundNum == 0){
	          soundOnVideo = false;
	      }else{
	          soundOnVideo = true;
	      }		

	      // Needs at least one recorded frame; a count of zero would index -1. Duration is
	      // measured from the first to the last frame time.
	      float duration = (float) (videoRecordTimeArray[videoRecordedFrameNum-1] - videoRecordTimeArray[0]);
	      videoRecordedDuration = duration;
	      // The rate is fixed at 12 and written back into videoFps, so later uses see 12; one
	      // frame lasts 1/12, about 0.0833 s.
	      int fps = 12; // not using videoFps here.
	      float unitduration = 1.0f / fps;
	      videoFps = fps;
	      videoUnitDuration = unitduration;

        nativeVideoGenInit(fps, Const.sdcardAppWorkDir);

      	if(soundOnVideo){
	        // Duration is passed as a scaled integer, e.g. 2.5 s gives 2560.
	        int iduration = (int) (duration * 1024.0f);
	        int sbit = 8;
	        int srate = 22050;
	        float[] startparam = new float[3];
	        float[] stopparam = new float[2];

	        nativeVideoGenSoundInit(iduration, sbit, srate, VideoSoundNum, VideoSoundStopNum);

	        int i, idx;
	        for(i=0; i<VideoSoundNum; i++){
	            idx = VideoSoundId[i];
	            // Relies on setWorkDir having set workDirSV and on horrorWavId mapping the
	            // recorded id to a name.
	            String fpath = workDirSV + horrorWavId.get(idx) + "_wav";
	            nativeVideoGenSoundStartIdAndNameAtIndex(i, idx, fpath);
	            startparam[0] = VideoSoundStart[i];
	            startparam[1] = VideoSoundStartHead[i];
	            startparam[2] = VideoSoundDuration[i];
	            nativeVideoGenSoundStartParamsAtIndex(i, startparam);
	        }
	        if(VideoSoundStopNum > 0){
	            for(i=0; i<VideoSoundStopNum; i++){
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
     * Chooses where the AVI files go and derives the frame image prefix and the output video size.
     */
    private void prepareMakingJpgArray(){
	    String sdState = android.os.Environment.getExternalStorageState();
	    File fout;
	    // Falls back to the data directory when external storage is not mounted.
	    if(!sdState.equals(android.os.Environment.MEDIA_MOUNTED)){
	        fout = android.os.Environment.getDataDirectory();
	    }else{
	        fout = new File(Const.sdcardAppSnapshotDir);
    	    fout.mkdirs();
    		}
	    Date d = new Date();
	    // The temporary file always has the same name, so each synthesis overwrites the previous
	    // one.
	    SaveVideoTmpName = fout.getAbsolutePath() + "/zbmov.avi";
	    SaveVideoName = fout.getAbsolutePath() + "/zbmov-";
	    // Date counts years from 1900 and months from 0, hence the offsets; the title has the
	    // layout yyyyMMdd-HHmmss.
	    String SaveVideoTitle = String.format("%4d%02d%02d-%02d%02d%02d", d.getYear()+1900, d.getMonth()+1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
	    SaveVideoName += SaveVideoTitle + ".avi";
	    File sddataworkdir = new File(Const.sdcardAppWorkDir);
    	  // mkdir creates only the last path level, so the parent must already exist.
    	  sddataworkdir.mkdir();
        JpgArraySuffix = null;  // free path string for jpeg arrays
	    JpgArraySuffix = Const.sdcardAppWorkDir + "/zbimg";  
	    
	    Log.e("PREPARE MAKING AVI", ScrnX + " " + ScrnY + " " + JpgArraySuffix + ", " + SaveVideoTmpName);

      // Height is fixed at 240 and width keeps the screen aspect; a 480x800 screen gives ratio
      // 3.333 and width 144.
      VideoH = 240;
      ScrnVideoSizeRatio = ScrnY / (float)VideoH;
      VideoW = ScrnX / ScrnVideoSizeRatio;
    }

    /**
     * Builds the AVI from the stored frames unless recording targets MP4; either way it ends in
     * the idle state with drawing on.
     */
    public void videoSynthNext(){
        if(!videoRecordingForMP4){
            File svfile = new File(SaveVideoTmpName);
            // An existing temporary file is removed first so the native encoder writes a new one.
            if(svfile.exists()){
                svfile.delete();
            }
        
            System.gc();
        
            // The frame count passed is videoSynthUsedNum; the sound settings here match the 22050
            // Hz, 8-bit values used in makeVideoSound.
            nativeVideoGenVideoInit(videoSynthUsedNum, 1, 22050, 8, (int)VideoW, (int)VideoH, SaveVideoTmpName, JpgArraySuffix);

            Log.e("VIDEO SYNTH NEXT", "video synth next");
      
            int soundon;
            // The native call takes the flag as an int, 1 or 0.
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
     * Also updates videoRecordedFrameNum. Divides the frame count by the time of the last frame
     * and truncates, e.g. 60 frames ending at 5.0 gives 12. Needs at least one recorded frame.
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
        // Removes the files named from JpgArraySuffix plus i and .jpg, for i from 1 up to, but not
        // including, videoSynthFrameIndex.
        for(int i=1; i<videoSynthFrameIndex; i++){
            String fname = JpgArraySuffix + i + ".jpg";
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

    public void confirmBloodTex(){
        // Uses the GL reference stored by the renderer, so it only works once gl10i has been set.
        initBloodTextureRef2(gl10i);
    }

    /**
     * Snapshot of the animation state for one recorded frame; expression has 32 entries, the same
     * length as ExprGain.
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
        public int animationState;
        public float changeProgress;
        public float hairAlpha;
        public float higeAlpha;
        public float overlayAlpha;
        public float unCnsExpressGain;
        public float unCnsNeckRotGain;
        public int parity;
        public int[] currPartsIndices = new int[5];
        public int[] nextPartsIndices = new int[6];
        public boolean partsChangeStart = false;
    }

    public interface GLRendererCallbackListener{
        void callbackGLRendererVideoFrameImage(int xs, int ys, int size, double tim, byte[] jpgarray, boolean lastframe);
    }
}
