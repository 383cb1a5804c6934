/*
 * Engine stand-in for libvizornative (the game engine, a native library that is not rebuilt).
 * Below the helpers, stubs/native/gen_vizornative.py writes from the compiled classes one JNI
 * function for every native method of the classes in the build. Each one only records its call as
 * one line through android.util.Log.i with the tag "vizornative": Class.method(arg, ...), numbers
 * in decimal, Strings quoted (null as null), byte[] in hex. No game logic, no calls back into Java.
 * NativeApp.getLibraryAbi() answers the ABI this library was built for; any other non-void
 * native answers 0, false or null.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#if defined(__aarch64__)
#define LIBRARY_ABI "arm64-v8a"
#elif defined(__x86_64__)
#define LIBRARY_ABI "x86_64"
#elif defined(__arm__)
#define LIBRARY_ABI "armeabi-v7a"
#else
#define LIBRARY_ABI "x86"
#endif

typedef struct { char *s; size_t n, cap; int args; } line;

static void put(line *l, const char *s, size_t n) {
    if (l->n + n + 1 > l->cap) {
        l->cap = (l->n + n + 1) * 2;
        l->s = realloc(l->s, l->cap);
    }
    memcpy(l->s + l->n, s, n);
    l->n += n;
    l->s[l->n] = 0;
}

static void puts0(line *l, const char *s) { put(l, s, strlen(s)); }

static line begin(const char *call) {
    line l = {0, 0, 0, 0};
    puts0(&l, call);
    puts0(&l, "(");
    return l;
}

static void next(line *l) {
    if (l->args++) puts0(l, ", ");
}

static void J(line *l, long long v) {
    char b[32];
    next(l);
    snprintf(b, sizeof b, "%lld", v);
    puts0(l, b);
}

static void D(line *l, double v) {
    char b[64];
    next(l);
    snprintf(b, sizeof b, "%g", v);
    puts0(l, b);
}

static void Z(line *l, jboolean v) {
    next(l);
    puts0(l, v ? "true" : "false");
}

static void S(JNIEnv *env, line *l, jstring v) {
    next(l);
    if (v == NULL) {
        puts0(l, "null");
        return;
    }
    const char *c = (*env)->GetStringUTFChars(env, v, NULL);
    puts0(l, "\"");
    puts0(l, c);
    puts0(l, "\"");
    (*env)->ReleaseStringUTFChars(env, v, c);
}

static void B(JNIEnv *env, line *l, jbyteArray v) {
    next(l);
    if (v == NULL) {
        puts0(l, "null");
        return;
    }
    jsize n = (*env)->GetArrayLength(env, v);
    jbyte *c = (*env)->GetByteArrayElements(env, v, NULL);
    char h[3];
    for (jsize i = 0; i < n; i++) {
        snprintf(h, sizeof h, "%02x", (unsigned char) c[i]);
        put(l, h, 2);
    }
    (*env)->ReleaseByteArrayElements(env, v, c, JNI_ABORT);
}

static void O(line *l, jobject v) {
    next(l);
    puts0(l, v == NULL ? "null" : "<object>");
}

static void end(JNIEnv *env, line *l) {
    puts0(l, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log != NULL) {
        jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
        jstring tag = (*env)->NewStringUTF(env, "vizornative");
        jstring msg = (*env)->NewStringUTF(env, l->s);
        (*env)->CallStaticIntMethod(env, log, i, tag, msg);
        (*env)->DeleteLocalRef(env, tag);
        (*env)->DeleteLocalRef(env, msg);
        (*env)->DeleteLocalRef(env, log);
    }
    free(l->s);
}


JNIEXPORT void JNICALL Java_com_ellelin_mobile_MarketToolsProvider_advertising_1info_1callback(JNIEnv *env, jobject self, jlong a0, jstring a1, jboolean a2) {
    line l = begin("MarketToolsProvider.advertising_info_callback");
    J(&l, a0);
    S(env, &l, a1);
    Z(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onCanvasCreated(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onCanvasCreated");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onDraw(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onDraw");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onLowMemory(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onLowMemory");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onPause(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onPause");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onResume(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onResume");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onStart(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onStart");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onStop(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onStop");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onSuspend(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onSuspend");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onUnpause(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onUnpause");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_callPerformGc(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.callPerformGc");
    end(env, &l);
}

JNIEXPORT jstring JNICALL Java_com_ellelin_mobile_android_NativeApp_getLibraryAbi(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.getLibraryAbi");
    end(env, &l);
    return (*env)->NewStringUTF(env, LIBRARY_ABI);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_android_NativeApp_onUpdate(JNIEnv *env, jobject self) {
    line l = begin("NativeApp.onUpdate");
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_InitializationListener_1onError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAdvertisingProtocol.InitializationListener_onError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_InitializationListener_1onInitialized(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidAdvertisingProtocol.InitializationListener_onInitialized");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_AdRevenueListener_1onAdRevenueReceived(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAdvertisingProtocol.AdRevenueListener_onAdRevenueReceived");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_AdRevenueListener_1onAdRevenueEmpty(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidAdvertisingProtocol.AdRevenueListener_onAdRevenueEmpty");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_OfferListener_1onOffersAvailable(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAdvertisingProtocol.OfferListener_onOffersAvailable");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_OfferListener_1onOffersNotAvailable(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAdvertisingProtocol.OfferListener_onOffersNotAvailable");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_OfferListener_1onOffersError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3, jbyteArray a4) {
    line l = begin("AndroidAdvertisingProtocol.OfferListener_onOffersError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    B(env, &l, a4);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_VideoListener_1onVideoFinished(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAdvertisingProtocol.VideoListener_onVideoFinished");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_VideoListener_1onVideoAborted(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAdvertisingProtocol.VideoListener_onVideoAborted");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_VideoListener_1onVideoError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3, jbyteArray a4) {
    line l = begin("AndroidAdvertisingProtocol.VideoListener_onVideoError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    B(env, &l, a4);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_AdSettingsListener_1onIdfaReceived(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidAdvertisingProtocol.AdSettingsListener_onIdfaReceived");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_AdSettingsListener_1onAdTrackingReceived(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAdvertisingProtocol.AdSettingsListener_onAdTrackingReceived");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_PlayableListener_1onError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3, jstring a4) {
    line l = begin("AndroidAdvertisingProtocol.PlayableListener_onError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    S(env, &l, a4);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_PlayableListener_1onWin(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidAdvertisingProtocol.PlayableListener_onWin");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidAdvertisingProtocol_PlayableListener_1onLose(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidAdvertisingProtocol.PlayableListener_onLose");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallInitListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidOfferwallProtocol.OfferwallInitListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallInitListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidOfferwallProtocol.OfferwallInitListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallInitListener_1onWarning(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidOfferwallProtocol.OfferwallInitListener_onWarning");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallRequestListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jint a3, jstring a4) {
    line l = begin("AndroidOfferwallProtocol.OfferwallRequestListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    J(&l, a3);
    S(env, &l, a4);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallRequestListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidOfferwallProtocol.OfferwallRequestListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallShowListener_1onOfferwallClosed(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidOfferwallProtocol.OfferwallShowListener_onOfferwallClosed");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallShowListener_1onOfferwallNotReady(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidOfferwallProtocol.OfferwallShowListener_onOfferwallNotReady");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallUserIdListener_1onSetUserIdFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidOfferwallProtocol.OfferwallUserIdListener_onSetUserIdFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_advertising_AndroidOfferwallProtocol_OfferwallUserIdListener_1onSetUserIdSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidOfferwallProtocol.OfferwallUserIdListener_onSetUserIdSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_appsflyer_AndroidAppsFlyerProtocol_ConversionDataListener_1onConversionDataFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidAppsFlyerProtocol.ConversionDataListener_onConversionDataFail");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_appsflyer_AndroidAppsFlyerProtocol_ConversionDataListener_1onConversionDataSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAppsFlyerProtocol.ConversionDataListener_onConversionDataSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_appsflyer_AndroidAppsFlyerProtocol_GenerateInviteLinkListener_1onInviteLinkError(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidAppsFlyerProtocol.GenerateInviteLinkListener_onInviteLinkError");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_appsflyer_AndroidAppsFlyerProtocol_GenerateInviteLinkListener_1onInviteLinkSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidAppsFlyerProtocol.GenerateInviteLinkListener_onInviteLinkSuccess");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_appsflyer_AndroidAppsFlyerProtocol_OneLinkListener_1onFetchOneLink(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7, jstring a8, jstring a9, jstring a10, jstring a11, jstring a12, jboolean a13) {
    line l = begin("AndroidAppsFlyerProtocol.OneLinkListener_onFetchOneLink");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    S(env, &l, a4);
    S(env, &l, a5);
    S(env, &l, a6);
    S(env, &l, a7);
    S(env, &l, a8);
    S(env, &l, a9);
    S(env, &l, a10);
    S(env, &l, a11);
    S(env, &l, a12);
    Z(&l, a13);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_appsflyer_AndroidAppsFlyerProtocol_OneLinkListener_1onOneLinkError(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidAppsFlyerProtocol.OneLinkListener_onOneLinkError");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_appsflyer_AndroidAppsFlyerProtocol_OneLinkListener_1onOneLinkNotFound(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidAppsFlyerProtocol.OneLinkListener_onOneLinkNotFound");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_authentication_AndroidAuthenticationProtocol_AuthInitializationListener_1onInitialized(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidAuthenticationProtocol.AuthInitializationListener_onInitialized");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_authentication_AndroidAuthenticationProtocol_OperationListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidAuthenticationProtocol.OperationListener_onFail");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_authentication_AndroidAuthenticationProtocol_OperationListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidAuthenticationProtocol.OperationListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_authentication_AndroidAuthenticationProtocol_SignInAvailabilityListener_1onComplete(JNIEnv *env, jobject self, jlong a0, jlong a1, jboolean a2) {
    line l = begin("AndroidAuthenticationProtocol.SignInAvailabilityListener_onComplete");
    J(&l, a0);
    J(&l, a1);
    Z(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_authentication_AndroidAuthenticationProtocol_SignInCredentialStateListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidAuthenticationProtocol.SignInCredentialStateListener_onFail");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_authentication_AndroidAuthenticationProtocol_SignInCredentialStateListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAuthenticationProtocol.SignInCredentialStateListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_authentication_AndroidAuthenticationProtocol_SignInWithListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidAuthenticationProtocol.SignInWithListener_onFail");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_authentication_AndroidAuthenticationProtocol_SignInWithListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidAuthenticationProtocol.SignInWithListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_InitializationListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidBillingProtocol.InitializationListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_InitializationListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.InitializationListener_onFail");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_PaymentsRestoreListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jstring a3) {
    line l = begin("AndroidBillingProtocol.PaymentsRestoreListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_PaymentsRestoreListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.PaymentsRestoreListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_PendingPurchasesStatusListener_1onStatusUpdated(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidBillingProtocol.PendingPurchasesStatusListener_onStatusUpdated");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_NotValidatedPurchasesListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidBillingProtocol.NotValidatedPurchasesListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_NotValidatedPurchasesListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.NotValidatedPurchasesListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_ProductsDetailsListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidBillingProtocol.ProductsDetailsListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_ProductsDetailsListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.ProductsDetailsListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_ActiveSubscriptionsListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidBillingProtocol.ActiveSubscriptionsListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_ActiveSubscriptionsListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.ActiveSubscriptionsListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_PaymentListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jbyteArray a3, jstring a4) {
    line l = begin("AndroidBillingProtocol.PaymentListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    B(env, &l, a3);
    S(env, &l, a4);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_PaymentListener_1onPending(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.PaymentListener_onPending");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_PaymentListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jbyteArray a3, jstring a4, jbyteArray a5) {
    line l = begin("AndroidBillingProtocol.PaymentListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    B(env, &l, a3);
    S(env, &l, a4);
    B(env, &l, a5);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_BillingOperationHandler_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidBillingProtocol.BillingOperationHandler_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_BillingOperationHandler_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.BillingOperationHandler_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_RefundRequestListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidBillingProtocol.RefundRequestListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_RefundRequestListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.RefundRequestListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_MicrosoftStoreIdKeyRequestHandler_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidBillingProtocol.MicrosoftStoreIdKeyRequestHandler_onSuccess");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_billing_AndroidBillingProtocol_MicrosoftStoreIdKeyRequestHandler_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidBillingProtocol.MicrosoftStoreIdKeyRequestHandler_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_device_AndroidDeviceApiProtocol_DisplayMetricsChangedListener_1onDisplayMetricsChanged(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidDeviceApiProtocol.DisplayMetricsChangedListener_onDisplayMetricsChanged");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_device_AndroidDeviceApiProtocol_MediaVolumeStateListener_1onMediaVolumeStateChanged(JNIEnv *env, jobject self, jlong a0, jlong a1, jboolean a2) {
    line l = begin("AndroidDeviceApiProtocol.MediaVolumeStateListener_onMediaVolumeStateChanged");
    J(&l, a0);
    J(&l, a1);
    Z(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_facebook_AndroidFacebookApiProtocol_DeepLinkListener_1onFetchDeepLink(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jstring a3, jstring a4, jbyteArray a5) {
    line l = begin("AndroidFacebookApiProtocol.DeepLinkListener_onFetchDeepLink");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    S(env, &l, a3);
    S(env, &l, a4);
    B(env, &l, a5);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_facebook_AndroidFacebookApiProtocol_DeepLinkListener_1onFetchDeferredDeepLink(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jstring a3, jstring a4, jbyteArray a5) {
    line l = begin("AndroidFacebookApiProtocol.DeepLinkListener_onFetchDeferredDeepLink");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    S(env, &l, a3);
    S(env, &l, a4);
    B(env, &l, a5);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_facebook_AndroidFacebookApiProtocol_LoginListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidFacebookApiProtocol.LoginListener_onFail");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_facebook_AndroidFacebookApiProtocol_LoginListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidFacebookApiProtocol.LoginListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_facebook_AndroidFacebookApiProtocol_InitListener_1onError(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jstring a3) {
    line l = begin("AndroidFacebookApiProtocol.InitListener_onError");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_facebook_AndroidFacebookApiProtocol_InitListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidFacebookApiProtocol.InitListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_facebook_AndroidFacebookApiProtocol_ProfileListener_1onChanged(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidFacebookApiProtocol.ProfileListener_onChanged");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_firebase_AndroidFirebaseAnalyticsProtocol_AppInstanceIdListener_1onAppInstanceIdReceived(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidFirebaseAnalyticsProtocol.AppInstanceIdListener_onAppInstanceIdReceived");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftConversationHandler_1handleConversationError(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftConversationHandler_handleConversationError");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftConversationHandler_1handleConversationUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1, jboolean a2) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftConversationHandler_handleConversationUpdate");
    J(&l, a0);
    J(&l, a1);
    Z(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftDelegate_1conversationEnded(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftDelegate_conversationEnded");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftDelegate_1didReceiveError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftDelegate_didReceiveError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftDelegate_1didReceiveNotification(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftDelegate_didReceiveNotification");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftDelegate_1newConversationStarted(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftDelegate_newConversationStarted");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftDelegate_1sessionBegan(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftDelegate_sessionBegan");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftDelegate_1sessionEnded(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftDelegate_sessionEnded");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftDelegate_1userCompletedCustomerSatisfactionSurvey(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2, jstring a3) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftDelegate_1userRepliedToConversation(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftDelegate_userRepliedToConversation");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftNotificationHandler_1handleNotificationCountUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftNotificationHandler_handleNotificationCountUpdate");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_helpshift_AndroidHelpShiftProtocol_HelpShiftNotificationHandler_1handleNotificationError(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidHelpShiftProtocol.HelpShiftNotificationHandler_handleNotificationError");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_InstallStateListener_1onStateUpdated(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidInAppUpdatesProtocolApi.InstallStateListener_onStateUpdated");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_UserActionsListener_1onUserAcceptedToInstallFlexibleUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidInAppUpdatesProtocolApi.UserActionsListener_onUserAcceptedToInstallFlexibleUpdate");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_UserActionsListener_1onUserAcceptedToInstallImmediateUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidInAppUpdatesProtocolApi.UserActionsListener_onUserAcceptedToInstallImmediateUpdate");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_UserActionsListener_1onUserDeclinedToInstallFlexibleUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidInAppUpdatesProtocolApi.UserActionsListener_onUserDeclinedToInstallFlexibleUpdate");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_UserActionsListener_1onUserDeclinedToInstallImmediateUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidInAppUpdatesProtocolApi.UserActionsListener_onUserDeclinedToInstallImmediateUpdate");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_UserActionsListener_1onFailureFlexibleUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidInAppUpdatesProtocolApi.UserActionsListener_onFailureFlexibleUpdate");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_UserActionsListener_1onFailureImmediateUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidInAppUpdatesProtocolApi.UserActionsListener_onFailureImmediateUpdate");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_StartUpdateListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidInAppUpdatesProtocolApi.StartUpdateListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_StartUpdateListener_1onFailed(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidInAppUpdatesProtocolApi.StartUpdateListener_onFailed");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_StartUpdateListener_1onPlayUpdateTypeIsNotAllowed(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidInAppUpdatesProtocolApi.StartUpdateListener_onPlayUpdateTypeIsNotAllowed");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_StartUpdateListener_1onNeedToRequestAppUpdateInfo(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidInAppUpdatesProtocolApi.StartUpdateListener_onNeedToRequestAppUpdateInfo");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_RequestAppUpdateInfoListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidInAppUpdatesProtocolApi.RequestAppUpdateInfoListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_inappupdates_AndroidInAppUpdatesProtocolApi_RequestAppUpdateInfoListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidInAppUpdatesProtocolApi.RequestAppUpdateInfoListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_interaction_AndroidUserInteractionApiProtocol_InputListener_1onFinished(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidUserInteractionApiProtocol.InputListener_onFinished");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_interaction_AndroidUserInteractionApiProtocol_InputListener_1onTextChanged(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidUserInteractionApiProtocol.InputListener_onTextChanged");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_interaction_AndroidUserInteractionApiProtocol_MotionEventListener_1onMotionEvent(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidUserInteractionApiProtocol.MotionEventListener_onMotionEvent");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT jint JNICALL Java_com_ellelin_mobile_api_io_AsyncIoDispatcher_execute(JNIEnv *env, jobject self, jlong a0) {
    line l = begin("AsyncIoDispatcher.execute");
    J(&l, a0);
    end(env, &l);
    return 0;
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_io_AsyncIoDispatcher_finish(JNIEnv *env, jobject self, jlong a0, jint a1) {
    line l = begin("AsyncIoDispatcher.finish");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_DownloadToFileListener_1progressStart(JNIEnv *env, jobject self, jlong a0, jlong a1, jlong a2) {
    line l = begin("AndroidNetworkApiProtocol.DownloadToFileListener_progressStart");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_DownloadToFileListener_1progressError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNetworkApiProtocol.DownloadToFileListener_progressError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_DownloadToFileListener_1progressUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1, jlong a2) {
    line l = begin("AndroidNetworkApiProtocol.DownloadToFileListener_progressUpdate");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_DownloadToFileListener_1progressFinish(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidNetworkApiProtocol.DownloadToFileListener_progressFinish");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_DownloadProgressListener_1progressStart(JNIEnv *env, jobject self, jlong a0, jlong a1, jlong a2) {
    line l = begin("AndroidNetworkApiProtocol.DownloadProgressListener_progressStart");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_DownloadProgressListener_1progressError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNetworkApiProtocol.DownloadProgressListener_progressError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_DownloadProgressListener_1progressUpdate(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNetworkApiProtocol.DownloadProgressListener_progressUpdate");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_DownloadProgressListener_1progressFinish(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidNetworkApiProtocol.DownloadProgressListener_progressFinish");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_NetworkStateListener_1onConnectivityStatusChanged(JNIEnv *env, jobject self, jlong a0, jlong a1, jboolean a2) {
    line l = begin("AndroidNetworkApiProtocol.NetworkStateListener_onConnectivityStatusChanged");
    J(&l, a0);
    J(&l, a1);
    Z(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_HostDNSResolverListener_1onFailed(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidNetworkApiProtocol.HostDNSResolverListener_onFailed");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_HostDNSResolverListener_1onResolved(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidNetworkApiProtocol.HostDNSResolverListener_onResolved");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_HttpResponseHandler_1handle(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNetworkApiProtocol.HttpResponseHandler_handle");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_network_AndroidNetworkApiProtocol_HttpResponseHandler_1onFailed(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNetworkApiProtocol.HttpResponseHandler_onFailed");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_AuthorizationStatusCompletionHandler_1handleAuthorizationStatus(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNotificationsProtocol.AuthorizationStatusCompletionHandler_handleAuthorizationStatus");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_NotificationUserInfoListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNotificationsProtocol.NotificationUserInfoListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_NotificationAppStartListener_1onStartFromNotification(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNotificationsProtocol.NotificationAppStartListener_onStartFromNotification");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_RemoteRegistrationListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidNotificationsProtocol.RemoteRegistrationListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_RemoteRegistrationListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidNotificationsProtocol.RemoteRegistrationListener_onFail");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_ScheduleListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2) {
    line l = begin("AndroidNotificationsProtocol.ScheduleListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_ScheduleListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidNotificationsProtocol.ScheduleListener_onFail");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_PreviewStatusCompletionHandler_1handlePreviewStatus(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNotificationsProtocol.PreviewStatusCompletionHandler_handlePreviewStatus");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_LocalRegistrationListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidNotificationsProtocol.LocalRegistrationListener_onFail");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_SettingCompletionHandler_1handleSettingStatus(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidNotificationsProtocol.SettingCompletionHandler_handleSettingStatus");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_notifications_AndroidNotificationsProtocol_LocalRegistrationListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidNotificationsProtocol.LocalRegistrationListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_SignInStatusListener_1onChanged(JNIEnv *env, jobject self, jlong a0, jlong a1, jboolean a2, jbyteArray a3) {
    line l = begin("AndroidGameServicesProtocol.SignInStatusListener_onChanged");
    J(&l, a0);
    J(&l, a1);
    Z(&l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_SignInStatusListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidGameServicesProtocol.SignInStatusListener_onFail");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_IsSignedInListener_1isSignedIn(JNIEnv *env, jobject self, jlong a0, jlong a1, jboolean a2) {
    line l = begin("AndroidGameServicesProtocol.IsSignedInListener_isSignedIn");
    J(&l, a0);
    J(&l, a1);
    Z(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_UserInfoListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidGameServicesProtocol.UserInfoListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_UserInfoListener_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidGameServicesProtocol.UserInfoListener_onFailure");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_LeaderboardProgressCallback_1onProgressReceiveError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidGameServicesProtocol.LeaderboardProgressCallback_onProgressReceiveError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_LeaderboardProgressCallback_1onProgressReceiveSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2) {
    line l = begin("AndroidGameServicesProtocol.LeaderboardProgressCallback_onProgressReceiveSuccess");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_GameServicesListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidGameServicesProtocol.GameServicesListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_GameServicesListener_1onFail(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidGameServicesProtocol.GameServicesListener_onFail");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_AchievementProgressCallback_1onError(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidGameServicesProtocol.AchievementProgressCallback_onError");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_social_AndroidGameServicesProtocol_AchievementProgressCallback_1onAchievementPercentProgress(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2) {
    line l = begin("AndroidGameServicesProtocol.AchievementProgressCallback_onAchievementPercentProgress");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_system_AndroidSystemToolsProtocol_DialogResultListener_1onDialogFinished(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidSystemToolsProtocol.DialogResultListener_onDialogFinished");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_system_AndroidSystemToolsProtocol_LogListener_1onError(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidSystemToolsProtocol.LogListener_onError");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_system_AndroidSystemToolsProtocol_LogListener_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2) {
    line l = begin("AndroidSystemToolsProtocol.LogListener_onSuccess");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_system_AndroidSystemToolsProtocol_MemoryUsageListener_1onMemoryUsageUpdated(JNIEnv *env, jobject self, jlong a0, jlong a1, jint a2) {
    line l = begin("AndroidSystemToolsProtocol.MemoryUsageListener_onMemoryUsageUpdated");
    J(&l, a0);
    J(&l, a1);
    J(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_system_AndroidSystemToolsProtocol_PermissionListener_1onPermissionDenied(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidSystemToolsProtocol.PermissionListener_onPermissionDenied");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_system_AndroidSystemToolsProtocol_PermissionListener_1onPermissionGranted(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2) {
    line l = begin("AndroidSystemToolsProtocol.PermissionListener_onPermissionGranted");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_system_AndroidSystemToolsProtocol_QuickActionListener_1onFetchQuickAction(JNIEnv *env, jobject self, jlong a0, jlong a1, jstring a2, jbyteArray a3) {
    line l = begin("AndroidSystemToolsProtocol.QuickActionListener_onFetchQuickAction");
    J(&l, a0);
    J(&l, a1);
    S(env, &l, a2);
    B(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_system_AndroidSystemToolsProtocol_RequestRatingListener_1onShown(JNIEnv *env, jobject self, jlong a0, jlong a1, jboolean a2) {
    line l = begin("AndroidSystemToolsProtocol.RequestRatingListener_onShown");
    J(&l, a0);
    J(&l, a1);
    Z(&l, a2);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_tracking_AndroidTrackingApiProtocol_ConsentDialogCompletionHandler_1handleTrackingConsentDialog(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidTrackingApiProtocol.ConsentDialogCompletionHandler_handleTrackingConsentDialog");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_tracking_AndroidTrackingApiProtocol_UpdateConversionCompletionHandler_1onFailure(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidTrackingApiProtocol.UpdateConversionCompletionHandler_onFailure");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_tracking_AndroidTrackingApiProtocol_UpdateConversionCompletionHandler_1onSuccess(JNIEnv *env, jobject self, jlong a0, jlong a1) {
    line l = begin("AndroidTrackingApiProtocol.UpdateConversionCompletionHandler_onSuccess");
    J(&l, a0);
    J(&l, a1);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_api_video_AndroidVideoPlayerProtocol_VideoPlayerListener_1onVideoResult(JNIEnv *env, jobject self, jlong a0, jlong a1, jbyteArray a2, jstring a3) {
    line l = begin("AndroidVideoPlayerProtocol.VideoPlayerListener_onVideoResult");
    J(&l, a0);
    J(&l, a1);
    B(env, &l, a2);
    S(env, &l, a3);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_utils_AsyncDispatcher_execute(JNIEnv *env, jobject self, jlong a0) {
    line l = begin("AsyncDispatcher.execute");
    J(&l, a0);
    end(env, &l);
}

JNIEXPORT void JNICALL Java_com_ellelin_mobile_utils_AsyncDispatcher_finish(JNIEnv *env, jobject self, jlong a0) {
    line l = begin("AsyncDispatcher.finish");
    J(&l, a0);
    end(env, &l);
}
