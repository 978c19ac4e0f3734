/*
 * Stand-in for the GL thread. Under Robolectric no GLSurfaceView gets a surface, so this plays
 * that thread on the main thread: for every GLSurfaceView on screen it calls the renderer's
 * onSurfaceCreated and onSurfaceChanged (with the view's size) once, then onDrawFrame once per
 * step, all with a StubGL10.
 */
package stubs.gl;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

public class GLDriver {
    private static final WeakHashMap<GLSurfaceView, GL10> started = new WeakHashMap<GLSurfaceView, GL10>();

    /** Draws one frame in every GLSurfaceView under root; returns how many it drew. */
    public static int step(View root) {
        List<GLSurfaceView> views = new ArrayList<GLSurfaceView>();
        find(root, views);
        for (GLSurfaceView v : views) {
            GLSurfaceView.Renderer r = rendererOf(v);
            GL10 gl = started.get(v);
            if (gl == null) {
                gl = StubGL10.create();
                started.put(v, gl);
                r.onSurfaceCreated(gl, null);
                int w = v.getWidth() > 0 ? v.getWidth() : v.getResources().getDisplayMetrics().widthPixels;
                int h = v.getHeight() > 0 ? v.getHeight() : v.getResources().getDisplayMetrics().heightPixels;
                r.onSurfaceChanged(gl, w, h);
            }
            r.onDrawFrame(gl);
        }
        return views.size();
    }

    private static void find(View v, List<GLSurfaceView> out) {
        if (v instanceof GLSurfaceView && v.isAttachedToWindow()) out.add((GLSurfaceView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), out);
        }
    }

    private static java.lang.reflect.Field rendererField;

    private static GLSurfaceView.Renderer rendererOf(GLSurfaceView v) {
        try {
            if (rendererField == null) {
                rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
                rendererField.setAccessible(true);
            }
            return (GLSurfaceView.Renderer) rendererField.get(v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no renderer in " + v, e);
        }
    }
}
