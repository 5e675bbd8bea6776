/*
 * Connects a JavaScript app running in a WebView to native Android features: audio, files, cloud
 * sync, dialogs, location, TCP sockets, printing, ads, ringtones and images. Page script calls the
 * @JavascriptInterface methods, which do the native work and answer by loading "javascript:" calls
 * through the owning WebAppActivity, usually posted to the UI thread. Results that arrive later
 * come through listeners, AsyncTasks, handleActivityResult and handlePermissionResult, so the
 * activity must forward those along with onResume, onPause and onDestroy. Many flows take two
 * steps and share fields between them: an import stores its text and name until getImport* reads
 * them, openFile fills openedFileContent before onOpenFileReady fires, and permission requests
 * park data in pending fields until the grant arrives. Request codes tie each started activity or
 * permission request to the branch that handles its answer.
 */
package com.bravimex.webapp.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.premium.PremiumHelper;
import com.bravimex.apps.library.AccountManager;
import com.bravimex.apps.library.AppPromotion;
import com.bravimex.apps.library.BannerAds;
import com.bravimex.apps.library.ColorPickerDialog;
import com.bravimex.apps.library.DialogV4;
import com.bravimex.apps.library.FanMail;
import com.bravimex.apps.library.HeliosHelper;
import com.bravimex.apps.library.InfoDialog;
import com.bravimex.apps.library.InterstitialHelper;
import com.bravimex.apps.library.NavbarFragment;
import com.bravimex.apps.library.NetworkUtil;
import com.bravimex.apps.library.PickerChild;
import com.bravimex.apps.library.PickerItem;
import com.bravimex.apps.library.ScannerDiscovery;
import com.bravimex.apps.library.TcpClient;
import com.bravimex.apps.library.TcpSocket;
import com.bravimex.apps.library.ThemeUtils;
import com.bravimex.guns.peacemaker.R;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Besides serving as the JavaScript bridge, this class is the TextToSpeech init listener: the
 * constructor hands this instance to TextToSpeech, and onInit then attaches the utterance
 * callbacks that report wacOnTtsDone to the page.
 */
public class WebAppInterface implements TextToSpeech.OnInitListener
{
    //General interface variables:
    private WebAppActivity activity;
    /**
     * Views that setTheme recolors with the background shade derived from the theme color;
     * setTheme accepts null here and then skips the recolor step.
     */
    private ArrayList<View> themedViews;
    /**
     * Base folder for every relative path the page passes to saveFile, openFile, deleteFile,
     * sendFile and getFileListing; an activity result with request code 9412 swaps it for the
     * folder picked as a new workspace.
     */
    private File appFolder;
    /**
     * Ad helpers passed in by the activity; setAdManagers can replace the banner and interstitial
     * helpers after construction.
     */
    private InterstitialHelper interstitialManager;
    private BannerAds bannerManager;
    private PremiumHelper premiumManager;
    /**
     * Account client used for login state, cloud save, cloud download and premium checks. It may
     * be null, so several getters below fetch it again from the activity and attach the navbar
     * listener when they do.
     */
    private AccountManager apeAppsClient;
    private AppPromotion appConfig;
    /**
     * Document the app was launched with; null when there was no launch URI or wrapping it threw,
     * and set back to null by clearOutLaunchFile.
     */
    private ImportedFile launchFile;

    //Audio playback:
    private MediaPlayer loopPlayer;
    /**
     * Single player used by playMidi; a new call replaces it and stopMidi releases it.
     */
    private MediaPlayer midiPlayer;
    /**
     * Cache for remote audio under appFolder/audio. A URL is stored under its last path segment,
     * so ".../sfx/boom.mp3" is cached as audio/boom.mp3, and any other URL ending in that same
     * name shares the file.
     */
    private File audioCacheDir;
    /**
     * Player pools keyed by asset name or URL. playClipPlayer restarts an idle player from the
     * pool and adds a new one only when every player is busy, so overlapping plays of one clip
     * each get their own player.
     */
    private Map<String, ArrayList<MediaPlayer>> clipPlayers = new HashMap<String, ArrayList<MediaPlayer>>();
    /**
     * One-shot players started by playAudio, at most one per name; releaseSoundPlayer removes an
     * entry when its sound completes or is stopped.
     */
    private Map<String, MediaPlayer> soundPlayers = new HashMap<String, MediaPlayer>();

    /**
     * Outgoing connections made by connectToTcpServer, keyed by socket id.
     */
    private Map<Integer, TcpClient> connectedSockets = new HashMap<Integer, TcpClient>();
    /**
     * Listening sockets made by createTcpSocket. Both socket maps draw ids from the one
     * socketCount counter, so an id is found in only one of them.
     */
    private Map<Integer, TcpSocket> createdSockets = new HashMap<Integer, TcpSocket>();

    //Movement sensor events:
    private float lastAccelX = 0;
    private float lastAccelY = 0;
    private float lastAccelZ = 0;
    /**
     * Scaled movement score that must be exceeded to fire the shake callback; it stays 3 until
     * setSensorActivation replaces it.
     */
    private int shakeThreshold = 3;
    /**
     * Gate for the shake callback, switched by setSensorActivation; readings are tracked whether
     * or not it is set.
     */
    private boolean sensorEnabled = false;
    private SensorManager sensorManager;
    /**
     * Decided once in the constructor, from whether any installed app answers an ACTION_EDIT
     * intent for images.
     */
    private boolean supportsPhotoEditor = false;
    /**
     * Last socket id handed out. It only grows, so the first socket created gets id 1 and ids are
     * never reused.
     */
    private int socketCount = 0;
    /**
     * Torch state as last set by setFlash, and what isFlashOn reports.
     */
    private boolean flashOn = false;
    /**
     * Attached to the navbar fragment by attachNavbarListener. On each login change it syncs
     * appFolder when logged in, then tells the page through wacApeAppsLoginStatusChange.
     */
    private NavbarFragment.LoginStateListener navbarListener = new NavbarFragment.LoginStateListener()
    {
        @Override public void onLoginStateChanged(boolean loggedIn)
        {
            // Kept as the text true or false because it is spliced into the JavaScript call as a
            // bare boolean literal.
            final String loginStatus;
            if (loggedIn){
                Log.d("Cloud Sync", "SYNC CLOUD!!!");
                apeAppsClient.syncFolder(appFolder);
                loginStatus = "true";
            }else{
                Log.d("Cloud Sync", "NOT LOGGED IN!!!");
                loginStatus = "false";
            }

            activity.runOnUiThread(new Runnable(){
                public void run(){
                    // The page call is posted to the UI thread, since the login callback may
                    // arrive on another thread and loadPage drives the WebView.
                    activity.loadPage("javascript:wacApeAppsLoginStatusChange(" + loginStatus + ");");
                    // The premium check runs after the page has been told, so a login that carries
                    // premium also finalizes premium in the activity.
                    if (apeAppsClient != null && apeAppsClient.isPremium()){
                        activity.finalizePremium();
                    }
                }
            });
        }//end onLoginStateChanged()
    };//end navbarListener

    /**
     * Set by onPause when it paused a looping player and cleared by onResume after restarting it;
     * midiResumeNeeded pairs with the MIDI player in the same way.
     */
    private boolean loopResumeNeeded = false;
    private boolean midiResumeNeeded = false;
    /**
     * Listens for call state from the constructor until onDestroy detaches it with LISTEN_NONE.
     */
    PhoneStateListener phoneListener = new PhoneStateListener(){
        @Override public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //RINGING - pause main loop:
                stopLoop();
                stopMidi();
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Registered for the accelerometer in the constructor and unregistered in onDestroy; it turns
     * raw readings into a coarse shake signal for the page.
     */
    private final SensorEventListener sensorListener = new SensorEventListener()
    {
        @Override public void onSensorChanged(SensorEvent event)
        {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Takes one standard gravity off the z reading when its size exceeds it, so a device
            // lying flat does not count gravity as motion; z = 12.0 becomes about 2.19, while z =
            // 5.0 stays as it is. The x and y readings are used unchanged.
            if (z > SensorManager.GRAVITY_EARTH){
                z -= SensorManager.GRAVITY_EARTH;
            }
            if (z < -SensorManager.GRAVITY_EARTH){
                z += SensorManager.GRAVITY_EARTH;
            }

            float diffX = Math.abs(lastAccelX - x);
            float diffY = Math.abs(lastAccelY - y);
            float diffZ = Math.abs(lastAccelZ - z);
            // The movement score is the summed absolute change, rounded, then scaled by one tenth
            // and rounded again. Changes of 20, 10 and 5 give 35, then 3.5, then 4, which beats
            // the default threshold 3; a sum of 34 gives 3.4 and then 3, which does not.
            float delta = Math.round(diffX + diffY + diffZ);
            delta = Math.round(delta * .1);

            lastAccelX = x;
            lastAccelY = y;
            lastAccelZ = z;

            // The early return comes after the last values are stored, so the lastAccel fields
            // keep following the device while the page has shake detection off.
            if (!sensorEnabled){
                return;
            }
            // Each event whose score exceeds the threshold sends one callback, so a long shake can
            // fire sakeEventCallback several times in a row.
            if (delta > shakeThreshold){
                activity.runOnUiThread(new Runnable(){
                    public void run(){
                        activity.loadPage("javascript:sakeEventCallback();");
                    }
                });
            }
        }//end onSensorChanged()

        // Accuracy changes have no effect on shake detection.
        @Override public void onAccuracyChanged(Sensor sensor, int i)
        {

        }
    };//end sensorListener

    /**
     * Image view of the toast being built; showToast fills this and toastImageUrl, and its nested
     * runnable reads both back to load the picture.
     */
    private ImageView toastImageView;
    private String toastImageUrl;
    /**
     * Text produced by openFile; the page reads it with getOpenedFile once onOpenFileReady fires.
     * Each openFile call resets it to "".
     */
    private String openedFileContent = null;
    /**
     * Name of the file openFile sent to the cloud; openCloudFile uses it for the local save-time
     * key and for the local fallback load.
     */
    private String openFileName = null;
    /**
     * Cloud copy held while the local file is tried first; loadLocalFile uses it only when the
     * local read gives nothing. openFile resets it on every call.
     */
    private String pendingFileContent = null;
    /**
     * Set by saveScreenFromData and read, then cleared, by ImageSaveTask after it writes the
     * picture.
     */
    private boolean shareAfterSaveFlag = false;
    /**
     * Image data URL held while storage permission is requested with code 151;
     * handlePermissionResult saves it on grant.
     */
    private String pendingSaveData;
    /**
     * Image data URL held while storage permission is requested with code 156;
     * handlePermissionResult starts the edit on grant.
     */
    private String pendingEditData;
    /**
     * Last value reported by the DialogV4 slider; reset to 0 when a dialog opens and passed along
     * with wacChoice1 or wacChoice2.
     */
    private int sliderValue = 0;
    /**
     * Non-null while a DialogV4 is open; showDialogV4 ignores new requests until the result
     * listener sets it back to null.
     */
    private DialogV4 dialogSlider = null;
    /**
     * The open input box; its editor-action listener dismisses it when the keyboard submits.
     */
    private AlertDialog inputDialog;
    /**
     * Text field of the current input box, kept in a field so the button and key listeners can
     * read it and hide the keyboard.
     */
    private EditText inputEditText;
    /**
     * HTML handed to printDocument, read by the UI-thread runnable that loads it into an offscreen
     * WebView.
     */
    private String printHtml;

    //Location updates:
    private boolean locationUpdatesOn = false;
    /**
     * Receives interval updates; each non-null fix goes to recieveIntervalLocationData as
     * latitude, longitude, altitude, bearing and speed, in that order.
     */
    private LocationCallback locationCallback = new LocationCallback()
    {
        @Override
        public void onLocationResult(LocationResult result)
        {
            // One result can hold several fixes; each one gets its own page call, oldest first as
            // the result lists them.
            for (Location location : result.getLocations())
            {
                if (location != null)
                {
                    final double latitude = location.getLatitude();
                    final double longitude = location.getLongitude();
                    final double altitude = location.getAltitude();
                    final double bearing = location.getBearing();
                    final double speed = location.getSpeed();
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.loadPage("javascript:recieveIntervalLocationData(" + latitude + "," + longitude + "," + altitude + "," + bearing
                                    + "," + speed + ");");
                        }
                    });
                }
            }
        }
    };
    /**
     * Created by ensureLocationClient on first use; each location entry point calls that before
     * touching it.
     */
    private FusedLocationProviderClient locationClient;

    //Native list output:
    private ArrayList<PickerItem> nativeListItems;
    /**
     * Most recently added list item, the target of addOverflowToLastListItem.
     */
    private PickerItem lastListItem;
    /**
     * Comma list of allowed extensions from the last importFile call; importFromUri puts the first
     * of them onto imported names that lack it.
     */
    private String importExtension;
    /**
     * Text of the latest import, already escaped for a single-quoted JavaScript literal. It,
     * importName and importBytes are what getImport* returns for ids of 0 or less, for unknown ids
     * and on errors.
     */
    private String importContent;
    private String importName;
    private byte[] importBytes;
    /**
     * URI of the last song picked with request code 157, looped through loopAudioFromUri.
     */
    private Uri pickedSongUri;
    /**
     * Counter for ImportedFile ids. It starts at 1, so every registered id is positive and ids of
     * 0 or less can stand for the latest import.
     */
    private int nextImportId = 1;
    /**
     * Current theme color as a "#RRGGBB" string; toasts, pickers and dialogs use it, and setTheme
     * replaces it.
     */
    private String themeColor = "#000000";
    /**
     * Name and asset path picked by setRingtone; saveRingtone reads them only after the storage
     * and write-settings permission steps finish.
     */
    private String ringtoneName;
    private String ringtoneAssetPath;
    /**
     * Every file registered by an import or a save-as in this session, searched by id; entries are
     * added and never removed here.
     */
    private ArrayList<ImportedFile> importFiles = null;
    /**
     * Whether the current rewarded video granted its reward; notifyRewardDone reports it and
     * resets it.
     */
    private boolean rewardEarned = false;
    /**
     * True once a rewarded video has loaded, reset after each video closes until the next one
     * loads.
     */
    private boolean rewardReady = false;

    /**
     * Updates the reward flags from the ad SDK; only the close, load, reward and completion events
     * do anything.
     */
    private RewardedVideoAdListener rewardListener = new RewardedVideoAdListener()
    {
        @Override
        public void onRewardedVideoAdClosed()
        {
            // Closing always reports to the page, with rewardEarned telling whether the reward was
            // granted.
            notifyRewardDone();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {}

        @Override
        public void onRewardedVideoAdOpened() {}

        @Override
        public void onRewardedVideoAdLoaded()
        {
            // The page checks this through isRewardedReady before asking for a video.
            rewardReady = true;
        }

        @Override
        public void onRewarded(RewardItem reward)
        {
            rewardEarned = true;
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {}

        @Override
        public void onRewardedVideoStarted() {}

        @Override
        public void onRewardedVideoCompleted()
        {
            // Completing the video counts as earning the reward, just as onRewarded does.
            rewardEarned = true;
        }
    };

    /**
     * Null when the rewarded unit id is "0" or the activity is in TV mode; callers check for null
     * before using it.
     */
    private RewardedVideoAd rewardedAd;
    private TextToSpeech tts;
    private TelephonyManager telephonyManager;
    private Vibrator vibrator;
    /**
     * Low-latency pool for short clips, built for at most 12 simultaneous streams; released and
     * set to null in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * Names and pool sample ids of clips already loaded into soundPool; playSoundClip scans it in
     * order.
     */
    private ArrayList<SoundClip> loadedSounds;
    /**
     * Set on the first torch failure; once true, setFlash and isFlashSupported stop trying for the
     * life of this object.
     */
    private boolean flashUnsupported = false;
    private CameraManager cameraManager;
    /**
     * First id from the camera list, used for torch control.
     */
    private String cameraId;
    /**
     * JSON array text of the hosts found by the last scanLanForPorts, null until a scan finishes.
     */
    private String scannedPorts = null;
    /**
     * Discovery helper for raw printers and scan servers; created only when the
     * supports_launcher_resource_sharing resource is true, otherwise raw printing reports
     * unsupported.
     */
    private ScannerDiscovery printerManager;

    /**
     * Wires the interface to its activity and starts the long-lived services it needs: speech,
     * call monitoring, the sound pool, the accelerometer, rewarded video loading and, when
     * enabled, printer discovery. onDestroy stops the ones it can.
     */
    WebAppInterface(WebAppActivity a, ArrayList<View> tViews, File appFolder, Uri launchUri,
                    InterstitialHelper interstitialManager, PremiumHelper premiumManager, BannerAds bannerManager)
    {
        activity = a;
        themedViews = tViews;
        this.appFolder = appFolder;
        this.interstitialManager = interstitialManager;
        this.premiumManager = premiumManager;
        this.bannerManager = bannerManager;

        themeColor = "#000000";

        //START LAUNCH FILE:
        launchFile = null;
        // A launch URI that cannot be wrapped is logged and ignored, leaving launchFile null so
        // doesLaunchFileExist reports false.
        if (launchUri != null){
            try{
                launchFile = new ImportedFile(launchUri);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        //END LAUNCH FILE

        audioCacheDir = new File(this.appFolder.getPath() + "/audio");
        // mkdirs also creates appFolder when it is missing, so the cache exists before any
        // download targets it.
        if (!audioCacheDir.exists()){
            audioCacheDir.mkdirs();
        }

        //Figure out if we have image editing available:
        Intent intent = new Intent();
        // A probe intent only: it is never started, just checked for a handler.
        intent.setAction(Intent.ACTION_EDIT);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");

        boolean canEdit = HeliosHelper.canHandleIntent(a, intent);
        if (canEdit)
        {
            //This device supports photo editing!
            supportsPhotoEditor = true;
        }

        appConfig = ((WebAppApplication) a.getApplication()).getAppConfig();
        // Passing this makes onInit run once the engine is ready; the US locale is requested right
        // after construction.
        tts = new TextToSpeech(a, this);
        tts.setLanguage(Locale.US);

        telephonyManager = ((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
        // Only call-state changes are requested, which is all phoneListener handles.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
        // Game usage with sonification content suits the short effect sounds played from the pool.
        attributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
        attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);

        SoundPool.Builder poolBuilder = new SoundPool.Builder();
        poolBuilder.setMaxStreams(12);
        poolBuilder.setAudioAttributes(attributesBuilder.build());
        soundPool = poolBuilder.build();

        loadedSounds = new ArrayList<SoundClip>();

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        sensorManager = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // Normal delay is enough for the coarse shake score computed in sensorListener.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        //Rewarded Video:
        boolean doVideo = true;
        String rewardId = a.getString(R.string.admob_rewarded);
        // A unit id of "0" means no rewarded ads are set up; TV mode skips them too, and
        // rewardedAd then stays null.
        if (rewardId.contentEquals("0") || a.isTvMode()){
            doVideo = false;
        }
        if (doVideo){
            rewardedAd = MobileAds.getRewardedVideoAdInstance(a);
            rewardedAd.setRewardedVideoAdListener(rewardListener);
            rewardedAd.loadAd(rewardId, new AdRequest.Builder().build());
        }

        // This may give null; the account getters fetch it again later when needed.
        apeAppsClient = a.getAccountManager();
        attachNavbarListener();

        // Printer discovery starts only when this resource flag is set.
        if (activity.getResources().getBoolean(R.bool.supports_launcher_resource_sharing))
        {
            printerManager = new ScannerDiscovery(activity);
        }

    }//end constructor

    /**
     * Reads the whole stream line by line and ends each line with a newline, so "a\r\nb" comes
     * back as "a\nb\n" and an empty stream as "". It uses the platform default charset and closes
     * the reader, which closes the stream as well.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line).append('\n');
        }

        r.close();

        return total.toString();
    }

    /**
     * Reads a whole file as text, with the line handling of readStream.
     */
    private static String readFileToString(File sourceFile) throws IOException
    {
        FileInputStream inputStream = new FileInputStream(sourceFile);
        String ret = readStream(inputStream);
        inputStream.close();
        return ret;
    }

    /**
     * Escapes text for a single-quoted JavaScript string inside a javascript: URL. Backslashes are
     * doubled first so the later escapes are not doubled again; it's 5% becomes it\'s 5\x25, and
     * \x25 evaluates back to a percent sign. Null stays null.
     */
    static String escapeJsString(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("%", "\\x25");
    }

    /**
     * Joins bytes as signed decimals, so {1, -2, 127} becomes "1,-2,127" and an empty array "".
     * Java bytes are signed, so every value is between -128 and 127. The array must not be null.
     */
    private String bytesToString(byte[] bytes)
    {
        Log.d("WAC", "making string");
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(bytes[i]);
        }

        Log.d("WAC", "string made");

        return builder.toString();
    }

    /**
     * Called when we can confirm a save is complete.
     */
    private void notifySaveDone(final int id)
    {
        // JavascriptInterface methods run off the UI thread and cloud results come back through
        // callbacks, so the page call is posted to the UI thread; the id lets the page match the
        // save it started.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.loadPage("javascript:onSaveDone(" + id + ");");
            }
        });
    }

    /**
     * Finds the map key by identity rather than by name, since a completion callback only has the
     * player. A player not in the map is left untouched and no callback fires.
     */
    private void releaseSoundPlayer(MediaPlayer mp)
    {
        String soundName = null;
        for (String nxtName : soundPlayers.keySet())
        {
            if (soundPlayers.get(nxtName) == mp)
            {
                soundName = nxtName;
                // Reset before release; the entry itself is removed after the loop, so the map is
                // not changed while its keys are being walked.
                mp.reset();
                mp.release();
                break;
            }
        }

        if (soundName != null)
        {
            soundPlayers.remove(soundName);
            notifySoundDone(soundName);
        }
    }

    /**
     * Reads an imported document into the latest-import fields, registers content URIs by id, and
     * tells the page through notifyImportReady. It depends on importExtension having been set by
     * importFile.
     */
    private void importFromUri(Uri uri)
    {

        if (importFiles == null)
        {
            importFiles = new ArrayList<ImportedFile>();
        }

        String rawContent = "";
        String rawName = "";
        int rawId = 0;

        Log.d("Import File", uri.getPath());

        // Content URIs go through ImportedFile so they get an id and can be written later; other
        // schemes are read as plain paths and keep id 0.
        if (uri.getScheme().contentEquals("content"))
        {
            Log.d("Import File", "content");
            try
            {
                ImportedFile impFile = new ImportedFile(uri);
                rawContent = impFile.readText();
                // The document is read twice, once as text and once as bytes, so both
                // getImportContent and getImportContentBinary have data.
                importBytes = impFile.readBytes();
                rawName = impFile.getFileName();
                rawId = impFile.getImportId();

                importFiles.add(impFile);

            } catch (Exception ex)
            {
                if (ex.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "completeImport", ex.getMessage(), false);
                }
                ex.printStackTrace();
                // A failure ends the import before the page hears about it, so no
                // notifyImportReady is sent for it.
                showToast("Import Failed ex2", null, null);
                return;
            }

        }//end if content uri

        //ELSE, PLAIN FILE:
        else
        {
            Log.d("Import File", "file");
            try
            {
                rawContent = readFileToString(new File(uri.getPath()));
                rawName = new File(uri.getPath()).getName();
            } catch (Exception ex)
            {
                if (ex.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "completeImport B", ex.getMessage(), false);
                }
                showToast("Import Failed ex3", null, null);
                return;
            }
        }

        //The first of the allowed extensions, without its dot:
        String extension = importExtension.split(",")[0].trim().replace(".", "");
        // With importExtension ".txt, .csv" the extension is "txt": an empty name becomes
        // importfile.txt, notes becomes notes.txt, and notes.txt is kept. The check looks anywhere
        // in the name, so a.txt.bak is kept as well.
        if (rawName == null || rawName.trim().length() == 0)
        {
            rawName = "importfile." + extension;
        }

        if (rawName.contains("." + extension))
        {
            //already has our extension, leave name alone
        } else
        {
            //Doesn't have extension, we must fix that!
            rawName += "." + extension;
        }

        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled; the stored text is ready for a single-quoted JavaScript literal.
        rawContent = rawContent.replace("\\", "\\\\");
        rawContent = rawContent.replace("'", "\\'");

        importContent = rawContent;
        importName = rawName;

        // Zero for plain files, which makes the getImport* calls answer from the latest-import
        // fields.
        final int importId = rawId;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Uses runJavascript rather than loadPage; a failure here is shown as a toast.
                    activity.runJavascript("javascript:notifyImportReady(" + importId + ");");
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    showToast("Import Failed ex4", null, null);
                }
            }
        });
    }//end importFromUri

    /**
     * Hands a loaded WebView to the system print service under the job name "<app name> Document"
     * with default attributes.
     */
    private void printWebView(WebView print)
    {
        PrintManager pm = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter pa = print.createPrintDocumentAdapter();
        pm.print(activity.getString(R.string.app_name) + " Document", pa,
                new PrintAttributes.Builder().build());
    }

    /**
     * Chooses between the cloud copy and the local file by comparing the cloud time with the time
     * saveCloudFileTime stored after the last cloud save. Stored 1000 against cloud 2000 uses the
     * cloud text at once; equal or older cloud times load the local file and keep the cloud text
     * as its fallback. A failed response goes straight to the local load.
     */
    private void openCloudFile(AccountManager.CloudResponse file)
    {
        if (file.isSuccess())
        {
            long cloudTime = file.getTime();
            long localTime = 0;

            SharedPreferences sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // A missing key reads as 0, so a file never saved to the cloud from this device loses
            // to any successful cloud copy.
            localTime = sp.getLong("wac-save-time-" + openFileName + "-boosh", 0);
            String cloudContent = file.decodeContent();
            if (localTime < cloudTime)
            {
                //Cloud file is newer, use it:
                openedFileContent = cloudContent;

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.loadPage("javascript:onOpenFileReady();");
                    }
                });

                return;
            } else
            {
                //local file is newer, so check the local file first, but keep the cloud file
                //in case the local file doesn't exist or is empty.
                pendingFileContent = cloudContent;
            }
        }//end if we have cloud file data

        loadLocalFile(openFileName);
    }//end openCloudFile

    /**
     * Loads appFolder/filePath into openedFileContent and always ends by firing onOpenFileReady. A
     * missing file gives "", and a read error leaves the value openFile set, which is also "".
     */
    private void loadLocalFile(String filePath)
    {
        File file = new File(appFolder + "/" + filePath);
        if (!file.exists())
        {
            openedFileContent = "";
        } else
        {
            try
            {
                FileInputStream inputStream = new FileInputStream(file);
                openedFileContent = readStream(inputStream);
                inputStream.close();
            } catch (Exception ex)
            {
                if (ex.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "conductLocalFileLoad", ex.getMessage(), false);
                }
            }
        }

        // Empty local content falls back to the cloud copy parked by openCloudFile;
        // pendingFileContent is null unless that happened.
        if (openedFileContent == null || openedFileContent.contentEquals(""))
        {
            if (pendingFileContent != null)
            {
                openedFileContent = pendingFileContent;
            }
        }//end if we need the cloud copy


        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.loadPage("javascript:onOpenFileReady();");
            }
        });
    }//end loadLocalFile()

    /**
     * Hands text and a filename to the page's printContent function. Both must be non-null; single
     * quotes in them are escaped for the quoted arguments.
     */
    private void printContent(String printText, String filename)
    {
        final String useContent = printText;
        final String useFilename = filename;
        activity.runOnUiThread(new Runnable(){
            public void run(){
                //Call main Javascript print function:
                activity.loadPage("javascript:printContent('" + useContent.replace("'", "\\'") + "','" + useFilename.replace("'", "\\'") + "')");
            }
        });
    }

    /**
     * Opens the system document picker with request code 42. handleActivityResult sends the result
     * to importFromUri, once per file when a multiple selection comes back as clip data.
     */
    private void openDocumentPicker(String fileFilter, boolean allowMultiple)
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);

        //Offer only the allowed types, when each extension has a known type:
        ArrayList<String> mimeTypes = new ArrayList<String>();
        for (String extension : fileFilter.split(","))
        {
            mimeTypes.add(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.trim().replace(".", "")));
        }
        if (!mimeTypes.contains(null))
        {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        try
        {
            // A device with no document picker throws here; the failure is only logged and no
            // callback reaches the page.
            activity.startActivityForResult(intent, 42);
        } catch (Exception ex)
        {
            ex.printStackTrace();

        }
    }

    /**
     * Loads html5/app/<iconPath> from assets and scales it to the launcher icon size; null on any
     * failure lets createShortcut fall back to the app icon.
     */
    private Bitmap loadAssetIcon(String iconPath){
        AssetManager assetManager = activity.getAssets();
        try
        {
            InputStream istr = assetManager.open("html5/app/" + iconPath);
            if (istr == null){
                return null;
            }

            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            if (bitmap == null){
                return bitmap;
            }

            int setSize = (int) activity.getResources().getDimension(android.R.dimen.app_icon_size);
            // Scaled to a square of the platform app icon size, so images that are not square get
            // stretched.
            return Bitmap.createScaledBitmap(bitmap, setSize, setSize, true);
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "getAssetIcon", ex.getMessage(), false);
            }
            return null;
        }
    }

    /**
     * Searches the files registered this session by id, in order; null when none were registered
     * or no id matches.
     */
    private ImportedFile findImportFile(int importId)
    {
        if (importFiles == null)
        {
            return null;
        }

        for (ImportedFile impF : importFiles)
        {
            if (impF.getImportId() == importId)
            {
                return impF;
            }
        }

        return null;
    }

    /**
     * Registers the place the user picked for a save-as under a new import id and hands that id to
     * notifySaveAsDone, so the page can write content there later with saveImportFileData.
     */
    private void saveAsFromUri(Uri uri)
    {

        if (importFiles == null)
        {
            importFiles = new ArrayList<ImportedFile>();
        }

        final int importId;
        try
        {
            ImportedFile impFile = new ImportedFile(uri);
            importId = impFile.getImportId();
            importFiles.add(impFile);

        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "notifyExportDone", ex.getMessage(), false);
            }
            ex.printStackTrace();
            return;
        }

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    activity.runJavascript("javascript:notifySaveAsDone(" + importId + ");");
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    showToast("Import Failed ex4", null, null);
                }
            }
        });
    }//end saveAsFromUri

    /**
     * Records the server time of a successful cloud save under "wac-save-time-<name>-boosh", the
     * key openCloudFile compares against; a failed response leaves the old time.
     */
    private void saveCloudFileTime(AccountManager.CloudResponse file)
    {

        if (file.isSuccess())
        {
            long serverTime = file.getTime();
            Log.d("SAVED FILE", file.getFileName());
            SharedPreferences sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("wac-save-time-" + file.getFileName() + "-boosh", serverTime);
            edit.apply();
        }//end if we have file attributes
    }

    /**
     * Adds one more player to the pool for audioName and starts it once prepared. Assets load from
     * html5/app/audio/mp3/<name>.mp3; URLs play from the cache file when present, otherwise they
     * stream while DownloadTask fills the cache for next time.
     */
    private void createClipPlayer(String audioName, float volume)
    {
        if (!clipPlayers.containsKey(audioName))
        {
            // The list is created before the player is built, so an exception below leaves an
            // empty pool and the next playClipPlayer call simply builds again.
            clipPlayers.put(audioName, new ArrayList<MediaPlayer>());
        }

        MediaPlayer nxtPlayer = new MediaPlayer();
        try
        {
            Log.d("WAC", "New Player");
            String fileName = audioName + ".mp3";
            String assetPath = "html5/app/audio/mp3/" + fileName;

            if (audioName.startsWith("http")){
                // The substring keeps the slash: ".../boom.mp3" gives "/boom.mp3", which is
                // appended directly to the cache folder path.
                int start = audioName.lastIndexOf("/");
                String fName = audioName.substring(start);

                //Check local storage cache for file existence:
                File checkFile = new File(audioCacheDir.getPath() + fName);
                if (checkFile.exists()){
                    Log.d("WAC","setting source from local");
                    nxtPlayer.setDataSource(checkFile.getPath());
                }//end if we found local file

                else{
                    Log.d("WAC","setting source from server");
                    DownloadTask dlTask = new DownloadTask();
                    dlTask.execute(audioName, checkFile.getPath());
                    nxtPlayer.setDataSource(audioName);
                }//end if we need to download

            }//end if remote URL

            else{
                //Asset pack:
                AssetFileDescriptor afd = activity.getAssets().openFd(assetPath);
                // Offset and length are needed because an asset descriptor points into the app
                // package rather than at a separate file.
                nxtPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }//end if asset pack

            nxtPlayer.setVolume(volume, volume);
            nxtPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override public void onPrepared(MediaPlayer mediaPlayer)
                {
                    // Starting on prepare means that creating a clip player also plays it.
                    mediaPlayer.start();
                }
            });
            nxtPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override public void onCompletion(MediaPlayer mediaPlayer)
                {
                    // A finished player stays in the pool instead of being released, so
                    // playClipPlayer can rewind it and use it again.
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                    }//end if
                }//end onCompletion()
            });
            nxtPlayer.prepareAsync();
            // Only a player that got this far without an exception joins the pool.
            clipPlayers.get(audioName).add(nxtPlayer);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }//end createClipPlayer()

    /**
     * Copies the chosen asset into shared storage as <app name>/<name>.mp3, registers it with the
     * media store as ringtone, notification and alarm sound, and makes it the default for
     * ringtoneType. Below Android 10 the media store gets the file path; from Android 10 on the
     * bytes are written through the inserted URI.
     */
    private void saveRingtone(int ringtoneType)
    {
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + activity.getString(R.string.app_name) + File.separator + ringtoneName + ".mp3";

        File targetFile = new File(path);
        targetFile.getParentFile().mkdirs();
        byte[] buffer = new byte[0];
        try
        {
            InputStream iStream = activity.getAssets().open(ringtoneAssetPath);
            buffer = new byte[iStream.available()];
            iStream.read(buffer);
            iStream.close();

            FileOutputStream fileOutStream = new FileOutputStream(path);
            fileOutStream.write(buffer);
            fileOutStream.close();
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "saveRingtoneFile", ex.getMessage(), false);
            }
            //Without the sound there is nothing to set; before Android 10 the media store takes the file written here:
            if (buffer.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                showAlert(activity.getString(R.string.app_name) + " was unable to save the sound.");
                return;
            }
        }

        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // DATA names the file written above; it is removed again for Android 10 and later.
        values.put(MediaStore.MediaColumns.DATA, targetFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringtoneName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, targetFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, activity.getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            //From Android 10 on apps may not name the file path; the media store places the file:
            values.remove(MediaStore.MediaColumns.DATA);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + File.separator + activity.getString(R.string.app_name));
        }

        // The collection URI is derived from the target path, picking the internal or external
        // audio table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(targetFile.getAbsolutePath());
        Uri newUri = resolver.insert(uri, values);

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // From Android 10 on, the sound reaches storage only through this resolver stream.
                OutputStream outStream = resolver.openOutputStream(newUri);
                outStream.write(buffer);
                outStream.close();
            }

            // Needs the write-settings permission that checkWriteSettings obtained; a failure
            // lands in the catch, which tells the user to set the sound by hand.
            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneType, newUri);

            String msg = "Ringtone Set!";
            if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION)
            {
                msg = "Notification Set!";
            }
            showToast(msg, null, null);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            showAlert("Sound has been added to your notification library, but " + activity.getString(R.string.app_name) + " was unable to set it as the default sound.  You may have to change it manually in system settings.");
        }

    }

    /**
     * Starts an audio loop based on local path.
     *
     * @param audioPath - The asset name of the MP3 audio file, or a remote URL.
     */
    @JavascriptInterface
    public void loopAudio(String audioPath)
    {
        //Stop existing player objects:
        stopLoop();

        //Grant focus, and if focus is denied, get out now.
        activity.requestAudioFocus();
        // stopLoop has just given up audio focus, so the request has to come after it; asking
        // first would have the stop release the focus again.
        if (!activity.isAudioFocused()){
            return;
        }

        //Remote audio files use a different playback tool:
        if (audioPath.startsWith("http")){
            // Remote paths hand off to loopRemoteAudio, which uses the download cache.
            loopRemoteAudio(audioPath);
            return;
        }

        String filePath = audioPath + ".mp3";
        String assetPath = "html5/app/audio/mp3/" + filePath;

        Log.d("Loop Audio", assetPath);

        try
        {
            loopPlayer = new MediaPlayer();
            AssetFileDescriptor afd = activity.getAssets().openFd(assetPath);
            loopPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            loopPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override public void onPrepared(MediaPlayer mediaPlayer)
                {
                    mediaPlayer.start();
                    // Looping is switched on right after start; onPause checks this flag to decide
                    // whether to pause and later resume the player.
                    mediaPlayer.setLooping(true);
                }
            });
            loopPlayer.prepareAsync();

        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "loopAudio", ex.getMessage(), false);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Starts an audio loop based on a content URI.
     *
     * @param location - The URI of the audio file.
     */
    @JavascriptInterface
    public void loopAudioFromUri(Uri location)
    {
        // As in loopAudio, the old loop is stopped before focus is requested, since stopping gives
        // focus up.
        stopLoop();

        //Grant focus, and if focus is denied, get out now.
        activity.requestAudioFocus();
        if (!activity.isAudioFocused()){
            return;
        }

        if (location == null)
        {
            return;
        }

        try
        {
            // Null means the URI could not be opened for playback; loopPlayer then stays null and
            // nothing plays.
            loopPlayer = MediaPlayer.create(activity, location);
            if (loopPlayer == null)
            {
                return;
            }

            //create() returns an already prepared player:
            loopPlayer.start();
            loopPlayer.setLooping(true);
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "loopAudioFromUri", ex.getMessage(), false);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Loads a remote URL into the loop player, using the local cache when available.
     *
     * @param serverPath - The standard URL path to the audio file.
     */
    private void loopRemoteAudio(String serverPath){
        // ".../music/theme.mp3" gives fName "/theme.mp3", looked up as audioCacheDir +
        // "/theme.mp3". The first play streams from the server while DownloadTask writes that
        // file; later plays read the cached copy.
        int start = serverPath.lastIndexOf("/");
        String fName = serverPath.substring(start);

        //Check local storage cache for file existence:
        File checkFile = new File(audioCacheDir.getPath() + fName);
        if (checkFile.exists()){
            try
            {
                Log.d("Web App Core", "interface: looping from local!");
                loopPlayer = new MediaPlayer();
                loopPlayer.setDataSource(checkFile.getPath());
            } catch (Exception ex)
            {
                ex.printStackTrace();
                return;
            }
        }//end if we found local file

        else{
            //Otherwise, download the file to cache:
            DownloadTask dlTask = new DownloadTask();
            dlTask.execute(serverPath, checkFile.getPath());

            try
            {
                Log.d("Web App Core", "interface: looping from server!");
                loopPlayer = new MediaPlayer();
                loopPlayer.setDataSource(serverPath);

            } catch (Exception ex)
            {
                if (ex.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "loopRemoteAudio", ex.getMessage(), false);
                }
                return;
            }
        }//end if we need to download

        // Both branches share this setup; prepareAsync keeps network buffering off the calling
        // thread, and looping starts once playback begins.
        loopPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override public void onPrepared(MediaPlayer mediaPlayer)
            {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        loopPlayer.prepareAsync();
    }//end loopRemoteAudio()

    /**
     * Used to play an audio file remotely and add to the clip player collection.
     *
     * @param serverPath - The link to the MP3 file.
     * @param volume     - A float volume between 0.0 and 1.0.
     */
    private void playRemoteSoundClip(String serverPath, float volume){
        // Plays a URL clip. The clip name is the last path segment without its slash, the same
        // name playSoundClip derives, so its later lookups in loadedSounds find this entry.
        int start = serverPath.lastIndexOf("/");
        String fName = serverPath.substring(start);

        String clipName = fName.replace("/", "");

        //Check local storage cache for file existence:
        File checkFile = new File(audioCacheDir.getPath() + fName);
        if (checkFile.exists()){
            try
            {
                // soundPool.load is asynchronous, so this first play goes through the clip player
                // pool; later playSoundClip calls play the pool sample.
                int soundId = soundPool.load(checkFile.getPath(), 99);

                SoundClip clip = new SoundClip();
                clip.clipName = clipName;
                clip.soundId = soundId;

                loadedSounds.add(clip);
                // The clip player gets the full URL, and its own cache check finds the same local
                // file.
                playClipPlayer(serverPath, volume);

            } catch (Exception ex)
            {
                if (ex.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "playRemoteSoundClip", ex.getMessage(), false);
                }
                return;
            }
        }//end if we found local file

        else{
            //Otherwise, download the file to cache:
            DownloadTask dlTask = new DownloadTask();
            // Not cached yet: download for later and stream now through a throwaway player.
            // Nothing joins loadedSounds, so the next call checks the cache again.
            dlTask.execute(serverPath, checkFile.getPath());

            try
            {
                MediaPlayer nxtPlayer = new MediaPlayer();
                nxtPlayer.setDataSource(serverPath);
                nxtPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        mediaPlayer.start();
                    }
                });
                nxtPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override public void onCompletion(MediaPlayer mediaPlayer)
                    {
                        // This throwaway player is released on completion, since nothing else
                        // holds a reference to it.
                        mediaPlayer.release();
                    }//end onCompletion()
                });
                nxtPlayer.prepareAsync();

            } catch (Exception ex)
            {
                if (ex.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "playRemoteSoundClip B", ex.getMessage(), false);
                }
            }
        }//end if we need to download

    }//end playRemoteSoundClip();

    /**
     * Reports the end of a playAudio sound to wacSoundInstanceDone with the name the page used for
     * it.
     */
    private void notifySoundDone(final String soundName){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                activity.loadPage("javascript:wacSoundInstanceDone('" + soundName + "');");
            }//end run()
        });
    }//end notifySoundDone();

    /**
     * Asks whether the sound becomes the ringtone or the notification sound; each button runs
     * saveRingtone with its type, and dismissing the dialog saves nothing.
     */
    private void showRingtoneDialog()
    {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage("Do you want to set the sound as a Ringtone or Notification?");
        b.setTitle(ringtoneName);
        b.setPositiveButton("Ringtone", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveRingtone(RingtoneManager.TYPE_RINGTONE);
                    }
                });
                dialog.dismiss();
            }
        });
        b.setNegativeButton("Notification", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveRingtone(RingtoneManager.TYPE_NOTIFICATION);
                    }
                });
                dialog.dismiss();
            }
        });

        Dialog dialog = b.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }//end showRingtoneDialog

    /**
     * From Android 6 on, setting a default sound needs the write-settings permission; when it is
     * missing, the system screen opens with request code 152 and handleActivityResult checks again
     * on return.
     */
    private void checkWriteSettings()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity))
        {
            chooseRingtone();
        }
        else
        {
            //Ask the user to allow changing system settings, result comes back with code 152:
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 152);
        }
    }//end checkWriteSettings()

    /**
     * Builds the fused location client on first use; every location path calls this before using
     * locationClient.
     */
    private void ensureLocationClient()
    {
        if (locationClient == null)
        {
            locationClient = LocationServices.getFusedLocationProviderClient(activity);
        }
    }

    /**
     * Sends the last known fix to recieveLocationData, or calls tryLocationOneMoreTime when the
     * system has no fix yet. A missing permission throws SecurityException, which is only tracked.
     */
    private void grabLastLocation()
    {
        try
        {
            // Passing the activity ties the success listener to its lifecycle, so it is dropped
            // when the activity stops.
            locationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>()
            {
                @Override
                public void onSuccess(Location location)
                {
                    if (location != null)
                    {
                        final double latitude = location.getLatitude();
                        final double longitude = location.getLongitude();
                        final double altitude = location.getAltitude();
                        final double bearing = location.getBearing();
                        final double speed = location.getSpeed();
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.loadPage("javascript:recieveLocationData(" + latitude + "," + longitude + "," + altitude + "," + bearing + ","
                                        + speed + ");");
                            }
                        });
                    }
                    else
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.loadPage("javascript:tryLocationOneMoreTime();");
                            }
                        });
                    }
                }
            });
        } catch (SecurityException ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "grabLastLocation", ex.getMessage(), false);
            }
        }
    }//end grabLastLocation()

    /**
     * Tells the page that the camera permission requested with code 155 was granted.
     */
    private void notifyCameraPermission()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.loadPage("javascript:gotCameraPermission();");
            }
        });
    }

    /**
     * A device whose phone type is anything but NONE, or whose telephony service was unavailable,
     * gets the choice dialog; a device with phone type NONE gets the notification sound set
     * directly.
     */
    private void chooseRingtone()
    {
        //Devices without phone support can only use notification sounds:
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
        {
            showRingtoneDialog();
        }
        else
        {
            saveRingtone(RingtoneManager.TYPE_NOTIFICATION);
        }
    }//end chooseRingtone()

    /**
     * Runs when a rewarded video closes: reports wacRewardDone with the earned flag, resets both
     * flags, and loads the next video unless the unit id is "0".
     */
    private void notifyRewardDone()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (rewardEarned)
                {
                    activity.loadPage("javascript:wacRewardDone(true);");
                }
                else
                {
                    activity.loadPage("javascript:wacRewardDone(false);");
                }
                rewardEarned = false;
                rewardReady = false;

                //Load the next video:
                String rewardId = activity.getString(R.string.admob_rewarded);
                if (!rewardId.contentEquals("0"))
                {
                    rewardedAd.loadAd(rewardId, new AdRequest.Builder().build());
                }
            }
        });
    }//end notifyRewardDone()

    /**
     * Hooks navbarListener into the navbar fragment when one exists; called again whenever the
     * account client is fetched late.
     */
    private void attachNavbarListener()
    {
        if (activity.getNavbarFragment() != null)
        {
            activity.getNavbarFragment().setLoginListener(navbarListener);
        }
    }

    /**
     * Requests high-accuracy updates once a second, handled by locationCallback. The flag is set
     * first, so a request that throws for lack of permission is still tried again on the next
     * onResume.
     */
    private void startLocationListening()
    {
        try
        {
            locationUpdatesOn = true;
            LocationRequest request = new LocationRequest();
            request.setInterval(1000L);
            request.setFastestInterval(1000L);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationClient.requestLocationUpdates(request, locationCallback, null);
        } catch (SecurityException ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "startLocationListening", ex.getMessage(), false);
            }
        }
    }//end startLocationListening()

    /**
     * Releases every playAudio player and reports each one as done; the map is cleared after the
     * loop because removing entries while walking its keys would break the iteration.
     */
    private void stopAllSoundPlayers()
    {
        for (String soundName : soundPlayers.keySet())
        {
            soundPlayers.get(soundName).reset();
            soundPlayers.get(soundName).release();
            notifySoundDone(soundName);
        }
        soundPlayers.clear();
    }//end stopAllSoundPlayers()

    /**
     * Request code 140 sends the picker result, and the scan-server result codes 1336 and 1337, to
     * handleActivityResult.
     */
    public void launchImagePicker()
    { ImagePicker.showPicker(activity, printerManager, 140); }

    public void onStart()
    { }

    /**
     * Resumes ad handling, restarts the loop or MIDI player only when onPause paused it, and
     * registers location updates again when they were on.
     */
    public void onResume()
    {
        if (rewardedAd != null){
            rewardedAd.resume(activity);
        }
        if (loopPlayer != null)
        {
            if (loopResumeNeeded)
            {
                try
                {
                    loopPlayer.start();
                    loopPlayer.setLooping(true);
                } catch (Exception ex)
                {
                    if (ex.getMessage() != null)
                    {
                        trackEvent("Android WAC Error", "onResume", ex.getMessage(), false);
                    }
                }
            }//end if resume is needed

            // The flag is cleared even when restarting threw, so one failed resume is not tried
            // again.
            loopResumeNeeded = false;
        }//end if we have a loop player

        if (midiPlayer != null)
        {
            if (midiResumeNeeded)
            {
                try
                {
                    midiPlayer.start();
                } catch (Exception ex)
                {
                    if (ex.getMessage() != null)
                    {
                        trackEvent("Android WAC Error", "onResume B", ex.getMessage(), false);
                    }
                }
            }//end if resume is needed
            midiResumeNeeded = false;
        }//end if we have a midi player

        // Re-registers with the same callback that onPause removed.
        if (locationUpdatesOn){
            startLocationListening();
        }//end resume listening to location

    }//end onResume()

    /**
     * Pauses looping music and playing MIDI and marks them for onResume; TV mode also drops all
     * playAudio sounds, and location updates are removed while their flag stays set.
     */
    public void onPause()
    {
        if (rewardedAd != null){
            rewardedAd.pause(activity);
        }
        if (loopPlayer != null)
        {
            try
            {
                // Only a looping player is paused; loopAudio turns looping on right after start,
                // so a player still preparing is left alone.
                if (loopPlayer.isLooping())
                {
                    loopPlayer.pause();
                    loopResumeNeeded = true;
                }//end if looping


            } catch (Exception ex)
            {
                if (ex.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "onPause", ex.getMessage(), false);
                }
                //Drop the player when it is in an illegal state:
                loopPlayer = null;
            }

        }//end if we have a loop player

        if (midiPlayer != null)
        {
            // MIDI is paused whether it loops or just plays, since playMidi starts it without
            // looping.
            if (midiPlayer.isLooping())
            {
                midiPlayer.pause();
                midiResumeNeeded = true;
            }//end if looping


            else if (midiPlayer.isPlaying())
            {
                midiPlayer.pause();
                midiResumeNeeded = true;
            }//end if playing
        }//end if we have a midi player

        // On TV the one-shot sounds are released outright rather than paused.
        if (getIsTvDevice()){
            stopAllSoundPlayers();
        }//end if TV

        if (locationUpdatesOn){
            locationClient.removeLocationUpdates(locationCallback);
        }//end pause location updates

    }//end onPause()

    public void onStop()
    { }

    /**
     * Stops what the constructor started: ads, speech, the call listener, vibration, the
     * accelerometer, the loop and the sound pool. soundPool is set to null, so clip playback must
     * not be called afterwards.
     */
    public void onDestroy()
    {
        if (rewardedAd != null){
            rewardedAd.destroy(activity);
        }
        if (tts != null){
            tts.stop();
            tts.shutdown();
        }

        if (telephonyManager != null){
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

        if (vibrator != null){
            try{
                vibrator.cancel();
            }catch (Exception ex){
                if (ex.getMessage() != null){
                    trackEvent("Android WAC Error", "onDestroy", ex.getMessage(), false);
                }
            }
        }

        if (sensorManager != null){
            sensorManager.unregisterListener(sensorListener);
        }

        stopLoop();
        // Releasing the pool frees every loaded sample; the ids in loadedSounds no longer refer to
        // anything.
        soundPool.release();
        soundPool = null;
    }//end onDestroy()

    /**
     * Dispatches results of activities started by this class, matched by request code: 152 write
     * settings, 157 song picker, 9412 workspace folder, 9411 save-as, 9413 and 42 imports, 206
     * image editor, 140 image picker or scan server. Each block tests its own code, so at most one
     * of them acts.
     */
    public void handleActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (requestCode == 152){
                //Callback from the system settings permission screen, check if we may set ringtones now:
                if (Settings.System.canWrite(activity))
                {
                    chooseRingtone();
                }
            }//end if we need to send out to ringtone creator
        }//end if Android 6+

        if (requestCode == 157 && data != null && data.getData() != null){
            //Picked song is back:
            try{
                pickedSongUri = data.getData();
                String title = "";
                new File(pickedSongUri.getPath()).getName();
                // The song starts looping before its title is read, so playback does not wait on
                // the metadata lookup.
                loopAudioFromUri(pickedSongUri);

                //Checking for Metadata:
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(activity, data.getData());
                title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                mmr.release();

                // Backslashes and then quotes are escaped so the title fits the single-quoted
                // argument.
                final String useTitle = title == null ? null : title.replace("\\", "\\\\").replace("'", "\\'");

                activity.runOnUiThread(new Runnable(){
                    public void run(){
                        activity.loadPage("javascript:wacCustomSongPicked('" + useTitle + "');");
                    }//end run
                });

            }catch (Exception ex){
                ex.printStackTrace();
                if (ex.getMessage() != null){
                    trackEvent("Android WAC Error", "onActivityResult BX", ex.getMessage(), false);
                }
            }
        }//end if pick song back

        if (requestCode == 9412){
            final boolean flagSetWorkspace;
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                flagSetWorkspace = true;

                //Save it!
                SharedPreferences sharedPref = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                // All three stored paths point at the picked folder, with the cache in its
                // "/cache" subfolder, so later launches start there; appFolder changes right away
                // for this session.
                SharedPreferences.Editor ed = sharedPref.edit();
                ed.putString("custom_app_folder_location", treeUri.getPath());
                ed.putString("init_folder_path", treeUri.getPath());
                ed.putString("init_cache_path", treeUri.getPath() + "/cache");
                ed.apply();
                appFolder = new File(treeUri.getPath());
                if (!appFolder.exists()){
                    appFolder.mkdirs();
                }
            }
            else{
                flagSetWorkspace = false;
            }

            activity.runOnUiThread(new Runnable(){
                public void run(){
                    // The page gets true after a successful pick and false when the user backed
                    // out.
                    if (flagSetWorkspace) {
                        //Successfully set workspace - refresh:
                        activity.loadPage("javascript:workspaceChangeCallback(true);");
                        return;
                    }

                    //We either had an error or user canceled.
                    activity.loadPage("javascript:workspaceChangeCallback(false);");

                }//end run()
            });
        }//end if workspace move



        if (requestCode == 9411 && resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            data.getStringExtra(Intent.EXTRA_TEXT);
            // The picked save location becomes an import entry, so the page can write to it by id.
            saveAsFromUri(uri);
        }//end save as block


        if (requestCode == 9413 && resultCode == Activity.RESULT_OK)
        {
            // Request code 9413 takes a single picked file through importFromUri.
            importFromUri(data.getData());
        }//end import block

        if (requestCode == 42 && resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            if (uri != null)
            {
                // A single pick arrives as data.getData(); a multiple pick arrives as clip data
                // and each item is imported on its own, firing one notifyImportReady per file.
                importFromUri(uri);
            }
            else if (data.getClipData() != null)
            {
                //Several files were picked:
                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                {
                    importFromUri(data.getClipData().getItemAt(i).getUri());
                }
            }

        }

        if (requestCode == 206)
        {
            //editing done!
            if (data != null && data.getData() != null)
            {
                // ImageEditTask told the editor to write over this same tmp_edit.png, so the
                // result is read back from that file rather than from the returned URI.
                String path = Environment.getExternalStorageDirectory() + "/Pictures/" + activity.getString(R.string.app_name) + "/tmp_edit.png";

                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(path, o);

                if (bitmap != null)
                {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encoded as PNG at quality 100. Base64.DEFAULT adds line breaks, and
                    // URL-encoding turns them into %0A, along with "+" into %2B, "/" into %2F and
                    // "=" into %3D.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    try
                    {
                        final String webCommand = "wacEditedImageBack('data:image/png;base64," + URLEncoder.encode(encodedImage, "UTF-8") + "');";
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                activity.runJavascript(webCommand);
                            }
                        });

                    } catch (Exception ex)
                    {
                        if (ex.getMessage() != null)
                        {
                            trackEvent("Android WAC Error", "onActivityResult", ex.getMessage(), false);
                        }
                    }
                }
            }
        }


        if (requestCode == 140)
        {
            // Result code 1336 shows the scanning wait overlay; 1337 hides it and forwards what
            // the scan server sent.
            if (resultCode == 1336)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RelativeLayout rl = activity.findViewById(R.id.rlScanningWaitHolder);
                        rl.setVisibility(View.VISIBLE);
                    }
                });
            }//end if we are opening the scanning wait view
            else if (resultCode == 1337)
            {
                //close the scanning wait view:
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RelativeLayout rl = activity.findViewById(R.id.rlScanningWaitHolder);
                        rl.setVisibility(View.GONE);
                    }
                });

                try
                {
                    final String parseStr = data.getExtras().getString("data-from-server");
                    // The data-from-server extra is handed to wacImageBackParseFirst; the return
                    // after this block skips the bitmap branch.
                    final String webCommand = "wacImageBackParseFirst('" + parseStr + "');";
                    activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            activity.runJavascript(webCommand);
                        }
                    });

                } catch (Exception ex)
                {
                    if (ex.getMessage() != null)
                    {
                        trackEvent("Android WAC Error", "onActivityResult XX", ex.getMessage(), false);
                    }
                }

                return;

            }//end if we should parse from image server



            else
            {
                // Any other result code is a normal picker result; ImagePicker turns it into a
                // bitmap, which goes out like the edited image but to wacImageBack.
                Bitmap bitmap = ImagePicker.getImageFromResult(activity, resultCode, data);

                if (bitmap != null)
                {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    try
                    {
                        final String webCommand = "wacImageBack('data:image/png;base64," + URLEncoder.encode(encodedImage, "UTF-8") + "');";
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                activity.runJavascript(webCommand);
                            }
                        });

                    } catch (Exception ex)
                    {
                        if (ex.getMessage() != null)
                        {
                            trackEvent("Android WAC Error", "onActivityResult B", ex.getMessage(), false);
                        }
                    }
                } else
                {
                    showToast("Error capturing image, please try again", null, null);
                }
            }
        }//end if request code 140

    }//end handleActivityResult()

    /**
     * Handles runtime permission answers by request code; each branch acts only on a non-empty
     * grant of the first permission, so a denial or a cancelled request sends nothing to the page.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 151 resumes the image save parked in pendingSaveData by saveScreenFromData.
        if (requestCode == 151)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                //Got external storage permission - save!
                new ImageSaveTask().execute(pendingSaveData);
            }
        }//end if we are asking for external storage permission
        // 152 comes from setRingtone's storage request and continues to the write-settings check.
        if (requestCode == 152)
        {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                checkWriteSettings();
            }//end if success
        }//end if ringtone stuff


        // 153 and 154 come from getCurrentLocation and listenForLocation; both already created the
        // location client before asking.
        if (requestCode == 153)
        {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                grabLastLocation();
            }//end if success
        }//end if grab last location


        if (requestCode == 154)
        {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startLocationListening();
            }//end if success
        }//end if watch location

        // 155 comes from checkCameraPermission; 156 resumes the edit parked in pendingEditData by
        // editImageFromData.
        if (requestCode == 155)
        {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                notifyCameraPermission();
            }//end if success
        }//end if camera permission was granted

        if (requestCode == 156){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                //Edit the file!
                new ImageEditTask().execute(pendingEditData);
            }//end if success
        }//end if we wanted to edit image

    }//end handlePermissionResult

    /**
     * Wraps a document URI under a session-unique id. Every read and write reopens the URI through
     * the content resolver and closes it again, so no stream stays open between calls.
     */
    private class ImportedFile{
        private int importId = 0;
        private String fileName = null;
        private Uri uri = null;

        private ParcelFileDescriptor pFileDescriptor;

        public ImportedFile(Uri u)
        {
            uri = u;
            // Ids come from the shared nextImportId counter: 1, 2, 3 and so on in order of
            // creation.
            importId = nextImportId;
            nextImportId++;
            // The name is the text after the last "/" of the URI path; a path with no "/" is kept
            // whole, since lastIndexOf gives -1 and the substring starts at 0.
            fileName = u.getPath().substring(u.getPath().lastIndexOf("/") + 1);
        }

        public void writeText(String fileText) throws IOException
        {
            // Mode "w" opens the document for writing; the text is encoded with the platform
            // default charset.
            pFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(pFileDescriptor.getFileDescriptor());
            fileOutputStream.write(fileText.getBytes());
            fileOutputStream.close();
            pFileDescriptor.close();
        }

        public byte[] readBytes() throws IOException{
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int nRead;

            // Copies one byte per read call until -1 marks the end of the stream.
            while ((nRead = inputStream.read()) != -1) {
                byteBuffer.write(nRead);
            }
            inputStream.close();

            return byteBuffer.toByteArray();
        }

        public String readText() throws IOException{
            return readStream(activity.getContentResolver().openInputStream(uri));
        }
        public int getImportId(){
            return importId;
        }

        public String getFileName(){
            return fileName;
        }
    }//end imported class

    /**
     * Lets the activity swap in new ad helpers after construction.
     */
    public void setAdManagers(BannerAds bannerManager, InterstitialHelper interstitialManager)
    {
        this.interstitialManager = interstitialManager;
        this.bannerManager = bannerManager;
    }

    /**
     * Plays an audio clip from a pool of players so clips can run "on top" of other clips.
     *
     * @param audioPath - The asset name or remote URL of the audio file.
     * @param volume    - A Float volume between 0.0 and 1.0.
     */
    public void playClipPlayer(String audioPath, float volume)
    {
        // The first play of a name creates its pool, and creating a player already starts
        // playback.
        if (!clipPlayers.containsKey(audioPath))
        {
            createClipPlayer(audioPath, volume);
            return;
        }//end if player is missing

        ArrayList<MediaPlayer> players = clipPlayers.get(audioPath);
        for (MediaPlayer nxtPlayer : players)
        {
            // The first idle player is rewound and restarted at the new volume. Three quick calls
            // while each sound still plays leave three players in the pool; a fourth call after
            // they finish reuses the first.
            if (!nxtPlayer.isPlaying())
            {
                try
                {
                    nxtPlayer.seekTo(0);
                    nxtPlayer.setVolume(volume, volume);
                    nxtPlayer.start();
                    return;
                } catch (Exception ex)
                {
                    if (ex.getMessage() != null)
                    {
                        trackEvent("Android WAC Error", "playSoundClipMediaPlayer", ex.getMessage(), false);
                    }
                    // A player that fails to restart is skipped and the loop tries the next idle
                    // one.
                    ex.printStackTrace();

                }
            }//end if player is not playing
        }//end for all possible players

        //No idle player available, add a new one:
        createClipPlayer(audioPath, volume);

    }//end playClipPlayer()

    /**
     * Plays a short effect, preferring soundPool for low latency. The mediaplayer_audio_only
     * resource set to "1" routes every clip through the MediaPlayer pool instead.
     */
    @JavascriptInterface
    public void playSoundClip(String clipTag, float volume){
        if (activity.getString(R.string.mediaplayer_audio_only).contentEquals("1")){
            playClipPlayer(clipTag, volume);
            return;
        }

        String fileName = clipTag + ".mp3";
        String clipName;
        if (clipTag.startsWith("http")){
            // For URLs the name is the last path segment, ".../boom.mp3" giving "boom.mp3"; asset
            // clips keep their tag as the name.
            fileName = clipTag.substring(clipTag.lastIndexOf("/"));
            clipName = fileName.replace("/", "");
        }else{
            clipName = clipTag;
        }
        String assetPath = "html5/app/audio/mp3/" + fileName;

        for (SoundClip sClip : loadedSounds){
            if (sClip.clipName.contentEquals(clipName)){
                Log.d("Web App Core", "interface: playing sound effect!");
                // play returns 0 when no stream could be started; the clip then falls back to the
                // MediaPlayer pool, so the sound is still heard.
                int streamId = soundPool.play(sClip.soundId, volume, volume, 99, 0, 1.0f);
                if (streamId == 0){
                    //Stream not available, play via MediaPlayer:
                    playClipPlayer(clipTag, volume);
                }//end if we should play via mediaplayer
                return;
            }//end if we found sound
        }//end if we're looking for loaded clip

        //If we're still here, we did not find a pre-loaded sound!
        if (clipTag.startsWith("http")){
            // URL clips not yet in the pool take the download-and-cache path.
            playRemoteSoundClip(clipTag, volume);
            return;
        }//end if we are doing remote instead

        try
        {
            AssetFileDescriptor afd = activity.getAssets().openFd(assetPath);
            // load is asynchronous, so this first play runs through the clip player pool while the
            // sample loads.
            int soundId = soundPool.load(afd, 99);

            SoundClip clip = new SoundClip();
            clip.clipName = clipName;
            clip.soundId = soundId;

            loadedSounds.add(clip);

            playClipPlayer(clipTag, volume);

        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "playSoundClip", ex.getMessage(), false);
            }
        }
    }//end playSoundClip

    /**
     * Plays a MIDI file once.
     *
     * @param audioPath - The asset name of the MIDI file, or a remote URL.
     */
    @JavascriptInterface
    public void playMidi(String audioPath)
    {

        //Grant focus, and if focus is denied, get out now.
        activity.requestAudioFocus();
        // Focus is requested before anything else; when it is refused, the current MIDI keeps
        // playing untouched.
        if (!activity.isAudioFocused()){
            return;
        }

        //Stop existing midi players:
        try
        {
            // Only a playing or looping player is stopped; its completion listener is removed
            // first so it can no longer report wacMidiPlaybackComplete once the new track starts.
            if (midiPlayer != null && (midiPlayer.isPlaying() || midiPlayer.isLooping()))
            {
                midiPlayer.setOnCompletionListener(null);
                midiPlayer.stop();
                midiPlayer = null;
            }//end if playing an old player
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "playMidi", ex.getMessage(), false);
            }

        }//end try/catch

        //Check to see if doing remote instead of asset pack:
        if (audioPath.startsWith("http")){
            try
            {
                midiPlayer = new MediaPlayer();
                // URLs stream directly, without the download cache used for mp3 files.
                midiPlayer.setDataSource(audioPath);
                midiPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        mediaPlayer.start();
                    }
                });
                midiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override public void onCompletion(MediaPlayer mediaPlayer)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                activity.loadPage("javascript:wacMidiPlaybackComplete();");
                            }
                        });
                    }//end onCompletion()
                });
                midiPlayer.prepareAsync();

            } catch (Exception ex)
            {
                if (ex.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "playMidi B", ex.getMessage(), false);
                }
            }
            return;
        }//end if remote music is needed


        //If we're still here, we are doing the regular asset pack method:
        String filePath = audioPath + ".mid";
        // Asset MIDI files live under html5/app/audio/midi, with ".mid" added to the name.
        String assetPath = "html5/app/audio/midi/" + filePath;

        try
        {
            midiPlayer = new MediaPlayer();
            AssetFileDescriptor afd = activity.getAssets().openFd(assetPath);
            midiPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            midiPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override public void onPrepared(MediaPlayer mediaPlayer)
                {
                    mediaPlayer.start();
                }
            });
            // The page learns the track ended through wacMidiPlaybackComplete; MIDI is never set
            // to loop here.
            midiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override public void onCompletion(MediaPlayer mediaPlayer)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            activity.loadPage("javascript:wacMidiPlaybackComplete();");
                        }
                    });
                }//end onCompletion()
            });
            midiPlayer.prepareAsync();

        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "playMidi V", ex.getMessage(), false);
            }
        }

    }//end playMidi

    /**
     * Sends an async request for the first line of text content of a resource online, and returns it to the given callback id.
     *
     * @param targetEvent - Callback id passed back to wacNativeGetBack().
     * @param url         - The URL to retrieve content from.
     */
    @JavascriptInterface
    public void nativeGet(final String targetEvent, final String url)
    {
        // The URL and callback id go to NativeGetTask, which fetches off the UI thread and answers
        // through wacNativeGetBack.
        NativeGetTask ngt = new NativeGetTask();
        ngt.execute(url, targetEvent);
    }//end nativeGet

    /**
     * Tells the activity that the javascript app is running.
     */
    @JavascriptInterface
    public void aleartAppIsRunning(){
        // Marks the page script as ready in the activity.
        activity.setJsReady(true);
    }

    /**
     * Adds an item to the native list being built between beginNativeListDump() and showNativeList().
     */
    @JavascriptInterface
    public void addNativeListItem(String imagePath, String textTitle, String textSubtitle,
                                  String textDescription, String eventPath, String subEventPath, String mapObjectString)
    {
        String useImagePath = imagePath;
        if (useImagePath != null)
        {
            if (!useImagePath.startsWith("http") && !useImagePath.startsWith("data"))
            {
                useImagePath = "assets://html5/app/" + useImagePath;
            }
        }

        if (textDescription != null)
        {
            // HTML line breaks in the description turn into newlines for the native view.
            textDescription = textDescription.replace("<br />", "\n");
        }

        PickerItem item = new PickerItem(useImagePath, textTitle, textSubtitle, textDescription,
                eventPath, subEventPath, null, mapObjectString);
        // Remembered so addOverflowToLastListItem can attach children to it.
        lastListItem = item;
        nativeListItems.add(item);
    }//addNativeListItem();

    /**
     * Adds an item with an index to the native list being built between beginNativeListDump() and showNativeList().
     */
    @JavascriptInterface
    public void addNativeListItemV4(String imagePath, String textTitle, String textSubtitle,
                                  String textDescription, String eventPath, String subEventPath, String mapObjectString, int wacIndex)
    {
        // Same as addNativeListItem, plus the index stored on the item.
        String useImagePath = imagePath;
        if (useImagePath != null)
        {
            if (!useImagePath.startsWith("http") && !useImagePath.startsWith("data"))
            {
                useImagePath = "assets://html5/app/" + useImagePath;
            }
        }

        if (textDescription != null)
        {
            textDescription = textDescription.replace("<br />", "\n");
        }

        PickerItem item = new PickerItem(useImagePath, textTitle, textSubtitle, textDescription,
                eventPath, subEventPath, null, mapObjectString);
        item.setIndex(wacIndex);
        lastListItem = item;
        nativeListItems.add(item);
    }//addNativeListItemV4();

    /**
     * Overload without the premium flag; the item is not limited to premium users.
     */
    @JavascriptInterface
    public void addNavbarItem(final String label, final String targetAction, final String iconPath, final String color){
        addNavbarItem(label, targetAction, iconPath, color, false);
    }

    @JavascriptInterface
    public void addNavbarItem(final String label, final String targetAction, final String iconPath, final String color, final boolean premiumOnly){
        // Navbar views are changed on the UI thread.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                activity.addNavbarItem(label, targetAction, color, iconPath, premiumOnly);
            }//end run()
        });
    }//end addNavbarItem()

    /**
     * Adds a child entry to the most recently added native list item.
     */
    @JavascriptInterface
    public void addOverflowToLastListItem(String textTitle, String textSubtitle, String textSummary, String iconSrc)
    {
        // Children go to the item added last; before any item exists the call does nothing.
        if (lastListItem == null){
            return;
        }
        String useImagePath = iconSrc;
        if (useImagePath != null)
        {
            if (!useImagePath.startsWith("http") && !useImagePath.startsWith("data"))
            {
                useImagePath = "assets://html5/app/" + useImagePath;
            }
        }

        PickerChild item = new PickerChild(textTitle, textSubtitle, textSummary, useImagePath);
        lastListItem.addChild(item);
    }//end addOverflowToLastListItem

    /**
     * Adds an item to the toolbar.
     * @param label - Label for the menu item.
     * @param dataValue - Value sent back to the page when the item is clicked.
     * @param imageSrc - Image for this menu item.
     * @param textOnly - True to show the label without an icon.
     */
    @JavascriptInterface
    public void addToolbarItem(final String label, final String dataValue,
                               final String imageSrc, final boolean textOnly)
    {
        // Toolbar views are changed on the UI thread.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                activity.addToolbarItem(label, dataValue, imageSrc, textOnly);
            }//end run()
        });
    }//end addToolbarItem()

    /**
     * Starts a fresh list and drops any items from an earlier one; it must run before the add
     * calls.
     */
    @JavascriptInterface
    public void beginNativeListDump()
    {
        nativeListItems = new ArrayList<PickerItem>();
    }

    /**
     * Answers true at once when permission is held, or below Android 6 where none is asked for;
     * otherwise it requests code 155 and returns false, and a later grant calls
     * gotCameraPermission.
     */
    @JavascriptInterface
    public boolean checkCameraPermission()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 155);
        return false;
    }//end checkCameraPermission()

    @JavascriptInterface
    public void checkForPlayGamesButtion()
    {
        activity.updatePlayGamesButton();
    }

    @JavascriptInterface
    public boolean checkIfUpgradeAvailable()
    {
        return activity.shouldShowPremium();
    }

    @JavascriptInterface
    public void clearNavbar()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.closeNavbarMenu();
            }
        });
    }//end clearNavbar()

    /**
     * Forgets the file used to launch the app.
     */
    @JavascriptInterface
    public void clearOutLaunchFile()
    {
        // Both this interface and the activity forget the launch document.
        launchFile = null;
        activity.clearFileUri();
    }//end clearOutLaunchFile()

    @JavascriptInterface
    public void clearSplash(){
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The toolbar hidden by showSplash is shown again before the activity's own load
                // handling runs.
                if (activity.getString(R.string.use_toolbar).contentEquals("1")){
                    ActionBar ab = activity.getSupportActionBar();
                    if (ab != null){
                        ab.show();
                    }//end if toolbar is present
                }//end if we are using toolbars
                activity.onAppLoaded();
            }
        });
    }

    @JavascriptInterface
    public void closeChat(){
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.hideChat();
            }
        });
    }//end closeChat()

    /**
     * Closes and forgets the socket with this id, checking the client map first; unknown ids are
     * ignored.
     */
    @JavascriptInterface
    public void closeTcpSocket(int socketId){
        if (connectedSockets.containsKey(socketId)){
            connectedSockets.get(socketId).close();
            connectedSockets.remove(socketId);
        }//end if we are closing client

        else if (createdSockets.containsKey(socketId)){
            TcpSocket nxtSocket = createdSockets.get(socketId);
            nxtSocket.close();
            createdSockets.remove(socketId);
        }//end if we are closing server socket
    }//end closeTcpSocket

    @JavascriptInterface
    public void connectToTcpServer(String serverIp, int serverPort, final int callbackId){

        Log.d("WACNetwork", "Connecting to: " + serverIp);
        // Success is read from hasFailed() right after construction; a failed connection only logs
        // and never calls the page back.
        TcpClient socketClient = new TcpClient (serverIp, serverPort);
        Log.d("WACNetwork", "are we freezing here?!?");
        boolean failed = socketClient.hasFailed();
        if (!failed){
            // The shared counter keeps client and server socket ids distinct.
            socketCount++;
            socketClient.setId(socketCount);
            connectedSockets.put(socketCount, socketClient);

            socketClient.setMessageListener(new TcpClient.MessageListener(){
                @Override public void onMessage(final int socketId, final String message, final String type){
                    // Incoming text and type are escaped for single-quoted literals before
                    // wacRecieveSocketMessage gets them with the socket id.
                    final String webLoader = "javascript:wacRecieveSocketMessage(" + socketId + ",'" + escapeJsString(message) + "','" + escapeJsString(type) + "');";
                    activity.runOnUiThread(new Runnable(){
                        @Override public void run()
                        {
                            activity.loadPage(webLoader);
                        }
                    });
                }//end onMessage()
            });//end listener

            Log.d("WACNetwork", "starting socket");
            // A dedicated reader thread delivers incoming messages to the listener set above.
            TcpSocket.ReaderThread rt = new TcpSocket.ReaderThread(socketClient);
            rt.start();
            Log.d("WACNetwork", "socket connected!!");

            final int newSocketId = socketCount;
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    // Reports the new id with the caller's callbackId, so the page can match the
                    // connection to its request.
                    activity.loadPage("javascript:wacTcpSocketConnected(" + newSocketId + "," + callbackId + ");");
                }//end run()
            });


        }//end if socket setup went fine
        else{
            Log.d("WACNetwork", "bad socket!");
        }

    }//end connectToTcpServer

    /**
     * Puts plain text on the clipboard, labeled with the app name.
     */
    @JavascriptInterface
    public void copyText(String fromString){
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Creates a new text clip to put on the clipboard
        ClipData clip =
                ClipData.newPlainText(activity.getString(R.string.app_name), fromString);

        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Used to create a launcher shortcut.
     *
     * @param label - Name for the shortcut.
     * @param eventName - Action passed to the app when the shortcut is launched.
     * @param imagePath - The asset path to the icon image.
     */
    @JavascriptInterface
    public void createShortcut(String label, String eventName, String imagePath)
    {
        // Builds the legacy shortcut broadcast: the shortcut opens WebAppActivity with
        // wac_shortcut_intent set to eventName, and its icon is the scaled asset image, or the
        // launcher icon when loading fails.
        Intent i = new Intent(activity, WebAppActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);

        Bitmap bitmapIcon = loadAssetIcon(imagePath);

        if (bitmapIcon == null){
            Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
            Log.d("Web App Core", "using normal icon");
        }//end if we should just use the app icon
        else{
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmapIcon);
        }//end if we should use custom

        i.putExtra("wac_shortcut_intent", eventName);

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
        activity.sendBroadcast(addIntent);

    }//end create shortcut();

    /**
     * Opens a listening socket on the port; on success it gets the next id, a reader task and a
     * wacTcpSocketCreated call. A failure sends nothing.
     */
    @JavascriptInterface
    public void createTcpSocket(int portNumber){
        TcpSocket newSocket = new TcpSocket(portNumber);
        boolean failed = newSocket.hasFailed();
        if (!failed){
            socketCount++;
            newSocket.setId(socketCount);
            createdSockets.put(socketCount, newSocket);
            TcpReaderTask nxtTask = new TcpReaderTask();
            // The thread pool executor keeps the long-running listen from blocking other
            // AsyncTasks, which plain execute() would queue behind it on the serial executor.
            nxtTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newSocket);

            final int newSocketId = socketCount;
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    activity.loadPage("javascript:wacTcpSocketCreated(" + newSocketId + ");");
                }//end run()
            });
        }//end if we are good to go
    }//end createTcpSocket

    /**
     * Deletes a local file from the local data folder.
     *
     * @param filePath - The local file path of the file.
     */
    @JavascriptInterface
    public void deleteFile(final String filePath)
    {
        // Deletes the local copy, resets its stored cloud save time to 0, and when logged in sends
        // the cloud operation for this path with no content.
        File file = new File(appFolder + "/" + filePath);
        file.delete();

        //Now, clear server time sync data, if it exists:
        SharedPreferences sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // A time of 0 means a cloud copy saved later always wins in openCloudFile.
        edit.putLong("wac-save-time-" + filePath + "-boosh", 0);
        edit.apply();

        //Cloud delete:
        if (apeAppsClient != null && apeAppsClient.isLoggedIn()){
            apeAppsClient.sendOperation(filePath, null);
        }

    }//end deleteFile()


    /**
     * Finishes the activity, retrying after a delay if it is still resumed.
     */
    @JavascriptInterface
    public void doFinish()
    {
        // Finishes the activity, checks again after 4000 ms, and calls finish a second time if the
        // activity is not resumed at that point.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                android.util.Log.d(activity.getString(R.string.app_name), "interface: doFinish()");
                if (activity.hasWindowFocus())
                {
                    android.util.Log.d(activity.getString(R.string.app_name), "yes focus)");
                }
                else
                {
                    android.util.Log.d(activity.getString(R.string.app_name), "no focus");

                }

                activity.finish();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (activity != null)
                        {
                            if (!activity.isActivityResumed())
                            {
                                activity.finish();
                            }
                        }
                    }
                }, 4000);

            }//end run()
        });
    }//end doFinish()

    @JavascriptInterface
    public void doPlayGamesSignIn()
    {
        activity.googleSignIn();
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken; the text doubles as the utterance id, so
     * wacOnTtsDone receives the spoken text back.
     */
    @JavascriptInterface
    public void doTTS(String ttsString)
    {
        try{
            tts.speak(ttsString, TextToSpeech.QUEUE_FLUSH, null, ttsString);
        }catch (Exception ex){
            //DO NOTHING.
        }
    }//end doTTS();

    @JavascriptInterface
    public boolean doesLaunchFileExist()
    {
        if (launchFile != null)
        {
            Log.d("Web App Core", "Returning launch file exists!");
            return true;
        }
        Log.d("Web App Core", "Returning launch file DOES NOT exist!");
        return false;
    }//end doesLaunchFileExist()


    /**
     * Edits an image from the specified data.
     * @param imgData - Base64 PNG data url.
     */
    @JavascriptInterface
    public void editImageFromData(final String imgData){
        // Storage permission is asked for only on Android 6 through 10; other versions edit at
        // once. Without permission the data waits in pendingEditData for request code 156.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R){

            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                pendingEditData = imgData;
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 156);
                return;
            }//end if we need to ask for permission

            new ImageEditTask().execute(imgData);
            return;

        }//end if Android 6 to 10
        else{
            new ImageEditTask().execute(imgData);
            return;
        }//Prior to Android 6, or from Android 11 on where the storage permission has no effect - just edit the file directly.
    }//end editImageFromData()


    /**
     * Exports data to a file the user picks.
     *
     * @param fileName - Suggested name of the exported file.
     * @param data     - The file content.
     */
    @JavascriptInterface
    public void exportFileBytes(String fileName, byte[] data)
    {
        //Make sure file saving is supported:
        if (!HeliosHelper.isHeliosInstalled(activity)){
            // Without HeliosHelper installed the call only shows its prompt.
            HeliosHelper.showHeliosNag(activity, appConfig.getMarketId(), activity.getString(R.string.app_name), "Export File", activity.getAnalytics());
            return;
        }

        try
        {

            // Data is staged in appFolder/tmpexport.tmp, overwritten by each export, and handed to
            // the save dialog through the file provider named by wac_file_provider.
            String tempPath = appFolder + "/tmpexport.tmp";
            File tempFile = new File(tempPath);
            if (!tempFile.exists())
            {
                tempFile.createNewFile();
            }
            FileOutputStream fileOutStream = new FileOutputStream(tempFile);
            fileOutStream.write(data);
            fileOutStream.flush();
            fileOutStream.close();

            HeliosHelper.launchSaveAsDialog(activity, fileName, themeColor, null, tempFile, activity.getString(R.string.wac_file_provider));
            return;

        }//end try
        catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "exportFileBytes", ex.getMessage(), false);
            }

        }

        // Reached only when staging the file failed.
        showToast("Unable to save file!", null, null);
    }

    /**
     * Exports text to a file the user picks.
     *
     * @param fileName  - Suggested name of the exported file.
     * @param plainText - The file content.
     */
    @JavascriptInterface
    public void exportFile(String fileName, String plainText)
    {
        // Text becomes bytes in the platform default charset before taking the shared export path.
        byte[] fileBytes = plainText.getBytes();
        exportFileBytes(fileName, fileBytes);
    }


    /**
     * Returns true if native file dialogs are available, optionally prompting the user when they are not.
     */
    @JavascriptInterface
    public boolean fileDialogsSupported(boolean doPrompt)
    {
        // True when HeliosHelper is installed; otherwise false, with its prompt shown only when
        // doPrompt is set.
        if (HeliosHelper.isHeliosInstalled(activity)){
            return true;
        }//end if supported

        if (doPrompt){
            HeliosHelper.showHeliosNag(activity, appConfig.getMarketId(), activity.getString(R.string.app_name), "File Management", activity.getAnalytics());
        }
        return false;
    }

    /**
     * The resource value "1" allows the inline menu; any other value does not.
     */
    @JavascriptInterface
    public boolean getAllowInlineMenu(){
        if (activity.getResources().getString(R.string.allow_inline_menu).contentEquals("1")){
            return true;
        }//end if

        return false;
    }

    /**
     * Returns the stored Ape Apps credentials, or null when no account client is available.
     */
    @JavascriptInterface
    public String getApeAppsCreds()
    {
        // Returns the session JSON from the account client, fetching the client first if needed;
        // null when there is none.
        if (apeAppsClient == null)
        {
            apeAppsClient = activity.getAccountManager();
            attachNavbarListener();
        }
        if (apeAppsClient == null)
        {
            return null;
        }

        return apeAppsClient.getSessionJson();
    }//end getApeAppsCreds()

    /**
     * Used to return the profile of the current Ape Apps user.
     */
    @JavascriptInterface
    public String getApeAppsProfile()
    {
        // Same late lookup as getApeAppsCreds, returning the account JSON instead.
        if (apeAppsClient == null)
        {
            apeAppsClient = activity.getAccountManager();
            attachNavbarListener();
        }
        if (apeAppsClient == null)
        {
            return null;
        }

        String ret = apeAppsClient.getAccountJson();
        Log.d("Ape Apps Profile Return", String.valueOf(ret));
        return ret;
    }//end getApeAppsProfile()

    @JavascriptInterface
    public String getApeMarketId()
    {
        return activity.getString(R.string.ape_market_id);
    }//end getApeMarketId()

    @JavascriptInterface
    public String getAppVersion()
    {
        return activity.getAppVersion();
    }

    /**
     * Creates the client, then on Android 6 and later requests location permission with code 153
     * when coarse location is missing; otherwise reads the last fix at once.
     */
    @JavascriptInterface
    public void getCurrentLocation()
    {
        ensureLocationClient();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 153);
                return;
            }//end if we need to ask for permission

            grabLastLocation();
            return;

        }//end if Android 6+
        else{
            grabLastLocation();
            return;
        }//Prior to Android 6 - no runtime permission needed.
    }//end getCurrentLocation()


    @JavascriptInterface
    public boolean getDidRecoverFromCrash()
    {
        return activity.isRenderProcessCrashed();
    }

    /**
     * Returns the config of the first discovered server that can print raw, or null when there is
     * no printer manager or no such server.
     */
    @JavascriptInterface
    public String getEncodedPrinterConfig(){
        if (printerManager == null){
            return null;
        }

        ArrayList<ScannerDiscovery.ScannerServer> allServers = printerManager.getScanners();

        String encodedConfig = null;

        for (int i = 0; i < allServers.size(); i++)
        {
            ScannerDiscovery.ScannerServer nxt = allServers.get(i);
            if (!nxt.getRawPrint()){
                continue;
            }
            encodedConfig = nxt.getRawPrintConfig();
            break;
        }//end for servers

        return encodedConfig;
    }//end getEncodedPrinterConfig()


    @JavascriptInterface
    public String getExternalParameter()
    {
        return activity.getLaunchData();
    }


    /**
     * Returns the facebook access token from login.
     */
    @JavascriptInterface
    public String getFacebookAccessToken()
    {
        return activity.getFacebookAccessToken();
    }//getFacebookAccessToken()

    /**
     * Returns true if we have logged into facebook.
     */
    @JavascriptInterface
    public boolean getFacebookLogged()
    {
        return activity.isFacebookLogged();
    }//getFacebookLogged

    /**
     * Returns the profile ID of a logged in Facebook user.
     */
    @JavascriptInterface
    public String getFacebookLoggedId()
    {
        return activity.getFacebookLoggedId();
    }//end getFacebookLoggedId


    /**
     * Returns the profile name of a logged in Facebook user.
     */
    @JavascriptInterface
    public String getFacebookLoggedName()
    {
        return activity.getFacebookLoggedName();
    }//end getFacebookLoggedName()

    /**
     * Gets the prefix used for marketplace links.
     */
    @JavascriptInterface
    public String getFeaturePrefix()
    {
        return appConfig.getMarketLink();
    }

    /**
     * Returns the names of all files in the app folder, separated by "|".
     */
    @JavascriptInterface
    public String getFileListing()
    {
        // Returns file names joined by "|", such as "b.txt|a.txt", and "" for a missing or empty
        // folder. Subfolders are listed like files.
        File[] files = appFolder.listFiles();
        String ret = "";

        if (files == null){
            return "";
        }

        // With file_listing_order "1" the newest file comes first; otherwise the order is whatever
        // listFiles returns.
        if (activity.getString(R.string.file_listing_order).contentEquals("1")){
            //Newest first:
            Arrays.sort( files, new Comparator()
            {
                public int compare(Object o1, Object o2) {

                    return Long.valueOf(((File) o2).lastModified()).compareTo(((File) o1).lastModified());

                }

            });
        }//end if sort

        for (int i = 0; i < files.length; i++)
        {
            if (ret.length() == 0)
            {
                ret = files[i].getName();
            }
            else
            {
                ret += "|" + files[i].getName();
            }
        }

        return ret;
    }//end getFileListing


    /**
     * Returns true if the inline menu should be hidden.
     */
    @JavascriptInterface
    public boolean getHidesMenu()
    {
        // The inline menu is hidden when toolbars are used or native_hide_menu is true.
        Resources resources = activity.getResources();
        String r = resources.getString(R.string.use_toolbar);

        if (r.contentEquals("1"))
        {
            return true;
        }
        else if (resources.getBoolean(R.bool.native_hide_menu))
        {
            return true;
        }
        return false;
    }//end getHidesMenu()

    /**
     * Fixed bridge version reported to the page.
     */
    @JavascriptInterface
    public int getHostVersion(){
        return 4;
    }

    /**
     * Returns the text content of an imported file.
     * @param importId - The import ID of the file.
     */
    @JavascriptInterface
    public String getImportContent(int importId)
    {
        // Ids of 0 or less return the latest import's text. A positive id reads that file again,
        // falling back to the latest import when the id is unknown or the read fails.
        if (importId <= 0)
        {
            return importContent;
        }

        try
        {
            ImportedFile impFile = findImportFile(importId);
            if (impFile == null)
            {
                return importContent;
            }

            return impFile.readText();

        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "getImportContent", ex.getMessage(), false);
                // Read errors that carry a message are also shown to the user as a toast.
                showToast(ex.getMessage(), null, null);
            }
            ex.printStackTrace();
        }

        return importContent;

    }//end getImportContent()

    /**
     * Used for binary reading of an imported file.
     *
     * @param importId - The import ID of this file.
     * @return - The file bytes as comma-separated decimal numbers, suitable for building a Uint8Array.
     */
    @JavascriptInterface
    public String getImportContentBinary(int importId)
    {
        // Same lookup rules as getImportContent, with the bytes joined by bytesToString.
        Log.d("WAC", "BINARY IMPORT BACK");
        if (importId <= 0)
        {
            Log.d("WAC", "ret c");
            return bytesToString(importBytes);
        }

        try
        {
            ImportedFile impFile = findImportFile(importId);
            if (impFile == null)
            {
                Log.d("WAC", "ret a");
                return bytesToString(importBytes);
            }//end if no file found

            Log.d("WAC", "ret b");
            return bytesToString(impFile.readBytes());

        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "getImportContentBinary", ex.getMessage(), false);
                showToast(ex.getMessage(), null, null);
            }
            ex.printStackTrace();
        }

        Log.d("WAC", "ret c");
        return bytesToString(importBytes);

    }//end getImportContentBinary()

    /**
     * Same lookup rules as getImportContent, returning the name taken from the URI path.
     */
    @JavascriptInterface
    public String getImportName(int importId)
    {
        if (importId <= 0)
        {
            return importName;
        }

        try
        {
            ImportedFile impFile = findImportFile(importId);
            if (impFile == null)
            {
                return importName;
            }

            return impFile.getFileName();

        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "getImportName", ex.getMessage(), false);
            }
            ex.printStackTrace();

        }

        return importName;

    }//end getImportName()

    /**
     * Used to find out if the user has the premium features.
     *
     * @return - True if the user has purchased the upgrade, the app is in demo mode, or the Ape Apps account has premium.
     */
    @JavascriptInterface
    public boolean getIsPremium()
    {
        // Premium comes from a purchase, from demo_mode "Y", or from the account client, checked
        // in that order.
        if (premiumManager.isPremium())
        {
            return true;
        }

        if (activity.getString(R.string.demo_mode).contentEquals("Y"))
        {
            return true;
        }

        if (apeAppsClient == null)
        {
            return false;
        }
        else
        {
            return apeAppsClient.isPremium();
        }//end if we have apps client
    }

    /**
     * Returns true if we should be using TV-like interface elements.
     */
    @JavascriptInterface
    public boolean getIsTvDevice(){
        return activity.isTvMode();
    }

    @JavascriptInterface
    public String getLanguageCode()
    {
        // Returns only the language part of the default locale, such as "en".
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Returns the file name of the file used to launch the app.
     */
    @JavascriptInterface
    public String getLaunchFileName()
    {
        // "" when there is no launch document.
        if (launchFile == null)
        {
            return "";
        }

        Log.d("Web App Core", "Returning launch file name: " + launchFile.getFileName());
        return launchFile.getFileName();
    }//end getLaunchFileName


    /**
     * Returns the local IP address of the device.
     */
    @JavascriptInterface
    public String getLocalIp()
    {
        return NetworkUtil.getLocalIpAddress(activity);
    }//end getLocalIp()

    /**
     * Returns the content of the file loaded by openFile().
     */
    @JavascriptInterface
    public String getOpenedFile()
    {
        // Only meaningful once onOpenFileReady has fired for the last openFile call.
        return openedFileContent;
    }//end getOpenedFile()


    /**
     * Returns a string resource by name.
     */
    @JavascriptInterface
    public String getPackageString(String res) {
        // The name is resolved at run time; an unknown name gives id 0, and getString then throws
        // Resources.NotFoundException.
        String packageName = activity.getPackageName();
        int resId = activity.getResources().getIdentifier(res, "string", packageName);
        return activity.getString(resId);
    }

    /**
     * Returns the platform id this build is for.
     */
    @JavascriptInterface
    public String getPlatform()
    {
        return activity.getString(R.string.current_platform);
    }

    @JavascriptInterface
    public String getShareUrl()
    {
        return activity.getShareText();
    }//end getShareUrl

    /**
     * Returns true if the dark theme is in use.
     */
    @JavascriptInterface
    public boolean getSystemDark()
    {
        return activity.isDarkTheme();
    }

    @JavascriptInterface
    public boolean getUsesToolbar()
    {
        if (activity.getResources().getString(R.string.use_toolbar).contentEquals("1"))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the web-app-core version string.
     */
    @JavascriptInterface
    public String getWacVersion()
    {
        return activity.getString(R.string.web_app_core);
    }

    @JavascriptInterface
    public String getWebAppId()
    {
        return activity.getString(R.string.web_app_server_id);
    }

    /**
     * Starts the premium upgrade purchase.
     */
    @JavascriptInterface
    public void goPremium()
    {
        // Signed-in users pass the install id, user name and session ids to the purchase; everyone
        // else starts it with only the price.
        activity.trackUpgradeStarted();
        if (appConfig != null && apeAppsClient != null && apeAppsClient.isLoggedIn())
        {
            premiumManager.startUpgrade(
                    activity.getString(R.string.premium_price),
                    appConfig.getInstallId(),
                    apeAppsClient.getUserName(),
                    apeAppsClient.getSessionIdA(),
                    apeAppsClient.getSessionIdB());
        }
        else
        {
            premiumManager.startUpgrade(activity.getString(R.string.premium_price), null, null, null, null);
        }
    }

    /**
     * Lets the user pick a file to import.
     * @param selectedExtensions - Comma separated list of allowed extensions.
     * @param allowMultiples - Whether multiple files may be picked.
     */
    @JavascriptInterface
    public void importFile(String selectedExtensions, boolean allowMultiples)
    {
        // Below Android 9 with HeliosHelper installed, its picker gets the extensions without
        // dots, ".txt, .csv" becoming txt and csv; otherwise the system picker runs. Either way
        // importExtension is stored first for importFromUri.
        importExtension = selectedExtensions;
        if (HeliosHelper.isHeliosInstalled(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            ArrayList<String> readableTypes = new ArrayList<String>();
            String[] types = selectedExtensions.split(",");
            for (int i = 0; i < types.length; i++)
            {
                readableTypes.add(types[i].trim().replace(".", ""));
            }

            //Pop the native file picker:
            HeliosHelper.launchFilePicker(activity, themeColor, readableTypes);
            return;

        }


        //Otherwise use the Android built-in document picker:
        openDocumentPicker(selectedExtensions, allowMultiples);
        return;

    }

    /**
     * Shows a modal text prompt; the answer goes to wacInputReturn as a quoted, trimmed string, or
     * null on Cancel. Single quotes in the answer are escaped for the quoted argument.
     */
    @JavascriptInterface
    public void inputBox(final String prompt,final String defaultValue, final boolean secret)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        inputEditText = new EditText(activity);

        String useMessage = prompt.replace("<br />", "\n");
        builder.setMessage(useMessage);
        builder.setView(inputEditText);
        if (defaultValue != null && defaultValue.length() > 0)
        {
            inputEditText.setText(defaultValue);
        }

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String val = inputEditText.getText().toString().trim().replace("'", "\\'");
                        activity.loadPage("javascript:wacInputReturn('" + val + "')");
                    }
                });
                if (inputEditText != null)
                {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.loadPage("javascript:wacInputReturn(null)");

                    }
                });
            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event)
            {
                Log.d("WebAppInterface", "ActionID: " + actionId);
                // Without a key event the action came from the soft keyboard, so IME_ACTION_DONE
                // submits; with a hardware key event, Enter submits.
                if (event != null)
                { Log.d("WebAppInterface", "KeyEvent: " + event.getKeyCode()); }
                else
                {
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String val = v.getText().toString().trim().replace("'", "\\'");
                                activity.loadPage("javascript:wacInputReturn('" + val + "')");
                            }
                        });
                        if (inputEditText != null)
                        {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                        }

                        if (inputDialog != null)
                        {
                            inputDialog.dismiss();
                        }

                        return true;

                    }

                    return false;
                }


                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String val = v.getText().toString().trim().replace("'", "\\'");
                            activity.loadPage("javascript:wacInputReturn('" + val + "')");
                        }
                    });
                    if (inputEditText != null)
                    {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    }

                    if (inputDialog != null)
                    {
                        inputDialog.dismiss();
                    }

                    return true;

                }


                return false;
            }//end on Editor Action()
        });//end key listener

        // Makes the keyboard show a Done key, which arrives through the no-event path above.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        if (secret)
        {
            // Masks the text for secret prompts.
            inputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            inputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        inputDialog = builder.create();
        // Not cancelable, so the prompt only closes through a button or the keyboard, each of
        // which answers the page.
        inputDialog.setCancelable(false);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.show();
    }//end inputBox


    /**
     * Returns true if we are logged into the Ape Apps account system.
     */
    @JavascriptInterface
    public boolean isApeAppsLoggedIn()
    {
        // Fetches the account client if needed; false when there is none.
        if (apeAppsClient == null)
        {
            apeAppsClient = activity.getAccountManager();
            attachNavbarListener();
        }
        if (apeAppsClient == null)
        {
            return false;
        }

        return apeAppsClient.isLoggedIn();
    }//end isApeAppsLoggedIn()

    /**
     * Any error while asking the activity is tracked and reported as not open.
     */
    @JavascriptInterface
    public boolean isChatOpen()
    {
        boolean active = false;
        try{
            active = activity.isChatOpen();
        }catch (Exception ex){
            if (ex.getMessage() != null){
                trackEvent("Android WAC Error", "isChatOpen", ex.getMessage(), false);
            }
        }

        return active;
    }//end isChatOpen()

    @JavascriptInterface
    public boolean isFlashOn(){
        return flashOn;
    }

    @JavascriptInterface
    public boolean isFlashSupported(){
        // Torch control needs Android 6; beyond that, the camera flash feature is checked with the
        // package manager.
        if (flashUnsupported){
            return false;
        }//end if we already know there is an issue

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }//no torch API

        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }//end isFlashSupported()

    @JavascriptInterface
    public boolean isRewardedReady(){
        return rewardReady;
    }//end isRewardedReady

    /**
     * Starts interval location updates, asking for permission first if needed.
     */
    @JavascriptInterface
    public void listenForLocation()
    {
        // Same permission steps as getCurrentLocation, with code 154, followed by continuous
        // updates.
        ensureLocationClient();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 154);
                return;
            }//end if we need to ask for permission

            startLocationListening();
            return;

        }//end if Android 6+
        else{
            startLocationListening();
            return;
        }//Prior to Android 6 - no runtime permission needed.

    }//end listenForLocation

    /**
     * Loads a chat channel for a logged in Ape Apps user.
     */
    @JavascriptInterface
    public void loadChat(final String channelName, final String initMessage, final boolean allowTradeChat)
    {
        // Chat opens only for logged-in users whose account client reports no billing.
        if (apeAppsClient != null && apeAppsClient.isLoggedIn() && !apeAppsClient.hasBilling()){
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    activity.joinChat(channelName, initMessage, allowTradeChat);
                }
            });
        }

    }//end loadChat

    /**
     * Writes a debug log message.
     * @param text - Text to be written to the console log.
     */
    @JavascriptInterface
    public void log(String text)
    {
        // Logs under the app name with an "interface:" prefix.
        android.util.Log.d(activity.getString(R.string.app_name), "interface:" + text);
    }

    /**
     * Reports an error event.
     */
    @JavascriptInterface
    public void logError(String category, String action, String message)
    {
        activity.trackMarketEvent(category, action, message);
    }

    /**
     * Plays html5/app/audio/mp3/<name>.mp3 once on its own player; another call for that name
     * while it is still active does nothing. On completion the player is released and
     * wacSoundInstanceDone reports the name.
     */
    @JavascriptInterface
    public void playAudio(String audioPath){
        try{

            if (!soundPlayers.containsKey(audioPath)){
                Log.d("WAC", "Playing " + audioPath + " as new");
                String fileName = audioPath + ".mp3";
                String assetPath = "html5/app/audio/mp3/" + fileName;
                AssetFileDescriptor afd = activity.getAssets().openFd(assetPath);
                MediaPlayer nxtPlayer = new MediaPlayer();
                nxtPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                nxtPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        mediaPlayer.start();
                    }
                });
                nxtPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override public void onCompletion(MediaPlayer mediaPlayer)
                    {
                        if (mediaPlayer.isPlaying())
                        {
                            mediaPlayer.stop();
                        }//end if

                        releaseSoundPlayer(mediaPlayer);
                    }//end onCompletion
                });

                nxtPlayer.prepareAsync();
                // The player is registered right away, before preparing ends, so stopAudio can
                // find it.
                soundPlayers.put(audioPath, nxtPlayer);

            }//end if we are creating a new sound resource
        }catch (Exception ex){
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "playAudio", ex.getMessage(), false);
            }
        }

    }

    @JavascriptInterface
    public void moveWorkspace(){
        // Without HeliosHelper only its prompt is shown.
        if (HeliosHelper.isHeliosInstalled(activity)){
            HeliosHelper.launchFolderPicker(activity, themeColor);
        }//end if

        else{
            HeliosHelper.showHeliosNag(activity, appConfig.getMarketId(), activity.getString(R.string.app_name), "Move Workspace", activity.getAnalytics());
        }
    }//end moveWorkspace

    @JavascriptInterface
    public void nativeShare(String textToShare){
        final String shareText = textToShare;
        activity.runOnUiThread(new Runnable(){
            public void run(){
                // A logged-in Facebook session shares there; otherwise a plain-text share chooser
                // opens with the app name as subject.
                if (activity.isFacebookLogged()){
                    activity.shareOnFacebook(shareText);
                    return;
                }

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                sharingIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sharingIntent,"Share"));
            }//end run()
        });
    }//end nativeShare()


    /**
     * Opens a URL in an external app.
     * @param destUrl - The URL to open.
     */
    @JavascriptInterface
    public void navigateExternal(String destUrl)
    {
        // Opens the URL in whatever app handles ACTION_VIEW; a URL nothing handles is tracked and
        // dropped.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));
            activity.startActivity(intent);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "navigateExternal", ex.getMessage(), false);
            }
        }


    }//end navigateExternal

    /**
     * Ignores the status and attaches the progress listener; done and error both call wacOnTtsDone
     * with the escaped utterance id, which doTTS sets to the spoken text.
     */
    @Override
    public void onInit(int status)
    {
        if (tts != null)
        {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
            {
                @Override
                public void onDone(String utteranceId)
                {
                    final String useId = utteranceId == null ? null : utteranceId.replace("\\", "\\\\").replace("'", "\\'");
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.loadPage("javascript:wacOnTtsDone('" + useId + "');");
                        }
                    });
                }

                @Override
                public void onError(String utteranceId)
                {
                    final String useId = utteranceId == null ? null : utteranceId.replace("\\", "\\\\").replace("'", "\\'");
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.loadPage("javascript:wacOnTtsDone('" + useId + "');");
                        }
                    });
                }

                @Override
                public void onStart(String utteranceId) {}
            });
        }
    }//end onInit()

    /**
     * Loads a file from the cloud or the app folder, then calls onOpenFileReady().
     */
    @JavascriptInterface
    public void openFile(String fileName)
    {
        // Reset first so a failed or pending open never hands back the previous file.
        openedFileContent = "";
        if (fileName == null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    activity.loadPage("javascript:onOpenFileReady();");
                }
            });
            // A null name still fires onOpenFileReady, with empty content.
            return;
        }

        pendingFileContent = null;
        // .wvp files are always read locally; other files come from the cloud when signed in, and
        // openCloudFile then chooses between the cloud and local copies.
        if (!fileName.toLowerCase().endsWith(".wvp"))
        {
            if (apeAppsClient != null && apeAppsClient.isLoggedIn())
            {
                // Stored so the asynchronous cloud callback knows which file it is resolving.
                openFileName = fileName;
                apeAppsClient.downloadFile(fileName, new AccountManager.ResultCallback()
                {
                    @Override
                    public void onResult(AccountManager.CloudResponse data)
                    {
                        openCloudFile(data);
                    }
                });
                return;
            }
        }

        loadLocalFile(fileName);
    }//end openFile()

    /**
     * Returns the launch document's text, or "" when there is none or the read fails.
     */
    @JavascriptInterface
    public String openLaunchFile()
    {
        if (launchFile == null)
        {
            return "";
        }

        String content = "";
        try
        {
            content = launchFile.readText();
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "openLaunchFile", ex.getMessage(), false);
            }
        }
        return content;
    }//end openLaunchFile()

    /**
     * Byte version of openLaunchFile; any failure, including having no launch document, returns
     * "".
     */
    @JavascriptInterface
    public String openLaunchFileBinary()
    {
        String content;
        try
        {
            content = bytesToString(launchFile.readBytes());
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "openLaunchFileBinary", ex.getMessage(), false);
            }
            content = "";
        }
        return content;
    }//end openLaunchFileBinary()

    /**
     * Shows an interstitial ad unless the user is premium or ads are paused.
     */
    @JavascriptInterface
    public void popInterstitial(final boolean forceShow)
    {
        // Premium users see no interstitial unless forceShow is set; market id "2" also skips it
        // during the activity's no-ads period.
        Log.d(activity.getString(R.string.app_name), "interface: popInterstitial()");
        if (!forceShow && getIsPremium()){
            return;
        }

        if (appConfig.getMarketId().contentEquals("2") && activity.isNoAdsPeriod()){
            return;
        }

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                interstitialManager.setAutoShow(false);
                if (activity.isTvMode()){
                    interstitialManager.showAd();
                }//end if TV
                else{
                    interstitialManager.showAd();
                }

            }
        });

    }//end popInterstitial()

    /**
     * Loads the HTML into a new offscreen WebView and prints it once the page has finished
     * loading, so the print job sees the rendered content.
     */
    @JavascriptInterface
    public void printDocument(String htmlString){
        printHtml = htmlString;

        activity.runOnUiThread(new Runnable(){
            public void run(){

                WebView webView = new WebView(activity);
                webView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false keeps any navigation inside the print WebView.
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        printWebView(view);
                    }
                });

                webView.loadDataWithBaseURL(null, printHtml, "text/HTML", "UTF-8", null);
            }//end run()
        });
    }

    /**
     * Prints raw content to a discovered printer, or falls back to javascript printing.
     *
     * @param printContent  - Raw content sent to the printer.
     * @param showSysDialog - Whether the system printer should be offered as a choice.
     * @param printMsg      - Content for the javascript print fallback.
     * @param printTitle    - Title for the javascript print fallback.
     */
    @JavascriptInterface
    public void printRaw(final String printContent, boolean showSysDialog, final String printMsg, final String printTitle)
    {
        //Check for support!
        boolean validRawPrinters = supportsRawPrinting();
        // Without a raw printer the page's printContent is used instead; when no fallback text is
        // given, nothing prints.
        if (!validRawPrinters || printerManager == null){
            //No raw printing support, print via JS:
            if (printMsg != null && printTitle != null){
                printContent(printMsg, printTitle);
            }//end if we have print payload
            return;
        }//end if we have no raw printing support

        ArrayList<ScannerDiscovery.ScannerServer> allServers = printerManager.getScanners();

        if (allServers.size() == 0){
            //No printers found, print via JS:
            if (printMsg != null && printTitle != null){
                printContent(printMsg, printTitle);
            }//end if we have print payload
            return;
        }//end if no servers found

        //If there is exactly one choice, and the system printer should NOT be considered, just use it:
        if (allServers.size() == 1 && !showSysDialog){
            // supportsRawPrinting found at least one server that can print raw, so a list with a
            // single server holds exactly that one.
            printerManager.printRaw(allServers.get(0).getBaseUrl(), printContent);
            return;
        }

        // Each raw-capable server becomes a picker item whose payload is its base URL; the rest
        // are left out.
        ArrayList<PickerItem> rawServers = new ArrayList<PickerItem>();

        for (int i = 0; i < allServers.size(); i++)
        {
            ScannerDiscovery.ScannerServer nxt = allServers.get(i);
            if (!nxt.getRawPrint()){
                continue;
            }
            PickerItem rItem = new PickerItem(0, nxt.getRawPrintName(), null,
                    nxt.getName(), nxt.getBaseUrl(), null, null, nxt.getBaseUrl());
            rawServers.add(rItem);
        }//end for servers

        if (showSysDialog){
            // "SYSTEMPRINTER" is the payload the dismiss listener looks for to pick the page's own
            // printing.
            PickerItem sysPrint = new PickerItem(0, "Android System", null,
                    "Print using your devices native system printing dialog.", null, null, null, "SYSTEMPRINTER");
            rawServers.add(sysPrint);
        }//end if we are considering the system printing

        InfoDialog printDialog = InfoDialog.newInstance("Print Text", "Dismiss", activity.isDarkTheme(), themeColor, false);
        printDialog.setItems(rawServers);
        printDialog.setOnDismissListener(new InfoDialog.OnDismissListener(){
            @Override public void onDismiss(PickerItem returnItem){
                // Dismissing without a choice prints nothing.
                if (returnItem != null){
                    final String printPayload = returnItem.getPayload();
                    if (printPayload.contentEquals("SYSTEMPRINTER")){
                        //Printing to system device, print via JS:
                        printContent(printMsg, printTitle);
                    }else{
                        // The base URL from the chosen item tells the printer manager where to
                        // send the content.
                        printerManager.printRaw(printPayload, printContent);
                    }//end if printing to a raw device

                }//end if we have an item
            }//end onDismiss()
        });

        printDialog.show(activity.getSupportFragmentManager(), "dialog");


    }//end printRaw()

    @JavascriptInterface
    public void requestFacebookLogin()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.requestFacebookLogin();
            }
        });
    }//end requestFacebookLogin()

    @JavascriptInterface
    public void resetToolbar()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.resetToolbarItems();
            }
        });
    }//end resetToolbar()

    /**
     * JSON array text from the last finished scan, null before one finishes.
     */
    @JavascriptInterface
    public String returnAllPorts(){
        return scannedPorts;
    }//end returnAllPorts

    /**
     * Reads a string from the "prefs" file, the same file that holds app_theme and the cloud save
     * times; null when unset.
     */
    @JavascriptInterface
    public String returnVar(String varName)
    {

        SharedPreferences sharedPref = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String localValue = sharedPref.getString(varName, null);
        return localValue;
    }//end returnVar()

    @JavascriptInterface
    public void saveFile(String filePath, String textContent, boolean forceLocal)
    {
        // -1 is the callback id reported to onSaveDone for this plain save.
        saveFileWithCallbackid(filePath, textContent, forceLocal, -1);
    }

    @JavascriptInterface
    public void saveFileBytes(String filePath, byte[] bytes)
    {
        // Callback id 0 is reported to onSaveDone for this plain save.
        saveFileBytesWithCallbackid(filePath, bytes, 0);
    }

    /**
     * Writes bytes to appFolder/filePath and always calls onSaveDone with callbackId, also for an
     * empty path and on failure, so the callback alone does not tell success from failure.
     */
    @JavascriptInterface
    public void saveFileBytesWithCallbackid(final String filePath, byte[] bytes, final int callbackId){
        if (filePath == null || filePath.trim().length() == 0)
        {
            notifySaveDone(callbackId);
            return;
        }

        File outFile = new File(appFolder + "/" + filePath);
        try
        {
            if (!outFile.exists())
            {
                outFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(outFile);
            try
            {
                outputStream.write(bytes);
                outputStream.flush();
            } finally
            {
                // close runs even when writing throws.
                outputStream.close();
            }

            notifySaveDone(callbackId);
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "saveFileBytesWithCallbackid", ex.getMessage(), false);
            }
            notifySaveDone(callbackId);
        }

    }//end saveFileBytesWithCallbackid

    /**
     * Saves a text file to the app folder, and to the cloud when logged in.
     *
     * @param filePath    - The local file path of the file.
     * @param textContent - The text content to be saved.
     * @param forceLocal  - True to skip the cloud save.
     * @param callbackId  - Id passed back to onSaveDone().
     */
    @JavascriptInterface
    public void saveFileWithCallbackid(final String filePath, String textContent, boolean forceLocal, final int callbackId)
    {
        // Saves text locally and, unless forceLocal is set or the user is logged out, to the
        // cloud. When no cloud save runs, onSaveDone fires after the local write; otherwise it
        // comes from the cloud callback after saveCloudFileTime stores the server time.
        if (filePath == null || filePath.trim().length() == 0)
        {
            notifySaveDone(callbackId);
            return;
        }

        boolean didCloud = false;
        if (!forceLocal && apeAppsClient != null && apeAppsClient.isLoggedIn()){
            didCloud = true;
            apeAppsClient.saveData(filePath, textContent, new AccountManager.ResultCallback(){
                @Override public void onResult(AccountManager.CloudResponse data){
                    saveCloudFileTime(data);
                    notifySaveDone(callbackId);
                }//end onResult()
            });
        }//end if we should add to cloud

        File outFile = new File(appFolder + "/" + filePath);
        try
        {
            if (!outFile.exists())
            {
                outFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(outFile);
            try
            {
                // Text is written in the platform default charset.
                outputStream.write(textContent.getBytes());
                outputStream.flush();
            } finally
            {
                outputStream.close();
            }

            if (!didCloud){
                notifySaveDone(callbackId);
            }


        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                // A full disk is shown to the user; other errors are only tracked.
                if (ex.getMessage().toLowerCase().contains("no space left")){
                    showToast(ex.getMessage(), null, null);
                }else{
                    trackEvent("Android WAC Error", "saveFileWithCallbackid", ex.getMessage(), false);
                }
            }
            notifySaveDone(callbackId);
        }

    }//end saveFileWithCallbackid

    /**
     * Saves string data to a file the user picked earlier.
     *
     * @param data     - String data to save to file.
     * @param importId - ID of the imported file to write to.
     */
    @JavascriptInterface
    public void saveImportFileData(String data, final int importId)
    {
        // Ids of 0 or less return silently with no callback; an unknown id reports
        // notifySaveImportDataDone(false), and success reports the id.
        if (importId <= 0)
        {
            return;
        }

        try
        {
            ImportedFile impFile = findImportFile(importId);
            if (impFile == null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            activity.runJavascript("javascript:notifySaveImportDataDone(false);");
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                            ex.printStackTrace();
                        }
                    }
                });
                return;
            }

            // Overwrites the picked document through the content resolver.
            impFile.writeText(data);

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        activity.runJavascript("javascript:notifySaveImportDataDone(" + importId + ");");
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "saveImportFileData", ex.getMessage(), false);
            }
        }//end try/catch

    }//end saveImportFileData

    /**
     * Writes text back to the launch document; with no launch document nothing happens, and write
     * errors are only tracked.
     */
    @JavascriptInterface
    public void saveLaunchFile(String textContent)
    {
        if (launchFile == null)
        {
            Log.d("WebAppCore", "NO LAUNCH FILE!");
            return;
        }

        try
        {
            launchFile.writeText(textContent);
            Log.d("WebAppCore", "LAUNCH FILE SUPPOSIDELY SAVED");


        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "saveLaunchFile", ex.getMessage(), false);
            }

            ex.printStackTrace();
        }
    }

    /**
     * Saves a PNG data URL to Pictures/<app name>, optionally sharing it. Android 6 through 10
     * need storage permission: when a rationale is due, a dialog explains before requesting code
     * 151, and the data waits in pendingSaveData.
     */
    @JavascriptInterface
    public void saveScreenFromData(String imgData, boolean doShare)
    {
        Log.d("Save Image Data", imgData);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {

            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Stored before the permission check, so the save that follows a grant still knows
            // whether to share.
            shareAfterSaveFlag = doShare;

            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                pendingSaveData = imgData;
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle("External Storage");
                    b.setCancelable(true);
                    b.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 151);
                            }
                        }
                    });
                    b.setNegativeButton("Deny", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });
                    b.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {

                        }
                    });
                    b.setMessage(activity.getString(R.string.app_name) + " requires storage permissions in order to save pictures to your device.");
                    b.create().show();
                }
                else
                {
                    activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 151);
                }

                return;

            }//end if permission request is needed

            new ImageSaveTask().execute(imgData);
            return;

        }//end if Android 6+
        else
        {
            shareAfterSaveFlag = doShare;

            new ImageSaveTask().execute(imgData);
            return;
        }//Prior to Android 6, or from Android 11 on where the storage permission has no effect - just use storage directly.
    }

    /**
     * Saves a local variable to the SharedPreferences file.
     * @param varName - The name of the variable.
     * @param varValue - The string value of the variable.
     */
    @JavascriptInterface
    public void saveVar(String varName, String varValue)
    {
        // Stores a string in the "prefs" file; apply finishes the write in the background.
        SharedPreferences sharedPref = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString(varName, varValue);
        ed.apply();
    }//end saveVar

    /**
     * Scans the LAN for hosts with an open port, results are returned by returnAllPorts().
     * @param defaultPort - The port to scan for.
     */
    @JavascriptInterface
    public void scanLanForPorts(int defaultPort){
        // Scans the local network for hosts with the port open. The results become a JSON array
        // such as ["A","B"], or "[]" for none, stored in scannedPorts before wacAllPortsScanDone
        // tells the page to fetch it.
        new NetworkUtil(activity, defaultPort, 7000, new NetworkUtil.OnScanListener(){
            @Override public void onScanComplete(ArrayList<String> ips){
                String sendPorts = "[";
                int x = 0;
                for (String nxt : ips){
                    if (x > 0){
                        sendPorts += ",";
                    }//end if
                    x++;
                    sendPorts += "\"" + nxt + "\"";
                }//end for ports

                sendPorts += "]";
                scannedPorts = sendPorts;

                activity.runOnUiThread(new Runnable(){
                    public void run(){
                        activity.loadPage("javascript:wacAllPortsScanDone();");
                    }//end run()
                });
            }//end onScanComplete()
        });
    }//end scanLanForPorts()

    /**
     * Sends a chat message to the open chat channel.
     *
     * @param text - The text to send.
     */
    @JavascriptInterface
    public void sendChatMessage(String text)
    {
        activity.sendChatMessage(text);
    }

    /**
     * Shares a saved file through the file provider as text/plain; a missing file makes the page
     * show an alert instead.
     */
    @JavascriptInterface
    public void sendFile(final String filePath){
        final File targetFile = new File(appFolder.getPath() + "/" + filePath);
        if (!targetFile.exists()){
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    activity.loadPage("javascript:showAlert(\"Unable to share this file!  You might need to save your changes first.\");");
                }
            });
            return;
        }//end if file is missing

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), targetFile));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, filePath);
                activity.startActivity(Intent.createChooser(sendIntent, "Send File"));
            }//end run()
        });
    }//end sendFile()

    /**
     * Client sockets send the text alone; server sockets also pass the "server" tag and the type.
     * Unknown ids are ignored.
     */
    @JavascriptInterface
    public void sendTcpSocketMessage(int socketId, String text, String type){

        if (connectedSockets.containsKey(socketId)){
            connectedSockets.get(socketId).send(text);
        }//end if client socket
        else if (createdSockets.containsKey(socketId)){
            createdSockets.get(socketId).send(text, "server", type);
        }//end if server socket

    }//end sendTcpSocketMessage

    /**
     * Sets the text of the category menu top item.
     *
     * @param itemLabel - The title for the current category shown in the menu.
     * @param backLabel - The title shown on the menu's back button.
     */
    @JavascriptInterface
    public void setCategoryText(final String itemLabel, final String backLabel)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.setNavbarSocialTitle(itemLabel, backLabel);
            }
        });
    }//end setCategoryText();

    /**
     * Used to set the text field of an open dialog v4
     * @param newText - Value to be set for the textfield.
     */
    @JavascriptInterface
    public void setDialogSliderText(final String newText){
        // Null text or no open dialog makes this a no-op.
        if (newText == null || dialogSlider == null){
            return;
        }
        activity.runOnUiThread(new Runnable(){
            @Override public void run(){
                try{
                    dialogSlider.setSliderText(newText);
                }catch (Exception ex){
                    if (ex.getMessage() != null)
                    {
                        trackEvent("Android WAC Error", "setDialogSliderText", ex.getMessage(), false);
                    }
                }
            }//end run()
        });
    }//end setDialogSliderText()

    /**
     * Drives the torch of the first camera id; any failure sets flashUnsupported for good, drops
     * the camera manager and reports the flash as off.
     */
    @JavascriptInterface
    public void setFlash(boolean turnOn){
        if (flashUnsupported){
            return;
        }//end if we already know there is an issue

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }//no torch API

        if (cameraManager == null){
            cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraId = cameraManager.getCameraIdList()[0];
            } catch (Exception e) {
                if (e.getMessage() != null)
                {
                    trackEvent("Android WAC Error", "setFlash", e.getMessage(), false);
                }
                flashUnsupported = true;
                cameraManager = null;
                flashOn = false;
            }
        }//end if we are starting camera stuff:

        try {
            // Only changes are sent to the camera, so asking for the current state does nothing.
            if (turnOn && !flashOn){
                cameraManager.setTorchMode(cameraId, true);
                flashOn = true;
            }//end turn on
            if (!turnOn && flashOn){
                cameraManager.setTorchMode(cameraId, false);
                flashOn = false;
            }//end turn off
        } catch (Exception ex){
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "setFlash B", ex.getMessage(), false);
            }
            flashUnsupported = true;
            cameraManager = null;
            flashOn = false;
        }
    }//end setFlash()

    @JavascriptInterface
    public void setPremiumText(final String navText)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.setNavbarTitle(navText);
            }
        });
    }//setPremiumText

    /**
     * Stores the choice, then goes to the write-settings check at once, or first requests storage
     * on Android 6 through 10 with code 152.
     */
    @JavascriptInterface
    public void setRingtone(String assetPathName)
    {
        ringtoneName = assetPathName;
        String fileName = assetPathName + ".mp3";
        ringtoneAssetPath = "html5/app/audio/mp3/" + fileName;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            checkWriteSettings();
        }
        else
        {
            activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 152);
        }
    }//end setRingtone

    /**
     * Turns shake events on or off and sets the threshold for the scaled movement score.
     */
    @JavascriptInterface
    public void setSensorActivation(boolean isEnabled, int newThreshold){
        sensorEnabled = isEnabled;
        shakeThreshold = newThreshold;
    }//end setSensorActivation()

    /**
     * Sets the theme highlight color and action bar color.
     * @param newColor - Hex color like #000000.
     */
    @JavascriptInterface
    public void setTheme(final String newColor)
    {
        // Applies the color to the toolbar (when toolbars are used and not on TV), the status bar
        // (not on TV), the themed views and banners, then stores it as app_theme only when it
        // differs from the stored value.
        themeColor = newColor;
        activity.toolbarColor = newColor;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity.getString(R.string.use_toolbar).contentEquals("1") && !activity.isTvMode()){
                    ThemeUtils.tintActionBar(activity, newColor);
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.getSupportActionBar().setHomeButtonEnabled(true);

                    activity.applyToolbarColor(newColor);
                }//end if we are using toolbars

                if (!activity.isTvMode()){
                    //TV does NOT update status bar color
                    ThemeUtils.tintStatusBar(activity, newColor);
                }//end if not TV

                //Loop through all themable views, and update them accordingly.
                if (themedViews == null)
                {
                    return;
                }

                for (int i = 0; i < themedViews.size(); i++)
                {
                    // Each view gets the background shade ThemeUtils derives from the color, not
                    // the color itself.
                    themedViews.get(i).setBackgroundColor(Color.parseColor(ThemeUtils.toBackgroundColor(newColor)));

                }//end for views

                // Banners follow the theme only where they are shown: not premium, not demo mode,
                // banners enabled, and a banner helper present.
                if (!getIsPremium() && activity.getString(R.string.demo_mode).contentEquals("N")
                        && activity.getString(R.string.disable_banners).contentEquals("N")
                        && bannerManager != null)
                {
                    bannerManager.setThemeColor(newColor);

                }//end if banners are shown

            }
        });



        //Compare old theme with new theme - skipping the save if nothing changed:
        SharedPreferences sharedPref = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String prefsTheme = sharedPref.getString("app_theme", "#000000");
        if (newColor.contentEquals(prefsTheme)) {
            return;
        }//end if no new color

        //Store theme locally, for future launches.
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("app_theme", newColor);
        ed.apply();
    }//end setTheme

    /**
     * Sets the title of the toolbar.
     *
     * @param title - The new title of the app.
     */
    @JavascriptInterface
    public void setTitle(final String title)
    {
        // Only has an effect with toolbars in use and outside TV mode.
        if (activity.getString(R.string.use_toolbar).contentEquals("1") && !activity.isTvMode())
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    activity.getSupportActionBar().setTitle(title);
                }
            });
        }//end if we are using toolbars
    }//end setTitle()


    @JavascriptInterface
    public void showAlert(String displayText)
    {
        showAlertWithTitle(displayText, null);
    }//end showAlert

    @JavascriptInterface
    public void showAlertWithTitle(final String message, final String title)
    {
        // A null message shows nothing; "<br />" in it becomes a newline.
        if (message == null)
        {
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        String useMessage = message.replace("<br />", "\n");

        b.setMessage(useMessage);
        b.setPositiveButton("Ok", null);
        if (title != null)
        {
            b.setTitle(title);
        }
        android.app.Dialog dialog = b.create();
        dialog.show();
        return;

    }

    /**
     * Fetches the account client if needed and shows its login dialog; does nothing when there is
     * no client.
     */
    @JavascriptInterface
    public void showApeLogin()
    {
        if (apeAppsClient == null)
        {
            apeAppsClient = activity.getAccountManager();
            attachNavbarListener();
        }
        if (apeAppsClient == null)
        {
            return;
        }

        apeAppsClient.showLoginDialog();
    }//end showApeLogin()

    /**
     * Modal two-button dialog: the first label calls wacChoice1 and the second wacChoice2.
     */
    @JavascriptInterface
    public void showChoice(String message, String valueOne, String valueTwo)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        String useMessage = message.replace("<br />", "\n");
        b.setMessage(useMessage);
        b.setPositiveButton(valueOne, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.loadPage("javascript:wacChoice1();");
                    }
                });

                dialog.dismiss();
            }
        });
        b.setNegativeButton(valueTwo, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.loadPage("javascript:wacChoice2();");
                    }
                });

                dialog.dismiss();
            }
        });

        android.app.Dialog dialog = b.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try
        {
            dialog.show();
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "showChoice", ex.getMessage(), false);
            }
        }
    }

    /**
     * A positive button always shows; without positiveValue it reads Ok and just closes. The
     * negative button appears only when given. Colors go through Color.parseColor.
     */
    @JavascriptInterface
    public void showDialog(String message, String positiveValue, String title, String negativeValue, String positiveColor, String negativeColor)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);

        String useMessage = message.replace("<br />", "\n");
        b.setMessage(useMessage);


        //Positive button, with a callback only when a label was given:
        DialogInterface.OnClickListener posListener = null;
        String positiveLabel = "Ok";
        if (positiveValue != null)
        {
            posListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.loadPage("javascript:wacChoice1();");
                        }
                    });
                    dialog.dismiss();
                }
            };
            positiveLabel = positiveValue;
        }//end if we have a positive value
        b.setPositiveButton(positiveLabel, posListener);



        if (negativeValue != null)
        {
            b.setNegativeButton(negativeValue, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.loadPage("javascript:wacChoice2();");
                        }
                    });
                    dialog.dismiss();
                }
            });
        }//end if we have a negative value


        if (title != null)
        {
            b.setTitle(title);
        }//end title

        final AlertDialog dlg = b.create();

        // Button colors are set in onShow because the buttons only exist once the dialog is
        // showing.
        dlg.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface arg0)
            {
                if (positiveColor != null)
                {
                    dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(positiveColor));
                }
                if (negativeColor != null)
                {
                    dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(negativeColor));
                }
            }
        });

        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }//end showDialog

    /**
     * Shows one DialogV4 at a time; new calls are dropped while one is open.
     */
    @JavascriptInterface
    public void showDialogV4(String msg, String title, final String valueOne, final String valueTwo, final String callbackOne, final String callbackTwo, final String image, final int minVal, final int maxVal, final int rateVal, final String defaultVal){
        if (dialogSlider != null){
            //Already have an open dialog:
            return;
        }

        if (image != null){
            Log.d("THEICON", image);
        }//end if we have valid image data

        String useMsg = msg;
        if (msg != null){
            useMsg = msg.replaceAll("<br />", "\n");
        }//end if we have a message

        sliderValue = 0;
        dialogSlider = DialogV4.newInstance(title, useMsg, activity.isDarkTheme(), themeColor);
        dialogSlider.setCancelable(false);


        // The field is cleared first so the next dialog can open; op1 or op2 is sent with the
        // current slider value, while "ok" and null send nothing.
        dialogSlider.setOnResultListener(new DialogV4.OnResultListener(){
            @Override public void onResult(String resultValue){
                dialogSlider.dismiss();
                dialogSlider = null;
                if (resultValue == null){
                    //We are exiting:
                    return;
                }
                if (resultValue.contentEquals("op1")){
                    activity.loadPage("javascript:wacChoice1(" + sliderValue + ");");
                }
                if (resultValue.contentEquals("op2")){
                    activity.loadPage("javascript:wacChoice2(" + sliderValue + ");");
                }
            }//end onResult()
        });

        dialogSlider.setOnSliderListener(new DialogV4.OnSliderListener(){
            @Override public void onSliderChanged(int newValue){
                sliderValue = newValue;
                activity.loadPage("javascript:wacSliderCallback(" + newValue + ");");
            }//end onSliderChanged()
        });

        // Buttons, image and slider are added in onReady, once the dialog's views exist. A default
        // Ok button appears when neither label is given, and the slider only when maxVal > 0.
        dialogSlider.setOnReadyListener(new DialogV4.OnReadyListener(){
            @Override public void onReady(){
                if (valueOne != null){
                    dialogSlider.addButton(valueOne, callbackOne, "op1");
                }//end if we have first option
                if (valueTwo != null){
                    dialogSlider.addButton(valueTwo, callbackTwo, "op2");
                }//end if we have second option

                if (valueOne == null && valueTwo == null){
                    dialogSlider.addButton("Ok", null, "ok");
                }

                // An image string must be longer than one character after trimming.
                if (image != null && image.trim().length() > 1){
                    dialogSlider.setImage(image);
                }

                if (maxVal > 0){
                    dialogSlider.setSlider(minVal, maxVal, rateVal, defaultVal);
                }
            }//onReady
        });
        dialogSlider.show(activity.getSupportFragmentManager(), "dialogv4");

    }//end showDialogV4

    @JavascriptInterface
    public void showFanmail(){
        FanMail.compose(activity, activity.getString(R.string.app_name));
    }//end showFanmail

    /**
     * Shows the items collected since beginNativeListDump; the chosen item's payload goes to
     * wacListCallback, and -1 means nothing was chosen.
     */
    @JavascriptInterface
    public void showNativeList(String listTitle, String listMessage){
        InfoDialog ifDialog = InfoDialog.newInstance(listTitle, listMessage, activity.isDarkTheme(), themeColor, false);
        ifDialog.setItems(nativeListItems);
        ifDialog.setOnDismissListener(new InfoDialog.OnDismissListener(){
            @Override public void onDismiss(PickerItem returnItem){
                if (returnItem == null){
                    //No item was chosen:
                    activity.runOnUiThread(new Runnable(){
                        public void run(){
                            activity.loadPage("javascript:wacListCallback(-1);");
                        }//end run()
                    });
                    return;
                }//end if nothing

                final String useId = returnItem.getPayload();
                activity.runOnUiThread(new Runnable(){
                    public void run(){
                        activity.loadPage("javascript:wacListCallback("+ useId +");");
                    }//end run()
                });

            }//end onDismiss
        });

        ifDialog.show(activity.getSupportFragmentManager(), "dialog");
        return;
    }//end showNativeList();


    /**
     * Shows a rewarded video. Call isRewardedReady() first to make sure there is a video to watch.
     */
    @JavascriptInterface
    public void showRewardedVideo(){
        // Clears the earned flag before showing; with no ad object or no loaded ad, a toast
        // appears instead.
        rewardEarned = false;
        if (rewardedAd == null){
            showToast("No video available.", null, null);
            return;
        }//end if no rewarded ad

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!rewardedAd.isLoaded())
                {
                    showToast("No video available.", null, null);
                    return;
                }//end if no load

                rewardedAd.show();

            }
        });

    }//end showRewardedVideo

    /**
     * Displays the splash screen, hiding the toolbar when one is used.
     * @param splashImage - Asset name of the target splash image.
     */
    @JavascriptInterface
    public void showSplash(final String splashImage)
    {
        // Hides the toolbar while the splash shows; clearSplash brings it back.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity.getString(R.string.use_toolbar).contentEquals("1"))
                {
                    ActionBar ab = activity.getSupportActionBar();
                    if (ab != null)
                    {
                        ab.hide();
                    }//end if toolbar is present
                }//end if we are using toolbars
                activity.showSplash(splashImage);
            }
        });
    }//end showSplash

    /**
     * Builds a custom toast. An action title makes it long, with a themed button that calls
     * onToastActionPressed; an image can be a URL, an asset path or a PNG data URL.
     */
    @JavascriptInterface
    public void showToast(final String text, final String imagePath, final String actionTitle)
    {

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.wac_custom_toast, (ViewGroup) activity.findViewById(R.id.ll_wac_custom_toast_container));
                TextView toastText = layout.findViewById(R.id.wac_custom_toast_text);
                toastText.setText(text);
                Toast customToast = new Toast(activity.getApplicationContext());

                TextView actionButton = layout.findViewById(R.id.wac_custom_toast_action);

                if (actionTitle == null)
                {
                    customToast.setDuration(Toast.LENGTH_SHORT);
                    actionButton.setVisibility(View.GONE);
                }
                else
                {
                    customToast.setDuration(Toast.LENGTH_LONG);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(actionTitle.toUpperCase());
                    actionButton.setTextColor(Color.parseColor(themeColor));
                    actionButton.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    activity.loadPage("javascript:onToastActionPressed();");
                                }
                            });

                        }

                    });

                }

                toastImageView = layout.findViewById(R.id.wac_custom_toast_image);

                if (imagePath == null)
                {
                    toastImageView.setVisibility(View.GONE);
                }
                else
                {
                    toastImageView.setVisibility(View.VISIBLE);
                    toastImageUrl = imagePath;
                    if (!toastImageUrl.startsWith("http") && !toastImageUrl.startsWith("data"))
                    {
                        toastImageUrl = "assets://html5/app/" + toastImageUrl;
                    }

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!toastImageUrl.startsWith("data"))
                            {
                                ImageLoader.getInstance().displayImage(toastImageUrl, toastImageView);
                            }
                            else{
                                // Only the PNG data prefix is stripped, and every space becomes
                                // "+" before Base64 decoding.
                                String cleanUrl = toastImageUrl.replace("data:image/png;base64,","");
                                cleanUrl = cleanUrl.replace(" ", "+");
                                Bitmap useBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(cleanUrl.getBytes(), Base64.DEFAULT)));

                                toastImageView.setImageBitmap(useBmp);

                            }
                        }
                    });

                }

                customToast.setView(layout);

                customToast.show();

            }
        });

    }//end showToast();

    /**
     * Stops and releases the named playAudio player, which also sends wacSoundInstanceDone;
     * unknown names are only logged.
     */
    @JavascriptInterface
    public void stopAudio(String audioPath)
    {
        if (soundPlayers.containsKey(audioPath)){
            if (soundPlayers.get(audioPath).isPlaying()){
                soundPlayers.get(audioPath).stop();
            }//end if we need to stop

            releaseSoundPlayer(soundPlayers.get(audioPath));
        }else{
            Log.d("WAC", "Sound " + audioPath + " does not exist yet");
        }//end if we are stopping an unknown sound
    }//end stopAudio


    /**
     * Clears the flag so onResume does not restart updates.
     */
    @JavascriptInterface
    public void stopLocationListening(){
        if (locationUpdatesOn){
            locationUpdatesOn = false;
            locationClient.removeLocationUpdates(locationCallback);
        }//end if are listening
    }//end stopLocationListening()

    /**
     * Stops the audio loop.
     */
    @JavascriptInterface
    public void stopLoop()
    {
        //Remove full audio focus:
        activity.abandonAudioFocus();

        // Focus is given up even when no loop is playing.
        if (loopPlayer == null)
        { return; }

        try
        {
            // stop throws IllegalStateException from some player states; the player is released
            // either way.
            loopPlayer.stop();
        } catch (Exception ex)
        { }

        loopPlayer.release();
        loopPlayer = null;
    }

    /**
     * Stops the midi player.
     */
    @JavascriptInterface
    public void stopMidi()
    {
        //Remove full audio focus:
        activity.abandonAudioFocus();

        // Focus is given up whether or not a MIDI player exists.
        if (midiPlayer == null)
        {
            return;
        }

        try
        {
            midiPlayer.stop();
        } catch (Exception ex)
        {
            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "stopMidi", ex.getMessage(), false);
            }
        }

        midiPlayer.release();
        midiPlayer = null;
    }

    /**
     * Stops speech; the engine itself stays up until onDestroy.
     */
    @JavascriptInterface
    public void stopTTS(){
        if (tts != null){
            tts.stop();
        }//end if TTS exists
    }//end stopTTS()



    /**
     * Cancels vibration; errors, including having vibrated never before, are ignored.
     */
    @JavascriptInterface
    public void stopVibration(){
        try{
            vibrator.cancel();
        }catch (Exception ex){
            //
        }
    }//end stopVibration

    /**
     * Submits achievement progress.
     * @param achievementId - Achievement ID.
     * @param percentComplete - How complete this achievement is.
     */
    @JavascriptInterface
    public void submitAchievement(final String achievementId, final int percentComplete)
    {
        // Signed-in users report progress with their session JSON; everyone else reports without
        // it.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (apeAppsClient != null && apeAppsClient.isLoggedIn())
                    {
                        activity.reportGamesProgress(achievementId, percentComplete, apeAppsClient.getSessionJson());
                    } else
                    {
                        activity.reportGamesProgress(achievementId, percentComplete);
                    }
                } catch (Exception ex)
                {
                    if (ex.getMessage() != null)
                    {
                        trackEvent("Android WAC Error", "submitAchievement", ex.getMessage(), false);
                    }
                }
            }
        });
    }//end submitAchievement

    /**
     * Submits a high score for this player.
     * @param highscoreId - Leaderboard ID.
     * @param highscoreValue - Score value.
     */
    @JavascriptInterface
    public void submitHighScore(String highscoreId, String highscoreValue)
    {
        // Signed-in users send the score as a games event with their session; everyone else posts
        // it without one.
        if (apeAppsClient != null && apeAppsClient.isLoggedIn())
        {
            activity.sendGamesEvent(highscoreId, highscoreValue, apeAppsClient.getSessionJson());
        }
        else
        {
            activity.postGamesScore(highscoreId, highscoreValue, null);
        }
    }//end submitHighScore

    /**
     * Returns true if this device has an app that can edit images.
     */
    @JavascriptInterface
    public boolean supportsPhotoEditor()
    {
        return supportsPhotoEditor;
    }

    /**
     * True when printer discovery exists and found at least one server that can print raw.
     */
    @JavascriptInterface
    public boolean supportsRawPrinting(){
        if (printerManager == null){
            return false;
        }

        ArrayList<ScannerDiscovery.ScannerServer> allServers = printerManager.getScanners();

        boolean hasRaw = false;
        for (int i = 0; i < allServers.size(); i++)
        {
            ScannerDiscovery.ScannerServer nxt = allServers.get(i);
            if (!nxt.getRawPrint()){
                continue;
            }
            hasRaw = true;
            break;
        }//end for servers

        return hasRaw;
    }

    @JavascriptInterface
    public void toggleMenu()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                android.util.Log.d("Web App Core", "interface: opening navbar!");
                activity.toggleSidebar();
            }//end run()

        });//end runOnUiThread()
    }//end toggleMenu()

    /**
     * Opens the options menu.
     */
    @JavascriptInterface
    public void toggleToolbar()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.openOptionsMenu();
            }
        });
    }//end toggleToolbar()

    /**
     * Forwards to the activity's analytics; this class also uses it for its own error events.
     */
    @JavascriptInterface
    public void trackEvent(String eventCategory, String eventAction, String eventLabel, boolean nonInteractive)
    {
        activity.trackEvent(eventCategory, eventAction, eventLabel, nonInteractive);
    }

    /**
     * Shows the achievements screen.
     */
    @JavascriptInterface
    public void viewAchievements()
    {
        activity.showAchievements();
    }

    /**
     * 0 means vibrate until stopVibration: the pattern {0, 100, 0} repeating from index 0 plays
     * 100 ms bursts back to back. Any other value vibrates once for that many milliseconds.
     * Failures are ignored.
     */
    @JavascriptInterface
    public void vibratePhone(int milliseconds)
    {
        try
        {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (milliseconds == 0)
            {
                long[] pattern = {0, 100, 0};
                vibrator.vibrate(pattern, 0);
            }
            else
            {
                vibrator.vibrate(milliseconds);
            }
        } catch (Exception ex)
        {
            //DO NOTHING - NO PERMISSION
        }

    }//end vibratePhone()

    @JavascriptInterface
    public void viewHighScores(String targetId)
    {
        activity.showLeaderboard(targetId);
    }

    /**
     * Opens the native image picker, asking for camera permission first if needed.
     */
    @JavascriptInterface
    public void pickImage()
    {
        // Opens the picker when camera permission is held or not needed; otherwise it requests
        // permission with code 142.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            launchImagePicker();
            return;
        }

        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 142);
    }//end pickImage()



    /**
     * Opens the system music picker.
     */
    @JavascriptInterface
    public void pickSong()
    {
        // Opens the music picker with code 157; when nothing handles it or starting fails,
        // wacCustomSongPicked(null) is sent right away.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (pickIntent.resolveActivity(activity.getPackageManager()) == null){
            //NO HANDLER FOUND - immediately return an empty result:
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    activity.loadPage("javascript:wacCustomSongPicked(null);");
                }//end run
            });
            return;
        }//end if no local music app

        try
        {
            activity.startActivityForResult(pickIntent, 157);
        }catch (Exception ex){
            ex.printStackTrace();

            if (ex.getMessage() != null)
            {
                trackEvent("Android WAC Error", "pickSong", ex.getMessage(), false);
            }
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    activity.loadPage("javascript:wacCustomSongPicked(null);");
                }//end run
            });
        }

        return;
    }//end pickSong()

    /**
     * Shows a color picker dialog.
     */
    @JavascriptInterface
    public void pickColor(String initColor){
        // Shows a color picker; the chosen color goes to colorSelected as a quoted string.
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener(){
            @Override public void onColorSelected(final String selectedColor){
                activity.runOnUiThread(new Runnable(){
                    public void run(){
                        activity.loadPage("javascript:colorSelected('" + selectedColor + "');");
                    }
                });
            }//end onColorSelected()
        });
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }//end pickColor()


    /**
     * Fetches a URL's first line in the background and passes it to wacNativeGetBack with the
     * callback id; errors, empty bodies and blank first lines all send "".
     */
    private class NativeGetTask extends AsyncTask<String, Void, String> {
        private String url;
        private String callbackId;
        @Override
        protected String doInBackground(String... params)
        {
            url = params[0];
            callbackId = params[1];
            try{

                URL u = new URL(url);
                URLConnection connection = u.openConnection();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream())))
                {
                    // Only the first line is read; the rest of the body is ignored.
                    return reader.readLine();
                }
            }catch (Exception ex){
                return "fail";
            }
        }//end doInBackground

        @Override
        protected void onPostExecute(String result)
        {
            SharedPreferences sp = activity.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.apply();

            if (result == null){
                activity.loadPage("javascript:wacNativeGetBack('" + callbackId + "','');");
                return;
            }//end if no content


            if (result.contentEquals("fail")){
                activity.loadPage("javascript:wacNativeGetBack('" + callbackId + "','');");
                return;
            }//end if we got a bad network call

            if (result.trim().length() < 1){
                //Return an empty string:
                activity.loadPage("javascript:wacNativeGetBack('" + callbackId + "','');");
                return;
            }//end if no result

            // Backslashes and then quotes are escaped so the text fits the single-quoted argument.
            activity.loadPage("javascript:wacNativeGetBack('" + callbackId + "','" + result.replace("\\", "\\\\").replace("'", "\\'") + "');");

            return;

        }//end onPostExecute()
    }//end NativeGetTask


    /**
     * Decodes a PNG data URL, flattens it onto white and saves it as Pictures/<app
     * name>/capture_<milliseconds>.png, then shares it when shareAfterSaveFlag was set.
     */
    private class ImageSaveTask extends AsyncTask<String, Void, Bitmap> {
        private String b64;

        @Override
        protected Bitmap doInBackground(String... params)
        {
            b64 = params[0];
            b64 = b64.replace("data:image/png;base64,", "");
            b64 = b64.replace(" ", "+");

            Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(b64.getBytes(), Base64.DEFAULT)));
            // Drawing onto a white-filled bitmap of the same size turns transparent pixels white.
            Bitmap bmp = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight(), decoded.getConfig());
            bmp.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(decoded, 0f, 0f, null);

            decoded.recycle();
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null){
                return;
            }
            File folder = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + activity.getString(R.string.app_name) + "/");

            if (!folder.exists())
            {
                folder.mkdirs();
            }

            // The millisecond timestamp gives each capture its own file name.
            String timeStamp = Long.toString(new Date().getTime());
            String fileName = Environment.getExternalStorageDirectory() + "/Pictures/" + activity.getString(R.string.app_name) + "/capture_" + timeStamp + ".png";

            File mediaFile = new File(fileName);
            try {
                FileOutputStream out = new FileOutputStream(mediaFile);
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Revert back to false:
            if (shareAfterSaveFlag){
                // The flag is cleared before sharing, so it applies to one save only.
                shareAfterSaveFlag = false;
                if (activity.isFacebookLogged()){
                    activity.shareImageOnFacebook(result);
                    return;
                }

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);

                sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri uriTargetImage = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    File newFile = new File(fileName);
                    uriTargetImage = FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), newFile);
                }
                else
                {
                    uriTargetImage = Uri.parse("file://" + new File(fileName).getAbsolutePath());
                }

                sharingIntent.putExtra(Intent.EXTRA_STREAM, uriTargetImage);
                sharingIntent.setType("image/png");
                activity.startActivity(Intent.createChooser(sharingIntent,"Share Image"));
            }//end if we are sharing.

        }//end OnPostExecute
    }//end async image saver

    /**
     * Same decoding and flattening as ImageSaveTask, but writes a fixed tmp_edit.png and opens it
     * in an editor with request code 206, whose result handler reads that same file back.
     */
    private class ImageEditTask extends AsyncTask<String, Void, Bitmap> {
        private String b64;
        @Override
        protected Bitmap doInBackground(String... params)
        {
            b64 = params[0];
            Log.d("WACEdit", b64);
            b64 = b64.replace("data:image/png;base64,", "");
            b64 = b64.replace(" ", "+");
            Log.d("WACEdit", b64);

            Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(b64.getBytes(), Base64.DEFAULT)));
            Bitmap bmp = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight(), decoded.getConfig());
            bmp.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(decoded, 0f, 0f, null);

            decoded.recycle();
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null){
                return;
            }

            File folder = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + activity.getString(R.string.app_name) + "/");

            if (!folder.exists())
            {
                folder.mkdirs();
            }

            String fileName = Environment.getExternalStorageDirectory() + "/Pictures/" + activity.getString(R.string.app_name) + "/tmp_edit.png";

            File mediaFile = new File(fileName);
            try {
                FileOutputStream out = new FileOutputStream(mediaFile);
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }



            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_EDIT);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                File newFile = new File(fileName);
                Uri uriTargetImage = FileProvider.getUriForFile(activity, activity.getString(R.string.wac_file_provider), newFile);

                intent.setDataAndType(uriTargetImage, "image/*");
                // The output extra points at the same file, so the editor saves over its input.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uriTargetImage);

                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Every app that can handle the edit gets read and write access to the provider
                // URI.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uriTargetImage, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                }//end for each package
            }//end if NOUGAT+
            else
            {
                intent.setDataAndType(Uri.fromFile(new File(fileName)), "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName)));
            }


            // Without an editor, a toast explains; platform "2" gets a longer hint.
            if (HeliosHelper.canHandleIntent(activity, intent)){
                activity.startActivityForResult(intent, 206);
            }//end if we have an editor

            else{
                //NO EDITORS!
                if (activity.getString(R.string.current_platform).contentEquals("2")){
                    showToast("No Image Editor Found!  Try Installing Google Photos.", null, null);
                }else{
                    showToast("No Image Editor Found!", null, null);
                }
            }//end no editor

        }//end OnPostExecute
    }//end async image edit



    /**
     * Runs a server socket's blocking listen in the background and relays each message to
     * wacRecieveSocketMessage with the socket id.
     */
    private class TcpReaderTask extends AsyncTask<TcpSocket, String, TcpSocket>{
        private TcpSocket sk;
        @Override protected TcpSocket doInBackground(TcpSocket... params){
            sk = params[0];

            sk.setMessageListener(new TcpSocket.MessageListener(){
                @Override public void onMessage(String message, String type){
                    // publishProgress carries each message over to the UI thread through
                    // onProgressUpdate.
                    publishProgress(message, type);
                }//end message
            });

            sk.listen();

            return sk;
        }//end do in background
        @Override protected void onProgressUpdate(final String... values){
            super.onProgressUpdate(values);

            activity.runOnUiThread(new Runnable(){
                public void run(){
                    String message = escapeJsString(values[0]);
                    String type = escapeJsString(values[1]);
                    String webLoader = "javascript:wacRecieveSocketMessage(" + sk.getId() + ",'" + message + "','" + type + "');";
                    activity.loadPage(webLoader);
                }//end run()
            });

        }//end update
    }//end TcpReaderTask

    /**
     * Writes a URL into the cache file for later plays; nothing is returned and errors are not
     * reported.
     */
    private class DownloadTask extends AsyncTask<String, Void, String > {
        @Override
        protected String doInBackground(String... params)
        {
            String url = params[0];
            String cachePath = params[1];

            File importFile = new File(cachePath);

            //Download the URL into the cache file:
            HttpRequest.get(url).receive(importFile);

            return null;
        }//end doInBackground
    }//end DownloadTask

    /**
     * A clip name paired with its soundPool sample id.
     */
    private class SoundClip{
        public int soundId;
        public String clipName;
    }//end sound clip class
}//end class
