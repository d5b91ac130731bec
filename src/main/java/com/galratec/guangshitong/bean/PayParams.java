/*
 * Read-only holder for the seven WeChat pay fields, all as strings, filled by
 * ParseUtils.parsePayParams from the page's JSON.
 */
package com.galratec.guangshitong.bean;

public class PayParams {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * Text even when the JSON holds a number: getString turns 1700000000 into "1700000000".
     */
    private String timestamp;
    private String sign;
    /**
     * Holds the JSON key "package", renamed because package is a Java keyword.
     */
    private String packageValue;

    public PayParams(String appid, String partnerid, String prepayid, String noncestr, String timestamp,
                     String sign, String packageValue) {
        this.appid = appid;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.sign = sign;
        this.packageValue = packageValue;
    }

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

    public String getPackageValue() {
        return packageValue;
    }
}
