/*
 * On 200, reads the Base64 "topimg" field, writes the decoded bytes to top_img.png in the app
 * files and has the frame reload the top image. An empty field or a non-200 status leaves the file
 * and the image unchanged.
 */
package com.mirario.ecampuspay.frame;

import android.util.Base64;

import org.json.JSONObject;

import java.io.FileOutputStream;

import callback.ResponseCallback;
import http.ApiResponse;
import util.AppFiles;
import util.StringUtils;

/**
 * 学校图片回调：保存顶部图片并显示
 */
class SchoolPicturesCallback implements ResponseCallback {

	final HomeFrame frame;

	SchoolPicturesCallback(HomeFrame frame) {
		this.frame = frame;
	}

	@Override
	public void callback(Object obj) {
		ApiResponse message = (ApiResponse) obj;
		if (message.getStatusCode() == 200) {
			try {
				String topImg = new JSONObject(message.getContent()).optString("topimg");
				if (!StringUtils.isEmpty(topImg)) {
					FileOutputStream out = new FileOutputStream(AppFiles.getFile("top_img.png"));
					// Bad Base64 throws IllegalArgumentException, which the catch below logs, so
					// the reload is skipped.
					out.write(Base64.decode(topImg, Base64.DEFAULT));
					out.close();
					frame.loadTopImage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
