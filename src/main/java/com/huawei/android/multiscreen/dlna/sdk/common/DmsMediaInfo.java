/*
 * Carries one media item from a DLNA media server, with channel, price, rating and IPTV fields
 * added to the title, url, size and other values it inherits from MediaInfo. getMetaData returns
 * metadata set from outside when there is any, and otherwise builds a DIDL-Lite item from the
 * current fields. writeToParcel and CREATOR.createFromParcel move the object through an Android
 * Parcel and must keep one field order. copy rebuilds an equal object through the setters, and the
 * stored metadata string goes through copy but not through a Parcel.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * This class represent DMS media info
 * 
 * 
 */
public class DmsMediaInfo extends MediaInfo implements Parcelable
{

    private String channelId = null;
    
    protected String itemId = null;
    
    /**
     * Filled only by setMetaData; while it is null getMetaData generates the XML instead. It is
     * never written to a Parcel, so an object rebuilt from a Parcel always falls back to the
     * generated form.
     */
    private String metaData = null;
    
    protected String upnpClass = null;
    
    private int channelNr;
    
    private String price = null;
    
    /**
     * Starts as true, so an object that never calls setRecordable reports itself as recordable.
     */
    private Boolean recordable = true;
    
    /**
     * Both numeric ids default to 0 and are the first two values written to a Parcel.
     */
    protected int id;
    
    protected int deviceId;
    
    protected String itemParentId;

	private int contentSource;

	private String programRating;

	private String channelID_type;

	private String iptvUserid;

	private String iptvContentid;

    /**
     * Passing null makes getMetaData go back to building the XML from the fields.
     */
    public void setMetaData(String metaData)
    {
    	this.metaData=metaData;
    }
    
    @Override
    public String getMetaData()
    {
        if (metaData!=null) {
			return metaData;
		}else{
			StringBuffer metaSB = new StringBuffer();
	        // Built only when no metadata was set, from the current field values, so it changes
	        // with later setters. Title and url are XML-escaped, other values are appended as
	        // they are, and a null title, date, class, mime type, duration or url is written as
	        // the text "null".
	        metaSB.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " + 
	        	"xmlns:sec=\"http://www.sec.co.kr/dlna\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" " + 
	        	"xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
	        // An itemId that is null or empty is written as the literal text "null", so itemId ""
	        // gives id="null"; the parent id follows the same rule.
	        metaSB.append("<item id=\"").append(TextUtils.isEmpty(itemId) ? "null" : itemId ).append("\"");
	        metaSB.append(" parentID=\"").append(TextUtils.isEmpty(itemParentId) ? "null" : itemParentId).append("\"");
	        // Every generated item is marked restricted="1" whatever the fields hold.
	        metaSB.append(" restricted=\"1\">");
	        metaSB.append("<dc:title>").append(TextUtils.htmlEncode(String.valueOf(title))).append("</dc:title>");
	        metaSB.append("<dc:date>").append(addDate).append("</dc:date>");
	        metaSB.append("<upnp:class>").append(upnpClass).append("</upnp:class>");
	        // The size is appended as its number, so a size of 2048 gives size="2048"; the mime
	        // type goes into protocolInfo unchanged.
	        metaSB.append("<res size=\"").append(size).append("\"");
	        metaSB.append(" protocolInfo=\"").append(mimeType).append("\"");
	        metaSB.append(" duration=\"").append(duration).append("\">");
	        // The url is escaped with htmlEncode because it is element text, so an & in a query
	        // string becomes &amp;.
	        metaSB.append(TextUtils.htmlEncode(String.valueOf(url))).append("</res>");
	        metaSB.append("</item></DIDL-Lite>");
	        return metaSB.toString();
		}
    }

    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getUpnpClass() {
		return upnpClass;
	}

	public void setUpnpClass(String upnpClass) {
		this.upnpClass = upnpClass;
	}
	
	public String getItemParentId() {
		return itemParentId;
	}

	public void setItemParentId(String itemParentId) {
		this.itemParentId = itemParentId;
	}

    public void setChannelNr(int channelNr)
    {
        this.channelNr = channelNr;
    }
    
    /**
     * get channel number
     * 
     * @return
     */
    public int getChannelNr()
    {
        return this.channelNr;
    }
    
    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }
    
    /**
     * get channel id
     * 
     * @return
     */
    public String getChannelId()
    {
        return this.channelId;
    }
    
    public void setPrice(String price)
    {
        this.price = price;
    }
    
    /**
     * get channel price
     * 
     * @return
     */
    public String getPrice()
    {
        return this.price;
    }
    
    /**
     * Accepts a Boolean, but the value must not be null, because getRecordable unboxes it and
     * writeToParcel calls toString on it.
     */
    public void setRecordable(Boolean recordable)
    {
        this.recordable = recordable;
    }
    
    /**
     * get channel recordable
     * 
     * @return
     */
    public boolean getRecordable()
    {
        return this.recordable;
    }

	public void setContentSource(int contentSource) {
		this.contentSource = contentSource;
	}

	/**
	 * get ContentSource
     * 
	 * @return contentSource
     */
	public int getContentSource() {
		return this.contentSource;
	}

	public void setProgramRating(String programRating) {
		this.programRating = programRating;
	}

	/**
	 * get ProgramRating
	 * 
	 * @return programRating
	 */
	public String getProgramRating() {
		return this.programRating;
	}

	public void setChannelIdType(String channelId_type) {
		this.channelID_type = channelId_type;
	}

	/**
	 * get ChannelIdType
	 * 
	 * @return channelID_type
	 */
	public String getChannelIdType() {
		return this.channelID_type;
	}

	public void setIPTVContentID(String iptvContentID) {
		this.iptvContentid = iptvContentID;
	}

	/**
	 * get IPTVContentID
	 * 
	 * @return iptvContentid
	 */
	public String getIPTVContentID() {
		return this.iptvContentid;
	}

	public void setIPTVUserID(String iptvUserID) {
		this.iptvUserid = iptvUserID;
	}

	/**
	 * get IPTVUserID
	 * 
	 * @return iptvUserid
	 */
	public String getIPTVUserID() {
		return this.iptvUserid;
	}

	@Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    
    /**
     * The write order here is the read order in CREATOR.createFromParcel; adding, removing or
     * moving a field on only one side shifts every later read. String fields may be null, but
     * mediaInfoType and recordable must not be, since toString is called on them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeInt(deviceId);
        dest.writeString(itemId);
        dest.writeString(upnpClass);
        dest.writeString(itemParentId);
        dest.writeString(name);
        dest.writeString(title);
        // Written as text and read back with EMediaInfoType.valueOf, which throws
        // IllegalArgumentException unless the text is the name of a constant.
        dest.writeString(mediaInfoType.toString());
        dest.writeString(url);
        dest.writeString(mimeType);
        dest.writeString(addDate);
        dest.writeString(artist);
        dest.writeString(iconUri);
        dest.writeString(duration);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(channelNr);
        dest.writeString(channelId);
        dest.writeString(price);
        // Written as "true" or "false"; Boolean.valueOf reads back anything other than "true", in
        // any case, as false.
        dest.writeString(recordable.toString());
        dest.writeInt(contentSource);
        dest.writeString(programRating);
        dest.writeString(channelID_type);
        dest.writeString(iptvUserid);
        dest.writeString(iptvContentid);
    }

    /**
     * Any field added to this class has to be added here as well as to both Parcel methods, or
     * copies and parcelled objects silently lose it.
     */
    @Override
    public DmsMediaInfo copy()
    {
        DmsMediaInfo mediaInfo = new DmsMediaInfo();
        mediaInfo.setAddDate(addDate);
        mediaInfo.setArtist(artist);
        mediaInfo.setChannelId(channelId);
        mediaInfo.setChannelIdType(channelID_type);
        mediaInfo.setChannelNr(channelNr);
        mediaInfo.setContentSource(contentSource);
        mediaInfo.setDeviceId(deviceId);
        mediaInfo.setDuration(duration);
        mediaInfo.setHeight(height);
        mediaInfo.setIconUri(iconUri);
        mediaInfo.setId(id);
        mediaInfo.setIPTVContentID(iptvContentid);
        mediaInfo.setIPTVUserID(iptvUserid);
        mediaInfo.setItemId(itemId);
        mediaInfo.setItemParentId(itemParentId);
        mediaInfo.setMediaInfoType(mediaInfoType);
        mediaInfo.setMetaData(metaData);
        mediaInfo.setMimeType(mimeType);
        mediaInfo.setName(name);
        mediaInfo.setPrice(price);
        mediaInfo.setProgramRating(programRating);
        mediaInfo.setRecordable(recordable);
        mediaInfo.setSize(size);
        mediaInfo.setTitle(title);
        mediaInfo.setUpnpClass(upnpClass);
        mediaInfo.setUrl(url);
        mediaInfo.setWidth(width);
        
        return mediaInfo;
    }
    
    /**
     * Lets Android rebuild single objects and arrays from a Parcel; createFromParcel starts from
     * the no-argument constructor and fills every field through its setter.
     */
    public static final Parcelable.Creator<DmsMediaInfo> CREATOR = new Creator<DmsMediaInfo>()
    {
        @Override
        public DmsMediaInfo[] newArray(int size)
        {
            return new DmsMediaInfo[size];
        }
        
        @Override
        public DmsMediaInfo createFromParcel(Parcel source)
        {
            DmsMediaInfo dmsMediaInfo = new DmsMediaInfo();
            
            // read in the same order as writeToParcel writes
            dmsMediaInfo.setId(source.readInt());
            dmsMediaInfo.setDeviceId(source.readInt());
			dmsMediaInfo.setItemId(source.readString());
			dmsMediaInfo.setUpnpClass(source.readString());
			dmsMediaInfo.setItemParentId(source.readString());
			dmsMediaInfo.setName(source.readString());
			dmsMediaInfo.setTitle(source.readString());
			dmsMediaInfo.setMediaInfoType(EMediaInfoType.valueOf(source.readString()));
			dmsMediaInfo.setUrl(source.readString());
			dmsMediaInfo.setMimeType(source.readString());
			dmsMediaInfo.setAddDate(source.readString());
			dmsMediaInfo.setArtist(source.readString());
			dmsMediaInfo.setIconUri(source.readString());
			dmsMediaInfo.setDuration(source.readString());
			dmsMediaInfo.setSize(source.readLong());
			dmsMediaInfo.setWidth(source.readInt());
			dmsMediaInfo.setHeight(source.readInt());
			dmsMediaInfo.setChannelNr(source.readInt());
			dmsMediaInfo.setChannelId(source.readString());
			dmsMediaInfo.setPrice(source.readString());
			dmsMediaInfo.setRecordable(Boolean.valueOf(source.readString()));
			dmsMediaInfo.setContentSource(source.readInt());
			dmsMediaInfo.setProgramRating(source.readString());
			dmsMediaInfo.setChannelIdType(source.readString());
			dmsMediaInfo.setIPTVUserID(source.readString());
			dmsMediaInfo.setIPTVContentID(source.readString());
            
            return dmsMediaInfo;
        }
    };

}
