/*
 * Binds a list of title rows for an editing screen, each showing a title, artist or album text,
 * duration, album art, an optional selection checkbox and an info button. The caller supplies the
 * rows through setRows, and getView reads them. The separate content list from the constructor
 * feeds makeIndex and is passed on to the track info fragment. Tapping the info button sends a
 * get_track request to the device, shows a wait dialog while it runs, and on success opens
 * STG30TrackInfoFragment. makeIndex must run before the section methods return anything but their
 * defaults.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the ListView adapter and as its fast-scroll section indexer.
 */
public class STG30TitleEditAdapter extends BaseAdapter implements SectionIndexer {

	private Fragment mFragment;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private UpnpDevice mDevice;
	private Browser.SearchType mActiveSearchType;
	private List<Row> rows;
	private boolean isNotAllFolder;
	private List<Content> mContentList;
	private boolean mIsDeleted = false;
	LoadBitmapProcess mLoadBitmapProcess;
	private static final int IMAGE_SIZE = 120;
	private boolean mShowCheckbox;
	private boolean mIsShow;
	/**
	 * Set to true when a track info request starts. It is cleared on error, or 500 ms after the
	 * info fragment opens, and while true it blocks further info taps.
	 */
	private boolean isRequesting = false;
	private String titleOfFragment;
	private STG30TrackInfoFragment.Callbacks mCallbacks;
	/** Drag Handle を表示するか否か(デフォルトではtrue) */
	private boolean mIsVisibleDragHandle = true;
	/**
	 * While true, getView shows only the placeholder icon for content not yet processed and
	 * requests no new bitmap load.
	 */
	private boolean mIsScroll;

	private WaitDialogFragment mWaitDialog;

	/**
	 * Maps each uppercased first letter of a title to its first position in mContentList, kept in
	 * the order the letters are first met.
	 */
	LinkedHashMap<String, Integer> mIndexMap;
	/**
	 * For each position in mContentList, holds the number of distinct letters seen up to that
	 * position, minus one.
	 */
	int[] mSectionForPosition;
	/**
	 * Holds the distinct letters, sorted.
	 */
	String[] mSections;


	public STG30TitleEditAdapter(Context context, Fragment fragment, STG30TrackInfoFragment.Callbacks callback,
			UpnpDevice device, List<Content> contentList, boolean isDeleted, boolean isNotAllFolder) {
		mContext = context;
		mFragment = fragment;
		mLayoutInflater = LayoutInflater.from(mContext);
		mCallbacks = callback;
		mDevice = device;
		mContentList = contentList;
		mIsDeleted = isDeleted;
		this.isNotAllFolder = isNotAllFolder;
		mIsScroll = false;

		// Takes the list-cache bitmap loader from the shared manager. It may be null, which
		// getView checks before every use.
		mLoadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
	}

	public void setRows(List<Row> rows) {
		// Stores the given list reference as is; the adapter keeps no copy of its own.
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// A null rows list counts as empty, so the adapter can be attached before setRows is
		// called.
		return rows == null ? 0 : rows.size();
	}

	@Override
	public Row getItem(int position) {
		// A position past the end returns null instead of throwing.
		if (position < rows.size()) {
			Row row = rows.get(position);
			return row;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row order rather than the content.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports type 0, so getView takes the title branch.
		return 0;
	}

	/**
	 * Caches the row's child views in the view tag, so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView titleText;
		TextView albumText;
		TextView durationText;
		ImageView album_art;
		CheckBox checkBox;
		ImageView dragHandle;
		Button inforButton;
	}

	/**
	 * Base type for list rows; getView casts each row to Item.
	 */
	public static abstract class Row {
	}

	public static final class Item extends Row {
		public final Content content;

		public Item(Content content) {
			this.content = content;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			final ViewHolder holder;
			// A row is inflated only when no recycled view is given; a recycled one brings its
			// holder back through getTag.
			if (convertView == null) {
				convertView = mLayoutInflater
						.inflate(R.layout.list_item_st_g30_title_edit, parent,
								false);
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.text);

				holder.albumText = (TextView) convertView.findViewById(R.id.album_text);
				holder.durationText = (TextView) convertView.findViewById(R.id.duration_text);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.album_art = (ImageView) convertView.findViewById(R.id.album_art);
				holder.dragHandle = (ImageView)convertView.findViewById(R.id.drag_handle);
				holder.inforButton = (Button) convertView.findViewById(R.id.info_button);

				if (!UiUtils.isTablet(mContext)) {
					holder.dragHandle.setVisibility(View.GONE);
				}
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Content content = ((Item)getItem(position)).content;
			holder.titleText.setText(content.getTitle());

			// Recycled views keep their old visibility, so duration starts hidden and is shown
			// again only for tracks.
			holder.durationText.setVisibility(View.GONE);
			// Folders show only their title unless showSongInfo(true) was called.
			if (!mIsShow && content.isFolder()) {
				holder.albumText.setVisibility(View.GONE);
				holder.inforButton.setVisibility(View.GONE);
			} else {

				// Example: album "Blue" and artist "Ann" give "Blue / Ann" under ALBUM_AND_ARTIST
				// or TRACK, or under ALBUM for a track. Under any other or null search type they
				// give "Ann". With no album the text is "Ann", and with neither value it is empty.
				String formattedAlbum = content.getAlbum();
				if (formattedAlbum != null && !formattedAlbum.isEmpty()) {
					if (content.getTrackArtist() != null && !content.getTrackArtist().isEmpty()) {
						if (mActiveSearchType == Browser.SearchType.ALBUM_AND_ARTIST || mActiveSearchType == Browser.SearchType.TRACK 
								|| ( mActiveSearchType == Browser.SearchType.ALBUM && !content.isFolder()) ) {
							formattedAlbum += " / " + content.getTrackArtist();
						} else {
							formattedAlbum = content.getTrackArtist();
						}
					}
				} else if (content.getTrackArtist() != null && !content.getTrackArtist().isEmpty()) {
					formattedAlbum = content.getTrackArtist();
				} else {
					formattedAlbum = "";
				}
				holder.albumText.setText(formattedAlbum);
				holder.albumText.setVisibility(View.VISIBLE);
				// The info button stays hidden unless the content is a track.
				holder.inforButton.setVisibility(View.GONE);

				if (!content.isFolder()) {

					long durationTimeMillis = 0;
					// Duration comes from the first resource only; with no resources it stays 0,
					// which renders as "--:--".
					if (content.getResList() != null && !content.getResList().isEmpty()) {
						durationTimeMillis = content.getResList().get(0).getDuration();
					}

					String durationStr = getDurationString(durationTimeMillis);
					holder.durationText.setText(durationStr);

					if (QueueManager.getInstance().isTechnicsQueue()) {
						holder.durationText.setVisibility(View.GONE);
					} else {
						holder.durationText.setVisibility(View.VISIBLE);
					}
					holder.inforButton.setVisibility(View.VISIBLE);

					// Acts only on ACTION_UP, when the 500 ms click throttle allows it and no
					// request is pending. Returning true consumes every touch, so no click
					// listener on the button fires. The listener is set again on each bind, so it
					// always holds the current row's content.
					holder.inforButton.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
								if (UiUtils.isEnabledClick(500) && !isRequesting) {
									getTrackInfo(mDevice, content);
								}
							}
							return true;
						}
					});

				}

			}

			holder.album_art.setTag(content);
			// Content the loader has already processed is loaded at once, even while scrolling.
			// Other content gets a folder or note icon first, and a load request only when not
			// scrolling.
			if (mLoadBitmapProcess != null && mLoadBitmapProcess.isProcessed(content)) {
				mLoadBitmapProcess.doLoadBitmap(holder.album_art, content, IMAGE_SIZE, IMAGE_SIZE);
			}
			else {
				// 画像以外のリソースを割り当てる
				int defiid = (content.isFolder()) ? BackgroundColorUtility.GetIDByColor(R.drawable.ic_folder, mContext) : BackgroundColorUtility.GetIDByColor(R.drawable.ic_music_s, mContext);
				holder.album_art.setImageResource(defiid);
				// ロード処理をリクエストする
				if (!mIsScroll) {
					if (mLoadBitmapProcess != null) {
						mLoadBitmapProcess.doLoadBitmap(holder.album_art, content, IMAGE_SIZE, IMAGE_SIZE);
					}
				}

			}

			// Checkboxes appear only for tracks in checkbox mode, and they replace the info button
			// there.
			if (mShowCheckbox && !content.isFolder()) {

				holder.checkBox.setVisibility(View.VISIBLE);
				holder.inforButton.setVisibility(View.GONE);
				holder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The listener reads the row at click time, and it toggles the content's
						// selected flag to match the box's own toggle.
						if (getItem(position) instanceof Item) {
							Content content = ((Item)getItem(position)).content;
							content.setSelected(!content.getSelected());
						}
					}
				});

				holder.checkBox.setChecked(content.getSelected());
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			holder.dragHandle.setVisibility(View.GONE);

			// Deleted-content mode never offers track info.
			if (mIsDeleted) {
				holder.inforButton.setVisibility(View.GONE);
			}

			BackgroundColorUtility.SetColor(this, holder.titleText, R.color.white_theme_text_color);
			BackgroundColorUtility.SetColor(this, holder.albumText, R.color.white_theme_text_color);
			BackgroundColorUtility.SetColor(this, holder.durationText, R.color.white_theme_text_color);

		} else {
			if (convertView == null) {

				final LayoutInflater inflater = (LayoutInflater)parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates the section header layout when no recycled view is given.
				convertView = (LinearLayout)inflater.inflate(R.layout.list_item_st_g30_section, parent, false);
			}
		}
		return convertView;
	}

	/**
	 * Example: 125000 ms gives 125 s, which is "2:05". Sub-second parts are dropped, so 999 ms
	 * gives "0:00", while exactly 0 gives "--:--". 60000000 ms is 1000 minutes, which is capped to
	 * "999:59".
	 */
	private String getDurationString(long durationTimeMillis) {
		if (durationTimeMillis == 0) {
			return "--:--";
		}

		long durationSecond = durationTimeMillis / 1000;

		int second = (int)(durationSecond % 60);
		int minute = (int)(durationSecond / 60);

		if (minute >= 1000) {
			return "999:59";
		} else {
			// The Formatter is closed once the string is taken.
			Formatter formatter = new Formatter();
			String ret = formatter.format("%d:%02d", minute, second).toString();
			formatter.close();
			return ret;
		}
	}

	/**
	 * Example: titles "beta", "Apple", "bird" give the map {B:0, A:1} and mSectionForPosition
	 * [0,1,1]. The third entry is 1 because it counts distinct letters so far, not the index of B.
	 * mSections becomes ["A","B"].
	 */
	public void makeIndex() {
		mIndexMap = new LinkedHashMap<String, Integer>();
		int size = mContentList.size();
		mSectionForPosition = new int[size];
		int section = 0;
		for (int i = 0; i < size; i++) {
			// Letters are uppercased with the default locale, so the keys depend on the device
			// language.
			String iKey = mContentList.get(i).getTitle().substring(0, 1).toUpperCase(Locale.getDefault());

			if (mIndexMap.containsKey(iKey) == false) {
				mIndexMap.put(iKey, i);
				section++;
			}
			mSectionForPosition[i] = section - 1;
		}

		Set<String> keyset = mIndexMap.keySet();
		ArrayList<String> list = new ArrayList<String>(keyset);
		Collections.sort(list);
		mSections = new String[list.size()];
		list.toArray(mSections);
	}

	@Override
	public int getPositionForSection(int section) {
		if (mIndexMap != null && mSections != null) {
			// A section past the end maps to the last row by getCount, which counts rows rather
			// than mContentList.
			if (section >= mSections.length) {
				return getCount() - 1;
			}
	        // The section number indexes the sorted letters, and the map gives that letter's first
	        // position in mContentList.
	        return mIndexMap.get(mSections[section]);
	    }
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Before makeIndex has run, every position is in section 0.
		if (mSectionForPosition == null) {
			return 0;
		}
		return mSectionForPosition[position];
	}

	@Override
	public Object[] getSections() {
		// Returns null until makeIndex has run.
		return mSections;
	}

	public void setShowCheckbox(boolean val) {
		mShowCheckbox = val;
	}

	public void showSongInfo(boolean val) {
		mIsShow = val;
	}

	public void setIsScroll(boolean val) {
		mIsScroll = val;
	}

	public void setSearchType(Browser.SearchType searchType) {
		mActiveSearchType = searchType;
	}

	public void setIsVisibleDragHandle(boolean isVisible) {
		this.mIsVisibleDragHandle = isVisible;
	}

	/**
	 * Returns without a dialog or request when the content has no resource or no current activity
	 * is known.
	 */
	private void getTrackInfo(final UpnpDevice device, final Content content) {
		//リクエスト
		Map<String, Object> params = new LinkedHashMap<String, Object>();

		List<ContentRes> resList = content.getResList();
		if (resList == null || resList.isEmpty()) {
			return;
		}

		final Activity currentActivity = GlobalVariable.getInstance().getCurrentActivity();
		if (currentActivity == null) {
			return;
		}

		// The dialog is shown and the flag set before sending, and the callback resets both.
		mWaitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, mFragment);
		mWaitDialog.show(mFragment.getFragmentManager(), null);
		isRequesting = true;

		params.put("cmd", "ctrl");
		params.put("type", "content_edit");
		params.put("action", "get_track");

		List<String> path = new ArrayList<String>();
		// The device is asked about the first resource's URL only, sent as a one-item path list.
		String addingUri = resList.get(0).getUrl();
		path.add(addingUri);
		params.put("content.path", path);

		G30DeviceManager.getInstance().getTrack(device, params, new G30Callback.G30CallbackResponse_TrackInfo() {
			@Override
			public void result(Pair<G30ErrorResponse, G30Response_TrackInfo> results) {
				// The callback dismisses and clears the dialog first, so the later dismiss check
				// finds it null.
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				// Re-wraps the result with an Object second value, the form G30ErrorHandler takes.
				Pair<G30ErrorResponse, Object> result = new Pair<G30ErrorResponse, Object>(results.first, results.second);

				// An error is any case where the handler yields a message. When a response body
				// exists, the message comes from its result code instead. mContext must be an
				// Activity for these casts to work.
				if (G30ErrorHandler.getInstance((Activity)mContext, result).getErrorMessage() != null) {
					if (result.second != null) {
						String message = G30ErrorHandler.getInstance((Activity)mContext).errMessageEdit(((G30Res_Base)result.second).getResult());
						STG30Util.onShowErrorMessage((Activity)mContext, message);
					} else {
						String msg = G30ErrorHandler.getInstance((Activity)mContext, result).getErrorMessage();
						STG30Util.onShowErrorMessage((Activity)mContext, msg);
					}
					isRequesting = false;
					return;
				}
				// Overwrites the response's title, artist, album and duration with the list's own
				// metadata before the fragment shows them.
				G30Response_TrackInfo response = results.second;
				response.setTitle(content.getTitle());
				response.setArtist(content.getTrackArtist());
				response.setAlbumTitle(content.getAlbum());
				response.setDuration((int) content.getResList().get(0).getDuration());

				Bundle args = new Bundle();
				args.putBoolean("is_not_all_folder", isNotAllFolder);

				STG30TrackInfoFragment trackInfoFragment = new STG30TrackInfoFragment();
				trackInfoFragment.setArguments(args);

				// The fragment gets the callbacks, the full content list and the tapped content,
				// so it can act beyond this one track.
				trackInfoFragment.init(mCallbacks, mContentList, content, response, true);
				trackInfoFragment.setTitleParentFolder(titleOfFragment);

				FragmentUtil.startFragment(mContext, trackInfoFragment, device, null);

				// The 500 ms delay keeps taps made while the fragment opens from sending a second
				// request.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
							isRequesting = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The same title goes to the track info fragment as its parent folder title.
	 */
	public String getTitleOfFragment() {
		return titleOfFragment;
	}

	public void setTitleOfFragment(String titleOfFragment) {
		this.titleOfFragment = titleOfFragment;
	}
}
