/*
 * One callback that receives a single int value per progress report.
 */
package com.velvavan.HauntedFaceFree;

public interface OnVideoSynthProgressListener {
	void onProgress(int value);
}
