/*
 * Binds queue contents to list rows, using a wide or narrow row layout and reusing a recycled row
 * only when its holder was built for the current layout. Each row shows a title, an album/artist
 * line, artwork and a current-track marker, plus an edit checkbox and a drag handle depending on
 * flags. Artwork comes straight from the queue bitmap loader when the loader already handles the
 * content. Otherwise a folder, gradient or theme placeholder is drawn first, and a load starts
 * unless the list is scrolling. Of the mode setters, only changeEditMenu refreshes the list; the
 * others take effect the next time rows are bound.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.loadbitmap.GradationJacketFactory;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.techapp.queue.QueueManager;

import java.util.List;

/**
 * QueueのListViewアダプタ
 */
public class QueueAdapter extends ArrayAdapter<Content> {

    /**
     * Width and height requested from the bitmap loader for each row's artwork.
     */
    private static final int IMAGE_SIZE = 120;

    /**
     * Alpha for the title, album line and artwork of content that cannot be played.
     */
    private static final float GRAYOUT_ALPHA = 0.3f;
    private static final float NORMAL_ALPHA = 1.0f;

    private Context mContext;
    private List<Content> mContentList;
    private LayoutInflater mLayoutInflater;
    private boolean mIsEditMode;
    private LoadBitmapProcess mLoadBitmapProcess = null;

    /**
     * While true, getView shows only placeholders and starts no new artwork loads.
     */
    private boolean mIsScroll;
    private boolean mIsVisibleDragHandle;
    private boolean mIsNarrow;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param contentList コンテンツリスト
     */
    public QueueAdapter(Context context, List<Content> contentList) {
        super(context, R.layout.list_item_queue_adapter, contentList);

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mIsEditMode = false;
        mIsScroll = false;
        mContentList = contentList;

        // ロード管理処理を取得
        mLoadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.QUEUE_LIST_CACHE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row is reused only if it was inflated for the same narrow or wide mode;
        // otherwise its layout would not match, so a fresh row is inflated.
        if (convertView != null && (convertView != null && ((ViewHolder)convertView.getTag()).isNarrow == mIsNarrow)) {
            // 再利用可能な場合viewHolderに持たせていた保持情報を取得
            holder = (ViewHolder)convertView.getTag();
        } else {
            int layoutResource;
            // 新規生成の場合
            if (mIsNarrow) {
                layoutResource = R.layout.list_item_queue_portrait_adapter;

            } else {
                layoutResource = R.layout.list_item_queue_adapter;
            }

            // Inflated without a parent, because the list view attaches the returned row itself.
            convertView = mLayoutInflater.inflate(layoutResource, null);
            holder = new ViewHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.title_text);
            holder.albumText = (TextView)convertView.findViewById(R.id.album_text);
            holder.currentIndexImageView = (ImageView)convertView.findViewById(R.id.current_index_image);
            holder.imageView = (ImageView)convertView.findViewById(R.id.album_art);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            holder.dragHandle = (ImageView)convertView.findViewById(R.id.drag_handle);
            holder.isNarrow = mIsNarrow;
            convertView.setTag(holder);
        }

        Content content = getItem(position);
        Drawable icon = null;

        if (holder.titleText != null) {
            // data set
            holder.titleText.setText(content.getTitle());

            // Unplayable items are dimmed, and playable ones are set back to full alpha because a
            // recycled row keeps the last value.
            if (content.cannotPlay()) {
                holder.titleText.setAlpha(GRAYOUT_ALPHA);
                holder.albumText.setAlpha(GRAYOUT_ALPHA);
                holder.imageView.setAlpha(GRAYOUT_ALPHA);
            } else {
                holder.titleText.setAlpha(NORMAL_ALPHA);
                holder.albumText.setAlpha(NORMAL_ALPHA);
                holder.imageView.setAlpha(NORMAL_ALPHA);
            }
        }

        // Set album
        String album = "";

        // Example: album "A" with artist "B" gives "A / B", no album gives just "B", and neither
        // gives an empty line.
        if ((content.getAlbum() != null) && !(content.getAlbum().isEmpty())) {
            album = content.getAlbum();
            if ((content.getTrackArtist() != null) && !(content.getTrackArtist().isEmpty())) {
                album += " " + "/" + " " + content.getTrackArtist();
            }
        } else {
            if ((content.getTrackArtist() != null) && !(content.getTrackArtist().isEmpty())) {
                album = content.getTrackArtist();
            }
        }

        if (holder.albumText != null) {
            // data set
            if (QueueManager.getInstance().isTechnicsQueue() && !QueueManager.getInstance().isTidalQueue()) {
                // Technicsキュー(TIDAL以外)の場合は設定しない
                holder.albumText.setVisibility(View.GONE);
            } else {
                holder.albumText.setText(album);
                holder.albumText.setVisibility(View.VISIBLE);
            }
        }

        // Set image
        holder.imageView.setTag(content);

        // ロード管理処理が設定されていれば、画像ロード
        if ((mLoadBitmapProcess != null) && mLoadBitmapProcess.isProcessed(content)) {
            mLoadBitmapProcess.doLoadBitmap(holder.imageView, content, IMAGE_SIZE, IMAGE_SIZE);
        } else {

            Device device = content.getSourceDevice();

            if (content.isFolder()) {
                icon = mContext.getResources().getDrawable(R.drawable.ic_folder);
            } else if (device != null && device.isTechnics()) {

                // A content id that is not an integer leaves -1, so the USB and CD-MP3 branches
                // pass 0 to the jacket factory.
                int contentId = -1;
                try {
                    contentId = Integer.parseInt(content.getContentId());
                } catch (NumberFormatException ignore) {
                }

                TechnicsDevice techDev = (TechnicsDevice)device;
                Selector selector = techDev.getCurrentSelector();

                // Gradient jackets are used only for the USB and CD selectors; any other selector
                // or CD type leaves icon null, and the themed music icon is used.
                if (selector == Selector.USB) {
                    icon = GradationJacketFactory.getGradationJacket(mContext, contentId + 1, R.drawable.ic_thum_cd);
                } else if (selector == Selector.CD) {
                    if (techDev.isCdTypeCDMP3()) {
                        icon = GradationJacketFactory.getGradationJacket(mContext, contentId + 1, R.drawable.ic_thum_cd);
                    } else if (techDev.isCdTypeCDDA()) {
                        icon = GradationJacketFactory.getGradationJacket(mContext, contentId, 100, 100);
                    }
                }
            }

            if (icon != null) {
                holder.imageView.setImageDrawable(icon);
            } else {
                holder.imageView.setImageResource(BackgroundColorUtility.GetIDByColor(R.drawable.ic_music_s, getContext()));
            }
            // While scrolling, the load is skipped and the placeholder stays until the row is
            // bound again.
            if (mIsScroll == false) {
                if (mLoadBitmapProcess != null) {
                    mLoadBitmapProcess.doLoadBitmap(holder.imageView, content, IMAGE_SIZE, IMAGE_SIZE);
                }
            }
        }

        // set currentIndex
        if (holder.currentIndexImageView != null) {
            // The row position is compared with the queue's current index, so the marker moves
            // only when rows are rebound.
            if (position == QueueManager.getInstance().getCurrentIndex()) {
                holder.currentIndexImageView.setVisibility(View.VISIBLE);
            } else {
                holder.currentIndexImageView.setVisibility(View.INVISIBLE);
            }
        }

        // ChecBox
        if (holder.checkBox != null) {
            if (mIsEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // A new listener is attached on each bind so it toggles the selection flag at this
                // row's position; setChecked then shows the stored flag.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Content item = mContentList.get(position);
                        item.setSelected(!item.getSelected());
                    }
                });
                holder.checkBox.setChecked(content.getSelected());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        // ドラッグハンドル
        if (holder.dragHandle != null) {
            if (mIsVisibleDragHandle) {
                holder.dragHandle.setVisibility(View.VISIBLE);
            } else {
                holder.dragHandle.setVisibility(View.GONE);
            }
        }

        if (holder.titleText != null && holder.albumText != null) {
            for (final TextView txt : new TextView[] {
                    holder.titleText, holder.albumText
            }) {
                // Theme colours and icons are applied again on every bind, recycled rows included.
                BackgroundColorUtility.SetColor(txt, R.color.white_theme_text_color);
            }
        }

        if (holder.currentIndexImageView != null) {
            BackgroundColorUtility.SetResource(holder.currentIndexImageView, R.drawable.ic_playing, true);

        }

        if (holder.dragHandle != null) {
            BackgroundColorUtility.SetResource((View)holder.dragHandle, R.drawable.glip, true);
        }

        return convertView;
    }

    /**
     * viewHolder
     */
    private static class ViewHolder {
        TextView titleText;
        TextView albumText;
        ImageView currentIndexImageView;
        ImageView imageView;
        CheckBox checkBox;
        ImageView dragHandle;
        boolean isNarrow;
    }

    /**
     * The only setter here that refreshes the list itself.
     */
    public void changeEditMenu(boolean isEditMode) {
        mIsEditMode = isEditMode;

        notifyDataSetChanged();
    }

    public void setIsVisibleDragHandle(boolean isVisibleDragHandle) {
        mIsVisibleDragHandle = isVisibleDragHandle;
    }

    public void setIsScroll(boolean mIsScroll) {
        this.mIsScroll = mIsScroll;
    }

    public void setIsNarrow(boolean flag) {
        // After this changes, rows recycled from the old mode fail the holder check in getView and
        // are inflated again.
        mIsNarrow = flag;
    }
}
