/*
 * Process-wide singleton playing short asset sounds through a SoundPool and one background track
 * through a MediaPlayer. setContext must be called before play or bgPlay, since both read the
 * stored context. The first play of a file only starts loading it and the load-complete listener
 * plays it; later plays reuse the sound id cached in soundList. releaseAllSound frees both players
 * and rebuilds them through initSoundManager, which empties the cache.
 */
package com.lorririo.zpoww.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    /**
     * Maps an asset file name to its SoundPool id; an entry is added as soon as loading starts.
     */
    Map<String, Integer> soundList;
    private SoundPool soundPool;
    private MediaPlayer mediaPlayer;
    private Context context;
    private boolean isPlayBG;


    public static SoundManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SoundManager() {
        initSoundManager();
    }

    private void initSoundManager() {
        soundList = new HashMap<String, Integer>();
        mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // At most 10 sounds play at once, all on the music stream.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
        // a sound is played as soon as its first load finishes
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool pool, int soundId, int status) {
                // Full volume on both channels, priority 1, no loop, normal playback rate.
                pool.play(soundId, 1, 1, 1, 0, 1f);
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void play( String fileName) {
    	play(fileName, 0);
    }
    public void play( String fileName, long delay) {
    	// The Handler binds to the calling thread's looper, so play must be called from a thread
    	// that has one; even a zero delay runs the sound after the current message.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
		            AssetManager asset = context.getAssets();
		            // The descriptor is opened on every call, also when the cached id is used, and
		            // closed at the end; a missing asset ends in the catch with no sound.
		            AssetFileDescriptor descriptor = asset.openFd(fileName);
		            if (soundList.containsKey(fileName) == true) {
		                int soundId = soundList.get(fileName);
		                soundPool.play(soundId, 1, 1, 1, 0, 1.0f);
		            } else {
		                int soundId = soundPool.load(descriptor, 1);
		                soundList.put(fileName, soundId);
		            }
		            descriptor.close();
		        } catch (Throwable t) {
		            t.printStackTrace();
		        }
			}
		}, delay);
    }

    /**
     * isPlayBG gates the work: the first call loads the named res/raw resource and starts it,
     * while later calls only resume a paused track and ignore the new name, volume and looping
     * flag. After bgStop or an IOException the flag is false again, so the next call reloads.
     */
    public void bgPlay(String fileName, float volume, boolean isLopping) {
        try {

            if (isPlayBG == false) {
            	isPlayBG = true;
                int resId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
                // Returns the player to its idle state so a new data source can be set after an
                // earlier track or a stop.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                // Prepares synchronously, so this call blocks until the track is ready.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setLooping(isLopping);
                mediaPlayer.start();

            } else if (mediaPlayer.isPlaying() == false) {
            	isPlayBG = true;
                mediaPlayer.start();
            }
        }catch(IOException e){
            e.printStackTrace();
            isPlayBG = false;
        }
    }

    /**
     * Keeps isPlayBG set, so the next bgPlay resumes the same track with start().
     */
    public void bgPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() == true) {
            mediaPlayer.pause();
        }
    }

    public void bgStop() {
        if (mediaPlayer != null ) {
        	// Clearing the flag makes the next bgPlay take the full reset-and-load path.
        	isPlayBG = false;
            mediaPlayer.stop();
        }

    }

    /**
     * Leaves the manager usable: after releasing, initSoundManager builds a fresh pool, player and
     * cache, and the stored context is kept.
     */
    public void releaseAllSound() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (soundList != null) {
            soundList.clear();
            soundList = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        isPlayBG = false;
        initSoundManager();
    }


    /**
     * The instance is built when getInstance first touches this holder class, and the JVM runs
     * that initialisation only once.
     */
    private static class SingletonHolder {
        private static final SoundManager INSTANCE = new SoundManager();
    }
}
