/*
 * Gives SystemToolsApi a protocol that answers most queries with fixed values. It shows no rating
 * prompt, reports uptime as -1, grants every permission, reports internal storage and opens no
 * settings screen. Only the clipboard call does real work, through the AWT system clipboard.
 */
package com.ellelin.mobile.api.system;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

public class DummySystemToolsApi extends SystemToolsApi {
    public DummySystemToolsApi() {
        super(new EmptySystemToolsProtocol());
    }

    private static final class EmptySystemToolsProtocol implements SystemToolsProtocol {
        @Override
        public boolean askRateApplication()
        {
            return false;
        }

        @Override
        public long getSystemUptime() {
            return -1;
        }

        @Override
        public void askForPermission(final Permission permission, final PermissionListener listener)
        {
            // The permission is granted at once on the calling thread, without asking. A null
            // listener throws NullPointerException.
            listener.onPermissionGranted(permission);
        }

        @Override
        public String[] getPodfileLockContent(final String key) {
            // Returns an empty array and never null, so callers can iterate it. The key is
            // ignored.
            return new String[0];
        }

        @Override
        public boolean hasPermission(final Permission permission) {
            // Always true, which matches askForPermission always granting.
            return true;
        }

        @Override
        public InstallLocation getInstallLocation()
        {
            return InstallLocation.INTERNAL_STORAGE;
        }

        @Override
        public boolean openSystemSettings() {
            return false;
        }

        @Override
        public boolean openNotificationsSettings() {
            return false;
        }

        @Override
        public void putToClipboard(final String text) {
            final StringSelection stringSelection = new StringSelection(text);
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means no callback arrives when another program replaces the clipboard
            // contents. On a headless system, getSystemClipboard throws HeadlessException.
            clipboard.setContents(stringSelection, null);
        }

        @Override
        public void throwException() {
            // Always throws, with an unchecked exception so callers need no throws clause.
            throw new RuntimeException("Platform Native Test Exception");
        }
    }
}
