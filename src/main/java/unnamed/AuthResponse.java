package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The portal's answer to a token grant: the session that StalkerApiClient signs requests with.
 */
public class AuthResponse extends ApiResponse<Object> {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private int expiresIn;
    @SerializedName("mac_algorithm")
    private String macAlgorithm;
    @SerializedName("mac_key")
    private String macKey;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("user_id")
    private int userId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * A grant without an access token gives no session, whatever its code says.
     */
    @Override
    public boolean isError() {
        return TextUtils.isEmpty(accessToken);
    }
}
