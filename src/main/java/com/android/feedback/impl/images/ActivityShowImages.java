/*
 * Lets the user pick one image from the device's gallery, grouped by folder, or take a new photo,
 * and returns it to the caller. onCreate reads the header colors from the intent, styles the
 * window, binds the views and starts an ImageLoader. The loader's onImagesLoaded callback fills
 * the grid's ImageAdapter from the chosen folder. A grid tap comes back through onImageSelected
 * and ends the activity with that image as the result. The camera tile goes through the permission
 * check, the camera request and onActivityResult, with an optional crop step. The folder popup and
 * its slide animations share the folderPopup and isDismissing state, so opening and closing cannot
 * overlap.
 */
package com.android.feedback.impl.images;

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
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.feedback.R;

import java.io.File;
import java.util.List;

import imagepicker.FileUtils;
import imagepicker.FolderAdapter;
import imagepicker.ImageData;
import imagepicker.ImageFolder2;
import imagepicker.ImageManager;

public class ActivityShowImages extends FragmentActivity implements
        View.OnClickListener, ImageAdapter.OnImageClickListener,
        ImageLoader.OnImagesLoadedListener {

    public ViewGroup titleLayout;
    public ImageView backButton;
    public TextView titleText;
    public GridView imageGrid;
    public ImageAdapter imageAdapter;
    public PopupWindow folderPopup;
    public TextView folderSelectText;
    /**
     * Folder list delivered by the loader. It is null until onImagesLoaded runs. It is
     * index-aligned with the popup's list rows and with the list held by imageManager.
     */
    public List<ImageFolder2> folders;
    public ViewGroup bottomLayout;
    public FrameLayout backgroundLayout;
    public ImageManager imageManager;
    /**
     * Absolute path of the file the crop activity writes to. startCrop sets it, and it is read
     * back when request code 1006 returns.
     */
    public String cameraImagePath;

    /**
     * A value of 1, the default when the extra is absent, returns a camera photo unchanged. Any
     * other value sends the photo through startCrop first.
     */
    public int needCrop;

    public int headerBgColor;
    public boolean lightHeader;

    /**
     * Static, so the value is shared by every instance of this activity. It selects which folder
     * onImagesLoaded shows first.
     */
    public static int currentFolderIndex = 0;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * camera permission answer can be told apart.
     */
    public final int permissionRequestCode = 8569;

    /**
     * True while the folder popup's slide-out animation is running. dismissPopupWindow ignores
     * further calls until the delayed dismiss resets it.
     */
    public boolean isDismissing = false;

    /*
     * 避免连续点击
     */
    public long[] clickTimes = new long[2];

    /**
     * Must run after setContentView and after readIntentExtras, because it looks up views and
     * paints them with headerBgColor and lightHeader. The back button, folder label, bottom bar
     * and dim background all send their clicks through the debounced onClick.
     */
    public void initViews() {
        needCrop = getIntent().getIntExtra("needCrop", 1);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        titleLayout = findViewById(R.id.layout_title);
        imageGrid = findViewById(R.id.gv_image_show);
        folderSelectText = findViewById(R.id.tv_folder_select);
        folderSelectText.setOnClickListener(this);
        bottomLayout = findViewById(R.id.layout_bottom);
        bottomLayout.setOnClickListener(this);
        backgroundLayout = findViewById(R.id.fl_bg);
        backgroundLayout.setOnClickListener(this);
        titleLayout.setBackgroundColor(headerBgColor);
        bottomLayout.setBackgroundColor(headerBgColor);
        // A light header gets white text and the light back arrow; otherwise the text is black and
        // the arrow dark, so the foreground contrasts with headerBgColor.
        if (lightHeader) {
            folderSelectText.setTextColor(Color.WHITE);
            titleText.setTextColor(Color.WHITE);
            backButton.setImageResource(R.drawable.feedback_gs_back_light);
        } else {
            folderSelectText.setTextColor(Color.BLACK);
            titleText.setTextColor(Color.BLACK);
            backButton.setImageResource(R.drawable.feedback_gs_back_dark);
        }
    }

    /**
     * The adapter starts empty and is attached to the grid only once images arrive. The
     * ImageLoader is not kept in a field: the LoaderManager holds it as its callback, and results
     * come back through onImagesLoaded.
     */
    public void initData() {
        imageManager = ImageManager.getInstance();
        imageManager.init();
        imageAdapter = new ImageAdapter(this, null);
        // A null path makes the loader query every image rather than a single folder.
        new ImageLoader(this, null, this);
    }

    public final void readIntentExtras(){
        // Without extras from the caller, the header defaults to an opaque ARGB color with a light
        // foreground.
        headerBgColor = this.getIntent().getIntExtra("KEY_HEADER_BG_COLOR", 0xFF428DF7);
        lightHeader = this.getIntent().getBooleanExtra("KEY_HEADER_FORE_LIGHT",true);
    }

    @SuppressLint("NewApi")
    public void setupWindow() {
        // setTheme takes effect only before views are created, which is why onCreate calls this
        // method before setContentView.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // setSystemUiVisibility replaces the whole flag set, so each branch restates
        // LAYOUT_FULLSCREEN. A dark foreground (lightHeader false) requests dark status bar icons
        // through LIGHT_STATUS_BAR.
        if(!lightHeader){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }else{
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /*
     * Returns true when the permission is not granted yet and has to be requested.
     */
    public boolean checkPermission(String permission) {
        // Starts as true, so an exception from the permission check also leads to a permission
        // request rather than to opening the camera.
        boolean needRequest = true;
        try {
            int checkPermission = ContextCompat.checkSelfPermission(this,
                    permission);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                needRequest = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needRequest;
    }

    /**
     * onActivityResult checks request code 1001 to handle the captured photo.
     */
    public void openCamera() {
        imageManager.takePhoto(this, 1001);
    }

    /**
     * Back first closes an open folder popup, with its animation. Only a second back leaves the
     * activity.
     */
    public final void handleBackPressed() {
        if (folderPopup != null && folderPopup.isShowing()) {
            dismissPopupWindow();
            return;
        }
        finish();
    }

    /**
     * Only the back button and the folder label act here. Clicks on the bottom bar and the dim
     * background also reach this method through onClick, but they match neither id.
     */
    public final void handleClick(View v) {
        if (v.getId() == R.id.iv_back) {
            handleBackPressed();
        } else if (v.getId() == R.id.tv_folder_select) {
            showFolderPopup();
        }
    }

    @Override
    public void onImageSelected(View view, ImageData img, int position) {
        returnImageResult(img);
    }

    public void onCameraClicked(){
        requestCameraPermission();
    }

    /**
     * Runs on each loader delivery, so it can run more than once and resets the grid's adapter
     * each time. Index 0 is the aggregate all-images folder whenever the loader kept any image.
     * The label shows the folder's image count through the format string, for example 0 when
     * nothing was found.
     */
    @Override
    public void onImagesLoaded(List<ImageFolder2> folders) {
        this.folders = folders;
        imageManager.setFolders(folders);
        int count;
        if (folders.size() == 0) {
            imageAdapter.setImages(null);
            count = 0;
        } else {
            imageAdapter.setImages(folders.get(currentFolderIndex).images);
            count = folders.get(currentFolderIndex).images.size();
        }
        folderSelectText.setText(String.format(getResources().getText(R.string.feedback_user_all_images).toString(), count));
        imageAdapter.setListener(this);
        imageGrid.setAdapter(imageAdapter);
    }

    /**
     * Builds a new popup each time it opens, and the isShowing guard stops a second popup from
     * stacking over the first. The toast covers a loaded but empty list; a null list, before
     * loading finishes, skips that check.
     */
    public final void showFolderPopup() {
        if (folderPopup != null && folderPopup.isShowing()) {
            return;
        }

        if(folders!=null&&folders.size()==0){
            Toast.makeText(this,R.string.feedback_no_image_photos,Toast.LENGTH_SHORT).show();
            return;
        }

        if (backgroundLayout != null) {
            backgroundLayout.setVisibility(View.VISIBLE);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.feedback_pop_image_folder, null, false);
        ListView folderListView = view.findViewById(R.id.lv_image_folder);
        FolderAdapter adapter = new FolderAdapter(this, folders);
        folderListView.setAdapter(adapter);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        // The height is two thirds of the screen, with the division done first: 2000 px gives 666
        // * 2 = 1332 px. The focusable true passed to the constructor is then overridden by
        // setFocusable(false).
        folderPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (height /3) *2,true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setOutsideTouchable(false);
        folderPopup.setFocusable(false);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.showAsDropDown(bottomLayout);
        folderListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        // The label reads from imageManager's list, while the grid reads from
                        // this.folders. Both are the same list handed over in onImagesLoaded, so
                        // pos indexes the same folder, giving a label such as "Camera (12)".
                        String folderName = imageManager.getFolders().get(pos).name + " (" + imageManager.getFolders().get(pos).images.size() + ")";
                        folderSelectText.setText(folderName);
                        imageAdapter.setImages(folders.get(pos).images);
                        if (null != folderPopup && folderPopup.isShowing()) {
                            dismissPopupWindow();
                        }
                    }
                });

        // Start offset for the slide-in is the display height minus the bottom bar's measured
        // height, for example 1920 - 144 = 1776 px. The list therefore rises from below into
        // place.
        int tempHeight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight() - measureHeight(bottomLayout);
        Animation animation = createSlideInAnimation(this, tempHeight);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        folderPopup.getContentView().setAnimation(animation);
        animation.start();
    }

    /**
     * Translates the view vertically from tempHeight to 0 over 500 ms. setFillAfter on the set
     * keeps the final position after the animation ends.
     */
    public final Animation createSlideInAnimation(Context context, int tempHeight) {
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);
        Animation animation = new TranslateAnimation(0,0,tempHeight,0);
        animation.setDuration(500);
        set.addAnimation(animation);
        return set;
    }

    /**
     * Mirror of createSlideInAnimation, moving from 0 to tempHeight. Its 500 ms duration matches
     * the delay dismissPopupWindow waits before dismissing.
     */
    public final Animation createSlideOutAnimation(Context context, int tempHeight) {
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);
        Animation animation = new TranslateAnimation(0,0,0,tempHeight);
        animation.setDuration(500);
        set.addAnimation(animation);
        return set;
    }

    /**
     * Asks the system crop activity for a square 400 x 400 JPEG of the given file. The output path
     * is built here from the current time and stored in cameraImagePath. With return-data false,
     * the result arrives as a file written to EXTRA_OUTPUT rather than inside the returned intent.
     * Request code 1006 routes the answer to onActivityResult.
     */
    public void startCrop(String path, Activity activity) {
        File file = new File(FileUtils.getCameraDir(activity) + "/" + System.currentTimeMillis() + ".jpg");
        cameraImagePath = file.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri = FileUtils.getUri(new File(path), activity);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, 1006);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the photo file is registered with the gallery, then its size is read into
        // the ImageData before the image is returned or cropped.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ImageManager.addToGallery(this, imageManager.getCameraFile());

            ImageData img = new ImageData();
            img.path = imageManager.getCameraFile().getAbsolutePath();

            //get the width and height of a Picture
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, so
            // reading a large photo costs no bitmap memory.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(img.path, opt);
            img.width = opt.outWidth;
            img.height = opt.outHeight;
            if( needCrop == 1 ){
                returnImageResult(img);
            }else{
                startCrop(img.path,this);
            }
        } else if ( requestCode == 1006 && resultCode == RESULT_OK) {
            ImageData img = new ImageData();
            img.path = cameraImagePath;
            imageManager.addImage(0,img,true);
            FileUtils.getImageManager().clearSelection();
            finish();
        }
    }

    /**
     * If the permission is missing, the answer arrives asynchronously in
     * onRequestPermissionsResult, which opens the camera on grant. Otherwise the camera opens
     * right away.
     */
    public void requestCameraPermission() {
        boolean needRequest = checkPermission(Manifest.permission.CAMERA);
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        try {
            if (needRequest) {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            } else {
                openCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ImageData is nested in a Bundle under "image", and that Bundle is stored under "image"
     * in the intent, so callers read both keys. Result code 1 equals Activity.RESULT_FIRST_USER,
     * not RESULT_OK.
     */
    public final void returnImageResult(ImageData img) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("image", img);
        intent.putExtra("image", bundle);
        setResult(1,intent);
        finish();
    }

    /**
     * Every exit passes through here, whether back, an image chosen or a crop done, so each one
     * plays the same slide transition. The transition call must follow super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.feedback_slide_left_in, R.anim.feedback_slide_right_out);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Shifts the two-slot history left and records this click last. Clicks at 1000 ms and 1200
        // ms differ by 200, which is under 300, so the second click shows a toast and is dropped.
        // A dropped click is still recorded, so a third click at 1400 ms is dropped too. The very
        // first click compares against 0 and passes.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            Toast.makeText(view.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        handleClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the extras are read before the window and views use them, and
        // setContentView comes before initViews' lookups.
        readIntentExtras();
        setupWindow();
        setContentView(R.layout.feedback_activity_show_image);
        initViews();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array occurs when the request was interrupted, and it is treated
        // like a denial.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, R.string.feedback_cannot_open_camera_without_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Plays the slide-out, then after 500 ms (the animation's length) hides the dim background and
     * dismisses the popup. isDismissing blocks repeated calls, such as an item tap followed
     * quickly by back, from starting a second animation.
     */
    public final void dismissPopupWindow(){
        if(isDismissing){
            return;
        }
        isDismissing = true;
        int tempHeight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight() - measureHeight(bottomLayout);
        if(folderPopup != null && folderPopup.isShowing()) {
            Animation animation = createSlideOutAnimation(this, tempHeight);
            folderPopup.getContentView().startAnimation(animation);
            // The delayed task rechecks the popup, since it may have been dismissed in the
            // meantime. It always clears isDismissing so later closes work.
            folderPopup.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (backgroundLayout != null) {
                        backgroundLayout.setVisibility(View.GONE);
                    }
                    if (null != folderPopup && folderPopup.isShowing()) {
                        folderPopup.dismiss();
                    }
                    isDismissing = false;
                }
            }, 500);
        }else{
            // With nothing to animate, the flag is released at once.
            isDismissing = false;
        }
    }

    /**
     * Measures with UNSPECIFIED specs, so the result is the view's wanted height regardless of its
     * parent, and it works even before layout. It also overwrites the view's measured size until
     * the next layout pass.
     */
    public final int measureHeight(View view){
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
