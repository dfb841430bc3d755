package unnamed;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * A TV channel of the portal. ChannelDeserializer fills the twelve public fields from the
 * channel's JSON keys, and ChannelSerializer writes them back; the four flags are "1" or "0".
 * The favourite flag and the selected programme are observed by the screens.
 */
public class Playlist {
    public int id;
    public String name;
    public String genreId;
    public int number;
    public String url;
    public String archive;
    public int archiveRange;
    public String pvr;
    public String censored;
    public String favorite;
    public String logo;
    public String monitoringStatus;

    private transient BehaviorSubject<Boolean> favoriteSubject;
    private final transient BehaviorSubject<CategoryItem> selectedTrack = BehaviorSubject.create((CategoryItem) null);

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getGenreId() {
        return genreId;
    }

    public String getCategory() {
        return genreId;
    }

    public int getNumber() {
        return number;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasArchive() {
        return "1".equals(archive);
    }

    public int getArchiveRange() {
        return archiveRange;
    }

    public boolean hasPvr() {
        return "1".equals(pvr);
    }

    public boolean isCensored() {
        return "1".equals(censored);
    }

    /**
     * Starts from the portal's flag; after that the subject holds the channel's favourite state.
     */
    public synchronized BehaviorSubject<Boolean> getFavorite() {
        if (favoriteSubject == null) {
            favoriteSubject = BehaviorSubject.create("1".equals(favorite));
        }
        return favoriteSubject;
    }

    public String getLogo() {
        return logo;
    }

    public String getMonitoringStatus() {
        return monitoringStatus;
    }

    /**
     * The programme selected in this channel: the one playing from the archive, or the one on air.
     */
    public Observable<CategoryItem> tracks() {
        return selectedTrack.asObservable();
    }

    public CategoryItem getSelectedTrack() {
        return selectedTrack.getValue();
    }

    public void select(CategoryItem track) {
        selectedTrack.onNext(track);
    }

    /**
     * Takes the portal's newer state of the same channel; the selected programme stays.
     */
    void update(Playlist other) {
        name = other.name;
        genreId = other.genreId;
        number = other.number;
        url = other.url;
        archive = other.archive;
        archiveRange = other.archiveRange;
        pvr = other.pvr;
        censored = other.censored;
        logo = other.logo;
        monitoringStatus = other.monitoringStatus;
        getFavorite().onNext(other.getFavorite().getValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Playlist && ((Playlist) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
