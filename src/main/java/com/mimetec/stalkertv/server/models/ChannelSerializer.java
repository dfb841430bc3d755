/*
 * Writes a Playlist back to the same snake_case JSON shape that ChannelDeserializer reads, taking
 * values through the Playlist getters and building a fresh JsonObject for each call.
 */
package com.mimetec.stalkertv.server.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import unnamed.Playlist;

public class ChannelSerializer implements JsonSerializer<Playlist> {
    @Override
    public JsonElement serialize(Playlist src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.addProperty("id", src.getId());
        result.addProperty("name", src.getName());
        result.addProperty("genre_id", src.getGenreId());
        result.addProperty("number", src.getNumber());
        result.addProperty("url", src.getUrl());
        // Boolean flags go out as 1 or 0, not true or false; for example a channel with an archive
        // gives "archive": 1, which the deserializer then reads back as the string "1".
        result.addProperty("archive", src.hasArchive() ? 1 : 0);
        result.addProperty("archive_range", src.getArchiveRange());
        result.addProperty("pvr", src.hasPvr() ? 1 : 0);
        result.addProperty("censored", src.isCensored() ? 1 : 0);
        // Favorite is unwrapped through getValue() before it is turned into 1 or 0.
        result.addProperty("favorite", src.getFavorite().getValue() ? 1 : 0);
        result.addProperty("logo", src.getLogo());
        result.addProperty("monitoring_status", src.getMonitoringStatus());
        return result;
    }
}
