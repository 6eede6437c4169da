package host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN for the GPU behind GLSurfaceView, which Robolectric does not create: a GL10 that draws
 * nothing and hands out texture names, so that a test or the start can drive GameMainRenderer.
 */
public class StandInGL {

	public static GL10 create() {
		final int[] nextName = {1};
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[])args[1];
						for (int i = 0; i < (Integer)args[0]; i++) names[(Integer)args[2] + i] = nextName[0]++;
					}
					return null;
				}
			});
	}
}
