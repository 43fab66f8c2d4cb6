/*
 * Asks the user to confirm importing from USB. init stores the device, the browse content and the
 * folder path. onViewCreated builds the message from the last segment of the path, or from the
 * USB-root label when the path is the root. OK opens the import-process fragment with the path and
 * browse content as arguments and then dismisses; Cancel only dismisses.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBBrowseContent;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30ImportFromUSBProcessFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class ImportStartDialog extends BaseDialogFragment implements OnClickListener {

    private UpnpDevice device;
    private Context context;
    private USBBrowseContent usbBrowseContent;
    private String path;

    private TextView txtMesage;
    private Button btnOk, btnCancel;

    /**
     * Call init before show. onViewCreated and onClick read these fields, and nothing in this
     * class writes them to a Bundle, so an instance built any other way has them all null.
     */
    public void init(Context context, UpnpDevice device, USBBrowseContent usbBrowseContent, String path) {
        this.context = context;
        this.device = device;
        this.usbBrowseContent = usbBrowseContent;
        this.path = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_st_g30_import_start, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The no-title feature is requested here because the DialogFragment attaches this view as
        // the dialog's content only after onViewCreated, and requestFeature must come before
        // content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // ColorDrawable(0) is fully transparent, so only the layout's own background is drawn
        // around the message.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        txtMesage = (TextView) view.findViewById(R.id.txtMesage);
        // With a null path, the message view keeps whatever text the layout gives it.
        if (path != null) {
            // "./" and "" both mean the USB root, so the root label is shown in front of the
            // message.
            if (path.equals("./") || path.equals("")) {
                txtMesage.setText(String.format(getString(R.string.stg30_usb_root) + getString(R.string.stg30_importstart_msg)));
            } else {
                // Only the folder name is shown. For example, "Music/Live" splits into ["Music",
                // "Live"] and gives "Live". A trailing slash changes nothing, because split drops
                // trailing empty strings.
                String[] arrPath = path.split("/");
                txtMesage.setText(arrPath[arrPath.length - 1] + getString(R.string.stg30_importstart_msg));
            }
        }

        btnOk = (Button) view.findViewById(R.id.ok);
        btnCancel = (Button) view.findViewById(R.id.cancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isEnabledClick(500)) {    // Check whether be able to click.
            return;
        }

        switch (v.getId()) {
        case R.id.ok:
            // The path and browse content reach the process fragment as arguments under these two
            // keys. If a key is renamed here, it must also change where the arguments are read.
            STG30ImportFromUSBProcessFragment fragment = new STG30ImportFromUSBProcessFragment();
            Bundle args = new Bundle();
            args.putString("arg_path", path);
            args.putSerializable("arg_usb_browse_content", usbBrowseContent);
            fragment.setArguments(args);
            FragmentUtil.<STG30ImportFromUSBProcessFragment>startFragment(context, fragment, device, null);
            // The dialog is dismissed only after the next fragment has been started.
            dismiss();
            break;
        case R.id.cancel:
            dismiss();
            break;
        default:
            break;
        }
    }
}
