/*
 * Keeps one agent thread per instance that holds a login session to the backend at url +
 * "/servlet" and lets callers run transactions over it. The execute methods check the shared state
 * field: if it is not 1 (ready), they queue an empty request with send and block for up to 30 s
 * while the agent logs in. The agent moves the state from 0 to 2 on login, and the client's
 * POPULATE event runs the subclass populate and sets it to 1. The agent logs out after one idle
 * minute, and a heartbeat thread logs out after three minutes without a heartbeat. Nothing is
 * served until start is called.
 */
package de.mibetix.cal.das;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import net.taldatec.client.HttpObjClient;
import net.taldatec.client.IObjEventListener;
import net.taldatec.client.ObjEvent;
import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.IInputStreamProcessor;
import net.taldatec.transaction.TDownload;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

public abstract class CalDasInstance {
	
	// 
	// --- CrsAgents -------------------------------------------------------------------------
	// 
	private class TransactObject {
		private Transaction transaction;
		/**
		 * The one-element array is both the result holder and the monitor that guards ready.
		 */
		private Object[] aoResult = new Object[1];
		private boolean ready = false;
		
		public Transaction getTransaction() {
			return transaction;
		}
		public void setTransaction(Transaction transaction) {
			this.transaction = transaction;
		}
		
		public void setResult(Object result) {
			synchronized (aoResult) {
				aoResult[0] = result;
				ready = true;
				aoResult.notifyAll();
			}
		}

		public void setReady() {
			synchronized (aoResult) {
				ready = true;
				aoResult.notifyAll();
			}
			
		}

		/**
		 * If ready is already set, this returns at once; otherwise it waits once for at most
		 * timeout ms, so any wakeup ends the wait, and it returns null when only setReady ran or
		 * time ran out.
		 */
		public Object waitForResult(long timeout) throws InterruptedException{
			Object result = null;
			synchronized (aoResult) {
				try {
					if (!ready) {
						aoResult.wait(timeout);
					}
					result = aoResult[0];
				} catch (InterruptedException e) {
					throw e;
				}
			}
 			return result;
		}

	}
	
	
	private class CrsAgent extends Thread implements IObjEventListener {
		
		private final HttpObjClient client = new HttpObjClient();
		/**
		 * 0 means no connection, 1 ready, 2 login in progress; it is volatile because the agent,
		 * heartbeat and event threads write it while callers read it.
		 */
		private volatile int state = 0;
		private boolean stop = false;
		private final Object stopSem = new Object();
		private final Vector<TransactObject> queue = new Vector<TransactObject>(); 
		/**
		 * Time of the last activity; in state 1 the agent logs out once this is more than a minute
		 * old.
		 */
		private final AtomicLong age = new AtomicLong(System.currentTimeMillis());
		/**
		 * Deadline for the next heartbeat; 0 means no deadline is watched.
		 */
		private final AtomicLong hbTimeout = new AtomicLong(0);
		private final HeartbeatThread hbThread = new HeartbeatThread(); 
		
		/**
		 * The heartbeat thread starts as soon as the agent is built, before the agent thread
		 * itself is started.
		 */
		public CrsAgent() {
			hbThread.start();
		}
		
		/**
		 * The agent takes the request off the queue only when its 1000 ms queue wait ends, so the
		 * caller may wait up to about a second before anything happens.
		 */
		public Object send(Transaction req) throws InterruptedException {
			TransactObject to = new TransactObject();
			to.setTransaction(req);
			synchronized (queue) {
				queue.add(to);
			}
			return to.waitForResult(30000);
		}
		
	   /**
 	     * Watches for heartbeat timeouts.
 	     *
 	     */
 	    class HeartbeatThread extends Thread {
 	     	@Override
 	     	public void run() { 	 		    
	 	    	// Example: POPULATE at time t sets the deadline to t+180000; with no heartbeat
	 	    	// since, the first check after that logs out, resets the state and clears the
	 	    	// deadline to 0, so this fires only once.
	 	    	while (!stop) { 	    		
	 	    	    synchronized (stopSem) {
 	    				try {
 	    					stopSem.wait(200);
 	    				} catch (InterruptedException e) {}	    	    	    
 	    			}
	 	    	    if (stop) {
	 	    	    	break;
	 	    	    }
	 	    	    long now = System.currentTimeMillis();
	 	    	    synchronized (hbTimeout) {
 	    				if (hbTimeout.get() != 0 && hbTimeout.get() < now) {
 	    					System.err.println("hbTimeout detected clientNo: " + clientId);
 	    					state = 0;
 	    					if (client != null) {
	    						client.logout(url + "/servlet");
 	    					}
 	 	     	    		crsClientConnectorListener.onCrsClientLogout(clientId);
 	    					hbTimeout.set(0);
 	    				}
	 	    		}
 	    		}
 	     	}
	    }
			  
		
		@Override
		public void run() {
			log("cal-das:" + clientId + " up.");
			
			synchronized (age) {
				age.set(System.currentTimeMillis());
			}
			
			// One minute of idle time before logout, and one minute allowed between login and
			// POPULATE.
			long maxAge = 1000 * 60; // 1 minute
			long maxWaitForCache = 1000 * 60; // 1 minute
			
			long waitForCache = 0;
			
			int maxLoginAttempts = 3;
			int loginAttempts = 0;
			long nextLoginAttempt = 0;

			// A non-null placeholder, so the first pass tries to log in at once without any caller
			// request.
			TransactObject to = new TransactObject();
				
			while (!stop) {
				
				// A new request is fetched only after the previous one is released; each fetched
				// request resets the login counters.
				if (to == null) {						
					synchronized (queue)  {
						if (queue.size() == 0) {
							try {
								queue.wait(1000); // wait for requests 
							} catch (InterruptedException e) {}
						}
						if (queue.size() > 0) {
							to = queue.remove(0);
							nextLoginAttempt = 0;
							loginAttempts = 0;
						}
					}
				}
					
				if (!stop) {
					switch (state) {
					case 0: // no connection to crs
						if (to != null) {
							// After the fourth failure (attempts counted above 3), the waiting
							// caller is released with no result.
							if (loginAttempts > maxLoginAttempts) {
								to.setReady();
								to = null;
								log("cal-das:" + clientId + " ERR: could'nt login, made " + maxLoginAttempts + " attempts");
							}
							// 0 means try now; a failure at time t sets the next try to t+5000.
							if (nextLoginAttempt < System.currentTimeMillis()) {

								try {
									loginAttempts++;
									log("cal-das:" + clientId + " login attempt " + loginAttempts);
									// A successful login only reaches state 2; state 1 comes when
									// the POPULATE event has been handled.
									client.login(this, url + "/servlet", 2, user, password, computer, false, "sched-das","net.mibetix.crs.cache.SchedCrsCacheFilter");
									
									waitForCache = System.currentTimeMillis();
									state = 2;

								} catch (TransactException e) {
									nextLoginAttempt = System.currentTimeMillis() + (1000 * 5);
									e.printStackTrace();
									state = 0;
								}
							}
						}
						break;
					case 1: //connection is up and ready 
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						// In state 1 a queued request is only acknowledged: the caller is released
						// and then runs its transaction on its own thread.
						if (to != null) {	
							try {
								to.getTransaction();
								synchronized (age) {
									age.set(System.currentTimeMillis());
								}
							} finally {
								to.setReady();
								to = null;
							}
						} else {
							// Example: last activity at t means logout once the current time
							// passes t+60000.
							long lastActionWithThreshould = 0;
							synchronized (age) {
								lastActionWithThreshould = age.get() + maxAge;
							}
							if (lastActionWithThreshould < System.currentTimeMillis()) {
								client.logout(url + "/servlet");
								log(clientId + " logout.");
								state = 0;
							}
						}
						break;
					case 2: //login is in progress 
						// If POPULATE has not arrived within 60000 ms of the login start, the
						// caller is released and the state drops to 0.
						if (waitForCache + maxWaitForCache < System.currentTimeMillis()) {
							if (to != null) {
								to.setReady();
								to = null;
							}
							state = 0;
							log("cal-das:" + clientId + " ERR: could not connect in time");
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						break;
					}
				}
			}
			// Reached only after shutdown sets stop.
			if (client != null) {
				client.logout(url + "/servlet");
			}
			log(clientId + " down.");
		}
		
		public void updateAge() {
			synchronized (age) {
				age.set(System.currentTimeMillis());
			}
		}
		
		/**
		 * Logs out only from state 1; in states 0 and 2 nothing changes.
		 */
		public void closeClientConnetion() {
			if (state == 1) {
				client.logout(url + "/servlet");
				log(clientId + " logout.");
				state = 0;
			}
		}
		
		/**
		 * The heartbeat thread is woken at once, but the agent thread sees stop only after its
		 * current queue wait or sleep ends.
		 */
		public void shutdown() {
			stop = true;
			log(clientId + " shutdown.");
			crsClientConnectorListener.onCrsClientLogout(clientId);
			synchronized (stopSem) {
				stopSem.notifyAll();
			}
		}
				
		/**
		 * Waits at most millis ms for the agent thread to end.
		 */
		public void waitForShutdownToComplete(long millis) {
			try {
				super.join(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		public boolean isReady() {
			if (state == 1) {
				return true;
			}
			return false;
		}
		
		
		
		public boolean hasInterestIn(ObjEvent event) {
			return true;
		}

		
		/**
		 * DISCONNECT clears the heartbeat deadline so the heartbeat thread does not log out a
		 * second time. POPULATE sets state 1 only if populate succeeds, but it starts the deadline
		 * either way. HEARTBEAT extends the deadline only while one is set. Exceptions are printed
		 * and not passed on.
		 */
		public void processObjEvent(ObjEvent event) {
			try {
				switch(event.getType()) {
				case ObjEvent.DISCONNECT :
					state = 0; 
					synchronized (hbTimeout) {
						hbTimeout.set(0);
					}
					log(clientId + " DISCONNECT.");
 	     	    	crsClientConnectorListener.onCrsClientLogout(clientId);
					break;
				case ObjEvent.POPULATE :
					try {
						populate(event.getCache());
						state = 1; 
					} catch (TransactException e) {
						e.printStackTrace();
					}
					
					synchronized (hbTimeout) {
					    hbTimeout.set(System.currentTimeMillis() + 180000); // + 3 minutes 
					}	
					break;
				case ObjEvent.MODIFY :
					modify(event.getCache(), event.getTransaction());
					break;
				case ObjEvent.HEARTBEAT:
					synchronized (hbTimeout) {
						if (hbTimeout.get() != 0) {
						    hbTimeout.set(System.currentTimeMillis() + 180000); // + 3 minutes
						}
	 	    		}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * If not ready, send(null) makes the agent log in and blocks for up to 30 s, then the
		 * state is checked again. The transaction runs on the caller's thread, and any failure is
		 * wrapped in an IOException.
		 */
		public Serializable executeAgent(Transaction t) throws IOException {
			
			if (state != 1) { //connection down
				try {
					send(null);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (state != 1) {
					throw new IOException("backend: connection down.");
				}
			}
			try {
				return client.execute(url + "/servlet", t);
			} catch (Exception ex) {
				System.err.println("Failed Transaction:  " + t.getClass().getName());
				throw new IOException(ex);
			}	
		}
		
		
		/**
		 * Same connection check as the synchronous form; the client passes the result to l.
		 */
		public void executeAgent(AsyncTransaction t, IAsyncResultListener l) throws IOException {
			
			if (state != 1) { //connection down
				try {
					send(null);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (state != 1) {
					throw new IOException("backend: connection down.");
				}
			}
			try {
				client.execute(url + "/servlet", t, l);
			} catch (Exception ex) {
				throw new IOException(ex);
			}	
		}

		/**
		 * Same connection check; the downloaded stream goes to p.
		 */
		public void executeDownload(TDownload t, IInputStreamProcessor p) throws IOException {
			   
			if (state != 1) { //connection down
				try {
					send(null);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (state != 1) {
					throw new IOException("backend: connection down.");
				}
			}
			try {
				client.executeDownload(url + "/servlet", t, p);
			} catch (Exception ex) {
				throw new IOException(ex);
			}	
		}
		
		@Override
		public String toString() {
			return "crsAgent(" + clientId + ") " + super.toString();
		}
	}

	
	//
	//--- END CrsAgents -----------------------------------------------------------------------  
	//
	private CrsAgent crsAgent = null;
	private CalDasServlet servlet;
	private String url;
	private String user;
	private String password;
	private String computer;
	private Integer clientId;
	private ICrsClientConnectionListener crsClientConnectorListener;
	
	/**
	 * Builds the agent, which starts its heartbeat thread; the login loop runs only after start().
	 */
	public CalDasInstance(CalDasServlet servlet, String url, String user, String password, String computer, Integer clientId, ICrsClientConnectionListener crsClientConnectorListener) {
		setServlet(servlet);
		this.url = url;
		this.user = user;
		this.password = password;
		this.computer = computer;
		this.clientId = clientId;
		this.crsClientConnectorListener = crsClientConnectorListener;
		
		this.crsAgent = new CrsAgent();
		
	}
	
	public void closeCrsClient() {
		crsAgent.closeClientConnetion();
	}
	
	public void updateAgentsAge() {
		crsAgent.updateAge();
	}
		
	public Serializable executeAgent(Transaction t) throws IOException {
		return crsAgent.executeAgent(t);
	}
	
	public void executeAgent(AsyncTransaction t, IAsyncResultListener l) throws IOException {
		crsAgent.executeAgent(t,l);
	}

	public void executeDownload(TDownload t, IInputStreamProcessor p) throws IOException {
		crsAgent.executeDownload(t,p);
	}

	
	/**
	 * Runs on the client's event thread when a login delivers its cache; throwing keeps the state
	 * from reaching 1.
	 */
	public abstract void populate(Cache cache) throws TransactException ;
	/**
	 * Called for each MODIFY event with the event's cache and transaction.
	 */
	public abstract void modify(Cache cache, Transaction transaction);

	
	public boolean isReady() {
		return crsAgent.isReady();
	}

	public void start() {
		crsAgent.start();	
	}

	public void shutdown() {
		crsAgent.shutdown();
	}
	
	public void waitForShutdownToComplete(long millis) {
		crsAgent.waitForShutdownToComplete(millis);
	}
	
	/**
	 * SimpleDateFormat is not thread-safe, so formatting is synchronized on it.
	 */
	private SimpleDateFormat sdfLog = new SimpleDateFormat("HH:mm:ss.SSS");
	public void log(String t) {
		synchronized (sdfLog) {
			System.err.println(sdfLog.format(new Date()) + " " + t);
		}
	}
		
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public String processWsRequest(String sub, String message) {
		return null;
	}

	public CalDasServlet getServlet() {
		return servlet;
	}

	public void setServlet(CalDasServlet servlet) {
		this.servlet = servlet;
	}
	
	protected Integer getClientNo() throws IOException {
		return clientId;
	}
	
	/**
	 * If getClientNo throws, the message is dropped without notice.
	 */
	protected void broadcast(String message) {
		try {
			broadcast(getClientNo(), message);
		} catch (IOException e) {
		}
	}
	
	public void broadcast(Integer clientNo, String message) {
		servlet.broadcast(clientNo, message);
	}
}
