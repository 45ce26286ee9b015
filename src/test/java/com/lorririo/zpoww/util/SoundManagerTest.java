/*
 * Checks SoundManager's two paths. Short effects are loaded from assets into soundList after a
 * posted delay. Background music plays through a MediaPlayer that can be paused, resumed, stopped
 * and replaced. SoundManager is a singleton, so each test starts with releaseAllSound to drop
 * whatever earlier tests left behind.
 */
package com.lorririo.zpoww.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.concurrent.TimeUnit;

/**
 * Plays the placeholder sounds of src/test/assets (pop.ogg) and src/test/res/raw (bgm).
 */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    public void effectsLoadOnceAfterTheirDelay() {
        SoundManager sounds = SoundManager.getInstance();
        sounds.releaseAllSound();
        // With a 500 ms delay the effect is not loaded after 100 ms, only once the further 400 ms
        // brings the main looper to 500.
        sounds.play("pop.ogg", 500);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(sounds.soundList.containsKey("pop.ogg"));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(sounds.soundList.containsKey("pop.ogg"));

        // An asset that cannot be opened is never added to soundList.
        sounds.play("missing.ogg");
        ShadowLooper.idleMainLooper();
        assertFalse(sounds.soundList.containsKey("missing.ogg"));
        sounds.releaseAllSound();
        assertTrue(sounds.soundList.isEmpty());
    }

    @Test
    public void backgroundMusicPlaysPausesAndStops() {
        final MediaPlayer[] player = new MediaPlayer[1];
        // Robolectric tells this listener about each new MediaPlayer, so player[0] holds the most
        // recently created one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = mediaPlayer;
            }
        });
        // Giving every data source a 60-second duration lets the shadow player prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(60000, 0));
        SoundManager sounds = SoundManager.getInstance();
        sounds.releaseAllSound();

        sounds.bgPlay("bgm", 0.5f, true);
        ShadowMediaPlayer shadow = shadowOf(player[0]);
        assertEquals(State.STARTED, shadow.getState());
        assertTrue(player[0].isLooping());
        assertEquals(0.5f, shadow.getLeftVolume(), 0.0001f);

        sounds.bgPause();
        assertEquals(State.PAUSED, shadow.getState());
        // Playing the same track while paused resumes the existing player, and it keeps looping
        // even though false is passed.
        sounds.bgPlay("bgm", 1f, false);
        assertEquals(State.STARTED, shadow.getState());
        assertTrue(player[0].isLooping());

        sounds.bgStop();
        assertEquals(State.STOPPED, shadow.getState());

        // released while playing: the next track starts on a fresh player
        sounds.bgPlay("bgm", 1f, false);
        // Releasing drops the playing player, so the next bgPlay creates a new one, which the
        // listener stores in player[0].
        sounds.releaseAllSound();
        sounds.bgPlay("bgm", 1f, false);
        assertEquals(State.STARTED, shadowOf(player[0]).getState());
    }
}
