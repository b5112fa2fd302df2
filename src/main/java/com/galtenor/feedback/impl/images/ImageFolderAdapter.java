/*
 * Supplies a list view with one row per image folder, showing the folder's name with its image
 * count and a thumbnail loaded from the local file in the folder's mImageInformation. The
 * constructor calls CustomImageUtil.initImageLoader before any row is drawn. getView reuses
 * recycled row views through a holder kept in each view's tag.
 */
package com.galtenor.feedback.impl.images;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.feedback.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends BaseAdapter 
{
	private Activity mActivity;
	private List<ImageFolder> mImageFolders;
	/**
	 * Overwritten on every getView call, so it holds only the holder of the row being bound right
	 * now; each row's own holder lives in its view tag.
	 */
	private ImageFloderHolder mImageFolderHolder;

	public ImageFolderAdapter(Activity activity, List<ImageFolder> imageFolders)
	{
		this.mActivity = activity;
		if(null != imageFolders && imageFolders.size() > 0)
		{
			this.mImageFolders = imageFolders;
		}
		else
		{
			this.mImageFolders = new ArrayList<ImageFolder>();
			this.mImageFolders = imageFolders;
		}
		// Runs before any getView call, so the loader setup is in place ahead of displayImage.
		CustomImageUtil.initImageLoader(mActivity);
	}
	
	@Override
	public int getCount() 
	{
		// A null list counts as zero rows.
		return (null != this.mImageFolders ? this.mImageFolders.size() : 0);
	}

	@Override
	public ImageFolder getItem(int position) 
	{
		if(null != this.mImageFolders && this.mImageFolders.size() > 0)
		{
			return this.mImageFolders.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.feedback_item_image_folder, parent, false);
			this.mImageFolderHolder = new ImageFloderHolder();
			
			mImageFolderHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			mImageFolderHolder.tv_item = (TextView)convertView.findViewById(R.id.tv_item);

			// Storing the holder in the tag lets later calls with this recycled view skip the
			// findViewById lookups.
			convertView.setTag(mImageFolderHolder);
		}
		else
		{
			this.mImageFolderHolder = (ImageFloderHolder)convertView.getTag();
		}
		
		ImageFolder imageFolder = this.mImageFolders.get(position);
		// A folder named "Camera" holding 12 images shows "Camera (12)".
		this.mImageFolderHolder.tv_item.setText(imageFolder.name + " (" + imageFolder.images.size() + ")");
		ImageLoader.getInstance().displayImage("file://" + imageFolder.mImageInformation.path, mImageFolderHolder.iv_icon, CustomImageUtil.sImageOptions);
		
		return convertView;
	}
	
	class ImageFloderHolder 
	{
		ImageView iv_icon;
		TextView tv_item;
	}
}
