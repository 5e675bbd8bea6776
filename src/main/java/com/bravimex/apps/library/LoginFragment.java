/*
 * Shows a sign-in dialog for an account on the vendor's server and hands successful logins to a
 * listener. newInstance packs the settings into the fragment arguments, and onCreateView reads
 * them back, wires the buttons and, when preset credentials are given, starts an automatic
 * sign-in. signIn checks the fields, encodes the credentials and passes a form to LoginTask, which
 * posts it off the UI thread and, back on it, either calls the listener with the session values or
 * shows an error in the dialog. The dialog does not close itself on success.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginFragment extends DialogFragment {
    /**
     * Both are read from the arguments in onCreateView and sent in every login form.
     */
    private String apeMarket;
    private String apiKey;
    private boolean tvMode;
    private Button signInButton;
    private EditText usernameField, passwordField;
    private ProgressBar progressBar;
    private TextView errorView;
    /**
     * Preset credentials from the arguments, or the values of the last attempt; these are what the
     * listener receives on success, and null means no preset.
     */
    private String savedUsername, savedPassword;
    /**
     * Without a listener a successful login only hides the progress bar.
     */
    private LoginListener loginListener = null;

    /**
     * A tv value of true drops the dialog frame and later switches the account hints to plain
     * text. A preUN or prePW of "0" or null means no automatic sign-in.
     */
    public static LoginFragment newInstance(
            String appName, String apeMarket, String apiKey, Boolean tv,
            String preUN, String prePW) {
        LoginFragment f = new LoginFragment();
        if (tv) {
            f.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Dialog);
        }
        Bundle args = new Bundle();
        args.putString("appName", appName);
        args.putString("apeMarket", apeMarket);
        args.putString("apiKey", apiKey);
        args.putBoolean("tv", tv);
        args.putString("preUN", preUN);
        args.putString("prePW", prePW);
        // Arguments survive fragment re-creation; the fields are filled from them in onCreateView.
        f.setArguments(args);
        return f;
    }

    /**
     * Works only after onCreateView has assigned errorView.
     */
    private void showError(String msg) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(msg);
    }

    /**
     * Has to run on the UI thread after the views exist, since it reads the text fields and
     * changes view visibility.
     */
    private void signIn() {
        // Hiding the keyboard is best effort; a failure is logged and sign-in continues.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow()
                            .getDecorView().getRootView().getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress replaces the button until the empty-field check or LoginTask's onPostExecute
        // restores it.
        progressBar.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        // Preset credentials are used while nothing is typed (the automatic sign-in). Typed values
        // replace both saved values together, so a blank or failed attempt can be corrected.
        if (savedUsername == null || savedPassword == null || username.length() > 0 || password.length() > 0) {
            savedUsername = username;
            savedPassword = password;
        }
        // Example: preset "ann"/"pw" with empty fields signs in as ann; typing only a username
        // replaces both values, so the password is empty and the toast appears.
        if (savedUsername.length() == 0 || savedPassword.length() == 0) {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Check your username or password!", Toast.LENGTH_SHORT)
                    .show();
            progressBar.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
            return;
        }
        try {
            // credentials are sent Base64-encoded
            String un_encoded = new String(Base64.encode(
                    savedUsername.getBytes("UTF-8"), Base64.NO_WRAP));
            String pw_encoded = new String(Base64.encode(
                    savedPassword.getBytes("UTF-8"), Base64.NO_WRAP));

            // Order and keys are what FormEncoder turns into the POST body. apiKey is sent twice,
            // under "apikey" and under "ak".
            List<Pair> data = new ArrayList<Pair>();
            data.add(new Pair("am", apeMarket));
            data.add(new Pair("apikey", apiKey));
            data.add(new Pair("returl", "app"));
            data.add(new Pair("ak", apiKey));
            data.add(new Pair("r", un_encoded));
            data.add(new Pair("x", pw_encoded));
            data.add(new Pair("f", "3"));

            // Each call starts a new task; the hidden button keeps the user from starting another
            // while one runs.
            new LoginTask("https://accounts.acme-soft.example/api.php")
                    .execute(data);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the form off the UI thread and reports through onPostExecute, which updates the
     * dialog's views.
     */
    private class LoginTask extends AsyncTask<List<Pair>, Void, String> {
        private String serverUrl;

        public LoginTask(String url) {
            this.serverUrl = url;
        }

        @Override
        protected String doInBackground(List<Pair>... params) {
            // "fail" stays the result after any exception; a response with no line gives null
            // instead, which gets a different message.
            String response = "fail";
            try {
                URL url = new URL(serverUrl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                // The 8000 ms limit applies to establishing the connection.
                conn.setConnectTimeout(8000);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // FormEncoder.encode turns the pair list into the body, which the writer sends as
                // UTF-8.
                writer.write(FormEncoder.encode(params[0]));
                writer.flush();
                writer.close();
                os.close();
                // getOutputStream has already opened the connection, so this call adds nothing.
                conn.connect();

                BufferedReader r = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                // Only the first response line is kept, so JSON spread over several lines would
                // fail to parse.
                response = r.readLine();
                r.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void onPostExecute(String result) {

            // Button and progress are restored for every outcome before the result is examined.
            progressBar.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);

            if (result == null) {
                showError("Unable to connect to the login server!  Check connection and try again.");
                return;
            }
            if (result.contentEquals("fail")) {
                showError("Error connecting to the login server!  Check connection and try again.");
                return;
            }

            try {
                JSONObject responseJson = new JSONObject(result);
                // getBoolean and getString throw when a key is missing, which ends in the
                // parse-error message below.
                boolean success = responseJson.getBoolean("success");

                if (success) { // login succeeded
                    String sida = responseJson.getString("sida");
                    String sidb = responseJson.getString("sidb");

                    if (loginListener != null) {
                        // Passes this fragment and the credentials that were actually sent; the
                        // last argument is null in this call.
                        loginListener.onLoginResult(LoginFragment.this, true,
                                sida, sidb, savedUsername, savedPassword, null);
                    }

                } else { // login failed; show the server's reason
                    // The server's reason text is shown as it arrives.
                    String reason = responseJson.getString("reason");
                    showError(reason);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError("Error parsing login data!  Please try again.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fields are set from the arguments first, then the views are wired; signIn depends on the
        // button, text fields, progress bar and error view assigned further down.
        View view = inflater.inflate(LayoutIds.ape_apps_login, container,
                false);
        getDialog().setTitle("Sign In");
        Bundle args = getArguments();
        apeMarket = args.getString("apeMarket");
        apiKey = args.getString("apiKey");
        tvMode = args.getBoolean("tv");
        savedUsername = args.getString("preUN");
        savedPassword = args.getString("prePW");
        // "0" in either preset clears both, so a half preset never starts the automatic sign-in.
        if (savedUsername != null) {
            if (savedUsername.contentEquals("0")) {
                savedUsername = null;
                savedPassword = null;
            }
        }
        if (savedPassword != null) {
            if (savedPassword.contentEquals("0")) {
                savedUsername = null;
                savedPassword = null;
            }
        }
        String signInText = "Sign in to " + args.get("appName")
                + " with your Acme Soft account.";
        TextView detailsText = view
                .findViewById(ResourceIds.tvSignInDetails);
        detailsText.setText(signInText);

        Button btnNewAccount = view
                .findViewById(ResourceIds.btnApeAppsLoginNewAccount);
        // These three buttons open fixed pages in a browser, outside the dialog.
        btnNewAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://accounts.acme-soft.example/register.php"));
                startActivity(browserIntent);
            }
        });
        Button btnWhatsThis = view
                .findViewById(ResourceIds.btnApeAppsLoginWhatsThis);
        btnWhatsThis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://accounts.acme-soft.example/about.php"));
                startActivity(browserIntent);
            }
        });
        ImageView apeAppsLogo = view
                .findViewById(ResourceIds.tvApeAppsLogoOnLogin); // the logo
        // doubles as
        // a button
        apeAppsLogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.acme-soft.example"));
                startActivity(browserIntent);
            }
        });
        // tv mode? change messages!
        if (tvMode) {
            // On TV the registration and about buttons are hidden and a written hint takes their
            // place.
            TextView tvQuestion = view
                    .findViewById(ResourceIds.tbNoAccountQuestion);
            tvQuestion.setText("No account?  Create one at\naccounts.acme-soft.example");
            btnWhatsThis.setVisibility(View.GONE);
            btnNewAccount.setVisibility(View.GONE);
        }
        signInButton = view
                .findViewById(ResourceIds.btnApeAppsLoginSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click handlers already run on the UI thread, so runOnUiThread calls signIn
                // straight away.
                getActivity().runOnUiThread(
                        new Runnable() {
                            public void run() {
                                signIn();
                            }
                        });
            }
        });
        usernameField = view
                .findViewById(ResourceIds.etApeAppsLoginUsername);
        passwordField = view
                .findViewById(ResourceIds.etApeAppsLoginPassword);
        progressBar = view
                .findViewById(ResourceIds.pbLoadingProgress);
        errorView = view.findViewById(ResourceIds.tvErrorMessage);
        // Both start hidden; signIn and showError reveal them.
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // Auto sign-in starts 200 ms after the view is created, once the views above are assigned.
        // The timer thread posts back to the UI thread, unless the fragment has been detached by
        // then, and ends after its one task.
        if (savedUsername != null && savedPassword != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    signIn();
                                }
                            });
                }
            }, 200);
        }
        return view;
    }

    /**
     * Implemented by the host to receive sign-in results; the call shown here is made only on
     * success.
     */
    public interface LoginListener {

        public void onLoginResult(
                DialogFragment fragment, boolean success, String sida, String sidb,
                String username, String password, String extra);

    }

    /**
     * Replaces any earlier listener; with null, results are not delivered.
     */
    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

}
