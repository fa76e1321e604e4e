package com.lornevex.media.x1.kpop.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Enables applications to access images directly.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * The URI is the format argument of the app's error string. This requires the application
     * instance to exist.
     */
    private final static String getFileError(final Uri uri){
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs){
        // The provider is read-only: delete, insert and update change nothing.
        return 0;
    }

    @Override
    public String getType(final Uri uri){
        // Every URI is reported as JPEG, whatever the asset contains.
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues){
        return null;
    }

    @Override
    public boolean onCreate(){
        // The asset manager is fetched once and used for every later read.
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, final String mode) throws FileNotFoundException{
        // Get the primary path segment from the URI (null when the URI has no path)
        final String identifier = TextUtils.isEmpty(uri.getPath())? null: uri.getPath().substring(1);

        // Try to open the file descriptor for reading
        if(identifier == null){
            throw new FileNotFoundException(getFileError(uri));
        }else{
            try{
                // The URI path without its leading slash is the asset path; for example,
                // /images/a.jpg opens images/a.jpg. openFd fails on compressed assets, and that
                // failure surfaces as FileNotFoundException.
                return assets.openFd(identifier) ;
            }catch(final IOException e){
                throw new FileNotFoundException(getFileError(uri));
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException{
        // Get the primary path segment from the URI (null when the URI has no path)
        final String identifier = TextUtils.isEmpty(uri.getPath())? null: uri.getPath().substring(1);

        // Try to open the file descriptor for reading
        if (identifier == null){
            throw new FileNotFoundException(getFileError(uri));
        }else{
            try{
                // The MIME filter and options are ignored; this opens exactly what openAssetFile
                // does.
                return assets.openFd(identifier) ;
            }catch(final IOException e){
                throw new FileNotFoundException(getFileError(uri));
            }
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder){
        // Store the size of the file
        long fileSize = 0L;

        // Read the size of the file to be retrieved (errors are ignored since the size is optional)
        final String identifier = TextUtils.isEmpty(uri.getPath())? null: uri.getPath().substring(1);
        if(identifier != null){
            try{
                final AssetFileDescriptor fileDescriptor = assets.openFd(identifier);
                if(fileDescriptor != null){
                    // A size of 0 drops the SIZE column, so an empty asset looks the same as one
                    // that could not be opened.
                    fileSize = fileDescriptor.getLength();
                    try{
                        // Only the length was needed, so the descriptor is closed straight away.
                        fileDescriptor.close();
                    }catch(final IOException ignored){}
                }
            }catch(final IOException ignored){
            }
        }

        // Create the row (with size information if it's available)
        final String[] columns = fileSize == 0L? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}: new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        final MatrixCursor cursor = new MatrixCursor(columns);
        // The value order must match the columns array above. The name and data are both the last
        // path segment, so nested asset paths show only the file name.
        Object[] row = fileSize == 0L? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}: new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs){
        return 0;
    }

    /**
     * Stores the asset manager for reading files.
     */
    private AssetManager assets;
}
