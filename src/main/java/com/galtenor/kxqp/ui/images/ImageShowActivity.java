/*
 * Shows device images grouped by folder in a grid, lets the user switch folders from a sliding
 * popup, and returns the chosen image, optionally after a system crop. initViews tags the
 * clickable views with 0–4 so onClick can route them, and initData asks for storage permission or
 * creates an ImageScanner that reports back through onImagesLoaded. A picked image, from the grid
 * or from a camera result with request code 1001, either finishes with result code 1 or, when the
 * "needCrop" extra is set, starts a crop intent (1006) that writes to a cache file. Permission
 * request codes 0 (camera) and 103 (storage) are handled in onRequestPermissionsResult. Showing
 * and hiding the popup use 500 ms slide animations, with the dismissing flag blocking repeat
 * hides.
 */
package com.galtenor.kxqp.ui.images;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.images.bean.ImageFolder;
import com.galtenor.kxqp.ui.images.bean.ImageInformation;
import com.galtenor.kxqp.util.ToastUtil;

import app.image.picker.ImageManager;
import app.image.picker.ImagePicker;
import app.permission.PermissionDialogHelper;
import com.galtenor.kxqp.ui.images.adapter.ImageFolderAdapter;
import gallery.ImageGridAdapter;

import java.io.File;
import java.util.List;

public class ImageShowActivity extends FragmentActivity implements View.OnClickListener
        , ImageScanner.ImagesLoadCallback, ImageGridAdapter.ImageFoldersListener {

    public RelativeLayout rootView;
    public ImageView backButton;
    public GridView imageGrid;
    public TextView folderNameText;
    /**
     * Made visible while the folder popup is open and hidden again when it is dismissed.
     */
    public FrameLayout maskView;//蒙板
    public PopupWindow folderPopup;
    public RelativeLayout bottomBar;
    public ImagePicker imagePicker;
    public List<ImageFolder> folders;
    public ImageGridAdapter imageAdapter;
    /**
     * Static, so it is shared by every instance and outlives the activity; this class only reads
     * it.
     */
    public static int selectedFolderIndex = 0;//默认选中第一个文件夹
    public Context hostContext;
    /**
     * Set to the crop output file in cropImage and read back when the crop result (1006) arrives.
     */
    public String cameraImagePath;
    /**
     * Read from the "needCrop" intent extra; false returns the picked image directly, true sends
     * it to cropImage first.
     */
    public boolean needCrop;
    /**
     * Given to the grid adapter as its camera callback; after the explanation dialog, the runnable
     * requests CAMERA with request code 0, which onRequestPermissionsResult handles.
     */
    public final PermissionDialogHelper.PermissionDialogListener permissionCallback = new PermissionDialogHelper.PermissionDialogListener() {
        @Override
        public void onConfirm() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(ImageShowActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                }
            };
            PermissionDialogHelper.PermissionItem cameraItem = new PermissionDialogHelper.PermissionItem();
            cameraItem.title = getString(R.string.necessary_permission_to_take_pic);
            cameraItem.content = getString(R.string.camera_permission_content);
            cameraItem.name = getString(R.string.camera_permission);
            cameraItem.permissionKey = Manifest.permission.CAMERA;
            PermissionDialogHelper.showPermissionDialog(ImageShowActivity.this, runnable, cameraItem);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        setContentView(R.layout.activity_image_show);
        initViews();
        initData();
    }

    /**
     * True while the 500 ms exit animation runs, so a second hide does not restart it; reset by
     * the delayed runnable, or at once when no popup is showing.
     */
    public boolean dismissing = false;

    @Override
    public void onImageSelected(View view, ImageInformation information, int position) {
        if (!needCrop) {
            returnImageResult(information);
        } else {
            cropImage(information.path, this);
        }
        // Runs in both branches; finish() inside returnImageResult does not stop this method.
        ImageManager.getInstance().notifyImageSelected(information);
    }

    /**
     * 生成进场动画.
     *
     * @param tempHeight the step pixels for perform.
     */
    public final Animation makeEnterAnimation(Context context, int tempHeight) {
        AnimationSet animationSet = new AnimationSet(context, null);
        // Keeps the view at the animation's end position instead of snapping back.
        animationSet.setFillAfter(true);
        // Moves the view from tempHeight pixels below its place up to its place, e.g. display 1920
        // and bar 120 start it 1800 pixels lower.
        Animation mHiddenAction = new TranslateAnimation(0, 0, tempHeight, 0);
        mHiddenAction.setDuration(500);
        animationSet.addAnimation(mHiddenAction);
        return animationSet;
    }

    /**
     * make an exit animation.
     *
     * @param tempHeight the step pixels for perform.
     */
    public final Animation makeExitAnimation(Context context, int tempHeight) {
        AnimationSet animationSet = new AnimationSet(context, null);
        animationSet.setFillAfter(true);
        // The reverse of the enter slide: from its place down by tempHeight pixels.
        Animation mShowAction = new TranslateAnimation(0, 0, 0, tempHeight);
        mShowAction.setDuration(500);
        animationSet.addAnimation(mShowAction);
        return animationSet;
    }

    public void cropImage(String srcPath, Activity activity) {
        // A timestamp name gives each crop its own output file in the cache root.
        File temp = new File(ImageManager.getCacheRootPath(activity) + "/" + System.currentTimeMillis() + ".jpg");
        cameraImagePath = temp.getAbsolutePath();
        Uri tempUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            tempUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", temp);
        } else {
            tempUri = Uri.fromFile(temp);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source image goes in as data, and the cropped result is written to tempUri through
        // EXTRA_OUTPUT.
        intent.setDataAndType(ImageManager.getImageUri(new File(srcPath), activity), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); //裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400); //输出图片大小
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        // With return-data false the crop app writes the file instead of returning a bitmap in the
        // result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri); // 专入目标文件
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Grants must be in place before the crop app starts, or it cannot write to tempUri.
        grantUriPermissionsForIntent(intent, tempUri);
        try {
            // If no app handles the crop action, the exception is logged and the user is told.
            startActivityForResult(intent, 1006);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, "没有可用的图片裁剪应用", Toast.LENGTH_SHORT).show();
        }
    }


    public final void hideFolderPopup() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        // Same distance as in showFolderPopup, so the exit slide mirrors the enter slide.
        WindowManager wm = (WindowManager) hostContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayHeight = display.getHeight();
        int barHeight = measureHeight(bottomBar);
        int tempHeight = displayHeight - barHeight;

        if (folderPopup != null && folderPopup.isShowing()) {
            Animation popAnimation = makeExitAnimation(hostContext, tempHeight);
            folderPopup.getContentView().startAnimation(popAnimation);

            // Dismissal waits 500 ms, the exit animation's length, so the slide finishes first;
            // the runnable checks the fields again because state may change in the meantime.
            folderPopup.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (maskView != null) {
                        maskView.setVisibility(FrameLayout.GONE);
                    }
                    if (folderPopup != null && folderPopup.isShowing()) {
                        folderPopup.dismiss();
                    }
                    if (rootView != null) {
                        // Undoes the setClickable(true) from showFolderPopup, so root taps stop
                        // reaching onClick's hide case.
                        rootView.setClickable(false);
                    }
                    dismissing = false;
                }
            }, 500);

        } else {
            dismissing = false;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Back first closes an open popup and only finishes the activity when none is open.
     */
    public final void handleBack() {
        if (folderPopup != null && folderPopup.isShowing()) {
            hideFolderPopup();
        } else {
            finish();
        }
    }

    /**
     * UNSPECIFIED specs give the height the view wants with no limit, not its laid-out height.
     */
    public final int measureHeight(View target) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        target.measure(width, height);
        return target.getMeasuredHeight();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (null == tag) {
            return;
        }
        // Tags are the integers set in initViews: 0 back, 1 folder name opens the popup, 2–4 root,
        // bottom bar and mask close it.
        int pos = Integer.parseInt(tag.toString());
        switch (pos) {
            case 0:
                handleBack();
                break;
            case 1:
                showFolderPopup();
                break;
            case 2:
            case 3:
            case 4:
                hideFolderPopup();
                break;

            default:
                break;
        }
    }

    // 把授权赋予给相机的每一个包
    public final void grantUriPermissionsForIntent(Intent intent, Uri tempUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lists each activity that can handle the crop intent; each package gets read and
            // write access to tempUri.
            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, tempUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // Below N the grant flags travel on the intent itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public void initViews() {
        needCrop = getIntent().getBooleanExtra("needCrop", false);
        backButton = findViewById(R.id.iv_back);
        backButton.setTag(0);
        backButton.setOnClickListener(this);
        imageGrid = findViewById(R.id.gv_image_show);
        folderNameText = findViewById(R.id.tv_folder_select);
        folderNameText.setTag(1);
        folderNameText.setOnClickListener(this);
        rootView = findViewById(R.id.activity_image_show);
        rootView.setTag(2);
        rootView.setOnClickListener(this);
        bottomBar = findViewById(R.id.rl_bottom_selector);
        bottomBar.setTag(3);
        bottomBar.setOnClickListener(this);
        maskView = findViewById(R.id.fl_bg);
        maskView.setTag(4);
        maskView.setOnClickListener(this);
    }

    public void initData() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.init();
        imageAdapter = new ImageGridAdapter(this, null);
        imageAdapter.setCameraCallback(permissionCallback);

        // With storage permission the scanner is created at once, with this activity as its load
        // callback.
        if (PermissionDialogHelper.hasStoragePermission(hostContext)) {
            new ImageScanner(this, null, this);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Request code 103 is matched in onRequestPermissionsResult, which starts the
                    // scan once permission is granted.
                    ActivityCompat.requestPermissions(ImageShowActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                }
            };
            PermissionDialogHelper.PermissionItem storageItem = new PermissionDialogHelper.PermissionItem();
            storageItem.title = getString(R.string.necessary_permission_to_upload_id_card);
            storageItem.content = getString(R.string.upload_id_card_permission_content);
            storageItem.name = getString(R.string.permission_external_storage_name);
            storageItem.permissionKey = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            PermissionDialogHelper.showPermissionDialog(hostContext, runnable, storageItem);
        }
    }

    public final void showFolderPopup() {
        // A popup that is already open is left as it is.
        if (folderPopup != null && folderPopup.isShowing()) {
            return;
        }

        if (rootView != null) {
            // Lets taps on the root reach onClick (tag 2), which hides the popup.
            rootView.setClickable(true);
        }

        // Only a loaded but empty folder list stops here with a toast; a null list still goes on.
        if (folders != null && folders.size() == 0) {
            String text = getResources().getString(R.string.no_image_photos);
            if (!TextUtils.isEmpty(text)) {
                ToastUtil.showToast(hostContext, text);
            }
            return;
        }

        if (maskView != null) {
            maskView.setVisibility(FrameLayout.VISIBLE);
        }
        View popupView = LayoutInflater.from(hostContext).inflate(R.layout.window_image_folder_ly, null, false);
        ListView folderListView = popupView.findViewById(R.id.lv_image_folder);
        folderListView.setAdapter(new ImageFolderAdapter((Activity) hostContext, folders));
        int displayHeight = hostContext.getResources().getDisplayMetrics().heightPixels;
        // Divides first, so the result is truncated, e.g. 1920 gives 1280 and 1000 gives 666.
        int height = displayHeight / 3 * 2;
        folderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setOutsideTouchable(false);//是否点击弹框外空间消失
        // Not focusable, so the back key still reaches onBackPressed, which hides the popup
        // through handleBack.
        folderPopup.setFocusable(false);
        folderPopup.showAsDropDown(bottomBar);

        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the folder list shown by the adapter; the label shows the
                // folder name and its image count.
                folderNameText.setText(imagePicker.getFolders().get(position).name + " (" + imagePicker.getFolders().get(position).images.size() + ")");
                imageAdapter.setImages(folders.get(position).images);
                if (folderPopup != null && folderPopup.isShowing()) {
                    hideFolderPopup();
                }
            }
        });
        WindowManager wm = (WindowManager) hostContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayHeight1 = display.getHeight();
        int barHeight = measureHeight(bottomBar);
        int tempHeight = displayHeight1 - barHeight;
        // Slides the popup content up from tempHeight pixels below, over 500 ms.
        Animation popAnimation = makeEnterAnimation(hostContext, tempHeight);
        popAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        folderPopup.getContentView().setAnimation(popAnimation);
        popAnimation.start();
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> folders) {
        this.folders = folders;
        this.imagePicker.setFolders(folders);
        int size = 0;
        // An empty scan clears the grid, and the label shows a count of 0.
        if (folders.size() == 0) {
            imageAdapter.setImages(null);
        } else {
            imageAdapter.setImages(folders.get(selectedFolderIndex).images);
            size = folders.get(selectedFolderIndex).images.size();
        }
        folderNameText.setText(String.format(getResources().getString(R.string.user_all_images), size));
        imageAdapter.setFoldersListener(this);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera capture result: the new file is added to the media scan, then handled like a grid
        // pick.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            //扫描一个图片
            ImagePicker.scanFile(hostContext, imagePicker.getCameraFile());
            ImageInformation image = new ImageInformation();
            image.path = imagePicker.getCameraFile().getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, which fills outWidth and outHeight without loading the
            // pixels.
            options.inJustDecodeBounds = true;//只获取流里的信息,不加载Bitmap
            BitmapFactory.decodeFile(image.path, options);
            image.width = options.outWidth;
            image.height = options.outHeight;
            if (!needCrop) {//不裁剪图片
                returnImageResult(image);
            } else {
                cropImage(image.path, (Activity) hostContext);
            }
            ImageManager.getInstance().notifyImageSelected(image);

        } else if (requestCode == 1006 && resultCode == RESULT_OK) {
            ImageInformation imageInformation = new ImageInformation();
            imageInformation.path = cameraImagePath;
            imagePicker.addImage(0, imageInformation, true);
            ImageManager.getInstance().decodeFirstImage();
            finish();
        }
    }

    public final void returnImageResult(ImageInformation image) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("image", image);
        intent.putExtra("image", bundle);

        // Result code 1, not RESULT_OK, with the image in a Bundle stored under "image" inside the
        // intent.
        setResult(1, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera: if it is denied and there is no rationale to show, open app settings; if it is
        // granted, open the camera with 1001; otherwise show a toast.
        if (requestCode == 0) {
            boolean hasPermission = PermissionDialogHelper.hasCameraPermission(hostContext);
            boolean showRationale = PermissionDialogHelper.shouldShowCameraRationale(hostContext);
            if (!hasPermission && !showRationale) {
                PermissionDialogHelper.openAppSettings(hostContext);
            } else if (hasPermission) {
                ImagePicker.getInstance().openCamera(this, 1001);
            } else {
                Toast.makeText(hostContext, R.string.please_granted_camera_permission_for_normal_fun, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            boolean hasPermission = PermissionDialogHelper.hasStoragePermission(hostContext);
            boolean showRationale = PermissionDialogHelper.shouldShowStorageRationale(hostContext);
            // Storage: same three-way rule as for the camera, and a grant starts the image scan.
            if (!hasPermission && !showRationale) {
                PermissionDialogHelper.openAppSettings(hostContext);
            } else if (hasPermission) {
                new ImageScanner(this, null, this);
            } else {
                Toast.makeText(hostContext, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
