/*
 * Shows a scrollable list of themes under a custom action bar and records whichever theme the list
 * reports as chosen. The adapter is given this activity as its listener, and onThemeChanged stores
 * that theme as the active one in the shared configuration helper.
 */
package com.bravimex.cubes.view.UIThemes;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.bravimex.cubes.R;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.telmera.foliolibrary.model.FolioTheme;

public class FolioThemeActivity extends AppCompatActivity implements IFolioThemeAdapter {

    private static final String TAG = FolioThemeActivity.class.getSimpleName();

    private ActionBar mActionBar;
    private ListView mThemeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.folio_theme);
        // initData must come first, because both helpers called by initView dereference the action
        // bar and list that it fills.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        mActionBar = getSupportActionBar();
        mThemeList = findViewById(R.id.folio_theme_list);
    }

    private void initView() {
        setActionBarShow();
        initListView();
    }


    private void initListView() {
        mThemeList.setHeaderDividersEnabled(false);
        mThemeList.setFooterDividersEnabled(false);

        // The header is added before setAdapter. With the header in place, the positions the list
        // reports for clicks are one higher than the adapter positions.
        View headerView = LayoutInflater.from(this).inflate(R.layout.folio_theme_head, null, false);
        mThemeList.addHeaderView(headerView);

        mThemeList.setAdapter(new FolioThemeAdapter(getApplicationContext(), mThemeList, this));
    }

    private void setActionBarShow() {
        // Passing only DISPLAY_SHOW_CUSTOM clears every other display flag, so the call below has
        // to turn the up arrow back on.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.folio_theme_actionbar);

        mActionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThemeChanged(FolioTheme folioTheme) {

        // Only updates the in-memory active theme; the adapter writes the theme id to the database
        // right after this call returns.
        FolioConfigurationHelper.getmInstance().setmActiveTheme(folioTheme);

    }

}
