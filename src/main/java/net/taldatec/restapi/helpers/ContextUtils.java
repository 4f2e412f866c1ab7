/*
 * Reads configuration values bound in the JNDI environment naming context "java:comp/env". The
 * generic lookup fetches a name from that context and casts it to the requested class. Each
 * primitive overload delegates to it and returns the caller's default when nothing is bound.
 * Overloads are chosen by the default's type, so lookup("x", 5) uses the int version and
 * lookup("x", 5L) uses the long version.
 */
package net.taldatec.restapi.helpers;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public final class ContextUtils
{
  /**
   * JNDI Subcontext filter lookup.
   */
  private static final String LOOKUP = "java:comp/env";
  
  /** 
   * JNDI lookup for config parms.
   * @param <E>
   * 
   * @param name
   * @param returnType
   * @return
   * @throws NamingException
   */
  public static <E> E lookup(String name, Class<E> returnType) throws NamingException
  {
    // Obtain our environment naming context
    InitialContext initialContext = new InitialContext();
    // If this subcontext is not a Context, the method skips the lookup and returns null.
    Object object = initialContext.lookup(LOOKUP);
    if (object != null && object instanceof Context)
    {
      Context context = (Context) object;
      Object value;
      try
      {
        // A NameNotFoundException becomes null, so the primitive overloads fall back to their
        // default. Any other NamingException propagates to the caller.
        value = context.lookup(name);
      }
      catch (NameNotFoundException e)
      {
        return null;
      }
      if (value != null)
      {
        // Class.cast throws ClassCastException when the bound value has another type, for example
        // a String bound where Integer.class is requested.
        return returnType.cast(value);
      }
    }
    return null;
  }
  
  public static boolean lookup(String name, boolean defaultValue) throws NamingException
  {
    // Unboxing happens only after the null check, so an unbound name returns defaultValue instead
    // of throwing a NullPointerException.
    Boolean v = lookup(name,Boolean.class);
    if (v != null)
      return v.booleanValue();
    return defaultValue;
  }
  
  public static char lookup(String name, char defaultValue) throws NamingException
  {
    Character v = lookup(name,Character.class);
    if (v != null)
      return v.charValue();
    return defaultValue;
  }
  
  public static byte lookup(String name, byte defaultValue) throws NamingException
  {
    Byte v = lookup(name,Byte.class);
    if (v != null)
      return v.byteValue();
    return defaultValue;
  }
  
  public static short lookup(String name, short defaultValue) throws NamingException
  {
    Short v = lookup(name,Short.class);
    if (v != null)
      return v.shortValue();
    return defaultValue;
  }

  public static int lookup(String name, int defaultValue) throws NamingException
  {
    Integer v = lookup(name,Integer.class);
    if (v != null)
      return v.intValue();
    return defaultValue;
  }
  
  public static long lookup(String name, long defaultValue) throws NamingException
  {
    Long v = lookup(name,Long.class);
    if (v != null)
      return v.longValue();
    return defaultValue;
  }
  
  public static float lookup(String name, float defaultValue) throws NamingException
  {
    Float v = lookup(name,Float.class);
    if (v != null)
      return v.floatValue();
    return defaultValue;
  }
  
  public static double lookup(String name, double defaultValue) throws NamingException
  {
    Double v = lookup(name,Double.class);
    if (v != null)
      return v.doubleValue();
    return defaultValue;
  }
}
