/*
 * A Swing frame that sends a chosen remote-control command to worker hosts over SSL sockets and
 * shows their replies in a text area. Pressing execute starts a RemoteProcess thread, which
 * disables the controls, maps the selected radio button through doProcess and the execute
 * overloads into per-host commands, then re-enables the controls and prints the elapsed time. Host
 * addresses come from ParseNodeXML and the port from the "socket.port" property. The check path
 * collects status lines from every host, sorts them with SortStatus, splits them by their leading
 * flag character and reports the workers still running. All output goes both to log4j and to the
 * shared text area.
 */
package org.ralbeVan.tools.remote;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * ralbeVan のリモート管理ツール Swing 版
 */
public class RemoteGui extends JFrame implements ActionListener {

	private final static Logger log = Logger.getLogger(RemoteGui.class);
	/**
	 * Output area of 32 rows by 68 columns; every message from the worker thread is appended here.
	 */
	private JTextArea _txtArea = new JTextArea(null, 32, 68);
	private JButton _btnExec = new JButton("execute");
	private JRadioButton _rbStart = new JRadioButton("start");
	private JRadioButton _rbShutdown = new JRadioButton("shutdown");
	private JRadioButton _rbReboot = new JRadioButton("reboot");
	private JRadioButton _rbUpdate = new JRadioButton("update");
	private JRadioButton _rbAll = new JRadioButton("all");
	private JRadioButton _rbCheck = new JRadioButton("check");
	/**
	 * Exit starts selected, so an execute press with no other choice ends the application.
	 */
	private JRadioButton _rbExit = new JRadioButton("exit",true);

	/** Launch method of a RemoteGui */
	public static void main(String[] args) {
		log.info("*** RemoteClient Application START ***");
		new RemoteGui();
	}

	/** Structuring method of a RemoteGui */
	private RemoteGui() {
		this.initialize();
		this.setVisible(true);
	}

	/** A method which carries out initial setting of GUI */
	private void initialize() {
		Container contents = this.getContentPane();
		contents.setLayout(new FlowLayout());
		// Being the default button lets Enter in the frame trigger execute.
		this.getRootPane().setDefaultButton(_btnExec);
		this.setTitle("ralbeVan Remote Control");
		this.setSize(800,600);
		this.setResizable(false);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// ラジオボタンのグループ登録
		ButtonGroup btnGroup = new ButtonGroup();
		btnGroup.add(_rbStart);
		btnGroup.add(_rbShutdown);
		btnGroup.add(_rbReboot);
		btnGroup.add(_rbExit);

		// アップデートラジオボタン、オールラジオボタンは、使用できないようにする
		_rbUpdate.setEnabled(false);
		_rbAll.setEnabled(false);

		// チェックラジオボタンも使用できないようにする
		_rbCheck.setEnabled(false);

		// ボタンとラジオボタン追加
		contents.add(_btnExec);
		// Empty AWT panels sit between the execute button and the radio buttons in the flow
		// layout; changing the count shifts where the radio buttons wrap.
		for ( int i = 0 ; i < 28 ; i++ ) {
			contents.add(new Panel());
		}
		contents.add(_rbStart);
		contents.add(_rbShutdown);
		contents.add(_rbReboot);
		contents.add(_rbExit);

		// 出力用テキストエリア
		contents.add(_txtArea);
		_txtArea.setLineWrap(true);
		Font txtAreaFont = new Font("SansSerif", Font.PLAIN, 12);
		_txtArea.setFont(txtAreaFont);

		_btnExec.addActionListener(this);

		// Passing _txtArea to the scroll pane reparents it into the viewport, because a Swing
		// component has a single parent, so the area is shown inside this scroll pane.
		contents.add(new JScrollPane(_txtArea,
						  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

		// If the Windows look and feel cannot be loaded, the failure is only logged and the
		// default look and feel stays in effect.
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
			log.info("It failed in the acquisition of the Windows theme.");
		}
	}

	/** Inspection method of the behavior of the button which carried out push */

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Each press starts a new thread; the controls are disabled while it runs, which keeps a
		// second press from starting while the first is still working.
		if(ae.getSource().equals(_btnExec))
			new RemoteProcess();
	}

	/**
	 * <p>リモート制御に関する処理用スレッドクラス</p>
	 */
	class RemoteProcess extends Thread {

		/** Structuring method of a RemoteProcess */
		public RemoteProcess() {
			// The thread starts itself on construction, so creating a RemoteProcess is all
			// actionPerformed needs to do.
			this.start();
		}

		/** Execution method of the thread */
		public void run() {
			// Only one of start, shutdown, reboot and exit can be selected in their group, and the
			// other three options stay disabled, so in practice one branch below runs. The elapsed
			// time uses integer division, e.g. 2500 ms prints as 2 sec.
			long startTime = System.currentTimeMillis();
			this.setEnableComponent(false);
			if (_rbStart.isSelected()) {
				this.doProcess("start");
			}
			if (_rbShutdown.isSelected()) {
				this.doProcess("shutdown");
			}
			if (_rbReboot.isSelected()) {
				this.doProcess("reboot");
			}
			if (_rbUpdate.isSelected()) {
				this.doProcess("update");
			}
			if (_rbAll.isSelected()) {
				this.doProcess("all");
			}
			if (_rbCheck.isSelected()) {
				this.doProcess("check");
			}
			if (_rbExit.isSelected()) {
				this.doExit();
			}
			this.setEnableComponent(true);
			this.printInfo("process end , elapsed : " + ((System.currentTimeMillis() - startTime)/ 1000) + " sec");
			this.println("");
		}

		/**
		 * メソッド処理の進捗制御（コンポーネントの使用可否）
		 * @param enable true の場合は使用可 , false の場合は使用不可
		 */
		private void setEnableComponent(boolean enable) {
			// The selected option is skipped, so it stays enabled and visible as the current
			// choice while the others grey out.
			if (!_rbStart.isSelected())
				_rbStart.setEnabled(enable);
			if (!_rbShutdown.isSelected())
				_rbShutdown.setEnabled(enable);
			if (!_rbReboot.isSelected())
				_rbReboot.setEnabled(enable);
			if (!_rbUpdate.isSelected())
				_rbUpdate.setEnabled(enable);
			if (!_rbAll.isSelected())
				_rbAll.setEnabled(enable);
			if (!_rbCheck.isSelected())
				_rbCheck.setEnabled(enable);
			if (!_rbExit.isSelected())
				_rbExit.setEnabled(enable);
			_btnExec.setEnabled(enable);
		}

		/**
		 * 処理振り分けメソッド
		 * @param processName 処理名
		 */
		private void doProcess (String processName) {
			// Start, update and check pass straight through; shutdown, reboot and all expand into
			// ordered steps. For example, "all" becomes execute("shutdown"), execute("update"),
			// execute("start"), and "reboot" becomes shutdown then start.
			if (!(processName.equals("shutdown") || processName.equals("reboot") || processName.equals("all")))
			// start,update
				this.execute(processName);
			else {
				// 1.shutdown
				this.execute("shutdown");
				if (processName.equals("all")) {
					// 2.update
					this.execute("update");
				}
				if ((processName.equals("reboot") || processName.equals("all"))) {
					// 3.start
					this.execute("start");
				}
			}
		}

		/**
		 * 処理を振り分ける際にワーカーが存在するかとユーザに問う <br />
		 * <ul>
		 *  <li>OK     → ワーカー停止処理に進む</li>
		 *  <li>CANCEL → ワーカー停止処理を中止する</li>
		 * </ul>
		 * @return int 押下されたボタン
		 */
		private int confirmStopWorker(List confList) {
			// Each entry is printed without its first two characters, which hold the status flag
			// and separator. The returned index is 0 for OK, 1 for CANCEL, or
			// JOptionPane.CLOSED_OPTION if the dialog is closed.
			printWarn("* WARING * The following worker has the possibility under operation.");
			for (int i = 0,size = confList.size() ;i < size; i++)
				printWarn(confList.get(i).toString().substring(2));
			printWarn("Total : " + confList.size());
			return JOptionPane.showOptionDialog ( null,
											"Running processes exist."
										  + getLineSeparator()
										  + "Terminate the processes and continue to stop service ?",
											"* WARNING *",
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.WARNING_MESSAGE,
											null,
											new Object[] { "OK", "CANCEL" },
											"CANCEL");

		}
   		/**
		 * 各ワーカーからステータスファイルを取得する
		 * @param url （ワーカーへのアクセス先）
		 * @return ret （取得状況）
		 */
		private List getStatus(String url) {
	        // Every line read from the URL is collected. On any failure the error is printed and
	        // the lines read so far are returned, possibly an empty list.
	        BufferedReader statusReader = null;
	        List ret = new ArrayList();
	        try {
				statusReader = new BufferedReader(new InputStreamReader(
										 new URL(url).openStream()));
	            String line;
	            while ((line = statusReader.readLine()) != null)
	                ret.add(line);
	        } catch (MalformedURLException mue) {
				println("MalformedURL",mue);
	        } catch (ConnectException ce) {
				// Messages name the host by the text after the last '.' of the URL, e.g. "a.b.c"
				// gives "c".
				println("Can not get status of "
					+ url.substring(url.lastIndexOf(".") + 1), ce);
	        } catch (FileNotFoundException fe) {
				println("Status file of "
					+ url.substring(url.lastIndexOf(".") + 1)
					+ " is not found", fe);
	        } catch (IOException ie) {
				println("I/O Stream error"
					+ " ( " + url.substring(url.lastIndexOf(".") + 1) + " )", ie);
	        } finally {
	            try {
	                if (statusReader != null) {
	                    statusReader.close();
	                }
	            } catch (Exception e) {
	                this.println("Failed in liberating resource.", e);
	            }
	        }
	        return ret;
		}

		/**
		 * 各ワーカーのステータスファイルの整合性を確認する
		 * @return ret （ステータスファイル照合結果）
		 */
		private List checkStatusFile() {
	        // For each configured address a "check" command is sent and its reply lines are
	        // captured rather than printed.
	        List tmpList = new ArrayList();
			List tmpURL = ParseNodeXML.getAddress();
			List tmpStatus = new ArrayList();
			// ステータス取得
			for (int i = 0 ; i < tmpURL.size() ; i++) {
				// The buffer is cleared for each host so that earlier hosts' lines are not added
				// to tmpList twice.
				tmpStatus.clear();
				this.execute("check"
							,tmpURL.get(i).toString()
							,tmpStatus);
				tmpList.addAll(tmpStatus);
			}
			// ソートして振り分け
	        tmpList = new ArrayList(SortStatus.sort(tmpList));
			// After sorting by the number built from the digits after each line's last comma, a
			// line starting with '0' counts as standby and one starting with '1' as a worker.
			// Empty lines and any other flag are dropped.
			List workerIPs = new ArrayList();
			List standByInfo = new ArrayList();
			for (int i = 0,size = tmpList.size();i < size ; i++) {
				String tmpStr = (String)tmpList.get(i);
				if (tmpStr.length() > 0) {
					if (tmpStr.charAt(0) == '0')
						standByInfo.add(tmpStr);
					else if (tmpStr.charAt(0) == '1')
						workerIPs.add(tmpStr);
				}
			}
			return this.judgeWorker(workerIPs,standByInfo);
		}

		/**
		 * ステータス情報データを元にRUNNING中の稼働ワーカーを特定する
		 * @return List (RUNNING中の稼働ワーカーリスト)
		 */
		private List judgeWorker(List workerList,List standByList) {
			// Returns null, which showWorker treats as "print nothing more", when the counts are
			// inconsistent or a line cannot be parsed.
			if (!isNormality(workerList.size(),standByList.size()))
               return null;
			List ret = new ArrayList();
			List temStand = new ArrayList();
			List temWorker = new ArrayList();
			try {
				for (int i = 0,size = workerList.size(); i < size ; i++) {
					// The key is the text between index 2 and the last comma, e.g. "1,w1,123"
					// gives "w1". A line such as "1,x" has its last comma at index 1, so substring
					// throws and the catch below reports the file as abnormal.
					String tem = workerList.get(i).toString();
					temWorker.add(tem.substring(2
												,tem.lastIndexOf(",")));
				}
				for (int i = 0,size = standByList.size(); i < size ; i++) {
					String tem = standByList.get(i).toString();
					temStand.add(tem.substring(2
											  ,tem.lastIndexOf(",")));
				}
			} catch (StringIndexOutOfBoundsException se) {
				this.printError("Abnormality is found in the status file. ");
				this.println("Please confirm it by the check processing.");
				this.println("And, please edit the corresponding section if necessary in the editor.");
				return null;
			}
			// RUNNINGで稼動中のノードのみにする
			for (int i = 0, size =temWorker.size() ; i < size ; i++) {
				// temWorker is built in the same order as workerList, so index i selects the
				// original line of any worker whose key has no standby counterpart.
				if (temStand.indexOf(temWorker.get(i)) == -1) {
					ret.add(workerList.get(i));
				}
			}
			return ret;
		}

		/**
		 * 各ワーカーのステータスファイルの整合性を確認する <br />
		 * ・待機中ワーカーが稼動中ワーカーよりも数が上回っている場合は不整合と判断
		 * @param workerSize Running状態のワーカー数
		 * @param standBySize StandBy状態のアップデート用ワーカー数
		 */
		private boolean isNormality(int workerSize,int standBySize) {
			// For example, 3 standby lines against 2 worker lines fails the check; equal counts
			// pass.
			if (standBySize > workerSize) {
				printError("There is no correspondence of worker while standing by while operating with worker.");
				this.println("Please confirm it by the check processing.");
				this.println("And, please edit the corresponding section if necessary in the editor.");
				return false;
			}
			return true;
		}


		/**
		 * テキストエリアのキャレットを常に位置に合わせる
		 */
		private void setTxtAreaPosition() {
			// Moving the caret to the document end keeps the scroll pane showing the newest
			// output.
			_txtArea.setCaretPosition(_txtArea.getDocument().getLength());
		}

		/**
		 * OSごとの改行文字を取得する
		 * @return line.separator（OSごとの改行文字を取得）
		 */
		private String getLineSeparator() {
		    return System.getProperty("line.separator");
		}

		/**
		 * テキストエリア（情報メッセージ）
		 * @param msg 表示する文字列
		 */
		private void printInfo(String msg) {
			log.info(msg);
			this.println(msg);
		}

		/**
		 * テキストエリア（警告メッセージ）
		 * @param msg 表示する文字列
		 */
		private void printWarn(String msg) {
			log.warn(msg);
			this.println(msg);
		}

		/**
		 * テキストエリア（エラーメッセージ）
		 * @param msg 表示する文字列
		 */
		private void printError(String msg) {
			log.error(msg);
			this.println("* ERROR * " + msg);
		}

		/**
		 * テキストエリア
		 * @param str 表示する文字列
		 */
		private void println(String str) {
			// Output always ends with "\n" regardless of the platform separator.
			_txtArea.append(str + "\n");
			this.setTxtAreaPosition();
		}

		/**
		 * <p>テキストエリア（エラーメッセージ）<br />
		 *    例外クラスを引数に持つ場合
		 * </p>
		 * @param str 表示する文字列
		 * @param excep 例外クラス
		 */
		private void println(String str, Exception excep) {
			// The text area shows only the message with an ERROR prefix, while the log receives
			// the full exception.
			this.println("* ERROR * " + str);
			log.error(str, excep);
		}

		/**
		 * Log出力（リモートコントロール処理名）
		 * @param str 表示する文字列
		 */
		private void printSequenceLog(String str) {
			this.printInfo("< sequence : " + str + " >");
		}

		/**
		 * 各処理パターンメソッドの実行
		 * @param processType 実行種類
		 */
		private void execute(String processType) {
			// Both lists are copied fresh from ParseNodeXML on each call. With no worker addresses
			// an error is printed and nothing is sent.
			List slaveList = new ArrayList(ParseNodeXML.getAddress());
			List compilerList = new ArrayList(ParseNodeXML.getCompiler());
			if (slaveList.size() == 0) {
				this.printError("worker was not able to acquire it.");
				this.printError("please confirm your remoteNode.xml.");
				return;
			}
			// シャットダウン
			if (processType.equals("shutdown")
			|| (processType.equals("reboot") || processType.equals("all"))) {
				this.execute("shutdown",slaveList);
			}
			// アップデート
			if ((processType.equals("update") || processType.equals("all"))) {
				// Without compiler hosts the update step is skipped, but deploy to the workers
				// still runs.
				if (compilerList.size() != 0) {
					this.execute("update",compilerList);
				}
				this.execute("deploy",slaveList);
			}
			// スタート
			if (processType.equals("start") || processType.equals("reboot") || processType.equals("all")) {
				this.execute("start",slaveList);
			}
			// ステータス確認
			if (processType.equals("check")) {
				// Check prints its sequence header here, because checkStatusFile sends per address
				// without going through the list overload that logs it.
				this.printSequenceLog("check");
				this.showWorker(this.checkStatusFile());
			}
		}

		/**
		 * RUNNING中の稼働ワーカーを表示
		 */
		private void showWorker(List workerList) {
			// ステータスファイルに不整合がある場合は表示しない
			if (workerList == null)
				return;
            // Each running worker line is printed without its first two characters.
            int workerSize = workerList.size();
			if (workerSize == 0) {
				this.printInfo("There is no worker who is operating. ");
			} else {
				// インスタンスを起動しているワーカーが稼動していると判断する
				this.printInfo("The following worker has the possibility under operation.");
				for (int i = 0 ; i < workerSize; i++)
					this.printInfo(((String)workerList.get(i)).substring(2));
				this.printInfo("Total : " + workerSize);
			}
		}

		/**
		 * リモートコントロール
		 * @param str：実行するリモートコントロールの種類
		 * @param adrList：実行するアドレスのListオブジェクト
		 */
		private void execute(String str, List adrList) {
			// ログ出力
			this.printSequenceLog(str);
			// 総当たりで実行
			for (int i = 0, size = adrList.size(); i < size; i++)
				this.execute(str, adrList.get(i).toString());
		}

		/**
		 * リモートコントロール
		 * @param str：実行するリモートコントロールの種類
		 * @param adr：実行するアドレス
		 */
		private void execute(String str, String adr) {
			// A null list makes the three-argument overload print every response instead of
			// collecting it.
			this.execute(str, adr, null);
		}

		/**
		 * リモートコントロール
		 * @param str：実行するリモートコントロールの種類
		 * @param adr：実行するアドレス
		 * @param recList：応答を受け取るList（null の場合はテキストエリアに表示）
		 */
		private void execute(String str, String adr, List recList) {
			// Each call opens its own connection for a single command, so a failing host only
			// produces a message and the loops over the remaining hosts continue.
			SSLSocket socket = null;
			PrintWriter cWriter = null;
			BufferedReader cReader = null;
			try {
				// TrustStore指定
				System.setProperty("javax.net.ssl.trustStore","./clientTrust");
				// The port is read and parsed on every call; a missing or non-numeric value ends
				// up in the generic Exception handler below.
				int portNo = Integer.parseInt(PropertyManager.getInstance().getProperty("socket.port"));
				SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
				// A plain socket connects first and is then layered with TLS; autoClose set to
				// true makes closing the SSL socket also close the underlying one.
				socket = (SSLSocket)factory.createSocket(new Socket(adr,portNo),adr,portNo,true);
				cWriter = new PrintWriter(socket.getOutputStream(), true);
				cReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				// The command goes out as one line, with auto-flush on, and replies are read until
				// the server closes its side.
				cWriter.println(str);
				for (String response; ((response = cReader.readLine()) != null);) {
					if (recList != null)
						recList.add(response);
					else
						this.printInfo(response);
				}

			} catch (UnknownHostException ue) {
				// UnknownHostException and ConnectException are subclasses of IOException, so they
				// must be caught before it to get their specific messages.
				this.println("Unknown Host " + "( " + adr + " )", ue);
			} catch (ConnectException ce) {
				this.println("Connection refused " + "( " + adr + " )", ce);
			} catch (IOException ie) {
				this.println("I/O Stream error " + "( " + adr + " )", ie);
			} catch (Exception e) {
				this.println("Exception occured " + "( " + adr + " )", e);
			} finally {
				try {
					// Each resource is closed only if it was created; an exception while closing
					// is reported without affecting the caller.
					if (cWriter != null)
						cWriter.close();
					if (cReader != null)
						cReader.close();
					if (socket != null)
						socket.close();
				} catch (Exception e) {
					this.println("Failed in liberating the resource.", e);
				}
			}
		}

		/**
		 * EXIT処理<br>
		 * →アプリケーションを終了する
		 */
		private void doExit () {
			log.info("*** RemoteClient Application EXIT ***");
			// System.exit ends the JVM at once, so the re-enabling and elapsed-time lines in run
			// are not reached for the exit choice.
			System.exit(0);
		}
	}
}
