/*
 * Robolectric tests for the dialogs the page opens through the "Android" interface: alerts,
 * two-button choices, the V4 dialog with its slider and button row, the native list with per-item
 * overflow menus, the input box, the colour picker and custom toasts. The helpers idle the main
 * looper before fetching a dialog, so a dialog shown by posted work already exists. Callbacks are
 * mostly checked by index in PageCalls.urls, which is cleared after launch, so the index equals
 * the order of the user actions within a test.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravimex.guns.peacemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The page's dialogs: alerts, choices, the V4 dialog with its slider, the native list, the input box, the colour picker and toasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class BridgeDialogsTest {

    private WebAppActivity activity;
    private WebAppInterface page;

    @Before
    public void launch() {
        activity = Launcher.launch();
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
        PageCalls.urls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whichever dialog Robolectric saw shown last, cast to the AppCompat alert type.
     */
    private static AlertDialog latestAlert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Throws if the id is missing from the dialog or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Dialogs shown as fragments are found by the tag they were added with; the fragment's dialog
     * exists only after idling.
     */
    private Dialog fragmentDialog(String tag) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void alertShowsTheMessageWithLineBreaksAndItsTitle() {
        // A null message must not open any dialog.
        page.showAlert(null);
        assertNull(ShadowDialog.getLatestDialog());

        page.showAlertWithTitle("Saved.<br />See you", "Done");
        AlertDialog alert = latestAlert();
        assertTrue(alert.isShowing());
        // The HTML line break "<br />" becomes a newline in the shown text.
        assertEquals("Saved.\nSee you", text(alert, android.R.id.message));
        assertEquals("Done", text(alert, androidx.appcompat.R.id.alertTitle));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void choiceAndDialogButtonsCallChoiceOneOrTwo() {
        page.showChoice("Keep it?", "Yes", "No");
        AlertDialog choice = latestAlert();
        // A choice can't be dismissed with back or an outside tap, so the page always gets one of
        // the two callbacks.
        assertFalse(shadowOf(choice).isCancelable());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:wacChoice1();", PageCalls.urls.get(0));
        page.showChoice("Keep it?", "Yes", "No");
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("javascript:wacChoice2();", PageCalls.urls.get(1));

        page.showDialog("Quit?", "Quit", "Leaving", "Stay", "#ff0000", "#00ff00");
        AlertDialog dialog = latestAlert();
        assertEquals("Leaving", text(dialog, androidx.appcompat.R.id.alertTitle));
        // The hex colours from the page become the button text colours with full alpha.
        assertEquals(0xffff0000, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals(0xff00ff00, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("javascript:wacChoice2();", PageCalls.urls.get(2));

        // With only a message, the dialog falls back to a single "Ok" button and hides the other.
        page.showDialog("Saved", null, null, null, null, null);
        AlertDialog plain = latestAlert();
        assertEquals("Ok", plain.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(plain.isShowing());
        // Closing that plain dialog adds no call, so three are still recorded.
        assertEquals(3, PageCalls.urls.size());
    }

    @Test
    public void dialogV4ReportsItsSliderAndButtonOneDialogAtATime() {
        // Arguments after the colours are minimum 0, maximum 100, step 10 and start value "30";
        // the start value is reported at once.
        page.showDialogV4("Volume<br />level", "Sound", "Set", "Cancel", "#ff0000", null, null, 0, 100, 10, "30");
        Dialog dialog = fragmentDialog("dialogv4");
        assertEquals("Volume\nlevel", text(dialog, R.id.dialog_v4_message));
        assertEquals("javascript:wacSliderCallback(30);", PageCalls.urls.get(0));
        page.showDialogV4("Other", null, null, null, null, null, null, 0, 0, 0, null);
        // A second request while one is open is ignored, so the same dialog instance remains.
        assertSame(dialog, fragmentDialog("dialogv4"));

        page.setDialogSliderText("30%");
        idle();
        assertEquals("30%", text(dialog, R.id.dialog_v4_slider_text));
        SeekBar slider = dialog.findViewById(R.id.dialog_v4_slider);
        slider.setProgress(5);
        // The listener is called by hand, since setProgress alone does not pass fromUser as true;
        // with minimum 0 and step 10, progress 5 is reported as 50.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 5, true);
        assertEquals("javascript:wacSliderCallback(50);", PageCalls.last("wacSliderCallback"));
        LinearLayout buttons = dialog.findViewById(R.id.dialog_v4_buttons);
        assertEquals(2, buttons.getChildCount());
        assertEquals(0xffff0000, ((Button) buttons.getChildAt(0)).getCurrentTextColor());
        buttons.getChildAt(0).performClick();
        idle();
        // The button reports its index together with the current slider value, and the dialog
        // closes.
        assertEquals("javascript:wacChoice1(50);", PageCalls.last("wacChoice"));
        assertFalse(dialog.isShowing());

        page.showDialogV4("Next", null, null, null, null, null, null, 0, 0, 0, null);
        Dialog next = fragmentDialog("dialogv4");
        LinearLayout okOnly = next.findViewById(R.id.dialog_v4_buttons);
        assertEquals("Ok", ((Button) okOnly.getChildAt(0)).getText().toString());
        // With no button labels only "Ok" is shown, and with all slider arguments zero the slider
        // is hidden.
        assertEquals(View.GONE, next.findViewById(R.id.dialog_v4_slider).getVisibility());
    }

    @Test
    public void nativeListCallsBackWithTheChosenPayloadOrMinusOne() {
        // Sent when no list item exists, so it has nothing to attach to.
        page.addOverflowToLastListItem("Lost", null, null, null);
        page.beginNativeListDump();
        // Arguments are icon path, title, subtitle, description, summary, summary colour and the
        // payload that is sent back as it stands.
        page.addNativeListItem("icons/colt.png", "Colt", "1873", "Six<br />shots", "Sold", "#ff0000", "{id:1}");
        page.addOverflowToLastListItem("Engrave", "Gold", "Costs extra", "icons/gold.png");
        page.addNativeListItemV4(null, "Remington", null, null, null, null, "{id:2}", 7);
        page.showNativeList("Guns", "Close");
        Dialog dialog = fragmentDialog("dialog");
        assertEquals("Guns", text(dialog, R.id.info_dialog_title));
        ListView list = dialog.findViewById(R.id.info_dialog_list);
        shadowOf(list).populateItems();
        View colt = list.getChildAt(0);
        assertEquals("Six\nshots", text(colt, R.id.info_item_description));
        assertEquals(0xffff0000, ((TextView) colt.findViewById(R.id.info_item_summary)).getCurrentTextColor());
        // The Remington item has no overflow entries, so its overflow button is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.info_item_overflow).getVisibility());
        shadowOf(list).performItemClick(1);
        idle();
        // The payload appears unquoted in the call, so the page receives it as a script literal.
        assertEquals("javascript:wacListCallback({id:2});", PageCalls.urls.get(0));

        page.showNativeList("Guns", "Close");
        fragmentDialog("dialog").findViewById(R.id.info_dialog_dismiss).performClick();
        idle();
        // Dismissing without a choice reports -1.
        assertEquals("javascript:wacListCallback(-1);", PageCalls.urls.get(1));

        page.showNativeList("Guns", "Close");
        list = fragmentDialog("dialog").findViewById(R.id.info_dialog_list);
        shadowOf(list).populateItems();
        // Opens the first item's overflow menu, whose first entry is the one added right after
        // that item.
        list.getChildAt(0).findViewById(R.id.info_item_overflow).performClick();
        PopupMenu overflow = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Engrave", overflow.getMenu().getItem(0).getTitle().toString());
        shadowOf(overflow).getOnMenuItemClickListener().onMenuItemClick(overflow.getMenu().getItem(0));
        idle();
        // Choosing an overflow entry reports the payload of the item the entry belongs to.
        assertEquals("javascript:wacListCallback({id:1});", PageCalls.urls.get(2));
    }

    /**
     * Overload for views that are not dialogs, such as list rows and toast layouts.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void inputBoxReturnsTheTrimmedTextOrNull() {
        page.inputBox("Your<br />name", "Name", true);
        AlertDialog box = latestAlert();
        assertFalse(shadowOf(box).isCancelable());
        assertEquals("Your\nname", text(box, android.R.id.message));
        EditText field = (EditText) ((ViewGroup) box.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // True as the third argument makes a password field.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        field.setText(" O'Hara ");
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The text is trimmed and its apostrophe escaped for the single-quoted script string: "
        // O'Hara " becomes 'O\'Hara'.
        assertEquals("javascript:wacInputReturn('O\\'Hara')", PageCalls.urls.get(0));

        page.inputBox("Town", null, false);
        box = latestAlert();
        box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel reports null unquoted, not an empty string.
        assertEquals("javascript:wacInputReturn(null)", PageCalls.urls.get(1));

        page.inputBox("Town", "Tombstone", false);
        box = latestAlert();
        field = (EditText) ((ViewGroup) box.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The keyboard's Done action submits the field's text as OK would, here the default text
        // "Tombstone", and closes the box.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("javascript:wacInputReturn('Tombstone')", PageCalls.urls.get(2));
        assertFalse(box.isShowing());
    }

    @Test
    public void colorPickerSendsTheChosenColour() {
        page.pickColor("#000000");
        Dialog picker = fragmentDialog("dialog");
        ((SeekBar) picker.findViewById(R.id.color_picker_red)).setProgress(255);
        ((SeekBar) picker.findViewById(R.id.color_picker_blue)).setProgress(16);
        // Red 255 is ff, untouched green stays 00 from the start colour and blue 16 is 10, giving
        // #ff0010.
        assertEquals("#ff0010", text(picker, R.id.color_picker_preview));
        picker.findViewById(R.id.color_picker_ok).performClick();
        idle();
        assertEquals("javascript:colorSelected('#ff0010');", PageCalls.urls.get(0));
        assertFalse(picker.isShowing());
    }

    @Test
    public void toastShowsTextImageAndAnActionThatCallsThePage() {
        // The theme colour set here is later expected on the toast's action text.
        page.setTheme("#00ff00");
        page.showToast("Saved", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", "Undo");
        idle();
        Toast toast = ShadowToast.getLatestToast();
        View layout = toast.getView();
        assertEquals("Saved", text(layout, R.id.wac_custom_toast_text));
        TextView action = layout.findViewById(R.id.wac_custom_toast_action);
        // The action label is shown in capitals.
        assertEquals("UNDO", action.getText().toString());
        assertEquals(0xff00ff00, action.getCurrentTextColor());
        // A toast with an action stays up for the long duration; the plain one below uses the
        // short one.
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        ImageView image = layout.findViewById(R.id.wac_custom_toast_image);
        // The data URI image is decoded into a bitmap, which the test expects to be 1 pixel wide.
        assertEquals(1, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Clears earlier calls so the action's call is at index 0.
        PageCalls.urls.clear();
        action.performClick();
        idle();
        assertEquals("javascript:onToastActionPressed();", PageCalls.urls.get(0));

        page.showToast("Plain", null, null);
        idle();
        layout = ShadowToast.getLatestToast().getView();
        // Without an image or action, both views are hidden.
        assertEquals(View.GONE, layout.findViewById(R.id.wac_custom_toast_action).getVisibility());
        assertEquals(View.GONE, layout.findViewById(R.id.wac_custom_toast_image).getVisibility());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
