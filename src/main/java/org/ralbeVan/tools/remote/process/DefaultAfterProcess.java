/*
 * Echoes each output line to the log and the writer, and reports the end once a line contains any
 * end signal.
 */
package org.ralbeVan.tools.remote.process;

import org.ralbeVan.tools.remote.CommandServerUtil;
import org.ralbeVan.tools.remote.RemoteConstant;

public class DefaultAfterProcess extends AbstractAfterProcess {
  public boolean isEnd(String stdOut) {
    CommandServerUtil.printLog(stdOut);
    // out_ must be set before the first call, or this throws NullPointerException.
    out_.println(stdOut);
    if (isEndSignal(stdOut)) {
      return true;
    }
    return false;
  }

  private boolean isEndSignal(String stdOut) {
    for (int i = 0; i < RemoteConstant.SIGNAL_END.length; i++) {
      if (stdOut.indexOf(RemoteConstant.SIGNAL_END[i]) != -1) {
        return true;
      }
    }
    return false;

  }

  public void end() {

  }

}
