/*
 * App-wide settings from the API: many picture strings, invite and service text, a server
 * telephone, composeNum, and the isOpenFullDown flag, each filled from a matching JSON key.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class SysSet {
    public String backgroundPicture;
    public String categoryPicture;
    public String newProductPicture;
    public String tagPicture;
    public String invitePicture;
    public String foreignPicture;
    public String composePicture;
    public String inviteUrl;
    public String inviteTitle;
    public String inviteName;
    public int composeNum;
    public String qrName;
    public boolean isOpenFullDown;
    public String serverTelephone;
    public String service;
    public String serviceUrl;
    public String userWithdraw;
    public String rechargePrompt;

}
