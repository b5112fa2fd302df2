package gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.ui.images.bean.ImageInformation;
import com.mibelor.na.R;

import java.io.File;
import java.util.ArrayList;

import app.permission.PermissionDialogHelper;

/**
 * The image picker's grid: a camera cell first, then the folder's images; a tap on an image goes
 * to the folders listener, a tap on the camera cell to the camera callback.
 */
public class ImageGridAdapter extends BaseAdapter {
    public interface ImageFoldersListener {
        void onImageSelected(View view, ImageInformation information, int position);
    }

    private final Activity activity;
    private ArrayList<ImageInformation> images = new ArrayList<>();
    private ImageFoldersListener foldersListener;
    private PermissionDialogHelper.PermissionDialogListener cameraCallback;
    private ImageView.ScaleType layoutScaleType;

    public ImageGridAdapter(Activity activity, ArrayList<ImageInformation> images) {
        this.activity = activity;
        setImages(images);
    }

    public void setImages(ArrayList<ImageInformation> images) {
        this.images = images == null ? new ArrayList<>() : images;
        notifyDataSetChanged();
    }

    public void setFoldersListener(ImageFoldersListener listener) {
        this.foldersListener = listener;
    }

    public void setCameraCallback(PermissionDialogHelper.PermissionDialogListener callback) {
        this.cameraCallback = callback;
    }

    @Override
    public int getCount() {
        return images.size() + 1;
    }

    @Override
    public ImageInformation getItem(int position) {
        return position == 0 ? null : images.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView
                : (ImageView) LayoutInflater.from(activity).inflate(R.layout.feedback_item_image, parent, false);
        if (view != convertView && layoutScaleType == null) {
            layoutScaleType = view.getScaleType();
        }
        ImageInformation image = getItem(position);
        if (image == null) {
            Glide.with(activity).clear(view);
            view.setScaleType(layoutScaleType);
            view.setImageResource(R.drawable.feedback_icon_camera);
            view.setOnClickListener(v -> {
                if (cameraCallback != null) {
                    cameraCallback.onConfirm();
                }
            });
        } else {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(new File(image.path)).into(view);
            view.setOnClickListener(v -> {
                if (foldersListener != null) {
                    foldersListener.onImageSelected(v, image, position);
                }
            });
        }
        return view;
    }
}
