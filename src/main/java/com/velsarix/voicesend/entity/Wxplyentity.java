/*
 * Gson target for the prepay reply, nested as info.responseData.app_response to follow the JSON.
 * Callers walk the chain of getters down to AppResponseBean, whose six strings fill a pay request.
 * Any link is null when the reply lacks it, and info.errorMsg carries the failure text.
 */
package com.velsarix.voicesend.entity;

/**
 * The server's answer to a WeChat prepay request; info.responseData.app_response holds the fields
 * of WeChat's PayReq.
 */
public class Wxplyentity {
    private int code;
    private String msg;
    private InfoBean info;

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    @Override
    public String toString() {
        // info is left out, so a log line shows only the outcome and not the signing fields.
        return "Wxplyentity{code=" + code + ", msg=" + msg + "}";
    }

    public static class InfoBean {
        private String errorMsg;
        private ResponseDataBean responseData;

        public String getErrorMsg() {
            return errorMsg;
        }

        public ResponseDataBean getResponseData() {
            return responseData;
        }
    }

    public static class ResponseDataBean {
        private AppResponseBean app_response;

        public AppResponseBean getApp_response() {
            return app_response;
        }
    }

    /**
     * Every value, timestamp included, is a string exactly as sent, and the getters hand each one
     * over unchanged.
     */
    public static class AppResponseBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
