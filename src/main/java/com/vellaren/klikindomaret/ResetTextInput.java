/*
 * Lets JavaScript restart the soft keyboard's input connection for one native view, chosen by its
 * React tag, through a module named ResetTextInput.
 */
package com.vellaren.klikindomaret;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

public class ResetTextInput extends ReactContextBaseJavaModule {
    public ResetTextInput(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void resetKeyboardInput(final int reactTagToReset) {
      // The work is queued as a UIBlock so it runs with the UI manager's view operations, where
      // the native view for the tag can be looked up.
      getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(
        new UIBlock() {
        @Override
        public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
          InputMethodManager imm = (InputMethodManager)
                  getReactApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          // Without an input method service nothing happens; otherwise restartInput makes the
          // keyboard reconnect to the resolved view.
          if (imm != null) {
            View view = nativeViewHierarchyManager.resolveView(reactTagToReset);
            imm.restartInput(view);
          }
        }
      });
    }

    @Override
    public String getName() {
        return "ResetTextInput";
    }
}
