package com.lornevex.media.x1.kpop.wallpaper;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Sets up a dashboard activity with a common UI for all activities inheriting it.
 *
 */
public abstract class DashboardActivity extends AndromoRecyclerActivity {
	
	/**
	 * Called when the back key is pressed.
	 */
	@Override
	public void onBackPressed () {
		super.onBackPressed();
	}

	/**
	 * Sets up the essential components of the activity.
	 * @param savedInstanceState The previously saved state of the activity.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		// Initialize the parent class
		super.onCreate(savedInstanceState);

		// Adjust the action bar for this activity
		if(shouldHideActionBar()){
			// This may be null when the theme provides no action bar.
			ActionBar actionBar = getSupportActionBar();
			if(actionBar != null){
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		}else{
			// Find the current activity in the list of activity names
			if(currentIndex == -1) {
				// Entries are class names relative to the app package. currentIndex stays -1 if no
				// entry matches, and the lookup runs only when the action bar is shown.
				String[] activityNames = getActivityClasses();
				String className = getClass().getName();
				String packageName = getPackageName() + ".";
				for (int i = 0, length = activityNames.length; i < length; ++i) {
					if (className.equals(packageName + activityNames[i])) {
						currentIndex = i;
						break;
					}
				}
			}
		}

		// Show the ad if required
		if(shouldShowContentAd()){
			// The layout must contain contentAdLayout as a LinearLayout, or this assignment fails.
			LinearLayout layout = findViewById(R.id.contentAdLayout);
			AdLoader.load(this, layout, AdPlacement.Position.CONTENT);
		}
		// Runs whether or not a content ad was requested for this activity.
		AdLoader.refresh();
	}

    /**
     * Creates the options menu for the application.
     * @param menu Menu in which you place your items.
     * @return The method returns <code>true</code> if the menu options were created successfully, <code>false</code>
     *         otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
	    // Create the options menu
	    MenuInflater inflater = getMenuInflater();
	    if(inflater != null){
		    // The resource items are inflated first, so the share item is appended after them.
		    inflater.inflate(R.menu.dashboard_options_menu, menu);
	    }

	    // Create the menu item for the share button
	    MenuItem actionItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	    // menu.add may return null on some menus, so its settings are applied only when an item
	    // was created.
	    if(actionItem != null){
		    actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    actionItem.setIcon(R.drawable.ic_share_black_24dp);
	    }

	    // Show the options menu
	    return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Performs some cleanup when the activity is about to be destroyed.
	 */
	@Override
	protected void onDestroy () {
		super.onDestroy();

		// Turn off and lose the background image
		if(backgroundImage != null){
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Handles selection of an options menu item.
	 * @param item The menu item that was selected.
	 * @return Return <code>true</code> to consume this click and prevent others from executing.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Share the app
	    int itemId = item.getItemId();
	    // Share is checked first, then the app settings items; anything else falls through to the
	    // superclass.
	    if(itemId == R.id.share){
		    startActivity(DeviceCapabilities.createShareIntent(this));
	        return true;
	    }else if(AppSettings.handleOptionsItem(this, item)){
		    return true;
	    }
		
		// Tell the application we're done handling the click
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called when the activity is interrupted (e.g. while a dialog window is brought up).
	 */
	@Override
	protected void onPause () {
		super.onPause();
	}
	
	/**
	 * Called when the activity is resumed.
	 */
	@Override
	protected void onResume () {
		// Refresh the activity
		super.onResume();
	}

	/**
	 * Called when the activity is started, though we may not be visible yet.
	 */
	@Override
	protected void onStart () {
		// Start the activity
		super.onStart();
	}

	/**
	 * Called when the activity is no longer visible to the user.
	 */
	@Override
	protected void onStop () {
		// Stop the activity
		super.onStop();
	}
	
	/**
	 * Indicates whether the action bar option is turned off for the activity instead of looking up its index.
	 * @return This method returns <code>true</code> if the action bar option is turned off, <code>false</code>
	 *         otherwise.
	 */
	protected abstract boolean shouldHideActionBar ();
	
	/**
	 * Indicates whether the content ad is shown for the activity.
	 * @return This method returns <code>true</code> if the content ad is shown, <code>false</code> otherwise.
	 */
	protected abstract boolean shouldShowContentAd ();

	private ImageView backgroundImage;
	/**
	 * -1 means the activity was not found in, or not yet looked up in, the activity name list.
	 */
	int currentIndex = -1;
}
