/*
 * Drives the page's file bridge under Robolectric, one scenario per test. Each test launches the
 * activity and takes the JavaScript interface registered as "Android". It then calls bridge
 * methods the way page script would. It idles the main looper so that posted callbacks run. Last,
 * it checks the files on disk, the shared preferences and the javascript URLs that PageCalls
 * recorded. Storage permission is granted only late in the workspace test, so until then every
 * file lands in the application's files directory.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.bravimex.guns.peacemaker.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The page's files: the app folder (not signed in, so local), imports, exports, the workspace and the launch file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageCalls.class, ResourceValues.class})
public class BridgeFilesTest {

    // Package of the file browser app. Once this package and its two dialog activities are
    // installed, export and workspace moves start that app's activities; without them the bridge
    // shows a nag dialog instead.
    private static final String HELIOS = "com.bravimex.apps.filebrowser";

    private WebAppActivity activity;
    private WebAppInterface page;
    private File folder;

    @Before
    public void start() {
        // The recorded URL list is static and shared by every test, so it is emptied here;
        // otherwise PageCalls.last could match a callback from an earlier test.
        PageCalls.urls.clear();
        // Storage access is denied at start, so the app folder is the app's own files folder.
        folder = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void stop() {
        // ResourceValues.strings is static too, so a listing order set by one test would otherwise
        // still apply in the next.
        ResourceValues.strings.clear();
    }

    // A second launch creates a new activity with a new interface, so both fields are replaced
    // together; the workspace test relies on this when it relaunches.
    private void launch() {
        activity = Launcher.launch();
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
    }

    private void idle() {
        // Bridge callbacks to the page are posted to the main looper and only show up in PageCalls
        // or the last evaluated script after this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String evaluated() {
        return shadowOf(Launcher.webView(activity)).getLastEvaluatedJavascript();
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private String nagMessage() {
        // The dialog must be showing; its message text tells which feature the nag names.
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        return ((TextView) nag.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void savedFileOpensIsListedAndDeletes() throws Exception {
        launch();
        String text = "line one\nline two\n";
        // The last argument is a callback id that comes back unchanged in onSaveDone(7), so the
        // page can match the answer to its request.
        page.saveFileWithCallbackid("notes.txt", text, false, 7);
        idle();
        assertEquals(text, read(new File(folder, "notes.txt")));
        assertEquals("javascript:onSaveDone(7);", PageCalls.last("onSaveDone"));

        page.openFile("notes.txt");
        idle();
        assertEquals("javascript:onOpenFileReady();", PageCalls.last("onOpenFileReady"));
        assertEquals(text, page.getOpenedFile());
        // The listing is separated by bars, so wrapping it in bars lets "|notes.txt|" match only a
        // whole entry and never a longer name that merely ends in notes.txt.
        assertTrue(("|" + page.getFileListing() + "|").contains("|notes.txt|"));

        Context context = activity;
        // A save-time entry keyed by the file name is seeded so the test can check that delete
        // resets it. Reading with a default of -1 gives 0 afterwards, which shows the entry was
        // written as 0 rather than removed.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putLong("wac-save-time-notes.txt-boosh", 1234L).commit();
        page.deleteFile("notes.txt");
        assertFalse(new File(folder, "notes.txt").exists());
        assertEquals(0L, context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getLong("wac-save-time-notes.txt-boosh", -1));
        assertFalse(("|" + page.getFileListing() + "|").contains("|notes.txt|"));
    }

    @Test
    public void blankOrMissingFilesStillAnswerAndTheListingCanPutTheNewestFirst() throws Exception {
        // Setting this resource to "1" selects newest-first order for getFileListing; it has to be
        // set before launch.
        ResourceValues.strings.put(R.string.file_listing_order, "1");
        launch();
        // A blank name writes nothing usable, but the callback with id 3 still fires, so a page
        // waiting on it is not left hanging.
        page.saveFileWithCallbackid(" ", "lost", false, 3);
        idle();
        assertEquals("javascript:onSaveDone(3);", PageCalls.last("onSaveDone"));

        page.openFile("nothing.txt");
        idle();
        // A missing file opens as empty content and still triggers onOpenFileReady.
        assertEquals("", page.getOpenedFile());
        assertEquals("javascript:onOpenFileReady();", PageCalls.last("onOpenFileReady"));

        long now = System.currentTimeMillis();
        page.saveFile("old.txt", "a", false);
        page.saveFile("new.txt", "b", false);
        // Saving stamps both files with the current time, so the times are overwritten afterwards.
        // new.txt ends up 100000000 ms later than old.txt, even though old.txt was saved first, so
        // only modification time can put it first.
        new File(folder, "new.txt").setLastModified(now + 200000000L);
        new File(folder, "old.txt").setLastModified(now + 100000000L);
        assertTrue(page.getFileListing(), page.getFileListing().startsWith("new.txt|old.txt|"));
    }

    @Test
    public void importedDocumentIsReadByItsIdAndAnUnreadableOneFails() {
        launch();
        // A single-file import starts ACTION_OPEN_DOCUMENT with request code 42.
        page.importFile(".txt", false);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42, request.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());

        Uri doc = Uri.parse("content://org.example.docs/document/notes.txt");
        // The shadow content resolver serves this supplier's bytes whenever the app opens the URI.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(doc,
                () -> new ByteArrayInputStream("it's\n".getBytes()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(doc));
        idle();
        // Import ids count up from 1. The page is told the id and then fetches content, name and
        // bytes by that id.
        assertEquals("javascript:notifyImportReady(1);", evaluated());
        assertEquals("it's\n", page.getImportContent(1));
        assertEquals("notes.txt", page.getImportName(1));
        // The binary form is the comma-joined byte values of the same five bytes of text.
        assertEquals("105,116,39,115,10", page.getImportContentBinary(1));

        // Helios File Manager answers an import with its own request code.
        Uri picked = Uri.parse("content://" + HELIOS + "/files/song.abc");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream("X:1\n".getBytes()));
        // No request with this code was started, so the result is handed straight to
        // onActivityResult. The file browser's code is still accepted as an import, which takes
        // the next id, 2.
        activity.onActivityResult(9413, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals("javascript:notifyImportReady(2);", evaluated());
        assertEquals("X:1\n", page.getImportContent(2));

        // No stream is registered for this URI, so reading it fails: a toast is shown and no third
        // import is announced.
        activity.onActivityResult(42, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://org.example.docs/document/gone.txt")));
        idle();
        assertEquals("Import Failed ex2", Launcher.lastToast());
        assertEquals("javascript:notifyImportReady(2);", evaluated());
    }

    @Test
    public void documentPickerOffersTheAllowedTypesAndImportsEachPickedFile() {
        // With this mapping the ".txt" filter becomes the text/plain MIME type in the picker
        // intent.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        launch();
        page.importFile(".txt", true);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertArrayEquals(new String[]{"text/plain"}, request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Uri notes = Uri.parse("content://org.example.docs/document/notes.txt");
        Uri readme = Uri.parse("content://org.example.docs/document/readme");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(notes, () -> new ByteArrayInputStream("one".getBytes()));
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(readme, () -> new ByteArrayInputStream("two".getBytes()));
        // A multiple pick returns its URIs as ClipData items, and each item is imported in order
        // as ids 1 and 2.
        ClipData picked = ClipData.newRawUri(null, notes);
        picked.addItem(new ClipData.Item(readme));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        // A newline is added to content that lacks one, so "one" reads as "one\n". The earlier
        // "it's\n" already ended in a newline and came back unchanged.
        assertEquals("one\n", page.getImportContent(1));
        assertEquals("two\n", page.getImportContent(2));
        // the last import, named with the allowed extension
        assertEquals("readme.txt", page.getImportName(0));
    }

    @Test
    public void withoutHeliosFileDialogsOfferIt() {
        launch();
        // With false the check only answers; with true it also shows the nag when the file browser
        // is missing.
        assertFalse(page.fileDialogsSupported(false));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(page.fileDialogsSupported(true));
        assertTrue(nagMessage().startsWith("The File Management feature in Peacemaker requires"));
        page.exportFile("notes.txt", "hello");
        assertTrue(nagMessage().startsWith("The Export File feature in Peacemaker requires"));
        page.moveWorkspace();
        assertTrue(nagMessage().startsWith("The Move Workspace feature in Peacemaker requires"));
    }

    @Test
    public void withHeliosExportAndWorkspaceMoveGoThroughItsDialogs() throws Exception {
        PackageInfo helios = new PackageInfo();
        helios.packageName = HELIOS;
        // The package and both dialog activities are registered so that the bridge's lookup and
        // its explicit intents resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(helios);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(HELIOS, HELIOS + ".SaveAsDialog"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(HELIOS, HELIOS + ".PickerDialog"));
        launch();
        assertTrue(page.fileDialogsSupported(true));

        page.exportFile("notes.txt", "hello");
        // The exported text is first written to tmpexport.tmp in the app folder, then offered to
        // the save-as dialog through the app's file provider URI. The file name is split: "notes"
        // becomes default_name and "txt" becomes allowed_types.
        assertEquals("hello", read(new File(folder, "tmpexport.tmp")));
        ShadowActivity.IntentForResult saveAs = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9411, saveAs.requestCode);
        assertEquals(HELIOS + ".SaveAsDialog", saveAs.intent.getComponent().getClassName());
        assertEquals(Uri.parse("content://com.bravimex.guns.peacemaker.fileprovider/files/tmpexport.tmp"),
                saveAs.intent.getData());
        assertEquals("notes", saveAs.intent.getStringExtra("default_name"));
        assertEquals("txt", saveAs.intent.getStringExtra("allowed_types"));
        shadowOf(activity).receiveResult(saveAs.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + HELIOS + "/files/notes.txt")));
        idle();
        assertEquals("javascript:notifySaveAsDone(1);", evaluated());

        page.moveWorkspace();
        ShadowActivity.IntentForResult move = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9412, move.requestCode);
        assertEquals("folder", move.intent.getStringExtra("picker_method"));
        // A cancelled folder pick reports false to the page and stores no location.
        shadowOf(activity).receiveResult(move.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("javascript:workspaceChangeCallback(false);", PageCalls.last("workspaceChangeCallback"));

        File workspace = new File(folder, "workspace");
        // The picked folder's path is stored in custom_app_folder_location, and later saves are
        // written there instead of the files directory.
        shadowOf(activity).receiveResult(move.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(workspace)));
        idle();
        assertEquals("javascript:workspaceChangeCallback(true);", PageCalls.last("workspaceChangeCallback"));
        assertEquals(workspace.getPath(), activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString("custom_app_folder_location", null));
        page.saveFile("moved.txt", "here", true);
        assertEquals("here", read(new File(workspace, "moved.txt")));

        // after a restart with storage access the app stays in the moved workspace
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Relaunching with the permission granted still reads the stored location, so saves keep
        // going to the moved workspace.
        launch();
        page.saveFile("after.txt", "still", true);
        assertEquals("still", read(new File(workspace, "after.txt")));
    }

    @Test
    public void fileTheAppWasOpenedWithCanBeReadUntilCleared() throws Exception {
        File story = new File(folder, "story.txt");
        Files.write(story.toPath(), "Once\n".getBytes());
        // The app is opened with an ACTION_VIEW intent that carries the story file's URI, which
        // makes it the launch file.
        activity = Launcher.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(story))
                .setClass(RuntimeEnvironment.getApplication(), WebAppActivity.class));
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");

        assertTrue(page.doesLaunchFileExist());
        assertEquals("story.txt", page.getLaunchFileName());
        assertEquals("Once\n", page.openLaunchFile());
        assertEquals("79,110,99,101,10", page.openLaunchFileBinary());

        // Once cleared, all four launch-file accessors give false or empty strings instead of the
        // old content.
        page.clearOutLaunchFile();
        assertFalse(page.doesLaunchFileExist());
        assertEquals("", page.getLaunchFileName());
        assertEquals("", page.openLaunchFile());
        assertEquals("", page.openLaunchFileBinary());
    }
}
