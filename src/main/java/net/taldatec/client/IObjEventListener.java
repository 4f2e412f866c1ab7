package net.taldatec.client;

/**
 * Receives the events of an HttpObjClient session from the client's receiver thread: 2
 * disconnect, 4 populate, 5 heartbeat, 6 modify.
 */
public interface IObjEventListener {

	boolean hasInterestIn(ObjEvent e);

	void processObjEvent(ObjEvent e);
}
