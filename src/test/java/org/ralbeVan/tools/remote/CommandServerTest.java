package org.ralbeVan.tools.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CommandServer を loopback で起動し、SSL で stubs/worker.sh のコマンドを実行する
 */
public class CommandServerTest {

	private static ServerSocket server;
	private static Thread serverThread;

	/** Starts the server on loopback; the client trusts it as RemoteGui does. */
	@BeforeClass
	public static void startServer() throws IOException {
		System.setProperty("javax.net.ssl.trustStore","./clientTrust");
		server = CommandServer.createServerSocket(InetAddress.getLoopbackAddress());
		serverThread = new Thread() {
			public void run() {
				CommandServer.serve(server);
			}
		};
		serverThread.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
		serverThread.join(10000);
	}

	/** Sends one command line and reads the reply until the server closes. */
	private static List send(String command) throws IOException {
		List reply = new ArrayList();
		try (Socket socket = SSLSocketFactory.getDefault().createSocket("localhost", server.getLocalPort())) {
			socket.setSoTimeout(20000);
			new PrintWriter(socket.getOutputStream(), true).println(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;)
				reply.add(line);
		}
		return reply;
	}

	/** start answers at its marker while the worker it left keeps the output open; shutdown stops it. */
	@Test
	public void startReturnsAtTheMarkerAndShutdownStopsTheWorker() throws Exception {
		List reply = send("start");
		assertEquals(RemoteConstant.SIGNAL_END[0], reply.get(reply.size() - 1));
		String pid = new String(Files.readAllBytes(Paths.get("stubs/worker.pid"))).trim();
		assertTrue(new File("/proc/" + pid).exists());

		reply = send("shutdown");
		assertTrue(reply.contains("worker stopped : pid " + pid));
		assertEquals(RemoteConstant.SIGNAL_END[1], reply.get(reply.size() - 1));
	}

	/** check goes through WorkerStatus: one line per rank, the first of its jobid. */
	@Test
	public void checkAnswersOneLinePerRank() throws Exception {
		Path status = Paths.get("stubs/worker.status");
		byte[] kept = Files.exists(status) ? Files.readAllBytes(status) : new byte[0];
		try {
			Files.write(status, ("1,hostA,2026/12/17 10:00:00\n1,hostA,2026/12/17 10:05:00\n"
							   + "1,hostB,2026/12/17 10:00:00\n0,hostC,2026/12/17 10:00:00\n").getBytes());
			List reply = send("check");
			Collections.sort(reply);
			assertEquals(Arrays.asList("0,hostC,2026/12/17 10:00:00", "1,hostA,2026/12/17 10:00:00",
									   "1,hostB,2026/12/17 10:00:00"), reply);
		} finally {
			Files.write(status, kept);
		}
	}

	/** A name with no command and a connection that fails the handshake leave the server serving. */
	@Test
	public void unknownNameAndBrokenConnectionKeepTheServerServing() throws Exception {
		assertEquals(Arrays.asList("command is not configured : hello"), send("hello"));
		try (Socket plain = new Socket("localhost", server.getLocalPort())) {
			plain.getOutputStream().write("check\n".getBytes());
			plain.setSoTimeout(20000);
			plain.getInputStream().read();
		}
		assertEquals(Arrays.asList("command is not configured : hello"), send("hello"));
	}
}
