package com.velsarix.voicesend.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.Voicecache1Adapter;
import com.velsarix.voicesend.adapter.Voicecache3Adapter;
import com.velsarix.voicesend.adapter.VoicecacheAdapter;
import com.velsarix.voicesend.stubs.ExternalStorageDocumentsProvider;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A WeChat MicroMsg tree in external storage, and the steps the scanning screens share. */
public final class VoiceTree {
    static final Uri TREE = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
    private static final String A = "0123456789abcdef0123", B = "fedcba9876543210fedc";

    /** Registers the documents provider (as the start does); returns the voices, newest first. */
    static List<String> build() throws IOException {
        Robolectric.setupContentProvider(ExternalStorageDocumentsProvider.class, "com.android.externalstorage.documents");
        long now = System.currentTimeMillis(), day = 86_400_000L;
        List<String> voices = Arrays.asList(file(A + "/voice2/3f/1a/msg_today.amr", now),
                file(A + "/voice/msg_ten.amr", now - 10 * day), file(B + "/voice2/0c/msg_old.amr", now - 45 * day),
                file(B + "/voice/msg_older.mp3", now - 400 * day));
        file(B + "/voice2/0c/note.txt", now);
        file(A + "/image2/pic.amr", now);
        file("short/voice2/msg_short.amr", now);
        return voices;
    }

    private static String file(String path, long time) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm/MicroMsg/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("\u0002#!SILK_V3".getBytes("ISO-8859-1"));
        }
        file.setLastModified(time);
        return file.getPath();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the scan's result has arrived. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the folder picker the way the system does when the user grants Android/data. */
    static void grantTree(Activity activity) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TREE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        idle();
    }

    static List<String> stored(String key) {
        String json = SharedUtil.getString(key);
        return json == null ? null : new Gson().fromJson(json, Groupnameentity.class).getList();
    }

    public static void store(String key, List<String> paths) {
        Groupnameentity entity = new Groupnameentity();
        entity.setList(paths);
        SharedUtil.putString(key, new Gson().toJson(entity));
    }

    /** The fragment of the type that the activity holds, or one of its fragments does. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The paths the list under root shows (none while it is hidden). */
    static List<String> shown(View root) {
        RecyclerView rv = root.findViewById(R.id.rv);
        if (rv.getVisibility() != View.VISIBLE) {
            return Collections.emptyList();
        }
        RecyclerView.Adapter<?> a = rv.getAdapter();
        return new ArrayList<>(a instanceof VoicecacheAdapter ? ((VoicecacheAdapter) a).getDatas()
                : a instanceof Voicecache1Adapter ? ((Voicecache1Adapter) a).getDatas() : ((Voicecache3Adapter) a).getDatas());
    }

    /** Row i of the list under root, laid out. */
    public static View row(View root, int i) {
        RecyclerView rv = root.findViewById(R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }
}
