/*
 * Shows a test layout containing a DrawerLayout and connects an ActionBarDrawerToggle to it.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import net.evvotec.app.tvapp.R;

public class TestDrawerActivity extends LeanbackActivity {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionbarDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_drawer_layout);
        initInstances();
    }

    private void initInstances() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // The two strings are the accessibility descriptions for opening and closing the drawer.
        actionbarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.setDrawerListener(actionbarDrawerToggle);
        // syncState matches the toggle's indicator to the drawer's current open or closed state.
        // It runs after the toggle is registered as the drawer listener.
        actionbarDrawerToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
