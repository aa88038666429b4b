/*
 * Hosts a full-screen native player: onCreate looks up the installed package's APK path, builds
 * the sound manager and the GL surface, and makes the surface the content view. A Timer thread
 * polls the surface every 500 ms for pending name or text requests and posts each one to a
 * Handler, whose messages run on the main thread, where input dialogs and browser intents can be
 * shown. Lifecycle callbacks forward pause, resume and destroy to the surface and sound objects.
 * Static methods reach the sound, link and download helpers through static fields set in onCreate,
 * so they need onCreate to have run first.
 */
package com.selvetra.meAndroidPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class MeAndroidPlayerActivity extends Activity
{
    /**
     * Set to the current instance in onCreate; a later onCreate overwrites it.
     */
    public static Activity _activity;
    /**
     * Package whose ApplicationInfo supplies the APK path and package name that are handed to the
     * surface.
     */
    static String g_packageName = "com.elriza.canbot";
    openGLSurfaceView surface;
    static meSound _sound;
    /**
     * Current download task; null when none has been started or after getDownloadProgress has seen
     * it report -1.
     */
    static webDLTask _webDLTask = null;
    private static final int ME_HANDLER_SHOW_WEB = 1;
    private static final int ME_HANDLER_GETNAME = 2;
    private static final int ME_HANDLER_GETTEXT = 3;
    /**
     * Static so the static WebLink can post to it; it stays null until onCreate assigns it.
     */
    private static Handler handler;
    private TimerTask myTask;
    private Timer _timer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        _activity = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PackageManager packMgmr = getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // sourceDir is the APK path and is passed to the surface as the renderer's packName; a
            // failed lookup ends startup with a RuntimeException.
            appInfo = packMgmr.getApplicationInfo(g_packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        _sound = new meSound(this);

        surface = new openGLSurfaceView(this,
                                        appInfo.sourceDir,
                                        appInfo.packageName);
        setContentView(surface);

        // Runs on the Timer's own thread, so it cannot show dialogs itself; it only reads the
        // surface's read-and-clear request flags and forwards each pending request as a message.
        myTask = new TimerTask(){
            @Override
            public void run() {

                if(surface.getNameRequest() == 1) {
                    Message msg = new Message();
                    msg.what = ME_HANDLER_GETNAME;
                    // The handler's name and text cases never read msg.obj.
                    msg.obj = new meHandlerMessage("123", "123");
                    handler.sendMessage(msg);
                }

                if(surface.getTextRequest() == 1) {
                    Message msg = new Message();
                    msg.what = ME_HANDLER_GETTEXT;
                    msg.obj = new meHandlerMessage("123", "123");
                    handler.sendMessage(msg);
                }
            }
        };

        _timer = new Timer();
        // The first run comes 1000 ms after scheduling and later runs every 500 ms, so a request
        // can wait up to about half a second before its dialog appears.
        _timer.schedule(myTask, 1000, 500);

        // Created on the main thread inside onCreate, so handleMessage runs on the main thread,
        // where dialogs and startActivity are allowed.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case ME_HANDLER_SHOW_WEB:
                        {
                            String weblink = ((meHandlerMessage)msg.obj).message;
                            // Opens the URL in whatever app handles ACTION_VIEW for it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weblink)));
                        }
                        break;
                    case ME_HANDLER_GETNAME:
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MeAndroidPlayerActivity.this);
                            alert.setTitle("Input name.");

                            final EditText input = new EditText(MeAndroidPlayerActivity.this);
                            alert.setView(input);

                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Editable name = input.getText();
                                    // Passes the typed text to the renderer, which sends it to
                                    // native code as "name " followed by the text.
                                    surface.setName(name.toString());
                                }
                            });
                            // Cancel does nothing, so native code gets no name; the request flag
                            // was already cleared, so no new dialog appears unless native code
                            // asks again.
                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alert.show();
                        }
                        break;
                    case ME_HANDLER_GETTEXT:
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MeAndroidPlayerActivity.this);
                            alert.setTitle("Input Text");

                            final EditText input = new EditText(MeAndroidPlayerActivity.this);
                            alert.setView(input);

                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Editable text = input.getText();
                                    // Passes the typed text to the renderer, which sends it to
                                    // native code as "text " followed by the text.
                                    surface.setText(text.toString());
                                }
                            });
                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alert.show();
                        }
                        break;
                }
            }
        };
    }
    @Override
    public void onBackPressed() {
        // Quit confirmation: Yes releases sound, closes the native player and finishes the
        // activity, and No only dismisses the dialog.
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage("Quit?");
        d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _sound.close();
                surface.onDestroy();
                finish();
            }
        });
        d.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        d.show();
    }

    @Override
    protected void onPause()
    {
        Log.e("maintain", "onPause");
        // surface.onPause only asks the native player to pause, and the sound object mutes its
        // MediaPlayer instead of pausing it.
        surface.onPause();

        _sound.onPause();
        super.onPause();
    }
    protected void onResume()
    {
        Log.e("maintain", "onResume");
        surface.onResume();
        _sound.onResume();
        super.onResume();
    }
    protected void onStop()
    {
        Log.e("maintain", "onStop");
        super.onStop();
    }
    protected void onDestroy()
    {
        Log.e("maintain", "OnDestroy");
        // The timer is cancelled before surface is set to null, because its task reads surface on
        // every run.
        _timer.cancel();
        surface.onDestroy();
        surface = null;
        super.onDestroy();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // surface is null after onDestroy, so touch events that arrive later are dropped.
        if(surface != null)
            surface.touchEvent(event);
        return true;
    }

    /**
     * Static entry point that works from any thread: the URL travels in the message, and the
     * main-thread handler starts the view intent.
     */
    public static void WebLink(String url)
    {
        Message msg = new Message();
        msg.what = ME_HANDLER_SHOW_WEB;
        msg.obj = new meHandlerMessage(url, url);
        handler.sendMessage(msg);
    }

    /**
     * These static sound wrappers call the single meSound built in onCreate.
     */
    public static void addSound(String filename) { _sound.addSound(filename); }
    public static void playSound(String filename, float volume, int loop) { _sound.playSound(filename, volume, loop); }
    public static void stopSound(String filename) { _sound.stopSound(filename); }
    public static void removeSound(String filename) { _sound.removeSound(filename); }
    public static void pauseSound(String filename) { _sound.pauseSound(filename); }
    public static void resumeSound(String filename) { _sound.resumeSound(filename); }


    /**
     * Returns -1 when no task exists; otherwise it returns the task's progress, and once that is
     * -1 the task is dropped, so later calls return -1 without asking it.
     */
    public static float getDownloadProgress() {
        float r;
        if (_webDLTask == null)
            r = -1.0f;
        else {
            r = _webDLTask.getProgress();
            if (r == -1.0f)
                _webDLTask = null;
        }

        return r;
    }

    public static void download(String url) {
        // Replaces any earlier task reference, so progress then tracks only the newest download.
        _webDLTask = new webDLTask();
        _webDLTask.execute(url);
    }

}
