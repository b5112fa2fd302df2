/*
 * Supplies an AdapterView with one row per image folder. Each row shows the folder's name and
 * image count, plus a Glide-loaded thumbnail of the file at the folder's mImageInformation path.
 * Row views are recycled: each row keeps a holder in its tag, so child views are found only once.
 */
package com.galtenor.kxqp.ui.images.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.images.bean.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹的适配器
 *
 */
public class ImageFolderAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<ImageFolder> mImageFolders;
    private ImageFloderHolder mImageFolderHolder;

    public ImageFolderAdapter(Activity mActivity, List<ImageFolder> datas) {
        this.mActivity = mActivity;
        // Both branches end up holding the caller's list itself. A null list therefore stays null,
        // and getCount then reports 0.
        if (datas == null || datas.size() <= 0) {
            mImageFolders = new ArrayList<ImageFolder>();
            mImageFolders = datas;
        } else {
            mImageFolders = datas;
        }
    }

    @Override
    public int getCount() {
        if (mImageFolders != null) {
            return mImageFolders.size();
        }

        return 0;
    }

    public ImageFolder getItem(int position) {
        // Returns null for a null or empty list. Otherwise an out-of-range position still throws
        // from List.get.
        if (mImageFolders != null && mImageFolders.size() > 0) {
            return mImageFolders.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // The layout is looked up by name at run time, but its child views are found through R
            // ids.
            int layout = mActivity.getResources().getIdentifier("item_image_folder", "layout", mActivity.getPackageName());
            view = LayoutInflater.from(mActivity).inflate(layout, parent, false);
            mImageFolderHolder = new ImageFloderHolder();
            mImageFolderHolder.iv_icon = view.findViewById(R.id.iv_icon);
            mImageFolderHolder.tv_item = view.findViewById(R.id.tv_item);
            // The holder is stored in the tag so that a recycled convertView can skip
            // findViewById.
            view.setTag(mImageFolderHolder);
        } else {
            view = convertView;
            mImageFolderHolder = (ImageFloderHolder) view.getTag();
        }
        final ImageFolder folder = mImageFolders.get(position);
        // For example, a folder named "Camera" holding 12 images shows "Camera (12)".
        mImageFolderHolder.tv_item.setText(folder.name + " ("+ folder.images.size() +")");

        Glide.with(mImageFolderHolder.iv_icon.getContext())
                .load(new File(folder.mImageInformation.path))
                .placeholder(R.drawable.ic_dele)
                .error(R.drawable.ic_dele)
                .into(mImageFolderHolder.iv_icon);

        return view;
    }

    class ImageFloderHolder {
        ImageView iv_icon;
        TextView tv_item;
    }
}
