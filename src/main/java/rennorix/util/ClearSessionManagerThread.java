/*
 * A daemon thread that wakes every 216 seconds and scans the shared session map. It collects the
 * keys of entries whose session is null or invalidated, or holds no user name. It then passes each
 * key to the map's get, which in FixSizeHashMap removes the entry. Being a daemon, it does not
 * keep the JVM running at shutdown.
 */
package rennorix.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import rennorix.client.filter.AuthenFilter;

public class ClearSessionManagerThread extends Thread{
	 private static final int THREAD_WAIT_TIME = 216000;
		
	 public ClearSessionManagerThread() {
	  setDaemon(true);
	 }
	 
	 @SuppressWarnings("static-access")
	public void run() {
	  for (;;) {
	   // wait requires the monitor of this, which the synchronized block provides.
	   synchronized (this) {
	    try {
	     /**线程休息216000毫秒**/
	     this.wait(THREAD_WAIT_TIME);
	     cleanSession();
	    } catch (InterruptedException e) {
	     // An interrupt only prints the trace; that round's cleanup is skipped and the loop goes
	     // on.
	     e.printStackTrace();
	    }
	   }
	  }
	 }

	@SuppressWarnings("unchecked")
	private void cleanSession() {
	 synchronized (AuthenFilter.sessionMap) {
		 Iterator it= AuthenFilter.sessionMap.getMap().entrySet().iterator();
		 // Keys are gathered first, because removing from the map while iterating its entry set
		 // would throw ConcurrentModificationException.
		 List remover = new ArrayList();
		 String key="";
		 while(it.hasNext()){
		  Map.Entry entry = (Map.Entry) it.next();   
	      key =(String)entry.getKey();	
	      HttpSession session =(HttpSession)entry.getValue();
	      String user="";
		  try {
			  user =(String)session.getAttribute(AuthenFilter.CAS_FILTER_USER);
		  } catch (Exception e) {
		  }
	      // When getAttribute throws, as on an invalidated session, user stays an empty string, so
	      // the entry is removed as well.
	      if(session == null || user==null || "".equals(user) || "null".equals(user)) {
	      	remover.add(key);
		  }
		 }

		  //用移去的方式去减少.
		  for(Iterator iter = remover.iterator(); iter.hasNext();) {
		   key = iter.next().toString();
		   AuthenFilter.sessionMap.get(key);
		  }
	 }
	 }
}
