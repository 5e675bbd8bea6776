/*
 * Static helpers that pass file tasks to a separate file-browser package, using explicit component
 * intents started for a result. The request codes are 9412 for a folder pick, 9411 for save-as and
 * 9413 for a file pick, and the calling activity tells them apart in onActivityResult. Options
 * travel as string extras such as picker_method, theme_color and a comma-joined allowed_types. The
 * remaining helpers check whether that package is installed or whether any activity resolves an
 * intent. One of them shows a dialog offering to fetch the package from a store chosen by market
 * id, and reports the outcome through the tracker.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HeliosHelper {

    /**
     * The intent names an exact component, so if that package is absent, startActivityForResult
     * throws ActivityNotFoundException. Callers can check isHeliosInstalled first.
     */
    public static void launchFolderPicker(Activity a, String themeColor)
    {
        Intent i = new Intent();
        i.setComponent(new ComponentName(
                "com.bravimex.apps.filebrowser",
                "com.bravimex.apps.filebrowser.PickerDialog"));
        Bundle b=new Bundle();
        b.putString("picker_method","folder");

        if(themeColor!=null)
        {
            b.putString("theme_color",themeColor);
        }

        i.putExtras(b);
        a.startActivityForResult(i, 9412);
    }

    /**
     * An import file is passed as a content URI when a FileProvider authority is given, and as a
     * file URI only below Android N. On N and later without an authority, no data is attached. A
     * null defaultName leaves out default_name. A null allowedTypes starts from an empty list.
     */
    public static void launchSaveAsDialog(Activity a, String defaultName, String themeColor, ArrayList<String> allowedTypes, File importFile, String fileProviderAuthority)
    {
        Log.d("HeliosHelper","launchSaveAsDialog");

        Uri importUri=null;

        if(importFile!=null)
        {
            if(fileProviderAuthority!=null) {
                importUri = FileProvider.getUriForFile(a, fileProviderAuthority, importFile);
            }else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
            {
                // from Android 7 on a file URI may not leave the app, so none is sent
                importUri=Uri.fromFile(importFile);
            }
        }

        Log.d("HeliosHelper","provider: "+fileProviderAuthority);

        Intent i = new Intent();
        i.setComponent(new ComponentName(
                "com.bravimex.apps.filebrowser",
                "com.bravimex.apps.filebrowser.SaveAsDialog"));



        if(importUri!=null) {
            // Access is granted twice: explicitly to the target package, and through intent flags.
            // setFlags replaces any earlier flags, and addFlags then adds write, so both read and
            // write end up set.
            a.grantUriPermission("com.bravimex.apps.filebrowser",importUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.setData(importUri);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_STREAM, importUri);
        }

        // A non-null list from the caller is changed in place when the default name has an
        // extension.
        if(allowedTypes==null)
        {
            allowedTypes=new ArrayList<String>();
        }

        Bundle b=new Bundle();

        if(defaultName!=null)
        {


            // Example traces: "report.final.pdf" splits into [report, final, pdf], which adds
            // "final" as a type and sends "report" as the name. ".txt" splits into ["", txt],
            // which adds "txt" and sends no name. "name." splits into [name] because String.split
            // drops trailing empty strings, so no type is added and "name" is sent.
            if(defaultName.contains("."))
            {
                String[] nameParts=defaultName.split("\\.");

                Log.d("Web App Core","sent name: "+defaultName);

                Log.d("Web App Core","nameparts length: "+nameParts.length);

                if(nameParts.length>1) {
                    allowedTypes.add(nameParts[1]);
                }
                if(nameParts.length>0 && nameParts[0].length()>0)
                {
                    defaultName=nameParts[0];
                    b.putString("default_name",defaultName);
                }
            }else
            {
                b.putString("default_name",defaultName);
            }
        }

        // Joins the types with commas and no spaces, so [pdf, txt] becomes "pdf,txt". An empty
        // list sends no allowed_types extra.
        if(allowedTypes.size()>0)
        {
            String allowedValue="";

            for(int x=0;x<allowedTypes.size();x++)
            {
                if(x>0)
                {
                    allowedValue+=",";
                }

                allowedValue+=allowedTypes.get(x);

            }

            b.putString("allowed_types",allowedValue);
        }

        if(themeColor!=null)
        {
            b.putString("theme_color",themeColor);
        }

        i.putExtras(b);
        a.startActivityForResult(i, 9411);

    }

    /**
     * Unlike the folder picker, this also sends the caller's package name as ret_package_name. A
     * null or empty type list leaves out allowed_types.
     */
    public static void launchFilePicker(Activity a,String themeColor,ArrayList<String> allowedTypes)
    {
        Intent i = new Intent();
        i.setComponent(new ComponentName(
                "com.bravimex.apps.filebrowser",
                "com.bravimex.apps.filebrowser.PickerDialog"));
        Bundle b=new Bundle();

        if(allowedTypes!=null)
        {
                if(allowedTypes.size()>0)
                {

                    String allowedValue="";

                    for(int x=0;x<allowedTypes.size();x++)
                    {
                        if(x>0)
                        {
                            allowedValue+=",";
                        }

                        allowedValue+=allowedTypes.get(x);

                    }

                    b.putString("allowed_types",allowedValue);
                }
        }

        b.putString("picker_method","file");
        b.putString("ret_package_name", a.getApplicationContext().getPackageName());

        if(themeColor!=null)
        {
            b.putString("theme_color",themeColor);
        }

        i.putExtras(b);
        a.startActivityForResult(i, 9413);

    }

    /**
     * marketId must not be null, because contentEquals is called on it. "2", "3" and "7" each pick
     * a store-specific URI, and any other id keeps the web page URL. The ids are distinct, so at
     * most one branch replaces the default.
     */
    public static void showHeliosNag(final Context context, String marketId, String appName, String featureName, final AnalyticsTracker tracker)
    {

        if(tracker!=null)
        {
            tracker.trackEvent("Helios Nag", "Download", "Presented", false);
        }

        String url = "http://market.vendor.example/helios-file-manager.html";

        if(marketId.contentEquals("2"))
        {
            url="market://details?id=com.bravimex.apps.filebrowser";
        }



        if(marketId.contentEquals("3"))
        {
            url="amzn://app/android?p=com.bravimex.apps.filebrowser";
        }

        if(marketId.contentEquals("7"))
        {
            url="sam://details?id=com.bravimex.apps.filebrowser";
        }


        androidx.appcompat.app.AlertDialog.Builder heliosDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        heliosDialog.setTitle("Helios File Manager");
        heliosDialog.setCancelable(true);
        final String finalURL=url;
        heliosDialog.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(finalURL));
                context.startActivity(i);
                if(tracker!=null)
                {
                    tracker.trackEvent("Helios Nag", "Download", "Accepted", false);
                }
            }
        });
        heliosDialog.setNegativeButton("Not now.", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(tracker!=null)
                {
                    tracker.trackEvent("Helios Nag", "Download", "Rejected", false);
                }
            }
        });
        // Because the dialog is cancelable, back or an outside tap ends up here and is recorded as
        // "Rejected", the same as the negative button.
        heliosDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if(tracker!=null)
                {
                    tracker.trackEvent("Helios Nag", "Download", "Rejected", false);
                }
            }
        });

        heliosDialog.setMessage("The "+featureName+" feature in "+appName+" requires functionality from the free Helios File Manager app.  Do you want to get Helios to upgrade the capabilities of "+appName+"?");
        heliosDialog.create().show();
    }

    /**
     * A null context yields false. Only whether the package exists matters; the GET_ACTIVITIES
     * data is not read. NameNotFoundException maps to false.
     */
    public static boolean isHeliosInstalled(Context context)
    {
        boolean returnValue=false;

        if(context==null)
        {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo("com.bravimex.apps.filebrowser", PackageManager.GET_ACTIVITIES);
            returnValue=true;
        } catch (PackageManager.NameNotFoundException e) {
            returnValue=false;
        }

        return returnValue;
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the set that
     * startActivity considers for an implicit intent. The context must be non-null here.
     */
    public static boolean canHandleIntent(Context context, Intent intent){
        PackageManager pm=context.getPackageManager();
        List<ResolveInfo> appList;

        appList =pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if(appList.size()>0) {
            return true;
        }

        return false;
    }
}
