/*
 * Keeps an ordered list of Content for playback, together with a current index, a repeat mode and
 * a shuffle switch, capped at ADD_MAX_COUNT entries. Insert and delete keep mCurrentIndex on the
 * same item and switch shuffle off. The move and peek methods step either linearly through the
 * list or through mRandomOrder, a shuffled permutation of list indices walked by mRandomIndex.
 * setRandom(ON) builds that permutation with the current item in slot 0, so turning shuffle on
 * does not change what is playing. The queue also holds an opened Playlist and a state flag that
 * callers update.
 */
package com.zennolor.avc.diga.techapp.queue;

import com.zennolor.avc.diga.techapp.content.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Queue {

	/**
	 * Any negative position makes insert append, so this value always means the tail.
	 */
	private static final int ADD_POS_TAIL = -1;

	/**
	 * Hard cap on entries; insert stops adding once the list reaches it, and isMaxQueue and
	 * getRemainingCount measure against it.
	 */
	public static final int ADD_MAX_COUNT = 2500;

	public enum RepeatType {
		NONE,
		ALL,
		ONE;
		/**
		 * Cycles in declaration order, wrapping at the end: NONE to ALL, ALL to ONE, ONE back to
		 * NONE.
		 */
		public RepeatType nextRepeat() {
			int index = ordinal();
			index++;
			if (values().length <= index) {
				index = 0;
			}
			return values()[index];
		}
	}

	public enum RandomSwitch {
		OFF,
		ON;
		/**
		 * With two constants this toggles: OFF gives ON and ON gives OFF.
		 */
		public RandomSwitch nextRandom() {
			int index = ordinal();
			index++;
			if (values().length <= index) {
				index = 0;
			}
			return values()[index];
		}
	}

	/**
	 * プレイリストオープンの現在の状態
	 * <br>プレイリストをオープンしていない状態、オープンしている状態、又はオープンさせたプレイリストを変更させた状態を保持する
	 */
	public enum IsOpenPlaylistState {
		/**
		 *  プレイリストをオープンさせていない。
		 */
		NONE,
		/**
		 *  プレイリストをオープンさせているが、変更は無し。<br>{@link Queue#setOpenPlaylist(Playlist)}を呼び出したばかり、またはオープンしたままのとき。
		 */
		OPEN,
		/**
		 * プレイリストをオープンさせたが、プレイリストの内容を変更させた状態。<br> {@link Queue#setOpenPlaylist(Playlist)} 呼び出し後、
		 * プレイリストの内容を消してしまったり、新しくコンテンツを追加してしまったとき。キューがオープンさせたプレイリストと
		 * 同じかどうかの判定に使用する。
		 */
		CHANGED
	}

	private static final int MIN_QUEUE_CONTENT_SIZE = 1;

	private List<Content> mContentList = new ArrayList<Content>();
	/**
	 * -1 while the queue is empty after resetContent; otherwise a list index, and in shuffle mode
	 * it equals mRandomOrder[mRandomIndex] after each move.
	 */
	private int mCurrentIndex;
	private boolean mIsTechnics;
	private boolean mIsTidal;
	private RepeatType mRepeat;
	private RandomSwitch mRandom;
	// ランダムのインデックスリスト
	private int[] mRandomOrder;
	private int mRandomIndex;
	// オープンされたPlaylist
	private Playlist mPlaylist;
	// プレイリストのオープンの状態
	private IsOpenPlaylistState mIsOpenPlaylistState;
	
	public Queue()
	{
		// Default queue: not Technics, not Tidal, no repeat, shuffle off, no playlist open.
		resetContent();
		mIsTechnics = false;
		mIsTidal = false;
		mRepeat = RepeatType.NONE;
		mRandom = RandomSwitch.OFF;
		mPlaylist = null;
		mIsOpenPlaylistState = IsOpenPlaylistState.NONE;
	}
	
	public Queue(boolean isTidal, RepeatType repeat, RandomSwitch random )
	{
		resetContent();
		mIsTechnics = true;
		mIsTidal = isTidal;
		mRepeat = repeat;
		mRandom = random;
		mPlaylist = null;	
		mIsOpenPlaylistState = IsOpenPlaylistState.NONE;
	}
	
	/**
	 * Empty state shared by the constructors, delete of the last item and deleteAll: no items,
	 * current -1, no shuffle order.
	 */
	private void resetContent() {
		mContentList.clear();
		mCurrentIndex = -1;
		mRandomOrder = null;
		mRandomIndex = -1;
	}
	
	/**
	 * キューを作成する
	 * @param pos:コンテンツを保存する位置
	 * @param content:コンテンツ
	 * @return 登録成功すればtrue 失敗すればfalse
	 */
	public boolean insert(int pos, Content content, boolean copy) {
		// A null item is rejected with no change; otherwise it is wrapped in a one-element list
		// and handled by the list overload.
		if(content == null) {
			return false;
		}
		List<Content> list = new ArrayList<Content>();
		list.add(content);
		return insert(pos,list,copy);
	}

	/**
	 * キューを作成する
	 * @param content:コンテンツ
	 * @return 登録成功すればtrue 失敗すればfalse
	 */
	public boolean insert(Content content, boolean copy) {
		if(content == null) {
			return false;
		}
		List<Content> list = new ArrayList<Content>();
		list.add(content);
		return insert(ADD_POS_TAIL, list, copy);
	}

	/**
	 * キューを作成する
	 * @param pos:コンテンツを保存する位置
	 * @param contentList:コンテンツリスト
	 * @return 登録成功すればtrue 失敗すればfalse
	 */
	public boolean insert(int pos, List<Content> contentList, boolean copy) {
		// Rejects a null or empty list, and any call made while the queue is already full.
		if ( contentList == null || contentList.isEmpty() || isMaxQueue()) {
			return false;
		}
		if(mContentList == null) {
			mContentList = new ArrayList<Content>();
		}
		// ランダムは OFF にする
		mRandom = RandomSwitch.OFF;
		// size counts existing plus accepted items, so input beyond the cap is silently dropped:
		// with 2498 items and 5 given, only the first 2 are added and the call still returns true.
		int size = mContentList.size();
		List<Content> addContentList = new ArrayList<Content>();
		for (Content content:contentList) {
			if (ADD_MAX_COUNT <= size) {
				break;
			}
			// When copy is true each item is duplicated through the Content copy constructor;
			// otherwise the caller's object itself is stored.
			if (copy) {
				addContentList.add(new Content(content));
			} else {
				addContentList.add(content);
			}
			size += 1;
		}

		// Checked before the add, so the first insert into an empty queue makes index 0 current.
		if (mContentList.isEmpty()) {
			mCurrentIndex = 0;
		}

		// Out-of-range positions append: with 3 items, pos 3 or -1 both add at the end.
		if ((pos < 0) || mContentList.size() <= pos) {
			mContentList.addAll(addContentList);
		} else {
			mContentList.addAll(pos, addContentList);
			// Inserting at or before the current item shifts it forward by the added count so it
			// still points at the same entry, e.g. current 2, three items at pos 1 gives current
			// 5.
			if (mCurrentIndex >= pos) {
				mCurrentIndex = mCurrentIndex + addContentList.size();
				if(mCurrentIndex > mContentList.size()) {
					mCurrentIndex = mContentList.size();
				}
			}
		}
		return true;
	}

	/**
	 * キューを作成する (キューの末尾に追加します)
	 * @param contentList:コンテンツリスト
	 * @return 登録成功すればtrue 失敗すればfalse
	 */
	public boolean insert(List<Content> contentList, boolean copy) {
		return insert(ADD_POS_TAIL, contentList, copy);
	}

	public boolean isMaxQueue() {
		return (mContentList.size() >= Queue.ADD_MAX_COUNT);
	}

	public boolean isMaxQueue(int addCount) {
		return (mContentList.size() + addCount > Queue.ADD_MAX_COUNT);
	}

	public int getRemainingCount() {
		return Queue.ADD_MAX_COUNT - mContentList.size();
	}

	/**
	 * 指定位置のコンテンツを削除する。
	 * @param pos:削除位置
	 */
	public boolean delete(int pos) {

		// An out-of-range position returns false and leaves the list and the shuffle switch
		// unchanged.
		if (mContentList == null || 0 > pos  || mContentList.size() <= pos ) {
			return false;
		}

		// ここまでくると、かならず何か動作するのでランダムをOFFにする
		mRandom = RandomSwitch.OFF;
		mContentList.remove(pos);

		// Removing the only item returns the queue to its empty state with current -1.
		if (mContentList.isEmpty())
		{
			resetContent();
		}
		else
		{
			// Shuffle is already OFF here, so movePrevContent takes the linear branch and just
			// decrements current, keeping it on the same item; current > pos means it cannot wrap.
			if ( mCurrentIndex > pos ) {
				movePrevContent();
			}

			// If the removed item was current and last, current now equals the size and wraps to
			// 0, e.g. 3 items, current 2, delete 2 gives current 0.
			if ( mCurrentIndex >= mContentList.size() ) {
				setCurrentIndex(0);
			}
		}
		return true;
	}

	/**
	 * キューに登録されたコンテンツを全て削除する。
	 */
	public boolean deleteAll() {
		if (mContentList == null) {
			return false;
		}
		resetContent();
		return true;
	}

	/**
	 * Returns the internal list itself, so changes made through it bypass the index and shuffle
	 * bookkeeping.
	 */
	public List<Content> getContentList() {
		return mContentList;
	}


	/**
	 * 指定位置のコンテンツを取得する。
	 * @param pos:位置
	 * @return 指定位置のコンテンツ
	 */
	public Content getContentAtIndex(int pos) {
		if (mContentList == null || 0 > pos  || mContentList.size() <= pos ) {
			return null;
		}

		Content content = mContentList.get(pos);
		// Only this accessor calls loadInfomation before returning; getCurrentContent and
		// getNextContent return the item as stored.
		content.loadInfomation();

		return content;
	}

	public Content getCurrentContent() {
		// Returns null for an empty queue, where current is -1.
		if (mContentList == null || 0 > mCurrentIndex || mContentList.size() <= mCurrentIndex) {
			return null;
		}

		return mContentList.get(mCurrentIndex);
	}

	public Content getNextContent() {
		if (mContentList == null ) {
			return null;
		}
		// Peeks through getNextIndex without moving the current position.
		int pos = getNextIndex();
		if (0 <= pos && mContentList.size() > pos) {
			return mContentList.get(pos);
        }

		return null;
	}

	/**
	 * STG30の再生用処理です
	 */
	public int getSTG30NextIndex(int currentIdx) {
		// Unlike getNextIndex, the linear branch advances from the caller's index rather than
		// mCurrentIndex, and the shuffle branch skips entries whose content cannotPlay; neither
		// branch moves the queue.
		if (mContentList == null || mContentList.isEmpty()) {
			return -1;
		}
		if (mRepeat == RepeatType.ONE) {
			return currentIdx;
		}
		if (mRandom == RandomSwitch.OFF) {
			//currentIdx をインクリメントして次に再生するインデックスとする
			currentIdx++;
			if (currentIdx >= mContentList.size()) {
				if (mRepeat != RepeatType.ALL) {
					//最後のコンテンツを再生していたら、次は無いので -1 とする
					return -1;
				} else {
					currentIdx = 0;
				}
			}

			return currentIdx;
		}
		int pos = mRandomIndex;
		int tried = 0;
		do {
			// Bounds the skipping loop to one pass: with 3 items, at most 3 advances are tried
			// before giving up with -1.
			if (tried++ >= mContentList.size()) {
				return -1;
			}
			pos++;
			if (pos >= mContentList.size()) {
				if (mRepeat != RepeatType.ALL) {
					//最後のコンテンツを再生していたら、次は無いので -1 とする
					return -1;
				} else {
					pos = 0;
				}
			}
		} while( getContentAtIndex(mRandomOrder[pos]).cannotPlay());
		// Returns the list index stored in that slot, not the slot itself; mRandomIndex is left as
		// it was.
		return mRandomOrder[pos];
	}

	public void moveHeadContent() {
	    // An empty queue still sets current to 0 even though no item exists there.
	    if ( mContentList == null || mContentList.isEmpty() ) {
	        mCurrentIndex = 0;
	        return;
	    }
	    if(mRandom == RandomSwitch.OFF) {
	        mCurrentIndex = 0;
	    }
	    else {
		// Shuffle mode picks a new random item other than the current one, rebuilds the order with
		// it in slot 0, and makes it current.
		setReRandom();
	        mRandomIndex=0;
	        mCurrentIndex = mRandomOrder[mRandomIndex];
	    }
	}
	
	public void moveTailContent() {
	    if ( mContentList == null || mContentList.isEmpty() ) {
	        mCurrentIndex = 0;
	        return;
	    }
	    if(mRandom == RandomSwitch.OFF) {
	        mCurrentIndex = mContentList.size()-1;
	    }
	    else {
	        // The order is rebuilt only when missing or out of step with the list size, before
	        // jumping to its last slot.
	        if((mRandomOrder == null) || (mRandomOrder.length != mContentList.size())) {
	        setRandom(RandomSwitch.ON);
	        }
	        mRandomIndex = mContentList.size()-1;
	        mCurrentIndex = mRandomOrder[mRandomIndex];
	    }
	}
	
	public boolean movePrevContent() {

	    if ( mContentList == null || mContentList.isEmpty() ) {
	        mCurrentIndex = 0;
	        return false;
	    }
	    if(mRandom == RandomSwitch.OFF) {
	        int pos = mCurrentIndex - 1;
	        if ( 0 > pos ) {
	            // Linear stepping wraps from the first item to the last only with repeat ALL;
	            // otherwise it returns false and nothing moves.
	            if (mRepeat != RepeatType.ALL) {
	                return false;
	            } else {
	                pos = mContentList.size() - 1;
	            }
	        }
	        mCurrentIndex = pos;
	    }
	    else {
	        // Builds the shuffle order lazily if shuffle was switched on before any order existed.
	        if(null == mRandomOrder) {
	            setRandom(RandomSwitch.ON);
	        }
	        int pos = mRandomIndex;
	        pos--;
	        if ( 0 > pos ) {
	            if (mRepeat != RepeatType.ALL) {
	                return false;
	            } else {
	                // Wrapping back under repeat ALL builds a fresh order around a new random head
	                // via setReRandom, which resets mRandomIndex to 0, and then this position is
	                // placed at that order's last slot.
	                pos = mContentList.size()-1;
		        setReRandom();
	            }
	        }
	        mRandomIndex = pos;
	        mCurrentIndex = mRandomOrder[mRandomIndex];
	    }
	    return true;
	}

	/**
	 * @param force:キューのリピート設定に依らず次のインデックスへ強制的に進める場合はtrue
	 */
	public boolean moveNextContent(boolean force) {

	    if ( mContentList == null || mContentList.isEmpty() ) {
	        mCurrentIndex = 0;
	        return false;
	    }

	   /* 強制的に次のインデックスをセットする場合でなければ、リピート設定を反映する */
	    if ( !force ) {
	        if (mRepeat == RepeatType.ONE) {
	            return true;
	        }
	    }

	    if(mRandom == RandomSwitch.OFF) {
	        int pos = mCurrentIndex + 1;
	        if ( mContentList.size() <= pos ) {
	            if (mRepeat != RepeatType.ALL) {
	                return false;
	            } else {
	                pos = 0;
	            }
	        }
	        mCurrentIndex = pos;
	    }
	    else {
	        if (null == mRandomOrder) {
	            setRandom(RandomSwitch.ON);
	        }
		//If mRandomIndex is 0, mRandomIndex plus 1 is scheduled to start playing
	        int pos = mRandomIndex + 1;
	        // At the end of the order, repeat ALL reshuffles with a new random head item, then
	        // slot 0 becomes current; without ALL the call returns false and nothing moves.
	        if ( mContentList.size() <= pos ) {
	            if (mRepeat != RepeatType.ALL) {
	                return false;
	            } else {
		      setReRandom();
	                pos = 0;
	            }
	        }
	        mRandomIndex = pos;
	        mCurrentIndex = mRandomOrder[mRandomIndex];
	    }
	    return true;
	}
	
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public int getNextIndex() {
		if (mContentList == null || mContentList.isEmpty()) {
			return -1;
		}
		// Repeat ONE reports the current index as next.
		if (mRepeat == RepeatType.ONE) {
			return mCurrentIndex;
		}
		if (mRandom == RandomSwitch.OFF) {
			int nextIndex = mCurrentIndex + 1;
			if (nextIndex >= mContentList.size()) {
				if (mRepeat != RepeatType.ALL) {
					return -1;
				} else {
					nextIndex = 0;
				}
			}
			return nextIndex;
		}
		// In shuffle mode the end of the order yields -1 whatever the repeat mode is.
		int nextRandomIndex = mRandomIndex + 1;
		if ( mContentList.size() <= nextRandomIndex ) {
			return -1;
		}
		return mRandomOrder[nextRandomIndex];
	}

	public void setCurrentIndex(int index) {
		// Out-of-range indices are ignored with no change.
		if (0 > index ) {
			return;
		}

		if (mContentList == null || mContentList.size() <= index ) {
			return;
		}

		if (mRandom == RandomSwitch.ON) {
			// setRandom may rebuild the order around the old current item; the loop then finds the
			// slot holding the requested index, and the assignment below overrides the current
			// index that setRandom set.
			if((mRandomOrder == null) || (mRandomOrder.length != mContentList.size()) ) {
				setRandom(RandomSwitch.ON);			 
			}
			for (int i=0; i < mRandomOrder.length; i++) {
	   		   if( mRandomOrder[i] == index ) {
			   mRandomIndex = i;
			}
		    }
		}
		mCurrentIndex = index;
	}

	public void nextRepeat() {
		RepeatType repeat = mRepeat.nextRepeat();
		setRepeat(repeat);
	}

	public void setRepeat(RepeatType repeat) {
		if (repeat == null) {
			return;
		}
		mRepeat = repeat;
	}

	public RepeatType getRepeat() {
		return mRepeat;
	}

	public void nextRandom() {
		RandomSwitch random = mRandom.nextRandom();
		setRandom(random);
	}

	/**
	 * A null value is ignored; any other value discards the old order and resets mRandomIndex to
	 * 0.
	 */
	public void setRandom(RandomSwitch random) {
		if (random == null) {
			return;
		}
		mRandom = random;

		// ランダムインデックスと順序をクリア
		mRandomIndex = 0;
		mRandomOrder = null;

		if (mRandom == RandomSwitch.OFF) {
			return;
		}

		// キューがない、カレントインデックスが不正であれば何もしない
		if (mContentList == null || mContentList.isEmpty() || mCurrentIndex >= mContentList.size()) {
			return;
		}

		// ランダムの順序配列を作成
		mRandomOrder = makeRandomOrder(mContentList.size(), mCurrentIndex);

		if (mRandomOrder == null) {
			return;
		}
		// Slot 0 holds the old current index, so this leaves the current item unchanged.
		mCurrentIndex = mRandomOrder[mRandomIndex];
	}
	
	public void setReRandom() {
		// With a single item there is no other index to pick, so nothing changes.
		if(mContentList.size() == 1) return;
		int ret;
		do { 
		   // Draws until the result differs from the current index, e.g. with 4 items and current
		   // 2 it yields 0, 1 or 3, which then heads the rebuilt order.
		   ret = new Random().nextInt(mContentList.size());
		}while(mCurrentIndex == ret);
		
		mCurrentIndex = ret;
		
		setRandom(RandomSwitch.ON);
	}

	public RandomSwitch getRandom() {
		return mRandom;
	}

	public boolean isTechnics()
	{
		return mIsTechnics;
	}

	public boolean isTidal()
	{
		return mIsTidal;
	}

	/**
	 * キューにオープンさせるプレイリストを格納する。
	 * @param playlist　オープン状態にさせるプレイリスト
	 */
	public void setOpenPlaylist (Playlist playlist) {
		mPlaylist = playlist;
		// Insert and delete never update this state; callers report changes through
		// changeOpenPlaylistState.
		mIsOpenPlaylistState = IsOpenPlaylistState.OPEN;
	}

	/**
	 * キューにオープンさせたプレイリストを取得する。
	 */
	public Playlist getOpenPlaylist () {
		return mPlaylist;
	}

	/**
	 * オープンさせたPlaylistをクリアする。<br>
	 * また、プレイリストのオープンの状態を{@link IsOpenPlaylistState#NONE NONE}にする。
	 */
	public void clearOpenPlaylist () {
		mPlaylist = null;
		mIsOpenPlaylistState = IsOpenPlaylistState.NONE;
	}

	/**
	 * キューにオープンさせたプレイリストの状態を変更する。
	 */
	public void changeOpenPlaylistState (IsOpenPlaylistState state) {
		mIsOpenPlaylistState = state;
	}

	/**
	 * キューにオープンさせたプレイリストさせた状態を取得する。
	 */
	public IsOpenPlaylistState getOpenPlaylistState () {
		return mIsOpenPlaylistState;
	}

	/**
	 * ランダムの順序配列を作成（特定の値を先頭に指定可能）
	 */
	private static int[] makeRandomOrder(int listSize, int headValue) {

		// Returns null for an empty size or a head outside 0 to listSize-1.
		if((listSize <= 0) || (headValue < 0) || (listSize <= headValue)) {
			return null;
		}

		int[] conveyList = new int[listSize];
		conveyList[0] = headValue;

		// Fills slots 1 onward with every other index in ascending order, skipping the head: size
		// 4, head 2 gives [2,0,1,3].
		for(int cnt = 1; cnt < listSize; cnt++) {
			if(cnt <= headValue) {
				conveyList[cnt] = cnt - 1;
			}
			else {
				conveyList[cnt] = cnt;
			}
		}

		// Each slot from 1 is swapped with a random slot in 1 to listSize-1, so slot 0 keeps the
		// head; with size 1 the loop never runs and nextInt is never called with 0.
		for(int cnt = 1; cnt < listSize; cnt++) {
			int k = new Random().nextInt(listSize - 1) + 1;
			int temp = conveyList[cnt];
			conveyList[cnt] = conveyList[k];
			conveyList[k] = temp;
		}
		return conveyList;
	}

}
