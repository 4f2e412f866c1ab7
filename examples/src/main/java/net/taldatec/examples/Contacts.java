package net.taldatec.examples;

import java.io.IOException;
import java.util.HashMap;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.NaturalKeyMember;
import net.taldatec.restapi.ObjectIdKey;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;
import net.taldatec.restapi.helpers.IEnrichPaginatedRow;
import net.taldatec.restapi.helpers.MongoCRUDRestRequest;
import net.taldatec.restapi.helpers.PaginatedQuery;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

/**
 * Generic Mongo CRUD on the collection contacts of the database examples (mongoServers), keyed by
 * email, else by _id. Bodies are JSON documents.
 *   Contacts/upsert   {email, name, phone}                   -> the stored document
 *   Contacts/modify   {email, set:{...}, unset:[...]}         -> the stored document
 *   Contacts/read     a filter, e.g. {email}                   -> the first document
 *   Contacts/delete   {_id}                                   -> {deleted}
 *   Contacts/paginate {query:"<filter>", row, rowsPerPage, sortParam:{field:1|-1}} -> {row, rowsPerPage, maxRows, sortParam, rows}
 */
public class Contacts extends MongoCRUDRestRequest implements IEnrichPaginatedRow {

	/** The stored fields; id is _id. */
	public static class Contact {
		@ObjectIdKey
		ObjectId id;
		@NaturalKeyMember
		String email;
		String name;
		String phone;
	}

	private static final String COLLECTION = "contacts";

	private MongoDatabase db(IRestService restService) {
		return restService.getMongo().getDatabase("examples");
	}

	@RestRequest
	public void upsert(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws IOException, RestException {
		restResponse.respond(toJson(upsertDocument(db(restService), COLLECTION, parse(json), Contact.class)));
	}

	@RestRequest
	public void modify(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws IOException, RestException {
		Document doc = parse(json);
		restResponse.respond(toJson(modifyDocument(db(restService), COLLECTION, doc, Contact.class, doc.get("set", Document.class), doc.getList("unset", String.class))));
	}

	@RestRequest
	public void read(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws IOException, RestException {
		Document doc = readDocument(db(restService), COLLECTION, parse(json));
		restResponse.respond(doc == null ? "null" : toJson(doc));
	}

	@RestRequest
	public void delete(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws IOException, RestException {
		restResponse.respond(toJson(new Document("deleted", deleteDocument(db(restService), COLLECTION, parse(json), Contact.class))));
	}

	@RestRequest
	public void paginate(IRestService restService, IRestResponse restResponse, @RestRequestParameter PaginatedQuery query) throws IOException, RestException {
		MongoCollection<Document> col = db(restService).getCollection(COLLECTION);
		Document filter = query.getQuery() == null ? new Document() : parse(query.getQuery());
		Document sort = new Document();
		if (query.getSortParam() != null) {
			sort.putAll(query.getSortParam());
		}
		restResponse.respond(toJson(paginate(col.find(filter).sort(sort), col.countDocuments(filter), query.getRow(), query.getRowsPerPage(), this, query.getSortParam())));
	}

	/** Each row of a page also gets its display label. */
	@Override
	public void enrich(Document d) {
		d.append("label", d.getString("name") + " <" + d.getString("email") + ">");
	}

}
