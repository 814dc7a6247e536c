package com.brametix.core.web;

import com.brametix.conf.ConfigManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * URLs of the program's own web view, served on the loopback address at the port of the setting
 * web.port (0: any free port) from the first call on.
 */
public class WebURL {

	private static HttpServer server;

	private static synchronized String baseUrl() {
		if(server == null) {
			int port = Integer.parseInt(ConfigManager.instance().get("web.port", "0"));
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/timeline", new TimelinePage());
			server.start();
		}
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	public static String getWebTimelineView(String mediaTypeName, long id) {
		return baseUrl() + "/timeline?mediaType=" + mediaTypeName + "&id=" + id;
	}
}
