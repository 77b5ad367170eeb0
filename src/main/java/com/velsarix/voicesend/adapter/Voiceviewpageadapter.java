/*
 * Supplies a fragment pager in which page 0 is a VoicelistFrangment and page 1 an
 * ExportlistFrangment. Each is built by getInstance from the string at the same index of datas.
 * The page count is the array's length, and any position past 1 returns null.
 */
package com.velsarix.voicesend.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velsarix.voicesend.view.sonview.voicelist.ExportlistFrangment;
import com.velsarix.voicesend.view.sonview.voicelist.VoicelistFrangment;

public class Voiceviewpageadapter extends FragmentStatePagerAdapter {
    /**
     * One entry per page, handed to that page's fragment.
     */
    private String[] datas;

    public Voiceviewpageadapter(@NonNull FragmentManager fm, String[] datas) {
        super(fm);
        this.datas = datas;
    }

    /**
     * 给出每个Fragment的实例
     *
     * @param position Fragment的索引
     * @return 要显示的Fragment
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return VoicelistFrangment.getInstance(datas[position]);
            case 1:
                return ExportlistFrangment.getInstance(datas[position]);
            default:
                return null;
        }

    }


    /**
     * 显示的Fragment的数量
     *
     * @return 数量
     */
    @Override
    public int getCount() {
        return datas.length;
    }

}
