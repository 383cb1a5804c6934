/*
 * Creates and destroys the EGL context for a GLSurfaceView, always asking for OpenGL ES client
 * version 2. When RenderSettings.debug is set, it first tries a context with an extra debug
 * attribute and keeps it only if EGL reports success. If the flag is off or that attempt fails, it
 * creates a plain ES 2 context.
 */
package com.ellelin.mobile.android.render;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ContextFactory implements GLSurfaceView.EGLContextFactory {

    private final boolean debugContextRequested;

    /**
     * Used as an attribute key paired with EGL_TRUE in the debug attribute list.
     */
    public static final int EGL_CONTEXT_OPENGL_DEBUG = 0x31B0;


    public ContextFactory(RenderSettings renderSettings) {

        debugContextRequested = renderSettings.debug;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // ogl version:
        int[] attrib_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };

        // if create debug context:
        int[] debug_attrib_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL_CONTEXT_OPENGL_DEBUG, EGL14.EGL_TRUE,
                EGL14.EGL_NONE
        };


        // Failure of the debug attempt can show up as a thrown RuntimeException, as a null or
        // EGL_NO_CONTEXT result, or as an error code. All three are checked, and any of them falls
        // through to the default context below.
        if (debugContextRequested) {
            EGLContext context = EGL10.EGL_NO_CONTEXT;
            try {
                context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, debug_attrib_list);
            } catch (RuntimeException e) {
            }

            boolean success = egl.eglGetError() == EGL10.EGL_SUCCESS;

            if (context != null && context != EGL10.EGL_NO_CONTEXT && success) {
                return  context;
            }
        }

        // return default context
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
	}
}
