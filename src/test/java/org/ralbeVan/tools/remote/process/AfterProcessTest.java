package org.ralbeVan.tools.remote.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * DefaultAfterProcess と WorkerStatus の出力行の扱いを確認する
 */
public class AfterProcessTest {

	private StringWriter buf = new StringWriter();
	private PrintWriter out = new PrintWriter(buf, true);

	/** Every line is echoed, and a marker anywhere in a line ends the stream. */
	@Test
	public void defaultAfterProcessEndsAtAMarkerInsideALine() {
		DefaultAfterProcess after = new DefaultAfterProcess();
		after.setWriter(out);
		assertFalse(after.isEnd("worker started : pid 1"));
		assertTrue(after.isEnd("[info] worker shutdown complete (0 sec)"));
		assertEquals("worker started : pid 1" + System.lineSeparator()
				   + "[info] worker shutdown complete (0 sec)" + System.lineSeparator(), buf.toString());
	}

	/** A rank keeps its first line, another jobid drops it, and only end() writes. */
	@Test
	public void workerStatusDropsARankOnAnotherJobid() {
		WorkerStatus after = new WorkerStatus();
		after.setWriter(out);
		assertFalse(after.isEnd("1,hostA,2026/12/17 10:00:00"));
		assertFalse(after.isEnd("1,hostA,2026/12/17 10:05:00"));
		assertFalse(after.isEnd("1,hostB,2026/12/17 10:00:00"));
		assertFalse(after.isEnd("0,hostB,2026/12/17 10:05:00"));
		assertFalse(after.isEnd(""));
		assertEquals("", buf.toString());
		after.end();
		assertEquals("1,hostA,2026/12/17 10:00:00" + System.lineSeparator(), buf.toString());
	}
}
