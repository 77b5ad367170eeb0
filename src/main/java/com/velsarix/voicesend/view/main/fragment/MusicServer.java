/*
 * Plays one audio file at a time in a started service, driven by intent extras: "type" picks the
 * action and "path" names the file. One MediaPlayer is created in onCreate, reset and reused for
 * each play request, and released in onDestroy. onBind returns null, so the service is controlled
 * only through start intents.
 */
package com.velsarix.voicesend.view.main.fragment;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class MusicServer extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("print",getClass().getSimpleName()+">>>>--服务----------->");
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d("print",getClass().getSimpleName()+">>>>------时长------->"+mp.getDuration());
                }
            });

        }
    }
    /**
     * reset returns the player to its idle state, so a new data source can be set even while a
     * file is playing. prepare blocks until the player is ready, then playback starts. An
     * IOException is printed and leaves the player unprepared.
     */
    void startPlay(String path) {
        if(mediaPlayer!=null){
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void pausePlay() {
        if (mediaPlayer != null ) {
            mediaPlayer.pause();
        }
    }

    public void stopPlay(){
        if (mediaPlayer != null ) {
            mediaPlayer.stop();
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type=intent.getStringExtra("type");
        String paths=intent.getStringExtra("path");
        // The two contains checks are independent: a type holding both keywords starts and then
        // stops, and one holding neither only logs.
        if(type.contains("播放")){
            startPlay(paths);
        }
        if(type.contains("停止")){
            stopPlay();
        }
        Log.d("print","----->onStartCommand"+type);
        // START_NOT_STICKY means the system does not recreate the service after killing it until a
        // new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
