/*
 * Walks WeChat's MicroMsg folder through the Storage Access Framework on a background thread and
 * hands the voice file paths it finds to the listener on the main thread. setcontent must run
 * before execute, because every query goes through that context's content resolver. Account
 * folders are picked by the length of their names. Each one's voice2 and voice folders are then
 * searched recursively, and every hit is turned back into a plain file path under external
 * storage.
 */
package com.velsarix.voicesend.view.sonview.home;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds WeChat voice files through the granted Android/data document tree.
 */
public class ScanLargeFiles extends AsyncTask<Void, Void, List<String>> {

    public interface OnScanLargeFilesListener {
        void onScanCompleted(List<String> files);
    }

    /**
     * The tree the screens ask the user to grant (startForRoot) and persist in onActivityResult.
     */
    private static final Uri TREE_URI = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
    /**
     * Document IDs in this tree have the form volume:relative path, which walk relies on when it
     * builds file paths.
     */
    private static final String MICRO_MSG_ID = "primary:Android/data/com.tencent.mm/MicroMsg";
    /**
     * Columns are read by position: 0 is the ID, 1 the display name and 2 the MIME type.
     */
    private static final String[] COLUMNS = {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE};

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
        List<String> files = new ArrayList<>();
        Cursor accounts = children(MICRO_MSG_ID);
        // A missing MicroMsg folder gives an empty list rather than null, so the listener still
        // gets a list.
        if (accounts == null) {
            return files;
        }
        try {
            while (accounts.moveToNext()) {
                // Like the file-walk branch: only names longer than 16 characters are account
                // folders, each searched in its voice2 and then its voice subfolder.
                if (accounts.getString(1).length() > 16) {
                    walk(accounts.getString(0) + "/voice2", files);
                    walk(accounts.getString(0) + "/voice", files);
                }
            }
        } finally {
            // Closed in finally so that an exception inside the loop does not leak the cursor.
            accounts.close();
        }
        Log.d("print", getClass().getSimpleName() + ">>>>------音频大小------->" + files.size() + "个 ");
        return files;
    }

    @Override
    protected void onPostExecute(List<String> files) {
        // Runs on the main thread, so the listener may update views directly.
        listener.onScanCompleted(files);
    }

    /**
     * The children of a document in the granted tree, or null when the document does not exist.
     */
    private Cursor children(String documentId) {
        Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(TREE_URI, documentId);
        return context.getContentResolver().query(uri, COLUMNS, null, null);
    }

    /**
     * Collects, as getwechatpath does, every file below the document whose path holds ".amr" or
     * ".mp3", as a path under external storage.
     */
    private void walk(String documentId, List<String> files) {
        Cursor cursor = children(documentId);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(cursor.getString(2))) {
                    // The recursion follows subfolders to any depth; each level opens and closes
                    // its own cursor.
                    walk(id, files);
                } else if (id.contains(".amr") || id.contains(".mp3")) {
                    // Example: primary:Android/data/com.tencent.mm/MicroMsg/<account>/voice2/1.amr
                    // becomes <external
                    // storage>/Android/data/com.tencent.mm/MicroMsg/<account>/voice2/1.amr,
                    // because everything up to the first colon is dropped.
                    files.add(Environment.getExternalStorageDirectory() + "/" + id.substring(id.indexOf(':') + 1));
                }
            }
        } finally {
            cursor.close();
        }
    }
}
