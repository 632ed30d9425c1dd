/*
 * Base activity that binds to EasyTouchService and keeps the connection as an IRemoteService in
 * remoteService, which stays null until connected and again after unbinding; onDestroy unbinds.
 */
package com.tortetor.assistivetouch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.tortetor.service.EasyTouchService;
import com.tortetor.util.AppUtils;

public class ServiceBindingActivity extends AppCompatActivity {
    private boolean isBound;
    public IRemoteService remoteService;
    /**
     * On connect, a Main subclass has its switch turned on. A lost connection only clears
     * remoteService and leaves isBound set, because the binding stays registered.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppUtils.log("");

            ServiceBindingActivity.this.remoteService = IRemoteService.Stub.asInterface(service);
            try {
                if (ServiceBindingActivity.this instanceof Main) {
                    ((Main) ServiceBindingActivity.this).setSwitchState(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            AppUtils.log("");
            ServiceBindingActivity.this.remoteService = null;
        }

        public void onBindingDied(ComponentName name) {
            AppUtils.log("");
            ServiceConnection.super.onBindingDied(name);
        }

        public void onNullBinding(ComponentName name) {
            AppUtils.log("");
            ServiceConnection.super.onNullBinding(name);
        }
    };

    public void bindRemoteService() {
        // isBound takes bindService's result, so a failed bind leaves it false and a later call
        // tries again; a pending or live binding is never bound twice.
        if (!this.isBound && this.remoteService == null) {
            this.isBound = bindService(new Intent(this, EasyTouchService.class),
                    this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindRemoteService() {
        if (this.isBound) {
            unbindService(this.serviceConnection);
            this.isBound = false;
            this.remoteService = null;
        }
    }


    protected void onDestroy() {
        super.onDestroy();
        unbindRemoteService();
    }
}
