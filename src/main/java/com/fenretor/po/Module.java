/*
 * Serializable base holding the network fields shared by devices: address, MAC, module mode and
 * online flag.
 */
package com.fenretor.po;

import java.io.Serializable;

/**
 * 公共属性模块
 * 
 */
public class Module implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ip;                               // IP
    public String mac;                              // MAC
    public int mode;                            // 模块模式
    public boolean online;                          // 是否在线


    /**
     * @return 是否为云模块(模式2)
     */
    public boolean isRemote() {
        // Only mode 2 counts as remote; every other mode value returns false.
        return mode == 2;
    }

}
