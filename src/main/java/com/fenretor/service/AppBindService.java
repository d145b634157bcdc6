/*
 * Bound Android service that runs a local-network heartbeat. A client binds, gets the service
 * through LocalBinder, and calls startHeartBeat with an IP, which sets up a UDP broadcast and
 * starts a background thread sending a heartbeat every 20 seconds. Unbinding calls close, which
 * sets the stop flag so the loop ends after its current sleep.
 */
package com.fenretor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.hf.l.LocalDealer;

public class AppBindService extends Service {

    private final IBinder mBinder = new LocalBinder();

    private LocalHeartBeat mLocalHeartBeat = new LocalHeartBeat();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        AppBindService getService() {
            return AppBindService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }


    public void startHeartBeat(String ip) {
        LocalDealer.createUDPBroad(ip);
        // Each call starts a new thread on the same Runnable, so all such threads share one stop
        // flag.
        new Thread(mLocalHeartBeat).start();
    }

    public void close() {
        mLocalHeartBeat.stop();
    }

    /**
     * <p/>
     * 局域网心跳,默认20秒
     */
    class LocalHeartBeat implements Runnable {

        private boolean stop = false;

        @Override
        public void run() {
            while (!stop) {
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
        }
    }
}
