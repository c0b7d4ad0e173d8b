/*
 * Registration fields exchanged through Gson; modelState stays a raw JsonObject, so whatever keys
 * it holds are kept without a fixed class.
 */
package io.almezo.models;

import com.google.gson.JsonObject;

@SuppressWarnings("ALL")
public class RegisterModel {
    public String message;
    public String username;
    public String landmark;
    public String code;
    public String invitePhone;
    public int jf;
    public String userRole;
    public String password;
    public String confirmPassword;
    public String deviceNo;
    public JsonObject modelState;
}
