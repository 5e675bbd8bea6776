/*
 * Builds a navigation drawer list from items the host adds, followed by fixed entries for share,
 * sponsor, feedback, about, categories and premium or donation, and wires up an account sign-in
 * button and social links. The host lets the view inflate and then calls setup, which creates the
 * AccountManager, resets the item lists and looks up the views. After that, the add and set calls
 * change fields and call rebuildItems, which recreates menuItems in a fixed order and attaches a
 * fresh adapter once the view exists. Taps pass through itemClickListener, which handles about,
 * feedback and categories itself and forwards every other item to the MenuItemListener.
 */
package com.bravimex.apps.library;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class NavbarFragment extends Fragment
{
    /**
     * Receives taps on items the fragment does not handle itself, plus the synthetic premium item.
     * While it is null, taps on the list do nothing at all, including the about, feedback and
     * categories entries.
     */
    private MenuItemListener menuListener = null;
    /**
     * The list the adapter shows. It is recreated on each rebuildItems call, and the adapter gets
     * the same list, so click positions index straight into the current build.
     */
    private ArrayList<NavbarItem> menuItems;
    /**
     * Items from addExtraItem, placed after the scanner items. setup and initExtraItems replace
     * this with an empty list.
     */
    private ArrayList<NavbarItem> extraItems;
    /**
     * Items from addItem, placed first in the list. setup and clearItems replace this with an
     * empty list.
     */
    private ArrayList<NavbarItem> scannerItems;
    /**
     * When true, the list ends with a premium entry. When false, a donation entry may appear
     * instead and the social area is hidden.
     */
    private boolean showPremium = true;
    private boolean showSponsor = true;
    /**
     * setup builds this from the app title and version. setShareText can replace it, and the about
     * entry passes it to refreshAvatarToken.
     */
    private String shareText = null;
    private boolean compact = false;
    /**
     * Passed unchanged to every NavbarAdapter, as is selected. Nothing shown here changes either
     * value.
     */
    private boolean active = false;
    private boolean selected = false;
    /**
     * Null means the default title "Remove Advertising". setPremiumTitle turns an empty string
     * into null.
     */
    private String premiumTitle = null;
    /**
     * Only setCategories writes this, and it stays null unless the trimmed title is longer than
     * four characters.
     */
    private String categoryTitle = null;
    private String categorySubtitle = null;
    /**
     * When true, rebuildItems leaves out the categories entry.
     */
    private boolean hideCategories = false;

    /**
     * Null until setup runs. rebuildItems adds the about entry only once this exists.
     */
    private AccountManager accountManager;
    private LoginStateListener loginListener = null;
    private boolean darkTheme = false;

    // Views
    private LinearLayout socialArea;
    /**
     * The sign-in views are looked up in setup, and accountListener and the theme code use them
     * after that.
     */
    private LinearLayout loginButtonHolder;
    private TextView loginText;
    private ImageView loginIcon;
    /**
     * Supplies the title, version, app id, market id and campaign. Set in setup, and read by
     * rebuildItems and the click handler.
     */
    private AppPromotion appInfo;

    /**
     * Special targets are matched by content in this order: "aboutapp", "feedback",
     * "categoriesmenu". Each of these returns early, and any other item is passed to menuListener.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (menuListener == null) return;
            NavbarItem item = menuItems.get(position);

            // Hijack the about
            if (accountManager != null && item.getTarget().contentEquals("aboutapp")) {
                // About opens through the account manager with the current theme, layout, version,
                // share text and market id, and is never forwarded to the host.
                accountManager.refreshAvatarToken(darkTheme, compact, appInfo.getAppVersion(), shareText, appInfo.getMarketId());
                return;
            }

            // Hijack the feedback
            if (item.getTarget().contentEquals("feedback")) {
                // Stays null when signed out or when there is no account manager, so the feedback
                // dialog then gets no user name.
                String username = null;
                if (accountManager != null && accountManager.isLoggedIn()) {
                    username = accountManager.getUserName();
                }

                final FeedbackDialog feedbackDialog = FeedbackDialog.newInstance(appInfo.getAppId(), appInfo.getMarketId(), username, darkTheme);
                feedbackDialog.setDismissListener(new FeedbackDialog.FeedbackDialogListener() {
                    @Override
                    public void onFinished() {
                        // Runs as soon as the dialog view exists, so the dialog opens with this text.
                        feedbackDialog.setInfoText("I am always looking for ways to expand and improve " + appInfo.getTitle() + ".  Updates are made based on user suggestions, so please let me know what updates you want to see!");
                    }
                });

                // The dialog is shown under the tag "feedbackdialog" through the fragment manager.
                feedbackDialog.show(getFragmentManager(), "feedbackdialog");

                return;
            }

            // Hijack categories
            if (item.getTarget().contentEquals("categoriesmenu")) {
                // A stored title of at least four characters after trimming is passed to the
                // dialog. Otherwise the dialog opens with a null title.
                if (categoryTitle != null && categoryTitle.trim().length() >= 4) {
                    new CategoriesDialog(getActivity(), categoryTitle, appInfo.getMarketId(), appInfo.getAppId(), true, darkTheme);
                } else {
                    new CategoriesDialog(getActivity(), null, appInfo.getMarketId(), appInfo.getAppId(), true, darkTheme);
                }
                return;
            }

            // Let parent know
            menuListener.onMenuItemSelected(item);
        }
    };

    /**
     * Only inflates the layout. setup finds its views through getView(), so it can only run after
     * this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.navbar, container, false);
    }

    public void setLoginListener(LoginStateListener listener) {
        this.loginListener = listener;
    }

    public void setItemListener(MenuItemListener listener) {
        this.menuListener = listener;
    }

    /**
     * Appends to the top group of the list and rebuilds the whole list.
     */
    public void addItem(NavbarItem item) {
        scannerItems.add(item);
        rebuildItems();
    }

    /**
     * Title and link are stored trimmed only when longer than four characters. For example, "
     * Music " trims to "Music" (5 characters) and is kept, while "News" (4) becomes null. A link
     * is kept only together with a kept title.
     */
    public void setCategories(String title, String link) {
        if (title == null || title.trim().length() <= 4) {
            categoryTitle = null;
            categorySubtitle = null;
        } else {
            categoryTitle = title.trim();
            if (link == null || link.trim().length() <= 4) {
                categorySubtitle = null;
            } else {
                categorySubtitle = link.trim();
            }
        }

        rebuildItems();
    }

    /**
     * Lets the host follow sign-in changes that arrive through accountListener.
     */
    public interface LoginStateListener {
        public void onLoginStateChanged(boolean loggedIn);
    }
    /**
     * Signing in shows the button, loads the avatar into loginIcon and shows the user name.
     * Signing out restores "Sign in" and the default icon but leaves the button's visibility as it
     * is. Both cases then notify loginListener.
     */
    private AccountManager.LoginStateListener accountListener = new AccountManager.LoginStateListener() {
        @Override
        public void onStateChanged(boolean loggedIn) {
            if (loggedIn) {
                loginButtonHolder.setVisibility(View.VISIBLE);
                accountManager.loadAvatar(loginIcon, true);
                loginText.setText(accountManager.getUserName());
            } else {
                loginText.setText("Sign in");
                loginIcon.setImageResource(DrawableIds.ape_apps_128);
            }

            if (loginListener != null) {
                loginListener.onLoginStateChanged(loggedIn);
            }
        }
    };

    /**
     * When the account manager asks for an upgrade, this builds an item with the same title, icon
     * and target as the premium list entry and sends it to menuListener. The host then handles it
     * exactly like a tap on that entry.
     */
    private AccountManager.PremiumStateListener premiumListener = new AccountManager.PremiumStateListener() {
        @Override
        public void onUpgradeRequested() {
            // Build the fake menu item
            if (menuListener == null) return;

            String title = premiumTitle != null ? premiumTitle : "Remove Advertising";

            NavbarItem item = new NavbarItem(title, "premium", null, "premium");
            menuListener.onMenuItemSelected(item);
        }
    };

    /**
     * setup must run after the fragment view exists, because it looks up views through getView().
     * Compact mode forces the dark theme before AccountManager is created, so the manager also
     * gets the dark setting.
     */
    public void setup(boolean compact, String shareText, AppPromotion appInfo, boolean hideCategories, boolean darkTheme) {
        this.compact = compact;
        this.hideCategories = hideCategories;
        this.darkTheme = darkTheme;

        if (this.compact) {
            // Compact always overrides darkTheme with true
            this.darkTheme = true;
        }

        this.appInfo = appInfo;

        // Create the account manager and register its listeners
        accountManager = new AccountManager(getActivity(), this.appInfo.getTitle(), this.appInfo.getAppId(), this.appInfo.getCampaign(), this.compact, this.darkTheme);
        accountManager.setStateListener(accountListener);
        accountManager.setUpgradeListener(premiumListener);

        // For example, title "Scanner" and version "2.1" give "Scanner v2.1 for Android."
        this.shareText = this.appInfo.getTitle() + " v" + this.appInfo.getAppVersion() + " for Android.";

        // Extra items added before setup are dropped here, because the list is replaced with an
        // empty one.
        initExtraItems();

        // Start with no scanner items
        scannerItems = new ArrayList<>();

        // Build items and create view
        rebuildItems();

        socialArea = getView().findViewById(ResourceIds.navbar_social_area);
        loginButtonHolder = getView().findViewById(ResourceIds.llApeAppsLoginButtonHolder);
        loginText = getView().findViewById(ResourceIds.tvApeAppsLoginText);
        loginIcon = getView().findViewById(ResourceIds.ivApeAppsLoginIcon);

        // Promote text
        TextView findUs = getView().findViewById(ResourceIds.tvFindUsNavbar);
        // The find-us text stays visible only when the market id is exactly "2".
        if (!appInfo.getMarketId().contentEquals("2")) findUs.setVisibility(View.GONE);

        // Social media buttons
        ImageView facebookButton = getView().findViewById(ResourceIds.navbar_social_area_facebook);
        // Each social button opens a fixed web page through ACTION_VIEW.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapps"));
                startActivity(browser);
            }
        });

        ImageView twitterButton = getView().findViewById(ResourceIds.navbar_social_area_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleapps"));
                startActivity(browser);
            }
        });

        ImageView youtubeButton = getView().findViewById(ResourceIds.navbar_social_area_youtube);
        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/sampleapps"));
                startActivity(browser);
            }
        });

        ImageView hangarButton = getView().findViewById(ResourceIds.navbar_social_area_hangar);
        hangarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/SAMPLE_CHANNEL_ID"));
                startActivity(browser);
            }
        });

        // Always hidden for Compact App
        if (this.compact) {
            socialArea.setVisibility(View.GONE);
        }

        if (this.darkTheme) {
            loginText.setTextColor(Color.WHITE);

            if (this.compact) {
                // In compact dark mode, focus gives the sign-in row a faint white background
                // (alpha 40), which marks it during focus navigation.
                loginButtonHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        loginButtonHolder.setBackgroundColor(hasFocus ? Color.argb(40,255,255,255) : Color.TRANSPARENT);

                    }
                });
            }
        }


        // Signing in button area
        if (appInfo.getCampaign().contentEquals("0")) {
            loginButtonHolder.setVisibility(View.GONE);
        } else {
            loginButtonHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountManager.isLoggedIn()) {
                        accountManager.showAccountMenu(NavbarFragment.this.darkTheme, NavbarFragment.this.compact);
                    } else {
                        accountManager.showLoginDialog();
                    }
                }
            });
        }
    }

    /**
     * The compact layout of setup for a view that is already set up: no social area and no share
     * or donation entries. The theme stays as it is.
     */
    public void useCompactLayout() {
        this.compact = true;
        socialArea.setVisibility(View.GONE);
        rebuildItems();
    }

    /**
     * Creates the list if needed, so this also works before setup. setup will still reset the
     * list.
     */
    public void addExtraItem(NavbarItem item) {
        if (extraItems == null) initExtraItems();

        extraItems.add(item);
        rebuildItems();
    }

    /**
     * Does not rebuild the list. The new text is used the next time the about entry is tapped.
     */
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * title must not be null, because length() is called on it. An empty string brings back the
     * default title.
     */
    public void setPremiumTitle(String title) {
        this.premiumTitle = (title.length() == 0) ? null : title;
        rebuildItems();
    }

    /**
     * Needs the view to exist. It makes the feature image visible and sets its drawable.
     */
    public void setFeatureImage(int drawableId) {
        getView().findViewById(ResourceIds.iv_nav_feature).setVisibility(View.VISIBLE);
        ((ImageView) getView().findViewById(ResourceIds.iv_nav_feature)).setImageResource(drawableId);
    }

    public void setShowPremium(boolean showPremium) {
        this.showPremium = showPremium;
        rebuildItems();
    }

    public void setShowSponsor(boolean showSponsor) {
        this.showSponsor = showSponsor;
        rebuildItems();
    }

    /**
     * Replaces only the scanner items. Extra items and fixed entries stay.
     */
    public void clearItems() {
        // Start with no scanner items
        scannerItems = new ArrayList<>();

        // Build items and create view
        rebuildItems();
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public void hideFeatureImage() {
        getView().findViewById(ResourceIds.iv_nav_feature).setVisibility(View.GONE);
    }

    /**
     * Does not rebuild the list, so removed extras stay on screen until the next rebuildItems
     * call.
     */
    public void initExtraItems() {
        // Reset extra items
        extraItems = new ArrayList<>();
    }

    /**
     * Order: scanner items, extra items, Share (not compact), Sponsor, Send Feedback, About (after
     * setup), categories (unless hidden), then premium or donation. For example, one scanner item,
     * no extras, not compact, sponsor on and no category title give: item, Share with divider,
     * Sponsor, Send Feedback, About, Latest Updates, Remove Advertising.
     */
    private void rebuildItems() {
        menuItems = new ArrayList<>();
        if (scannerItems == null) scannerItems = new ArrayList<>();
        if (extraItems == null) extraItems = new ArrayList<>();

        // Copy in scanner items
        for (NavbarItem item : scannerItems) {
            menuItems.add(item);
        }

        // Extra non-scan items, divider only before the first one
        boolean firstExtra = true;
        for (NavbarItem item : extraItems) {
            // The divider flag is set on the item object itself, so each rebuild recomputes it.
            // For example, with no scanner items no extra gets a divider.
            item.setDivider(firstExtra && scannerItems.size() > 0);
            menuItems.add(item);
            firstExtra = false;
        }

        // Share if not compact
        if (!this.compact) {
            NavbarItem shareNavbarItem = new NavbarItem("Share App", "share", null, "shareapp");

            // If scanner items exist, but extraItems doesn't, we need a divider
            if (scannerItems.size() > 0 && extraItems.size() == 0) shareNavbarItem.setDivider(true);

            menuItems.add(shareNavbarItem);
        }

        // Sponsor us
        if (showSponsor) {
            NavbarItem sponsorNavbarItem = new NavbarItem("Sponsor", "sponsor", null, "sponsor");
            menuItems.add(sponsorNavbarItem);
        }

        // Send feedback
        NavbarItem feedbackNavbarItem = new NavbarItem("Send Feedback", "feedback", null, "feedback");
        menuItems.add(feedbackNavbarItem);

        // About
        if (accountManager != null) {
            NavbarItem aboutNavbarItem = new NavbarItem("About " + appInfo.getTitle(), "info", null, "aboutapp");
            menuItems.add(aboutNavbarItem);
        }

        // Categories menu item
        if (!hideCategories) {
            NavbarItem categoriesNavbarItem;
            String title = categoryTitle;
            String link = categorySubtitle;

            // With both a title and a link, the link goes into the second argument. With a title
            // only, the second argument is the am drawable. Without a title, the entry reads
            // "Latest Updates".
            if (title != null && title.trim().length() >= 4) {
                if (link != null && link.trim().length() >= 4) {
                    categoriesNavbarItem = new NavbarItem(categoryTitle, categorySubtitle, null, "categoriesmenu");
                } else {
                    categoriesNavbarItem = new NavbarItem(categoryTitle, DrawableIds.am, null, "categoriesmenu");
                }
            } else {
                categoriesNavbarItem = new NavbarItem("Latest Updates", DrawableIds.am, null, "categoriesmenu");
            }

            menuItems.add(categoriesNavbarItem);
        }

        // Premium item if requested
        if (showPremium) {
            String title = premiumTitle;

            if (title == null) title = "Remove Advertising";
            NavbarItem premiumNavbarItem = new NavbarItem(title, "premium", null, "premium");

            menuItems.add(premiumNavbarItem);
        } else {
            // Donation appears only outside compact mode and when the market id is not "2". The
            // social area is hidden whenever the premium entry is off.
            if (!this.compact && !appInfo.getMarketId().contentEquals("2")) {
                // Donation item
                NavbarItem donationNavbarItem = new NavbarItem("Make a Donation", "shop", null, "donation");

                menuItems.add(donationNavbarItem);
            }

            socialArea.setVisibility(View.GONE);
        }

        // Before the view exists, only menuItems is rebuilt. The adapter is attached by a later
        // rebuild, such as the one in setup.
        if (getView() != null) {
            ((ListView) getView().findViewById(ResourceIds.lv_items)).setAdapter(new NavbarAdapter(getContext(), menuItems, darkTheme, active, selected));
            ((ListView) getView().findViewById(ResourceIds.lv_items)).setOnItemClickListener(itemClickListener);

            // In compact mode the list shows a translucent grey selector while focused and a
            // transparent one otherwise. compact is read when focus changes, so a later
            // useCompactLayout call takes effect.
            getView().findViewById(ResourceIds.lv_items).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (compact) {
                        if (hasFocus) {
                            ColorDrawable colorDrawable = new ColorDrawable();
                            colorDrawable.setColor(Color.parseColor("#99666666"));
                            ((ListView) v).setSelector(colorDrawable);
                        } else {
                            ((ListView) v).setSelector(android.R.color.transparent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives items the fragment does not handle itself.
     */
    public interface MenuItemListener {
        public void onMenuItemSelected(NavbarItem item);
    }
}
