/*
 * Replacement for the image host that the app uploads snapshots to, which can't be had here: a
 * small working server on loopback, built on the JDK's HTTP server. A multipart POST to
 * /upload_api.php with the file in part "fileupload" and an API key in part "key" is stored, and
 * the answer is XML whose <image_link> is the address where a GET then serves that file.
 *
 * Start: java -cp target/classes imagehost.ImageHost [port] [folder]
 */
package imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageHost {
	private static final String UPLOAD_PATH = "/upload_api.php";
	private static final String IMAGE_PATH = "/images/";
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"");

	private final HttpServer mServer;
	private final File mFolder;
	private final AtomicInteger mCount = new AtomicInteger();

	public ImageHost(int port, File folder) throws IOException {
		mFolder = folder;
		mFolder.mkdirs();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext(UPLOAD_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				onUpload(exchange);
			}
		});
		mServer.createContext(IMAGE_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				onImage(exchange);
			}
		});
		mServer.start();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public String getUploadPage() {
		return getAddress() + UPLOAD_PATH;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void onUpload(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String name = null;
		if ("POST".equals(exchange.getRequestMethod()) && boundary.find()) {
			name = storePart(body, boundary.group(1));
		}
		if (name == null) {
			answer(exchange, 400, "<error>no key, or no file in part fileupload</error>");
		} else {
			answer(exchange, 200, "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><imginfo><links><image_link>"
					+ getAddress() + IMAGE_PATH + name + "</image_link></links></imginfo>");
		}
	}

	/**
	 * Stores the part named fileupload of a multipart body that also carries a part named key.
	 * @return the stored file's name, or null when either part is missing or the key is empty
	 */
	private String storePart(byte[] body, String boundary) throws IOException {
		// ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		boolean hasKey = false;
		int fileStart = -1;
		int fileEnd = -1;
		String extension = "";
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length() + 2;
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			int next = text.indexOf("\r\n" + delimiter, headersStart);
			if (headersEnd < 0 || next < 0 || headersEnd > next) {
				break;
			}
			String headers = text.substring(headersStart, headersEnd);
			if (headers.contains("name=\"fileupload\"")) {
				Matcher fileName = FILE_NAME.matcher(headers);
				extension = fileName.find() && fileName.group(1) != null ? fileName.group(1) : "";
				fileStart = headersEnd + 4;
				fileEnd = next;
			} else if (headers.contains("name=\"key\"")) {
				hasKey = next > headersEnd + 4;
			}
			start = next + 2;
		}
		if (!hasKey || fileStart < 0) {
			return null;
		}
		String name = mCount.incrementAndGet() + extension;
		Files.write(new File(mFolder, name).toPath(), Arrays.copyOfRange(body, fileStart, fileEnd));
		return name;
	}

	private void onImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(IMAGE_PATH.length());
		File file = new File(mFolder, name);
		if (name.contains("/") || !file.isFile()) {
			answer(exchange, 404, "<error>no such image</error>");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static void answer(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] data = xml.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "target/imagehost");
		ImageHost host = new ImageHost(port, folder);
		System.out.println("Image host: upload to " + host.getUploadPage() + ", files in " + folder);
	}
}
