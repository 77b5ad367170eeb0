/*
 * Reads the saved name list from SharedUtil as JSON and shows it in a multiple-choice list. On
 * confirm, it writes the checked names back as a new JSON list under another key. The saved list
 * is only read, never changed, and the output fully replaces any earlier selection. With no saved
 * names, the screen shows its empty-state view instead.
 */
package com.velsarix.voicesend.view.accessibility.groupsend;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the WeChat groups to forward to: the names a WeChat group scan saved under
 * "groupnamelist", several at a time. Confirming saves the chosen names under
 * "groupnamelistsendmessage" and closes; imgclose closes without saving.
 */
public class SelectgroupnamesActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * Starts empty so the adapter and the count check still work when nothing is saved.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectgroupnames);
        // Dark status bar icons need API 23, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String json = SharedUtil.getString("groupnamelist");
        if (json != null) {
            // Confirm writes back the same Groupnameentity JSON shape, so both keys hold lists
            // that parse the same way.
            list = new Gson().fromJson(json, Groupnameentity.class).getList();
        }
        listView = findViewById(R.id.listview);
        // The ListView keeps the checked state itself, keyed by row position, and the confirm
        // handler reads it back.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, list));
        // Checked after the adapter is set, so an empty list swaps the list for the tv_no_date
        // view.
        if (list.size() == 0) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.tv_no_date).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> chosen = new ArrayList<>();
                // Only positions that were ever toggled appear in this array, and get returns
                // false for the rest, so the loop can ask about every index.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < list.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(list.get(i));
                    }
                }
                // Even with nothing checked, an empty list is saved, which clears the earlier
                // choice.
                Groupnameentity groupnameentity = new Groupnameentity();
                groupnameentity.setList(chosen);
                SharedUtil.putString("groupnamelistsendmessage", new Gson().toJson(groupnameentity));
                Log.d("print", getClass().getSimpleName() + ">>>>-------xx------>" + chosen.size());
                // No result Intent is set, so the choice exists only in SharedUtil.
                finish();
            }
        });
    }
}
