/*
 * Robolectric tests of the photo index Gallery213248 and what its thumbnails lead to. Thumbnails
 * are loaded through ImageCache and ImageLoadTask, with background work held back by a paused
 * executor so that the cache and the view-tag check can be seen working. A tap opens the viewer at
 * that photo. A long-press opens a menu whose Share entry sends a content URI and whose Set as
 * wallpaper entry goes through the storage permission request, copies the asset under Pictures,
 * and offers it through an ACTION_ATTACH_DATA chooser. When no app takes that chooser, the photo
 * goes to the wallpaper manager or the system picker. The helpers share the ImageCache singleton
 * and the shadowed dialog state across calls.
 */
package com.lornevex.media.x1.kpop.wallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.widget.*;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryIndexTest {
    /**
     * DIR is the asset folder holding photo1.jpg to photo3.jpg, and WALL is the label of the menu
     * entry.
     */
    static final String PKG = "com.lornevex.media.x1.kpop.wallpaper", DIR = "Gallery213248/gallery_1020743_120895_213248/", WALL = "Set as wallpaper";

    /** Starts the index with the intent that the dashboard's tile sends. */
    static Gallery213248 start() {
        // The component is built as the package name plus ".Gallery213248", the same way the
        // dashboard tile builds it.
        return Robolectric.buildActivity(Gallery213248.class, new Intent().setComponent(new ComponentName(PKG, PKG + ".Gallery213248"))).setup().get();
    }

    static RecyclerView grid(Gallery213248 a) {
        return a.findViewById(R.id.recycler);
    }

    /** Long-presses a thumbnail and gives the labels of the context menu that opens. */
    static List<String> longPress(Gallery213248 a, int position) {
        // The long-press opens an AlertDialog titled "Photo", and its adapter lists the menu
        // labels in the order they are shown.
        grid(a).getChildAt(position).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Photo", menu.getTitle().toString());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) labels.add(menu.getAdapter().getItem(i).toString());
        return labels;
    }

    static void choose(Gallery213248 a, int position, String label) {
        // The label's position in the list is the item clicked; a missing label gives -1, which
        // clickOnItem cannot click.
        int index = longPress(a, position).indexOf(label);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    static Intent chosen(Activity a, String action, String title) {
        // Consumes the next started activity, which must be a chooser whose wrapped intent carries
        // the expected action.
        Intent chooser = shadowOf(a).getNextStartedActivity(), target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(action, target.getAction());
        return target;
    }

    /** 0, 1 or 2: the strongest colour channel of a (one-colour) photo. */
    static int colour(BitmapDrawable d) {
        // Reading the pixel at (9, 9) needs a bitmap of at least 10 by 10; for example, 0xFF20E040
        // gives r=32, g=224, b=64 and returns 1, and a tie such as r equal to g above b also
        // returns 1.
        int p = d.getBitmap().getPixel(9, 9), r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
        return r > g && r > b ? 0 : g > b ? 1 : 2;
    }

    static BitmapDrawable cached(Gallery213248 a, int i) {
        // Index 0 maps to photo1.jpg; the task passed is null, so callers rely on the photo
        // already being cached, because on a miss loadImage would call execute on it.
        return ImageCache.getInstance(a).loadImage(DIR + "photo" + (i + 1) + ".jpg", null);
    }

    static File saved(String name) {
        // Copies are saved under the public Pictures directory, in the "X1 Kpop Wallpaper" folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "X1 Kpop Wallpaper/" + name);
    }

    static void assertCopy(int photo, String name) throws Exception {
        // The relative path to src/main/assets assumes the tests run from the project root.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/" + DIR + "photo" + photo + ".jpg").toPath()), Files.readAllBytes(saved(name).toPath()));
    }

    /** The MediaStore row 7 that the media scanner made; the cursor keeps the path it was asked for. */
    static RoboCursor indexed(Gallery213248 a) {
        // RoboCursor records the selection arguments it was queried with, so the tests can read
        // which file path was looked up.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(Media._ID));
        row.setResults(new Object[][] {{7}});
        // Every query on the external images URI now returns this single row with _ID 7.
        shadowOf(a.getContentResolver()).setCursor(Media.EXTERNAL_CONTENT_URI, row);
        return row;
    }

    static void idle() {
        // Runs the posted main-looper work, which includes each task's onPostExecute and the
        // delivery of broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void indexShowsEachThumbnailLoadedOffTheMainThreadThroughTheCache() throws Exception {
        Field cache = ImageCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        // Clearing the singleton makes all three photos cache misses, so each one starts a task.
        cache.set(null, null); // no photo cached by other tests
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor holds every doInBackground until runAll, so the first layout shows
        // no thumbnails.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Gallery213248 a = start();
        assertEquals("Photos", a.getTitle().toString());
        RecyclerView r = grid(a);
        assertEquals(4, ((GridLayoutManager) r.getLayoutManager()).getSpanCount());
        assertTrue(r.getItemDecorationAt(0) instanceof SpacingDecoration);
        // One child per photo, three in all.
        assertEquals(3, r.getChildCount());
        ImageView first = r.getChildAt(0).findViewById(R.id.thumbnail);
        assertEquals(80, first.getLayoutParams().width);
        assertNull(first.getDrawable());
        // Decodes and caches all three photos; their onPostExecute calls wait on the main looper
        // until idle runs them.
        background.runAll();
        // A cell bound to another photo (its tag) before photo 3 arrives does not show photo 3.
        ImageView last = r.getChildAt(2).findViewById(R.id.thumbnail);
        // Retagging before idle makes onPostExecute's tag comparison fail for photo3, so that cell
        // keeps no drawable.
        last.setTag(DIR + "photo1.jpg");
        idle();
        assertNull(last.getDrawable());
        // The three test photos are dominated by red, green and blue in that order, which confirms
        // each path decoded its own file.
        for (int i = 0; i < 3; i++) assertEquals(i, colour(cached(a, i)));
        // The view shows the very instance that was cached, not a second decode.
        assertSame(cached(a, 0), first.getDrawable());
        assertSame(cached(a, 1), ((ImageView) r.getChildAt(1).findViewById(R.id.thumbnail)).getDrawable());
        // A second index takes its thumbnails from the cache at once.
        assertSame(cached(a, 2), ((ImageView) grid(start()).getChildAt(2).findViewById(R.id.thumbnail)).getDrawable());
    }

    @Test
    public void tapOnAThumbnailOpensTheViewerAtThatPhoto() {
        Gallery213248 a = start();
        grid(a).getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Gallery213248_Content.class.getName(), open.getComponent().getClassName());
        // The viewer receives the tapped position as index_position; -1 would mean the extra is
        // missing.
        assertEquals(1, open.getIntExtra("index_position", -1));
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());
        ViewPager pager = Robolectric.buildActivity(Gallery213248_Content.class, open).setup().get().findViewById(R.id.pager);
        // The viewer started with that intent opens its pager at position 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void longPressShareSendsThatPhotoThroughTheProvider() {
        Gallery213248 a = start();
        // The wallpaper entry comes first, then Share.
        assertEquals(Arrays.asList(WALL, "Share"), longPress(a, 2));
        choose(a, 2, "Share");
        Intent send = chosen(a, Intent.ACTION_SEND, "Share using");
        assertEquals("image/jpeg", send.getType());
        // Position 2 is photo3.jpg, and the URI puts the provider authority, which is the package
        // name plus ".provider.FileAssetProvider", in front of the asset path.
        assertEquals(Uri.parse("content://" + PKG + ".provider.FileAssetProvider/" + DIR + "photo3.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Chooses "Set as wallpaper" for photo 2 while a rationale is due, and clicks a button of the dialog that opens. */
    static void rationale(Gallery213248 a, int button, String label) {
        // Position 1 is photo2.jpg; once the rationale is due, a dialog with the
        // file_save_permission_request message appears before any request is made.
        choose(a, 1, WALL);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.file_save_permission_request), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals(label, d.getButton(button).getText().toString());
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void setAsWallpaperAsksForStoragePermissionFirst() throws Exception {
        Gallery213248 a = start();
        choose(a, 0, WALL);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The wallpaper flow uses request code 2 for the storage permission.
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Consumes the activity that the permission request started, so the null check below sees
        // only what the results start.
        shadowOf(a).getNextStartedActivity(); // the system's permission dialog
        // A denial (-1) and an empty result, which is what a cancelled request delivers, both
        // start nothing.
        a.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {-1});
        a.onRequestPermissionsResult(2, asked.requestedPermissions, new int[0]);
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        rationale(a, AlertDialog.BUTTON_NEGATIVE, "Cancel");
        // Cancel leaves the last request unchanged, so no new request was made.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        rationale(a, AlertDialog.BUTTON_POSITIVE, "OK");
        // OK makes a fresh request.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        shadowOf(a).getNextStartedActivity();

        // Granting (0) resumes the flow with the photo chosen in the rationale, photo2.
        a.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {0});
        // Not indexed yet: a MediaStore row is inserted for the copy.
        assertTrue(chosen(a, Intent.ACTION_ATTACH_DATA, "Set as").getData().toString().startsWith(Media.EXTERNAL_CONTENT_URI + "/"));
        // The inserted row's DATA column holds the copy's file path.
        assertEquals(saved("wallpaper.jpg").getPath(), shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(Media.DATA));
        assertCopy(2, "wallpaper.jpg");
    }

    @Test
    public void setAsWallpaperCopiesUnderAFreeNameAndFallsBackToTheWallpaperManagerOrPicker() throws Exception {
        Gallery213248 a = start();
        // With the permission already granted, no dialog or request comes first.
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        RoboCursor row = indexed(a);
        choose(a, 2, WALL);
        Intent setAs = chosen(a, Intent.ACTION_ATTACH_DATA, "Set as");
        // The cursor's _ID 7 becomes the last path segment of the data URI.
        assertEquals(Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "7"), setAs.getData());
        assertEquals("image/*", setAs.getType());
        // The MediaStore lookup is made by the copy's file path.
        assertEquals(saved("wallpaper.jpg").getPath(), row.selectionArgs[0]);
        choose(a, 0, WALL);
        chosen(a, Intent.ACTION_ATTACH_DATA, "Set as");
        // wallpaper.jpg already exists, so the second copy takes the next free name,
        // wallpaper1.jpg.
        assertEquals(saved("wallpaper1.jpg").getPath(), row.selectionArgs[0]);
        assertCopy(3, "wallpaper.jpg");
        // Position 2 (photo3) went to wallpaper.jpg and position 0 (photo1) to wallpaper1.jpg.
        assertCopy(1, "wallpaper1.jpg");

        // No app takes the chooser and there is no picker: the photo goes to the wallpaper manager,
        // and the wallpaper-changed broadcast that follows brings the toast.
        shadowOf(a.getApplication()).checkActivities(true);
        choose(a, 1, WALL);
        // Photo 2 is the green one, so the system wallpaper that was set holds it.
        assertEquals(1, colour(new BitmapDrawable(a.getResources(), shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM))));
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // The toast appears only after the broadcast is delivered, which is why idle runs first.
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
        // A wallpaper change that the app did not start shows no toast.
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // The count stays at one, so the second broadcast added no toast.
        assertEquals(1, ShadowToast.shownToastCount());

        // With the system's wallpaper picker, the picker opens.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = picker.activityInfo.name = "picker";
        // Registering a resolver for ACTION_SET_WALLPAPER makes WallpaperFallback.isAvailable
        // return true.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        choose(a, 1, WALL);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(a).getNextStartedActivity().getAction());
        // As the fourth choice in this test, photo 2 lands in wallpaper3.jpg.
        assertCopy(2, "wallpaper3.jpg");
    }
}
