package com.velvavan.HauntedFaceFree;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the GL surface. gl10i may only be used on the render thread. The public flags are
 * consumed and cleared once per frame in postDrawProcess.
 */
class DemoRenderer implements GLSurfaceView.Renderer
{
    public AppMain parent;
    private GL10 gl10i;
    private Random RndGen;
    private int videoSynthFrameIndex;
    private int Seed = 1;
    public boolean TouchOn = false;
    public boolean TouchOff = false;
    public String ThumbPathToMade = null;
    private int ParticleArrayNum = BL_MAX;
    private int BloodArrayNum = BL_MAX;
    private particle ParticleArray[] = new particle[BL_MAX];
    private particle BloodArray[] = new particle[BL_MAX];

    private int BloodTexRef[] = new int[3];
    private particle particle0 = null;
    public int videoState;
    private int animFrameMaxNum;
    /**
     * Per saved frame: a count of particles, one texture id per particle, and 80 floats per
     * particle in particle order.
     */
    private float ParticleSavedFloatArray[][];
    private int ParticleSavedTexIdArray[][];
    private int ParticleSavedNumArray[];
    private boolean AnimOn1;
    public int curHorrorExpressionIndex;
    private float staticHorrorRndArgs[];
    public boolean ThumbNeedsToBeMade;
    public boolean ThumbNeedsToBeMade2;
    private int PipelineDelay;
    private int PipelineCount;
    private boolean makeCaptureImageRequest;

    /**
     * Rises as a parabola from 0 at _ts to 1 at _tc = _ts + 0.25, then holds 1. With _ts 0.4, t
     * 0.5 gives 1 - 16*0.15*0.15 = 0.64, and t 0.3 clamps to 0. If _tc would pass 1.0 it is
     * clamped and _te is pulled in to match, so _ts of exactly 1.0 gives zero width.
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
     * Mirror of getPulseStart: holds 1 until _tc = _te - 0.25, then falls as a parabola to 0 at
     * _te.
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
     * 1 on the closed range _ts.._te and 0 outside it.
     */
    private float getPulseSqrStartEnd(float _t, float _ts, float _te) {
        float val = 1.0f;
        if (_t < _ts || _t > _te) {
            val = 0.0f;
        }
        return val;
    }

    private float UnCnsRotGain;
    private void ncAnimationNoise00(float _t, float _r, float[] actscl, float[] expscl) {
        // Seed grows by one on every call, so each call reseeds RndGen with a new value.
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
        float gxx = -amax + 2.0f*amax*staticHorrorRndArgs[100];
        float gyy = -bmax + 0.3f*staticHorrorRndArgs[101];
        float randval = FRand();
        // About half the calls leave every velocity at zero.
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
        // Slots 0-2 are rotation x,y,z, 3-5 are translation x,y,z, 6-8 are rotation velocity and
        // 9-11 are translation velocity. Every slot is written, so no value from an earlier motion
        // is left behind.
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
        // The 3.1 factor sets the frequency at about wy cycles across _r from 0 to 1.
        vrotz = gx * wx * sinf(2.0f*3.1f*wy*_r);
        // Derived from vrotz before the gating below, and each is gated separately with the same
        // window.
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
        // wz is fixed at 0.4, so the length is never below 0.4 and the division cannot be by zero.
        float ininrm = 1.0f / sqrtf(wx*wx+wy*wy+wz*wz);
        wx = ininrm*wx;
        wy = ininrm*wy;
        wz = ininrm*wz;
        float gr = 25.0f;
        // (wy, -wx) is perpendicular to the direction in x,y.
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
        // Each velocity gets its own on-window, starting at 0.2 + 0.2*FRand() and ending at 0.6 +
        // 0.3*FRand().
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
        // Same direction setup as ncAnimationMove00, but written as absolute pose instead of
        // velocity.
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
        // Each axis uses its own frequency from cx, cy and cz, so the three axes drift out of
        // phase.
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
        // Only the sign of the z rotation depends on this argument.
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
        // Moving average toward pw. Starting from 0 the gain is 0.8*(1 - 0.9^n) after n calls,
        // about 0.52 after 10. The twelve outputs stay zero here; only UnCnsRotGain changes.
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
    
    private void ncAnimationExp00(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float k00 = 1.0f*getPulseStartEnd(_r,0.2f,0.8f);
        // Writes only the current expression's weight and leaves actscl unchanged.
        expscl[curHorrorExpressionIndex] = k00;
    }
    
    private void ncAnimationExp01(float _t, float _r, float[] actscl, float[] expscl) {
        RndGen.setSeed(Seed++);
        float a0 = 0.3f;
        float a1 = 0.5f;
        float a2 = 0.7f;
        float c0 = 1.5f + 0.5f*staticHorrorRndArgs[100];
        float c1 = 2.7f + 0.5f*staticHorrorRndArgs[101];
        float c2 = 4.5f + 0.5f*staticHorrorRndArgs[102];
        // Driven by _t, while ncAnimationExp02 uses _r. The amplitudes add to 1.5, so k00 lies in
        // -1.5..1.5 and is not clamped.
        float k00 = a0*sinf(2*3.1f*_t*c0) + a1*sinf(2*3.1f*_t*c1) + a2*sinf(2*3.1f*_t*c2);
        expscl[curHorrorExpressionIndex] = k00;
    }
    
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

    private void postDrawProcess() {
        // While videoState is 5, the capture, thumbnail and touch flags are not consumed. They
        // stay set until another state runs.
        if (videoState == 5) {
            // Adding animFrameMaxNum before the modulo keeps the operand non-negative, because
            // Java's % keeps the dividend's sign. With index 0 and 30 frames this replays frame
            // 29. animFrameMaxNum must be above zero.
            drawParticle0((videoSynthFrameIndex-1+animFrameMaxNum)%animFrameMaxNum); // 1 frame delay
        } else {
            drawParticles();
            // Runs after drawParticles so the capture includes the particles.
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
                // The thumbnail is written on the frame where the count passes PipelineDelay. With
                // a delay of 2 that is the fourth frame after the request frame; later requests
                // restart the count at 0.
                if (PipelineCount > PipelineDelay) {
                    ThumbNeedsToBeMade2 = false;
                    makeThumbnailByName(ThumbPathToMade);
                }
                PipelineCount ++;
            }
            // A touch that arrives while AnimOn1 is set is cleared and dropped, not queued.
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

    private void addParticle(float x, float y, int face, float fscale) {
        float rx,ry;
        float rrr;
        float theta;
        // x and y in 0..1 map to -1..1, then the 480/320 factor widens that to -1.5..1.5.
        float fx = 2.0f * (x - 0.5f); // -1.0 to 1.0
        float fy = 2.0f * (y - 0.5f); // -1.0 to 1.0
        // An fscale of 0.141 gives a scale of 1, so spread grows in proportion to fscale.
        float wholescale = fscale/0.141f;
        fx = 480.0f * fx / 320.0f;
        fy = 480.0f * fy / 320.0f;
        if (face == 0) {
            rrr = 0.1f + 0.1f*FRand();
            rrr = rrr * FRand();
            float sscl = 3.141592f;
            theta = sscl*FRand();
            // Keeps the drawn angle 32 times in 256 and negates it otherwise.
            if (RndGen.nextInt(256) < 32) theta = theta;
            else theta = -theta;
            rx = fx + 1.5f*rrr*cosf(theta)*wholescale;
            ry = fy + 0.75f*rrr*sinf(theta)*wholescale;
        } else {
            // 15 times in 256 the particle starts at the centre, with radius 0.
            if (RndGen.nextInt(256) < 15) {
                rrr = 0.0f;
            } else {
                rrr = 0.1f + 0.05f*FRand();
                rrr = rrr + 0.35f*FRand();
            }
            // Spread is ±1.0995572 rad around the horizontal. Half the time a π offset moves it to
            // the opposite side.
            theta = 2.1991143f*FRand() - 1.0995572f;
            if (RndGen.nextInt(256) < 128) theta = 3.141592f+theta;
            rx = fx + 1.2f*rrr*cosf(theta)*wholescale;
            ry = fy + 1.0f*rrr*sinf(theta)*wholescale;
        }
        particle pti = new particle();
        pti.init(rx, ry, 0.0f, rrr, theta, BloodTexRef, face, fscale);
        // Takes the first empty slot. When every slot is filled the new particle is dropped
        // without notice.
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
     * Replays one saved frame through the single reusable particle0, so particle0 must exist and
     * frmindex must lie in 0..animFrameMaxNum-1.
     */
    private void drawParticle0(int frmindex) {
        gl10i.glMatrixMode(GL10.GL_MODELVIEW);
        gl10i.glLoadIdentity();
        gl10i.glEnable(GL10.GL_TEXTURE_2D);
        gl10i.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10i.glEnable(GL10.GL_BLEND);
        // Blend, texture and these disables stay in effect after the call.
        gl10i.glDisable(GL10.GL_DEPTH_TEST);
        gl10i.glDisable(GL10.GL_CULL_FACE);
        int num = ParticleSavedNumArray[frmindex];
        for (int j = 0; j < num; j ++) {
            int texid = ParticleSavedTexIdArray[frmindex][j*1+0];
            particle0.ParamSaveInt[0] = texid;
            // 80 saved floats per particle
            for (int i = 0; i < 80; i ++) {
                // Particle j's floats start at j*80 in the frame's row.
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
            // The shape buffers must hold at least 10 vertices for this fan.
            gl10i.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
        }
    }
}
