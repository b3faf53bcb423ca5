package com.seldevia.web.common;

import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.test.PreferenceRestorer;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.Cookie;

/**
 * Cookies are used extensively in WDK for recording user preferences.  WDK supports two
 * categories of cookies:
 * <p>
 * The first one are session cookies, only valid in the context of the current
 * session.  Session cookies won't be written to the user disk store and will be lost
 * if the user exits the application or kills the Web browser.
 * </p>
 * <p>The second category of cookies is used for saving customized user preferences.
 * These persistent cookies are subject to the usual cookie limits like the maximal
 * size of 4K characters.
 */
public class CookieJar implements Serializable
{
  /**
   * Single cookie length limit in characters. writeCookie rejects any compressed value longer than
   * this.
   */
  private static final int COOKIE_MAX_LENGTH = 4096;
  private static final String WDK_PREF_COOKIE_NAME_PREFIX = "d6_wdk_pref";
  private static final String PRE_D6_WDK_PREF_COOKIE_NAME_PREFIX = "wdk_pref_cookie_";
  private static final String WDK_SESSION_PREF_COOKIE_NAME_PREFIX = "wdk_sess_cookie_";
  /**
   * Ten 365-day years in seconds: 60*60*24*365*10 = 315,360,000. This still fits in an int.
   */
  private static final int PERSISTENT_COOKIE_LIFETIME = 60 * 60 * 24 * 365 * 10;
  /**
   * A negative max age marks session cookies. getCookieMap picks the session map only for exactly
   * this value.
   */
  private static final int SESSION_COOKIE_LIFETIME = -1;
  /**
   * Separates name=value pairs in the serialized map. setCookie rejects values containing it
   * because deserialize splits on it.
   */
  private static final String COOKIE_SEPARATOR = "<!";

  private transient boolean m_isSecure = false;
  private transient boolean m_isInitialized = false;
  private transient String m_cookiePath = null;
  /**
   * The maps are transient, so after Java deserialization they are not rebuilt from the request
   * cookies.
   */
  private transient CookieMap m_persistentCookieMap = new CookieMap(WDK_PREF_COOKIE_NAME_PREFIX);
  private transient CookieMap m_sessionCookieMap = new CookieMap(WDK_SESSION_PREF_COOKIE_NAME_PREFIX);

  /**
   * Name of the NLS property bundle.
   */
  public static final String NLS_PROP = "com.seldevia.web.form.common.CookieJarNlsProp";

  /**
   * Special value for sending empty cookies (used to delete a single cookie on the client side).
   */
  public static final String EMPTY_COOKIE_VALUE = "__EMPTYTPME__";

  /**
   * The only Friend instance. Its private constructor means only CookieJar can pass one to
   * CookieManager.
   */
  private static final Friend s_friend = new Friend();

  /**
   * Property bundle that contains cookie id mapping. Mapped ids will be prefixed with $.
   */
  private static final String COOKIEJAR_PROP
          = "com.seldevia.web.common.CookieJarProp";


  /**
   * Creates a CookieJar from the request cookies.
   *
   * @param cookies The cookies from the request.
   */
  public CookieJar(Cookie[] cookies)
  {
    this.init(cookies, false);
  }

  /**
   * Creates a CookieJar from the request cookies.
   *
   * @param cookies The cookies from the request.
   * @param isSecure true for a secure context, false otherwise.
   */
  public CookieJar(Cookie[] cookies, boolean isSecure)
  {
    this.init(cookies, isSecure);
  }

  /**
   * Creates a CookieJar from the request cookies.
   *
   * @param cookies    The cookies from the request.
   * @param isSecure   true for a secure context, false otherwise.
   * @param cookiePath The path written with the cookies.
   */
  public CookieJar(Cookie[] cookies, boolean isSecure, String cookiePath)
  {
    // The path must be set before init, because serialize later writes every cookie with this
    // path.
    this.m_cookiePath = cookiePath;
    this.init(cookies, isSecure);
  }

  /**
   * Utility method to check if a cookie was created and is managed by WDK.
   *
   * @param cookieName The cookie name.
   * @return true if the cookie was created and is managed by WDK, otherwise false
   */
  public static boolean isWDKCookie(String cookieName)
  {
    return cookieName.startsWith(WDK_PREF_COOKIE_NAME_PREFIX) ||
            cookieName.startsWith(WDK_SESSION_PREF_COOKIE_NAME_PREFIX);
  }

  /**
   * @return The value of the initialization flag.
   */
  public boolean isInitialized()
  {
    return this.m_isInitialized;
  }

  /**
   * Removes a Cookie from the session and persistent maps of this CookieJar.
   * The next serialize call will then write the changed maps.
   *
   * @param cookieName the cookie to delete.
   */
  public void removeCookie(String cookieName)
  {
    // remove from both the session and the persistent map
    getCookieMap(SESSION_COOKIE_LIFETIME).remove(cookieName);
    // Removes from both maps, so the name is gone whichever lifetime it was set with.
    getCookieMap(PERSISTENT_COOKIE_LIFETIME).remove(cookieName);

    //remove from Preference recordings if any
    if (TestCaseProcessor.inService() || TestStepRecorder.isRecording())
    {
      // Keeps the test preference recording in step with removals, mirroring setSessionCookie.
      PreferenceRestorer.getInstance().removeTemporaryPreference(cookieName);
    }

  }

  /**
   * Deletion of specified cookies
   *
   * @param cookieNames The names of the persistent cookies to delete, may be null.
   */
  public void removePersistentCookies(List<String> cookieNames)
  {
    if (cookieNames != null)
    {
      for (String cookieName : cookieNames)
      {
        this.removePersistentCookie(cookieName);
      }
    }
  }

  /**
   * Removes a Cookie from the persistent map of this CookieJar.
   * The next serialize call will then write the changed map.
   *
   * @param cookieName the cookie to delete.
   */
  public void removePersistentCookie(String cookieName)
  {
    getCookieMap(PERSISTENT_COOKIE_LIFETIME).remove(cookieName);
  }

  /**
   * Sets the cookie value in the cookie id/value map for the specified name.
   * The cookie will be written to disk.
   *
   * @param name  The WDK cookie id without prefix.
   * @param value The cookie value.
   */
  public void setCookie(String name, String value)
  {
    this.setCookie(name, value, PERSISTENT_COOKIE_LIFETIME);
  }

  /**
   * Sets a persistent cookie.
   *
   * @param name  The WDK cookie id without prefix.
   * @param value The cookie value to set.
   */
  public void setPersistentCookie(String name, String value)
  {
    // call setCookie with persistent lifetime
    this.setCookie(name, value, PERSISTENT_COOKIE_LIFETIME);
  }

  /**
   * Sets a session cookie (won't be saved to permanent storage).
   *
   * @param name  The WDK cookie id without prefix.
   * @param value The cookie value to set.
   */
  public void setSessionCookie(String name, String value)
  {
    if (TestCaseProcessor.inService() || TestStepRecorder.isRecording())
    {
      // Recorded before the map update, and only while a test is running or recording.
      PreferenceRestorer.getInstance().setTemporaryPreference(name, value);
    }

    // call setCookie with session lifetime
    this.setCookie(name, value, SESSION_COOKIE_LIFETIME);
  }

  /**
   * @return True if the cookie was modified, otherwise false.
   */
  public boolean isModified()
  {
    return this.isPersistentCookieModified() || this.isSessionCookieModified();
  }

  /**
   * @return True if the session cookie was modified, otherwise false.
   */
  public boolean isSessionCookieModified()
  {
    return this.m_sessionCookieMap.isModified();
  }

  /**
   * @return True if the persistent cookie was modified, otherwise false.
   */
  public boolean isPersistentCookieModified()
  {
    return this.m_persistentCookieMap.isModified();
  }


  /**
   * @param writer Serialize the content to a Writer.
   * @throws IOException Serialization error.
   */
  public synchronized void serialize(Writer writer) throws IOException
  {
    // Only modified maps are written, so an unchanged jar emits nothing to the writer.
    CookieMap map = this.getCookieMap(PERSISTENT_COOKIE_LIFETIME);
    if (map.isModified())
    {
      Calendar calendar = Calendar.getInstance();
      // The expiry is an absolute time: now plus 315,360,000 seconds, in epoch milliseconds, for
      // the JavaScript Date.
      calendar.add(Calendar.SECOND, PERSISTENT_COOKIE_LIFETIME);
      long cookieTimeout = calendar.getTimeInMillis();
      map.serialize(writer, this.m_cookiePath, cookieTimeout);
    }

    map = this.getCookieMap(SESSION_COOKIE_LIFETIME);
    if (map.isModified())
    {
      // A non-positive expiry makes writeCookie omit the expires attribute, so the browser keeps
      // it for the session only.
      map.serialize(writer, this.m_cookiePath, -1);
    }
  }

  /**
   * Gets a common WDK cookie from the cookie id/value map.
   *
   * @param name The cookie id used to retrieve the cookie value.
   * @return The matching cookie value or null if no matching cookie was found.
   */
  public String getCookie(String name)
  {
    // Lookup order is session map, then persistent map, then the raw request cookie. A session
    // value shadows a persistent one with the same name.
    String cookieValue = this.getCookieMap(SESSION_COOKIE_LIFETIME).get(name);
    if (cookieValue == null)
    {
      cookieValue = this.getCookieMap(PERSISTENT_COOKIE_LIFETIME).get(name);
    }

    if (cookieValue == null)
    {
      // The last fallback reads a non-WDK request cookie through CookieManager, using the Friend
      // token for access.
      Cookie c = CookieManager.getRequestCookie(name, s_friend);
      if (c != null)
      {
        cookieValue = c.getValue();
      }
    }

    return cookieValue;
  }

  /**
   * Gets all persistent cookies.
   *
   * @return Key value map of cookie ids and values.
   */
  public Map<String, String> getAllPersistentCookies()
  {
    return this.getCookieMap(PERSISTENT_COOKIE_LIFETIME).list();
  }

  /**
   * Gets a specific persistent WDK cookie from the cookie id/value map.
   *
   * @param name The cookie id used to retrieve the cookie value.
   * @return The matching cookie value or null if no matching cookie was found.
   */
  public String getPersistentCookie(String name)
  {
    return this.getCookieMap(PERSISTENT_COOKIE_LIFETIME).get(name);
  }

  /**
   * Gets a specific session WDK cookie from the cookie id/value map.
   *
   * @param name The cookie id used to retrieve the cookie value.
   * @return The matching cookie value or null if no matching cookie was found.
   */
  public String getSessionCookie(String name)
  {
    return this.getCookieMap(SESSION_COOKIE_LIFETIME).get(name);
  }

  /**
   * Clears all persistent cookies.
   */
  public void clearPersistentCookies()
  {
    this.getCookieMap(PERSISTENT_COOKIE_LIFETIME).clear();
  }

  /**
   * Debug utility method for converting a Cookie object into a String.
   *
   * @param input Cookie object to dump.
   * @return Dumped Cookie info as string.
   */
  public static String traceCookie(Cookie input)
  {
    StringBuffer sb = new StringBuffer();

    sb.append("name = '").append(input.getName()).append("',");
    sb.append("value = '").append(input.getValue()).append("',");
    sb.append("domain = '").append(input.getDomain()).append("',");
    sb.append("path = '").append(input.getPath()).append("',");
    sb.append("comment = '").append(input.getComment()).append("',");
    sb.append("version = '").append(input.getVersion()).append("',");
    sb.append("max. age = '").append(input.getMaxAge()).append("',");
    sb.append("secure = '").append(input.getSecure()).append("'");

    return sb.toString();
  }


  /**
   * Compresses the input with a Deflater.
   *
   * @param input The String to compress.
   * @return A PseudoBase64 encoded compressed string.
   */
  static String compress(String input)
  {
    try
    {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
      DeflaterOutputStream dos = new DeflaterOutputStream(outputStream);
      // UTF-8 is used on both sides. decompress decodes with the same charset, so non-ASCII values
      // survive the round trip.
      dos.write(input.getBytes("UTF-8"));
      // Closing the deflater flushes the final compressed block. Reading the buffer before this
      // would give truncated data.
      dos.close();

      byte[] bytes = outputStream.toByteArray();
      return PseudoBase64.encodeBytes(bytes, 0, outputStream.size());
    }
    catch(IOException e)
    {
      throw new WrapperRuntimeException("An error occurred while compressing cookies", e);
    }
  }

  /**
   * Expand a compressed result.
   *
   * @param input A PseudoBase64 encoded compressed String.
   * @return A String expanded.
   */
  static String decompress(String input)
  {
    // restore '+' characters that arrive as ' '
    String base64Str = input.replace(' ', '+');
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);

    try
    {
      byte[] bytes = base64Str.getBytes();
      // PseudoBase64 must be the same encoding that compress produced.
      byte[] expandedBytes = PseudoBase64.decode(bytes, 0, bytes.length);
      ByteArrayInputStream inputStream = new ByteArrayInputStream(expandedBytes);
      InflaterInputStream iis = new InflaterInputStream(inputStream);

      byte[] buffer = new byte[1024];
      // The inflater reports 0 available once the end of the compressed stream is reached, which
      // ends the loop.
      while(iis.available() > 0)
      {
        // at least 1 byte is available, this will not block
        int read = iis.read(buffer, 0, buffer.length);
        if(read <= 0)
        {
          break;
        }

        outputStream.write(buffer, 0, read);
      }

      iis.close();
      outputStream.close();
      bytes = outputStream.toByteArray();
      return new String(bytes, 0, bytes.length, "UTF-8");
    }
    catch(IOException e)
    {
      throw new WrapperRuntimeException("An error occurred while de-compressing cookies", e);
    }
  }

  /**
   * Extracting all relevant WDK cookies from the request and restores the cookie id/value maps.
   *
   * @param cookies  Cookie objects from the container provided request.
   * @param isSecure true for a secure context, false otherwise
   */
  private void init(Cookie[] cookies, boolean isSecure)
  {
    this.m_isSecure = isSecure;

    if(cookies != null)
    {
      StringBuffer permanentBuffer = new StringBuffer();
      String oldCookie = null;
      StringBuffer sessionBuffer = new StringBuffer();

      // WDK cookies arrive split into numbered chunks. Their values are concatenated in the order
      // the request array lists them.
      for(Cookie cookie : cookies)
      {
        String cookieName = cookie.getName();
        if(cookieName.startsWith(WDK_PREF_COOKIE_NAME_PREFIX))
        {
          permanentBuffer.append(cookie.getValue());
        }
        else if(cookieName.startsWith(WDK_SESSION_PREF_COOKIE_NAME_PREFIX))
        {
          sessionBuffer.append(cookie.getValue());
        }
        else if(cookieName.startsWith(PRE_D6_WDK_PREF_COOKIE_NAME_PREFIX))
        {
          // Only one legacy cookie is kept. If several match, the last one in the array wins.
          oldCookie = cookie.getValue();
        }
      }

      // Legacy preferences are used only when no current-format persistent data arrived. They are
      // never merged with it.
      if(permanentBuffer.length() == 0)
      {
        // if no data is contained in the new cookie(s), add old prefs
        if(oldCookie != null && oldCookie.length() > 0)
        {
          permanentBuffer.append(oldCookie);
        }
      }

      if(permanentBuffer.length() > 0)
      {
        this.getCookieMap(PERSISTENT_COOKIE_LIFETIME).deserialize(permanentBuffer.toString());
      }
      if(sessionBuffer.length() > 0)
      {
        this.getCookieMap(SESSION_COOKIE_LIFETIME).deserialize(sessionBuffer.toString());
      }
    }

    // Set even when cookies is null, leaving both maps empty.
    this.m_isInitialized = true;
  }

  /**
   * Gets the appropriate CookieMap for a given cookie lifetime.
   *
   * @param maxAge The target cookie age (in seconds).
   * @return The CookieMap that corresponds to the input maxAge parameter.
   */
  private CookieMap getCookieMap(int maxAge)
  {
    if(maxAge == SESSION_COOKIE_LIFETIME)
    {
      return this.m_sessionCookieMap;
    }

    return this.m_persistentCookieMap;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    this.m_persistentCookieMap = new CookieMap(WDK_PREF_COOKIE_NAME_PREFIX);
    this.m_sessionCookieMap = new CookieMap(WDK_SESSION_PREF_COOKIE_NAME_PREFIX);
  }

  /**
   * Based on maxAge this method will set a persistent cookie or a session cookie.
   *
   * @param name   The cookie id used as key for retrieving the cookies value.
   * @param value  The value to be set for a cookie id/value partition.
   * @param maxAge The target cookie age (in seconds).
   */
  private synchronized void setCookie(String name, String value, int maxAge)
  {
    // Names starting with "$" are reserved for aliases from the mapping bundle. Allowing them
    // would clash with getName on read.
    if(name == null || name.length() == 0 || name.startsWith("$"))
    {
      throw new IllegalArgumentException("cookie name is a mandatory parameter and can not start with $: " + name);
    }
    if(value != null && value.indexOf(COOKIE_SEPARATOR) >= 0)
    {
      throw new IllegalArgumentException("Cookie value can not contain '" + COOKIE_SEPARATOR + "' character(s)");
    }

    // A null, "null" or EMPTY_COOKIE_VALUE value removes the entry inside CookieMap.put.
    this.getCookieMap(maxAge).put(name, value);
    if(Trace.COOKIE)
    {
      Trace.println("CookieJar: setting preference " + name + " to value '"
              + value + " with lifetime " + maxAge);
    }
  }


  /**
   * Cookie partition, will hold n number of cookie id/value pairs that belong to a specific age.
   */
  private static final class CookieMap
  {
    private boolean m_isModified = false;
    /**
     * Synchronized because one jar can be reached from concurrent requests. serialize still
     * iterates keySet, so it relies on the synchronized callers.
     */
    private Map<String, String> m_tokenMap = Collections.synchronizedMap(new HashMap<String, String>());
    private String m_encodedCookieName;

    private static Map<String, String> s_aliasMap = null;
    private static Map<String, String> s_nameMap = null;

    private static final String ALIAS_PREFIX = "$";

    CookieMap(String encodedCookieName)
    {
      m_encodedCookieName = encodedCookieName;
    }

    /**
     * @return The token map contained by this cookie partition.
     */
    Map<String, String> list()
    {
      // A read-only view. Callers see later changes, but cannot write past the modified flag.
      return Collections.unmodifiableMap(this.m_tokenMap);
    }

    /**
     * @return The modification state of a cookie partition.
     */
    boolean isModified()
    {
      return this.m_isModified;
    }

    /**
     * Set the modification state of a cookie partition.
     *
     * @param value The modification state to be set to the internal modified flag of the partition.
     */
    void setModified(boolean value)
    {
      this.m_isModified = value;
    }

    /**
     * Update the cookie value in the CookieJar.
     * If value is null, the Cookie is removed
     *
     * @param name  The WDK cookie id without prefix.
     * @param value The cookie value to set.
     */
    void put(String name, String value)
    {
      boolean notifyChange = false;

      // if the Cookie value has the 'empty' value, its removed
      String newValue = ((value == null) || "null".equals(value) || CookieJar.EMPTY_COOKIE_VALUE.equals(value)) ? null : value.trim();

      String oldValue = this.get(name);
      // True when exactly one side is null or both differ. Setting an equal value leaves the
      // modified flag untouched.
      if((oldValue != null && !oldValue.equals(newValue)) ||
              (newValue != null && !newValue.equals(oldValue)))
      {
        notifyChange = true;
      }

      if(notifyChange)
      {
        if(newValue != null)
        {
          this.m_tokenMap.put(name, value); //cookie with name updated
        }
        else
        {
          this.m_tokenMap.remove(name); //cookie removed
        }

        this.m_isModified = true;
      }
    }


    /**
     * Get the appropriate cookie value for a specified name.
     *
     * @param name The WDK cookie id used to extract the cookie value from the internal map.
     * @return The cookie value for the specified key or null if none is in the cookie id/value map.
     */
    String get(String name)
    {
      String result = this.m_tokenMap.get(name);
      if(CookieJar.EMPTY_COOKIE_VALUE.equals(result))
      {
        result = null;
      }

      return result;
    }

    /**
     * Removes the cookie with the given name from the Cookie map.
     */
    void remove(String name)
    {
      // The map is marked modified only if an entry actually existed.
      if(this.m_tokenMap.remove(name) != null)
      {
        this.m_isModified = true;
      }
    }

    /**
     * Removes all cookies from the Cookie map.
     */
    void clear()
    {
      this.m_tokenMap.clear();
      // Always marks the map modified, even when empty, so the next serialize writes an empty
      // cookie.
      this.m_isModified = true;
    }

    /**
     * Writes the cookie name/value pairs described through this CookieMap content to the writer.
     *
     * @param writer     The writer onto which the cookies will be serialized.
     * @param cookiePath Cookie path.
     * @param expires    Cookie expiry time in milliseconds, or a non-positive value for a session cookie.
     * @throws IOException writing to the given writer caused an error
     */
    void serialize(Writer writer, String cookiePath, long expires) throws IOException
    {
      StringBuffer cookie = new StringBuffer();
      String name;
      Set<String> keys = this.m_tokenMap.keySet();
      for(String key : keys)
      {
        name = getAlias(key);
        // '=' in a name is escaped as "&eq;" because deserialize splits each pair at its first
        // '='.
        name = name.replaceAll("=", "&eq;");
        cookie.append(name + "=" + this.get(key) + COOKIE_SEPARATOR);
      }

      if(Trace.COOKIE)
      {
        Trace.println("CookieJar: setting cookieValue:" + cookie.toString());
      }

      String cookieValue = compress(cookie.toString());
      writeCookie(writer, cookieValue, cookiePath, expires);
      // Resetting after writing means a second serialize call without changes writes nothing.
      this.m_isModified = false;
    }

    /**
     * Parse the input string and recreates a common WDK cookie id/value map.
     *
     * @param input Input string to parse into a CookieMap.
     */
    void deserialize(String input)
    {
      String name;
      // Decompression runs before the empty check, so the input must be valid compressed data even
      // if it holds no pairs.
      String cookieValue = decompress(input);

      if(Trace.COOKIE)
      {
        Trace.println("CookieJar: reading cookieValue:" + cookieValue);
      }

      if(cookieValue.length() == 0)
      {
        return;
      }

      // Each cookie id-value pair is seperated by <!
      String[] parts = cookieValue.split(COOKIE_SEPARATOR);

      // Each id-value pair is composed of the two pieces seperated by =
      int i;
      for(String part : parts)
      {
        i = part.indexOf("=");
        name = part.substring(0, i);
        // Undoes the "&eq;" escape applied in serialize.
        name = name.replaceAll("&eq;", "=");
        String value = part.substring(i + 1).trim();
        // Aliases from the bundle are mapped back to full ids before storing.
        this.put(getName(name), value);
      }

      // put marks the map modified for every pair read. Resetting here keeps freshly read cookies
      // from being written back unchanged.
      this.setModified(false);
    }

    /**
     * Writes a <script> tag that sets the cookie in the browser.
     *
     * @throws IOException writing to the given writer caused an error
     */
    private void writeCookie(Writer writer, String value, String cookiePath, long expires)
            throws IOException
    {
      // Values over 4096 characters are rejected here. So, for example, a 3000-character value
      // gives limit 1 and a single cookie named with suffix 0.
      if(value.length() > COOKIE_MAX_LENGTH)
      {
        throw new WrapperRuntimeException("Reached max length of cookies, please remove some preferences");
      }
      int length = value.length();
      // Ceiling division: 3000 / 4096 rounds up to 1 chunk. Each chunk gets the prefix plus its
      // index as its name.
      int limit = (int)Math.ceil(length / (double)COOKIE_MAX_LENGTH);

      writer.write("<script type=\"text/javascript\">");
      for(int i = 0; i < limit; i++)
      {
        int fromIndex = COOKIE_MAX_LENGTH * i;
        int toIndex = Math.min(length, COOKIE_MAX_LENGTH * (i + 1));

        String toWrite = value.substring(fromIndex, toIndex);
        String suffix = "";

        if(expires > 0)
        {
          suffix = "expires='+new Date(" + expires + ").toGMTString()+'";
        }

        // Each chunk is emitted as a JavaScript assignment that the browser runs. The cookie is
        // set client side, not through a response header.
        String dmcookiedata
                = " document.cookie = '" + m_encodedCookieName + i + "=" + toWrite + ";" + suffix + "; path=" + cookiePath + "';";
        writer.write(dmcookiedata);
      }
      writer.write("</script>");
    }

    /**
     * Gets the cookie alias (from cookie id).
     */
    private static String getAlias(String name)
    {
      // Names with no bundle entry are written unchanged.
      String alias = getAliasMap().get(name);
      if(alias == null)
      {
        if(Trace.COOKIE)
        {
        }

        alias = name;
      }

      return alias;
    }

    /**
     * Gets the cookie id from an alias.
     */
    private static String getName(String alias)
    {
      String id = getNameMap().get(alias);
      if(id == null)
      {
        id = alias;
      }

      return id;
    }

    private static synchronized Map<String, String> getAliasMap()
    {
      if(s_aliasMap == null)
      {
        loadMappingBundle();
      }

      return s_aliasMap;
    }

    private static synchronized Map<String, String> getNameMap()
    {
      if(s_nameMap == null)
      {
        loadMappingBundle();
      }

      return s_nameMap;
    }

    /**
     * Runs lazily on the first lookup and fills both maps together. If the bundle is missing, both
     * become empty, which disables aliasing.
     */
    private static synchronized void loadMappingBundle()
    {
      ResourceBundle mapping = null;

      try
      {
        mapping = ResourceBundle
            .getBundle(CookieJar.COOKIEJAR_PROP, LocaleService.getLocale());
      }
      catch(MissingResourceException ex)
      {
        Trace.error("CookieJarProp.properties is missing, cookid id name mapping will be disabled", ex);
      }

      if(mapping != null)
      {
        s_aliasMap = new HashMap<String, String>();
        s_nameMap = new HashMap<String, String>();

        String key;
        String name;
        String alias;
        for(Enumeration entries = mapping.getKeys(); entries.hasMoreElements();)
        {
          key = (String)entries.nextElement();
          name = mapping.getString(key);
          try
          {
            // An alias is "$" plus the bundle key, while the bundle value is the full cookie id.
            // The two maps are exact inverses.
            alias = ALIAS_PREFIX + key;
            s_aliasMap.put(name, alias);
            s_nameMap.put(alias, name);
          }
          catch(MissingResourceException ex)
          {
          }
        }
      }
      else
      {
        // Empty maps are immutable. They also stop getAliasMap and getNameMap from reloading the
        // bundle on every call.
        s_aliasMap = Collections.emptyMap();
        s_nameMap = Collections.emptyMap();
      }
    }
  }

  /**
   * Access token handed to CookieManager; only CookieJar can create one.
   */
  public static class Friend
  {
    /**
     * The private constructor restricts creation to CookieJar itself.
     */
    private Friend()
    {
    }
  }
}
