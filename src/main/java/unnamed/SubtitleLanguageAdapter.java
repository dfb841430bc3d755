package unnamed;

import android.content.Context;

import com.mimetec.stalkertv.R;

/**
 * The languages of AudioLanguageAdapter, whose position 0 here means subtitles off.
 */
public class SubtitleLanguageAdapter extends AudioLanguageAdapter {

    public SubtitleLanguageAdapter(Context context) {
        super(context, R.string.settings_subtitle_off);
    }
}
