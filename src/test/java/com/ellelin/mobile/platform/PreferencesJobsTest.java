/*
 * Checks the preferences bridge. Values written through a linked handle land in the app's private
 * SharedPreferences file, named after the package, and are read back through a handle linked after
 * a later start. The profiling key PROF_FPS is answered from memory, is never written to the file,
 * and is gone after the next start. Storing a null string clears its key.
 */
package com.ellelin.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {

    /**
     * Setting the private static field to null through reflection makes the next use open the file
     * again.
     */
    @Before
    public void newProcess() throws Exception {
        // The preferences file is opened once per process; each test has its own data directory.
        Field file = com.ellelin.mobile.android.AndroidPreferences.class.getDeclaredField("PREFERENCES");
        file.setAccessible(true);
        file.set(null, null);
    }

    /**
     * Reads the file directly, without the bridge, to show that values reach the file named after
     * the package in private mode.
     */
    private static SharedPreferences file(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void valuesAreStoredAndKeptForTheNextActivity() {
        MainActivity activity = Host.start();
        int handle = AndroidPreferences.link();
        AndroidPreferences.putString(handle, "name", "Ann");
        AndroidPreferences.putBoolean(handle, "music", true);
        AndroidPreferences.putString(handle, "gone", "x");
        // Removing after putting leaves no key, so the later read falls back to its default.
        AndroidPreferences.remove(handle, "gone");
        assertEquals("Ann", file(activity).getString("name", null));

        // A second start and a fresh link must still see the values stored through the first
        // handle.
        Host.start();
        int next = AndroidPreferences.link();
        assertEquals("Ann", AndroidPreferences.getString(next, "name", "none"));
        assertTrue(AndroidPreferences.getBoolean(next, "music", false));
        assertEquals("none", AndroidPreferences.getString(next, "gone", "none"));
    }

    @Test
    public void profilingKeysStayInMemoryAndANullStringRemovesItsKey() {
        MainActivity activity = Host.start();
        int handle = AndroidPreferences.link();
        AndroidPreferences.putBoolean(handle, "PROF_FPS", true);
        AndroidPreferences.putString(handle, "name", "Ann");
        // Putting null clears the earlier value, so the read below returns its null default.
        AndroidPreferences.putString(handle, "name", null);

        assertTrue(AndroidPreferences.getBoolean(handle, "PROF_FPS", false));
        assertFalse(file(activity).contains("PROF_FPS"));
        assertNull(AndroidPreferences.getString(handle, "name", null));
        // After a new start, the in-memory profiling value is gone and the default false comes
        // back.
        Host.start();
        assertFalse(AndroidPreferences.getBoolean(AndroidPreferences.link(), "PROF_FPS", false));
    }
}
