/*
 * Loads and plays asset sounds by file name: assets of 100 KiB or less go into a SoundPool, and
 * larger ones into a single MediaPlayer marked by the id MESOUND_MUSICID. One map turns a file
 * name into its sound id, and another keeps the last stream each SoundPool sound played, so stop,
 * pause and resume can address it. A file must be added with addSound before it can be played,
 * stopped, paused or resumed, because those calls look up the name and do nothing when it is
 * absent. Loading a second large file releases the first player and drops that file's name.
 */
package com.selvetra.meAndroidPlayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class meSound {
    private static final float SOUND_RATE = 1.0f;
    private static final int SOUND_PRIORITY = 1;
    /**
     * Up to eight SoundPool streams can play at the same time.
     */
    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 8;

    private static final String TAG = "meSound";
    private SoundPool _soundPool;
    private MediaPlayer _mediaPlayer = null;
    private HashMap<String, Integer> _fileNameSoundIDMap;
    private HashMap<Integer, Integer> _soundIdStreamIdMap;
    private final int INVALID_SOUND_ID = -1;
    private final int INVALID_STREAM_ID = -1;
    /**
     * Sound id recorded for the file loaded into _mediaPlayer rather than into the SoundPool.
     */
    private final int MESOUND_MUSICID = 99999;

    private Context _context;
    /**
     * Volume that onResume restores; it starts at 1.0.
     */
    float mediaPlayerVolume = 1.0f;

    public meSound(Context context) {
        this._context = context;
        initData();
    }

    private void initData() {
        this._soundIdStreamIdMap = new HashMap<Integer, Integer>();
        this._soundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT,
                AudioManager.STREAM_MUSIC, 0);

        this._fileNameSoundIDMap = new HashMap<String, Integer>();
    }

    /**
     * Returns the cached id when the name is already known, so repeated adds don't reload; a
     * failed load returns -1 and caches nothing, so the next call tries again.
     */
    public int addSound(String filename)
    {

        int soundId = INVALID_SOUND_ID;


        if(this._fileNameSoundIDMap.get(filename) != null)
        {
            soundId = this._fileNameSoundIDMap.get(filename);
        }
        else
        {
            soundId = createSoundIdFromAsset(filename);
            if (soundId != INVALID_SOUND_ID)
            {
                // The stream starts as -1, so stop, pause and resume do nothing until the sound
                // has been played.
                this._soundIdStreamIdMap.put(soundId, INVALID_STREAM_ID);
                this._fileNameSoundIDMap.put(filename, soundId);
            }
        }

        return soundId;
    }

    public void removeSound(String filename)
    {
        Integer soundId = this._fileNameSoundIDMap.remove(filename);

        if(soundId != null)
        {
            // A music entry releases the player completely, so the file must be added again before
            // it can be replayed.
            if(soundId == MESOUND_MUSICID)
            {
                _mediaPlayer.release();
                _mediaPlayer = null;
            }
            else
            {
                this._soundPool.unload(soundId);

                this._soundIdStreamIdMap.remove(soundId);
            }
        }
    }

    public void stopSound(String filename)
    {
        Integer soundId = this._fileNameSoundIDMap.get(filename);
        if (soundId != null)
        {
            if(soundId == MESOUND_MUSICID)
            {
                _mediaPlayer.stop();
            }
            else
            {
                Integer streamId = this._soundIdStreamIdMap.get(soundId);
                if (streamId != null && streamId != INVALID_STREAM_ID)
                    this._soundPool.stop(streamId);
            }
        }
    }

    public void resumeSound(String filename)
    {
        Integer soundId = this._fileNameSoundIDMap.get(filename);
        if (soundId != null)
        {
            if(soundId == MESOUND_MUSICID)
            {
                _mediaPlayer.start();
            }
            else
            {
                Integer streamId = this._soundIdStreamIdMap.get(soundId);
                if (streamId != null && streamId != INVALID_STREAM_ID)
                    this._soundPool.resume(streamId);
            }
        }
    }

    /**
     * Mutes instead of pausing, so the music keeps its position and playing state while the
     * activity is paused.
     */
    public void onPause()
    {
        if(_mediaPlayer != null)
            _mediaPlayer.setVolume(0, 0);
    }

    public void onResume()
    {
        if(_mediaPlayer != null)
            _mediaPlayer.setVolume(mediaPlayerVolume, mediaPlayerVolume);
    }

    public void pauseAllSound()
    {
        if(_mediaPlayer != null)
            _mediaPlayer.pause();
        // autoPause pauses every active SoundPool stream.
        this._soundPool.autoPause();
    }

    public void pauseSound(String filename)
    {
        Integer soundId = this._fileNameSoundIDMap.get(filename);
        if (soundId != null)
        {
            if(soundId == MESOUND_MUSICID)
            {
                _mediaPlayer.pause();
            }
            else
            {
                Integer streamId = this._soundIdStreamIdMap.get(soundId);
                if (streamId != null && streamId != INVALID_STREAM_ID)
                    this._soundPool.pause(streamId);
            }
        }
    }

    public void stopSound(int soundId)
    {
        if(soundId == MESOUND_MUSICID)
        {
            _mediaPlayer.stop();
        }
        else
        {
            Integer streamId = this._soundIdStreamIdMap.get(soundId);
            if (streamId != null && streamId != INVALID_STREAM_ID)
                this._soundPool.stop(streamId);
        }
    }

    /**
     * Affects only the MediaPlayer file; here loop 1 turns looping on, while playSound uses -1 for
     * that.
     */
    public void loopSound(String filename, int loop)
    {
        Integer soundId = this._fileNameSoundIDMap.get(filename);
        if(soundId != null)
        {
            if(soundId == MESOUND_MUSICID)
            {
                if(loop == 1)
                    _mediaPlayer.setLooping(true);
                else
                    _mediaPlayer.setLooping(false);
            }
        }
    }

    public void playSound(String filename, float volume, int loop)
    {
        Integer soundId = this._fileNameSoundIDMap.get(filename);
        if (soundId != null)
        {
            if( soundId == MESOUND_MUSICID )
            {
                try{
                    // Errors from prepare are logged, and start is still attempted.
                    _mediaPlayer.prepare();
                }
                catch(Exception e)
                {
                    Log.e(TAG, "error: " + e.getMessage(), e);
                }

                _mediaPlayer.start();
                _mediaPlayer.setVolume(volume, volume);
                if(loop == -1)
                    _mediaPlayer.setLooping(true);
                else
                    _mediaPlayer.setLooping(false);
            }
            else
            {
                // Stopping this sound's previous stream keeps at most one tracked stream per
                // sound.
                stopSound(soundId.intValue());

                // For SoundPool, loop 0 plays once, -1 repeats forever and n repeats n more times;
                // the returned stream id replaces the old one.
                int streamId = this._soundPool.play(soundId, volume, volume, SOUND_PRIORITY, loop, SOUND_RATE);

                this._soundIdStreamIdMap.put(soundId, streamId);
            }
        }
    }

    public void close()
    {
        this._soundPool.release();

        this._fileNameSoundIDMap.clear();
        this._soundIdStreamIdMap.clear();

        if (_mediaPlayer != null)
        {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }

        // A fresh pool and empty maps leave the object usable after close.
        initData();
    }

    public int createSoundIdFromAsset(String filename)
    {
        int soundId = INVALID_SOUND_ID;

        // The descriptor is closed when this block exits, whether loading succeeds or fails.
        try (AssetFileDescriptor afd = _context.getAssets().openFd(filename))
        {
            // large files are streamed through MediaPlayer instead of SoundPool
            if(afd.getLength() > 100*1024)
            {
                if (_mediaPlayer != null)
                {
                    _mediaPlayer.release();
                    // The earlier large file loses its player, so its name leaves the cache.
                    this._fileNameSoundIDMap.values().remove(MESOUND_MUSICID);
                }

                _mediaPlayer = new MediaPlayer();

                soundId = MESOUND_MUSICID;

                // Offset and length select this asset's bytes inside the APK file that the
                // descriptor refers to.
                _mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength());
            }
            else
            {
                // Returns the SoundPool's id for the loaded sample.
                soundId = _soundPool.load(afd, SOUND_PRIORITY);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error: " + e.getMessage(), e);
            soundId = INVALID_SOUND_ID;
        }
        return soundId;
    }
}
