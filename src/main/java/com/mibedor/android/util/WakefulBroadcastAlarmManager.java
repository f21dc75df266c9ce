/*
 * Schedules, cancels, replaces and checks AlarmManager alarms that wake the device and send a
 * broadcast to a given receiver class at a wall-clock time. Every public operation builds its
 * Intent through createIntent. That Intent targets the receiver class and carries an action string
 * of the form ACTION__<service class name>[__<key>], so the service class and optional key
 * together identify one alarm. PendingIntent matching compares the action and the component, so
 * equal arguments resolve to the same PendingIntent. This is what lets cancelAlarm and isAlarmSet
 * find an alarm made by setAlarm or setRecurringAlarm. A receiver can parse the action back with
 * getServiceClassFromAction and getActionKeyClassFromAction.
 */
package com.mibedor.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class WakefulBroadcastAlarmManager {

	public static void setAlarm(final Context ctx, final long triggerAtTime, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass){
		setAlarm(ctx, triggerAtTime, alarmReceiverClass, serviceActionClass, null);
	}
	
	public static void setAlarm(final Context ctx, final long triggerAtTime, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass, final String actionkeyString) {
		 AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		 
		 // Create a PendingIntent to be triggered when the alarm goes off
		 PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, 
				 								createIntent(ctx, alarmReceiverClass, serviceActionClass, actionkeyString), 0);
		
		 // RTC_WAKEUP reads triggerAtTime as wall-clock milliseconds and wakes the device; setting
		 // again with a matching PendingIntent replaces the earlier alarm.
		 alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
	}
	
	public static void cancelAlarm(final Context ctx, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass){
		cancelAlarm(ctx, alarmReceiverClass, serviceActionClass, null);
	}
	
	public static void cancelAlarm(final Context ctx, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass, final String actionkeyString) {
		 AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		 // Obtain the PendingIntent matching the alarm so it can be cancelled
		 PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, 
				 								createIntent(ctx, alarmReceiverClass, serviceActionClass, actionkeyString), 
				 								PendingIntent.FLAG_CANCEL_CURRENT);
		 if(alarmIntent != null){
			 // Cancelling the PendingIntent itself means a later isAlarmSet with FLAG_NO_CREATE
			 // finds no match and reports false.
			 alarmIntent.cancel();
			 alarmMgr.cancel(alarmIntent);
		 }
	}
	
	public static void resetAlarm(final Context ctx, final long triggerAtTime, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass){
		resetAlarm(ctx, triggerAtTime, alarmReceiverClass, serviceActionClass, null);
	}
	
	public static void resetAlarm(final Context ctx, final long triggerAtTime, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass, final String actionKeyString){
		// The cancel runs first so the old PendingIntent is gone before setAlarm creates a new one
		// for the new time.
		cancelAlarm(ctx, alarmReceiverClass, serviceActionClass, actionKeyString);
		setAlarm(ctx, triggerAtTime, alarmReceiverClass, serviceActionClass, actionKeyString);
	}
	
	public static void setRecurringAlarm(final Context ctx, final long triggerAtTime, final long intervalMillis, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass){
		setRecurringAlarm(ctx, triggerAtTime, intervalMillis, alarmReceiverClass, serviceActionClass, null);
	}

	public static void setRecurringAlarm(final Context ctx, final long triggerAtTime, final long intervalMillis, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass, final String actionkeyString) {
		 AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		 
		 // Create a PendingIntent to be triggered when the alarm goes off
		 PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, 
				 								createIntent(ctx, alarmReceiverClass, serviceActionClass, actionkeyString), 0);
		
		 // Inexact repeating lets the system batch deliveries: the first delivery is near
		 // triggerAtTime, then roughly every intervalMillis.
		 alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, intervalMillis, alarmIntent);
	}
	
	public static boolean isAlarmSet(final Context ctx, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass){
		return isAlarmSet(ctx, alarmReceiverClass, serviceActionClass, null);
	}
	
	public static boolean isAlarmSet(final Context ctx, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass, final String actionkeyString){
		
		boolean isAlarmSet = false;
		
		Intent intent = createIntent(ctx, alarmReceiverClass, serviceActionClass, actionkeyString);
		// FLAG_NO_CREATE returns null instead of creating anything. The result therefore says
		// whether a matching PendingIntent currently exists, with no side effect.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if(pendingIntent != null){
			isAlarmSet = true;
		}
		
		return isAlarmSet;
	}
	
	public static String createActionStringFromServiceClass(final Class<?> serviceActionClass, final String actionkeyString) {
		// Example: service class com.example.SyncService with key "daily" gives
		// "ACTION__com.example.SyncService__daily"; a null key gives
		// "ACTION__com.example.SyncService".
		return ("ACTION"+getDelimiter()+serviceActionClass.getName()+(actionkeyString == null ? "" : getDelimiter() + actionkeyString));
	}
	
	public static Class<?> getServiceClassFromAction(final String action) throws ClassNotFoundException{
		if(action != null) {
			// For "ACTION__com.example.SyncService__daily", the split yields ["ACTION",
			// "com.example.SyncService", "daily"], and index 1 is the class name. A null action or
			// one without a second segment throws ClassNotFoundException.
			String[] splitAction = action.split(getDelimiter());
			if(splitAction != null && splitAction.length >= 2) {
				return Class.forName(splitAction[1]);
			}
		}
		throw new ClassNotFoundException();
	}
	
	public static String getActionKeyClassFromAction(final String action) {
		if(action != null) {
			String[] splitAction = action.split(getDelimiter());
			if(splitAction != null && splitAction.length >= 3) {
				// Only the text up to the next "__" is returned, so a key that itself contains
				// "__" comes back cut short.
				return splitAction[2];
			}
		}
		
		return null;
	}
	
	private static Intent createIntent(final Context ctx, final Class<?> alarmReceiverClass, final Class<?> serviceActionClass, final String actionkeyString) {
		Intent intent = new Intent(ctx, alarmReceiverClass);
		intent.setAction(createActionStringFromServiceClass(serviceActionClass, actionkeyString));
		return intent;
	}
	
	private static String getDelimiter(){
		// String.split treats this as a regular expression; underscores have no special meaning
		// there, so it matches literally.
		return "__";
	}
	
}
