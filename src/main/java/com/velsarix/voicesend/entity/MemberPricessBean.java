/*
 * Gson target for the raw price list reply. Unlike MemberPricesBean, each InfoBean is one goods on
 * one channel, named by payType. A goods sold on both channels therefore appears once per channel
 * and has to be paired up before it fits a PersonalvipBean.
 */
package com.velsarix.voicesend.entity;

import java.util.List;

/**
 * The server's price list: one entry per goods and payment channel (payType "zfb" or "wx").
 */
public class MemberPricessBean {
    private int code;
    private String msg;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "MemberPricessBean{code=" + code + ", msg=" + msg + ", info=" + info + "}";
    }

    /**
     * Every field is a string as sent, including price, yuanPrice, huiyuanDays and quanZhong.
     * Callers must parse them before any arithmetic or numeric sorting.
     */
    public static class InfoBean {
        private String id;
        private String goodsName;
        private String payType;
        private String price;
        private String yuanPrice;
        private String huiyuanDays;
        private String description;
        private String quanZhong;

        public String getId() {
            return id;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getPayType() {
            return payType;
        }

        public String getPrice() {
            return price;
        }

        public String getYuanPrice() {
            return yuanPrice;
        }

        public String getHuiyuanDays() {
            return huiyuanDays;
        }

        public String getDescription() {
            return description;
        }

        public String getQuanZhong() {
            return quanZhong;
        }

        @Override
        public String toString() {
            // description is left out of this string, so a logged list stays short even when
            // descriptions are long.
            return "InfoBean{id=" + id + ", goodsName=" + goodsName + ", payType=" + payType + ", price=" + price
                    + ", yuanPrice=" + yuanPrice + ", huiyuanDays=" + huiyuanDays + ", quanZhong=" + quanZhong + "}";
        }
    }
}
