/*
 * SQLite helper for stored push messages. One process-wide instance opens message.db at version 1
 * and creates the message table on first open. saveMessage appends one row per NotificationRecord.
 */
package com.mirario.ecampuspay.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送消息的本地存储
 */
public class MessageService extends SQLiteOpenHelper {
	private static MessageService instance;

	private MessageService(Context context) {
		super(context, "message.db", null, 1);
	}

	/**
	 * synchronized so two threads cannot each create a helper.
	 */
	public static synchronized MessageService getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the long-lived instance does not hold on to an
			// activity.
			instance = new MessageService(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key or unique constraint, so saving the same msgid twice gives two rows.
		db.execSQL("CREATE TABLE message (msgid TEXT, title TEXT, content TEXT, status INTEGER, extra TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveMessage(NotificationRecord record) {
		// Arguments are bound in column order, with status stored as an integer.
		getWritableDatabase().execSQL("INSERT INTO message (msgid, title, content, status, extra, time) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { record.getMsgId(), record.getTitle(), record.getContent(), record.getStatus(),
						record.getExtra(), record.getTime() });
	}
}
