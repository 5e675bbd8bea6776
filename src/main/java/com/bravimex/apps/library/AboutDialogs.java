/*
 * Builds and shows an about dialog whose rows come from a list of PickerItem entries. The single
 * static method creates an InfoDialog, appends entries in a fixed order, hands the finished list
 * and the dismiss listener to the dialog, and only then shows it through the activity's support
 * fragment manager. Which optional entries appear depends on minimalMode and marketId. An
 * exception thrown by show is printed rather than passed back to the caller.
 */
package com.bravimex.apps.library;

import java.util.ArrayList;

/**
 * Holds no fields, so calls to showAboutDialog share no state and each call builds a fresh dialog
 * and a fresh list.
 */
public class AboutDialogs {

    /**
     * marketId must be non-null, because contentEquals is called on it below and a null would
     * throw before the dialog is shown. minimalMode drops the community, social and funding
     * entries.
     */
    public static void showAboutDialog(androidx.fragment.app.FragmentActivity activity,
                                       String appName,
                                       String appVersion,
                                       String changelogContent,
                                       InfoDialog.OnDismissListener dismissListener,
                                       boolean darkMode,
                                       String colorCode,
                                       String developerAvatarUrl,
                                       boolean minimalMode,
                                       String marketId) {
        // The title is "About " joined to appName, so appName "Notes" gives "About Notes";
        // darkMode, colorCode and the trailing false go to InfoDialog unchanged.
        InfoDialog dialog = InfoDialog.newInstance(
                "About " + appName,
                "Dismiss",
                darkMode,
                colorCode,
                false
        );

        // Rows are appended in this method's order. With minimalMode false and marketId other than
        // "2" there are ten entries, with marketId "2" there are eight, and with minimalMode true
        // there are five.
        ArrayList<PickerItem> pickItems = new ArrayList<>();

        // Used only as the body text of the entry tagged "developer"; appName is placed at its
        // start.
        String developerAbout = appName + " was created and developed by Morgan Hale, doing business as Orchard Soft.  Operating out of a small town, Morgan founded Orchard Soft in the summer of 2010 and has been running the business full-time since 2012.  He has published games and app for most major platforms, including Android, iOS, Windows, Mac, Linux, and the Web.";

        // Used only as the body text of the first funding entry further down.
        String patreonAbout = "If you like what Orchard Soft is doing and would like to see more awesome entertainment like " + appName + ", consider becoming a patron with Patreon!";

        // The first entry uses the launcher icon resource. The second entry instead uses the
        // developerAvatarUrl string, so both int and String icon forms of PickerItem are in use.
        pickItems.add(new PickerItem(
                AppIconResources.ic_launcher,
                appName + " v" + appVersion,
                null,
                changelogContent,
                null,
                null,
                null,
                "about"));

        // The last argument differs on every entry in this method ("about", "developer", "support"
        // and so on), so each row carries its own tag.
        pickItems.add(new PickerItem(
                developerAvatarUrl,
                "Developer",
                null,
                developerAbout,
                null,
                null,
                null,
                "developer"));

        // The entry tagged "support" is left out in minimal mode, like the two entries added under
        // the second minimalMode check.
        if(!minimalMode) {
            // Entries whose fifth argument holds a link or handle also pass a colour string as the
            // sixth; the first two entries pass null for both.
            pickItems.add(new PickerItem(
                    DrawableIds.ape_apps_128,
                    "Support Community",
                    null,
                    "Orchard Soft operates a global support forum community where you can get answers to many issues and questions you may have, or share your knowledge with others!  Check it out!",
                    "https://www.orchardsoft.example",
                    "#1E88E5",
                    null,
                    "support"));
        }

        // This entry and the one tagged "hangar" sit outside both mode checks, so they appear even
        // in minimal mode.
        pickItems.add(new PickerItem(
                DrawableIds.youtube,
                "Watch Orchard Soft",
                null,
                "Keep up with the best videos on the entire internet by subscribing to the Orchard Soft channel on YouTube!",
                "https://www.youtube.com/user/orchardsoft",
                "#F44336",
                null,
                "youtube"));

        pickItems.add(new PickerItem(
                DrawableIds.hangar128,
                "Dev's Gaming Channel",
                null,
                "Subscribe to the Developer's gaming YouTube channel, featuring family friendly gaming videos from the Developer and his family!",
                "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID",
                "#F44336",
                null,
                "hangar"));

        // Both entries in this block use DrawableIds.twitter as their icon and differ only in
        // text, handle and tag.
        if(!minimalMode) {
            pickItems.add(new PickerItem(
                    DrawableIds.twitter,
                    "Follow Orchard Soft",
                    null,
                    "Follow Orchard Soft on Twitter.  You know you want to!",
                    "@orchardsoft",
                    "#29B6F6",
                    null,
                    "apetwit"));

            pickItems.add(new PickerItem(
                    DrawableIds.twitter,
                    "Follow the Developer",
                    null,
                    "Why not also follow the Developer himself?  All the cool kids have Morgan Hale on their twitter.",
                    "@morganhale",
                    "#29B6F6",
                    null,
                    "devtwit"));
        }

        // Always added; its fifth argument spans several lines joined with \n, and unlike the link
        // entries its colour is null.
        pickItems.add(new PickerItem(
                DrawableIds.ind_mail,
                "Contact",
                null,
                "If you want to contact the developer the old fashioned way, you can do that too.  Send your awesome letters to the following address.  If you leave a return address, you will get a reply too!",
                "Attn: Morgan Hale\nOrchard Soft\nPO Box 100\nSpringfield, ST 00000\nUnited States of America",
                null,
                null,
                "contact"));

        // Funding entries are left out when marketId is exactly "2", and also in minimal mode.
        // Both checks must pass before either entry is added.
        if(!marketId.contentEquals("2")) {
            // Reached only when marketId is not "2"; minimalMode true still skips the entry.
            if(!minimalMode) {
                pickItems.add(new PickerItem(
                        DrawableIds.img_patreon,
                        "Become a Patron",
                        null,
                        patreonAbout,
                        "https://www.patreon.com/orchardsoft",
                        "#F96854",
                        null,
                        "patreon"));
            }
        }

        // contentEquals compares the exact characters, so "02" or " 2" keeps both funding entries,
        // while "2" drops them; for example marketId "1" with minimalMode false adds both.
        if(!marketId.contentEquals("2")) {
            if(!minimalMode) {
                pickItems.add(new PickerItem(
                        DrawableIds.ind_money,
                        "Donation",
                        null,
                        "If you want to see more glorious low cost entertainment from Orchard Soft in the future, consider making a small donation to support future development!",
                        "https://www.orchardsoft.example/donation/",
                        "#1E88E5",
                        null,
                        "donate"));
            }
        }

        // The list is complete before it is handed over, so every entry added above is in place
        // when the dialog receives it.
        dialog.setItems(pickItems);
        // The listener is attached before show, so it is already set when the dialog is displayed.
        dialog.setOnDismissListener(dismissListener);

        // "dialog" is the tag under which the fragment is added to the manager.
        try {
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            // Any exception from show is printed to standard error and the method returns
            // normally, leaving the dialog unshown.
            e.printStackTrace();
        }
    }
}
