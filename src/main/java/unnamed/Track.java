/*
 * Describes an audio or subtitle track by id, name, language code and kind, and builds a label
 * from whichever of name and language are present.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class Track {
    private int id;
    private String name;
    private String languageCode;
    private int kind;

    public Track(int id, String name, String languageCode, int kind) {
        this.id = id;
        this.name = name;
        this.languageCode = languageCode;
        this.kind = kind;
    }

    public int getId() {
        return id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getDisplayName(Context context) {
        // With neither name nor language, kind 0 gives the audio label plus the id, kind 1 the
        // subtitle label plus the id, and any other kind null.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(languageCode)) {
            if (kind == 0) {
                return context.getString(R.string.track_audio) + " " + id;
            } else if (kind == 1) {
                return context.getString(R.string.track_subtitle) + " " + id;
            } else {
                return null;
            }
        } else if (TextUtils.isEmpty(name)) {
            // The language name follows the device's default locale and gets its first letter
            // upper-cased. When a name is present too, the result is "Language, name".
            String language = new Locale(languageCode).getDisplayLanguage();
            return language.substring(0, 1).toUpperCase() + language.substring(1);
        } else if (TextUtils.isEmpty(languageCode)) {
            return name;
        } else {
            String language = new Locale(languageCode).getDisplayLanguage();
            language = language.substring(0, 1).toUpperCase() + language.substring(1);
            return language + ", " + name;
        }
    }
}
