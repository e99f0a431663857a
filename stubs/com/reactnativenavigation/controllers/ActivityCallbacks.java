// Stand-in for react-native-navigation's ActivityCallbacks: what the navigation library reports
// activity events to. Each method does nothing until the application overrides it.
package com.reactnativenavigation.controllers;

import android.content.Intent;

public class ActivityCallbacks {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
