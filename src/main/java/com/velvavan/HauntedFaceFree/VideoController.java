package com.velvavan.HauntedFaceFree;

import android.content.res.AssetFileDescriptor;

public class VideoController {
	public String mp4Path;
	public interface VideoGenCallbackListener {
		void callbackVideoGenFinished();
	}
	public VideoController() {}
	public void startRecording(DemoGLSurfaceView view, AssetFileDescriptor afd, VideoGenCallbackListener listener) {}
	public void stopRecording() {}
}
