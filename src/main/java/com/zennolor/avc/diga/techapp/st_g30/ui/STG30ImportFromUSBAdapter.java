/*
 * Shows the entries of one USB folder as list rows and handles taps on those rows. It shares the
 * fragment's content list and selection-flag list, so pages the fragment appends show up after a
 * refresh. Folders get an icon and no checkbox, and other entries get a checkbox. A folder tap
 * opens a new fragment for the subfolder, and any other tap toggles a single selection. When the
 * last loaded row is drawn after a scroll and the row count is a multiple of 20, it asks the
 * fragment for the next page.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;

public class STG30ImportFromUSBAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final String TAG = getClass().getSimpleName();

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The same list object the fragment appends each page to, so getCount grows without building a
     * new adapter.
     */
    private ArrayList<USBBrowseContent> usbBrowseContent;
    /**
     * Folder path below the root without the "./" prefix; it is empty at the root and is used both
     * for child paths and for page requests.
     */
    private String path;
    /**
     * Selection flags kept parallel to the content list by index; getView reads it by position, so
     * it must be at least as long as the content list.
     */
    private ArrayList<Boolean> selects;
    private UpnpDevice device;
    private STG30ImportFromUSBFragment importFromUSBFragment;

    public STG30ImportFromUSBAdapter(Context context, STG30ImportFromUSBFragment importFromUSBFragment, UpnpDevice device, String path, ArrayList<USBBrowseContent> usbBrowseContent, ArrayList<Boolean> selects) {
        this.context = context;
        this.importFromUSBFragment = importFromUSBFragment;
        this.device = device;
        this.path = path;
        this.usbBrowseContent = usbBrowseContent;
        this.layoutInflater = LayoutInflater.from(context);
        this.selects = selects;
    }

    @Override
    public int getCount() {
        if (usbBrowseContent != null) {
            return usbBrowseContent.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored as the view's tag so recycled rows skip the findViewById lookups.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_st_g30_folder, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.imgFolder = (ImageView) convertView.findViewById(R.id.imgFolder);
            holder.txtFolderName = (TextView) convertView.findViewById(R.id.txtFolderName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        USBBrowseContent usbBrowseContent = this.usbBrowseContent.get(position);

        // A null type leaves the checkbox visibility as the recycled row last had it.
        if (usbBrowseContent.getType() != null) {
            if (usbBrowseContent.getType().toLowerCase().equals("Folder".toLowerCase())) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        // Set on every bind so a recycled row never keeps another row's checked state.
        holder.checkBox.setChecked(selects.get(position));

        if ("Folder".equalsIgnoreCase(usbBrowseContent.getType())) {
            holder.imgFolder.setVisibility(View.VISIBLE);
            holder.imgFolder.setImageResource(BackgroundColorUtility.GetIDByColor(R.drawable.ic_folder, holder.imgFolder.getContext()));
        } else {
            holder.imgFolder.setVisibility(View.GONE);
        }

        holder.txtFolderName.setText(usbBrowseContent.getName());

        // Load the next page of 20 items once the last loaded row is shown after scrolling
        if (importFromUSBFragment != null && !importFromUSBFragment.isBrowse && importFromUSBFragment.isScroll && position == (this.usbBrowseContent.size() - 1)) {
            // Example: 20 rows loaded, row 19 shown gives index 20, and 20 % 20 == 0, so the
            // fragment asks for resume_pos 20. If a page returned fewer items and 35 rows are
            // loaded, 35 is not a multiple of 20 and no further request is made.
            int index = position + 1;
            if (index % 20 == 0) {
                // Clearing the flag limits this to one request per scroll, and the fragment's
                // isBrowse check blocks it while a request is still running.
                importFromUSBFragment.isScroll = false;
                importFromUSBFragment.getUSBBrowseContent("./" + path, index);
            }
        }
        // Forces names to lay out left to right whatever the locale.
        holder.txtFolderName.setTextDirection(View.TEXT_DIRECTION_LTR);
        BackgroundColorUtility.SetColor(this, holder.txtFolderName, R.color.white_theme_text_color);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping an unselected row first clears every flag and the whole-folder checkbox.
        if (importFromUSBFragment.selects.get(position) == false) {
            importFromUSBFragment.setStateCheckBox(false);
            for (int i = 0; i < importFromUSBFragment.selects.size(); i++) {
                importFromUSBFragment.selects.set(i, false);
            }
        }

        USBBrowseContent usbBrowseContent = this.usbBrowseContent.get(position);
        if ("Folder".equalsIgnoreCase(usbBrowseContent.getType())) {

            // Only folder navigation is throttled to one tap per 500 ms.
            if (!UiUtils.isEnabledClick(500)) return;

            STG30ImportFromUSBFragment fragment = new STG30ImportFromUSBFragment();
            Bundle bundle = new Bundle();
            // Example: an empty path with "Music" gives "Music", and the path "Music" with "Rock"
            // gives "Music/Rock".
            bundle.putString(STG30ImportFromUSBFragment.ARG_PATH, path == null || path.equals("") ? usbBrowseContent.getName() : path + "/" + usbBrowseContent.getName());
            fragment.setArguments(bundle);
            FragmentUtil.startFragment(context, fragment, device, null);
        } else {

            // Toggles the tapped row and clears all others, so at most one entry is selected at a
            // time.
            for (int k = 0; k < importFromUSBFragment.selects.size(); k++) {
                if (k != position) {
                    importFromUSBFragment.selects.set(k, false);
                } else {
                    if (importFromUSBFragment.selects.get(k) == false) {
                        importFromUSBFragment.selects.set(k, true);
                    } else {
                        importFromUSBFragment.selects.set(k, false);
                    }
                }
            }
            // A single-item choice and the whole-folder checkbox exclude each other.
            importFromUSBFragment.setStateCheckBox(false);
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public CheckBox checkBox;
        public ImageView imgFolder;
        public TextView txtFolderName;
    }

}
