/*
 * Exposes AdvertisingProtocol implementations to native code through integer handles and static
 * methods, and sends results back to native code as callbacks. initialize stores a supplier. link
 * creates an implementation and returns its slot in a shared list, and every later static call
 * looks that slot up by handle. unlink empties the slot so it can be reused. Structured arguments
 * arrive as byte arrays decoded by the read* methods, while outgoing values are encoded by the
 * write* methods as a null flag followed by fields in a fixed order, with enums sent as ordinals.
 * Listener wrappers keep the native pointer pair, and each callback encodes its arguments and
 * passes a native call to a RenderingThreadRunner.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All members are static, so every handle shares one registry and one supplier for the whole
 * process.
 */
public final class AndroidAdvertisingProtocol extends ObjectMapper {

    /**
     * Factory called once for each link, so every handle gets its own AdvertisingProtocol
     * instance.
     */
    public interface Supplier {
        AdvertisingProtocol get();
    }

    /**
     * Set by initialize and read by link without a null check, so initialize must run before the
     * first link.
     */
    private static Supplier implementationSupplier;
    /**
     * Registry indexed by handle; a slot holds null after unlink until link fills it again, so
     * handles stay stable and never shift.
     */
    private static List<AdvertisingProtocol> implementations = Collections.synchronizedList(new ArrayList<AdvertisingProtocol>());

    /**
     * Replacing the supplier later only affects handles linked after that; existing slots keep
     * their instances.
     */
    public static void initialize(Supplier implementationSupplier) {
        AndroidAdvertisingProtocol.implementationSupplier = implementationSupplier;
    }


    /**
     * The whole search-and-fill is done while holding the list's monitor, so two concurrent links
     * cannot claim the same free slot.
     */
    public static int link() {
        synchronized (implementations) {
            // Reuses the lowest free slot first: with [A, null, B] indexOf returns 1, slot 1 is
            // filled and 1 is returned.
            int handle = implementations.indexOf(null);
            // With no free slot, e.g. [A, B], indexOf gives -1, so the new instance is appended
            // and its handle is the old size, 2.
            if (handle < 0) {
                handle = implementations.size();
                implementations.add(implementationSupplier.get());
            }
            else {
                implementations.set(handle, implementationSupplier.get());
            }
            return handle;
        }
    }

    /**
     * Only checks that the handle is within the list's range; an already unlinked slot is simply
     * set to null again.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        // The slot is nulled instead of removed, because removing it would shift the index of
        // every later handle.
        implementations.set(handle, null);
    }

    /**
     * Returns null for a handle that was unlinked, since only the range is checked here.
     */
    public static AdvertisingProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size())
            throw new RuntimeException("Invalid handle: " + handle);
        return implementations.get(handle);
    }


    /**
     * Encodes one value into a fresh byte array for native callbacks; the layout is whatever
     * writeImpressionLevelData emits.
     */
    private static byte[] convert_ImpressionLevelData_To_ByteArray(ImpressionLevelData value) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeImpressionLevelData(value, os);
        return os.getByteArray();
    }

    /**
     * The field order here is the wire format, so the native reader must read the same sequence;
     * reordering or adding a field breaks decoding on that side.
     */
    private static void writeImpressionLevelData(ImpressionLevelData value, MemoryOutputStream os) {
        // A null value is sent as a single true flag with no fields after it, so the reader must
        // check the flag before reading anything else.
        if (value == null) {
            os.writeBoolean(true);
            return;
        }
        os.writeBoolean(false);
        ObjectMapper.writeString(value.getDemandSource(), os);
        ObjectMapper.writeString(value.getImpressionId(), os);
        // Numeric fields are written as doubles between the strings, so their positions matter as
        // much as the string fields do.
        os.writeDouble(value.getNetPayout());
        ObjectMapper.writeString(value.getPlacementType(), os);
        ObjectMapper.writeString(value.getPriceAccuracy(), os);
        ObjectMapper.writeString(value.getRenderingSDK(), os);
        ObjectMapper.writeString(value.getCountryCode(), os);
        ObjectMapper.writeString(value.getCurrency(), os);
        ObjectMapper.writeString(value.getInstanceId(), os);
        ObjectMapper.writeString(value.getPlacement(), os);
        os.writeDouble(value.getLifetimeRevenue());
        ObjectMapper.writeString(value.getAB(), os);
        ObjectMapper.writeString(value.getSegmentName(), os);
        ObjectMapper.writeString(value.getEncryptedCpm(), os);
    }


    /**
     * Builds the byte array passed to the native error callbacks of the listener wrappers.
     */
    private static byte[] convert_AdvertisingError_To_ByteArray(AdvertisingError value) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeAdvertisingError(value, os);
        return os.getByteArray();
    }

    /**
     * Uses the same null-flag layout as the other writers: null becomes a true flag, otherwise a
     * false flag and the ordinal.
     */
    private static void writeAdvertisingError(AdvertisingError value, MemoryOutputStream os) {
        if (value == null) {
            os.writeBoolean(true);
            return;
        }
        os.writeBoolean(false);
        // The enum travels as its ordinal, e.g. the third constant is sent as 2, so the native
        // side depends on the Java constant order staying the same.
        os.writeInt(value.ordinal());
    }


    private static byte[] convert_AdvertisingInfo_To_ByteArray(AdvertisingInfo value) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeAdvertisingInfo(value, os);
        return os.getByteArray();
    }

    /**
     * Only the SDK version list is encoded; the array encoding itself comes from
     * ObjectMapper.writeStringArray.
     */
    private static void writeAdvertisingInfo(AdvertisingInfo value, MemoryOutputStream os) {
        if (value == null) {
            os.writeBoolean(true);
            return;
        }
        os.writeBoolean(false);
        ObjectMapper.writeStringArray(value.getSdkVersions(), os);
    }


    /**
     * Used by the offer and video callbacks, which pass the ad type to native code as encoded
     * bytes.
     */
    private static byte[] convert_AdvertisingTypes_To_ByteArray(AdvertisingTypes value) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeAdvertisingTypes(value, os);
        return os.getByteArray();
    }

    private static void writeAdvertisingTypes(AdvertisingTypes value, MemoryOutputStream os) {
        if (value == null) {
            os.writeBoolean(true);
            return;
        }
        os.writeBoolean(false);
        os.writeInt(value.ordinal());
    }


    /**
     * An IOException from the stream, such as running out of bytes on short input, is rethrown
     * unchecked, because the public bridge methods declare no checked exceptions.
     */
    private static AdvertisingConfig convert_ByteArray_To_AdvertisingConfig(byte[] value) {
        try (DataInputStream is = new DataInputStream(new ByteArrayInputStream(value))) {
            return readAdvertisingConfig(is);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads fields in a fixed order that native code must write in exactly the same sequence:
     * three strings, four booleans, then two strings.
     */
    private static AdvertisingConfig readAdvertisingConfig(DataInputStream is) throws IOException {
        // A leading true flag means native code sent null, so no fields follow and initAdvertising
        // receives a null config.
        if (is.readBoolean()) {
            return null;
        }
        AdvertisingConfig value = new AdvertisingConfig();
        value.setAppId(ObjectMapper.readString(is));
        value.setSegment(ObjectMapper.readString(is));
        value.setUserId(ObjectMapper.readString(is));
        // The four booleans are read one after another with no tags, so their order alone decides
        // which setter each value reaches.
        value.setChildDirected(is.readBoolean());
        value.setTestSuiteEnabled(is.readBoolean());
        value.setLogging(is.readBoolean());
        value.setAdAutoRequesting(is.readBoolean());
        value.setRewardedPlacementName(ObjectMapper.readString(is));
        value.setInterstitialPlacementName(ObjectMapper.readString(is));
        return value;
    }


    /**
     * Decodes the network argument of sendManualConsentToNetwork using the same null-flag layout.
     */
    private static ManualConsentNetworkType convert_ByteArray_To_ManualConsentNetworkType(byte[] value) {
        try (DataInputStream is = new DataInputStream(new ByteArrayInputStream(value))) {
            return readManualConsentNetworkType(is);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static ManualConsentNetworkType readManualConsentNetworkType(DataInputStream is) throws IOException {
        if (is.readBoolean()) {
            return null;
        }
        // The int is used as an index into values(), so an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return ManualConsentNetworkType.values()[is.readInt()];
    }




    /**
     * Wraps a native callback target so the Java SDK can call it like any InitializationListener;
     * the two longs are passed back to native code unchanged.
     */
    private static class NativeInitializationListener implements InitializationListener {
        private final long pointer;
        private final long ctxPointer;

        NativeInitializationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Equality uses only the pointer pair, so two wrappers created for the same native target
         * count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NativeInitializationListener))
                return false;
            NativeInitializationListener l = (NativeInitializationListener)o;
            return pointer == l.pointer && ctxPointer == l.ctxPointer;
        }

        @Override
        public int hashCode() {
            // Combines both pointers; for pointer 1 and ctxPointer 3, each Long.hashCode equals
            // the value itself, giving 1 ^ 3 = 2.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onError(final AdvertisingError error) {
            // The error is encoded before the runnable is created, so its value is captured at
            // callback time rather than when the runnable runs.
            final byte[] l_error = convert_AdvertisingError_To_ByteArray(error);
            // A new runner is created for each callback, and the native call is made inside the
            // runnable instead of directly in this method.
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    InitializationListener_onError(pointer, ctxPointer, l_error);
                }
            });
        }

        @Override
        public void onInitialized() {
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    InitializationListener_onInitialized(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * The listener created here owns the pointer pair that the native callbacks report back to, so
     * native code must keep that target valid until the callbacks arrive.
     */
    public static void initAdvertising(int handle, byte[] config, long pointer, long ctxPointer) {
        AdvertisingConfig l_config = convert_ByteArray_To_AdvertisingConfig(config);
        NativeInitializationListener l_listener = new NativeInitializationListener(pointer, ctxPointer);
        // Uses List.get without the range check of getImplementation, so a bad handle fails with
        // the list's own exception, and an unlinked one yields null.
        implementations.get(handle).initAdvertising(l_config, l_listener);
    }

    public static native void InitializationListener_onError(long pointer, long ctxPointer, byte[] error);
    public static native void InitializationListener_onInitialized(long pointer, long ctxPointer);


    /**
     * Same wrapper pattern for revenue events; its equals is what lets removeAdRevenueListener
     * match a listener added earlier.
     */
    private static class NativeAdRevenueListener implements AdRevenueListener {
        private final long pointer;
        private final long ctxPointer;

        NativeAdRevenueListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NativeAdRevenueListener))
                return false;
            NativeAdRevenueListener l = (NativeAdRevenueListener)o;
            return pointer == l.pointer && ctxPointer == l.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onAdRevenueReceived(final ImpressionLevelData impressionLevelData) {
            // A null ImpressionLevelData becomes the single null flag, so native code still
            // receives a decodable array.
            final byte[] l_impressionLevelData = convert_ImpressionLevelData_To_ByteArray(impressionLevelData);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    AdRevenueListener_onAdRevenueReceived(pointer, ctxPointer, l_impressionLevelData);
                }
            });
        }

        @Override
        public void onAdRevenueEmpty() {
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    AdRevenueListener_onAdRevenueEmpty(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * A new wrapper is created on every call; adding the same native pair twice gives two wrappers
     * that are equal to each other.
     */
    public static void addAdRevenueListener(int handle, long pointer, long ctxPointer) {
        NativeAdRevenueListener l_listener = new NativeAdRevenueListener(pointer, ctxPointer);
        implementations.get(handle).addAdRevenueListener(l_listener);
    }

    public static native void AdRevenueListener_onAdRevenueReceived(long pointer, long ctxPointer, byte[] impressionLevelData);
    public static native void AdRevenueListener_onAdRevenueEmpty(long pointer, long ctxPointer);


    /**
     * A fresh wrapper is built here, and the implementation can find the earlier one only through
     * equals and hashCode on the pointer pair.
     */
    public static void removeAdRevenueListener(int handle, long pointer, long ctxPointer) {
        NativeAdRevenueListener l_listener = new NativeAdRevenueListener(pointer, ctxPointer);
        implementations.get(handle).removeAdRevenueListener(l_listener);
    }


    /**
     * Shared by the rewarded and interstitial offer requests; the ad type in each callback tells
     * native code which one responded.
     */
    private static class NativeOfferListener implements OfferListener {
        private final long pointer;
        private final long ctxPointer;

        NativeOfferListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NativeOfferListener))
                return false;
            NativeOfferListener l = (NativeOfferListener)o;
            return pointer == l.pointer && ctxPointer == l.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onOffersAvailable(final AdvertisingTypes advertisingTypes) {
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingTypes);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    OfferListener_onOffersAvailable(pointer, ctxPointer, l_adType);
                }
            });
        }

        @Override
        public void onOffersNotAvailable(final AdvertisingTypes advertisingTypes) {
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingTypes);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    OfferListener_onOffersNotAvailable(pointer, ctxPointer, l_adType);
                }
            });
        }

        @Override
        public void onOffersError(final AdvertisingError error, final String message, final AdvertisingTypes advertisingTypes) {
            final byte[] l_error = convert_AdvertisingError_To_ByteArray(error);
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingTypes);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    OfferListener_onOffersError(pointer, ctxPointer, l_error, message, l_adType);
                }
            });
        }
    }

    /**
     * No handle range check happens here; the handle must come from link and must not have been
     * unlinked.
     */
    public static void askForRewardedOffer(int handle, long pointer, long ctxPointer) {
        NativeOfferListener l_listener = new NativeOfferListener(pointer, ctxPointer);
        implementations.get(handle).askForRewardedOffer(l_listener);
    }

    public static native void OfferListener_onOffersAvailable(long pointer, long ctxPointer, byte[] advertisingTypes);
    public static native void OfferListener_onOffersNotAvailable(long pointer, long ctxPointer, byte[] advertisingTypes);
    public static native void OfferListener_onOffersError(long pointer, long ctxPointer, byte[] error, String message, byte[] advertisingTypes);


    /**
     * Uses the same offer wrapper and native callbacks as the rewarded request.
     */
    public static void askForInterstitialOffer(int handle, long pointer, long ctxPointer) {
        NativeOfferListener l_listener = new NativeOfferListener(pointer, ctxPointer);
        implementations.get(handle).askForInterstitialOffer(l_listener);
    }


    /**
     * Returns the implementation's answer synchronously, with no listener and no encoding.
     */
    public static boolean isRewardedOffersAvailable(int handle) {
        return implementations.get(handle).isRewardedOffersAvailable();
    }


    public static boolean isInterstitialOffersAvailable(int handle) {
        return implementations.get(handle).isInterstitialOffersAvailable();
    }


    /**
     * Wrapper for video playback outcomes, shared by the rewarded and interstitial play calls.
     */
    private static class NativeVideoListener implements VideoListener {
        private final long pointer;
        private final long ctxPointer;

        NativeVideoListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NativeVideoListener))
                return false;
            NativeVideoListener l = (NativeVideoListener)o;
            return pointer == l.pointer && ctxPointer == l.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onVideoFinished(final AdvertisingTypes advertisingTypes) {
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingTypes);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    VideoListener_onVideoFinished(pointer, ctxPointer, l_adType);
                }
            });
        }

        @Override
        public void onVideoAborted(final AdvertisingTypes advertisingTypes) {
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingTypes);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    VideoListener_onVideoAborted(pointer, ctxPointer, l_adType);
                }
            });
        }

        @Override
        public void onVideoError(final AdvertisingError error, final String message, final AdvertisingTypes advertisingTypes) {
            final byte[] l_error = convert_AdvertisingError_To_ByteArray(error);
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingTypes);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    VideoListener_onVideoError(pointer, ctxPointer, l_error, message, l_adType);
                }
            });
        }
    }

    /**
     * Completion, abort or error is reported later through the wrapper's native callbacks, not
     * through this method's return value.
     */
    public static void playRewardedVideoAd(int handle, long pointer, long ctxPointer) {
        NativeVideoListener l_listener = new NativeVideoListener(pointer, ctxPointer);
        implementations.get(handle).playRewardedVideoAd(l_listener);
    }

    public static native void VideoListener_onVideoFinished(long pointer, long ctxPointer, byte[] advertisingTypes);
    public static native void VideoListener_onVideoAborted(long pointer, long ctxPointer, byte[] advertisingTypes);
    public static native void VideoListener_onVideoError(long pointer, long ctxPointer, byte[] error, String message, byte[] advertisingTypes);


    /**
     * Reports back through the same three video callbacks as playRewardedVideoAd.
     */
    public static void playInterstitialVideoAd(int handle, long pointer, long ctxPointer) {
        NativeVideoListener l_listener = new NativeVideoListener(pointer, ctxPointer);
        implementations.get(handle).playInterstitialVideoAd(l_listener);
    }


    /**
     * The ID is delivered asynchronously through onIdfaReceived on the settings wrapper, not
     * returned here.
     */
    public static void requestIdfa(int handle, long pointer, long ctxPointer) {
        NativeAdSettingsListener l_listener = new NativeAdSettingsListener(pointer, ctxPointer);
        implementations.get(handle).requestIdfa(l_listener);
    }


    /**
     * Used by both requestIdfa and requestLimitAdTracking, so one wrapper type carries both kinds
     * of answer.
     */
    private static class NativeAdSettingsListener implements AdSettingsListener {
        private final long pointer;
        private final long ctxPointer;

        NativeAdSettingsListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NativeAdSettingsListener))
                return false;
            NativeAdSettingsListener l = (NativeAdSettingsListener)o;
            return pointer == l.pointer && ctxPointer == l.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onIdfaReceived(final String idfa) {
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    AdSettingsListener_onIdfaReceived(pointer, ctxPointer, idfa);
                }
            });
        }

        @Override
        public void onAdTrackingReceived(final Boolean limitAdTracking) {
            // The value is a boxed Boolean that may be null, so it is sent as encoded bytes rather
            // than a primitive.
            final byte[] l_limitAdTracking = convert_Boolean_To_ByteArray(limitAdTracking);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    AdSettingsListener_onAdTrackingReceived(pointer, ctxPointer, l_limitAdTracking);
                }
            });
        }
    }

    public static native void AdSettingsListener_onIdfaReceived(long pointer, long ctxPointer, String idfa);
    public static native void AdSettingsListener_onAdTrackingReceived(long pointer, long ctxPointer, byte[] limitAdTracking);


    /**
     * The answer arrives through onAdTrackingReceived on the same wrapper type that requestIdfa
     * uses.
     */
    public static void requestLimitAdTracking(int handle, long pointer, long ctxPointer) {
        NativeAdSettingsListener l_listener = new NativeAdSettingsListener(pointer, ctxPointer);
        implementations.get(handle).requestLimitAdTracking(l_listener);
    }


    /**
     * The string is passed straight through, with no encoding and no null check.
     */
    public static void setSegment(int handle, String segment) {
        implementations.get(handle).setSegment(segment);
    }


    /**
     * Wrapper for playable results; each callback echoes the idfa string back to native code.
     */
    private static class NativePlayableListener implements PlayableListener {
        private final long pointer;
        private final long ctxPointer;

        NativePlayableListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NativePlayableListener))
                return false;
            NativePlayableListener l = (NativePlayableListener)o;
            return pointer == l.pointer && ctxPointer == l.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onError(final AdvertisingError error, final String localizedMessage, final String idfa) {
            final byte[] l_error = convert_AdvertisingError_To_ByteArray(error);
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    PlayableListener_onError(pointer, ctxPointer, l_error, localizedMessage, idfa);
                }
            });
        }

        @Override
        public void onWin(final String idfa) {
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    PlayableListener_onWin(pointer, ctxPointer, idfa);
                }
            });
        }

        @Override
        public void onLose(final String idfa) {
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(new Runnable() {
                @Override
                public void run() {
                    PlayableListener_onLose(pointer, ctxPointer, idfa);
                }
            });
        }
    }

    /**
     * The idfa argument goes to the implementation and the wrapper separately; the callbacks echo
     * whatever value the implementation passes to them.
     */
    public static void startPlayable(int handle, String idfa, long pointer, long ctxPointer) {
        NativePlayableListener l_listener = new NativePlayableListener(pointer, ctxPointer);
        implementations.get(handle).startPlayable(idfa, l_listener);
    }

    public static native void PlayableListener_onError(long pointer, long ctxPointer, byte[] error, String localizedMessage, String idfa);
    public static native void PlayableListener_onWin(long pointer, long ctxPointer, String idfa);
    public static native void PlayableListener_onLose(long pointer, long ctxPointer, String idfa);


    /**
     * This and the following consent setters pass primitives or strings straight to the
     * implementation for the given handle.
     */
    public static void setGdprConsent(int handle, boolean consent) {
        implementations.get(handle).setGdprConsent(consent);
    }


    public static void setCcpaCompliance(int handle, boolean enabled) {
        implementations.get(handle).setCcpaCompliance(enabled);
    }


    public static void setFANAdvertiserTrackingEnabled(int handle, boolean enabled) {
        implementations.get(handle).setFANAdvertiserTrackingEnabled(enabled);
    }


    public static void setTcfConsentString(int handle, String tcf) {
        implementations.get(handle).setTcfConsentString(tcf);
    }


    /**
     * The network arrives encoded; a true null flag makes the implementation receive a null
     * network type.
     */
    public static void sendManualConsentToNetwork(int handle, byte[] networkName, boolean value) {
        ManualConsentNetworkType l_networkName = convert_ByteArray_To_ManualConsentNetworkType(networkName);
        implementations.get(handle).sendManualConsentToNetwork(l_networkName, value);
    }


    /**
     * Forwards to the implementation with no arguments and no result.
     */
    public static void validationHelper(int handle) {
        implementations.get(handle).validationHelper();
    }


    /**
     * The plugin info is encoded through writeAdvertisingInfo, so a null result is returned as the
     * single null flag instead of a null array.
     */
    public static byte[] getPluginInfo(int handle) {
        return convert_AdvertisingInfo_To_ByteArray(implementations.get(handle).getPluginInfo());
    }

}
