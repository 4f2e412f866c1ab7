/*
 * Runs one calendar instance per client number and serves them over a WebSocket endpoint at /ws.
 * At init the servlet asks a remote service (property snsUrl) for a list of client numbers, then
 * for each number or range asks for each instance's URL, fills the static calDasInstances map and
 * starts every instance. updateClientNoList later adds and shuts down instances to match a fresh
 * list. WebSocket connections go through WsDirectory: a connection waits until its first message
 * logs in with a JWT and a client number, the next message sets a subscription, and later messages
 * starting with "%" go to that client's instance. A WatchDog thread touches the instances of
 * clients with open sessions every 10 seconds, and the ACL checks decide which client and saloon
 * numbers a JWT may use.
 */
package de.mibetix.cal.das;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.websocket.CloseReason;
import javax.websocket.CloseReason.CloseCodes;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.JwtPayload;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestServlet;
import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.Transaction;

import org.bson.Document;

@ServerEndpoint("/ws")
public class CalDasServlet extends RestServlet implements ICrsClientConnectionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Started in init and stopped in destroy; stays null on any instance whose init did not run.
     */
    private WatchDog          watchDog         = null;

    /**
     * Client number to running instance. Static, so every instance of this class sees the same
     * map, including instances the WebSocket container creates for the endpoint; Hashtable locks
     * each single call.
     */
    private static Hashtable<Integer, CalDasInstance> calDasInstances  = new Hashtable<>();

    /**
     * Created in init and set to null in destroy; static for the same reason as calDasInstances,
     * so endpoint callbacks reach the directory built by the servlet.
     */
    private static WsDirectory directory;

    /**
     * Background thread that every 10 seconds asks the directory to refresh the instances of
     * clients with sessions open; shutdown wakes it early so it exits without waiting out the
     * interval.
     */
    private class WatchDog extends Thread {

        private boolean stop    = false;

        private Object  stopSem = new Object();

        @Override
        public void run() {
            while (!this.stop) {
                synchronized (this.stopSem) {
                    try {
                        // A timed wait rather than a sleep, so shutdown's notifyAll ends the wait
                        // at once; an interrupted or spurious wake-up just runs one more check.
                        this.stopSem.wait(10 * 1000);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }
                // Rechecked after waking so that a shutdown during the wait does not trigger one
                // more refresh.
                if (!this.stop) {
                    CalDasServlet.directory.notifyConnectionsForCalDasInstances();
                }
            }
        }

        /**
         * The flag is set before notifying, so the woken thread sees stop and leaves its loop;
         * notifyAll must be called while holding stopSem.
         */
        public void shutdown() {
            this.stop = true;
            synchronized (this.stopSem) {
                this.stopSem.notifyAll();
            }
        }

        @Override
        public String toString() {
            return "watchDog " + super.toString();
        }
    }

    /**
     * JSON body for getCrsUrl; Gson writes it by field name, so renaming a field changes the
     * request.
     */
    private class GetCrsUrlParam{
        private Integer clientIdFrom;
        private Integer clientIdTo;
        private String serviceZone;

        public Integer getClientIdFrom() {
            return clientIdFrom;
        }
        public void setClientIdFrom(Integer clientIdFrom) {
            this.clientIdFrom = clientIdFrom;
        }
        public Integer getClientIdTo() {
            return clientIdTo;
        }
        public void setClientIdTo(Integer clientIdTo) {
            this.clientIdTo = clientIdTo;
        }
        public String getServiceZone() {
            return serviceZone;
        }
        public void setServiceZone(String serviceZone) {
            this.serviceZone = serviceZone;
        }
    }

    /**
     * Gson target for the getCrsUrl reply, a JSON object whose urls member maps client id to
     * instance URL.
     */
    private class GetCrsUrlResponseParam{

        private HashMap<Integer, String> urls = new HashMap<>();

        public HashMap<Integer, String> getUrls() {
            return urls;
        }

        public void setUrls(HashMap<Integer, String> urls) {
            this.urls = urls;
        }
    }


    /**
     * Posts the client-id range and the service-zone property to snsUrl + /Urls/getCrsUrl and
     * returns the id-to-URL map from a 200 reply, for example urls {10: u1, 11: u2} for the range
     * 10 to 11. Any other status, a body that parses to null or an interrupt ends in IOException
     * "error.sns.unavailable"; an IOException from sending is rethrown as it is.
     */
    protected HashMap<Integer, String> getCrsUrl(IRestService restService, Integer clientIdFrom, Integer clientIdTo) throws IOException {
        String urlString = this.getProperty("snsUrl") + "/Urls/getCrsUrl";
        GetCrsUrlParam p = new GetCrsUrlParam();
        p.setClientIdFrom(clientIdFrom);
        p.setClientIdTo(clientIdTo);
        p.setServiceZone(this.getProperty("service-zone"));
        String jsonRequest = restService.getGson().toJson(p);
        // A new HttpClient for each call; the 30 s timeout on the request bounds the wait for the
        // reply.
        HttpClient httpClient = HttpClient.newHttpClient();
        HttpRequest httpRequest;
        httpRequest = HttpRequest.newBuilder(URI.create(urlString)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json").POST(BodyPublishers.ofString(jsonRequest)).build();
        try {

            HttpResponse<String> httpResponse = httpClient.send(httpRequest, BodyHandlers.ofString());

            System.err.println( httpResponse.statusCode());
            if( httpResponse.statusCode() == 200 ) {
                String jsonResponse = httpResponse.body();
                System.err.println( jsonResponse);
                GetCrsUrlResponseParam o = restService.getGson().fromJson(jsonResponse, GetCrsUrlResponseParam.class);
                // Gson returns null for an empty body, which falls through to the exception at the
                // end.
                if ( o != null ) {
                    return o.urls;
                }
            }
        } catch( IOException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (InterruptedException ex) {
            // An interrupt is only printed and then reported as the same unavailable error below.
            ex.printStackTrace();
        }
        throw new IOException("error.sns.unavailable");
    }

    /**
     * Builds one calendar instance for each client id the service returns for the range and puts
     * it in calDasInstances, replacing any entry already under that id. It does not start them, so
     * callers must call start. Ids the service leaves out get no instance, and an empty map adds
     * nothing.
     */
    private void addScheduleInstances(Integer clientIdFrom, Integer clientIdTo) throws IOException {

        HashMap<Integer, String> urls = this.getCrsUrl(this, clientIdFrom, clientIdTo);
        for( Integer clientId : urls.keySet()) {
            String  url = urls.get(clientId);
            CalDasInstance calDasInstance = new CalDasCalendarInstance(this, url, "online", "online", ".", clientId, this);
            calDasInstances.put(clientId, calDasInstance);
            System.err.println(" added ScheduleInst " + clientId);
        }
    }

    public void checkWsConnections() {
    }

    /**
     * Logs free, total and maximum heap in bytes, then calls Runtime.gc, which only requests a
     * collection.
     */
    public void stat() {
        long fm = Runtime.getRuntime().freeMemory();
        long tm = Runtime.getRuntime().totalMemory();
        long mm = Runtime.getRuntime().maxMemory();
        System.err.println("MEM free: " + fm + " total:" + tm + " max:" + mm);
        Runtime.getRuntime().gc();
    }

    /**
     * Builds the directory and watchdog before loading instances, so WebSocket callbacks and the
     * 10 s refresh have a directory from the start. The list is a comma-separated string such as
     * "5, 10-12": "5" becomes addScheduleInstances(5,5) and " 10-12" becomes one request for 10 to
     * 12. "12-10" is rejected because start exceeds end, "1-2-3" splits into three parts and is
     * rejected, and "-5" splits into "" and "5", so valueOf throws and the entry is logged. Each
     * entry has its own try, so a bad entry or a failed URL request does not stop the rest.
     */
    @Override
    public void init() throws ServletException {
        super.init();
        directory = new WsDirectory();
        this.watchDog = new WatchDog();
        this.watchDog.start();

        try {
            // Only a failure to fetch the list itself reaches the outer catch; init then goes on
            // with whatever the map holds, possibly nothing.
            String clientNos = this.getClientNos(this.getProperty("snsUrl"), this.getProperty("service-zone"));
            if( clientNos != null ) {
                String [] split = clientNos.split(",");
                for (String entry : split) {
                    if( entry.indexOf("-") > -1 ) {
                        //test for range
                        String[] splitRange = entry.split("-");
                        if( splitRange.length == 2) {
                            //get range
                            try {
                                Integer i1 = Integer.valueOf(splitRange[0].trim());
                                Integer i2 = Integer.valueOf(splitRange[1].trim());
                                // Both bounds are unboxed and compared; equal bounds form a
                                // one-number range.
                                if ( i1 <= i2 ) {
                                    this.addScheduleInstances(i1,i2);
                                    System.err.println("init parseClientNos - added " +  i1 + " - " + i2);
                                } else {
                                    System.err.println("init parseClientNos - invalid entry to parse " + entry);
                                }

                            } catch (Exception e) {
                                System.err.println("init parseClientNos - invalid entry to parse " + entry);
                                e.printStackTrace();
                            }
                        } else {
                            System.err.println("init parseClientNos - invalid entry to parse " + entry);
                        }
                    } else {
                        try {
                            Integer i1 = Integer.valueOf(entry.trim());
                            this.addScheduleInstances(i1,i1);
                            System.err.println("init parseClientNos - added " +  i1 );
                        } catch (Exception e) {
                            System.err.println("parseClientNos - invalid entry to parse " + entry);
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Instances start only after every entry is parsed, so each created here is started once;
        // instances added later by addClientNoEntry start themselves.
        for( Integer i : calDasInstances.keySet()) {
            CalDasInstance si = calDasInstances.get(i);
            si.start();
        }
        System.err.println("init - calDasInstances. size "+ CalDasServlet.calDasInstances.size());
    }

    /**
     * Adds every number of one list entry to newClientNoList, which it changes and returns, and
     * creates and starts an instance for each number not yet in calDasInstances. Unlike init, a
     * range is requested one number at a time: "10-12" with 11 already running makes two requests,
     * for 10 and 12. An exception stops the entry at that point, so later numbers of a range are
     * not added to the set, and updateClientNoList then treats running instances with those
     * numbers as no longer listed.
     */
    private HashSet<Integer> addClientNoEntry( String entry, HashSet<Integer> newClientNoList) {
        if( entry.indexOf("-") > -1 ) {
            //test for range
            String[] splitRange = entry.split("-");
            if( splitRange.length == 2) {
                //get range
                try {
                    Integer i1 = Integer.valueOf(splitRange[0].trim());
                    Integer i2 = Integer.valueOf(splitRange[1].trim());
                        // A reversed range such as "12-10" never enters the loop, so it adds
                        // nothing to the set.
                        for( int i = i1 ; i <= i2 ; i++ ) {
                            newClientNoList.add(i);
                            if( !calDasInstances.containsKey(i) ) {
                                this.addScheduleInstances(i,i);
                                CalDasInstance si = calDasInstances.get(i);
                                // Null when the service returned no URL for i.
                                if( si != null ) {
                                    si.start();
                                }
                                System.err.println("init parseClientNos - added " +  i1 + " - " + i2);
                            }
                        }
                        return newClientNoList;

                } catch (Exception e) {
                    System.err.println("init parseClientNos - invalid entry to parse " + entry);
                    e.printStackTrace();
                }
            } else {
                System.err.println("init parseClientNos - invalid entry to parse " + entry);
            }
        } else {
            try {
                Integer i = Integer.valueOf(entry.trim());
                newClientNoList.add(i);
                if( !calDasInstances.containsKey(i) ) {
                    this.addScheduleInstances(i,i);
                    // If the service returned no URL for i, si is null and the exception from
                    // start is caught below and logged as an invalid entry.
                    CalDasInstance si = calDasInstances.get(i);
                    si.start();
                    System.err.println("init parseClientNos - added " +  i );
                } else {
                    System.err.println(" exists already parseClientNos - " +  i );
                }
            } catch (Exception e) {
                System.err.println("parseClientNos - invalid entry to parse " + entry);
                e.printStackTrace();
            }
        }
        return newClientNoList;
    }

    /**
     * Brings calDasInstances in line with a freshly fetched list: new numbers get started
     * instances through addClientNoEntry, and instances whose numbers are no longer listed are
     * shut down and removed. If the list cannot be fetched the exception is only printed and
     * nothing changes, and a reply without a list also leaves everything as it is.
     */
    public void updateClientNoList () {
        try {
            String clientNos = this.getClientNos(this.getProperty("snsUrl"), this.getProperty("service-zone"));
            if( clientNos != null ) {
                HashSet<Integer> newClientNoList = new HashSet<>();

                String [] split = clientNos.split(",");
                for (String entry : split) {
                    newClientNoList = this.addClientNoEntry(entry, newClientNoList);
                }
                //remove not needed clientNos
                HashSet<Integer> toRemove = new HashSet<>();
                // Numbers are collected first and removed in a second loop, so the key set is not
                // changed while it is iterated.
                for( Integer clientNo : calDasInstances.keySet()) {
                    if( !newClientNoList.contains(clientNo)) {
                        toRemove.add(clientNo);
                    }
                }
                for( Integer clientNo : toRemove ) {
                    CalDasInstance calDasInstance  = calDasInstances.get(clientNo);
                    calDasInstance.shutdown();
                    System.err.println(" SHUTDOWN ScheduleInst " + clientNo);
                    // Waits up to 10 s per instance, so removing n instances can block this call
                    // for up to n times 10 s.
                    calDasInstance.waitForShutdownToComplete( 10 * 1000);
                    System.err.println(" SHUTDOWN ScheduleInst " + clientNo);
                    calDasInstances.remove(clientNo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks every instance to shut down before waiting on any of them, so they can stop in
     * parallel; each wait is capped at 10 s. The watchdog is stopped afterwards, expired waiting
     * connections are dropped from the directory, and then the static directory reference is
     * cleared.
     */
    @Override
    public void destroy() {
        System.err.println("destroy - calDasInstances. size "+ CalDasServlet.calDasInstances.size());
        for( Integer clientNo : calDasInstances.keySet()) {
            CalDasInstance calDasInstance  = calDasInstances.get(clientNo);
            calDasInstance.shutdown();
            System.err.println(" SHUTDOWN ScheduleInst " + clientNo);
        }
        for( Integer clientNo : calDasInstances.keySet()) {
            CalDasInstance calDasInstance  = calDasInstances.get(clientNo);
            calDasInstance.waitForShutdownToComplete( 10 * 1000);
            System.err.println(" SHUTDOWN ScheduleInst " + clientNo);
        }


        if (this.watchDog != null) {
            this.watchDog.shutdown();
        }
        directory.removePending();
        System.err.println("CAL-DAS CalWs SHUTDOWN");
        directory = null;
        super.destroy();
    }

    public void instanceConnected(int clientNo) {
    }


    /**
     * Gson target for the second message of a connection, with members type, domainNm and
     * clientNo; subScribe accepts it only when clientNo is present.
     */
    private class Subscription {
        String type;
        String domainNm;
        private Integer clientNo;

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDomainNm() {
            return this.domainNm;
        }

        public void setDomainNm(String domainNm) {
            this.domainNm = domainNm;
        }

        public Integer getClientNo() {
            return this.clientNo;
        }

        public void setClientNo(Integer clientNo) {
            this.clientNo = clientNo;
        }
    }


    /**
     * Tracks WebSocket connections by session id in three tables: waiting holds connections that
     * have not logged in, loggedIn those that have, and sessionsByClientNo the logged-in session
     * ids per client number, used by broadcast, closeWSSessions and the watchdog. Where two of
     * these locks are held together, sessionsByClientNo is always taken before loggedIn; keeping
     * that order avoids a deadlock between removeSession, broadcast and closeWSSessions.
     */
    private class WsDirectory {

        private Hashtable<String, JwtSession> waiting          = new Hashtable<>();

        private Hashtable<String, JwtSession> loggedIn         = new Hashtable<>();

        private Hashtable<Integer, HashSet<String>> sessionsByClientNo = new Hashtable<>();

        /**
         * State of one connection: the WebSocket session, the JWT payload and client number set at
         * login, and the subscription set by the next message. As an IDataListener, its
         * processMessage sends text to this connection.
         */
        private class JwtSession implements IDataListener {

            private Session        session;

            private Date           connectTs;

            private Date           loginTs;

            private Date           activityTs;

            private JwtPayload     jwtPayload;

            private Integer          clientNo;

            private Subscription   subscription = null;

            /**
             * Both timestamps start at creation time; connectTs opens the 10 s login window
             * checked by isExpired.
             */
            public JwtSession(String sessionId) {
                this.connectTs = new Date();
                this.activityTs = new Date();
            }

            /**
             * True once the connection is more than 10 s old, for example created at t = 0 s and
             * expired from t = 10 s on; removePending drops such sessions only while they are
             * still waiting.
             */
            public boolean isExpired() {
                return this.connectTs.before(new Date(System.currentTimeMillis() - 10 * 1000));
            }

            /**
             * True when activityTs is more than 10 minutes (600 000 ms) in the past.
             */
            public boolean isInActive() {
                return this.activityTs.before(new Date(System.currentTimeMillis() - (10 * 60 * 1000)));
            }

            public boolean isLoggedIn() {
                if (this.loginTs != null) {
                    return true;
                }
                return false;
            }

            /**
             * Expects the first message as JSON with a string jwt and an integer clientNo, for
             * example {"jwt": "<token>", "clientNo": 7}. It succeeds only if the JWT decodes,
             * clientNo is given, an instance exists for it and hasClientNoAccess allows it; the
             * session id is then filed under that client number. hasClientNoAccess throws instead
             * of answering false, and the inner catch turns that into false.
             */
            public boolean login(Session session, String jwt) {
                System.err.println("login - calDasInstances. size "+ CalDasServlet.calDasInstances.size());
                try {
                    Document message = Document.parse(jwt);

                    this.jwtPayload = decodeJwt(message.getString("jwt"));
                    this.clientNo = message.getInteger("clientNo");
                    if( this.clientNo == null ) {
                        return false;
                    }
                    try {
                        if( !calDasInstances.containsKey(clientNo)) {
                            return false;
                        }
                        else if( !CalDasServlet.this.hasClientNoAccess(this.jwtPayload, this.clientNo)) {
                            return false;
                        }
                        else {
                            // Locked because broadcast, removeSession and the watchdog read and
                            // change these sets from other threads; the set is created under the
                            // same lock, so two logins for one client cannot each create their
                            // own.
                            synchronized (WsDirectory.this.sessionsByClientNo) {
                                HashSet<String> sessions = WsDirectory.this.sessionsByClientNo.get(this.clientNo);
                                if (sessions == null) {
                                    sessions = new HashSet<>();
                                    WsDirectory.this.sessionsByClientNo.put(this.clientNo, sessions);
                                }
                                sessions.add(session.getId());
                            }
                            this.session = session;
                            return true;
                        }
                    } catch (Exception ex) {
                        return false;
                    }
                } catch (RestException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public Session getSession() {
                return this.session;
            }

            /**
             * Sends text from an instance straight to this connection; send failures are only
             * logged, so the caller never sees them.
             */
            @Override
            public void processMessage(String message) {
                try {
                    this.getSession().getBasicRemote().sendText(message);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    CalDasServlet.this.log("ws", e);
                }

            }

            public JwtPayload getJwtPayload() {
                return this.jwtPayload;
            }

            public boolean hasSubscribed() {
                if (this.subscription != null) {
                    return true;
                }
                return false;
            }

            /**
             * Accepts one subscription only: the message must parse to a Subscription with a
             * non-null clientNo, otherwise it returns false and validate rejects the connection.
             */
            public boolean subScribe(String message) {
                System.err.println("subScribe - calDasInstances. size "+ CalDasServlet.calDasInstances.size());

                if (this.subscription == null) {
                    // Gson returns null for an empty message, which is treated as a failed
                    // subscription.
                    Subscription j = CalDasServlet.this.gson.fromJson(message, Subscription.class);
                    if (j != null) {
                        Integer clientNo = j.getClientNo();
                        if (clientNo != null) {
                            this.subscription = j;
                            return true;
                        }
                    }
                }
                return false;
            }

            public Integer getClientNo() {
                return this.clientNo;
            }

            public void setClientNo(Integer clientNo) {
                this.clientNo = clientNo;
            }

        }

        /**
         * Files a new connection under waiting; it must be there before its first message, since
         * validate rejects a session found in neither table.
         */
        public void createSession(String sessionId, Session session) {
            synchronized (this.waiting) {
                JwtSession wsSession = new JwtSession(sessionId);
                wsSession.session =  session;
                this.waiting.put(sessionId, wsSession);
            }
        }

        /**
         * Called every 10 s by the watchdog: for each client number with at least one logged-in
         * session id, it calls updateAgentsAge on that client's instance. Client numbers whose set
         * is empty, for example after closeWSSessions, are skipped.
         */
        public void notifyConnectionsForCalDasInstances() {
            synchronized( this.sessionsByClientNo ) {
                   for( Integer clientNo : this.sessionsByClientNo.keySet()) {
                       HashSet<String> sessions = this.sessionsByClientNo.get(clientNo);
                       System.err.println("clientNo: " + clientNo + " Anzahl sessions: " + (sessions == null ? 0 : sessions.size()));
                       if( sessions != null && sessions.size() > 0 ) {
                           System.err.println("update AgentAge to keep connection open clientNo: " + clientNo );
                           CalDasInstance calDasInstance  = calDasInstances.get(clientNo);
                           if( calDasInstance != null ) {
                               calDasInstance.updateAgentsAge();
                           }

                       }
                   }
            }
        }

        /**
         * Runs the per-connection protocol and returns the session to use, or null so that
         * onMessage closes the connection. A waiting session's message is its login; on success it
         * moves from waiting to loggedIn and gets "!". A logged-in session's next message becomes
         * its subscription, answered with "subscribed", and later messages pass straight through.
         * A session in neither table, for example one dropped by removePending after 10 s, gets
         * null.
         */
        public JwtSession validate(Session session, String message) {
            CalDasServlet.this.log("!!!validate");
            JwtSession wsSession = null;

            synchronized (this.loggedIn) {
                wsSession = this.loggedIn.get(session.getId());
            }
            CalDasServlet.this.log("!!!validate1");
            if (wsSession == null) {
                CalDasServlet.this.log("!!!validate1A");
                synchronized (this.waiting) {
                    wsSession = this.waiting.get(session.getId());
                }
                CalDasServlet.this.log("!!!validate1A1");
                if (wsSession == null) {
                    return null;
                }
                CalDasServlet.this.log("!!!validate1A2");
                if (!wsSession.login(session, message) ) {
                    return null;
                }
                CalDasServlet.this.log("!!!validate1A3");
                // Taken out of waiting before it is added to loggedIn, so a session is never in
                // both tables.
                synchronized (this.waiting) {
                    this.waiting.remove(session.getId());
                }
                CalDasServlet.this.log("!!!validate1A4");
                synchronized (this.loggedIn) {
                    this.loggedIn.put(session.getId(), wsSession);
                }
                CalDasServlet.this.log("!!!validate1A5");
                try {
                    session.getBasicRemote().sendText("!");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    CalDasServlet.this.log("ws", e);
                }
                CalDasServlet.this.log("!!!validate1A6");
            }
            else {
                CalDasServlet.this.log("!!!validate1B");
                if (!wsSession.hasSubscribed()) {
                    if( !wsSession.subScribe(message) ) {
                        return null;
                    }
                    try {
                        session.getBasicRemote().sendText("subscribed");
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        CalDasServlet.this.log("ws", e);
                    }
                }
            }
            return wsSession;
        }

        /**
         * Forgets a closed or failed connection in all three tables; an id found in none of them
         * is ignored.
         */
        public void removeSession(String sessionId) {
            synchronized (this.waiting) {
                this.waiting.remove(sessionId);
            }
            // The outer lock comes first and loggedIn second, the same order broadcast and
            // closeWSSessions use.
            synchronized (this.sessionsByClientNo) {
                JwtSession wsSession;
                synchronized (this.loggedIn) {
                    wsSession = this.loggedIn.remove(sessionId);
                }
                if (wsSession != null) {
                    Integer clientNo = wsSession.getClientNo();
                    if (clientNo != null) {
                        HashSet<String> sessions = this.sessionsByClientNo.get(clientNo);
                        if (sessions != null) {
                            sessions.remove(sessionId);
                        }
                    }
                }
            }
        }

        /**
         * Drops waiting connections older than 10 s (see isExpired) without closing their
         * WebSocket; a later message from one of them then fails validate and that connection is
         * closed there. Keys are collected first and removed in a second pass, so the table is not
         * changed while its key set is iterated.
         */
        public void removePending() {
            Vector<String> toRemove = new Vector<>();
            synchronized (this.waiting) {
                for (String s : this.waiting.keySet()) {
                    JwtSession wsSession = this.waiting.get(s);
                    if (wsSession.isExpired()) {
                        toRemove.add(s);
                    }
                }
            }
            synchronized (this.waiting) {
                for (String s : toRemove) {
                    this.waiting.remove(s);
                }
            }
        }

        /**
         * Sends one message to every logged-in session of a client number, subscribed or not,
         * after first dropping expired waiting connections. A send failure is logged for that
         * session and does not stop the loop.
         */
        public void broadcast(Integer clientNo, String message) {
            this.removePending();
            synchronized (this.sessionsByClientNo) {
                HashSet<String> sessions = this.sessionsByClientNo.get(clientNo);
                if (sessions != null) {
                    for (String s : sessions) {
                        JwtSession wsSession;
                        synchronized (this.loggedIn) {
                            wsSession = this.loggedIn.get(s);
                        }
                        if (wsSession != null) {
                            try {
                                wsSession.getSession().getBasicRemote().sendText(message);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                CalDasServlet.this.log("ws", e);
                            }
                        }
                    }
                }
            }

        }

        /**
         * Ends every logged-in connection of one client number: each gets "closed", is closed with
         * NORMAL_CLOSURE and leaves loggedIn. The client's set is then emptied but kept, so the
         * printed size is 0 and later logins for that client refill the same set.
         */
        public void closeWSSessions(Integer clientNo) {
            this.removePending();
            synchronized (this.sessionsByClientNo) {
                HashSet<String> sessions = this.sessionsByClientNo.get(clientNo);
                if (sessions != null) {
                    // Iterates a copy, so the loop is not disturbed if the set changes while
                    // sessions are being closed.
                    for (String s : new HashSet<>(sessions)) {
                        JwtSession wsSession;
                        synchronized (this.loggedIn) {
                            wsSession = this.loggedIn.get(s);
                        }
                        if (wsSession != null) {
                            try {
                                wsSession.getSession().getBasicRemote().sendText("closed");
                                wsSession.getSession().close(new CloseReason(CloseCodes.NORMAL_CLOSURE, "ClientNo Session closed"));
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                CalDasServlet.this.log("ws", e);
                            }
                            this.loggedIn.remove(s);
                        }
                    }
                    sessions.clear();
					System.err.println("closeWSSessions sessionsByClientNo.get(clientNo) " + this.sessionsByClientNo.get(clientNo).size());
                }
            }
        }



    }

    /**
     * Every new connection is filed as waiting and prompted with "?". Once it is older than 10 s,
     * the next removePending can drop it, after which its login is refused.
     */
    @OnOpen
    public void onOpen(Session session) {
        CalDasServlet.this.log("onOpen " + session);
        directory.createSession(session.getId(), session);
        try {
            session.getBasicRemote().sendText("?");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            CalDasServlet.this.log("ws", e);
        }
    }

    /**
     * Replies in a fixed order: validate may first send "!" or "subscribed", and a failed validate
     * sends "closed" and closes the connection with CANNOT_ACCEPT. For a valid message starting
     * with "%", the rest goes to the client's instance and any non-null reply is sent, and every
     * accepted message ends with ".". For example "%abc" after subscribing yields the reply to
     * "abc" and then ".".
     */
    @OnMessage
    public void onMessage(Session session, String message) {
        // the message may carry the jwt, so its content is not logged
        CalDasServlet.this.log("onMessage");

        System.err.println("onMessage - calDasInstances. size "+ CalDasServlet.calDasInstances.size());

        WsDirectory.JwtSession wsSession = directory.validate(session, message);
        if (wsSession == null) {
            try {
                session.getBasicRemote().sendText("closed");
                session.close(new CloseReason(CloseCodes.CANNOT_ACCEPT,  "Invalid login or subscription"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                CalDasServlet.this.log("ws", e);
            }
            return;
        }
        System.err.println("onMessage -2 calDasInstances. size "+ CalDasServlet.calDasInstances.size());

        if (message.startsWith("%")) {
            String json = this.processRequest(wsSession.getJwtPayload(), wsSession.getClientNo(), message.substring(1));
            if (json != null) {
                try {
                    session.getBasicRemote().sendText(json);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    CalDasServlet.this.log("ws", e);
                }
            }
        }
        try {
            session.getBasicRemote().sendText(".");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            CalDasServlet.this.log("ws", e);
        }

    }

    /**
     * A failed connection is forgotten the same way as a closed one; the session itself is not
     * closed here.
     */
    @OnError
    public void onError(Session session, Throwable throwable) {
        CalDasServlet.this.log("onError", throwable);
        directory.removeSession(session.getId());
    }

    /**
     * removeSession tolerates ids already gone, such as those closeWSSessions took out of loggedIn
     * before the close arrives.
     */
    @OnClose
    public void onClose(Session session, CloseReason closeReason) {
        directory.removeSession(session.getId());
    }

    /**
     * Public entry to WsDirectory.broadcast for one client number.
     */
    public void broadcast(Integer clientNo, String message) {
        directory.broadcast(clientNo, message);
    }

    /**
     * Runs the request under the JWT subject on the instance of the login client number. Any
     * exception, including one from a missing instance, is printed and yields null, so onMessage
     * then sends only ".".
     */
    private String processRequest(JwtPayload jwtPayload, Integer clientNo, String message) {
        String sub = jwtPayload.getSub();
        String response = null;
        try {

            CalDasInstance calDasInstance  = calDasInstances.get(clientNo);
            response = calDasInstance.processWsRequest(sub, message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Runs a transaction on the client's instance and returns its result; an unknown client number
     * gives IOException "invalid instance: n".
     */
    public Serializable executeAgent(Integer clientNo, Transaction t) throws IOException {
        CalDasInstance calDasInstance  = calDasInstances.get(clientNo);
        if( calDasInstance != null ) {
            return calDasInstance.executeAgent(t);
        }

        else {
            throw new IOException("invalid instance: " + clientNo);
        }
    }

    /**
     * Asynchronous form: the result goes to the listener, and an unknown client number throws the
     * same way.
     */
    public void executeAgent(Integer clientNo, AsyncTransaction t, IAsyncResultListener l) throws IOException {
        CalDasInstance calDasInstance  = calDasInstances.get(clientNo);
        if( calDasInstance != null ) {
            calDasInstance.executeAgent(t, l);
        }
        else {
            throw new IOException("invalid instance: " + clientNo);
        }
    }

    /**
     * Returns the instance only if it is a CalDasCalendarInstance; otherwise, or if no instance
     * exists, it throws IOException.
     */
    public CalDasCalendarInstance getDasCalendarInstance(Integer clientNo) throws IOException {
        CalDasInstance calDasInstance  = calDasInstances.get(clientNo);
        if( calDasInstance != null && calDasInstance instanceof CalDasCalendarInstance ) {
            return (CalDasCalendarInstance) calDasInstance;
        }
        else {
            throw new IOException("invalid instance: " + clientNo);
        }
    }

    public boolean isReady() {
        return true;
    }
    /**
     * Called through ICrsClientConnectionListener; drops every WebSocket connection of that client
     * number.
     */
    @Override
    public void onCrsClientLogout(Integer clientNo) {
        directory.closeWSSessions(clientNo);
    }

    /**
     * Returns true or throws RestException "no Access"; it never returns false. A null payload, a
     * failed ACL lookup and a denial from hasPermissionForClientNo all end in that same exception.
     */
    public boolean hasClientNoAccess( JwtPayload jwtPayload, Integer clientNo) throws RestException {
        try {
            if (jwtPayload != null) {
                Document aclDoc = getAcl(jwtPayload);
                return this.hasPermissionForClientNo(aclDoc, clientNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new RestException("no Access");

    }
    /**
     * Same rule as above, with the ACL looked up by JWT subject.
     */
    public boolean hasClientNoAccess( String sub, Integer clientNo) throws RestException {
        try {
            if (sub != null) {
                Document aclDoc = getAcl(sub);
                return this.hasPermissionForClientNo(aclDoc, clientNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new RestException("no Access");

    }
    /**
     * Grants access from the ACL document, whose keys are permission names mapping to lists of
     * documents. Access is granted by an instanceSaloons entry listing the client number, by any
     * document under account-admin or system-admin, or by a sales_orders clause with clientNo and
     * saloonNo whose clientNo matches. Example:
     * {"sales_orders":[{"clauses":[{"clientNo":7,"saloonNo":2}]}]} grants 7 and denies 8. Other
     * keys, an empty list under an admin key and a null request number all end in denial.
     */
    private boolean hasPermissionForClientNo(Document acl, Integer clientNoRequested) throws RestException {
        // search for permissions
        if (clientNoRequested != null) {
            System.err.println("ACL " + acl.toJson());
            for (String permissionNms : acl.keySet()) {
                List<Document> permissions = acl.getList(permissionNms, Document.class);

                for (Document doc : permissions) {

                    if (permissionNms.equals("instanceSaloons" ) && doc.containsKey("instanceSaloons")) {
                        List<Document> saloonEntries = doc.getList("instanceSaloons", Document.class);
                        for( Document saloonEntry : saloonEntries ) {
                            Integer clientNo = saloonEntry.getInteger("clientNo");
                            // Compared with intValue rather than ==, so equal numbers outside the
                            // Integer cache still match.
                            if( clientNo.intValue() == clientNoRequested.intValue() ) {
                                return true;
                            }
                        }
                        continue;
                    }
                    // Reached only when the admin key's list holds at least one document.
                    if (permissionNms.equals("account-admin")) {
                        return true;
                    }
                    if (permissionNms.equals("system-admin")) {
                        return true;
                    }
                    if (permissionNms.equals("sales_orders")) {
                        List<Document> clauses = doc.getList("clauses", Document.class);
                        for (Document clause : clauses) {

                            if (clause.containsKey("clientNo") && clause.containsKey("saloonNo")) {
                                Integer clientNo  = clause.getInteger("clientNo");

                                if ( clientNo.intValue() == clientNoRequested.intValue()) {
                                    return true;
                                }
                            }
                        }
                        continue;
                    }
                }
            }
        }
        throw new RestException("no Access");
    }

    /**
     * Like hasClientNoAccess but for one saloon of a client: either true or RestException "no
     * Access".
     */
    public boolean hasSaloonAccess(JwtPayload jwtPayload, Integer clientNo, Integer saloonNo) throws RestException {
        try {
            if (jwtPayload != null) {
                Document aclDoc = getAcl(jwtPayload);
                return this.hasPermissionForSaloon(aclDoc, clientNo, saloonNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new RestException("no Access");

    }
    /**
     * Same rule as above, with the ACL looked up by JWT subject.
     */
    public boolean hasSaloonAccess( String sub, Integer clientNo, Integer saloonNo) throws RestException {
        try {
            if (sub != null) {
                Document aclDoc = getAcl(sub);
                return this.hasPermissionForSaloon(aclDoc, clientNo, saloonNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new RestException("no Access");

    }

    /**
     * Walks the ACL the same way as hasPermissionForClientNo, but instanceSaloons entries and
     * sales_orders clauses must match both numbers: with the example clause there, (7, 2) is
     * granted and (7, 3) denied. Admin keys with at least one document grant any pair.
     */
    private boolean hasPermissionForSaloon( Document acl, Integer clientNoRequested, Integer saloonNoRequested ) throws RestException {
        // search for permissions
        System.err.println("ACL " + acl.toJson());
        for (String permissionNms : acl.keySet()) {

            List<Document> permissions = acl.getList(permissionNms, Document.class);

            for (Document doc : permissions) {

                if (permissionNms.equals("instanceSaloons" ) && doc.containsKey("instanceSaloons")) {
                    List<Document> saloonEntries = doc.getList("instanceSaloons", Document.class);
                    for( Document saloonEntry : saloonEntries ) {
                        Integer clientNo = saloonEntry.getInteger("clientNo");
                        Integer saloonNo = saloonEntry.getInteger("saloonNo");
                        if(  clientNo.intValue() == clientNoRequested.intValue() && saloonNo.intValue() == saloonNoRequested.intValue() ) {
                            return true;
                        }
                    }
                    continue;
                }

                if (permissionNms.equals("account-admin")) {
                    return true;
                }

                if (permissionNms.equals("system-admin")) {
                    return true;
                }

                if (permissionNms.equals("sales_orders")) {
                    List<Document> clauses = doc.getList("clauses", Document.class);
                    for (Document clause : clauses) {

                        if (clause.containsKey("clientNo") && clause.containsKey("saloonNo")) {
                            Integer clientNo  = clause.getInteger("clientNo");
                            Integer saloonNo  = clause.getInteger("saloonNo");

                            if ( clientNo.intValue() == clientNoRequested.intValue() && saloonNo.intValue() == saloonNoRequested.intValue()) {
                                return true;
                            }
                        }
                    }
                    continue;
                }
            }
        }
        throw new RestException("no Access");
    }

    /**
     * JSON body for getClientNos; only serviceZone is set.
     */
    private class CrsClientNosParam {
        private String serviceZone;
        private Boolean clientNosExtracted;

        public String getServiceZone() {
            return this.serviceZone;
        }
        public void setServiceZone(String serviceZone) {
            this.serviceZone = serviceZone;
        }
        public Boolean getClientNosExtracted() {
            return this.clientNosExtracted;
        }
        public void setClientNosExtracted(Boolean clientNosExtracted) {
            this.clientNosExtracted = clientNosExtracted;
        }
    }
    /**
     * Gson target for the getClientNos reply; crsClientNosList holds the comma-separated numbers
     * and ranges parsed by init and addClientNoEntry.
     */
    private class CrsClientNosResponse{
        private String crsClientNosList;
        public String getCrsClientNosList() {
            return this.crsClientNosList;
        }
        public void setCrsClientNosList(String crsClientNosList) {
            this.crsClientNosList = crsClientNosList;
        }

    }

    /**
     * Posts the service zone to snsUrl + /Urls/getCrsClientNos through the inherited httpClient
     * with a 30 s timeout and returns crsClientNosList from a 200 reply. It returns null only when
     * the reply parses but has no list, which callers treat as nothing to do. Other statuses, an
     * empty body or an interrupt give IOException "error.dir.unavailable", and send errors are
     * rethrown.
     */
    protected String getClientNos(String snsUrl, String serviceZone) throws IOException {
        System.err.println("SNS getClientNos " + snsUrl + " " + serviceZone );
        CrsClientNosResponse response = null;
        String urlString = snsUrl + "/Urls/getCrsClientNos";
        CrsClientNosParam p = new CrsClientNosParam();
        p.setServiceZone(serviceZone);
        System.err.println("urlString " + urlString );
        HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(urlString)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json;charset=UTF-8").POST(BodyPublishers.ofString(this.getGson().toJson(p)))
                .build();

        try {
            HttpResponse<String> httpResponse = this.httpClient.send(httpRequest, BodyHandlers.ofString(StandardCharsets.UTF_8));

            if( httpResponse.statusCode() == 200 ) {
                String jsonResponse = httpResponse.body();
                System.err.println("SNS getClientNos response " + jsonResponse );
                response = this.gson.fromJson(jsonResponse, CrsClientNosResponse.class);
                if( response != null ) {
                    return response.crsClientNosList;
                }
            }
        } catch( IOException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        throw new IOException("error.dir.unavailable");
    }
}
