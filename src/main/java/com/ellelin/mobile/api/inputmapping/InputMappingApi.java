package com.ellelin.mobile.api.inputmapping;

import com.ellelin.mobile.api.Api;

import java.util.Objects;

/**
 * Input mapping
 */
public abstract class InputMappingApi implements Api {

    /**
     * Indicates whether a specific Api implementation is supported by this class
     *
     * @param apiClass an interface, for which a support is checked
     * @return true if class supports currently selected feature
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Api> boolean haveSupport(Class<T> apiClass) {
        return InputMappingApi.class == apiClass;
    }

    /**
     * Set mapping of input events
     *
     * @param playInputMap map of input events
     * @throws NullPointerException if {@code playInputMap} is {@code null}
     */
    public void setInputMap(PlayInputMap playInputMap) throws NullPointerException {
        // The base class does nothing with the map beyond this null check. An override that skips
        // super loses the documented NullPointerException.
        Objects.requireNonNull(playInputMap, "playInputMap = null");
    }
}
