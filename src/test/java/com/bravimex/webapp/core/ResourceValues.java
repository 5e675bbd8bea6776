package com.bravimex.webapp.core;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Gives chosen string resources the value another build of the app would give them. Use it with
 * @Config(shadows = ResourceValues.class), put values in {@link #strings}, and clear it after the test.
 */
@Implements(Resources.class)
public class ResourceValues extends ShadowResources {

    /**
     * The map is static: overrides stay in force for later tests until it is cleared.
     */
    public static final Map<Integer, String> strings = new HashMap<>();

    @RealObject
    private Resources real;

    @Implementation
    protected String getString(int id) {
        // A missing key gives null and falls through, so no resource can be overridden with null.
        String value = strings.get(id);
        // A @Direct call runs the real getString, not this shadow again, which would recurse.
        return value != null ? value : reflector(ResourcesDirect.class, real).getString(id);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        String getString(int id);
    }
}
