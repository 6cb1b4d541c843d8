/*
 * Holds one media item's descriptive fields and turns them into the UPnP class and DIDL-Lite
 * string that go with its URL. getMetaData calls getUpnpClass. isLocalFile decides from the URL
 * scheme alone whether the renderer can fetch the item itself. copy gives a separate holder with
 * the same field values; the strings are shared, which is harmless because String is immutable.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

import android.text.TextUtils;

/**
 * 媒体信息: one item to show on a renderer, with the fields its DIDL-Lite metadata is built from.
 */
public class MediaInfo {

    protected String name;

    protected String title;

    protected String url;

    protected String mimeType;

    protected String addDate;

    protected String artist;

    protected String iconUri;

    protected String duration;

    protected EMediaInfoType mediaInfoType;

    protected long size;

    protected int width;

    protected int height;

    /**
     * A URL that a renderer can fetch itself (http, https, rtsp) is remote; anything else is a
     * path on this device, which the stack must serve for the renderer.
     */
    public boolean isLocalFile() {
        return url != null && !url.matches("(?i)(https?|rtsp)://.*");
    }

    /**
     * The UPnP class that matches the media type, or null for types with no item class.
     */
    public String getUpnpClass() {
        // With no type set there is no class, and getMetaData then falls back to object.item.
        if (mediaInfoType == null) {
            return null;
        }
        switch (mediaInfoType) {
            case IMAGE:
                return "object.item.imageItem";
            case AUDIO:
                return "object.item.audioItem";
            case VIDEO:
                return "object.item.videoItem";
            case FOLDER:
                return "object.container";
            // IMAGE_VIDEO, TUNER and EPG land here, so their metadata also says object.item.
            default:
                return null;
        }
    }

    /**
     * DIDL-Lite of one item, sent with the URI when it is set on a renderer.
     */
    public String getMetaData() {
        // Only title, type, MIME type and URL reach the metadata; name, dates, artist, icon,
        // duration, size and dimensions are not written.
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        sb.append("<item id=\"0\" parentID=\"-1\" restricted=\"1\">");
        // The title is escaped so that characters such as & or < can't break the XML; a null title
        // gives an empty dc:title element.
        sb.append("<dc:title>").append(TextUtils.htmlEncode(title == null ? "" : title)).append("</dc:title>");
        String upnpClass = getUpnpClass();
        sb.append("<upnp:class>").append(upnpClass == null ? "object.item" : upnpClass).append("</upnp:class>");
        // protocolInfo has four colon-separated fields and only the third, the MIME type, is
        // filled, e.g. "http-get:*:video/mp4:*"; a null or empty MIME type becomes the wildcard
        // "*".
        sb.append("<res protocolInfo=\"http-get:*:").append(TextUtils.isEmpty(mimeType) ? "*" : mimeType).append(":*\">");
        // The URL is escaped too, so a query such as ?a=1&b=2 is written with &amp;.
        sb.append(TextUtils.htmlEncode(url == null ? "" : url)).append("</res>");
        sb.append("</item></DIDL-Lite>");
        return sb.toString();
    }

    /**
     * Field-by-field copy, so changing the copy leaves this object untouched; the result is always
     * a plain MediaInfo, even when called on a subclass, whose extra fields are not carried over.
     */
    public MediaInfo copy() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.name = name;
        mediaInfo.title = title;
        mediaInfo.url = url;
        mediaInfo.mimeType = mimeType;
        mediaInfo.addDate = addDate;
        mediaInfo.artist = artist;
        mediaInfo.iconUri = iconUri;
        mediaInfo.duration = duration;
        mediaInfo.mediaInfoType = mediaInfoType;
        mediaInfo.size = size;
        mediaInfo.width = width;
        mediaInfo.height = height;
        return mediaInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public EMediaInfoType getMediaInfoType() {
        return mediaInfoType;
    }

    public void setMediaInfoType(EMediaInfoType mediaInfoType) {
        this.mediaInfoType = mediaInfoType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
