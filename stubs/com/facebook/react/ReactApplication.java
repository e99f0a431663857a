// Stand-in for React Native's ReactApplication: marks the application that hosts React Native.
package com.facebook.react;

public interface ReactApplication {
}
