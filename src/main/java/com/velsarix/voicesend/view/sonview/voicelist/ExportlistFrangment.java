/*
 * Shows exported audio files whose paths are kept as a JSON list under the shared-preference key
 * "listdc", and lets the user play, share, rename or delete each one. load() reads that list into
 * listsq and either fills the adapter or shows the empty-state views. The adapter's click
 * callbacks change files on disk, write listsq back to the same key, and in the delete case reload
 * the list. The list is reloaded on every resume and whenever an "updatelist" event arrives while
 * the fragment is between onResume and onPause.
 */
package com.velsarix.voicesend.view.sonview.voicelist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.Voicecache2Adapter;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.util.Showdiogfree;
import com.velsarix.voicesend.util.SilkUtil;
import com.velsarix.voicesend.view.sonview.home.AudioPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExportlistFrangment extends Fragment {
    private RecyclerView recyclerView;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    // 录音采样率(Hz)
    private int mSampleRate = 24000;


    private Voicecache2Adapter voicecacheAdapter;
    private SilkUtil silkUtil;

    private List<String> listsq = new ArrayList<>();

    /**
     * Puts the title in the arguments under "str", the key that onActivityCreated reads back.
     */
    public static ExportlistFrangment getInstance(String title) {
        ExportlistFrangment sf = new ExportlistFrangment();
        Bundle bundle = new Bundle();
        bundle.putString("str", title);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // SilkUtil and the adapter are created here, so fields used by setUserVisibleHint and load
        // stay null until the view exists.
        View view = inflater.inflate(R.layout.fragment_exportlist, null);
        tv_no_date = view.findViewById(R.id.tv_no_date);
        icon_novisitor = view.findViewById(R.id.image_no_visitor);
        silkUtil = new SilkUtil();
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        voicecacheAdapter = new Voicecache2Adapter(getContext());

        recyclerView.setAdapter(voicecacheAdapter);
        voicecacheAdapter.setOnItemClickListener(new Voicecache2Adapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String s, AudioPlayerView trxtplay) {
                // Each played item view is kept so that all running animations can be stopped
                // together when playback ends or visibility changes.
                trxtplayslist.add(trxtplay);
                silkUtil.playandstopmusic(s, new SilkUtil.DecodeListener() {
                    @Override
                    public void onStart() {
                        Log.d("print", getClass().getSimpleName() + ">>>>---开始---------->");
                        trxtplay.startAnim();
                    }

                    @Override
                    public void onProgress(int nowPos) {

                    }

                    @Override
                    public void onEnd(String pcmFilePath) {
                        Log.d("print", getClass().getSimpleName() + ">>>>---播放结束---------->");
                        trxtplay.stopAnim();


                        // Stops every remembered view, not only the current one, so an animation
                        // left from an earlier item does not keep running.
                        for (AudioPlayerView audioPlayerView : trxtplayslist) {
                            audioPlayerView.stopAnim();

                        }

                    }
                });
            }

            @Override
            public void onClickformatmp3(int position, String s) {
                // Playback is stopped before sharing so the audio does not keep playing behind the
                // target app.
                silkUtil.stopmusic();
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.setPackage("com.tencent.mm");
                share_intent.setType("audio/*");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider", new File(s));
                } else {
                    uri = Uri.fromFile(new File(s));
                }
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(share_intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onClickedit(int position, String str) {
                new Showdiogfree().showeditname(getContext(), new Showdiogfree.Isfreelisteners() {
                    @Override
                    public void onCancelstr(String name) {
                        File file = new File(str);
                        String path = file.getPath();
                        // Keeps the old extension and parent folder, so "/a/b/x.mp3" renamed to
                        // "y" becomes "/a/b/y.mp3".
                        File file1 = new File(file.getParent() + "/" + name + path.substring(path.lastIndexOf(".")));
                        file.renameTo(file1);
                        // The adapter row is given the new path, then listsq is written back under
                        // "listdc".
                        voicecacheAdapter.uptposstion(position, file1.getPath());
                        Groupnameentity groupnameentity = new Groupnameentity();
                        groupnameentity.setList(listsq);
                        SharedUtil.putString("listdc", new Gson().toJson(groupnameentity));
                    }
                });


            }

            @Override
            public void onClickdelete(int position, String s) {
                // After the file is removed, the path is dropped from listsq and the list is
                // saved, then load() reads it back so the rows and empty-state views match
                // storage.
                deleteFile(s);
                if (listsq.contains(s)) {
                    listsq.remove(s);
                }

                Groupnameentity groupnameentity = new Groupnameentity();
                groupnameentity.setList(listsq);
                SharedUtil.putString("listdc", new Gson().toJson(groupnameentity));
                load();
            }
        });
        return view;
    }

    /**
     * Returns true only if the path names an existing regular file and the delete succeeds;
     * directories and missing paths give false without any change.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        //如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else
            return false;
    }

    List<AudioPlayerView> trxtplayslist = new ArrayList<>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("print", getClass().getSimpleName() + ">>>>------setUserVisibleHint------->" + isVisibleToUser);
        if (silkUtil != null) {
            silkUtil.stopmusic();
            for (AudioPlayerView audioPlayerView : trxtplayslist) {
                audioPlayerView.stopAnim();

            }

        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getArguments().getString("str");
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means update events are only received
        // while the fragment is resumed.
        EventBus.getDefault().register(this);
        load();

    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent info) {
        // Only the "updatelist" message triggers a reload; other FirstEvent messages are ignored.
        if (info.getMsg().equals("updatelist")) {
            load();
        }

    }

    private void load() {
        String listdc = SharedUtil.getString("listdc");
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + listdc);
        if (listdc != null) {
            // Replaces listsq with a fresh list parsed from storage, so later edits and deletes
            // work on the saved state rather than on the adapter's copy.
            listsq = new Gson().fromJson(listdc, Groupnameentity.class).getList();
            // An empty saved list shows the same "no exported audio" state as a missing key.
            if (listsq.size() != 0) {


                tv_no_date.setVisibility(View.GONE);
                icon_novisitor.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                voicecacheAdapter.setDatas(listsq);
            } else {
                tv_no_date.setText("暂无导出音频");
                tv_no_date.setVisibility(View.VISIBLE);
                icon_novisitor.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        } else {
            tv_no_date.setText("暂无导出音频");
            tv_no_date.setVisibility(View.VISIBLE);
            icon_novisitor.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }


}
