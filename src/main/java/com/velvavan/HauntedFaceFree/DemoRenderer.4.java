package com.velvavan.HauntedFaceFree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	public float ScrnX, ScrnY;
	private float VideoW, VideoH;
	public boolean videoRecordingForMP4 = false;
	public int mPadding;
	boolean bDraw = true;
	public boolean delayedStopRequest = false;
	private int delayedStopCount = 0;
	private OnVideoSynthProgressListener onVideoSynthProgressListener = null;
	private int videoSynthFrameIndex;
	private boolean videoSynthFinished;
	private int animFrameMaxNum;
	private GL10 gl10i;
	private double[] videoRecordTimeArray;
	public long BaseTime;
	public GLRendererCallbackListener _glRendererCallbackListener;
	public boolean parityChangeFlag;
	public int nxtHorrorExpressionIndex;
	public int curHorrorExpressionIndex;
	private int parity;
	private String JpgArraySuffix;


	private void videoSynthPostProc(int videoSynthResult)
	{
		if (!videoSynthFinished)
    	{
    		// Drawing stays off while the previous frame is read back from the framebuffer, and is
    		// turned back on after the frame is stored.
    		bDraw = false; 
    		if (!videoRecordingForMP4)
    		{
        		// Step back one frame with wraparound; adding animFrameMaxNum first keeps the
        		// value non-negative, e.g. index 0 with 30 frames gives 29.
        		makeJpegAndSave((videoSynthFrameIndex - 1 + animFrameMaxNum) % animFrameMaxNum);
        		bDraw = true;
        		// A negative result ends synthesis: advance once more, report -1, then drop the
        		// listener so no further progress is sent.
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
    			// A negative result marks this frame as the last one for the video callback.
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
	

	
    private void makeFrameImage(int index, boolean iseos)
    {
		int				x, r, g, b, j, width, height, saddr, saddr0, line, ivalue, upos, vpos, yuvlen;
		int sw = (int)ScrnX, sh = (int)ScrnY, vw = (int)VideoW, vh = (int)VideoH;
		int[]          ib = new int[sw * sh];
		IntBuffer ibuffer = IntBuffer.wrap(ib);

		ibuffer.position(0);
		gl10i.glReadPixels(0, 0, sw, sh, 6408, 5121, ibuffer);
		ibuffer.position(0);

		width = sw;
		height = sh;
		//YUV変換
		int imglen = width * height;

		int dw = width, dh = height;
		int uvlen;
		if((width & 0x0001) != 0) dw++;
		// Size for Y plus interleaved chroma with the width rounded up to even, e.g. 640x480 gives
		// 640*480/2*3 = 460800 = 307200 Y + 153600 U/V.
		uvlen = (dw * dh /2) * 3;
		// mPadding bytes sit between the Y plane and the chroma data.
		yuvlen = uvlen + mPadding;
		// An odd height reserves two extra chroma rows of dw bytes each.
		if((height & 0x0001) != 0) yuvlen += dw * 2;
		byte[] dst = new byte[yuvlen];
		int i = 0;
		// Chroma is interleaved after the padding, U at even offsets and V at odd ones.
		upos = imglen + mPadding;
		vpos = upos + 1;
		// the GL image is bottom-up, so lines are read from the last one upwards
		saddr0 = (height-1)*width;
		for (line = 0; line < height; line++) {
			saddr = saddr0;
			// Chroma is subsampled 2x2: only even lines write a U/V pair, taken from the first
			// pixel of each pair.
			if(line%2 == 0){
				//偶数行: Y plus interleaved U/V
				for(x = 0; x < width; x+=2){
					ivalue = ib[saddr];
					saddr++;
					// The low byte is treated as red and bits 16-23 as blue.
					b = (ivalue >> 16) & 0xff;
					g = (ivalue >> 8) & 0xff;
					r = (ivalue >> 0) & 0xff;
					// Fixed-point BT.601 weights scaled by 256, so white gives (220*255)>>8 + 16 =
					// 235.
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

		// Time is relative to the first recorded frame, so frame 0 gets 0.
		double duration = videoRecordTimeArray[index] - videoRecordTimeArray[0];

		_glRendererCallbackListener.callbackGLRendererVideoFrameImage(width, height, yuvlen, duration, dst,iseos);
		// Only frame 0 is also written as a JPEG.
		if(index != 0) return;

		// Reading pixel data into bitmap buffer
		ibuffer.position(0);
		final Bitmap bmp0 = Bitmap.createBitmap(ib, sw, sh, Bitmap.Config.ARGB_8888);
		final Bitmap bmp1 = Bitmap.createScaledBitmap(bmp0, vw, vh, true);
		final Bitmap bmp2 = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_8888);

		// swap red and blue and flip vertically
		for (j = 0; j < vh; j++) {
			for (i = 0; i < vw; i++) {
				int icol = bmp1.getPixel(i, j);
				r = (icol >> 16) & 0xff;
				b = (icol >> 0) & 0xff;
				// Swap red and blue, keep green and force full alpha; rows are written from the
				// bottom because the readback is bottom-up.
				icol = (icol & 0xff00) | r | (b << 16) | 0xff000000;
				bmp2.setPixel(i, vh - 1 - j, icol);
			}
		}
		// e.g. index 3 gives JpgArraySuffix + "3.jpg".
		final String fname = JpgArraySuffix + index + ".jpg";

		File afile = new File(fname);
		if (afile.exists()) afile.delete();
		System.gc();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(fname);
		} catch (Exception ex) {
			// If the file cannot be opened, no image is written and nothing is reported.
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
     * Reads the current frame, scales it to the video size and saves it as JPEG under the frame
     * index.
     */
    private void makeJpegAndSave(int index)
    {
    	int i, r, b, j, sw = (int)ScrnX, sh = (int)ScrnY, vw = (int)VideoW, vh = (int)VideoH, icol;
    	int[]          ib = new int[sw * sh];
    	IntBuffer ibuffer = IntBuffer.wrap(ib);

    	gl10i.glReadPixels(0, 0, sw, sh, 6408, 5121, ibuffer);

	    final Bitmap bmp0 = Bitmap.createBitmap(ib, sw, sh, Bitmap.Config.ARGB_8888);
        final Bitmap  bmp1 = Bitmap.createScaledBitmap(bmp0, vw, vh, true);
        // Starts as a copy of bmp1, but the loop below overwrites every pixel.
        final Bitmap  bmp2 = Bitmap.createBitmap(bmp1);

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
    	final String fname = JpgArraySuffix+ index + ".jpg";
        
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
        }
    }

    
	/**
	 * Passing false pauses the native side; passing true restarts the base time. Either way any
	 * pending delayed stop is cancelled.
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
	 * With parityChangeFlag set, parts load into the other parity slot and the expression goes to
	 * the next index, then the change animation starts. Otherwise the current slot is reloaded.
	 */
	public void setFaceParts(int skinindex, int teeindex, int eyesindex, int expindex, int spindex)
	{
		int pari;
		if (parityChangeFlag)
		{
			pari  = (parity + 1) & 1;
			// Expression indices are stored offset by 16.
			nxtHorrorExpressionIndex = expindex+16;
		}
		else
		{
			pari  = (parity + 0) & 1;
			curHorrorExpressionIndex = expindex+16;
		}

		String skindirname;
		String teedirname;
		String eyesdirnameOut = null;
		String eyesdirnameIn = null;
		String spdirname;
		String skindirpath;
		String teedirpath;
		String eyesdirpathOut;
		String eyesdirpathIn;
		String spdirpath;
		String dp;

		int localindex;

		if (eyesindex < 0)
		{
			eyesdirnameIn = null;
			eyesdirnameOut = null;
		}
		else
		{
			// An index at or beyond ItemNumEyesIn leaves both eye names null, the same as a
			// negative index.
			if (eyesindex < Const.ItemNumEyesIn)
			{
				localindex = eyesindex;
				// Zero-pad to five digits, e.g. 7 gives eyebase00007 and 42 gives eyebase00042.
				if (localindex < 10) eyesdirnameIn = "eyebase0000"+(localindex   );
				else
				if (localindex < 100) eyesdirnameIn = "eyebase000"+(localindex   );
				else eyesdirnameIn = "eyebase00"+(localindex   );
				eyesdirnameOut = null;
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
		// Indices from ItemNumSp0 upward use the "ssp" prefix, renumbered from 0.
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

		// A negative index loads no sp item.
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
		if (eyesdirnameOut == null) eyesdirpathOut = null;
		else eyesdirpathOut = Const.workDir+"hgitem_dll"+"/"+eyesdirnameOut+"/";
		if (eyesdirnameIn == null) eyesdirpathIn = null;
		else eyesdirpathIn = Const.workDir+"hgitem_dll"+"/"+eyesdirnameIn+"/";
		if (spdirname == null) spdirpath = null;
		else spdirpath = Const.workDir+"hgitem_dll"+"/"+spdirname+"/";

		Log.e("RENDERER", "setFaceParts calling nativeLoadFaceParts");
		Log.d("RENDERER", "skindirpath:" + skindirpath);
		Log.d("RENDERER", "teedirpath:" + teedirpath);
		Log.d("RENDERER", "eyesdirpathIn:" + eyesdirpathIn);
		Log.d("RENDERER", "spdirpath:" + spdirpath + " spindex:"+spindex + " localindex:" + localindex, new Throwable());

		nativeLoadFaceParts(pari, 512, 512, skindirpath, teedirpath, eyesdirpathIn,spdirpath);
		if (parityChangeFlag) startParityChangeAnimation();
	}

	/**
	 * Each item is a .dll that is decoded to a zip and unzipped. Its images are read into byte
	 * arrays, the extracted files are deleted, and the data is handed to the native side.
	 */
	public void setHairHige(String workdir, int hairindex, int higeindex) {
		Log.e("CRASH", "SET HAIR HIGE " + hairindex + " " + higeindex);

		String hrdirname;
		String hgdirname;
		// Hair and hige names pad to five digits only for indices below 100.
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
		// This loop uses hairc's width and height, so hairk must be at least that size. Only the
		// green byte is kept.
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
		// This also uses hairc's size, so hairz must be at least that size.
		for (int j = 0; j < hrch; j++) for (int i = 0; i < hrcw; i++) {
			addr = j * hrcw + i;
			iaddr = (hrch - j - 1) * hrcw + i;
			hrzdata2[addr] = (byte) ((hrzdata[iaddr] >> 8) & 0xff);
		}
		System.gc();

		byte	hrtdata[] = null;
		int hrtsize = 0;
		// If edpr11.txt cannot be read, hrtdata stays null with size 0 and is still passed on.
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
		// The folder itself is removed only once it is empty.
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
		// This uses higec's size, so higek must be at least that size.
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
		// Only widths are passed; heights are implied by each array's length.
		nativeLoadHairHige(hrtsize, hrcw, hrkw, hrzw, hrtdata, hrcdata2, hrkdata2, hrzdata2,
				hgtsize, hgcw, hgkw, hgtdata, hgcdata2, hgkdata2);
		Log.e("CRASH","nativeLoadHairHige finished");
		System.gc();
	}

}
