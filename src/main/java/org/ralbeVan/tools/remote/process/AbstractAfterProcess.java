/*
 * Base for handlers that receive process output one line at a time through isEnd, then finish with
 * end, writing to out_.
 */
package org.ralbeVan.tools.remote.process;

import java.io.PrintWriter;

public abstract class AbstractAfterProcess {

  protected PrintWriter out_ = null;

  protected AbstractAfterProcess() {
  }

  public AbstractAfterProcess(PrintWriter out) {
    setWriter(out);
  }

  public void setWriter(PrintWriter out) {
    out_ = out;
  }

  public abstract boolean isEnd(String stdOut);

  public abstract void end();
}
