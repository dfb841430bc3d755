/*
 * Keeps external subtitle files by language and shows the cue for the current playback time in a
 * TextView. loadExternalSubtitles deletes earlier files, then collects path and first-locale pairs
 * from NetworkUtils.downloadSubtitles on the main thread and publishes whether any arrived.
 * selectTrack reads the chosen SRT file into a map ordered by start time, and onTimeChanged looks
 * up the cue covering each time. reset and release delete the stored files from disk.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class SubtitleController {

    /**
     * Language code to local file path; a later file for the same language replaces the earlier
     * one.
     */
    private final Map<String, String> subtitlePaths = new HashMap<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final PublishSubject<Boolean> hasSubtitlesSubject = PublishSubject.create();

    private final Context context;
    private TextView textView;
    /**
     * Cues keyed by start time in ms; null when nothing is loaded or the chosen file could not be
     * read.
     */
    private TreeMap<Long, Cue> subtitles;

    public SubtitleController(Context context) {
        this.context = context;
    }

    /**
     * Reads SRT-style blocks: an index line, a "start --> end" line, then text lines up to a blank
     * line or end of input. Blank lines before an index line are skipped. Cues are keyed by start
     * time in ms, so a later block with the same start replaces the earlier one. The index line is
     * read but its value is not used.
     */
    public static TreeMap<Long, Cue> parseSubtitles(InputStream is) throws IOException {
        LineNumberReader br = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
        TreeMap<Long, Cue> subtitles = new TreeMap<>();

        String number;
        while ((number = br.readLine()) != null) {
            if (number.trim().equals("")) continue;
            String timestamp = br.readLine();

            StringBuilder textBuilder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().equals("")) break;
                else {
                    // Each text line keeps a trailing newline, so the shown text ends with one.
                    textBuilder.append(line);
                    textBuilder.append("\n");
                }
            }

            // A timestamp line without "-->", or a missing one at end of input, throws here;
            // readSubtitleFile catches it and the whole file yields no cues.
            long start = parseTimestamp(timestamp.split("-->")[0]);
            long end = parseTimestamp(timestamp.split("-->")[1]);
            subtitles.put(start, new Cue(end, textBuilder.toString()));
        }
        return subtitles;
    }

    private static long parseTimestamp(String timestamp) {
        // Expects "HH:MM:SS,mmm". For example, "00:01:02,500" gives 0 + 60000 + 2000 + 500 = 62500
        // ms.
        long hours = Long.parseLong(timestamp.split(":")[0].trim()) * 60L * 60L * 1000L;
        long minutes = Long.parseLong(timestamp.split(":")[1].trim()) * 60L * 1000L;
        long seconds = Long.parseLong(timestamp.split(":")[2].split(",")[0].trim()) * 1000L;
        long milliseconds = Long.parseLong(timestamp.split(":")[2].split(",")[1].trim());
        return hours + minutes + seconds + milliseconds;
    }

    public void setTextView(TextView view) {
        textView = view;
    }

    private void showSubtitleAt(long time) {
        // With no cues loaded, the text view keeps whatever it showed last.
        if (subtitles != null && !subtitles.isEmpty()) {
            // floorEntry picks the latest cue starting at or before the time, and it is shown only
            // up to its end time. With cues at 1000 (ending 3000) and 5000, time 4000 finds the
            // first cue, which has ended, so the text is cleared.
            Map.Entry<Long, Cue> cue = subtitles.floorEntry(time);
            String text = cue != null && time <= cue.getValue().endTime ? cue.getValue().text : "";
            textView.setText(text);
        }
    }

    public Observable<Boolean> getSubtitlesAvailable() {
        return hasSubtitlesSubject;
    }

    public List<Track> getTracks() {
        // from() over the entries emits synchronously, so toBlocking returns at once with one
        // Track per stored language.
        return Observable.from(subtitlePaths.entrySet())
                .map(SubtitleController::toTrack)
                .toList()
                .toBlocking()
                .first();
    }

    private static Track toTrack(Map.Entry entry) {
        // Each track gets the entry's hashCode as id, no name and kind 0, so Track.getDisplayName
        // labels it by language.
        return new Track(entry.hashCode(), "", (String) entry.getKey(), 0);
    }

    public void selectTrack(Track track) {
        // An unknown language gives a null path; readSubtitleFile then fails inside its try and
        // leaves subtitles null.
        loadSubtitles(subtitlePaths.get(track.getLanguageCode()));
    }

    public void clearSubtitles() {
        subtitles = null;
    }

    private void loadSubtitles(String filePath) {
        subtitles = readSubtitleFile(filePath);
    }

    public void loadExternalSubtitles(List<MovieFile> subtitleFiles) {
        // Earlier files are deleted and forgotten before the new download starts.
        reset();
        NetworkUtils.downloadSubtitles(context, subtitleFiles)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSubtitleFound, ErrorHandlers::onError, this::updateAvailability);
    }

    private void onSubtitleFound(Pair pair) {
        String path = (String) pair.first;
        String locale = null;
        // Only the first locale in the list is used, and pairs without a path or a locale are
        // dropped.
        if (pair.second != null && !((List) pair.second).isEmpty()) locale = ((List<String>) pair.second).get(0);
        if (path != null && locale != null) subtitlePaths.put(locale, path);
    }

    private void updateAvailability() {
        hasSubtitlesSubject.onNext(!subtitlePaths.isEmpty());
    }

    private TreeMap<Long, Cue> readSubtitleFile(String filePath) {
        InputStream is = null;
        try {
            File file = new File(filePath);
            // Only existing files with an "srt" extension are parsed; anything else returns null.
            if (file.exists() && "srt".equals(NetworkUtils.getFileExtension(file.getName()))) {
                is = new FileInputStream(file);
                return parseSubtitles(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void release() {
        textView = null;
        // Clears the held subscriptions first, then reset deletes the stored files.
        subscriptions.clear();
        reset();
    }

    private void reset() {
        subtitles = null;
        // from() with no scheduler runs synchronously, so every stored file is deleted before the
        // map is cleared below.
        subscriptions.add(Observable.from(subtitlePaths.entrySet())
                .map(SubtitleController::toFile)
                .filter(File::exists)
                .map(File::delete)
                .subscribe(SubtitleController::acceptResult, ErrorHandlers::onError));
        subtitlePaths.clear();
    }

    private static File toFile(Map.Entry entry) {
        return new File((String) entry.getValue());
    }

    private static void acceptResult(Boolean deleted) {
        // Ignore
    }

    public void onTimeChanged(long time) {
        // Does nothing once release() has cleared the text view.
        if (textView != null) showSubtitleAt(time);
    }

    public boolean hasTrack(Track track) {
        return track != null &&
                track.getLanguageCode() != null &&
                subtitlePaths.get(track.getLanguageCode()) != null;
    }

    public static class Cue {
        long endTime;
        String text;

        Cue(long endTime, String text) {
            this.endTime = endTime;
            this.text = text;
        }
    }

}
