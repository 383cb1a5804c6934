/*
 * Builds the sound player, music player and preferences, registers the platform API integrations,
 * and creates the GL view before handing off to the NativeAndroidActivity lifecycle. NativeApp is
 * then initialised with the same objects. onCreate's order matters: the players and preferences
 * must exist before initGlView passes them to AndroidGlView. glView is set before super.onCreate,
 * so getView is not null if the superclass calls it there.
 */
package com.welvarel.meq;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.AndroidPreferences;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.api.advertising.AdvertisingApiInitializer;
import com.ellelin.mobile.api.advertising.AndroidOfferwallProtocol;
import com.ellelin.mobile.api.advertising.TapjoyOfferwallApi;
import com.ellelin.mobile.api.appsflyer.AndroidAppsFlyerInitializer;
import com.ellelin.mobile.api.authentication.AuthenticationInitializer;
import com.ellelin.mobile.api.billing.BillingApiInitializer;
import com.ellelin.mobile.api.facebook.AndroidFacebookApi;
import com.ellelin.mobile.api.facebook.AndroidFacebookApiProtocol;
import com.ellelin.mobile.api.facebook.FacebookApiProtocol;
import com.ellelin.mobile.api.firebase.AndroidFirebaseAnalyticsInitializer;
import com.ellelin.mobile.api.helpshift.AndroidHelpShiftApi;
import com.ellelin.mobile.api.helpshift.AndroidHelpShiftProtocol;
import com.ellelin.mobile.api.helpshift.HelpShiftProtocol;
import com.ellelin.mobile.api.inappupdates.AndroidInAppUpdatesInitializer;
import com.ellelin.mobile.api.inputmapping.AndroidInputMappingInitializer;
import com.ellelin.mobile.api.notifications.AndroidNotificationsInitializer;
import com.ellelin.mobile.api.social.GameServicesInitializer;
import com.ellelin.mobile.api.system.AndroidSystemToolsInitializer;
import com.ellelin.mobile.api.video.AndroidVideoPlayerInitializer;

import java.util.Collections;

public class MainActivity extends NativeAndroidActivity {
    /**
     * Null until initGlView runs in onCreate; getView returns this field as is.
     */
    private AndroidGlView glView;
    private AndroidSoundPlayer soundPlayer;
    private AndroidMusicPlayer musicPlayer;
    private AndroidPreferences preferences;

    /**
     * Must run before initGlView and NativeApp.init, which both receive these objects.
     */
    private void initPlayersAndPreferences() {
        AssetManager assets = getAssets();
        soundPlayer = new AndroidSoundPlayer(assets);
        musicPlayer = new AndroidMusicPlayer(assets);
        preferences = new AndroidPreferences(this);
    }

    private void initGlView() {
        glView = new AndroidGlView(this, soundPlayer, musicPlayer,
            getResources().getDisplayMetrics(), preferences);
    }

    @Override
    protected long getSplashDelay() {
        return 3000;
    }

    @Override
    public AndroidGlView getView() {
        return glView;
    }

    /**
     * Each protocol's initialize gets a supplier lambda that returns the one instance built here
     * on every call. The asXxx helpers only widen the concrete type to its protocol interface.
     */
    protected void initApis() {
        AndroidVideoPlayerInitializer.init(this);

        AndroidHelpShiftApi helpShiftApi = new AndroidHelpShiftApi(this);
        AndroidHelpShiftProtocol.initialize(() -> asHelpShiftProtocol(helpShiftApi));

        // The list holds only the entry "public_profile".
        AndroidFacebookApi facebookApi = new AndroidFacebookApi(Collections.singletonList("public_profile"), this);
        AndroidFacebookApiProtocol.initialize(() -> asFacebookProtocol(facebookApi));

        AndroidAppsFlyerInitializer.init(this);
        AdvertisingApiInitializer.init(this);
        TapjoyOfferwallApi offerwallApi = new TapjoyOfferwallApi(this);
        AndroidOfferwallProtocol.initialize(() -> offerwallApi);
        AuthenticationInitializer.init(this);
        GameServicesInitializer.init(this);
        BillingApiInitializer.init(this);
        AndroidSystemToolsInitializer.init(this);
        // The only initializer here that takes no activity argument.
        AndroidFirebaseAnalyticsInitializer.init();
        AndroidInputMappingInitializer.init(this);
        AndroidInAppUpdatesInitializer.init(this);
        AndroidNotificationsInitializer.init(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initPlayersAndPreferences();
        initApis();
        initInsets();

        initGlView();
        // Called after glView is assigned, so the view already exists when the superclass's
        // onCreate runs.
        super.onCreate(savedInstanceState);

        // Gets the same preferences and player instances the GL view was built with, so both share
        // them.
        NativeApp.init(this, preferences, soundPlayer, musicPlayer);
        // FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Converts {@link AndroidHelpShiftApi} to {@link HelpShiftProtocol} interface.
     *
     * @param helpShiftApi Help Shift implementation
     *
     * @return {@link HelpShiftProtocol} interface
     */
    private static HelpShiftProtocol asHelpShiftProtocol(AndroidHelpShiftApi helpShiftApi) {
        // No conversion happens; the same object is returned as its interface type.
        return helpShiftApi;
    }

    /**
     * Converts {@link AndroidFacebookApi} to {@link FacebookApiProtocol} interface.
     *
     * @param facebookApi Facebook implementation
     *
     * @return {@link FacebookApiProtocol} interface
     */
    private static FacebookApiProtocol asFacebookProtocol(AndroidFacebookApi facebookApi) {
        return facebookApi;
    }
}
