package com.velvavan.HauntedFaceFree;
import android.view.MotionEvent;
public class EditAct {
	public EditAct(AppMain a, int w, int h, float[] params, int direction) {}
	public boolean onTouch(MotionEvent e) { return false; }
}
