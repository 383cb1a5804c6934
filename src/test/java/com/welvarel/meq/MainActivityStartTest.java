package com.welvarel.meq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ellelin.mobile.android.HouseCrashHandler;
import com.ellelin.mobile.android.NativeAndroidApplication;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.keyboard.KeyboardInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsPastTheSplashWithTheGlViewAndTheKeyboardBar() {
        MainActivity activity = Host.start();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content frame's first child holds the GL view at index 0 and the keyboard bar at
        // index 1, so reordering that layout breaks these assertions.
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertSame(activity.getView(), layout.getChildAt(0));
        assertTrue(layout.getChildAt(1) instanceof KeyboardInputView);
        // The engine's answer to NativeApp's first call, getLibraryAbi.
        String abi = System.getProperty("os.arch").equals("aarch64") ? "arm64-v8a" : "x86_64";
        assertEquals(abi, NativeApp.libraryAbi());
    }

    @Test
    public void theApplicationPutsItsCrashHandlerInPlace() {
        // No launch is needed here, since Robolectric creates the application from the manifest
        // before the test runs.
        NativeAndroidApplication application = NativeAndroidApplication.getInstance();
        assertTrue(application instanceof HouseAndroidApplication);
        assertTrue(application.getCrashHandler() instanceof HouseCrashHandler);
        // Being the same instance means the handler from getCrashHandler is the one the JVM calls
        // for uncaught exceptions.
        assertSame(application.getCrashHandler(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
