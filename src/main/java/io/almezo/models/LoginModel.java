/*
 * Login request fields: device number, token, username, password, code and jf.
 */
package io.almezo.models;

/**
 * 登陆信息
 */
public class LoginModel {
    public String deviceNo;
    public String token;
    public String username;
    public String password;
    public String code;
    public int jf;
}
