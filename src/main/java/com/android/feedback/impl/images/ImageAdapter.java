/*
 * Feeds a three-column image grid whose first cell is a fixed camera tile; the remaining cells
 * show images that Glide loads from file. Positions are shifted by one against the images list.
 * Taps on the camera tile go to the owning ActivityShowImages, and taps on images go to the
 * OnImageClickListener.
 */
package com.android.feedback.impl.images;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.feedback.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import imagepicker.ImageData;
import imagepicker.ImageManager;

public class ImageAdapter extends BaseAdapter {
    public Activity activity;

    /**
     * Never null: both the constructor and setImages replace a null or empty list with a new empty
     * one.
     */
    public ArrayList<ImageData> images;

    public ImageManager imageManager;
    public OnImageClickListener listener;
    public int itemSize;

    public interface OnImageClickListener {
        void onImageSelected(View view, ImageData img, int position);
    }

    public ImageAdapter(Activity activity, ArrayList<ImageData> images) {
        this.activity = activity;
        if (images == null || images.size() == 0) {
            this.images = new ArrayList<ImageData>();
        } else {
            this.images = images;
        }

        itemSize = computeItemSize(this.activity);
        imageManager = ImageManager.getInstance();
    }

    /**
     * One more than the image count, for the camera tile, so an empty list still shows one cell.
     * For example, 3 images give 4 cells.
     */
    @Override
    public int getCount() {
        return images.size() + 1;
    }

    /**
     * Position 0 is the camera tile and has no image, while position 2 maps to images.get(1).
     */
    @Override
    public ImageData getItem(int position) {
        if (position == 0) {
            return null;
        }
        return images.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is the camera tile and type 1 an image. Both use the same layout; the type only
     * chooses how the cell is bound.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Replaces the list and tells the grid to redraw. The list passed in is kept as given, not
     * copied.
     */
    public void setImages(ArrayList<ImageData> images) {
        if (images == null || images.size() == 0) {
            this.images = new ArrayList<ImageData>();
        } else {
            this.images = images;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.feedback_item_image, parent, false);
            // Each cell is given itemSize as its height, which equals the column width computed
            // for three columns.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemSize));
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int type = getItemViewType(position);
        if (type == 0) {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.imageView.setImageResource(R.drawable.feedback_icon_camera);
            // The cast requires the adapter's activity to be an ActivityShowImages.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityShowImages)activity).onCameraClicked();
                }
            });
        } else {
            final ImageData imageData = getItem(position);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageSelected(v, imageData, position);
                    }
                }
            });

            // The bitmap is cleared first, so a recycled cell does not keep showing its previous
            // image while Glide loads the new one.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView.setImageBitmap(null);
            if (!TextUtils.isEmpty(imageData.path)) {
                final File file = new File(imageData.path);
                Glide.with(holder.imageView.getContext()).load(file)
                        .into(holder.imageView);
            } else {
                // An empty path still goes through Glide, so any earlier request on this view is
                // replaced.
                Glide.with(holder.imageView.getContext()).load((File) null)
                        .into(holder.imageView);
            }
        }
        return convertView;
    }

    /**
     * Takes the screen width minus three 2 dp margins and splits it in three. At 1080 px and
     * density 3, that gives (1080 - 3 * 6) / 3 = 354 px.
     */
    public static int computeItemSize(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int dpi = context.getResources().getDisplayMetrics().densityDpi;

        float margin = 2f;
        float density = context.getResources().getDisplayMetrics().density;
        int scaledMargin = (int) (margin * density);

        int itemNumberPerRow = 3;
        int marginNumber = itemNumberPerRow;

        return (width - scaledMargin * marginNumber)
                / itemNumberPerRow;
    }

    public class ViewHolder {
        public ImageView imageView;
    }
}
