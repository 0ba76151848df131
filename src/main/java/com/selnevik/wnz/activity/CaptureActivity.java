package com.selnevik.wnz.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;

import java.io.IOException;

/**
 * 扫一扫：相机预览 (preview_view) 中逐帧识别二维码。
 * 每次只取一帧 (setOneShotPreviewCallback)，在回调里直接解码这一帧 (NV21 的 Y 平面)；
 * 没识别出来就隔 FRAME_DELAY 毫秒再取下一帧，所以主线程不会被解码占满。
 * 识别出结果：存入 LXCYGlobal 的 scan_ecode，OPERATION_CODE 为 GET_REDPACKAGE 时打开拆红包页面，然后关闭本页。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private static final int FRAME_DELAY = 200;// 两次取帧的间隔(毫秒)

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	private final QRCodeReader reader = new QRCodeReader();
	private final Handler handler = new Handler();
	private final Runnable requestFrame = new Runnable() {
		@Override
		public void run() {
			if (camera != null) {
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {// 没有权限或相机被占用
			Log.e(TAG, "Camera.open failed", e);
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 后置摄像头一般横装(90度)，按屏幕方向转正预览画面
		int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
		camera.setDisplayOrientation((90 - degrees + 360) % 360);
		if (hasSurface) {
			setDisplay(surfaceHolder);
		}
		// 没有 surface 时预览要等 surfaceCreated 里 setPreviewDisplay 后才真正开始
		camera.startPreview();
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(requestFrame);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void setDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null || isFinishing()) {
			return;
		}
		String text = decode(data, camera.getParameters().getPreviewSize());
		if (text == null) {
			handler.postDelayed(requestFrame, FRAME_DELAY);
			return;
		}
		LXCYGlobal.getInstance().setScan_ecode(text);
		if (LXCYGlobal.OPERATION_CODE == LXCYGlobal.GET_REDPACKAGE) {
			startActivity(new Intent(this, RedpackgeActivity.class));
		}
		finish();
	}

	/**
	 * 解码一帧预览 (NV21：前 width*height 字节是亮度)，识别不出返回 null
	 */
	private String decode(byte[] data, Camera.Size size) {
		if (data == null || size == null || data.length < size.width * size.height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
