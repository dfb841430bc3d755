package unnamed;

import java.util.List;

/**
 * A file of a movie: a video in one quality ("video") or a subtitle file ("subtitles") with the
 * languages it holds.
 */
public class MovieFile {
    private int id;
    private String name;
    private String type;
    private String url;
    private List<String> languages;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getLanguages() {
        return languages;
    }
}
