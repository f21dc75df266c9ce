/*
 * Holds a list for a BaseAdapter and filters it through Filter, whose performFiltering runs on a
 * worker thread and whose publishResults swaps the shown list for the result. Matching is done by
 * filterList, which subclasses may override. The full list is copied once, on the first filtering,
 * and every later filtering starts from that copy, so later changes to the list passed in are not
 * seen by the filter.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Array adapter whose filter keeps the items that filterList picks. By default these are the items
 * whose text, or one of whose words, starts with the typed prefix, in any letter case.
 * Subclasses supply getView.
 */
public abstract class CustomFilterArrayAdater<T> extends BaseAdapter implements Filterable {

	private final Context context;
	/**
	 * The items shown; replaced by each filter result.
	 */
	private List<T> objects;
	/**
	 * The unfiltered items, copied from objects on the first filtering and null until then.
	 */
	private ArrayList<T> originalValues;
	private Filter filter;

	public CustomFilterArrayAdater(Context context, int textViewResourceId, List<T> objects) {
		this.context = context;
		this.objects = objects;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					// Copied before objects is first replaced by a filtered list, so a later,
					// shorter prefix can bring back items an earlier filter removed.
					if (originalValues == null)
						originalValues = new ArrayList<T>(objects);
					// A null or empty prefix restores the full list, and filterList gets its own
					// copy, so it may change that copy freely.
					ArrayList<T> values = prefix == null || prefix.length() == 0 ? new ArrayList<T>(originalValues)
							: filterList(prefix.toString(), new ArrayList<T>(originalValues));
					FilterResults results = new FilterResults();
					results.values = values;
					results.count = values == null ? 0 : values.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A null result is shown as an empty list, and with no items the adapter is
					// reported invalidated rather than changed.
					objects = results.values == null ? new ArrayList<T>() : (List<T>) results.values;
					if (results.count > 0)
						notifyDataSetChanged();
					else
						notifyDataSetInvalidated();
				}
			};
		}
		return filter;
	}

	protected ArrayList<T> filterList(String prefixString, ArrayList<T> originalValues) {
		// Both sides are lower-cased in the default locale, so the prefix "Ab" matches "abc" and
		// also "x ABc".
		String prefix = prefixString.toLowerCase(Locale.getDefault());
		ArrayList<T> newValues = new ArrayList<T>();
		for (T value : originalValues) {
			String text = value.toString().toLowerCase(Locale.getDefault());
			if (text.startsWith(prefix)) {
				newValues.add(value);
			} else {
				// Words are split on single spaces only: with the prefix "pa", "new paris" matches
				// through its second word, and the break keeps an item from being added twice.
				for (String word : text.split(" ")) {
					if (word.startsWith(prefix)) {
						newValues.add(value);
						break;
					}
				}
			}
		}
		return newValues;
	}
}
