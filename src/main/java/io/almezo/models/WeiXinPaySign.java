/*
 * WeChat Pay signing fields; packageID maps JSON key package, which is a Java keyword and cannot
 * name a field.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class WeiXinPaySign {
    public String appid;
    public String sign;
    public String noncestr;
    @SerializedName("package")
    public String packageID;
    public String partnerid;
    public String prepayid;
    public String timestamp;
}
