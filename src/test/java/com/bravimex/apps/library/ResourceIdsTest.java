/*
 * Reads the pinned resource ids from public.xml and checks each one against three sources: the
 * hand-kept constant classes, the generated R inner class of the same type, and the resource table
 * that Robolectric loaded. This way a number written into the code cannot drift from the id that
 * aapt assigns. A final check makes sure that the pattern matched enough entries to mean
 * something.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.bravimex.guns.peacemaker.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each id that the code uses as a number names the same resource in the table that aapt built. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void pinnedConstantsMatchTheResourceTable() throws Exception {
        String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        // Each match gives the type, the name and the hex id without its 0x prefix. The three
        // attributes must appear in exactly this order, separated by single spaces, or the entry
        // is skipped.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]+)\"").matcher(pins);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        while (m.find()) {
            String type = m.group(1);
            String name = m.group(2);
            // The value is parsed as a long and then cast to int, so a hex id with the top bit set
            // still narrows to the same 32 bits instead of overflowing Integer.parseInt.
            int pinned = (int) Long.parseLong(m.group(3), 16);
            // Drawables are checked against DrawableIds, ids against ResourceIds, and every other
            // type against AppIconResources.
            Class<?> constants = type.equals("drawable") ? DrawableIds.class
                    : type.equals("id") ? ResourceIds.class : AppIconResources.class;
            // Any name ending in achievement is looked up in the highscores DrawableIds instead,
            // whatever its type.
            if (name.endsWith("achievement")) {
                constants = app.highscores.DrawableIds.class;
            }
            Class<?> generated = Class.forName(R.class.getName() + "$" + type);
            assertEquals(name, pinned, constants.getField(name).getInt(null));
            assertEquals(name, pinned, generated.getField(name).getInt(null));
            assertEquals(name, resources.getResourceEntryName(pinned));
            assertEquals(name, type, resources.getResourceTypeName(pinned));
            checked++;
        }
        // A pattern that silently matched little or nothing would pass the loop, so fewer than 101
        // checked pins fails the test.
        assertTrue(checked > 100);
        assertEquals(DrawableIds.nav_star, R.drawable.nav_star);
    }
}
