package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One programme of a channel's guide, read by Gson from
 * {"id":..,"ch_id":..,"name":..,"start":..,"end":..,"mark_archive":1}; start and end are unix
 * seconds. The portal marks a programme as archived when it has aired within the archive range of
 * a channel that keeps an archive, so only those can be played.
 */
public class CategoryItem {
    private int id;
    @SerializedName("ch_id")
    private int channelId;
    private String name;
    private long start;
    private long end;
    @SerializedName("mark_archive")
    private int markArchive;

    public int getId() {
        return id;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return name;
    }

    public DateTime getTime() {
        return new DateTime(start * 1000L);
    }

    public DateTime getEnd() {
        return new DateTime(end * 1000L);
    }

    public boolean isEnabled() {
        return markArchive == 1;
    }

    public boolean isOnAir(DateTime now) {
        return !now.isBefore(getTime()) && now.isBefore(getEnd());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryItem && ((CategoryItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
