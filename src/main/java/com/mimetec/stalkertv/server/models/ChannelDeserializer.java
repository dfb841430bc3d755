package com.mimetec.stalkertv.server.models;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import unnamed.caf;
import unnamed.cag;
import unnamed.cah;
import unnamed.caj;
import unnamed.Playlist;

/**
 * Builds a Playlist from one channel object by reading twelve named keys. The key names must stay
 * in step with those ChannelSerializer writes.
 */
public class ChannelDeserializer implements cag {
    @Override
    public Object a(cah json, Type typeOfT, caf context) throws JsonParseException {
        // Delegates so that callers can use the typed parseChannel directly and get a Playlist
        // rather than an Object.
        return parseChannel(json, typeOfT, context);
    }

    public Playlist parseChannel(cah json, Type typeOfT, caf context) throws JsonParseException {
        Playlist channel = new Playlist();
        caj jsonObject = json.k();
        channel.id = jsonObject.a("id").e();
        channel.name = jsonObject.a("name").b();
        channel.genreId = jsonObject.a("genre_id").b();
        channel.number = jsonObject.a("number").e();
        channel.url = jsonObject.a("url").b();
        channel.archive = jsonObject.a("archive").b();
        channel.archiveRange = jsonObject.a("archive_range").e();
        channel.pvr = jsonObject.a("pvr").b();
        channel.censored = jsonObject.a("censored").b();
        channel.favorite = jsonObject.a("favorite").b();
        channel.logo = jsonObject.a("logo").b();
        channel.monitoringStatus = jsonObject.a("monitoring_status").b();
        return channel;
    }
}
