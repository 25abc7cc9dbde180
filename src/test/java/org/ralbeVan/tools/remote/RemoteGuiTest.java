package org.ralbeVan.tools.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RemoteGui を main から開き、ボタンを押して結果をテキストエリアから読む（ディスプレイが必要）
 */
public class RemoteGuiTest {

	@BeforeClass
	public static void startServer() throws Exception {
		CommandServerTest.startServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		CommandServerTest.stopServer();
	}

	/** Opens the window through main, as a user starts it. */
	private static RemoteGui open() {
		RemoteGui.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		return (RemoteGui)frames[frames.length - 1];
	}

	private static Object field(RemoteGui gui, String name) throws Exception {
		Field f = RemoteGui.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(gui);
	}

	/** Selects a radio button, presses execute and waits for the run's "process end" line. */
	private static String execute(RemoteGui gui, String radio, int run) throws Exception {
		((AbstractButton)field(gui, radio)).doClick();
		((AbstractButton)field(gui, "_btnExec")).doClick();
		JTextArea area = (JTextArea)field(gui, "_txtArea");
		for (int i = 0; i < 300 && count(area.getText(), "process end") < run; i++)
			Thread.sleep(100);
		String[] runs = area.getText().split("process end");
		assertEquals(run + 1, runs.length);
		return runs[run - 1];
	}

	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	/** start reaches both workers; reboot shuts both down, then starts both. */
	@Test
	public void startThenRebootReachBothWorkers() throws Exception {
		RemoteGui gui = open();
		try {
			String start = execute(gui, "_rbStart", 1);
			assertTrue(start.startsWith("< sequence : start >"));
			assertEquals(2, count(start, RemoteConstant.SIGNAL_END[0]));

			String reboot = execute(gui, "_rbReboot", 2);
			int shutdownAt = reboot.indexOf("< sequence : shutdown >");
			int startAt = reboot.indexOf("< sequence : start >");
			assertTrue(0 <= shutdownAt && shutdownAt < startAt);
			assertEquals(2, count(reboot.substring(shutdownAt, startAt), RemoteConstant.SIGNAL_END[1]));
			assertEquals(2, count(reboot.substring(startAt), RemoteConstant.SIGNAL_END[0]));
		} finally {
			execute(gui, "_rbShutdown", 3);
			gui.dispose();
		}
	}

	/** exit, preselected, ends the program: run in its own JVM by main below. */
	@Test
	public void exitEndsTheProgram() throws Exception {
		Process program = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
											 RemoteGuiTest.class.getName()).inheritIO().start();
		assertTrue(program.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, program.exitValue());
	}

	/** Opens RemoteGui and presses execute with exit selected. */
	public static void main(String[] args) throws Exception {
		((AbstractButton)field(open(), "_btnExec")).doClick();
		Thread.sleep(30000);
		System.exit(1);
	}
}
