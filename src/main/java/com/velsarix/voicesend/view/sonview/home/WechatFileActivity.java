/*
 * Offers a single button that scans the Android/data tree with ScanLargeFiles and only logs the
 * paths it finds. The "isfile" flag in SharedUtil decides whether the folder picker is shown
 * first; SelectvoiceActivity reads and sets the same flag.
 */
package com.velsarix.voicesend.view.sonview.home;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;

import java.util.List;

public class WechatFileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_file);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a grant has been recorded, the scan starts at once; otherwise the picker is
                // opened and the scan follows in onActivityResult.
                if(SharedUtil.getBoolean("isfile")){
                    scanFile();
                }else {
                    startForRoot();
                }

            }
        });
    }
    private void startForRoot(){
        // Starts the picker at primary Android/data with persistable, prefix read and write
        // grants; request code 20 ties the answer to onActivityResult.
        final Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Android%2Fdata");
        final Intent treeFlagsIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        treeFlagsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        treeFlagsIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, treeUri);
        startActivityForResult(treeFlagsIntent, 20);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 20 that carries data is handled.
        if (requestCode == 20 && data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Uri treeUri = data.getData();
                // The grant is persisted with the read and write bits taken from the returned
                // flags.
                getContentResolver().takePersistableUriPermission(treeUri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            }
            // Recording the grant here skips the picker on later taps, here and in
            // SelectvoiceActivity.
            SharedUtil.putBoolean("isfile", true);
            scanFile();

        }

    }
    private void scanFile(){
        ScanLargeFiles scanLargeFiles = new ScanLargeFiles(new ScanLargeFiles.OnScanLargeFilesListener() {
            @Override
            public void onScanCompleted(List<String> largeFiles) {
                // Found paths are only written to the log; this screen keeps and shows nothing.
                for(String file:largeFiles){
                    Log.d("print",getClass().getSimpleName()+">>>>----查看--------->"+file);
                }
            }
        });
        scanLargeFiles.setcontent(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
