/*
 * Receives PAPAGO_BROADCAST_RECV broadcasts and turns the integer KEY_TYPE extra into calls to
 * PapagoJNI.commandxPaPaGO, with each type mapped to one fixed command number plus optional name
 * and coordinate arguments. Every forwarding step is gated on PapagoJNI.init. While it is false,
 * only the navigate-to-coordinate type keeps its request, parking it in Papago's static fields;
 * all other types are dropped. Other actions and unknown types have no effect.
 */
package com.pelnevan.M7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixretix.S1.Papago;

public class TXZReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( Context context, Intent intent) {
        String action = intent.getAction();
        if(action!=null && action.equals("PAPAGO_BROADCAST_RECV")){
            // A missing KEY_TYPE yields 0, which matches no case, so such a broadcast is ignored.
            int type = intent.getIntExtra("KEY_TYPE",0);
            
            switch (type) {
                case 10010: if (PapagoJNI.init) PapagoJNI.commandxPaPaGO(107,null,0,0);
                    break;
                case 10038: {
                    // When POT_ENCODE is true the coordinates arrive as string extras and pass
                    // through StringXORer.decryptXY. Otherwise they are read as double extras that
                    // default to 0 when absent.
                    Boolean enc = intent.getBooleanExtra("POT_ENCODE", false);
                    String poiName = intent.getStringExtra("POINAME");
                    double lat =0; 
                    double lon = 0;
                    Log.i("aaa", "potEncode:" + enc);
                    if (enc) {
                        String encLAT = intent.getStringExtra("LAT");
                        lat=StringXORer.decryptXY(encLAT);
                        String encLON = intent.getStringExtra("LON");
                        lon = StringXORer.decryptXY(encLON);
                    }else {
                        lat = intent.getDoubleExtra("LAT", 0);
                        lon = intent.getDoubleExtra("LON", 0);
                    }

                    Log.i("aaa", "LAT:" + String.valueOf(lat) + " LON:" + String.valueOf(lon));
                    // The name handed on below is never null; a missing POINAME becomes the
                    // literal "none".
                    if (poiName == null){
                        poiName="none";
                    }
                    // coordinates in millionths of a degree
                    long latE6;
                    long lonE6;
                    // Degrees are scaled by a million and truncated toward zero, so 25.0330019
                    // becomes 25033001. Any valid latitude or longitude stays within int range
                    // after scaling, which the (int) casts in the command call rely on.
                    if (lat!=0)
                        latE6=(long)(lat*1000000);
                    else{
                        latE6=0;
                    }
                    if (lon!=0)
                        lonE6=(long)(lon*1000000);
                    else{
                        lonE6=0;
                    }
                    // A zero on either axis, including an absent extra, cancels the request. A
                    // point exactly on the equator or the prime meridian is therefore never sent.
                    if (lonE6 == 0 || latE6 == 0)
                        break;
                    if (PapagoJNI.init) {
                        Papago.mPapagoActivity.LogError("seanded PapagoJNI.commandxPaPaGO");
                        // Longitude is passed before latitude.
                        PapagoJNI.commandxPaPaGO(202, poiName, (int) lonE6, (int) latE6);
                    } else {
                        // Before the native side is ready, the target is stored in Papago's static
                        // fields and bTXZdatain is raised, so the request is kept rather than
                        // lost.
                        Papago.NaviTo_name = poiName;
                        Papago.NaviTo_lon = lonE6;
                        Papago.NaviTo_lat = latE6;
                        Papago.bTXZdatain = true;
                    }
                    break;
                }
                case 10039: 
                    if (PapagoJNI.init){
                            PapagoJNI.commandxPaPaGO(204,null,0,0);
                    }
                    break;
                case 10040: 
                    if (PapagoJNI.init){
                            PapagoJNI.commandxPaPaGO(203,null,0,0);
                    }
                    break;
		case 10041: 
                    if (PapagoJNI.init){
                            PapagoJNI.commandxPaPaGO(205,null,0,0);
                    }
                    break;
		case 10042: 
                    if (PapagoJNI.init){
                            PapagoJNI.commandxPaPaGO(206,null,0,0);
                    }
                    break;
		case 10043: 
                    if (PapagoJNI.init){
                            PapagoJNI.commandxPaPaGO(207,null,0,0);
                    }
                    break;
		case 10044: 
                    if (PapagoJNI.init){
                            PapagoJNI.commandxPaPaGO(208,null,0,0);
                    }
                    break;
                case 10045: 
                    if (PapagoJNI.init){
                            PapagoJNI.commandxPaPaGO(209,null,0,0);
                    }
                    break;
		case 10046: 
                    if (PapagoJNI.init){
                            PapagoJNI.commandxPaPaGO(210,null,0,0);
                    }
                    break;
		case 10047: {
                    String poiName = intent.getStringExtra("POINAME");
                    // Unlike 10048, a missing POINAME suppresses this command.
                    if (PapagoJNI.init && poiName != null){
                        PapagoJNI.commandxPaPaGO(211, poiName, 0, 0);
                    }
                    break;
                }
		case 10048: {
                    String poiName=intent.getStringExtra("POINAME");
                    // A missing name is replaced by a single space, so command 212 goes out
                    // whenever init is true.
                    if (poiName == null)
                        poiName = " ";
                    if (PapagoJNI.init && poiName != null){
                        PapagoJNI.commandxPaPaGO(212, poiName, 0, 0);
                    }
                    break;
                }
                case 13632: {
                    // The registration code is forwarded as received and is null when the extra is
                    // absent.
                    String code=intent.getStringExtra("OnLineRegisterCode");
                    
                    if(PapagoJNI.init) PapagoJNI.commandxPaPaGO(909,code,0,0);
                    break;
                }
            }
        }
        
    }
}
