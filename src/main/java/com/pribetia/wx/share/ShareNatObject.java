/*
 * Sends share and mini-program requests to the WeChat client through one IWXAPI built from the app
 * id held by BztWxShare. getInstance must run first, because it stores the first Context and the
 * api in static fields that every other method reads. Each public share or open method first
 * checks that WeChat is installed and shows a toast otherwise. A share then builds a
 * WXMediaMessage with a media object and a PNG thumbnail produced by bmpToByteArray, tags the
 * request with buildTransaction, maps the scene constant onto chat or timeline and calls sendReq.
 * The image paths recycle the bitmaps they are handed, and the threaded sharePicture does so only
 * when asked.
 */
package com.pribetia.wx.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.Toast;

import com.pribetia.wx.BztWxShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareNatObject {
  /* 调用WXAPIFactory#createWXAPI工厂方法得到的实例代表应用自身与微信终端通信的唯一接口，提供微信客户端交互的接口。 */
    private static IWXAPI api;
    /**
     * Holds the Context from the first getInstance call; later calls with another Context do not
     * replace it, and it is used for toasts and for decoding icon resources.
     */
    private static Context mcontext;
    //特指分享功能使用，请单独请求创建
    public  static ShareNatObject mInstance;
    /**
     * 打开微信Openapi中已有的类型，
     */
    public static final int TEXT_SHARE = 0;
    /**
     * These type values double as indexes into shareWays in onShareNormal, so a type must be 0, 1
     * or 2.
     */
    public static final int IMG_SHARE = 1;
    public static final int WEB_SHARE = 2;

    /**
     * 指定分享方式(点击标记)，SCENE_TIMELINE-分享至【朋友圈】，SCENE_SESSION-分享至【朋友】
     */
    public static final int SCENE_TIMELINE = 1;
    /**
     * Scene handling only tests for SCENE_SESSION, so any other int, not just SCENE_TIMELINE, is
     * sent to the timeline; for example 5 goes to the timeline.
     */
    public static final int SCENE_SESSION = 0;

    /**
     * 420 × 0.8 = 336, the cover shape used for the mini-program thumbnail in onShareMiniProgram.
     */
    private static final int THUMB_SIZE_W = 420; //缩略图宽度 采用1：0.8的比例
    private static final int THUMB_SIZE_H = 336; //缩略图高度


    /**
     * The app id is read from BztWxShare only here, once, so it must be set before the first call;
     * unlike the login helper, no registerApp call is made.
     */
    public static ShareNatObject getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ShareNatObject();
            mcontext = context;
            api = WXAPIFactory.createWXAPI(context, BztWxShare.getInstance().getWxAppId(), false);
        }
        return mInstance;
    }
    /**
     * Shares an in-memory bitmap as an image; the input is recycled once the 200×200 thumbnail has
     * been scaled from it, so the caller must not draw it afterwards.
     */
    public void sharePicture(int scene,Bitmap bitmap) {
        // 判断用户是否安装了微信客户端，推荐在发起微信功能前都进行是否安装微信客户端的判断
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mcontext, "请安装微信App", Toast.LENGTH_LONG).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        //设置缩略图
        msg.mediaObject = imgObj;
        // The thumbnail must be scaled before the recycle on the next line, because a recycled
        // bitmap has no pixels left to read.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        bitmap.recycle();
        // Passing true makes bmpToByteArray also recycle the 200×200 copy after writing its PNG
        // bytes.
        msg.thumbData = bmpToByteArray(thumbBitmap, true);
        req.message = msg;

        // 构造一个唯一标识
        req.transaction = buildTransaction("img");
        //分享到朋友或朋友圈
        req.scene = scene == SCENE_SESSION ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        api.sendReq(req);

    }

    /**
     * Shares an image file by path: WeChat is given the path, and the file is decoded here only to
     * build the thumbnail, so imagePath must point to a decodable image.
     */
    public void sharePicture(int scene,String imagePath) {
        // 判断用户是否安装了微信客户端，推荐在发起微信功能前都进行是否安装微信客户端的判断
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mcontext, "请安装微信App", Toast.LENGTH_LONG).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        bitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBitmap, true);
        req.message = msg;

        // 构造一个唯一标识
        req.transaction = buildTransaction("img");
        //分享到朋友或朋友圈
        req.scene = scene == SCENE_SESSION ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        api.sendReq(req);
    }


    /**
     * Shrinks the bitmap to an 80×80 copy on a worker thread and then shares that copy; the
     * original is recycled only when isNeedRecycle is true.
     */
    public void sharePicture(int scene,Bitmap bitmap,boolean isNeedRecycle) {
        // 判断用户是否安装了微信客户端，推荐在发起微信功能前都进行是否安装微信客户端的判断
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mcontext, "请安装微信App", Toast.LENGTH_LONG).show();
            return;
        }
        // A one-slot array carries the result out of the Runnable, because a captured local must
        // be effectively final and cannot be assigned inside it.
        final Bitmap[] bitmaps = {null};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                bitmaps[0] = createBitmapThumbnail(bitmap, isNeedRecycle);
            }
        });
        thread.start();
        // 等待缩略图生成完成
        try {
            // join blocks the calling thread until the thumbnail exists, and it also makes the
            // worker's write to bitmaps[0] visible here.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and drops the share without sending anything.
            Thread.currentThread().interrupt();
            return;
        }
        //调用api接口，发送数据到微信
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject(bitmaps[0]);
        WXMediaMessage msg = new WXMediaMessage();
        //设置缩略图
        msg.mediaObject = imgObj;
        // Example: the 80×80 copy is scaled up to 200×200 for thumbData, and then the 80×80 copy
        // itself is recycled.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmaps[0], 200, 200, true);
        bitmaps[0].recycle();
        msg.thumbData = bmpToByteArray(thumbBitmap, true);
        req.message = msg;

        // 构造一个唯一标识
        req.transaction = buildTransaction("img");
        //分享到朋友或朋友圈
        req.scene = scene == SCENE_SESSION ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        api.sendReq(req);


    }

    /**
     * Scales each axis on its own to exactly 80×80, so the aspect ratio is not kept: a 400×300
     * input gets factors 0.2 and about 0.267.
     */
    public   Bitmap createBitmapThumbnail(Bitmap bitMap,boolean recycle) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        // 设置想要的大小
        int newWidth = 80;
        int newHeight = 80;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
        // When recycle is false, the caller still owns the source bitmap and must free it.
        if (recycle) {
            bitMap.recycle();
        }
        return newBitMap;
    }


    /**
     * Shares text, an image or a link depending on type; the image and the link thumbnail come
     * from the drawable resource id icon.
     */
    public void onShareNormal(String title,String text,String des,String url,int icon,int scene,int type){

        // 判断用户是否安装了微信客户端，推荐在发起微信功能前都进行是否安装微信客户端的判断
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mcontext, "请安装微信App", Toast.LENGTH_LONG).show();
            return;
        }

        // Indexed by type to prefix the transaction id; for example WEB_SHARE (2) gives "webpage"
        // followed by the current millisecond count.
        String[] shareWays = {"android.text", "img", "webpage"};
        Bitmap bitmap = BitmapFactory.decodeResource(mcontext.getResources(), icon);
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // For any other type value, shareWays[type] below throws ArrayIndexOutOfBoundsException
        // before anything is sent.
        switch (type) {
            case TEXT_SHARE://分享文本
                //初始化一个WXTextObject对象
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;

                //用WXTextObject对象初始化一个WXMediaMessage对象
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.title = title;
                wxMediaMessage.description = des;
                req.message = wxMediaMessage;
                wxMediaMessage.mediaObject = textObj;
                break;
            case IMG_SHARE://分享图片
                //初始化WXImageObject和WXMediaMessage对象
                WXImageObject imgObj = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                bitmap.recycle();
                msg.thumbData = bmpToByteArray(thumbBitmap, true);
                req.message = msg;

                break;
            case WEB_SHARE://分享链接

                //初始化一个WXWebpageObject对象
                WXWebpageObject webObj = new WXWebpageObject();
                webObj.webpageUrl = url;
                //用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage wxMediaMessage1 = new WXMediaMessage(webObj);
                wxMediaMessage1.title = title;
                wxMediaMessage1.description = des;
                //加载缩略图资源
                Bitmap mbitmap = BitmapFactory.decodeResource(mcontext.getResources(), icon);
                if (mbitmap != null) {
                    wxMediaMessage1.thumbData = bmpToByteArray(mbitmap, true);
                    mbitmap.recycle();
                }

                req.message = wxMediaMessage1;

                break;
        }

        // 构造一个唯一标识
        req.transaction = buildTransaction(shareWays[type]);
        //分享到朋友或朋友圈
        req.scene = scene == SCENE_SESSION ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        api.sendReq(req);
    }

    /**
     * Same flow as the icon overload, but the bitmap is passed in directly: IMG_SHARE and a
     * non-null WEB_SHARE bitmap end up recycled, while TEXT_SHARE leaves it untouched.
     */
    public void onShareNormal(String title, String text, String des, String url, Bitmap bitmap, int scene, int type) {

        // 判断用户是否安装了微信客户端，推荐在发起微信功能前都进行是否安装微信客户端的判断
        if (!api.isWXAppInstalled()) {

            Toast.makeText(mcontext, "请安装微信App", Toast.LENGTH_LONG).show();
            return;
        }

        String[] shareWays = {"android.text", "img", "webpage"};

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        switch (type) {
            case TEXT_SHARE://分享文本
                //初始化一个WXTextObject对象
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;

                //用WXTextObject对象初始化一个WXMediaMessage对象
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.title = title;
                wxMediaMessage.description = des;
                req.message = wxMediaMessage;
                wxMediaMessage.mediaObject = textObj;
                break;
            case IMG_SHARE://分享图片
                //初始化WXImageObject和WXMediaMessage对象
                WXImageObject imgObj = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                bitmap.recycle();
                msg.thumbData = bmpToByteArray(thumbBitmap, true);
                req.message = msg;
                break;
            case WEB_SHARE://分享链接
                //初始化一个WXWebpageObject对象
                WXWebpageObject webObj = new WXWebpageObject();
                webObj.webpageUrl = url;

                //用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage wxMediaMessage1 = new WXMediaMessage(webObj);
                wxMediaMessage1.title = title;
                wxMediaMessage1.description = des;
                // A null bitmap only works for link shares, which then go out without a thumbnail,
                // because IMG_SHARE uses the bitmap unconditionally.
                if (bitmap != null) {
                    wxMediaMessage1.thumbData = bmpToByteArray(bitmap, true);
                    bitmap.recycle();
                }

                req.message = wxMediaMessage1;
                break;
        }

        // 构造一个唯一标识
        req.transaction = buildTransaction(shareWays[type]);
        //分享到朋友或朋友圈
        req.scene = scene == SCENE_SESSION ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        api.sendReq(req);
    }

    /**
     * Shares a mini-program card to a chat: webpageUrl is the fallback link, the applet id comes
     * from BztWxShare, and the cover is bitmap, or the icon resource when bitmap is null.
     */
    public void onShareMiniProgram(String webpageUrl, String path, String title, String description, int icon, Bitmap bitmap) {
        // The labelled block lets the not-installed case skip the rest of the try through break
        // share; any exception inside is printed and swallowed, so callers get no failure signal.
        share:
        try {
            // 判断用户是否安装了微信客户端，推荐在发起微信功能前都进行是否安装微信客户端的判断
            if (!api.isWXAppInstalled()) {
                Toast.makeText(mcontext, "请安装微信App", Toast.LENGTH_LONG).show();
                break share;
            }
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            //兼容低版本的网页链接
            miniProgram.webpageUrl = webpageUrl;
            miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            // 正式版:0，测试版:1，体验版:2
            miniProgram.userName = BztWxShare.getInstance().getWxAppletsId(); // 小程序原始id
            miniProgram.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。


            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = title;                    // 小程序消息title
            msg.description = description;               // 小程序消息desc

            if (bitmap== null){
                bitmap = BitmapFactory.decodeResource(mcontext.getResources(), icon);
            }
            // Example: a 1000×1000 cover is stretched to 420×336; that scaled copy is recycled
            // inside bmpToByteArray, while the source bitmap is recycled only after sendReq.
            msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE_W, THUMB_SIZE_H, true), true);  // 小程序消息封面图片，小于128k

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
            api.sendReq(req);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Launches the release build of the mini-program whose id BztWxShare holds, opening path
     * inside it.
     */
    public void onOpenMiniProgram(String path) {
        // 判断用户是否安装了微信客户端，推荐在发起微信功能前都进行是否安装微信客户端的判断
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mcontext, "请安装微信App", Toast.LENGTH_LONG).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = BztWxShare.getInstance().getWxAppletsId(); // 填小程序原始id
        req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        api.sendReq(req);
    }

    /*构造一个用于请求的唯一标识*/
    private String buildTransaction(final String type) {
        // Concatenation binds tighter than ?:, so a non-null type gives the type followed by the
        // millisecond count; two calls with the same type in one millisecond get the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }


    /**
     * bitmap转为PNG字节数组
     *
     * @param flag   true-回收
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, boolean flag) {
        // Writes PNG, where the quality of 100 is ignored because PNG is lossless; the recycle
        // comes after compress, so the bytes are already in output when the bitmap is freed.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (flag) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and result was already copied out
            // before it.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
