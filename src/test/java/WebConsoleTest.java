/*
 * Runs the page's console applet against a server socket that the test opens, and checks what the
 * console's list shows. open accepts the console's connection on another thread, records the
 * ten-byte header it sends and answers with the given bytes. The tests then poll the list with
 * await until the console's reading thread has filled it. Messages land from item 1 on, and each
 * server-side socket is closed after its test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

public class WebConsoleTest {

	private AdminPage page;
	private Socket session;  // the server's end of the console's connection
	private byte[] header;

	@After
	public void close() throws Exception
	{
		if (session != null)
			session.close();
	}

	private Choice list(String host, int port)
	{
		page = new AdminPage(host, String.valueOf(port), "admin");
		return (Choice) page.console.getComponent(0);
	}

	// The page's console on a server of the test, which reads its header and answers with the given bytes.
	private Choice open(byte[] answer) throws Exception
	{
		ServerSocket server = new ServerSocket(0);
		// The page connects while it is being built, as the closed-port case shows, so accepting
		// and answering run on another thread. get waits at most five seconds, and header is read
		// only after it returns.
		Future<Socket> accepted = Executors.newSingleThreadExecutor().submit(() -> {
			Socket s = server.accept();
			header = s.getInputStream().readNBytes(10);
			s.getOutputStream().write(answer);
			return s;
		});
		Choice list = list("localhost", server.getLocalPort());
		session = accepted.get(5, TimeUnit.SECONDS);
		server.close();
		return list;
	}

	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls for up to 100 × 50 ms = 5 s and returns quietly on timeout, so the asserts that
		// follow fail with the actual values.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	private static boolean reading()
	{
		// Finds the console's reading thread as any live stack with a frame in WebConsole.run.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
			.anyMatch(f -> f.getClassName().equals("WebConsole") && f.getMethodName().equals("run")));
	}

	@Test
	public void asciiMessagesShowInOrder() throws Exception
	{
		Choice list = open("WebConsole:ADSM ready~ASCII~first~a\\~b~".getBytes(StandardCharsets.US_ASCII));
		// The second byte is the header's length; AdsmServer reads 10 - 5 = 5 name bytes from it,
		// here "admin".
		assertArrayEquals(new byte[] {0, 10, 0x5C, (byte) 0xA5, 'a', 'd', 'm', 'i', 'n', 0}, header);
		await(() -> list.getItemCount() == 3);
		assertEquals("first", list.getItem(1));
		// The escaped \~ stays inside the message as a plain ~.
		assertEquals("a~b", list.getItem(2));
	}

	@Test
	public void linesShowDecodedInTheServersCodePage() throws Exception
	{
		Choice list = open("WebConsole:ADSM ready~UTF-8~Gr\u00fc\u00dfe\nzwei\n".getBytes(StandardCharsets.UTF_8));
		await(() -> list.getItemCount() == 3);
		assertEquals("Gr\u00fc\u00dfe", list.getItem(1));
		assertEquals("zwei", list.getItem(2));
	}

	@Test
	public void errorsShowInTheList() throws Exception
	{
		assertTrue(list(null, 1500).getItem(1).startsWith("ERROR: Server parameters are missing."));

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertTrue(list("localhost", closed.getLocalPort()).getItem(1)
			.startsWith("An error occured while connecting to ADSM"));

		Choice list = open("WebConsole:ADSM ready~NO-SUCH-CODE-PAGE~".getBytes(StandardCharsets.US_ASCII));
		assertTrue(list.getItem(1).startsWith("Browser error"));
	}

	@Test
	public void pastMaxMessagesTheOldestGoesAndTheNewestIsSelected() throws Exception
	{
		StringBuilder answer = new StringBuilder("WebConsole:ADSM ready~ASCII~");
		for (int i = 0; i <= 101; i++)
			answer.append("m" + i + "~");
		// The greeting plus 103 messages (m0..m101, then m101 again) leaves 101 kept items: the
		// first item, m0 and m1 are dropped, m2..m101 sit at 0..99, and the repeat sits at 100 and
		// must be the one selected.
		answer.append("m101~");  // the same message again: the new one is selected
		Choice list = open(answer.toString().getBytes(StandardCharsets.US_ASCII));
		await(() -> list.getItem(0).equals("m2") && list.getSelectedIndex() == 100);
		assertEquals("m2", list.getItem(0));
		assertEquals(101, list.getItemCount());
		assertEquals("m101", list.getItem(100));
		assertEquals(100, list.getSelectedIndex());
	}

	@Test
	public void stopClosesTheConnectionAndEndsTheReadingThread() throws Exception
	{
		Choice list = open("WebConsole:ADSM ready~ASCII~up~".getBytes(StandardCharsets.US_ASCII));
		await(() -> list.getItemCount() == 2);
		assertTrue(reading());
		page.console.stop();
		// The timeout keeps the read from hanging; -1 is end of stream, meaning the console closed
		// its end.
		session.setSoTimeout(5000);
		assertEquals(-1, session.getInputStream().read());
		await(() -> !reading());
		assertFalse(reading());
	}
}
