/*
 * A small working replacement for the bus-information server (gps.asp, stos.asp), which can't be
 * had. It answers the app's two forms from the bundled bus network data (src/main/assets/zzbus.json,
 * read by Gson into the app's own Message bean); every reply is computed from the request.
 *   POST /stos.asp (stas, stae): the routings from one stop to the other, or pairs with one change.
 *   POST /gps.asp (xl, ud, sno): how far the next bus is; buses are simulated from the clock.
 * Start: BusServer.start(port, dataFile), or java busserver.BusServer <port> [data file].
 */
package busserver;

import com.google.gson.Gson;
import com.lanritia.zzbusydt.bean.Message;
import com.lanritia.zzbusydt.bean.RouteStopBean;
import com.lanritia.zzbusydt.bean.RoutingBean;
import com.lanritia.zzbusydt.bean.StopBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusServer {
	/** 每 6 分钟从首站发一班车 */
	static final int HEADWAY = 6;
	/** 每站 2 分钟 */
	static final int PER_STOP = 2;
	/** 换乘方案最多列出几条 */
	static final int MAX_TRANSFERS = 10;

	private final Map<String, RoutingBean> routingByName = new HashMap<>();
	private final Map<Integer, RoutingBean> routingById = new HashMap<>();
	private final Map<Integer, String> stopName = new HashMap<>();
	/** "routingId:direction" -> 该方向的站点，按 position 排序 */
	private final Map<String, List<RouteStopBean>> lines = new HashMap<>();
	/** 站名 -> 经过该站名的线路站点 */
	private final Map<String, List<RouteStopBean>> byName = new HashMap<>();

	private record Way(String route, String note, int stops) {
	}

	BusServer(Message data) {
		for (RoutingBean r : data.getRoutingBeans()) {
			routingByName.put(r.getName(), r);
			routingById.put(r.getId(), r);
		}
		for (StopBean s : data.getStopBeans()) {
			stopName.put(s.getId(), s.getName());
		}
		for (RouteStopBean rs : data.getRouteStopBeans()) {
			lines.computeIfAbsent(key(rs.getRouting_id(), rs.getDirection()), k -> new ArrayList<>()).add(rs);
			byName.computeIfAbsent(stopName.get(rs.getStop_id()), k -> new ArrayList<>()).add(rs);
		}
		for (List<RouteStopBean> line : lines.values()) {
			line.sort(Comparator.comparingInt(RouteStopBean::getPosition));
		}
	}

	private static String key(int routingId, int direction) {
		return routingId + ":" + direction;
	}

	private String label(int routingId) {
		return routingById.get(routingId).getName() + "路";
	}

	/** stos.asp：同一方向上 stas 在 stae 之前的线路；没有时找一次换乘的线路对 */
	String stos(Map<String, String> p) {
		String stas = p.get("stas"), stae = p.get("stae");
		List<RouteStopBean> from = byName.getOrDefault(stas, List.of());
		List<RouteStopBean> to = byName.getOrDefault(stae, List.of());
		Map<Integer, Integer> direct = new LinkedHashMap<>();
		for (RouteStopBean a : from) {
			for (RouteStopBean b : to) {
				if (a.getRouting_id() == b.getRouting_id() && a.getDirection() == b.getDirection()
						&& a.getPosition() < b.getPosition()) {
					direct.merge(a.getRouting_id(), b.getPosition() - a.getPosition(), Math::min);
				}
			}
		}
		List<Way> ways = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : direct.entrySet()) {
			ways.add(new Way(label(e.getKey()), "坐" + e.getValue() + "站", e.getValue()));
		}
		if (ways.isEmpty()) {
			// 每对线路只留站数最少的换乘站
			Map<String, Way> pairs = new LinkedHashMap<>();
			for (RouteStopBean a : from) {
				for (RouteStopBean s : lines.get(key(a.getRouting_id(), a.getDirection()))) {
					if (s.getPosition() <= a.getPosition()) {
						continue;
					}
					String x = stopName.get(s.getStop_id());
					for (RouteStopBean c : byName.get(x)) {
						if (c.getRouting_id() == a.getRouting_id()) {
							continue;
						}
						for (RouteStopBean b : to) {
							if (b.getRouting_id() == c.getRouting_id() && b.getDirection() == c.getDirection()
									&& b.getPosition() > c.getPosition()) {
								int stops = s.getPosition() - a.getPosition() + b.getPosition() - c.getPosition();
								String route = label(a.getRouting_id()) + "→" + label(c.getRouting_id());
								Way old = pairs.get(route);
								if (old == null || stops < old.stops()) {
									pairs.put(route, new Way(route, "在" + x + "换乘，共" + stops + "站", stops));
								}
							}
						}
					}
				}
			}
			ways.addAll(pairs.values());
		}
		if (ways.isEmpty()) {
			return page("<div>抱歉，没有找到从" + stas + "到" + stae + "的公交线路</div>");
		}
		ways.sort(Comparator.comparingInt(Way::stops));
		if (ways.size() > MAX_TRANSFERS) {
			ways = ways.subList(0, MAX_TRANSFERS);
		}
		// 前六段是说明，之后是 线路 说明 线路 说明 ……
		StringBuilder div = new StringBuilder("换乘路线 起点：" + stas + " 终点：" + stae + " 共" + ways.size()
				+ "条 线路 说明");
		for (Way w : ways) {
			div.append(' ').append(w.route()).append(' ').append(w.note());
		}
		return page("<div>" + div + "</div>");
	}

	/** gps.asp：线路 xl、方向 ud + 1、位置 sno 的站点，下一班车还有几站、几分钟 */
	String gps(Map<String, String> p, int minuteOfDay) {
		String xl = p.getOrDefault("xl", "");
		RoutingBean r = routingByName.get(xl.endsWith("路") ? xl.substring(0, xl.length() - 1) : xl);
		List<RouteStopBean> line = r == null ? null : lines.get(key(r.getId(), number(p.get("ud")) + 1));
		int k = -1;
		if (line != null) {
			for (int i = 0; i < line.size(); i++) {
				if (line.get(i).getPosition() == number(p.get("sno"))) {
					k = i;
				}
			}
		}
		if (k < 0) {
			return page("<div>未查询到该线路的车辆信息</div>");
		}
		// 倒数第四段是各行信息，用全角分号隔开
		return page("<div>线路：" + label(r.getId()) + " 开往：" + stopName.get(line.get(line.size() - 1).getStop_id())
				+ " 候车站点：" + stopName.get(line.get(k).getStop_id()) + " 下班车 " + waitInfo(k, minuteOfDay)
				+ " 更新时间 " + String.format("%02d:%02d", minuteOfDay / 60, minuteOfDay % 60) + " 仅供参考</div>");
	}

	/**
	 * 首站（k = 0）起第 k 站的候车信息：每 HEADWAY 分钟从首站发一班车，每站走 PER_STOP 分钟；
	 * 下一班车是此刻之后最先到本站的那辆，车未发出时算在首站。
	 */
	static String waitInfo(int k, int minuteOfDay) {
		int minutes = Math.floorMod(k * PER_STOP - minuteOfDay - 1, HEADWAY) + 1;
		int stops = Math.min(k, (minutes + PER_STOP - 1) / PER_STOP);
		return "距本站" + stops + "站；约" + minutes + "分钟";
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"><title>公交查询</title></head><body>" + body
				+ "</body></html>";
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static void reply(HttpExchange ex, String html) throws IOException {
		byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** 在 port 上启动（0 = 任一空闲端口），端口从返回的 server.getAddress().getPort() 读 */
	public static HttpServer start(int port, String dataFile) throws IOException {
		Message data;
		try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, Message.class);
		}
		BusServer bus = new BusServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gps.asp", ex -> {
			LocalTime now = LocalTime.now();
			reply(ex, bus.gps(form(ex), now.getHour() * 60 + now.getMinute()));
		});
		server.createContext("/stos.asp", ex -> reply(ex, bus.stos(form(ex))));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "src/main/assets/zzbus.json");
		System.out.println("bus server on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
