package com.unity3d.scar.adapter.common;

/**
 * An error that occurred during ad loading or showing.
 */
public class b_2 extends m_2 {

    public b_2(c errorCode,
               Object... arguments) {
        // No message is given; only the code and the arguments reach the base class.
        super(errorCode, null, arguments);
    }

    /**
     * @param errorCode An error code associated with the error (a description of what occurred).
     * @param message An message associated with the error (a general explanation of the error).
     * @param arguments An array of extra information associated with the error (a description of what
     * happened).
     */
    public b_2(c errorCode,
               String message,
               Object... arguments) {
        super(errorCode, message, arguments);
    }

    public static b_2 a(q6.c placement) {
        String message = String.format("Cannot show ad that is not loaded for placement %s",
                placement.c());

        // The message is passed twice: as the message and again as the last argument, after the
        // placement's c() and d() values.
        return new b_2(c.AD_NOT_LOADED_ERROR,
                message, placement.c(), placement.d(), message);
    }

    public static b_2 b(String adUnitId) {
        return new b_2(c.SCAR_UNSUPPORTED,
                adUnitId);
    }

    public static b_2 c(q6.c placement,
                        String adUnitId) {
        // The ad unit id doubles as the message and is repeated as the last argument.
        return new b_2(c.INTERNAL_LOAD_ERROR,
                adUnitId, placement.c(), placement.d(), adUnitId);
    }

    public static b_2 d(q6.c placement,
                        String adUnitId) {
        return new b_2(c.INTERNAL_SHOW_ERROR,
                adUnitId, placement.c(), placement.d(), adUnitId);
    }

    public static b_2 e(String adUnitId) {
        // Unlike the placement-based factories, this one carries no placement values.
        return new b_2(c.INTERNAL_SIGNALS_ERROR,
                adUnitId, adUnitId);
    }

    public static b_2 f(String placementId, String adUnitId, String message) {
        return new b_2(c.NO_AD_ERROR,
                message, placementId, adUnitId, message);
    }

    public static b_2 g(q6.c placement) {
        String message = String.format("Missing queryInfoMetadata for ad %s", placement.c());

        return new b_2(c.QUERY_NOT_FOUND_ERROR,
                message, placement.c(), placement.d(), message);
    }

    @Override
    public String getDomain() {
        // Every error of this type reports the same domain.
        return "GMA";
    }

}
