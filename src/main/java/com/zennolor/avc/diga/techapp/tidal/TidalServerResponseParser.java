/*
 * Turns JSON responses from the Tidal web service into Content entries for a browsing list. Each
 * public create method reads one response shape and appends one Content per item to the caller's
 * list. The shapes are a bare menu array, a paged object with limit, totalNumberOfItems and items,
 * or a search object with tracks, albums, artists and playlists sections. The same methods record
 * counts on the TidalContentBrowseCount they are given. Artwork addresses come from
 * convertImageIdToImageUrl plus a size string and ".jpg", menu ids get their prefix from
 * getMenuIdPrefix, and getContentsSearchCount stores the per-section totals of a search response.
 * Every method catches JSONException and only logs it, so a malformed item ends the loop and
 * leaves the entries already appended in the list.
 */
package com.zennolor.avc.diga.techapp.tidal;

import android.content.Context;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.BrowserParameter;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.Content.State;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and constant fields, so it keeps no state between calls; every result
 * goes into the list and count objects the caller passes in.
 */
public class TidalServerResponseParser {

	/**
	 * Log tag passed to MyLog.d in every catch block below.
	 */
	private static final String TAG = TidalServerResponseParser.class.getSimpleName();
	
	// tidal menu id prefix
	private static final String MENU_ID_PRFIX_FOR_EXPLORE 	= "tidalleaf04";
	/**
	 * getMenuIdPrefix chooses between these two: the explore prefix for parent id tidalleaf04 and
	 * the favorite prefix for tidalleaf05. createMenuList then puts the chosen prefix in front of
	 * each item's path to build its content id.
	 */
	private static final String MENU_ID_PRFIX_FOR_FAVORITE 	= "tidalmenu05";
	
	// artwork size
	private static final String SIZE_160_160 = "160x160";
	/**
	 * Size segments placed between the image folder URL and ".jpg". List artwork mostly uses
	 * 160x160, with 160x107 for playlists, and full artwork uses 640x640, while createMenuList
	 * uses 320x320 for both.
	 */
	private static final String SIZE_160_107 = "160x107";
	private static final String SIZE_640_640 = "640x640";
	private static final String SIZE_320_320 = "320x320";
	
	/**
	 * Builds one folder entry per element of a bare JSON array whose elements carry path, name and
	 * image. The content id is the parent's prefix plus the path, so under parent tidalleaf05 a
	 * path "abc" gives "tidalmenu05abc". Unlike the paged methods it sets no limit or max count on
	 * contCount, only the browse count, which equals the array length.
	 */
	public static void createMenuList(BrowserParameter bp, Device targetDevtce, JSONArray jsonArray, List<Content> contentList, TidalContentBrowseCount contCount) {
		String parentId = bp.getContent().getContentId();
		// getMenuIdPrefix returns null for any parent id other than tidalleaf04 and tidalleaf05.
		String prefix = getMenuIdPrefix(parentId);

		try {

			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				Content cont = new Content();

				JSONObject jitem = jsonArray.getJSONObject(i);

				// The same composed id goes into both the content id and the Tidal menu content
				// id.
				String contentId = prefix + jitem.getString("path");

				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);

				cont.setTitle(jitem.getString("name"));
				
				String imageUrl = convertImageIdToImageUrl(jitem.getString("image"));
				// Both artwork fields use the 320x320 size here, unlike every other method in this
				// class.
				cont.setArtworkUriForList(imageUrl + SIZE_320_320 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_320_320 + ".jpg");

				cont.setSourceDevice(targetDevtce);

				// Parent id and menu id are both the browsed content's own id, which ties each
				// entry back to the menu it was listed under.
				cont.setParentId(parentId);
				cont.setTidalMenuId(parentId);

				cont.setIsFolder(true);
				
				// Every entry built in this class is set to State.GOT once its fields are filled
				// from the response.
				cont.setState(State.GOT);				

				contentList.add(cont);
			}

			// set total count
			contCount.setBrowseCount(length);

		} catch (JSONException e) {
			String msg = "JSONException in createMenuList:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}
	
	/**
	 * Parses a paged playlist response. limit and totalNumberOfItems go to the count object, and
	 * each element of items becomes a folder entry keyed by its uuid.
	 */
	public static void createPlaylistContent(BrowserParameter bp, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items
		
		try {
		
			String parentId = bp.getContent().getContentId();
			
			boolean isMyPlaylist = false;
			// Only parent id tidalleaf06010100 makes the entries MY_PLAYLISTS; any other parent
			// gives PLAYLISTS.
			if ("tidalleaf06010100".equals(parentId))
			{
				isMyPlaylist = true;
			}
			
			// Both values are read as strings and parsed with Integer.parseInt. Only JSONException
			// is caught below, so a non-numeric value throws NumberFormatException to the caller
			// before any entry is added.
			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));
			
			// A missing items array throws JSONException after the limit and max count have
			// already been stored, so contCount ends up half updated and contentList unchanged.
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			
			int length = jsonArray.length();
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);

				//playlist id is uuid type
				String contentId = jitem.getString("uuid");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				cont.setTitle(jitem.getString("title"));

				String imageUrl = convertImageIdToImageUrl(jitem.getString("image"));
				// Playlist list artwork uses the wider 160x107 size, while the full artwork uses
				// 640x640.
				cont.setArtworkUriForList(imageUrl + SIZE_160_107 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");
				
				if (isMyPlaylist)
				{
					cont.setTidalContentType(TidalContentType.MY_PLAYLISTS);
				}
				else
				{
					cont.setTidalContentType(TidalContentType.PLAYLISTS);
				}

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				cont.setTidalMenuId(parentId);
				
				// Playlists are folders, so selecting one leads to another browse rather than
				// playback.
				cont.setIsFolder(true);
				
				cont.setState(State.GOT);
				
				contentList.add(cont);
				index++;
			}
			
			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createPlaylistContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}
	
	/**
	 * Parses a paged album list. Each element becomes an ALBUMS folder carrying one ContentRes
	 * with the album duration, and the artist is taken from the nested artist object.
	 */
	public static void createAlbumContent(BrowserParameter bp, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {

			String parentId = bp.getContent().getContentId();

			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));

			JSONArray jsonArray = jsonObject.getJSONArray("items");

			int length = jsonArray.length();

			int index = 0;
			while (index<length)
			{
				Content cont = new Content();

				JSONObject jitem = jsonArray.getJSONObject(index);

				String contentId = jitem.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);

				// set album title
				cont.setTitle(jitem.getString("title"));

				// set stream ready
				String mStreamReady = jitem.getString("streamReady");
				// Boolean.parseBoolean yields true only for the text true, in any letter case; any
				// other text marks the album as not stream ready.
				boolean streamReady = Boolean.parseBoolean(mStreamReady);
				cont.setStreamReady(streamReady);
				
				ArrayList<ContentRes>	mContentRes = new ArrayList<ContentRes>();
				// Util.changeDurationToMillisecond converts the duration text. The single
				// ContentRes holds that duration with an empty resolution, because no resolution
				// is read from the response.
				long mDuration = Util.changeDurationToMillisecond(jitem.getString("duration"));
				String mResolution = "";
				mContentRes.add(new ContentRes(mDuration, mResolution));
				cont.setResList(mContentRes);
				
				String imageUrl = convertImageIdToImageUrl(jitem.getString("cover"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");

				//get artist name
				JSONObject jartist = jitem.getJSONObject("artist");
				String artist = jartist.getString("name");
				cont.setArtist(artist);
				// The one artist name fills both the artist and the track artist field.
				cont.setTrackArtist(artist);

				cont.setTidalContentType(TidalContentType.ALBUMS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				cont.setTidalMenuId(parentId);

				cont.setIsFolder(true);

				cont.setState(State.GOT);

				contentList.add(cont);
				index++;
			}

			// set total count
			contCount.setBrowseCount(length);

		} catch (JSONException e) {
			String msg = "JSONException in createAlbumContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}
	
	/**
	 * Parses a paged track list into non-folder entries. When the count object still shows nothing
	 * browsed and this page has items, it first adds an All songs entry. Each track's album title
	 * and artwork come from its nested album object, and the artist comes from its nested artist
	 * object.
	 */
	public static void createTrackContent(BrowserParameter bp, Context context, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {
		
			String parentId = bp.getContent().getContentId();
			
			boolean isArtistTracks = false;
			// Parent tidalleaf06020002 makes the tracks ARTISTS_TRACKS; any other parent gives
			// TRACKS.
			if ("tidalleaf06020002".equals(parentId))
			{
				isArtistTracks = true;
			}

			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));
			
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			
			int length = jsonArray.length();
			
			// An empty page gets no All songs entry, so an empty list stays empty.
			if (length > 0)
			{
				// add [All songs]
				if (contCount.getBrowseCount() == 0)
				{
					Content cont = new Content();
					
					// Unlike the playlist and album variants, this All songs entry does not reuse
					// the parent id as its content id.
					String contentId = "";
					cont.setContentId(contentId);
					cont.setTidalMenuContentId(contentId);
					
					cont.setTidalContentType(TidalContentType.TRACK_ALL_SONGS);

					cont.setSourceDevice(targetDevtce);

					cont.setParentId(parentId);
					cont.setTidalMenuId(parentId);

					// Not a folder, and flagged with setIsTidalAllSong, which the real track
					// entries below never set.
					cont.setIsFolder(false);
					cont.setIsTidalAllSong(true);
					
					// The title comes from the app's all_songs string resource, which is why this
					// method needs a Context.
					cont.setTitle(context.getString(R.string.all_songs));
					
					cont.setState(State.GOT);
					
					contentList.add(cont);
				}
			}
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);

				String contentId = jitem.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				cont.setTitle(jitem.getString("title"));

				// get album title
				JSONObject jalbum = jitem.getJSONObject("album");
				String albumTitle = jalbum.getString("title");
				cont.setAlbum(albumTitle);

				// set stream ready
				String mStreamReady = jitem.getString("streamReady");
				boolean streamReady = Boolean.parseBoolean(mStreamReady);
				cont.setStreamReady(streamReady);
				
				ArrayList<ContentRes>	mContentRes = new ArrayList<ContentRes>();
				long mDuration = Util.changeDurationToMillisecond(jitem.getString("duration"));
				String mResolution = "";
				mContentRes.add(new ContentRes(mDuration, mResolution));
				cont.setResList(mContentRes);
				
				// Tracks have no image of their own here; both artwork sizes use the album cover.
				String imageUrl = convertImageIdToImageUrl(jalbum.getString("cover"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");

				//get artist name
				JSONObject jartist = jitem.getJSONObject("artist");
				String artist = jartist.getString("name");
				cont.setArtist(artist);
				cont.setTrackArtist(artist);
				
				if (isArtistTracks)
				{
					cont.setTidalContentType(TidalContentType.ARTISTS_TRACKS);
				}
				else
				{
					cont.setTidalContentType(TidalContentType.TRACKS);
				}

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				cont.setTidalMenuId(parentId);

				cont.setIsFolder(false);

				cont.setState(State.GOT);

				contentList.add(cont);
				index++;
			}
			
			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createTrackContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}

	/**
	 * Parses a paged playlist-contents response in which each element wraps the real item under
	 * "item" and names its kind under "type". Entries use the playlist's id as parent and take
	 * their menu id from the browsed playlist, so they stay tied to the menu the playlist was
	 * listed under.
	 */
	public static void createPlaylistTrackContent(BrowserParameter bp, Context context, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		// purpose of this is to get browse count, browse index and number of
		// items

		try {
			String parentId = bp.getContent().getContentId();			

			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));

			JSONArray jsonArray = jsonObject.getJSONArray("items");

			int length = jsonArray.length();

			if (length > 0)
			{
				// add [All songs]
				if (contCount.getBrowseCount() == 0)
				{
					Content cont = new Content();

					// This All songs entry uses the playlist's own id as its content id and sits
					// under the playlist's menu id. The playlist title is stored as its album.
					cont.setContentId(parentId);
					cont.setTidalMenuContentId(parentId);

					cont.setTidalContentType(TidalContentType.PLAYLIST_ALL_SONGS);

					cont.setSourceDevice(targetDevtce);

					cont.setParentId(bp.getContent().getTidalMenuId());
					cont.setTidalMenuId(bp.getContent().getTidalMenuId());

					cont.setIsFolder(false);
					cont.setIsTidalAllSong(true);
					
					cont.setTitle(context.getString(R.string.all_songs));
					
					cont.setAlbum(bp.getContent().getTitle());

					cont.setState(State.GOT);

					contentList.add(cont);
				}
			}

			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();

				JSONObject jitem = jsonArray.getJSONObject(index);
				// The item's fields (id, title, album, duration, artist) are read from the wrapped
				// object, while the type is read from the outer element.
				JSONObject jcontent = jitem.getJSONObject("item");

				String contentId = jcontent.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);

				cont.setTitle(jcontent.getString("title"));

				String contentType = jitem.getString("type");
				
				// Only track items carry an album; for a video or any other type the album stays
				// unset.
				if (contentType.equals("track")) 
				{
					// get album title
					JSONObject jalbum = jcontent.getJSONObject("album");
					cont.setAlbum(jalbum.getString("title"));
				}

				// set stream ready
				String mStreamReady = jcontent.getString("streamReady");
				boolean streamReady = Boolean.parseBoolean(mStreamReady);
				cont.setStreamReady(streamReady);

				ArrayList<ContentRes>	mContentRes = new ArrayList<ContentRes>();
				long mDuration = Util.changeDurationToMillisecond(jcontent.getString("duration"));
				String mResolution = "";
				mContentRes.add(new ContentRes(mDuration, mResolution));
				cont.setResList(mContentRes);
				
				// Tracks take artwork from the album cover and videos from their imageId; an item
				// of any other type gets no artwork at all.
				if (contentType.equals("track")) 
				{
					//track artwork
					JSONObject jalbum = jcontent.getJSONObject("album");
					String imageUrl = convertImageIdToImageUrl(jalbum.getString("cover"));
					cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
					cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");
				} 
				else if (contentType.equals("video")) 
				{
					String imageUrl = convertImageIdToImageUrl(jcontent.getString("imageId"));
					cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
					cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");
				}
				
				// get artist name
				JSONObject jartist = jcontent.getJSONObject("artist");
				String artist = jartist.getString("name");
				cont.setArtist(artist);
				cont.setTrackArtist(artist);

				// Every entry is tagged TRACKS, videos included.
				cont.setTidalContentType(TidalContentType.TRACKS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				// The parent is the playlist while the menu id is the playlist's menu, which is
				// the same split the All songs entry above uses.
				cont.setTidalMenuId(bp.getContent().getTidalMenuId());

				cont.setIsFolder(false);

				cont.setState(State.GOT);

				contentList.add(cont);
				index++;
			}

			// set total count
			contCount.setBrowseCount(length);

		} catch (JSONException e) {
			String msg = "JSONException in createPlaylistTracks:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}
	}

	/**
	 * Parses a paged album-track list like createTrackContent. The difference is that the All
	 * songs entry reuses the album's id and copies the album's title and track artist from the
	 * browsed content.
	 */
	public static void createAlbumTrackContent(BrowserParameter bp, Context context, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {
		
			String parentId = bp.getContent().getContentId();
			
			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));
			
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			
			int length = jsonArray.length();

			if (length > 0)
			{
				// add [All songs]
				if (contCount.getBrowseCount() == 0)
				{
					Content cont = new Content();

					cont.setContentId(parentId);
					cont.setTidalMenuContentId(parentId);

					
					// The All songs type depends on the menu the album came from: menu id
					// tidalleaf06020001 gives ARTIST_ALBUM_ALL_SONGS, and anything else gives
					// ALBUM_ALL_SONGS.
					if ("tidalleaf06020001".equals(bp.getContent().getTidalMenuId()))
					{
						cont.setTidalContentType(TidalContentType.ARTIST_ALBUM_ALL_SONGS);						
					}
					else
					{
						cont.setTidalContentType(TidalContentType.ALBUM_ALL_SONGS);
					}

					cont.setSourceDevice(targetDevtce);

					// The All songs entry sits under the album's menu id, not under the album
					// itself, while the tracks below use the album id as parent.
					cont.setParentId(bp.getContent().getTidalMenuId());
					cont.setTidalMenuId(bp.getContent().getTidalMenuId());

					cont.setIsFolder(false);
					cont.setIsTidalAllSong(true);

					cont.setTitle(context.getString(R.string.all_songs));
					
					cont.setAlbum(bp.getContent().getTitle());

					// The album's track artist is copied onto the All songs entry; each track
					// entry reads its own artist from the item.
					cont.setTrackArtist(bp.getContent().getTrackArtist());
					
					cont.setState(State.GOT);

					contentList.add(cont);
				}
			}
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);
				
				String contentId = jitem.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				cont.setTitle(jitem.getString("title"));
				
				// get album title
				JSONObject jalbum = jitem.getJSONObject("album");
				cont.setAlbum(jalbum.getString("title"));

				// set stream ready
				String mStreamReady = jitem.getString("streamReady");
				boolean streamReady = Boolean.parseBoolean(mStreamReady);
				cont.setStreamReady(streamReady);
				
				ArrayList<ContentRes>	mContentRes = new ArrayList<ContentRes>();
				long mDuration = Util.changeDurationToMillisecond(jitem.getString("duration"));
				String mResolution = "";
				mContentRes.add(new ContentRes(mDuration, mResolution));
				cont.setResList(mContentRes);
				
				//use album cover
				String imageUrl = convertImageIdToImageUrl(jalbum.getString("cover"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");

				//get artist name
				JSONObject jartist = jitem.getJSONObject("artist");
				String artist = jartist.getString("name");
				cont.setArtist(artist);
				cont.setTrackArtist(artist);
				
				cont.setTidalContentType(TidalContentType.TRACKS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				// The menu id is inherited from the browsed album, so tracks keep the menu the
				// album was listed under.
				cont.setTidalMenuId(bp.getContent().getTidalMenuId());

				cont.setIsFolder(false);

				cont.setState(State.GOT);
				
				contentList.add(cont);
				index++;
			}
			
			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createAlbumTrackContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}	

	
	/**
	 * Parses a paged list whose elements wrap each playlist under "item". Entries are folders
	 * keyed by uuid and tagged FAVORITE_PLAYLISTS, using the same 160x107 and 640x640 artwork
	 * sizes as createPlaylistContent.
	 */
	public static void createMyFavoritePlaylistContent(BrowserParameter bp, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {
		
			String parentId = bp.getContent().getContentId();
			
			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));
			
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			
			int length = jsonArray.length();
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);
				// Every element must contain an "item" object; one without it throws JSONException
				// and ends the loop.
				JSONObject jcontent = jitem.getJSONObject("item");

				//playlist id is uuid type
				String contentId = jcontent.getString("uuid");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				cont.setTitle(jcontent.getString("title"));

				String imageUrl = convertImageIdToImageUrl(jcontent.getString("image"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_107 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");
				
				cont.setTidalContentType(TidalContentType.FAVORITE_PLAYLISTS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				cont.setTidalMenuId(parentId);
				
				cont.setIsFolder(true);
				
				cont.setState(State.GOT);
				
				contentList.add(cont);
				index++;
			}

			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createMyFavoritePlaylistContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}


	/**
	 * Same result as createAlbumContent, except that each element wraps its album under "item" and
	 * the fields are read from that inner object.
	 */
	public static void createMyMusicAlbumContent(BrowserParameter bp, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {

			String parentId = bp.getContent().getContentId();

			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));

			JSONArray jsonArray = jsonObject.getJSONArray("items");

			int length = jsonArray.length();

			int index = 0;
			while (index<length)
			{
				Content cont = new Content();

				JSONObject jitem = jsonArray.getJSONObject(index);
				JSONObject jcontent = jitem.getJSONObject("item");

				String contentId = jcontent.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);

				// set album name
				cont.setTitle(jcontent.getString("title"));

				// set stream ready
				String mStreamReady = jcontent.getString("streamReady");
				boolean streamReady = Boolean.parseBoolean(mStreamReady);
				cont.setStreamReady(streamReady);
				
				ArrayList<ContentRes>	mContentRes = new ArrayList<ContentRes>();
				long mDuration = Util.changeDurationToMillisecond(jcontent.getString("duration"));
				String mResolution = "";
				mContentRes.add(new ContentRes(mDuration, mResolution));
				cont.setResList(mContentRes);
				
				//get artist name
				JSONObject jartist = jcontent.getJSONObject("artist");
				String artist = jartist.getString("name");
				cont.setArtist(artist);
				cont.setTrackArtist(artist);

				String imageUrl = convertImageIdToImageUrl(jcontent.getString("cover"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");

				cont.setTidalContentType(TidalContentType.ALBUMS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				cont.setTidalMenuId(parentId);

				cont.setIsFolder(true);

				cont.setState(State.GOT);

				contentList.add(cont);
				index++;
			}

			// set total count
			contCount.setBrowseCount(length);

		} catch (JSONException e) {
			String msg = "JSONException in createMyMusicAlbumContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}

	
	/**
	 * Same as createTrackContent for items wrapped under "item", with two differences. Tracks are
	 * always tagged TRACKS whatever the parent, and the All songs entry is always TRACK_ALL_SONGS.
	 */
	public static void createMyMusicTrackContent(BrowserParameter bp, Context context, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {
		
			String parentId = bp.getContent().getContentId();
			
			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));
			
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			
			int length = jsonArray.length();
			
			if (length > 0)
			{
				// add [All songs]
				if (contCount.getBrowseCount() == 0)
				{
					Content cont = new Content();
					
					String contentId = "";
					// Unlike createTrackContent, this All songs entry sets only its content id and
					// no Tidal menu content id.
					cont.setContentId(contentId);
					
					
					cont.setTidalContentType(TidalContentType.TRACK_ALL_SONGS);						
					

					cont.setSourceDevice(targetDevtce);

					cont.setParentId(parentId);
					cont.setTidalMenuId(parentId);

					cont.setIsFolder(false);
					cont.setIsTidalAllSong(true);
					
					cont.setTitle(context.getString(R.string.all_songs));
					
					cont.setState(State.GOT);
					
					contentList.add(cont);
				}
			}
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);
				JSONObject jcontent = jitem.getJSONObject("item");

				String contentId = jcontent.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				cont.setTitle(jcontent.getString("title"));

				// get album title
				JSONObject jalbum = jcontent.getJSONObject("album");
				cont.setAlbum(jalbum.getString("title"));

				// set stream ready
				String mStreamReady = jcontent.getString("streamReady");
				boolean streamReady = Boolean.parseBoolean(mStreamReady);
				cont.setStreamReady(streamReady);
				
				ArrayList<ContentRes>	mContentRes = new ArrayList<ContentRes>();
				long mDuration = Util.changeDurationToMillisecond(jcontent.getString("duration"));
				String mResolution = "";
				mContentRes.add(new ContentRes(mDuration, mResolution));
				cont.setResList(mContentRes);
				
				String imageUrl = convertImageIdToImageUrl(jalbum.getString("cover"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");

				//get artist name
				JSONObject jartist = jcontent.getJSONObject("artist");
				String artist = jartist.getString("name");
				cont.setArtist(artist);
				cont.setTrackArtist(artist);

				cont.setTidalContentType(TidalContentType.TRACKS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				cont.setTidalMenuId(parentId);

				cont.setIsFolder(false);

				cont.setState(State.GOT);

				contentList.add(cont);
				index++;
			}
			
			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createMyMusicAlbumContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}

	
	/**
	 * Parses a paged list of artists wrapped under "item". Each artist becomes an ARTISTS folder
	 * whose title, artist and track artist all hold the artist name, with artwork built from its
	 * picture id.
	 */
	public static void createMyMusicArtistContent(BrowserParameter bp, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {
		
			String parentId = bp.getContent().getContentId();
			
			contCount.setLimitCount(Integer.parseInt(jsonObject.getString("limit")));
			contCount.setMaxCount(Integer.parseInt(jsonObject.getString("totalNumberOfItems")));
			
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			
			int length = jsonArray.length();
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);
				JSONObject jcontent = jitem.getJSONObject("item");

				String contentId = jcontent.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				// set name, and also set artist
				String artist = jcontent.getString("name");
				cont.setTitle(artist);
				cont.setArtist(artist);
				cont.setTrackArtist(artist);

				String imageUrl = convertImageIdToImageUrl(jcontent.getString("picture"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");
				
				cont.setTidalContentType(TidalContentType.ARTISTS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId(parentId);
				cont.setTidalMenuId(parentId);
				
				cont.setIsFolder(true);
				
				cont.setState(State.GOT);
				
				contentList.add(cont);
				index++;
			}

			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createMyMusicArtistContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}
	
	
	/**
	 * Parses the tracks section of a search response. Unlike the browse methods, it reads no limit
	 * or total from the response and sets neither on contCount. The caller passes numberOfitems
	 * and browseCount instead, and the method uses only as many items as still fit below
	 * numberOfitems.
	 */
	public static void createSearchTrackContent(int numberOfitems, int browseCount, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {
		
			JSONObject jitems = jsonObject.getJSONObject("tracks");
			JSONArray jsonArray = jitems.getJSONArray("items");
			
			int length = jsonArray.length();
			
			//remove unnecessary count here
			if (length > (numberOfitems - browseCount))
			{
				length = numberOfitems - browseCount;
			}
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);

				String contentId = jitem.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				cont.setTitle(jitem.getString("title"));

				// get album title
				JSONObject jalbum = jitem.getJSONObject("album");
				String albumTitle = jalbum.getString("title");
				cont.setAlbum(albumTitle);
				
				// set stream ready
				String mStreamReady = jitem.getString("streamReady");
				boolean streamReady = Boolean.parseBoolean(mStreamReady);
				cont.setStreamReady(streamReady);
				
				ArrayList<ContentRes>	mContentRes = new ArrayList<ContentRes>();
				long mDuration = Util.changeDurationToMillisecond(jitem.getString("duration"));
				String mResolution = "";
				mContentRes.add(new ContentRes(mDuration, mResolution));
				cont.setResList(mContentRes);

				String imageUrl = convertImageIdToImageUrl(jalbum.getString("cover"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");

				//get artist name
				JSONArray jartists = jitem.getJSONArray("artists");
				JSONObject jartist = jartists.getJSONObject(0);
				String artist = jartist.getString("name");
				cont.setArtist(artist);
				cont.setTrackArtist(artist);

				cont.setTidalContentType(TidalContentType.TRACKS);

				cont.setSourceDevice(targetDevtce);

				// Search results always use the fixed parent and menu id tidalmenu07, whatever
				// content was browsed, because this method gets no BrowserParameter.
				cont.setParentId("tidalmenu07");
				cont.setTidalMenuId("tidalmenu07");

				cont.setIsFolder(false);

				cont.setState(State.GOT);

				contentList.add(cont);
				index++;
			}
			
			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createSearchTrackContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}

	
	/**
	 * Parses the albums section of a search response with the same trimming against numberOfitems
	 * minus browseCount as createSearchTrackContent. Each album becomes an ALBUMS folder whose
	 * artist is the first entry of its artists array.
	 */
	public static void createSearchAlbumContent(int numberOfitems, int browseCount, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {
		
			JSONObject jitems = jsonObject.getJSONObject("albums");
			JSONArray jsonArray = jitems.getJSONArray("items");
			
			int length = jsonArray.length();
			if (length > (numberOfitems - browseCount))
			{
				length = numberOfitems - browseCount;
			}
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);

				String contentId = jitem.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				cont.setTitle(jitem.getString("title"));

				// set stream ready
				String mStreamReady = jitem.getString("streamReady");
				boolean streamReady = Boolean.parseBoolean(mStreamReady);
				cont.setStreamReady(streamReady);
				
				ArrayList<ContentRes>	mContentRes = new ArrayList<ContentRes>();
				long mDuration = Util.changeDurationToMillisecond(jitem.getString("duration"));
				String mResolution = "";
				mContentRes.add(new ContentRes(mDuration, mResolution));
				cont.setResList(mContentRes);
				
				String imageUrl = convertImageIdToImageUrl(jitem.getString("cover"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");

				//get artist name
				JSONArray jartists = jitem.getJSONArray("artists");
				JSONObject jartist = jartists.getJSONObject(0);
				String artist = jartist.getString("name");
				cont.setArtist(artist);
				cont.setTrackArtist(artist);
				
				cont.setTidalContentType(TidalContentType.ALBUMS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId("tidalmenu07");
				cont.setTidalMenuId("tidalmenu07");
				
				cont.setIsFolder(true);
				
				cont.setState(State.GOT);

				contentList.add(cont);
				index++;
			}
			
			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createSearchAlbumContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}	
	
	
	/**
	 * Parses the artists section of a search response, trimmed against numberOfitems minus
	 * browseCount. Each artist becomes an ARTISTS folder under tidalmenu07.
	 */
	public static void createSearchArtistContent(int numberOfitems, int browseCount, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items
		
		try {
		
			JSONObject jitems = jsonObject.getJSONObject("artists");
			JSONArray jsonArray = jitems.getJSONArray("items");
			
			int length = jsonArray.length();
			if (length > (numberOfitems - browseCount))
			{
				length = numberOfitems - browseCount;
			}
			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);

				String contentId = jitem.getString("id");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				// also set artist name
				String artist = jitem.getString("name");
				// The artist name fills the title and artist fields but, unlike
				// createMyMusicArtistContent, not the track artist.
				cont.setTitle(artist);
				cont.setArtist(artist);

				String imageUrl = convertImageIdToImageUrl(jitem.getString("picture"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_160 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");
				
				
				cont.setTidalContentType(TidalContentType.ARTISTS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId("tidalmenu07");
				cont.setTidalMenuId("tidalmenu07");
				
				cont.setIsFolder(true);
				
				cont.setState(State.GOT);				
				
				contentList.add(cont);
				index++;
			}
			
			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createSearchArtistContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}	
	
	
	/**
	 * Parses the playlists section of a search response, trimmed like the other search methods.
	 * Each playlist becomes a PLAYLISTS folder keyed by uuid, using 160x107 list artwork.
	 */
	public static void createSearchPlaylistContent(int numberOfitems, int browseCount, Device targetDevtce, JSONObject jsonObject, List<Content> contentList, TidalContentBrowseCount contCount) {

		//purpose of this is to get browse count, browse index and number of items

		try {
		
			JSONObject jitems = jsonObject.getJSONObject("playlists");
			JSONArray jsonArray = jitems.getJSONArray("items");
			
			int length = jsonArray.length();
			if (length > (numberOfitems - browseCount))
			{
				length = numberOfitems - browseCount;
			}

			
			int index = 0;
			while (index<length)
			{
				Content cont = new Content();
				
				JSONObject jitem = jsonArray.getJSONObject(index);

				String contentId = jitem.getString("uuid");
				cont.setContentId(contentId);
				cont.setTidalMenuContentId(contentId);
				
				cont.setTitle(jitem.getString("title"));

				String imageUrl = convertImageIdToImageUrl(jitem.getString("image"));
				cont.setArtworkUriForList(imageUrl + SIZE_160_107 + ".jpg");
				cont.setArtworkUri(imageUrl + SIZE_640_640 + ".jpg");

				cont.setTidalContentType(TidalContentType.PLAYLISTS);

				cont.setSourceDevice(targetDevtce);

				cont.setParentId("tidalmenu07");
				cont.setTidalMenuId("tidalmenu07");
				
				cont.setIsFolder(true);
				
				cont.setState(State.GOT);
				
				contentList.add(cont);
				index++;
			}

			// set total count
			contCount.setBrowseCount(length);
			
		} catch (JSONException e) {
			String msg = "JSONException in createSearchPlaylistContent:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}
	
	
	/**
	 * Reads totalNumberOfItems from the playlists, artists, albums and tracks sections, in that
	 * order, and stores each total on the given count object. A missing section or field throws
	 * JSONException and ends the method. The totals read before it are kept, while the later ones
	 * are left untouched.
	 */
	public static void getContentsSearchCount(JSONObject jsonObject, TidalContentSearchCount mContentsMaxCount) {

		try {
			int m = 0;

			// m = playlist contents max count
			JSONObject jitems = jsonObject.getJSONObject("playlists");
			// The same local is reused for each section; every value is parsed from a string, so
			// non-numeric text throws NumberFormatException, which is not caught here.
			m = Integer.parseInt(jitems.getString("totalNumberOfItems"));
			mContentsMaxCount.setPlaylistContentsCount(m);

			// m = artist contents max count
			jitems = jsonObject.getJSONObject("artists");
			m = Integer.parseInt(jitems.getString("totalNumberOfItems"));
			mContentsMaxCount.setArtistContentsCount(m);

			// m = album contents max count
			jitems = jsonObject.getJSONObject("albums");
			m = Integer.parseInt(jitems.getString("totalNumberOfItems"));
			mContentsMaxCount.setAlbumContentsCount(m);

			// m = track contents max count
			jitems = jsonObject.getJSONObject("tracks");
			m = Integer.parseInt(jitems.getString("totalNumberOfItems"));
			mContentsMaxCount.setTrackContentsCount(m);


		} catch (JSONException e) {
			String msg = "JSONException in getContentsSearchCount:" + e.getMessage();
			MyLog.d(true, TAG, msg);
		}

	}

	
	/**
	 * Turns an image id into a folder URL on the Tidal image resource host, so callers only need
	 * to append a size and ".jpg". Example: id "ab-cd-ef" gives the host prefix plus "ab/cd/ef/",
	 * and a caller then adds "640x640.jpg". A null id yields an empty string, which leaves only
	 * the size and extension.
	 */
	private static String convertImageIdToImageUrl(String imageId) {

		String imageUrl = "";

		if (imageId == null) {
			return imageUrl;
		}

		// replaceAll treats its first argument as a regular expression, but a lone hyphen matches
		// only literal hyphens, so every hyphen becomes a slash.
		imageUrl = "https://resources.tidal.com/images/" + imageId.replaceAll("-", "/") + "/";

		return imageUrl;

	}
	
	/**
	 * Maps the two menu parent ids to their prefixes; any other id, null included, returns null,
	 * because the equals calls are made on the constant strings.
	 */
	private static String getMenuIdPrefix(String parentId) {
		String prefix = null;

		if ("tidalleaf04".equals(parentId)) {
			prefix = MENU_ID_PRFIX_FOR_EXPLORE;
		} else if ("tidalleaf05".equals(parentId)) {
			prefix = MENU_ID_PRFIX_FOR_FAVORITE;
		}

		return prefix;
	}
	
}
