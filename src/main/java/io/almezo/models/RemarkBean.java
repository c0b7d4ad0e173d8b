/*
 * One remark with its user, product and an optional reply that is itself a RemarkBean. product and
 * content start non-null. Default Gson skips the transient orderProduct and imgList.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class RemarkBean {

    @SerializedName("id")
    public String apiID;
    public User user;
    public Product product = new Product();
    public String time;
    public String content = "";
    public String pictureList;
    public RemarkBean reply;


    public transient OrderProduct orderProduct;
    public transient ArrayList<String> imgList = new ArrayList<>();
}
