/*
 * Configures log4j to write the SDK's log to a file in the app's private files directory, and
 * uploads that file's text through the service controller on request. setServiceController must be
 * called before upload. If the file cannot be read, error listeners are told and the exception's
 * stack trace is uploaded in place of the log.
 */
package com.client.sdk.android.internal;

import android.content.Context;
import android.text.TextUtils;

import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.internal.service.ServiceController;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.log4j.Level;

public class LoggingController {

    private static final String LOG_NAME = "donkylog.log";
    private Context appContext;
    private ServiceController serviceController;

    public LoggingController(boolean debugging, Context appContext) {
        this.appContext = appContext;
        final LogConfigurator logConfigurator = new LogConfigurator();
        final String fileName = getLogFileName();
        logConfigurator.setFileName(fileName);
        logConfigurator.setRootLevel(debugging ? Level.DEBUG : Level.INFO);
        // Caps the file at 262144 bytes, which is 256 KiB.
        logConfigurator.setMaxFileSize(1024 * 256);
        // Flushing each event keeps the file current for readLog.
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();
    }

    public void setServiceController(ServiceController serviceController) {
        this.serviceController = serviceController;
    }

    public void upload() {
        String log = readLog();
        // An empty result, such as from an empty log file, skips the upload.
        if (!TextUtils.isEmpty(log)) {
            serviceController.uploadDebugLog(log);
        }
    }

    private String readLog() {
        String log = null;

        String logFileName = getLogFileName();

        try {
            FileInputStream fin = new FileInputStream(logFileName);

            log = convertStreamToString(fin);

        } catch (Exception e) {
            // Let error listeners know the log could not be read.
            DonkyController.getInstance().notifyErrorListeners(new OnError(e));

            // The stack trace becomes the uploaded text, so upload still sends something that
            // describes the failure.
            log = exceptionStacktraceToString(e);
        }

        return log;
    }

    private String exceptionStacktraceToString(Exception e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        ps.close();
        return baos.toString();
    }

    private String getLogFileName() {
        File filesRoot = getDebugLogDir();

        return new StringBuilder(filesRoot.getAbsolutePath()).append(File.separator)
                .append(LOG_NAME).toString();
    }

    private final File getDebugLogDir() {
        return appContext.getFilesDir();
    }

    private String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();

        String line = null;

        while ((line = reader.readLine()) != null) {

            // Every line, including the last, ends with \n, whatever line endings the file itself
            // used.
            sb.append(line).append("\n");

        }

        reader.close();

        return sb.toString();
    }
}
