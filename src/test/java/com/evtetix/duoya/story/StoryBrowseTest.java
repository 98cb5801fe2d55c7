/*
 * Drives the story section through its screens: log in, open the home, tap the story icon, then
 * open categories, page lists and search. Each step builds the next activity from the Intent that
 * the previous click queued on the shadow application, so the helpers must run in the order the
 * screens open. Server data arrives asynchronously, so results are polled with TestEnv.waitFor.
 * openStories, openCategory, page, names and pull are package-visible and are reused by the other
 * story tests.
 */
package com.evtetix.duoya.story;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.entity.SysStoryType;
import com.evtetix.duoya.music_story.v.StoryClassListMainActivity;
import com.evtetix.duoya.music_story.v.StoryMainActivity;
import com.evtetix.duoya.music_story.v.StoryMusicClassListMainActivity;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.ui.activity.StorySearchListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse categories, a category's lists, search. */
@RunWith(RobolectricTestRunner.class)
public class StoryBrowseTest {

    /**
     * Pops the oldest queued start Intent from the shadow application. Each call consumes one, so
     * a click must happen before each call and every started activity must be taken off the queue
     * in order.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Logs in as user, opens the home (bound to PlayerService) and taps 故事 on the home tab;
     * answers the story screen once its categories are shown.
     */
    static StoryMainActivity openStories(String user) throws Exception {
        Intent login = TestEnv.login(user, "123456");
        TestEnv.bindPlayer();
        MainActivity main = TestEnv.openMain(login);
        // The home's voice service binder is set asynchronously after TestEnv.bindPlayer, so this
        // waits for it before moving on to the screens that play.
        assertTrue(TestEnv.waitFor(() -> MainActivity.getVoiceServiceBinder() != null));
        // The home hosts its tabs as local activities, so the story icon is looked up in the
        // current tab activity rather than in MainActivity itself.
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.duoya_hone_story_iv).performClick();
        // Robolectric records started activities but does not launch them, so the story screen is
        // built from the queued Intent and taken through setup.
        StoryMainActivity stories = Robolectric.buildActivity(StoryMainActivity.class, next()).setup().get();
        ListView list = (ListView) stories.findViewById(R.id.listView);
        // The categories load from the server after setup, so this waits until the adapter exists
        // and has at least one row.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return stories;
    }

    /** The category icon at index in the group at row, as the grid shows it. */
    private static View icon(ListView groups, int row, int index) {
        // Passing a null convertView makes the adapter build a fresh row view, so this works
        // whether or not the list has been laid out.
        View group = groups.getAdapter().getView(row, null, groups);
        GridView grid = (GridView) group.findViewById(R.id.listview_item_gridview);
        return grid.getAdapter().getView(index, null, grid).findViewById(R.id.gridview_item_iv);
    }

    @Test
    public void homeStoryShowsServerCategoriesAndOpensACategory() throws Exception {
        StoryMainActivity stories = openStories(TestEnv.USER);
        ListView groups = (ListView) stories.findViewById(R.id.listView);
        // The server sends two groups: row 0 is 童话故事 with two category icons, and row 1 leads to
        // the music category list.
        assertEquals(2, groups.getAdapter().getCount());
        View story = groups.getAdapter().getView(0, null, groups);
        assertEquals("童话故事", ((TextView) story.findViewById(R.id.class_tv)).getText().toString());
        assertEquals(2, ((GridView) story.findViewById(R.id.listview_item_gridview)).getAdapter().getCount());

        icon(groups, 0, 0).performClick();
        Intent open = next();
        assertEquals(StoryClassListMainActivity.class.getName(), open.getComponent().getClassName());
        // The chosen category travels as the Serializable extra "entity", and its name is checked
        // on the Intent before any screen opens.
        assertEquals("睡前故事", ((SysStoryType) open.getSerializableExtra("entity")).getSstName());
        icon(groups, 1, 0).performClick();
        open = next();
        assertEquals(StoryMusicClassListMainActivity.class.getName(), open.getComponent().getClassName());
        FragmentActivity music = Robolectric.buildActivity(StoryMusicClassListMainActivity.class, open).setup().get();
        assertEquals("儿歌", ((TextView) music.findViewById(R.id.title_center_tv)).getText().toString());
        // The music list fills in asynchronously, so its first page is polled until it shows
        // exactly one song.
        assertTrue(TestEnv.waitFor(() -> names(page(music, 0)).equals(Arrays.asList("两只老虎"))));
    }

    /** Opens the first story category (睡前故事) from the story screen and answers it. */
    static StoryClassListMainActivity openCategory(String user) throws Exception {
        icon((ListView) openStories(user).findViewById(R.id.listView), 0, 0).performClick();
        return Robolectric.buildActivity(StoryClassListMainActivity.class, next()).setup().get();
    }

    /** The list of the category screen's page (0 recommended, 1 mine). */
    static ListView page(FragmentActivity category, int page) {
        // Fragments are indexed in the order the support FragmentManager holds them, and getView()
        // is non-null only after setup has created them.
        return (ListView) category.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listView);
    }

    /** The story names a list shows. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter is checked for null on every pass, so an unset list yields an empty result
        // instead of throwing, and waitFor can poll it before data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not SysStoryInfo, such as the header and footer, are skipped, so the
            // result holds only story names.
            if (item instanceof SysStoryInfo) {
                names.add(((SysStoryInfo) item).getSsiName());
            }
        }
        return names;
    }

    private static TextView edge(ListView list, int position) {
        // Takes the first child of the row built at that position, which is the label of the
        // header (position 0) and the footer (the last position).
        return (TextView) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    /** Pulls the list down far enough to refresh. */
    static void pull(ListView list) {
        // One gesture over 100 ms: press at y=10, drag to y=400 and release there, a 390-pixel
        // pull downward.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void categoryShowsItsStoriesAndMyListWithRefreshAndLoadMore() throws Exception {
        StoryClassListMainActivity category = openCategory(TestEnv.newUser(null, "story").getString("suiUsername"));
        assertEquals("睡前故事", ((TextView) category.findViewById(R.id.title_center_tv)).getText().toString());
        ListView recommended = page(category, 0);
        assertTrue(TestEnv.waitFor(() -> names(recommended).size() == 2));
        assertEquals(Arrays.asList("小兔子乖乖", "三只小猪"), names(recommended));

        // The pull-down header and the load-more footer of the list.
        TextView header = edge(recommended, 0), footer = edge(recommended, recommended.getAdapter().getCount() - 1);
        pull(recommended);
        assertEquals("正在刷新...", header.getText().toString());
        // The header reads 正在刷新... during the refresh and is hidden once the reload ends; the
        // reload still gives two stories.
        assertTrue(TestEnv.waitFor(() -> header.getVisibility() == View.GONE));
        assertEquals(2, names(recommended).size());
        footer.performClick();
        // The server has only two stories, so load more adds none and the footer returns to its
        // idle text.
        assertEquals("点击加载更多", footer.getText().toString());
        assertEquals(2, names(recommended).size());

        category.findViewById(R.id.story_mine_layout).performClick();
        assertEquals(View.VISIBLE, category.findViewById(R.id.title_right_iv).getVisibility());
        ListView mine = page(category, 1);
        // The empty-state layout is a sibling of the list inside the fragment's view. A fresh user
        // has nothing in mine, so it becomes visible once the adapter is set.
        View empty = ((View) mine.getParent()).findViewById(R.id.no_data_layout);
        assertTrue(TestEnv.waitFor(() -> mine.getAdapter() != null && empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void searchListsMatchesOrTheEmptyResult() throws Exception {
        // The title bar of the story screen opens search.
        openStories(TestEnv.USER).findViewById(R.id.title_layout).performClick();
        StorySearchListActivity search = Robolectric.buildActivity(StorySearchListActivity.class, next()).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listView);
        // The keyword box on the search screen uses the id title_center_tv.
        EditText key = (EditText) search.findViewById(R.id.title_center_tv);
        key.setText("小");
        search.findViewById(R.id.title_right_iv).performClick();
        // The keyword 小 matches three stories, returned in this order.
        assertTrue(TestEnv.waitFor(() -> names(list).size() == 3));
        assertEquals(Arrays.asList("小兔子乖乖", "三只小猪", "小鸭子洗澡"), names(list));
        // Tapping a result makes the three results the playing list, which the empty search that
        // follows must leave at three.
        shadowOf(list).performItemClick(0);

        key.setText("恐龙");
        search.findViewById(R.id.title_right_iv).performClick();
        assertTrue(TestEnv.waitFor(() -> names(list).isEmpty()));
        // The next search leaves the list that plays as it was.
        assertEquals(3, PlayingInfo.myMusicList.size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.loading_layout).getVisibility());

        // A keyword of only spaces is refused with a toast.
        key.setText("  ");
        search.findViewById(R.id.title_right_iv).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
    }
}
