/*
 * Receives SMS broadcasts, shows each sender and body in a toast, and parses the joined bodies for
 * places to list in FuncList.
 */
package com.pelnevan.M7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.ixretix.S1.Papago;

import tw.com.velrenia.geo.PoiFreeTextParser;
import tw.com.velrenia.nativeui.FuncList;

public class SmsReceiver extends BroadcastReceiver {
 
 @Override
 public void onReceive(Context context, Intent intent) {
 Bundle bundle = intent.getExtras();
 SmsMessage[] msgs = null;
 String str = "";
 String text = "";
 if (bundle != null) {
  // Each PDU is one message part, and bodies are appended in order, so a message split into parts
  // is parsed as one text.
  Object[] pdus = (Object[]) bundle.get("pdus");
  msgs = new SmsMessage[pdus.length];
  for (int i=0; i<msgs.length; i++){
   msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);      
   // str is only for the toast; text holds the bodies alone, so sender lines never reach the
   // parser.
   str += "SMS from " + msgs[i].getOriginatingAddress(); 
   str += " :";
   str += msgs[i].getMessageBody().toString();
   text += msgs[i].getMessageBody();
   str += "\n";    
  }  
  Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
  // the phone numbers, addresses and geo: places of the message, listed by FuncList for the search
  try {
   Papago.destList = PoiFreeTextParser.parse(text);
  } catch (IllegalArgumentException e) { // a text that can't be parsed holds no place
   Papago.destList = null;
  }
  // A receiver's context is not an Activity, so starting one needs FLAG_ACTIVITY_NEW_TASK; a null
  // or empty list opens nothing.
  if (Papago.destList != null && !Papago.destList.isEmpty())
   context.startActivity(new Intent(context, FuncList.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
 }
}
}
