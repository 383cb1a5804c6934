/*
 * Immutable holder of render options. ConfigChooser reads createDepth and ContextFactory reads
 * debug.
 */
package com.ellelin.mobile.android.render;

public class RenderSettings {
    public final long targetFps;
    public final boolean createDepth;
    public final boolean debug;

    public static final long DEFAULT_TARGET_FPS = 60;

    public RenderSettings(long targetFps, boolean createDepth, boolean debug) {
        this.targetFps = targetFps;
        this.createDepth = createDepth;
        this.debug = debug;
    }

    public RenderSettings(long targetFps, boolean debug) {
        this(targetFps, false, debug);
    }

    /**
     * Constructors that omit a flag set createDepth to false and debug to true. The no-argument
     * form also uses DEFAULT_TARGET_FPS.
     */
    public RenderSettings(long targetFps) {
        this(targetFps, false, true);
    }

    public RenderSettings() {
        this(DEFAULT_TARGET_FPS, false, true);
    }
}
