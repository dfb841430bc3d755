package unnamed;

import android.text.TextUtils;

import com.mimetec.stalkertv.users.User;

import java.util.List;

/**
 * The programme guide of one channel (GET /tv-channels/{id}/epg, a list) or of several
 * (GET /epg?channels=1,2, grouped by channel id).
 */
public class CategoryRequest {
    private final User user;
    private final List<Integer> channelIds;

    public CategoryRequest(User user, List<Integer> channelIds) {
        this.user = user;
        this.channelIds = channelIds;
    }

    public User getUser() {
        return user;
    }

    public boolean isGrouped() {
        return channelIds.size() > 1;
    }

    public String getEndpoint() {
        if (isGrouped()) {
            return "/epg?channels=" + TextUtils.join(",", channelIds);
        }
        return "/tv-channels/" + channelIds.get(0) + "/epg";
    }
}
