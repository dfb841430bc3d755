package com.mimetec.stalkertv;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.RadioGroupFocused;

import unnamed.Actions;
import unnamed.ApiResponse;
import unnamed.MoviesFragment;
import unnamed.Preferences;
import unnamed.RadioFragment;
import unnamed.SearchFragment;
import unnamed.SessionManager;
import unnamed.SettingsFragment;
import unnamed.TvFragment;

/**
 * The launcher: signs in to the portal from the settings, then shows the screens, switched by the
 * menu. A refused sign-in shows the portal's answer instead of the screens.
 */
public class MainActivity extends Actions {
    private RadioGroupFocused menu;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        menu = findViewById(R.id.main_menu);
        message = findViewById(R.id.main_message);
        menu.setOnCheckedChangeListener((group, checkedId) -> showScreen(checkedId));
        if (getCurrentUser() != null) {
            showMenu();
        } else {
            signIn();
        }
    }

    /** The screen shown first. */
    protected int getStartScreen() {
        return R.id.main_menu_radio;
    }

    private void signIn() {
        Context context = getApplicationContext();
        String portalUrl = Preferences.getPortalUrl(context);
        String login = Preferences.getLogin(context);
        String password = Preferences.getPassword(context);
        // The sign-in calls the portal, so it runs off the main thread.
        new Thread(() -> {
            ApiResponse result = SessionManager.getInstance().signIn(context, portalUrl, login, password);
            runOnUiThread(() -> onSignedIn(result));
        }, "SignIn").start();
    }

    private void onSignedIn(ApiResponse result) {
        if (isDestroyed()) {
            return;
        }
        if (result.isError()) {
            String text = result.getMessage();
            message.setText(TextUtils.isEmpty(text)
                    ? getString(R.string.main_sign_in_failed, result.getCode()) : text);
            return;
        }
        showMenu();
    }

    private void showMenu() {
        message.setVisibility(View.GONE);
        menu.setVisibility(View.VISIBLE);
        menu.check(getStartScreen());
        menu.focusCheckedChild();
    }

    private void showScreen(int menuId) {
        FragmentManager fragments = getFragmentManager();
        FragmentTransaction transaction = fragments.beginTransaction();
        Fragment search = fragments.findFragmentById(R.id.main_search);
        if (menuId == R.id.main_menu_radio) {
            transaction.replace(R.id.main_search, new SearchFragment());
            transaction.replace(R.id.main_screen, new RadioFragment());
        } else {
            if (search != null) {
                transaction.remove(search);
            }
            Fragment screen = menuId == R.id.main_menu_tv ? new TvFragment()
                    : menuId == R.id.main_menu_movies ? new MoviesFragment() : new SettingsFragment();
            transaction.replace(R.id.main_screen, screen);
        }
        transaction.commit();
    }
}
