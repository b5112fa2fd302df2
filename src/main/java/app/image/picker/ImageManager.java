/*
 * Launches an image screen for picking or cropping, holds the caller's listener until results come
 * back, and offers static helpers that decode, scale and circle-crop bitmaps and map files to
 * media-store URIs. Callers get the shared instance and call startSelectActivity or
 * startCropActivity, which store a listener before starting the screen. notifyImageSelected or
 * decodeFirstImage later deliver results to whichever listener was stored last. decodeFirstImage
 * takes the first entry of the picker's selected list and decodes it through decodeSampledBitmap,
 * which sizes itself with calculateInSampleSize. clearCallbacks drops both listeners so the
 * singleton stops referencing them.
 */
package app.image.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.images.ImageShowActivity;
import com.galtenor.kxqp.ui.images.bean.ImageInformation;

import java.io.File;
import java.util.ArrayList;

public class ImageManager {
    /**
     * Set by startSelectActivity and cleared by clearCallbacks; each new selection call replaces
     * the previous listener.
     */
    public ImageSelectListener imageCallback;
    /**
     * Set by startCropActivity even when the context is not an Activity, so it can be replaced
     * without any screen being started.
     */
    public BitmapCallback bitmapCallback;
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    public static ImageManager instance;

    public interface ImageSelectListener {
        void onImageSelected(ImageInformation information);
    }


    public interface BitmapCallback{
        void onBitmapReady(Bitmap bitmap);

        void onError(String message);
    }

    /**
     * Does nothing when no listener is stored, for example after clearCallbacks.
     */
    public void notifyImageSelected(ImageInformation information) {
        if (imageCallback != null) {
            imageCallback.onImageSelected(information);
        }
    }

    /**
     * Prefers the external cache directory when external storage is mounted and that directory
     * exists, otherwise the internal cache; returns an empty string when neither is available.
     */
    public static String getCacheRootPath(Context context) {
        String rootPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File temp = context.getExternalCacheDir();
            if (temp != null) {
                rootPath = temp.getPath();
            } else {
                File cacheDir = context.getCacheDir();
                if (cacheDir != null) {
                    rootPath = cacheDir.getPath();
                }
            }
        } else {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                rootPath = cacheDir.getPath();
            }
        }
        new StringBuilder().append("rootPath = ").append(rootPath);
        return rootPath;
    }

    /**
     * 按cropWidth等比缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int cropWidth) {
        // A non-positive width returns the same bitmap object unchanged.
        if(cropWidth <= 0){
            return bitmap;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The scale comes from the width alone and is applied to both axes, keeping the aspect
        // ratio: an 800x600 bitmap with cropWidth 200 gives scale 0.25 and a 200x150 result.
        float scale = (float) cropWidth / bitmapWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }


    /**
     * 根据路径参数获取Bitmap
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        // A null or empty path yields null without touching the file system.
        if (TextUtils.isEmpty(imagePath)) {
            return bitmap;
        }
        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
        options.inJustDecodeBounds = true;
        // 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象
        BitmapFactory.decodeFile(imagePath, options);
        // 计算压缩比例,如inSampleSize=4时,图片宽高会压缩成原图的1/4
        options.inSampleSize = calculateInSampleSize(options, width, height);
        new StringBuilder().append("inSampleSize = ").append(options.inSampleSize);
        // 当inJustDecodeBounds设为false时,BitmapFactory.decodeFile()会将图片转为bitmap
        options.inJustDecodeBounds = false;
        // The second decode uses the computed sample size, so each side of the result is about
        // 1/inSampleSize of the source; it is null if the file cannot be decoded.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }

    /**
     * 压缩图片的比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        // 源图片的高度和宽度
        final int height1 = options.outHeight;
        final int width1 = options.outWidth;
        int inSampleSize = 1;
        // Sources already within both limits keep sample size 1.
        if (height1 > height || width1 > width) {
            // 取实际宽高的一半
            final int heightRatio = height1 / 2;
            final int widthRatio = width1 / 2;
            // 不断翻倍inSampleSize,保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            while ((heightRatio / inSampleSize) >= height && (widthRatio / inSampleSize) >= width) {
                // Example: a 4000x3000 source with a 400x400 target halves to 2000 and 1500; the
                // loop doubles to 2, then 4, and stops when 1500/4 = 375 falls below 400,
                // returning 4, so the decode is 1000x750 and stays at least as large as the
                // target.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 按裁剪尺寸生成圆形图片,borderWidth大于0时绘制描边
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap , int cropWidth, int cropHeight, int borderWidth, int borderColor){
        // Returns null for a missing or recycled source; a non-positive cropWidth skips scaling
        // and falls back to the bitmap's own width.
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        // After scaling to cropWidth the bitmap width matches cropWidth, so the clamps below
        // mainly bound cropHeight and pick the smaller side.
        bitmap = scaleBitmap(bitmap, cropWidth);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        cropWidth = cropWidth > 0 ? cropWidth : width;
        cropHeight = cropHeight > 0 ? cropHeight : height;
        cropWidth = cropWidth > width ? width : cropWidth;
        cropHeight = cropHeight > height ? height : cropHeight;
        // The square's side is the smaller of the clamped width and height, so the output square
        // always fits inside the bitmap.
        cropWidth = cropWidth > cropHeight ? cropHeight : cropWidth;
        float radius = cropWidth / 2;
        // cx, cy and the next two values bound a square of side cropWidth centred in the bitmap;
        // for a 200x300 scaled bitmap and side 200 the source rectangle is left 0, top 50, right
        // 200, bottom 250. Each half uses integer division before widening to float.
        float cx = (width-cropWidth) / 2;
        float cy = (height-cropWidth) / 2;
        float cxx = (height+cropWidth) / 2;
        float cyy = (width+cropWidth) / 2;
        float size = cropWidth;
        Bitmap output = Bitmap.createBitmap((int) size,
                (int) size,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect srcRect = new Rect((int) cx, (int) cy, (int) cyy, (int) cxx);
        Rect dstRect = new Rect(0, 0, (int) size, (int) size);
        RectF dstRectF = new RectF(dstRect);

        paint.setAntiAlias(true);
        // Clears the output to transparent so pixels outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);
        // A rounded rectangle whose radius is half its side is a full circle; its colour only
        // serves as the mask.
        canvas.drawRoundRect(dstRectF, radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn, which is why the mask must
        // be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        if(borderWidth > 0){
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            float N = size/2f;
            // A stroke is centred on its path, so a radius of (side - borderWidth)/2 keeps the
            // whole border inside the image: side 200 and border 4 gives radius 98, with the
            // stroke spanning 96 to 100.
            canvas.drawCircle(N, N, (cropWidth - borderWidth)/2f, borderPaint);
        }
        return output;
    }


    /**
     * A second null check under the class lock makes concurrent first calls share one instance.
     */
    public static ImageManager getInstance() {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }


    /**
     * Looks up the media-store row whose DATA column equals the file's absolute path and returns a
     * content URI ending in its _ID. If no row matches but the file exists, it inserts a new row
     * for that path and returns the inserted URI; otherwise it returns null. The cursor is closed
     * on both branches before returning.
     */
    public static Uri getImageUri(File file, Context context) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }



    /**
     * The callback is stored before the context check; the screen is started only from an
     * Activity, and needCrop true tells it to crop.
     */
    public void startCropActivity(Context context, BitmapCallback callback) {
        this.bitmapCallback = callback;
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(context, ImageShowActivity.class);
            intent.putExtra("needCrop",true);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.feedback_slide_left_in,0);
        }

    }

    /**
     * Same launch as startCropActivity, but it sends needCrop false and stores the selection
     * listener instead.
     */
    public void startSelectActivity(Context context, ImageSelectListener listener) {
        this.imageCallback = listener;
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(context, ImageShowActivity.class);
            intent.putExtra("needCrop",false);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.feedback_slide_left_in,0);
        }

    }

    /**
     * Only the first selected image is decoded, against a 400x400 sample target. A null or empty
     * selection calls neither callback. A null path, a null bitmap or a thrown exception each send
     * a distinct message to onError when a crop callback is set.
     */
    public void decodeFirstImage() {
        ArrayList<ImageInformation> imageInfos = ImagePicker.getInstance().getSelectedImages();
        if (imageInfos != null && imageInfos.size() > 0) {
            new StringBuilder().append("image info :  name = ").append(imageInfos.get(0).name).append(" path = ")
                    .append(imageInfos.get(0).path);
            String imagePath = imageInfos.get(0).path;
            if (imagePath != null) {
                try {
                    Bitmap bitmap = ImageManager.decodeSampledBitmap(imagePath, 400, 400);
                    if (bitmap != null && bitmapCallback != null) {
                        bitmapCallback.onBitmapReady(bitmap);
                    } else {
                        if (bitmap == null && bitmapCallback != null) {
                            bitmapCallback.onError("bitmap is null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new StringBuilder().append("exception = ").append(e.getMessage());
                    if (bitmapCallback != null) {
                        bitmapCallback.onError("has exception");
                    }
                }
            } else {
                if (bitmapCallback != null) {
                    bitmapCallback.onError("imagePath is null");
                }
            }
        }
    }

    /**
     * Call when the caller goes away so the long-lived singleton no longer holds its listeners.
     */
    public void clearCallbacks() {
        imageCallback = null;
        bitmapCallback = null;
    }
}
