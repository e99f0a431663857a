/*
 * Exposes the Insider SDK to React Native as the native module RNInsider, whose init starts the
 * shared Insider instance with the application and a partner name.
 */
package com.reactlibrary;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pelteno.insider.Insider;

public class RNInsiderModule extends ReactContextBaseJavaModule {

  public RNInsiderModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * The cast holds because the application context of a React context is the Application object.
   */
  @ReactMethod
  public void init(String partnerName) {
    // Starts the SDK for the whole application, whatever screen JavaScript calls this from.
    Insider.Instance.init((Application) getReactApplicationContext().getApplicationContext(), partnerName);
  }

  @Override
  public String getName() {
    // InsiderSessionTest looks the module up by this name.
    return "RNInsider";
  }
}
