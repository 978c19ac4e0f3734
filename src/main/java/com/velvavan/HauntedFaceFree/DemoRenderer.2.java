package com.velvavan.HauntedFaceFree;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	private int Seed = 1;
	boolean bDraw = true;

	/**
	 * Holds one set of animation values. init creates 512 of these, and expression has 32 entries.
	 */
	class AnimParams {
		public float[] neckRot = new float[3];
		public float[] neckTrans = new float[3];
		public int parity;
		public float[] expression = new float[32];
		public float changeProgress;
		public int animationState;
		public float eyeMoveAmp;
		public float[] eyeMoveDir = new float[2];
		public float[] blinkGain = new float[4];
		public float[] blinkAlpha = new float[4];
		public float unCnsNeckRotGain;
		public float unCnsExpressGain;
		public int[] currPartsIndices = new int[5];
		public int[] nextPartsIndices = new int[6];
		public float higeAlpha;
		public float hairAlpha;
		public float horrorLevel;
		public boolean partsChangeStart;
		public float overlayAlpha;
	};
	
	/**
	 * Uploads into the three texture names already held in BloodTexRef without generating any, so
	 * initBloodTextureRef must have run first. Images come from workDirFP, which setFacePartsIndex
	 * sets; the file name is appended directly, so workDirFP needs its trailing separator.
	 */
	private void initBloodTextureRef2(GL10 gl) {
		
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		
		Bitmap bmp0 = BitmapFactory.decodeFile(workDirFP + "blood00.png");
		
		int w = bmp0.getWidth();
		int h = bmp0.getHeight();
		Log.e("GL", " w, h is " + w + " " + h);
		// Four bytes per pixel, one int per put; a 64x64 image needs 16384 bytes. The buffer is
		// direct so GL can read it.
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
				// Each ARGB int from getPixel is rebuilt as A,B,G,R, which a little-endian
				// native-order buffer stores as R,G,B,A bytes, so the layout depends on the native
				// byte order. Example: 0x80FF4020 becomes 0x802040FF, stored as FF 40 20 80.
				iread = (iread3<<24) + (iread0<<16) + (iread1<<8) + (iread2);
				ib0.put(iread);
			}
		}
		
		ib0.position(0);
		// Puts through the IntBuffer view move only the view's position; glTexImage2D reads from
		// bb0's own position, which must be 0 to upload from the first pixel.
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
	 * Clears every particle and blood slot, then generates a fresh texture name for each of the
	 * three blood images and uploads it. All GL calls need the GL thread with a current context.
	 */
	private void initBloodTextureRef(GL10 gl) {
		
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		Log.e("BLOOD TEX", "initBloodTextureRef");
		
		for( int i =0; i<BL_MAX; i++ ) {
			ParticleArray[i] = null;
			BloodArray[i] = null;
		}
		
		int[] tmptex = new int[3];
		
		InputStream is = rsc.openRawResource(R.raw.blood00_png);
		Bitmap bmp0 = BitmapFactory.decodeStream(is);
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
		
		
		// tmptex[0] is overwritten by each glGenTextures call, so it is copied into BloodTexRef at
		// once.
		gl.glGenTextures(1, tmptex ,0);
		BloodTexRef[0] = tmptex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BloodTexRef[0]);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb0 );
			
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	    
	    InputStream is1 = rsc.openRawResource(R.raw.blood01_png);
		Bitmap bmp1 = BitmapFactory.decodeStream(is1);
	    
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
	 * The current indices are copied to the Prev fields before being overwritten, so both the old
	 * and the new set stay readable; swapping these two blocks would lose the previous values.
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
	 * Capacity of both ParticleArray and BloodArray.
	 */
	private static int BL_MAX = 512;
	
	private int[] hauntVId = new int[32];
	public MediaPlayer[] hauntVoice = new MediaPlayer[4];		//一応４つの同時発音を許容する。
	private int[] hauntVoiceState = new int[4];
	private int[] hauntVoiceRecInd = new int[4];
	
	private Hashtable<Integer,String> horrorWavId;
	
	private float PrevTime;
	public long BaseTime;
	public Resources rsc;
	private float[] ExprGain; 
	public AppMain parent;
	
	private String workDirFP;
	
	private void initSounds() {
		
		// Only 19 of the 32 slots in hauntVId are filled; the remaining entries stay 0.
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
		// hvi restarts at 0, so the map keys are the same 19 resource ids stored above.
		hvi = 0;
		horrorWavId.put(hauntVId[hvi++], "m_action_twist");
		horrorWavId.put(hauntVId[hvi++], "m_back00010");
		horrorWavId.put(hauntVId[hvi++], "m_expr_horror_09");
		horrorWavId.put(hauntVId[hvi++], "m_hisohiso000");
		horrorWavId.put(hauntVId[hvi++], "m_hisohiso001");
		horrorWavId.put(hauntVId[hvi++], "m_transition0000");
		horrorWavId.put(hauntVId[hvi++], "m_transition0001");
		horrorWavId.put(hauntVId[hvi++], "m_transition0002");
		horrorWavId.put(hauntVId[hvi++], "m_transition0010");
		horrorWavId.put(hauntVId[hvi++], "m_transition0011");
		horrorWavId.put(hauntVId[hvi++], "m_transition0020");
		horrorWavId.put(hauntVId[hvi++], "m_transition0021");
		horrorWavId.put(hauntVId[hvi++], "m_transition0030");
		horrorWavId.put(hauntVId[hvi++], "m_transition0031");
		horrorWavId.put(hauntVId[hvi++], "s_action_twist2");
		horrorWavId.put(hauntVId[hvi++], "s_action_twist3");
		horrorWavId.put(hauntVId[hvi++], "s_back0000");
		horrorWavId.put(hauntVId[hvi++], "s_back0001");
		horrorWavId.put(hauntVId[hvi++], "s_back0002");
		
		
		// All four voice slots start empty, with state 0 and record index -1.
		for( int i = 0; i<4; i++ ) {
			hauntVoice[i] = null;
			hauntVoiceState[i] = 0;
			hauntVoiceRecInd[i] = -1;
		}
	}
	
	public float ScrnX;
	public float ScrnY;
	private GL10 gl10i;
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl10i = gl;
		Log.e("DEMO RENDERER","onSurfaceCreated");
		// Both parity counters restart at 0 whenever the GL surface is recreated.
		parity = 0;
		parityP = 0;
		// Seed increases on every surface creation, so each new surface gets a different random
		// sequence. RndGen must already be constructed here.
		RndGen.setSeed( Seed++ );
	}
	
	
	
	public int pathMode = 1;
	public void setInitRequest( int mode ) {
		pathMode = mode;
		initRequest = true;
	}
	
	/**
	 * gl10i is assigned only in onSurfaceCreated, so this must not run before the surface exists
	 * and must run on the GL thread.
	 */
	public void reinitBloodTexture() {
		initBloodTextureRef(gl10i);
	}
	
	public int videoState = 0;
	
	public int drawWidth;
	public int drawHeight;
	
	/**
	 * States 1, 2, 4 and 5 count as recording; 0, 3 and any other value do not.
	 */
	public boolean isRecording() {
		if(  videoState == 2 || videoState == 1 || videoState == 4 || videoState == 5 ) {
			return true;
		}
		return false;
	}
	
    int count=0;
    
    int EyesIndex;
    int SpIndex;
    int SkinIndex;
    int TeethIndex;
    int ExpressionIndex;
    
    int PrevEyesIndex;
    int PrevSpIndex;
    int PrevSkinIndex;
    int PrevTeethIndex;
    int PrevExpressionIndex;
    
    private int parity, parityP;
    public boolean parityChangeFlag;
    
    private AnimParams[] animParams;
    private particle[] ParticleArray = new particle[BL_MAX];
    private particle[] BloodArray = new particle[BL_MAX];     //血痕テクスチャ
    private int[] BloodTexRef = new int[3];
    private boolean initRequest;
    
    /**
     * Fills 512 entries, so animParams must already be allocated with at least 512 elements.
     */
    private void initAnimParam() {
    	for(int i = 0; i< 512; i++ ) {
    		animParams[i] = new AnimParams();
    	}
    }
    
    /**
     * ExprGain must be allocated with at least 32 elements before this runs. nativeInit runs
     * before the eye base is handed to native code, and sounds and animation state are set up
     * afterwards.
     */
    public void init(int mode) {
    	BaseTime = System.currentTimeMillis();
    	Log.e("M RENDERER","init called !");
    	
    	Bitmap abmp = BitmapFactory.decodeResource(parent.getResources(), R.raw.eyebase_norm);
    	int bmpw = abmp.getWidth();
		int bmph = abmp.getHeight();
		int bmpd[] = new int[bmpw*bmph];
		// Pixels are copied row-major with stride bmpw as ARGB ints, the layout
		// nativeInitNormalEyebase receives together with the width and height.
		abmp.getPixels(bmpd, 0, bmpw, 0, 0, bmpw, bmph);
    	
    	nativeInit(mode);
    	nativeInitNormalEyebase(bmpw, bmph, bmpd);
    	initSounds();
    	initAnimParam();
    	setDraw(bDraw);
    	for(int i = 0; i< 32; i++) ExprGain[i] = 0.0f;
    	// Seconds elapsed since BaseTime, which was set at the start of this method; 250 ms later
    	// gives 0.25.
    	PrevTime = (System.currentTimeMillis() - BaseTime)/((float)(1*1000.0f));
    }
    
    /**
     * The new surface size goes to native code first, then is kept both as floats in ScrnX and
     * ScrnY and as ints in drawWidth and drawHeight.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        nativeResize(w,h); 
        ScrnX = (float)w;
        ScrnY = (float)h;
        
        drawWidth = w;
        drawHeight = h;
        
        
        count=0;
    }
    
    private Random RndGen;
}
