/*
 * Keeps only the base class's null check: a null map throws, any other map is ignored.
 */
package com.ellelin.mobile.api.inputmapping;

/**
 * Dummy {@link InputMappingApi} implementation
 */
public final class DummyInputMappingApi extends InputMappingApi {
    @Override
    public void setInputMap(PlayInputMap playInputMap) throws NullPointerException {
        super.setInputMap(playInputMap);
    }
}
