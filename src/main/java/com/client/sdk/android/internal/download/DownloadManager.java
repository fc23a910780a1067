/*
 * Turns a Request into a row inserted into the system download provider, and reads the provider's
 * rows back as a small cursor with public status, reason and local file columns. enqueue writes
 * the request's address, destination hint and title along with fixed settings for networks,
 * roaming and metered use, and returns the id taken from the new row's URI. query optionally
 * filters by the Query's ids, then maps each row's raw provider status through translateStatus and
 * translateReason. Both methods go through the same resolver and the one downloads table, and the
 * class keeps no state between calls.
 */
package com.client.sdk.android.internal.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;

/**
 * Downloads files through the system's download provider, the same way android.app.DownloadManager
 * does, but built from a ContentResolver and the package name instead of a Context. The system
 * downloads each file and, when done, broadcasts {@link #ACTION_DOWNLOAD_COMPLETE} to the package
 * with the download's id in {@link #EXTRA_DOWNLOAD_ID}. Constants are those of
 * android.app.DownloadManager.
 */
public class DownloadManager {

    /**
     * These alias the platform's own values, so results read from query can be compared with
     * either set of constants.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    public static final String EXTRA_DOWNLOAD_ID = android.app.DownloadManager.EXTRA_DOWNLOAD_ID;

    public static final String COLUMN_ID = android.app.DownloadManager.COLUMN_ID;
    public static final String COLUMN_STATUS = android.app.DownloadManager.COLUMN_STATUS;
    public static final String COLUMN_REASON = android.app.DownloadManager.COLUMN_REASON;
    public static final String COLUMN_LOCAL_URI = android.app.DownloadManager.COLUMN_LOCAL_URI;

    public static final int STATUS_PENDING = android.app.DownloadManager.STATUS_PENDING;
    public static final int STATUS_RUNNING = android.app.DownloadManager.STATUS_RUNNING;
    public static final int STATUS_PAUSED = android.app.DownloadManager.STATUS_PAUSED;
    public static final int STATUS_SUCCESSFUL = android.app.DownloadManager.STATUS_SUCCESSFUL;
    public static final int STATUS_FAILED = android.app.DownloadManager.STATUS_FAILED;

    public static final int PAUSED_WAITING_TO_RETRY = android.app.DownloadManager.PAUSED_WAITING_TO_RETRY;
    public static final int PAUSED_WAITING_FOR_NETWORK = android.app.DownloadManager.PAUSED_WAITING_FOR_NETWORK;
    public static final int PAUSED_QUEUED_FOR_WIFI = android.app.DownloadManager.PAUSED_QUEUED_FOR_WIFI;
    public static final int PAUSED_UNKNOWN = android.app.DownloadManager.PAUSED_UNKNOWN;

    public static final int ERROR_UNKNOWN = android.app.DownloadManager.ERROR_UNKNOWN;
    public static final int ERROR_FILE_ERROR = android.app.DownloadManager.ERROR_FILE_ERROR;
    public static final int ERROR_UNHANDLED_HTTP_CODE = android.app.DownloadManager.ERROR_UNHANDLED_HTTP_CODE;
    public static final int ERROR_HTTP_DATA_ERROR = android.app.DownloadManager.ERROR_HTTP_DATA_ERROR;
    public static final int ERROR_TOO_MANY_REDIRECTS = android.app.DownloadManager.ERROR_TOO_MANY_REDIRECTS;
    public static final int ERROR_INSUFFICIENT_SPACE = android.app.DownloadManager.ERROR_INSUFFICIENT_SPACE;
    public static final int ERROR_DEVICE_NOT_FOUND = android.app.DownloadManager.ERROR_DEVICE_NOT_FOUND;
    public static final int ERROR_CANNOT_RESUME = android.app.DownloadManager.ERROR_CANNOT_RESUME;
    public static final int ERROR_FILE_ALREADY_EXISTS = android.app.DownloadManager.ERROR_FILE_ALREADY_EXISTS;

    /**
     * The download provider's table of this package's downloads, and the columns and status codes
     * it keeps (HTTP-like codes, translated to the STATUS_ and reason constants above by query).
     */
    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
    /**
     * Provider column names written by enqueue; PROVIDER_DATA and PROVIDER_HINT are also read back
     * in getLocalUri.
     */
    private static final String PROVIDER_URI = "uri";
    private static final String PROVIDER_IS_PUBLIC_API = "is_public_api";
    private static final String PROVIDER_NOTIFICATION_PACKAGE = "notificationpackage";
    private static final String PROVIDER_DESTINATION = "destination";
    private static final String PROVIDER_HINT = "hint";
    private static final String PROVIDER_DATA = "_data";
    private static final String PROVIDER_TITLE = "title";
    private static final String PROVIDER_VISIBILITY = "visibility";
    private static final String PROVIDER_ALLOWED_NETWORK_TYPES = "allowed_network_types";
    private static final String PROVIDER_ALLOW_ROAMING = "allow_roaming";
    private static final String PROVIDER_ALLOW_METERED = "allow_metered";
    private static final String PROVIDER_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";
    /**
     * DESTINATION_FILE_URI tells the provider to write to the file named in PROVIDER_HINT; enqueue
     * sets it only when a destination was chosen.
     */
    private static final int DESTINATION_FILE_URI = 4;
    private static final int VISIBILITY_VISIBLE = 0;
    /**
     * Raw provider statuses read in query; translateStatus maps only 190, 192 through 196 and 200
     * to non-failed states, so every other value, including 198 and 199, counts as failed.
     */
    private static final int PROVIDER_STATUS_PENDING = 190;
    private static final int PROVIDER_STATUS_RUNNING = 192;
    private static final int PROVIDER_STATUS_PAUSED_BY_APP = 193;
    private static final int PROVIDER_STATUS_WAITING_TO_RETRY = 194;
    private static final int PROVIDER_STATUS_WAITING_FOR_NETWORK = 195;
    private static final int PROVIDER_STATUS_QUEUED_FOR_WIFI = 196;
    private static final int PROVIDER_STATUS_INSUFFICIENT_SPACE = 198;
    private static final int PROVIDER_STATUS_DEVICE_NOT_FOUND = 199;
    private static final int PROVIDER_STATUS_SUCCESS = 200;
    private static final int PROVIDER_STATUS_FILE_ALREADY_EXISTS = 488;
    private static final int PROVIDER_STATUS_CANNOT_RESUME = 489;
    private static final int PROVIDER_STATUS_FILE_ERROR = 492;
    private static final int PROVIDER_STATUS_UNHANDLED_REDIRECT = 493;
    private static final int PROVIDER_STATUS_UNHANDLED_HTTP_CODE = 494;
    private static final int PROVIDER_STATUS_HTTP_DATA_ERROR = 495;
    private static final int PROVIDER_STATUS_TOO_MANY_REDIRECTS = 497;

    /**
     * Both are fixed at construction; packageName becomes the notification package of every row
     * enqueue inserts.
     */
    private final ContentResolver resolver;
    private final String packageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /**
     * Hands the download to the system, which starts it when it can.
     *
     * @return the download's id, as later broadcast with {@link #ACTION_DOWNLOAD_COMPLETE}
     */
    public long enqueue(Request request) {
        ContentValues values = new ContentValues();
        values.put(PROVIDER_URI, request.uri.toString());
        values.put(PROVIDER_IS_PUBLIC_API, true);
        values.put(PROVIDER_NOTIFICATION_PACKAGE, packageName);
        // Without a destination neither the destination nor the hint column is written, and the
        // provider's own default applies.
        if (request.destination != null) {
            values.put(PROVIDER_DESTINATION, DESTINATION_FILE_URI);
            values.put(PROVIDER_HINT, request.destination.toString());
        }
        if (request.title != null) {
            values.put(PROVIDER_TITLE, request.title.toString());
        }
        values.put(PROVIDER_VISIBILITY, VISIBILITY_VISIBLE);
        // ~0 sets every bit, so no network type is excluded, and roaming and metered networks are
        // allowed as well.
        values.put(PROVIDER_ALLOWED_NETWORK_TYPES, ~0);
        values.put(PROVIDER_ALLOW_ROAMING, true);
        values.put(PROVIDER_ALLOW_METERED, true);
        values.put(PROVIDER_VISIBLE_IN_DOWNLOADS_UI, true);
        // insert returns the new row's URI and its last segment is parsed as the id, e.g. a URI
        // ending in /42 gives 42; a non-numeric segment makes parseLong throw
        // NumberFormatException.
        Uri downloadUri = resolver.insert(DOWNLOADS_URI, values);
        if (downloadUri == null) {
            throw new IllegalStateException("The download provider refused " + request.uri);
        }
        return Long.parseLong(downloadUri.getLastPathSegment());
    }

    /**
     * @return one row per matching download with the columns {@link #COLUMN_ID},
     *         {@link #COLUMN_STATUS}, {@link #COLUMN_REASON} and {@link #COLUMN_LOCAL_URI}
     */
    public Cursor query(Query query) {
        // The result carries only these four columns; provider rows are copied into it one by one
        // so the provider cursor can be closed before returning.
        MatrixCursor result = new MatrixCursor(new String[] { COLUMN_ID, COLUMN_STATUS, COLUMN_REASON, COLUMN_LOCAL_URI });
        String selection = null;
        String[] selectionArgs = null;
        // With ids, one placeholder is built per id, e.g. ids 5 and 7 give the selection COLUMN_ID
        // IN (?,?) with arguments "5" and "7"; with ids left null there is no selection and every
        // row the provider shows is returned.
        if (query.ids != null) {
            selectionArgs = new String[query.ids.length];
            for (int i = 0; i < query.ids.length; i++) {
                selectionArgs[i] = Long.toString(query.ids[i]);
            }
            selection = COLUMN_ID + " IN (" + TextUtils.join(",", Collections.nCopies(query.ids.length, "?")) + ")";
        }
        // A null cursor from the provider yields the empty result rather than null, so callers can
        // iterate without a null check.
        Cursor downloads = resolver.query(DOWNLOADS_URI, null, selection, selectionArgs, null);
        if (downloads == null) {
            return result;
        }
        try {
            while (downloads.moveToNext()) {
                // The raw status is read once and fed to both translations; getColumnIndexOrThrow
                // throws IllegalArgumentException for a missing column, and the finally block
                // still closes the provider cursor.
                int status = downloads.getInt(downloads.getColumnIndexOrThrow(COLUMN_STATUS));
                result.addRow(new Object[] { downloads.getLong(downloads.getColumnIndexOrThrow(COLUMN_ID)),
                        translateStatus(status), translateReason(status), getLocalUri(downloads) });
            }
        } finally {
            downloads.close();
        }
        return result;
    }

    private static String getLocalUri(Cursor downloads) {
        // The file actually written (the provider may rename it), else the destination asked for.
        int dataColumn = downloads.getColumnIndex(PROVIDER_DATA);
        // A missing _data column gives index -1, which is treated as no path instead of being
        // read.
        String path = dataColumn < 0 ? null : downloads.getString(dataColumn);
        if (!TextUtils.isEmpty(path)) {
            return Uri.fromFile(new File(path)).toString();
        }
        // The hint is the file URI string enqueue stored, so it is returned as is; the result is
        // null when neither column exists or holds a value.
        int hintColumn = downloads.getColumnIndex(PROVIDER_HINT);
        return hintColumn < 0 ? null : downloads.getString(hintColumn);
    }

    /**
     * Collapses raw statuses into the public states, e.g. 195 becomes STATUS_PAUSED, 200 becomes
     * STATUS_SUCCESSFUL, and 404 falls through to STATUS_FAILED.
     */
    private static int translateStatus(int status) {
        switch (status) {
            case PROVIDER_STATUS_PENDING:
                return STATUS_PENDING;
            case PROVIDER_STATUS_RUNNING:
                return STATUS_RUNNING;
            case PROVIDER_STATUS_PAUSED_BY_APP:
            case PROVIDER_STATUS_WAITING_TO_RETRY:
            case PROVIDER_STATUS_WAITING_FOR_NETWORK:
            case PROVIDER_STATUS_QUEUED_FOR_WIFI:
                return STATUS_PAUSED;
            case PROVIDER_STATUS_SUCCESS:
                return STATUS_SUCCESSFUL;
            default:
                return STATUS_FAILED;
        }
    }

    /**
     * @return why a download is paused or failed (for an HTTP error, the HTTP status code), else 0
     */
    private static int translateReason(int status) {
        // The public state chosen by translateStatus decides which reason table applies, so status
        // and reason always agree; pending, running and successful rows get 0.
        switch (translateStatus(status)) {
            case STATUS_PAUSED:
                switch (status) {
                    case PROVIDER_STATUS_WAITING_TO_RETRY:
                        return PAUSED_WAITING_TO_RETRY;
                    case PROVIDER_STATUS_WAITING_FOR_NETWORK:
                        return PAUSED_WAITING_FOR_NETWORK;
                    case PROVIDER_STATUS_QUEUED_FOR_WIFI:
                        return PAUSED_QUEUED_FOR_WIFI;
                    default:
                        // PROVIDER_STATUS_PAUSED_BY_APP has no reason of its own and lands here.
                        return PAUSED_UNKNOWN;
                }
            case STATUS_FAILED:
                switch (status) {
                    case PROVIDER_STATUS_FILE_ERROR:
                        return ERROR_FILE_ERROR;
                    case PROVIDER_STATUS_UNHANDLED_REDIRECT:
                    case PROVIDER_STATUS_UNHANDLED_HTTP_CODE:
                        return ERROR_UNHANDLED_HTTP_CODE;
                    case PROVIDER_STATUS_HTTP_DATA_ERROR:
                        return ERROR_HTTP_DATA_ERROR;
                    case PROVIDER_STATUS_TOO_MANY_REDIRECTS:
                        return ERROR_TOO_MANY_REDIRECTS;
                    case PROVIDER_STATUS_INSUFFICIENT_SPACE:
                        return ERROR_INSUFFICIENT_SPACE;
                    case PROVIDER_STATUS_DEVICE_NOT_FOUND:
                        return ERROR_DEVICE_NOT_FOUND;
                    case PROVIDER_STATUS_CANNOT_RESUME:
                        return ERROR_CANNOT_RESUME;
                    case PROVIDER_STATUS_FILE_ALREADY_EXISTS:
                        return ERROR_FILE_ALREADY_EXISTS;
                    default:
                        // Other failures from 400 up to 487 pass through as the HTTP code itself,
                        // e.g. 404 gives 404, while a status such as 191 or 500 gives
                        // ERROR_UNKNOWN.
                        return (status >= 400 && status < PROVIDER_STATUS_FILE_ALREADY_EXISTS) ? status : ERROR_UNKNOWN;
                }
            default:
                return 0;
        }
    }

    /**
     * A file to download and where to put it.
     */
    public static class Request {

        /**
         * uri is required; destination and title stay null unless their setters are called, and
         * enqueue then leaves out those columns.
         */
        private Uri uri;
        private Uri destination;
        private CharSequence title;

        /**
         * @param uri the http or https address of the file
         */
        public Request(Uri uri) {
            this.uri = uri;
        }

        /**
         * Saves the file under a public directory of the external storage, e.g.
         * (Environment.DIRECTORY_DOWNLOADS, "App/report.pdf").
         */
        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Parent directories are created here, before enqueue; e.g. a subPath of
            // App/report.pdf needs the App directory, and failing to create it throws
            // IllegalStateException.
            File file = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + parent.getAbsolutePath());
            }
            // Stored as a file URI, which enqueue passes to the provider as the hint and
            // getLocalUri may return.
            destination = Uri.fromFile(file);
            return this;
        }

        /**
         * @param title shown in the system's download notification
         */
        public Request setTitle(CharSequence title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Which downloads {@link DownloadManager#query(Query)} returns: all of this package's, or those
     * with the given ids.
     */
    public static class Query {

        /**
         * Null means no filter; setFilterById keeps the given array itself, and query reads it
         * only when query runs.
         */
        private long[] ids;

        public Query setFilterById(long... ids) {
            this.ids = ids;
            return this;
        }
    }
}
