/*
 * Receives broadcasts from the JPush SDK and dispatches them by action string. Custom messages and
 * arrived notifications go to handleNotification, which stores a NotificationRecord through
 * MessageService, sends its id to MessageFrame.handler and rebroadcasts the list-update intent. An
 * opened notification goes to handleMessageExtra, which parses the extra JSON into a
 * NotificationBean and opens a screen chosen by msg_type, otherwise MainActivity. Registration,
 * rich-push and connection actions are only logged. The single updateListIntent serves both as the
 * broadcast and as the MainActivity launch, so any class and extras set on it stay on that object.
 */
package com.mirario.ecampuspay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.mirario.ecampuspay.MainActivity;
import com.mirario.ecampuspay.activity.home.CodePaySuccessActivity;
import com.mirario.ecampuspay.activity.home.PayBillActivity;
import com.mirario.ecampuspay.activity.home.QRCodeActivity;
import com.mirario.ecampuspay.activity.home.SubsidyActivity;
import com.mirario.ecampuspay.activity.message.CardFoundMsgAcitivity;
import com.mirario.ecampuspay.activity.message.CardPickupMsgAcitivity;
import com.mirario.ecampuspay.activity.payment.PayMentDetailActivity;
import com.mirario.ecampuspay.bean.NotificationBean;
import com.mirario.ecampuspay.frame.MessageFrame;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import store.IdGenerator;
import util.AppConfig;
import util.StringUtils;

public class JiGuangMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "JiGuangMessageReceiver";
	private Intent updateListIntent = new Intent(
			"com.mirario.ecampuspay.activity.UPDATE_LISTVIEW");

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every branch runs inside one try, so an absent extras bundle or any handler exception is
		// printed and the broadcast is otherwise dropped.
		try {
			Bundle bundle = intent.getExtras();
			Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + bundleToString(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				Logger.d(TAG,
						"[MyReceiver] 接收Registration Id : "
								+ bundle.getString("cn.jpush.android.REGISTRATION_ID"));

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
					.getAction())) {
				Logger.d(TAG,
						"[MyReceiver] 接收到推送下来的自定义消息: "
								+ bundle.getString("cn.jpush.android.MESSAGE"));
				// Custom messages and arrived notifications are stored the same way; only an
				// opened notification leads to navigation.
				handleNotification(context, bundle);
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
					.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notificationId = bundle
						.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

				// 接收到推送下来的通知
				handleNotification(context, bundle);
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
					.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

				String extra = bundle
						.getString("cn.jpush.android.EXTRA");
				handleMessageExtra(context, extra);
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent
					.getAction())) {
				Logger.d(TAG,
						"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
								+ bundle.getString("cn.jpush.android.EXTRA"));

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent
					.getAction())) {
				// Defaults to false when the extra is absent.
				boolean connected = intent.getBooleanExtra(
						"cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w(TAG, "[MyReceiver]" + intent.getAction()
						+ " connected state change to " + connected);
			} else {
				Logger.d(TAG,
						"[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes by msg_type; for example, epay_bill_pay with a feeno opens PayBillActivity and
	 * returns. Only the bill, pos-online and scan-code branches return early. Card loss, card
	 * pickup and subsidy start their own screen and then also fall through to the MainActivity
	 * launch below. An unknown type, a blank extra or a JSON parse failure also ends at that
	 * launch.
	 */
	private void handleMessageExtra(Context context, String extra) {
		try {
			if (!StringUtils.isEmpty(extra)) {
				Gson gson = new Gson();
				try {
					NotificationBean notificationBean = gson.fromJson(extra,
							NotificationBean.class);

					if (notificationBean != null
							&& !StringUtils.isEmpty(notificationBean.getMsg_type())) {
						if (notificationBean.getMsg_type().equals(
								"epay_bill_pay")
								&& !StringUtils.isEmpty(notificationBean.getFeeno())) {
							try {
								Intent payBillIntent = new Intent(context,
										PayBillActivity.class);
								payBillIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								payBillIntent.putExtra("feeno",
										notificationBean.getFeeno());
								context.startActivity(payBillIntent);
								return;
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						} else {
							if (notificationBean.getMsg_type().equals(
									"ykt_card_loss")) {
								Intent lostIntent = new Intent(context,
										CardFoundMsgAcitivity.class);
								lostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								lostIntent.putExtra("msgid",
										notificationBean.getMsg_id());
								context.startActivity(lostIntent);
							} else if (notificationBean.getMsg_type().equals(
									"ykt_card_pick")) {
								Intent pickIntent = new Intent(context,
										CardPickupMsgAcitivity.class);
								pickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								pickIntent.putExtra("msgid",
										notificationBean.getMsg_id());
								context.startActivity(pickIntent);
							} else if ("subsidy_notget"
									.equals(notificationBean.getMsg_type())) {
								Intent subsidyIntent = new Intent(context,
										SubsidyActivity.class);
								subsidyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(subsidyIntent);
							} else if ("epay_pos_online_pay"
									.equals(notificationBean.getMsg_type())) {
								// This branch and the scan-code branch return even when refno or
								// amount is empty, so nothing is opened in that case.
								if (!StringUtils.isEmpty(notificationBean.getRefno())) {
									Intent detailIntent = new Intent(context,
											PayMentDetailActivity.class);
									detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									detailIntent.putExtra("refno",
											notificationBean.getRefno());
									// The bill type is fixed to the first entry of
									// AppConfig.billTypes for this message type.
									detailIntent
											.putExtra("billtype",
													AppConfig.billTypes[0]);
									context.startActivity(detailIntent);
								}
								return;
							} else if ("epay_pos_scan_code_pay"
									.equals(notificationBean.getMsg_type())) {
								if (!StringUtils.isEmpty(notificationBean.getAmount())) {
									Intent scanSuccessIntent = new Intent(
											context, CodePaySuccessActivity.class);
									scanSuccessIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
									scanSuccessIntent.putExtra("amount",
											notificationBean.getAmount());
									context.startActivity(scanSuccessIntent);
								}
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached by every path that did not return above.
			try {
				updateListIntent.setClass(context, MainActivity.class);
				updateListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// 点击标识
				updateListIntent.putExtra("click_msg", "clicked");
				context.startActivity(updateListIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		// Each key is read with the getter that matches its type: int for the notification id,
		// boolean for the connection flag, and getString for everything else. The EXTRA JSON is
		// expanded into one line per inner key, and an empty EXTRA is skipped with a log line.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (StringUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(
							bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + myKey
								+ " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// A malformed EXTRA only loses its expanded lines; the rest of the dump
					// continues.
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void handleNotification(Context context, Bundle bundle) {
		// Content falls back to the notification alert text when no custom message is present.
		// Every record gets status 1 and the current local time in yyyy-MM-dd HH:mm:ss.
		NotificationRecord record = new NotificationRecord();
		record.setMsgId(bundle.getString("cn.jpush.android.MSG_ID"));

		record.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));

		record.setContent(bundle.getString("cn.jpush.android.MESSAGE") == null ? bundle
				.getString("cn.jpush.android.ALERT") : bundle
				.getString("cn.jpush.android.MESSAGE"));

		record.setStatus(1);
		record.setExtra(bundle.getString("cn.jpush.android.EXTRA"));

		record.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar
				.getInstance().getTime()));

		// The record is kept only once a gid is available; if IdGenerator also yields an empty
		// one, nothing is saved or broadcast.
		if (StringUtils.isEmpty(AppConfig.gid)) {
			AppConfig.gid = new IdGenerator(
					context).getGid();
		}

		if (!StringUtils.isEmpty(AppConfig.gid)) {

			if (!StringUtils.isEmpty(record.getExtra())) {
				Gson gson = new Gson();
				try {
					NotificationBean notificationBean = gson.fromJson(
							record.getExtra(), NotificationBean.class);

					if (notificationBean != null
							&& !StringUtils.isEmpty(notificationBean.getMsg_type())) {

						if (notificationBean.getMsg_type().equals(
								"epay_pos_scan_code_pay")) {
							// Sends what=1 with the amount as obj, and is skipped when
							// QRCodeActivity has no handler. A parse failure here is printed, and
							// the record is still saved below.
							if (QRCodeActivity.handler != null) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = notificationBean.getAmount();
								QRCodeActivity.handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The record is saved before MessageFrame and the list broadcast are told its msg_id.
			MessageService.getInstance(context).saveMessage(record);
			// update message frame
			Message msg = new Message();
			msg.what = 1;
			msg.obj = record.getMsgId();
			MessageFrame.handler.sendMessage(msg);

			// The broadcast also carries any class or extras that handleMessageExtra set earlier
			// on this same intent object.
			updateListIntent.putExtra("msg_id", record.getMsgId());
			context.sendBroadcast(updateListIntent);

			Log.e(TAG, record.toString());
		}
	}
}
