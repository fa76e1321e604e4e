/*
 * Robolectric tests that drive the dashboard the way a user reaches it. The launcher is resolved
 * from the manifest's MAIN/LAUNCHER entry, and the tests check its title, its grid and the label
 * of its first tile, then save a screenshot and follow the tile into the gallery. Other tests
 * cover the recycler dropping its adapter once detached, the share and About items of the options
 * menu, and how the frame treats the action bar option, the activity index and the content ad
 * slot. The last two tests lay out a bare grid at a fixed pixel width and compare the span counts
 * on a wide screen and on a narrow one.
 */
package com.lornevex.media.x1.kpop.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /** Starts the launcher as the home screen does, from the manifest's MAIN/LAUNCHER entry. */
    static Activity startLauncher() throws Exception {
        // setPackage limits resolution to this app's own manifest, so the launcher entry found is
        // the app's.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // activityInfo.name is fully qualified, which is what Class.forName needs, and setup()
        // takes the activity through create, start, resume and visible, as a real launch does.
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** Writes target/launcher.png of the started screen (the README's start command), then opens the gallery tile. */
    @Test
    public void launcherShowsTheDashboardAndOpensTheGallery() throws Exception {
        Activity activity = startLauncher();
        // The title is the app_name string that getActivityTitle returns.
        assertEquals("X1 Kpop Wallpaper", activity.getTitle().toString());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The layout must use this recycler subclass; the detach test below depends on it.
        assertTrue(recycler instanceof DetachingRecyclerView);
        assertTrue(recycler.getLayoutManager() instanceof ColumnGridLayoutManager);
        // The layout pass is posted to the main looper, so the tiles only exist as children once
        // it has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView tile = (TextView) recycler.getChildAt(0);
        // The tile's text is the manifest label that loadLabel gives; had the lookup failed, it
        // would show the raw class name Gallery213248 instead.
        assertEquals("Photos", tile.getText().toString());

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the test fails
        // before the click.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        tile.performClick();
        // The started component's class is the package name plus "." plus the listed name, as the
        // adapter builds it.
        assertEquals(Gallery213248.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardRecyclerReleasesItsAdapterOnceDetached() throws Exception {
        RecyclerView recycler = startLauncher().findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        // Removing the recycler from its parent detaches it from the window, and the detaching
        // recycler clears its adapter then.
        assertNull(recycler.getAdapter());
    }

    @Test
    public void optionsMenuSharesTheAppAndHandlesItsSettingsItems() throws Exception {
        Activity activity = startLauncher();
        RoboMenu menu = new RoboMenu(activity);
        // onCreateOptionsMenu fills the RoboMenu, so findItem can return the real share and about
        // items.
        activity.onCreateOptionsMenu(menu);

        // The share item starts the chooser that DeviceCapabilities.createShareIntent builds,
        // wrapping an ACTION_SEND intent.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.share)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The text is the app name, a space, then the store link ending in the package name.
        assertEquals("X1 Kpop Wallpaper https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.about)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // handleOptionsItem handles only the about id, so the share item must be handled by the
        // activity itself.
        assertFalse(AppSettings.handleOptionsItem(activity, menu.findItem(R.id.share)));
    }

    /** A dashboard, listed in its own activity list, that turns the action bar option on, so that the dashboard is seen turning it off. */
    public static class HiddenBarDashboard extends MainActivity {
        @Override
        protected boolean shouldHideActionBar() {
            // Turns home-as-up on before returning true, so the assertion in the test can show
            // that the frame cleared it afterwards.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            return true;
        }

        @Override
        protected boolean shouldShowContentAd() {
            // With false the content ad slot is left untagged, which the test checks.
            return false;
        }

        @Override
        public String[] getActivityClasses() {
            // getSimpleName gives the runtime subclass, so ListedDashboard lists
            // "DashboardTest$ListedDashboard" at index 1; the $ is how a nested class's binary
            // name is written.
            return new String[]{"Gallery213248", "DashboardTest$" + getClass().getSimpleName()};
        }
    }

    /** Listed in its own activity list, so its index is found there. */
    public static class ListedDashboard extends HiddenBarDashboard {
        @Override
        protected boolean shouldHideActionBar() {
            // Keeping the action bar makes the frame look itself up in its list.
            return false;
        }
    }

    @Test
    public void frameHidesTheActionBarOptionOrFindsTheActivityIndexAndPlacesTheContentAd() throws Exception {
        HiddenBarDashboard hidden = Robolectric.buildActivity(HiddenBarDashboard.class).setup().get();
        assertEquals(0, hidden.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // When the action bar option is hidden, no index is looked up and currentIndex stays -1.
        assertEquals(-1, hidden.currentIndex);
        assertNull(hidden.findViewById(R.id.contentAdLayout).getTag());

        // ListedDashboard is the second entry of its own list, so currentIndex is 1.
        assertEquals(1, Robolectric.buildActivity(ListedDashboard.class).setup().get().currentIndex);
        Activity launcher = startLauncher();
        assertEquals(AdPlacement.Position.CONTENT, launcher.findViewById(R.id.contentAdLayout).getTag());
        // Destroying a set-up dashboard must complete without throwing.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
    }

    /**
     * Hosts a bare grid in a plain activity so that only the layout manager decides the span count
     * for the given pixel width.
     */
    private static int spanCountLaidOutAt(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(manager);
        activity.setContentView(recycler, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Confirms the recycler really got the requested width, so the span count reflects that
        // width and not the screen's.
        assertEquals(width, recycler.getWidth());
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-mdpi")
    public void wideScreenRecomputesTheSpanCountFromTheLaidOutWidth() {
        // Target column width 1280 / 2 = 640 px; 1920 px fit three such columns.
        assertEquals(3, spanCountLaidOutAt(1920));
    }

    @Test
    @Config(qualifiers = "sw360dp-w360dp-h640dp-mdpi")
    public void otherScreensKeepThePreferredSpanCount() {
        // sw360dp is below the 600dp that ScreenUtils.isWideScreen treats as wide, and the
        // preferred count of 2 is kept even at 1920 px.
        assertEquals(2, spanCountLaidOutAt(1920));
    }
}
