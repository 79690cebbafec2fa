package org.bralalio.blackcontacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 来电拦截：挂断黑名单中号码的来电，并记录拦截
 * 
 */
public class BlockCallReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // The system sends the ringing state twice, once without the number; that one is left alone.
    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
    if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent
        .getStringExtra(TelephonyManager.EXTRA_STATE)) || (number == null)
        || !BlackListOpenHelper.getOpenHelper().isExist(number)) {
      return;
    }
    ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
    
    String date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US).format(new Date());
    BlockListOpenHelper.getOpenHelper().insert(number, date);
    // Lets a shown MainActivity add the record to its blocked-calls tab at once.
    Intent blocked = new Intent(Constants.ACTION_BLOCK_NUMBER);
    blocked.putExtra(Constants.COL_NUMBER, number);
    blocked.putExtra(Constants.COL_DATE, date);
    context.sendBroadcast(blocked);
  }
  
}
