/*
 * Loads images into Android views with Glide, and skips a load when the Activity behind it is
 * finishing or destroyed. The small loaders each build one Glide request: background, blurred
 * background, bitmap, GIF, and a mix that picks GIF or bitmap by file suffix. Every
 * setImageDrawable overload ends in the ImageLoadOptions version. That version builds a bitmap
 * request from the options, can round corners and turn off the disk cache, and keys local files by
 * their modification time. It then sends the result one of three ways, depending on whether the
 * view is inside the Activity's window and whether the image goes to the background.
 */
package com.galtenor.kxqp.gs.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.app.util.resource.ResourceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.io.File;

import blur.BlurTransform;

public class GlideUtil {
    private static final String TAG = "GlideUtil";

    /**
     * Delegates with a listener whose callbacks both return false, so Glide keeps its default
     * handling and the target still sets the background.
     */
    public static void loadAsBackground(Context context, Object url,int placeholderId, View view) {
        loadAsBackground(context, url, placeholderId,view, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
    }

    public static void loadAsBitMap(Context context,Object url,int placaholderRes,ImageView imageView){
        // Any non-Activity context, such as an application context, counts as not legal here, so
        // such callers get no load at all.
        if (activityNotLegal(context)) return;
        Glide.with(context).asBitmap().load(url).placeholder(placaholderRes).into(imageView);
    }

    public static void loadAsBlurBackground(Context context, Object url, View view) {
        // Unlike the other loaders, a non-Activity context passes this check, so blurred loads run
        // from any Context; only a finishing or destroyed Activity stops them.
        if (context instanceof Activity && activityNotLegal(context)) return;
        Glide.with(context).asDrawable().load(url)
                .apply(RequestOptions.bitmapTransform(new BlurTransform(25)))
                .into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Walks up at most one step: for an attached view, getRootView gives the window's top view,
     * and the recursive call compares that with decorView. Example: a view inside the Activity's
     * layout has the decor view as its root, so it returns true. A detached view is its own root,
     * and so is a view in a dialog's window, whose root does not equal the Activity's decor view;
     * both return false.
     */
    private static boolean hasAddToDecorView(View view, View decorView){
        if (decorView==null || view==null){
            return false;
        }
        if(view==decorView){
            // the view itself is the decor view
            return true;
        }
        View viewRoot = view.getRootView();
        if(viewRoot==null){
            return false;
        }
        if (viewRoot != view){
            return hasAddToDecorView(viewRoot, decorView);
        }
        return false;
    }

    /**
     * Returns null for non-Activity contexts or a missing window, which makes hasAddToDecorView
     * return false.
     */
    private static View getDecorView(Context context){
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            return window==null?null:window.getDecorView();
        }
        return null;
    }

    public static void loadAsGif(Context context,Object url,int placeholder,ImageView imageView){
        if (activityNotLegal(context)) return;
        Glide.with(context).asGif().load(url).placeholder(placeholder).into(imageView);
    }

    public static void loadAsBackground(Context context, Object url, int placeholderId, View view, RequestListener<Drawable> listener) {
        if (activityNotLegal(context)) return;
        Glide.with(context)
                .asDrawable().load(url).listener(listener).placeholder(placeholderId)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        view.setBackground(resource);
                    }
                });
    }

    /**
     * Returns true for every context that is not an Activity, not only for dead Activities.
     */
    public static boolean activityNotLegal(Context context) {
        if (!(context instanceof Activity)) {
            return true;
        }else {
            return activityNotLegal((Activity)context);
        }
    }

    public static boolean activityNotLegal(Activity context){
        if (context == null) {
            return true;
        }
        if (context != null && (context.isFinishing() || context.isDestroyed())) {
            return true;
        }
        return false;
    }

    /**
     * Redraws the bitmap through a BitmapDrawable into a newly created bitmap, so the result has
     * its own pixel buffer. A null bitmap gives null. The context must be non-null for
     * getResources.
     */
    public static Bitmap getDeepCopyBitmap(Context context,Bitmap bitmap){
        if (bitmap != null) {
            return drawableToBitmap(new BitmapDrawable(context.getResources(),bitmap));
        }
        return null;
    }

    /**
     * Sizes the new bitmap from the drawable's intrinsic size. Example: a 48x48 drawable gives a
     * 48x48 ARGB_8888 bitmap, with bounds set to the full canvas before drawing. A drawable
     * reporting no intrinsic size (-1, as a ColorDrawable does) returns null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }

    /**
     * 加载方式不确定时利用此方法;
     */
    public static void loadAsMix(Context context,String url,int placeholder,ImageView imageView){
        // A null or empty url does nothing: no placeholder is set and nothing is loaded.
        if (!TextUtils.isEmpty(url)){
            // The check is case-sensitive and literal: "a.GIF" or "a.gif?x=1" do not end with
            // ".gif", so they load as still bitmaps.
            boolean isGif = url.endsWith(".gif");
            if (isGif){
                loadAsGif(context,url,placeholder,imageView);
            }else {
                loadAsBitMap(context,url,placeholder,imageView);
            }
        }
    }

    /**
     * Declares no methods; as a parameter it only selects the overload below, whose body never
     * reads it.
     */
    public static interface ImageLoadHint{};

    public static void setImageDrawable(Context context, String iconName, ImageView imageView) {
        setImageDrawable(context, iconName, imageView, true);
    }

    public static void setImageDrawable(Context context, String iconName, ImageView imageView, boolean cache) {
        // Uses placeholder 0, foreground image, no rounding and no callback, with the given cache
        // flag.
        setImageDrawable(context, iconName, 0, false, false, imageView, null, cache);
    }

    public static void setImageDrawable(Context context, String iconName, ImageView imageView, ImageLoadingListener callback) {
        // Goes through the seven-argument overload, which turns the cache on.
        setImageDrawable(context, iconName, 0, false, false, imageView, callback);
    }

    public static void setImageDrawable(Context context, String iconName, int placeholder, ImageView imageView, ImageLoadHint hint) {
        // Passes a listener that does nothing, and the hint is ignored.
        setImageDrawable(context, iconName, placeholder, false, false, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {}

            @Override
            public void onLoadingFailed() {}
        });
    }

    /**
     * 设置图片到 imageview
     * @param iconName 图片地址
     * @param placeholder 占位图
     * @param setAsBackground 是否设置到背景中，否则setImage
     * @param rounded 设置后的 imageview 是否圆角
     * @param cache 是否带缓存
     */
    @SuppressLint("CheckResult")
    public static void setImageDrawable(final Context context, final String iconName, final int placeholder, final boolean setAsBackground, final boolean rounded, final ImageView imageView, final ImageLoadingListener callback, final boolean cache) {
        // The load URL, error resource and deep-copy flag come from ImageLoadOptionsDefaults
        // applied to this object. The other values come from the arguments, and the copy handed to
        // onBitmapCopied is dropped.
        setImageDrawable(context, new ImageLoadOptions() {
            @Override
            public boolean needsDeepCopy() { return ImageLoadOptionsDefaults.needsDeepCopy(this); }
            @Override
            public String getLoadUrl() { return ImageLoadOptionsDefaults.getLoadUrl(this); }
            @Override
            public int getErrorResId() { return ImageLoadOptionsDefaults.getErrorResId(this); }
            @Override
            public void onBitmapCopied(Bitmap bitmap) {}
            @Override
            public String getIconName() { return iconName; }
            @Override
            public int getPlaceholderResId() { return placeholder; }
            @Override
            public boolean asBackground() { return setAsBackground; }
            @Override
            public boolean isRounded() { return rounded; }
            @Override
            public boolean cacheEnabled() { return cache; }
        }, imageView, callback);
    }


    public static void setImageDrawable(final Context context, final String iconName, final int placeholder, final boolean setAsBackground, final boolean rounded, final ImageView imageView, final ImageLoadingListener callback) {
        setImageDrawable(context, iconName, placeholder, setAsBackground, rounded, imageView, callback, true);
    }

    /**
     * getLoadUrl, cacheEnabled and isRounded are read once, while the request is built.
     * needsDeepCopy and onBitmapCopied are read on each successful result. asBackground and the
     * placeholder and error resources are read when an image is placed on the view.
     */
    public static interface ImageLoadOptions{
        public boolean needsDeepCopy();
        public boolean cacheEnabled();
        public String getLoadUrl();
        public int getErrorResId();
        public boolean isRounded();
        public void onBitmapCopied(Bitmap bitmap);
        public boolean asBackground();
        public int getPlaceholderResId();
        public String getIconName();
    }

    /**
     * 设置图片到 imageView
     * @param imageLoadOptions 加载配置
     * @param imageView to set
     * @param callback 加载回调
     */
    @SuppressLint("CheckResult")
    public static void setImageDrawable(final Context context, final ImageLoadOptions imageLoadOptions, final ImageView imageView, final ImageLoadingListener callback) {
        // A null context returns without touching the view or calling the callback.
        if (context==null){
            return;
        }
        try {
            if(context instanceof Activity){
                // Non-Activity contexts skip the liveness check and go straight on to load.
                if (activityNotLegal(context)) return;
            }
            String url = imageLoadOptions.getLoadUrl();
            // Binding the request to the application context means Glide does not tie it to the
            // Activity's lifecycle, so the check above is the only guard against a dead Activity.
            RequestBuilder<Bitmap> requestBuilder= Glide.with(context.getApplicationContext()).asBitmap().load(url);
            // DiskCacheStrategy.NONE skips the disk cache only; the memory cache is still used.
            if(!imageLoadOptions.cacheEnabled()){
                requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            RequestOptions placeholderOpts;
            if (imageLoadOptions.isRounded() && imageView != null) {
                // With CENTER_CROP, the image is cropped first so the 20-pixel corners fall on the
                // visible edges; other scale types only get the rounding. Rounding is skipped when
                // imageView is null.
                placeholderOpts = new RequestOptions().transform(ImageView.ScaleType.CENTER_CROP == imageView.getScaleType() ?
                        new MultiTransformation(new CenterCrop(), new RoundedCorners(20)) :
                        new RoundedCorners(20));
                requestBuilder = requestBuilder.apply(placeholderOpts);
            }
            // A null url makes new File throw, and the catch below turns that into the failure
            // callback and the error image.
            File file = new File(url);
            if (file.exists()){
                // Keys the cache entry on the file's modification time, so a changed local file is
                // loaded fresh; URLs that are not existing files get no signature.
                requestBuilder = requestBuilder.signature(new ObjectKey(file.lastModified()));
            }
            // Also taken when imageView is null, since hasAddToDecorView returns false for a null
            // view; the callback still fires in that case.
            if(!hasAddToDecorView(imageView,getDecorView(context))){
                // view is not in the activity's window: load into a plain target and set the result by hand
                if (imageView != null) {
                    if (imageLoadOptions.asBackground()) {
                        // A plain CustomTarget never touches the view, so the placeholder has to
                        // be set by hand before loading.
                        imageView.setBackgroundResource(imageLoadOptions.getPlaceholderResId());
                    } else {
                        imageView.setImageResource(imageLoadOptions.getPlaceholderResId());
                    }
                }
                // A plain CustomTarget is not bound to the view, so a later load into the same
                // view does not cancel this one.
                requestBuilder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            Bitmap bitmap = resource;
                            boolean needsDeepCopy = imageLoadOptions.needsDeepCopy();
                            if (needsDeepCopy) {
                                bitmap = getDeepCopyBitmap(context,resource);
                                // Hands the copy to the options before it is shown, so the same
                                // copied bitmap reaches the view and the callback.
                                imageLoadOptions.onBitmapCopied(bitmap);
                            }
                            if (imageView != null) {
                                if (imageLoadOptions.asBackground()) {//set to background;
                                    imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                                } else {//set to imageSource;
                                    imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                                }
                            }
                            if (callback != null) {
                                callback.onLoadingComplete(bitmap);
                            }
                        } catch (Exception e) {
                            // Errors from the view or the callback are only printed;
                            // onLoadingFailed is not called for them.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        try {
                            if (imageView != null) {
                                if (imageLoadOptions.asBackground()) {
                                    // Shows the error resource in the same place the image would
                                    // have gone, background or foreground.
                                    imageView.setBackgroundResource(imageLoadOptions.getErrorResId());
                                } else {
                                    imageView.setImageResource(imageLoadOptions.getErrorResId());
                                }
                            }
                            if (callback != null) {
                                callback.onLoadingFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Left empty, so the view keeps its last image when Glide clears the request.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }else{
                // Here imageView is known to be non-null, because hasAddToDecorView returned true.
                if (imageLoadOptions.asBackground()) {
                    if (imageView != null) {
                        imageView.setBackgroundResource(imageLoadOptions.getPlaceholderResId());
                    }
                    // CustomViewTarget binds the request to the view, so starting a new load into
                    // the same view clears this one.
                    requestBuilder.into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                Bitmap bitmap = resource;
                                boolean needsDeepCopy = imageLoadOptions.needsDeepCopy();
                                if (needsDeepCopy) {
                                    bitmap = getDeepCopyBitmap(context,resource);
                                    imageLoadOptions.onBitmapCopied(bitmap);
                                }
                                if (imageView != null) {
                                    imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                                }
                                if (callback != null) {
                                    callback.onLoadingComplete(bitmap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        // Nothing is reset on clear, so the background stays as it was last set.
                        @Override
                        public void onResourceCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            try {
                                if (imageView != null) {
                                    imageView.setBackgroundResource(imageLoadOptions.getErrorResId());
                                }
                                if (callback != null) {
                                    callback.onLoadingFailed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    // In the foreground case Glide sets the placeholder and error images itself,
                    // so none are set by hand.
                    requestBuilder = requestBuilder.placeholder(imageLoadOptions.getPlaceholderResId());
                    requestBuilder = requestBuilder.error(imageLoadOptions.getErrorResId());
                    // Both listener methods return false, so Glide still puts the bitmap or the
                    // error image on the view. The callback gets the original resource, not the
                    // copy.
                    requestBuilder = requestBuilder.listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            try {
                                if (callback != null) {
                                    callback.onLoadingFailed();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Returning false lets Glide go on to show the error resource set
                            // above.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                boolean needsDeepCopy = imageLoadOptions.needsDeepCopy();
                                if (needsDeepCopy) {
                                    Bitmap bitmap = getDeepCopyBitmap(context,resource);
                                    imageLoadOptions.onBitmapCopied(bitmap);
                                }
                                if (callback != null) {
                                    callback.onLoadingComplete(resource);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    // into(ImageView) also clears any earlier request on this view before
                    // starting.
                    requestBuilder.into(imageView);
                }
            }
        } catch (Exception e) {
            // Any exception while building or starting the request reports failure and shows the
            // error resource, as in the load-failure handlers.
            e.printStackTrace();
            if (callback != null) {
                callback.onLoadingFailed();
            }
            if (imageView != null) {
                if (imageLoadOptions.asBackground()) {
                    imageView.setBackgroundResource(imageLoadOptions.getErrorResId());
                } else {
                    imageView.setImageResource(imageLoadOptions.getErrorResId());
                }
            }
        }
    }

    /**
     * 图标设置到背景
     * @param iconName 图标名称
     * @param imageView to set
     */
    public static void setImageDrawableAsBackground(Context context, String iconName, ImageView imageView) {
        // Background image with placeholder 0, no rounding, no callback and the cache on.
        setImageDrawable(context, iconName, 0, true, false, imageView, null );
    }

    /**
     * 设置圆角图标带缓存
     */
    public static void setImageDrawableAsRoundBackground(Context context, String iconName, ImageView imageView) {
        // Same as the plain background variant, but with rounded corners.
        setImageDrawable(context, iconName, 0, true, true, imageView, null);
    }

    /**
     * 设置圆角应用图标 默认占位图
     */
    public static void setRoundUseAppIcon(Context context, String iconName, ImageView imageView) {
        // Rounded foreground image whose placeholder is the drawable named "default_icon"; the
        // other settings come from ImageLoadOptionsDefaults.
        setImageDrawable(context, new ImageLoadOptions() {
            @Override
            public boolean needsDeepCopy() {
                return ImageLoadOptionsDefaults.needsDeepCopy(this);
            }

            @Override
            public boolean cacheEnabled() {
                return ImageLoadOptionsDefaults.cacheEnabled(this);
            }

            @Override
            public String getLoadUrl() {
                return ImageLoadOptionsDefaults.getLoadUrl(this);
            }

            @Override
            public int getErrorResId() {
                return ImageLoadOptionsDefaults.getErrorResId(this);
            }

            @Override
            public boolean isRounded() {return true;}

            @Override
            public void onBitmapCopied(Bitmap bitmap) {}

            @Override
            public boolean asBackground() {return false;}

            @Override
            public String getIconName() {return iconName;}

            @Override
            public int getPlaceholderResId() { return ResourceUtil.getIdOfDrawable(context,"default_icon");}
        }, imageView, null);
    }

    /**
     * 设置质朴应用图标，默认占位图
     */
    public static void setUseAppIcon(Context context, String iconName, ImageView imageView) {
        // Same as setRoundUseAppIcon except that isRounded is false, so no corner transform is
        // applied.
        setImageDrawable(context, new ImageLoadOptions() {
            @Override
            public boolean needsDeepCopy() {
                return ImageLoadOptionsDefaults.needsDeepCopy(this);
            }

            @Override
            public boolean cacheEnabled() {
                return ImageLoadOptionsDefaults.cacheEnabled(this);
            }

            @Override
            public String getLoadUrl() {
                return ImageLoadOptionsDefaults.getLoadUrl(this);
            }

            @Override
            public int getErrorResId() {
                return ImageLoadOptionsDefaults.getErrorResId(this);
            }

            @Override
            public boolean isRounded() {return false;}

            @Override
            public void onBitmapCopied(Bitmap bitmap) {}

            @Override
            public boolean asBackground() {return false;}

            @Override
            public String getIconName() {return iconName;}

            @Override
            public int getPlaceholderResId() { return ResourceUtil.getIdOfDrawable(context,"default_icon");}
        }, imageView,null);
    }
}
