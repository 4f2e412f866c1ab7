package net.taldatec.restapi.helpers;

import com.google.gson.Gson;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import net.taldatec.restapi.AbstractRestRequest2;
import net.taldatec.restapi.NaturalKeyMember;
import net.taldatec.restapi.ObjectIdKey;
import net.taldatec.restapi.RestException;

import org.bson.Document;
import org.bson.json.Converter;
import org.bson.json.JsonWriterSettings;
import org.bson.json.StrictJsonWriter;
import org.bson.types.ObjectId;

public abstract class MongoCRUDRestRequest extends AbstractRestRequest2
{
  /**
   * Converts dates to ISO date strings instead of epoch long integers.
   *
   */
  private static class JsonDateConverter implements Converter<java.util.Date> 
  {
    @Override
    public void convert(java.util.Date value, StrictJsonWriter writer)
    {
      if (value != null)
        writer.writeString(formatIso(value));
    }
    
    static public Date parse(String s)
    {
      if (s != null)
      {
        try
        {
          synchronized (isoF) { return isoF.parse(s); }
        }
        catch (Exception iff)
        {
          return null;
        }
      }
      return null;
    }
  }
  
  
  private static class JsonDateTimeConverter implements Converter<Long> 
  {

    @Override
    public void convert(Long value, StrictJsonWriter writer)
    {
      if (value != null)
      {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(value);
        c.setTimeZone(TimeZone.getDefault());
        Date date = new Date(value);
        writer.writeString(formatIso(date));
      }
    }
    
    static public Date parse(String s) throws RestException
    {
      if (s != null)
      {
        try
        {
          synchronized (isoF) { return isoF.parse(s); }
        }
        catch (Exception iff)
        {
          throw new RestException("invalid date: " + s);
        }
      }
      return null;
    }
  }
  
  protected static SimpleDateFormat isoF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

  private static String formatIso(Date d)
  {
    synchronized (isoF)
    {
      return isoF.format(d);
    }
  }
        
  protected JsonWriterSettings writerSettings = JsonWriterSettings.builder()
                             .dateTimeConverter(new JsonDateTimeConverter())
                             .build();
  
  /**
   * toJson of a document.
   * 
   * @param doc
   * @return
   */
  public String toJson(Document doc)
  {
    return doc.toJson(writerSettings);
  }
  
  /**
   * toJson of a document list.
   * 
   * @param gson
   * @param docs
   * @return
   */
  public String toJson(Gson gson,ArrayList<Document> docs)
  {
    return gson.toJson(docs);
  }
  
  public Document parse(String json)
  {
    return Document.parse(json);
  }
  
  /**
   * Break a result set to given page, in map key order
   * alternative implementation
   * uses TreeMap of key, document
   * @param map
   * @param qrow may be null
   * @param qrpp null or 0 for no pagination
   * @param enricher may be null
   * @return
   */
  protected Document paginate2(TreeMap<Object,Document> map,
      Integer qrow,
      Integer qrpp,
      IEnrichPaginatedRow enricher)
  {
    Document result = new Document();
    ArrayList<org.bson.Document> docs = new ArrayList<org.bson.Document>();
    
    // get total for pagination
    int maxRows = map.size();
    
    // get page number and count
    int row = 0;
    if (qrow != null) row = qrow.intValue();
    int rpp = 0;
    if (qrpp != null) rpp = qrpp.intValue();
    
    // probe for whole result set
    if (rpp <= 0)
    {
      for (Object key : map.keySet())
      {
        Document doc = map.get(key);
        if (enricher != null)
          enricher.enrich(doc);
        docs.add(doc);
      }
    }
    else
    {
      // according to page size, what is page?
      int pages = (maxRows - 1) / rpp;
      
      // force page to start of a page
      // negative maps to default page 
      if (row < 0)
        row = 0;
      
      // force page to end of the replies exactly
      int lastPage = pages * rpp;
      if (row > lastPage)
        row = lastPage;
      
      int r = 0;
      for (Object key : map.keySet())
      {
        if (r >= row)
        {
          if (r == row + rpp)
            break;  // page size achieved
          Document doc = map.get(key);
          if (enricher != null)
            enricher.enrich(doc);
          docs.add(doc);
        }
        r++;
      }
    }
    result.append("row", row);
    result.append("rowsPerPage", rpp);
    result.append("maxRows",maxRows);
    result.append("rows", docs);
    return result;
  }
  
  /**
   * Break a result set to given page, in map key order
   * 
   * @param map
   * @param qrow may be null
   * @param qrpp null or 0 for no pagination
   * @param enricher may be null
   * @return
   */
  protected Document paginate(TreeMap<String,Document> map,
      Integer qrow,
      Integer qrpp,
      IEnrichPaginatedRow enricher)
  {
    Document result = new Document();

    ArrayList<org.bson.Document> docs = new ArrayList<org.bson.Document>();    
    
    int maxRows = map.size();
    
    // get page number and count
    int row = 0;
    if (qrow != null) row = qrow.intValue();
    int rpp = 0;
    if (qrpp != null) rpp = qrpp.intValue();
    
    // probe for whole result set
    if (rpp <= 0)
    {
      for (String key : map.keySet())
      {
        Document doc = map.get(key);
        if (enricher != null)
          enricher.enrich(doc);
        docs.add(doc);
      }
    }
    else
    {
      // according to page size, what is page?
      int pages = (maxRows - 1) / rpp;
      
      // force page to start of a page
      // negative maps to default page 
      if (row < 0)
        row = 0;
      
      // force page to end of the replies exactly
      int lastPage = pages * rpp;
      if (row > lastPage)
        row = lastPage;
      
      int r = 0;
      for (String key : map.keySet())
      {
        if (r >= row)
        {
          if (r == row + rpp)
            break;  // page size achieved
          Document doc = map.get(key);
          if (enricher != null)
            enricher.enrich(doc);
          docs.add(doc);
        }
        r++;
      }
    }
    result.append("row", row);
    result.append("rowsPerPage", rpp);
    result.append("maxRows",maxRows);
    result.append("rows", docs);
    return result;
  }
  
  /**
   * Break a query result set to given page, in the iterable's order
   * 
   * @param fi may be null
   * @param cnt total number of rows
   * @param qrow may be null
   * @param qrpp null or 0 for no pagination
   * @param enricher may be null
   * @param sortParam may be null
   * @return
   */
  protected Document paginate(FindIterable<Document> fi,
      long cnt,
      Integer qrow,
      Integer qrpp,
      IEnrichPaginatedRow enricher,
      HashMap<String,Integer> sortParam)
  {
       
    Document result = new Document();
    ArrayList<org.bson.Document> docs = new ArrayList<org.bson.Document>();
    
    // get total for pagination
    int maxRows = (int)cnt;
    
    // get page number and count
    int row = 0;
    if (qrow != null) row = qrow.intValue();
    int rpp = 0;
    if (qrpp != null) rpp = qrpp.intValue();
    
    // probe for whole result set
    if (rpp <= 0)
    {
      if (fi != null)
      {
        for (Document d : fi)
        {
          if (enricher != null)
            enricher.enrich(d);
          docs.add(d);
        }
      }
    }
    else
    {
      // according to page size, what is page?
      int pages = (maxRows - 1) / rpp;
      
      // force page to start of a page
      // negative maps to default page 
      if (row < 0)
        row = 0;
      
      // force page to end of the replies exactly
      int lastPage = pages * rpp;
      if (row > lastPage)
        row = lastPage;
      
      int r = row;
      if (fi != null)
      {
        fi.skip(row);
        for (Document d : fi)
        {
          if (r >= row)
          {
            if (r == row + rpp)
              break;  // page size achieved
            if (enricher != null)
              enricher.enrich(d);
            docs.add(d);
          }
          r++;
        }
      }
    }
    
    result.append("row", row);
    result.append("rowsPerPage", rpp);
    result.append("maxRows",maxRows);
    if (sortParam != null)
      result.append("sortParam",sortParam);
    result.append("rows", docs);
    return result;
  }
  
  /**
   * Lowercase and trim text.
   * Null handling.
   * 
   * @param s
   * @return
   */
  public String makeComparable(String s)
  {
    if (s != null)
    {
      s = s.trim();
      if (s.isEmpty())
        return null;
      s = s.toLowerCase();
    }
    return s;
  }

  /**
   * Simple substring text search match in null-friendly, case-insensitive manner
   * 
   * @param queryString
   * @param field
   * @return
   */
  public boolean matches(String queryString,String field)
  {
    queryString = makeComparable(queryString);
    field = makeComparable(field);
    if (queryString == null) return true;
    if (field == null) return false;
    if (field.contains(queryString)) return true;
    return false;
  }
  
  /**
   * Analyze bean properties and fields for keying within mongo.
   *
   */
  private class KeyAnnotations
  {
    private Field objectIdKeyField;
    private ArrayList<Field> naturalKeyMemberFields;
    private ArrayList<Field> fields;
    
    public KeyAnnotations()
    {
      naturalKeyMemberFields = new ArrayList<Field>();
      fields = new ArrayList<Field>();
    }
    
    public Field getObjectIdKeyField()
    {
      return objectIdKeyField;
    }
    
    public void setObjectIdKeyField(Field objectIdKeyField)
    {
      this.objectIdKeyField = objectIdKeyField;
    }
    
    public ArrayList<Field> getNaturalKeyMemberFields()
    {
      return naturalKeyMemberFields;
    }
    
    public void addNaturalKeyMemberField(Field naturalKeyMemberField)
    {
      this.naturalKeyMemberFields.add(naturalKeyMemberField);
    }
    
    public ArrayList<Field> getFields()
    {
      return fields;
    }
    
    public void addField(Field field)
    {
      this.fields.add(field);
    }
    
  }

  /**
   * Analyzer - write results to KeyAnnotations instance.
   * 
   * @param cls
   * @return
   */
  private KeyAnnotations getKeyAnnotations(Class<?> cls)
  {
    KeyAnnotations keyAnnotations = new KeyAnnotations();
    
    // analyze fields
    for(Field f : cls.getDeclaredFields()) 
    {
      if(f.isAnnotationPresent(ObjectIdKey.class))
      {
        keyAnnotations.setObjectIdKeyField(f);
      }
      else if(f.isAnnotationPresent(NaturalKeyMember.class))
      {
        keyAnnotations.addNaturalKeyMemberField(f);
      }
      else
      {
        keyAnnotations.addField(f);
      }
    }
    
    return keyAnnotations;
  }

  /**
   * Read Field annotations and extract key fields from a document.
   * 
   * @param doc
   * @param aMap
   * @return Natural Key of form {'member1':'value1',...}
   * @throws RestException
   */
  private Document getNaturalKeyDocument(Document doc, KeyAnnotations aMap) throws RestException
  {
    Document keyDocument = new Document();
    if(aMap.getNaturalKeyMemberFields().size()>0)
    {
      for(Field f : aMap.getNaturalKeyMemberFields()) 
      {
        String fn = f.getName();
        Object o = doc.get(fn);
        if(o==null)
        {
          throw new RestException("missing key value for "+fn);
        }
        keyDocument.append(fn, o);
      }
    }
    else
    {
      throw new RestException("invalid key annotation");
    }
    
    return keyDocument;
  }
  
  /**
   * Add differencing field to a setList document.
   * 
   * @param setList
   * @param fieldName
   * @param existingField
   * @param modifiedField
   * @return
   */
  protected int addToSetList(Document setList,
      String fieldName,
      Number existingField,
      Number modifiedField)
  {
    // set new values here
    if (existingField == null)
    {
      if (modifiedField == null)
      {
        // null to null
        return 0;
      }
      else
      {
        // null to non-null
        setList.append(fieldName,modifiedField);
        return 1;
      }
    }
    else if (modifiedField == null)
    {
      // non-null to null
      setList.append(fieldName,modifiedField);
      return 1;
    }
    else
    {
      if (existingField.equals(modifiedField))
      {
        // non-null to same non-null
        return 0;
      }
      else
      {
        // non-null to different non-null
        setList.append(fieldName,modifiedField);
        return 1;
      }     
    }
  }
  
  /**
   * Based on field annotations, create $set $unset based on differences between documents.
   * 
   * @param aMap
   * @param existingDoc
   * @param newDoc
   * @return
   */
  private Document getUpdateSetList(
      KeyAnnotations aMap,
      Document existingDoc,
      Document newDoc) throws RestException
  {
    int fc = 0;
    int usc = 0;
    int sc = 0;
    Document setList = new Document();
    setList.append("modifiedAt", new java.util.Date());
    setList.append("modifiedBy", getJwtPayload().getSub());
    Document unsetList = new Document();
    
    for (Field f : aMap.getFields()) 
    {
      String fn = f.getName();
      Object m;
      if (f.getType().equals(java.util.Date.class))
      {
        m = JsonDateTimeConverter.parse(newDoc.getString(fn));
      }
      else
      {
        m = newDoc.get(fn);
      }
      
 System.err.println("==============================");
 System.err.println(f.getName());
 System.err.println(f.getType());
 System.err.println(m);
if(m!=null) System.err.println(m.getClass());
 System.err.println("==============================");
 
      Object x = existingDoc.get(fn);
      if (x == null)
      {
        if (m != null)
        {
          setList.put(fn, m);
          sc++;
          fc++;
        }
      }
      else
      {
        if (m == null)
        {
          unsetList.put(fn, m);
          usc++;
          fc++;
        }
        else
        {
          if (!x.equals(m))
          {
            setList.put(fn, m);
            sc++;
            fc++;
          }
        }
      }
    }
    
    if (fc == 0)
      return null;
    
    Document d = new Document();
    if (sc > 0)
      d.put("$set", setList);
    if (usc > 0)
      d.put("$unset", unsetList);
System.err.println("SET "+d);
    return d;
  }

  /**
   * Based on field annotations, create $set $unset based on specified values.
   * 
   * @param aMap
   * @param existingDoc
   * @param setList
   * @param unsetSet
   * @return
   */
  private Document getModifySetUnsetList(
      KeyAnnotations aMap,
      Document existingDoc,
      Document setList,
      List<String> unsetSet) throws RestException
  {
    int fc = 0;
    int usc = 0;
    int sc = 0;
    
    Document unsetList = new Document();
    
    for (Field f : aMap.getFields()) 
    {
      String fn = f.getName();
      
      if (setList != null)
      {
        if (setList.containsKey(fn))
        {
          if (f.getType().equals(java.util.Date.class))
          {
            Object m = JsonDateTimeConverter.parse(setList.getString(fn));
            setList.put(fn, m);
          }
          
   System.err.println("=======set=======================");
   System.err.println(f.getName());
   System.err.println(f.getType());
   
          sc++;
          fc++;
        }
      }
         
      if (unsetSet != null)
      {
        if (unsetSet.contains(fn))
        {
          unsetList.put(fn, null);
          
   System.err.println("=========Unset=====================");
   System.err.println(f.getName());
   System.err.println(f.getType());
   
          usc++;
          fc++;
        }
      }
    }
    
    if (fc == 0)
      return null;
    
    Document d = new Document();
    if (setList != null)
    {
      setList.append("modifiedAt", new java.util.Date());
      setList.append("modifiedBy", getJwtPayload().getSub());
    }
    if (sc > 0)
      d.put("$set", setList);
    if (usc > 0)
      d.put("$unset", unsetList);
System.err.println("SET "+d);
    return d;
  }
  
  /**
   * Create an insert document using only fields annotated interestingly.
   * 
   * @param aMap
   * @param newDoc
   * @return
   * @throws RestException 
   */
  private Document getInsertDoc(
      KeyAnnotations aMap,
      Document newDoc) throws RestException
  {
    Document insertDoc = new Document();
    
    for (Field f : aMap.getNaturalKeyMemberFields()) 
    {
      String fn = f.getName();
      Object m = newDoc.get(fn);
      if (m != null)
      {
        insertDoc.append(fn, m);
      }
    }
    
    for (Field f : aMap.getFields()) 
    {
      String fn = f.getName();
System.err.println("fn "+fn);
      Object m = newDoc.get(fn);
      if (m != null)
      {
        insertDoc.append(fn, m);
      }
    }
    
    Date now = new java.util.Date();
    insertDoc.append("createdBy", getJwtPayload().getSub());
    insertDoc.append("createdAt", now);
    insertDoc.append("modifiedBy", getJwtPayload().getSub());
    insertDoc.append("modifiedAt", now);
    
    return insertDoc;
  }
  
  public Document upsertDocument(MongoDatabase db,String collectionNm,Document doc, Class<?> beanClass) throws RestException, IOException
  {
    // get collection reference
    MongoCollection<Document> col = db.getCollection(collectionNm);  
    
    // extract keyAnnotations
    KeyAnnotations keyAnnotations = getKeyAnnotations(beanClass);
    
    Document naturalKeyDocument = null;
    try
    {
      naturalKeyDocument = getNaturalKeyDocument(doc,keyAnnotations);
    }
    catch (Exception x)
    {
      
    }
    if (naturalKeyDocument != null)
    {
      // use natural key to find existing document
System.err.println("UPD exkey="+naturalKeyDocument);
      FindIterable<Document> existing = col.find(naturalKeyDocument);
      Document existingDoc = existing.first();
      
      if (existingDoc == null)
      {    
        // insert
        Document insertDoc = getInsertDoc(keyAnnotations,doc);
System.err.println("1INS "+insertDoc);
        col.insertOne(insertDoc);
        return readDocument(db,collectionNm,new Document("_id",insertDoc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName())));
      }
      else
      {
        // update
        Document setListDoc = getUpdateSetList(keyAnnotations,existingDoc,doc);
        if (setListDoc == null)
          return new Document();
        col.updateOne(new Document("_id",existingDoc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName())), setListDoc);
        return readDocument(db,collectionNm,new Document("_id",existingDoc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName())));
      }
    }
    else
    {
      // compose existing _id and refer
      ObjectId id = doc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName());
      Document idDoc = new Document("_id",id);
      FindIterable<Document> existing = col.find(idDoc);
      Document existingDoc = existing.first();
      
      if (existingDoc == null)
      {    
        // insert
        Document insertDoc = getInsertDoc(keyAnnotations,doc);
System.err.println("2INS "+insertDoc);
        col.insertOne(insertDoc);
        return readDocument(db,collectionNm,new Document("_id",insertDoc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName())));
      }
      else
      {
        // update
        Document setListDoc = getUpdateSetList(keyAnnotations,existingDoc,doc);
        if (setListDoc != null)
          col.updateOne(idDoc, setListDoc);
        return readDocument(db,collectionNm,idDoc);
      }
    }
  }
  
  public Document modifyDocument(
          MongoDatabase db,
          String collectionNm,
          Document doc,
          Class<?> beanClass,
          Document setList,
          List<String> unsetSet)
          throws RestException, IOException
  {
    // get collection reference
    MongoCollection<Document> col = db.getCollection(collectionNm);  
    
    // extract keyAnnotations
    KeyAnnotations keyAnnotations = getKeyAnnotations(beanClass);
    Document naturalKeyDocument = null;
    try
    {
      naturalKeyDocument = getNaturalKeyDocument(doc,keyAnnotations);
    }
    catch (Exception x)
    {
      
    }
    if (naturalKeyDocument != null)
    {
      // use natural key to find existing document
System.err.println("UPD exkey="+naturalKeyDocument);
      FindIterable<Document> existing = col.find(naturalKeyDocument);
      Document existingDoc = existing.first();
      
      if (existingDoc == null)
      {    
        throw new RestException("document to modify does not exist");
      }
      else
      {
        // update
        Document setListDoc = getModifySetUnsetList(keyAnnotations,existingDoc,setList,unsetSet);
        if (setListDoc == null)
          return new Document();
        col.updateOne(new Document("_id",existingDoc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName())), setListDoc);
        return readDocument(db,collectionNm,new Document("_id",existingDoc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName())));
      }
    }
    else
    {
      // compose existing _id and refer
      ObjectId id = doc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName());
      Document idDoc = new Document("_id",id);
      FindIterable<Document> existing = col.find(idDoc);
      Document existingDoc = existing.first();
      
      if (existingDoc == null)
      {    
        throw new RestException("_id: document to modify does not exist");
      }
      else
      {
        // update
        Document setListDoc = getModifySetUnsetList(keyAnnotations,existingDoc,setList,unsetSet);
        if (setListDoc != null)
          col.updateOne(idDoc, setListDoc);
        return readDocument(db,collectionNm,idDoc);
      }
    }
  }
  
  /**
   * Delete document based on its properties.
   * 
   * @param db
   * @param collectionNm
   * @param doc
   * @param beanClass
   * @return
   * @throws RestException
   * @throws IOException
   */
  public int deleteDocument(MongoDatabase db,String collectionNm,Document doc, Class<?> beanClass) throws RestException, IOException
  {
    // get collection reference
    MongoCollection<Document> col = db.getCollection(collectionNm);  
    
    // extract keyAnnotations
    KeyAnnotations keyAnnotations = getKeyAnnotations(beanClass);
    
    long deleted = col.deleteOne(new Document("_id",doc.getObjectId("_"+keyAnnotations.getObjectIdKeyField().getName()))).getDeletedCount();
 
    return (int) deleted;
  }
  
  /**
   * Mass document delete based on a series of Base64 encoded filter documents.
   * 
   * @param db
   * @param collectionNm
   * @param json
   * @return
   * @throws RestException
   * @throws IOException
   */
  public int deleteDocuments(MongoDatabase db,String collectionNm,String json) throws RestException, IOException
  {
    Document idDoc = Document.parse(json);
    List<String> keys = idDoc.getList("keys", String.class);
    
    // get collection reference
    MongoCollection<Document> col = db.getCollection(collectionNm);
    
    int d = 0;
    for(String key : keys)
    {
      if (col.findOneAndDelete(Document.parse(new String(Base64.getDecoder().decode(key),StandardCharsets.UTF_8))) != null)
        d++;
    }
    
    return d;
  }
  
  public Document readDocument(MongoDatabase db,String collectionNm,Document idDoc) throws RestException, IOException
  {
    // get collection reference
    MongoCollection<Document> col = db.getCollection(collectionNm);
        
    FindIterable<Document> existing = col.find(idDoc);
System.err.println(existing);
    return existing.first();
  }
}
