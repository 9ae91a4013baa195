/*
 * Stand-in for the transit feed's server, which can't be had here. A small HTTP server on
 * 127.0.0.1 that answers the feed's "messages" command for the agency and routes asked, from a
 * data file of messages (agency|routetag|id|stoptag:title;...|text), in the feed's XML form. A
 * route with no message gets a route element with no message. The tests and the start run it in
 * their own JVM and point the app's FEEDURL preference at url().
 */
package com.solsavel.sfmunitransit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class TransitFeedStandIn {
	private final HttpServer server;
	private final List<String[]> messages = new ArrayList<String[]>();

	public TransitFeedStandIn(String messagesFile, int port) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(messagesFile), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			if (!line.trim().isEmpty())
				messages.add(line.split("\\|", -1));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/service/publicXMLFeed";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String command = "", agency = "";
		List<String> routes = new ArrayList<String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			switch (pair.substring(0, eq)) {
				case "command": command = value; break;
				case "a": agency = value; break;
				case "r": routes.add(value); break;
				default: break;
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>");
		int status = 200;
		// Any command but messages gets this Error and status 400 here, while the real feed also
		// serves commands such as routeList and predictions.
		if (!command.equals("messages")) {
			status = 400;
			xml.append("<Error shouldRetry=\"false\">command \"" + escape(command) + "\" is not valid.</Error>");
		} else {
			for (String route : routes) {
				xml.append("<route tag=\"" + escape(route) + "\">");
				for (String[] m : messages) {
					if (m[0].equals(agency) && m[1].equals(route))
						xml.append(message(m));
				}
				xml.append("</route>");
			}
		}
		byte[] body = xml.append("</body>\n").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String message(String[] m) {
		StringBuilder xml = new StringBuilder("<message id=\"" + escape(m[2]) + "\">");
		if (!m[3].isEmpty()) {
			xml.append("<routeConfiguredForMessage tag=\"" + escape(m[1]) + "\">");
			for (String stop : m[3].split(";")) {
				int colon = stop.indexOf(':');
				xml.append("<stop tag=\"" + escape(stop.substring(0, colon)) + "\" title=\"" + escape(stop.substring(colon + 1)) + "\"/>");
			}
			xml.append("</routeConfiguredForMessage>");
		}
		return xml.append("<text>" + escape(m[4]) + "</text></message>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
