package com.lornevex.media.x1.kpop.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for presenting photos in a sliding picture gallery.
 */
public class Gallery213248_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
  private static AndromoActivity.ActivityPolicy activityPolicy = new ActivityPolicy();
  
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
      /**
       * Weak references keyed by page position, so caption toggling can reach live pages without
       * keeping destroyed fragments in memory. Entries are cleared but never removed, so a key may
       * map to an empty reference.
       */
      Map <Integer, WeakReference <Fragment>> fragmentCache = new HashMap <Integer, WeakReference <Fragment>>();
    
    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }
    
    @Override
    public int getCount()
    {
      // getItem indexes the titles and captions arrays with the same position, so both must be at
      // least as long as this files array.
      return getResources().getStringArray(R.array.Gallery213248_photo_files).length;
    }
    
    @Override
    public Fragment getItem(int position)
    {
      Fragment fragment = null;
      final Resources resources = getResources();
      if (resources != null)
      {
        final String[] photoFiles = resources.getStringArray(R.array.Gallery213248_photo_files);
        final String[] photoTitles = resources.getStringArray(R.array.Gallery213248_photo_titles);
        final String[] photoCaptions = resources.getStringArray(R.array.Gallery213248_photo_captions);
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
        {
          // This prefix must match the one in getPhotoPath so that paging, export and sharing all
          // refer to the same asset.
          fragment =
              PhotoViewerFragment.newInstance("Gallery213248/gallery_1020743_120895_213248/" + photoFiles[position],
                  photoTitles[position], photoCaptions[position], Gallery213248_Content.this.captionsVisible, imageCache);
        }
      }
      return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Clearing the reference makes the caption loop in onOptionsItemSelected skip this page once
      // it is destroyed.
      WeakReference <Fragment> reference = this.fragmentCache.get(position);
      if (reference != null)
      {
        reference.clear();
      }
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      // The superclass may hand back an already existing fragment, and updatePhotoFragment also
      // calls this method. Replacing the entry keeps exactly one reference per position.
      Object object = super.instantiateItem(container, position);
      if (object != null)
      {
        // The cast relies on getItem building only PhotoViewerFragment instances.
        PhotoViewerFragment fragment = (PhotoViewerFragment) object;

        WeakReference <Fragment> reference = this.fragmentCache.get(position);
        if (reference != null)
        {
          reference.clear();
        }
        this.fragmentCache.put(position, new WeakReference<Fragment>(fragment));
      }
      return object;
    }
  };
  
  int selectedPosition = -1;
  private boolean applyIntentIndex = true;
  
  /**
   * Wallpaper actions are turned off on restricted devices. Menus and handlers check this flag
   * before offering or running them.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isRestricted();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = false;
  
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
  /**
   * Set just before a wallpaper is applied here. The receiver then reports success only for
   * changes this activity started.
   */
  private boolean wallpaperPending = false;
  
  PhotoPagerAdapter pagerAdapter;
  // The pager which will manage the displayed photos.
  PhotoViewPager pager;
  // Whether captions are currently shown.
  private boolean captionsVisible = this.captionsEnabled;
  // Image cache passed to each photo fragment.
  private ImageCache imageCache = null;
  
  // The permission request code.
  private int permissionRequestCode;
  
  /**
   * Saves the specified photo to external storage and asks the media scanner to pick it up.
   * 
   * @param position
   *          The position of the photo in this gallery to save.
   * @param wallpaper
   *          <code>true</code> if the photo is being saved for wallpaper use; otherwise, <code>false</code>.
   * @return A {@link Uri} reference to the saved photo, or <code>null</code> if there is no such photo.
   */
  private Uri exportPhoto(int position, boolean wallpaper)
  {
    String photoUriString = getPhotoPath(position);
    File saveFile = null;
    
    // Check for invalid input.
    if (photoUriString != "")
    {
      Uri photoUri = Uri.parse(photoUriString);
      if (photoUri != null)
      {
        String fileName = photoUri.getLastPathSegment();
        // The extension keeps its dot, e.g. "photo.png" gives ".png".
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
        
        // Verify filename assignments.
        if (wallpaper)
        {
          if ((fileName != null) && !"".equals(fileName))
          {
            fileExtension = fileName.substring(fileName.lastIndexOf("."));
            // Wallpaper exports are always named "wallpaper" with the asset's extension.
            // uniqueFilePath adds a counter when the name is taken.
            fileName = "wallpaper";
          }
          else
          {
            fileName = "wallpaper";
            fileExtension = ".jpg";
          }
        }
        else if ((fileName == null) || "".equals(fileName))
        {
          fileName = "image";
          fileExtension = ".jpg";
        }
        
        File pictureDir = null;
        // Before API 8 there is no public pictures directory, so the path is built by hand under
        // external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          pictureDir =
              new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "X1 Kpop Wallpaper");
        }
        else
        {
          File extStorage = Environment.getExternalStorageDirectory();
          pictureDir = new File(extStorage + File.separator + "Pictures" + File.separator + "X1 Kpop Wallpaper");
        }
        if (!pictureDir.exists())
        {
          pictureDir.mkdirs();
        }
        String path = pictureDir.getAbsolutePath();
        if (path != null)
        {
          path = Gallery213248_Content.uniqueFilePath(path, fileName, fileExtension);
        }
        Uri imageUri;
        if (path != null)
        {
          imageUri = Uri.parse(path);
          if (imageUri != null)
          {
            saveFile = new File(imageUri.getPath());
          }
        }
        else
        {
          imageUri = null;
        }
        
        /*
         * Save the file and update Android's MediaScanner.
         */
        if (saveFile != null)
        {
          try
          {
            // openFd works only for assets stored uncompressed in the package; otherwise it
            // throws. An IOException is caught below and the URI is still returned.
            AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoUriString);
            Gallery213248_Content.copyAssetToFile(assetFd, saveFile);
            
            // The scan runs asynchronously. setWallpaperFromPhoto therefore inserts a MediaStore
            // row itself when the file is not yet indexed.
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
            sendBroadcast(scan);
          }
          catch (IOException e)
          {
            e.printStackTrace();
            saveFile.delete();
          }
        }
        // This URI is returned even if the copy failed, so callers must check that the file
        // exists; a failed copy is deleted.
        return imageUri;
      }
    }
    return null;
  }
  
  /**
   * Generates a unique file path using the given directory and the desired file name and file extension. If a file
   * already resides at the <strong>dirPath</strong> directory with the <strong>fileName</strong> file name and
   * <strong>fileExtension</strong> file extension, adds an incrementing integer to the end of the file name. Keeps
   * incrementing the integer until a unique file path is generated.
   * 
   * @param dirPath
   *          The directory where the file should reside. This method does <strong>not</strong> check whether this is a
   *          valid directory or if it exists. This method also does <strong>not</strong> create the directory.
   * @param fileName
   *          The actual name of the file, without file path separators or file extensions.
   * @param fileExtension
   *          The extension of the file, e.g. ".jpg".
   * @return A unique file path for the given directory, file name, and file extension.
   */
  private static String uniqueFilePath(String dirPath, String fileName, String fileExtension)
  {
    // For example, if "wallpaper.jpg" and "wallpaper1.jpg" exist, the result ends in
    // "wallpaper2.jpg".
    int index = 0;
    String candidate = fileName + fileExtension;
    File file = new File(dirPath, candidate);
    while (file.exists())
    {
      candidate = fileName + ++index + fileExtension;
      file = new File(dirPath, candidate);
    }
    return "file://" + dirPath + File.separator + candidate;
  }
  
  /**
   * Updates the caption visibility of the photo page at the given index.
   * 
   * @param index
   *          The index of the page to update.
   * @param metaDataVisible
   *          Whether the title and caption of the page should be shown.
   * @param layout
   *          Whether the layout should be recalculated.
   */
  private void updatePhotoFragment(int index, boolean metaDataVisible, boolean layout)
  {
    // Callers pass neighbouring positions such as position + 1, which may equal the page count.
    // Such positions are ignored.
    if ((index >= 0) && (index < pagerAdapter.getCount()))
    {
      // This returns the existing fragment for the position, or builds one through getItem.
      PhotoViewerFragment fragment =
          (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
      if (fragment != null)
      {
        fragment.setMetaDataVisible(metaDataVisible, layout);
      }
    }
  }
  
  /**
   * Copies an AssetFileDescriptor to a file. Closes the input and output streams, regardless of whether this process
   * was successful.
   * 
   * @param assetFd
   *          An AssetFileDescriptor to save to the device's external storage.
   * @param destFile
   *          The file for the asset to be written to.
   * @exception IOException
   *              If an I/O error has occurred while copying the file descriptor to the file specified by
   *              <strong>destFile</strong>.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException
  {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try
    {
      // Copies in 8 KB chunks until read returns -1 at end of stream.
      byte[] buf = new byte[8192];
      int len = 0;
      inputStream = new BufferedInputStream(assetFd.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
      while ((len = inputStream.read(buf)) != -1)
      {
        outputStream.write(buf, 0, len);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // The error is logged and rethrown, so exportPhoto's catch still sees it.
      throw e;
    }
    finally
    {
      try
      {
        if (inputStream != null)
        {
          inputStream.close();
        }
        if (outputStream != null)
        {
          // Closing the buffered output flushes its last partial buffer; the file is incomplete
          // until then.
          outputStream.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Creates a chooser intent that sends the image at the given index as an attachment.
   * 
   * @param index
   *          The index position of the image to share.
   * @return The chooser intent, or <code>null</code> if sharing is disabled or there is no such image.
   */
  private Intent createShareIntent(int index)
  {
    Intent intent = null;
    if (shareEnabled)
    {
      if (shareEnabled)
      {
        intent = new Intent(Intent.ACTION_SEND);
        // The type is always JPEG, whatever the asset's extension.
        intent.setType("image/jpeg");
        String photoPath = getPhotoPath(index);
        if (photoPath != "")
        {
          // The asset path is appended to the app's content provider authority rather than to an
          // exported file.
          intent.putExtra(Intent.EXTRA_STREAM,
              Uri.parse("content://com.lornevex.media.x1.kpop.wallpaper.provider.FileAssetProvider/" + photoPath));
        }
        else
        {
          // Returns null when the index has no photo.
          intent = null;
        }
      }
    }
    
    if (intent != null)
    {
      intent = Intent.createChooser(intent, getString(R.string.share_using));
    }
    
    return intent;
  }
  
  /**
   * Generates the photo path for the given index position. If the index is out of bounds, returns an empty String.
   * 
   * @param index
   *          The index position of the photo.
   * @return The photo path for the given index position, or the empty String if no such photo exists.
   */
  private String getPhotoPath(int index)
  {
    String photoUri = "";
    String[] photoFileNames = getResources().getStringArray(R.array.Gallery213248_photo_files);
    // Out-of-range indices, including -1, give the empty String.
    if ((index >= 0) && (index < photoFileNames.length))
    {
      if (!"".equals(photoFileNames[index]))
      {
        photoUri = "Gallery213248/gallery_1020743_120895_213248/" + photoFileNames[index];
      }
    }
    return photoUri;
  }
  
  /**
   * Sets the wallpaper to the photo at the given position. From API level 9 on, the photo is exported and handed to an
   * external component chosen by the user.
   * 
   * @param position
   *          The position of the photo to be selected.
   */
  private void setWallpaperFromPhoto(int position)
  {
    if (wallpaperEnabled)
    {
      // Below API 9, unless the fallback is required, the asset is streamed straight into
      // WallpaperManager with no export or chooser.
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperFallback.isRequired())
      {
        if (wallpaperEnabled)
        {
          String photoPath = getPhotoPath(position);
          if (photoPath != "")
          {
            try
            {
              // The flag is raised before setStream so the change broadcast finds it set. It is
              // reset if opening the asset fails.
              wallpaperPending = true;
              InputStream wallpaperStream = getResources().getAssets().open(photoPath);
              try
              {
                WallpaperManager.getInstance(Gallery213248_Content.this).setStream(wallpaperStream);
              }
              finally
              {
                wallpaperStream.close();
              }
            }
            catch (IOException e)
            {
              wallpaperPending = false;
              Toast.makeText(Gallery213248_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
          }
        }
      }
      else if (wallpaperEnabled)
      {
        String photoPath = getPhotoPath(position);
        if (photoPath != "")
        {
          // wallpaperEnabled is true on this branch, so the export is named "wallpaper".
          Uri exportedUri = exportPhoto(position, wallpaperEnabled);
          File newWallpaper = new File(exportedUri.getPath());
          String filePath = newWallpaper.getAbsolutePath();
          Uri dataUri = null;
          // The chooser needs a MediaStore content URI, so the exported file's row is looked up by
          // its DATA path.
          Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
          if (cur != null && cur.moveToFirst())
          {
            int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
            dataUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          else
          {
            // When the scanner has not indexed the file yet, a row is inserted for it, but only if
            // the copy produced a file.
            if (newWallpaper.exists())
            {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, filePath);
              dataUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
              dataUri = null;
            }
          }
          if (cur != null)
          {
            cur.close();
          }
          if (dataUri != null)
          {
            Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setIntent.setDataAndType(dataUri, "image/*");
            setIntent.putExtra("mimeType", "image/*");
            // The chosen app is granted access to the MediaStore URI it receives.
            setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooserIntent =
                Intent.createChooser(setIntent, getString(R.string.set_as_chooser_title));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
              startActivity(chooserIntent);
            }
            catch (ActivityNotFoundException e)
            {
              if (WallpaperFallback.isAvailable())
              {
                WallpaperFallback.start(this);
              }
              else
              {
                try
                {
                  if (photoPath != "")
                  {
                    try
                    {
                      wallpaperPending = true;
                      InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                      try
                      {
                        WallpaperManager.getInstance(Gallery213248_Content.this).setStream(wallpaperStream);
                      }
                      finally
                      {
                        wallpaperStream.close();
                      }
                    }
                    catch (IOException ex)
                    {
                      wallpaperPending = false;
                      Toast.makeText(Gallery213248_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                }
                catch (NullPointerException npe)
                {
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Checks whether the application has the appropriate permission to write to external storage and proceeds with setting
   * the wallpaper if permission was granted.
   */
  private void requestWriteAndSet()
  {
    // Exporting writes to public external storage, which needs WRITE_EXTERNAL_STORAGE at run time.
    // This code must equal the case in onRequestPermissionsResult.
    permissionRequestCode = 2;
    int permissionCheck =
        ContextCompat.checkSelfPermission(Gallery213248_Content.this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(
          Gallery213248_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // Only a positive-button click requests the permission; any other click does nothing.
            switch (which)
            {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(
                    Gallery213248_Content.this,
                    new String[]
                    { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
          }
        };
        new AlertDialog.Builder(Gallery213248_Content.this).setMessage(message)
            .setPositiveButton(android.R.string.ok, buttonListener)
            .setNegativeButton(android.R.string.cancel, buttonListener).create().show();
      }
      else
      {
        // This literal 2 must equal permissionRequestCode and the case in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            Gallery213248_Content.this,
            new String[]
            { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    }
    else
    {
      // When permission is already held, the current page is set at once.
      setWallpaperFromPhoto(pager.getCurrentItem());
    }
  }
  
  @Override
  public void onPageScrollStateChanged(int state)
  {
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    // Refreshes the page at position and the one after it without relayout. An index past the
    // last page is ignored.
    updatePhotoFragment(position, captionsVisible, false);
    updatePhotoFragment(position + 1, captionsVisible, false);
  }
  
  @Override
  protected boolean isAdSupported()
  {
    return true;
  }
  
  @Override
  public void onPageSelected(int position)
  {
    pager.activeView = null;
    updatePhotoFragment(position, captionsVisible, false);
  }
  
  @Override
  public String[] getActivityClasses()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected String getActivityType()
  {
    return "Photo";
  }
  
  @Override
  protected String getActivityTitle()
  {
    return getString(R.string.Gallery213248_activity_title);
  }
  
  @Override
  protected boolean checkActivityPolicy()
  {
    return activityPolicy.check(this, "none");
  }
  
  @Override
  protected void setContentLayout()
  {
    setContentView(R.layout.photo_main);
  }
  
  @Override
  protected int getThemeStyle()
  {
    int style = super.getThemeStyle();
    // Unpinned detail styles are swapped for their pinned counterparts; all other styles pass
    // through.
    if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
    {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (style == R.style.DetailOverrides_UnpinnedNoImage)
    {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    else
    {
      return style;
    }
  }
  
  @Override
  public void refreshAds()
  {
    super.refreshAds();
    
    AdLoader.load(Gallery213248_Content.this, findViewById(R.id.contentAdLayout),
        AdPlacement.Position.CONTENT);
  }
  
  @Override
  public void onBackPressed()
  {

    
    super.onBackPressed();
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = pager.getCurrentItem();
    if (position != -1)
    {
      // Group ids 1 and 3 match those added in onCreateContextMenu. Group 2 is consumed without
      // any action.
      switch (item.getGroupId())
      {
      // Set as wallpaper
        case 1:
          
          if (wallpaperEnabled)
          {
            requestWriteAndSet();
          }
          
          return true;
        
        case 2:
          
          return true;
        
        // Share
        case 3:
          
          if (shareEnabled)
          {
            Intent shareIntent = createShareIntent(position);
            
            if (shareIntent != null)
            {
              startActivity(shareIntent);
            }
          }
          
          return true;
        
      }
    }
    return super.onContextItemSelected(item);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Activity setup must run before the views used below are looked up.
    initializeActivity();
    
    // A saved caption state, defaulting to true, takes precedence over the configured default.
    captionsVisible = ((savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) :
        this.captionsEnabled);
    
    imageCache = ImageCache.getInstance(this);
    
    IntentFilter wallpaperUpdated = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy; the two must stay paired.
    registerReceiver(wallpaperChangedReceiver, wallpaperUpdated);
    
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    
    // Setup page margin for the ViewPager.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
        getResources().getDisplayMetrics()));

    // The adapter must be set before setCurrentItem below.
    pager.setAdapter(pagerAdapter);
    
    pager.setOnPageChangeListener(this);
    
    if (applyIntentIndex)
    {
      Bundle extrasBundle = getIntent().getExtras();
      int pos = -1;
      if (extrasBundle != null)
      {
        // -1 means no index extra was passed, and the pager stays on its first page.
        pos = extrasBundle.getInt("index_position", -1);
      }
      if (pos != -1)
      {
        pager.setCurrentItem(pos, false);
      }
    }
    
    AdLoader.load(Gallery213248_Content.this, findViewById(R.id.contentAdLayout),
        AdPlacement.Position.CONTENT);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled)
    {
      // Group ids here must match the cases in onContextItemSelected.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled)
    {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    
    if (menu != null)
    {
      if (!captionsEnabled)
      {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled)
      {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    
    if (shareEnabled)
    {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        // Keeps the share icon in the action bar.
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    
    unregisterReceiver(wallpaperChangedReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.captions:
        captionsVisible = !captionsVisible;
        int currentPosition = pager.getCurrentItem();
        // The current page is updated with relayout and the other live pages without. Pages built
        // later take captionsVisible from getItem.
        updatePhotoFragment(currentPosition, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
          // Only update pages that are already alive.
          Fragment cached = null;
          WeakReference <Fragment> reference = pagerAdapter.fragmentCache.get(i);
          if (reference != null)
          {
            cached = reference.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
          // Skips the current page, already handled above, and positions whose fragment is gone.
          if ((i != currentPosition) && (fragment != null))
          {
            fragment.setMetaDataVisible(captionsVisible, false);
          }
        }
        return true;
      
      case R.id.set_as_wallpaper:
        
        requestWriteAndSet();
        
        return true;
      
      case R.id.share:
        Intent shareIntent = createShareIntent(pager.getCurrentItem());
        startActivity(shareIntent);
        return true;
      
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch(requestCode){
      case 2: //PERMISSION REQUEST CODE
        // grantResults may be empty when the request is interrupted, so its length is checked
        // first.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED )){
          setWallpaperFromPhoto(pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        break;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      // Uses the same key and default as onCreate.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    
    if (savedInstanceState != null)
    {
      // Read back in onCreate and onRestoreInstanceState under the same key.
      savedInstanceState.putBoolean("CaptionState", captionsVisible);
    }
    
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  private final class WallpaperSetReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Broadcasts for wallpaper changes not started here are ignored. Resetting the flag shows
      // the toast only once per set.
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
}
