// Stand-in for the CAS 2.0 SSO server: signs in any non-empty user name, with no password, and validates its single-use tickets.
package sso;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SsoServer implements HttpHandler {

	private final Map<String, String[]> tickets = new HashMap<String, String[]>();
	private int count;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new SsoServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String service = params.get("service");
		String username = params.get("username");
		String body;
		if (path.equals("/login") && username != null && !username.isEmpty()) {
			// Tickets are a plain counter (ST-1, ST-2, …) that never expire, unlike CAS, which
			// issues random tickets with a short lifetime.
			String ticket = "ST-" + (++count);
			tickets.put(ticket, new String[] { username, service, params.get("proxy") });
			exchange.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		} else if (path.equals("/login")) {
			body = "<html><body><form action=\"login\"><input type=\"hidden\" name=\"service\" value=\"" + escape(service)
					+ "\">User name: <input name=\"username\"> <input type=\"submit\" value=\"Sign in\"></form></body></html>";
		} else if (path.equals("/serviceValidate") || path.equals("/proxyValidate")) {
			// Both paths answer alike here, and any ticket lists the proxy passed at login. In
			// CAS, proxies appear only on /proxyValidate, for proxy tickets obtained through a
			// proxy-granting ticket.
			body = "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + validate(service, params.get("ticket"))
					+ "</cas:serviceResponse>";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private String validate(String service, String ticket) {
		if (service == null || ticket == null) {
			return failure("INVALID_REQUEST", "service and ticket are required");
		}
		String[] issued = tickets.remove(ticket);
		if (issued == null) {
			return failure("INVALID_TICKET", "ticket " + escape(ticket) + " not recognized");
		}
		if (!service.equals(issued[1])) {
			return failure("INVALID_SERVICE", "ticket was not issued for " + escape(service));
		}
		return "<cas:authenticationSuccess><cas:user>" + escape(issued[0]) + "</cas:user>"
				+ (issued[2] == null ? "" : "<cas:proxies><cas:proxy>" + escape(issued[2]) + "</cas:proxy></cas:proxies>")
				+ "</cas:authenticationSuccess>";
	}

	private static String failure(String code, String message) {
		return "<cas:authenticationFailure code=\"" + code + "\">" + message + "</cas:authenticationFailure>";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
