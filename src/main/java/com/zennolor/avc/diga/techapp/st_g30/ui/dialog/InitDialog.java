/*
 * Asks for confirmation before an initialization action. init supplies the menu item and a
 * callback. onViewCreated picks the warning text from the item's id. OK dismisses the dialog and
 * hands the same item back through Callbacks, and Cancel only dismisses.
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
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SettingContent;
import com.zennolor.avc.diga.techapp.st_g30.ui.setting.STG30InitializationContent;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class InitDialog extends BaseDialogFragment implements OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private Context context;
    private STG30InitializationContent.STG30InitializationItem item;

    private TextView txtMessage;
    private Button btnOk, btnCancel;
    /**
     * onClick calls this without a null check, so init must supply a non-null callback before the
     * user can press OK.
     */
    private Callbacks callbacks;

    public interface Callbacks {
        void clickOKButton(STG30InitializationContent.STG30InitializationItem menuItem);
    }

    /**
     * Call init before show. onViewCreated reads item.id straight away, so a null item fails
     * there.
     */
    public void init(Context context, STG30InitializationContent.STG30InitializationItem item, Callbacks callbacks) {
        this.context = context;
        this.item = item;
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_st_g30_init, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        txtMessage = (TextView) view.findViewById(R.id.txtMesage);

        // Each id gets its own warning text. For DELETE_INFORMATION, the flag
        // STG30SettingContent.isJP chooses between two texts. Any id not listed here leaves the
        // layout's default text.
        if (item.id == STG30InitializationContent.MenuItem.DELETE_INFORMATION) {
            if (STG30SettingContent.isJP) {
                txtMessage.setText(getString(R.string.stg30_init_eonkyo_msg));
            }
            else {
                txtMessage.setText(getString(R.string.stg30_init_ttracks_msg));
            }
        }
        else if (item.id == STG30InitializationContent.MenuItem.DELETE_ALL_CONTENT_SSD) {
            txtMessage.setText(getString(R.string.stg30_init_ssd_msg1));
        }
        else if (item.id == STG30InitializationContent.MenuItem.DELETE_ALL_CONTENT_USB) {
            txtMessage.setText(getString(R.string.stg30_init_usb_msg));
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
            // The dialog is dismissed first, and the item is then passed back unchanged so the
            // caller knows which initialization was confirmed.
            dismiss();
            callbacks.clickOKButton(item);
            break;
        case R.id.cancel:
            dismiss();
            break;
        default:
            break;
        }
    }

}
