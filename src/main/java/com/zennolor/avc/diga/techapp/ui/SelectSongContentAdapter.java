/*
 * Adapter for the device browse screen that shows Content items as list rows or as tiles, with
 * optional heading rows. The base adapter holds the items in browse order. When headings are
 * wanted, finishBrowse labels the first item of each section, and updatePosMap builds mPosMap,
 * which maps display positions to item positions. getCount, getItem and getItemViewType all read
 * through mPosMap. The overridden updateFilter rebuilds the map after a search, and
 * saveFirstViewPos and restoreFirstViewPos keep the scroll position as an item position across
 * rebuilds. makeIndex builds separate SectionIndexer tables from title initials.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.loadbitmap.GradationJacketFactory;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.tidal.TidalContentType;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * デバイスブラウズ画面で使う、コンテンツ表示用アダプタです。
 *
 */
public class SelectSongContentAdapter extends SelectSongContentAdapterBase implements SectionIndexer, SimpleDialog.Callbacks {

	/**
	 * フィルター終了時に、通知されたいクラスが実装するインターフェイスです。
	 *
	 */
	public static interface OnFilterFinishListener {
		/**
		 * フィルター終了時に実行されるメソッドです。
		 */
		public void onFilterFinished();
	}

	/**
	 * アルバムアートの画像サイズです。
	 */
	private static final int IMAGE_SIZE = 120;

	/**
	 * Puts folders before non-folders, then compares titles ignoring case; a folder "b" sorts
	 * before a track "A".
	 */
	public class ContentComparator implements Comparator<Content> {
		@Override
		public int compare(Content lhs, Content rhs) {
			if (lhs.isFolder() == rhs.isFolder()) {
				return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
			} else {
				return lhs.isFolder() ? -1 : 1;
			}
		}
	}

	/** Map from section name to section index, used by getPositionForSection(). */
	HashMap<String, Integer> mIndexMap;

	/** Map from position to section index, used by getSectionForPosition(). */
	int[] mSectionForPosition;

	/** Alphabetical sections, such as "A", "B", "C", etc. */
	String[] mSections;

	/**
	 * コンテキストです。
	 */
	private Context mContext;

	/**
	 * インフレーターです。
	 */
	private LayoutInflater mLayoutInflater;

	/**
	 * Chooses the list or tiled layout and doubles as the view-mode flag read by getViewMode and
	 * isGrid; each ViewHolder stores it so that a recycled row of the other layout is inflated
	 * again.
	 */
	private int mViewLayoutID;
	/**
	 * スクロール中か否かです。　true:スクロール中、false:スクロール中以外をあらわします。
	 * リスト表示の際にスクロール中はアルバムアートの読み込みを中止します。
	 */
	private boolean mIsScroll;

	/**
	 * 「ドラッグハンドル」を表示させるか否かを表す変数です。<br>
	 * true:表示、false:非表示<br>
	 */
	private boolean mIsVisibleDragHandle;

	/**
	 * 検索で使う文字列です。
	 * 未設定の場合は、nullを代入します。
	 */
	private String mSearchText;

	/** チェックボックスを表示するか否かをあらわします */
	private boolean mShowCheckbox;

	/** 「曲情報」を表示させるか否かを表す変数です。 */
	private boolean mIsShow;

	/** フィルタ済みのカスタム表示のリスト */
	private ArrayList<Integer> mPosMap;

	/**
	 * Number of tiles per row, used to pad heading rows to whole rows; 1 until setGridColumns is
	 * called.
	 */
	private int mGridColumn;

	/** 実アイテムをもとに、どのような表示にするかを定義する定数 */
	private static final int ITEMVIEWTYPE_NORMAL = 0;
	/**
	 * Values returned by getItemViewType, decoded from mPosMap entries; ListView recycles views
	 * separately for each type, so setup done at inflation for a non-normal type persists.
	 */
	private static final int ITEMVIEWTYPE_INDEX = 1;
	private static final int ITEMVIEWTYPE_DUMMY = 2;
	private static final int ITEMVIEWTYPE_INDEX_GRID = 3;
	/** インデックスタブを表示するか否か */
	private boolean mNeedIndexTab = false;

	/**
	 * コンテンツの並び順の判定状態をあらわす変数
	 */
	private int mSorted = 0;
	/**
	 * 保存済みの画面位置をあらわす変数
	 */
	private int mSavedOriginalPos = -1;
	/**
	 * 保存済みの画面位置を変数が表すものがインデックスか否か。
	 * 注意：mPosMap = nullの時は未使用
	 */
	private boolean mSavedPosIsIndex = false;
	/**
	 * Set by finishBrowse; updatePosMap builds no map until it is true.
	 */
	private boolean mFinished = false;

	/** TIDALのコンテンツか否か */
	private boolean mIsTidal = false;

	/**
	 * List-cache loader taken from LoadBitmapManager; every use checks it for null.
	 */
	LoadBitmapProcess mLoadBitmapProcess;
	/**
	 * Stored by updateQueryText and called after updateFilter has rebuilt the map.
	 */
	private OnFilterFinishListener mFilterFinishListener = null;

	/**
	 * アクティブの検索種別です。<br/>
	 */
	private Browser.SearchType mActiveSearchType;

	/**
	 * デバイスブラウザのコンテンツ表示用アダプタです。
	 * @param context
	 * コンテキストを指定します。
	 */
	public SelectSongContentAdapter(Context context) {
		// Both constructors start in list mode with one column and scrolling off.
		super(context, R.layout.list_item_select_song_content_adpter);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mIsScroll = false;
		mLoadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
		mViewLayoutID = R.layout.list_item_select_song_content_adpter;
		mGridColumn = 1;
	}

	/** コンストラクタです。
	 * @param context
	 * コンテキスト。
	 * @param objects
	 * コンテンツ情報リスト。
	 */
	public SelectSongContentAdapter(Context context, List<Content> objects) {
		super(context, R.layout.list_item_select_song_content_adpter, objects);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mIsScroll = false;
		mLoadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
		mViewLayoutID = R.layout.list_item_select_song_content_adpter;
		mGridColumn = 1;
	}

	/**
	 * アダプタのサイズを取得します。
	 */
	@Override
	public int getCount() {
		// When the map exists, the count includes heading, filler and dummy rows; for example, 3
		// items under 2 headings in list mode give 5.
		if (mPosMap == null) {
			return super.getCount();
		} else {
			return mPosMap.size();
		}
	}

	@Override
	public Content getItem(int position) {
		if (mPosMap == null) {
			return super.getItem(position);
		} else {
			// A heading stores -(p + 1), so -4 returns item 3, the item it labels; the filler and
			// dummy sentinels return null.
			int newPosition = mPosMap.get(position);

			if (newPosition <= Integer.MIN_VALUE + 1) {
				return null;
			} else if (newPosition < 0){
				return super.getItem(-(newPosition + 1));
			} else {
				return super.getItem(newPosition);
			}
		}
	}

	/**
	 * リストの描画を行います。<br/>
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The type is read before inflation because non-normal rows get their fixed setup only
		// when they are created.
		int resType = getItemViewType(position);
		View ret = null;
		ViewHolder holder;
		// Inflating passes no parent, so the layout's own root layout parameters are not applied.
		if (view == null || ((ViewHolder)view.getTag()).layout_id != mViewLayoutID) {
			view = mLayoutInflater.inflate(mViewLayoutID, null);
			ret = view;
			holder = new ViewHolder();
			holder.indexText = (TextView) view.findViewById(R.id.alpha_index);
			holder.layoutTexts = (LinearLayout) view.findViewById(R.id.texts);
			holder.titleText = (TextView) view.findViewById(R.id.text);
			holder.albumText = (TextView) view.findViewById(R.id.album_text);
			holder.durationText = (TextView) view.findViewById(R.id.duration_text);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			holder.album_art = (ImageView) view.findViewById(R.id.album_art);
			holder.progress = (ProgressBar) view.findViewById(R.id.progress);
			holder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
			holder.layout_id = mViewLayoutID;
			view.setTag(holder);
			BackgroundColorUtility.SetColor((View) holder.indexText, R.color.white_theme_background_color_3);
			for (final TextView t : new TextView[]{
					holder.indexText,holder.titleText,
					holder.albumText, holder.durationText}) {
						BackgroundColorUtility.SetColor(t, R.color.white_theme_text_color);
			}
			if (holder.dragHandle != null) {
				BackgroundColorUtility.SetResource((View) holder.dragHandle, R.drawable.glip, false);
			}

			// Grid fillers get invisible placeholder text and icon so that they keep a tile's
			// size; heading and dummy rows show only the index text.
			if (resType != ITEMVIEWTYPE_NORMAL) {
				if (isGrid() && resType == ITEMVIEWTYPE_INDEX_GRID) {
					holder.album_art.setVisibility(ImageView.INVISIBLE);
					holder.album_art.setImageDrawable(mContext.getResources().getDrawable(BackgroundColorUtility.GetIDByColor(R.drawable.ic_music_s, getContext())));
					holder.titleText.setText("A");
					holder.titleText.setVisibility(TextView.INVISIBLE);
					holder.layoutTexts.setVisibility(LinearLayout.INVISIBLE);
					holder.albumText.setText("B");
					holder.albumText.setVisibility(TextView.INVISIBLE);
					holder.durationText.setText("C");
					holder.durationText.setVisibility(TextView.INVISIBLE);
				} else {
					holder.indexText.setVisibility(TextView.VISIBLE);
					holder.album_art.setVisibility(ImageView.GONE);
					holder.layoutTexts.setVisibility(LinearLayout.GONE);
				}
				holder.checkBox.setVisibility(View.GONE);
				if (holder.dragHandle != null) {
					holder.dragHandle.setVisibility(View.GONE);
				}
			}
		} else {
			ret = view;
			holder = (ViewHolder) view.getTag();
		}

		Content item = getItem(position);
		// Fillers and dummies have no item, so they end as a blank cell with empty text.
		if (item == null) {
			holder.indexText.setText("");
			return ret;
		}

		holder.titleText.setVisibility(View.GONE);
		holder.titleText.setVisibility(View.VISIBLE);
		// getCommonNameHtml receives the search text and the colour for unmatched text, and
		// Html.fromHtml turns its result into styled text.
		if(mSearchText != null && !mSearchText.isEmpty()) {
			// 検索文字列が設定されている場合
			holder.titleText.setText(Html.fromHtml(item.getCommonNameHtml(mSearchText, holder.titleText.getResources().getColor(BackgroundColorUtility.GetIDByColor(R.color.white_theme_unmatch_text_color, holder.titleText)))));
		} else {
			// 検索文字列が設定されていない場合
			holder.titleText.setText(item.getTitle());
		}

		// Heading rows show only the item's index label; the title set above sits in layoutTexts,
		// which is gone on these rows.
		if(mNeedIndexTab && resType == ITEMVIEWTYPE_INDEX) {
			holder.indexText.setText(item.getAlphaIndex());
			return ret;
		}

		// ドラッグハンドルの表示判定
		if (holder.dragHandle != null) {
			if (mIsVisibleDragHandle) {          // ドラッグ操作可能な場合
				holder.dragHandle.setVisibility(View.VISIBLE);
			} else {
				holder.dragHandle.setVisibility(View.GONE);
			}
		}

		// アルバム・アーティスト欄の初期表示状態
		QueueManager.getInstance();
		// In list mode the hidden field takes no space (GONE); in tile mode it stays INVISIBLE so
		// that tiles keep the same height.
		if (getViewMode() == 0) {
			holder.albumText.setVisibility(TextView.GONE);
		} else {
			holder.albumText.setVisibility(TextView.INVISIBLE);
		}

		if (isVisibleAlbumArtist(item)) {
			// アルバム・アーティスト表示
			String subtext = "";
			String album = item.getAlbum();
			if (album == null || album.isEmpty()) {
				// アルバム無し
				String artist = item.getTrackArtist();
				if (artist != null && !artist.isEmpty()) {
					// アーティスト有り
					subtext = artist;
				}
			} else {
				// アルバム有り
				String artist = item.getTrackArtist();
				if (artist == null || artist.isEmpty()) {
					// アーティスト無し
					subtext = album;
				} else if (mActiveSearchType == Browser.SearchType.ALBUM_AND_ARTIST
						|| mActiveSearchType == Browser.SearchType.TRACK
						|| (mActiveSearchType == Browser.SearchType.ALBUM && !item.isFolder())) {
					// アルバム・アーティスト両方
					subtext = album + " / " + artist;
				} else {
					// アーティストのみ
					subtext = artist;
				}
			}
			holder.albumText.setText(subtext);
			holder.albumText.setVisibility(TextView.VISIBLE);
		}

		// 曲時間欄の初期表示状態
		if (getViewMode() == 0) {
			holder.durationText.setVisibility(TextView.GONE);
		} else {
			holder.durationText.setVisibility(TextView.INVISIBLE);
		}

		if (isVisibleDuration(item)) {
			// Uses the first resource's duration; with no resource it stays 0 and is shown as
			// "--:--".
			long duration = 0;
			if(item.getResList() != null && !item.getResList().isEmpty()) {
				duration = item.getResList().get(0).getDuration();
			}
			String text = getDurationString(duration);
			holder.durationText.setText(text);
			holder.durationText.setVisibility(TextView.VISIBLE);
		}

		boolean progress = false;

		holder.album_art.setTag(item);
		// When the loader has already processed this item, its image is loaded even while
		// scrolling and any spinner is hidden.
		if(mLoadBitmapProcess != null && mLoadBitmapProcess.isProcessed(item)) {
			mLoadBitmapProcess.doLoadBitmap(holder.album_art, item, IMAGE_SIZE, IMAGE_SIZE);
			if (holder.progress != null) {
				holder.album_art.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.GONE);
			}
		} else {
			Drawable albumArtBitmap = null;
			Device src = item.getSourceDevice();
			if (item.isFolder()) {
				if (isGrid()) {
					albumArtBitmap = mContext.getResources().getDrawable(BackgroundColorUtility.GetIDByColor(R.drawable.ic_folder_tile, holder.album_art));
				} else {
					albumArtBitmap = mContext.getResources().getDrawable(BackgroundColorUtility.GetIDByColor(R.drawable.ic_folder, holder.album_art));
				}
			} else if (src != null && src.isTechnics()) {
				// Content ID "4" gives track 4; a non-numeric ID leaves -1, so the +1 variants
				// below pass 0.
				int track_no = -1;
				try {
					track_no = Integer.parseInt(item.getContentId());
				}
				catch (java.lang.NumberFormatException e) {
					// コンテンツIDが数値として取得できない場合は、track_noは-1のままとする。
				}
				// 画像の指定サイズを取得
				int width = holder.album_art.getWidth();
				int height = holder.album_art.getHeight();
				if (width <= 0 || height <= 0) {
					if (this.getViewMode() == 1) {
						if (UiUtils.isTablet(mContext)) {
							width = 190;
							height = 190;
						}
						else {
							width = 300;
							height = 300;
						}
					}
					else {
						width = 100;
						height = 100;
					}
				}
				// 本機デバイス
				TechnicsDevice technicdevice = (TechnicsDevice) src;
				Selector currentselector = technicdevice.getCurrentSelector();
				if(currentselector == Selector.USB) {
					// USB
					albumArtBitmap = GradationJacketFactory.getGradationJacket(mContext, track_no + 1, R.drawable.ic_thum_cd);
				}
				else if(currentselector == Selector.CD) {
					if(technicdevice.isCdTypeCDMP3()) {
						// CDのMP3ファイル
						albumArtBitmap = GradationJacketFactory.getGradationJacket(mContext, track_no + 1, R.drawable.ic_thum_cd);
					}
					else if(technicdevice.isCdTypeCDDA()) {
						// CD-DA
						albumArtBitmap = GradationJacketFactory.getGradationJacket(mContext, track_no, width , height);
					}
				}
				else if(currentselector == Selector.VTUNER) {
					// VTuner
					albumArtBitmap = GradationJacketFactory.getGradationJacket(mContext, track_no + 1, R.drawable.ic_thum_radio);
				}
				// Technics tracks whose state is not GOT show a spinner in place of the art, and
				// their drag handle is hidden below.
				if (item.getState() != Content.State.GOT) {
					progress = true;
				}
			}
			if(albumArtBitmap != null) {
				holder.album_art.setImageDrawable(albumArtBitmap);
			} else {
				// No thumbnail data image
				int id = R.drawable.ic_music_m;

				// "All songs" entries use their own icon when no drawable was chosen above.
				if (item.isTidalAllSong()) {
					id = R.drawable.l_ic_allsongs;
				}

				holder.album_art.setImageResource(BackgroundColorUtility.GetIDByColor(id, getContext()));
			}

			// While scrolling, no image load starts and the placeholder stays until a later
			// getView runs with scrolling off.
			if(mIsScroll == false) {
				if(mLoadBitmapProcess != null) {
					mLoadBitmapProcess.doLoadBitmap(holder.album_art, item, IMAGE_SIZE, IMAGE_SIZE);
				}
			}
			if (holder.progress != null) {
				if (progress) {
					// 取得完了までアルバムアートを隠してプログレス表示、ドラッグハンドルは非表示
					holder.album_art.setVisibility(View.INVISIBLE);
					holder.progress.setVisibility(View.VISIBLE);
					if (holder.dragHandle != null) {
						holder.dragHandle.setVisibility(View.GONE);
					}
				} else {
					holder.album_art.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
				}
			}
		}
		// Folders and "all songs" entries never get a checkbox, even when checkboxes are enabled.
		if (mShowCheckbox == false
				|| item.isFolder() == true
				|| item.isTidalAllSong()) {
			holder.checkBox.setVisibility(View.GONE);
		} else {
			// 選択状態の列
			holder.checkBox.setVisibility(View.VISIBLE);

			// クリック時に選択状態を反転する
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Content item = getItem(position);
					item.setSelected(!item.getSelected());
				}
			});
			holder.checkBox.setChecked(item.getSelected());
		}

		return ret;
	}

	/**
	 * Holds a row's child views; layout_id records which layout was inflated, so getView can tell
	 * list rows from tile rows.
	 */
	private static class ViewHolder {
		int layout_id;
		TextView indexText;
		LinearLayout layoutTexts;
		TextView titleText;
		TextView albumText;
		TextView durationText;
		CheckBox checkBox;
		ImageView album_art;
		ProgressBar progress;
		ImageView dragHandle; // ドラッグハンドル
	}


	/**
	 * 演奏時間の文字列を取得します。 <br>
	 * @param duration
	 * 演奏時間
	 * @return
	 * 演奏時間
	 */
	private String getDurationString( long duration ) {
		// Converts milliseconds by integer division: 245000 gives 245 s, shown as "4:05". Anything
		// under 1000 ms shows "0:00", and 60,000,000 ms (1000 minutes) or more is capped at
		// "999:59".
		String ret = null;

		if( duration == 0 ) {
			ret = "--:--";
		} else {
			// ミリ秒から秒数に変換
			duration /= 1000;
			int sec = (int) (duration % 60);
			int min = (int) (duration / 60);

			if (min >= 1000) {
				// 16:39:59 -> set: 999:59
				ret = "999:59";
			}
			else {
				Formatter f  = new Formatter();
				ret =  f.format("%d:%02d", min, sec).toString();
				f.close();
			}
		}
		return ret;
	}

	/**
	 * Records the first display position of each upper-cased title initial: titles "apple",
	 * "Avocado", "banana" give A→0 and B→2, with positions mapped to sections [0, 0, 1]. Sections
	 * are numbered by first appearance while mSections is sorted, so the two agree only when
	 * titles are sorted.
	 */
	public void makeIndex() {

		mIndexMap = new HashMap<String, Integer>();
        int count = getCount();
        mSectionForPosition = new int[count];

        int sum = 0;
        for (int i = 0; i < count; i++) {
        	Content item = getItem(i);
        	String key = item.getTitle();

        	// An empty title makes substring throw; the exception is swallowed and that position
        	// keeps the previous section number.
        	try {
				key = key.substring(0, 1).toUpperCase(Locale.getDefault());
				if (!mIndexMap.containsKey(key)) {
					mIndexMap.put(key, i);
					sum++;
				}
			} catch (Exception e) {
			}

			// Positions before the first initial get -1.
			mSectionForPosition[i] = sum - 1;
		}

        Set<String> keys = mIndexMap.keySet();
        ArrayList<String> list = new ArrayList<String>(keys);
        Collections.sort(list);

        mSections = new String[list.size()];
        list.toArray(mSections);
	}

	@Override
	public int getPositionForSection(int section) {
        // Returns 0 before makeIndex has run; a section past the end returns the last display
        // position.
        if((null == mIndexMap) || (null == mSections)) {
            return 0;
        }
        if(section >= mSections.length) {
        	return getCount() - 1;
        }
        return (mIndexMap.get(mSections[section]));
	}

	@Override
	public int getSectionForPosition(int position) {
        if(null == mSectionForPosition) {
            return 0;
        }
		return (mSectionForPosition[position]);
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * 「チェックボックス」を表示するか否かを表す変数を設定します。<br/>
	 * true:表示、false:非表示<br/>
	 *
	 * @param showCheckbox
	 */
	public void setShowCheckbox(boolean showCheckbox) {
		mShowCheckbox = showCheckbox;
	}

	/**
	 * 「曲情報」を表示するか否かを設定します。
	 * @param isShow true：曲情報表示
	 */
	public void showSongInfo(boolean isShow) {
		mIsShow = isShow;
	}

	/**
	 * リスト表示の際にスクロール中か否かを設定します。<br/>
	 * リスト表示の際にスクロール中はアルバムアートの読み込みを中止します。<br/>
	 *
	 * @param isScroll
	 * true:スクロール中、false:スクロール中以外
	 */
	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}

	/**
	 * アクティブの検索種別を設定します。
	 * @param searchType
	 * アクティブの検索種別<br/>
	 */
	public void setSearchType(Browser.SearchType searchType) {
		mActiveSearchType = searchType;
	}

	/**
	 * 「ドラッグハンドル」を表示するか否かを表す変数を設定します。<br>
	 * true:表示、false:非表示<br>
	 *
	 * @param isVisibleDragHandle
	 * 「ドラッグハンドル」を表示するか否かを表す変数
	 */
	public void setIsVisibleDragHandle(boolean isVisibleDragHandle) {
		mIsVisibleDragHandle = isVisibleDragHandle;
	}

	/**
	 * View内での種別は4種類（通常表示、索引見出し表示、ダミー、グリッドの埋め合わせ）
	 */
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return (0 to 3).
		return 4;
	}


	/**
	 * カスタム表示のエントリに対し、どのタイプのViewを返したらよいかを返します。<br/>
	 * @param position カスタム表示のエントリのポジション<br/>
	 */
	@Override
	public int getItemViewType(int position) {
		// Without a map, every row is a normal item row.
		if (mPosMap == null) return ITEMVIEWTYPE_NORMAL;
		// Map values: 0 or more is an item position, Integer.MIN_VALUE is a row filler,
		// Integer.MIN_VALUE + 1 is a header-row dummy, and any other negative value is a header.
		int originalPos = mPosMap.get(position);
		if (originalPos >= 0) return ITEMVIEWTYPE_NORMAL;
		else if (originalPos == Integer.MIN_VALUE) return ITEMVIEWTYPE_INDEX_GRID;
		else if (originalPos == Integer.MIN_VALUE + 1) return ITEMVIEWTYPE_DUMMY;
		else return ITEMVIEWTYPE_INDEX;
	}

	/**
	 * インデックスを作成する必要があるか否かを設定します。<br/>
	 * @param needs	true:インデックスタブを生成・表示する。<br/>
	 * 				false:インデックスタブを生成せず、表示も抑制する。<br/>
	 */
	public void setNeeds(boolean needs) {
		mNeedIndexTab = needs;
	}

	/**
	 * グリッド表示の際の列数を設定します。
	 * @param columns グリッド列数
	 */
	public void setGridColumns(int columns) {
		mGridColumn = columns;
	}

	/**
	 * グリッド表示の際の列数を取得します
	 * @return 列数
	 */
	public int getGridColumns() {
		return mGridColumn;
	}


	/**
	 * 現在のcontentリスト上の位置に対し、現在の索引見出し文字をセットします。<br/>
	 * フィルタ終了・全更新時に使用します。<br/>
	 * @param c 索引見出しの文字
	 * @param position contentリスト上の位置
	 */
	private void registerIndex(char c, int position) {
		// In tile mode each header takes a full row. The current row is padded with Integer.MIN_VALUE
		// fillers, then the header goes in, then mGridColumn - 1 entries of Integer.MIN_VALUE + 1. With 3 columns and 7
		// entries, 2 fillers are added, the header lands at 9 and dummies at 10 and 11.
		// mGridColumn must be above zero or the modulo throws.
		if (isGrid()) {
			// グリッド・タイルの場合
			int size = mPosMap.size();
			// With 3 columns and 7 entries, 7 % 3 = 1, so 2 fillers complete the row before the
			// heading.
			int res = size % mGridColumn;
			if (res > 0) {
				for (int i = res; i < mGridColumn; i++) {
					mPosMap.add(Integer.MIN_VALUE);
				}
			}
		}

		// mIndexList and mIndexChars stay parallel: each heading's display position and its label
		// character.
		mIndexList.add(mPosMap.size());

		// Encoding item p as -(p + 1) keeps item 0 negative (-1), so headings never look like item
		// positions.
		mPosMap.add(-(position + 1));
		mIndexChars.add(c);

		if (isGrid()) {
			// グリッド・タイルの場合
			for (int i = 1; i < mGridColumn; i++) {
				mPosMap.add(Integer.MIN_VALUE + 1);
			}
		}
	}

	/**
	 *
	 * 現在のcontentリスト上の位置に対し、その位置をposMap上にセットします。<br/>
	 * フィルタ終了・全更新時に使用します。<br/>
	 * @param position contentリスト上の位置<br/>
	 */
	private void registerPos(int position) {
		// Each item is added after its heading, so an item's display position is never less than
		// its item position.
		mPosMap.add(position);
	}

	/**
	 * ブラウズ完了時に、各アイテムへ索引見出しを付与し、表示用の位置マップを生成します。<br/>
	 */
	public void finishBrowse() {
		// A non-empty list that already has a map is left alone; an unsorted list that is not
		// TIDAL gets no headings and no map.
		mFinished = true;
		if (super.getCount() > 0 && mPosMap != null) {				// 既にできていればなにもしない
			return;
		} else if (mSorted < 0 && !isTidal()) {											// TIDALコンテンツ以外の、ソートなしでは先頭文字インデックスはなし。
			mPosMap = null;
			return;
		}

		super.setNotifyOnChange(false);
		if (mNeedIndexTab == true) {	// 先頭インデックス表示時
			if (!isTidal()) {							// TIDALコンテンツ以外（先頭文字インデックス表示）
				// Assumes items are sorted by getAlphaName. j is the index in source of the next
				// letter that can start a section. Each letter search leaves cm as the highest
				// letter not above the name, and j one past it.
				int i = 0, j = 0;
				String source = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				Content content;
				char alpha_number;
				int count = super.getCount();

				char c0 = source.charAt(0);
				char c25 = source.charAt(25);	// "Z"
				char cm, cr = c0;

				// 先頭の処理
				for (; i < count; i++) {
					content = super.getItem(i);
					content.setAlphaIndex(null);
					alpha_number = content.getAlphaName();
					// Tracing 'C': cm steps through A, B, C and stops at D, so the label is "C"
					// and j becomes 3.
					if (alpha_number >= c0 && alpha_number <= c25) {	// アルファベットの範囲内
						cr = c0;
						cm = c25;
						j = 0;
						while (j < 26) {
							if (alpha_number >= cr) {
								cr = source.charAt(Math.min(j + 1, 25));
								cm = source.charAt(j);
								j++;
							} else {
								break;
							}
						}
						content.setAlphaIndex(String.valueOf(cm));
						i++;
						break;
					}
					// Only the first item can get "#" for a name below 'A'; if it is above 'Z',
					// the loop breaks with i still 0, and the next loop gives it "#".
					if (i == 0) {
						if (alpha_number >= c0) {
							break;
						}
						content.setAlphaIndex("#");
					}
				}

				// 通常処理（先頭文字インデックスの付与）
				for (; i < count; i++) {
					content = super.getItem(i);
					content.setAlphaIndex(null);
					alpha_number = content.getAlphaName();
					// The first name above 'Z' gets "#"; all later items are cleared by the last
					// loop.
					if (alpha_number > c25) {
						content.setAlphaIndex("#");
						i++;
						break;
					}
					// Names such as "1", "A", "A", "C", "z" get "#", "A", none, "C", "#". Once 'Z'
					// is used, j is 26 and no more letters are given.
					if (j <= 25 && alpha_number >= source.charAt(j)) {	// 次の見出し文字以降
						cr = source.charAt(j);
						cm = source.charAt(j);
						while (j < 26) {
							if (alpha_number >= cr) {
								cr = source.charAt(Math.min(j + 1, 25));
								cm = source.charAt(j);
								j++;
							} else {
								break;
							}
						}
						content.setAlphaIndex(String.valueOf(cm));
					} else {
						continue;
					}
				}

				// 後処理（以降の先頭文字の削除）
				for (; i < count; i++) {
					content = super.getItem(i);
					content.setAlphaIndex(null);
				}
			} else {									// 　TIDALコンテンツ（コンテンツカテゴリ表示）
				// For TIDAL, headings mark each change of content type, so items must arrive
				// grouped by type.
				int i = 0;
				int count = super.getCount();
				TidalContentType beforeCategory = null;
				for (; i < count; i++) {
					Content content = super.getItem(i);
					content.setAlphaIndex(null);
					if (content.getTidalContentType() != beforeCategory) {
						TidalContentType category = content.getTidalContentType();
						content.setAlphaIndex(category.getIndexName(getContext().getResources()));
						beforeCategory = category;
					}
				}
			}
		}

		// Alpha labels are set before the map is built, because updatePosMap reads them.
		updatePosMap();
		notifyDataSetChanged();
	}

	@Override
	protected void updateFilter() {
		// フィルター（検索文字列）で絞り込み時に、本メソッドが呼び出されます。
		mPosMap = null;
		// Clearing the map stops finishBrowse from returning early, so the filtered list gets new
		// headings. The saved position is then reset to the top, or to -1 when empty.
		mIndexList = null;
		mIndexChars = null;
		finishBrowse();
		saveFirstViewPos(getCount() > 0 ? 0 : -1, true);  // 先頭へ戻す

		if (mFilterFinishListener != null){
			mFilterFinishListener.onFilterFinished();
		}
	}

	protected void updatePosMap() {
		int count = super.getCount();			// オリジナルリストのサイズ
		// In list mode, labels A on item 0 and B on item 2 give [-1, 0, 1, -3, 2]. With 3 columns
		// the same items give [-1, D, D, 0, 1, F, -3, D, D, 2], where F is MIN_VALUE and D is
		// MIN_VALUE + 1.
		if (mNeedIndexTab == true && count > 0 && mFinished == true && ((mSorted >= 0) || isTidal())) {			// ソート済（またはTIDALコンテンツ一覧）なら
			mPosMap = new ArrayList<Integer>();
			mIndexList = new ArrayList<Integer>();
			mIndexChars = new ArrayList<Character>();
			for (int i = 0; i < count; i++) {
				Content ct = super.getItem(i);
				String tmp = ct.getAlphaIndex();
				if(tmp != null) {
					registerIndex(tmp.charAt(0), i);
				}
				registerPos(i);
			}
			return;
		} else {
			mPosMap = null;
			mIndexList = null;
			mIndexChars = null;
			return;
		}
	}

	/**
	 * フィルタ（検索文字列）で絞り込むために、現在の検索ボックスの文字列が変化した時に、
	 * 本メソッドが呼び出されます。<br/>
	 * 検索ボックスの文字列で絞り込みを行います。<br/>
	 *
	 * @param searchText
	 * 検索文字列
	 * @param callbackForListen
	 * フィルタ（検索文字列）での絞り込みが完了した際に呼び出されるコールバック
	 */
	public void updateQueryText(String searchText, OnFilterFinishListener callbackForListen) {
		// フィルタークラスを取得
		Filter filter = this.getFilter();
		// Without a filter, the listener is dropped and the search text stays unchanged. Otherwise
		// Android's Filter runs the filter and delivers its results later, not during this call.
		if (filter == null) {
			mFilterFinishListener = null;
			return;
		} else {
			mFilterFinishListener = callbackForListen;
			mSearchText = searchText;
			filter.filter(searchText);
		}
	}

	/**
	 * 表示モードをセットします。<br/>
	 *
	 * @param mode 表示モード<br/>
	 * 0:リスト<br/>
	 * 1:タイル<br/>
	 */
	public void setViewMode(int mode) {
		// Unknown modes are ignored. The map is rebuilt only when the layout changes, since grid
		// padding depends on the mode, but nothing is notified here.
		int before = mViewLayoutID;
		switch (mode) {
		case 0:
			mViewLayoutID = R.layout.list_item_select_song_content_adpter;
			break;
		case 1:
			mViewLayoutID = R.layout.list_item_select_song_content_tiled_adpter;
			break;
		default:
			break;
		}
		if (before != mViewLayoutID) {
			updatePosMap();
		}
	}

	/**
	 * 表示モードを取得します。<br/>
	 *
	 * @return 表示モード<br/>
	 * 0:リスト<br/>
	 * 1:タイル<br/>
	 */
	public int getViewMode() {
		if (mViewLayoutID == R.layout.list_item_select_song_content_tiled_adpter) {
			return 1;
		}
		return 0;
	}

	/**
	 * 現在がグリッド（タイル表示）か否かを判定します。<br/>
	 * @return グリッド（タイル）ならtrue<br/>
	 * 　　　　グリッド（タイル）以外ならfalse<br/>
	 **/
	private boolean isGrid() {
		 if (mViewLayoutID == R.layout.list_item_select_song_content_tiled_adpter) {
			 return true;
		 } else {
			 return false;
		 }
	}



	/**
	 * NeedIndexTabがtrueの時に限る
	 */
	private ArrayList<Character> mIndexChars;
	/**
	 * Null whenever mPosMap is null; getIndexChars and getIndexList return these lists as they
	 * are, not copies.
	 */
	private ArrayList<Integer> mIndexList;

	public List<Character> getIndexChars() {
		return mIndexChars;
	}

	public List<Integer> getIndexList() {
		return mIndexList;
	}


	/**
	 * 画面保存要求があった場合の画面保存・現在の先頭アイテムのcontentリスト内の位置を保持
	 * @param pos 仮の先頭と思われる位置（通常リスト内のポジションが渡される）<br/>
	 * @param fromOutside 外部からの呼び出しか否か<br/>
	 * 					true:外部<br/>
	 * 					false:内部<br/>
	 */
	public void saveFirstViewPos(int pos, boolean fromOutside) {
		// Internal calls are ignored unless scrolling. Without a map, pos is already an item
		// position.
		if (fromOutside == false && mIsScroll == false) {
			return;
		}
		if (mPosMap == null) {
			mSavedOriginalPos = pos;
			mSavedPosIsIndex = false;
			return;
		}

	    // Moves back off fillers and dummies to a heading or item; from a heading it then moves
	    // forward to its first item and flags it. In the grid map above, position 7 goes back to
	    // heading 6 and forward to 9, saving item 2 with the flag set.
	    int type = getItemViewType(pos);
	    if (type == ITEMVIEWTYPE_DUMMY) {
	    	while (type == ITEMVIEWTYPE_DUMMY) {
	    		pos--;
	    		type = getItemViewType(pos);
	    	}
	    } else if (type == ITEMVIEWTYPE_INDEX_GRID) {
	    	while (type == ITEMVIEWTYPE_INDEX_GRID) {
	    		pos--;
	    		type = getItemViewType(pos);
	    	}
	    }

	    if (type == ITEMVIEWTYPE_NORMAL) {
	    	mSavedOriginalPos = mPosMap.get(pos);
	    	mSavedPosIsIndex = false;
	    } else {
	    	while (type != ITEMVIEWTYPE_NORMAL) {
	    		pos++;
	    		type = getItemViewType(pos);
	    	}
	    	mSavedOriginalPos = mPosMap.get(pos);
	    	mSavedPosIsIndex = true;
	    }
	}

	/**
	 * 画面回転などで画面復帰が必要な場合の画面位置を復帰させます<br/>
	 * @return 復帰させられた位置（0-origin） 復帰できない場合は-1<br/>
	 */
	public int restoreFirstViewPos() {
		// Returns -1 for an empty map and 0 when nothing is saved. Otherwise it scans forward from
		// the saved value, since a display position is never less than its item position.
		if (mPosMap != null && mPosMap.size() == 0) return -1;			// リストが0の場合
		int pos = mSavedOriginalPos;

		if (pos < 0) return 0;

		if (mPosMap == null) return pos;

		while (mSavedOriginalPos != mPosMap.get(pos)) {
			pos++;
		}

		// For a heading, it steps back to the nearest negative entry. In list mode [-1, 0, 1, -3,
		// 2], saved item 2 is found at 4 and gives heading 3. In tile mode it stops on a cell of
		// the heading's row.
		if (mSavedPosIsIndex == false) {
			return pos;
		}

		// 直前の索引見出しまで戻る
		while(pos >= 0 && mPosMap.get(pos) >= 0) {
			pos--;
		}
		return pos;
	}

	/**
	 * Dialog confirmation needs no action in this adapter.
	 */
	@Override
	public void clickOKButtonSimpleDialog() {
	}

	@Override
	public void onDismissSimpleDialog() {
		// Do nothing
	}

	/**
	 * コンテンツ情報を更新します。<br/>
	 * 引数の楽曲情報から、Content情報を更新します。<br/>
	 *
	 * @param content
	 * 		コンテント<br/>
	 * @param track_info
	 * 		楽曲情報<br/>
	 */
	private void updateContentObject(Content content, G30Response_TrackInfo track_info) {
		// Track fields are copied even when the content has no resource; bitrate, sample and
		// duration values go only into the first resource.
		if (content == null || track_info == null) {
			return;
		}

		content.setArtist(track_info.getAlbumArtist());
		content.setAlbum(track_info.getAlbumTitle());
		content.setTitle(track_info.getTitle());
		content.setGenre(track_info.getGenre());
		content.setTrackArtist(track_info.getArtist());
		content.setOriginalTrackNumber(track_info.getID().toString());
		content.setYear(track_info.getYear());
		content.setFileFormat(track_info.getFileFormat());
		List<ContentRes> res_list = content.getResList();
		if (res_list == null || res_list.isEmpty()) {
			return;
		} else {
			ContentRes res = res_list.get(0);
			res.setBitrate(track_info.getBitrate().toString());
			res.setBitsPerSample(track_info.getSampleBit().toString());
			res.setSampleFrequency(track_info.getSampleRate().toString());
			res.setDuration(track_info.getDuration().intValue());
			res_list.set(0, res);
		}
	}

	/**
	 * TIDALコンテンツか否かを取得します。
	 * @return true	TIDALコンテンツ
	 * @return false TIDALコンテンツ以外
	 */
	private boolean isTidal() {
		return mIsTidal;
	}

	/**
	 * TIDALコンテンツか否かを設定します。
	 * @param isTidal true　TIDALコンテンツ、false　TIDALコンテンツ以外
	 */
	public void setIsTidal(boolean isTidal) {
		// Read by finishBrowse and updatePosMap, so it takes effect at the next rebuild.
		mIsTidal = isTidal;
	}

	/**
	 * コンテンツおよびキューの種別に応じたアルバム・アーティストの表示条件の判別<br>
	 * "mIsShow"がtrueの場合は無条件で表示する。<br/>
	 * フォルダーの場合は、TIDALのアルバムカテゴリであれば表示する。<br>
	 * コンテンツの場合は、Technicsのキューでなければ表示する。<br>
	 * Technicsのキューであれば、TIDALのキューで、かつ「すべての曲を聴く」でない場合に表示する。<br>
	 * @param item アイテム<br/>
	 * @return true アルバム・アーティストを表示する。<br/>
	 *         false アルバム・アーティストを表示しない。<br/>
	 */
	private boolean isVisibleAlbumArtist(Content item) {
		// mIsShow shows the line for every item, folders included. For tracks without it, the
		// result depends on the global queue state, so the same track can render differently after
		// the active queue changes.
		if (mIsShow) {
			return true;
		} else {
			if (item.isFolder()) {
				// フォルダーの場合
				TidalContentType category = item.getTidalContentType();
				if (category != null && category == TidalContentType.ALBUMS) {
					return true;
				}
			} else {
				// コンテンツの場合
				QueueManager queue = QueueManager.getInstance();
				if (queue.isTechnicsQueue()) { // Technicsのキューであること
					if (queue.isTidalQueue()) {   // Tidalのキューであること
						if (!item.isTidalAllSong()) { // 「すべての曲を聴く」でないこと
							return true;
						}
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * コンテンツおよびキューの種別に応じた曲時間の表示条件の判別<br>
	 * フォルダーの場合は表示しない。<br/>
	 * コンテンツの場合は、Technicsのキューでなければ表示する。<br>
	 * Technicsのキューであれば、TIDALのキューで、かつ「すべての曲を聴く」でない場合に表示する。<br>
	 * @param item アイテム<br/>
	 * @return true 曲時間を表示する。<br/>
	 *         false 曲時間を表示しない。<br/>
	 */
	private boolean isVisibleDuration(Content item) {
		// Same track rules as isVisibleAlbumArtist, but with no mIsShow override and never for
		// folders.
		if (item.isFolder()) {
			// フォルダーの場合
			return false;
		} else {
			// コンテンツの場合
			QueueManager queue = QueueManager.getInstance();
			if (queue.isTechnicsQueue()) { // Technicsのキューであること
				if (queue.isTidalQueue()) {   // Tidalのキューであること
					if (!item.isTidalAllSong()) { // 「すべての曲を聴く」でないこと
						return true;
					}
				}
			} else {
				return true;
			}
		}
		return false;
	}

}
