/*
 * Update descriptor: forced-update flag, version number, and the list of resources to fetch.
 */
package com.fenretor.upgrade;

import java.util.ArrayList;
import java.util.List;

public class ResControl {

    /**
     * 是否强制更新
     */
    public boolean isEnfore;
    /**
     * 版本号
     */
    public float versionCode;

    public List<Res> resList = new ArrayList<Res>();


    public ResControl() {
    }
}
