package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's guide grouped by day: each group is the day's midnight and its programmes, in the
 * order of the guide.
 */
public class LoadResult {
    private final List<Pair<DateTime, ArrayList<CategoryItem>>> groups = new ArrayList<>();

    public LoadResult(List<CategoryItem> tracks) {
        ArrayList<CategoryItem> group = null;
        DateTime day = null;
        for (CategoryItem track : tracks) {
            DateTime trackDay = track.getTime().startOfDay();
            if (!trackDay.equals(day)) {
                day = trackDay;
                group = new ArrayList<>();
                groups.add(new Pair<>(day, group));
            }
            group.add(track);
        }
    }

    public List<Pair<DateTime, ArrayList<CategoryItem>>> getGroups() {
        return groups;
    }
}
