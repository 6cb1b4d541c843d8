/*
 * Holds one program guide entry from a media server: item and parent ids, channel identity,
 * schedule, descriptive text such as genre, cast and language, and IPTV and price values. It is a
 * plain value holder with no shared state or call order, and each getter returns what its setter
 * last stored. Every String field starts as an empty string rather than null. The remaining fields
 * start at fixed values: channelNr at -1, contentSource at 2 and recordable at false.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * This class represent DMS EPG Media info
 * 
 * 
 */

public class EPGMediaInfo
{
    /**
     * Like every String field here, it starts empty, so an untouched entry reads "" rather than
     * null.
     */
    private String itemId = "";
    
    private String parentId = "";
    
    private String title = "";
    
    private String upnpClass = "";
    
    private String programTitle = "";
    
    private String programId = "";
    
    /**
     * Stays -1 until setChannelNr is called, which keeps an unset entry apart from channel 0.
     */
    private int channelNr = -1;
    
    private String channelName = "";
    
    /**
     * Kept as text and separate from channelId; nothing here ties the two values together.
     */
    private String channelId_type = "";
    
    private String channelId = "";
    
    /**
     * A primitive, unlike the Boolean that setRecordable accepts.
     */
    private boolean recordable = false;
    
    /**
     * Kept as text; nothing here parses it or checks that it comes before scheduledEndTime.
     */
    private String scheduledStartTime = "";
    
    private String scheduledEndTime = "";
    
    private String description = "";
    
    private String epgProviderName = "";
    
    private String genre = "";
    
    private String actor = "";
    
    private String director = "";
    
    private String publisher = "";
    
    private String language = "";
    
    /**
     * Kept as text, so no currency or number format is applied.
     */
    private String price = "";
    
    private String iptvContentID = "";
    
    private String iptvUserID = "";
    
    private String protocolInfo = "";
    
    /**
     * Starts at 2 rather than 0, so an entry whose source is never set reports 2.
     */
    private int contentSource = 2;
    
    private String programRating = "";
    
    private String playstate = "";
    
    private String data = "";
    
    /**
     * The setters assign without checks, so null replaces the empty default and the matching
     * getter then returns null.
     */
    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }
    
    public String getItemId()
    {
        return this.itemId;
    }
    
    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }
    
    public String getParentId()
    {
        return this.parentId;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public String getTitle()
    {
        return this.title;
    }
    
    public void setUpnpClass(String upnpClass)
    {
        this.upnpClass = upnpClass;
    }
    
    public String getUpnpClass()
    {
        return this.upnpClass;
    }
    
    public void setProgramTitle(String programTitle)
    {
        this.programTitle = programTitle;
    }
    
    public String getProgramTitle()
    {
        return this.programTitle;
    }
    
    public void setProgramId(String programId)
    {
        this.programId = programId;
    }
    
    public String getProgramId()
    {
        return this.programId;
    }
    
    public void setChannelNr(int channelNr)
    {
        this.channelNr = channelNr;
    }
    
    public int getChannelNr()
    {
        return this.channelNr;
    }
    
    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }
    
    public String getChannelName()
    {
        return this.channelName;
    }
    
    public void setChannelIdType(String channelId_type)
    {
        this.channelId_type = channelId_type;
    }
    
    public String getChannelIdType()
    {
        return this.channelId_type;
    }
    
    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }
    
    public String getChannelId()
    {
        return this.channelId;
    }
    
    /**
     * The argument is unboxed on assignment, so passing null throws NullPointerException instead
     * of storing a value.
     */
    public void setRecordable(Boolean recordable)
    {
        this.recordable = recordable;
    }
    
    /**
     * Returns false for an entry whose setRecordable was never called.
     */
    public boolean getRecordable()
    {
        return this.recordable;
    }

    public void setScheduledStartTime(String scheduledStartTime)
    {
        this.scheduledStartTime = scheduledStartTime;
    }
    
    public String getScheduledStartTime()
    {
        return this.scheduledStartTime;
    }

    public void setScheduledEndTime(String scheduledEndTime)
    {
        this.scheduledEndTime = scheduledEndTime;
    }
    
    public String getScheduledEndTime()
    {
        return this.scheduledEndTime;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public void setEPGProviderName(String epgProviderName)
    {
        this.epgProviderName = epgProviderName;
    }
    
    public String getEPGProviderName()
    {
        return this.epgProviderName;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }
    
    public String getGenre()
    {
        return this.genre;
    }

    public void setActor(String actor)
    {
        this.actor = actor;
    }
    
    public String getActor()
    {
        return this.actor;
    }
    
    public void setDirector(String director)
    {
        this.director = director;
    }
    
    public String getDirector()
    {
        return this.director;
    }
    
    public void setPublisher(String publisher)
    {
        this.publisher = publisher;
    }
    
    public String getPublisher()
    {
        return this.publisher;
    }
    
    public void setLanguage(String language)
    {
        this.language = language;
    }
    
    public String getLanguage()
    {
        return this.language;
    }
    
    public void setPrice(String price)
    {
        this.price = price;
    }
    
    public String getPrice()
    {
        return this.price;
    }
    
    public void setProtocolInfo(String protocolInfo)
    {
        this.protocolInfo = protocolInfo;
    }
    
    public String getProtocolInfo()
    {
        return this.protocolInfo;
    }
    
    public void setContentSource(int contentSource)
    {
        this.contentSource = contentSource;
    }
    
    public int getContentSource()
    {
        return this.contentSource;
    }
    
    public void setProgramRating(String programRating)
    {
        this.programRating = programRating;
    }
    
    public String getProgramRating()
    {
        return this.programRating;
    }
    
    /**
     * Kept as free text; nothing here limits it to a fixed set of states.
     */
    public void setPlaystate(String playstate)
    {
        this.playstate = playstate;
    }
    
    /**
     * get playstate
     * 
     * @return playstate
     */
    public String getPlaystate()
    {
        return this.playstate;
    }
    
    /**
     * Stored as given; like the other text fields it starts empty but may be set to null.
     */
    public void setData(String data)
    {
        this.data = data;
    }
    
    public String getData()
    {
        return this.data;
    }
    
    /**
     * set IPTVContentID
     * 
     * @param iptvContentID
     *            iptvContentID
     */
    public void setIPTVContentID(String iptvContentID)
    {
        this.iptvContentID = iptvContentID;
    }
    
    /**
     * get IPTVContentID
     * 
     * @return iptvContentID
     */
    public String getIPTVContentID()
    {
        return this.iptvContentID;
    }

    /**
     * set IPTVUserID
     * 
     * @param iptvUserID
     *            iptvUserID
     */
    public void setIPTVUserID(String iptvUserID)
    {
        this.iptvUserID = iptvUserID;
    }
    
    /**
     * get IPTVUserID
     * 
     * @return iptvUserID
     */
    public String getIPTVUserID()
    {
        return this.iptvUserID;
    }

}
