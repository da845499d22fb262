/*
 * Starts the shop server on the domain's port, runs LaunchActivity until quick registration stores
 * a passport, and then builds MainActivity from the intent the launcher started. Once the home tab
 * has its data, it prints the title, tab labels, each goods cell, the banner count, the ticker
 * text and any upgrade dialog still showing. It asserts nothing besides the waits, and unlike
 * ShopTest it neither resets the server nor signs out before starting.
 */
package com.peltevo.duobao;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import shopserver.ShopServer;

/**
 * The host's part of starting the app (README "Start"), not a test: runs the launcher against the
 * shop server stand-in, as a user starts the app, and prints what the home tab then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        String domain = app.getString(R.string.domain);
        // The port is the text after the first colon of R.string.domain, parsed as an int.
        ShopServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));

        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Registration is done once NetAdapterC holds a non-empty passport.
        ShopTest.waitFor("the quick registration", () -> !NetAdapterC.getPassport(app).isEmpty());
        System.out.println("快速注册: passport " + NetAdapterC.getPassport(app));
        // Five seconds of looper time let the launcher's delayed jump run, so the next started
        // activity is the main screen's intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Intent main = shadowOf(app).getNextStartedActivity();

        // Building MainActivity from that intent keeps whatever extras the launcher put in it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.refresh_grid_view);
        ViewPager banner = (ViewPager) activity.findViewById(R.id.slider_banner_pager);
        TextView ticker = (TextView) activity.findViewById(R.id.homeheader_noticetv);
        // The grid, banner pager and notice ticker fill from separate answers, so all three must
        // be non-empty before anything is printed.
        ShopTest.waitFor("the home tab's data", () -> ShopTest.goods(grid).size() > 0
                && banner.getAdapter().getCount() > 0 && ticker.length() > 0);

        System.out.println("标题: " + ((TextView) activity.findViewById(R.id.title_text)).getText());
        StringBuilder tabs = new StringBuilder("标签:");
        // cellids holds the view ids of the tab cells; each cell's label is its tabbar_cell_tv.
        for (int id : activity.tabbarFrag.cellids) {
            tabs.append(' ').append(((TextView) activity.findViewById(id).findViewById(R.id.tabbar_cell_tv)).getText());
        }
        System.out.println(tabs);
        System.out.println("商品 (" + ShopTest.goods(grid).size() + "):");
        for (int pos : ShopTest.goods(grid)) {
            // getView with a null convertView builds a fresh cell for each item position, so the
            // printed name, progress text and bar value come from the adapter's own binding.
            View cell = grid.getAdapter().getView(pos, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.dblistitem_name)).getText() + "  "
                    + ((TextView) cell.findViewById(R.id.dblistitem_progresstext)).getText() + "  进度条 "
                    + ((ProgressBar) cell.findViewById(R.id.dblistitem_progressbar)).getProgress() + "/100");
        }
        System.out.println("横幅: " + banner.getAdapter().getCount() + " 张");
        System.out.println("滚动: " + ticker.getText());
        // Only a dialog that is still showing is printed, with its line breaks turned into spaces
        // so it stays on one output line.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        if (update != null && update.isShowing()) {
            System.out.println("升级对话框: " + shadowOf(update).getMessage().toString().replace('\n', ' '));
        }
    }
}
