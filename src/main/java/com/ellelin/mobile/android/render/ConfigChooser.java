/*
 * Picks the EGL framebuffer configuration for a GLSurfaceView. Each attempt builds an attribute
 * list asking for an OpenGL ES 2 renderable RGB buffer with 8 bits per colour channel, 8-bit alpha
 * and 8-bit stencil, and asks EGL for a single match. Whether a depth buffer is wanted is read
 * from RenderSettings once, at construction. With depth, a 24-bit depth buffer is tried before a
 * 16-bit one; without it, depth 0 is requested.
 */
package com.ellelin.mobile.android.render;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private final boolean createDepth;

    public ConfigChooser(RenderSettings renderSettings) {

        createDepth = renderSettings.createDepth;
    }

    /**
     * Builds key and value pairs for eglChooseConfig, and the list must end with EGL_NONE. r, g,
     * b, depth and s fill in the colour, depth and stencil sizes, while alpha is fixed at 8.
     */
    private int[] createAttribs(int r, int g, int b, int depth, int s) {
        return new int[]{
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_RED_SIZE, r,
                EGL10.EGL_GREEN_SIZE, g,
                EGL10.EGL_BLUE_SIZE, b,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, depth,
                EGL10.EGL_STENCIL_SIZE, s,
                EGL10.EGL_NONE
        };
    }

    /**
     * Asks for at most one match. numConfig[0] receives the number of configs written, so 0 means
     * nothing fits and configs[0] holds no result. Both arrays are reused across attempts and
     * overwritten on each call.
     */
    private boolean tryChooseConfig(EGL10 egl, EGLDisplay display, int[] attribs, EGLConfig[] configs, int[] numConfig) {
        egl.eglChooseConfig(display, attribs, configs, 1, numConfig);

        return numConfig[0] != 0;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];

        if (createDepth) {
            // try a 24-bit depth buffer first, then fall back to 16-bit:
            if (tryChooseConfig(egl, display, createAttribs(8, 8, 8, 24, 8), configs, numConfig)) {
                return configs[0];
            }
            if (tryChooseConfig(egl, display, createAttribs(8, 8, 8, 16, 8), configs, numConfig)) {
                return configs[0];
            }
        } else {
            if (tryChooseConfig(egl, display, createAttribs(8, 8, 8, 0, 8), configs, numConfig)) {
                return configs[0];
            }
        }

        // Reached when no attempt matched, so the caller gets null rather than an exception.
        return null;
    }
}
