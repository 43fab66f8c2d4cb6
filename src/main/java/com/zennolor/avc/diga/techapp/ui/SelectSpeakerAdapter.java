/*
 * Fills a speaker-selection list in which each SelectSpeakerItem is either a section header or a
 * device row. A device row shows its icon only when its device matches the current destination
 * held by the PlaybackManager. getView reuses row views through a ViewHolder stored as the view's
 * tag, then switches between the header and list sub-layouts. The rule used for the match depends
 * on the device types of the row and of the destination, and isEnabled keeps header rows from
 * being selectable.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;

import java.util.ArrayList;

public class SelectSpeakerAdapter extends ArrayAdapter<SelectSpeakerItem> {

    private Context mContext;
    /**
     * Singleton fetched once in the constructor; its destination is read again on every bind, so
     * the highlighted row follows the current destination whenever the list redraws.
     */
    private PlaybackManager mPLaybackManager;

    public SelectSpeakerAdapter(Context context, ArrayList<SelectSpeakerItem> objects) {
        super(context, R.layout.row_select_speaker, objects);
        mContext = context;
        mPLaybackManager = PlaybackManager.getInstance();
    }

    /**
     * Child views looked up once when a row is inflated, so rebinding a recycled row skips
     * repeated findViewById calls.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
        LinearLayout headerLayout;
        LinearLayout listLayout;
        TextView headView;
    }

    /**
     * True only when the manager exists and its destination is a TechnicsDevice.
     */
    private boolean isTechnicsDevice() {
        if (mPLaybackManager != null
                && mPLaybackManager.getDestination() != null
                && mPLaybackManager.getDestination() instanceof TechnicsDevice) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        final SelectSpeakerItem item = getItem(position);
        // Only freshly inflated rows get a holder set as their tag, and every recycled row passed
        // back here came from this branch, so the cast in the else branch always finds a holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.row_select_speaker, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_speaker_icon);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text_speaker_name);
            viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.header);
            viewHolder.listLayout = (LinearLayout) convertView.findViewById(R.id.list);
            viewHolder.headView = (TextView) convertView.findViewById(R.id.text_speaker_header);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled across both kinds, so each branch sets both layouts' visibility;
        // otherwise a reused row could show its header and list parts together.
        if (item.isSection) {

            viewHolder.listLayout.setVisibility(View.GONE);
            viewHolder.headerLayout.setVisibility(View.VISIBLE);

            String title;
            // A SELF device's header shows the fixed text "SELF" instead of the device name.
            if (item.device.getDeviceType() == Device.DeviceType.SELF) {
                title = "SELF";
            } else {
                title = item.device.getName();
            }

            viewHolder.imageView.setTag(null);
            viewHolder.headView.setText(title);
        } else {
            viewHolder.listLayout.setVisibility(View.VISIBLE);
            viewHolder.headerLayout.setVisibility(View.GONE);

	        // When both the row and the destination are UPnP devices, the row counts as selected
	        // only if name, IP and UUID all match.
	        if (item.device instanceof UpnpDevice
			        && mPLaybackManager.getDestination() instanceof UpnpDevice) {

		        final UpnpDevice checkDevice  = (UpnpDevice) item.device;

		        if (mPLaybackManager != null && mPLaybackManager.getDestination() != null) {
			        final UpnpDevice targetDevice  = (UpnpDevice) mPLaybackManager.getDestination();
			        if (checkDevice.getName().equals(targetDevice.getName())
					        && checkDevice.getIp() == targetDevice.getIp()
					        && checkDevice.getUuid().equals(targetDevice.getUuid())) {
				        viewHolder.imageView.setVisibility(View.VISIBLE);
			        } else {
				        viewHolder.imageView.setVisibility(View.INVISIBLE);
			        }
		        } else {
			        viewHolder.imageView.setVisibility(View.INVISIBLE);
		        }
            } else if (item.device instanceof UpnpDevice && isTechnicsDevice()) {
		        final UpnpDevice checkDevice  = (UpnpDevice) item.device;
	        	final TechnicsDevice targetDevice  = (TechnicsDevice) mPLaybackManager.getDestination();
		        if (checkDevice.getUuid().equals(targetDevice.getUuid())) {
			        viewHolder.imageView.setVisibility(View.VISIBLE);
		        } else {
			        viewHolder.imageView.setVisibility(View.INVISIBLE);
		        }
            } else {
                //Other Device
                if (mPLaybackManager != null && mPLaybackManager.getDestination() != null) {
                    if (mPLaybackManager.getDestination().compare(item.device)) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.imageView.setVisibility(View.INVISIBLE);
                }
            }

            // Row text is set after the icon, so a reused row never keeps its previous name.
            viewHolder.textView.setText(item.device.getName());
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        final SelectSpeakerItem item = getItem(position);
        return !item.isSection;
    }
}
