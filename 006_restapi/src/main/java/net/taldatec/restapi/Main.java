package net.taldatec.restapi;

public class Main {

	/**
	 * The body is empty, so running this does nothing.
	 */
	public static void main(String[] args) throws Throwable {
	}

}
