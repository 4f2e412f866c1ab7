/*
 * Serves a reflective REST API: the request URI after a configured prefix names a request class in
 * a configured package, which is instantiated and run, optionally through one of its annotated
 * methods chosen by the next URI segment, with the rest of the segments passed along as string
 * parameters. All configuration is read on demand from the JNDI environment, and the servlet
 * itself is handed to each request object as its IRestService, giving access to Gson, JDBC
 * connections from a named DataSource, a lazily built MongoClient, logging, JWT signing and
 * checking, and cached ACL documents. JWT keys come either from plain properties or from a local
 * JKS keystore that is filled once from a remote key service and then reused. ACLs are fetched
 * from a directory service whose address is itself obtained once from another service, and are
 * kept in a map that is cleared as a whole on a timer. init must run before getDirUrl or getAcl
 * can reach the network, and destroy closes the Mongo client.
 */
package net.taldatec.restapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.tomcat.util.http.fileupload.FileItemIterator;
import org.apache.tomcat.util.http.fileupload.FileItemStream;
import org.apache.tomcat.util.http.fileupload.FileUploadException;
import org.apache.tomcat.util.http.fileupload.servlet.ServletFileUpload;
import org.apache.tomcat.util.http.fileupload.util.Streams;
import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.codecs.pojo.PojoCodecProvider;

/**
 * Handles OPTIONS, GET, POST and PUT, and passes itself as the IRestService argument to every
 * request object it runs. The suppression covers deprecated calls used below, such as new Boolean
 * and Class.newInstance.
 */
@SuppressWarnings("deprecation")
public class RestServlet extends HttpServlet implements IRestService {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Converts Date values to and from the shared static dateFormat, so JSON dates look like
	 * 1970-01-01T00:00:00.000Z for the epoch, always written in UTC.
	 */
	static public class GsonUTCDateAdapter implements JsonSerializer<Date>,JsonDeserializer<Date> {

	    /**
	     * Both methods lock the adapter instance, so only calls made through this adapter are
	     * ordered against each other while they use the shared format.
	     */
	    @Override public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
	      return new JsonPrimitive(dateFormat.format(date));
	    }

	    /**
	     * A string that does not match the pattern turns the ParseException into a
	     * JsonParseException, which Gson reports as its own error.
	     */
	    @Override public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
	      try {
	        return dateFormat.parse(jsonElement.getAsString());
	      } catch (ParseException e) {
	        throw new JsonParseException(e);
	      }
	    }
	}
	
	/**
	 * Read by AclCache, which clears its whole map once more than this many milliseconds have
	 * passed since the last clear; entries do not expire one by one.
	 */
	private long aclCacheTimeout = 120000L; // 2 minutes

    /**
     * Created in init; encodeJwt and decodeJwt build a fresh CloseableHttpClient from it for each
     * key fetch and close it in their finally blocks.
     */
    protected HttpClientBuilder httpClientBuilder;
    /**
     * Created in init only when httpClientRequired is true; getDirUrl and getAcl send through it,
     * so it must exist before those are called.
     */
    protected HttpClient httpClient;
	/**
	 * Shared instance used to read request bodies, build key-service messages and write JSON
	 * responses; pretty printing makes every JSON response written through it indented across
	 * several lines.
	 */
	protected Gson gson = new GsonBuilder()
	.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
	.registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
	.setPrettyPrinting()
	.create();
	
	/**
	 * Built lazily by getMongo, closed and reset to null in destroy.
	 */
	protected MongoClient mongo = null;
	
	/**
	 * Adds the driver's automatic POJO codec provider to its default codecs, so the client from
	 * getMongo can store and load plain Java classes without registering each one.
	 */
	protected CodecRegistry pojoCodecRegistry = CodecRegistries.fromRegistries(MongoClient.getDefaultCodecRegistry(),
				        CodecRegistries.fromProviders(PojoCodecProvider.builder().automatic(true).build()));
	
	/**
	 * Builds the client on first use from mongoServers, a comma-separated list of host or
	 * host:port entries; for example "db1:27017,db2" gives two addresses, the second on the
	 * driver's default port. A missing or blank property returns null and leaves mongo null, so a
	 * later call tries again. The method lock ensures only one client is created.
	 */
	@Override
	public synchronized MongoClient getMongo() {
		if ( mongo == null ) {
			String s = getProperty("mongoServers");
			// Treating a missing property as empty lets the single trim check below cover both
			// cases.
			if ( s == null)
				s = "";
			if ( !s.trim().isEmpty() ) {
				String[] sa = s.split(",");
				ArrayList<ServerAddress> sal = new ArrayList<ServerAddress>();			
				for ( String s1: sa ) {
					// Entries with more than one colon match neither branch and are dropped
					// without notice.
					String[] sp = s1.split(":");
					if ( sp.length == 1 ) {
						sal.add(new ServerAddress(sp[0]));
					} else if ( sp.length == 2 ) {
						// A port that is not a number throws NumberFormatException out of
						// getMongo, and mongo stays null.
						sal.add(new ServerAddress(sp[0], Integer.parseInt(sp[1])));
					} 
				}
			    mongo = new MongoClient(sal, MongoClientOptions.builder().codecRegistry(pojoCodecRegistry).build());
			}
		}
		return mongo;
	}
	
	/**
	 * The quoted Z is a literal, so it only tells the truth because the static block below sets
	 * the zone to UTC; the pattern is all digits, so the locale does not change the output.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN);
	
	static {
		// Without this, dates would be written in the server's local time while still ending in Z.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Read only in init, so setHttpClientRequired has an effect only when called before the
	 * container initialises the servlet.
	 */
	private boolean httpClientRequired = true;
	
	/**
	 * Prepares the two HTTP clients and lowers the MongoDB driver logger to SEVERE so only severe
	 * driver messages reach the log.
	 */
	@Override
	public void init() throws ServletException {
		System.err.println(">> RestServlet init");
		super.init();
        httpClientBuilder = HttpClientBuilder.create();
        if ( httpClientRequired )
        	httpClient = HttpClient.newHttpClient();
        Logger mongoLogger = Logger.getLogger( "org.mongodb.driver" ); 
        mongoLogger.setLevel(Level.SEVERE); 

	}

	/**
	 * Setting mongo back to null means a getMongo call after destroy would build a new client
	 * instead of returning a closed one.
	 */
	@Override
	public void destroy() {
		System.err.println(">> RestServlet destroy");
		if ( mongo != null ) {
			mongo.close();
			mongo = null;
		}
		super.destroy();
	}

	/**
	 * Looks the name up in the java:comp/env JNDI environment and returns its toString. A missing
	 * name, a failed lookup, or an environment that is not a Context all give defaultValue. A new
	 * InitialContext is made on every call, so nothing is cached here.
	 */
	public String getProperty(String name, String defaultValue) {
		try {
			InitialContext c = new InitialContext();
			Object o = c.lookup("java:comp/env");
			if (!(o instanceof Context)) {
				return defaultValue;
			}
			Object value = ((Context) o).lookup(name);
			if (value == null) {
				return defaultValue;
			}
			return value.toString();
		} catch (NamingException e) {
			return defaultValue;
		}
	}

	/**
	 * Missing properties come back as null.
	 */
	public String getProperty(String name) {
		return getProperty(name, null);
	}
	
	/**
	 * Only the exact strings "true" and "false" are recognised; "TRUE", " true" or "yes" give
	 * defaultValue, as does a missing property.
	 */
	public Boolean getBooleanProperty(String name, Boolean defaultValue) {
		String s = getProperty(name);
		Boolean b = null;
		if ( s != null ) {
			try {
				if ( "true".equals(s) ) 
					b = new Boolean(true);
				else if ( "false".equals(s) ) 
					b = new Boolean(false);
				else
					b = defaultValue;
			} catch ( Exception e ) {
				b = defaultValue;
			}
		}
		else {
			b = defaultValue;
		}
		return b;
	}
	
	/**
	 * Strips a Bearer prefix so "Bearer abc" becomes "abc"; a header without the word is returned
	 * unchanged, so a bare token also works. The test only asks whether the word occurs, while the
	 * cut always removes the first six characters and then trims.
	 */
	private String parseAuthorizationHeader(String h) {
		if (h == null)
			return h;
		int i = h.indexOf("Bearer");
		if (i >= 0) {
			h = h.substring("Bearer".length()).trim();
		}
		return h;
	}
	
	/**
	 * Result of parsing a GET, POST or PUT URI. The dispatchers choose how to run the request by
	 * whether method and parameterClass are set: no method means execute, a method with
	 * parameterClass gets restRequestParameter as its extra last argument.
	 */
	private class RestApiCall {
		private AbstractRestRequestBase restRequest;
		private Method method; 
		private Class<?> parameterClass;
		private Object restRequestParameter;
		@Override
		public String toString() {
			return "RestApiCall [restRequest=" + restRequest + ", method=" + method + ", parameterClass=" + parameterClass
					+ ", restRequestParameter=" + restRequestParameter + "]";
		}
	}
	
	private boolean setRestApiCallMethod(RestApiCall restApiCall, Class<?> cls, String methodName) { 
		for ( Method method : cls.getDeclaredMethods() ) {
			if ( method.getName().equals(methodName) ) {
				RestRequest restApi = method.getAnnotation(RestRequest.class);
				if ( restApi != null ) {
					restApiCall.method = method;
					int params = method.getParameterCount();
					// Plain requests are invoked as (service, response, parameter), putting the
					// body parameter at index 2, while SQL requests are invoked as (service,
					// connection, response, parameter), putting it at index 3.
					if ( params > 2 ) {
						Parameter parameter = method.getParameters()[2];
						if ( parameter.isAnnotationPresent(RestRequestParameter.class)) {
							restApiCall.parameterClass = parameter.getType();
						}
					}
					// Index 3 is only checked when index 2 was not an annotated body parameter.
					if ( restApiCall.parameterClass == null && params > 3 ) {
						Parameter parameter = method.getParameters()[3];
						if ( parameter.isAnnotationPresent(RestRequestParameter.class)) {
							restApiCall.parameterClass = parameter.getType();
						}
					}
					return true;					
				}
			}
		}
		return false;
	}
	
	/**
	 * JSON body posted to keyApiUrl + "/Authority/key"; Gson writes the field names unchanged.
	 */
	static class KeyRequestWrapper {
		String alias;
		String secret;
		String keySecret;
		String storeSecret;
	}

	/**
	 * payload holds URL-safe Base64 of a Java-serialized private key followed by its certificates,
	 * read back in encodeJwt.
	 */
	static class KeyResponseWrapper {
		String alias;
		String payload;
		String checksum;
	}

	/**
	 * Reads the whole file into memory before loading it; a missing file yields an empty keystore,
	 * so the first JWT call on a fresh installation goes to the key service. storepass must not be
	 * null, so keyApiStoreSecret has to be configured whenever keyApiUrl is.
	 */
	private synchronized KeyStore getKeyStore(String path, String storepass) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		File file = new File(path);
		KeyStore keyStore = KeyStore.getInstance("JKS");
		if ( file.exists() ) {
			byte[] data = Files.readAllBytes(file.toPath());			
			keyStore.load(new ByteArrayInputStream(data), storepass.toCharArray());
		} else {
			// Loading with a null stream is what initialises an empty store; entries can only be
			// set after some load call.
			keyStore.load(null, storepass.toCharArray());			
		}
		return keyStore;
	}
	
	/**
	 * The filter caps the object graph depth at 20 and accepts only classes in java.lang,
	 * java.math, and the java.security, javax.crypto and sun.security trees (the double star takes
	 * in subpackages); the trailing !* rejects anything else, and reading a rejected class throws
	 * InvalidClassException.
	 */
	private static ObjectInputStream openKeyObjectStream(InputStream in) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(in);
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
				"maxdepth=20;java.lang.*;java.math.*;java.security.**;javax.crypto.**;sun.security.**;!*"));
		return ois;
	}

	/**
	 * Serialises into memory first and then writes the whole file at once, replacing any earlier
	 * contents.
	 */
	private synchronized void saveKeyStore(String path, String storepass, KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		File file = new File(path);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		keyStore.store(baos, storepass.toCharArray());
		Files.write(file.toPath(), baos.toByteArray());
	}
	
	/**
	 * Signs the payload with one of three keys. With no keyApiUrl, the jwtPrivateKey property
	 * string is used. Otherwise the private key under keyApiPrivateAlias is taken from the local
	 * keystore, or, if absent, fetched from the key service, stored in the keystore together with
	 * its certificate chain and saved, so later calls take the local path. Every checked failure
	 * is wrapped in RestException, and the method lock orders calls with decodeJwt, including the
	 * network fetch.
	 */
	@Override
	public synchronized String encodeJwt(String payload) throws RestException {
	    String keyApiUrl = getProperty("keyApiUrl");
	    String keyApiSecret = getProperty("keyApiSecret");
	    String keyApiStorePath = getProperty("keyApiStorePath");
	    String keyApiStoreSecret = getProperty("keyApiStoreSecret");
	    String keyApiPrivateSecret = getProperty("keyApiPrivateSecret");
	    String keyApiPrivateAlias = getProperty("keyApiPrivateAlias");
	    CloseableHttpClient httpClient = null;
	    CloseableHttpResponse response = null;
	    try {
	    	if ( keyApiUrl != null ) {
		    	KeyStore keyStore = getKeyStore(keyApiStorePath, keyApiStoreSecret);
		    	// False both when the alias is missing and when it names a certificate-only entry;
		    	// either case goes to the key service.
		    	if ( keyStore.isKeyEntry(keyApiPrivateAlias) ) {		        	
			    	// keyApiPrivateSecret must be configured on this path, since it is needed both
			    	// to read and to store the key entry.
			    	Key key = keyStore.getKey(keyApiPrivateAlias, keyApiPrivateSecret.toCharArray());
		        	// Re-encoding through an RSA KeyFactory throws InvalidKeySpecException if the
		        	// stored key is not an RSA key.
		        	PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(key.getEncoded());
		        	KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		        	PrivateKey privateKey = keyFactory.generatePrivate(spec);		        	
			        return Jwt.encodeJwt(privateKey, payload);		    		
		    	} else {
			        KeyRequestWrapper requestWrapper = new KeyRequestWrapper();
			        requestWrapper.alias = keyApiPrivateAlias;
			        requestWrapper.secret = keyApiSecret;
			        requestWrapper.keySecret = keyApiPrivateSecret;
			        requestWrapper.storeSecret = keyApiStoreSecret;
			        String json = gson.toJson(requestWrapper);
			        // No separator is added beyond the one shown, so a base of X gives
			        // X/Authority/key and keyApiUrl should not end with a slash.
			        HttpPost request = new HttpPost(keyApiUrl + "/Authority/key");		        
			        StringEntity requestEntity = new StringEntity(
			        		json,
			        		ContentType.APPLICATION_JSON);		        
			        request.setEntity(requestEntity);
			        httpClient = httpClientBuilder.build();
			        response = httpClient.execute(request);
			        int statusCode = response.getStatusLine().getStatusCode();
			        // Any other status becomes IOException "Status Code n", which the catch below
			        // wraps in RestException.
			        if ( statusCode == 200 ) {
			            String responseJson = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			            KeyResponseWrapper responseWrapper = gson.fromJson(responseJson, KeyResponseWrapper.class);
			            String body = responseWrapper.payload;
			            // Requires the URL-safe Base64 alphabet; invalid input throws
			            // IllegalArgumentException, which is not among the caught types and so
			            // leaves encodeJwt unwrapped.
			            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getUrlDecoder().decode(body));
			            ObjectInputStream ois = openKeyObjectStream(bais);
			            // The first object must be the key; an object of another type fails the
			            // cast with ClassCastException.
			            Key key = (Key)ois.readUnshared();
			            ArrayList<Certificate> certificates = new ArrayList<Certificate>();
			            try {
				            Certificate certificate = null;
				            // Certificates are read until a null object or the end of the stream,
				            // which shows up as EOFException; both ways of ending the list are
				            // accepted.
				            while ( (certificate = (Certificate)ois.readUnshared()) != null ) {
				            	certificates.add(certificate);
				            }			            	
			            } catch ( EOFException eof ) {
			            }
			            ois.close();
			            bais.close();
			            Certificate[] array = new Certificate[certificates.size()];
			            for ( int i = 0; i < array.length; i++ ) 
			            	array[i] = certificates.get(i);
					    // KeyStore requires a certificate chain for a private key, so a payload
					    // with no certificates fails here with IllegalArgumentException.
					    keyStore.setKeyEntry(keyApiPrivateAlias, key, keyApiPrivateSecret.toCharArray(), array);
					    // Persisting before signing means the next call finds the key entry and
					    // skips the network.
					    saveKeyStore(keyApiStorePath, keyApiStoreSecret, keyStore);
		        	    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(key.getEncoded());
		        	    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		        	    PrivateKey privateKey = keyFactory.generatePrivate(spec);
		    	        return Jwt.encodeJwt(privateKey, payload);
			        } else {
			        	throw new IOException("Status Code " + statusCode);
			        }
		    	}
	    	}else {
		        String jwtPrivateKey = getProperty("jwtPrivateKey");
		        return Jwt.encodeJwt(jwtPrivateKey, payload);
	    	}
	    } catch (IOException e) {
	    	throw new RestException(e);
	    } catch (KeyStoreException e) {
	    	throw new RestException(e);
	    } catch (CertificateException e) {
	    	throw new RestException(e);
	    } catch (UnrecoverableKeyException e) {
	    	throw new RestException(e);
	    } catch (NoSuchAlgorithmException e) {
	    	throw new RestException(e);
	    } catch (InvalidKeySpecException e) {
	    	throw new RestException(e);
	    } catch (InvalidKeyException e) {
	    	throw new RestException(e);
	    } catch (SignatureException e) {
	    	throw new RestException(e);
		} catch (ClassNotFoundException e) {
			throw new RestException(e);
		} finally {
			if ( response != null ) {
				try {
					response.close();				
					response = null;
				} catch (IOException e) {				
				}
			}
			if ( httpClient != null ) {
				try {
					httpClient.close();
					httpClient = null;
				} catch (IOException e) {
				}
			}			
		}
	}

	static class CrtRequestWrapper {
		String alias;
		String secret;
		String storeSecret;
	}

	static class CrtResponseWrapper {
		String alias;
		String payload;
		String checksum;		
	}
	
    /**
     * Checks a JWT against one of three public keys, mirroring encodeJwt: the jwtPublicKey
     * property when keyApiUrl is unset, else the certificate under keyApiPublicAlias in the
     * keystore, else a certificate fetched from keyApiUrl + "/Authority/crt", stored as a trusted
     * certificate entry and saved. Checked failures, including a bad signature, become
     * RestException.
     */
    @Override
    public synchronized JwtPayload decodeJwt(String jwt) throws RestException {
    	CloseableHttpClient httpClient = null;
    	CloseableHttpResponse response = null;
	    try {
		    String keyApiUrl = getProperty("keyApiUrl");
		    String keyApiSecret = getProperty("keyApiSecret");
		    String keyApiStorePath = getProperty("keyApiStorePath");
		    String keyApiStoreSecret = getProperty("keyApiStoreSecret");
		    String keyApiPublicAlias = getProperty("keyApiPublicAlias");
		    if ( keyApiUrl != null ) {
			    KeyStore keyStore = getKeyStore(keyApiStorePath, keyApiStoreSecret);
			    // False when the alias is missing or holds a key entry rather than a certificate,
			    // and both cases fetch from the service.
			    if ( keyStore.isCertificateEntry(keyApiPublicAlias) ) {
			    	Certificate certificate = keyStore.getCertificate(keyApiPublicAlias);
		        	// Fails with InvalidKeySpecException if the certificate's key is not RSA.
		        	X509EncodedKeySpec spec = new X509EncodedKeySpec(certificate.getPublicKey().getEncoded());
		        	KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		        	PublicKey publicKey = keyFactory.generatePublic(spec);
				    return Jwt.decodeJwt(jwt, publicKey);
			    } else {
			        CrtRequestWrapper requestWrapper = new CrtRequestWrapper();
			        requestWrapper.alias = keyApiPublicAlias;
			        requestWrapper.secret = keyApiSecret;
			        requestWrapper.storeSecret = keyApiStoreSecret;
			        String json = gson.toJson(requestWrapper);
			        HttpPost request = new HttpPost(keyApiUrl + "/Authority/crt");
			        StringEntity requestEntity = new StringEntity(
			        		json,
			        		ContentType.APPLICATION_JSON);
			        request.setEntity(requestEntity);
			        httpClient = httpClientBuilder.build();
			        response = httpClient.execute(request);
			        int statusCode = response.getStatusLine().getStatusCode();
			        if ( statusCode == 200 ) {
			            String responseJson = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			            CrtResponseWrapper responseWrapper = gson.fromJson(responseJson, CrtResponseWrapper.class);			            
			            String body = responseWrapper.payload;
			            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getUrlDecoder().decode(body));
			            ObjectInputStream ois = openKeyObjectStream(bais);
			            // The payload for this endpoint carries exactly one serialised
			            // certificate; nothing after it is read.
			            Certificate certificate = (Certificate)ois.readUnshared();
			            ois.close();
			            bais.close();
				        // Saving the certificate means the next call verifies locally without
				        // contacting the service.
				        keyStore.setCertificateEntry(keyApiPublicAlias, certificate);
				        saveKeyStore(keyApiStorePath, keyApiStoreSecret, keyStore);
		        	    PublicKey publicKey = certificate.getPublicKey();
		        	    return Jwt.decodeJwt(jwt, publicKey);
			        } else {
			        	throw new IOException("Status Code " + statusCode);
			        }
			    }
		    } else {
		        String jwtPublicKey = getProperty("jwtPublicKey");
		        return Jwt.decodeJwt(jwt, jwtPublicKey);
		    }
		} catch (IOException e) {
			throw new RestException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RestException(e);
		} catch (InvalidKeySpecException e) {
			throw new RestException(e);
		} catch (InvalidKeyException e) {
			throw new RestException(e);
		} catch (SignatureException e) {
			throw new RestException(e);
		} catch (KeyStoreException e) {
			throw new RestException(e);
		} catch (CertificateException e) {
			throw new RestException(e);
		} catch (ClassNotFoundException e) {
			throw new RestException(e);
		} finally {
			if ( response != null ) {
				try {
					response.close();
					response = null;
				} catch (IOException e) {
				}
			}	
			if ( httpClient != null ) {
				try {
					httpClient.close();
					httpClient = null;
				} catch (IOException e) {
				}
			}
		}
    }

    /**
     * Verifies against an explicitly given key string rather than the configured key sources,
     * wrapping crypto failures in RestException.
     */
    public synchronized JwtPayload decodeJwt(String jwt, String jwtPublicKey) throws RestException {
    	
	    try {
		    return Jwt.decodeJwt(jwt, jwtPublicKey);
		} catch (NoSuchAlgorithmException e) {
			throw new RestException(e);
		} catch (InvalidKeySpecException e) {
			throw new RestException(e);
		} catch (InvalidKeyException e) {
			throw new RestException(e);
		} catch (SignatureException e) {
			throw new RestException(e);
		}

    }

	/**
	 * Parses a multipart POST. The first path segment after uriPrefix names a class in packageNm
	 * that must be a RestUploadRequest; later segments become its parameters. Form fields are
	 * collected into formVars, and the first file part's stream is handed to the request for its
	 * execute method to read. No annotated-method dispatch happens on this path.
	 */
	protected AbstractRestRequestBase parseUploadPostRequest(IRestService restService, String packageNm, String uriPrefix,
			HttpServletRequest request) throws RestException, ClassNotFoundException, InstantiationException,
			IllegalAccessException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			SignatureException, IOException, FileUploadException {
		String jwt = parseAuthorizationHeader(request.getHeader("Authorization"));
		String uri = request.getRequestURI();
		if (uri != null) {
			AbstractRestRequestBase restRequest = null;
			RestUploadRequest restUploadRequest = null;
			// The prefix has to be found after position 0; for example URI "/app/rest/Upload/x"
			// with prefix "/rest/" gives idxP 4 and path "Upload/x". Without a match,
			// restUploadRequest stays null and the check below throws "parse error.".
			int idxP = uri.indexOf(uriPrefix);
			if (idxP > 0) {
				String path = uri.substring(idxP + uriPrefix.length());
				// A trailing slash adds no segment, but a double slash adds an empty one; a prefix
				// without its closing slash makes the first segment empty, and Class.forName then
				// fails on a name ending in a dot.
				String[] segments = path.split("/");
				int pos = 0;
				for (String segment : segments) {
					segment = segment.trim();
					if (pos == 0) {
						String clsNm = packageNm + "." + segment;
						Class<?> cls = Class.forName(clsNm);
						Object oRequest = cls.newInstance();
						if (RestUploadRequest.class.isInstance(oRequest)) {
							restUploadRequest = (RestUploadRequest) oRequest;
							restUploadRequest.setJwt(jwt);
							// The JWT is only decoded when the request asks for authentication, so
							// anonymous requests may arrive with a null token.
							if ( restUploadRequest.isAuthRequired() )
								restUploadRequest.setJwtPayload(decodeJwt(jwt));
						} else {
							throw new RestException(segment + " not a rest file upload request");
						}
					} else {
						restUploadRequest.addParameter(segment);
					}
					pos++;
				}
			}
			if (restUploadRequest == null)
				throw new RestException("parse error.");
			Hashtable<String, String> formVars = new Hashtable<String, String>();
			ServletFileUpload upload = new ServletFileUpload();
			// Uses the streaming API, so each part must be read before moving to the next;
			// stopping at the file part leaves its stream open for the request object.
			FileItemIterator iter = upload.getItemIterator(request);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				String name = item.getFieldName();
				if (item.isFormField()) {
					InputStream stream = item.openStream();
					if (name != null) {
						String value = Streams.asString(stream);
						if (value != null) {
							formVars.put(name, value);
						}
					}
				} else {
					InputStream stream = item.openStream();
					if (restUploadRequest instanceof RestFileUploadRequest) {
						RestFileUploadRequest fileUploadRequest = (RestFileUploadRequest) restUploadRequest;
						if ((name != null) && (name.equals("file"))) {
							fileUploadRequest.setRemoteFileName(item.getName());
						}
					}
					restUploadRequest.setInputStream(stream);
					// only one input stream is handled, so stop after the first file item
					break;
				}
			}
			// Holds only the form fields sent before the first file part, because the loop stops
			// there; clients must place their fields ahead of the file.
			restUploadRequest.setFormVars(formVars);
			restRequest = restUploadRequest;
			return restRequest;
		}
		throw new RestException("parse error.");
	}

	/**
	 * Parses a non-multipart POST or PUT whose body is already read into sb. The first segment
	 * names the request class, whose declared parameter class, if any, gets the body as its
	 * payload: type 0 decodes it with Gson, type 1 passes the raw string, any other type sets
	 * nothing. A second segment that names an annotated method also decodes the body again for
	 * that method's own parameter; otherwise it and all later segments are added as parameters. An
	 * empty body decodes to null through Gson.
	 */
	protected RestApiCall parsePostOrPutRequest(IRestService restService, String packageNm, String uriPrefix,
			String jwt, String uri, Map<String, String[]> parameters, StringBuilder sb)
			throws RestException, ClassNotFoundException, InstantiationException, IllegalAccessException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, SignatureException, IOException {
		System.err.println(">>>>>>>>>>>> " + uri);
		if (uri != null) {
			RestApiCall restApiCall = new RestApiCall();
			restApiCall.restRequest = null;
			System.err.println(uri + " !" + uriPrefix);
			int idxP = uri.indexOf(uriPrefix);
			// With no prefix match the returned call has a null restRequest, which doPost and
			// doPut then reject with a RestException.
			if (idxP > 0) {
				String path = uri.substring(idxP + uriPrefix.length());
				String[] segments = path.split("/");
				int pos = 0;
				Class<?> cls = null;
				for (String segment : segments) {
					segment = segment.trim();
					if (pos == 0) {
						String clsNm = packageNm + "." + segment;
						System.err.println("" + clsNm);
						cls = Class.forName(clsNm);
						Object oRequest = cls.newInstance();
						if (AbstractRestRequestBase.class.isInstance(oRequest)) {
							restApiCall.restRequest = (AbstractRestRequestBase) oRequest;
							restApiCall.restRequest.setJwt(jwt);
							if ( restApiCall.restRequest.isAuthRequired() )
								restApiCall.restRequest.setJwtPayload(decodeJwt(jwt));
							Class<?> clsParameter = restApiCall.restRequest.getParameterClass();
							if (clsParameter != null) {
								Object oParameter = null;
								switch (restApiCall.restRequest.getParameterType()) {
								case 0:
									oParameter = gson.fromJson(new String(sb), clsParameter);
									restApiCall.restRequest.setPayload(oParameter);
									break;
								case 1:
									restApiCall.restRequest.setPayload(new String(sb));
									break;
								}
							}
						} else {
							throw new RestException(segment + " not a rest request");
						}
					} else if (pos == 1) {
						// When the second segment is not a method name, the parameter list starts
						// with it; when it is, parameters start at the third segment.
						if ( !setRestApiCallMethod(restApiCall, cls, segment) ) {
							restApiCall.restRequest.addParameter(segment);
						} else {
							if ( restApiCall.parameterClass != null ) {
								// A String parameter receives the raw body, so text bodies are not
								// run through Gson.
								if ( String.class.equals(restApiCall.parameterClass) ) {
									restApiCall.restRequestParameter = new String(sb);
								} else {
									restApiCall.restRequestParameter = gson.fromJson(new String(sb),restApiCall.parameterClass);
								}
							}
						}
					} else {
						restApiCall.restRequest.addParameter(segment);
					}
					pos++;
				}
			}
			return restApiCall;
		}
		throw new RestException("parse error.");
	}

	/**
	 * Same segment rules as parsePostOrPutRequest, but with no body: restRequestParameter is never
	 * set, so a matched method that declares a body parameter is invoked with null for it. With no
	 * prefix match, the returned call has a null restRequest.
	 */
	protected RestApiCall parseGetRequest(IRestService restService, String packageNm, String uriPrefix, String jwt,
			String uri, Map<String, String[]> parameters)
			throws RestException, ClassNotFoundException, InstantiationException, IllegalAccessException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, SignatureException {
		restService.log(uri + " " + uriPrefix + " " + packageNm);
		if (uri != null) {
			RestApiCall restApiCall = new RestApiCall();
			restApiCall.restRequest = null;
			int idxP = uri.indexOf(uriPrefix);
			if (idxP > 0) {
				String path = uri.substring(idxP + uriPrefix.length());
				String[] segments = path.split("/");
				int pos = 0;
				Class<?> cls = null;
				for (String segment : segments) {
					segment = segment.trim();
					if (pos == 0) {
						String clsNm = packageNm + "." + segment;
						cls = Class.forName(clsNm);
						Object oRequest = cls.newInstance();
						if (AbstractRestRequestBase.class.isInstance(oRequest)) {
							restApiCall.restRequest = (AbstractRestRequestBase) oRequest;
							restApiCall.restRequest.setJwt(jwt);
							if ( restApiCall.restRequest.isAuthRequired() )
								restApiCall.restRequest.setJwtPayload(decodeJwt(jwt));
						} else {
							throw new RestException(segment + " not a valid name");
						}
					} else if ( pos == 1 ) {
						if ( !setRestApiCallMethod(restApiCall, cls, segment) ) {
							restApiCall.restRequest.addParameter(segment);
						}						
					} else {
						restApiCall.restRequest.addParameter(segment);
					}
					pos++;
				}
			}
			return restApiCall;
		}
		throw new RestException("parse error.");
	}
	
	/**
	 * Adapts the servlet response to IRestResponse. Each respond or sendStatus call sets its
	 * headers, writes and then flushes, which commits the response, so headers cannot be changed
	 * afterwards. The servlet API forbids using both getOutputStream and getWriter on one
	 * response, so byte or stream output cannot be mixed with string output for the same request.
	 */
	private class RestResponseImpl implements IRestResponse {
		private final HttpServletResponse response;
		public RestResponseImpl(HttpServletResponse response) {
			this.response = response;
		}
		@Override
		public void report(String msg, Throwable t) throws IOException {
			log(msg, t);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		@Override
		public void respond(byte[] data, String contentType, boolean cached) throws IOException {
			if ( !cached )
				response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", contentType);
			response.getOutputStream().write(data);
			response.flushBuffer();
		}
		@Override
		public void respond(InputStream inputstream, String contentType, boolean cached) throws IOException {
			if ( !cached )
				response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", contentType);
			// Copies in 10000-byte chunks until read returns -1; the input stream is left open for
			// the caller to close.
			byte[] buf = new byte[10000];
			int bytes = 0;
            while(-1 != (bytes = inputstream.read(buf))) {
            	response.getOutputStream().write(buf, 0, bytes);
            }
			response.flushBuffer();
		}		
		@Override
		public void respond(String json) throws IOException {
			response.addHeader("cache-control","no-cache");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(json);
			response.flushBuffer();
		}
		@Override
		public void respond(String content, String contentType) throws IOException {
			response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", contentType);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(content);
			response.flushBuffer();			
		}
		@Override
		public void respond(Document doc) throws IOException {
			response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", "application/json");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(doc.toJson());
			response.flushBuffer();
		}
		@Override
		public void respond(JsonObject json) throws IOException {
			response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", "application/json");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(gson.toJson(json));
			response.flushBuffer();
		}
		@Override
		public void respond(JsonArray json) throws IOException {
			response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", "application/json");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(gson.toJson(json));
			response.flushBuffer();
		}
		@Override
		public void sendError(int status) throws IOException {
			response.addHeader("cache-control","no-cache");
			response.sendError(status);
		}
		@Override
		public void sendError(int status, String msg) throws IOException {
			response.addHeader("cache-control","no-cache");
			response.sendError(status, msg);
		}
		@Override
		public void sendStatus(int status, Document doc) throws IOException {
			response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", "application/json");
			response.setCharacterEncoding("UTF-8");
			response.setStatus(status);
			response.getWriter().print(doc.toJson());
			response.flushBuffer();					
		}
		@Override
		public void sendStatus(int status, JsonObject doc) throws IOException {
			response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", "application/json");
			response.setCharacterEncoding("UTF-8");
			response.setStatus(status);
			response.getWriter().print(gson.toJson(doc));
			response.flushBuffer();
		}
		@Override
		public void sendStatus(int status, JsonArray doc) throws IOException {
			response.addHeader("Cache-Control","no-cache");
			response.addHeader("Content-Type", "application/json");
			response.setCharacterEncoding("UTF-8");
			response.setStatus(status);
			response.getWriter().print(gson.toJson(doc));
			response.flushBuffer();		
		}
		@Override
		public HttpServletResponse getResponse() {
			return response;
		}
	}

	/**
	 * Prints the JSON form of a document holding a boolean and the largest int and long values,
	 * encoded through the same POJO-enabled registry as the servlet's Mongo client, showing how
	 * those number types are rendered.
	 */
	public static void main( String args[] ) throws Throwable {
		CodecRegistry pojoCodecRegistry = CodecRegistries.fromRegistries(MongoClient.getDefaultCodecRegistry(),
        		CodecRegistries.fromProviders(PojoCodecProvider.builder().automatic(true).build()));	
		Document doc = new Document();
		doc.append("b", Boolean.FALSE);
		doc.append("i", Integer.MAX_VALUE);
		doc.append("l", Long.MAX_VALUE);
		System.out.println(doc.toJson(new DocumentCodec(pojoCodecRegistry)));
	}

	/**
	 * Answers CORS preflight requests for any origin, allowing the Authorization header so browser
	 * clients can send bearer tokens; no body is written, so the status stays at its default.
	 */
	protected void doOptions(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Access-Control-Allow-Methods", "OPTIONS, GET, POST, PUT");
		response.setHeader("Access-Control-Allow-Headers", "Origin, X-Requested-With, Content-Type, Accept, Authorization");
	}
	
	/**
	 * Runs a GET request. SQL requests get a fresh connection from the DataSource named by
	 * dataSourceName, invoked as (service, connection, response[, parameter]); plain requests as
	 * (service, response[, parameter]); without a matched method execute is called. Listed
	 * exceptions are logged and turned into a 500, an IOException from the request escapes to the
	 * container, and the connection is closed in finally in every case.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Connection connection = null;
		IRestResponse restResponse = new RestResponseImpl(response);
		// Set before any processing so that error responses also carry the CORS header.
		response.setHeader("Access-Control-Allow-Origin", "*");
		try {
			String jwt = parseAuthorizationHeader(request.getHeader("Authorization"));
			RestApiCall restApiCall = parseGetRequest(this, getProperty("restApiPackage"),
					getProperty("restApiUriPrefix"), jwt, request.getRequestURI(), request.getParameterMap());
			// A URI without the prefix leaves restRequest null, and the GET then ends with no body
			// and the default status.
			if (restApiCall.restRequest != null) {
				if (restApiCall.restRequest instanceof AbstractSqlRestRequest) {
					// An empty name fails before any lookup; a name like main is looked up as
					// jdbc/main in the JNDI environment.
					String dataSourceName = getProperty("dataSourceName", "");
					if (dataSourceName.isEmpty()) {
						throw new RestException("no data source name");
					}
					try {
						connection = getConnection(dataSourceName);
						AbstractSqlRestRequest abstractSqlRestRequest = (AbstractSqlRestRequest) restApiCall.restRequest;
						if ( restApiCall.method != null ) {
							if ( restApiCall.parameterClass != null ) {
								// For GET, restRequestParameter is always null, since there is no
								// body to decode.
								restApiCall.method.invoke(restApiCall.restRequest, this, connection,
										restResponse, restApiCall.restRequestParameter);								
							} else {
								restApiCall.method.invoke(restApiCall.restRequest, this, connection,
										restResponse);
							}
						} else {
							abstractSqlRestRequest.execute(this, connection, restResponse);
						}
					} catch (SQLException e) {
						restResponse.report("Exception", e);
					} catch (NamingException e) {
						restResponse.report("Exception", e);
					} catch (IllegalArgumentException e) {
						restResponse.report("Exception", e);
					} catch (InvocationTargetException e) {
						restResponse.report("Exception", e);
					}
				} else if (restApiCall.restRequest instanceof AbstractRestRequest) {
					AbstractRestRequest abstractRestRequest = (AbstractRestRequest) restApiCall.restRequest;
					log("exec restRequest " + restApiCall.restRequest);
					if ( restApiCall.method != null ) {
						if ( restApiCall.parameterClass != null ) {
							restApiCall.method.invoke(restApiCall.restRequest, this, restResponse, restApiCall.restRequestParameter);							
						} else {
							restApiCall.method.invoke(restApiCall.restRequest, this, restResponse);
						}
					} else {
						abstractRestRequest.execute(this, restResponse);
					}					
				} else {
					throw new RestException("not " + restApiCall.restRequest);
				}
			}
		} catch (RestException e) {
			restResponse.report("Exception", e);
		} catch (InvalidKeyException e) {
			restResponse.report("Exception", e);
		} catch (ClassNotFoundException e) {
			restResponse.report("Exception", e);
		} catch (InstantiationException e) {
			restResponse.report("Exception", e);
		} catch (IllegalAccessException e) {
			restResponse.report("Exception", e);
		} catch (NoSuchAlgorithmException e) {
			restResponse.report("Exception", e);
		} catch (InvalidKeySpecException e) {
			restResponse.report("Exception", e);
		} catch (SignatureException e) {
			restResponse.report("Exception", e);
		} catch (IllegalArgumentException e) {
			restResponse.report("Exception", e);
		} catch (InvocationTargetException e) {
			restResponse.report("Exception", e);
		} finally {
			closeConnection(connection);
		}
	}

	/**
	 * Splits by content type: multipart bodies go through parseUploadPostRequest and are always
	 * run through execute, while other bodies are read as text and dispatched like GET, including
	 * annotated methods with a decoded body parameter.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.err.println("!>>>>>>>>>>>> " + request.getRequestURI());
		Connection connection = null;
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			IRestResponse restResponse = new RestResponseImpl(response);
			response.setHeader("Access-Control-Allow-Origin", "*");
			try {
				AbstractRestRequestBase restRequest = parseUploadPostRequest(this, getProperty("restApiPackage"),
						getProperty("restApiUriPrefix"), request);
				if (restRequest instanceof AbstractSqlRestRequest) {
					String dataSourceName = getProperty("dataSourceName", "");
					if (dataSourceName.isEmpty()) {
						throw new RestException("no data source name");
					}
					try {
						connection = getConnection(dataSourceName);
						AbstractSqlRestRequest abstractSqlRestRequest = (AbstractSqlRestRequest) restRequest;
						abstractSqlRestRequest.execute(this, connection, restResponse);
					} catch (SQLException e) {
						restResponse.report("Exception", e);
					} catch (NamingException e) {
						restResponse.report("Exception", e);
					}
				} else if (restRequest instanceof AbstractRestRequest) {
					AbstractRestRequest abstractRestRequest = (AbstractRestRequest) restRequest;
					abstractRestRequest.execute(this, restResponse);
				} else {
					throw new RestException("not " + restRequest);
				}
			} catch (RestException e) {
				restResponse.report("Exception", e);
			} catch (InvalidKeyException e) {
				restResponse.report("Exception", e);
			} catch (ClassNotFoundException e) {
				restResponse.report("Exception", e);
			} catch (InstantiationException e) {
				restResponse.report("Exception", e);
			} catch (IllegalAccessException e) {
				restResponse.report("Exception", e);
			} catch (NoSuchAlgorithmException e) {
				restResponse.report("Exception", e);
			} catch (InvalidKeySpecException e) {
				restResponse.report("Exception", e);
			} catch (SignatureException e) {
				restResponse.report("Exception", e);
			} catch (FileUploadException e) {
				restResponse.report("Exception", e);
			} finally {
				closeConnection(connection);
			}
		} else {
			IRestResponse restResponse = new RestResponseImpl(response);
			response.setHeader("Access-Control-Allow-Origin", "*");			
			try {
				String jwt = parseAuthorizationHeader(request.getHeader("Authorization"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine drops line terminators, so a body of a, newline, b arrives as ab; JSON
				// still parses, but raw string bodies lose their line breaks.
				while ((line = request.getReader().readLine()) != null) {
					sb.append(line);
				}
				RestApiCall restApiCall = parsePostOrPutRequest(this, getProperty("restApiPackage"),
						getProperty("restApiUriPrefix"), jwt, request.getRequestURI(), request.getParameterMap(), sb);
				System.err.println(">> " + restApiCall);
				// A null restRequest from a URI without the prefix matches neither branch and is
				// reported as "not null".
				if (restApiCall.restRequest instanceof AbstractSqlRestRequest) {
					String dataSourceName = getProperty("dataSourceName", "");
					if (dataSourceName.isEmpty()) {
						throw new RestException("no data source name");
					}
					try {
						connection = getConnection(dataSourceName);
						AbstractSqlRestRequest abstractSqlRestRequest = (AbstractSqlRestRequest) restApiCall.restRequest;
						if ( restApiCall.method != null ) {
							if ( restApiCall.parameterClass != null ) {
								restApiCall.method.invoke(restApiCall.restRequest, this, connection,
										restResponse, restApiCall.restRequestParameter);																
							} else {
								restApiCall.method.invoke(restApiCall.restRequest, this, connection,
										restResponse);					
							}
						} else {
							abstractSqlRestRequest.execute(this, connection, restResponse);
						}
					} catch (SQLException e) {
						restResponse.report("Exception", e);
					} catch (NamingException e) {
						restResponse.report("Exception", e);
					} catch (IllegalArgumentException e) {
						restResponse.report("Exception", e);
					} catch (InvocationTargetException e) {
						restResponse.report("Exception", e);
					}
				} else if (restApiCall.restRequest instanceof AbstractRestRequest) {
					AbstractRestRequest abstractRestRequest = (AbstractRestRequest) restApiCall.restRequest;
					if ( restApiCall.method != null ) {
						if ( restApiCall.parameterClass != null ) {
							restApiCall.method.invoke(restApiCall.restRequest, this, restResponse, restApiCall.restRequestParameter);						
						} else {
							restApiCall.method.invoke(restApiCall.restRequest, this, restResponse);							
						}
					} else {
						abstractRestRequest.execute(this, restResponse);
					}
				} else {
					throw new RestException("not " + restApiCall.restRequest);
				}
			} catch (RestException e) {
				restResponse.report("Exception", e);
			} catch (InvalidKeyException e) {
				restResponse.report("Exception", e);
			} catch (ClassNotFoundException e) {
				restResponse.report("Exception", e);
			} catch (InstantiationException e) {
				restResponse.report("Exception", e);
			} catch (IllegalAccessException e) {
				restResponse.report("Exception", e);
			} catch (NoSuchAlgorithmException e) {
				restResponse.report("Exception", e);
			} catch (InvalidKeySpecException e) {
				restResponse.report("Exception", e);
			} catch (SignatureException e) {
				restResponse.report("Exception", e);
			} catch (IllegalArgumentException e) {
				restResponse.report("Exception", e);
			} catch (InvocationTargetException e) {
				restResponse.report("Exception", e);
			} finally {
				closeConnection(connection);
			}
		}		
	}

	/**
	 * Runs a PUT like a non-multipart POST, except that an annotated method is always invoked
	 * without the body argument; a method that declares a body parameter therefore fails with
	 * IllegalArgumentException, reported as a 500.
	 */
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection connection = null;
		IRestResponse restResponse = new RestResponseImpl(response);
		response.setHeader("Access-Control-Allow-Origin", "*");		
		try {
			String jwt = parseAuthorizationHeader(request.getHeader("Authorization"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = request.getReader().readLine()) != null) {
				sb.append(line);
			}
			RestApiCall restApiCall = parsePostOrPutRequest(this, getProperty("restApiPackage"),
					getProperty("restApiUriPrefix"), jwt, request.getRequestURI(), request.getParameterMap(), sb);
			if (restApiCall.restRequest instanceof AbstractSqlRestRequest) {
				String dataSourceName = getProperty("dataSourceName", "");
				if (dataSourceName.isEmpty()) {
					throw new RestException("no data source name");
				}
				try {
					connection = getConnection(dataSourceName);
					AbstractSqlRestRequest abstractSqlRestRequest = (AbstractSqlRestRequest) restApiCall.restRequest;
					if ( restApiCall.method != null ) {
						restApiCall.method.invoke(restApiCall.restRequest, this, connection,
								restResponse);
					} else {
						abstractSqlRestRequest.execute(this, connection, restResponse);
					}
				} catch (SQLException e) {
					restResponse.report("Exception", e);
				} catch (NamingException e) {
					restResponse.report("Exception", e);
				} catch (IllegalArgumentException e) {
					restResponse.report("Exception", e);
				} catch (InvocationTargetException e) {
					restResponse.report("Exception", e);
				}
			} else if (restApiCall.restRequest instanceof AbstractRestRequest) {
				AbstractRestRequest abstractRestRequest = (AbstractRestRequest) restApiCall.restRequest;
				if ( restApiCall.method != null ) {
					restApiCall.method.invoke(restApiCall.restRequest, this, restResponse);
				} else {
					abstractRestRequest.execute(this, restResponse);
				}
			} else {
				throw new RestException("not " + restApiCall.restRequest);
			}
		} catch (RestException e) {
			restResponse.report("Exception", e);
		} catch (InvalidKeyException e) {
			restResponse.report("Exception", e);
		} catch (ClassNotFoundException e) {
			restResponse.report("Exception", e);
		} catch (InstantiationException e) {
			restResponse.report("Exception", e);
		} catch (IllegalAccessException e) {
			restResponse.report("Exception", e);
		} catch (NoSuchAlgorithmException e) {
			restResponse.report("Exception", e);
		} catch (InvalidKeySpecException e) {
			restResponse.report("Exception", e);
		} catch (SignatureException e) {
			restResponse.report("Exception", e);
		} catch (IllegalArgumentException e) {
			restResponse.report("Exception", e);
		} catch (InvocationTargetException e) {
			restResponse.report("Exception", e);
		} finally {
			closeConnection(connection);
		}
	}

	/**
	 * Missing, non-numeric or out-of-range values give defaultValue; for example "30" gives 30,
	 * while "30s" and "3000000000" both give the default.
	 */
	@Override
	public Integer getIntegerProperty(String key, Integer defaultValue) {
		String s = getProperty(key);
		Integer i = null;
		if ( s != null ) {
			try {
				i = Integer.valueOf(s);
			} catch ( Exception e ) {
				i = defaultValue;
			}
		}
		else {
			i = defaultValue;
		}
		return i;
	}

	/**
	 * Same rules as getIntegerProperty, with the wider long range.
	 */
	@Override
	public Long getLongProperty(String key, Long defaultValue) {
		String s = getProperty(key);
		Long l = null;
		if ( s != null ) {
			try {
				l = Long.valueOf(s);
			} catch ( Exception e ) {
				l = defaultValue;
			}
		}
		else {
			l = defaultValue;
		}
		return l;
	}

	@Override
	public Gson getGson() {
		return gson;
	}

	/**
	 * Returns the shared static format itself, not a copy, so callers use the same object as the
	 * Gson date adapter.
	 */
	@Override
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Each call looks up the DataSource again and borrows a new connection, which the caller must
	 * return with closeConnection; a JNDI object that is not a DataSource fails the cast.
	 */
	@Override
	public Connection getConnection(String dataSourceName) throws SQLException, NamingException {
		Context initCtx = new InitialContext();
		Context envCtx = (Context) initCtx.lookup("java:comp/env");
		DataSource dataSource = (DataSource) envCtx.lookup("jdbc/" + dataSourceName);
		return dataSource.getConnection();
	}

	/**
	 * Accepts null, and a failed close is only printed, so finally blocks that call this never
	 * replace an exception already in flight.
	 */
	@Override
	public void closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Has no time zone set, so log timestamps use server local time, unlike the UTC dateFormat.
	 */
	private SimpleDateFormat sdfts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	private String timestamp() {
		// SimpleDateFormat keeps state between calls, so concurrent log calls lock it while
		// formatting.
		synchronized (sdfts) {
			return sdfts.format(new Date());
		}
	}
	
	/**
	 * Both log methods also override GenericServlet's, so servlet logging, including report in
	 * RestResponseImpl, goes to standard error with a timestamp instead of the container log.
	 */
	@Override
	public void log(String msg) {
		System.err.println(timestamp() + ": " + msg);
		System.err.flush();
	}
	
	@Override
	public void log(String msg, Throwable t) {
		System.err.println(timestamp() + ": " + msg);
		t.printStackTrace(System.err);
		System.err.flush();		
	}
	
	/**
	 * JSON body for getDirUrl: the caller's name and the service-zone property.
	 */
	private class GetUrlRequest {
		private String from;
		private String serviceZone;

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getServiceZone() {
			return serviceZone;
		}

		public void setServiceZone(String serviceZone) {
			this.serviceZone = serviceZone;
		}
	}

	private class GetUrlResponse {
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
		
	/**
	 * Posts to snsUrl + "/Urls/getDirUrl" with a 30-second timeout and returns the url field of a
	 * 200 reply. A 200 whose body lacks url returns null; any other status, a body that decodes to
	 * null, or an interrupted send ends in IOException "error.sns.unavailable", while network
	 * IOExceptions are printed and rethrown as they are.
	 */
	protected String getDirUrl(String from, String snsUrl) throws IOException {
		String urlString = snsUrl + "/Urls/getDirUrl";
		GetUrlRequest urlRequest = new GetUrlRequest();
		urlRequest.setFrom(from);
		urlRequest.setServiceZone(getProperty("service-zone"));		
		HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(urlString)).timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/json;charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(getGson().toJson(urlRequest))).build();
		try {
			HttpResponse<String> httpResponse = httpClient.send(httpRequest, 
					HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			if ( httpResponse.statusCode() == 200 ) {
				String jsonResponse = httpResponse.body();
				GetUrlResponse urlResponse = getGson().fromJson(jsonResponse, GetUrlResponse.class);
				if ( urlResponse != null ) {
					return urlResponse.getUrl();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		throw new IOException("error.sns.unavailable");
	}
		
	/**
	 * JSON body for getAcl, carrying the subject whose ACL is wanted.
	 */
	private class GetAclRequest {
		private String sub;

		@Override
		public String toString() {
			return "GetAclRequest [" + " sub=" + sub + "]";
		}

		public String getSub() {
			return sub;
		}

		public void setSub(String sub) {
			this.sub = sub;
		}
	}

	/**
	 * Appends "Acl/getAcl" with no separator, so the directory URL must already end with a slash,
	 * for example X/ giving X/Acl/getAcl. A 200 body is parsed into a BSON Document; any other
	 * status or an interrupt gives IOException "error.dir.unavailable", and JSON that fails to
	 * parse throws from Document.parse.
	 */
	protected Document getAcl(String url, String sub) throws IOException {
		String urlString = url + "Acl/getAcl";
		GetAclRequest aclRequest = new GetAclRequest();
		aclRequest.sub = sub;
		System.err.println("urlString " + urlString);
		HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(urlString)).timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/json;charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(getGson().toJson(aclRequest))).build();
		try {
			HttpResponse<String> httpResponse = httpClient.send(httpRequest, 
					HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			if ( httpResponse.statusCode() == 200 ) {
				String jsonResponse = httpResponse.body();
				return Document.parse(jsonResponse);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		throw new IOException("error.dir.unavailable");
	}
	
	/**
	 * Caches ACL documents by subject. snsUrl and dirUrl are resolved once and then kept for the
	 * servlet's lifetime, while the ACL map is cleared as a whole by the timer. The method lock
	 * means a slow remote fetch for one subject holds up every other lookup.
	 */
	private class AclCache {
		private HashMap<String, Document> acls = new HashMap<String, Document>();
		private String snsUrl = null;
		private String dirUrl = null;
		private long lastCacheClearTime = 0L; 
		public synchronized Document getAcl(String sub) throws IOException {
			// Starting from zero makes the first call clear the empty map and start the timer.
			// Entry life depends on when it was added: cleared at 0 s, an entry added at 100 s is
			// dropped at the first lookup after 120 s, about 20 s later.
			if ( (System.currentTimeMillis() - lastCacheClearTime) > aclCacheTimeout  ) {
				System.err.println("clear ACL Cache");
				lastCacheClearTime = System.currentTimeMillis();
				acls.clear();
			}
			Document acl = acls.get(sub);
			if ( acl != null )
				return acl;
			if ( snsUrl == null ) {
				String s = getProperty("snsUrl");
				if ( s == null ) {
					// A missing snsUrl gives a null ACL rather than an error, and is checked again
					// on every call until it appears.
					return null;
				} else {
					snsUrl = s;
				}
			}
			if ( dirUrl == null ) {
				// The servlet context's display name identifies this application to the service. A
				// null dirUrl from getDirUrl is not kept as a value, so the next call asks again.
				String from = getServletContext().getServletContextName();
				dirUrl = getDirUrl(from, snsUrl);
			}
			acl = RestServlet.this.getAcl(dirUrl, sub);
			// Neither null results nor failed fetches are cached, so they are retried on the next
			// lookup.
			if ( acl != null )
				acls.put(sub, acl);
			return acl;
		}
	}
	
	private AclCache aclCache = new AclCache();
	
	/**
	 * Uses the token's sub claim as the cache key, so jwt must not be null.
	 */
	public Document getAcl(JwtPayload jwt) throws IOException {
		return aclCache.getAcl(jwt.getSub());
	}

	public Document getAcl(String sub) throws IOException {
		return aclCache.getAcl(sub);
	}

	public boolean isHttpClientRequired() {
		return httpClientRequired;
	}

	/**
	 * Only has an effect when called before init, which is the one place that reads the flag.
	 */
	public void setHttpClientRequired(boolean httpClientRequired) {
		this.httpClientRequired = httpClientRequired;
	}	
}
