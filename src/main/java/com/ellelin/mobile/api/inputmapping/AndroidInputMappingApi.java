/*
 * Applies a PlayInputMap through the Play Games input mapping client of a BaseActivity. The
 * constructor obtains the client for the activity and registers a lifecycle listener that clears
 * the provider when the activity is destroyed. setInputMap converts the map with Mapper, then
 * registers a provider on the UI thread that returns that converted map whenever the client asks
 * for it.
 */
package com.ellelin.mobile.api.inputmapping;

import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingClient;
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;

final class AndroidInputMappingApi implements InputMappingProtocolApi {
    private final BaseActivity activity;
    private final Mapper mapper;
    private final InputMappingClient inputMappingClient;

    public AndroidInputMappingApi(BaseActivity activity) {
        this.activity = activity;
        mapper = new Mapper();
        inputMappingClient = Input.getInputMappingClient(activity);

        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public void onDestroy() {
                inputMappingClient.clearInputMappingProvider();
            }
        });
    }

    @Override
    public void setInputMap(PlayInputMap inputMap) {
        // Conversion runs on the calling thread; only the provider registration is posted to the
        // UI thread, so the map the provider returns is fixed at the time of this call.
        InputMap mappedInputMap = mapper.map(inputMap);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inputMappingClient.setInputMappingProvider(new InputMappingProvider() {
                    @Override
                    public InputMap onProvideInputMap() {
                        return mappedInputMap;
                    }
                });
            }
        });
    }
}
