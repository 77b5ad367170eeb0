/*
 * Base class for the audio tests. It copies sample voices into app storage, stores voice lists as
 * JSON under SharedUtil keys, opens screens and reads RecyclerView rows, and checks shared intents
 * and WAV output. Every activity opened here is recorded and closed after the test, and
 * MainActivity is opened at most once per test and reused by tab. Helpers idle the main looper
 * before reading views, and waitFor polls for background work.
 */
package com.velsarix.voicesend.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.scan.VoiceTree;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** What the audio tests share: the sample voices, the screens that show them, and waiting. */
abstract class AudioScreens {
    /** Seconds of sound: voice_one lasts 2.76 s, voice_two 4.22 s. */
    static final double ONE = 2.76, TWO = 4.22;
    /**
     * Every controller made by open, in opening order, closed by closeScreens after each test.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Opened lazily by tab; JUnit creates a new instance for every test, so this starts null each
     * time.
     */
    private MainActivity main;

    /** FileProvider keeps each authority's folders for the JVM; every test has its own folders. */
    @Before
    public void forgetSharedFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Takes each screen through pause, stop and destroy in lifecycle order, so its
            // teardown callbacks run.
            controller.pause().stop().destroy();
        }
    }

    /** A fresh copy (modified now) of a sample voice, or of the given bytes. */
    File voice(String name, byte[]... bytes) throws Exception {
        // Files go to voices under the app's files directory; given bytes are written as they are,
        // otherwise the classpath resource of the same name under /voices is copied over any
        // earlier copy.
        File file = new File(context().getFilesDir(), "voices/" + name);
        file.getParentFile().mkdirs();
        if (bytes.length > 0) {
            Files.write(file.toPath(), bytes[0]);
        } else {
            try (InputStream in = getClass().getResourceAsStream("/voices/" + name)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return file;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the paths as a Groupnameentity list in JSON under key, the same form that list reads
     * back.
     */
    static void saveList(String key, File... files) {
        Groupnameentity entity = new Groupnameentity();
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        entity.setList(paths);
        SharedUtil.putString(key, new Gson().toJson(entity));
    }

    static List<String> list(String key) {
        String json = SharedUtil.getString(key);
        // An unset key gives an empty, modifiable list rather than null.
        return json == null ? new ArrayList<String>() : new Gson().fromJson(json, Groupnameentity.class).getList();
    }

    static void member() {
        SharedUtil.putString("userID", "1001");
        SharedUtil.putBoolean("ismember", true);
    }

    <T extends FragmentActivity> T open(Class<T> type) {
        // setup runs create, start, resume and visible; the controller is recorded before idling,
        // so it is closed even when idling throws.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** MainActivity (opened once per test) on the given tab; returns the page of the given type. */
    <T extends Fragment> T tab(int tabId, Class<T> page) {
        if (main == null) {
            main = open(MainActivity.class);
        }
        MainActivity activity = main;
        // Idling after the click finishes the fragment transaction before the search; when no page
        // of that type is found, an AssertionError naming it is thrown.
        activity.findViewById(tabId).performClick();
        idle();
        T found = VoiceTree.fragment(activity, page);
        if (found != null) {
            return found;
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    static RecyclerView rows(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv);
    }

    static View row(RecyclerView rv, int position) {
        // Idles first so pending adapter changes are applied, then measures and lays out at
        // exactly 1080 x 1920 px so rows exist. A position outside that area has no holder, and
        // the call ends in a NullPointerException.
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView rv, int position, int id) {
        row(rv, position).findViewById(id).performClick();
        idle();
    }

    static boolean playing(RecyclerView rv, int position) {
        // A row counts as playing when its play control is in the selected state.
        return row(rv, position).findViewById(R.id.trxtplay).isSelected();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent next() {
        // Reads the application's queue, so it sees intents started from any screen and returns
        // each one only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks once before waiting, then tries up to 1500 rounds of 10 ms, about 15 s, idling
        // each round.
        boolean met = condition.call();
        for (int i = 0; i < 1500 && !met; i++) {
            Thread.sleep(10);
            idle();
            met = condition.call();
        }
        assertTrue("timed out", met);
    }

    /** Asserts a shared intent: a send to WeChat with a FileProvider URI; returns its file. */
    File shared(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.tencent.mm", intent.getPackage());
        // The URI must be the provider's external_cache root followed only by the file name, so
        // the file lies directly in the external cache directory, where the returned File points.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.velsarix.voicesend.provider/external_cache/" + uri.getLastPathSegment(), uri.toString());
        return new File(context().getExternalCacheDir(), uri.getLastPathSegment());
    }

    /** Asserts a 16-bit mono 16000 Hz WAV holding the given seconds of sound; returns its samples. */
    static short[] assertWav(File file, double... seconds) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Expected data size adds 2 bytes per 16000 Hz sample for each clip: ONE gives round(2.76
        // × 16000) = 44160 samples, or 88320 bytes, and ONE with TWO gives 88320 + 135040 =
        // 223360.
        int data = 0;
        for (double s : seconds) {
            data += 2 * (int) Math.round(s * 16000);
        }
        // Checks the tags at offsets 0, 8 and 36; the expected string has two spaces because the
        // tag at offset 8 ends in a space.
        assertEquals("RIFF WAVEfmt  data", new String(Arrays.copyOfRange(b.array(), 0, 4)) + " "
                + new String(Arrays.copyOfRange(b.array(), 8, 16)) + " " + new String(Arrays.copyOfRange(b.array(), 36, 40)));
        // Expects RIFF size data + 36, fmt size 16, PCM format 1, one channel, 16000 Hz, byte rate
        // 32000 = 16000 × 2, block align 2, 16 bits, the data size, and a file exactly 44 header
        // bytes longer than the data.
        assertEquals(Arrays.asList(data + 36, 16, 1, 1, 16000, 32000, 2, 16, data, data + 44),
                Arrays.asList(b.getInt(4), b.getInt(16), (int) b.getShort(20), (int) b.getShort(22), b.getInt(24),
                        b.getInt(28), (int) b.getShort(32), (int) b.getShort(34), b.getInt(40), b.capacity()));
        // The short view takes the little-endian order from the byte buffer; the cast is needed
        // because position returns Buffer on older JDKs.
        short[] samples = new short[data / 2];
        ((ByteBuffer) b.position(44)).asShortBuffer().get(samples);
        return samples;
    }

    /** Mean loudness, to tell decoded speech from silence. */
    static double loudness(short[] samples) {
        // Sums absolute amplitudes in a long, since many samples of up to 32768 each would
        // overflow an int; an empty array yields NaN.
        long sum = 0;
        for (short s : samples) {
            sum += Math.abs(s);
        }
        return (double) sum / samples.length;
    }
}
