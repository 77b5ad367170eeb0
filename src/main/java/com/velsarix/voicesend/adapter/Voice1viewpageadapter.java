/*
 * Supplies the pages of a two-tab pager, building each page's fragment with the title at the same
 * index in the array given to the constructor.
 */
package com.velsarix.voicesend.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velsarix.voicesend.view.sonview.synthesis.SynthesislistFrangment;
import com.velsarix.voicesend.view.sonview.synthesis.VoicesynthesislistFrangment;

/**
 * The merge tab's two pages: position 0 is VoicesynthesislistFrangment and position 1 is
 * SynthesislistFrangment, each given the title at its own index.
 */
public class Voice1viewpageadapter extends Voiceviewpageadapter {
    /**
     * Kept here as well as passed to the superclass, because getItem reads the titles from it.
     */
    private String[] datas;

    public Voice1viewpageadapter(@NonNull FragmentManager fm, String[] datas) {
        super(fm, datas);
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 have a page, so the array must hold at least two titles. Any
        // other position yields null.
        switch (position) {
            case 0:
                return VoicesynthesislistFrangment.getInstance(datas[position]);
            case 1:
                return SynthesislistFrangment.getInstance(datas[position]);
            default:
                return null;
        }
    }
}
