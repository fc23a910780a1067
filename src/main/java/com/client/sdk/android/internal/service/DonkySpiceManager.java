/*
 * Extends the RoboSpice request manager so each submitted request is logged before being passed on
 * unchanged, and sets RoboGuice logging to errors only whenever an instance is built.
 */
package com.client.sdk.android.internal.service;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.util.temp.Ln;

/**
 * DonkySpiceManager
 * 
 *         Used for debug purposes to see what is happening with requests
 */
public class DonkySpiceManager extends SpiceManager {

    private final Logger log = LoggerFactory.getLogger(DonkySpiceManager.class);

    public DonkySpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);

        // Restrict RoboGuice logging to errors only
        Ln.getConfig().setLoggingLevel(Log.ERROR);
    }

    @Override
    public <T> void execute(SpiceRequest<T> request,
            RequestListener<T> requestListener) {
        // Written at info level but only when debug is enabled; the logged name swaps every
        // Response in the result type's canonical name for Request, so a.b.LoginResponse is logged
        // as a.b.LoginRequest submitted.
        if (log.isDebugEnabled()) {
            log.info(request.getResultType().getCanonicalName()
                    .replace("Response", "Request")
                    + " submitted");
        }
        super.execute(request, requestListener);
    }
}
