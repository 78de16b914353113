// Stands in for the PRI card's web server. It answers the CGI requests that PRIStatus makes,
// keeps each slot's channel mask in memory, and serves the applet's codebase: the files in
// src/main/codebase and the built target/pristatus.jar, all under /pristatus/.
// Start it from the project folder: java stubs/PriCard.java [key=value ...]
// Its settings are in stubs/card.properties; a key=value argument replaces one of them.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class PriCard
{
	// The card's settings and state: a posted mask replaces the slot's slotN.mask.
	static Properties m_settings = new Properties();

	public static void main(String[] args) throws IOException
	{
		try (Reader reader = new FileReader("stubs/card.properties"))
		{
			m_settings.load(reader);
		}
		for (String arg : args)
			m_settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));

		int port = Integer.parseInt(m_settings.getProperty("port"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/pristatus/", PriCard::answer);
		server.start();
		System.out.println("PRI card stand-in at http://localhost:" + port + "/pristatus/");
	}

	// The applet asks for codebase + "/name.cgi", so a CGI request arrives as
	// /pristatus//name.cgi; the last part of the path names what is asked for.
	static void answer(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String slot = field(exchange.getRequestURI().getRawQuery(), "slot");
		String value = null;
		Path file = null;

		if (name.equals("getSlotChannels.cgi"))
			value = m_settings.getProperty("slot" + slot + ".channels", "00");
		else if (name.equals("getMaxActivePriChannels.cgi"))
			value = m_settings.getProperty("slot" + slot + ".max", "00");
		else if (name.equals("getPriChannelMask.cgi"))
			value = m_settings.getProperty("slot" + slot + ".mask", "00");
		else if (name.equals("writechannelmask.cgi"))
		{
			// form body: channelmask=...&slot=N
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			value = field(form, "channelmask");
			m_settings.setProperty("slot" + field(form, "slot") + ".mask", value);
		}
		else if (name.equals("pristatus.jar"))
			file = Path.of("target", name);
		else
			file = Path.of("src/main/codebase", name);

		byte[] body;
		if (value != null)
			body = ("<HTML><BODY >" + value + "</BODY></HTML>").getBytes(StandardCharsets.UTF_8);
		else if (Files.isRegularFile(file))
			body = Files.readAllBytes(file);
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// Returns the decoded value of key in a form or query string such as "a=1&b=2", or null.
	static String field(String form, String key)
	{
		if (form != null)
			for (String pair : form.split("&"))
				if (pair.startsWith(key + "="))
					return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
		return null;
	}
}
