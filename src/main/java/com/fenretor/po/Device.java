/*
 * Plain serializable data holder for one device, adding an id, name, on/off status, type,
 * home-screen visibility and a timer list to the network fields it inherits from Module.
 */
package com.fenretor.po;

import com.hf.u.po.HFDeviceTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * Device常用属性在此,继承自{@link Module}
 *
 */
@SuppressWarnings("serial")
public class Device extends Module {

    public int deviceId;                                // 设备ID
    public String deviceName;                           // 设备名称
    public int deviceSwitchStatus;                      // 开关状态
    public int deviceType;                              // 设备类型
    public boolean visible;                             // 是否显示在主页上
    public List<HFDeviceTimer> timerList = new ArrayList<HFDeviceTimer>();            // 设备的定时


    public Device() {
    }


    public Device(int deviceType, String deviceName, List<HFDeviceTimer> timerList, int deviceSwitchStatus) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        // Stores the caller's list reference as given, replacing the empty default list; deviceId
        // and visible keep their default values.
        this.timerList = timerList;
        this.deviceSwitchStatus = deviceSwitchStatus;
    }
}
