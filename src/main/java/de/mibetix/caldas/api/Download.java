package de.mibetix.caldas.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.taldatec.transaction.IInputStreamProcessor;

/**
 * Copies a downloaded stream into the given output, e.g. the servlet response whose headers the
 * caller has already set. The output is flushed, not closed.
 */
public class Download implements IInputStreamProcessor {
	private final OutputStream out;

	public Download(OutputStream out) {
		this.out = out;
	}

	@Override
	public void process(InputStream in) throws IOException {
		in.transferTo(out);
		out.flush();
	}
}
