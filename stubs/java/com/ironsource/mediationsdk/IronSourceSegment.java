// Stand-in for the IronSource SDK: the user segment handed to IronSource.setSegment.
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private String segmentName;

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }
}
