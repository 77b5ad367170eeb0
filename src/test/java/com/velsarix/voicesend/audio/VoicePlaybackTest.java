/*
 * Robolectric tests of decoded voice playback: each list's play button, stopping by a second tap,
 * SilkUtil's decode and play paths, and the music service's start mode and cleanup. The speaker
 * listener counts every PCM byte written to any AudioTrack and holds the first write of each new
 * track until the test releases go. This lets a test assert that a row shows as playing while its
 * sound is still pending. started counts tracks that began, and unlisten hands out spare permits
 * so no writer thread stays blocked after a test.
 */
package com.velsarix.voicesend.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.velsarix.voicesend.R;
import com.velsarix.voicesend.util.SilkUtil;
import com.velsarix.voicesend.view.main.fragment.CollectionFragment;
import com.velsarix.voicesend.view.main.fragment.MusicServer;
import com.velsarix.voicesend.view.sonview.home.SelectvoiceActivity;
import com.velsarix.voicesend.view.sonview.synthesis.VoicesynthesislistFrangment;
import com.velsarix.voicesend.view.sonview.voicelist.VoicelistFrangment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoicePlaybackTest extends AudioScreens {
    /** Bytes sent to the speaker. Each sound's first write waits for the test to let it go. */
    private final AtomicInteger bytes = new AtomicInteger();
    /**
     * add returns true only for a track not seen before, so only a track's first write signals
     * started and waits on go.
     */
    private final Set<AudioTrack> tracks = ConcurrentHashMap.newKeySet();
    private final Semaphore started = new Semaphore(0);
    private final Semaphore go = new Semaphore(0);
    /**
     * Runs on the thread that writes, so blocking here stalls that sound's output and not the main
     * looper.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        bytes.addAndGet(data.length);
        if (tracks.add(track)) {
            started.release();
            go.acquireUninterruptibly();
        }
    };

    @Before
    public void listen() {
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void unlisten() {
        // Ten spare permits free any track still held at its first write, so its thread can finish
        // before the listener is removed.
        go.release(10);
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    private void awaitSound() throws Exception {
        // Waits up to 15 seconds for a new track's first write, then idles the main looper so the
        // row's playing state is shown.
        assertTrue(started.tryAcquire(15, TimeUnit.SECONDS));
        idle();
    }

    @Test
    public void everyVoiceListPlaysTheTappedRowToItsEnd() throws Exception {
        File one = voice("voice_one.amr");
        saveList("voicefilelist", one);
        saveList("listsc", one);
        List<RecyclerView> lists = new ArrayList<>();
        lists.add(rows(tab(R.id.tab_export, VoicelistFrangment.class)));
        lists.add(rows(tab(R.id.tab_compose, VoicesynthesislistFrangment.class)));
        lists.add(rows(tab(R.id.tab_collection, CollectionFragment.class)));
        lists.add(open(SelectvoiceActivity.class).findViewById(R.id.rv));
        for (RecyclerView rv : lists) {
            bytes.set(0);
            assertEquals("2”", text(row(rv, 0), R.id.trxtplay));
            tap(rv, 0, R.id.trxtplay);
            awaitSound();
            assertTrue(playing(rv, 0));
            go.release();
            waitFor(() -> !playing(rv, 0));
            // The byte count is two bytes per sample at 24000 samples a second; for a 2.0-second
            // voice that is 2 × 48000 = 96000 bytes.
            assertEquals(2 * Math.round(ONE * 24000), bytes.get());
        }
    }

    @Test
    public void aSecondTapStopsTheSoundOnThatRowOrAnother() throws Exception {
        saveList("voicefilelist", voice("voice_one.amr"), voice("voice_two.amr"));
        RecyclerView rv = rows(tab(R.id.tab_export, VoicelistFrangment.class));
        assertEquals("4”", text(row(rv, 1), R.id.trxtplay));
        tap(rv, 0, R.id.trxtplay);
        awaitSound();
        assertTrue(playing(rv, 0));

        // Tapping row 1 while row 0 plays must stop row 0 at once and start row 1's own track; the
        // go permits then let each held writer finish.
        tap(rv, 1, R.id.trxtplay);
        assertFalse(playing(rv, 0));
        awaitSound();
        assertTrue(playing(rv, 1));
        go.release();

        tap(rv, 1, R.id.trxtplay);
        assertFalse(playing(rv, 1));
        go.release();
        // After the last stop and the wait, neither row plays and started has no unused permit, so
        // no third sound began.
        Thread.sleep(300);
        idle();
        assertFalse(playing(rv, 0) || playing(rv, 1));
        assertEquals(0, started.availablePermits());
    }

    /** Records what a listener hears, and on which thread. */
    private static class Heard implements SilkUtil.DecodeListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onEnd(String path) {
            // onEnd must be delivered on the main thread; the recorded name lets tests check which
            // file ended.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            calls.add("end " + new File(path).getName());
        }
    }

    @Test
    public void aVoiceWithoutItsFirstBytePlaysAndAFileThatIsNotSilkJustEnds() throws Exception {
        byte[] whole = Files.readAllBytes(voice("voice_one.amr").toPath());
        // A real voice with its first byte dropped must still decode and play: start then end are
        // heard, and at 16000 samples a second two bytes per sample are written.
        File bare = voice("bare.amr", java.util.Arrays.copyOfRange(whole, 1, whole.length));
        Heard heard = new Heard();
        new SilkUtil().playandstop(bare.getPath(), 16000, heard);
        awaitSound();
        go.release();
        waitFor(() -> heard.calls.size() == 2);
        assertEquals("[start, end bare.amr]", heard.calls.toString());
        assertEquals(2 * Math.round(ONE * 16000), bytes.get());

        Heard refused = new Heard();
        // A file that is not a voice the decoder accepts gets only onEnd, and the byte count stays
        // where the first part left it, so nothing was played.
        new SilkUtil().playandstop(voice("note.amr", "#!AMR\n1234".getBytes()).getPath(), 24000, refused);
        waitFor(() -> refused.calls.size() == 1);
        assertEquals("[end note.amr]", refused.calls.toString());
        assertEquals(2 * Math.round(ONE * 16000), bytes.get());
    }

    @Test
    public void decodingGivesEachVoiceItsLengthAtTheRateAsked() throws Exception {
        String[] names = {"voice_one.amr", "voice_two.amr"};
        double[] seconds = {ONE, TWO};
        for (int rate : new int[] {24000, 16000}) {
            for (int i = 0; i < 2; i++) {
                // Each output name joins the rate and the voice name, so runs never share a file;
                // the PCM is read as little-endian 16-bit samples, whose count must be the seconds
                // times the rate, for example 2.0 s at 16000 giving 32000.
                File pcm = new File(context().getCacheDir(), rate + names[i] + ".pcm");
                Heard heard = new Heard();
                SilkUtil.transcode2PCMAsync(voice(names[i]).getPath(), rate, pcm.getPath(), heard);
                waitFor(() -> heard.calls.size() == 1);
                assertEquals("[end " + pcm.getName() + "]", heard.calls.toString());
                short[] samples = new short[(int) pcm.length() / 2];
                ByteBuffer.wrap(Files.readAllBytes(pcm.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
                assertEquals(Math.round(seconds[i] * rate), samples.length);
                assertTrue(loudness(samples) > 300);
            }
        }
    }

    @Test
    public void theMusicServiceAsksNotToBeRestartedWithoutAnIntentAndFreesItsPlayer() {
        // With no start intent the service must still answer onStartCommand with START_NOT_STICKY,
        // and destroying it must release its mediaPlayer to the END state.
        ServiceController<MusicServer> service = Robolectric.buildService(MusicServer.class).create();
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(new Intent().putExtra("type", "停止"), 0, 1));
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
