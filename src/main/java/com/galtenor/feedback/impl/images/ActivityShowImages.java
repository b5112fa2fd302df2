/*
 * Shows a grid of device images grouped by folder, lets the user switch folders from a popup, and
 * returns or crops the chosen image. onCreate reads the header colours from the Intent and uses
 * them to style the system bars and views. It then creates an ImageScanner with itself as the
 * ScanCallback, and onImagesLoaded fills the grid from folder currentFolderIndex. Tapping an
 * image, or a camera capture (request 1001), either finishes with the ImageItem or launches a crop
 * Intent (request 1006). The folder popup slides in and out over 500 ms, and isDismissing blocks a
 * second dismissal while one is running.
 */
package com.galtenor.feedback.impl.images;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.feedback.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityShowImages extends FragmentActivity implements View.OnClickListener, ImageGridAdapter.ImageSelectListener, ImageScanner.ScanCallback {

    private ImageView backButton;
    private TextView titleText;
    private GridView imageGrid;
    private TextView folderSelectText;
    private FrameLayout maskLayout;
    private ViewGroup bottomLayout;
    private ViewGroup titleLayout;
    private PopupWindow folderPopup;

    private ImageManager imageManager;
    private ImageGridAdapter imageAdapter;
    private int needCrop;
    /**
     * Static, so every instance shares one index; this class only reads it, when the scan result
     * arrives.
     */
    public static int currentFolderIndex = 0;
    /**
     * Set by startCrop and read back when the crop result with request code 1006 arrives.
     */
    private String cameraImagePath;

    private int headerBgColor;
    private boolean headerForeLight;//默认true 白色前景

    private List<ImageFolder> folders;
    private boolean isDismissing = false;

    /**
     * Times in milliseconds of the previous and the latest click, which onClick compares to drop
     * taps under 300 ms apart.
     */
    private long clickTimes[] = new long[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run first, because setupSystemBars and initViews both branch on
        // headerForeLight and use headerBgColor.
        readIntentStyle();
        setupSystemBars();
        setContentView(R.layout.feedback_activity_show_image);
        initViews();
        initManagers();
    }

    private void readIntentStyle() {
        // Falls back to 0xff428df7 when the caller passes no colour extra.
        headerBgColor = getIntent().getIntExtra("KEY_HEADER_BG_COLOR", 0xff428df7);
        headerForeLight = getIntent().getBooleanExtra("KEY_HEADER_FORE_LIGHT", true);
    }

    protected void initViews() {
        // Defaults to 1: both onImageClick and onActivityResult return the image directly when
        // needCrop is 1 and start a crop for any other value.
        needCrop = getIntent().getIntExtra("needCrop", 1);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleLayout = (ViewGroup) findViewById(R.id.layout_title);

        imageGrid = (GridView) findViewById(R.id.gv_image_show);

        folderSelectText = (TextView) findViewById(R.id.tv_folder_select);
        folderSelectText.setOnClickListener(this);

        bottomLayout = (ViewGroup) findViewById(R.id.layout_bottom);
        bottomLayout.setOnClickListener(this);

        maskLayout = (FrameLayout) findViewById(R.id.fl_bg);
        maskLayout.setOnClickListener(this);

        //背景色
        titleLayout.setBackgroundColor(headerBgColor);
        bottomLayout.setBackgroundColor(headerBgColor);

        if (headerForeLight) {//浅色前景
            folderSelectText.setTextColor(0xffffffff);
            titleText.setTextColor(0xffffffff);
            backButton.setImageResource(R.drawable.feedback_gs_back_light);
        } else {//深色前景
            folderSelectText.setTextColor(0xff000000);
            titleText.setTextColor(0xff000000);
            backButton.setImageResource(R.drawable.feedback_gs_back_dark);
        }
    }

    protected void initManagers() {
        imageManager = ImageManager.getInstance();
        imageManager.init();
        // The adapter starts with no images; onImagesLoaded supplies them and attaches the adapter
        // to the grid.
        imageAdapter = new ImageGridAdapter(this, null);

        // The scanner reference is not stored; results arrive through this activity's
        // onImagesLoaded.
        new ImageScanner(this, null, this);
    }

    private void showFolderPopup() {
        if (folderPopup != null && folderPopup.isShowing()) return;
        // Only a non-null empty list shows the no-photos toast and returns; while folders is still
        // null, the popup is built anyway.
        if (folders != null && folders.size() == 0) {
            Toast.makeText(this, R.string.feedback_no_image_photos, Toast.LENGTH_SHORT).show();
            return;
        }
        if (maskLayout != null) {
            // The mask stays visible until the delayed step in dismissFolderPopup hides it.
            maskLayout.setVisibility(View.VISIBLE);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.feedback_pop_image_folder, null, false);
        ListView folderList = (ListView) view.findViewById(R.id.lv_image_folder);
        folderList.setAdapter(new FolderAdapter(ActivityShowImages.this, folders));
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The height is two thirds of the screen, and the integer division runs first: 1920 gives
        // 640 * 2 = 1280, while 2000 gives 666 * 2 = 1332.
        folderPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 3 * 2, true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setOutsideTouchable(false);
        folderPopup.setFocusable(false);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.showAsDropDown(bottomLayout);

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label shows the folder name and its image count, such as "Camera (42)". It
                // reads imageManager's folder list while the grid uses the local folders list;
                // onImagesLoaded set both from the same scan result.
                String str = ((ImageFolder) imageManager.getFolders().get(position)).name + " (" +
                        ((ImageFolder) imageManager.getFolders().get(position)).images.size() + ")";
                folderSelectText.setText(str);
                imageAdapter.setImages(folders.get(position).images);
                if (folderPopup != null && folderPopup.isShowing()) {
                    dismissFolderPopup();
                }
            }
        });
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int viewHeight = measureViewHeight(bottomLayout);
        // The slide distance is the display height minus the folder bar's natural height, e.g.
        // 1920 - 144 = 1776 px.
        int tempHeight = height - viewHeight;
        //展开window
        Log.d("ActivityShowImages", "tempHeight = " + tempHeight);
        Animation animation = createShowAnimation(ActivityShowImages.this, tempHeight);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("ActivityShowImages", "inAnimation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("ActivityShowImages", "inAnimation end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The animation starts 1776 px below the final place and moves up to it; setAnimation plus
        // start() runs it on the next draw.
        folderPopup.getContentView().setAnimation(animation);
        animation.start();
    }

    private void dismissFolderPopup() {
        // This guard stops re-entry: a back press and an item click during one 500 ms hide would
        // otherwise schedule two delayed dismissals.
        if (isDismissing) return;
        isDismissing = true;
        //关闭window
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int viewHeight = measureViewHeight(bottomLayout);
        int tempHeight = height - viewHeight;
        Log.d("ActivityShowImages", "dismissPopupWindow tempHeight = " + tempHeight);
        if (folderPopup != null && folderPopup.isShowing()) {
            // The content slides down by tempHeight, and setFillAfter keeps it there until the
            // popup is dismissed.
            Animation animation = createHideAnimation(ActivityShowImages.this, tempHeight);
            Log.d("ActivityShowImages", "outAnimation Start");
            folderPopup.getContentView().startAnimation(animation);
            // The 500 ms delay matches the animation duration, so the mask and popup go away only
            // after the slide ends, and the flag is cleared in the same step.
            folderPopup.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ActivityShowImages", "onAnimationEnd");
                    if (maskLayout != null) {
                        maskLayout.setVisibility(View.GONE);
                    }
                    if (folderPopup != null && folderPopup.isShowing()) {
                        folderPopup.dismiss();
                    }
                    isDismissing = false;
                }
            }, 500);
        } else {
            Log.d("ActivityShowImages", "mPopupWindow is null nor mPopupWindow is not showing");
            // Nothing is showing, so the flag is cleared at once and a later call can proceed.
            isDismissing = false;
        }
    }

    private int measureViewHeight(View view) {
        // UNSPECIFIED specs measure the view's natural height whatever its parent allows.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private Animation createShowAnimation(Context context, int viewHeight) {
        AnimationSet animationSet = new AnimationSet(context, null);
        // Fill-after keeps the view at its end position once the translation finishes.
        animationSet.setFillAfter(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, viewHeight, 0);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    private Animation createHideAnimation(Context context, int viewHeight) {
        AnimationSet animationSet = new AnimationSet(context, null);
        animationSet.setFillAfter(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, viewHeight);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        // The list is kept locally for the popup adapter and in imageManager for the item-click
        // label.
        folders = imageFolders;
        imageManager.setFolders(imageFolders);
        int num = 0;
        // With no folders, the grid gets no images and the label count stays 0.
        if (imageFolders.size() == 0) {
            imageAdapter.setImages((ArrayList<ImageItem>) null);
        } else {
            imageAdapter.setImages(imageFolders.get(currentFolderIndex).images);
            num = imageFolders.get(currentFolderIndex).images.size();
        }
        // The string resource is used as a format that takes one int, the image count of the shown
        // folder.
        String str = String.format(getResources().getText(R.string.feedback_user_all_images).toString(), num);
        folderSelectText.setText(str);
        // The listener and adapter are attached only once data arrives, so the grid has no items
        // before the scan finishes.
        imageAdapter.setImageSelectListener(this);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void onImageClick(View view, ImageItem image, int position) {
        if (needCrop == 1) {
            returnImageResult(image);
        } else {
            startCrop(image.path, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code given to takePhoto in launchImagePicker, and 1006 is the crop
        // request from startCrop.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ImageManager.scanFile(this, imageManager.getCameraFile());
            ImageItem image = new ImageItem();
            image.path = imageManager.getCameraFile().getAbsolutePath();

            //只读取图片尺寸，不解码像素
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.path, options);
            // Only the bounds are read; if the file cannot be decoded, BitmapFactory leaves
            // outWidth and outHeight at -1.
            image.width = options.outWidth;
            image.height = options.outHeight;

            if (needCrop == 1) {
                returnImageResult(image);
            } else {
                startCrop(image.path, this);
            }
        } else if (requestCode == 1006 && resultCode == RESULT_OK) {
            ImageItem image = new ImageItem();
            // The cropped file at the path saved in startCrop is added to imageManager at index 0,
            // ImageUtils is notified, and the activity closes without calling setResult.
            image.path = cameraImagePath;
            imageManager.addImage(0, image, true);
            ImageUtils.getInstance().notifyImageSelected();
            finish();
        }
    }

    private void returnImageResult(ImageItem imageItem) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("image", imageItem);
        result.putExtra("image", bundle);
        // The result code is the literal 1 (RESULT_OK is -1). The ImageItem sits in a nested
        // Bundle, so a caller reads getBundleExtra("image") and then getSerializable("image").
        setResult(1, result);
        finish();
    }

    public void startCrop(String url, Activity activity) {

        // Each crop writes to a new file in the crop directory, named from
        // System.currentTimeMillis().
        File outputFile = new File(ImageUtils.getCropDir(activity) + "/" + System.currentTimeMillis() + ".jpg");
        cameraImagePath = outputFile.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source Uri comes from ImageUtils.getUriForFile, while the output extra below uses
        // Uri.fromFile on the target file.
        intent.setDataAndType(ImageUtils.getUriForFile(new File(url), activity), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//裁剪框的比例，1：1
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);//输出的宽度
        intent.putExtra("outputY", 400);//设置输出的尺寸
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);  //是否返回数据
        //去除默认的人脸识别，使用用setOutput()指定输出文件
        intent.putExtra("output", Uri.fromFile(outputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The result comes back to onActivityResult with request code 1006, where cameraImagePath
        // is read.
        activity.startActivityForResult(intent, 1006);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Back closes the folder popup first when it is open, so a second back press is needed to
     * finish.
     */
    private void handleBackPress() {
        if (folderPopup != null && folderPopup.isShowing()) {
            dismissFolderPopup();
        } else {
            finish();
        }
    }

    @SuppressLint("NewApi")
    public void setupSystemBars() {
        // setTheme takes effect only before setContentView, which is why onCreate calls this
        // method before inflating the layout.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        // From Lollipop on, the layout extends under a transparent status bar; on API 19 and 20,
        // the translucent status flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = Color.TRANSPARENT;
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        // Each branch replaces the visibility flags set above rather than adding to them, so
        // LAYOUT_STABLE is dropped. The dark branch combines the light-status-bar flag (0x2000)
        // with layout-fullscreen (0x400).
        if (!headerForeLight) {//深色前景
            getWindow().getDecorView().setSystemUiVisibility(0x00002000 | 0x00000400);//view.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR  使前景变成深色
        } else {//浅色前景
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // The previous time is shifted down before recording now. For example, clicks at 1000 and
        // 1200 ms differ by 200 < 300, so the second is dropped but still becomes the new
        // reference. The first click compares against 0 and always passes.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {//防抖
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        handleClick(v);
    }

    private void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            handleBackPress();
        } else if (id == R.id.tv_folder_select) {
            showFolderPopup();
        }
    }

    @Override
    public void finish() {
        // Every finish path, including returnImageResult and the crop result, plays the slide-out
        // transition.
        super.finish();
        overridePendingTransition(R.anim.feedback_slide_left_in, R.anim.feedback_slide_right_out);
    }

    public void openCamera() {
        // The camera either starts at once or waits for onRequestPermissionsResult.
        checkCameraPermission();
    }

    protected void launchImagePicker() {
        // Request code 1001 is the one matched in onActivityResult, which then reads the captured
        // file's size.
        imageManager.takePhoto(this, 1001);
    }


    public void checkCameraPermission() {
        // 申请所需权限
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // isPermissionDenied returns true when the check throws, so a failed check leads to a
        // permission request rather than the camera.
        boolean isDenied_1 = isPermissionDenied(Manifest.permission.CAMERA);
        try {
            if (isDenied_1) {
                // 8569 is the request code that onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, permissions, 8569);
            } else {//具备权限
                launchImagePicker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPermissionDenied(String permission) {
        boolean isDenied = true;
        try {
            isDenied = ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDenied;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 8569) {
            // An empty grantResults array, as after an interrupted request, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchImagePicker();
            } else {//permission denied
                Toast.makeText(this, R.string.feedback_cannot_open_camera_without_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
