/*
 * Groups known item and container class strings into five lists, one per media kind, and names the
 * container, DIDL-Lite and item element types. The static block fills the lists once, when the
 * class is first initialized. They are public, mutable ArrayLists, so any code can add to them
 * afterward.
 */
package com.huawei.android.multiscreen.dlna.sdk.constant;

import java.util.ArrayList;

/** 
 * XML Node name and Class definitions
 * 
 */
public class DLNAXMLConst
{
    public static final ArrayList<String> VIDEO_CLASS = new ArrayList<String>();

    public static final ArrayList<String> AUDIO_CLASS = new ArrayList<String>();

    public static final ArrayList<String> IMAGE_CLASS = new ArrayList<String>();

    public static final ArrayList<String> FOLDER_CLASS = new ArrayList<String>();

    public static final ArrayList<String> TUNER_CLASS = new ArrayList<String>();

    public static final String TYPE_CONTAINER = "container";

    public static final String TYPE_DIDLLITE = "DIDL-Lite";

    public static final String TYPE_ITEM = "item";

    static
    {
        // Entries are full, exact class strings, so a class not listed word for word, such as a
        // deeper subclass, belongs to none of the lists.
        VIDEO_CLASS.add("object.item.videoItem");
        VIDEO_CLASS.add("object.item.videoItem.movie");
        VIDEO_CLASS.add("object.item.videoItem.musicVideoClip");
        // videoBroadcast goes to TUNER_CLASS only, not VIDEO_CLASS, whereas audioBroadcast below
        // stays in AUDIO_CLASS.
        TUNER_CLASS.add("object.item.videoItem.videoBroadcast");

        AUDIO_CLASS.add("object.item.audioItem");
        AUDIO_CLASS.add("object.item.audioItem.musicTrack");
        AUDIO_CLASS.add("object.item.audioItem.audioBroadcast");
        AUDIO_CLASS.add("object.item.audioItem.audioBook");
        IMAGE_CLASS.add("object.item.imageItem");
        IMAGE_CLASS.add("object.item.imageItem.photo");

        // FOLDER_CLASS holds the plain container class and every listed container subclass, from
        // person and album through to storage and media-kind containers.
        FOLDER_CLASS.add("object.container");
        FOLDER_CLASS.add("object.container.person");
        FOLDER_CLASS.add("object.container.person.musicArtist");
        FOLDER_CLASS.add("object.container.playlistContainer");
        FOLDER_CLASS.add("object.container.album");
        FOLDER_CLASS.add("object.container.album.musicAlbum");
        FOLDER_CLASS.add("object.container.album.photoAlbum");
        FOLDER_CLASS.add("object.container.genre");
        FOLDER_CLASS.add("object.container.genre.musicGenre");
        FOLDER_CLASS.add("object.container.genre.movieGenre");
        FOLDER_CLASS.add("object.container.channelGroup");
        FOLDER_CLASS.add("object.container.channelGroup.audioChannelGroup");
        FOLDER_CLASS.add("object.container.channelGroup.videoChannelGroup");
        FOLDER_CLASS.add("object.container.epgContainer");
        FOLDER_CLASS.add("object.container.storageSystem");
        FOLDER_CLASS.add("object.container.storageVolume");
        FOLDER_CLASS.add("object.container.storageFolder");
        FOLDER_CLASS.add("object.container.bookmarkFolder");
        FOLDER_CLASS.add("object.container.audio");
        FOLDER_CLASS.add("object.container.video");
        FOLDER_CLASS.add("object.container.image");
    }
}
