/*
 * Stand-in for the ADSM server's console port, for WebConsole to talk to.
 * Each console that connects sends its admin header; the server answers with a
 * greeting and its code page, then sends it every line read from standard input:
 * in ASCII as a '~'-ended message ('~' inside it sent as "\~"), in any other code
 * page as a line encoded in it. When standard input ends, the consoles are closed.
 *
 *   java -cp target/classes AdsmServer 1500 ASCII
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class AdsmServer implements Runnable {
	private final ServerSocket listener;
	private final String codePage;
	private final Vector consoles = new Vector();

	public AdsmServer(int port, String codePage) throws IOException
	{
		listener = new ServerSocket(port);
		this.codePage = codePage;
	}

	// Takes each console: reads its admin header, answers with the greeting and the code page.
	public void run()
	{
		while (!listener.isClosed()) {
			try {
				Socket console = listener.accept();
				DataInputStream dis = new DataInputStream(console.getInputStream());
				byte[] header = new byte[4];
				dis.readFully(header);
				byte[] admin = new byte[(header[1] & 0xFF) - 5];
				dis.readFully(admin);
				dis.readByte();
				console.getOutputStream().write(("WebConsole:ADSM server console session for "
					+ new String(admin) + "~" + codePage + "~").getBytes());
				consoles.addElement(console);
			} catch (IOException e) {
				/* The console is dropped */
			}
		}
	}

	// Sends one line to every console; a console whose socket fails is dropped.
	public void send(String line) throws IOException
	{
		byte[] message = codePage.equalsIgnoreCase("ASCII")
			? (line.replace("~", "\\~") + "~").getBytes("US-ASCII")
			: (line + "\n").getBytes(codePage);
		for (Object console : consoles.toArray()) {
			try {
				((Socket) console).getOutputStream().write(message);
			} catch (IOException e) {
				consoles.removeElement(console);
			}
		}
	}

	public static void main(String[] args) throws IOException
	{
		AdsmServer server = new AdsmServer(args.length > 0 ? Integer.parseInt(args[0]) : 1500,
			args.length > 1 ? args[1] : "ASCII");
		new Thread(server).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			server.send(line);
		server.listener.close();
		for (Object console : server.consoles)
			((Socket) console).close();
	}
}
