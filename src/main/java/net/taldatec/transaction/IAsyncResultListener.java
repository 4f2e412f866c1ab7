package net.taldatec.transaction;

import java.io.IOException;
import java.io.Serializable;

public interface IAsyncResultListener {
	/**
	 * Takes one result of an AsyncTransaction. Returning true ends the run.
	 */
	boolean processResult(Serializable result) throws IOException;
}
