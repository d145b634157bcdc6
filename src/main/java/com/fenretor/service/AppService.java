/*
 * Started Android service that broadcasts a remote-query intent every 20 seconds on a background
 * thread when asked to. onStartCommand reads an action bit mask and an IP from the intent; bit 1
 * with a non-null IP stores the IP and starts the query thread. A heartbeat Runnable, gated by a
 * constant flag, rebuilds the UDP broadcast for the stored IP before each heartbeat. onDestroy
 * stops both loops through their volatile stop flags.
 */
package com.fenretor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenretor.AppConstants;
import com.fenretor.util.LogUtil;
import com.hf.l.LocalDealer;

public class AppService extends Service {

    private String ip;
    private AppService me = this;
    private LocalHeartBeat mLocalHeartBeat = new LocalHeartBeat();
    private RemoteQueryRunnable mRemoteQuery = new RemoteQueryRunnable();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(this, "Received start id " + startId + ": " + intent);
        if (intent != null) {
            // A mask of 0 means no action; a value of 3 has bit 1 set and starts the query, while
            // 2 does not.
            int serviceAction = intent.getExtras().getInt("appServiceAction", 0);
            final String ip = intent.getStringExtra("ip");
            if (serviceAction != 0) {
                if ((serviceAction & 1) == 1 && ip != null) {
                    this.ip = ip;
                    startQueryRemote();
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, in which case
        // the intent may be null, which the check above skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        close();
        LogUtil.i(this, "AppService onDestroy....");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 在开启心跳标志时启动局域网心跳线程
     */
    private void startHeartBeat() {
        if (AppConstants.HEART_BEAT_FLAG) {
            new Thread(mLocalHeartBeat).start();
        }
    }


    private void startQueryRemote() {
        new Thread(mRemoteQuery).start();
    }


    /**
     * 关闭心跳等服务
     */
    public void close() {
        mLocalHeartBeat.stop();
        mRemoteQuery.stop();
    }

    /**
     * <p/>
     * 局域网心跳,默认20秒
     */
    class LocalHeartBeat implements Runnable {

        private volatile boolean stop = false;

        @Override
        public void run() {
            while (!stop) {
                LocalDealer.createUDPBroad(ip);
                LocalDealer.sendHeartBeat();
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stop() {
            stop = true;
            // Besides ending the loop, stop also shuts LocalDealer down, and close calls it even
            // if the heartbeat thread was not started.
            LocalDealer.shutdown();
        }
    }

    /**
     * 远程查询线程
     */
    class RemoteQueryRunnable implements Runnable {

        private volatile boolean stop = false;

        @Override
        public void run() {
            while (!stop) {
                // 发送远程查询广播
                Intent intent = new Intent();
                intent.setAction("REMOTE_QUERY_BROADCAST_ACTION");
                // Sends through the outer service as context; receivers match on the action string
                // set above.
                me.sendBroadcast(intent);
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stop() {
            stop = true;
        }
    }
}
