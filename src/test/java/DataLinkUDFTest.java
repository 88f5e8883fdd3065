/*
 * Calls DataLinkUDF.getDLBinary directly and checks the SQLSTATE, the message and the Blob it sets
 * at position 9, for the FILE, DFS, UNC and HTTP schemes, for proxies, and for the codes of the
 * ctedlUDF resource bundle. Tests change os.name, the proxy properties and a local HttpServer, and
 * restore resets all three after each test, so no test sees another's settings.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.ibm.db2.app.Blob;
import RalneDor.datalink.DLErrorHandler;
import RalneDor.datalink.DataLinkConnection;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.ResourceBundle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Calls the function as the start in stubs/ does, and reads back what it set.
class DataLinkUDFTest
	{
	@TempDir
	Path dir;

	/**
	 * JUnit makes a new instance for each test, so this captures the real value before any test
	 * overrides it.
	 */
	private final String osName = System.getProperty("os.name");
	private HttpServer server;

	@AfterEach
	void restore()
		{
		System.setProperty("os.name", osName);
		// Clears any proxy settings a test left behind, so later HTTP calls connect directly.
		for (String name : new String[] { "proxySet", "proxyHost", "proxyPort" })
			System.getProperties().remove(name);
		// Null when the test started no server.
		if (server != null)
			server.stop(0);
		}

	private static DataLinkUDF call(String scheme, String host, String path, String complete,
		String proxyHost, String proxyPort, String proxyType, int timeout)
		{
		DataLinkUDF udf = new DataLinkUDF();
		udf.getDLBinary(scheme, host, path, complete, proxyHost, proxyPort, proxyType, timeout, null);
		return udf;
		}

	private static DataLinkUDF call(String scheme, String host, String path, int timeout)
		{
		return call(scheme, host, path, "x://" + host + path, null, null, null, timeout);
		}

	private static void assertContent(byte[] expected, DataLinkUDF udf)
		{
		// The message is the failure text, so a wrong state shows why.
		assertNull(udf.getSQLstate(), udf.getSQLmessage());
		assertArrayEquals(expected, ((Blob) udf.get(9)).getBytes());
		}

	private static void assertState(String state, String messagePart, DataLinkUDF udf)
		{
		assertEquals(state, udf.getSQLstate(), udf.getSQLmessage());
		assertTrue(udf.getSQLmessage().contains(messagePart), udf.getSQLmessage());
		// No Blob is set on any failure.
		assertNull(udf.get(9));
		}

	private int serve(String text)
		throws Exception
		{
		// Port 0 lets the system pick a free port, which serve returns.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
			{
			// The 3-second sleep outlasts the 1-second timeout used in the timeout test.
			if (exchange.getRequestURI().getPath().endsWith("slow"))
				try { Thread.sleep(3000); } catch (InterruptedException e) { }
			byte[] body = (text + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			int code = exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			});
		server.start();
		return server.getAddress().getPort();
		}

	@Test
	void fileSchemeCopiesTheWholeFileThroughTheBuffer() throws Exception
		{
		// 524288 * 2 + 1000 = 1049576 bytes: two full blocks of 524288 plus a 1000-byte tail, so a
		// partial last block must also be copied.
		byte[] content = new byte[524288 * 2 + 1000];
		// The fixed seed makes the content the same on every run.
		new Random(1).nextBytes(content);
		Path file = Files.write(dir.resolve("big.bin"), content);

		assertContent(content, call("FILE", "", file.toString(), 0));
		// A null scheme is read like FILE.
		assertContent(content, call(null, "", file.toString(), 0));
		}

	@Test
	void fileSchemeReportsMissingFileAndDirectory()
		{
		String missing = dir.resolve("missing.bin").toString();
		assertState("01H80", "The file " + missing + " was not found", call("FILE", "", missing, 0));
		assertState("01H85", dir.toString(), call("FILE", "", dir.toString(), 0));
		}

	@Test
	void dfsSchemeReadsOnlyOnAix() throws Exception
		{
		Path file = Files.write(dir.resolve("dfs.txt"), "dfs".getBytes());
		// Only os.name is changed; the file is read the same way.
		System.setProperty("os.name", "AIX");
		assertContent("dfs".getBytes(), call("DFS", "", file.toString(), 0));
		System.setProperty("os.name", "Linux");
		assertState("01H98", "AIX", call("DFS", "", file.toString(), 0));
		}

	@Test
	void uncSchemeReadsOnWindowsWithAndWithoutTimeout() throws Exception
		{
		// On this machine \\host\share\a.txt is a file of that name in the working directory.
		File file = new File("\\\\host\\share\\a.txt");
		Files.write(file.toPath(), "unc".getBytes());
		try {
			assertState("01H97", "Windows", call("UNC", "host", "\\share\\a.txt", 0));
			System.setProperty("os.name", "Windows 10");
			assertContent("unc".getBytes(), call("UNC", "host", "\\share\\a.txt", 0));
			assertContent("unc".getBytes(), call("UNC", "host", "\\share\\a.txt", 5));
			// The name "x;a.txt" is expected to yield a.txt's content.
			assertContent("unc".getBytes(), call("UNC", "host", "\\share\\x;a.txt", 5));
			// The message names the full \\host\share path built from host and path.
			assertState("01H80", "\\\\host\\share\\none.txt", call("UNC", "host", "\\share\\none.txt", 5));
			}
		finally {
			file.delete();
			}
		}

	@Test
	void noLinkSetsNothing()
		{
		for (String complete : new String[] { null, "  ", "-" })
			{
			DataLinkUDF udf = call("FTP", "", "/x", complete, null, null, null, 0);
			assertNull(udf.getSQLstate());
			assertNull(udf.get(9));
			}
		}

	@Test
	void unknownSchemeGives01H02()
		{
		// The bundle's own text must appear in the message.
		assertState("01H02", ResourceBundle.getBundle("ctedlUDF").getString("01H02"), call("FTP", "", "/x", 0));
		}

	@Test
	void everyCodeHasItsMessage() throws Exception
		{
		ResourceBundle catalogue = ResourceBundle.getBundle("ctedlUDF");
		// Each public field of DLErrorHandler is read as a String code and must have a message in
		// the bundle.
		for (Field field : DLErrorHandler.class.getFields())
			assertTrue(catalogue.containsKey((String) field.get(new DLErrorHandler())), field.getName());
		}

	@Test
	void httpSchemeFetchesFromTheServerAndPortOfTheUrl() throws Exception
		{
		int port = serve("served ");
		String url = "http://127.0.0.1:" + port;
		assertContent("served /doc".getBytes(), call("HTTP", "127.0.0.1", "/doc", url + "/doc", null, null, null, 5));
		assertState("01H20", url + "/missing", call("HTTP", "127.0.0.1", "/missing", url + "/missing", null, null, null, 5));
		// A port that isn't a number in the complete link gives 01H01.
		assertState("01H01", "port", call("HTTP", "127.0.0.1", "/doc", "http://127.0.0.1:x/doc", null, null, null, 5));
		// With the server stopped, the connection is refused and 01H32 names the host.
		server.stop(0);
		assertState("01H32", "127.0.0.1", call("HTTP", "127.0.0.1", "/doc", url + "/doc", null, null, null, 5));
		}

	@Test
	void httpTimeoutEndsTheFetchWithTheGeneralMessage() throws Exception
		{
		// The timeout's exception has no code of its own, so its message falls back to 01H00's.
		int port = serve("slow ");
		long start = System.nanoTime();
		DataLinkUDF udf = call("HTTP", "127.0.0.1", "/slow", "http://127.0.0.1:" + port + "/slow", null, null, null, 1);
		// The 2.5-second limit is below the 3-second sleep, so only the 1-second timeout can end
		// the call in time.
		assertTrue(System.nanoTime() - start < 2500000000L);
		assertEquals(ResourceBundle.getBundle("ctedlUDF").getString("01H00"), udf.getSQLmessage());
		assertNull(udf.get(9));
		}

	@Test
	void proxyTypeProxySendsTheFetchThroughTheProxy() throws Exception
		{
		int port = serve("proxied ");
		// The UDF connects to the local server as a proxy, so datalink.test is never resolved.
		assertContent("proxied http://datalink.test/doc".getBytes(), call("HTTP", "datalink.test", "/doc",
			"http://datalink.test/doc", "127.0.0.1", String.valueOf(port), "PROXY", 5));
		}

	@Test
	void unknownProxyTypeGives01H95OnTheFirstCall() throws Exception
		{
		// No connection has been made yet in a new JVM.
		Field eh = DataLinkConnection.class.getDeclaredField("eh");
		eh.setAccessible(true);
		// Setting null on a null target works only because eh is static. Clearing it makes the
		// proxy-type error path run with no handler made yet.
		eh.set(null, null);
		assertState("01H95", "PROXY or SOCKS", call("HTTP", "datalink.test", "/doc",
			"http://datalink.test/doc", "127.0.0.1", "1", "FTP", 5));
		}
	}
