package com.velvavan.HauntedFaceFree;
import android.view.MotionEvent;
public class Edit2Act {
	public Edit2Act(AppMain a, int w, int h, float[] params) {}
	public boolean onTouch(MotionEvent e) { return false; }
}
