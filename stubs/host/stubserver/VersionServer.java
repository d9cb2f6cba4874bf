/*
 * Stand-in for the app's version and download servers: pro.mapvendor.example and maps.vendor.example answer
 * GET /api/car_factories/map_update?pid= with the version data (JSON) of the files they hold and serve those files
 * under /files/ (Range asks for the rest of a file); dl.vendor.example serves the OrganicS2 data and
 * downloads.example the TMC file. The map zip is made from stubs/mapdata/NaviOBU at start (its first entry is the
 * root folder NaviOBU/), the map update zip from its Maps folder and the OrganicS2 zip from its OrganicS2 folder.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class VersionServer {
	public static final String MAP_ZIP = "NaviOBU.zip", UPDATE_ZIP = "Maps.zip", APK = "S1OBU.apk";
	private static final Map<String, File> FILES = new ConcurrentHashMap<>();
	private static String mapVersion;
	private static int apkVersionCode;

	private VersionServer() {
	}

	/** Makes the files in dir and serves them as the given map version and APK version code. */
	public static void start(File dir, String mapVersion, int apkVersionCode) throws IOException {
		VersionServer.mapVersion = mapVersion;
		VersionServer.apkVersionCode = apkVersionCode;
		Path data = Path.of("stubs/mapdata/NaviOBU");
		dir.mkdirs();
		FILES.put("/files/" + MAP_ZIP, zip(data, "NaviOBU/", new File(dir, MAP_ZIP)));
		FILES.put("/files/" + UPDATE_ZIP, zip(data.resolve("Maps"), "Maps/", new File(dir, UPDATE_ZIP)));
		FILES.put("/S2_SMALLSD/OrganicS2.zip", zip(data.resolve("OrganicS2"), "OrganicS2/", new File(dir, "OrganicS2.zip")));
		FILES.put("/files/" + APK, write(new File(dir, APK), "APK placeholder, version code " + apkVersionCode));
		FILES.put("/PRS_MTMC8A.bin", write(new File(dir, "PRS_MTMC8A.bin"), "TMC data of " + mapVersion));
		for (String host : new String[] { "pro.mapvendor.example", "maps.vendor.example", "dl.vendor.example", "downloads.example" })
			StubServer.register(host, VersionServer::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/api/car_factories/map_update")) {
			String query = ex.getRequestURI().getQuery();
			String base = "https://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
			Map<String, String> v = new LinkedHashMap<>();
			v.put("apk_name", APK);
			v.put("apk_date_no", String.valueOf(apkVersionCode));
			v.put("apk_url", base + APK);
			v.put("map_version", mapVersion);
			v.put("map_url", base + MAP_ZIP);
			v.put("map_update_url", base + UPDATE_ZIP);
			v.put("pid", query != null && query.startsWith("pid=") ? query.substring(4) : "");
			StubServer.send(ex, 200, "application/json", new Gson().toJson(v).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File f = FILES.get(path);
		if (f == null) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-"))
			from = Math.min(Long.parseLong(range.substring(6, range.length() - 1)), f.length());
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(from > 0 ? 206 : 200, f.length() - from == 0 ? -1 : f.length() - from);
		if (f.length() > from)
			try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
				in.seek(from);
				byte[] b = new byte[32768];
				int n;
				while ((n = in.read(b)) > 0)
					out.write(b, 0, n);
			}
	}

	/** Zips the folder from under the root folder name, the root folder's entry first. */
	private static File zip(Path from, String root, File to) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to)); Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all.sorted()::iterator) {
				String name = root + from.relativize(p).toString().replace(File.separatorChar, '/');
				boolean dir = Files.isDirectory(p);
				out.putNextEntry(new ZipEntry(dir && !name.endsWith("/") ? name + "/" : name));
				if (!dir)
					Files.copy(p, out);
				out.closeEntry();
			}
		}
		return to;
	}

	private static File write(File f, String text) throws IOException {
		Files.writeString(f.toPath(), text);
		return f;
	}
}
