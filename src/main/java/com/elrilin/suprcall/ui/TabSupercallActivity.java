/*
 * Builds a four-tab screen in which each tab hosts its own activity: recent calls, contacts,
 * keypad and settings, in that order, with icon-only indicators. It opens on the contacts tab, and
 * onTabChanged only logs the id it is given.
 */
package com.elrilin.suprcall.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.elrilin.suprcall.ContactActivity;
import com.elrilin.suprcall.R;
import com.elrilin.suprcall.UncaughtExceptionReporter;

public class TabSupercallActivity extends TabActivity implements
        TabHost.OnTabChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supercall_tabactivity);

        // Sets UncaughtExceptionReporter as the process-wide handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(
                TabSupercallActivity.this));

        Resources ressources = getResources();
        TabHost tabHost = getTabHost();

        Intent Recentcall = new Intent().setClass(this, RecentCallActivity.class);
        // The tag given to newTabSpec is the id onTabChanged receives; the empty label leaves only
        // the drawable as the indicator.
        TabHost.TabSpec tabSpecRecent =

        tabHost.newTabSpec("Recentcall")
                .setIndicator("", ressources.getDrawable(R.drawable.recent_tab))
                .setContent(Recentcall);

        Intent Contact = new Intent().setClass(this, ContactActivity.class);
        TabHost.TabSpec tabSpecContact =
        tabHost.newTabSpec("Contact")
                .setIndicator("", ressources.getDrawable(R.drawable.contact_tab))
                .setContent(Contact);

        Intent Keypad = new Intent().setClass(this, KeypadActivity.class);
        TabHost.TabSpec tabSpecKeypad =
        tabHost.newTabSpec("Keypad")
                .setIndicator("", ressources.getDrawable(R.drawable.key_pad_tab))
                .setContent(Keypad);

        Intent setting = new Intent().setClass(this, SettingActivity.class);
        TabHost.TabSpec tabSpecSetting =
        tabHost.newTabSpec("Setting")
                .setIndicator("", ressources.getDrawable(R.drawable.setting_tab))
                .setContent(setting);

        /* Add components to tabHost */
        tabHost.addTab(tabSpecRecent);
        // The addTab order fixes the indexes: Recentcall 0, Contact 1, Keypad 2, Setting 3.
        tabHost.addTab(tabSpecContact);
        tabHost.addTab(tabSpecKeypad);
        tabHost.addTab(tabSpecSetting);

        // Index 1 is the Contact tab, so the screen opens on contacts.
        tabHost.setCurrentTab(1);

    }

    /**
     * Only prints the tag of the tab passed in, e.g. "tabId Keypad".
     */
    @Override
    public void onTabChanged(String tabId) {
        System.out.println("tabId " + tabId);
    }

}
