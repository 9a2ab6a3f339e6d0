package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's purchase server (app/item/*.php on the hosts in the code, http and
 * https), reached through StandInProxy under /app/item/:
 * getuuid.php?pname=&dev= gives a new 32-character uuid;
 * paymentreg.php (POST u_id, item_code, time, pname; item_code may be a comma list) stores the
 * items for the uuid and answers OK, or ERR1 for an unknown uuid, ERR2 for an item not on sale;
 * paymentcheck.php?pname=&u_id= answers what was stored: the points and multi-purchase items
 * registered since the last check, and every unlock item, as
 * points[:DATAOK1,sku,...][:DATAOK2,sku,...] ("0" when there is nothing);
 * getitemlist.php?pname= lists the items on sale as sku=price=points,... (points 0: an unlock
 * item, -1: an item that can be bought again).
 */
public final class GameServerStandIn implements HttpHandler {
	static final String ITEM_LIST = "kemcoit00360000=250=0,kemcoit00360001=100=0,kemcoit00360002=100=0,"
			+ "kemcoit00360003=100=0,kemcoit00360004=100=0,kemcoit00360005=100=0,"
			+ "test00point01=100=10,test00item01=100=0,test00item02=100=-1,var3_item_02=100=0";
	private final Map<String, Integer> points = new HashMap<>();
	private final Map<String, List<String>> registered = new HashMap<>();
	private final Map<String, Integer> checked = new HashMap<>();

	public GameServerStandIn() {
		for (String item : ITEM_LIST.split(",")) {
			String[] fields = item.split("=");
			points.put(fields[0], Integer.parseInt(fields[2]));
		}
	}

	/** Starts the proxy and serves the game server under /app/item/. */
	public static GameServerStandIn start() throws IOException {
		GameServerStandIn server = new GameServerStandIn();
		StandInProxy.start().serve("/app/item/", server);
		return server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		try (InputStream body = ex.getRequestBody()) {
			parse(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		String path = ex.getRequestURI().getPath();
		byte[] answer = answer(path.substring(path.lastIndexOf('/') + 1), params).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, answer.length);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	public synchronized String answer(String page, Map<String, String> params) {
		String pname = params.getOrDefault("pname", "");
		List<String> items = registered.get(params.getOrDefault("u_id", ""));
		if (pname.isEmpty()) {
			return "ERR1";
		} else if (page.equals("getuuid.php")) {
			String uuid = UUID.randomUUID().toString().replace("-", "");
			registered.put(uuid, new ArrayList<>());
			checked.put(uuid, 0);
			return uuid;
		} else if (page.equals("getitemlist.php")) {
			return ITEM_LIST;
		} else if (items == null) {
			return "ERR1";
		} else if (page.equals("paymentreg.php")) {
			String[] codes = params.getOrDefault("item_code", "").split(",");
			for (String code : codes) {
				if (!points.containsKey(code)) {
					return "ERR2";
				}
			}
			items.addAll(List.of(codes));
			return "OK";
		} else if (page.equals("paymentcheck.php")) {
			return check(params.get("u_id"), items);
		}
		return "ERR3";
	}

	private String check(String uuid, List<String> items) {
		int total = 0;
		LinkedHashSet<String> unlocked = new LinkedHashSet<>();
		List<String> bought = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			int p = points.get(items.get(i));
			if (p == 0) {
				unlocked.add(items.get(i));
			} else if (i >= checked.get(uuid)) {
				if (p > 0) {
					total += p;
				} else {
					bought.add(items.get(i));
				}
			}
		}
		checked.put(uuid, items.size());
		return total + (unlocked.isEmpty() ? "" : ":DATAOK1," + String.join(",", unlocked))
				+ (bought.isEmpty() ? "" : ":DATAOK2," + String.join(",", bought));
	}
}
