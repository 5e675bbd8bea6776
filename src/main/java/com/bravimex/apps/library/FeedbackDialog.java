/*
 * A dialog fragment that collects free-text feedback and posts it as a form, together with app and
 * device details, to a fixed HTTPS endpoint. newInstance stores the market, platform, id and TV
 * flag in the arguments bundle and picks a light or dark theme. onCreateView reads those values
 * back into fields, wires the two buttons and colours the views. Submitting builds name/value
 * pairs and hands them to an AsyncTask, which writes the request off the main thread and then,
 * back on the main thread, shows a thank-you toast and dismisses the dialog. The fields and views
 * are filled in onCreateView, so setInfoText and sendFeedback only have something to work on after
 * that call.
 */
package com.bravimex.apps.library;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FeedbackDialog extends DialogFragment {

    private Button cancelButton;
    private Button submitButton;
    private EditText contentInput;
    private TextView infoText;

    private String apeMarket;
    private String platform;
    private String apeId;
    private String deviceModel;

    private boolean isTv;

    /**
     * Optional callback; when it is null nothing is notified. It is invoked from onViewCreated, so
     * it fires once the dialog's view has been built.
     */
    private FeedbackDialogListener dismissListener=null;

    /**
     * tvMode is a boxed Boolean and is unboxed by the if below, so passing null throws a
     * NullPointerException. True selects the dark device-default dialog theme; false or absent
     * selects the light one.
     */
    public static FeedbackDialog newInstance(String apeMarket, String platform, String apeId, Boolean tvMode)
    {
        FeedbackDialog dialog = new FeedbackDialog();

        int style = android.R.style.Theme_DeviceDefault_Light_Dialog;
        if(tvMode)
        {
            style=android.R.style.Theme_DeviceDefault_Dialog;
        }

        // The values go into the arguments bundle rather than fields because the system can
        // recreate the fragment from its arguments. onCreateView reads them back under the same
        // keys.
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME,style);

        Bundle args = new Bundle();
        args.putString("platform",platform);
        args.putString("apeMarket",apeMarket);
        args.putBoolean("tv",tvMode);
        args.putString("ape",apeId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.feedback_dialog, container, false);

        getDialog().setTitle("Send Feedback");

        // Retrieve data from args
        Bundle b = getArguments();
        this.apeMarket = b.getString("apeMarket");
        this.platform = b.getString("platform");
        this.isTv = b.getBoolean("tv");
        this.apeId=b.getString("ape");

        // A null, empty or whitespace-only id such as "  " is replaced by "Unknown", so the "ape"
        // form field is never blank.
        if(apeId==null || apeId.trim().length()==0)
        {
            this.apeId="Unknown";
        }

        // The device model is read here and sent as the "d" field on submit.
        this.deviceModel=android.os.Build.MODEL;

        this.cancelButton = v.findViewById(ResourceIds.btnFeedbackCancel);
        this.infoText = v.findViewById(ResourceIds.tvFeedbackInfo);
        this.submitButton = v.findViewById(ResourceIds.btnFeedbackSubmit);
        this.contentInput = v.findViewById(ResourceIds.etFeedbackContent);
        TextView tvFeedbackTitle = v.findViewById(ResourceIds.tvFeedbackTitle);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }

        });

        // textColor is only applied to the title view; the info text and input are coloured
        // directly in each branch.
        int textColor;
        ScrollView backgroundHolder = v.findViewById(ResourceIds.feedbackBackgroundHolder);

        // The TV branch pairs a dark grey background with white text to match the dark theme
        // chosen in newInstance; otherwise the dialog uses white with black text.
        if(isTv)
        {
            backgroundHolder.setBackgroundColor(Color.parseColor("#222222"));
            this.infoText.setTextColor(Color.parseColor("#ffffff"));
            this.contentInput.setTextColor(Color.parseColor("#ffffff"));
            textColor = Color.parseColor("#ffffff");

        }else
        {
            backgroundHolder.setBackgroundColor(Color.parseColor("#ffffff"));
            this.infoText.setTextColor(Color.parseColor("#000000"));
            this.contentInput.setTextColor(Color.parseColor("#000000"));
            textColor = Color.parseColor("#000000");
        }

        tvFeedbackTitle.setTextColor(textColor);

        return v;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        // This runs as soon as the view exists, not when the dialog closes.
        if(this.dismissListener!=null)
        {
            this.dismissListener.onFinished();
        }
    }

    public void setDismissListener(FeedbackDialogListener l) {
        this.dismissListener = l;
    }

    /**
     * The text is shown only when it is non-blank and infoText is already bound. A call made
     * before onCreateView has nothing to write to, and the text is dropped rather than stored for
     * later.
     */
    public void setInfoText(String t)
    {
        if(t!=null)
        {
            if(t.trim().length()!=0)
            {
                if(infoText!=null)
                {
                    infoText.setText(t);
                }
            }
        }
    }

    public interface FeedbackDialogListener
    {
        public void onFinished();
    }

    /**
     * Reads the app version, falling back to "0" if the package lookup throws. Blank or
     * whitespace-only input sends nothing and leaves the dialog open. Otherwise a FeedbackTask is
     * started, and that task dismisses the dialog when it completes.
     */
    private void sendFeedback()
    {
        String versionName = "0";

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String contentValue = this.contentInput.getText().toString();

        if(contentValue.trim().length()>0)
        {
            try
            {
                // Each key becomes a form field name, encoded by FormEncoder: a market, p
                // platform, c content, v version, d device model, plus ape.
                List<Pair> list = new ArrayList<Pair>();
                list.add(new Pair("a",this.apeMarket));
                list.add(new Pair("p",this.platform));
                list.add(new Pair("c",contentValue));
                list.add(new Pair("v", versionName));
                list.add(new Pair("d", this.deviceModel));
                list.add(new Pair("ape",this.apeId));
                // The task is started and not kept. The dialog stays on screen until the task's
                // onPostExecute dismisses it.
                new FeedbackTask("https://market.vendor.example/app_resources/feedback.php").execute(list);

            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    private class FeedbackTask extends AsyncTask<List<Pair>, Void, String> {

        private String url;

        public FeedbackTask(String feedbackUrl) {
            this.url = feedbackUrl;
        }

        /**
         * Only the first list in the varargs is used. The result is the first line of the response
         * body, or "fail" if any step throws.
         */
        protected String doInBackground(List<Pair>... i) {
            String returnCode = "fail";

            try {
                URL url = new URL(this.url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(8000); //set timeout to 8 seconds
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // Calling getOutputStream has already opened the connection, so the connect() call
                // that follows has no extra effect.
                writer.write(FormEncoder.encode(i[0]));

                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                // For an HTTP error status, getInputStream throws an IOException. The catch turns
                // that into "fail".
                BufferedReader bis=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                returnCode = bis.readLine();
                bis.close();
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                returnCode = "fail";
            }

            return returnCode;
        }

        protected void onPostExecute(String returnCode) {

            // The user may have left the screen meanwhile
            if (getContext() == null) {
                return;
            }
            // Thanks the user whatever the server answered
            Toast.makeText(getContext(), "Thank you for your feedback!", Toast.LENGTH_LONG).show();

            // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the host
            // has saved its state, for example when the app went to the background during the
            // request.
            dismissAllowingStateLoss();
        }
    }

}
