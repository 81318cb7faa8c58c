/*
 * Stand-in for the app's server (which cannot be had), used by the tests and the app's start only;
 * never built into the app. A small working server on 127.0.0.1 (JDK HttpServer) that answers the
 * API the app calls from state kept in memory (Store). Tests start one, point
 * HttpUtil.API_URL at baseUrl(), and may mark an order paid, set the version, or read the shares
 * and push ids.
 */
package com.symerix.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ServerReplacement {

	private final HttpServer server;
	private final ExecutorService pool;
	private final Store store;
	private final String baseUrl;

	private ServerReplacement(HttpServer server, ExecutorService pool) {
		this.server = server;
		this.pool = pool;
		this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
		this.store = new Store(baseUrl);
	}

	/** 在 127.0.0.1 的空闲端口上启动，数据都是新的初始数据 */
	public static ServerReplacement start() {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "server-replacement");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(pool);
			ServerReplacement s = new ServerReplacement(server, pool);
			server.createContext("/", s::serve);
			// 分发线程继承启动它的线程的 daemon 属性：在 daemon 线程里启动，忘了 stop 也不会挡住 JVM 退出
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			return s;
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:<port>/api/" */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** 唯一能把订单变成已付款（order_state "1"）的办法 */
	public void setOrderPaid(String orderSn) {
		store.setOrderPaid(orderSn);
	}

	public void setVersion(int versionCode, String versionName) {
		store.setVersion(versionCode, versionName);
	}

	/** 分享过的内容，每条 "<oauth_type>:<pncode>:<content>" */
	public List<String> shares() {
		return store.shares();
	}

	/** push/register 收到的设备 id */
	public List<String> deviceIds() {
		return store.deviceIds();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Multipart.Part> files = new HashMap<String, Multipart.Part>();
			form(params, ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				for (Multipart.Part part : Multipart.parse(body, type)) {
					if (part.filename == null) {
						params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
					} else {
						files.put(part.name, part);
					}
				}
			} else {
				form(params, new String(body, StandardCharsets.UTF_8));
			}
			String sid = null;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			for (String c : cookie == null ? new String[0] : cookie.split(";")) {
				if (c.trim().startsWith("PHPSESSID=")) {
					sid = c.trim().substring("PHPSESSID=".length());
				}
			}
			Store.Reply r = path.startsWith("/api/") ? store.handle(path.substring(5), params, files, sid)
					: new Store.Reply(HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
			if (r.cookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.cookie + "; Path=/");
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			ex.getResponseBody().write(r.body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
		} finally {
			ex.close();
		}
	}

	private static void form(Map<String, String> params, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** 手动试用：启动并打印地址 */
	public static void main(String[] args) throws InterruptedException {
		System.out.println(start().baseUrl());
		Thread.currentThread().join();
	}
}
