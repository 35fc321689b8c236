package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the push server that the push SDK's SocketLoop connects to, on this machine's
 * loopback address. It reads QPush v5 frames (version, op, properties, data section) and answers
 * the client's ops: ping (0) with pong (1), bind (2) with bind-ack (6) and unbind (5) with
 * unbind-ack (7), the acks carrying the request's properties with the op replaced.
 */
public class PushServer {
	private final ServerSocket server;

	private PushServer() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "push-standin");
		accept.setDaemon(true);
		accept.start();
	}

	public static PushServer start() throws IOException {
		return new PushServer();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "push-standin-conn");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
			// stopped
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				short version = in.readShort();
				short op = in.readShort();
				String props = "";
				if (op != 1) {
					byte[] p = new byte[in.readShort()];
					in.readFully(p);
					props = new String(p, StandardCharsets.UTF_8);
				}
				if (op != 1 && op != 4 && op != 6 && op != 7 && op != 9 && op != 16 && op != 17) {
					in.readFully(new byte[in.readInt()]);
				}
				int answer = op == 0 ? 1 : op == 2 ? 6 : op == 5 ? 7 : -1;
				if (answer >= 0) {
					out.writeShort(version);
					out.writeShort(answer);
					if (answer != 1) {
						byte[] p = props.replaceAll("(?m)^op:.*$", "op:" + answer).getBytes(StandardCharsets.UTF_8);
						out.writeShort(p.length);
						out.write(p);
					}
					out.flush();
				}
			}
		} catch (IOException closed) {
			// the client went away
		}
	}
}
