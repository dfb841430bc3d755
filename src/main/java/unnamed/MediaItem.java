package unnamed;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;

/**
 * A movie or series of the portal's video club. Items are equal when their ids are, so a page read
 * again still matches the selected item.
 */
public class MediaItem {
    private int id;
    private String name;
    private int year;
    private double rating;
    @SerializedName("category_id")
    private int categoryId;
    private ArrayList<Integer> genres;
    private long added;
    private boolean favorite;
    @SerializedName("is_series")
    private boolean series;
    private String cover;
    private transient ArrayList<MovieFile> files;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getYear() {
        return year;
    }

    public double getRating() {
        return rating;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isSeries() {
        return series;
    }

    public String getCover() {
        return cover;
    }

    public ArrayList<MovieFile> getFiles() {
        return files;
    }

    /**
     * Selecting an item loads its files (videos and subtitles) once. MediaListController calls it
     * on its own thread when it selects a page's first item.
     */
    public void onSelected(Context context, User user) {
        if (files == null) {
            files = StalkerApiClient.getInstance(context).getMovieFiles(user, id);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && ((MediaItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
