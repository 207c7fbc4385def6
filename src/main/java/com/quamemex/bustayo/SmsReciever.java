/*
 * Listens for incoming SMS broadcasts and rebuilds each message from its raw PDUs. A message is
 * used only if its displayed sender equals Constants.BUSTAYO_SMS_MASKING, ignoring case, and its
 * body holds the one-time PIN phrase. Its six-character PIN is then posted as an SmsEvent on the
 * default EventBus for whichever screen subscribes.
 */
package com.quamemex.bustayo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.event.SmsEvent;

import de.greenrobot.event.EventBus;

public class SmsReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		
		if (bundle != null) 
		{
			// The "pdus" extra holds one raw PDU for each message part received.
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			for (int i = 0; i < msgs.length; i++)
			{
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
			AQUtility.debug("SMS", "received");
			Log.v("SMS", "received");
			for (final SmsMessage sms : msgs)
			{
				Log.v("SMS", sms.getDisplayOriginatingAddress());
				AQUtility.debug("SMS", sms.getDisplayOriginatingAddress());
				// The comparison ignores case, so a sender shown in different letter case still
				// matches.
				if(Constants.BUSTAYO_SMS_MASKING.equalsIgnoreCase(sms.getDisplayOriginatingAddress()))
				{
					Log.v("SMS", "Yes");
					if(sms.getMessageBody().contains("Your one-time PIN is "))
					{
						// Fewer than six characters after the prefix throws, and the message is
						// dropped.
						try
						{
							// The PIN is the six characters following the prefix
							int start = sms.getMessageBody().indexOf("Your one-time PIN is ") + "Your one-time PIN is ".length();
							// The prefix is 21 characters long, so for the body "Your one-time PIN
							// is 123456." start is 21 and the code is "123456".
							String code = sms.getMessageBody().substring(start, start + 6);
							// Subscribers registered on the default bus receive the code.
							EventBus.getDefault().post(new SmsEvent(code));
						}
						catch (Exception e)
						{
						}
					}
				}
            }
        }
    }
}
