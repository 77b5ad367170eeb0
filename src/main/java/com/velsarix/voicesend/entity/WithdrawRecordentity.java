/*
 * Nests ResultBean inside InfoBean to mirror the reply's JSON layout. The outer classes hold no
 * fields here. Each ResultBean keeps amount, addtime, odd and status as raw strings.
 */
package com.velsarix.voicesend.entity;

/**
 * A page of withdrawal records; each ResultBean is one row of WithdrawalAdapter.
 */
public class WithdrawRecordentity {
    public static class InfoBean {
        public static class ResultBean {
            private String amount;
            private String addtime;
            private String odd;
            private String status;

            public String getAmount() {
                return amount;
            }

            public String getAddtime() {
                return addtime;
            }

            public String getOdd() {
                return odd;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
