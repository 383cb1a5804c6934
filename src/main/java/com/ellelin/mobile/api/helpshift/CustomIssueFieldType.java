/*
 * Lists the kinds of custom issue fields, each paired with a fixed lowercase title string that
 * getTitle returns.
 */
package com.ellelin.mobile.api.helpshift;

public enum CustomIssueFieldType {
    SINGLE_LINE("singleline"),
    MULTILINE("multiline"),
    NUMBER("number"),
    DATE("date"),
    DROPDOWN("dropdown"),
    CHECKBOX("checkbox");

    private final String title;

    CustomIssueFieldType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
