// Stand-in for React Native's NativeViewHierarchyManager. React Native gives each view its react
// tag as its id, so a tag resolves to the view with that id in the current screen.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;

public class NativeViewHierarchyManager {
    private final ReactApplicationContext reactContext;

    NativeViewHierarchyManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public View resolveView(int tag) {
        Activity activity = reactContext.getCurrentActivity();
        View view = activity == null ? null : activity.findViewById(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }
}
