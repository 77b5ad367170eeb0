package com.velsarix.voicesend.view.sonview.home;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Finds WeChat voice files through the granted Android/data document tree.
 */
public class ScanLargeFiles extends AsyncTask<Void, Void, List<String>> {

    public interface OnScanLargeFilesListener {
        void onScanCompleted(List<String> files);
    }

    private final OnScanLargeFilesListener listener;
    private Context context;

    public ScanLargeFiles(OnScanLargeFilesListener listener) {
        this.listener = listener;
    }

    public ScanLargeFiles setcontent(Context context) {
        this.context = context;
        return this;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        throw new UnsupportedOperationException("scanning is not written yet");
    }
}
