/*
 * GL renderer that drives a native player through JNI: the constructor starts the player, each GL
 * frame calls PlayerUpdate and then polls meComm for a command string, and the surface callbacks
 * pass size changes and context re-creation to native code. The commands "takepic", "getname" and
 * "gettext" trigger a screenshot or set a pending-request flag, which the activity's timer reads
 * and clears through synchronized getters. The reply comes back through setName or setText, which
 * also pause polling for ten frames. Touch events from the UI thread become native down, move and
 * up calls with 1-based pointer IDs.
 */
package com.selvetra.meAndroidPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class meRenderer implements GLSurfaceView.Renderer
{
    static
    {
        // Loaded once when the class initialises, before any of the native methods below can be
        // called.
        System.loadLibrary("meJNICore");
    }

    public static native void PlayerInit(String packName);
    public static native void PlayerSetPackageName(String packageName);
    public static native void PlayerPause();
    public static native void PlayerClose();
    public static native void PlayerUpdate();
    public static native void PlayerRestore();
    public static native void meFrameBufferSize(int w, int h);
    /**
     * Sends a command string to the native player and returns its reply; onDrawFrame polls with
     * "none".
     */
    public static native String meComm(String inputString);

    /**
     * Each event takes an old and a new position; touchEvent passes the same point for both.
     */
    public static native void meEventDown(float oldPX, float oldPY, float pX, float pY, int touchID);
    public static native void meEventMove(float oldPX, float oldPY, float pX, float pY, int touchID);
    public static native void meEventUp(float oldPX, float oldPY, float pX, float pY, int touchID);

    public GL10				_gl;
    public int				_screenWidth;
    public int				_screenHeight;
    /**
     * 1 means a request from the native side is pending. It is set on the GL thread and
     * read-and-cleared from the activity's timer thread, both under the renderer's lock.
     */
    public int _getName = 0;
    /**
     * Same protocol as _getName, used for text requests.
     */
    public int _getText = 0;
    /**
     * Number of frames during which onDrawFrame skips polling meComm; it is set to 10 after each
     * reply.
     */
    public int _nameGetTime = 0;
    public int oldx = 0;
    public int oldy = 0;
    public String _packName;
    public String _packageName;
    public int mActivePointerId = INVALID_POINTER_ID;
    static final int INVALID_POINTER_ID = -1;
    private Context	_context;

    public meRenderer(Context context, String packName, String packageName)
    {
        _packName = packName;
        _packageName = packageName;

        _context = context;
        // Both calls run on the constructing thread before setRenderer starts the GL thread, and
        // the package name is set before PlayerInit.
        PlayerSetPackageName(_packageName);
        PlayerInit(_packName);
    }

    public void onPause()
    {
        PlayerPause();
    }

    public void onDestroy()
    {
        PlayerClose();
    }

    public void onDrawFrame(GL10 gl)
    {
        // Kept so that saveScreenShot, called later in this same frame on the GL thread, can read
        // pixels from the current context.
        _gl = gl;
        PlayerUpdate();

        // Example: after setName sets 10, the next ten frames only count down to 0, and the
        // eleventh frame polls again.
        if(_nameGetTime <= 0) {
            // One command is read per polled frame; any reply other than the three below is
            // ignored.
            String comm = meComm("none");

            if(comm.equals("takepic")) {
                saveScreenShot();
            }

            if(comm.equals("getname")) {
                // The lock matches the synchronized getName, which the timer thread calls.
                synchronized(this) { _getName = 1; }
            }

            if(comm.equals("gettext")) {
                synchronized(this) { _getText = 1; }
            }
        } else {
            _nameGetTime--;
        }
    }

    public void setName(String name) {
        // Example: the name "abc" is sent as "name abc".
        meComm("name " + name);
        _nameGetTime = 10;

        Log.i("name", name);
    }

    /**
     * Returns 1 at most once per request, because the flag is cleared in the same locked step, so
     * the 500 ms timer cannot open two dialogs for one request.
     */
    public synchronized int getName() {
        int t = _getName;
        _getName = 0;

        return t;
    }

    public void setText(String text) {
        meComm("text " + text);
        _nameGetTime = 10;

        Log.i("text", text);
    }

    public synchronized int getText() {
        int t = _getText;
        _getText = 0;

        return t;
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        gl.glViewport(0, 0, w, h);
        // Tells native code the framebuffer size; width and height are also kept for sizing the
        // screenshot buffer.
        meFrameBufferSize(w, h);

        _screenWidth = w;
        _screenHeight = h;
    }

    public void surfaceDestroyed(GL10 gl)
    {
        Log.e("opengles", "surfaceDestroyed");
    }

    /**
     * Runs whenever the GL context is created, including after it has been lost, so PlayerRestore
     * lets native code rebuild its GL state.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Log.e("opengles", "onSurfaceCreated");

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(1f,0.5f,0.5f,0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable( GL10.GL_DEPTH_TEST );
        gl.glDepthFunc( GL10.GL_LEQUAL );

        PlayerRestore();
    }

    public void saveScreenShot() {
        GL10 gl = _gl;

        int screenshotSize = _screenWidth * _screenHeight;
        // Four bytes per RGBA pixel; for example, a 1080 by 1920 surface has 2,073,600 pixels and
        // needs 8,294,400 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
        bb.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, _screenWidth, _screenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
        int pixelsBuffer[] = new int[screenshotSize];
        bb.asIntBuffer().get(pixelsBuffer);

        // swap the red and blue bytes to match the Bitmap pixel layout
        for (int i = 0; i < screenshotSize; ++i) {
            // On a little-endian device the bytes R, G, B, A read as 0xAABBGGRR, and this line
            // turns that into 0xAARRGGBB.
            pixelsBuffer[i] = (pixelsBuffer[i] & 0xff00ff00) | ((pixelsBuffer[i] & 0x000000ff) << 16) | ((pixelsBuffer[i] & 0x00ff0000) >> 16);
        }

        // negative stride flips the rows, since GL reads from the bottom up
        Bitmap bitmap = Bitmap.createBitmap(_screenWidth, _screenHeight, Bitmap.Config.ARGB_8888);
        // Example: width 4 and height 3 give offset 8, so rows are copied from indices 8, 4 and 0,
        // taking the last GL row first.
        bitmap.setPixels(pixelsBuffer, screenshotSize - _screenWidth, -_screenWidth, 0, 0, _screenWidth, _screenHeight);

        // The time part uses hyphens, so the file name contains no colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        Date dd = new Date();

        FileOutputStream fos = null;
        try {
            // The first target is the DCIM folder on external storage; any exception falls through
            // to a retry in the storage root.
            String fn = Environment.getExternalStorageDirectory() + "/DCIM/Canbot_screenshot_" + sdf.format(dd) + ".png";

            fos = new FileOutputStream(fn);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
        } catch (Exception e) {
            try {
                // The stream of the failed attempt is closed before the retry.
                if (fos != null)
                    fos.close();
                String fn = Environment.getExternalStorageDirectory() + "/Canbot_screenshot_" + sdf.format(dd) + ".png";

                fos = new FileOutputStream(fn);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                bitmap.recycle();
            } catch (Exception e1) {
                // If both attempts fail, the stream is closed and the error is swallowed, so
                // neither a file nor an error is reported.
                try {
                    if (fos != null)
                        fos.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Called from the activity on the UI thread, not the GL thread; coordinates are truncated to
     * whole pixels, and IDs are shifted by one so that pointer 0 reaches native code as 1.
     */
    public void touchEvent(MotionEvent event)
    {
        int action = event.getAction();
        switch(action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                {
                    int index = 0;
                    int pid = event.getPointerId(index);
                    int px = (int)event.getX();
                    int py = (int)event.getY();
                    // ACTION_DOWN concerns the first finger, which is at index 0.
                    meEventDown(px, py, px, py, pid + 1);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // Example: action 0x0105 masks to ACTION_POINTER_DOWN, and its index bits
                    // 0x0100 shifted right by 8 give index 1.
                    int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pid = event.getPointerId(index);
                    if(pid != INVALID_POINTER_ID)
                    {
                        int px = (int)event.getX(index);
                        int py = (int)event.getY(index);
                        meEventDown(px, py, px, py, pid + 1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                {
                    int index = 0;
                    int pid = event.getPointerId(index);
                    int px = (int)event.getX();
                    int py = (int)event.getY();
                    meEventUp(px, py, px, py, pid + 1);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                {
                    int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pid = event.getPointerId(index);
                    if(pid != INVALID_POINTER_ID)
                    {
                        Log.e("touch", "ACTION_POINTER_UP : touch_id: " + pid);
                        int px = (int)event.getX(index);
                        int py = (int)event.getY(index);
                        meEventUp(px, py, px, py, pid + 1);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    // Looks pointers up by IDs 0 to 4, so fingers whose ID is 5 or more get no
                    // move events; ID i reaches native code as i+1.
                    for(int i = 0; i < 5; i++) {
                        int pointer_index = event.findPointerIndex(i);
                        if(pointer_index != -1) {
                            int px = (int) event.getX(pointer_index);
                            int py = (int) event.getY(pointer_index);
                            meEventMove(px, py, px, py, i + 1);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                {
                    int index = 0;
                    int pid = event.getPointerId(index);
                    int px = (int)event.getX();
                    int py = (int)event.getY();
                    // A cancelled gesture is reported as an up for the first pointer, so native
                    // code releases it.
                    meEventUp(px, py, px, py, pid + 1);
                }
                break;
        }
    }
}
