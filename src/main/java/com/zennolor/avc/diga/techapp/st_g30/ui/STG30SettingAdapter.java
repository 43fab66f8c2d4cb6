/*
 * Shows the ST-G30 setting entries as a text list and opens the matching setting screen for the
 * entry that is tapped, passing the same UpnpDevice to each screen. Each row shows the item's
 * string resource, and taps are routed by the item's MenuItem id through
 * FragmentUtil.startFragment. The firmware entry first gives this device and context to the
 * STG30FirmwareUpdate singleton and asks whether an update may start. If it may, a confirm dialog
 * is shown with this adapter as its callback, and clickOKButton opens the upgrade screen.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.STG30FirmwareUpdate;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.BaseDialog;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30BackupRestoreFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30DateTimeFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30FlacLevelFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30InitializationFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30LANLEDFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30LANSpeedFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30LEDDimmerFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30NetworkFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30QuantitySSDFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30SoftwareUpgradeFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30TechnicsTracksFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30VersionFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.List;

/**
 * Serves as its own list click listener and as the callback for the confirm dialog, so it acts on
 * taps only when set as the ListView's item click listener.
 */
public class STG30SettingAdapter extends ArrayAdapter<STG30SettingContent.STG30SettingItem> implements
        AdapterView.OnItemClickListener, BaseDialog.Callbacks {

    private Context mContext;
    private Fragment mFragment;
    private LayoutInflater mLayoutInflater;
    private UpnpDevice mDevice;

    public STG30SettingAdapter(Context context, Fragment fragment,
                               UpnpDevice device, List<STG30SettingContent.STG30SettingItem> items) {
        // Rows do not use the framework layout passed here, because getView inflates
        // list_item_st_g30_only_text itself.
        super(context, android.R.layout.simple_list_item_activated_1, items);

        mContext = context;
        mFragment = fragment;
        mDevice = device;

        mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // Recycled rows take their ViewHolder back from the tag, which saves a findViewById on
        // each bind.
        if (convertView == null) {
            view = mLayoutInflater.inflate(
                    R.layout.list_item_st_g30_only_text, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // stringId is a resource id that is resolved against the adapter's context on each bind.
        holder.textView.setText(mContext.getString(getItem(position).stringId));
        BackgroundColorUtility.SetColor(this, holder.textView, R.color.white_theme_text_color);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }

        // The item is read through the ListView, while the switch below reads the same position
        // from this adapter.
        STG30SettingContent.STG30SettingItem item = (STG30SettingContent.STG30SettingItem) parent.getItemAtPosition(position);

        switch (getItem(position).id) {
            case FLAC_LEVEL:
                FragmentUtil.startFragment(mContext, new STG30FlacLevelFragment(), mDevice, null);
                break;

            // E_ONKYO and TECTNICS_TRACKS open the same tracks screen, and only the arg_title
            // taken from the item's string differs.
            case E_ONKYO: {
                Fragment fragment = new STG30TechnicsTracksFragment();

                Bundle args = new Bundle();
                args.putString("arg_title",
                        mContext.getString(item.stringId));
                fragment.setArguments(args);

                FragmentUtil.startFragment(mContext, fragment, mDevice, null);
            }
            break;

            case TECTNICS_TRACKS: {

                Fragment fragment = new STG30TechnicsTracksFragment();

                Bundle args = new Bundle();
                args.putString("arg_title",
                        mContext.getString(item.stringId));
                fragment.setArguments(args);

                FragmentUtil.startFragment(mContext, fragment, mDevice, null);
            }
            break;

            case LED_DIMMER:
                FragmentUtil.startFragment(mContext, new STG30LEDDimmerFragment(), mDevice, null);
                break;

            case LAN_LED:
                FragmentUtil.startFragment(mContext, new STG30LANLEDFragment(), mDevice, null);
                break;

            case LAN_SPEED:
                FragmentUtil.startFragment(mContext, new STG30LANSpeedFragment(), mDevice, null);
                break;

            case QUANTITY_SSD:
                FragmentUtil.startFragment(mContext, new STG30QuantitySSDFragment(), mDevice, null);
                break;

            case NETWORK:
                FragmentUtil.startFragment(mContext, new STG30NetworkFragment(), mDevice, null);
                break;

            case DATE_TIME:
                FragmentUtil.startFragment(mContext, new STG30DateTimeFragment(), mDevice, null);
                break;

            case BACKUP_RESTORING:
                FragmentUtil.startFragment(mContext, new STG30BackupRestoreFragment(), mDevice, null);
                break;

            case INITIALIZATION:
                FragmentUtil.startFragment(mContext, new STG30InitializationFragment(), mDevice, null);
                break;

            case DISPLAY_VERSION_MACHINE:
                FragmentUtil.startFragment(mContext, new STG30VersionFragment(), mDevice, null);
                break;

            case SOFTWARE_UPGRADE: {
                // Sets the target device and context on the shared singleton before the check,
                // replacing any values already stored there.
                STG30FirmwareUpdate.share().setmDevice(mDevice);
                STG30FirmwareUpdate.share().setmContext(getContext());
                STG30FirmwareUpdate.share().checkCanStartUpdateFirmware(new STG30FirmwareUpdate.firmwareCallBack() {
                    @Override
                    public void callBack(boolean canStart) {
                        // A false answer ends the flow with no dialog; a true answer shows the
                        // confirm dialog, which needs mContext to be an Activity to reach its
                        // fragment manager.
                        if (canStart) {
                            BaseDialog dl = new BaseDialog(mContext, mContext.getString(R.string.stg30_firmup_confirm), STG30SettingAdapter.this);
                            dl.show(((Activity) mContext).getFragmentManager(), null);
                        }
                    }
                });
            }
            break;

            default:
                break;
        }

    }

    private static class ViewHolder {
        TextView textView;
    }

    @Override
    public void clickOKButton() {
        Fragment fragment = new STG30SoftwareUpgradeFragment();
        FragmentUtil.startFragment(mContext, fragment, mDevice, null);
    }

    @Override
    public void clickCancelButton() {

    }
}
