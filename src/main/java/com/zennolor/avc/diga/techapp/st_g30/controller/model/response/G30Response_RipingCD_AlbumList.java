/*
 * Carries an album list reply: a count, album_num, beside a list of AlbumInfo entries, both set by
 * the two-argument constructor or by setters and returned unchanged by the getters.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.AlbumInfo;

import java.util.ArrayList;

public class G30Response_RipingCD_AlbumList extends G30Res_Base {

    private static final long serialVersionUID = 8118733317744877469L;

    private Integer album_num;

    private ArrayList<AlbumInfo> albumList;

    public G30Response_RipingCD_AlbumList() {
    }

    /**
     * Passes both arguments through the setters, which store them unchecked, so album_num need not
     * equal albumList.size().
     */
    public G30Response_RipingCD_AlbumList(Integer album_num,
            ArrayList<AlbumInfo> albumList) {
        this.setAlbum_num(album_num);
        this.setAlbumList(albumList);
    }

    public Integer getAlbum_num() {
        return album_num;
    }

    public void setAlbum_num(Integer album_num) {
        this.album_num = album_num;
    }

    public ArrayList<AlbumInfo> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(ArrayList<AlbumInfo> albumList) {
        this.albumList = albumList;
    }
}
