package com.selvetra.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL10 of a real GL thread, which Robolectric does not run. It remembers
 * glClearColor, and glReadPixels writes that colour, as RGBA bytes, into every pixel of the
 * buffer with absolute puts, so the buffer's position stays 0 as with real GL. Every other call
 * does nothing.
 */
public class GL10StandIn implements InvocationHandler {
    private final byte[] clearColor = new byte[4];

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new GL10StandIn());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("glClearColor")) {
            for (int i = 0; i < 4; i++)
                clearColor[i] = (byte) Math.round((Float) args[i] * 255);
        } else if (method.getName().equals("glReadPixels")) {
            ByteBuffer pixels = (ByteBuffer) args[6];
            // x, y, format and type are ignored here, and every pixel gets four RGBA bytes of the
            // clear colour, whereas real glReadPixels reads the framebuffer region in the
            // requested format and type.
            int size = (Integer) args[2] * (Integer) args[3] * 4;
            for (int i = 0; i < size; i++)
                pixels.put(i, clearColor[i % 4]);
        }
        return null;
    }
}
