package com.draroza.screenshot.host;

import android.graphics.BitmapFactory;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Host set-up, registered in META-INF/services. The host's native graphics library sets up its JNI
 * class table on the first call that needs it; when that first call comes from one of the app's
 * background threads (thumbnail and page decoders starting with a screen) it can abort the whole
 * test process ("JniConstants: Class not found"). One file-descriptor decode on the main thread,
 * before the application starts, sets the table up there (tests without native graphics need none).
 */
public class NativeStartOnMainThread implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        DefaultNativeRuntimeLoader.injectAndLoad();
        try {
            File empty = File.createTempFile("native-start", ".png");
            try (FileInputStream in = new FileInputStream(empty)) {
                BitmapFactory.decodeFileDescriptor(in.getFD());
            } finally {
                empty.delete();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
