package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game-data download server that assets script/download.txt points at. It
 * serves the files of one folder (the placeholder media in stubs/standin/data) by the base name
 * of the request path: HEAD gives the length, GET the whole file, or with a "Range: bytes=a-b"
 * header the part from a to b (b clamped to the end) as 206. Other files are 404. It is reached
 * through StandInProxy, under /data/.
 */
public final class DownloadServerStandIn implements HttpHandler {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private final File dir;

	public DownloadServerStandIn(File dir) {
		this.dir = dir;
	}

	/** Starts the proxy and serves dir's files under /data/. */
	public static DownloadServerStandIn start(File dir) throws IOException {
		DownloadServerStandIn server = new DownloadServerStandIn(dir);
		StandInProxy.start().serve("/data/", server);
		return server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		File file = new File(dir, new File(ex.getRequestURI().getPath()).getName());
		if (!file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int from = 0, to = data.length - 1, status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches()) {
			from = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Integer.parseInt(m.group(2)));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, to - from + 1);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data, from, to - from + 1);
			}
		}
		ex.close();
	}
}
