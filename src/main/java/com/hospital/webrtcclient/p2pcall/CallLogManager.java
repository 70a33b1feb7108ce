/*
 * Static entry point for changing call history. It keeps a process-wide list in memory, newest
 * first. It persists each change through CallHistoryDao under the logged-in user's email. After
 * every change it sends ACTION_HISTORYLOG_CHANGED through LocalBroadcastManager so open screens
 * can reload.
 */
package com.hospital.webrtcclient.p2pcall;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.common.util.BroadcastConstants;

import java.util.ArrayList;
import java.util.List;

public class CallLogManager {
	public static String CALL_LOG_ACTION="TPMCcalllog";
	private static List<CallLogEntry> callLogs = new ArrayList<CallLogEntry>();
	/**
	 * Caps only the in-memory list; the database table is never trimmed.
	 */
	private static int MAX_ENTRIES = 2000;
	private static LocalBroadcastManager broadcaster;

	public static void clearAll(Context context){
		callLogs.clear();
		MyApplication appCtx=(MyApplication)context.getApplicationContext();
		String loggedinUserId=appCtx.getUserInfo().getEmail();

		new CallHistoryDao(context).deleteUserEntries(loggedinUserId);
		notifyChanged(context);
	}


	public static void add(Context context,CallLogEntry entry) {
		// Entries with an empty jcid are ignored: they are not kept, not stored and not broadcast.
		if (entry.getJcid().length()>0) {
			// Only drops an element once the list holds more than MAX_ENTRIES, so it can grow to
			// MAX_ENTRIES + 1 before trimming; the oldest entry is at the end.
			if(callLogs.size()>MAX_ENTRIES){
				callLogs.remove(callLogs.size()-1);
			}
			callLogs.add(0, entry);
			MyApplication appCtx=(MyApplication)context.getApplicationContext();
			String loggedinUserId=appCtx.getUserInfo().getEmail();

			new CallHistoryDao(context).insert(loggedinUserId,entry);
			notifyChanged(context);
		}
	}

	private static void notifyChanged(Context context){

		broadcaster=LocalBroadcastManager.getInstance(context);
		Intent intent=new Intent(BroadcastConstants.ACTION_HISTORYLOG_CHANGED);
		broadcaster.sendBroadcast(intent);

	}

	public static void remove(Context context,CallLogEntry entry){
		// CallLogEntry does not override equals, so this removes only the same object. The
		// database row is deleted by id either way.
		callLogs.remove(entry);
		CallHistoryDao callHistoryDao=new CallHistoryDao(context);
		callHistoryDao.deleteById(entry.getId());
		notifyChanged(context);

	}

	/**
	 * Writes only to the database; the in-memory list is not touched.
	 */
	public static void update(Context context,CallLogEntry entry){
		MyApplication appCtx=(MyApplication)context.getApplicationContext();
		String loggedinUserId=appCtx.getUserInfo().getEmail();
		CallHistoryDao callHistoryDao=new CallHistoryDao(context);
		callHistoryDao.update(entry);
		notifyChanged(context);
	}
}
