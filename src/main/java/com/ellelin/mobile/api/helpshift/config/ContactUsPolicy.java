package com.ellelin.mobile.api.helpshift.config;

/**
 * Policy that describes behaviour of "Contact Us" button.
 */

public enum ContactUsPolicy {
    /**
     * "Contact Us" button will always be visible
     */
    always,

    /**
     * "Contact Us" button will appear after user views one or more FAQs.
     */
    afterViewingFAQs,

    /**
     * "Contact Us" button will appear after user marks an answer as unhelpful.
     */
    afterMarkingAnswerUnhelpful,

    /**
     * Hide "Contact Us" button where possible
     */
    never
}
