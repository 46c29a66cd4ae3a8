package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the raw-socket data server (203.0.113.7:5001) that socket.SocketControl logs in to.
 * It listens on 127.0.0.1 (point the app at it with -Dtelronia.socket.host=127.0.0.1 and
 * -Dtelronia.socket.port=getPort()) and speaks the exchange as SocketControl expects it:
 * a nine '*' probe is answered with a 58-byte frame ('Z' x9 at both ends, eight five-byte records
 * between, the first flagged 1 and holding this server's address); a nine '+' handshake with nine
 * '=', after which the user-card packet (framed by nine '%' at both ends) is answered with a
 * 63-byte frame ('Z' x9 at both ends) whose byte 14 is 1 (LOAD_OK) when one of the card's text
 * fields (runs of printable ASCII) is a card this server knows, else 0 (LOAD_FAILE); a refused
 * connection is then closed. On an accepted connection, a keep-alive (nine '%', then 1, 19 bytes)
 * gets the 63-byte frame back, and data (bytes ended by the nine-byte trailer of sendData) is
 * recorded.
 */
public class DataSocketServer {

	private static final byte[] TRAILER = { 79, 3, (byte) 0xff, (byte) 0xff, 3, (byte) 0xff, (byte) 0xff,
			(byte) 0xfe, (byte) 0xb1 };

	private final ServerSocket server;
	private final Set<String> cards = new HashSet<String>();
	private final BlockingQueue<List<Integer>> data = new LinkedBlockingQueue<List<Integer>>();
	private final List<Socket> open = new ArrayList<Socket>();
	private volatile int keepAlives;

	public DataSocketServer(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("DataSocketServer") {
			public void run() {
				acceptLoop();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized void addCard(String card) {
		cards.add(card);
	}

	/** Next data packet sent with sendData (unsigned byte values), or null after the timeout. */
	public List<Integer> takeData(long timeoutMillis) throws InterruptedException {
		return data.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public int getKeepAlives() {
		return keepAlives;
	}

	public void close() throws IOException {
		server.close();
		synchronized (open) {
			for (Socket s : open) {
				s.close();
			}
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			final Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (open) {
				open.add(s);
			}
			Thread t = new Thread("DataSocketServer-conn") {
				public void run() {
					try {
						serve(s);
					} catch (IOException e) {
						// connection ended
					} finally {
						try {
							s.close();
						} catch (IOException e) {
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		byte[] first = readFully(in, 9);
		if (same(first, '*')) {
			byte[] reply = zFrame(58);
			byte[] addr = s.getLocalAddress().getAddress();
			System.arraycopy(addr, 0, reply, 9, 4);
			reply[13] = 1;
			out.write(reply);
			out.flush();
			in.read(); // the app closes this connection
			return;
		}
		if (!same(first, '+')) {
			return;
		}
		byte[] eq = new byte[9];
		Arrays.fill(eq, (byte) '=');
		out.write(eq);
		out.flush();

		boolean ok = knows(readCard(in));
		byte[] reply = zFrame(63);
		reply[14] = (byte) (ok ? 1 : 0);
		out.write(reply);
		out.flush();
		if (!ok) {
			return;
		}

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[512];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buf.write(chunk, 0, n);
			byte[] b = buf.toByteArray();
			int used = 0;
			while (true) {
				if (b.length - used >= 19 && b[used + 9] == 1 && same(Arrays.copyOfRange(b, used, used + 9), '%')) {
					keepAlives++;
					out.write(zFrame(63));
					out.flush();
					used += 19;
					continue;
				}
				int end = indexOf(b, used, TRAILER);
				if (end < 0) {
					break;
				}
				List<Integer> packet = new ArrayList<Integer>();
				for (int i = used; i < end; i++) {
					packet.add(b[i] & 0xff);
				}
				data.add(packet);
				used = end + TRAILER.length;
			}
			buf.reset();
			buf.write(b, used, b.length - used);
		}
	}

	/** Reads the user-card packet up to and including its closing nine '%'. */
	private byte[] readCard(InputStream in) throws IOException {
		ByteArrayOutputStream card = new ByteArrayOutputStream();
		int c;
		int percents = 0;
		while ((c = in.read()) != -1) {
			card.write(c);
			percents = c == '%' ? percents + 1 : 0;
			if (percents == 9 && card.size() > 18) {
				break;
			}
		}
		return card.toByteArray();
	}

	private synchronized boolean knows(byte[] card) {
		StringBuilder field = new StringBuilder();
		for (int i = 9; i < card.length - 9; i++) {
			int c = card[i] & 0xff;
			if (c >= 0x20 && c < 0x7f) {
				field.append((char) c);
				continue;
			}
			if (cards.contains(field.toString())) {
				return true;
			}
			field.setLength(0);
		}
		return cards.contains(field.toString());
	}

	private static byte[] zFrame(int length) {
		byte[] frame = new byte[length];
		for (int i = 0; i < 9; i++) {
			frame[i] = 'Z';
			frame[length - 9 + i] = 'Z';
		}
		return frame;
	}

	private static boolean same(byte[] b, char c) {
		for (byte x : b) {
			if (x != c) {
				return false;
			}
		}
		return true;
	}

	private static int indexOf(byte[] b, int from, byte[] part) {
		for (int i = from; i + part.length <= b.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(b, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			int r = in.read(b, got, n - got);
			if (r == -1) {
				throw new IOException("closed");
			}
			got += r;
		}
		return b;
	}

	/** Runs the stand-in: java standin.DataSocketServer PORT CARD... */
	public static void main(String[] args) throws Exception {
		DataSocketServer s = new DataSocketServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			s.addCard(args[i]);
		}
		System.out.println("DataSocketServer on 127.0.0.1:" + s.getPort());
		while (true) {
			Thread.sleep(60000);
		}
	}
}
