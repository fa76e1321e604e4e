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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the photo gallery index as a grid of thumbnails.
 */

public class Gallery213248 extends AndromoActivity implements PhotoClickListener {
  private static ActivityPolicy activityPolicy = new ActivityPolicy();
  

  // Variables keeping track of menu items displayed
  private static boolean shareEnabled = true;
  /**
   * Static and evaluated once when the class loads. It controls both the context menu entries and
   * setAsWallpaper for every instance.
   */
  private static boolean wallpaperEnabled = !DeviceCapabilities.isRestricted();
  int permissionRequestCode;
  /**
   * -1 means not yet known. onCreate reads it from AppSettings only while it is still -1.
   */
  int sourceId = -1;
  
  PhotoAdapter photoAdapter;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  private int spanCount;
  
  private int columnWidth;
  
  private int layoutType;
  
  private int selectedPosition;
  private int lastIndex = -1;
  /**
   * Set to true just before WallpaperManager.setStream. It is cleared by WallpaperSetReceiver or
   * when the stream fails to open, so the success toast shows only for wallpaper changes started
   * here.
   */
  private boolean wallpaperSetPending;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();


  /**
   * The default constructor
   */
  public Gallery213248() {
    super();
    // Layout type 1 selects the grid. 0, or any other value, falls back to a vertical list.
    wallpaperSetPending = false;
    
    // Ensure column width starts at zero
    columnWidth = 0;
    
    // Ensure span count is set to zero
    spanCount = 0;
    
    // Start with the grid layout
    layoutType = 1;
  }

  /**
   * Action called when a photo thumbnail is clicked.
   * 
   * @param position position of thumbnail on the screen.
   */
  @Override
  public final void onItemClicked(final int position) {
    Class<?> neededPhotoClass;
    Intent intent;
    
    try {
      // Loaded by name. If the class is absent, the ClassNotFoundException is swallowed and the
      // click does nothing.
      neededPhotoClass = Class.forName("com.lornevex.media.x1.kpop.wallpaper.Gallery213248_Content");
      intent = new Intent(this, neededPhotoClass);
      
      // Clear the activities above the target from the stack
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      
      // Open the photo scroller activity
      ActivityLauncher.start(this, intent);
    } catch (ClassNotFoundException e) {
    }
  }
  
  @Override
  protected final boolean isAdSupported() {
    return false;
  }
  
  @Override
  public final String[] getActivityClasses() {
    return this.getResources().getStringArray(
            R.array.activity_000_classes);
        
  }
  
  @Override
  protected final String getActivityType() {
    return "Photo Index";
  }

  @Override
  protected final String getActivityTitle() {
    return this.getString(R.string.Gallery213248_activity_title);
  }

  @Override
  protected final boolean checkActivityPolicy() {
    return activityPolicy.check(this, "none");
  }

  @Override
  protected final void setContentLayout() {
    this.setContentView(R.layout.photo_index_main);
  }

  @Override
  public final void refreshAds() {
    super.refreshAds();
    
    AdLoader.load(this, this
            .findViewById(R.id.contentAdLayout), AdPlacement.Position.CONTENT);
    
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  
  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    int itemId;
    
    itemId = item.getItemId();
    // The context menu gets RecyclerView.NO_POSITION when the holder was not bound. Such items go
    // to the superclass.
    if (itemId == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    }
    
    String message;
    // Group 2 is never added to the menu, so it falls through doing nothing and still reports the
    // item as handled.
    switch (item.getGroupId()) {
    case 1:
      if (wallpaperEnabled) {
        // 1st check permission
        permissionRequestCode = 2;
        // The position is kept in a field because after a permission request it comes back only
        // through onRequestPermissionsResult.
        this.selectedPosition = itemId;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
          if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = this.getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(final DialogInterface dialog, final int which) {
                // The same listener handles both dialog buttons, so only the positive one goes on
                // to ask for the permission.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                  return;
                }
                ActivityCompat.requestPermissions(Gallery213248.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
              }
            };
            (new AlertDialog.Builder(this)).setMessage(message)
                    .setPositiveButton(android.R.string.ok, onClickListener)
                    .setNegativeButton(android.R.string.cancel, onClickListener)
                    .create().show();
          } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
          }
        } else {
          setAsWallpaper(this.selectedPosition);
        }
      }
      break;
    
    case 2:
      break;
    
    case 3:
      if (shareEnabled) {
        Intent shareIntent = null;
        
        if (shareEnabled) {
          String photoPath;
          Intent sendIntent;
          
          // Share content if the share flag is enabled
          sendIntent = new Intent(Intent.ACTION_SEND);
          sendIntent.setType("image/jpeg");
          
          // Set the file path of the picture to be used
          photoPath = getPhotoPath(itemId);
          if (photoPath != "") {
            sendIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://com.lornevex.media.x1.kpop.wallpaper.provider.FileAssetProvider/" + photoPath));
            
            // Create a small title to be used for our new share intent
            shareIntent = Intent.createChooser(sendIntent,
                    this.getString(R.string.share_using));
          }
        }
        
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      break;
    
    default:
      return super.onContextItemSelected(item);
    }
    
    return true;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Register for the intent with the wallpaper change
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered for the whole lifetime of the activity. onDestroy unregisters the same receiver
    // instance.
    this.registerReceiver(this.wallpaperReceiver, filter);
    // Get the source identifier
    if (sourceId == -1) {
      sourceId = AppSettings.getSourceId(this);
    }
    
    this.initializeActivity();
    
    // Fetch the reference to the recycler view
    recyclerView = this.findViewById(R.id.recycler);
    if (recyclerView != null) {
      // Determine screen size
      WindowManager wm;
      Display display;
      wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
      display = wm.getDefaultDisplay();
      
      // Determine dimension and ratio of screen
      // Calculate ideal width and ensure it works on both landscape and portrait
      columnWidth = Math.min(display.getWidth() / 3,
              display.getHeight() / 3);

      // Calculate optimal span count
      spanCount = (display.getWidth() / columnWidth);
      double columnValue = (display.getWidth() / (double) columnWidth);
      // Rounds a fractional column count up, so 5.33 becomes 6 and no strip of empty space is left
      // at the right edge.
      if (spanCount < columnValue) {
        // Increment span count if span count is less than the calculated column value
        spanCount++;
      }
      
      // Adjust the column width with the optimal span count
      columnWidth = (display.getWidth() / spanCount);
      
      // Enable fixed size item so that RecyclerView.onMeasure is able to detect this
      recyclerView.setHasFixedSize(true);
      
      layoutManager = null;
      switch (layoutType) {
      case 0:
        layoutManager = new LinearLayoutManager(this);
        break;
      
      case 1:
        layoutManager = new GridLayoutManager(this, spanCount);
        break;
      
      default:
        layoutManager = new LinearLayoutManager(this);
        break;
      }
      recyclerView.setLayoutManager(layoutManager);

      photoAdapter = new PhotoAdapter(this, columnWidth, this);
      
      // Spacing is only added in grid mode. The linear layout gets none.
      if (layoutType == 1) {
        // Add item decoration to appropriately add space between items
        recyclerView
                .addItemDecoration(new SpacingDecoration(this, 4.0F));
      }

      // Set the adapter to the specified view
      recyclerView.setAdapter(this.photoAdapter);
    }
    
    // Load ads into the content layout
    AdLoader.load(this, this
            .findViewById(R.id.contentAdLayout), AdPlacement.Position.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate. The receiver field is final, so the instance being
    // unregistered is the one that was registered.
    this.unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(final int requestCode,
          final String[] permissions, final int[] grantResults) {
    switch (requestCode) {
    case 2:
      // An empty result array means the request was cancelled, so the wallpaper is set only on an
      // explicit grant.
      if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setAsWallpaper(this.selectedPosition);
      }
      break;
      
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * The PhotoAdapter bridges between the photo gallery and the gridview.
   * It populates the grid view with all the index images.
   * 
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private ImageCache imageCache = null;
    private PhotoClickListener clickListener;
    Resources resources;
    
    /**
     * Thumbnails come from photo_index_files, but getPhotoPath reads photo_files with the same
     * position. The two arrays must keep the same length and order, or sharing and wallpaper act
     * on a different image than the one tapped.
     */
    String[] fileNames;
    private int thumbnailSize;
    int fileListResId;
    
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
      private PhotoClickListener clickListener;
      ImageView thumbnail;
      
      public ThumbnailHolder(final View view, final int thumbSize,
                             final PhotoClickListener clickHandler) {
        super(view);

        // Store a reference to the onClick handler
        clickListener = clickHandler;

        // Make view clickable
        view.setOnClickListener(this);

        // Register view as ready to process context menu
        if (wallpaperEnabled || shareEnabled) {
          // Both flags are static, so holders created after a flag changes pick up the new value.
          // Holders created earlier keep their listener.
          view.setOnCreateContextMenuListener(this);
        }

        // Fetch a reference to the thumbnail object
        thumbnail = view.findViewById(R.id.thumbnail);

        // Adjust the size of the thumbnail
        if (thumbnail != null) {
          // Square thumbnails, one column wide, so the grid rows line up.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize,
                  thumbSize));
        }
      }

      @Override
      public final void onClick(final View view) {
        if (clickListener != null) {
          // Forward the call with the position where the click occurred
          clickListener.onItemClicked(this.getAdapterPosition());
        }
      }

      @Override
      public final void onCreateContextMenu(final ContextMenu menu,
                                            final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        int itemPosition = this.getAdapterPosition();

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          // The item id carries the adapter position and the group id picks the action: 1 for
          // wallpaper, 3 for share. onContextItemSelected switches on these same numbers.
          menu.add(1, itemPosition, 0,
                  R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, itemPosition, 0,
                  R.string.photo_context_menu_share);
        }
      }
    }
    
    public PhotoAdapter(final Context context, final int width,
            final PhotoClickListener clickHandler) {
      inflater = LayoutInflater.from(context);
      imageCache = ImageCache.getInstance(context);
      resources = context.getResources();
      
      // Retrieve the list of photo file names contained in the assets
      // from the array resource.
      fileListResId = R.array.Gallery213248_photo_index_files;
      
      // Store a list of files
      fileNames = resources.getStringArray(fileListResId);
      
      thumbnailSize = width;
      clickListener = clickHandler;
    }
    
    @Override
    public final int getItemCount() {
      return fileNames.length;
    }
    
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      ImageLoadTask task;
      BitmapDrawable cachedImage;
      ThumbnailHolder thumbnailHolder;

      thumbnailHolder = (ThumbnailHolder) holder;
      if (thumbnailHolder != null) {
        if (thumbnailHolder.thumbnail == null) {
          return;
        }
        String photoPath = "Gallery213248/gallery_1020743_120895_213248/"
                + fileNames[position];

        // Check if image is already cached
        task = new ImageLoadTask(thumbnailHolder.thumbnail,
                photoPath);
        // The path is kept in the tag while a load may still be pending. A cache hit sets the
        // drawable at once and clears the tag.
        thumbnailHolder.thumbnail.setTag(photoPath);
        cachedImage = imageCache.loadImage(photoPath, task);
        if (cachedImage != null) {
          thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
          thumbnailHolder.thumbnail.setTag(null);
        }
      }
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(view, thumbnailSize, clickListener);
    }
  }
  
  private final class WallpaperSetReceiver extends BroadcastReceiver {
    
    private WallpaperSetReceiver() {
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
      // ACTION_WALLPAPER_CHANGED is broadcast for any wallpaper change. The pending flag keeps
      // other changes from showing this toast.
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }
  
  private Uri saveWallpaperImage(final int position, final boolean useWallpaperNaming) {
    String photoPath = getPhotoPath(position);
    if ("" == photoPath) {
      return null;
    }
    
    Uri photoUri = Uri.parse(photoPath);
    if (photoUri == null) {
      return null;
    }
    
    // Derive the target file name and extension from the asset name
    String fileName = photoUri.getLastPathSegment();
    // Takes the extension from the last dot, including the dot: "a.jpg" gives ".jpg". Asset names
    // must contain a dot, because lastIndexOf returns -1 otherwise and substring(-1) throws.
    String extension = fileName.substring(
            fileName.lastIndexOf("."));
    String defaultName = "wallpaper";
    String extensionName = ".jpg";
    // The only caller passes wallpaperEnabled, which setAsWallpaper has already found true, so the
    // copies are named "wallpaper" plus the asset's extension.
    if (useWallpaperNaming) {
      defaultName = "wallpaper";
      if (fileName == null || "".equals(fileName)) {
        extensionName = ".jpg";
      } else {
        extensionName = fileName.substring(
                fileName.lastIndexOf("."));
      }
    } else {
      defaultName = "image";
      if (fileName == null || "".equals(fileName)) {
        extensionName = ".jpg";
      } else {
        defaultName = fileName;
        extensionName = extension;
      }
    }
    // Check the android version to use the correct API call
    File directory = null;
    // getExternalStoragePublicDirectory exists from API 8. Older devices build the same
    // Pictures/X1 Kpop Wallpaper path by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      directory = new File(Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_PICTURES),
              File.separator + "X1 Kpop Wallpaper");
    } else {
      directory = new File(Environment.getExternalStorageDirectory()
              + File.separator + "Pictures" + File.separator + "X1 Kpop Wallpaper");
    }
    if (!directory.exists()) {
      directory.mkdirs();
    }

    String basePath = directory.getAbsolutePath();
    String newUrl = null;
    if (basePath != null) {
      newUrl = uniqueFileUrl(basePath,
              defaultName, extensionName);
    }
    
    Uri newPhotoUri = null;
    File wallpaperFile = null;
    if (newUrl != null) {
      // Transform the path to file path
      newPhotoUri = Uri.parse(newUrl);
      if (newPhotoUri != null) {
        wallpaperFile = new File(newPhotoUri.getPath());
      } else {
        newPhotoUri = null;
      }
    } else {
      newPhotoUri = null;
    }

    if (wallpaperFile != null) {
      try {
        // Retrieve afd first from the asset
        AssetFileDescriptor assetFd = this.getResources().getAssets().openFd(photoPath);

        // Move the stream to the target directory
        copyStream(assetFd, wallpaperFile);

        // Generate intent to broadcast to updating the media content resolver
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                newPhotoUri);
        // The scan lets MediaStore index the copy, which setAsWallpaper then looks up by its DATA
        // path.
        sendBroadcast(scanIntent);
      } catch (IOException e) {
        e.printStackTrace();
        wallpaperFile.delete();
      }
    }
    
    // Non-null whenever a target name was built, even if the copy threw; a failed copy is deleted.
    // setAsWallpaper checks the file on disk before inserting a MediaStore row.
    return newPhotoUri;
  }
  
  private static String uniqueFileUrl(final String urlPath,
          final String defaultName, final String extName) {
    String newFileName = defaultName;
    String result = null;
    
    File wallpaperFile = new File(urlPath,
            newFileName + extName);
    int index = 0;
    // Counts upward from 1 until a file name is free. Existing files are never overwritten.
    while (wallpaperFile.exists()) {
      index++;
      newFileName = defaultName + index;
      wallpaperFile = new File(urlPath,
              newFileName + extName);
    }
    
    result = "file://" + urlPath
            + File.separator + newFileName + extName;
    
    return result;
  }

  /**
   * Copies stream data from the source asset file descriptor to the target file.
   *
   * @param assetFd The source asset stream
   * @param target The target file
   * @throws IOException thrown when asset retrieval or write file access fails
   */
  private static void copyStream(final AssetFileDescriptor assetFd, final File target) throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      // Setup temporary buffers
      byte[] buffer = new byte[8192];
      int bytesRead = 0;
      inputStream = new BufferedInputStream(
              assetFd.createInputStream());
      outputStream = new BufferedOutputStream(
              new FileOutputStream(target));
      
      // Read all streams from the source and write to the output stream
      while (true) {
        // read returns -1 at end of stream and otherwise returns the number of bytes filled, which
        // may be fewer than 8192.
        bytesRead = inputStream.read(buffer);
        if (bytesRead == -1) {
          break;
        }
        
        outputStream.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Logged and then rethrown, so saveWallpaperImage's catch still sees the failure.
      throw e;
    } finally {
      // Cleanup all streams
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  private String getPhotoPath(final int position) {
    String outputPath = "";
    // Retrieve the list of photo file names contained in the assets
    // from the array resource.
    String[] fileNames = getResources().getStringArray(R.array.Gallery213248_photo_files);
    
    // The position must be within the bounds of photo_files. An empty entry yields "", which the
    // callers treat as no photo.
    if (!"".equals(fileNames[position])) {
      outputPath = "Gallery213248/gallery_1020743_120895_213248" + "/" + fileNames[position];
    }
    
    return outputPath;
  }
  
  private void setAsWallpaper(final int position) {
    if (!wallpaperEnabled) {
      return;
    }
    
    // On older devices set the wallpaper directly via the wallpaper manager
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
            && !WallpaperFallback.isRequired()) {
      // Check if wallpaper could be set for this image
      if (wallpaperEnabled) {
        // Determine filename for specified index
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
          try {
            // Attempt to load the wallpaper via the wallpaper manager
            wallpaperSetPending = true;
            
            InputStream inputStream = this.getResources().getAssets().open(photoPath);
            WallpaperManager manager = WallpaperManager.getInstance(this);
            try {
              manager.setStream(inputStream);
            } finally {
              inputStream.close();
            }
          } catch (IOException e) {
            wallpaperSetPending = false;
            
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      
      return;
    }
    
    // Otherwise let the user pick an app through the "set as" chooser
    if (wallpaperEnabled) {
      Intent setAsIntent, chooserIntent;
      
      // Retrieve a reference to the photo path for reading
      String photoPath = getPhotoPath(position);
      if (photoPath != "") {
        Uri pictureUri = null;
        
        // The asset is copied into public Pictures because other apps cannot read this app's
        // assets directly.
        pictureUri = saveWallpaperImage(position, wallpaperEnabled);
        
        Uri imageUri = null;
        File imageFile = new File(pictureUri.getPath());
        String filePath = imageFile.getAbsolutePath();
        // Reuses the MediaStore row if the scanner has already indexed this path. Otherwise a row
        // is inserted for an existing file, so the chooser gets a content URI instead of a file
        // path.
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
          // This cursor provides the main index of where the original photo resides within the media content provider
          int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
          imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (imageFile.exists()) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, filePath);
          imageUri = this.getContentResolver().insert(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                  values);
        } else {
          imageUri = null;
        }
        if (cursor != null) {
          cursor.close();
        }
        
        // Store the current URL within the intent
        if (imageUri != null) {
          setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          setAsIntent.setDataAndType(imageUri, "image/*");
          setAsIntent.putExtra("mimeType", "image/*");
          // Lets whichever app the user picks read the MediaStore URI.
          setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                  | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          
          chooserIntent = Intent.createChooser(setAsIntent,
                  this.getString(R.string.set_as_chooser_title));
          // Starts the chooser in a new task.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          try {
            // Start the chooser activity here
            startActivity(chooserIntent);
          } catch (ActivityNotFoundException e) {
            // If no activity could be found that could accept the intent, then resort to
            // WallpaperFallback where available and to the wallpaper manager otherwise
            if (WallpaperFallback.isAvailable()) {
              WallpaperFallback.start(this);
            } else {
              try {
                // Attempt to load the wallpaper via the wallpaper manager
                if (photoPath != "") {
                  wallpaperSetPending = true;
                  
                  InputStream inputStream = this.getResources().getAssets().open(photoPath);
                  WallpaperManager manager = WallpaperManager.getInstance(this);
                  try {
                    manager.setStream(inputStream);
                  } finally {
                    inputStream.close();
                  }
                }
              } catch (IOException ex) {
                wallpaperSetPending = false;
                
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              } catch (NullPointerException ex) {
              }
            }
          }
        }
      }
    }
  }
}
