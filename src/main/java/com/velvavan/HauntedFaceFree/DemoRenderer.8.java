package com.velvavan.HauntedFaceFree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer
{
    public AppMain parent;
    public float ScrnX, ScrnY;

    private void drawParticles()
    {
        // The count restarts every frame because it indexes the per-frame parameter arrays filled
        // below.
        ParticleCount = 0;

        GL10 gl10 = gl10i;
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glLoadIdentity();

	    gl10.glEnable(GL10.GL_TEXTURE_2D);
        // Depth test and culling are off, so particles are alpha-blended over the face purely in
        // array order.
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glDisable(GL10.GL_DEPTH_TEST);
        gl10.glDisable(GL10.GL_CULL_FACE);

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

                // A nonzero result means the particle has finished; freeing the slot here means it
                // is neither drawn nor saved for this frame.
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

				    // Each particle is a 10-vertex fan, so its vertex, texture and color buffers
				    // must each hold at least 10 entries.
				    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);

                    // keep the particle's parameters for video recording
                    ParticleParamIntArray[ParticleCount*1 + 0]   = ParticleArray[i].ParamSaveInt[0]; 
                    // Each drawn particle stores one int and 80 floats in slot ParticleCount, so
                    // both parameter arrays must hold ParticleArray and BloodArray together, up to
                    // 2*BL_MAX entries.
                    for (j = 0; j < 80; j++)   ParticleParamFloatArray[ParticleCount*80 + j] = ParticleArray[i].ParamSaveFloat[j]; 

                    ParticleCount++;
                }
            }
        }

        // Blood particles go after the ordinary ones in the same parameter arrays, so
        // ParticleCount runs on without a reset and blood is drawn on top.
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

        if (videoState == 2)
        {
            // The saved frames form a ring of animParamMaxNum slots; for example frame 130 with
            // 100 slots overwrites slot 30.
            int ii = videoRecordFrameIndex % animParamMaxNum;
            ParticleSavedNumArray[ii] = ParticleCount;
            ParticleSavedTexIdArray[ii] = null;
            ParticleSavedFloatArray[ii] = null;
            // Arrays are sized to exactly this frame's count, so a frame with no live particles
            // stores empty arrays rather than null.
            ParticleSavedTexIdArray[ii] = new int[ParticleCount*1];
            ParticleSavedFloatArray[ii] = new float[ParticleCount*80];

            for (j = 0; j < ParticleCount; j++)
            {
                ParticleSavedTexIdArray[ii][j*1 + 0] = ParticleParamIntArray[j*1 + 0];
                for (i = 0; i < 80; i++)   ParticleSavedFloatArray[ii][j*80 + i] = ParticleParamFloatArray[j*80 + i];
            }
        }
    }

    private boolean makeCaptureImageRequest;
    /**
     * Only sets a flag; glReadPixels needs the GL context, so the capture has to be done from the
     * render thread.
     */
    public void makeCaptureImage() { makeCaptureImageRequest = true; }
    
    
    public Bitmap doMakeCaptureImage()
    {
        Log.e("DEMO RENDERER", "DO MAKE CAPTURE IMAGE");

        int i, j;
        int sw = (int)ScrnX, sh = (int)ScrnY;
        Log.e("DEMO RENDERER", "" + sw + " x " + sh);
        ByteBuffer dbuffer = ByteBuffer.allocateDirect(sw*sh*4);
        dbuffer.order(ByteOrder.nativeOrder());
        dbuffer.position(0);
        // Reads tightly packed RGBA rows, sw*sh*4 bytes, starting from the bottom row.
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
                // -16777216 is the 0xFF000000 alpha mask, so the captured bitmap is fully opaque
                // whatever the framebuffer alpha holds.
                int icol = -16777216 + (r<<16) + (g<<8) + (b<<0);
                // GL rows run bottom-up, so row j goes to sh-1-j to make the bitmap upright.
                bmp0.setPixel(i, sh - 1 - j, icol);
            }
        }
        return bmp0;
    }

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

        // One step in the source covers rat pixels, so the 64-wide grid spans the full width. For
        // example 480x800 gives rat 7.5, x from 0 to 472.5 and y from 160 to 632.5, a centered
        // square.
        float rat = (float)sizex/w;

        byte[] data1 = new byte[w*h*bps];

        for (j = 0; j < h; j++)
        {
            float fy = 0.5f*sizey - 0.5f*h*rat + j*rat;
            int   iy = (int)(0.5f + fy);

            // Clamping keeps a screen that is wider than it is tall from reading rows outside the
            // frame.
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
                // Destination rows are written in reverse, so data1 is top-down.
                int addr0 = bps*((h-1-j)*w + i);
                data1[addr0 + 0] = (byte)r;
                data1[addr0 + 1] = (byte)g;
                data1[addr0 + 2] = (byte)b;
                data1[addr0 + 3] = (byte)a;
            }
        }

        Bitmap bmp0 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Keeps the mask at its stored size so its pixels line up with the 64x64 grid; the
        // resource must be at least that large.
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
                // The mask's green channel becomes the thumbnail's alpha.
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
            // If the file cannot be opened, no thumbnail is written and no error is reported.
            return;
        }
        // PNG is lossless, so the quality argument has no effect.
        bmp0.compress(Bitmap.CompressFormat.PNG, 90, fos);
        try { fos.close(); } catch (Exception e1){}
    }

    private void SingleTouchAnimation()
    {
        AnimOn1     = true;
        AnimOn2     = false;
        AnimStart1  = System.currentTimeMillis();
        // Short random period for the touch animation; the half period is derived from it.
        AnimPeriod1 = 0.05f*FRand() + 0.05f;
        AnimPeriodH1= 0.5f*AnimPeriod1;

        {
            int i;
            // While the finger is moving the earlier random arguments are kept, so a drag
            // continues the same motion instead of changing it every call.
            if (TouchMove == false)
            {
                for (i = 0; i < 128; i++)
                {
                    // nextInt(16) gives values from 0 to 15.
                    RndAnimArg1 [i] = RndGen.nextInt(16);
                    RndAnimArgF1[i] = FRand();
                }
            }
        }
    }

    private void SingleTouchReleaseAnimation()
    {
        AnimOn1     = false;
        // Release hands over from the touch animation to the release animation and stops neck
        // vibration; the arguments are always re-randomized.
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

    private void setExpressionAtIndex(int index, float value)
    {
        // Indices outside the 32 expression slots are ignored silently.
        if (index < 0 || index >= 32){
            return;
        }

        float[] exprTmp = new float[32];
        // Read, change one value, write back, so the other 31 gains stay as they are.
        nativeGetExprGain(exprTmp);
        exprTmp[index] = value;
        nativeSetExprGain(exprTmp);
    }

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
        // Neck vibration is turned on together with the first random animation.
        NeckVibOn   = true;

    }

    private void RndAnimStart2f()
    {
        RndAnimOn2     = true;
        // Voices are stopped before the second random animation starts, and the flag set at the
        // end asks for its sound to be started.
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
            // Slot 0 picks one of two variants, 0 or 1, and replaces the random value written
            // there above; each variant sets its own period and half period.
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

    private static native void nativeDecodeDll(String srcPath, String dstPath, int mode);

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

    private static native void nativeLoadFaceParts(int index, int kind, int flags, String path0, String path1, String path2, String path3);

    public static native void nativeLoadHairHige(int hairIndex, int hairWidth, int hairHeight, int hairKind, byte[] hairData0, byte[] hairData1, byte[] hairData2,
            byte[] hairData3, int higeIndex, int higeWidth, int higeHeight, byte[] higeData0, byte[] higeData1, byte[] higeData2);

    private static native void nativePause(boolean pause);

    private static native void nativePutHairAtIndex(int index, int mode);

    private static native void nativePutHigeAtIndex(int index, int mode);

    private static native void nativeReloadFace(int mode, String path0, String path1);

    private static native void nativeReloadFaceWithFaceanim(int mode, String path0, String path1, String animPath, int animMode);

    private static native void nativeRemoveHairAndHige();

    private static native void nativeRender(int mode);

    private static native void nativeRenderBgOverlay(int mode, int texture);

    private static native void nativeResize(int width, int height);

    private static native void nativeResume();

    private static native void nativeSetAlphaToEyebaseAtIndex(int index, float alpha);

    private static native void nativeSetAlphaToHairAtIndex(int index, float alpha);

    private static native void nativeSetAlphaToHigeAtIndex(int index, float alpha);

    private static native void nativeSetBlink(float[] gain, float[] alpha);

    private static native void nativeSetExprGain(float[] gain);

    private static native void nativeSetEyebaseAlphaWithIndex(int index, float alpha);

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

    private static native void nativeUnzip(String zipPath, String dstPath, String name);

    private static native void nativeVideoGenInit(int mode, String path);

    private static native void nativeVideoGenSoundFinish();

    private static native void nativeVideoGenSoundInit(int sampleRate, int channels, int bits, int maxNum, int frameNum);

    private static native void nativeVideoGenSoundProc();

    private static native void nativeVideoGenSoundStartIdAndNameAtIndex(int index, int soundId, String name);

    private static native void nativeVideoGenSoundStartParamsAtIndex(int index, float[] params);

    private static native void nativeVideoGenSoundStopParamsAtIndex(int index, float[] params);

    private static native void nativeVideoGenVideoInit(int width, int height, int frameRate, int bitRate, int frameNum, int mode, String videoPath,
            String tempPath);

    private static native void nativeVideoGenVideoProc(int frameIndex);

    private GL10 gl10i;
    /**
     * A null entry marks a free slot; a particle is freed once its updateShape returns nonzero.
     */
    private int ParticleArrayNum = BL_MAX;
    private int BloodArrayNum    = BL_MAX;

    private particle[]  ParticleArray = new particle[BL_MAX];
    private particle[]  BloodArray    = new particle[BL_MAX];


	private int[]   ParticleParamIntArray;
	private float[] ParticleParamFloatArray;

	/**
	 * One array per recorded frame, indexed by frame modulo animParamMaxNum; each frame holds 80
	 * floats and one texture int per particle.
	 */
	private float[] ParticleSavedFloatArray[];
    private int[]   ParticleSavedTexIdArray[];
    private int[]   ParticleSavedNumArray;

	private boolean AnimOn1;
	private boolean AnimOn2;
	private boolean NeckVibOn;
	/**
	 * Needs at least 128 entries, as every refill writes indices 0 to 127.
	 */
	private int[]   RndAnimArg1;
	private float[] RndAnimArgF1;
	private boolean RndAnimOn1;
	private boolean RndAnimOn2;
	private boolean RndAnim2SoundToBeStart;
    private float   AnimPeriod1;
	private float   AnimPeriodH1;
	private long    AnimStart1;
    private float   RndAnimPeriod1;
	private float   RndAnimPeriodH1;
	private long    RndAnimStart1;
    private float   RndAnimPeriod2;
	private float   RndAnimPeriodH2;
	private long    RndAnimStart2;

	private int ParticleCount;

    private Random  RndGen;

    public boolean  TouchMove = false;

    private int videoRecordFrameIndex;
    public int videoState;

    private int animParamMaxNum;

    class AnimParams
    {
        public int animationState;
        public float changeProgress;
        public float eyeMoveAmp;
        public float hairAlpha;
        public float higeAlpha;
        public float horrorLevel;
        public float overlayAlpha;
        public int parity;
        public float unCnsExpressGain;
        public float unCnsNeckRotGain;
        public float[] neckRot = new float[3];
        public float[] neckTrans = new float[3];
        /**
         * 32 gains, the same count that setExpressionAtIndex accepts.
         */
        public float[] expression = new float[32];
        public float[] eyeMoveDir = new float[2];
        public float[] blinkGain = new float[4];
        public float[] blinkAlpha = new float[4];
        public int[] currPartsIndices = new int[5];
        public int[] nextPartsIndices = new int[6];
        public boolean partsChangeStart = false;
    }

    public interface GLRendererCallbackListener {
        public void callbackGLRendererVideoFrameImage(int width, int height, int frameIndex, double videoPos, byte[] imageData, boolean isFinal);
    }
}
