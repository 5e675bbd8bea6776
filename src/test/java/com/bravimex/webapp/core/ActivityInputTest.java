/*
 * Sends key and joystick events to WebAppActivity and reads the javascript: calls that PageCalls
 * recorded. It checks that BACK closes an open drawer or chat before it reaches the page, and that
 * gamepad buttons, d-pad, sticks and triggers become gamepadDown and gamepadUp calls tagged with
 * the device id. press settles and stick idles the looper after each event, so each resulting page
 * call is recorded before the next event.
 */
package com.bravimex.webapp.core;

import static android.view.KeyEvent.*;
import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bravimex.guns.peacemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Keys, gamepad buttons and sticks reach the page; BACK first closes what is open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityInputTest {

    /**
     * These are the ids given to the fake input devices added below. Each gamepad call to the page
     * carries the id of the device that sent the event.
     */
    private static final int PAD = 7;
    private static final int REMOTE = 8;

    @Before
    public void clearPageCalls() {
        PageCalls.urls.clear();
    }

    private static void press(WebAppActivity activity, int action, int keyCode, int deviceId) {
        // Builds the key with the given device id and a keyboard source. settle then runs any
        // drawer slide that the key starts.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_KEYBOARD));
        settle(activity);
    }

    private static void tap(WebAppActivity activity, int keyCode, int deviceId) {
        press(activity, ACTION_DOWN, keyCode, deviceId);
        press(activity, ACTION_UP, keyCode, deviceId);
    }

    private static void stick(WebAppActivity activity, int axis, float value) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(axis, value);
        // A single pointer moves with only the chosen axis set, from the PAD device, with a
        // joystick source.
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()}, coords,
                0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0));
        idle();
    }

    @Test
    public void backClosesMenuThenChatThenGoesToThePage() {
        WebAppActivity activity = Launcher.launch();
        bridge(activity).toggleMenu();
        settle(activity);
        assertTrue(drawer(activity).isDrawerOpen(Gravity.START));
        // Device id -1 is not one the test adds, so this is a plain BACK.
        tap(activity, KEYCODE_BACK, -1);
        assertFalse(drawer(activity).isDrawerOpen(Gravity.START));

        // Robolectric's WebView never gets a frame; the chat drawer needs its width to slide open.
        View chat = activity.findViewById(R.id.wvChatBar);
        chat.setRight(chat.getLeft() + 300);
        activity.joinChat("saloon", null, false);
        settle(activity);
        assertTrue(bridge(activity).isChatOpen());
        tap(activity, KEYCODE_BACK, -1);
        assertFalse(bridge(activity).isChatOpen());
        // The BACK press that closed the chat is used up there, so the page gets no
        // interfaceBackPress.
        assertNull(PageCalls.last("interfaceBackPress"));

        tap(activity, KEYCODE_BACK, -1);
        // With nothing open, BACK goes on to the page.
        assertEquals("javascript:interfaceBackPress()", PageCalls.last("interfaceBackPress"));
        tap(activity, KEYCODE_MENU, -1);
        assertEquals("javascript:toggleToolbar()", PageCalls.last("toggleToolbar"));
    }

    @Test
    public void gamepadButtonsSticksAndRemoteReachThePage() {
        InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(PAD).setName("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(REMOTE).setName("remote")
                .setSources(InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).build());
        WebAppActivity activity = Launcher.launch();

        tap(activity, KEYCODE_BUTTON_A, PAD);
        // A DOWN without its UP, followed by a full tap, still gives a single Down and Up pair for
        // up. The repeated DOWN adds no second call.
        press(activity, ACTION_DOWN, KEYCODE_DPAD_UP, PAD);
        tap(activity, KEYCODE_DPAD_UP, PAD);
        // X at -0.4 makes no call, -0.5 gives Down('left'), and 0 gives Up. So the threshold lies
        // above 0.4 and at or below 0.5.
        stick(activity, MotionEvent.AXIS_X, -0.4f);
        stick(activity, MotionEvent.AXIS_X, -0.5f);
        stick(activity, MotionEvent.AXIS_X, 0);
        // Positive RZ at 0.9 becomes rdown, and returning to 0 releases it.
        stick(activity, MotionEvent.AXIS_RZ, 0.9f);
        stick(activity, MotionEvent.AXIS_RZ, 0);
        stick(activity, MotionEvent.AXIS_LTRIGGER, 1);
        stick(activity, MotionEvent.AXIS_LTRIGGER, 0);
        // GAS at 1 gives a Down for rt. No release is sent, so no Up is expected.
        stick(activity, MotionEvent.AXIS_GAS, 1);
        // The remote's DPAD_CENTER reaches the page as the a button, with device id 8.
        tap(activity, KEYCODE_DPAD_CENTER, REMOTE);

        StringBuilder calls = new StringBuilder();
        for (String url : PageCalls.urls) {
            // substring(18) drops the 18 characters of javascript:gamepad, leaving Down(...) or
            // Up(...).
            calls.append(url.startsWith("javascript:gamepad") ? url.substring(18) + " " : "");
        }
        assertEquals("Down('a','7') Up('a','7') Down('up','7') Up('up','7') Down('left','7') Up('left','7') "
                + "Down('rdown','7') Up('rdown','7') Down('lt','7') Up('lt','7') Down('rt','7') "
                + "Down('a','8') Up('a','8') ", calls.toString());
    }
}
