package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on the launcher icon brings up the bundled page with its bridge, and the page's first calls clear the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheBundledPageAndItsFirstCallsShowTheFirstScreen() {
        String screen = Launcher.firstScreen(Launcher.launch());

        // The bundled page is loaded from the APK's assets, and the first menu row is "Share App".
        assertTrue(screen, screen.startsWith("loaded URL: file:///android_asset/html5/index.html\n"
                + "splash hidden: true\ntitle: Peacemaker\nside menu:\n  Share App"));
        assertTrue(screen, screen.contains("\n  Send Feedback\n  About Peacemaker\n"));
        // The last row is the text after the final "\n  ". The +3 skips the newline and the two
        // spaces.
        assertEquals(screen, "Remove Advertising", screen.substring(screen.lastIndexOf("\n  ") + 3));
    }
}
