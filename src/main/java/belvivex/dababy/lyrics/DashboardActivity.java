/*
 * Builds the launcher list from string resources. On a tap it asks the shared interstitial to run
 * the opening step, either at once or after its ad, and then opens the screen or store item for
 * that position. The launcher has no parent, so it shows no Up arrow.
 */
package belvivex.dababy.lyrics;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's items; a tap opens one, after the interstitial when one is ready.
 */
public class DashboardActivity extends AndromoActivity {
    /** The items, in the order that openItem opens them. */
    private static final int[] ITEM_TITLES = {
        R.string.Html159503_activity_title,
        R.string.Html159634_activity_title,
        R.string.Market334642_activity_title };

    @Override
    protected void setContentView() {
        setContentView(R.layout.dashboard_main);

        // Titles are resolved from resource ids each time the layout is set, so the list follows
        // the current configuration's strings.
        String[] titles = new String[ITEM_TITLES.length];
        for (int i = 0; i < titles.length; i++)
            titles[i] = getString(ITEM_TITLES[i]);
        ListView list = findViewById(R.id.dashboardList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AdLoader.getInterstitial().showThen(new Runnable() {
                    @Override
                    public void run() {
                        openItem(position);
                    }
                });
            }
        });
    }

    void openItem(int position) {
        switch (position) {
            // Positions 0 and 1 start the two archive screens directly.
            case 0:
                startActivity(new Intent(this, Html159503.class));
                break;
            case 1:
                startActivity(new Intent(this, Html159634.class));
                break;
            // Every other position, 2 and anything past it, runs the store item, which starts its
            // own intent rather than a screen.
            default:
                new Market334642().runIntent(this);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
}
