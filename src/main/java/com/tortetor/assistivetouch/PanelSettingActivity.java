/*
 * Hosts the two-page panel editor: a ViewPager filled by PanelPagerAdapter, plus two tab labels
 * that stay in step with it. Tapping a tab moves the pager, and the pager's page-selected callback
 * recolours the tabs, so both paths end in showTab. Once the views are set up, the base class
 * binds the remote service. The action bar's up arrow closes the screen.
 */
package com.tortetor.assistivetouch;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.tortetor.util.AppUtils;

import app.panel.PanelPagerAdapter;

/**
 * Panel editor: two pages (main menu, settings menu), each a PanelPageFragment. The bound service
 * reloads a list whenever a page saves it.
 */
public class PanelSettingActivity extends ServiceBindingActivity {
    private ViewPager pager;
    private TextView mainTab, settingsTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the inflated layout's strings come out
        // in the chosen locale.
        AppUtils.setupActivity(this);
        setContentView(R.layout.activity_panel_setting);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and then the title
        // and up arrow are skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.panel_setting_title);
        }

        mainTab = findViewById(R.id.tab_main);
        settingsTab = findViewById(R.id.tab_settings);
        pager = findViewById(R.id.panel_pager);
        pager.setAdapter(new PanelPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Handles swipes and tab taps alike, because setCurrentItem also fires
                // onPageSelected when the page changes.
                showTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mainTab.setOnClickListener(v -> pager.setCurrentItem(0));
        settingsTab.setOnClickListener(v -> pager.setCurrentItem(1));
        // The listener fires only on a change, so the starting state is set here; on a fresh start
        // the position is 0 and the main tab is marked.
        showTab(pager.getCurrentItem());

        bindRemoteService();
    }

    // Marks the tab of the current page.
    private void showTab(int position) {
        // Position 0 gives the main tab black text on light grey and the settings tab grey on
        // transparent, and position 1 gives the reverse.
        mainTab.setTextColor(position == 0 ? Color.BLACK : Color.GRAY);
        mainTab.setBackgroundColor(position == 0 ? 0xffe0e0e0 : Color.TRANSPARENT);
        settingsTab.setTextColor(position == 1 ? Color.BLACK : Color.GRAY);
        settingsTab.setBackgroundColor(position == 1 ? 0xffe0e0e0 : Color.TRANSPARENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled above; other items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
