/*
 * Lists voice file paths that are stored as a JSON-serialized Groupnameentity under the "listhc"
 * key. load reads that entry into listsq and either feeds the adapter or shows the empty view; it
 * runs on each resume and on an "updatelist" FirstEvent, which is received only between onResume
 * and onPause. Adapter callbacks play, share, rename or delete a file, and the rename and delete
 * paths write listsq back to "listhc". Every AudioPlayerView that has started playing is
 * remembered, so all of their animations can be stopped together.
 */
package com.velsarix.voicesend.view.sonview.synthesis;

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

public class SynthesislistFrangment extends Fragment {
    /**
     * Mirrors the stored list: load replaces it with the deserialized list, and rename and delete
     * serialize it back.
     */
    private List<String> listsq= new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private SilkUtil silkUtil;
    private Voicecache2Adapter voicecacheAdapter;
    /**
     * Stores the given string under "str" in the arguments; onActivityCreated reads it back but
     * does nothing with it.
     */
    public static SynthesislistFrangment getInstance(String b) {
        SynthesislistFrangment fragment = new SynthesislistFrangment();
        Bundle bundle = new Bundle();
        bundle.putString("str",b);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_synthesislist, null);
        tv_no_date=view.findViewById(R.id.tv_no_date);
        icon_novisitor=view.findViewById(R.id.image_no_visitor);
        silkUtil = new SilkUtil();
        recyclerView=view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        voicecacheAdapter=new Voicecache2Adapter(getContext());
        recyclerView.setAdapter(voicecacheAdapter);
        voicecacheAdapter.setOnItemClickListener(new Voicecache2Adapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String str, AudioPlayerView tv) {
                // The tapped row's view is appended on every play, repeats included, and nothing
                // is ever removed, so this list keeps every view played while the fragment lives.
                trxtplayslist.add(tv);
                silkUtil.playWav(str, new SilkUtil.DecodeListener() {
                    @Override
                    public void onStart() {
                        tv.startAnim();
                    }

                    @Override
                    public void onEnd(String filePath) {
                        // When any playback ends, every remembered view is stopped, not just the
                        // one that started it.
                        tv.stopAnim();
                        for (int i = 0; i < trxtplayslist.size(); i++) {
                            trxtplayslist.get(i).stopAnim();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }

            @Override
            public void onClickformatmp3(int position, String str) {
                // Playback stops before sharing. The share is limited to one target package, and
                // if that package is missing, startActivity throws ActivityNotFoundException and a
                // toast is shown.
                silkUtil.stopmusic();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage("com.tencent.mm");
                shareIntent.setType("audio/*");
                Uri uri;
                // On API 24 and up a content URI from the package's ".provider" FileProvider
                // authority is used, because file URIs cannot be passed to other apps there; older
                // versions pass a file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider", new File(str));

                } else {
                    uri = Uri.fromFile(new File(str));
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClickedit(int position, String str) {

                new Showdiogfree().showeditname(getContext(), new Showdiogfree.Isfreelisteners() {
                    @Override
                    public void onCancelstr(String str1) {
                        File firstFile = new File(str);
                        // The new name keeps the old directory and extension, so renaming /x/a.wav
                        // to b gives /x/b.wav. The old path must contain a dot for the extension
                        // lookup.
                        File lastFile = new File(firstFile.getParent() + "/" + str1 + firstFile.getPath().substring(firstFile.getPath().lastIndexOf(".")));
                        firstFile.renameTo(lastFile);
                        voicecacheAdapter.uptposstion(position,lastFile.getPath());
                        Groupnameentity renamed = new Groupnameentity();
                        // The whole current listsq is serialized back to "listhc" as a
                        // Groupnameentity, replacing the stored entry.
                        renamed.setList(listsq);
                        SharedUtil.putString("listhc", new Gson().toJson(renamed));

                    }
                });
            }

            @Override
            public void onClickdelete(int position, String str) {
                // The file is removed from disk first; a missing path or a directory just returns
                // false, which is ignored. The path is then dropped from listsq, the list is
                // saved, and load rebuilds the view from the stored copy.
                deleteFile(str);
                if (listsq.contains(str)){
                    listsq.remove(str);
                }
                Groupnameentity group_name_entity=new Groupnameentity();
                group_name_entity.setList(listsq);
                SharedUtil.putString("listhc", new Gson().toJson(group_name_entity));
                load();
            }
        });
        return view;
    }
    /**
     * Returns true only when the path names an existing regular file that was deleted; directories
     * and missing paths give false.
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("print", getClass().getSimpleName()+">>>>------setUserVisibleHint------->"+isVisibleToUser);
        // silkUtil is set in onCreateView, so hints that arrive before the view exists are
        // skipped. After that, any change, true or false, stops playback and every remembered
        // animation.
        if (silkUtil!=null){
            silkUtil.stopmusic();
            for (int i = 0; i < trxtplayslist.size(); i++) {
                trxtplayslist.get(i).stopAnim();
            }
        }

    }
    List<AudioPlayerView> trxtplayslist=new ArrayList<>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String str = getArguments().getString("str");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so events posted while paused are
        // missed, and the load in the next onResume picks up the stored list instead.
        EventBus.getDefault().register(this);
        load();
    }
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        String msg = event.getMsg();
        // getMsg must be non-null here; only "updatelist" triggers a reload.
        if (msg.equals("updatelist")){
            load();
        }
    }
    private void load() {
        String listhc = SharedUtil.getString("listhc");
        Log.d("print", getClass().getSimpleName()+">>>>-----合并-------->"+listhc);

        // A missing entry and an empty list both show the empty text and icon and hide the list.
        // With an empty list the adapter keeps its previous data, only hidden.
        if (listhc!=null){
            Groupnameentity group_name_entity = new Gson().fromJson(listhc, Groupnameentity.class);
            listsq=group_name_entity.getList();
            if (listsq.size()!=0){
                tv_no_date.setVisibility(View.GONE);
                icon_novisitor.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                voicecacheAdapter.setDatas(listsq);
            }else {
                tv_no_date.setText("暂无语音合成记录");
                tv_no_date.setVisibility(View.VISIBLE);
                icon_novisitor.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }else {
            tv_no_date.setText("暂无语音合成记录");
            tv_no_date.setVisibility(View.VISIBLE);
            icon_novisitor.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

}
