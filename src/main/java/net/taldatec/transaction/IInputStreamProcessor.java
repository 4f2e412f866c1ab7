package net.taldatec.transaction;

import java.io.IOException;
import java.io.InputStream;

public interface IInputStreamProcessor {
	/**
	 * Takes the bytes of a TDownload.
	 */
	void process(InputStream in) throws IOException;
}
