// Stands for Cling's PositionInfo: the renderer's answer to GetPositionInfo.
package org.fourthline.cling.support.model;

public class PositionInfo {
    private final String trackURI;
    private final String relTime;

    /** relTime is the elapsed play time as H:MM:SS. */
    public PositionInfo(String trackURI, String relTime) {
        this.trackURI = trackURI;
        this.relTime = relTime;
    }

    @Override
    public String toString() { return "(PositionInfo) Track: " + trackURI + " RelTime: " + relTime; }
}
