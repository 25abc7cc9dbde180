/*
 * Keeps one stored line per rank from comma-separated lines of job id then rank; end prints every
 * stored line.
 */
package org.ralbeVan.tools.remote.process;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.ralbeVan.tools.remote.CommandServerUtil;

public class WorkerStatus extends AbstractAfterProcess {
  /**
   * Maps the rank token to the whole line stored for it.
   */
  private HashMap log = new HashMap();

  public boolean isEnd(String stdOut) {
    if (stdOut.length()==0) {
      return false;
    }
    StringTokenizer st=new StringTokenizer(stdOut,",");
    String jobid=st.nextToken();
    String rank=st.nextToken();
    // A new job id for a known rank drops the entry without storing this line, so the next line
    // for that rank is stored; e.g. "a,1", "b,1", "c,1" leave "c,1".
    if (log.containsKey(rank)) {
      StringTokenizer str=new StringTokenizer(log.get(rank).toString(),",");
      String lastjobid=str.nextToken();
      if (!lastjobid.equals(jobid)) {
        log.remove(rank);
      }
    }
    else {
      log.put(rank,stdOut);
    }
    // Never reports an end.
    return false;
  }

  public void end() {
    Iterator it=log.keySet().iterator();
    while(it.hasNext()) {
      String key=it.next().toString();
      String value=log.get(key).toString();
      CommandServerUtil.printLog(value);
      out_.println(value);
    }
  }

}
