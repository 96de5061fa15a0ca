/*
 * Stand-in for the app's web service, which can't be had here. It answers the URLs in
 * src/main/res/values/strings.xml on localhost:8765 from a plain data file (see stubs/data.txt),
 * and keeps changes in memory while it runs.
 *
 * Start: java stubs/ShopService.java stubs/data.txt
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShopService {

	public static final int PORT = 8765;

	/** Data file lines by their first field: nieuwscategorie, winkelcategorie, nieuws, winkel, cashback. */
	private final Map<String, List<String[]>> rows = new HashMap<>();
	/** gebruiker|naam|wachtwoord|email|voornaam|achternaam|betaalid, by naam. */
	private final Map<String, String[]> users = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		start(Path.of(args[0]));
		System.out.println("Stand-in web service on http://localhost:" + PORT);
	}

	public static HttpServer start(Path dataFile) throws IOException {
		ShopService service = new ShopService();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] fields = line.split("\\|", -1);
			if (fields[0].equals("gebruiker"))
				service.users.put(fields[1], fields);
			else
				service.rows.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", service::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body;
		if (path.equals("/afbeelding")) {
			type = "image/png";
			body = image(query.get("id"));
		} else {
			String text = answer(path, query, "http://" + exchange.getRequestHeaders().getFirst("Host"));
			if (text == null) {
				status = 404;
				text = page("Niet gevonden", escape(path));
			}
			if (text.startsWith("<html>"))
				type = "text/html; charset=utf-8";
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer to a request, with host the address that the app asked, for image links. */
	private String answer(String path, Map<String, String> q, String host) {
		switch (path) {
		case "/nieuws/categorieen":
			return categories("nieuwscategorie");
		case "/winkels/categorieen":
			return categories("winkelcategorie");
		case "/nieuws": {
			// nieuws|id|categorie|datum|titel|tekst
			StringBuilder xml = new StringBuilder("<nieuws>");
			for (String[] n : list("nieuws", q.get("categorie")))
				xml.append("<nieuwsitem>").append(tag("date", n[3])).append(tag("title", n[4]))
						.append(tag("nieuwsid", n[1])).append(tag("image", host + "/afbeelding?id=nieuws" + n[1]))
						.append("</nieuwsitem>");
			return xml.append("</nieuws>").toString();
		}
		case "/winkels": {
			// winkel|id|categorie|naam|korting|omschrijving|trackingurl[|extrainfo;extrainfo...]
			StringBuilder xml = new StringBuilder("<winkels>");
			for (String[] s : list("winkel", q.get("categorie"))) {
				xml.append("<shopitem>").append(tag("shopid", s[1])).append(tag("name", s[3]))
						.append(tag("image", host + "/afbeelding?id=winkel" + s[1])).append(tag("korting", s[4]))
						.append(tag("omschrijving", s[5])).append("<extrainfo>");
				if (s.length > 7)
					for (String item : s[7].split(";"))
						xml.append(tag("extrainfoitem", item));
				xml.append("</extrainfo>").append(tag("trackingurl", s[6])).append("</shopitem>");
			}
			return xml.append("</winkels>").toString();
		}
		case "/nieuws/artikel": {
			String[] n = find("nieuws", q.get("id"));
			return n == null ? null : page(n[4], escape(n[3] + ": " + n[5]));
		}
		case "/winkels/winkel": {
			String[] s = find("winkel", q.get("id"));
			if (s == null)
				return null;
			String user = q.get("gebruiker");
			return page(s[3], escape(s[4] + " korting. " + s[5]) + (user == null ? "" : "</p><p>Ingelogd als " + escape(user))
					+ "</p><p><a href=\"" + escape(s[6]) + "\" onclick=\"return confirm('Naar " + escape(s[3])
					+ "?')\">Naar de winkel</a>");
		}
		case "/voorwaarden":
			return page("Voorwaarden", "Je krijgt korting op aankopen bij de winkels in de app.");
		case "/uitleg":
			return page("Hoe werkt het?", "Kies een winkel, koop via de app en spaar korting.");
		case "/privacy":
			return page("Privacybeleid", "Je gegevens worden alleen voor je korting gebruikt.");
		case "/account/aanmaken":
			if (users.containsKey(q.get("gebruiker")))
				return "Gebruikersnaam bestaat al";
			users.put(q.get("gebruiker"), new String[] { "gebruiker", q.get("gebruiker"), q.get("wachtwoord"),
					q.get("email"), "", "", "" });
			return "Account aangemaakt";
		}
		String[] user = users.get(q.get("gebruiker"));
		if (!path.startsWith("/account/") || user == null || !user[2].equals(q.get("wachtwoord")))
			return path.startsWith("/account/") ? "false" : null;
		switch (path) {
		case "/account/login":
			return "true";
		case "/account/gegevens":
			return "<account>" + tag("voornaam", user[4]) + tag("achternaam", user[5]) + tag("betaalid", user[6])
					+ "</account>";
		case "/account/opslaan":
			user[4] = q.get("voornaam");
			user[5] = q.get("achternaam");
			user[6] = q.get("betaalid");
			return "true";
		case "/account/cashback": {
			// cashback|gebruiker|status|datum|winkel|bedrag
			StringBuilder xml = new StringBuilder("<cashback>");
			for (String[] c : rows.getOrDefault("cashback", List.of()))
				if (c[1].equals(user[1]) && c[2].equals(q.get("status")))
					xml.append("<statitem>").append(tag("date", c[3])).append(tag("name", c[4]))
							.append(tag("cashback", c[5])).append("</statitem>");
			return xml.append("</cashback>").toString();
		}
		case "/account/uitbetalen":
			for (String[] c : rows.getOrDefault("cashback", List.of()))
				if (c[1].equals(user[1]) && c[2].equals("goedgekeurd"))
					c[2] = "aangevraagd";
			return "true";
		}
		return null;
	}

	private String categories(String kind) {
		StringBuilder xml = new StringBuilder("<categories>");
		for (String[] c : rows.getOrDefault(kind, List.of()))
			xml.append("<categoryitem>").append(tag("categoryid", c[1])).append(tag("name", c[2]))
					.append("</categoryitem>");
		return xml.append("</categories>").toString();
	}

	/** The rows of a kind, only those of the category when one is asked for. */
	private List<String[]> list(String kind, String category) {
		List<String[]> result = new ArrayList<>();
		for (String[] r : rows.getOrDefault(kind, List.of()))
			if (category == null || r[2].equals(category))
				result.add(r);
		return result;
	}

	private String[] find(String kind, String id) {
		for (String[] r : rows.getOrDefault(kind, List.of()))
			if (r[1].equals(id))
				return r;
		return null;
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	/** A plain page: a heading and a line of HTML. */
	private static String page(String title, String html) {
		return "<html><body><h1>" + escape(title) + "</h1><p>" + html + "</p></body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small solid square, its colour taken from the id so rows tell apart. */
	private static byte[] image(String id) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((id == null ? 0 : Math.floorMod(id.hashCode(), 12)) / 12f, 0.5f, 0.9f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
