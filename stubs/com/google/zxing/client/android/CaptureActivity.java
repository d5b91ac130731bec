/*
 * zxing 扫码界面的替身（stand-in）：这里没有摄像头，代替相机读应用外部文件目录里的 camera.png
 * （getExternalFilesDir(null)/camera.png），用 zxing 的解码器识别其中的二维码。
 * 识别到：RESULT_OK，extra "code" 为内容；没有图片或没有二维码：RESULT_CANCELED，如同用户退出扫码。
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike zxing's scanner, this decodes camera.png instead of the camera and finishes at
        // once.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(getExternalFilesDir(null), "camera.png").getPath());
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("code", code));
            } catch (ReaderException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
