/*
 * GLSurfaceView that owns a meRenderer and forwards pause, destroy, touch events and the name and
 * text request handshake to it, so the activity never uses the renderer directly.
 */
package com.selvetra.meAndroidPlayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class openGLSurfaceView extends GLSurfaceView {

    meRenderer renderer;

    public openGLSurfaceView(Context context, String packName, String packageName) {
        super(context);

        // Eight bits each for red, green, blue, alpha and depth, with no stencil; the holder
        // format matches this RGBA 8888 config.
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        this.getHolder().setFormat(PixelFormat.RGBA_8888);

        renderer = new meRenderer(context,packName, packageName);
        setRenderer(renderer);
    }

    @Override
    public void onPause() {
        renderer.onPause();
    }

    public void onDestroy() {
        renderer.onDestroy();
    }

    public void touchEvent(MotionEvent event) {
        renderer.touchEvent(event);
    }

    /**
     * Read-and-clear: returns 1 only once for each native request.
     */
    public int getNameRequest() {
        return renderer.getName();
    }

    public void setName(String name) {
        renderer.setName(name);
    }

    public int getTextRequest() {
        return renderer.getText();
    }

    public void setText(String text) {
        renderer.setText(text);
    }
}
