/*
 * A pass-through GLSurfaceView.GLWrapper that returns the GL interface unchanged.
 */
package com.velvavan.HauntedFaceFree;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL;

class DemoGLWrapper
implements GLSurfaceView.GLWrapper {
	@Override
	public GL wrap(GL gl) {
		return gl;
	}
}
