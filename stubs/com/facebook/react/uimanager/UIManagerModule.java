// Stand-in for React Native's UIManagerModule, a core module of the host: UI blocks run on the
// main thread against the views of the current screen.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class UIManagerModule implements NativeModule {
    private final NativeViewHierarchyManager nativeViewHierarchyManager;

    public UIManagerModule(ReactApplicationContext reactContext) {
        nativeViewHierarchyManager = new NativeViewHierarchyManager(reactContext);
    }

    public void addUIBlock(final UIBlock block) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                block.execute(nativeViewHierarchyManager);
            }
        });
    }

    @Override
    public String getName() {
        return "UIManager";
    }
}
