/*
 * Stand-in for the map update service at https://wsfms.service.example (IMap's server and the sign-in service's).
 * It holds map zips in a folder, one per map data version, named <version>.zip with a number as version, and
 * the accounts signed up with it (mail, password, mail box validated or not). It answers:
 * - POST /v1.5/aaaM11Tw/<app>/<cred> with a YAML PpgmAccountInfoData: a device session cookie;
 * - POST /v1.5/signin with "<mail>\n<password>" (the sign-in service): an account session cookie, 403 if unknown;
 * - GET /v1.5/imap/update/<versionCode>/<ver> (device session) and /m11/imap/update/<id>/<app>/<cred>/<versionCode>/<ver>
 *   (account session; 401 while its mail box is not validated): the YAML IMapUpdateDescData of every zip newer
 *   than <ver> (all of them for a version that is not a number, as the initial one), empty when none is newer,
 *   ver SERVICE_CEASED when it holds no zips; 403 without a session;
 * - GET /v1.5/imap/zip/<version>.zip: the zip, from the offset a "Range: bytes=<n>-" asks for.
 * Every request line (with its Range) is kept in REQUESTS.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.yaml.snakeyaml.Yaml;

import tw.com.velrenia.data.IMapUpdateDescData;
import tw.com.velrenia.data.IMapUpdateDescItemAttrData;
import tw.com.velrenia.data.IMapUpdateDescItemData;
import tw.com.velrenia.data.PpgmAccountInfoData;

public final class MapUpdateServer {
	public static final String HOST = "wsfms.service.example";
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
	private static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
	private static File zips;

	private MapUpdateServer() {
	}

	/** Serves the map zips of the given folder from now on. */
	public static void start(File zipFolder) throws IOException {
		zips = zipFolder;
		StubServer.register(HOST, MapUpdateServer::handle);
	}

	/** An account signed up with the service; its mail box is validated or not. */
	public static void signUp(String mail, String password, boolean validated) {
		ACCOUNTS.put(mail, new String[] { password, String.valueOf(validated) });
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String range = ex.getRequestHeaders().getFirst("Range");
		REQUESTS.add(ex.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
		String[] p = path.split("/");
		String session = SESSIONS.get(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
		if (path.startsWith("/v1.5/aaaM11Tw/") && p.length == 5) {
			Object device = new Yaml().load(new String(StubServer.body(ex), StandardCharsets.UTF_8));
			if (!(device instanceof PpgmAccountInfoData)) {
				StubServer.send(ex, 400, null, new byte[0]);
				return;
			}
			login(ex, "device:" + ((PpgmAccountInfoData) device).imei);
		} else if (path.equals("/v1.5/signin")) {
			String[] in = new String(StubServer.body(ex), StandardCharsets.UTF_8).split("\n", 2);
			String[] account = ACCOUNTS.get(in[0]);
			if (account == null || in.length < 2 || !account[0].equals(in[1]))
				StubServer.send(ex, 403, null, new byte[0]);
			else
				login(ex, in[0]);
		} else if (path.startsWith("/v1.5/imap/update/") && p.length == 6 || path.startsWith("/m11/imap/update/") && p.length == 9) {
			if (session == null || path.startsWith("/m11/") == session.startsWith("device:"))
				StubServer.send(ex, 403, null, new byte[0]);
			else if (ACCOUNTS.containsKey(session) && !Boolean.parseBoolean(ACCOUNTS.get(session)[1]))
				StubServer.send(ex, 401, "text/plain", "mail box not validated".getBytes(StandardCharsets.UTF_8));
			else
				descriptor(ex, p[p.length - 1]);
		} else if (path.startsWith("/v1.5/imap/zip/") && new File(zips, p[p.length - 1]).isFile()) {
			zip(ex, new File(zips, p[p.length - 1]), range);
		} else {
			StubServer.send(ex, 404, null, new byte[0]);
		}
	}

	private static void login(HttpExchange ex, String who) throws IOException {
		String cookie = "wsfms=" + UUID.randomUUID();
		SESSIONS.put(cookie, who);
		ex.getResponseHeaders().set("Set-Cookie", cookie);
		StubServer.send(ex, 200, null, new byte[0]);
	}

	private static void descriptor(HttpExchange ex, String asked) throws IOException {
		File[] all = zips.listFiles((d, n) -> n.matches("\\d+\\.zip"));
		Arrays.sort(all, (a, b) -> Long.compare(version(a), version(b)));
		IMapUpdateDescData desc = new IMapUpdateDescData();
		List<IMapUpdateDescItemData> items = new ArrayList<>();
		for (File f : all) {
			if (asked.matches("\\d+") && version(f) <= Long.parseLong(asked))
				continue;
			IMapUpdateDescItemData item = new IMapUpdateDescItemData();
			item.url = "https://" + HOST + "/v1.5/imap/zip/" + f.getName();
			item.attr = new IMapUpdateDescItemAttrData();
			item.attr.size = f.length();
			items.add(item);
			desc.ver = String.valueOf(version(f));
			try (ZipFile z = new ZipFile(f)) {
				for (ZipEntry e : Collections.list(z.entries()))
					desc.totalSizeRequired += e.getSize();
			}
		}
		if (all.length == 0)
			desc.ver = "SERVICE_CEASED";
		else if (items.isEmpty())
			desc = null;
		else
			desc.items = items.toArray(new IMapUpdateDescItemData[0]);
		byte[] body = desc == null ? new byte[0] : new Yaml().dump(desc).getBytes(StandardCharsets.UTF_8);
		StubServer.send(ex, 200, "text/yaml", body);
	}

	private static long version(File zip) {
		return Long.parseLong(zip.getName().substring(0, zip.getName().indexOf('.')));
	}

	private static void zip(HttpExchange ex, File f, String range) throws IOException {
		long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
		if (from > 0)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.sendResponseHeaders(from > 0 ? 206 : 200, f.length() - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] b = new byte[32768];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		}
	}
}
