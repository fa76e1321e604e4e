/*
 * Drives the photo viewer activity under Robolectric with native graphics and checks paging, each
 * page's photo, title and caption, sharing, wallpaper saving and the storage-permission flow. Each
 * test first calls open, which builds and sets up the activity, keeps its controller in c and the
 * instance in a; every other helper reads a, so open must come first. page reaches pages through
 * the adapter's fragment cache and waits for the photo to decode, while menu and longPress trigger
 * the same share and wallpaper actions from the two entry points that assertShared and
 * assertWallpaper then check.
 */
package com.lornevex.media.x1.kpop.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
    /**
     * PERM is the one permission the wallpaper path requests and is compared against the request's
     * array; TITLES is indexed by page position, so page 0 is Red.
     */
    static final String[] PERM = {"android.permission.WRITE_EXTERNAL_STORAGE"}, TITLES = {"Red", "Green", "Blue"};
    static final String INDEX = "index_position";
    /**
     * Shorthands for the dialog button ids passed to getButton; the rationale test presses both in
     * turn.
     */
    static final int OK = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEGATIVE;
    /**
     * The controller is kept so that captionStateSurvivesRecreation can recreate the same
     * activity; a is replaced after open and after recreation.
     */
    ActivityController<Gallery213248_Content> c;
    Gallery213248_Content a;

    /** Starts the viewer with an int extra (none if key is null). */
    void open(String key, int value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery213248_Content.class);
        // A null key yields an intent with no extras, which lets a test check the default
        // position; setup takes the activity through create, start and resume before any
        // assertion.
        c = Robolectric.buildActivity(Gallery213248_Content.class, key == null ? intent : intent.putExtra(key, value)).setup();
        a = c.get();
    }

    /** Checks a page's photo (decoded off the main thread), title, caption and their visibility. */
    View page(int position, boolean visible) throws Exception {
        // The cached reference is dereferenced at once, so the position must already be in the
        // pager's fragment cache or this throws.
        View page = a.pagerAdapter.fragmentCache.get(position).get().getView();
        ImageView photo = page.findViewById(R.id.photo);
        // Polls up to 1000 times, sleeping 10 ms and draining the main looper each round, so a
        // decode that never finishes ends after about 10 seconds with a null drawable failing the
        // cast below rather than hanging.
        for (int i = 0; i < 1000 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Compares pixels against a fresh decode of the same asset, so any scaling or
        // recompression of the shown bitmap fails.
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(a.getAssets().open(file(position)))));
        TextView title = page.findViewById(R.id.title), caption = page.findViewById(R.id.caption);
        String t = TITLES[position];
        // Title and caption are joined so one assertion covers both; for position 1 the expected
        // text is "Green: A green placeholder photo".
        assertEquals(t + ": A " + t.toLowerCase() + " placeholder photo", title.getText() + ": " + caption.getText());
        assertEquals(visible ? View.VISIBLE : View.GONE, title.getVisibility());
        // The caption's visibility must follow the title's, whichever value that is.
        assertEquals(title.getVisibility(), caption.getVisibility());
        return photo;
    }

    /**
     * Maps a zero-based position to its asset; position 2 gives photo3.jpg.
     */
    static String file(int position) {
        return "Gallery213248/gallery_1020743_120895_213248/photo" + (position + 1) + ".jpg";
    }

    /** Builds the options menu as the activity does, presses an item. */
    Menu menu(int item) {
        // A new menu is built on each call, so lookups never see items from an earlier menu; the
        // true return means the activity handled the pressed item.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(a.onOptionsItemSelected(menu.findItem(item)));
        return menu;
    }

    /** Pages to a photo, long-presses it and picks an item of the context menu. */
    void longPress(int position, String item) throws Exception {
        a.pager.setCurrentItem(position, false);
        // Metadata is expected hidden here; a true return means a listener consumed the long
        // press, and the context menu is then read from the newest dialog.
        assertTrue(page(position, false).performLongClick());
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Items are matched by their text, so a changed label makes the loop click nothing and the
        // later assertions fail.
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(list.getItemAtPosition(i).toString())) list.performItemClick(null, i, i);
    }

    void assertShared(int position) {
        Intent send = GalleryIndexTest.chosen(a, Intent.ACTION_SEND, "Share using");
        assertEquals("image/jpeg", send.getType());
        // The shared stream is a content URI of the app's asset provider with the asset path
        // appended.
        assertEquals(Uri.parse("content://com.lornevex.media.x1.kpop.wallpaper.provider.FileAssetProvider/" + file(position)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Checks a wallpaper copy and the "Set as" chooser of its MediaStore row (any if null). */
    void assertWallpaper(String name, int position, String row) throws Exception {
        // The saved copy must be byte-identical to the asset, not re-encoded.
        assertArrayEquals(a.getAssets().open(file(position)).readAllBytes(), java.nio.file.Files.readAllBytes(GalleryIndexTest.saved(name).toPath()));
        Intent set = GalleryIndexTest.chosen(a, Intent.ACTION_ATTACH_DATA, "Set as");
        assertEquals("image/*", set.getType());
        Uri data = set.getData();
        // With row null only the MediaStore prefix is checked, by reusing the intent's own last
        // segment; otherwise the row id must match, such as "7" from the mocked cursor.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row == null ? data.getLastPathSegment() : row), data);
    }

    @Test
    public void opensAtTheIndexAndPagesThroughThePhotos() throws Exception {
        open(INDEX, 1);
        assertEquals(3, a.pager.getAdapter().getCount());
        assertEquals(1, a.pager.getCurrentItem());
        // Page margin and theme resource are fixed expectations of how the viewer sets itself up.
        assertEquals(16, a.pager.getPageMargin());
        assertEquals(R.style.DetailOverrides_PinnedNoImage, (int) shadowOf(a).callGetThemeResId());
        assertNotNull(a.findViewById(R.id.contentAdLayout));
        page(1, false);

        ((PhotoViewerFragment) a.pagerAdapter.fragmentCache.get(2).get()).setMetaDataVisible(true, true);
        // Metadata was just shown on page 2 explicitly; the fake drag that follows must hide it
        // again.
        page(2, true);
        // A short drag of -40 pixels counts as paging interaction, after which page 2 is expected
        // with hidden metadata.
        a.pager.beginFakeDrag();
        a.pager.fakeDragBy(-40);
        a.pager.endFakeDrag();
        page(2, false);

        // activeView is seeded with a non-null value so the assertNull below proves setCurrentItem
        // clears it.
        a.pager.activeView = a.pager;
        a.pager.setCurrentItem(0);
        assertNull(a.pager.activeView);
        page(0, false);
    }

    @Test
    public void sharesThePhotoFromTheMenuAndTheLongPress() throws Exception {
        open(INDEX, 2);
        Menu menu = menu(R.id.share);
        // The options menu offers share but has no captions item.
        assertNull(menu.findItem(R.id.captions));
        assertShared(2);
        longPress(1, "Share");
        assertShared(1);
    }

    @Test
    public void setsThePhotoAsWallpaperFromTheMenuAndTheLongPress() throws Exception {
        // Granting the permission beforehand lets the first save run without any request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
        open(INDEX, 0);
        ShadowContentResolver r = shadowOf(a.getContentResolver());
        menu(R.id.set_as_wallpaper);
        // The first insert is the MediaStore row for the new copy; its DATA column holds the saved
        // file's path.
        ContentValues row = r.getInsertStatements().get(0).getContentValues();
        assertEquals(GalleryIndexTest.saved("wallpaper.jpg").getPath(), row.getAsString(MediaStore.Images.Media.DATA));
        assertWallpaper("wallpaper.jpg", 0, null);

        // A one-row cursor with _id 7 makes later saves find an existing MediaStore row, so the
        // expected row id becomes 7 and the query's first selection argument must be the file
        // path.
        RoboCursor found = new RoboCursor();
        found.setColumnNames(java.util.Arrays.asList("_id"));
        found.setResults(new Object[][] {{7}});
        r.setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, found);
        longPress(1, "Set as wallpaper");
        // The three saves in this test produce wallpaper.jpg, wallpaper1.jpg and wallpaper2.jpg in
        // turn.
        assertEquals(GalleryIndexTest.saved("wallpaper1.jpg").getPath(), found.selectionArgs[0]);
        assertWallpaper("wallpaper1.jpg", 1, "7");

        a.pager.setCurrentItem(2, false);
        // A granted result for request code 2 saves the current page, here position 2, without a
        // menu press.
        a.onRequestPermissionsResult(2, PERM, new int[] {PackageManager.PERMISSION_GRANTED});
        assertWallpaper("wallpaper2.jpg", 2, "7");
    }

    @Test
    public void captionStateSurvivesRecreation() throws Exception {
        open(INDEX, 0);
        page(0, false);
        // recreate goes through state saving, so the new instance is fetched from the controller
        // and replaces a.
        a = c.recreate().get();
        a.pager.setCurrentItem(2, false);
        page(2, false);
    }

    @Test
    public void opensAtTheFirstPhotoWithoutAnIndex() throws Exception {
        open(null, 0);
        page(0, false);
        // An extra under any key but index_position is ignored, so sharing still uses photo 0.
        open("other", 2);
        menu(R.id.share);
        assertShared(0);
    }

    @Test
    public void asksForStoragePermissionAndSetsNothingWhenDenied() throws Exception {
        open(INDEX, 1);
        menu(R.id.set_as_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(PERM, request.requestedPermissions);
        // Without a rationale flag no explanatory dialog comes before the request.
        assertNull(ShadowDialog.getLatestDialog());
        // Clears earlier starts so the check below sees only what the denied and empty results
        // start.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(2, PERM, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty result array, as after a cancelled request, must also save nothing.
        a.onRequestPermissionsResult(2, PERM, new int[0]);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(GalleryIndexTest.saved("wallpaper.jpg").exists());

        // From here the rationale dialog appears first; each round opens it and presses one
        // button.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(PERM[0], true);
        for (int button : new int[] {CANCEL, OK}) {
            menu(R.id.set_as_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals("OK", dialog.getButton(OK).getText().toString());
            assertEquals("Cancel", dialog.getButton(CANCEL).getText().toString());
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            // request is reassigned inside the comparison after its old value is read: a new
            // request object appears only after OK, so Cancel leaves the last request unchanged.
            assertEquals(button == OK, request != (request = shadowOf(a).getLastRequestedPermission()));
        }
        assertEquals(2, request.requestCode);
    }
}
