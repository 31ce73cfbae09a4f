package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotec.android.bell365season2.host.FirstRun;
import com.elrotec.android.bell365season2.host.StubServer;
import com.elrotec.android.bell365season2.widget.Bell365WidgetActionType;
import com.elrotec.android.bell365season2.widget.Bell365WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

/**
 * Drives Bell365WidgetProvider through Robolectric's widget shadow. setUp creates a 4x1 widget and
 * waits until the first chart item's title is drawn. Tests then hand intents straight to new
 * provider instances and read the widget's views. They check the chart drawing and rolling, taps
 * that end in MainActivity loading a page, a failed chart refresh, and alarm cleanup on removal.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private StubServer server;
    private Application app;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update, which requests the chart, so setUp waits
        // for the first item's title and every test starts from item one.
        widgetId = widgets.createWidget(Bell365WidgetProvider.class, R.layout.widget_layout_4x1);
        Host.waitFor(() -> "봄날의 종소리".equals(text(R.id.widget_title_text)));
    }

    @Test
    public void chartIsDrawnAndRollsToTheNextItemWrappingAtTheEnd() {
        assertEquals("1", text(R.id.widget_chart_number_text));
        assertEquals("하늘밴드", text(R.id.widget_singer_text));
        assertEquals(R.drawable.icon_up, shadowOf(((ImageView) widget().findViewById(R.id.widget_chart_change_imageview)).getDrawable()).getCreatedFromResId());
        // The chart request's User-Agent must carry the market segment exactly as
        // ";market=GOOGLE;".
        assertTrue(server.requests("api/widget/chartinfo.asp").get(0).userAgent.contains(";market=GOOGLE;"));
        // Drawing the chart must also leave an alarm scheduled, which
        // removingTheWidgetCancelsItsAlarms later expects to be gone.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm() != null);

        // Starting from item one, four rolls show items two, three and four and then item one
        // again, which proves the list wraps after its last entry.
        for (String title : new String[]{"여름 바다", "가을 편지", "겨울 노래", "봄날의 종소리"}) {
            new Bell365WidgetProvider().onReceive(app, new Intent(app, Bell365WidgetProvider.class).setAction(Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING));
            assertEquals(title, text(R.id.widget_title_text));
        }
    }

    @Test
    public void searchTapInAFreshProcessReportsAndOpensTheSearchPage() throws Exception {
        // Clearing the provider's static context field by reflection makes the tap run as if in a
        // new process where that static was never set.
        Field context = Bell365WidgetProvider.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);

        new Bell365WidgetProvider().onReceive(app, new Intent(app, Bell365WidgetProvider.class).setAction(Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK));

        // The tap starts an intro activity, and its intent is passed through FirstRun to get the
        // intent that MainActivity is built with.
        Intent intro = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, FirstRun.toMain(FirstRun.launch(intro))).setup().get();
        Host.waitFor(() -> main.getWebview() != null && Host.lastLoadedUrl(main) != null);
        assertEquals(app.getString(R.string.url_search), Host.lastLoadedUrl(main));
        // The tap report is sent asynchronously, so the test waits for exactly one connect_cnt
        // request and then checks it reports menu "2" for search.
        Host.waitFor(() -> server.requests("api/widget/connect_cnt.asp").size() == 1);
        assertEquals("2", server.requests("api/widget/connect_cnt.asp").get(0).params.get("menu"));
    }

    @Test
    public void titleTapOpensTheItemsDetailPage() {
        // The click sends a broadcast; the test takes the most recent one and delivers it to a new
        // provider by hand.
        widget().findViewById(R.id.widget_title_area).performClick();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        new Bell365WidgetProvider().onReceive(app, broadcast);

        Intent intro = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, FirstRun.toMain(FirstRun.launch(intro))).setup().get();
        Host.waitFor(() -> main.getWebview() != null && Host.lastLoadedUrl(main) != null);
        // The detail URL is formatted with 1001, the id of the first chart item the widget shows
        // after setUp.
        assertEquals(String.format(app.getString(R.string.url_widget_bell_detatil_page), "1001"), Host.lastLoadedUrl(main));
    }

    @Test
    public void failedChartRequestLeavesTheWidgetAsItWas() {
        // One roll first moves the widget to "여름 바다", so a reset to item one after the failed
        // refresh would show up below.
        new Bell365WidgetProvider().onReceive(app, new Intent(app, Bell365WidgetProvider.class).setAction(Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING));
        server.fail("api/widget/chartinfo.asp");

        new Bell365WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, Bell365WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));

        // Two chart requests in total means the forced update really asked again and got the
        // failure before the title is checked.
        Host.waitFor(() -> server.requests("api/widget/chartinfo.asp").size() == 2);
        assertEquals("여름 바다", text(R.id.widget_title_text));
    }

    @Test
    public void removingTheWidgetCancelsItsAlarms() {
        new Bell365WidgetProvider().onDisabled(app);

        assertEquals(null, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    private View widget() {
        return widgets.getViewFor(widgetId);
    }

    /**
     * Returns null while the widget has no view yet, so setUp's waitFor can poll safely before the
     * first draw.
     */
    private String text(int id) {
        View view = widget();
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }
}
