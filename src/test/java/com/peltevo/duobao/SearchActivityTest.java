/*
 * Drives SearchActivity against the shop server through BrowseTestBase's open and waitFor. The
 * first test clicks a hot word, types a term, opens a result, then opens a second screen to check
 * its history list and clear its terms. The second test calls startSearch directly and reads the
 * "search.history" file back. The history file carries terms from one screen to the next, so the
 * order of opens matters.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.peltevo.duobao.beans.SearchHistoryList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search: hot words, a typed search with its count, the kept terms and clearing them. */
public class SearchActivityTest extends BrowseTestBase {

    @Test
    public void searchFindsGoodsFromHotWordsAndTypedTermsAndKeepsTheTerms() {
        SearchActivity s = open(SearchActivity.class);
        // The hot-word layout fills only once the server answers, so the test waits for six
        // children; the history list is hidden because no terms have been stored yet.
        waitFor("the hot words", () -> s.mHotSearchFlowLayout.getChildCount() == 6);
        assertEquals(View.VISIBLE, s.mHotSearchFlowLayout.getVisibility());
        assertEquals(View.GONE, s.mHistoryListView.getVisibility());

        // Child 1 is the second hot word; the count line and the first result show it searched the
        // band term with one match.
        s.mHotSearchFlowLayout.getChildAt(1).performClick();
        waitFor("the band", () -> s.mSearchResultContainer.getVisibility() == View.VISIBLE);
        assertEquals("手环,  共1件商品", text(s, R.id.cat_catitemcount));
        assertEquals("小米手环8 智能运动手环", s.mListAdapter.getItem(0).name);

        s.searchEditText.setText("iphone");
        // IME_ACTION_SEARCH submits the typed text as the keyboard's search key would.
        s.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the phone", () -> s.mListAdapter.getItem(0).name.startsWith("Apple iPhone"));
        assertEquals("iphone,  共1件商品", text(s, R.id.cat_catitemcount));
        // Clicking position 0 of the list's content view opens the detail screen for the first
        // result, with its gid as an extra.
        s.mRefreshListViewHelper.mContentView.performItemClick(null, 0, 0);
        assertEquals("1009", started(DetailActivity.class).getStringExtra("gid"));

        // A fresh screen reads the kept terms from file: three rows, with the terms newest first
        // at 1 and 2.
        SearchActivity next = open(SearchActivity.class);
        ListView history = next.mHistoryListView;
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("iphone", text(row(history, 1), R.id.searchhis_titleview));
        assertEquals("手环", text(row(history, 2), R.id.searchhis_titleview));

        // The right-hand text of row 0 clears the history, so the list hides, the hot words return
        // and the file holds no terms.
        row(history, 0).findViewById(R.id.searchhis_righttextview).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.VISIBLE, next.mHotSearchFlowLayout.getVisibility());
        assertEquals(0, SearchHistoryList.class.cast(SearchHistoryList.loadFromFile(app, "search.history")).history.size());
    }

    @Test
    public void historyKeepsTheTenLatestTermsNewestFirstAndRefusesAnEmptyTerm() {
        SearchActivity s = open(SearchActivity.class);
        // Trace: t1 to t11 fill the list past ten, so t1 drops; searching t5 again moves it to the
        // front instead of adding a copy; the empty term is refused and changes nothing.
        for (int i = 1; i <= 11; i++) s.startSearch("t" + i);
        s.startSearch("t5");
        s.startSearch("");
        // The refusal shows the cannot-be-empty string as the latest toast.
        assertEquals(s.getString(R.string.search_text_cannot_mepty), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("t5", "t11", "t10", "t9", "t8", "t7", "t6", "t4", "t3", "t2"),
                ((SearchHistoryList) SearchHistoryList.loadFromFile(app, "search.history")).history);
    }
}
