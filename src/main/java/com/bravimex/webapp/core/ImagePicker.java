/*
 * Lets the user get an image from a gallery app, a camera app or a network scanner, and turns a
 * gallery or camera result into an upright, reduced Bitmap. showPicker lists every matching app
 * and every scanner with a flatbed or feeder in an InfoDialog; the chosen row's payload decides
 * which activity starts with the caller's request code, or which scan runs. The camera writes to
 * one fixed file in the external cache, and getImageFromResult later recognizes a camera result by
 * that same file. Decoding tries coarse subsampling first and keeps the first result at least
 * minWidth pixels wide. It then rotates by EXIF data for camera shots or by the MediaStore
 * orientation column for picked images, while scanner results skip this path and go straight to
 * the WebAppActivity bridge.
 */
package com.bravimex.webapp.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bravimex.apps.library.InfoDialog;
import com.bravimex.apps.library.PickerItem;
import com.bravimex.apps.library.ScannerDiscovery;
import com.bravimex.apps.library.ScannerDiscovery.ScanCallback;
import com.bravimex.apps.library.ScannerDiscovery.Scanner;
import com.bravimex.apps.library.ScannerDiscovery.ScannerServer;
import com.bravimex.guns.peacemaker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    /**
     * This is the width in pixels that decodeScaled tries to reach; it is public and static, so
     * changing it affects every later decode.
     */
    public static int minWidth = 400;

    /**
     * captureIntentWasLaunched picks the source: camera output is a file read for EXIF, while a
     * gallery pick is a content URI queried for its orientation column.
     */
    static private int getRotation(Context context, Uri imageUri, boolean captureIntentWasLaunched) {
        int rotation;
        if (captureIntentWasLaunched) {
            rotation = getExifRotation(context, imageUri);
        } else {
            rotation = getMediaRotation(context, imageUri);
        }
        Log.d("ImagePicker", "Image rotation: " + rotation);
        return rotation;
    }


    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        Log.d("ImagePicker", "getImageFromResult, resultCode: " + resultCode);
        Bitmap bm = null;
        File imageFile = getTempFile(context);
        // Any result code other than RESULT_OK, including a cancel, returns null without reading
        // anything.
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage;
            // A missing intent, a missing data URI, or a data URI naming the temp file all mean
            // the camera wrote to the temp file.
            boolean isCamera = (imageReturnedIntent == null ||
                    imageReturnedIntent.getData() == null ||
                    imageReturnedIntent.getData().toString().contains(imageFile.toString()));
            if (isCamera) {
                // The image is read back through a file URI whatever URI was handed to the camera,
                // because getExifRotation needs a plain path.
                selectedImage = Uri.fromFile(imageFile);
            } else {
                selectedImage = imageReturnedIntent.getData();
            }
            Log.d("ImagePicker", "selectedImage: " + selectedImage);

            // Decoding runs before rotation; a null decode passes through rotate unchanged, so the
            // method then returns null.
            bm = rotate(decodeScaled(context, selectedImage), getRotation(context, selectedImage, isCamera));
        }
        return bm;
    }

    private static Bitmap decodeScaled(Context context, Uri uri) {
        // Sizes are tried from coarsest to finest, and BitmapFactory rounds inSampleSize down to a
        // power of two, so 5 decodes like 4 and 3 like 2. Example with minWidth 400: a
        // 1200-pixel-wide image gives 300 at 5, then 600 at 3, and the loop stops there.
        int[] sampler = new int[]{5, 3, 2, 1};
        Bitmap b = null;
        int count = 0;
        do {
            Bitmap bitmap = decodeSampled(context, uri, sampler[count]);
            if (bitmap == null) {
                // the image can't be read (any more): the best decode so far, or null
                return b;
            }
            Log.d("ImagePicker", "resizer: new bitmap width = " + bitmap.getWidth());
            b = bitmap;
            // The loop stops at the first decode at least minWidth wide, or after sample size 1,
            // so a narrow image ends up decoded at full size. Each pass decodes the whole image
            // again.
            count++;
        }
        while (b.getWidth() < minWidth && count < sampler.length);


        return b;
    }

    private static Bitmap decodeSampled(Context context, Uri uri, int sampleSize) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Each decoded pixel stands for a block of roughly sampleSize by sampleSize source pixels.
        o.inSampleSize = sampleSize;
        AssetFileDescriptor aFD = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // A file that can't be opened gives null, as does one that isn't an image.
            aFD = resolver.openAssetFileDescriptor(uri, "r");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Bitmap b = BitmapFactory.decodeFileDescriptor(aFD.getFileDescriptor(), null, o);
        try {
            // The descriptor is closed right after decoding, whether or not a bitmap came out, and
            // an error from close is ignored.
            aFD.close();
        } catch (IOException ignored) {
        }
        if (b == null) {
            return null;
        }
        Log.d("ImagePicker", o.inSampleSize + " sample method bitmap ... " +
                b.getWidth() + " " + b.getHeight());

        return b;
    }

    private static Bitmap rotate(Bitmap bitmap, int rotation) {
        if (bitmap != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // This builds a new, filtered bitmap, and for 90 or 270 degrees the width and height
            // swap; the input bitmap is left as it was.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Returns the first scanner whose server base URL and scanner id both match exactly, or null
     * when discovery is null or nothing matches.
     */
    public static Scanner findScanner(ScannerDiscovery discovery, String baseUrl, String id) {
        if (discovery != null) {
            for (int i = 0; i < discovery.getScanners().size(); i++) {
                ScannerServer ss = discovery.getScanners().get(i);
                if (ss.getBaseUrl().contentEquals(baseUrl)) {
                    if (ss.getScanners().size() > 0) {
                        for (int n = 0; n < ss.getScanners().size(); n++) {
                            Scanner ns = ss.getScanners().get(n);
                            if (ns.getId().contentEquals(id)) {
                                return ns;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    public static void showPicker(final AppCompatActivity activity, final ScannerDiscovery discovery, final int requestCode) {
        ArrayList<PickerItem> pis = new ArrayList<>();
        final PackageManager packageManager = activity.getPackageManager();

        // These intents are used only to find apps; the intents actually started are rebuilt from
        // the payload in onDismiss.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("return-data", true);
        // This file URI in the query intent doesn't change which apps match, because the launched
        // capture intent sets its own output URI.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(activity)));

        List<ResolveInfo> pickApps = packageManager.queryIntentActivities(pickIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // From API level M the query is repeated with MATCH_ALL, replacing the first result, so
        // apps whose activities lack the default category are listed too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pickApps = packageManager.queryIntentActivities(pickIntent, PackageManager.MATCH_ALL);
        }

        // payload format: action@@@package-or-server@@@class-or-scanner-id
        for (int i = 0; i < pickApps.size(); i++) {
            ResolveInfo ri = pickApps.get(i);
            // Rows keep query order: all gallery apps first, then camera apps, then scanners.
            pis.add(new PickerItem(ri.loadIcon(packageManager), ri.loadLabel(packageManager).toString(), null, null, null, null, null, "pick@@@" + ri.activityInfo.packageName + "@@@" + ri.activityInfo.name));
        }

        List<ResolveInfo> captureApps = packageManager.queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            captureApps = packageManager.queryIntentActivities(captureIntent, PackageManager.MATCH_ALL);
        }
        for (int j = 0; j < captureApps.size(); j++) {
            ResolveInfo ri = captureApps.get(j);
            pis.add(new PickerItem(ri.loadIcon(packageManager), ri.loadLabel(packageManager).toString(), null, null, null, null, null, "capture@@@" + ri.activityInfo.packageName + "@@@" + ri.activityInfo.name));
        }

        if (discovery != null) {
            for (int i = 0; i < discovery.getScanners().size(); i++) {
                ScannerServer ss = discovery.getScanners().get(i);
                if (ss.getScanners().size() > 0) {
                    for (int j = 0; j < ss.getScanners().size(); j++) {
                        Scanner ns = ss.getScanners().get(j);
                        // Only scanners reporting a flatbed or a feeder are offered, and the
                        // server name goes into the row's summary.
                        if (ns.getFlatbed() == true || ns.getFeeder() == true) {
                            pis.add(new PickerItem(R.drawable.image_scanner, ns.getDisplayName(), null, null, ss.getName(), null, null, "scanner@@@" + ss.getBaseUrl() + "@@@" + ns.getId()));
                        }
                    }
                }
            }
        }

        // The dialog is built over all collected rows; if no app or scanner was found, it shows an
        // empty list.
        InfoDialog infoDialog = InfoDialog.newInstance("Pick Image", "Dismiss", false, "#009688", false);
        infoDialog.setItems(pis);
        infoDialog.setOnDismissListener(new InfoDialog.OnDismissListener() {
            @Override
            public void onDismiss(PickerItem item) {
                if (item != null) {
                    String payload = item.getPayload();
                    // A payload that doesn't split into exactly three parts is only logged.
                    String[] elements = payload.split("@@@");
                    if (elements.length == 3) {
                        String action = elements[0];
                        String packageOrServer = elements[1];
                        String classOrScannerId = elements[2];
                        Log.d("IMAGEPICKER", action);
                        if (action.contentEquals("pick")) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setComponent(new ComponentName(packageOrServer, classOrScannerId));
                            activity.startActivityForResult(intent, requestCode);
                        }
                        if (action.contentEquals("capture")) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra("return-data", true);
                            // From API level N, handing a file URI to another app throws
                            // FileUriExposedException. The output therefore goes through the app's
                            // FileProvider as a content URI, with a read grant.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri photoURI = FileProvider.getUriForFile(activity,
                                        activity.getString(R.string.wac_file_provider),
                                        getTempFile(activity));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(activity)));
                            }
                            // Setting the component sends the intent to the exact activity the
                            // user picked instead of a system chooser.
                            intent.setComponent(new ComponentName(packageOrServer, classOrScannerId));
                            activity.startActivityForResult(intent, requestCode);
                        }
                        if (action.contentEquals("scanner")) {
                            // Here the two parts hold the server base URL and the scanner id,
                            // looked up again in the current discovery list; a scanner gone since
                            // the dialog opened does nothing.
                            final Scanner scan = findScanner(discovery, packageOrServer, classOrScannerId);
                            if (scan != null) {
                                // A scanner with both sources asks which to use, while one with a
                                // single source scans with source "default". Every path needs
                                // activity to be a WebAppActivity, or the cast throws
                                // ClassCastException.
                                if (scan.getFeeder() == true && scan.getFlatbed() == true) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage("Please select your scan source.");
                                    builder.setTitle(scan.getDisplayName());
                                    builder.setPositiveButton("Feeder", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((WebAppActivity) activity).getWebAppBridge().handleActivityResult(requestCode, 1336, null);
                                            // The bridge gets result code 1336 with no data before
                                            // the scan starts, then 1337 with the server's reply
                                            // under "data-from-server" when the callback fires.
                                            discovery.scan(scan, "feeder", new ScanCallback() {
                                                @Override
                                                public void onScanResult(String r) {
                                                    Intent result = new Intent();
                                                    result.putExtra("data-from-server", r);
                                                    ((WebAppActivity) activity).getWebAppBridge().handleActivityResult(requestCode, 1337, result);
                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton("Flatbed", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((WebAppActivity) activity).getWebAppBridge().handleActivityResult(requestCode, 1336, null);
                                            discovery.scan(scan, "flatbed", new ScanCallback() {
                                                @Override
                                                public void onScanResult(String r) {
                                                    Intent result = new Intent();
                                                    result.putExtra("data-from-server", r);
                                                    ((WebAppActivity) activity).getWebAppBridge().handleActivityResult(requestCode, 1337, result);
                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    });
                                    Dialog pdial = builder.create();
                                    pdial.setCancelable(true);
                                    pdial.setCanceledOnTouchOutside(true);
                                    try {
                                        // A failure to show the dialog is only printed, and then
                                        // no scan starts.
                                        pdial.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ((WebAppActivity) activity).getWebAppBridge().handleActivityResult(requestCode, 1336, null);
                                    discovery.scan(scan, "default", new ScanCallback() {
                                        @Override
                                        public void onScanResult(String r) {
                                            Intent result = new Intent();
                                            result.putExtra("data-from-server", r);
                                            ((WebAppActivity) activity).getWebAppBridge().handleActivityResult(requestCode, 1337, result);
                                        }
                                    });
                                }

                            }
                            // Returns here whether or not a scanner was found, so the log line below is
                            // skipped for scanner items.
                            return;
                        }
                        // Pick and capture also reach this line after starting their activity, so
                        // this text is logged for them instead of their payload.
                        payload = "no scanner?!?!?!";
                    }

                    Log.d("IMAGEPICKER", payload);
                }
            }
        });
        infoDialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    private static int getExifRotation(Context context, Uri path) {

        int rotate = 0;

        try {
            context.getContentResolver().notifyChange(path, null);

            // The file is read by path, so this works only for file URIs such as the temp file;
            // anything unreadable ends in the catch with rotation 0.
            ExifInterface exif = new ExifInterface(path.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are mapped; mirrored or transposed orientations and a
            // missing tag leave 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    private static File getTempFile(Context context) {
        // This is always the same path, so each capture overwrites the previous image; mkdirs
        // makes sure the cache directory exists before a camera app writes there.
        File imageFile = new File(context.getExternalCacheDir(), "tempImage");
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }


    public static int getMediaRotation(Context context, Uri imageUri) {
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        int orientation = 0;
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(imageUri, orientationColumn, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                // A null or empty cursor, or any exception from the query or the read, leaves the
                // result at 0.
                orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
            }
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }

        }


        // The MediaStore column holds degrees clockwise, which rotate applies directly.
        return orientation;
    }
}
