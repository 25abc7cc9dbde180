package org.ralbeVan.tools.remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

import org.apache.log4j.Logger;
import org.ralbeVan.tools.remote.process.AbstractAfterProcess;
import org.ralbeVan.tools.remote.process.DefaultAfterProcess;
import org.ralbeVan.tools.remote.process.WorkerStatus;

/**
 * ralbeVan のワーカー側コマンドサーバ<br />
 * RemoteGui から SSL で受けたコマンド名に対応する OS コマンド（remote.properties の command.名前）を実行し、
 * その出力を返す
 */
public class CommandServer {

	private final static Logger log = Logger.getLogger(CommandServer.class);

	/** Structuring method of a CommandServer */
	private CommandServer() {
		//operation is not necessary.
	}

	/** Launch method of a CommandServer */
	public static void main(String[] args) throws IOException {
		log.info("*** CommandServer Application START ***");
		serve(createServerSocket(null));
	}

	/**
	 * SSL サーバソケットを作成する
	 * @param bindAddr 待ち受けるアドレス（null の場合は全アドレス）
	 * @return ServerSocket（socket.port で待ち受ける）
	 */
	static ServerSocket createServerSocket(InetAddress bindAddr) throws IOException {
		// KeyStore指定
		System.setProperty("javax.net.ssl.keyStore","./serverKey");
		System.setProperty("javax.net.ssl.keyStorePassword",
							PropertyManager.getInstance().getProperty("keystore.password"));
		int portNo = Integer.parseInt(PropertyManager.getInstance().getProperty("socket.port"));
		return SSLServerSocketFactory.getDefault().createServerSocket(portNo, 50, bindAddr);
	}

	/**
	 * 接続を一つずつ処理する（ソケットが閉じられるまで）
	 * @param server サーバソケット
	 */
	static void serve(ServerSocket server) {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				execute(socket);
			} catch (Exception e) {
				log.error("Failed in the command processing.", e);
			}
		}
	}

	/**
	 * 受けたコマンド名の OS コマンドを実行し、出力行を AfterProcess 経由で返す
	 * @param socket クライアントとの接続
	 */
	private static void execute(Socket socket) throws IOException {
		BufferedReader sReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter sWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
		String name = sReader.readLine();
		log.info("receive : " + name);
		String command = PropertyManager.getInstance().getProperty("command." + name);
		if (command == null) {
			sWriter.println("command is not configured : " + name);
			return;
		}
		AbstractAfterProcess after = "check".equals(name) ? new WorkerStatus() : new DefaultAfterProcess();
		after.setWriter(sWriter);
		Process process = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
		// The output is closed at the end signal even while a child of the command holds it open.
		try (BufferedReader pReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			for (String line; (line = pReader.readLine()) != null;) {
				if (after.isEnd(line))
					break;
			}
		}
		after.end();
	}
}
