/*
 * Exposes a React Native module named NFCManager with two callback methods: one returns a fixed
 * string and one reports whether the device has an NFC adapter.
 */
package com.vellaren.klikindomaret;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class NFCManager extends ReactContextBaseJavaModule {

  private ReactApplicationContext reactContext;

  private Context context;
  IsoDep isoDep;

  public NFCManager(ReactApplicationContext reactContext) {
    super(reactContext);
    this.context = reactContext;
  }

  @ReactMethod
  public void getText(Callback errorCallback) {
    // Only IllegalViewOperationException is caught and printed; any other exception leaves the
    // method.
    try {

      String value = "tess";

      // The callback always receives this literal as its only argument.
      errorCallback.invoke(value);
    } catch (IllegalViewOperationException e) {
      System.out.println(e);
    }
  }

  @ReactMethod
  public void isHaveNFC(Callback errorCallback) {
    try {
      // A null default adapter means the device has no NFC hardware, so the callback gets false;
      // otherwise it gets true.
      boolean hasNFC = NfcAdapter.getDefaultAdapter(context) == null ? false : true;

      if (hasNFC == false) {
        errorCallback.invoke(false);
      } else {
        errorCallback.invoke(true);
      }

    } catch (IllegalViewOperationException e) {
      System.out.println(e);
    }
  }


  @Override
  public String getName() {
    return "NFCManager";
  }


}
