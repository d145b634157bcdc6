/*
 * One update resource: its type, download URL and verification code.
 */
package com.fenretor.upgrade;

public class Res {

    /**
     * 更新类型
     */
    public String type;
    /**
     * 下载url
     */
    public String url;
    /**
     * 文件的验证码
     */
    public String verifyCode;
}
