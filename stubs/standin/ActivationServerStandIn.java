package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the web/carrier activation server (link/*.php on the host in the code), reached
 * through StandInProxy under /link/. It is a licence server that holds no purchase, so it always
 * refuses:
 * cookieget.php?app_code=&stime= is the page the browser opens; it finds no purchase cookie and
 * sends the browser back to the app (302 to returnScheme://activation?u_id=NO DATA&device=
 * &version=unknown&carrier=unknown, the device taken from the User-Agent);
 * certify.php?app_code=&u_id=&si=&ei=&device_name=&os_version=&carrier= answers, in the
 * app's code[:crc] form, 999 without app_code, 3 (device not supported) without the SIM and device
 * ids, and otherwise 0 (not purchased).
 */
public final class ActivationServerStandIn implements HttpHandler {
	private final String returnScheme;

	public ActivationServerStandIn(String returnScheme) {
		this.returnScheme = returnScheme;
	}

	/** Starts the proxy and serves the activation server under /link/ for the app of returnScheme. */
	public static ActivationServerStandIn start(String returnScheme) throws IOException {
		ActivationServerStandIn server = new ActivationServerStandIn(returnScheme);
		StandInProxy.start().serve("/link/", server);
		return server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/cookieget.php")) {
			String agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")).replaceAll("[&=\\s]", "_");
			ex.getResponseHeaders().set("Location",
					returnScheme + "://activation?u_id=NO DATA&device=" + agent + "&version=unknown&carrier=unknown");
			ex.sendResponseHeaders(302, -1);
		} else {
			byte[] answer = (path.endsWith("/certify.php") ? certify(params) : "999").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
		}
		ex.close();
	}

	static String certify(Map<String, String> params) {
		if (isBlank(params.get("app_code"))) {
			return "999";
		}
		if (isBlank(params.get("si")) || isBlank(params.get("ei"))) {
			return "3";
		}
		return "0";
	}

	private static boolean isBlank(String value) {
		return value == null || value.isEmpty() || value.equals("null");
	}
}
