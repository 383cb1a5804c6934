/*
 * Abstract facade that forwards every call unchanged to the SystemToolsProtocol a subclass passes
 * in, and holds no other state.
 */
package com.ellelin.mobile.api.system;

import com.ellelin.mobile.api.Api;

public abstract class SystemToolsApi implements Api
{
    /**
     * Set once and never null-checked, so a null protocol fails with NullPointerException on the
     * first forwarded call.
     */
    private final SystemToolsProtocol implementation;

    protected SystemToolsApi(final SystemToolsProtocol implementation)
    {
        this.implementation = implementation;
    }

    @Override
    public <T extends Api> boolean haveSupport(final Class<T> klass)
    {
        // Compares Class objects with ==, so it is true only for SystemToolsApi.class itself.
        // Asking with a subclass such as DummySystemToolsApi.class gives false.
        return SystemToolsApi.class == klass;
    }

    public boolean askRateApplication()
    {
        return implementation.askRateApplication();
    }

    public long getSystemUptime()
    {
        return implementation.getSystemUptime();
    }

    public void putToClipboard(final String text)
    {
        implementation.putToClipboard(text);
    }

    public String[] getPodfileLockContent(final String tag) {
        return this.implementation.getPodfileLockContent(tag);
    }

    public void askForPermission(final Permission permission, final PermissionListener listener)
    {
        // Whether the listener is called now or later depends on the protocol. The dummy one calls
        // it before returning.
        implementation.askForPermission(permission, listener);
    }

    public boolean hasPermission(final Permission permission)
    {
        return implementation.hasPermission(permission);
    }

    public InstallLocation getInstallLocation()
    {
        return implementation.getInstallLocation();
    }

    public boolean openSystemSettings() {
        return this.implementation.openSystemSettings();
    }

    public boolean openNotificationsSettings() {
        return this.implementation.openNotificationsSettings();
    }

    public void throwException() {
        implementation.throwException();
    }
}
