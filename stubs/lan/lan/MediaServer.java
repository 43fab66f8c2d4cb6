/*
 * Stand-in LAN: a UPnP media server on its own loopback address. ContentDirectory (Browse both
 * flags with paging, Search, GetSearchCapabilities, GetSystemUpdateID) answered from a MediaLibrary,
 * ConnectionManager, and the tracks and album art served over HTTP.
 * Objects: "0" root; "A" albums, "A:<album>"; "R" artists, "R:<artist>"; "F" folders, "F:<path>";
 * "T" all tracks; a track is its library id wherever it is listed, its parent its folder.
 */
package lan;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaServer extends UpnpBase {
	private static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
	private static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";
	private static final String SEARCH_CAPS = "@id,@parentID,@refID,dc:title,dc:creator,upnp:class,upnp:artist,upnp:album,upnp:genre";
	private static final String ALBUM = "object.container.album.musicAlbum";
	private static final String ARTIST = "object.container.person.musicArtist";

	protected final MediaLibrary mLib;
	/** A track's year for dc:date, "" to send no date */
	private Function<MediaLibrary.Track, String> mYears = t -> "";

	/** A container or an item as the ContentDirectory shows it */
	private static class Obj {
		String id;
		String parent;
		String title;
		String cls;
		MediaLibrary.Track track;
		/** tracks whose art and artist a container shows */
		MediaLibrary.Track first;
	}

	public MediaServer(String ip, String friendlyName, String uuid, MediaLibrary lib) {
		super(ip, friendlyName, uuid, "Media Server");
		mLib = lib;
		lib.addListener(() -> event("ContentDirectory"));
	}

	public void setYears(Function<MediaLibrary.Track, String> years) {
		mYears = years;
	}

	@Override
	public String getDeviceType() {
		return "urn:schemas-upnp-org:device:MediaServer:1";
	}

	@Override
	protected String[][] services() {
		return new String[][] { { "ContentDirectory", CDS }, { "ConnectionManager", CMS } };
	}

	@Override
	protected Map<String, String> evented(String service) {
		Map<String, String> m = new LinkedHashMap<>();
		if (service.equals("ContentDirectory")) {
			m.put("SystemUpdateID", "" + mLib.getUpdateId());
		} else {
			m.put("SourceProtocolInfo", sourceProtocolInfo());
			m.put("SinkProtocolInfo", "");
			m.put("CurrentConnectionIDs", "0");
		}
		return m;
	}

	private String sourceProtocolInfo() {
		Set<String> s = new LinkedHashSet<>();
		for (MediaLibrary.Track t : mLib.tracks()) {
			s.add("http-get:*:" + t.mime + ":*");
		}
		s.add("http-get:*:image/png:*");
		return String.join(",", s);
	}

	/**
	 * Browse and Search ignore the Filter and SortCriteria arguments, so every property is sent
	 * and the order is always the one children() gives. GetSortCapabilities answers an empty list,
	 * and a UPnP ContentDirectory that does so refuses a non-empty SortCriteria with fault 709
	 * rather than ignoring it.
	 */
	@Override
	protected Map<String, String> action(String service, String action, Map<String, String> in) throws Fault {
		Map<String, String> out = new LinkedHashMap<>();
		switch (service + "#" + action) {
		case "ContentDirectory#Browse": {
			String id = in.getOrDefault("ObjectID", "0");
			List<Obj> list;
			if ("BrowseMetadata".equals(in.get("BrowseFlag"))) {
				Obj o = meta(id);
				list = new ArrayList<>();
				if (o != null) {
					list.add(o);
				}
			} else {
				list = meta(id) == null ? null : children(id);
			}
			if (list == null || (list.isEmpty() && "BrowseMetadata".equals(in.get("BrowseFlag")))) {
				throw new Fault(701, "No such object");
			}
			page(list, in, out);
			break;
		}
		case "ContentDirectory#Search": {
			String id = in.getOrDefault("ContainerID", "0");
			if (meta(id) == null) {
				throw new Fault(710, "No such container");
			}
			List<Obj> found = new ArrayList<>();
			List<String> tk = new ArrayList<>();
			Matcher m = Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"|[()]|[^\\s()]+").matcher(in.getOrDefault("SearchCriteria", "*"));
			while (m.find()) {
				tk.add(m.group());
			}
			for (Obj o : descendants(id)) {
				try {
					if (or(tk, new int[1], o)) {
						found.add(o);
					}
				} catch (IndexOutOfBoundsException e) {
					throw new Fault(708, "Unsupported or invalid search criteria");
				}
			}
			page(found, in, out);
			break;
		}
		case "ContentDirectory#GetSearchCapabilities":
			out.put("SearchCaps", SEARCH_CAPS);
			break;
		case "ContentDirectory#GetSortCapabilities":
			out.put("SortCaps", "");
			break;
		case "ContentDirectory#GetSystemUpdateID":
			out.put("Id", "" + mLib.getUpdateId());
			break;
		case "ConnectionManager#GetProtocolInfo":
			out.put("Source", sourceProtocolInfo());
			out.put("Sink", "");
			break;
		case "ConnectionManager#GetCurrentConnectionIDs":
			out.put("ConnectionIDs", "0");
			break;
		default:
			throw new Fault(401, "Invalid Action");
		}
		return out;
	}

	private void page(List<Obj> list, Map<String, String> in, Map<String, String> out) throws Fault {
		int start;
		int count;
		try {
			start = Integer.parseInt(in.getOrDefault("StartingIndex", "0").trim());
			count = Integer.parseInt(in.getOrDefault("RequestedCount", "0").trim());
		} catch (NumberFormatException e) {
			throw new Fault(402, "Invalid Args");
		}
		int end = count == 0 ? list.size() : Math.min(list.size(), start + count);
		StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
				+ " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">");
		for (int i = start; i < end; i++) {
			sb.append(didl(list.get(i)));
		}
		out.put("Result", sb.append("</DIDL-Lite>").toString());
		out.put("NumberReturned", "" + Math.max(0, end - start));
		out.put("TotalMatches", "" + list.size());
		out.put("UpdateID", "" + mLib.getUpdateId());
	}

	private String base() {
		return getLocation().substring(0, getLocation().indexOf("/description.xml"));
	}

	private String didl(Obj o) {
		MediaLibrary.Track t = o.track != null ? o.track : o.first;
		StringBuilder sb = new StringBuilder();
		if (o.track == null) {
			sb.append("<container id=\"").append(esc(o.id)).append("\" parentID=\"").append(esc(o.parent)).append("\" childCount=\"")
					.append(children(o.id).size()).append("\" restricted=\"1\" searchable=\"1\">");
		} else {
			sb.append("<item id=\"").append(esc(o.id)).append("\" parentID=\"").append(esc(o.parent)).append("\" restricted=\"1\">");
		}
		sb.append("<dc:title>").append(esc(o.title)).append("</dc:title><upnp:class>").append(o.cls).append("</upnp:class>");
		if (t != null && !o.cls.equals(ARTIST)) {
			sb.append("<dc:creator>").append(esc(t.artist)).append("</dc:creator><upnp:artist>").append(esc(t.artist))
					.append("</upnp:artist><upnp:albumArtist>").append(esc(t.artist)).append("</upnp:albumArtist>");
		}
		if (t != null && (o.track != null || o.cls.equals(ALBUM))) {
			sb.append("<upnp:album>").append(esc(t.album)).append("</upnp:album><upnp:genre>").append(esc(t.genre))
					.append("</upnp:genre><upnp:albumArtURI dlna:profileID=\"PNG_TN\">").append(base()).append("/art/").append(t.id)
					.append(".png</upnp:albumArtURI>");
		}
		if (o.track != null && !mYears.apply(t).isEmpty()) {
			sb.append("<dc:date>").append(esc(mYears.apply(t))).append("-01-01</dc:date>");
		}
		if (o.track != null) {
			sb.append("<upnp:originalTrackNumber>").append(t.trackNo).append("</upnp:originalTrackNumber><res protocolInfo=\"http-get:*:")
					.append(t.mime).append(":*\" size=\"").append(t.audio.length).append("\" duration=\"")
					.append(String.format(Locale.US, "%d:%02d:%02d.000", t.duration / 3600, t.duration / 60 % 60, t.duration % 60))
					.append("\" sampleFrequency=\"8000\" bitsPerSample=\"8\" nrAudioChannels=\"1\">").append(base()).append("/media/")
					.append(t.id).append(".wav</res></item>");
		} else {
			sb.append("</container>");
		}
		return sb.toString();
	}

	private static Obj obj(String id, String parent, String title, String cls, MediaLibrary.Track first) {
		Obj o = new Obj();
		o.id = id;
		o.parent = parent;
		o.title = title;
		o.cls = cls;
		o.first = first;
		return o;
	}

	private static Obj item(MediaLibrary.Track t) {
		Obj o = obj(t.id, t.folder.isEmpty() ? "F" : "F:" + t.folder, t.title, "object.item.audioItem.musicTrack", t);
		o.track = t;
		return o;
	}

	/** The object itself, null when there is none */
	private Obj meta(String id) {
		if (id.equals("0")) {
			return obj("0", "-1", mFriendlyName, "object.container", null);
		}
		MediaLibrary.Track t = mLib.get(id);
		if (t != null) {
			return item(t);
		}
		String parent = id.indexOf(':') < 0 ? "0" : id.startsWith("F:") && id.lastIndexOf('/') > 1 ? id.substring(0, id.lastIndexOf('/'))
				: id.substring(0, 1);
		for (Obj o : children(parent)) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Children in display order: by title, ignoring case; an album's tracks by number, a folder's as stored */
	private List<Obj> children(String id) {
		List<Obj> l = new ArrayList<>();
		List<MediaLibrary.Track> tracks = mLib.tracks();
		if (id.equals("0")) {
			l.add(obj("A", "0", "Albums", "object.container", null));
			l.add(obj("R", "0", "Artists", "object.container", null));
			l.add(obj("F", "0", "Folders", "object.container.storageFolder", null));
			l.add(obj("T", "0", "All Tracks", "object.container", null));
		} else if (id.equals("A") || id.equals("R")) {
			Map<String, MediaLibrary.Track> names = new LinkedHashMap<>();
			for (MediaLibrary.Track t : tracks) {
				names.putIfAbsent(id.equals("A") ? t.album : t.artist, t);
			}
			for (Map.Entry<String, MediaLibrary.Track> e : names.entrySet()) {
				l.add(obj(id + ":" + e.getKey(), id, e.getKey(), id.equals("A") ? ALBUM : ARTIST, e.getValue()));
			}
			l.sort(Comparator.comparing(o -> o.title, String.CASE_INSENSITIVE_ORDER));
		} else if (id.startsWith("A:") || id.startsWith("R:") || id.equals("T")) {
			for (MediaLibrary.Track t : tracks) {
				if (id.equals("T") || (id.startsWith("A:") ? t.album : t.artist).equals(id.substring(2))) {
					l.add(item(t));
				}
			}
			if (id.startsWith("A:")) {
				l.sort(Comparator.comparingInt(o -> o.track.trackNo));
			} else {
				l.sort(Comparator.comparing(o -> o.title, String.CASE_INSENSITIVE_ORDER));
			}
			for (Obj o : l) {
				o.parent = id;
			}
		} else if (id.equals("F") || id.startsWith("F:")) {
			String path = id.equals("F") ? "" : id.substring(2) + "/";
			Set<String> sub = new LinkedHashSet<>();
			for (MediaLibrary.Track t : tracks) {
				if ((t.folder + "/").startsWith(path) && t.folder.length() > path.length()) {
					sub.add(t.folder.substring(path.length()).split("/")[0]);
				}
			}
			for (String s : sub) {
				l.add(obj("F:" + path + s, id, s, "object.container.storageFolder", null));
			}
			for (MediaLibrary.Track t : tracks) {
				if ((t.folder.isEmpty() ? "" : t.folder + "/").equals(path)) {
					l.add(item(t));
				}
			}
		}
		return l;
	}

	/** Everything below a container, each object once */
	private List<Obj> descendants(String id) {
		Map<String, Obj> seen = new LinkedHashMap<>();
		List<String> todo = new ArrayList<>();
		todo.add(id);
		while (!todo.isEmpty()) {
			for (Obj o : children(todo.remove(0))) {
				if (seen.putIfAbsent(o.id, o.track != null ? item(o.track) : o) == null && o.track == null) {
					todo.add(o.id);
				}
			}
		}
		return new ArrayList<>(seen.values());
	}

	/* SearchCriteria: or-expressions of and-expressions of (...), "*" or "property op value" */
	private boolean or(List<String> tk, int[] p, Obj o) {
		boolean v = and(tk, p, o);
		while (p[0] < tk.size() && tk.get(p[0]).equalsIgnoreCase("or")) {
			p[0]++;
			v = and(tk, p, o) | v;
		}
		return v;
	}

	private boolean and(List<String> tk, int[] p, Obj o) {
		boolean v = rel(tk, p, o);
		while (p[0] < tk.size() && tk.get(p[0]).equalsIgnoreCase("and")) {
			p[0]++;
			v = rel(tk, p, o) & v;
		}
		return v;
	}

	private boolean rel(List<String> tk, int[] p, Obj o) {
		String prop = tk.get(p[0]++);
		if (prop.equals("(")) {
			boolean v = or(tk, p, o);
			p[0]++;
			return v;
		}
		if (prop.equals("*")) {
			return true;
		}
		String op = tk.get(p[0]++).toLowerCase(Locale.US);
		String val = tk.get(p[0]++);
		if (val.startsWith("\"")) {
			val = val.substring(1, val.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
		}
		MediaLibrary.Track t = o.track != null ? o.track : o.first;
		String have;
		switch (prop) {
		case "@id": have = o.id; break;
		case "@parentID": have = o.parent; break;
		case "dc:title": have = o.title; break;
		case "upnp:class": have = o.cls; break;
		case "dc:creator": case "upnp:artist": have = t == null ? null : t.artist; break;
		case "upnp:album": have = t == null || o.cls.equals(ARTIST) ? null : t.album; break;
		case "upnp:genre": have = t == null ? null : t.genre; break;
		default: have = null;
		}
		if (op.equals("exists")) {
			return (have != null) == val.equalsIgnoreCase("true");
		}
		if (have == null) {
			return op.equals("!=") || op.equals("doesnotcontain");
		}
		String h = have.toLowerCase(Locale.ROOT);
		String w = val.toLowerCase(Locale.ROOT);
		switch (op) {
		case "=": return h.equals(w);
		case "!=": return !h.equals(w);
		case "contains": return h.contains(w);
		case "doesnotcontain": return !h.contains(w);
		case "derivedfrom": return h.startsWith(w);
		case "startswith": return h.startsWith(w);
		case "<": return h.compareTo(w) < 0;
		case "<=": return h.compareTo(w) <= 0;
		case ">": return h.compareTo(w) > 0;
		case ">=": return h.compareTo(w) >= 0;
		default: throw new IndexOutOfBoundsException(op);
		}
	}

	@Override
	protected boolean other(HttpExchange x, String path) throws IOException {
		boolean media = path.startsWith("/media/");
		if (!media && !path.startsWith("/art/")) {
			return false;
		}
		String id = path.substring(path.lastIndexOf('/') + 1).split("\\.")[0];
		MediaLibrary.Track t = mLib.get(id);
		if (t == null) {
			reply(x, 404, "text/plain", new byte[0]);
		} else {
			serveBytes(x, media ? t.mime : "image/png", media ? t.audio : t.art);
		}
		return true;
	}
}
