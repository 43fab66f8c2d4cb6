/*
 * Backs a song search list that can switch between a list and a tiled grid, mapping adapter
 * positions through an optional position map so that letter headers and grid padding cells sit
 * between the real items. Items arrive through add and addAll, which track whether titles come in
 * alphabetical order. finishBrowse must then run: it assigns a header letter to the first item of
 * each letter and builds the map, which is only built when the index tab is needed, browsing has
 * finished and the order holds. getView, getCount and getItem all read that map, and the saved
 * scroll position is stored as an underlying item index so it survives map rebuilds after
 * filtering or a layout switch. Label rows are handled apart from the map: in grid mode they are
 * padded with extra blank LabelContent items inserted into the data itself.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.content.LabelContent;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.loadbitmap.GradationJacketFactory;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SelectSongContentSearchAdapter extends SelectSongContentAdapterBase implements
        SectionIndexer, SimpleDialog.Callbacks {
    /**
     * Caches a row's child views; layout_id records which layout the row was inflated from, so a
     * recycled view from the other view mode is detected and inflated again.
     */
    private static class ViewHolder {
        ImageView album_art;
        TextView labelText;
        TextView indexText;
        LinearLayout layoutTexts;
        TextView titleText;
        TextView albumText;
        TextView durationText;
        CheckBox checkBox;
        int layout_id;
        ImageView dragHandle;
    }
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private boolean mShowCheckbox;
    /**
     * When true, the album/artist line is also filled in for folders, not only for tracks.
     */
    private boolean mIsShow;
    /**
     * While true, getView starts no new artwork load for content that is not yet processed, and
     * saveFirstViewPos without force records the position.
     */
    private boolean mIsScroll;
    private boolean mIsVisibleDragHandle = true;
    private boolean mNeedIndexTab = false;
    private String mSearchText;
    private Browser.SearchType mActiveSearchType;
    private ArrayList<Integer> mPosMap = null;
    private int mGridColumn = 1;
    /**
     * Order state kept by checkSorted: 0 means no A–Z item seen yet, 1 means A–Z items in order so
     * far, 2 means non-letter items followed the A–Z run, and -1 means the order is broken, which
     * disables the header map.
     */
    private int mSorted = 0;
    /**
     * Underlying item index of the first visible row, not an adapter position, so it stays valid
     * when headers and padding are rebuilt; -1 means nothing saved.
     */
    private int mSavedOriginalPos = -1;
    /**
     * True when the saved row was a header or label, so the restore lands on the header before the
     * item rather than on the item.
     */
    private boolean mSavedPosIsIndex = false;
    private boolean mFinished = false;
    /**
     * Blank labels inserted by updateLabel for grid alignment; they are removed from the data
     * before each rebuild.
     */
    private ArrayList<LabelContent> mPaddingLabelViewArray = new ArrayList<LabelContent>();
    private  int mViewLayoutID;

    private OnFilterFinishListener mFilterFinishListener = null;

    /**
     * Width and height in pixels requested from the bitmap loader for every artwork load.
     */
    private static final int IMAGE_SIZE = 120;
    LoadBitmapProcess mLoadBitmapProcess;

    /**
     * Starts in list layout, with artwork loads going through the list-cache bitmap process.
     */
    public SelectSongContentSearchAdapter(Context _context) {
        super(_context, R.layout.list_item_select_song_content_adpter);
        mContext = _context;
        mLayoutInflater = LayoutInflater.from(_context);
        mIsScroll = false;
        mLoadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
        mViewLayoutID = R.layout.list_item_select_song_content_adpter;

    }

    public SelectSongContentSearchAdapter(Context _context, List<Content> contents) {
        super(_context, R.layout.list_item_select_song_content_adpter, contents);
        mContext = _context;
        mLayoutInflater = LayoutInflater.from(_context);
        mIsScroll = false;
        mLoadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
        mViewLayoutID = R.layout.list_item_select_song_content_adpter;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the five types, 0 to 4, returned by getItemViewType.
        return 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        View view;
        final ViewHolder holder;
        // A recycled view is reused only if it was inflated from the current layout; after a
        // view-mode switch, old rows are inflated again.
        if((convertView == null) || ((ViewHolder) convertView.getTag()).layout_id != mViewLayoutID) {
            view = mLayoutInflater.inflate(mViewLayoutID, null);
            holder = new ViewHolder();
            holder.indexText = (TextView) view.findViewById(R.id.alpha_index);
            holder.labelText = (TextView) view.findViewById(R.id.label);
            holder.layoutTexts = (LinearLayout) view.findViewById(R.id.texts);
            holder.titleText = (TextView) view
                    .findViewById(R.id.text);
            holder.albumText = (TextView) view
                    .findViewById(R.id.album_text);
            holder.durationText = (TextView) view
                    .findViewById(R.id.duration_text);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.album_art = (ImageView) view
                    .findViewById(R.id.album_art);
            holder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
            holder.layout_id = mViewLayoutID;
            view.setTag(holder);
            // Theme colours are applied once, at inflation, so recycled rows keep them without
            // redoing the work on every bind.
            BackgroundColorUtility.SetColor((View) holder.indexText, R.color.white_theme_background_color_3);
            BackgroundColorUtility.SetColor(holder.indexText, R.color.white_theme_text_color);
            BackgroundColorUtility.SetColor(holder.titleText, R.color.white_theme_text_color);
            BackgroundColorUtility.SetColor(holder.albumText, R.color.white_theme_text_color);
            BackgroundColorUtility.SetColor(holder.durationText, R.color.white_theme_text_color);
            if (holder.dragHandle != null) {
                BackgroundColorUtility.SetResource((View) holder.dragHandle, R.drawable.glip, false);
            }
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // 0: normal item, 1: alpha index, 2: index padding, 3: invisible padding, 4: label
        if(type != 0) {
            final Content content = getItem(position);
            // Headers, padding after a header and visible labels hide the artwork and text block.
            // Only grid invisible padding and hidden labels take the else branch.
            if((!isGrid() || type != 3) && (!isLabelView(position) || ((LabelContent)content).isVisible())) {
                holder.indexText.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
                holder.album_art.setVisibility(View.GONE);
                holder.layoutTexts.setVisibility(View.GONE);
                if (isLabelView(position) && ((LabelContent)content).isVisible()) {
                    holder.labelText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.indexText.setVisibility(View.GONE);
                // INVISIBLE keeps the layout space, and the dummy icon and texts give the cell
                // content to measure, so a filler cell takes the same size as a real item in its
                // grid row.
                holder.album_art.setVisibility(View.INVISIBLE);
                holder.album_art.setImageDrawable(mContext.getResources().getDrawable(BackgroundColorUtility.GetIDByColor(R.drawable.ic_music_s, getContext())));
                holder.titleText.setText("A");
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.layoutTexts.setVisibility(View.INVISIBLE);
                holder.albumText.setText("B");
                holder.albumText.setVisibility(View.INVISIBLE);
                holder.durationText.setText("C");
                holder.durationText.setVisibility(View.INVISIBLE);
                if (isLabelView(position) && !((LabelContent)content).isVisible()) {
                    holder.labelText.setVisibility(View.INVISIBLE);
                }
            }
            holder.checkBox.setVisibility(View.GONE);
            if (holder.dragHandle != null) {
                holder.dragHandle.setVisibility(View.GONE);
            }
        }

        final Content content = getItem(position);
        // Only padding entries in the position map have no content, so nothing more is drawn for
        // them.
        if (content == null) {
            holder.indexText.setText("");
            return view;
        }

        // Label rows show only their title on the themed background; padding labels have an empty
        // title.
        if (content instanceof LabelContent) {
            holder.labelText.setText(content.getTitle());
            BackgroundColorUtility.SetColor((View) holder.labelText, R.color.white_theme_background_color_3);
            return view;
        }

        if(mSearchText == null || mSearchText.isEmpty()) {
            holder.titleText.setText(content.getTitle());
        } else {
            // With a search term, the title is rendered from the HTML that getCommonNameHtml
            // builds from the term and the unmatched-text colour.
            holder.titleText
                    .setText(Html
                            .fromHtml(content
                                    .getCommonNameHtml(
                                            mSearchText,
                                            holder.titleText
                                                    .getResources()
                                                    .getColor(
                                                            BackgroundColorUtility.GetIDByColor(R.color.white_theme_unmatch_text_color, holder.titleText)))));
        }

        // A header row shows only its letter and returns before the album text, artwork and
        // checkbox are touched.
        if(mNeedIndexTab && type == 1) {
            holder.indexText.setText(content.getAlphaIndex());
            return view;
        } else if(holder.dragHandle != null) {
            // The drag handle is shown only on tablets, and only while it is enabled.
            if (!mIsVisibleDragHandle || !UiUtils.isTablet(mContext)) {
                holder.dragHandle.setVisibility(View.GONE);
            } else {
                holder.dragHandle.setVisibility(View.VISIBLE);
            }
        }

        // view mode 0 is the list layout
        holder.durationText
            .setVisibility(getViewMode() == 0 ? View.GONE : View.INVISIBLE);
        // Album line rules: with album "X" and artist "Y", ALBUM_AND_ARTIST or TRACK searches, or
        // an ALBUM search on a non-folder, show "X / Y"; other searches show only "Y". Album alone
        // gives "X", artist alone gives "Y", and neither gives an empty string.
        if (mIsShow || !content.isFolder()) {
            String albumText = null;
            if (content.getAlbum() != null && !content.getAlbum().isEmpty()) {
                albumText = content.getAlbum();
                if (content.getArtist() != null && !content.getArtist().isEmpty()) {
                    if (mActiveSearchType == Browser.SearchType.ALBUM_AND_ARTIST ||
                        mActiveSearchType == Browser.SearchType.TRACK ||
                        (mActiveSearchType == Browser.SearchType.ALBUM && !content.isFolder())) {
                        albumText += " / " + content.getArtist();
                    } else {
                        albumText = content.getArtist();
                    }
                }
            } else if (content.getArtist() != null && !content.getArtist().isEmpty()) {
                albumText = content.getArtist();
            }
            if (albumText == null) {
                albumText = "";
            }
            holder.albumText.setText(albumText);
            holder.albumText.setVisibility(View.VISIBLE);

            // Duration comes from the first resource, in milliseconds, and is 0 (shown as "--:--")
            // when there are no resources. It is made visible only outside the Technics queue;
            // otherwise it keeps the GONE or INVISIBLE state set above.
            if (!content.isFolder()) {
                long duration = 0;
                if (content.getResList() != null && !content.getResList().isEmpty()) {
                    duration = content.getResList().get(0).getDuration();
                }
                holder.durationText.setText(getDurationString(duration));
                if(!QueueManager.getInstance().isTechnicsQueue()) {
                    holder.durationText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.albumText
                    .setVisibility(getViewMode() == 0 ? View.GONE
                            : View.INVISIBLE);
        }

        // The art view is tagged with the content it is being bound to before any load is started
        // for it.
        holder.album_art.setTag(content);
        // Content the bitmap process has already handled is loaded straight away; anything else
        // first gets a placeholder, then a load unless the list is scrolling.
        if (mLoadBitmapProcess != null && mLoadBitmapProcess.isProcessed(content)) {
            mLoadBitmapProcess.doLoadBitmap(holder.album_art, content, IMAGE_SIZE, IMAGE_SIZE);
        } else {
            final Device sourceDevice = content.getSourceDevice();
            Drawable drawable = null;
            if (content.isFolder()) {
                if (isGrid()) {
                    drawable = mContext.getResources().getDrawable(BackgroundColorUtility.GetIDByColor(R.drawable.ic_folder_tile, holder.album_art));
                } else {
                    drawable = mContext.getResources().getDrawable(BackgroundColorUtility.GetIDByColor(R.drawable.ic_folder, holder.album_art));
                }
            } else if (null != sourceDevice && sourceDevice.isTechnics()) {
                // The track number is parsed from the content id, staying -1 when the id is not
                // numeric.
                int trackNumber = -1;
                try {
                    trackNumber = Integer.parseInt(content.getContentId());
                } catch (NumberFormatException e) {
                }
                int imageWidth = IMAGE_SIZE;
                int imageHeight = IMAGE_SIZE;
                // The view's laid-out size is used when it is known; before layout, fixed sizes
                // stand in: 190 on tablets and 300 on phones in tiled mode, 100 in list mode.
                // These sizes are only passed on for the CDDA jacket.
                if (0 < holder.album_art.getWidth() && 0 < holder.album_art.getHeight()) {
                    imageWidth = holder.album_art.getWidth();
                    imageHeight = holder.album_art.getHeight();
                } else {
                    // view mode 1 is the tiled layout
                    if (getViewMode() == 1) {
                        if (UiUtils.isTablet(mContext)) {
                            imageWidth = 190;
                            imageHeight = 190;
                        } else {
                            imageWidth = 300;
                            imageHeight = 300;
                        }
                    } else {
                        imageWidth = 100;
                        imageHeight = 100;
                    }
                }

                // The cast relies on every device reporting isTechnics being a TechnicsDevice.
                TechnicsDevice device = (TechnicsDevice) sourceDevice;
                Selector selector = device.getCurrentSelector();
                if(Selector.USB == selector) {
                    // USB and CD-MP3 jackets use the track number plus one, e.g. content id "4"
                    // gives 5, while the CDDA jacket gets the unchanged number and the target
                    // size.
                    drawable = GradationJacketFactory.getGradationJacket(mContext, trackNumber + 1, R.drawable.ic_thum_cd);
                } else if(Selector.CD == selector) {
                    if(device.isCdTypeCDMP3()) {
                        drawable = GradationJacketFactory.getGradationJacket(mContext, trackNumber + 1, R.drawable.ic_thum_cd);
                    } else if(device.isCdTypeCDDA()) {
                        drawable = GradationJacketFactory.getGradationJacket(mContext, trackNumber, imageWidth, imageHeight);
                    }
                }
            }

            // Folders, Technics content and everything else that ends without a drawable fall back
            // to the music icon, e.g. another selector or a CD of neither type.
            if (null == drawable) {
                holder.album_art.setImageResource(BackgroundColorUtility.GetIDByColor(R.drawable.ic_music_m, getContext()));
            } else {
                holder.album_art.setImageDrawable(drawable);
            }

            if (!mIsScroll && mLoadBitmapProcess != null) {
                mLoadBitmapProcess.doLoadBitmap(holder.album_art, content, IMAGE_SIZE, IMAGE_SIZE);
            }
        }

        if (mShowCheckbox && !content.isFolder()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and flips the selection of the item at the
            // position this row was bound to; the box state is then taken from the content.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Content select_content = getItem(position);
                    boolean check = select_content.getSelected();
                    select_content.setSelected(!check);
                }
            });
            holder.checkBox.setChecked(content.getSelected());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // mPosMap encoding: a value of 0 or more is a real item index; -(i+1) is the letter header
        // for item i; Integer.MIN_VALUE is invisible padding that fills a grid row before a header;
        // Integer.MIN_VALUE + 1 is padding after a header so the header fills its row.
        if(mPosMap != null) {
            // Example: map entry -3 is the header for item 2 (type 1), entry 5 is item 5 (type 0).
            int pos = mPosMap.get(position);
            if(pos >= 0) {
                return 0;
            } else if(pos == Integer.MIN_VALUE) {
                return 3;
            } else if(pos == Integer.MIN_VALUE + 1) {
                return 2;
            } else {
                return 1;
            }
        } else {
            // Without a map, label rows are the only non-normal type.
            if(isLabelView(position)) {
                return 4;
            }
            return 0;
        }
    }

    @Override
    public int getCount() {
        if(mPosMap != null) {
            // With a map, the count includes headers and padding, so it is larger than the item
            // count whenever any header exists.
            return mPosMap.size();
        }
        return super.getCount();
    }

    @Override
    public Content getItem(int position) {
        if(mPosMap != null) {
            final int pos = mPosMap.get(position);
            // padding entries have no content
            if(pos <= Integer.MIN_VALUE + 1) {
                return null;
            }
            else if(pos < 0) {
                // A header returns the item it introduces, e.g. -3 gives item 2, so the header row
                // can read that item's alpha index.
                return super.getItem(-(pos + 1));
            } else {
                return super.getItem(pos);
            }
        }
        return super.getItem(position);
    }

    /*
     * Drawing Item Methods
     */

    private String getDurationString(long duration) {
        // Example: 185000 ms gives 3 minutes and 5 seconds, formatted "3:05"; 0 gives "--:--",
        // values of 1000 minutes or more are capped at "999:59", and under one second gives
        // "0:00".
        if (duration == 0)
            return "--:--";
        int seconds = (int) ((duration / 1000) % 60);
        int minute = (int) (duration / (1000 * 60));
        if (minute >= 1000)
            return "999:59";
        Formatter f = new Formatter();
        String s = f.format("%d:%02d", minute, seconds).toString();
        f.close();
        return s;
    }

    /**
     * Builds the SectionIndexer data over the current adapter positions. The key is the title's
     * first character, upper-cased in the default locale; mIndexMap keeps the first position of
     * each key, and curr_sec counts the distinct keys met so far. Entries with no content or an
     * empty title take the previous section, or 0 if none. The section names are sorted with
     * Collections.sort. Titles must be non-null.
     */
    public void makeIndex() {
        mIndexMap = new HashMap<String, Integer>();
        int count = getCount();
        mSectionForPosition = new int[count];
        int curr_sec = 0;
        for (int i = 0; i < count; i++) {
            Content content = getItem(i);
            if (content == null || content.getTitle().isEmpty()) {
                mSectionForPosition[i] = Math.max(curr_sec - 1, 0);
                continue;
            }
            String key = content.getTitle().substring(0, 1);
            key = key.toUpperCase(Locale.getDefault());
            if (!mIndexMap.containsKey(key)) {
                mIndexMap.put(key, i);
                curr_sec++;
            }
            mSectionForPosition[i] = curr_sec - 1;
        }

        Set<String> section_set = mIndexMap.keySet();
        ArrayList<String> section_list = new ArrayList<String>(section_set);
        Collections.sort(section_list);

        mSections = new String[section_list.size()];
        section_list.toArray(mSections);
    }

    /**
     * Orders folders before non-folders, then by title ignoring case.
     */
    public class ContentComparator implements Comparator<Content> {
        @Override
        public int compare(Content content1, Content content2) {
            if (content1.isFolder() == content2.isFolder()) {
                return content1.getTitle().compareToIgnoreCase(content2.getTitle());
            } else {
                return (content1.isFolder() ? -1 : 1);
            }
        }
    }

    HashMap<String, Integer> mIndexMap;
    String[] mSections;
    int[] mSectionForPosition;

    /**
     * Before makeIndex has run this returns 0; a section past the end maps to the last position;
     * otherwise it returns the first position whose title starts with that section's key.
     */
    public int getPositionForSection(int section) {
        if (mIndexMap == null || mSections == null) {
            return 0;
        } else if (section >= mSections.length) {
            return getCount() - 1;
        } else {
            return mIndexMap.get(mSections[section]);
        }
    }

    public int getSectionForPosition(int position) {
        if (mSectionForPosition == null) {
            return 0;
        }
        // The position must be within the count at the last makeIndex call, since the array is
        // sized then.
        return mSectionForPosition[position];
    }

    public Object[] getSections() {
        return mSections;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        mShowCheckbox = showCheckbox;
    }

    public void showSongInfo(boolean show) {
        mIsShow = show;
    }

    public void setIsScroll(boolean is_scroll) {
        mIsScroll = is_scroll;
    }
    public void setSearchType(Browser.SearchType type) {
        mActiveSearchType = type;
    }

    public void setIsVisibleDragHandle(boolean visibleDragHandle) {
        mIsVisibleDragHandle = visibleDragHandle;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only real items can be clicked; headers, padding and labels are disabled.
        if(getItemViewType(position) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Updates mSorted for one appended item, given the item before it. A non-letter item after the
     * A–Z run moves 1 to 2; any later letter then makes it -1. Two letter items out of order also
     * make it -1, e.g. sort names "Beta" then "Alpha" compare greater than 0. Once -1, nothing can
     * raise it again, except a new first item with prev null.
     */
    private void checkSorted(Content item, Content prev) {
        if(prev == null) {
            if(item.getAlphaName() >= 'A' && item.getAlphaName() <= 'Z') {
                mSorted = 1;
            } else {
                mSorted = 0;
            }
            return;
        } else if(mSorted >= 0) {
            if(item.getAlphaName() >= 'A' && item.getAlphaName() <= 'Z') {
                if(mSorted == 2) {
                    mSorted = -1;
                } else if(mSorted == 1) {
                    if(prev.getSortName().compareToIgnoreCase(item.getSortName()) > 0) {
                        mSorted = -1;
                    }
                } else {
                    mSorted = 1;
                }
            } else {
                if(mSorted == 1) {
                    mSorted = 2;
                }
            }
        }
    }

    @Override
    public void add(Content object) {
        if(object == null) {
            return;
        }
        // Order is checked against the current last item before the new one is appended; an empty
        // adapter restarts the check.
        checkSorted(object, isEmpty() ? null : getItem(getCount()-1));

        super.add(object);
    }

    public void addAll(List<Content> contents) {
        if((contents == null) || contents.isEmpty()) return;

        // Once the data is known to be unsorted, the per-item checks are skipped.
        if(!isEmpty() && mSorted < 0) {
            super.addAll(contents);
            return;
        }

        Content prev = isEmpty() ? null : getItem(getCount()-1);
        for(Content content : contents) {
            checkSorted(content, prev);
            // The check stops at the first break, since -1 cannot change back within this batch.
            if(mSorted < 0) {
                break;
            }
            prev = content;
        }
        super.addAll(contents);
    }

    public void addLabel(String text) {
        // A visible label; the grid padding is rebuilt right after, since its row alignment
        // depends on the new position.
        LabelContent label = new LabelContent(true);
        label.setTitle(text);
        add(label);

        updateLabel();
    }

    /**
     * In grid mode, pads each label so it fills a whole row. Label positions are collected first,
     * and offset tracks how far earlier insertions have shifted them. Example with 3 columns and a
     * label at 4: 4 % 3 = 1, so two hidden labels go in before it and it moves to 6; then two
     * visible blank labels go in at 7, and the offset becomes 4. In list mode, the old padding is
     * only removed.
     */
    public void updateLabel() {
        for(int i = 0; i <  mPaddingLabelViewArray.size(); i++) {
            remove(mPaddingLabelViewArray.get(i));
        }
        mPaddingLabelViewArray.clear();

        if(!isGrid()) {
            return;
        }
        ArrayList<Integer> labels = new ArrayList<Integer>();
        for(int i = 0; i < getCount(); i++) {
            if(isLabelView(i)) {
                labels.add(new Integer(i));
            }
        }

        int offset = 0;
        for(int j = 0; j < labels.size(); j++) {
            int pos = labels.get(j) + offset;
            // A label already at a row start needs no leading padding.
            if((pos % mGridColumn) != 0) {
                for(int l = 0; l < (mGridColumn - (pos % mGridColumn)); l++) {
                    LabelContent labelItem = new LabelContent(false);
                    labelItem.setTitle("");
                    insert(labelItem, pos);
                    mPaddingLabelViewArray.add(labelItem);
                }
                offset += (mGridColumn - (pos % mGridColumn));
            }
            pos = labels.get(j) + offset;
            for(int i = 1; i < mGridColumn; i++) {
                LabelContent label = new LabelContent(true);
                label.setTitle("");
                insert(label, pos + 1);
                mPaddingLabelViewArray.add(label);
            }
            offset += mGridColumn - 1;
        }
    }

    private boolean isLabelView(int position) {
        return getItem(position) instanceof LabelContent;
    }

    public void setNeeds(boolean r) {
        mNeedIndexTab = r;
    }

    public void setGridColumns(int col) {
        mGridColumn = col;
        // Label padding depends on the column count, so it is redone at once.
        updateLabel();
    }
    public int getGridColumns() {
        return mGridColumn;
    }

    /**
     * Appends a header for item pos to the map, recording its adapter position in mIndexList and
     * its letter in mIndexChars, which stay index-aligned.
     */
    private void registerIndex(char alpha, int pos) {
        if(isGrid()) {
            // In grid mode the current row is filled with Integer.MIN_VALUE so the header starts a
            // new row.
            // For example, with 3 columns and size 4, two entries are added and the header goes at
            // 6.
            int mod = mPosMap.size() % mGridColumn;
            if(mod > 0 && mGridColumn > mod) {
                for(int i = mod; i < mGridColumn; i++) {
                    mPosMap.add(Integer.MIN_VALUE);
                }
            }
        }

        // The header's adapter position is the map size before it is appended.
        mIndexList.add(mPosMap.size());
        mPosMap.add(-(pos + 1));
        mIndexChars.add(alpha);

        // After the header, mGridColumn - 1 padding entries fill the rest of its row, so the next
        // item starts a fresh row.
        if(isGrid()) {
            for(int i = 1; i < mGridColumn; i++) {
                mPosMap.add(Integer.MIN_VALUE + 1);
            }
        }
    }

    private void registerPos(int pos) {
        mPosMap.add(pos);
    }

    /**
     * Marks browsing as done and, when the index tab is needed, gives the first item of each
     * letter a header letter before building the map. An already built map with items is kept as
     * is, and unsorted data gets no map. setNotifyOnChange(false) keeps the alpha-index edits from
     * refreshing the list piecemeal; notifyDataSetChanged at the end refreshes it once.
     */
    public void finishBrowse() {
        mFinished = true;
        if (super.getCount() > 0 && mPosMap != null) {
            return;
        }

        if(mSorted < 0) {
            mPosMap = null;
            return;
        }

        int numIdx = 0;
        setNotifyOnChange(false);
        if (mNeedIndexTab) {
            String lastAlpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            char lastAlphaChar = lastAlpha.charAt(25);
            int count = super.getCount();
            int firstPos = 0;

            // Walks past leading non-letter items to the first A–Z item. The very first item is
            // marked "#" when its letter is below "A".
            while (firstPos < count) {
                Content content = super.getItem(firstPos);
                content.setAlphaIndex(null);
                char alpha = content.getAlphaName();
                if (alpha < lastAlpha.charAt(0) || alpha > lastAlphaChar) {
                    // alpha is not "A" - "Z"
                    if (firstPos == 0) {
                        if (alpha >= lastAlpha.charAt(0)) {
                            // first item is after "Z": scan again from the top
                            firstPos--;
                            break;
                        }
                        content.setAlphaIndex("#");
                    }
                    firstPos++;
                    continue;
                }
                // alpha is "A" - "Z"
                char a = lastAlpha.charAt(0);
                char index = a;
                // Advances numIdx while the letter reaches the next alphabet letter, leaving index
                // at the item's own letter and numIdx at the next letter expected. Example: "C"
                // steps through A, B, C and stops at D with numIdx 3. For "Z", numIdx reaches 26
                // and the loop ends.
                while (numIdx < 26 && alpha >= a) {
                    numIdx++;
                    index = a;
                    a = lastAlpha.charAt(Math.min(numIdx, 25));
                }
                content.setAlphaIndex(String.valueOf(index));
                break;
            }

            int pos;
            // Later items get a header only when their letter reaches the next expected letter,
            // e.g. after "Apple" (A), "Avocado" gets none and "Cherry" gets C. Items below "A"
            // after the first letter get none.
            for (pos = firstPos + 1; pos < count; pos++) {
                Content content = super.getItem(pos);
                content.setAlphaIndex(null);
                char alpha = content.getAlphaName();
                // The first item beyond "Z" heads the trailing group with "#", and the scan stops
                // there.
                if (alpha > lastAlphaChar) {
                    content.setAlphaIndex("#");
                    break;
                } else if (numIdx <= 25 && alpha >= lastAlpha.charAt(numIdx)) {
                    char a = lastAlpha.charAt(numIdx);
                    char index = a;
                    while (numIdx < 26 && alpha >= a) {
                        numIdx++;
                        index = a;
                        a = lastAlpha.charAt(Math.min(numIdx, 25));
                    }
                    content.setAlphaIndex(String.valueOf(index));
                }
            }
            // Items after the "#" item have any stale index cleared. When no "#" item was found,
            // pos equals count and this loop is skipped.
            for (int rest = pos + 1; rest < count; rest++) {
                Content content = super.getItem(rest);
                content.setAlphaIndex(null);
            }
        }
        updatePosMap();
        notifyDataSetChanged();
    }

    @Override
    protected void updateFilter() {
        // The old map and index lists are dropped first, or finishBrowse would keep the map built
        // for the unfiltered items.
        mPosMap = null;
        mIndexList = null;
        mIndexChars = null;
        finishBrowse();
        final int firstPos = (getCount() > 0 ? 0 : -1);
        // The saved position is forced to the first row, or -1 for an empty result, so restoring
        // after a filter starts at the top.
        saveFirstViewPos(firstPos, true);

        if(mFilterFinishListener != null) {
            mFilterFinishListener.onFilterFinished();
        }

    }

    protected void updatePosMap() {
        int size = super.getCount();
        // The map is built only when headers are wanted, items exist, finishBrowse has run and the
        // order is intact; otherwise adapter positions are item indexes. Example in list mode with
        // Apple (A), Avocado (none) and Cherry (C): the map is [-1, 0, 1, -3, 2], mIndexList is
        // [0, 3] and mIndexChars is [A, C].
        if(mNeedIndexTab && size > 0 && mFinished && mSorted >= 0) {
            mPosMap = new ArrayList<Integer>();
            mIndexList = new ArrayList<Integer>();
            mIndexChars = new ArrayList<Character>();
            for(int i = 0; i < size; i++) {
                String idx = super.getItem(i).getAlphaIndex();
                if(idx != null) {
                    registerIndex(idx.charAt(0), i);
                }
                registerPos(i);
            }
        } else {
            mPosMap = null;
            mIndexList = null;
            mIndexChars = null;
        }
    }

    private ArrayList<Character> mIndexChars;
    private ArrayList<Integer> mIndexList;

    public void updateQueryText(String search, OnFilterFinishListener listener) {
        // With no filter, the text is left unchanged and the listener is dropped. Otherwise, the
        // listener is kept so updateFilter can call it once filtering finishes.
        Filter filter = getFilter();
        if(filter != null) {
            mFilterFinishListener = listener;
            mSearchText = search;
            filter.filter(search);
        } else {
            mFilterFinishListener = null;
        }
    }

    public void updateSearchText(String search) {
        // Changes only the highlighted term, without filtering.
        mSearchText = search;
    }

    /**
     * Mode 0 selects the list layout and mode 1 the tiled layout; any other value keeps the
     * current layout.
     */
    public void setViewMode(final int mode) {
        final int id = mViewLayoutID;

        switch(mode) {
        case 0:
            mViewLayoutID = R.layout.list_item_select_song_content_adpter;
            break;
        case 1:
            mViewLayoutID = R.layout.list_item_select_song_content_tiled_adpter;
            break;
        }

        // Header padding and label padding both depend on grid mode, so both are rebuilt only when
        // the layout actually changed.
        if(id != mViewLayoutID) {
            updatePosMap();
            updateLabel();
        }
    }
    public int getViewMode() {
        return mViewLayoutID == R.layout.list_item_select_song_content_tiled_adpter ? 1 : 0;
    }

    /*
     * Return if SelectSongActivity mode if grid mode.
     */
    private boolean isGrid() {
        return mViewLayoutID == R.layout.list_item_select_song_content_tiled_adpter;
    }

    /**
     * Null when no position map exists; otherwise its letters line up with the header positions
     * from getIndexList.
     */
    public List<Character> getIndexChars() {
        return mIndexChars;
    }

    public List<Integer> getIndexList() {
        return mIndexList;
    }

    public interface OnFilterFinishListener {
        void onFilterFinished();
    }

    @Override
    public void clickOKButtonSimpleDialog() {
    }

    public void onDismissSimpleDialog() {
        // Do Nothing
    }

    /**
     * Records the first visible row as an underlying item index, which restoreFirstViewPos maps
     * back after the map changes. Without force, it saves only while scrolling. Without a map, the
     * position is stored directly.
     */
    public void saveFirstViewPos(int firstPos, boolean forceSave) {
        if(!forceSave && !mIsScroll) return;

        if(mPosMap == null) {
            mSavedOriginalPos = firstPos;
            mSavedPosIsIndex = false;
            return;
        }

        int type = getItemViewType(firstPos);
        // search non invisible view
        if(type == 2) {
            for(;type == 2;firstPos--, type = getItemViewType(firstPos));
        } else if(type == 3) {
            for(;type == 3;firstPos--, type = getItemViewType(firstPos));
        }
        if(type == 0) {
            mSavedOriginalPos = mPosMap.get(firstPos);
            mSavedPosIsIndex = false;
        } else {
            // alpha index or label
            for(;type != 0;firstPos++, type = getItemViewType(firstPos));
            mSavedOriginalPos = mPosMap.get(firstPos);
            mSavedPosIsIndex = true;
        }
    }

    /**
     * Returns the adapter position for the saved item index: -1 for an empty map, and 0 when
     * nothing is saved.
     */
    public int restoreFirstViewPos() {
        if(mPosMap == null) {
            if(mSavedOriginalPos < 0) {
                return 0;
            }
            return mSavedOriginalPos;
        }

        if(mPosMap.size() == 0) {
            return -1;
        } else if(mSavedOriginalPos < 0) {
            return 0;
        }

        int pos = mSavedOriginalPos;
        // An item's map position is never less than its index, because only headers and padding
        // are ever inserted before it, so the search starts at the saved index and moves forward.
        for(;mSavedOriginalPos != mPosMap.get(pos);pos++) {}

        if(!mSavedPosIsIndex) {
            return pos;
        }
        // For a saved header row, it walks back to the nearest non-item entry. In list mode that
        // is the item's header: in the map [-1, 0, 1, -3, 2], saved item 2 is found at 4, and 3 is
        // returned.
        for(;pos >= 0 && mPosMap.get(pos) >= 0; pos--) {}
        return pos;
    }


    /**
     * Copies track details from a G30 track-info response into the content and its first resource.
     * The ID, bitrate, sample bit, sample rate and duration of the response must be non-null,
     * since each is dereferenced. Content without resources gets only the text fields.
     */
    private void updateContentObject(Content content, G30Response_TrackInfo info) {
        if(content == null || info == null) {
            return;
        }
        content.setArtist(info.getAlbumArtist());
        content.setAlbum(info.getAlbumTitle());
        content.setTitle(info.getTitle());
        content.setGenre(info.getGenre());
        content.setTrackArtist(info.getArtist());
        content.setOriginalTrackNumber(info.getID().toString());
        content.setYear(info.getYear());
        content.setFileFormat(info.getFileFormat());

        List<ContentRes> resources = content.getResList();
        if(resources == null || resources.isEmpty()) {
            return;
        }
        ContentRes resource = resources.get(0);
        resource.setBitrate(info.getBitrate().toString());
        resource.setBitsPerSample(info.getSampleBit().toString());
        resource.setSampleFrequency(info.getSampleRate().toString());
        resource.setDuration(info.getDuration().intValue());
        resources.set(0, resource);
    }
}
