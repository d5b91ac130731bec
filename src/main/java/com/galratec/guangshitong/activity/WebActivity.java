/*
 * Hosts a shop web app in a BridgeWebView and answers the native requests its pages send over the
 * JS bridge: device id and stored token, network type, launching other apps, camera capture,
 * gallery picking, QR scanning, WeChat payment and WeChat sharing. Each request that needs another
 * activity starts it for a result and keeps its reply channel in a field until the result comes
 * back. That field is either the bridge callback mTakePictureFunction or the WebView file-chooser
 * callback mUploadMessage or mFilePathCallback. onActivityResult then turns the returned photo,
 * picked image or scan text into a Uri, a Base64 string or a JavaScript call, and clears the kept
 * callback. Cancelled dialogs and activities answer pending chooser callbacks with null.
 * initWebView must run before any handler is registered, since it is what assigns mWebView.
 */
package com.galratec.guangshitong.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.zxing.client.android.CaptureActivity;
import com.galratec.guangshitong.R;
import com.galratec.guangshitong.application.MyAppLication;
import com.galratec.guangshitong.bean.PayParams;
import com.galratec.guangshitong.bean.ShareBean;
import com.galratec.guangshitong.utils.MyJavaScriptInterface;
import com.galratec.guangshitong.utils.ParseUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The single screen of the app; it also receives ShareSDK results as the PlatformActionListener
 * for both share methods, and handles the action bar's back and home buttons through onClick.
 */
public class WebActivity extends Activity implements View.OnClickListener ,PlatformActionListener{
    private static final String TAG = "WebActivity";
    private BridgeWebView mWebView;
    private ActionBar mActionBar;
    private ProgressBar pb;
    /**
     * File-chooser callback for WebView versions that deliver a single Uri; set by the
     * openFileChooser overloads and answered for TAKE_PICTURE_CODE and PICK_PICTURE_CODE, or with
     * null on cancel.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * File-chooser callback from onShowFileChooser, which expects an array; answered for the
     * _HIGH_API request codes or with null on cancel, then set back to null so the next chooser
     * can start.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private String fileFullName = null;
    public final static int FILECHOOSER_RESULTCODE = 1234;  //请求码
    /**
     * The plain codes are used below LOLLIPOP and the _HIGH_API codes from LOLLIPOP on, which is
     * how onActivityResult knows whether to answer mUploadMessage or mFilePathCallback.
     */
    private static final int TAKE_PICTURE_CODE = 1001;
    private static final int TAKE_PICTURE_CODE_HIGH_API = 1004;
    private static final int PICK_PICTURE_CODE = 1002;
    private static final int PICK_PICTURE_CODE_HIGH_API = 1005;
    private static final int SCAN_QR_CODE = 1003;
    /**
     * Absolute path of the latest camera output as text; takePicture sets it together with
     * imagePath and cameraUri, and onActivityResult reopens the file by this path.
     */
    private String imagePaths;
    private File imagePath;
    /**
     * Bridge callback kept from a takePicture bridge call until onActivityResult sends back the
     * photo as Base64, or until a cancelled result clears it.
     */
    private CallBackFunction mTakePictureFunction;
    private String takePicturePath;
    private Uri cameraUri;
    private PopupWindow mPopupWindow;
    private RelativeLayout mRelayout;
    private LinearLayout mShareFriends;
    private LinearLayout mShareMoments;
    private LinearLayout mShareCancel;
    private MyAppLication mMyAppLication;
    /**
     * WeChat API handle created in onCreate; the wxPay handler sends payment requests through it.
     */
    private IWXAPI api;
    private boolean isRegister;
    /**
     * These strings are what getNetworkState hands back to the page; NO_NETWORK also covers
     * connection types and mobile subtypes the method does not list.
     */
    private static final String NO_NETWORK = "connectionless";
    private static final String NETWORK_4G = "4g";
    private static final String NETWORK_3G = "3g";
    private static final String NETWORK_2G = "2g";
    private static final String NETWORK_WIFI = "wifi";
    /**
     * Both platform fields are fetched again from ShareSDK on every share call.
     */
    private Platform platform_wxFriend;
    private Platform platform_circle;
    /**
     * Set in onCreate to the live activity so other classes can reach it statically; it keeps
     * pointing to the most recently created instance.
     */
    public static WebActivity instance;

    public BridgeWebView getmWebView(){
        return mWebView;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The stored device token is read here only for the log line; the getDeviceToken handler
        // reads it again on each request.
        String token = getSharedPreferences("deviceToken",MODE_PRIVATE).getString("token","");
        Log.i("initWebView", "onCreate" + "\n" + token);

        // 初始化ActionBar的布局
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.show();
            // The custom bar view is inflated against a throwaway LinearLayout with attach set to
            // false, so its layout params are resolved without the view being added anywhere.
            View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_custom_layout, new LinearLayout(this), false);
            // With DISPLAY_SHOW_CUSTOM as the only flag, the title and home options are switched
            // off and only the inflated view with its back and home buttons is shown.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(customView);
            customView.findViewById(R.id.back).setOnClickListener(this);
            customView.findViewById(R.id.home).setOnClickListener(this);
        }
        instance = this;
        mMyAppLication = (MyAppLication) this.getApplication();
        // createWXAPI is given a null app id and the id is supplied by registerApp; that boolean
        // is kept only for the failure log in the wxPay handler.
        api = WXAPIFactory.createWXAPI(this, null);
        isRegister = api.registerApp("YOUR_WECHAT_APP_ID");
        mRelayout = (RelativeLayout) findViewById(R.id.activity_web_relayout);
        // Must come before the two registerHandler calls below, because initWebView is where
        // mWebView is looked up.
        initWebView();


        // The page passes share data as a string; ParseUtils turns it into a ShareBean and the
        // share goes to a WeChat friend. The bridge callback is not answered; the outcome shows
        // only as a toast from onComplete or onError.
        mWebView.registerHandler("shareAppMessage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                ShareBean shareBean = ParseUtils.parseShareMessage(data);
                Log.i(TAG, "分享内容：" + shareBean.toString());
                shareWxFriend(shareBean);
            }

        });

        // Same parsing as shareAppMessage, but the share goes to WeChat Moments, which is given no
        // description text.
        mWebView.registerHandler("shareTimeline", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                ShareBean shareBean = ParseUtils.parseShareMessage(data);
                shareMoments(shareBean);
            }

        });


    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        pb = (ProgressBar) findViewById(R.id.pb);
        // The layout must hold a BridgeWebView with id webView, since the result is cast to that
        // type.
        mWebView = (BridgeWebView) findViewById(R.id.webView);
        mWebView.getSettings().setDomStorageEnabled(true); // 可用
        // 1024*1024*8 = 8,388,608 bytes, so the application cache, kept in the app's cache
        // directory, may grow to 8 MB.
        mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.loadUrl("https://shop.example/b2c/#/home");
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links are handed to the system as ACTION_VIEW so a dialer handles them
                // instead of the WebView; every other URL goes to BridgeWebViewClient, so the
                // bridge library still sees its own message URLs.
                boolean handler = false;
                if (url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    handler = true;
                }else {
                    handler =super.shouldOverrideUrlLoading(view, url);
                }
                return handler;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown from page start to page finish; onPageFinished hides
                // it only if it is still visible.
                pb.setVisibility(View.VISIBLE);
                Log.i("initWebView", "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pb.getVisibility() == View.VISIBLE) {
                    pb.setVisibility(View.GONE);
                }
                Log.i("initWebView", "onPageFinished");
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads carry no @Override because they are not in the
            // public WebChromeClient API; older WebView versions find them by name. Each one keeps
            // the single-Uri callback and opens the pick-or-shoot dialog.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.i("initWebView", "openFileChooser:3.0");
                Toast.makeText(WebActivity.this, "3.0.0", Toast.LENGTH_SHORT).show();
                mUploadMessage = uploadMsg;
                selectImage();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                Log.i("initWebView", "openFileChooser:3.0+");
                mUploadMessage = uploadMsg;

                selectImage();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                selectImage();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                Log.i("initWebView", "openFileChooser:5.0");
                // make sure there is no existing message
                if (mFilePathCallback != null) {
                    // A chooser still waiting from an earlier request is answered with null first,
                    // so the page is not left holding an unanswered callback when the new one
                    // replaces it.
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                mFilePathCallback = filePathCallback;
                selectImage();
                // Returning true tells WebView the app shows its own chooser and will call
                // filePathCallback itself later.
                return true;
            }
        });
        // Exposes a MyJavaScriptInterface to page scripts under the global name android, alongside
        // the bridge handlers registered below.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "android");
        mWebView.registerHandler("getUniqueId", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The id comes from the application object; when it is null the callback is never
                // called, so the page gets no reply.
                String device_id = mMyAppLication.getDevice_id();
                if (device_id != null) {

                    Log.i("initWebView", device_id + "\n来自html:" + data);

                    function.onCallBack(device_id);
                }
            }

        });

        /**
         * 注入一个对外方法，供js调用
         */
        mWebView.registerHandler("openApp", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                Log.i("initWebView", "\n来自html:" + data);
                // The page first gets the network type as its reply, then the package name parsed
                // from its data is launched, or looked up in the store, by openApk.
                String networkState = getNetworkState(WebActivity.this);
                function.onCallBack(networkState);
                String packageName = ParseUtils.parsePackage(data);
                openApk(packageName);
            }

        });

        /**
         * 注入一个对外方法，供js调用
         */
        mWebView.registerHandler("takePicture", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // The same callback first gets the network type here and is then kept, so
                // onActivityResult can later send it the photo as Base64.
                String networkState = getNetworkState(WebActivity.this);
                function.onCallBack(networkState);
                mTakePictureFunction = function;
                takePicture();
            }

        });

        /**
         * 注入一个对外方法，供js调用
         */
        mWebView.registerHandler("selectPicture", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                String networkState = getNetworkState(WebActivity.this);
                // Replies with the network type at once and then opens the gallery; the chosen
                // image is handled in onActivityResult.
                function.onCallBack(networkState);
                pickPicture();
            }

        });

        /**
         * 注入一个对外方法，供js调用
         */
        mWebView.registerHandler("scanQRCode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // Replies with the network type at once; the scan text comes back later when
                // onActivityResult calls the page's scanFromAndroid handler.
                String networkState = getNetworkState(WebActivity.this);
                function.onCallBack(networkState);
                scanQRCode();
            }

        });

        /**
         * 注入一个对外方法，供js调用
         */
        mWebView.registerHandler("wxPay", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                Log.i("infofo", "支付订单信息：" + data);
                String networkState = getNetworkState(WebActivity.this);
                function.onCallBack(networkState);
                // parsePayParams may give null, in which case nothing follows the network-type
                // reply. Otherwise each parsed field is copied into a PayReq, extData is a fixed
                // marker, and the boolean from sendReq, which tells whether the request was handed
                // to WeChat rather than whether payment succeeded, picks the toast.
                PayParams payParams = ParseUtils.parsePayParams(data);
                if (payParams != null) {
                    PayReq req = new PayReq();
                    req.appId = payParams.getAppid();
                    req.partnerId = payParams.getPartnerid();
                    req.prepayId = payParams.getPrepayid();
                    req.nonceStr = payParams.getNoncestr();
                    req.timeStamp = payParams.getTimestamp();
                    req.sign = payParams.getSign();
                    req.packageValue = payParams.getPackageValue();
                    req.extData = "app data";
                    boolean sent = api.sendReq(req);
                    if (sent) {
                        Toast.makeText(WebActivity.this, "调用支付成功！", Toast.LENGTH_SHORT).show();
                        Log.i("infofo", "调用支付成功");
                    } else {
                        Toast.makeText(WebActivity.this, "调用支付失败！", Toast.LENGTH_SHORT).show();
                        Log.i("infofo", "调用支付失败" + isRegister + "\n" + req.partnerId);
                    }

                }
            }

        });

        /**
         * 注入一个对外方法，供js调用
         */
        mWebView.registerHandler("getNetWorkType", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // Replies with one of the five network strings from getNetworkState.
                String type = getNetworkState(getApplicationContext());
                function.onCallBack(type);
            }

        });

        /**
         * 注入一个对外方法，供js调用
         */
        mWebView.registerHandler("getDeviceToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Reads the value saved under key token; an empty or missing value makes the reply
                // a fixed error message instead of an empty string.
                String token = getSharedPreferences("deviceToken",MODE_APPEND).getString("token","");
                if (!TextUtils.isEmpty(token)) {
                    function.onCallBack(token);
                }else {
                    function.onCallBack("获取token有误");
                }

            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back walks the WebView history first and leaves the activity only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The package is launched if installed; otherwise its store detail page is opened when some
     * activity can handle market: links, and a toast is shown when none can.
     */
    @JavascriptInterface
    public void openApk(String packageName) {
        PackageManager manager = this.getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (isIntentAvailable(WebActivity.this, intent)) {
                startActivity(intent);
                Log.i("DetailActivity", "应用程不存在");
            } else {
                Toast.makeText(WebActivity.this, "应用商城不存在！", Toast.LENGTH_SHORT).show();

            }

        }
    }

    @JavascriptInterface
    public void takePicture() {
        // The camera writes its full-size photo to the file given as EXTRA_OUTPUT; the request
        // code depends on the SDK level so that onActivityResult answers the matching chooser
        // callback.
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 下面这句指定调用相机拍照后的照片存储的路径
        imagePaths = Environment.getExternalStorageDirectory().getPath() + "/fuiou_wmp/temp/" + System
            .currentTimeMillis() + ".jpg";
        // The path is a temp folder on external storage plus the current time in milliseconds and
        // .jpg, so each shot gets a new name; the parent folders are created when the file does
        // not yet exist.
        imagePath = new File(imagePaths);
        if (!imagePath.exists()) {
            File vDirPath = imagePath.getParentFile();
            vDirPath.mkdirs();
        }
        cameraUri = Uri.fromFile(imagePath);
        // as usual we pass where to save the image
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebActivity.this.startActivityForResult(imageCaptureIntent, TAKE_PICTURE_CODE_HIGH_API);
        } else {
            WebActivity.this.startActivityForResult(imageCaptureIntent, TAKE_PICTURE_CODE);
        }
    }

    @JavascriptInterface
    public void pickPicture() {
        // Opens the gallery on external images; the chosen item comes back as a Uri in the result
        // Intent.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebActivity.this.startActivityForResult(intent, PICK_PICTURE_CODE_HIGH_API);
        } else {
            WebActivity.this.startActivityForResult(intent, PICK_PICTURE_CODE);
        }
    }

    @JavascriptInterface
    public void scanQRCode() {
        // CaptureActivity returns its decoded text in the result extras under the key code.
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, SCAN_QR_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("initWebView", "onActivityResult" + resultCode);
        // On success, a pending takePicture bridge callback is served first, whatever the request
        // code; after that the request code picks which chooser callback, if any, gets the file.
        if (resultCode == Activity.RESULT_OK) {
            if (mTakePictureFunction != null) {
                Log.i("initWebView", String.valueOf(imagePath));
                if (imagePath != null && imagePath.exists()) {
                    // 获取bitmap
                    String path = imagePath.toString();
                    // getBitmapOption(2) halves width and height, so a 4000x3000 photo decodes to
                    // 2000x1500, a quarter of the pixels, before Base64 encoding. If decoding
                    // gives null, the page gets no image, but the callback is still cleared below.
                    Bitmap bitmap = BitmapFactory.decodeFile(path, getBitmapOption(2));
                    if (bitmap != null) {
                        String base64 = Bitmap2StrByBase64(bitmap);
                        mTakePictureFunction.onCallBack(base64);
                    }
                }
                mTakePictureFunction = null;
            }
            // Below LOLLIPOP, the photo at imagePaths is shrunk through handleFile and its file
            // Uri is given to mUploadMessage, or null if the camera wrote no file.
            if (requestCode == TAKE_PICTURE_CODE) {
                if (mUploadMessage != null) {
                    File f = new File(imagePaths);
                    // -------压缩图片
                    if(f.exists()){
                        // 这里需要注意的是使用的压缩后保存到本地的路径，而不是手机internal上面的缓存路径
                        mUploadMessage.onReceiveValue(Uri.fromFile(handleFile(f)));
                    }else{
                        mUploadMessage.onReceiveValue(null);
                    }
                }
            } else if (requestCode == PICK_PICTURE_CODE) {
                // Gallery result below LOLLIPOP: a content Uri is turned into a file path through
                // its _data column, any other Uri gives its path directly, and that path, without
                // shrinking, is parsed back into a Uri for mUploadMessage.
                Log.i("initWebView", "选择图片");
                if (mUploadMessage != null) {
                    String path;
                    Uri resultUri = null;
                    if (data != null && resultCode == RESULT_OK) {
                        resultUri = data.getData();
                    }
                    if (resultUri != null) {
                        if ("content".equals(resultUri.getScheme())) {
                            // The projection asks for the single _data column, so after
                            // moveToFirst, getString(0) is the file path of the first row.
                            Cursor cursor = this.getContentResolver().query(resultUri, new String[]{"_data"}, null,
                                null, null);

                            if (cursor == null) {
                                return;
                            }

                            cursor.moveToFirst();

                            path = cursor.getString(0);
                            cursor.close();
                        } else {
                            path = resultUri.getPath();
                        }
                        takePicturePath = path;
                        Uri myUri = Uri.parse(takePicturePath);
                        Log.i("initWebView", "myUri:" + myUri);
                        mUploadMessage.onReceiveValue(myUri);
                    } else {
                        mUploadMessage.onReceiveValue(null);
                    }

                }
            }else if (requestCode == SCAN_QR_CODE) {
                // The scanner puts its text under code; non-null text is passed to the page's
                // scanFromAndroid handler, whose reply is ignored, and null shows a toast.
                String scanResult = data.getExtras().getString("code");
                if (scanResult != null) {
                    Log.i("lx", "扫描结果" + scanResult);
                    mWebView.callHandler("scanFromAndroid", scanResult, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                        }
                    });
                } else {
                    Toast.makeText(this, "扫描结果为空", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == TAKE_PICTURE_CODE_HIGH_API) {
                // From LOLLIPOP on, the photo is shrunk by handleFile and sent as a one-element
                // array, or null if no file was written, and the callback is cleared for the next
                // chooser.
                if (mFilePathCallback != null) {
                    File f = new File(imagePaths);
                    if (f.exists()) {
                        mFilePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(handleFile(f))});
                    } else {
                        // Failed to get file path uri, return null.
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = null;
                }
            }else if (requestCode == PICK_PICTURE_CODE_HIGH_API) {
                // Gallery result from LOLLIPOP on: the path is found as in the older branch, but
                // the file is shrunk through handleFile and passed in a one-element array, or null
                // when the path names no file.
                Log.i("initWebView", "5.0选择照片activityResult");
                if (mFilePathCallback != null) {
                    String path;
                    Uri resultUri = null;
                    if (data != null && resultCode == RESULT_OK) {
                        resultUri = data.getData();
                    }
                    if (resultUri != null) {
                        if ("content".equals(resultUri.getScheme())) {
                            Cursor cursor = this.getContentResolver().query(resultUri, new String[]{"_data"}, null,
                                null, null);

                            if (cursor == null) {
                                return;
                            }

                            cursor.moveToFirst();

                            path = cursor.getString(0);
                            cursor.close();
                        } else {
                            path = resultUri.getPath();
                        }
                        takePicturePath = path;
                        File f = new File(takePicturePath);
                        // -------压缩图片
                        if (f.exists()) {
                            mFilePathCallback.onReceiveValue(
                                new Uri[]{Uri.fromFile(handleFile(f))});
                        } else {
                            // Failed to get file path uri, return null.
                            mFilePathCallback.onReceiveValue(null);
                        }

                        mFilePathCallback = null;
                    } else {
                        mFilePathCallback.onReceiveValue(null);
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Any cancelled activity drops a pending takePicture callback and answers whichever
            // chooser callback is waiting with null, checking mUploadMessage first.
            mTakePictureFunction = null;
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
    }

    /**
     * Builds decode options with the given sample size, where a size of n scales each side by 1/n;
     * inPurgeable is a hint that only older Android versions honour.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory and returns it as Base64; Base64.DEFAULT
     * breaks the text into lines of 76 characters. Closing a ByteArrayOutputStream keeps its
     * bytes, so toByteArray still works after close.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        return chooser;
    }

    /**
     * 处理拍照的img，压缩后上传
     */
    private File handleFile(File img) {
        // The first decode reads only the size; the sample size is the larger side divided by 90
        // dp in pixels. For a 3000x4000 image at density 2.0, 90*2 = 180 gives 16 and 22, so 22 is
        // used, which the decoder rounds down to the power of two 16. An image under 180 px gives
        // 0, which decodes at full size.
        DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img.getAbsolutePath(), option);
        int bitmapWidth = option.outWidth;
        int bitmapHeight = option.outHeight;
        int widthSampleSize = (int) (bitmapWidth / (90 * dMetrics.density));
        int heightSampleSize = (int) (bitmapHeight / (90 * dMetrics.density));
        option.inSampleSize = widthSampleSize < heightSampleSize ? heightSampleSize : widthSampleSize;// 设置缩放比例
        option.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(img.getAbsolutePath(), option);
        // The result is always written as upload.png next to the source image, replacing any
        // earlier file of that name, and this File is returned even when the write failed.
        File f = new File(img.getParentFile(), "upload.png");
        try {
            //压缩图片
            bm.compress(Bitmap.CompressFormat.PNG, 50, new FileOutputStream(f));
        } catch (FileNotFoundException e) {
            Log.i("initWebView", "FileNotFoundException" + e.toString());
            e.printStackTrace();

        }
        return f;
    }

    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Needs mounted external storage because both choices work with files there; otherwise only a
     * toast is shown.
     */
    protected final void selectImage() {
        boolean flag = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);
        if (!flag) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        } else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Dismissing the dialog without a choice goes to ReOnCancelListener, which answers the
            // waiting chooser with null.
            alertDialog.setOnCancelListener(new ReOnCancelListener());
            alertDialog.setTitle("请选择");
            String[] options = {"选择图片", "拍照"};
            alertDialog.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is the gallery and item 1 the camera, matching the order of the
                    // options array.
                    if (which == 0) {
                        // 选择图片
                        pickPicture();
                    } else {
                        takePicture();
                    }
                }

            });

            alertDialog.show();
        }
    }
    /**
     * At most one chooser callback is answered per cancel: mUploadMessage is checked first, and
     * whichever is answered is then cleared.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.i("infofo", "onClick");
        // The action-bar back button goes back only when the WebView has history; home reloads the
        // shop start page.
        switch (v.getId()) {
            case R.id.back:
                Log.i("infofo", "onClick back");
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.home:
                Log.i("infofo", "onClick home");
                mWebView.loadUrl("https://shop.example/b2c/#/home");
                break;
            default:
                break;
        }

    }

    private View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_cancel:
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Log.i(TAG,"分享成功");
        Toast.makeText(this,"分享成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.i(TAG,"分享失败"+throwable.toString());
        Toast.makeText(this,"分享失败"+throwable.toString(),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Log.i(TAG,"分享取消");

    }

    /**
     * 分享给微信好友
     */
    @JavascriptInterface
    private void shareWxFriend(ShareBean shareBean){
        // Shares as a web page card with the title, description, link and image taken from the
        // ShareBean; the outcome arrives in onComplete, onError or onCancel.
        platform_wxFriend = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);// 设置分享类型为Webpage
        sp.setTitle(shareBean.getTitle());//设置分享标题
        sp.setText(shareBean.getDesc());//描述
        sp.setUrl(shareBean.getLink());//设置网页地址
        sp.setImageUrl(shareBean.getImgUrl());// 这里是分享的图片地址
        platform_wxFriend.setPlatformActionListener(this);// 设置分享监听
        platform_wxFriend.share(sp);
    }
    /**
     * 分享朋友圈
     */
    @JavascriptInterface
    private void shareMoments(ShareBean shareBean){
        // Works like shareWxFriend but targets Moments and sets no description.
        platform_circle = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);// 设置分享类型为Webpage
        sp.setTitle(shareBean.getTitle());//设置分享标题
        sp.setImageUrl(shareBean.getImgUrl());// 这里是分享的图片地址
        sp.setUrl(shareBean.getLink());//设置网页地址
        platform_circle.setPlatformActionListener(this);// 设置分享监听
        platform_circle.share(sp);
    }
    /**
     * 分享
     */
    private void initPopWindow() {
        View organTopLayout = LayoutInflater.from(this).inflate(R.layout.pop_window_view, null);
        mShareFriends = (LinearLayout) organTopLayout.findViewById(R.id.share_friend);
        mShareFriends.setOnClickListener(WebActivity.this);
        mShareMoments = (LinearLayout) organTopLayout.findViewById(R.id.share_moments);
        mShareMoments.setOnClickListener(WebActivity.this);
        mShareCancel = (LinearLayout) organTopLayout.findViewById(R.id.share_cancel);
        mShareCancel.setOnClickListener(WebActivity.this);
        mPopupWindow = new PopupWindow(organTopLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(mRelayout, Gravity.BOTTOM, 0, 0);
    }



    /**
     * 获取网络状态，wifi,4g,3g,2g,无网络。
     *
     * @param context 上下文
     * @return 无网络返回NO_NETWORK，wifi网络返回NETWORK_WIFI，2g,3g,4g网络返回NETWORK_2G,NETWORK_3G,NETWORK_4G。
     */
    @JavascriptInterface
    private String getNetworkState(Context context) {
        // 获取系统的网络服务
        ConnectivityManager connManager = (ConnectivityManager) context
            .getSystemService(CONNECTIVITY_SERVICE);
        // A missing service or no active network gives NO_NETWORK; after that Wi-Fi is checked,
        // and for mobile data the subtype picks 2g, 3g or 4g.
        if (connManager == null) {

            return NO_NETWORK;
        }
        // 如果当前没有网络
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {

            return NO_NETWORK;
        }

        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            return NETWORK_WIFI;
        }

        // Example: TYPE_MOBILE with NETWORK_TYPE_HSPA returns 3g and NETWORK_TYPE_LTE returns 4g,
        // while a subtype not listed, or any other connection type, ends as NO_NETWORK.
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subtype = activeNetInfo.getSubtype();
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g

                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g

                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g

                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_1xRTT:

                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_IDEN:

                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_HSPAP: // 移动联通3g
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_HSDPA:

                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_HSPA:

                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_UMTS:

                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_HSUPA:

                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:

                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:

                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:

                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_EHRPD:

                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_4G;
                default:
                    return NO_NETWORK;
            }
        }
        return NO_NETWORK;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // Returns true when at least one activity can handle the intent, which lets openApk check
        // before calling startActivity.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

}
