/*
 * Downloads one URL per execution on AsyncTask's background thread. The body is streamed in 8 KB
 * chunks into a file named after the last path segment, and _progress is updated after each chunk.
 * Because _progress is volatile, another thread can read it through getProgress without locking.
 */
package com.selvetra.meAndroidPlayer;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a URL in the background and saves the body in the app's files folder, under the URL's
 * last path segment. MeAndroidPlayerActivity polls getProgress.
 */
public class webDLTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = "webDLTask";
    /**
     * Share received so far, from 0 to 1 (0 while the length is unknown), and -1 once the task has
     * finished, whether the download worked or failed.
     */
    private volatile float _progress = 0.0f;

    @Override
    protected Void doInBackground(String... urls)
    {
        try
        {
            URL url = new URL(urls[0]);
            String path = url.getPath();
            // Only the part after the last '/' is kept, so /files/data.bin is saved as data.bin;
            // getPath excludes any query string.
            File file = new File(MeAndroidPlayerActivity._activity.getFilesDir(), path.substring(path.lastIndexOf('/') + 1));

            URLConnection connection = url.openConnection();
            // This is -1 when the server sends no length, and _progress then stays at 0 until the
            // finally block.
            long length = connection.getContentLengthLong();
            // Resources open in order, so a 404, which makes an HTTP connection's getInputStream
            // throw, stops the task before the output file is created.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
            {
                byte[] buffer = new byte[8192];
                long received = 0;
                int n;
                while ((n = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, n);
                    received += n;
                    // For example, 4096 of 5000 bytes gives 0.8192.
                    if (length > 0)
                        _progress = (float) received / length;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        finally
        {
            _progress = -1.0f;
        }
        return null;
    }

    public float getProgress() {
        return _progress;
    }
}
