/*
 * Holds the plans in display form, built in code through the constructors rather than parsed from
 * JSON. Each PersonalvipBean carries one goods with both channel prices and flags saying which
 * channels offer it. The outer zfbStatus and wxStatus flags are only stored, and nothing shown
 * here reads them.
 */
package com.velsarix.voicesend.entity;

import java.util.List;

/**
 * The plans as the purchase screen shows them: each goods with its Alipay and WeChat prices
 * merged into one PersonalvipBean.
 */
public class MemberPricesBean {
    private boolean zfbStatus;
    private boolean wxStatus;
    private List<PersonalvipBean> personalvip;

    public MemberPricesBean(boolean zfbStatus, boolean wxStatus, List<PersonalvipBean> personalvip) {
        this.zfbStatus = zfbStatus;
        this.wxStatus = wxStatus;
        this.personalvip = personalvip;
    }

    public List<PersonalvipBean> getPersonalvip() {
        return personalvip;
    }

    public static class PersonalvipBean {
        private boolean zfbStatus;
        private boolean wxStatus;
        private String id;
        private String price;
        /**
         * The wx channel's price for the same goods, while price holds the other channel's price.
         */
        private String wxprice;
        private String originalPrice;
        private String day;
        private String daytitle;
        private String goodsName;
        private String description;

        /**
         * Arguments follow the field order. Because price, wxprice and originalPrice are all
         * strings, passing them in the wrong order still compiles and goes unnoticed.
         */
        public PersonalvipBean(boolean zfbStatus, boolean wxStatus, String id, String price, String wxprice,
                               String originalPrice, String day, String daytitle, String goodsName, String description) {
            this.zfbStatus = zfbStatus;
            this.wxStatus = wxStatus;
            this.id = id;
            this.price = price;
            this.wxprice = wxprice;
            this.originalPrice = originalPrice;
            this.day = day;
            this.daytitle = daytitle;
            this.goodsName = goodsName;
            this.description = description;
        }

        /**
         * Tells whether this goods can be bought on the zfb channel; isWxStatus gives the same for
         * wx.
         */
        public boolean isZfbStatus() {
            return zfbStatus;
        }

        public boolean isWxStatus() {
            return wxStatus;
        }

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getWxprice() {
            return wxprice;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getDay() {
            return day;
        }

        public String getDaytitle() {
            return daytitle;
        }
    }
}
