/*
 * Checks how the engine's log calls through AndroidLoggingApiProtocol turn into Android log lines,
 * read back from Robolectric's ShadowLog. Logging is a static switch set from BuildConfig.logging.
 * One test turns it on, so an @After hook puts the build's value back.
 */
package com.ellelin.mobile.api.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.ellelin.mobile.android.BuildConfig;
import com.welvarel.meq.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggingJobsTest {

    /**
     * Keeps only the entries whose tag starts with "ellelin" and formats each as priority, tag and
     * message. For example, a debug "a" under "net" becomes "3 ellelin::net a".
     */
    private static List<String> engineLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("ellelin")) {
                lines.add(item.type + " " + item.tag + " " + item.msg);
            }
        }
        return lines;
    }

    @After
    public void asTheBuildSetsIt() {
        // Undoes the initialize(true) of the second test; without it, the first test could see
        // logging left on.
        AndroidLoggingApi.initialize(BuildConfig.logging);
    }

    @Test
    public void thisBuildDropsTheEngineLogLines() {
        Host.start();
        int handle = AndroidLoggingApiProtocol.link();

        AndroidLoggingApiProtocol.info(handle, "net", "connected");
        AndroidLoggingApiProtocol.error(handle, "net", "lost");

        // This holds only while BuildConfig.logging leaves logging off in the build under test.
        assertTrue(engineLines().isEmpty());
    }

    @Test
    public void withLoggingOnLinesGoToAndroidUnderTheEngineTag() {
        Host.start();
        AndroidLoggingApi.initialize(true);
        int handle = AndroidLoggingApiProtocol.link();

        AndroidLoggingApiProtocol.debug(handle, "net", "a");
        AndroidLoggingApiProtocol.info(handle, "", "b");
        AndroidLoggingApiProtocol.warn(handle, null, "c");
        AndroidLoggingApiProtocol.error(handle, "io", "d");

        // A non-empty tag is joined to "ellelin" with "::". An empty or null tag leaves only
        // "ellelin".
        assertEquals(List.of(Log.DEBUG + " ellelin::net a", Log.INFO + " ellelin b", Log.WARN + " ellelin c",
                Log.ERROR + " ellelin::io d"), engineLines());
    }
}
