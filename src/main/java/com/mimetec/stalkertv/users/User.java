package com.mimetec.stalkertv.users;

import android.content.Context;

import java.util.Objects;

import unnamed.ApiResponse;
import unnamed.AuthResponse;
import unnamed.ChannelListController;
import unnamed.MediaListController;
import unnamed.PlaybackManager;
import unnamed.ReminderScheduler;
import unnamed.SleepTimer;
import unnamed.Theme;

/**
 * One signed-in account on a portal: its credentials, the session tokens StalkerApiClient signs
 * requests with, and the controllers of its screens, made on first use.
 */
public class User {
    private final Context context;
    private final String portalUrl;
    private final String login;
    private final String password;
    private String serverUrl;
    private int userId;
    private String accessToken;
    private String refreshToken;
    private int expiresIn;
    private String macAlgorithm;
    private String macKey;
    private String tokenType;
    private boolean admin;

    private Theme theme;
    private ChannelListController channelListController;
    private PlaybackManager playbackManager;
    private MediaListController mediaListController;
    private SleepTimer sleepTimer;

    public User(Context context, String portalUrl, String login, String password) {
        this.context = context.getApplicationContext();
        this.portalUrl = portalUrl.endsWith("/") ? portalUrl.substring(0, portalUrl.length() - 1) : portalUrl;
        this.login = login;
        this.password = password;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean usesServerUrl() {
        return serverUrl != null;
    }

    public String getAuthUrl() {
        return portalUrl + "/auth";
    }

    public String getApiUrl() {
        return portalUrl + "/api";
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isAuthorized() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }

    public String getMacKey() {
        return macKey;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Takes the whole session of a password grant, the user id included.
     */
    public void setSession(AuthResponse auth) {
        userId = auth.getUserId();
        accessToken = auth.getAccessToken();
        refreshToken = auth.getRefreshToken();
        expiresIn = auth.getExpiresIn();
        macAlgorithm = auth.getMacAlgorithm();
        macKey = auth.getMacKey();
        tokenType = auth.getTokenType();
    }

    /**
     * Keeps the current tokens, so the next start can find the session of this login.
     */
    public ApiResponse saveSession(Object listener) {
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString(login + ".access_token", accessToken)
                .putString(login + ".refresh_token", refreshToken)
                .putLong(login + ".expires_at", System.currentTimeMillis() + expiresIn * 1000L)
                .apply();
        return new ApiResponse(200);
    }

    /**
     * Drops the session: the tokens are forgotten, the stored session removed, and the radio
     * stops holding a media-info on the portal.
     */
    public void signOut() {
        accessToken = null;
        refreshToken = null;
        macKey = null;
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().clear().apply();
        ReminderScheduler.cancelAllReminders(context, hashCode());
        if (channelListController != null) {
            channelListController.flushPending();
        }
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * One account is one portal and login, so its reminders, keyed by hashCode, outlive a session.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof User && portalUrl.equals(((User) o).portalUrl) && login.equals(((User) o).login);
    }

    @Override
    public int hashCode() {
        return Objects.hash(portalUrl, login);
    }

    public synchronized Theme getTheme() {
        if (theme == null) {
            theme = new Theme(context);
        }
        return theme;
    }

    public synchronized ChannelListController getChannelListController() {
        if (channelListController == null) {
            channelListController = new ChannelListController(context, this);
        }
        return channelListController;
    }

    public synchronized PlaybackManager getPlaybackManager() {
        if (playbackManager == null) {
            playbackManager = new PlaybackManager(context, this);
        }
        return playbackManager;
    }

    public synchronized MediaListController getMediaListController() {
        if (mediaListController == null) {
            mediaListController = new MediaListController(context, this);
        }
        return mediaListController;
    }

    public synchronized SleepTimer getSleepTimer() {
        if (sleepTimer == null) {
            sleepTimer = new SleepTimer(this);
        }
        return sleepTimer;
    }
}
