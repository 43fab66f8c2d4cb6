/*
 * Callbacks for a browse: one page with running and total counts, folder music info with a
 * completion flag, or an error code.
 */
package com.zennolor.avc.diga.techapp.content;

import java.util.EventListener;
import java.util.List;

/**
 * コンテンツリストの取得完了コールバック
 * エラー発生時のコールバック
 */
public interface BrowserListener extends EventListener {
    void onContentBrowsed(int count, int totalCount, List<Content> browsedContents);
    void onGetFolderMusicInfo(int count, int totalCount, List<Content> totalContents, boolean isComplete);
    void onError(int err);
}
