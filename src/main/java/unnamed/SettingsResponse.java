package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The account settings the portal keeps for a user.
 */
public class SettingsResponse {
    @SerializedName("is_admin")
    private boolean admin;

    public boolean isAdmin() {
        return admin;
    }
}
