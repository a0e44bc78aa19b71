/*
 * Runs as a sticky service that cannot be bound and exists only to answer dump requests, which it
 * forwards to the shared logger. Exactly one dump argument asks for a partial dump; no arguments,
 * or two or more, ask for everything.
 */
package com.garrobex.common.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Service that dumps PIM debugging information.
 */
public class PIMLoggerService extends Service {

    static private final String LOG_TAG = "PIMLS";

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Asks the system to recreate the service if it is killed, so dumps stay possible.
        return START_STICKY;
    }

    @Override
    protected void dump(final FileDescriptor fd, final PrintWriter writer, final String[] args) {
        boolean dumpAll = true;

        if ((args != null) && (args.length == 1)) {
            dumpAll = false;
        }
        Log.i(LOG_TAG, "dump called: " + dumpAll);

        com.garrobex.common.log.Logger.getInstance().dump(writer, dumpAll);
    }
}
