/*
 * Carries a Content, built through Content's own constructor, together with the search type it
 * came from, for drag and drop handling.
 */
package com.zennolor.avc.diga.techapp.content;

/**
 * <b>Drag & Drop用Class</b>
 * <p>
 * Drag/Drop処理時にコンテンツとともに必要な情報を保持します.<br>
 *
 */
public class DragContent extends Content {
	/**
	 * Fixed serialization id for this subclass.
	 */
	private static final long serialVersionUID = 7255017726110357639L;

	private Browser.SearchType mSearchType;

	/**
	 * <b>コンストラクタ</b>
	 */
	public DragContent(Content content, Browser.SearchType searchType) {
		super(content);
		mSearchType = searchType;
	}

	/**
	 * <b>Search Type取得</b>
	 * <p>
	 * @return 検索タイプ
	 */
	public Browser.SearchType getSearchType() {
		return mSearchType;
	}

}
