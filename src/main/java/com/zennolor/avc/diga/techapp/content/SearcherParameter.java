/*
 * Holds the search criteria, a search type and positional keys, and selects the album or artist
 * key from those positions according to the type.
 */
package com.zennolor.avc.diga.techapp.content;

/**
 * <b>コンテンツ検索のパラメータ</b>
 * <p>
 * コンテンツ検索を行う際のパラメータを保持します。
 *
 */
public class SearcherParameter {
	private String mSerachCriteria;
	private Browser.SearchType mSearchType;
	private String[] mParams;

	/**
	 * <b>コンストラクタ</b>
	 * <p>
	 * @param params 検索キー
	 */
	public SearcherParameter(String searchCriteria, Browser.SearchType type, String... params) {
		// The varargs array is kept as given; for ALBUM_AND_ARTIST it must hold the album key at 0
		// and the artist key at 1.
		mSerachCriteria = searchCriteria;
		mSearchType = type;
		mParams = params;
	}

	/**
	 * <b>Search Criteria取得</b>
	 * <p>
	 * @return 検索条件
	 */
	public String getSearchCriteria() {
		return mSerachCriteria;
	}

	/**
	 * <b>アルバムKey取得</b>
	 * <p>
	 * @return アルバムKey
	 */
	public String getAlbumKey() {
		// Any type other than ALBUM or ALBUM_AND_ARTIST yields the empty string.
		if (mSearchType == Browser.SearchType.ALBUM) {
			return mParams[0];
		} else if (mSearchType == Browser.SearchType.ALBUM_AND_ARTIST) {
			return mParams[0];
		} else {
			return "";
		}
	}

	/**
	 * <b>アーティストKey取得</b>
	 * <p>
	 * @return アーティストKey
	 */
	public String getArtistKey() {
		if (mSearchType == Browser.SearchType.ARTIST) {
			return mParams[0];
		} else if (mSearchType == Browser.SearchType.ALBUM_AND_ARTIST) {
			return mParams[1];
		} else {
			return "";
		}
	}

	/**
	 * Returns the first key whatever the type; with no params the array is empty and this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getKey() {
		return mParams[0];
	}
}
