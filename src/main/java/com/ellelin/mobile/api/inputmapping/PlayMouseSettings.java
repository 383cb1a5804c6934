package com.ellelin.mobile.api.inputmapping;

/**
 * Contains mouse specific settings of an input map.
 */
public final class PlayMouseSettings {

    /**
     * Both flags default to false. readPlayMouseSettings fills them in this field order, so
     * reordering must match the encoded bytes.
     */
    private boolean allowMouseSensitivityAdjustment;
    private boolean invertMouseMovement;

    /**
     * Turns on or off the ability to change mouse sensitivity.
     */
    public boolean getAllowMouseSensitivityAdjustment() {
        return allowMouseSensitivityAdjustment;
    }

    /**
     * Turns on or off inverted mouse movement.
     */
    public boolean getInvertMouseMovement() {
        return invertMouseMovement;
    }

    public void setAllowMouseSensitivityAdjustment(boolean allowMouseSensitivityAdjustment) {
        this.allowMouseSensitivityAdjustment = allowMouseSensitivityAdjustment;
    }

    public void setInvertMouseMovement(boolean invertMouseMovement) {
        this.invertMouseMovement = invertMouseMovement;
    }
}
