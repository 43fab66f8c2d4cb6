/*
 * Lists the albums from the CD album-list response so the user can pick one. When an album is
 * tapped, the dialog dismisses, then passes the album to CallbacksAlbum if one is set. Otherwise
 * it opens the ripping fragment with the album as an argument. Call init, and optionally
 * setCallbacksAlbum, before show.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.AlbumInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumList;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30CDRippingFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class SelectAlbumDialog extends BaseDialogFragment implements
        OnItemClickListener {
    private final String TAG = getClass().getSimpleName();

    private Context context;
    private UpnpDevice device;

    /** The list view that presented as dialog. */
    private ListView listView;
    /** The adapter for list view. */
    private SelectAlbumAdapter adapter;

    public interface CallbacksAlbum {
        void selectedAlbum(AlbumInfo selectedAlbum);
    }

    /**
     * This callback is optional. While it is null, choosing an album opens the ripping fragment
     * for the given device.
     */
    private CallbacksAlbum callbacksAlbum;

    /** The album List of cd. */
    protected G30Response_RipingCD_AlbumList albumList;

    /**
     * onViewCreated calls albumList.getAlbumList() at once, so init must run with a non-null
     * albumList before the view is created.
     */
    public void init(Context context, UpnpDevice device,
            G30Response_RipingCD_AlbumList albumList) {
        this.context = context;
        this.device = device;
        this.albumList = albumList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_st_g30_select_album,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Unlike the other dialogs here, this one can be closed with Back or an outside touch,
        // which makes no selection.
        setCancelable(true);
        listView = (ListView) view.findViewById(R.id.content_list);
        adapter = new SelectAlbumAdapter(getActivity(), albumList.getAlbumList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long arg3) {
        if (!UiUtils.isEnabledClick(500)) {    // Check whether be able to click.
            return;
        }

        // The dialog is closed first. The tapped album is still read from the adapter afterwards.
        dismiss();

        AlbumInfo selectedAlbum = (AlbumInfo) parent
                .getItemAtPosition(position);
        if (callbacksAlbum != null) {
            callbacksAlbum.selectedAlbum(selectedAlbum);
        }
        else {
            // With no callback set, the chosen album is sent to the ripping fragment under
            // "arg_album_info".
            STG30CDRippingFragment fragment = new STG30CDRippingFragment();
            Bundle args = new Bundle();
            args.putSerializable("arg_album_info",
                    selectedAlbum);
            fragment.setArguments(args);
            FragmentUtil.startFragment(context, fragment, device, null);
        }
    }

    public CallbacksAlbum getCallbacksAlbum() {
        return callbacksAlbum;
    }

    public void setCallbacksAlbum(CallbacksAlbum callbacksAlbum) {
        this.callbacksAlbum = callbacksAlbum;
    }
}
