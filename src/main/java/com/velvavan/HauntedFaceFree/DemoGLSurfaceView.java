/*
 * Hosts the GL surface and passes settings, commands and touch input on to the DemoRenderer held
 * in mRenderer. The GL thread runs glThreadRenderer, which draws through whatever mRenderer holds
 * at each frame, so mRenderer can be replaced without calling setRenderer again. Touches go first
 * to a GestureDetector, which raises tap flags on the renderer; unconsumed touches write
 * normalized coordinates and down, move and up state into renderer fields. Video frame images
 * reported by the renderer go on to _glSurfaceViewCallbackListener. setParentActivity must run
 * before touches arrive, because onTouchEvent divides by the parent's screen size.
 */
package com.velvavan.HauntedFaceFree;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoGLSurfaceView extends GLSurfaceView implements  GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, DemoRenderer.GLRendererCallbackListener
{
	static final String ResourcePathPref = "android.resource://com.velvavan.HauntedFaceFree/raw/";
	public GLSurfaceCallbackListener _glSurfaceViewCallbackListener = null;
	public interface GLSurfaceCallbackListener {
		void callbackGLViewVideoFrameImage(int imgw, int imgh, int contentLen, double duration, byte[] imgData, boolean isFinish);
	}
	@Override
	public void callbackGLRendererVideoFrameImage(int imgw, int imgh, int contentLen, double duration, byte[] imgData, boolean isFinish) {
		// @@ resend event to owner.
		_glSurfaceViewCallbackListener.callbackGLViewVideoFrameImage(imgw, imgh, contentLen, duration, imgData, isFinish);
	}

	private boolean reloadFlag = false;
	private boolean changeZombieFlag = false;
	private String workDir;
	private String innerDir; 
	private boolean isJpn;
	/**
	 * The renderer the GL thread holds. It passes each call on to the renderer in mRenderer, so
	 * resetRenderer and reloadRenderer can swap it; a renderer that has not met this surface yet
	 * gets onSurfaceCreated and onSurfaceChanged before its first frame.
	 */
	private final Renderer glThreadRenderer = new Renderer() {
		// current is the DemoRenderer that last got the surface callbacks; the config and size are
		// kept so a later renderer can be handed them.
		private DemoRenderer current;
		private EGLConfig config;
		private int width, height;
		public void onSurfaceCreated(GL10 gl, EGLConfig cfg) {
			config = cfg;
			// Clearing current on a new surface makes the next frame re-run onSurfaceCreated and
			// onSurfaceChanged on mRenderer.
			current = null;
		}
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			width = w;
			height = h;
			if (current != null) current.onSurfaceChanged(gl, w, h);
		}
		public void onDrawFrame(GL10 gl) {
			// mRenderer is read once, so all three calls in this frame go to the same renderer
			// even if the UI thread swaps it.
			DemoRenderer r = mRenderer;
			// No drawing happens while mRenderer is null, as in the gap inside reloadRenderer.
			if (r == null) return;
			if (r != current) {
				current = r;
				r.onSurfaceCreated(gl, config);
				r.onSurfaceChanged(gl, width, height);
			}
			r.onDrawFrame(gl);
		}
	};
	public DemoGLSurfaceView(Context context) {
		super(context);

		c = context;
		int red = 8;
		int green = 8;
		int blue = 8;
		int alpha = 8;
		int depth = 16;
		int stencil = 0;
		// Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, which matches
		// the RGBA_8888 holder format below.
		setEGLConfigChooser(red,green, blue, alpha, depth, stencil);

		getHolder().setFormat(PixelFormat.RGBA_8888);

		gd = new GestureDetector(this);

		mRenderer = new DemoRenderer();
		mRenderer._glRendererCallbackListener = this;
		mRenderer.ctxt = c;
		mRenderer.rsc = this.getResources();

		// setRenderer starts the GL thread with the forwarding wrapper, not with mRenderer itself.
		setRenderer(glThreadRenderer);
	}

	private AppMain parent=null;
	public void setParentActivity( AppMain pa)
	{
		parent = pa;
		if (mRenderer!=null) {
			mRenderer.parent = parent;
			// The screen size is copied only at this call and is not refreshed later.
			mRenderer.ScrnX = parent.screenWidth;
			mRenderer.ScrnY = parent.screenHeight;
		}
	}

	public void removeHairAndHige()
	{
		if (mRenderer!=null) {
			mRenderer.removeHairAndHige();
		}
	}
	public void confirmBloodTex()
	{
		if (mRenderer!=null) {
			mRenderer.confirmBloodTex();
		}
	}
	public void setPathMode( int mode )
	{
		if (mRenderer!=null) {
			mRenderer.pathMode = mode;
		}
	}
	public void init( int mode)
	{
		if (mRenderer!=null) {
			mRenderer.setInitRequest(mode);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// When the detector reports the event as handled, for example after onDoubleTap returns
		// true, none of the raw touch state below is updated.
		boolean ret = gd.onTouchEvent(event);
		
		if(!ret)
		{
		
			int tx = (int)event.getX();
			int ty = (int)event.getY();
			// Maps the touch to 0..1 with Y flipped so that 0 is the bottom; y=1800 on a 1920-high
			// screen gives tty = 1 - 0.9375 = 0.0625.
			float ttx = (float)tx/parent.screenWidth;
			float tty = 1.0f-(float)ty/parent.screenHeight;
			if(mRenderer != null){
				mRenderer.TouchX = ttx;
				mRenderer.TouchY = tty;
			}

			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(mRenderer != null){
					mRenderer.TouchOn = true;
					mRenderer.TouchMove = false;
				}
				if (null!=parent) {
					// a touch in the bottom band or near the top edge brings the bars back
					float th = 0.f;
					// The band height is 0.178125 of the screen width, expressed as a fraction of
					// the height, and doubled when GPIAP_PAYED is false; at 1080x1920 that gives
					// about 0.100, or 0.200 doubled.
					if (PartsSet.GPIAP_PAYED) {
						th = 0.178125f*parent.screenWidth/parent.screenHeight;
					}
					else {
						th = (0.178125f*parent.screenWidth/parent.screenHeight)*2.f;
					}
					// Values above 0.87 fall in the top 13 percent of the screen.
					if (tty< th || tty>0.87f) {
						parent.touchToShowBars();
					}
				}
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(mRenderer != null){
					mRenderer.TouchOn = true;
					mRenderer.TouchMove = true;

					// Seconds since the renderer's BaseTime; each move event resets both the start
					// time and the previous time.
					mRenderer.TouchMoveStartTime = (float)(System.currentTimeMillis()-mRenderer.BaseTime)/1000.f;
					mRenderer.TouchMovePrevTime = mRenderer.TouchMoveStartTime;
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				if(mRenderer != null){
					// UP and CANCEL are handled the same way: the touch ends and TouchOff is
					// raised.
					mRenderer.TouchOff = true;
					mRenderer.TouchOn = false;
					mRenderer.TouchMove = false;
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				if(mRenderer != null){
					mRenderer.TouchOff = true;
					mRenderer.TouchOn = false;
					mRenderer.TouchMove = false;
				}
			}
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
	@Override
	public boolean onDown(MotionEvent e) {
	
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
	
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		mRenderer.SingleTouched = true;
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Returning true makes gd.onTouchEvent report the event as consumed, so onTouchEvent skips
		// its raw touch path.
		mRenderer.DoubleTouched = true;
		
		return true;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
	
		return false;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}
	public DemoRenderer mRenderer;
	public void setBgPath( String bgpath )
	{
		if(mRenderer != null ){
			mRenderer.setBgPath(bgpath);
		}
	}
	public void setOvlyPath( String ovlypath )
	{
		if (mRenderer!=null) {
			mRenderer.setOvlyPath(ovlypath);
		}
	}
	public void setThumbPath( String tpath )
	{
		if(mRenderer != null ){
			mRenderer.ThumbPathToMade = tpath;
		}
	}
	public void setNeedsThumb()
	{
		if (mRenderer!=null) {
			mRenderer.ThumbNeedsToBeMade = true;
		}
	}
	public void makeCaptureImage()
	{
		if (mRenderer!=null) {
			mRenderer.makeCaptureImage();
		}
	}
	private GestureDetector gd;
	Context c;
	public void setBeingLowDisplay(boolean isLowDisplay)
	{
		if(mRenderer != null ){
			mRenderer.isLowDisplay = isLowDisplay;
		}
	}
	public void setHairHige( String wkdir, int hair, int hige )
	{
		if(mRenderer != null ){
			mRenderer.setHairHige(wkdir, hair, hige);
		}
	}
	public void setReloadFlag( boolean rflag){
		mRenderer.DataLoading = true;
		reloadFlag = rflag;
		if(mRenderer!=null)
			mRenderer.reloadFlag = rflag;
	}
	public void setReloadFaceParts(){
		if(mRenderer!=null) {
			mRenderer.setReloadFaceParts();
		}
	}
	public void setChangeZombieFlag( boolean cflag ){
		changeZombieFlag = cflag;
		if (mRenderer!=null) {
			mRenderer.changeZombieFlag = cflag;
		}
	}
	
	public void setWorkDir( String wdir, String innerd){
		workDir = wdir;
		innerDir = innerd;
		if (mRenderer!=null) {
			mRenderer.setWorkDir(wdir, innerDir);
		}
	}
	public void setFacePartsIndex( boolean parityChange, String wdir, int skinIndex, int teethIndex, int eyesIndex, int expressionIndex, int spIndex ){
		workDir = wdir;
		if(mRenderer!=null){
			mRenderer.setFacePartsIndex( parityChange, wdir, skinIndex, teethIndex, eyesIndex, expressionIndex, spIndex );
		}
	}
	public void resetRenderer() {
		if (mRenderer==null) {
			Log.e("REND", "mRenderer has been lost");
			// The new renderer gets the same wiring as in the constructor; setParentActivity adds
			// the parent and the screen size.
			mRenderer = new DemoRenderer();
			mRenderer.ctxt = c;
			mRenderer.rsc = this.getResources();
			mRenderer._glRendererCallbackListener = this;
			if (parent != null) setParentActivity(parent);
		}
		// The GL thread's renderer already passes its calls on to mRenderer.
		requestRender();
	}
	/**
	 * The new renderer gets context, resources, the callback listener, the parent and the screen
	 * size; the GL thread hands it the surface at its next frame.
	 */
	public void reloadRenderer() {
		// The old renderer is dropped, not shut down, and frames on the GL thread draw nothing
		// until the new one is assigned.
		mRenderer = null;
		System.gc();
		mRenderer = new DemoRenderer();
		mRenderer.ctxt = c;
		mRenderer.rsc = this.getResources();
		mRenderer._glRendererCallbackListener = this;
		if (parent != null) setParentActivity(parent);
		requestRender();
	}
	public void setIsJpn( boolean jpnflag)
	{
		isJpn = jpnflag;
		if(mRenderer!=null){
			mRenderer.setIsJpn(isJpn);
		}
	}
	public void setDraw( boolean dflag)
	{
		mRenderer.setDraw(dflag);
	}
	public void resumeDraw(){
		mRenderer.resumeDraw();
	}
	public void closeMP()
	{
		// nativeDone is static, so it does not depend on which instance mRenderer holds.
		DemoRenderer.nativeDone();
	}
}
