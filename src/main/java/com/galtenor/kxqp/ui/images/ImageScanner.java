/*
 * Queries the device's external image store through an AndroidX CursorLoader and groups the rows
 * into folders for a picker. The constructor starts the loader at once. It uses id 0 for every
 * image, or id 1 for images whose path contains a given directory. onCreateLoader builds the
 * matching query, and onLoadFinished turns the rows into the shared folders list. Gif rows are
 * dropped, each remaining image is filed under its parent directory, and a combined entry holding
 * every kept image is put first. The finished list goes to ImagePicker and then to the callback.
 */
package com.galtenor.kxqp.ui.images;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.galtenor.kxqp.ui.images.bean.ImageFolder;
import com.galtenor.kxqp.ui.images.bean.ImageInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.image.picker.ImagePicker;

/**
 * 图片加载器
 */
public class ImageScanner implements LoaderManager.LoaderCallbacks<Cursor> {
    public FragmentActivity activity;
    /**
     * Projection for every query. The rest of the class refers to columns by index: [1] is the
     * file path used for filtering and folders, [5] the MIME type used to drop gifs, and [6] the
     * added date used for newest-first ordering. Reordering this array changes what those indexes
     * mean.
     */
    public final String[] imageColumns = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED
    };
    public ImagesLoadCallback callback;
    /**
     * This list is reused across loads and handed by reference to ImagePicker and to the callback.
     * It is cleared once per load that delivers a cursor: at the first non-gif row, or after the
     * rows when there is no such row.
     */
    public ArrayList<ImageFolder> folders = new ArrayList<>();

    /**
     * @param path 传入path为null，加载全部
     */
    public ImageScanner(FragmentActivity appCompatActivity, String path, ImagesLoadCallback callback) {
        // Both fields are assigned before initLoader, since initLoader calls onCreateLoader, which
        // reads activity, and a loader that already holds data may deliver it, which calls the
        // callback.
        this.activity = appCompatActivity;
        this.callback = callback;
        LoaderManager loaderManager = LoaderManager.getInstance(activity);
        if (null == path) {
            // 加载全部
            loaderManager.initLoader(0, null, this);
        } else {
            // 加载某个目录，path为目录路径
            Bundle bundle = new Bundle();
            // The "path" key written here is the one onCreateLoader reads back for id 1.
            bundle.putString("path", path);
            loaderManager.initLoader(1, bundle, this);
        }
    }

    /**
     * 创建
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Any id other than 0, 1 or 2 leaves this null, and null is returned.
        CursorLoader imageCursorLoader = null;
        if (i == 0) {
            imageCursorLoader = new CursorLoader(activity,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns,
                    null,
                    null,
                    imageColumns[6] + " DESC"
            );
        }
        if (i == 1) {
            // Matches on a substring of the stored file path. For path /sdcard/DCIM the argument
            // becomes %/sdcard/DCIM%, which also matches /sdcard/DCIM/Camera/a.jpg, so images in
            // subdirectories are included. Results are sorted by added date, newest first.
            imageCursorLoader = new CursorLoader(activity,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns,
                    imageColumns[1] + " like ?",
                    new String[]{"%" + bundle.getString("path") + "%"},
                    imageColumns[6] + " DESC"
            );
        }
        if (i == 2) {
            // latest 9 images
            imageCursorLoader = new CursorLoader(activity,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns,
                    null,
                    null,
                    imageColumns[6] + " DESC" + " LIMIT 9"
            );
        }
        return imageCursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            ArrayList<ImageInformation> imageinformations = new ArrayList<>();
            // This flag makes sure the previous folders are cleared once per load, either when a
            // usable row has been found or after the rows when there is none.
            boolean isClear = false;
            // Rewinds before reading so the loop starts at the first row wherever the cursor's
            // position was left before.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {

                // 查询数据
                String imageName = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[0]));
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[1]));
                long imageLength = cursor.getLong(cursor.getColumnIndexOrThrow(imageColumns[2]));
                int imageWidth = cursor.getInt(cursor.getColumnIndexOrThrow(imageColumns[3]));
                int imageHeight = cursor.getInt(cursor.getColumnIndexOrThrow(imageColumns[4]));
                String imageType = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[5]));
                long imageAddTime = cursor.getLong(cursor.getColumnIndexOrThrow(imageColumns[6]));

                // 封装实体
                ImageInformation imageInformation = new ImageInformation();
                imageInformation.name = imageName;
                imageInformation.path = imagePath;
                imageInformation.size = imageLength;
                imageInformation.width = imageWidth;
                imageInformation.height = imageHeight;
                imageInformation.mimeType = imageType;
                imageInformation.addTime = imageAddTime;

                // 过滤gif
                if (imageType != null && !imageType.endsWith("gif")) {
                    if (!isClear) {
                        folders.clear();
                        isClear = true;
                    }

                    // Added before the parent check, so an image whose path has no parent still
                    // appears in the combined entry but in no folder.
                    imageinformations.add(imageInformation);
                    //根据父路径分类存放图片
                    File imageFile = new File(imagePath);
                    File parentFile = imageFile.getParentFile();
                    if (null == parentFile) {
                        //过滤parentFile为null的情况
                        continue;
                    }

                    // The new folder is first used only as a lookup key: contains and indexOf
                    // compare it with existing entries through ImageFolder.equals, and it is
                    // stored only when no match exists.
                    ImageFolder imageFolder = new ImageFolder();
                    imageFolder.name = parentFile.getName();
                    imageFolder.path = parentFile.getAbsolutePath();

                    if (!folders.contains(imageFolder)) {
                        ArrayList<ImageInformation> images = new ArrayList<>();
                        images.add(imageInformation);
                        // Rows arrive newest first, so a new folder's cover is its newest image
                        // and folders are ordered by their newest image.
                        imageFolder.mImageInformation = imageInformation;
                        imageFolder.images = images;
                        folders.add(imageFolder);
                    } else {
                        // 更新
                        ImageFolder oldFolder = folders.get(folders.indexOf(imageFolder));
                        oldFolder.images.add(imageInformation);
                    }
                }
            }// end while
            // With no usable row the list is emptied here, and because the block below then adds
            // nothing, the callback receives an empty list.
            if (!isClear) {
                folders.clear();
            }


            // The combined entry shares the imageinformations list rather than copying it and uses
            // its first, newest image as cover. For example, three kept images in two directories
            // give three entries, with the combined one at index 0.
            if (cursor.getCount() > 0 && imageinformations.size() > 0) {
                ImageFolder allImagesFolder = new ImageFolder();
                allImagesFolder.name = "全部图片";
                allImagesFolder.path = "/";
                if (imageinformations.size() > 0) {
                    allImagesFolder.mImageInformation = imageinformations.get(0);
                }
                allImagesFolder.images = imageinformations;
                if (imageinformations.size() > 0) {
                    folders.add(0, allImagesFolder);
                }
            }
        }

        //ImagePicker
        {
            // When the cursor is null the block above is skipped, so ImagePicker and the callback
            // receive the previous load's folders unchanged.
            ImagePicker imagePickerInstance = ImagePicker.getInstance();
            imagePickerInstance.setImageFolders(folders);
        }


        // ImagePicker and the callback hold the same list object, which the next load clears and
        // refills in place.
        callback.onImagesLoaded(folders);
    }

    /**
     * Nothing is released on reset; folders and the lists inside it keep their contents.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public interface ImagesLoadCallback {
        /**
         * 加载图片
         *
         * @param folderList 图片文件夹[0]：全部数据
         */
        void onImagesLoaded(List<ImageFolder> folderList);
    }
}
