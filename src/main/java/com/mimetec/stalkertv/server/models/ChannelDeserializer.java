/*
 * Turns a Gson JSON object into a Playlist by reading each expected field by its wire name and
 * copying it onto a new instance. deserialize only delegates to parseChannel, which can also be
 * called directly with the same arguments.
 */
package com.mimetec.stalkertv.server.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import unnamed.Playlist;

public class ChannelDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseChannel(json, typeOfT, context);
    }

    /**
     * Every field must be present: a missing key makes get return null and the following getAs
     * call throws, and a non-object element fails already at getAsJsonObject.
     */
    public Playlist parseChannel(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Playlist channel = new Playlist();
        JsonObject jsonObject = json.getAsJsonObject();
        channel.id = jsonObject.get("id").getAsInt();
        channel.name = jsonObject.get("name").getAsString();
        channel.genreId = jsonObject.get("genre_id").getAsString();
        channel.number = jsonObject.get("number").getAsInt();
        channel.url = jsonObject.get("url").getAsString();
        // Flags such as archive, pvr, censored and favorite are kept as strings, so the numbers 1
        // or 0 written by ChannelSerializer arrive here as "1" or "0".
        channel.archive = jsonObject.get("archive").getAsString();
        channel.archiveRange = jsonObject.get("archive_range").getAsInt();
        channel.pvr = jsonObject.get("pvr").getAsString();
        channel.censored = jsonObject.get("censored").getAsString();
        channel.favorite = jsonObject.get("favorite").getAsString();
        channel.logo = jsonObject.get("logo").getAsString();
        channel.monitoringStatus = jsonObject.get("monitoring_status").getAsString();
        return channel;
    }
}
