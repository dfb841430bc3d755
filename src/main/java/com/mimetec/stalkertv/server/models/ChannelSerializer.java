package com.mimetec.stalkertv.server.models;

import java.lang.reflect.Type;

import unnamed.cah;
import unnamed.caj;
import unnamed.cal;
import unnamed.cam;
import unnamed.Playlist;

/**
 * Writes the same twelve keys that ChannelDeserializer reads, so renaming a key means changing
 * both classes.
 */
public class ChannelSerializer implements cam<Playlist> {
    @Override
    public cah a(Playlist src, Type typeOfSrc, cal context) {
        caj result = new caj();
        result.a("id", src.getId());
        result.a("name", src.getName());
        result.a("genre_id", src.getGenreId());
        result.a("number", src.getNumber());
        result.a("url", src.getUrl());
        // The flags archive, pvr, censored and favorite are written as the numbers 1 or 0, not as
        // booleans.
        result.a("archive", src.hasArchive() ? 1 : 0);
        result.a("archive_range", src.getArchiveRange());
        result.a("pvr", src.hasPvr() ? 1 : 0);
        result.a("censored", src.isCensored() ? 1 : 0);
        result.a("favorite", src.getFavorite().j() ? 1 : 0);
        result.a("logo", src.getLogo());
        result.a("monitoring_status", src.getMonitoringStatus());
        return result;
    }
}
