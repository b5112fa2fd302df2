/*
 * Sends content to WeChat through the Tencent OpenSDK. shareWebpage wraps a URL in a webpage
 * object, scales the optional thumbnail to 150x150 and hands off to shareMedia, which builds and
 * sends the request. Each call creates and registers a fresh IWXAPI, and the boolean result is
 * what sendReq returns.
 */
package share.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import util.BitmapCompressor;

public class WeChatShare {

    public static boolean shareMedia(Context context, WXMediaMessage.IMediaObject mediaObject,
                                     String title, Bitmap thumb, String desc, int shareTo){

        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        // A null title, description or thumb leaves that message field unset rather than assigning
        // null or compressing.
        if (title != null) msg.title = title;
        if (desc != null) msg.description = desc;
        if (thumb != null) msg.thumbData = BitmapCompressor.compress(thumb, 32768,true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string that tags this
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis());;
        req.message = msg;
        req.scene = shareTo; // WXSceneSession  or   WXSceneTimeline

        return mIWXAPI.sendReq(req);
    }

    public static boolean shareWebpage(Context context, String url,
                                       String title, Bitmap thumb, String desc, int shareTo){

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        // Scales with filtering to exactly 150x150 regardless of aspect ratio; a null thumb stays
        // null, so shareMedia skips thumbData.
        Bitmap bmp = thumb != null ? Bitmap.createScaledBitmap(thumb, 150, 150, true) : null;

        return shareMedia(context, webpageObject, title, bmp, desc, shareTo);
    }
}
