package com.velvavan.HauntedFaceFree;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.util.Random;

class DemoRenderer implements GLSurfaceView.Renderer {

	private int Seed = 1;

    public long BaseTime;
    public Context ctxt;
    private boolean ZomVoiceOn0 = false;
    private boolean ZomVoiceOn1 = false;


    //new sound
    private int[] hauntVId = new int[ 32 ];
    public MediaPlayer[] hauntVoice = new MediaPlayer[ 4 ];
    private int[] hauntVoiceState = new int[ 4 ]; // 0 : not prepared 1 : prepared 2 : playing 3 : playing end 4 : playing stopped midway
    private int[] hauntVoiceRecInd = new int[ 4 ];

    public int videoState; // 2 : recording
    private int parity;
    public boolean parityChangeFlag;
    private float RotXPrev;
    private float RotYPrev;
    private float RotZPrev;
    private float TraXPrev;
    private float TraYPrev;
    private float TraZPrev;
    private Random RndGen;
    private float EyeDirX;
    private float EyeDirY;
    private int[] RndAnimArg1;
    private float[] RndAnimArgF1;
    private float tickTime;
    private float fadeInStartTime;
    private float fadeInDuration;
    private float fadeOutDuration;
    private float changeDuration;
    public int nxtHorrorExpressionIndex;
    public int curHorrorExpressionIndex;
    private int prvHorrorVoiceIndex;
    private int prvStaticHorrorVoiceIndex;
    private int changingAnimationPattern;

    private float currentExpressionLevel;

    private boolean[] staticHorrorNCOn;


    /**
     * Moves finished slots from 2 to 3 so getSoundAvailableIndex can recycle them. Call this
     * regularly, or slots stay busy after playback ends.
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


    public void stopAllVoices()
    {
        for( int i = 0; i < 4; i++ )
        {
            if( hauntVoiceState[ i ] == 0 )
                continue;
            if( hauntVoice[ i ] != null )
            {
                // A still-playing voice is paused and rewound, marked 4 and recyclable. While
                // videoState is 2 the recording side is told to stop too.
                if( hauntVoiceState[ i ] == 2 )
                {
                    boolean playing = hauntVoice[ i ].isPlaying();
                    if( playing == true )
                    {
                        hauntVoice[ i ].pause();
                        hauntVoice[ i ].seekTo( 0 );
                        hauntVoiceState[i] = 4;
                        if( videoState == 2 )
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




    private boolean playVoice( int index )
    {
        // index selects an entry of hauntVId (32 entries), not a slot; the slot comes from
        // getSoundAvailableIndex.
        int recind = hauntVId[ index ];
        int aind = getSoundAvailableIndex( recind );
        if( aind < 0 || aind >= 4 || hauntVoice[ aind ] == null )
            return false;
        hauntVoice[ aind ].start();
        hauntVoiceState[ aind ] = 2;
        if( videoState == 2 )
            recordSoundStart( hauntVoiceRecInd[ aind ], aind );
        return true;
    }



    /**
     * Stops every slot holding this resource but leaves its state at 2; updateSoundState later
     * marks it 3 because isPlaying is false.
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
     * Returns a slot index 0..3 whose player is freshly created for recind and left in state 1, or
     * -1. It returns -1 when that resource is already playing, so the same sound never overlaps
     * itself. It also returns -1 when all four slots are busy in state 1 or 2.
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
                    // A slot that names this resource but has no player is reset to 0, so the next
                    // loop refills it first.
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
                    hauntVoice[ i ] = new MediaPlayer();
                    hauntVoice[ i ] = MediaPlayer.create( ctxt, recind );
                    hauntVoiceRecInd[ i ] = recind;
                    hauntVoiceState[ i ] = 1; //1 for prepared
                    Log.e( "SND", "FROM NOTHING  " + i );
                    errrtn = i;
                }
                catch( Exception e )
                {
                }
                // The first state-0 slot ends the search even if creation threw, in which case the
                // result is -1.
                return errrtn;
            }
        }
        for( i = 0; i < 4; i++ )
        {
            int stt;
            stt = hauntVoiceState[ i ];
            // State 5 is recycled here as well, although the state list on hauntVoiceState stops
            // at 4.
            if( stt == 4 || stt == 3 || stt == 5 ) //playing stopped or playing end or prepare stopped
            {
                try
                {
                    if( hauntVoice[ i ] == null )
                    {
                        hauntVoice[ i ] = new MediaPlayer();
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
                        hauntVoice[ i ] = new MediaPlayer();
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
     * time runs 0..1. The curve rises by a half sine from 0 to 1 over [0, ts), holds 1 until te,
     * then falls back to 0 at time 1.0. For example, time 0.1 gives 0.5. Past 1.0 the sine turns
     * upward again.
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
     * Same curve with caller-supplied ts and te. The falling ramp always ends at time 1.0, so te
     * must be below 1.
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


    public void progressAnimationState( int state )
    {
        RndGen.setSeed( Seed++ );
        // Reseeding with an ever-increasing seed makes each transition's RndGen draws depend only
        // on how many transitions came before. The durations below use Math.random, which this
        // does not seed.
        PartsSet.animationState = state;
        long currtime = System.currentTimeMillis();
        // Seconds since BaseTime, e.g. 2500 ms gives 2.5.
        tickTime = ( currtime - BaseTime ) / 1000.0f;

        if( state == 0 )
        {
            // Range [2, 5) seconds.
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
            // Pattern 0 lasts [2, 3.5) s, pattern 1 [2, 2.5) s, and pattern 2 [1, 1.5) s.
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
                // nextInt( 3 ) yields only 0..2, so this branch is never taken.
                changeDuration = 1.0f + ( (float)Math.random() ) * 0.5f;
            }
            // RndAnimArg1 and RndAnimArgF1 must hold at least 128 entries, and staticHorrorNCOn at
            // least 16.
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
        // Retries until the pick differs from the previous voice. Every table holds at least two
        // distinct values, so the loop always ends.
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



    public void setHorrorExpressionIndex( int expindex )
    {
        curHorrorExpressionIndex = expindex;
    }




    private void updateTeethAlphas( int currentparity, float horrorlevel, float changeprogress )
    {
        int num = 2;
        int inds[] = new int[ num ];
        inds[ 0 ] = 0;
        inds[ 1 ] = 1;
        int alphas[] = new int[ num ];
        // The parity bit picks the outgoing slot, and ipar is the other slot. With parity 1 and
        // changeprogress 0.25, slot 1 gets 191 and slot 0 gets 63.
        int par = currentparity & 0x00000001;
        int ipar = ( currentparity + 1 ) & 0x00000001;
        alphas[ par ] = (int)( ( 1.0f - changeprogress ) * 255.0f );
        alphas[ ipar ] = (int)( changeprogress * 255.0f );
        nativeSetTeethAlphaWithIndices( num, inds, alphas );
    }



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

        // Slot 0 is the base, and slots 1 and 2 split horrorlevel by progress. With horrorlevel
        // 0.5 and progress 0.5 the alphas are 127, 63 and 63.
        float al0 = 1.0f - horrorlevel;
        float alc = horrorlevel * ( 1.0f - changeprogress );
        float aln = horrorlevel * changeprogress;

        alphas[ 0 ] = (int)( 255.0f * al0 );
        alphas[ par + 1 ] = (int)( 255.0f * alc );
        alphas[ ipar + 1 ] = (int)( 255.0f * aln );
        nativeSetEyebaseAlphaWithIndices( num, inds, alphas );
    }



    private void updateHorrorExpression( float horrorlevel, float changeprogress )
    {
        // The two weights always sum to horrorlevel.
        float al_c = horrorlevel * ( 1.0f - changeprogress );
        float al_n = horrorlevel * changeprogress;
        setExpressionAtIndex( nxtHorrorExpressionIndex, al_n );
        setExpressionAtIndex( curHorrorExpressionIndex, al_c );
    }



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

        int i = (int)( ( 1.0f - horrorlevel ) * 255.0f );

        // Pairs 0-1 and 2-3 switch roles by parity. With horrorlevel 1, progress 0.25 and parity
        // 1, slots 2 and 3 get 191 and slots 0 and 1 get 63.
        int alc = (int)( ( 1.0f - changeprogress ) * horrorlevel * 255.0f );
        int aln = (int)( horrorlevel * changeprogress * 255.0f );

        alphas[ par * 2 + 0 ] = alc;
        alphas[ par * 2 + 1 ] = alc;
        alphas[ ipar * 2 + 0 ] = aln;
        alphas[ ipar * 2 + 1 ] = aln;

        nativeSetHigeAlphaWithIndices( num, inds, alphas );
    }



    private void startParityChangeAnimation()
    {
        progressAnimationState( 4 );
    }



    private void finishedParityChangeAnimation()
    {
        // Flipping parity before state 3 makes the incoming slot the current one. Alphas that were
        // full at progress 1 stay full when progress restarts at 0.
        parity = ( parity + 1 ) & 0x01;
        parityChangeFlag = false;
        // Must come before progressAnimationState( 3 ) so the reset state starts from the new
        // expression.
        curHorrorExpressionIndex = nxtHorrorExpressionIndex;
        progressAnimationState( 3 );
    }



    private void fadeOutConsciousTransRot()
    {
        // Each call scales the stored pose by 0.9, so ten calls leave about 0.35 of it. The
        // decayed values are pushed to the neck every time.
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
}
