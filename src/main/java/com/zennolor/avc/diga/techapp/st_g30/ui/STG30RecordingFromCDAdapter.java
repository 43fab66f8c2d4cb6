/*
 * Binds AlbumInfo entries to list rows that show a thumbnail, title and artist, with fallback
 * strings when the title or artist is null or empty. For every bound row it asks the device for
 * that album's jacket through G30DeviceManager, downloads the image on a new thread and applies it
 * on the UI thread. The album id tagged on the ImageView stops a recycled row from showing another
 * album's art. A missing reply, a non-ok result or a failed download shows the ic_music_s
 * drawable, while a null result leaves the image unchanged.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.AlbumInfo;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumJacket;
import com.zennolor.avc.diga.techapp.st_g30.util.BackgroundColorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class STG30RecordingFromCDAdapter extends ArrayAdapter<AlbumInfo> {

    /**
     * The same list is handed to the ArrayAdapter superclass, so positions from getView index it
     * directly.
     */
    private ArrayList<AlbumInfo> albums;

    private Context context;
    private UpnpDevice mDevice;
    private LayoutInflater layoutInflater;

    public STG30RecordingFromCDAdapter(Context context, UpnpDevice device, ArrayList<AlbumInfo> albums) {
        super(context, R.layout.list_item_st_g30_album_cd, albums);

        this.context = context;
        this.mDevice = device;
        this.albums = albums;
        this.layoutInflater = LayoutInflater.from(this.context );
    }

    /**
     * Reuses convertView with its ViewHolder tag when one is given, and inflates a new row only
     * when it is null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder folderHolder = null;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_st_g30_album_cd, parent, false);
            folderHolder = new ViewHolder();
            folderHolder.albumThumbnail = (ImageView) convertView.findViewById(R.id.album_thumbnail);
            folderHolder.albumTitle = (TextView) convertView.findViewById(R.id.album_title);
            folderHolder.albumArtist = (TextView) convertView.findViewById(R.id.album_artist);
            convertView.setTag(folderHolder);

        } else {
            folderHolder = (ViewHolder) convertView.getTag();
        }

        // The album id is tagged on the thumbnail before the request goes out. For example, if
        // album 3 is requested and the row is then rebound to album 7, the late reply for 3 finds
        // tag 7 and is dropped.
        folderHolder.albumThumbnail.setTag(Integer.valueOf(albums.get(position).getId()));
        // A new jacket request is sent every time a row is bound, including when it scrolls back
        // into view.
        getAlbumArt(mDevice, albums.get(position).getId(), folderHolder.albumThumbnail);

        String title = albums.get(position).getTitleName();
        if ((title == null) || (title.isEmpty()))
        {
            title= context.getString(R.string.stg30_cdrec_unk_alb);
        }
        folderHolder.albumTitle.setText(title);

        String artist = albums.get(position).getArtist();
        if ((artist == null) || (artist.isEmpty()))
        {
            artist= context.getString(R.string.stg30_cdrec_unk_art);
        }
        folderHolder.albumArtist.setText(artist);

        BackgroundColorUtil.changeTheme(context, convertView);
        return convertView;
    }

    /**
     * Builds a ctrl/ripping/get_jacket query with the album id as a string. The request runs
     * asynchronously, so the view is updated only from the callback.
     */
    private void getAlbumArt(UpnpDevice device, final int albumId, final ImageView albumThumbnail) {
        Map<String, Object> queryString = new LinkedHashMap<String, Object>();
        queryString.put("cmd", "ctrl");
        queryString.put("type", "ripping");
        queryString.put("action", "get_jacket");
        queryString.put("id", String.valueOf(albumId));

        G30DeviceManager.getInstance().getJacket(device, queryString, new G30Callback.G30CallbackResponse_RipingCD_AlbumJacket() {

            @Override
            public void result(Pair<G30ErrorResponse, G30Response_RipingCD_AlbumJacket> data) {

                if(((Activity) context) == null) return;

                final G30Response_RipingCD_AlbumJacket response = data.second;
                // The download runs on a fresh thread, off the callback's thread. The resulting
                // Bitmap is handed to runOnUiThread because views may only be touched on the UI
                // thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                // A download is attempted only for an "ok" result, so downloaded stays null in
                // every other case.
                final Bitmap downloaded = (response != null && "ok".equals(response.getResult()))
                        ? getBitmapFromURL(response.getJacketUrl()) : null;
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Bitmap bm;
                        if(context == null) return;
                        // Drops the result if the ImageView was rebound to another album in the
                        // meantime.
                        if (!Integer.valueOf(albumId).equals(albumThumbnail.getTag())) return;

                        if (response == null) {
                            albumThumbnail.setImageResource(R.drawable.ic_music_s);
                            return;
                        }

                        // A null result returns without touching the image, so the view keeps
                        // whatever it already showed.
                        if (response.getResult() == null) return;

                        if (response.getResult().equals("ok")) {
                            bm = downloaded;
                            // An "ok" reply whose download failed still gets the ic_music_s
                            // placeholder, decoded from resources.
                            if (bm == null) {
                                bm = BitmapFactory.decodeResource(((Activity) context).getResources(), R.drawable.ic_music_s);
                            }
                            albumThumbnail.setImageBitmap(bm);

                        } else {
                            albumThumbnail.setImageResource(R.drawable.ic_music_s);
                        }
                    }
                });
                    }
                }).start();
            }
        });
    }

    /**
     * Opens the connection, decodes the stream and closes both input and connection in finally
     * blocks. Any IOException yields null, including the MalformedURLException thrown for a null
     * or malformed src. The result is also null when the data cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Caches the three child views of a row so that recycled rows skip findViewById.
     */
    private static class ViewHolder{
        ImageView albumThumbnail;
        TextView albumTitle;
        TextView albumArtist;
    }
}
