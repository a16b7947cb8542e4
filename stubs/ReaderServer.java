/*
 * Stand-in for the reader server on the PC, which can't be had here. It listens on loopback,
 * answers the app's version check (line 6734200454) with its version, and prints each text the
 * app sends (what follows the send header line) on one line of its own.
 *
 * Run: java stubs/ReaderServer.java [port] [version]   (defaults 4444 and 4)
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ReaderServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4444;
		String version = args.length > 1 ? args[1] : "4";
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("reader server version " + version + " on port " + port);
			while (true) {
				try (Socket client = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(
							client.getInputStream()));
					String first = in.readLine();
					if ("6734200454".equals(first)) {
						PrintWriter out = new PrintWriter(client.getOutputStream(), true);
						out.println(version);
					} else if (first != null) {
						// the text is all that comes after the header line
						StringBuilder text = new StringBuilder();
						for (int c = in.read(); c != -1; c = in.read()) {
							text.append((char) c);
						}
						System.out.println(text);
					}
				} catch (IOException e) {
					System.err.println(e);
				}
			}
		}
	}
}
