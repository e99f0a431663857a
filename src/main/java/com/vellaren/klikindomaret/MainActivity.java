/*
 * Provides the app's splash screen through the navigation library's SplashActivity and passes
 * activity results on to the shared Facebook callback manager.
 */
package com.vellaren.klikindomaret;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.reactnativenavigation.controllers.SplashActivity;

public class MainActivity extends SplashActivity { // extend from SplashActivity

    public View createSplashLayout() {
        // The superclass layout is built but discarded; the returned view only shows the
        // splash_screen drawable.
        super.createSplashLayout();
        View splash = new View(this);
        splash.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.splash_screen));
        return splash;
      }

     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      MainApplication.getCallbackManager().onActivityResult(requestCode, resultCode, data);
     }
}
