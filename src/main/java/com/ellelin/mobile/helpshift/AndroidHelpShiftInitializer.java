/*
 * Installs a supplier that builds a new HelpShiftSDK bound to the given activity on every link.
 * Call init before native code links any handle.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.android.BaseActivity;

public final class AndroidHelpShiftInitializer
{
    private AndroidHelpShiftInitializer()
    {
    }

    public static void init(final BaseActivity activity)
    {
        AndroidHelpShiftApiProtocol.initialize(new AndroidHelpShiftApiProtocol.Supplier()
        {
            @Override
            public HelpShiftApiProtocol get()
            {
                return new HelpShiftSDK(activity);
            }
        });
    }
}
