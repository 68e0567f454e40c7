/*
 * Runs one `SocketServer` subclass on localhost for all tests, with port 0 so a free port is
 * chosen. Received payloads, connects and disconnects go into blocking queues, which the tests
 * poll with five-second timeouts. The tests cover plain TCP data both ways and to all clients, and
 * a WebSocket upgrade with masked client frames. They also cover server frames with 7-, 16- and
 * 64-bit lengths, a close frame, and an upgrade with an unaccepted Origin that is delivered as
 * plain data. The server interleaves pings with data, so the readers skip them.
 */
package callera.sw.util.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.sw.util.Util;

class SocketServerTest
{
	static class EchoServer extends SocketServer
	{
		/**
		 * Thread-safe queues hand the callbacks' events over to the test thread.
		 */
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final BlockingQueue<Socket> connected = new LinkedBlockingQueue<Socket>();
		final BlockingQueue<Socket> disconnected = new LinkedBlockingQueue<Socket>();

		EchoServer()
		{
			super("localhost", 0, true, false);
		}

		public void receivedDataFromClient(Socket socket, byte[] data)
		{
			received.add(new String(data, StandardCharsets.UTF_8));
		}

		public void clientConnected(Socket socket)
		{
			connected.add(socket);
		}

		public void clientDisconnected(Socket socket)
		{
			disconnected.add(socket);
		}
	}

	static EchoServer server;

	@BeforeAll
	static void start() throws InterruptedException
	{
		server = new EchoServer();
		// getPort stays 0 until the server has bound, so this waits up to 100 × 20 ms, about two
		// seconds.
		for (int i = 0; i < 100 && server.getPort() == 0; i++)
		{
			Thread.sleep(20);
		}
	}

	static Socket connect() throws IOException
	{
		Socket s = new Socket("127.0.0.1", server.getPort());
		// A read timeout makes a missing reply fail after five seconds instead of hanging.
		s.setSoTimeout(5000);
		return s;
	}

	static Socket serverSide() throws InterruptedException
	{
		// Returns null if no connection is reported within five seconds.
		return server.connected.poll(5, TimeUnit.SECONDS);
	}

	/** Reads until the bytes read end with the expected ones, which skips the server's pings. */
	static void expect(InputStream in, byte[] expected) throws IOException
	{
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		while (true)
		{
			int c = in.read();
			assertTrue(c >= 0, "closed after " + got);
			got.write(c);
			byte[] b = got.toByteArray();
			// Only the tail of the bytes read so far is compared, so any earlier bytes, such as
			// pings, are ignored.
			if (b.length >= expected.length && Arrays.equals(Arrays.copyOfRange(b, b.length - expected.length, b.length), expected))
			{
				return;
			}
		}
	}

	/** Other tests' clients may disconnect late, so their events are skipped. */
	static Socket disconnected(Socket expected) throws InterruptedException
	{
		Socket s;
		// Discards other sockets' disconnect events until the expected one arrives, or returns
		// null after a five-second silence.
		while ((s = server.disconnected.poll(5, TimeUnit.SECONDS)) != null && s != expected)
		{
		}
		return s;
	}

	static String next() throws InterruptedException
	{
		return server.received.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void plainDataBothWaysToAllAndDisconnect() throws Exception
	{
		// The URL keeps the host and port given to the constructor, not the bound port.
		assertEquals("localhost:0", server.getUrl());
		try (Socket a = connect(); Socket b = connect())
		{
			// The two sockets connect one after another, so the first socket reported on the
			// server side is a's.
			Socket serverA = serverSide();
			serverSide();
			a.getOutputStream().write("hello".getBytes());
			assertEquals("hello", next());

			server.sendDataToClient(serverA, "hi".getBytes());
			expect(a.getInputStream(), "hi".getBytes());

			server.sendDataToAllClients("all".getBytes());
			expect(a.getInputStream(), "all".getBytes());
			expect(b.getInputStream(), "all".getBytes());

			a.close();
			assertEquals(serverA, disconnected(serverA));
			// A disconnected socket is also removed from the server's client map.
			assertTrue(!server.getClients().containsKey(serverA));
		}
	}

	static String upgrade(String origin)
	{
		// The Host line uses the machine's IPv4 address and the bound port. The Origin varies, so
		// the tests can tell an accepted upgrade from a refused one.
		return "GET / HTTP/1.1\r\nHost: " + Util.getLocalIpv4Address() + ":" + server.getPort()
				+ "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nOrigin: "
				+ origin + "\r\n\r\n";
	}

	@Test
	void webSocketUpgradeFramesAndClose() throws Exception
	{
		try (Socket ws = connect())
		{
			Socket serverWs = serverSide();
			ws.getOutputStream().write(upgrade("http://localhost:18524").getBytes());
			// The accept value is what the WebSocket handshake derives from the fixed request key.
			expect(ws.getInputStream(), "Sec-WebSocket-Accept: s3pPLMBiTxaQ9kYGzzhZRbK+xOo=\r\n\r\n".getBytes());

			byte[] mask = {1, 2, 3, 4};
			// Client frames are masked: 0x82 starts a final binary frame, and 0x83 sets the mask
			// bit with length 3. The mask bytes follow, and each payload byte is XORed with mask
			// byte i % 4.
			byte[] frame = {(byte) 0x82, (byte) 0x83, 1, 2, 3, 4, 'a' ^ 1, 'b' ^ 2, 'c' ^ 3};
			ws.getOutputStream().write(frame);
			assertEquals("abc", next());
			// Two frames in one write, then a frame longer than one read.
			ws.getOutputStream().write(new byte[] {(byte) 0x82, (byte) 0x81, 0, 0, 0, 0, 'd', (byte) 0x82, (byte) 0x81, 0, 0, 0, 0, 'e'});
			assertEquals(Arrays.asList("d", "e"), Arrays.asList(next(), next()));
			byte[] large = new byte[10008];
			// 0xFE is the mask bit plus 126, so a 16-bit length follows: 0x27 * 256 + 0x10 is
			// 10000. Bytes 4 to 7 are the mask, and the payload starts at byte 8, giving 4 + 4 +
			// 10000 bytes.
			System.arraycopy(new byte[] {(byte) 0x82, (byte) 0xFE, 0x27, 0x10}, 0, large, 0, 4);
			Arrays.fill(large, 8, large.length, (byte) 'z');
			ws.getOutputStream().write(large);
			assertEquals("z".repeat(10000), next());

			server.sendDataToClient(serverWs, "xyz".getBytes());
			// Server frames are unmasked: the header byte, then the length 3, then the payload.
			expect(ws.getInputStream(), new byte[] {(byte) 0x82, 3, 'x', 'y', 'z'});

			byte[] big = new byte[300];
			Arrays.fill(big, (byte) 'q');
			server.sendDataToClient(serverWs, big);
			// 300 exceeds 125, so the length is 126 followed by two bytes: 1 * 256 + 44 is 300.
			byte[] header = {(byte) 0x82, 126, 1, 44};
			expect(ws.getInputStream(), header);
			byte[] body = ws.getInputStream().readNBytes(300);
			assertArrayEquals(big, body);
			server.sendDataToClient(serverWs, new byte[70000]);
			DataInputStream in = new DataInputStream(ws.getInputStream());
			short head;
			// Skips 4-byte messages headed 0x8204 until the data frame's header arrives.
			while ((head = in.readShort()) == (short) 0x8204)
			{
				in.readInt(); // a ping
			}
			// 70000 exceeds 65535, so the header ends in 127 and a 64-bit length follows.
			assertEquals(List.of((short) 0x827F, 70000L), List.of(head, in.readLong()));
			assertArrayEquals(new byte[70000], in.readNBytes(70000));

			// A masked close frame with an empty payload makes the server drop and report the
			// client.
			ws.getOutputStream().write(new byte[] {(byte) 0x88, (byte) 0x80, mask[0], mask[1], mask[2], mask[3]});
			assertEquals(serverWs, disconnected(serverWs));
		}
	}

	@Test
	void upgradeFromAnotherOriginIsPlainData() throws Exception
	{
		try (Socket s = connect())
		{
			serverSide();
			String request = upgrade("http://elsewhere:18524");
			s.getOutputStream().write(request.getBytes());
			// With an Origin the server does not accept, the whole request reaches
			// receivedDataFromClient unchanged, with no handshake.
			assertEquals(request, next());
		}
	}
}
