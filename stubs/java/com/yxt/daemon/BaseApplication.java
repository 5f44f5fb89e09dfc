// Stand-in for the com.yxt.daemon process keep-alive library: the Application that starts the configured services.
package com.yxt.daemon;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public abstract class BaseApplication extends Application {

    /** With true, onCreate starts the persistent service itself. */
    private final boolean autoRun;

    public BaseApplication(boolean autoRun) {
        this.autoRun = autoRun;
    }

    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attachBaseContextByDaemon(base);
    }

    /** Called while the base context is attached; subclasses add their own set-up. */
    public void attachBaseContextByDaemon(Context base) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (autoRun) {
            startRun(this, 1);
        }
    }

    /**
     * Starts the service of one configured process: 1 = the persistent (main) one, any other value
     * = the daemon assistant; its listener is told.
     */
    public void startRun(Context context, int type) {
        DaemonConfigurations configurations = getDaemonConfigurations();
        DaemonConfigurations.DaemonConfiguration config = type == 1
                ? configurations.PERSISTENT_CONFIG : configurations.DAEMON_ASSISTANT_CONFIG;
        context.startService(new Intent().setClassName(context, config.SERVICE_NAME));
        if (configurations.LISTENER != null) {
            if (type == 1) {
                configurations.LISTENER.onPersistentStart(context);
            } else {
                configurations.LISTENER.onDaemonAssistantStart(context);
            }
        }
    }
}
