/*
 * Target of the setInputMap calls that the bridge routes by handle.
 */
package com.ellelin.mobile.api.inputmapping;

public interface InputMappingProtocolApi {

    /**
     * Update the InputMap.
     */
    void setInputMap(PlayInputMap inputMap);
}
