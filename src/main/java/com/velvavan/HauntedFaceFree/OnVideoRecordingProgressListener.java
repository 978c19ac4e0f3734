/*
 * One callback reports progress as an int frame count and a float value.
 */
package com.velvavan.HauntedFaceFree;

public interface OnVideoRecordingProgressListener {
	void onProgress(int frameCount, float value);
}
