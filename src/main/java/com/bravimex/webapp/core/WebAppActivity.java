/*
 * Hosts a web game or app in a full-screen web view and connects it to native features: a drawer
 * or inline sidebar menu, options-menu toolbar items, banner and interstitial ads, premium
 * purchase, a high-score service, a chat drawer, and gamepad or remote input that is forwarded to
 * the page as JavaScript calls. onCreate applies the theme, reads the launch intent, builds
 * billing and then picks a storage folder, which may wait for a permission dialog. completeSetup
 * then builds the views, the web view with its "Android" bridge and the ads, and loads the start
 * page. Store id "3" switches the activity to the embedded engine view instead of the system
 * WebView, and loadPage, runJavascript and the lifecycle methods repeat that choice. Native code
 * mostly talks to the page by loading "javascript:" URLs, and per-device GamepadState flags send
 * each held direction or trigger down once and up once.
 */
package com.bravimex.webapp.core;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.highscores.HighScoreManager;
import app.premium.PremiumHelper;

import com.bravimex.apps.library.AccountManager;
import com.bravimex.apps.library.AnalyticsTracker;
import com.bravimex.apps.library.AppMarket;
import com.bravimex.apps.library.AppPromotion;
import com.bravimex.apps.library.BannerAds;
import com.bravimex.apps.library.FanMail;
import com.bravimex.apps.library.IconResolver;
import com.bravimex.apps.library.InterstitialHelper;
import com.bravimex.apps.library.LaunchIntentParser;
import com.bravimex.apps.library.NavbarFragment;
import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.ThemeUtils;
import com.bravimex.guns.peacemaker.R;

import engine.webkit.EngineWebSettings;
import engine.webkit.EngineWebView;
import engine.webkit.EngineWebViewClient;
import engine.webkit.WebKitFactories;
import engine.webkit.WebKitFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Most state lives in fields filled by onCreate and completeSetup, and many public methods
 * dereference them without checks, so they assume setup has finished; the bridge and the page
 * reach native code through the public methods below.
 */
public class WebAppActivity extends AppCompatActivity {
    /**
     * Static so it outlives a single activity instance: the embedded engine factory is initialized
     * once per process, and later instances only fetch the factory again.
     */
    private static boolean webKitInitialized;
    /**
     * Set only when the store id is not "3"; replaced by a fresh view after a render crash and
     * nulled by the delayed teardown in onDestroy, so readers check it for null.
     */
    private MainWebView mainWebView;
    /**
     * Set only when the store id is "3"; loadPage and runJavascript route to this view in that
     * case.
     */
    private EngineWebView embeddedWebView;
    /**
     * Banner container picked in completeSetup from banner_ad_on_top; it is also the only entry of
     * the ad view list given to the bridge, and refreshBannerAd and finalizePremium empty and hide
     * it.
     */
    private RelativeLayout adWrapper;
    /**
     * Folder handed to the bridge for files; completeSetup falls back to the internal files
     * directory when the requested path cannot be created.
     */
    private File appFolder;
    /**
     * File from the launch intent, handed to the bridge when it is built; "amk" files never land
     * here because onCreate sends them to license activation instead.
     */
    private Uri fileUri;
    private String storeId;
    private String apeMarketId;
    /**
     * The ad ids are read from resources in completeSetup; the string "0" means a network is not
     * configured, and setupAds skips or clears it.
     */
    private String adMobAppId;
    private String adMobId;
    private String adMobInterstitial;
    private String facebookBannerId;
    private String mobFoxId;
    private String amazonAdId;
    /**
     * Found only when the inflated layout has a sidebar_frame; completeSetup sets inlineMenu
     * whenever it exists, and the key, motion and back handling treat its visibility as "menu
     * open".
     */
    private FrameLayout sidebarFrame;
    /**
     * When the layout provides this holder, chat is shown in it; otherwise chat lives in the
     * drawer as chatWebView.
     */
    private FrameLayout bigChatHolder;
    /**
     * Rebuilt into the options menu by onCreateOptionsMenu after each invalidateOptionsMenu; items
     * are matched back by title in onOptionsItemSelected.
     */
    private ArrayList<ToolbarItem> toolbarItems;
    private WebAppInterface webAppBridge;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;
    private AudioManager audioManager;
    private WebView chatWebView;
    /**
     * Filled by refreshInputDevices; dispatchKeyEvent and onGenericMotionEvent walk these lists to
     * decide which handler an event's device id belongs to.
     */
    private ArrayList<Integer> gamepadDeviceIds;
    private ArrayList<Integer> keyboardDeviceIds;
    private NavbarFragment navbarFragment;
    private DrawerLayout drawerLayout;
    private String appTheme;
    /**
     * Web permission requests parked while the runtime permission dialog is open;
     * onRequestPermissionsResult grants or denies them under request codes 143 and 142 and then
     * clears the field.
     */
    private PermissionRequest pendingAudioRequest;
    private PermissionRequest pendingCameraRequest;
    /**
     * Held flags per gamepad device id. Only devices in gamepadDeviceIds get an entry, so the
     * handlers that call get(deviceId) rely on their caller having matched the id against that
     * list first.
     */
    private TreeMap<Integer, GamepadState> gamepadState;
    private WebAppApplication application;
    private AppPromotion config;
    private AnalyticsTracker analytics;
    private BannerAds bannerAds;
    private InterstitialHelper interstitialManager;
    private PremiumHelper billingManager;
    private HighScoreManager gameManager;
    private AppMarket appMarket;
    /**
     * Set by setupAds; while true, refreshBannerAd shows no banner and the navbar hides recent
     * apps.
     */
    private boolean noAdsPeriod = false;
    private String colorTvPlacement = "0";
    private WebKitFactory webKitFactory = null;
    /**
     * Launch payload the page reads through getLaunchData; stays "0" when the intent carried none.
     */
    private String launchData = "0";
    private String startUrl;
    /**
     * Package-private so the navbar listener can read it; true whenever the layout has an inline
     * sidebar frame.
     */
    boolean inlineMenu = false;
    /**
     * Set by applyOrientation only when it picks a landscape orientation; applyInlineMenuLayout
     * does nothing unless it is true.
     */
    private boolean orientationLocked = false;
    /**
     * Tracks onResume and onPause; the delayed teardown in onDestroy checks it before destroying
     * the system view.
     */
    private boolean resumed = false;
    /**
     * Decided once in onCreate from the UI mode; it changes theme, device type, ads, menu and
     * toolbar behaviour throughout.
     */
    private boolean tvMode = false;
    /**
     * Mirrors whether audio focus is currently held; updated by requestAudioFocus,
     * abandonAudioFocus and audioFocusListener.
     */
    private boolean audioFocusGranted = false;
    private boolean initialized = false;
    private boolean amkPending = false;
    /**
     * Decides the tint of toolbar icons in onCreateOptionsMenu; this class only reads it.
     */
    public String toolbarColor = "#333333";
    /**
     * Set true when the system WebView's renderer dies; isRenderProcessCrashed exposes it.
     */
    private boolean renderProcessCrashed = false;
    private String deviceType = "none";
    /**
     * Set by the page through setJsReady; until it is true, onResume and updatePlayGamesButton do
     * not call into the page.
     */
    private boolean jsReady = false;
    /**
     * AUDIOFOCUS_GAIN sets the flag; AUDIOFOCUS_LOSS_TRANSIENT clears it but keeps the listener
     * registered; AUDIOFOCUS_LOSS abandons focus and clears it; any other value, such as a
     * duckable transient loss, leaves the flag as it is.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    WebAppActivity.this.audioFocusGranted = true;
                    return;
                }
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                    return;
                }
                // On a permanent loss the listener unregisters itself, so getting focus back needs
                // a new requestAudioFocus call.
                WebAppActivity.this.audioManager.abandonAudioFocus(WebAppActivity.this.audioFocusListener);
            }
            WebAppActivity.this.audioFocusGranted = false;
        }
    };
    /**
     * Lets onAppLoaded run its one-time work (notices, rate dialog, nag, first banner) only on the
     * first page load of this activity instance.
     */
    private boolean firstLoad = true;
    /**
     * Handles taps in the navbar menu: it first closes the menu when needed, logs the selection,
     * then handles the native targets itself and passes any other item to the page.
     */
    private NavbarFragment.MenuItemListener navbarListener = new NavbarFragment.MenuItemListener() {
        @Override
        public void onMenuItemSelected(NavbarItem item) {
            WebAppActivity activity = WebAppActivity.this;
            boolean inline = activity.inlineMenu;
            // The menu is toggled closed unless it is an inline sidebar and allow_inline_menu is
            // "1"; in that case the sidebar stays open after a selection. With inline false the
            // first operand already decides.
            if (!inline || inline && activity.getString(R.string.allow_inline_menu).contentEquals("0")) {
                WebAppActivity.this.toggleSidebar();
            }
            WebAppActivity.this.analytics.trackEvent("Menu Option", "Selected", item.getTitle(), false);
            if (item.getTarget() != null && item.getTarget().contentEquals("shareapp")) {
                // Plain-text share sheet with the app name as subject and the configured share
                // text as body.
                String shareText = WebAppActivity.this.config.getShareText();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.SUBJECT", WebAppActivity.this.getString(R.string.app_name));
                intent.putExtra("android.intent.extra.TEXT", shareText);
                intent.setType("text/plain");
                WebAppActivity.this.startActivity(intent);
                return;
            }
            if (item.getTarget() != null && item.getTarget().contentEquals("fanmail")) {
                Activity hostActivity = WebAppActivity.this;
                FanMail.compose(hostActivity, hostActivity.getString(R.string.app_name));
                return;
            }
            if (item.getTarget() != null && item.getTarget().contentEquals("sponsor")) {
                // The sponsor item asks for an interstitial with the fallback enabled.
                WebAppActivity.this.interstitialManager.setShowFallback(true);
                WebAppActivity.this.interstitialManager.showAd();
                return;
            }
            if (item.getTarget() != null && item.getTarget().contentEquals("premium")) {
                PremiumHelper helper;
                String price;
                String installId;
                String accountName;
                String accountId;
                String accountToken;
                // Account details go to the upgrade flow only when config exists and a user is
                // logged in; otherwise all four are null and only the price is passed.
                if (WebAppActivity.this.config != null && WebAppActivity.this.getAccountManager() != null
                        && WebAppActivity.this.getAccountManager().isLoggedIn()) {
                    helper = WebAppActivity.this.billingManager;
                    price = WebAppActivity.this.getString(R.string.premium_price);
                    installId = WebAppActivity.this.config.getInstallId();
                    accountName = WebAppActivity.this.getAccountManager().getUserName();
                    accountId = WebAppActivity.this.getAccountManager().getSessionIdA();
                    accountToken = WebAppActivity.this.getAccountManager().getSessionIdB();
                } else {
                    helper = WebAppActivity.this.billingManager;
                    price = WebAppActivity.this.getString(R.string.premium_price);
                    installId = null;
                    accountName = null;
                    accountId = null;
                    accountToken = null;
                }
                helper.startUpgrade(price, installId, accountName, accountId, accountToken);
                return;
            }
            if (item.getTarget() != null && item.getTarget().contentEquals("donation")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor-site.example/donation/"));
                WebAppActivity.this.startActivity(intent);
                return;
            }
            // Toggles the high-score sign-in, then rebuilds the nav item so its colour reflects
            // the new state; sign-out is confirmed by a toast at once, while sign-in completion
            // arrives through loginHandler.
            if (item.getTarget() != null && item.getTarget().contentEquals("gplaygames")) {
                if (WebAppActivity.this.gameManager.isSignedIn()) {
                    WebAppActivity.this.gameManager.signOut();
                    Toast.makeText(WebAppActivity.this, "Signed Out of Google Play", Toast.LENGTH_LONG).show();
                } else {
                    WebAppActivity.this.gameManager.signIn();
                }
                WebAppActivity.this.refreshGamesNavItem();
                return;
            }
            // Targets with this prefix come from addToolbarItem in TV mode; the prefix is stripped
            // so the page receives the same toolbarItemSelected call the options menu sends.
            // Example: title "Save" with target "NAVBAR_save" gives
            // toolbarItemSelected('Save','save').
            if (item.getTarget() != null && item.getTarget().startsWith("NAVBAR_")) {
                WebAppActivity.this.loadPage("javascript:toolbarItemSelected('" + escapeJs(item.getTitle()) + "','"
                        + escapeJs(item.getTarget().replace("NAVBAR_", "")) + "')");
                return;
            }
            WebAppActivity target;
            String script;
            // Any other item goes to the page's navItemSelection, with a JavaScript null as the
            // second argument when the item has no target; both values pass through escapeJs
            // because they sit inside single quotes.
            if (item.getTarget() == null) {
                target = WebAppActivity.this;
                script = "javascript:navItemSelection('" + escapeJs(item.getTitle()) + "',null)";
            } else {
                target = WebAppActivity.this;
                script = "javascript:navItemSelection('" + escapeJs(item.getTitle()) + "','" + escapeJs(item.getTarget()) + "')";
            }
            target.loadPage(script);
        }
    };
    /**
     * Called by the high-score service when sign-in changes; refreshes the nav item only if the
     * navbar exists, and tells the page whether to show its sign-in button.
     */
    private HighScoreManager.LoginListener loginHandler = new HighScoreManager.LoginListener() {
        @Override
        public void onLoginChanged(Boolean signedIn) {
            if (WebAppActivity.this.navbarFragment != null) {
                WebAppActivity.this.refreshGamesNavItem();
            }
            WebAppActivity.this.updatePlayGamesButton();
        }
    };
    /**
     * Channel the chat view currently shows; joinChat skips reloading for the same channel, and
     * onPause resets it so the next join reloads.
     */
    String chatChannel = null;

    // Escapes a value for use inside a single-quoted JavaScript string of a "javascript:" URL, as
    // the bridge does.
    private static String escapeJs(String value) {
        return WebAppInterface.escapeJsString(value);
    }

    // Returns true only for https pages served by the chat host itself.
    private static boolean isChatUrl(String url) {
        if (url == null) {
            return false;
        }
        // Scheme and host are compared ignoring case, and the host must match exactly, so any
        // other scheme, host or subdomain returns false.
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "chat.vendor-site.example".equalsIgnoreCase(uri.getHost());
    }

    // Web pages other than the app's own (on its web host) open in the browser, since the main view
    // holds the bridge.
    private boolean openForeignUrl(String url) {
        // Any non-http(s) URL, such as file, javascript, data or about, returns false so the view
        // loads it itself, as do pages under the app's web host. Any other http or https link is
        // opened by an external activity and returns true, so the view does not load it.
        if (!url.startsWith("http:") && !url.startsWith("https:")
                || url.startsWith("https://www.vendor-webhost.example/")) {
            return false;
        }
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        return true;
    }

    /**
     * Premium if any of three sources says so, checked in order: demo_mode "Y", the billing
     * helper, then the account manager behind the navbar. Before the navbar fragment is found only
     * the first two can apply.
     */
    private boolean isPremium() {
        if (getString(R.string.demo_mode).contentEquals("Y")) {
            return true;
        }
        PremiumHelper helper = billingManager;
        if (helper != null && helper.isPremium()) {
            return true;
        }
        NavbarFragment fragment = this.navbarFragment;
        return fragment != null && fragment.getAccountManager() != null && this.navbarFragment.getAccountManager().isPremium();
    }

    /**
     * Decides which ad networks run, builds the interstitial and banner helpers and hands both to
     * the bridge. It needs the ad ids read by completeSetup and the bridge built by setupWebView,
     * which is why completeSetup calls it after setupWebView.
     */
    private void setupAds() {
        boolean isGooglePlay = config.getMarketId().contentEquals("2");
        boolean admobGooglePlayOnly = getResources().getBoolean(R.bool.admob_gplay_only);
        boolean kidGlove;
        // On store "2" kidGlove is true when kid_glove_advertising is set or the no-ads period is
        // on; it hides the sponsor item, keeps mobFoxId off both helpers and is passed to
        // BannerAds. Other stores get false and no no-ads period.
        if (isGooglePlay) {
            noAdsPeriod = getResources().getBoolean(R.bool.gplay_no_ads_period);
            if (!getResources().getBoolean(R.bool.kid_glove_advertising) && !noAdsPeriod) {
                kidGlove = false;
            } else {
                navbarFragment.setShowSponsor(false);
                kidGlove = true;
            }
        } else {
            noAdsPeriod = false;
            kidGlove = false;
        }
        // Store "3" with admob_gplay_only zeroes both AdMob unit ids; this must happen before the
        // helpers below are built, because they take the ids as constructor arguments.
        if (config.getMarketId().contentEquals("3") && admobGooglePlayOnly) {
            adMobInterstitial = "0";
            adMobId = "0";
        }
        interstitialManager = new InterstitialHelper(this, getString(R.string.app_name), adMobInterstitial, "0", "0");
        interstitialManager.loadAdMobInterstitial();
        // TV mode skips every optional network, so only the AdMob ids passed to the constructors
        // apply there.
        if (!tvMode) {
            if (!amazonAdId.contentEquals("0")) {
                // On store "2" with disable_recent_apps "Y" the network is left off and only a
                // debug log line records it; the same test repeats for each network and helper
                // below.
                if (config.getMarketId().contentEquals("2")
                        && getString(R.string.disable_recent_apps).contentEquals("Y")) {
                    Log.d("Web App Core", "AMAZON BLOCKED");
                } else {
                    interstitialManager.setAmazonId(amazonAdId);
                }
            }
            if (!kidGlove && !mobFoxId.contentEquals("0")) {
                if (config.getMarketId().contentEquals("2")
                        && getString(R.string.disable_recent_apps).contentEquals("Y")) {
                    Log.d("Web App Core", "MOBFOX BLOCKED");
                } else {
                    interstitialManager.setMobFoxId(mobFoxId);
                }
            }
        }
        // The banner helper gets the store and install ids and kidGlove; its extra networks are
        // attached below under the same rules as the interstitial helper, plus facebookBannerId
        // when it is not "0".
        bannerAds = new BannerAds(this, config.getMarketId(), config.getInstallId(), adMobAppId, adMobId, kidGlove);
        if (!tvMode) {
            if (!amazonAdId.contentEquals("0")) {
                if (config.getMarketId().contentEquals("2")
                        && getString(R.string.disable_recent_apps).contentEquals("Y")) {
                    Log.d("Web App Core", "AMAZON BLOCKED");
                } else {
                    bannerAds.setAmazonId(amazonAdId);
                }
            }
            if (!kidGlove && !mobFoxId.contentEquals("0")) {
                if (config.getMarketId().contentEquals("2")
                        && getString(R.string.disable_recent_apps).contentEquals("Y")) {
                    Log.d("Web App Core", "MOBFOX BLOCKED");
                } else {
                    bannerAds.setMobFoxId(mobFoxId);
                }
            }
            if (!facebookBannerId.contentEquals("0")) {
                bannerAds.setFacebookPlacement(facebookBannerId);
            }
        }
        // The bridge was built in setupWebView before these helpers existed, so it receives them
        // here.
        webAppBridge.setAdManagers(bannerAds, interstitialManager);
    }

    /**
     * Icons are forced to a 24 dp square without filtering. The cast requires a bitmap resource; a
     * drawable of another class, such as a vector, throws ClassCastException.
     */
    private Drawable scaleIcon(Drawable icon) {
        int size = dpToPx(24);
        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), size, size, false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Handles a key down from a listed gamepad. D-pad directions are sent once per press: the
     * state flag blocks key repeats, yet the method still returns true so a repeat is consumed.
     * Face, shoulder, stick and menu buttons are sent on every down event, repeats included.
     * Unmapped keys return false so normal dispatch continues.
     */
    private boolean onGamepadButtonDown(int keyCode, int deviceId) {
        String button;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!gamepadState.get(deviceId).up) {
                    dispatchGamepadDown("up", Integer.toString(deviceId));
                    gamepadState.get(deviceId).up = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!gamepadState.get(deviceId).down) {
                    dispatchGamepadDown("down", Integer.toString(deviceId));
                    gamepadState.get(deviceId).down = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!gamepadState.get(deviceId).left) {
                    dispatchGamepadDown("left", Integer.toString(deviceId));
                    gamepadState.get(deviceId).left = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!gamepadState.get(deviceId).right) {
                    dispatchGamepadDown("right", Integer.toString(deviceId));
                    gamepadState.get(deviceId).right = true;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_A:
                button = "a";
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                button = "b";
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                button = "x";
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                button = "y";
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                button = "lb";
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                button = "rb";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                button = "ls";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                button = "rs";
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
                button = "start";
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                button = "select";
                break;
            default:
                return false;
        }
        dispatchGamepadDown(button, Integer.toString(deviceId));
        return true;
    }

    /**
     * Turns analog axes into the same press and release calls as buttons, with 0.45 as the
     * threshold in both directions. Axes are checked in a fixed order (X, Y, Z, RZ, then triggers)
     * and the method returns after the first change, so one event emits at most one call. Example:
     * a stick jumping from x -0.8 to 0.8 in one event first releases "left" and returns; "right"
     * is pressed on the next move event still above 0.45. Z and RZ are reported as the right
     * stick's horizontal and vertical.
     */
    private boolean onGamepadAxis(MotionEvent event, int controllerNumber) {
        if (gamepadState == null) {
            return false;
        }
        for (Integer device : gamepadDeviceIds) {
            int deviceId = device;
            if (deviceId == event.getDeviceId()) {
                if (event.getAxisValue(MotionEvent.AXIS_X) < -0.45F) {
                    if (!gamepadState.get(deviceId).left) {
                        gamepadState.get(deviceId).left = true;
                        dispatchGamepadDown("left", Integer.toString(deviceId));
                        return true;
                    }
                } else if (gamepadState.get(deviceId).left) {
                    gamepadState.get(deviceId).left = false;
                    dispatchGamepadUp("left", Integer.toString(deviceId));
                    return true;
                }
                if (event.getAxisValue(MotionEvent.AXIS_X) > 0.45F) {
                    if (!gamepadState.get(deviceId).right) {
                        gamepadState.get(deviceId).right = true;
                        dispatchGamepadDown("right", Integer.toString(deviceId));
                        return true;
                    }
                } else if (gamepadState.get(deviceId).right) {
                    gamepadState.get(deviceId).right = false;
                    dispatchGamepadUp("right", Integer.toString(deviceId));
                    return true;
                }
                if (event.getAxisValue(MotionEvent.AXIS_Y) < -0.45F) {
                    if (!gamepadState.get(deviceId).up) {
                        gamepadState.get(deviceId).up = true;
                        dispatchGamepadDown("up", Integer.toString(deviceId));
                        return true;
                    }
                } else if (gamepadState.get(deviceId).up) {
                    gamepadState.get(deviceId).up = false;
                    dispatchGamepadUp("up", Integer.toString(deviceId));
                    return true;
                }
                if (event.getAxisValue(MotionEvent.AXIS_Y) > 0.45F) {
                    if (!gamepadState.get(deviceId).down) {
                        gamepadState.get(deviceId).down = true;
                        dispatchGamepadDown("down", Integer.toString(deviceId));
                        return true;
                    }
                } else if (gamepadState.get(deviceId).down) {
                    gamepadState.get(deviceId).down = false;
                    dispatchGamepadUp("down", Integer.toString(deviceId));
                    return true;
                }
                if (event.getAxisValue(MotionEvent.AXIS_Z) < -0.45F) {
                    if (!gamepadState.get(deviceId).rightLeft) {
                        gamepadState.get(deviceId).rightLeft = true;
                        dispatchGamepadDown("rleft", Integer.toString(deviceId));
                        return true;
                    }
                } else if (gamepadState.get(deviceId).rightLeft) {
                    gamepadState.get(deviceId).rightLeft = false;
                    dispatchGamepadUp("rleft", Integer.toString(deviceId));
                    return true;
                }
                if (event.getAxisValue(MotionEvent.AXIS_Z) > 0.45F) {
                    if (!gamepadState.get(deviceId).rightRight) {
                        gamepadState.get(deviceId).rightRight = true;
                        dispatchGamepadDown("rright", Integer.toString(deviceId));
                        return true;
                    }
                } else if (gamepadState.get(deviceId).rightRight) {
                    gamepadState.get(deviceId).rightRight = false;
                    dispatchGamepadUp("rright", Integer.toString(deviceId));
                    return true;
                }
                if (event.getAxisValue(MotionEvent.AXIS_RZ) < -0.45F) {
                    if (!gamepadState.get(deviceId).rightUp) {
                        gamepadState.get(deviceId).rightUp = true;
                        dispatchGamepadDown("rup", Integer.toString(deviceId));
                        return true;
                    }
                } else if (gamepadState.get(deviceId).rightUp) {
                    gamepadState.get(deviceId).rightUp = false;
                    dispatchGamepadUp("rup", Integer.toString(deviceId));
                    return true;
                }
                if (event.getAxisValue(MotionEvent.AXIS_RZ) > 0.45F) {
                    if (!gamepadState.get(deviceId).rightDown) {
                        gamepadState.get(deviceId).rightDown = true;
                        dispatchGamepadDown("rdown", Integer.toString(deviceId));
                        return true;
                    }
                } else if (gamepadState.get(deviceId).rightDown) {
                    gamepadState.get(deviceId).rightDown = false;
                    dispatchGamepadUp("rdown", Integer.toString(deviceId));
                    return true;
                }
                // The left trigger counts as pressed when LTRIGGER or BRAKE exceeds 0.45, and the
                // right trigger when any of RTRIGGER, THROTTLE or GAS does; either axis is enough.
                if (!(event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.45F) && !(event.getAxisValue(MotionEvent.AXIS_BRAKE) > 0.45F)) {
                    if (gamepadState.get(deviceId).leftTrigger) {
                        gamepadState.get(deviceId).leftTrigger = false;
                        dispatchGamepadUp("lt", Integer.toString(deviceId));
                        return true;
                    }
                } else if (!gamepadState.get(deviceId).leftTrigger) {
                    gamepadState.get(deviceId).leftTrigger = true;
                    dispatchGamepadDown("lt", Integer.toString(deviceId));
                    return true;
                }
                if (!(event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.45F) && !(event.getAxisValue(MotionEvent.AXIS_THROTTLE) > 0.45F)
                        && !(event.getAxisValue(MotionEvent.AXIS_GAS) > 0.45F)) {
                    if (gamepadState.get(deviceId).rightTrigger) {
                        gamepadState.get(deviceId).rightTrigger = false;
                        dispatchGamepadUp("rt", Integer.toString(deviceId));
                        return true;
                    }
                    // Right trigger idle and already released means nothing changed for this
                    // device, so the loop moves on and the method ends with false.
                    continue;
                }
                if (!gamepadState.get(deviceId).rightTrigger) {
                    gamepadState.get(deviceId).rightTrigger = true;
                    dispatchGamepadDown("rt", Integer.toString(deviceId));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the page view for the current store, builds the bridge and configures the view with
     * the same settings list in both branches; it runs from completeSetup and again from
     * RenderCrashClient after the renderer dies.
     */
    private void setupWebView() {
        ArrayList<View> adViews = new ArrayList<>();
        adViews.add(adWrapper);
        FrameLayout holder = findViewById(R.id.wvHolder);
        ViewGroup webView;
        // store "3" runs on the embedded web engine instead of the system WebView
        if (config.getMarketId().contentEquals("3")) {
            // The engine is initialized once per process. When the factory reports a secondary
            // process, the method returns before any view or bridge is made, so the view and
            // bridge fields stay as they were.
            if (!webKitInitialized) {
                webKitFactory = WebKitFactories.getFactory();
                if (webKitFactory.isSecondaryProcess(this)) {
                    return;
                }
                webKitFactory.initialize(getApplicationContext());
                webKitFactory.getSharedConfig().setEnabled(true);
                webKitInitialized = true;
            } else {
                webKitFactory = WebKitFactories.getFactory();
            }
            embeddedWebView = new EmbeddedWebView(this);
            webKitFactory.attachWebView(embeddedWebView, 16777215, false, null);
            embeddedWebView.getSettings().setJavaScriptEnabled(true);
            webView = embeddedWebView;
        } else {
            mainWebView = new MainWebView(this);
            webView = mainWebView;
        }
        // The view is added before the bridge exists; the bridge and client are attached just
        // below, before completeSetup loads the start page.
        holder.addView(webView);
        // The bridge gets the ad view list, storage folder, launch file and the current ad and
        // billing helpers; on the first call both ad helpers are still null, and setupAds later
        // supplies them through setAdManagers.
        webAppBridge = new WebAppInterface(this, adViews, appFolder, fileUri, interstitialManager, billingManager, bannerAds);
        if (config.getMarketId().contentEquals("3")) {
            embeddedWebView.addJavascriptInterface(webAppBridge, "Android");
            embeddedWebView.setWebViewClient(new EmbeddedWebViewClient());
            embeddedWebView.setHapticFeedbackEnabled(false);
            EngineWebSettings settings = embeddedWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setAppCacheEnabled(true);
            // When the page is served from the server, cached copies are used before the network.
            if (getString(R.string.run_from_server).contentEquals("1")) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            embeddedWebView.setReady(true);
            embeddedWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mainWebView.addJavascriptInterface(webAppBridge, "Android");
            // Only the system view gets the crash-recovery client and the permission handler; the
            // engine view gets EmbeddedWebViewClient alone, which shares the same link rule.
            mainWebView.setWebViewClient(new RenderCrashClient());
            mainWebView.setWebChromeClient(new PermissionChromeClient());
            mainWebView.setHapticFeedbackEnabled(false);
            WebSettings settings = mainWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setAppCacheEnabled(true);
            if (getString(R.string.run_from_server).contentEquals("1")) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            mainWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Calls gamepadDown(button, id) in the page; runOnUiThread runs at once on the UI thread and
     * posts otherwise. The values are not escaped: button names are fixed literals and ids come
     * from Integer.toString, so neither holds a quote.
     */
    private void dispatchGamepadDown(final String button, final String controllerNumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebAppActivity.this.loadPage("javascript:gamepadDown('" + button + "','" + controllerNumber + "')");
            }
        });
    }

    /**
     * Key-up mirror of onGamepadButtonDown: d-pad directions send gamepadUp only if their flag was
     * set and then clear it, while the other mapped buttons send on every up event.
     */
    private boolean onGamepadButtonUp(int keyCode, int deviceId) {
        String button;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (gamepadState.get(deviceId).up) {
                    dispatchGamepadUp("up", Integer.toString(deviceId));
                    gamepadState.get(deviceId).up = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (gamepadState.get(deviceId).down) {
                    dispatchGamepadUp("down", Integer.toString(deviceId));
                    gamepadState.get(deviceId).down = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (gamepadState.get(deviceId).left) {
                    dispatchGamepadUp("left", Integer.toString(deviceId));
                    gamepadState.get(deviceId).left = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (gamepadState.get(deviceId).right) {
                    dispatchGamepadUp("right", Integer.toString(deviceId));
                    gamepadState.get(deviceId).right = false;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_A:
                button = "a";
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                button = "b";
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                button = "x";
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                button = "y";
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                button = "lb";
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                button = "rb";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                button = "ls";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                button = "rs";
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
                button = "start";
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                button = "select";
                break;
            default:
                return false;
        }
        dispatchGamepadUp(button, Integer.toString(deviceId));
        return true;
    }

    /**
     * Locks the requested orientation to the one the display shows now. Rotation alone cannot tell
     * portrait from landscape, since rotation 0 can be either on different devices, so width and
     * height are compared too. Examples: rotation 0 at 1080x1920 gives portrait, not locked;
     * rotation 90 at 1920x1080 gives landscape, locked; rotation 270 at 1920x1080 gives reverse
     * landscape, locked.
     */
    private void applyOrientation() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int height = point.y;
        int width = point.x;
        if (rotation != Surface.ROTATION_90) {
            if (rotation != Surface.ROTATION_180) {
                if (rotation != Surface.ROTATION_270) {
                    if (height > width) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return;
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    if (width <= height) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return;
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                orientationLocked = true;
                return;
            }
            if (height <= width) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                orientationLocked = true;
                return;
            }
        } else if (width > height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationLocked = true;
            return;
        }
        // Reached for rotation 180 on a taller-than-wide display and for rotation 90 when the
        // display is not wider than tall; reverse portrait leaves orientationLocked unchanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }

    /**
     * Calls gamepadUp in the page the same way dispatchGamepadDown calls gamepadDown.
     */
    private void dispatchGamepadUp(final String button, final String controllerNumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebAppActivity.this.loadPage("javascript:gamepadUp('" + button + "','" + controllerNumber + "')");
            }
        });
    }

    /**
     * Maps the keys of a listed non-alphabetic keyboard device onto gamepad names: centre becomes
     * "a", play/pause "start", rewind and fast forward the shoulder buttons. There is no held
     * state here, so every key down, repeats included, is sent.
     */
    private boolean onKeyboardKeyDown(int keyCode, int deviceId) {
        String button;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                button = "up";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                button = "down";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                button = "left";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                button = "right";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                button = "a";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                button = "start";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                button = "lb";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                button = "rb";
                break;
            default:
                return false;
        }
        dispatchGamepadDown(button, Integer.toString(deviceId));
        return true;
    }

    /**
     * Switches the navbar to its compact layout, but only after applyOrientation has locked a
     * landscape orientation. Compact applies when the screen is under 400 dp tall, or when,
     * outside TV mode, it is at least 600 dp wide and inline menus are allowed. Example: a
     * landscape phone 360 dp tall qualifies through the first test.
     */
    private void applyInlineMenuLayout() {
        if (!orientationLocked) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        int screenHeightDp = configuration.screenHeightDp;
        int screenWidthDp = configuration.screenWidthDp;
        if (screenHeightDp < 400) {
            navbarFragment.useCompactLayout();
        }
        if (!tvMode && screenWidthDp >= 600 && getString(R.string.allow_inline_menu).contentEquals("1")) {
            navbarFragment.useCompactLayout();
        }
    }

    /**
     * Finishes startup once a storage folder is known; called from onCreate or later from the
     * storage dialog or permission result. Order matters: views and navbar first, then
     * setupWebView (which needs adWrapper), then the start URL, orientation and menu layout, then
     * setupAds (which needs the bridge), then the first loadPage, and last the drawer toggle and
     * audio manager.
     */
    private void completeSetup(String folderPath, String cachePath, String theme) {
        storeId = config.getMarketId();
        apeMarketId = getString(R.string.ape_market_id);
        adMobAppId = getString(R.string.admob_app);
        adMobId = getString(R.string.admob_id);
        adMobInterstitial = getString(R.string.admob_interstitial);
        facebookBannerId = getString(R.string.facebook_banner_placement_new);
        mobFoxId = getString(R.string.mobfox_id);
        amazonAdId = getString(R.string.amazon_id);
        String serverFlag = "0";
        colorTvPlacement = "0";
        // Stores "2" and "3" each read their own placement string; other stores keep "0".
        if (config.getMarketId().contentEquals("2")) {
            colorTvPlacement = getString(R.string.colortv_gplay);
        }
        if (config.getMarketId().contentEquals("3")) {
            colorTvPlacement = getString(R.string.colortv_amazon);
        }
        // The high-score manager exists only when ape_apps_scores_id is configured; most later
        // users check gameManager for null.
        if (!getString(R.string.ape_apps_scores_id).contentEquals("0")) {
            gameManager = new HighScoreManager(this, config.getMarketId(), config.getAppVersion(), getString(R.string.ape_apps_scores_id),
                    getString(R.string.google_play_game_id), isTvMode());
            gameManager.setLoginListener(loginHandler);
        }
        initialized = true;
        // If the requested folder cannot be created, the internal files directory replaces it and
        // the cache path is rebuilt beneath it, overriding the cachePath argument. Example: an
        // external path mkdirs cannot create becomes the files directory, with "/cache" appended
        // for the cache.
        appFolder = new File(folderPath);
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        if (!appFolder.exists()) {
            appFolder = getFilesDir();
            cachePath = appFolder.getPath() + "/cache";
        }
        File cacheFolder = new File(cachePath);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        // A cache folder that still cannot be created falls back to the platform cache directory.
        if (!cacheFolder.exists()) {
            cacheFolder = getCacheDir();
            if (!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }
        }
        // The resolved paths are saved so the next onCreate can reuse them; when they point at the
        // internal files directory, onCreate skips the permission prompt.
        SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        editor.putBoolean("has_init_folder", true);
        editor.putString("init_folder_path", appFolder.getPath());
        editor.putString("init_cache_path", cacheFolder.getPath());
        editor.apply();
        toolbar = findViewById(R.id.toolbarMain);
        // The toolbar becomes the action bar only outside TV mode with use_toolbar "1"; otherwise
        // it is hidden. Either way the action bar starts hidden, with the home button enabled for
        // when it is shown.
        if (!isTvMode() && getString(R.string.use_toolbar).contentEquals("1")) {
            setSupportActionBar(toolbar);
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        bigChatHolder = findViewById(R.id.flBigChatHolder);
        sidebarFrame = findViewById(R.id.sidebar_frame);
        // Finding the frame marks the menu as inline even when allow_inline_menu is not "1"; in
        // that case the sidebar starts hidden and toggleSidebar shows it.
        if (sidebarFrame != null) {
            inlineMenu = true;
            if (getString(R.string.allow_inline_menu).contentEquals("1")) {
                sidebarFrame.setVisibility(View.VISIBLE);
            }
        }
        // Banner container at the top or the bottom, per banner_ad_on_top.
        adWrapper = findViewById(getResources().getBoolean(R.bool.banner_ad_on_top)
                ? R.id.ad_container_upper : R.id.ad_container);
        chatWebView = findViewById(R.id.wvChatBar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.navbarFragment = (NavbarFragment) getSupportFragmentManager().findFragmentById(R.id.navbarFragment);
        NavbarFragment fragment = this.navbarFragment;
        if (fragment != null) {
            fragment.setItemListener(navbarListener);
            // && binds tighter than ||: recent apps are hidden during the no-ads period, or on
            // store "2" with disable_recent_apps "Y"; TV mode hides them regardless.
            boolean hideRecentApps = noAdsPeriod || config.getMarketId().contentEquals("2")
                    && getString(R.string.disable_recent_apps).contentEquals("Y");
            boolean hideAds = tvMode ? true : hideRecentApps;
            this.navbarFragment.setup(tvMode, getString(R.string.facebook_app_id), config, hideAds, isDarkTheme());
            this.navbarFragment.setShareText("Powered by Web App Core v" + getString(R.string.web_app_core)
                    + " by Example Studio.");
            this.navbarFragment.setFeatureImage(R.drawable.sidebar);
            this.navbarFragment.setShowPremium(shouldShowPremium());
            // Again && binds first: the sponsor item goes away on store "2", or on store "3" for
            // premium users.
            if (config.getMarketId().contentEquals("2") || isPremium() && config.getMarketId().contentEquals("3")) {
                this.navbarFragment.setShowSponsor(false);
            }
            View contentView;
            String backgroundColor;
            if (isDarkTheme()) {
                contentView = this.navbarFragment.getView();
                backgroundColor = "#333333";
            } else {
                contentView = this.navbarFragment.getView();
                backgroundColor = "#ffffff";
            }
            contentView.setBackgroundColor(Color.parseColor(backgroundColor));
            refreshGamesNavItem();
        }
        setupWebView();
        // From-server mode builds the start URL from the app name in lower case with spaces as
        // hyphens, then the host mode ("1" on TV, else serverFlag "0") and the store id. Example:
        // app "Space Run" on store "2" outside TV gives a path ending in
        // space-run/androidhost/0/2/. Otherwise the bundled asset page is loaded.
        if (getString(R.string.run_from_server).contentEquals("1")) {
            String hostMode = tvMode ? "1" : serverFlag;
            startUrl = "https://www.vendor-webhost.example/"
                    + getString(R.string.app_name).toLowerCase().replace(" ", "-")
                    + "/androidhost/" + hostMode + "/" + config.getMarketId() + "/";
        } else {
            startUrl = "file:///android_asset/html5/index.html";
        }
        // Orientation is locked only when banners can appear: the user is not premium and
        // disable_banners is "N".
        if (!isPremium() && getString(R.string.disable_banners).contentEquals("N")) {
            applyOrientation();
        }
        applyInlineMenuLayout();
        setupAds();
        loadPage(startUrl);
        DrawerLayout drawer = this.drawerLayout;
        if (drawer != null) {
            // Opening or closing the drawer invalidates the options menu so the toolbar items are
            // rebuilt.
            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open,
                    R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    WebAppActivity.this.invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                    WebAppActivity.this.invalidateOptionsMenu();
                }
            };
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            this.drawerLayout.setDrawerListener(actionBarDrawerToggle);
            // Without a big chat holder the chat drawer starts locked closed so it cannot be
            // swiped open; joinChat unlocks it.
            if (bigChatHolder == null) {
                this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, chatWebView);
            }
        }
        // Until this runs, requestAudioFocus and abandonAudioFocus return without doing anything.
        audioManager = (AudioManager) getSystemService("audio");
        ActionBarDrawerToggle toggle = actionBarDrawerToggle;
        if (toggle != null) {
            toggle.syncState();
        }
    }

    /**
     * Key-up counterpart of onKeyboardKeyDown with the same mapping and no held state.
     */
    private boolean onKeyboardKeyUp(int keyCode, int deviceId) {
        String button;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                button = "up";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                button = "down";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                button = "left";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                button = "right";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                button = "a";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                button = "start";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                button = "lb";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                button = "rb";
                break;
            default:
                return false;
        }
        dispatchGamepadUp(button, Integer.toString(deviceId));
        return true;
    }

    /**
     * Rebuilds both device lists and a fresh gamepadState, so every held flag resets to false; it
     * runs on each onResume and when an unlisted keyboard-and-dpad event arrives.
     */
    private void refreshInputDevices() {
        gamepadDeviceIds = new ArrayList<>();
        keyboardDeviceIds = new ArrayList<>();
        gamepadState = new TreeMap<>();
        for (int deviceId : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(deviceId);
            int sources = device.getSources();
            int sdkVersion = Build.VERSION.SDK_INT;
            boolean isKeyboard = true;
            // gamepad and joystick source
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1 && (sources & (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)) == (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)) {
                gamepadDeviceIds.add(deviceId);
                gamepadState.put(deviceId, new GamepadState());
            }
            // A device counts as a keyboard here only if it reports both keyboard and dpad sources
            // and a non-alphabetic keyboard type, so full alphabetic keyboards are left out; one
            // device can be in both lists.
            if ((sources & (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD)) != (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD) || device.getKeyboardType() != InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
                isKeyboard = false;
            }
            if (isKeyboard) {
                keyboardDeviceIds.add(deviceId);
            }
        }
    }

    /**
     * Adds the high-score sign-in item only on store "2" with a google_play_game_id other than
     * "0", after resetting the extra items. A signed-in user sees it coloured, otherwise it has no
     * colour. It relies on gameManager being set.
     */
    private void refreshGamesNavItem() {
        if (!getString(R.string.google_play_game_id).contentEquals("0")
                && config.getMarketId().contentEquals("2")) {
            String color = gameManager.isSignedIn() ? "#A4C639" : null;
            navbarFragment.initExtraItems();
            NavbarItem item = new NavbarItem("Google Play Games", "gplaygames", color, "gplaygames");
            navbarFragment.addExtraItem(item);
        }
    }

    /**
     * Called from the billing callback after a purchase. premium_price must parse as a double for
     * the transaction log, or Double.valueOf throws NumberFormatException after the ads are
     * already removed.
     */
    private void onPurchaseComplete(String store) {
        Toast.makeText(this, "Thank you for your support!", Toast.LENGTH_LONG).show();
        finalizePremium();
        appMarket.recordPremiumPurchase(getString(R.string.premium_price));
        analytics.trackTransaction(getString(R.string.app_name) + " Premium Upgrade", store,
                Double.valueOf(getString(R.string.premium_price)));
    }

    public String getAppVersion() {
        return config.getAppVersion();
    }

    public boolean isRenderProcessCrashed() {
        return renderProcessCrashed;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public String getLaunchData() {
        return launchData;
    }

    public String getFacebookLoggedName() {
        return null;
    }

    public String getFacebookLoggedId() {
        return null;
    }

    public String getFacebookAccessToken() {
        return null;
    }

    public boolean isFacebookLogged() {
        return false;
    }

    public boolean isAudioFocused() {
        return audioFocusGranted;
    }

    public boolean isTvMode() {
        return tvMode;
    }

    public NavbarFragment getNavbarFragment() {
        return navbarFragment;
    }

    public boolean isNoAdsPeriod() {
        return noAdsPeriod;
    }

    public String getShareText() {
        return config.getShareText();
    }

    /**
     * TV mode is always dark. With sys_def_theme on Android 10 or later the system night mode
     * decides; otherwise the dark_theme resource does. Example: sys_def_theme true on Android 9
     * falls back to dark_theme.
     */
    public boolean isDarkTheme() {
        boolean dark = true;
        if (tvMode) {
            return true;
        }
        boolean darkTheme = getResources().getBoolean(R.bool.dark_theme);
        if (getResources().getBoolean(R.bool.sys_def_theme) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
                dark = false;
            }
        } else {
            dark = darkTheme;
        }
        return dark;
    }

    public WebAppInterface getWebAppBridge() {
        return webAppBridge;
    }

    /**
     * True only when the drawer layout and the chat view both exist and the chat drawer is open; a
     * big chat holder is not checked.
     */
    public boolean isChatOpen() {
        DrawerLayout drawer = this.drawerLayout;
        if (drawer != null) {
            WebView chat = this.chatWebView;
            if (chat != null) {
                return drawer.isDrawerOpen(chat);
            }
        }
        return false;
    }

    /**
     * Clears the flag only when the system confirms the release.
     */
    public void abandonAudioFocus() {
        AudioManager manager = audioManager;
        if (manager == null) {
            return;
        }
        if (manager.abandonAudioFocus(audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusGranted = false;
        }
    }

    public void requestFacebookLogin() {}

    public void closeNavbarMenu() {
        navbarFragment.clearItems();
    }

    /**
     * A fresh empty list plus invalidateOptionsMenu leaves the toolbar with no items on the next
     * menu rebuild.
     */
    public void resetToolbarItems() {
        toolbarItems = new ArrayList<>();
        invalidateOptionsMenu();
    }

    /**
     * Shows a banner when the user is not premium, banners are enabled and no no-ads period runs,
     * except in TV mode where nothing happens; otherwise the container is emptied and hidden. The
     * theme colour comes from the saved app_theme.
     */
    public void refreshBannerAd() {
        if (!isPremium() && getString(R.string.disable_banners).contentEquals("N") && !noAdsPeriod) {
            if (!tvMode) {
                bannerAds.showBanner(adWrapper, ThemeUtils.parseThemeColor(appTheme));
            }
        } else {
            adWrapper.removeAllViews();
            adWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes whichever menu the layout uses: the inline sidebar by visibility, or else
     * the navbar drawer. After closing, focus returns to the page's appFrame; after opening, the
     * navbar view requests focus, so remote and gamepad navigation follow the open menu. With
     * neither sidebar nor drawer it does nothing.
     */
    public void toggleSidebar() {
        if (inlineMenu) {
            Runnable runnable;
            if (sidebarFrame.getVisibility() == View.VISIBLE) {
                sidebarFrame.setVisibility(View.GONE);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        WebAppActivity.this.loadPage("javascript:appFrame.contentWindow.focus()");
                    }
                };
            } else {
                sidebarFrame.setVisibility(View.VISIBLE);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        WebAppActivity.this.navbarFragment.getView().requestFocus();
                    }
                };
            }
            runOnUiThread(runnable);
            return;
        }
        DrawerLayout drawer = this.drawerLayout;
        if (drawer == null) {
            return;
        }
        Runnable runnable;
        if (drawer.isDrawerOpen(navbarFragment.getView())) {
            this.drawerLayout.closeDrawer(navbarFragment.getView());
            runnable = new Runnable() {
                @Override
                public void run() {
                    WebAppActivity.this.loadPage("javascript:appFrame.contentWindow.focus()");
                }
            };
        } else {
            this.drawerLayout.openDrawer(navbarFragment.getView());
            runnable = new Runnable() {
                @Override
                public void run() {
                    WebAppActivity.this.navbarFragment.getView().requestFocus();
                }
            };
        }
        runOnUiThread(runnable);
    }

    /**
     * Stores "2" and "3" get their own store names and every other store the third name; these are
     * the same names the billing callback in onCreate checks.
     */
    public void trackUpgradeStarted() {
        String paymentMethod = config.getMarketId().contentEquals("2") ? "Google Play" : "PayPal";
        String storeName = config.getMarketId().contentEquals("3") ? "Amazon Appstore" : paymentMethod;
        analytics.trackCheckout(getString(R.string.app_name) + " Premium Upgrade", storeName);
    }

    public void showAchievements() {
        HighScoreManager manager = gameManager;
        if (manager != null) {
            manager.showAchievements();
        }
    }

    public void shareImageOnFacebook(Bitmap bitmap) {}

    /**
     * The engine view gets a javascript: URL built from the code; the system view uses
     * evaluateJavascript without a result callback, and does nothing once its view has been torn
     * down.
     */
    public void runJavascript(String javascript) {
        if (config.getMarketId().contentEquals("3")) {
            loadPage("javascript:" + javascript);
        } else {
            WebView view = mainWebView;
            if (view != null) {
                view.evaluateJavascript(javascript, null);
            }
        }
    }

    /**
     * Forwards progress to the high-score service when it exists; otherwise the call is dropped.
     */
    public void reportGamesProgress(String key, int progress) {
        HighScoreManager manager = gameManager;
        if (manager != null) {
            manager.unlockAchievement(key, progress);
        }
    }

    public void reportGamesProgress(String key, int currentProgress, String eventTriggered) {
        HighScoreManager manager = gameManager;
        if (manager != null) {
            manager.unlockAchievement(key, currentProgress);
        }
    }

    /**
     * Does nothing before the navbar fragment is found in completeSetup.
     */
    public void setNavbarSocialTitle(String title, String subtitle) {
        NavbarFragment fragment = this.navbarFragment;
        if (fragment == null) {
            return;
        }
        fragment.setCategories(title, subtitle);
    }

    /**
     * Exceptions from the market tracker are printed and swallowed, so the page's call never
     * fails.
     */
    public void trackMarketEvent(String key, String category, String eventTriggered) {
        AppMarket market = appMarket;
        if (market != null) {
            try {
                market.trackEvent(config.getAppVersion(), key, category, eventTriggered);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The item is built as (title, icon, color, key), an order that differs from this method's
     * parameters; refreshGamesNavItem builds its item the same way. Premium-only items are flagged
     * on store "2", and are not added at all once the user is premium.
     */
    public void addNavbarItem(String title, String key, String color, String icon, boolean premiumOnly) {
        NavbarItem item = new NavbarItem(title, icon, color, key);
        if (premiumOnly && config.getMarketId().contentEquals("2")) {
            item.setAdVisible(true);
        }
        if (premiumOnly && isPremium()) {
            return;
        }
        navbarFragment.addItem(item);
    }

    /**
     * In TV mode the toolbar is hidden, so toolbar items go into the navbar with a "NAVBAR_"
     * prefix that navbarListener recognizes; otherwise the item joins toolbarItems and the menu is
     * rebuilt.
     */
    public void addToolbarItem(String title, String dataValue, String icon, boolean textOnly) {
        if (isTvMode()) {
            addNavbarItem(title, "NAVBAR_" + dataValue, null, icon, false);
            return;
        }
        ToolbarItem item = new ToolbarItem(title, dataValue, icon, textOnly);
        toolbarItems.add(item);
        invalidateOptionsMenu();
    }

    /**
     * Shows chat unless quiet: in the big holder when present, or in the drawer, which must first
     * be unlocked because completeSetup locked it. Joining the channel already loaded returns
     * after showing it. A new channel reconfigures the chat view, attaches a fresh ChatJsBridge
     * and loads the chat page with the channel, adding the nametag only when it has at least two
     * characters after trimming; " a " is dropped.
     */
    public void joinChat(String channel, String nametag, boolean quiet) {
        if (!quiet) {
            FrameLayout holder = bigChatHolder;
            if (holder == null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, chatWebView);
                drawerLayout.openDrawer(chatWebView);
            } else {
                holder.setVisibility(View.VISIBLE);
            }
        }
        String currentChannel = this.chatChannel;
        if (currentChannel != null && channel.contentEquals(currentChannel)) {
            return;
        }
        this.chatChannel = channel;
        chatWebView.setWebViewClient(new ChatWebViewClient());
        chatWebView.getSettings().setUserAgentString("ForumViewerCore");
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setDatabaseEnabled(true);
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setAllowContentAccess(true);
        chatWebView.getSettings().setAllowFileAccess(true);
        chatWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        chatWebView.getSettings().setAppCacheEnabled(false);
        chatWebView.addJavascriptInterface(new ChatJsBridge(this), "Android");
        if (nametag != null && nametag.trim().length() > 1) {
            chatWebView.loadUrl("https://chat.vendor-site.example?embed=1&channel=" + Uri.encode(channel) + "&nametag="
                    + Uri.encode(nametag));
        } else {
            chatWebView.loadUrl("https://chat.vendor-site.example?embed=1&channel=" + Uri.encode(channel));
        }
    }

    public void setJsReady(boolean jsReady) {
        this.jsReady = jsReady;
    }

    /**
     * Null and empty URLs are ignored, as is any call before the view for the current store exists
     * or after it was torn down.
     */
    public void loadPage(String url) {
        if (url != null && !url.contentEquals("")) {
            if (config.getMarketId().contentEquals("3")) {
                EngineWebView view = embeddedWebView;
                if (view != null) {
                    view.loadUrl(url);
                }
            } else {
                WebView view = mainWebView;
                if (view != null) {
                    view.loadUrl(url);
                }
            }
        }
    }

    public void postGamesScore(String board, String score, String label) {
        HighScoreManager manager = gameManager;
        if (manager != null) {
            manager.submitScore(board, score);
        }
    }

    public void trackEvent(String category, String action, String label, boolean nonInteractive) {
        // Events are recorded only when run_from_server is "0", the same gating onCreate applies
        // to its analytics.
        if (getString(R.string.run_from_server).contentEquals("0")) {
            AnalyticsTracker tracker = analytics;
            if (tracker != null) {
                tracker.trackEvent(category, action, label, nonInteractive);
            }
        }
    }

    /**
     * Uses the horizontal physical dpi instead of the logical density, so the result follows the
     * real screen. Example: 24 dp at xdpi 320 gives round(24 * 320 / 160) = 48 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The message is escaped for the single-quoted string and passed to androidChatMessage in the
     * chat view, not in the main page.
     */
    public void sendChatMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebAppActivity.this.chatWebView.loadUrl("javascript:androidChatMessage('" + escapeJs(message) + "')");
            }
        });
    }

    public void sendGamesEvent(String category, String action, String label) {
        HighScoreManager manager = gameManager;
        if (manager != null) {
            manager.submitScore(category, action);
        }
    }

    public void setNavbarTitle(String title) {
        NavbarFragment fragment = this.navbarFragment;
        if (fragment == null) {
            return;
        }
        fragment.setPremiumTitle(title);
    }

    /**
     * An open inline sidebar or navbar drawer consumes only back and B, closing it, and lets other
     * keys through for menu navigation. Otherwise focus is pushed to the page's appFrame, then
     * listed gamepads and listed keyboards are tried, then back and menu are handled, and up
     * events repeat the device matching. Anything unmatched goes to normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FrameLayout sidebar = sidebarFrame;
        if (sidebar != null && sidebar.getVisibility() == View.VISIBLE) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_B) {
                return super.dispatchKeyEvent(event);
            }
            sidebarFrame.setVisibility(View.GONE);
            return true;
        }
        DrawerLayout drawer = this.drawerLayout;
        if (drawer != null && drawer.isDrawerOpen(navbarFragment.getView())) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_B
                    || !this.drawerLayout.isDrawerOpen(navbarFragment.getView())) {
                return super.dispatchKeyEvent(event);
            }
            this.drawerLayout.closeDrawer(navbarFragment.getView());
            return true;
        }
        // Every key event that reaches this point, down or up, re-focuses the page's frame.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebAppActivity.this.loadPage("javascript:appFrame.contentWindow.focus()");
            }
        });
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            for (Integer device : gamepadDeviceIds) {
                int deviceId = device;
                if (deviceId == event.getDeviceId() && onGamepadButtonDown(event.getKeyCode(), deviceId)) {
                    return true;
                }
            }
            boolean keyboardMatched = false;
            for (Integer device : keyboardDeviceIds) {
                int deviceId = device;
                if (deviceId == event.getDeviceId()) {
                    if (onKeyboardKeyDown(event.getKeyCode(), deviceId)) {
                        return true;
                    }
                    keyboardMatched = true;
                }
            }
            // A keyboard-and-dpad event from an unlisted device triggers a device rescan so the
            // following events match; the current event continues through the checks below.
            if (event.getSource() == (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD) && !keyboardMatched) {
                refreshInputDevices();
            }
            // Back closes, in order, the navbar drawer, the chat drawer (drawer mode only), the
            // inline sidebar, then the big chat holder; only when none is open does the page get
            // interfaceBackPress. The event is always consumed, so back never finishes the
            // activity here.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                DrawerLayout navDrawer = this.drawerLayout;
                if (navDrawer != null && navDrawer.isDrawerOpen(navbarFragment.getView())) {
                    this.drawerLayout.closeDrawer(navbarFragment.getView());
                    return true;
                }
                DrawerLayout chatDrawer = this.drawerLayout;
                if (chatDrawer != null && bigChatHolder == null && chatDrawer.isDrawerOpen(chatWebView)) {
                    this.drawerLayout.closeDrawer(chatWebView);
                    return true;
                }
                FrameLayout sidebarHolder = sidebarFrame;
                if (sidebarHolder != null && sidebarHolder.getVisibility() == View.VISIBLE) {
                    sidebarFrame.setVisibility(View.GONE);
                    return true;
                }
                FrameLayout chatHolder = bigChatHolder;
                if (chatHolder != null && chatHolder.getVisibility() == View.VISIBLE) {
                    bigChatHolder.setVisibility(View.GONE);
                    return true;
                }
                loadPage("javascript:interfaceBackPress()");
                return true;
            }
            // Menu toggles the page's toolbar in toolbar mode; otherwise it toggles the native
            // menu and tells the page through onMenuPress.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                String script;
                if (getString(R.string.use_toolbar).contentEquals("1")) {
                    script = "javascript:toggleToolbar()";
                } else {
                    toggleSidebar();
                    script = "javascript:onMenuPress()";
                }
                loadPage(script);
                return true;
            }
        }
        // Up events only reach the device handlers; back and menu are acted on at key down.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            for (Integer device : gamepadDeviceIds) {
                int deviceId = device;
                if (deviceId == event.getDeviceId() && onGamepadButtonUp(event.getKeyCode(), deviceId)) {
                    return true;
                }
            }
            for (Integer device : keyboardDeviceIds) {
                int deviceId = device;
                if (deviceId == event.getDeviceId() && onKeyboardKeyUp(event.getKeyCode(), deviceId)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets the title to the contrast colour of the given colour and rebuilds the menu; the icon
     * tint comes from toolbarColor, which this method leaves unchanged. Before completeSetup the
     * toolbar is null and nothing happens.
     */
    public void applyToolbarColor(String color) {
        Toolbar bar = toolbar;
        if (bar == null) {
            return;
        }
        bar.setTitleTextColor(Color.parseColor(ThemeUtils.getContrastColor(color)));
        invalidateOptionsMenu();
        toolbar.invalidate();
    }

    public void shareOnFacebook(String message) {}

    /**
     * A null message shows "Loading..."; onAppLoaded hides the splash again.
     */
    public void showSplash(String message) {
        String text = message == null ? "Loading..." : message;
        findViewById(R.id.rlSplashScreen).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvSplashLoading)).setText(text);
    }

    public void showLeaderboard(String board) {
        HighScoreManager manager = gameManager;
        if (manager != null) {
            manager.showLeaderboard(board);
        }
    }

    /**
     * Results go to the bridge and the navbar first; request code 114 also goes to the high-score
     * service, and the billing helper sees every result. billingManager is created in onCreate,
     * before any result can arrive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        WebAppInterface bridge = webAppBridge;
        if (bridge != null) {
            bridge.handleActivityResult(requestCode, resultCode, intent);
        }
        NavbarFragment fragment = this.navbarFragment;
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == 114) {
            HighScoreManager manager = gameManager;
            if (manager != null) {
                manager.onActivityResult(requestCode, resultCode, intent);
            }
        }
        billingManager.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Applies the theme, parses the launch intent, loads config and analytics, builds the market
     * and billing helpers, inflates the layout and then picks the storage folder; each path leads
     * to completeSetup, either here or later from the storage dialog or the permission result.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // TV detection uses the UI mode type once; tvMode does not change afterwards.
        if (((UiModeManager) getSystemService("uimode")).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tvMode = true;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        appTheme = sharedPreferences.getString("app_theme", "#000000");
        // The theme and system UI flags are set before super.onCreate and setContentView, since a
        // theme applied later would not affect the inflated views. TV mode always uses the dark
        // full-screen theme.
        if (isTvMode()) {
            ThemeUtils.applyDarkFullscreenTheme(this, appTheme);
        } else {
            if (getString(R.string.hide_statusbar).contentEquals("1")) {
                if (isDarkTheme()) {
                    ThemeUtils.applyDarkFullscreenTheme(this, appTheme);
                } else {
                    ThemeUtils.applyLightFullscreenTheme(this, appTheme);
                }
            } else if (isDarkTheme()) {
                ThemeUtils.applyDarkTheme(this, appTheme);
            } else {
                ThemeUtils.applyLightTheme(this, appTheme);
            }
            if (getString(R.string.hide_softkeys).contentEquals("1")) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        super.onCreate(bundle);
        LaunchIntentParser.Result launchIntent = LaunchIntentParser.parse(this, getIntent());
        if (launchIntent.hasFile) {
            // A launched "amk" file is kept for license activation further down, once the billing
            // helper exists; any other file becomes fileUri for the bridge.
            if (launchIntent.fileType.contentEquals("amk")) {
                amkPending = true;
            } else {
                fileUri = launchIntent.fileUri;
            }
        }
        if (launchIntent.hasLaunchData) {
            launchData = launchIntent.launchData;
            // Of the two launch strings the longer one after trimming wins, so launchData "1" with
            // extraData "level=4" gives "level=4". A shortcut extra then overrides both.
            if (launchIntent.extraData.trim().length() > launchData.trim().length()) {
                launchData = launchIntent.extraData.trim();
            }
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("wac_shortcut_intent")) {
            launchData = getIntent().getExtras().getString("wac_shortcut_intent");
        }
        application = (WebAppApplication) getApplication();
        config = application.getAppConfig();
        analytics = application.getAnalytics();
        // Device type starts as phone; TV gets "tv", with its own label on store "3", and a non-TV
        // screen at least 600 dp wide, measured as widthPixels / density, is a tablet. Example:
        // 1200 px at density 2.0 is 600 dp, a tablet.
        deviceType = "phone";
        String type;
        if (tvMode) {
            deviceType = "tv";
            if (config.getMarketId().contentEquals("3")) {
                type = "firetv";
                deviceType = type;
            }
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (displayMetrics.widthPixels / displayMetrics.density >= 600.0F) {
                type = "tablet";
                deviceType = type;
            }
        }
        appMarket = new AppMarket(this, getString(R.string.ape_market_id), config.getMarketId(), tvMode, deviceType);
        // Install tracking, market check-in and screen views are sent only when the page is
        // bundled, that is run_from_server "0".
        if (getString(R.string.run_from_server).contentEquals("0")) {
            analytics.trackInstall(config.getMarketName());
            appMarket.checkIn(config.getAppVersion());
            AnalyticsTracker tracker;
            StringBuilder builder;
            String platform;
            if (tvMode) {
                analytics.trackEvent("TV App", "Opened", getString(R.string.app_name), true);
                if (config.getMarketId().contentEquals("3")) {
                    tracker = analytics;
                    builder = new StringBuilder();
                    builder.append("Web App Core v");
                    builder.append(getString(R.string.web_app_core));
                    platform = " for Fire TV";
                } else {
                    tracker = analytics;
                    builder = new StringBuilder();
                    builder.append("Web App Core v");
                    builder.append(getString(R.string.web_app_core));
                    platform = " for Android TV";
                }
            } else {
                tracker = analytics;
                builder = new StringBuilder();
                builder.append("Web App Core v");
                builder.append(getString(R.string.web_app_core));
                platform = " for Android";
            }
            tracker.trackScreen(builder.append(platform).toString(), true);
            if (!getString(R.string.supplemental_analytics_id).contentEquals("0")) {
                analytics.trackAppView(getString(R.string.supplemental_analytics_id),
                        getString(R.string.app_name));
            }
        }
        // Inline layout when allow_inline_menu is "1"; completeSetup later detects it by finding
        // sidebar_frame.
        setContentView(getString(R.string.allow_inline_menu).contentEquals("1")
                ? R.layout.wac_inline : R.layout.wac_activity);
        if (getResources().getBoolean(R.bool.keep_screen_on)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        storeId = config.getMarketId();
        apeMarketId = getString(R.string.ape_market_id);
        String paypalId = getString(R.string.paypal_id);
        String googleSubId = getString(R.string.gplay_sub_id);
        String googlePremiumSku = getString(R.string.gplay_premium_sku);
        String amazonPremiumSku = getString(R.string.amazon_premium_sku);
        toolbarItems = new ArrayList<>();
        // Billing is built before storage is resolved, so license activation and the purchase
        // callback work even while setup waits for a permission answer. The callback finalizes
        // premium and logs the sale through onPurchaseComplete, then reports the purchase to the
        // account manager by store name.
        billingManager = new PremiumHelper(this, storeId, paypalId, googleSubId, googlePremiumSku, amazonPremiumSku);
        billingManager.setStoreCallback(new PremiumHelper.StoreCallback() {
            @Override
            public void onStoreSelected(String store) {
                WebAppActivity.this.onPurchaseComplete(store);
                if (WebAppActivity.this.navbarFragment != null && WebAppActivity.this.navbarFragment.getAccountManager() != null) {
                    if (store.contentEquals("PayPal")) {
                        WebAppActivity.this.navbarFragment.getAccountManager().reportPayPalStatus(true);
                    }
                    if (store.contentEquals("Amazon Appstore")) {
                        WebAppActivity.this.navbarFragment.getAccountManager().reportAmazonStatus(true);
                    }
                    if (store.contentEquals("Google Play")) {
                        WebAppActivity.this.navbarFragment.getAccountManager().reportGooglePlayStatus(true);
                    }
                }
            }
        });
        billingManager.initBilling();
        // Kept null until completeSetup looks it up.
        toolbar = null;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (amkPending) {
            amkPending = false;
            billingManager.activateLicenseFile(launchIntent.file, apeMarketId, getString(R.string.app_name));
        }
        // Storage decision: with write permission, use the saved paths or build the external
        // folder when none are saved; with saved paths pointing at internal storage, reuse them;
        // with use_external_storage "0", use internal storage; before Android 6, build the
        // external folder without asking; otherwise ask for permission and defer setup.
        boolean hasInitFolder = sharedPreferences.getBoolean("has_init_folder", false);
        String folderPath = sharedPreferences.getString("init_folder_path", "0");
        String cachePath = sharedPreferences.getString("init_cache_path", "0");
        int writePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        String separator = "/";
        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            if (!hasInitFolder || folderPath.contentEquals("0") || cachePath.contentEquals("0")) {
                // A saved custom_app_folder_location wins; otherwise the folder is external
                // storage plus "/Documents/" (use_docs_folder "1") or "/", then the app name.
                // Example: app "Space Run" with the docs folder gives <external>/Documents/Space
                // Run, with its cache in <external>/Documents/Space Run/cache.
                String subFolder = getString(R.string.use_docs_folder).contentEquals("1")
                        ? "/Documents/" : separator;
                folderPath = sharedPreferences.getString("custom_app_folder_location",
                        Environment.getExternalStorageDirectory() + subFolder
                        + getString(R.string.app_name));
                cachePath = folderPath + "/cache";
            }
            completeSetup(folderPath, cachePath, appTheme);
            return;
        }
        if (hasInitFolder && !folderPath.contentEquals("0") && !cachePath.contentEquals("0")
                && folderPath.contentEquals(getFilesDir().getPath())) {
            completeSetup(folderPath, cachePath, appTheme);
            return;
        }
        if (getString(R.string.use_external_storage).contentEquals("0")) {
            String path = getFilesDir().getPath();
            completeSetup(path, path + "/cache", appTheme);
            return;
        }
        StringBuilder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String subFolder = getString(R.string.use_docs_folder).contentEquals("1") ? "/Documents/"
                    : separator;
            folderPath = sharedPreferences.getString("custom_app_folder_location",
                    Environment.getExternalStorageDirectory() + subFolder
                    + getString(R.string.app_name));
            builder = new StringBuilder();
            cachePath = builder.append(folderPath).append("/cache").toString();
        } else {
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                if (hasInitFolder && !folderPath.contentEquals("0") && !cachePath.contentEquals("0")
                        && folderPath.contentEquals(getFilesDir().getPath())) {
                    completeSetup(folderPath, cachePath, appTheme);
                    return;
                }
                // When the platform says a rationale should be shown, a dialog explains the
                // request first: Ok asks for both storage permissions with code 141, while Deny
                // and cancel both finish setup on internal storage at once.
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle("External Storage");
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                WebAppActivity.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"}, 141);
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebAppActivity.this.getSharedPreferences("prefs", MODE_PRIVATE);
                            String path = WebAppActivity.this.getFilesDir().getPath();
                            String internalCache = path + "/cache";
                            WebAppActivity activity = WebAppActivity.this;
                            activity.completeSetup(path, internalCache, activity.appTheme);
                        }
                    });
                    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            WebAppActivity.this.getSharedPreferences("prefs", MODE_PRIVATE);
                            String path = WebAppActivity.this.getFilesDir().getPath();
                            String internalCache = path + "/cache";
                            WebAppActivity activity = WebAppActivity.this;
                            activity.completeSetup(path, internalCache, activity.appTheme);
                        }
                    });
                    String subFolder = getString(R.string.use_docs_folder).contentEquals("1")
                            ? "/Documents/" : separator;
                    dialogBuilder.setMessage(getString(R.string.app_name)
                            + " is about to request permission to access your device external storage.  This is done to retain your saved files and progress.  The app can still run without this permission and will save its data internally, but you run the risk of losing saved data if it exceeds the app internal storage quota.  If you accept, "
                            + getString(R.string.app_name)
                            + " will only access and store data in the /storage" + subFolder
                            + getString(R.string.app_name) + "/ directory on your device.");
                    dialogBuilder.create().show();
                } else {
                    // No rationale needed, so the permissions are asked for directly;
                    // onRequestPermissionsResult case 141 finishes setup whatever the answer.
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"}, 141);
                }
                // Setup is deferred here; the web view does not exist until the dialog or the
                // permission result calls completeSetup.
                return;
            }
            if (!hasInitFolder || folderPath.contentEquals("0") || cachePath.contentEquals("0")) {
                String subFolder = getString(R.string.use_docs_folder).contentEquals("1")
                        ? "/Documents/" : separator;
                folderPath = sharedPreferences.getString("custom_app_folder_location",
                        Environment.getExternalStorageDirectory() + subFolder
                        + getString(R.string.app_name));
                builder = new StringBuilder();
                cachePath = builder.append(folderPath).append("/cache").toString();
            }
        }
        completeSetup(folderPath, cachePath, appTheme);
    }

    /**
     * Rebuilds the menu from toolbarItems on each invalidation. Text-only items get no icon and no
     * show-as-action flag, so they go to the overflow; the others get a 24 dp icon tinted dark on
     * a light toolbarColor and white otherwise. While the list is null no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ArrayList<ToolbarItem> items = toolbarItems;
        if (items == null) {
            return false;
        }
        for (ToolbarItem item : items) {
            MenuItem menuItem = menu.add(item.title);
            if (!item.textOnly) {
                Drawable icon = scaleIcon(ContextCompat.getDrawable(this, item.iconResId));
                icon.setTint(Color.parseColor(ThemeUtils.isLightColor(toolbarColor) ? "#99000000" : "#ffffff"));
                menuItem.setIcon(icon);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return true;
    }

    /**
     * Releases bridge, ads and billing, then detaches the system view at once but destroys it 2000
     * ms later, and only if the field is still set and this instance is not resumed; the embedded
     * engine view gets no teardown here.
     */
    @Override
    public void onDestroy() {
        WebAppInterface bridge = webAppBridge;
        if (bridge != null) {
            bridge.onDestroy();
        }
        BannerAds banners = bannerAds;
        if (banners != null) {
            banners.onDestroy();
        }
        PremiumHelper helper = billingManager;
        if (helper != null) {
            helper.onDestroy();
        }
        if (mainWebView != null) {
            FrameLayout holder = findViewById(R.id.wvHolder);
            if (holder != null) {
                holder.removeView(mainWebView);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (WebAppActivity.this.mainWebView != null && !WebAppActivity.this.resumed) {
                        WebAppActivity.this.mainWebView.loadUrl("about:blank");
                        WebAppActivity.this.mainWebView.removeAllViews();
                        WebAppActivity.this.mainWebView.stopLoading();
                        WebAppActivity.this.mainWebView.clearHistory();
                        WebAppActivity.this.mainWebView.clearCache(true);
                        WebAppActivity.this.mainWebView.onPause();
                        WebAppActivity.this.mainWebView.destroyDrawingCache();
                        WebAppActivity.this.mainWebView.pauseTimers();
                        WebAppActivity.this.mainWebView.destroy();
                        WebAppActivity.this.mainWebView = null;
                    }
                }
            }, 2000L);
        }
        super.onDestroy();
    }

    /**
     * While a menu is open, motion goes to normal handling. Otherwise a move event from a listed
     * gamepad returns whatever onGamepadAxis reports, without falling back to the default handler;
     * MainWebView leaves joystick moves unhandled so they arrive here.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        FrameLayout sidebar = sidebarFrame;
        if (sidebar != null && sidebar.getVisibility() == View.VISIBLE) {
            return super.onGenericMotionEvent(event);
        }
        DrawerLayout drawer = this.drawerLayout;
        if (drawer != null && drawer.isDrawerOpen(navbarFragment.getView())) {
            return super.onGenericMotionEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            for (Integer device : gamepadDeviceIds) {
                int deviceId = device;
                if (deviceId == event.getDeviceId()) {
                    return onGamepadAxis(event, deviceId);
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Matches the chosen menu item to a toolbar item by title and sends toolbarItemSelected with
     * its title and value; only the first match is used. The home button toggles the native menu
     * and calls onMenuPress in the page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        for (ToolbarItem toolbarItem : toolbarItems) {
            if (menuItem.getTitle() == null || !toolbarItem.title.contentEquals(menuItem.getTitle().toString())) {
                continue;
            }
            StringBuilder builder;
            String suffix;
            if (toolbarItem.dataValue == null) {
                builder = new StringBuilder();
                builder.append("javascript:toolbarItemSelected('");
                builder.append(escapeJs(toolbarItem.title));
                suffix = "',null)";
            } else {
                builder = new StringBuilder();
                builder.append("javascript:toolbarItemSelected('");
                builder.append(escapeJs(toolbarItem.title));
                builder.append("','");
                builder.append(escapeJs(toolbarItem.dataValue));
                suffix = "')";
            }
            loadPage(builder.append(suffix).toString());
            break;
        }
        if (menuItem.getItemId() == android.R.id.home) {
            toggleSidebar();
            loadPage("javascript:onMenuPress()");
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reports the store purchase state to the account manager on stores "3" and "2", pauses the ad
     * helpers, forgets the chat channel so joinChat reloads, tells the page, releases audio focus
     * and pauses the bridge. The system view is paused after super.onPause, with timers too when
     * pause_timers_on_pause is set; the engine view is not paused here.
     */
    @Override
    public void onPause() {
        resumed = false;
        NavbarFragment fragment = this.navbarFragment;
        if (fragment != null && billingManager != null && config != null && fragment.getAccountManager() != null) {
            if (config.getMarketId().contentEquals("3")) {
                this.navbarFragment.getAccountManager().reportAmazonStatus(billingManager.isAmazonPurchased());
            }
            if (config.getMarketId().contentEquals("2")) {
                this.navbarFragment.getAccountManager().reportGooglePlayStatus(billingManager.isGooglePurchased());
            }
        }
        BannerAds banners = bannerAds;
        if (banners != null) {
            banners.onPause();
        }
        InterstitialHelper interstitials = interstitialManager;
        if (interstitials != null) {
            interstitials.onPause();
        }
        chatChannel = null;
        loadPage("javascript:onPause()");
        abandonAudioFocus();
        WebAppInterface bridge = webAppBridge;
        if (bridge != null) {
            bridge.onPause();
        }
        super.onPause();
        AppPromotion promotion = config;
        if (promotion != null && !promotion.getMarketId().contentEquals("3")) {
            WebView view = mainWebView;
            if (view != null) {
                view.onPause();
                if (getResources().getBoolean(R.bool.pause_timers_on_pause)) {
                    mainWebView.pauseTimers();
                }
            }
        }
    }

    /**
     * Syncs the drawer indicator once the activity's state has been restored.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        ActionBarDrawerToggle toggle = actionBarDrawerToggle;
        if (toggle != null) {
            toggle.syncState();
        }
    }

    /**
     * Code 141 is the storage request from onCreate: a grant builds the external folder, a refusal
     * or empty result falls back to internal storage, and both finish setup. 142 is the camera: a
     * pending page request is granted in full, or with none pending the bridge opens its image
     * picker; a refusal denies the page request. 143 is the microphone for a pending page request.
     * Other codes go to the bridge and the config object.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        switch (requestCode) {
            case 141:
                {
                    String folderPath;
                    StringBuilder builder;
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        String subFolder = getString(R.string.use_docs_folder).contentEquals("1")
                                ? "/Documents/" : "/";
                        folderPath = sharedPreferences.getString("custom_app_folder_location",
                                Environment.getExternalStorageDirectory() + subFolder
                                + getString(R.string.app_name));
                        builder = new StringBuilder();
                    } else {
                        folderPath = getFilesDir().getPath();
                        builder = new StringBuilder();
                    }
                    completeSetup(folderPath, builder.append(folderPath).append("/cache").toString(), appTheme);
                    return;
                }
            case 142:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionRequest cameraRequest = this.pendingCameraRequest;
                    if (cameraRequest != null) {
                        cameraRequest.grant(cameraRequest.getResources());
                    } else {
                        WebAppInterface bridge = webAppBridge;
                        if (bridge != null) {
                            bridge.launchImagePicker();
                        }
                    }
                } else if (this.pendingCameraRequest != null) {
                    this.pendingCameraRequest.deny();
                }
                this.pendingCameraRequest = null;
                return;
            case 143:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionRequest audioRequest = this.pendingAudioRequest;
                    if (audioRequest != null) {
                        audioRequest.grant(audioRequest.getResources());
                    }
                } else if (this.pendingAudioRequest != null) {
                    this.pendingAudioRequest.deny();
                }
                this.pendingAudioRequest = null;
                return;
            default:
                {
                    WebAppInterface bridge = webAppBridge;
                    if (bridge != null) {
                        bridge.handlePermissionResult(requestCode, permissions, grantResults);
                    }
                    AppPromotion promotion = config;
                    if (promotion != null) {
                        promotion.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    return;
                }
        }
    }

    /**
     * Sets resumed first, rescans input devices (resetting all gamepad flags), resumes the helpers
     * and, on stores other than "3", the system view and its timers; the page's onResume runs only
     * after the page has reported ready.
     */
    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
        refreshInputDevices();
        BannerAds banners = bannerAds;
        if (banners != null) {
            banners.onResume();
        }
        InterstitialHelper interstitials = interstitialManager;
        if (interstitials != null) {
            interstitials.onResume();
        }
        PremiumHelper helper = billingManager;
        if (helper != null) {
            helper.onResume();
        }
        WebAppInterface bridge = webAppBridge;
        if (bridge != null) {
            bridge.onResume();
        }
        AppPromotion promotion = config;
        if (promotion != null && !promotion.getMarketId().contentEquals("3")) {
            WebView view = mainWebView;
            if (view != null) {
                view.onResume();
                if (getResources().getBoolean(R.bool.pause_timers_on_pause)) {
                    mainWebView.resumeTimers();
                }
            }
        }
        if (jsReady) {
            loadPage("javascript:onResume()");
        }
    }

    /**
     * Starts the bridge and asks the high-score service to sign in silently when it exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        WebAppInterface bridge = webAppBridge;
        if (bridge != null) {
            bridge.onStart();
        }
        HighScoreManager manager = gameManager;
        if (manager != null) {
            manager.autoSignIn();
        }
    }

    /**
     * Stops the bridge and pauses the high-score service before the activity stops.
     */
    @Override
    public void onStop() {
        WebAppInterface bridge = webAppBridge;
        if (bridge != null) {
            bridge.onStop();
        }
        HighScoreManager manager = gameManager;
        if (manager != null) {
            manager.onPause();
        }
        super.onStop();
    }

    /**
     * Tells the page to show its sign-in button only outside TV mode on store "2" with a
     * configured game id and a manager that is not signed in; the value is written as a bare
     * JavaScript boolean, and nothing is sent before the page is ready.
     */
    public void updatePlayGamesButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String visible = !WebAppActivity.this.tvMode && WebAppActivity.this.config != null
                        && WebAppActivity.this.config.getMarketId().contentEquals("2")
                        && !WebAppActivity.this.getString(R.string.google_play_game_id)
                        .contentEquals("0") && WebAppActivity.this.gameManager != null && !WebAppActivity.this.gameManager.isSignedIn() ? "true"
                        : "false";
                if (WebAppActivity.this.jsReady) {
                    WebAppActivity.this.loadPage("javascript:setPlayGamesButtonVisible(" + visible + ")");
                }
            }
        });
    }

    /**
     * Upgrade is offered only to non-premium users with a configured purchase path. Store "2"
     * needs a subscription id or premium sku, store "3" needs its sku, and paypal_id must be set
     * on every store, so store "3" with a sku but paypal_id "0" returns false. The last check
     * treats a missing navbar or account manager as not premium.
     */
    public boolean shouldShowPremium() {
        if (isPremium()) {
            return false;
        }
        if (config.getMarketId().contentEquals("2") && getString(R.string.gplay_sub_id).contentEquals("0")
                && getString(R.string.gplay_premium_sku).contentEquals("0")) {
            return false;
        }
        if (config.getMarketId().contentEquals("3")
                && getString(R.string.amazon_premium_sku).contentEquals("0")) {
            return false;
        }
        if (getString(R.string.paypal_id).contentEquals("0")) {
            return false;
        }
        NavbarFragment fragment = this.navbarFragment;
        return fragment == null || fragment.getAccountManager() == null || !this.navbarFragment.getAccountManager().isPremium();
    }

    public void clearFileUri() {
        fileUri = null;
    }

    /**
     * Removes and hides the banner, tells the page to drop its banners, hides the premium item,
     * and on stores "3" and "2" hides the sponsor item too.
     */
    public void finalizePremium() {
        adWrapper.removeAllViews();
        adWrapper.setVisibility(View.GONE);
        loadPage("javascript:finalizePremiumAndRemoveBannerAds()");
        navbarFragment.setShowPremium(false);
        if (config.getMarketId().contentEquals("3") || config.getMarketId().contentEquals("2")) {
            navbarFragment.setShowSponsor(false);
        }
    }

    /**
     * Called when the page finishes loading; the splash is hidden every time, but notices, the
     * rate dialog, the nag for non-premium users and the first banner run only on the first load.
     */
    public void onAppLoaded() {
        findViewById(R.id.rlSplashScreen).setVisibility(View.GONE);
        if (firstLoad) {
            if (!tvMode) {
                config.checkNotices(this);
            }
            if (!tvMode) {
                config.maybeShowRateDialog(this);
            }
            if (!isPremium()) {
                config.showGplayNag(this);
            }
            refreshBannerAd();
        }
        firstLoad = false;
    }

    /**
     * Hides chat in whichever place joinChat showed it.
     */
    public void hideChat() {
        FrameLayout holder = bigChatHolder;
        if (holder != null) {
            holder.setVisibility(View.GONE);
        } else if (drawerLayout != null) {
            drawerLayout.closeDrawer(chatWebView);
        }
    }

    /**
     * Sign-in starts on the UI thread, and only on store "2" with a configured game id and an
     * existing manager.
     */
    public void googleSignIn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebAppActivity.this.config != null && WebAppActivity.this.config.getMarketId().contentEquals("2")
                        && !WebAppActivity.this.getString(R.string.google_play_game_id)
                        .contentEquals("0") && WebAppActivity.this.gameManager != null) {
                    WebAppActivity.this.gameManager.signIn();
                }
            }
        });
    }

    /**
     * Requests lasting focus on the music stream; the flag is set only when focus is granted at
     * once, and later changes arrive through audioFocusListener.
     */
    public void requestAudioFocus() {
        AudioManager manager = audioManager;
        if (manager == null) {
            return;
        }
        if (manager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusGranted = true;
        }
    }

    public HighScoreManager getGameManager() {
        return gameManager;
    }

    /**
     * Null before the navbar fragment is found in completeSetup.
     */
    public AccountManager getAccountManager() {
        NavbarFragment fragment = this.navbarFragment;
        if (fragment == null) {
            return null;
        }
        return fragment.getAccountManager();
    }

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }

    /**
     * Chat pages are https pages on the chat host and are loaded into the chat view explicitly;
     * any other URL, whatever its scheme, is handed to an external activity. Both branches return
     * true.
     */
    private class ChatWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isChatUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            WebAppActivity.this.startActivity(intent);
            return true;
        }
    }

    /**
     * Object the chat page calls as "Android". WebView runs these methods on a background thread,
     * so each action is posted to the UI thread before touching views. Only three message types do
     * anything; others are ignored.
     */
    private class ChatJsBridge {
        public ChatJsBridge(Context context) {}

        @JavascriptInterface
        public void postMessage(String type, final String data) {
            if (type != null) {
                // xfercred passes the logged-in account's escaped user name, session ids and
                // install id to the chat page; the chat view's current URL is checked against the
                // chat host on the UI thread just before sending.
                if (type.contentEquals("xfercred") && WebAppActivity.this.navbarFragment != null
                        && WebAppActivity.this.navbarFragment.getAccountManager() != null
                        && WebAppActivity.this.navbarFragment.getAccountManager().isLoggedIn()) {
                    WebAppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isChatUrl(WebAppActivity.this.chatWebView.getUrl())) {
                                return;
                            }
                            WebAppActivity.this.chatWebView.loadUrl("javascript:androidCredXfer('"
                                    + escapeJs(WebAppActivity.this.navbarFragment.getAccountManager().getUserName()) + "','"
                                    + WebAppActivity.this.navbarFragment.getAccountManager().getSessionIdA() + "','"
                                    + WebAppActivity.this.navbarFragment.getAccountManager().getSessionIdB() + "','"
                                    + WebAppActivity.this.config.getInstallId() + "')");
                        }
                    });
                }
                // newmessage forwards the escaped payload to the main page's
                // onChatMessageReciever, and only for a logged-in user.
                if (type.contentEquals("newmessage") && WebAppActivity.this.navbarFragment != null
                        && WebAppActivity.this.navbarFragment.getAccountManager() != null
                        && WebAppActivity.this.navbarFragment.getAccountManager().isLoggedIn()) {
                    WebAppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebAppActivity.this.loadPage("javascript:onChatMessageReciever('" + escapeJs(data) + "')");
                        }
                    });
                }
                // loadprofile strips double quotes from the payload, escapes it and passes it to
                // wacChatLoadProfile in the main page; it does not depend on login.
                if (type.contentEquals("loadprofile")) {
                    WebAppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebAppActivity.this.loadPage("javascript:wacChatLoadProfile('" + escapeJs(data.replaceAll("\"", "")) + "')");
                        }
                    });
                }
            }
        }
    }

    /**
     * One options-menu entry; the icon name is resolved to a resource id once, and a null data
     * value becomes "0".
     */
    private class ToolbarItem {
        public String title;
        public String dataValue;
        public int iconResId;
        public boolean textOnly;

        public ToolbarItem(String title, String dataValue, String iconName, boolean textOnly) {
            this.title = title;
            this.dataValue = dataValue;
            this.iconResId = IconResolver.getIconResId(iconName);
            this.textOnly = textOnly;
            if (dataValue == null) {
                this.dataValue = "0";
            }
        }
    }

    /**
     * Held flags for one gamepad: the four directions shared by d-pad and left stick, the right
     * stick's four directions and both triggers. Face buttons have no flag because they are sent
     * on every event.
     */
    private class GamepadState {
        public boolean up = false;
        public boolean down = false;
        public boolean left = false;
        public boolean right = false;
        public boolean rightUp = false;
        public boolean rightDown = false;
        public boolean rightLeft = false;
        public boolean rightRight = false;
        public boolean leftTrigger = false;
        public boolean rightTrigger = false;
    }

    /**
     * Applies the same link rule as the system view: foreign web pages open outside the app.
     */
    private class EmbeddedWebViewClient extends EngineWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebAppActivity.this.openForeignUrl(url);
        }
    }

    /**
     * System-view client that recovers from renderer crashes and applies the shared link rule.
     */
    private class RenderCrashClient extends WebViewClient {
        /**
         * Returning true tells WebView the app has dealt with the dead renderer; returning false
         * would let the platform kill the app. The old view is removed and destroyed and the crash
         * logged, then setupWebView builds a new view and bridge, which gets the existing ad
         * managers through its constructor since setupAds is not rerun, and the start page loads
         * again behind a "Reloading..." splash.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            WebAppActivity.this.renderProcessCrashed = true;
            WebAppActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebAppActivity.this.showSplash("Reloading...");
                }
            });
            // The bridge is dropped first so lifecycle calls skip it until setupWebView makes a
            // new one.
            WebAppActivity.this.webAppBridge = null;
            if (WebAppActivity.this.mainWebView != null) {
                ((FrameLayout) WebAppActivity.this.findViewById(R.id.wvHolder))
                        .removeView(WebAppActivity.this.mainWebView);
                WebAppActivity.this.mainWebView.destroy();
                WebAppActivity.this.mainWebView = null;
                if (WebAppActivity.this.analytics != null) {
                    // Logged label when there is no detail or its toString throws.
                    String detailString = "Low Mem?";
                    if (detail != null) {
                        try {
                            detailString = detail.toString();
                        } catch (Exception ignored) {}
                    }
                    WebAppActivity.this.analytics.trackEvent("Android WAC Error", "WebView Crash", detailString, false);
                }
            }
            WebAppActivity.this.setupWebView();
            WebAppActivity.this.loadPage(WebAppActivity.this.startUrl);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebAppActivity.this.openForeignUrl(url);
        }
    }

    /**
     * System WebView used as the page view on stores other than "3".
     */
    public class MainWebView extends WebView {
        public MainWebView(Context context) {
            super(context);
        }

        /**
         * Returning true tells the input method framework that the view accepts text, so the soft
         * keyboard can attach to it.
         */
        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }

        /**
         * While a menu is open motion is handled normally; otherwise joystick move events return
         * false, unhandled, so they reach the activity's onGenericMotionEvent for gamepad axis
         * handling.
         */
        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {
            if (WebAppActivity.this.sidebarFrame != null && WebAppActivity.this.sidebarFrame.getVisibility() == View.VISIBLE) {
                return super.onGenericMotionEvent(event);
            }
            if (WebAppActivity.this.navbarFragment != null && WebAppActivity.this.navbarFragment.getView() != null
                    && WebAppActivity.this.drawerLayout != null
                    && WebAppActivity.this.drawerLayout.isDrawerOpen(WebAppActivity.this.navbarFragment.getView())) {
                return super.onGenericMotionEvent(event);
            }
            if (event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE) {
                return false;
            }
            return super.onGenericMotionEvent(event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Engine view used on store "3", with the same input rules as MainWebView; its drawer check
     * expects the navbar fragment to exist whenever a drawer does.
     */
    public class EmbeddedWebView extends EngineWebView {
        public EmbeddedWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {
            if (WebAppActivity.this.sidebarFrame != null && WebAppActivity.this.sidebarFrame.getVisibility() == View.VISIBLE) {
                return super.onGenericMotionEvent(event);
            }
            if (WebAppActivity.this.drawerLayout != null
                    && WebAppActivity.this.drawerLayout.isDrawerOpen(WebAppActivity.this.navbarFragment.getView())) {
                return super.onGenericMotionEvent(event);
            }
            if (event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE) {
                return false;
            }
            return super.onGenericMotionEvent(event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return super.onKeyUp(keyCode, event);
        }
    }

    private class PermissionChromeClient extends WebChromeClient {
        /**
         * Before Android 6 every resource is granted at once, since runtime permissions do not
         * exist there. From 6 on, the first audio or video capture resource found parks the
         * request and asks for the matching runtime permission (codes 143 and 142);
         * onRequestPermissionsResult then grants the whole request or denies it. Requests without
         * capture resources are granted directly.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                request.grant(request.getResources());
                return;
            }
            for (String resource : request.getResources()) {
                switch (resource) {
                    case "android.webkit.resource.AUDIO_CAPTURE":
                        WebAppActivity.this.pendingAudioRequest = request;
                        WebAppActivity.this.requestPermissions(new String[]{"android.permission.RECORD_AUDIO",
                                "android.permission.MODIFY_AUDIO_SETTINGS"}, 143);
                        return;
                    case "android.webkit.resource.VIDEO_CAPTURE":
                        WebAppActivity.this.pendingCameraRequest = request;
                        WebAppActivity.this.requestPermissions(new String[]{"android.permission.CAMERA"}, 142);
                        return;
                    default:
                        break;
                }
            }
            request.grant(request.getResources());
        }
    }
}
