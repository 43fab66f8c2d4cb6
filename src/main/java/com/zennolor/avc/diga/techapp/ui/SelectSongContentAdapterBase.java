package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.zennolor.avc.diga.techapp.content.Content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Content list adapter with a title filter. While a filter is applied the adapter shows only the
 * contents whose title contains the search text, ignoring case, and keeps the full list aside;
 * an empty search text shows the full list again. Contents added or removed meanwhile go to the
 * full list too. Subclasses rebuild their display in updateFilter(), which runs once the filtered
 * rows are in place.
 */
public class SelectSongContentAdapterBase extends ArrayAdapter<Content> {

	private final Object mLock = new Object();

	/** The full list while a filter is applied, else null. */
	private ArrayList<Content> mOriginalValues;

	/** The applied search text in upper case, or null. */
	private String mFilterText;

	private ContentFilter mFilter;

	public SelectSongContentAdapterBase(Context context, int resource) {
		super(context, resource);
	}

	public SelectSongContentAdapterBase(Context context, int resource, List<Content> objects) {
		super(context, resource, objects);
	}

	/**
	 * Called on the UI thread after the filter has replaced the rows, before the change is
	 * notified.
	 */
	protected void updateFilter() {
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ContentFilter();
		}
		return mFilter;
	}

	private static String toUpper(CharSequence text) {
		return text.toString().toUpperCase(Locale.getDefault());
	}

	private static boolean matches(Content content, String upperText) {
		return content != null && toUpper(content.getCommonName()).contains(upperText);
	}

	/** Whether a content added while filtered is shown. */
	private boolean isShown(Content object) {
		return mFilterText == null || matches(object, mFilterText);
	}

	@Override
	public void add(Content object) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.add(object);
				if (!isShown(object)) {
					return;
				}
			}
		}
		super.add(object);
	}

	@Override
	public void addAll(Collection<? extends Content> collection) {
		List<Content> shown = new ArrayList<Content>();
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.addAll(collection);
			}
			for (Content content : collection) {
				if (mOriginalValues == null || isShown(content)) {
					shown.add(content);
				}
			}
		}
		super.addAll(shown);
	}

	@Override
	public void insert(Content object, int index) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				// The position is one in the shown rows: put it before the content shown there.
				int originalIndex = mOriginalValues.size();
				if (index < super.getCount()) {
					originalIndex = mOriginalValues.indexOf(super.getItem(index));
				}
				mOriginalValues.add(originalIndex < 0 ? mOriginalValues.size() : originalIndex, object);
			}
		}
		super.insert(object, index);
	}

	@Override
	public void remove(Content object) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.remove(object);
			}
		}
		super.remove(object);
	}

	@Override
	public void clear() {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.clear();
			}
		}
		super.clear();
	}

	private class ContentFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final ArrayList<Content> values;
			synchronized (mLock) {
				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList<Content>();
					for (int i = 0; i < SelectSongContentAdapterBase.super.getCount(); i++) {
						mOriginalValues.add(SelectSongContentAdapterBase.super.getItem(i));
					}
				}
				values = new ArrayList<Content>(mOriginalValues);
			}

			final ArrayList<Content> result;
			if (constraint == null || constraint.length() == 0) {
				result = values;
			} else {
				final String upperText = toUpper(constraint);
				result = new ArrayList<Content>();
				for (Content content : values) {
					if (matches(content, upperText)) {
						result.add(content);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			final List<Content> values = (List<Content>) results.values;
			final boolean isCleared = constraint == null || constraint.length() == 0;
			setNotifyOnChange(false);
			synchronized (mLock) {
				SelectSongContentAdapterBase.super.clear();
				SelectSongContentAdapterBase.super.addAll(isCleared && mOriginalValues != null ? mOriginalValues : values);
				if (isCleared) {
					// The full list is shown again: no filter is applied any more.
					mOriginalValues = null;
					mFilterText = null;
				} else {
					mFilterText = toUpper(constraint);
				}
			}
			updateFilter();
			notifyDataSetChanged();
		}
	}
}
