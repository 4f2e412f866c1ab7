/*
 * Stand-in for the FOP servlet that renders the print reports (TPdfDownload), which is not part of this project
 * and is not rebuilt. Served by net.taldatec.restapi.RestServlet with restApiPackage=stubs.fop; the CRS server's
 * entry fop-servlet-url names "<context>/api/Renderer/render". It takes the form fields xmlUrl and xslUrl and
 * answers a one-page PDF that names what it was asked for: the report and stylesheet, and each parameter of
 * xmlUrl's query (tenant, date, order). It fetches neither URL.
 */
package stubs.fop;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.taldatec.restapi.AbstractRestRequest2;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

public class Renderer extends AbstractRestRequest2 {

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	/** Form body xmlUrl=...&xslUrl=... -> application/pdf */
	@RestRequest
	public void render(IRestService restService, IRestResponse restResponse, @RestRequestParameter String form) throws Exception {
		LinkedHashMap<String, String> fields = decode(form);
		String xmlUrl = fields.get("xmlUrl");
		String xslUrl = fields.get("xslUrl");
		LinkedHashMap<String, String> query = decode(URI.create(xmlUrl).getRawQuery());
		List<String> lines = new ArrayList<>();
		lines.add("Report " + query.get("report") + " (" + xslUrl.substring(xslUrl.lastIndexOf('/') + 1) + ")");
		query.forEach((name, value) -> lines.add(name + ": " + value));
		restResponse.respond(pdf(lines), "application/pdf", false);
	}

	private static LinkedHashMap<String, String> decode(String form) {
		LinkedHashMap<String, String> fields = new LinkedHashMap<>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** A one-page PDF 1.4 with the lines in Helvetica. */
	static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 14 Tf 18 TL 56 780 Td");
		for (String line : lines) {
			text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
		}
		text.append(" ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int startXref = out.size();
		write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + startXref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
	}
}
