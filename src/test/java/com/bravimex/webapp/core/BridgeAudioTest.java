/*
 * Exercises the page's audio calls on WebAppInterface: looping remote tracks, sound clips, MIDI, a
 * song picked on the device, and text to speech. start installs a create listener that collects
 * each MediaPlayer the app builds into players, so tests can check the newest one's data source
 * and state, and it gives every track 2000 ms of length. Remote URLs resolve by file name to the
 * audio cache folder, which cached fills ahead of time, while serve starts a local HttpServer for
 * real downloads. stop clears resource overrides and shuts down the server, because both would
 * otherwise outlive the test.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.bravimex.guns.peacemaker.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** The page's sounds: loops, clips, MIDI, the remote audio cache, a picked song, and speech. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageCalls.class, ResourceValues.class})
public class BridgeAudioTest {

    // Filled by the create listener in creation order; lastPlayer returns the newest entry.
    private final List<MediaPlayer> players = new ArrayList<>();
    private WebAppActivity activity;
    private WebAppInterface page;
    private File cache;
    private HttpServer server;

    @Before
    public void start() {
        PageCalls.urls.clear();
        // Background tasks run side by side: the app's analytics hits queue no other task.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // Every source reports a 2000 ms duration with no preparation delay, so a MIDI track ends
        // within the three seconds idled in the MIDI test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // A device's player fails on a call that its state doesn't allow.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        activity = Launcher.launch();
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
        // Storage access is denied at start, so the app folder is the app's own files folder.
        cache = new File(activity.getFilesDir(), "audio");
    }

    @After
    public void stop() {
        // The resource overrides are static, so a value set in one test would change the ones
        // after it.
        ResourceValues.strings.clear();
        if (server != null) {
            server.stop(0);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaPlayer lastPlayer() {
        // Throws if the app has not created any player yet.
        return players.get(players.size() - 1);
    }

    private File cached(String name) throws Exception {
        File file = new File(cache, name);
        // Writes a small fixed body, so a nonempty file exists under the cached name.
        Files.write(file.toPath(), new byte[]{73, 68, 51});
        return file;
    }

    private String serve(String path, byte[] body) throws Exception {
        // Port 0 takes any free port, and the returned URL is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // The length is sent up front so the response carries a fixed content length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void remoteLoopPlaysTheCachedCopyOrStreamsWhileTheCacheFills() throws Exception {
        File song = cached("song.mp3");
        // The URL's file name matches the cached file, so the player is given the local path.
        page.loopAudio("http://127.0.0.1:9/song.mp3");
        idle();
        MediaPlayer first = lastPlayer();
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(first).getDataSource());
        assertTrue(first.isPlaying() && first.isLooping());

        byte[] body = "ID3 theme".getBytes();
        String url = serve("/theme.mp3", body);
        // A new loop ends the previous player (END state) and, with no cached copy, streams from
        // the URL.
        page.loopAudio(url);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource(url), shadowOf(lastPlayer()).getDataSource());
        assertTrue(lastPlayer().isPlaying() && lastPlayer().isLooping());

        // The download fills the cache in the background; the loop waits up to 200 × 50 ms = 10 s
        // for it to reach the body length.
        File download = new File(cache, "theme.mp3");
        for (int i = 0; i < 200 && download.length() < body.length; i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(body, Files.readAllBytes(download.toPath()));
    }

    @Test
    public void loopNeedsAudioFocusPausesWithTheAppAndStopsForACall() throws Exception {
        cached("song.mp3");
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A refused focus request means the loop never creates a player.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        page.loopAudio("http://127.0.0.1:9/song.mp3");
        idle();
        assertTrue(players.isEmpty());

        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        page.loopAudio("http://127.0.0.1:9/song.mp3");
        idle();
        MediaPlayer loop = lastPlayer();
        assertTrue(loop.isPlaying() && activity.isAudioFocused());

        // Pausing the activity pauses the loop, and resume restarts it once the posted work runs.
        Launcher.controller.pause();
        assertFalse(loop.isPlaying());
        Launcher.controller.resume();
        idle();
        assertTrue(loop.isPlaying() && loop.isLooping());

        // A ringing call state ends the player outright rather than just pausing it.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
    }

    @Test
    public void clipPlaysFromTheSoundPoolOnceLoadedUnlessTheBuildUsesMediaPlayerOnly() throws Exception {
        File boom = cached("boom.mp3");
        // soundPool is private, so reflection reads it to check which paths it played.
        Field field = WebAppInterface.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(page);

        // The first clip plays through a MediaPlayer while the pool loads it, so the pool has not
        // played it yet.
        page.playSoundClip("http://127.0.0.1:9/boom.mp3", 0.5f);
        idle();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertFalse(shadowOf(pool).wasPathPlayed(boom.getPath()));
        // Once loaded, a repeat plays from the pool and no new player is created.
        page.playSoundClip("http://127.0.0.1:9/boom.mp3", 0.5f);
        assertTrue(shadowOf(pool).wasPathPlayed(boom.getPath()));
        assertEquals(1, players.size());

        // Setting the mediaplayer_audio_only string to 1 sends clips to a new MediaPlayer instead
        // of the pool.
        ResourceValues.strings.put(R.string.mediaplayer_audio_only, "1");
        shadowOf(pool).clearPlayed();
        page.playSoundClip("http://127.0.0.1:9/boom.mp3", 0.5f);
        idle();
        assertFalse(shadowOf(pool).wasPathPlayed(boom.getPath()));
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(boom.getPath()), shadowOf(players.get(1)).getDataSource());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void midiPausesWithTheAppAndTellsThePageWhenItEndsUnlessStopped() {
        page.playMidi("http://127.0.0.1:9/tune.mid");
        idle();
        assertTrue(lastPlayer().isPlaying());
        Launcher.controller.pause();
        assertFalse(lastPlayer().isPlaying());
        Launcher.controller.resume();
        assertTrue(lastPlayer().isPlaying());
        // Three seconds of looper time run past the 2000 ms track, so completion calls
        // wacMidiPlaybackComplete on the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(PageCalls.last("wacMidiPlaybackComplete();"));

        PageCalls.urls.clear();
        page.playMidi("http://127.0.0.1:9/tune.mid");
        idle();
        // stopMidi ends the player before the track finishes, so no completion reaches the page.
        page.stopMidi();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer()).getState());
        assertNull(PageCalls.last("wacMidiPlaybackComplete"));
    }

    @Test
    public void pickedSongLoopsAndItsTitleGoesToThePage() {
        // When no app handles the pick intent, the page is told null at once.
        page.pickSong();
        idle();
        assertEquals("javascript:wacCustomSongPicked(null);", PageCalls.last("wacCustomSongPicked"));

        // Registers an activity with a filter for ACTION_PICK on content URIs so that the pick
        // intent resolves.
        ComponentName music = new ComponentName("org.example.music", "org.example.music.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(music);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(music, filter);
        page.pickSong();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The picked result must come back under request code 157.
        assertEquals(157, request.requestCode);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, request.intent.getData());

        Uri song = Uri.parse("content://media/external/audio/media/7");
        // The song's title is read from the picked URI's metadata.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, song),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Rain's Song");
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().setData(song));
        idle();
        assertEquals(DataSource.toDataSource(activity, song), shadowOf(lastPlayer()).getDataSource());
        assertTrue(lastPlayer().isPlaying() && lastPlayer().isLooping());
        // The apostrophe in the title is escaped for the javascript string.
        assertEquals("javascript:wacCustomSongPicked('Rain\\'s Song');", PageCalls.last("wacCustomSongPicked"));
    }

    @Test
    public void speechTellsThePageWhenDoneAndStops() {
        // Takes the TextToSpeech instance created while the activity launched in start.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The speech engine connects and reports ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        page.doTTS("Howdy, partner");
        idle();
        assertEquals("Howdy, partner", shadowOf(tts).getLastSpokenText());
        // QUEUE_FLUSH drops any speech still waiting in the queue.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        // The page is told of completion with the spoken text once the looper has idled.
        assertEquals("javascript:wacOnTtsDone('Howdy, partner');", PageCalls.last("wacOnTtsDone"));

        // stopTTS stops the engine directly, so no idle is needed before the check.
        page.stopTTS();
        assertTrue(shadowOf(tts).isStopped());
    }
}
