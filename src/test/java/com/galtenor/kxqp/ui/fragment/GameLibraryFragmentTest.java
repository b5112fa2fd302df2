package com.galtenor.kxqp.ui.fragment;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static com.galtenor.kxqp.ui.GamesTestSupport.settle;
import static com.galtenor.kxqp.ui.GamesTestSupport.tap;
import static com.galtenor.kxqp.ui.GamesTestSupport.texts;
import static org.junit.Assert.assertTrue;

/**
 * The game library tab, as MainFragment shows it (selected, then refreshed), loads its rank
 * pages and category pages from the server and lists each page's games in the server's order.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLibraryFragmentTest {

    @Test
    public void showsTheRankAndCategoryPagesFromTheServer() throws Exception {
        server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GameLibraryFragment library = new GameLibraryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        library.setPageSelected(true);
        settle();
        library.refreshPage();
        settle();

        // the rank titles and the first rank's games in its order, then the categories and the
        // first one's games (动作)
        assertInOrder(String.join("|", texts()), "热门榜|新游榜", "星际战线", "龙之远征", "刀锋大师", "暗影突袭",
                "动作|射击|策略|角色扮演|休闲", "刀锋大师", "暗影突袭", "没有更多了");

        tap("新游榜");
        settle();
        assertInOrder(String.join("|", texts()), "热门榜|新游榜", "暗影突袭", "塔防守卫", "迷你小镇", "极速狂飙", "动作");
    }

    private static void assertInOrder(String shown, String... names) {
        int at = -1;
        for (String name : names) {
            int next = shown.indexOf(name, at + 1);
            assertTrue(name + " after " + at + " in " + shown, next > at);
            at = next;
        }
    }
}
