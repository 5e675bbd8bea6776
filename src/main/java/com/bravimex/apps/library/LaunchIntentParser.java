package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Reads what the app was launched with: a file (the intent's file or content Uri, or its
 * EXTRA_STREAM), or launch data (any other data Uri) and extra data (EXTRA_TEXT).
 */
public class LaunchIntentParser {

    public static class Result {
        public boolean hasFile = false;
        /** The file's extension, lower-case and without the dot; "amk" for a licence key. */
        public String fileType = "";
        /** The file itself; for an .amk behind a content Uri, a copy in the cache. */
        public File file;
        public Uri fileUri;
        public boolean hasLaunchData = false;
        public String launchData = "";
        public String extraData = "";
    }

    public static Result parse(Activity activity, Intent intent) {
        Result result = new Result();
        Uri uri = intent.getData();
        // The data Uri wins; EXTRA_STREAM is used only when the intent has no data.
        if (uri == null) uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String scheme = uri == null ? null : uri.getScheme();

        // Only file and content Uris count as a file. Any other Uri, such as https, becomes
        // launchData, and a null Uri sets neither.
        if ("file".equals(scheme) || "content".equals(scheme)) {
            result.hasFile = true;
            result.fileUri = uri;
            String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
            if (name.lastIndexOf('.') >= 0) {
                // Text after the last dot: "Backup.Notes.AMK" gives "amk". A trailing dot gives
                // "". Locale.US keeps the result the same whatever the device language.
                result.fileType = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            }
            // A content Uri that is not an .amk leaves file null, so callers must read it through
            // fileUri.
            if (scheme.equals("file")) {
                result.file = new File(uri.getPath());
            } else if (result.fileType.contentEquals("amk")) {
                result.file = copyToCache(activity, uri);
            }
        } else if (uri != null) {
            result.launchData = uri.toString();
        }

        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) result.extraData = text;
        // True when either field is non-empty, even alongside a file.
        result.hasLaunchData = result.launchData.length() > 0 || result.extraData.length() > 0;
        return result;
    }

    /**
     * Always the same name, so each call replaces the previous copy. A failed copy is only logged
     * and the path is still returned; the file may then be missing or shorter than the source.
     */
    private static File copyToCache(Activity activity, Uri uri) {
        File copy = new File(activity.getCacheDir(), "launch.amk");
        // Deleting first means that if the source cannot be opened, no copy from an earlier launch
        // is left behind.
        copy.delete();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }
}
