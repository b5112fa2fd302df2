/*
 * Queries the media store's external images through a CursorLoader and groups the rows into
 * folders by parent directory. It then hands the folder list to ImageManager and to the listener.
 * The constructor starts the load, and LoaderManager then calls onCreateLoader. Whenever data
 * arrives, LoaderManager calls onLoadFinished, which rebuilds the folders from scratch and puts an
 * all-images entry first.
 */
package com.android.feedback.impl.images;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import imagepicker.ImageData;
import imagepicker.ImageFolder2;
import imagepicker.ImageManager;

public class ImageLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    public FragmentActivity activity;
    public OnImagesLoadedListener listener;

    /**
     * Column order matters, because onCreateLoader and onLoadFinished refer to columns by index: 1
     * is the file path and 6 the date added.
     */
    public final String[] projection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
    };
    
    /**
     * Reused across deliveries and cleared at the start of each one, so the listener receives the
     * same list object every time.
     */
    public ArrayList<ImageFolder2> folders = new ArrayList<ImageFolder2>();

    /**
     * Loader id 0 lists every image, while id 1 keeps only rows whose path contains the given
     * path. initLoader reuses an existing loader with the same id rather than starting a new
     * query.
     */
    public ImageLoader(FragmentActivity activity, String path, OnImagesLoadedListener listener) {
        this.activity = activity;
        this.listener = listener;
        LoaderManager loaderManager = LoaderManager.getInstance(activity);
        if (path == null) {
            loaderManager.initLoader(0, null, this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            loaderManager.initLoader(1, bundle, this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {

    }

    /**
     * Both queries sort newest first by date added. A path of "DCIM" becomes the pattern "%DCIM%",
     * which matches it anywhere in the stored path. Any other id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader = null;
        if (i == 0) {
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, projection[6] + " DESC");
        }
        if (i == 1) {
            String path = bundle.getString("path");
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, projection[1] + " like ?", new String[]{"%" + path + "%"}, projection[6] + " DESC");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        folders.clear();
        if (null != cursor) {
            ArrayList<ImageData> images = new ArrayList<ImageData>();
            // Rewinds before reading, since a loader may hand back a cursor that has already been
            // iterated.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String iName = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                String iPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                long iSize = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                int iWidth = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
                int iHeight = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));
                String iType = cursor.getString(cursor.getColumnIndexOrThrow(projection[5]));
                long iAdded = cursor.getLong(cursor.getColumnIndexOrThrow(projection[6]));
                ImageData image = new ImageData();
                image.displayName = iName;
                image.path = iPath;
                image.size = iSize;
                image.width = iWidth;
                image.height = iHeight;
                image.mimeType = iType;
                image.dateAdded = iAdded;
                //過濾GIF格式的圖片
                if(iType==null||iType.endsWith("gif")){
                    continue;
                }
                images.add(image);
                //get imageFolder
                File maybeFolderFile = new File(iPath);
                File folderFile = maybeFolderFile.getParentFile();
                ImageFolder2 imageFolder = new ImageFolder2();
                imageFolder.name = folderFile.getName();
                imageFolder.path = folderFile.getAbsolutePath();
                if (!folders.contains(imageFolder)) {
                    ArrayList<ImageData> imageDatas = new ArrayList<ImageData>();
                    imageDatas.add(image);
                    imageFolder.cover = image;
                    imageFolder.images = imageDatas;
                    folders.add(imageFolder);
                } else {
                    ImageFolder2 maybeFolder = folders.get(folders.indexOf(imageFolder));
                    maybeFolder.images.add(image);
                }
            }

            // The aggregate entry reuses the full images list and goes at index 0, so it is listed
            // first with the newest image as its cover. It is omitted when every row was filtered
            // out.
            if (cursor.getCount() > 0 && images.size() > 0) {
                ImageFolder2 allImagesFolder = new ImageFolder2();
                allImagesFolder.name = "全部图片";
                allImagesFolder.path = "/";
                allImagesFolder.cover = images.get(0);
                allImagesFolder.images = images;
                folders.add(0, allImagesFolder);
            }

        }
        // Runs even with a null cursor, in which case the listener receives an empty list.
        ImageManager.getInstance().setFolders(folders);
        listener.onImagesLoaded(folders);
    }

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder2> folders);
    }

}
