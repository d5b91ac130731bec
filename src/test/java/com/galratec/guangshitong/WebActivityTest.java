package com.galratec.guangshitong;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galratec.guangshitong.activity.WebActivity;
import com.galratec.guangshitong.utils.MyJavaScriptInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics makes Bitmap.compress and BitmapFactory really encode and decode, which the size
 * checks and the QR code scan rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest {
    /**
     * The page the activity must load at launch and on the home button; it is only compared as a
     * string.
     */
    private static final String HOME = "https://shop.example/b2c/#/home";
    private WebActivity mActivity;
    private WebView mWebView;
    private ShadowWebView mShadowWebView;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a newly launched, resumed activity; mShadowWebView records each
        // URL its WebView loads.
        mActivity = Start.launch();
        mWebView = mActivity.getmWebView();
        mShadowWebView = shadowOf(mWebView);
    }

    /** 页面经 jsbridge 调用 native 处理器，返回页面收到的最后一个 javascript: 地址 */
    private String call(String name, String data) {
        // Name and data are Uri-encoded as the page's encodeURIComponent would do; the assertTrue
        // fails if the client does not claim the URL. When the handler sends no reply, the result
        // is whatever was loaded before, such as HOME.
        assertTrue(mShadowWebView.getWebViewClient().shouldOverrideUrlLoading(mWebView,
            "jsbridge://call/" + Uri.encode(name) + "/7/" + Uri.encode(data)));
        return mShadowWebView.getLastLoadedUrl();
    }

    private static String reply(String data) {
        return "javascript:WebViewJavascriptBridge._reply(7," + JSONObject.quote(data) + ")";
    }

    private void setNetwork(int type, int subtype) {
        // Several handlers answer with the current network type, so tests set Wi-Fi first to make
        // that answer "wifi".
        shadowOf((ConnectivityManager) mActivity.getSystemService(WebActivity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true));
    }

    private static File writePicture(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void opensShopWithProgressAndBridge() {
        assertEquals(HOME, mShadowWebView.getLastLoadedUrl());
        View pb = mActivity.findViewById(R.id.pb);
        // The client callbacks are called by hand because the shadow WebView loads nothing; pb
        // must show between start and finish.
        mShadowWebView.getWebViewClient().onPageStarted(mWebView, HOME, null);
        assertEquals(View.VISIBLE, pb.getVisibility());
        mShadowWebView.getWebViewClient().onPageFinished(mWebView, HOME);
        assertEquals(View.GONE, pb.getVisibility());
        // onPageFinished also injects the bridge script, so the last URL is that snippet, not
        // HOME.
        String js = mShadowWebView.getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:") && js.contains("window.WebViewJavascriptBridge={callHandler:"));
    }

    @Test
    public void navigatesBackHomeAndDials() {
        View bar = mActivity.getActionBar().getCustomView();
        // With no history, back must not call goBack.
        bar.findViewById(R.id.back).performClick();
        assertEquals(0, mShadowWebView.getGoBackInvocations());
        // Two entries let the WebView go back, so this click goes back once.
        mShadowWebView.pushEntryToHistory(HOME);
        mShadowWebView.pushEntryToHistory("http://shop.example/b2c/#/cart");
        bar.findViewById(R.id.back).performClick();
        assertEquals(1, mShadowWebView.getGoBackInvocations());
        mWebView.loadUrl("http://shop.example/b2c/#/cart");
        bar.findViewById(R.id.home).performClick();
        assertEquals(HOME, mShadowWebView.getLastLoadedUrl());

        mShadowWebView.pushEntryToHistory("http://shop.example/b2c/#/cart");
        // The back key also goes back while history remains, returns true to consume the key, and
        // keeps the activity open; the count is 2 because the earlier click already went back
        // once.
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, mShadowWebView.getGoBackInvocations());
        assertFalse(mActivity.isFinishing());
        // No history is left now, so back falls to the activity; a full down and up pair is sent
        // because Activity acts on back only when the key is released.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mActivity.isFinishing());

        // tel: links are claimed and opened with ACTION_VIEW for the dialer; plain web addresses
        // are not claimed, so the WebView loads them itself.
        assertTrue(mShadowWebView.getWebViewClient().shouldOverrideUrlLoading(mWebView, "tel:4001234567"));
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        assertFalse(mShadowWebView.getWebViewClient().shouldOverrideUrlLoading(mWebView, HOME));
    }

    @Test
    public void uploadsScaledPictureFromForm() throws Exception {
        // The chooser only offers the dialog when storage reads as mounted; the next test covers
        // the unmounted case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };
        mShadowWebView.getWebChromeClient().onShowFileChooser(mWebView, callback, null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 is the camera, so item 0 is taken to be the gallery pick checked below.
        assertEquals("拍照", dialog.getItems()[1]);
        dialog.clickOnItem(0);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 400 by 300 source; the activity must hand back its own upload.png narrower than that,
        // so only a drop below 400 is checked.
        File picture = writePicture(new File(mActivity.getExternalFilesDir(null), "pick.png"),
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        shadowOf(mActivity).receiveResult(pick, WebActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(1, chosen[0].length);
        File upload = new File(chosen[0][0].getPath());
        assertEquals("upload.png", upload.getName());
        assertTrue(BitmapFactory.decodeFile(upload.getPath()).getWidth() < 400);

        // API 21 已有 onShowFileChooser，结果也要交给它的回调
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed only around the dialog click and restored before the result arrives,
        // so the rest of the run sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        // Cleared so the assertion below proves this second round delivered a result.
        chosen[0] = null;
        mShadowWebView.getWebChromeClient().onShowFileChooser(mWebView, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(pick, WebActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(1, chosen[0].length);
    }

    @Test
    public void uploadCancelledOrWithoutStorageHandsNull() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final int[] nulls = new int[1];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // Every delivery must be null; nulls counts them, so the totals show that
                // cancelling the dialog and cancelling the picker each answer the page once.
                assertNull(value);
                nulls[0]++;
            }
        };
        mShadowWebView.getWebChromeClient().onShowFileChooser(mWebView, callback, null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // A cancelled dialog's listener runs from a posted message, so the main looper is idled
        // before counting.
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals(1, nulls[0]);
        mShadowWebView.getWebChromeClient().onShowFileChooser(mWebView, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(pick, WebActivity.RESULT_CANCELED, null);
        assertEquals(2, nulls[0]);

        // Forgets earlier dialogs, so a null latest dialog proves none opened without storage.
        ShadowAlertDialog.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        mShadowWebView.getWebChromeClient().onShowFileChooser(mWebView, callback, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请插入手机存储卡再使用本功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getUniqueIdAnswersDeviceId() {
        // With no Android ID yet, the handler loads no reply, so the last URL is still HOME.
        assertEquals(HOME, call("getUniqueId", "web"));
        Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // onCreate runs again because MyAppLication reads ANDROID_ID only there.
        mActivity.getApplication().onCreate();
        assertEquals(reply("9774d56d682e549c"), call("getUniqueId", "web"));
    }

    @Test
    public void getNetWorkTypeAnswersNetwork() {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(reply("wifi"), call("getNetWorkType", ""));
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // Mobile with LTE must be reported as "4g".
        assertEquals(reply("4g"), call("getNetWorkType", ""));
        shadowOf((ConnectivityManager) mActivity.getSystemService(WebActivity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(reply("connectionless"), call("getNetWorkType", ""));
    }

    @Test
    public void getDeviceTokenAnswersPushToken() {
        // Launch must already have left a 32-character token in the preferences MyAppLication
        // writes.
        String token = mActivity.getSharedPreferences("deviceToken", WebActivity.MODE_PRIVATE).getString("token", "");
        assertEquals(32, token.length());
        assertEquals(reply(token), call("getDeviceToken", ""));
        // commit, not apply, so the clearing is done before the next call; the page then gets a
        // fixed error text instead of an empty token.
        mActivity.getSharedPreferences("deviceToken", WebActivity.MODE_PRIVATE).edit().clear().commit();
        assertEquals(reply("获取token有误"), call("getDeviceToken", ""));
    }

    @Test
    public void openAppLaunchesAppElseStoreElseToast() {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.Main");
        // A launcher-category filter gives com.example.shop a launch intent aimed at Main.
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(shop);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(shop, launcher);
        // The answer is the network type, not whether the app opened.
        assertEquals(reply("wifi"), call("openApp", "{\"packageName\":\"com.example.shop\"}"));
        assertEquals(shop, shadowOf(mActivity).getNextStartedActivity().getComponent());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.other"));
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        call("openApp", "{\"packageName\":\"com.example.other\"}");
        assertEquals(store.getData(), shadowOf(mActivity).getNextStartedActivity().getData());

        // With neither, nothing starts and a toast reports the missing store.
        call("openApp", "{\"packageName\":\"com.example.none\"}");
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals("应用商城不存在！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takePictureSendsPhotoAsBase64() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(reply("wifi"), call("takePicture", ""));
        Intent camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its file in EXTRA_OUTPUT; the test writes a 200 by 100 image
        // there as the photo.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // RESULT_OK with null data: the photo is read from the output file.
        shadowOf(mActivity).receiveResult(camera, WebActivity.RESULT_OK, null);
        String url = mShadowWebView.getLastLoadedUrl();
        // reply("") ends in "") so its length minus 3 is where the quoted argument of any
        // _reply(7,...) URL starts; dropping the final ) leaves a JSON string, parsed through a
        // one-key object to undo the quoting.
        String base64 = new JSONObject("{\"p\":" + url.substring(reply("").length() - 3, url.length() - 1) + "}").getString("p");
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // The 200-wide photo must come back as a JPEG 100 wide.
        assertEquals(100, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // 取消拍照后，表单里拍的照片不再发给页面的 takePicture 回调
        call("takePicture", "");
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, WebActivity.RESULT_CANCELED, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mShadowWebView.getWebChromeClient().onShowFileChooser(mWebView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
            }
        }, null);
        // Item 1 is the camera entry of the form chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        shadowOf(mActivity).receiveResult(camera, WebActivity.RESULT_OK, null);
        // The last URL is still the reply to the cancelled takePicture call, so the form's photo
        // went only to the file chooser.
        assertEquals(reply("wifi"), mShadowWebView.getLastLoadedUrl());
    }

    @Test
    public void selectPictureOpensPicker() {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(reply("wifi"), call("selectPicture", ""));
        assertEquals(Intent.ACTION_PICK, shadowOf(mActivity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void scanQRCodeSendsCodeToPage() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(reply("wifi"), call("scanQRCode", ""));
        // Kept so its intent can later start CaptureActivity and carry its result back.
        ShadowActivity.IntentForResult scan = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        ((MyJavaScriptInterface) mShadowWebView.getJavascriptInterface("android")).scanQRCode();
        assertEquals(CaptureActivity.class.getName(),
            shadowOf(mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        String text = "http://shop.example/q?a=\"1\"&b=100%";
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Dark modules become black pixels and the rest white; the image is written as the
        // camera.png that CaptureActivity reads from the external files folder.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        writePicture(new File(mActivity.getExternalFilesDir(null), "camera.png"), code);
        // Only create is run; CaptureActivity decodes and finishes inside onCreate, so its result
        // is ready to hand back.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
        assertTrue(capture.isFinishing());
        shadowOf(mActivity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The code reaches the page not as a reply but as a native call to its scanFromAndroid
        // handler, with callback id 1 because this is the WebView's first callHandler.
        assertEquals("javascript:WebViewJavascriptBridge._call(\"scanFromAndroid\","
            + "\"http:\\/\\/shop.example\\/q?a=\\\"1\\\"&b=100\\u0025\",1)", mShadowWebView.getLastLoadedUrl());
    }

    @Test
    public void wxPayWithoutWechatFails() {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // JSON without pay keys parses to null: the call still answers "wifi" and no toast
        // appears.
        assertEquals(reply("wifi"), call("wxPay", "{\"title\":\"no pay\"}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // A full set, with the timestamp given as a number, does parse; with no WeChat client to
        // take it, the activity shows the failure toast.
        call("wxPay", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"wx2\",\"noncestr\":\"n\","
            + "\"timestamp\":1700000000,\"sign\":\"s\",\"package\":\"Sign=WXPay\"}");
        assertEquals("调用支付失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesToWechatFriendAndMoments() {
        // Friend sharing maps desc to the share text; the platform keeps the last params it was
        // given, read back with getShared.
        call("shareAppMessage", "{\"title\":\"标题\",\"desc\":\"描述\",\"link\":\"http://shop.example/g/1\",\"imgUrl\":\"http://shop.example/1.png\"}");
        Platform.ShareParams friend = ShareSDK.getPlatform(Wechat.NAME).getShared();
        assertEquals("标题", friend.get("title"));
        assertEquals("描述", friend.get("text"));
        assertEquals("http://shop.example/g/1", friend.get("url"));
        assertEquals("http://shop.example/1.png", friend.get("imageUrl"));
        // The success toast appears without waiting, since the platform here calls onComplete
        // inside share.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // No desc is sent for moments, and no text is checked.
        call("shareTimeline", "{\"title\":\"朋友圈\",\"link\":\"http://shop.example/g/2\",\"imgUrl\":\"http://shop.example/2.png\"}");
        Platform.ShareParams moments = ShareSDK.getPlatform(WechatMoments.NAME).getShared();
        assertEquals("朋友圈", moments.get("title"));
        assertEquals("http://shop.example/g/2", moments.get("url"));
        assertEquals("http://shop.example/2.png", moments.get("imageUrl"));
    }
}
