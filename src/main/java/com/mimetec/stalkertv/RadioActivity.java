package com.mimetec.stalkertv;

/**
 * The radio notification's target: the launcher, opened on the radio screen.
 */
public class RadioActivity extends MainActivity {
    @Override
    protected int getStartScreen() {
        return R.id.main_menu_radio;
    }
}
