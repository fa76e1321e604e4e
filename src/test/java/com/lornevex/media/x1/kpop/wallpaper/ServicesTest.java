/*
 * Checks the app's parts outside viewer paging: the asset content provider, the
 * wallpaper-restriction switch, the Glide decode format, AudioItem parcelling and the viewer's
 * interstitial policy. Provider tests go through the application's ContentResolver with URIs made
 * of BASE plus an asset path and read streams with read. viewer sets the user restriction before
 * building the activity, and offersWallpaper then checks that the options menu and the long-press
 * context menu agree on offering wallpaper.
 */
package com.lornevex.media.x1.kpop.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Process;
import android.os.UserManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    static final String PHOTO = "Gallery213248/gallery_1020743_120895_213248/photo1.jpg";
    static final String BASE = "content://com.lornevex.media.x1.kpop.wallpaper.provider.FileAssetProvider";

    /**
     * Copies in 4 KB chunks until read returns -1, then closes the stream, so every call needs a
     * fresh stream.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void providerServesSharedPhotoToOtherApps() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] photo = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));
        Uri uri = Uri.parse(BASE + "/" + PHOTO);
        // The query must report display name, size, MIME type and _data for the asset, with size
        // equal to the bytes actually read.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("photo1.jpg", c.getString(c.getColumnIndexOrThrow("_display_name")));
            assertEquals(photo.length, c.getLong(c.getColumnIndexOrThrow("_size")));
            assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow("mime_type")));
            // _data holds only the file name, not the full asset path.
            assertEquals("photo1.jpg", c.getString(c.getColumnIndexOrThrow("_data")));
        }
        assertArrayEquals(photo, read(resolver.openAssetFileDescriptor(uri, "r").createInputStream()));
        assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
        assertEquals("image/jpeg", resolver.getType(uri));
    }

    @Test
    public void providerFailsOnUnknownPath() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(BASE + "/Gallery213248/missing.jpg");
        // The expected message is the unable_to_open_file string formatted with the URI.
        String message = RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri);
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // For a missing asset the query still returns a cursor, but one without a _size
            // column.
            assertEquals(-1, c.getColumnIndex("_size"));
        }
    }

    static Gallery213248_Content viewer(boolean restricted) {
        UserManager um = RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
        // The restriction is set before the activity is built, and DeviceCapabilities.isRestricted
        // must already report it.
        shadowOf(um).setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_SET_WALLPAPER, restricted);
        assertEquals(restricted, DeviceCapabilities.isRestricted());
        return Robolectric.buildActivity(Gallery213248_Content.class).setup().get();
    }

    static boolean offersWallpaper(Gallery213248_Content viewer) {
        Menu menu = shadowOf(viewer).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.share));
        boolean options = menu.findItem(R.id.set_as_wallpaper) != null;
        // The viewer was started without an extra, so the first page's photo view is found
        // directly on the activity.
        assertTrue(viewer.findViewById(R.id.photo).performLongClick());
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        boolean context = false;
        for (int i = 0; i < items.getCount(); i++) {
            // Group id 1 marks the wallpaper items in the context menu; their presence must match
            // the options menu.
            context |= ((MenuItem) items.getItem(i)).getGroupId() == 1;
        }
        assertEquals(options, context);
        return options;
    }

    @Test
    public void restrictedDeviceOffersNoWallpaperItems() {
        assertTrue(offersWallpaper(viewer(false)));
        assertFalse(offersWallpaper(viewer(true)));
    }

    @Test
    public void glideLoadsManifestModuleWithArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // decodeFormat is private, so it is read by reflection from the live Glide instance.
        Field format = Glide.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(glide));
    }

    @Test
    public void audioItemComesBackThroughParcel() {
        // Built from an empty parcel, so the round trip covers the item's default state.
        AudioItem item = AudioItem.CREATOR.createFromParcel(Parcel.obtain());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertNotNull(copy);
        assertNotSame(item, copy);
        // Reading must consume exactly the bytes writing produced.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        assertEquals(3, AudioItem.CREATOR.newArray(3).length);
    }

    @Test
    public void viewerPolicyNeverAllowsInterstitial() {
        Gallery213248_Content viewer = Robolectric.buildActivity(Gallery213248_Content.class).setup().get();
        // The viewer's own check refuses, while a fresh ActivityPolicy accepts the "always" mode
        // for the same activity.
        assertFalse(viewer.checkActivityPolicy());
        assertTrue(new AndromoActivity.ActivityPolicy().check(viewer, "always"));
    }
}
