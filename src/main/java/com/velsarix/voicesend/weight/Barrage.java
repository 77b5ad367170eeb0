/*
 * Holds one barrage item's text and an int resource id for its avatar image. It is Serializable so
 * BarrageView's polling thread can put it in a Bundle and pass it to the handler that builds the
 * item.
 */
package com.velsarix.voicesend.weight;

import java.io.Serializable;

public class Barrage implements Serializable {
    private String barrageInfo; // 记录弹幕的信息
    private int barrageUrl; // 记录头像的资源id

    /**
     * 初始化弹幕信息
     * @param barrageInfo 弹幕内容
     * @param barrageUrl 弹幕头像
     */
    public Barrage(String barrageInfo, int barrageUrl) {
        this.barrageInfo = barrageInfo;
        this.barrageUrl = barrageUrl;
    }

    public String getBarrageInfo() {
        return barrageInfo;
    }

    public void setBarrageInfo(String barrageInfo) {
        this.barrageInfo = barrageInfo;
    }

    public int getBarrageUrl() {
        return barrageUrl;
    }

    public void setBarrageUrl(int barrageUrl) {
        this.barrageUrl = barrageUrl;
    }
}
