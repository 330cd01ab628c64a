// Stands for the cast library's MediaInfo: the media that the next startCast sends to the TV.
package com.toupin.lib.screening.bean;

public class MediaInfo {
    private String mediaId = "";
    private String url = "";
    private String name = "";
    private int mediaType;

    public void setMediaId(String mediaId) { this.mediaId = mediaId; }

    public void setUrl(String url) { this.url = url; }

    public void setName(String name) { this.name = name; }

    /** 1 picture, 2 video, 3 audio. */
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }

    public String getMediaId() { return mediaId; }

    public String getUrl() { return url; }

    public String getName() { return name; }

    public int getMediaType() { return mediaType; }
}
