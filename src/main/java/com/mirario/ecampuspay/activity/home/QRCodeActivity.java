/*
 * Shows the user's payment code at full screen brightness, as a square QR image and as a second,
 * wider image drawn above the code written in groups of four digits. onCreate saves the current
 * brightness and forces it to the maximum, then reads the user info, school code and secret key
 * from the DataStore. refreshCode passes those three values to codeFetcher, and it closes the
 * screen if any of them or the fetched code is missing. When a code is fetched, refreshRunnable is
 * posted on refreshHandler to run after 60 seconds. Tapping the bottom hint refreshes by hand, at
 * most once per 3 seconds. onDestroy cancels the pending task and restores the saved brightness
 * and auto mode.
 */
package com.mirario.ecampuspay.activity.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.mirario.ecampuspay.BaseActivity;
import com.mirario.ecampuspay.domain.LocalUserInfor;
import com.mirario.yau.R;

import store.DataStore;
import keys.KeyValueKeys;
import payload.ApduPayloadBuilder;
import apdu.ApduCommandHandler;
import model.CodeResult;
import util.BrightnessUtils;
import util.EventRegistry;
import util.QrCodeEncoder;
import util.StringUtils;

/**
 * 二维码界面
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
	private View backButton;
	//二维码图标对象区
	private ImageView qrCodeImage;
	//二维吗编号文本对象
	private TextView codeText;
	//刷新二维码的提示区
	private View hintBottomView;
	//二维码编号赋值对象
	private ApduPayloadBuilder codeFetcher;
	//用户信息
	private LocalUserInfor userInfo;

	//二维码当前编号
	private static String currentCode = null;

	/**
	 * Delay in milliseconds between scheduled refreshes; it is also the retry delay after a code
	 * of the wrong length.
	 */
	private static final int REFRESH_INTERVAL = 60000;

	//获取屏幕宽度
	private int viewWidth = 500;
	//获取屏幕高度
	private int viewHeight = 300;

	//定义一个runnable
	private Runnable refreshRunnable = new CodeRefreshTask(this);

	/**
	 * Created during construction on the main thread, so posted tasks run on the UI thread, where
	 * views may be changed.
	 */
	private Handler refreshHandler = new Handler();

	/**
	 * Zero until the first code is shown, so the first tap on the hint always passes the 3-second
	 * check.
	 */
	private long lastRefreshTime = 0;

	//保存系统当前设置亮度
	private int originalBrightness;
	//进入时是否开启了自动亮度调节,销毁时恢复
	private boolean autoBrightness;

	/**
	 * Static and public, so it can be reached without a reference to the activity; every onCreate
	 * replaces it.
	 */
	public static Handler handler;

	private void initHandler(){
		handler =  new CodeRefreshHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//保存当前系统设置亮度,同时调到最大亮度,再启用当前activity
		setMaxBrightness();

		setContentView(R.layout.activity_qrcode);

		EventRegistry.register(this);
		//获取屏幕对象
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		//二维码编号值对象赋值
		codeFetcher = new ApduCommandHandler();
		// Raw screen pixels; initViews then takes 20 from the height, so refreshCode sizes the
		// images with the reduced height.
		viewWidth = metric.widthPixels;
		viewHeight = metric.heightPixels;

		// initViews may call finish() while onCreate goes on; refreshCode checks the same fields
		// again and finishes instead of fetching.
		initViews();

		initHandler();
		//刷新二维码编号
		refreshCode();
	}

	//保存系统设置亮度并调到最大亮度
	private void setMaxBrightness(){
		try {

			// Saved before the brightness is forced to 255, the top of the system scale, so
			// onDestroy can restore it.
			originalBrightness = BrightnessUtils.getBrightness(this);
			// Auto brightness is switched off first, so the fixed value of 255 is not overridden;
			// onDestroy switches it back on. Failures are ignored, and the code is still shown.
			autoBrightness = BrightnessUtils.isAutoBrightness(getContentResolver());
			if(autoBrightness){  //判断是否开启了自动亮度调节
				BrightnessUtils.setAutoBrightnessOff(this);
				BrightnessUtils.setBrightness(this, 255);
			}else{
				BrightnessUtils.setBrightness(this, 255);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		backButton = findViewById(R.id.qrcode_back_btn);
		backButton.setOnClickListener(this);
		//二维码显示图标区
		qrCodeImage = (ImageView) findViewById(R.id.qr_code_img);
		//二维码编号显示文本
		codeText = (TextView) findViewById(R.id.qr_code_one_txt);
		//二维码显示编号文本值
		codeText.setTextSize(computeTextSize(viewWidth, viewHeight));
		// Done after the text size is computed, so only the image sizes use the reduced height.
		viewHeight = viewHeight - 20;
		hintBottomView = findViewById(R.id.qr_hint_bottom);
		hintBottomView.setOnClickListener(this);
		//session单元初始化
		if (keyValueMapDao == null) {
			keyValueMapDao = DataStore.getInstance(this);
		}
		userInfo = keyValueMapDao.getUserInfo();
		//校验二维码刷新时,用户信息是否存在
		if(userInfo == null || StringUtils.isEmpty(userInfo.getGid())){
			Toast.makeText(QRCodeActivity.this, getText(R.string.qrcodeUserinfoError), Toast.LENGTH_LONG).show();
			finish();
		}else{
			// The school code and secret key are read from the card-data keys, not from the saved
			// user object; if either is empty, the same error is shown and the screen closes.
			userInfo.setSchoolcode(keyValueMapDao.getString(KeyValueKeys.CardDataKey.schoolcode.toString()));
			userInfo.setSecretkey(keyValueMapDao.getString(KeyValueKeys.CardDataKey.secretkey.toString()));
			if(StringUtils.isEmpty(userInfo.getSchoolcode())){
				Toast.makeText(QRCodeActivity.this, getText(R.string.qrcodeUserinfoError), Toast.LENGTH_LONG).show();
				finish();
			}else if(StringUtils.isEmpty(userInfo.getSecretkey())){
				Toast.makeText(QRCodeActivity.this, getText(R.string.qrcodeUserinfoError), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * 刷新二维码
	 */
	final void refreshCode() {
		// The same checks as in initViews, repeated because the fetch needs all three values on
		// every refresh.
		if(userInfo == null){
			finish();
		}else if(StringUtils.isEmpty(userInfo.getGid())){
			finish();
		}else if(StringUtils.isEmpty(userInfo.getSchoolcode())){
			finish();
		}else if(StringUtils.isEmpty(userInfo.getSecretkey())){
			finish();
		}else {
			//二维码值赋值
			CodeResult codeResult = codeFetcher.fetchCode(userInfo.getSchoolcode(), userInfo.getGid(),userInfo.getSecretkey());
			//判断获取二维码是否为空
			if(codeResult == null || StringUtils.isEmpty(codeResult.getCode())){
				Toast.makeText(QRCodeActivity.this, getText(R.string.qrcodeError), Toast.LENGTH_LONG).show();
				finish();
			}else{
				currentCode = codeResult.getCode();
				//增加二维码编号有效性判断
				//拿到坏码时,60秒后重新刷新
				if(currentCode.length() != 18){
					// A code whose length is not 18 keeps the previous images and text, and it
					// tries again after the interval.
					Toast.makeText(QRCodeActivity.this, getText(R.string.qrcodeError), Toast.LENGTH_LONG).show();
					refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
				}else{
					Bitmap qrCodeBitmap = null;
					try {
						// Example: portrait 1080x1920 (height 1900 after the trim) gives w=720;
						// the width is not greater than the height, so the QR image is 720 square.
						// Landscape 1920x1060 gives 706.
						int w = viewWidth*2/3;
						int h = viewWidth > viewHeight ? viewHeight*2/3 : w;
						// If encoding throws, the bitmap stays null and the old image remains.
						qrCodeBitmap = QrCodeEncoder.encode(currentCode, h);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					//显示二维码区管理
					if(qrCodeBitmap != null){
						qrCodeImage.setImageBitmap(qrCodeBitmap);
					}
					Bitmap bitmap = null;
					try {
						// Example: 1080 by 1900 gives width 720; 1266 is more than 720, so the
						// height is 360. Landscape 1920 by 1060 gives 1280 by 706.
						int bitmapWidth = viewWidth*2/3;
						int bitmapHeight = viewHeight*2/3 > bitmapWidth ? bitmapWidth/2  :  viewHeight*2/3;
						bitmap = QrCodeEncoder.encode(currentCode, bitmapWidth, bitmapHeight);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					if(bitmap != null){
						int intrinsicWidth = bitmap.getWidth();
						int intrinsicHeight = bitmap.getHeight();
						BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
						// setCompoundDrawables draws nothing without bounds; the top slot puts the
						// image above the text.
						d.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
						codeText.setCompoundDrawables(null, d, null, null);
						// Example: 123456789012345678 becomes "1234 5678 9012 345678"; the last
						// group takes the remaining six characters.
						String groupedCode = currentCode.substring(0, 4) + " " + currentCode.substring(4, 8) + " " + currentCode.substring(8, 12) + " " + currentCode.substring(12);
						codeText.setText(groupedCode);
					}
					//记录最新的刷新时间
					lastRefreshTime = System.currentTimeMillis();
					// 启动延时任务，60秒后继续执行
					refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		codeText.getWidth();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * view 监听
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// Cancels the pending refresh so that it cannot run after the screen closes.
			refreshHandler.removeCallbacks(refreshRunnable);
			finish();
		} else if (v == hintBottomView) {
			long now = System.currentTimeMillis();
			// Taps within 3000 ms of the last shown code are refused; otherwise the pending task
			// is removed first, so refreshCode does not leave two tasks posted.
			if(now - lastRefreshTime > 3000){
				//首先 remove之前的定时任务
				refreshHandler.removeCallbacks(refreshRunnable);
				//再重新新刷新当前二维码
				refreshCode();
			}else{
				Toast.makeText(QRCodeActivity.this, "请不要在3秒钟之内重复刷新!", Toast.LENGTH_SHORT).show();
			}
		}

	}

	//屏幕自适应显示编号值大小
	private float computeTextSize(int w, int h){
		// Example: 1920 gives 4.5*1920/320 = 27; a largest side of 1100 gives 15.47, which is
		// raised to the minimum of 16.
		int wh = w > h ? w : h;
		float textSize = 4.5f * wh  / 320 ;
		return textSize < 16 ? 16: textSize;
	}

	//销毁时,还原手动设置亮度
	@Override
	protected void onDestroy() {
		EventRegistry.unregister(this);
		refreshHandler.removeCallbacks(refreshRunnable);//关闭刷新二维码功能
		//还原手机亮度
		try {
			// A saved value of 0 (also the value left when reading failed) is not written back.
			if(originalBrightness > 0){
				BrightnessUtils.setBrightness(this, originalBrightness);
			}
			// Auto mode is switched back on only if it was on when the screen opened.
			if(autoBrightness){
				BrightnessUtils.setAutoBrightnessOn(this);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
