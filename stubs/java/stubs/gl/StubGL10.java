/*
 * Stand-in for the GL device. Under Robolectric a GLSurfaceView never gets a surface, so there
 * is no GL. This GL10 does nothing, except glGenTextures, which hands out fresh names, and
 * glReadPixels, which copies the frame that the native engine stand-in last rendered.
 */
package stubs.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class StubGL10 implements InvocationHandler {
    private int nextTextureName = 1;

    private static native byte[] nativeReadFrame(int x, int y, int w, int h);

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new StubGL10());
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) {
        String name = m.getName();
        if (name.equals("glGenTextures")) {
            int n = (Integer) a[0];
            if (a[1] instanceof int[]) {
                int[] names = (int[]) a[1];
                for (int i = 0; i < n; i++) names[(Integer) a[2] + i] = nextTextureName++;
            } else {
                IntBuffer names = (IntBuffer) a[1];
                for (int i = 0; i < n; i++) names.put(names.position() + i, nextTextureName++);
            }
        } else if (name.equals("glReadPixels")) {
            byte[] rgba = nativeReadFrame((Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]);
            if (a[6] instanceof ByteBuffer) {
                ByteBuffer dst = ((ByteBuffer) a[6]).duplicate();
                dst.put(rgba, 0, Math.min(rgba.length, dst.remaining()));
            } else if (a[6] instanceof IntBuffer) {
                IntBuffer dst = ((IntBuffer) a[6]).duplicate();
                IntBuffer src = ByteBuffer.wrap(rgba).order(ByteOrder.nativeOrder()).asIntBuffer();
                if (src.remaining() > dst.remaining()) src.limit(dst.remaining());
                dst.put(src);
            }
        } else if (name.equals("toString")) {
            return "StubGL10";
        } else if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        } else if (name.equals("equals")) {
            return proxy == a[0];
        }
        // Every other call does nothing and returns false, 0 or null. A real GL10, for example,
        // gives a string from glGetString.
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == float.class) return 0f;
        return null;
    }
}
