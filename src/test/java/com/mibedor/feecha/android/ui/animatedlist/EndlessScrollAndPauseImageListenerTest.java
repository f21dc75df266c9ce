/*
 * Checks the scroll listener that loads more chat rows on a list built the way the chat screen
 * builds it: a row adapter inside a swing-in animation adapter. Loading is asked for when the list
 * is scrolled within 15 rows of the end. It is asked for once per list size, so it runs again only
 * after rows are added, or after reset when the list is emptied and refilled. Each scroll sets the
 * selection and then idles the main looper so layout and the scroll callback run.
 */
package com.mibedor.feecha.android.ui.animatedlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The chat list's chain as ChatActivity builds it: an ArrayAdapter in a SwingBottomInAnimationAdapter
 * on a list whose scroll listener loads more within 15 rows of the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EndlessScrollAndPauseImageListenerTest {

	/**
	 * The total item count passed on each load-more call, in order.
	 */
	private final List<Integer> loadMoreTotals = new ArrayList<Integer>();

	private static class RowAdapter extends ArrayAdapter<String> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			row.setText(getItem(position));
			// A fixed height gives each row a size, so only some rows fit on screen and the
			// visible range moves with the selection.
			row.setHeight(100);
			return row;
		}
	}

	@Test
	public void loadsMoreNearTheEndOnceUntilTheListGrowsAndAgainAfterReset() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView listView = new ListView(activity);
		activity.setContentView(listView);
		RowAdapter rows = new RowAdapter();
		AnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(rows);
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);
		// The last argument, 15, is the distance from the end within which more is loaded.
		EndlessScrollAndPauseImageListener listener = new EndlessScrollAndPauseImageListener(ImageLoader.getInstance(), false, true, 15) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				loadMoreTotals.add(totalItemsCount);
			}
		};
		listView.setOnScrollListener(listener);
		// Sixty rows; scrolling to row 20 leaves about forty below, more than 15.
		addRows(rows, 60);

		scrollTo(listView, 20);
		assertEquals(0, loadMoreTotals.size());
		scrollTo(listView, 59);
		// Row 59 is the last of 60, so one call, with a total of 60.
		assertEquals(1, loadMoreTotals.size());
		assertEquals(60, (int) loadMoreTotals.get(0));
		scrollTo(listView, 50);
		scrollTo(listView, 59);
		// Going back up and down again with still 60 rows asks for nothing more.
		assertEquals(1, loadMoreTotals.size());

		addRows(rows, 20);
		scrollTo(listView, 79);
		assertEquals(2, loadMoreTotals.size());
		// Once the list grows to 80, reaching its end asks again, with the new total.
		assertEquals(80, (int) loadMoreTotals.get(1));

		// a fresh load: the list is emptied and filled anew after reset
		listener.reset();
		rows.clear();
		addRows(rows, 60);
		scrollTo(listView, 59);
		assertEquals(3, loadMoreTotals.size());
	}

	private static void addRows(RowAdapter rows, int count) {
		// Starts labels from the current count so added rows continue the numbering.
		int start = rows.getCount();
		for (int i = start; i < start + count; i++)
			rows.add("chat " + i);
		rows.notifyDataSetChanged();
		// Runs the queued layout so the list knows its new rows before the next scroll.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void scrollTo(ListView listView, int position) {
		listView.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
