package com.velvavan.HauntedFaceFree;
import android.app.Activity;
public class CameraAct extends Activity {
}
