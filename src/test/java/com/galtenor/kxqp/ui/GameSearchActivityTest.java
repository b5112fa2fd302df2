package com.galtenor.kxqp.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static com.galtenor.kxqp.ui.GamesTestSupport.settle;
import static com.galtenor.kxqp.ui.GamesTestSupport.tap;
import static com.galtenor.kxqp.ui.GamesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The search page shows the server's hot words; a tapped word is searched, its results listed
 * and the word kept in the search history database, which a later visit shows until it is
 * cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSearchActivityTest {

    @Test
    public void searchesAHotWordAndKeepsItInTheHistory() throws Exception {
        server();
        ActivityController<GameSearchActivity> page = Robolectric.buildActivity(GameSearchActivity.class).setup();
        settle();
        String shown = String.join("|", texts());
        assertTrue(shown, shown.contains("1|星际战线|2|龙之远征|3|暗影突袭|4|王国崛起|5|刀锋大师|6|迷你小镇"));
        assertFalse(shown, shown.contains("最近搜索"));

        tap("迷你小镇");
        settle();
        shown = String.join("|", texts());
        assertTrue(shown, shown.contains("迷你小镇|4.4分|种田养殖的休闲模拟经营|没有更多了"));
        page.pause().stop().destroy();

        page = Robolectric.buildActivity(GameSearchActivity.class).setup();
        settle();
        shown = String.join("|", texts());
        assertTrue(shown, shown.contains("最近搜索|清空|迷你小镇|为你推荐"));
        tap("清空");
        settle();
        page.pause().stop().destroy();
        page = Robolectric.buildActivity(GameSearchActivity.class).setup();
        settle();
        assertEquals(-1, String.join("|", texts()).indexOf("最近搜索"));
    }
}
