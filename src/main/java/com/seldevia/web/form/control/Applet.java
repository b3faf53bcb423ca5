/*
 * Holds the settings for a control that emits an applet or object embed: size, alignment, spacing,
 * code locations, ActiveX identifiers, scripting flags and an arbitrary value. Sizes are kept as
 * text checked against a number-or-percent pattern, and the int accessors parse that text, falling
 * back to 0. Tag mode, ActiveX class ID and download URL come from configuration under the
 * application.applet-tag keys in the session context unless set explicitly. On each request
 * update, a value left in session state under the element name moves into the control. encodeValue
 * and decodeValue convert objects to and from Base64 serialized text.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class Applet extends Control
{
  public static final String ALIGN_BOTTOM = "bottom";
  public static final String ALIGN_LEFT = "left";
  public static final String ALIGN_MIDDLE = "middle";
  public static final String ALIGN_RIGHT = "right";
  public static final String ALIGN_TOP = "top";
  /**
   * Fallback class ID used by getActiveXClsid when configuration supplies none.
   */
  public static final String ACTIVEX_CLSID_DYNAMIC_VERSION = "8AD9C840-044E-11D1-B3E9-00805F499D93";
  /**
   * Values returned by getTagMode: APPLET_TAG by default, OBJECT_TAG when the configured mode is
   * "object".
   */
  public static final int APPLET_TAG = 1;
  public static final int OBJECT_TAG = 2;
  private Object m_value;
  private String m_strAlign;
  private String m_strAlt;
  private String m_strArchive;
  private String m_strCode;
  private String m_strCodebase;
  private String m_strObject;
  private String m_strActiveXClsid;
  private String m_strActiveXDownloadUrl;
  /**
   * Null until setTagMode is called; while null, getTagMode consults configuration on every call.
   */
  private Integer m_iTagMode;
  /**
   * Stored as text so a percentage such as "50%" can be kept alongside plain pixel counts.
   */
  private String m_sHeight = "0";

  private String m_sWidth = "0";
  private int m_iHspace;
  private int m_iVspace;
  /**
   * The three scripting flags default to false and are only stored and returned by their accessors
   * here.
   */
  private boolean m_bActiveXScriptable = false;

  private boolean m_bActiveXMayscript = false;

  private boolean m_bMayscript = false;

  /**
   * Prefix of the configuration keys read by getTagMode, getActiveXClsid and
   * getActiveXDownloadUrl, which spell the full keys out literally.
   */
  static final String TAG_CONFIG_ROOT = "application.applet-tag";
  // A plain number, optionally followed by a percent sign
  private Pattern m_numOrPercent = Pattern.compile("[0-9]+?%?$");

  protected static final String CODE = "code";
  protected static final String CODEBASE = "codebase";
  protected static final String ARCHIVE = "archive";
  protected static final String CABBASE = "cabbase";
  protected static final String CLASSID = "classid";

  /**
   * Reverses encodeValue by decoding Base64 text to bytes and reading back one serialized object.
   * Returns null when decoding yields no bytes, and the exception's text in place of an object
   * when reading fails.
   */
  static Object decodeValue(String encoded)
  {
    Object value = null;
    try
    {
      byte[] bytes = Base64.decodeBytes(encoded);
      if ((bytes != null) && (bytes.length > 0))
      {
        ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
        value = objectStream.readObject();
        objectStream.close();
      }
    }
    catch (IOException e)
    {
      value = e.toString();
    }
    catch (ClassNotFoundException e)
    {
      value = e.toString();
    }
    return value;
  }

  /**
   * Serializes the value with Java object serialization and Base64-encodes the bytes; if writing
   * fails, the IOException's text is returned in place of an encoding.
   */
  static String encodeValue(Object value)
  {
    String encoded;
    try
    {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
      objectStream.writeObject(value);
      // Closing before toByteArray flushes the object stream's buffered bytes, so the array holds
      // the complete stream.
      objectStream.close();
      encoded = Base64.encodeBytes(byteStream.toByteArray());
    }
    catch (IOException e)
    {
      encoded = e.toString();
    }
    return encoded;
  }

  /**
   * A percentage fails Integer.parseInt, so "50%" yields 0 while "120" yields 120.
   */
  public int getHeight()
  {
    int height = 0;
    try
    {
      height = Integer.parseInt(this.m_sHeight);
    }
    catch (NumberFormatException e)
    {
      height = 0;
    }
    return height;
  }

  /**
   * Bypasses the pattern check of setHeightStr, so -5 is stored as "-5", text that setHeightStr
   * would reject.
   */
  public void setHeight(int height)
  {
    this.m_sHeight = Integer.toString(height);
  }

  /**
   * Same parsing rule as getHeight, applied to the width text.
   */
  public int getWidth()
  {
    int width = 0;
    try
    {
      width = Integer.parseInt(this.m_sWidth);
    }
    catch (NumberFormatException e)
    {
      width = 0;
    }
    return width;
  }

  public void setWidth(int width)
  {
    this.m_sWidth = Integer.toString(width);
  }

  public String getHeightStr()
  {
    return this.m_sHeight;
  }

  /**
   * The whole string must be digits with an optional trailing percent sign: "100" and "50%" are
   * kept, while "100px", "" or "-1" reset the height to "0" and write a trace line.
   */
  public void setHeightStr(String height)
  {
    if (!this.m_numOrPercent.matcher(height).matches())
    {
      this.m_sHeight = "0";
      Trace.println("NumberFormat error for height=" + height);
    }
    else
    {
      this.m_sHeight = height;
    }
  }

  public String getWidthStr()
  {
    return this.m_sWidth;
  }

  /**
   * Same validation as setHeightStr: rejected text resets the width to "0" and is traced.
   */
  public void setWidthStr(String width)
  {
    if (!this.m_numOrPercent.matcher(width).matches())
    {
      this.m_sWidth = "0";
      Trace.println("Number Format error for width=" + width);
    }
    else
    {
      this.m_sWidth = width;
    }
  }

  public String getAlign()
  {
    return this.m_strAlign;
  }

  /**
   * Matches case-insensitively against the five ALIGN constants and stores the canonical
   * lower-case constant, so "TOP" becomes "top"; null or any other text clears the alignment to
   * null.
   */
  public void setAlign(String align)
  {
    if (align != null)
    {
      if ("bottom".equalsIgnoreCase(align))
        this.m_strAlign = "bottom";
      else if ("left".equalsIgnoreCase(align))
        this.m_strAlign = "left";
      else if ("middle".equalsIgnoreCase(align))
        this.m_strAlign = "middle";
      else if ("right".equalsIgnoreCase(align))
        this.m_strAlign = "right";
      else if ("top".equalsIgnoreCase(align))
        this.m_strAlign = "top";
      else
        this.m_strAlign = null;
    }
    else
    {
      this.m_strAlign = null;
    }
  }

  public String getArchive()
  {
    return this.m_strArchive;
  }

  public void setArchive(String archive)
  {
    this.m_strArchive = archive;
  }

  public String getAlt()
  {
    return this.m_strAlt;
  }

  public void setAlt(String alt)
  {
    this.m_strAlt = alt;
  }

  public String getCodebase()
  {
    return this.m_strCodebase;
  }

  public void setCodebase(String codebase)
  {
    this.m_strCodebase = codebase;
  }

  public String getCode()
  {
    return this.m_strCode;
  }

  public void setCode(String code)
  {
    this.m_strCode = code;
  }

  public String getObject()
  {
    return this.m_strObject;
  }

  public void setObject(String object)
  {
    this.m_strObject = object;
  }

  public int getHspace()
  {
    return this.m_iHspace;
  }

  /**
   * Negative spacing is clamped to 0, so -4 stores 0.
   */
  public void setHspace(int hspace)
  {
    this.m_iHspace = Math.max(0, hspace);
  }

  public int getVspace()
  {
    return this.m_iVspace;
  }

  public void setVspace(int vspace)
  {
    this.m_iVspace = Math.max(0, vspace);
  }

  public Object getValue()
  {
    return this.m_value;
  }

  public void setValue(Object value)
  {
    this.m_value = value;
  }

  /**
   * After the base update, a value placed in session state under this control's element name
   * becomes the value and is removed, so it is applied once; with nothing stored, the current
   * value is kept.
   */
  @Override
  protected void updateStateFromRequest()
  {
    super.updateStateFromRequest();
    String elementName = getElementName();
    Object value = SessionState.getAttribute(elementName);
    if (value != null)
    {
      SessionState.removeAttribute(elementName);
      setValue(value);
    }
  }

  /**
   * An explicit setting wins. Otherwise a configured mode of "object" gives OBJECT_TAG (2), and
   * any other or absent setting gives APPLET_TAG (1).
   */
  public int getTagMode()
  {
    if (this.m_iTagMode == null)
    {
      String tagMode = ConfigService.getConfigLookup().lookupString("application.applet-tag.mode", Context.getSessionContext());
      if ("object".equals(tagMode))
        return 2;
      return 1;
    }
    return this.m_iTagMode.intValue();
  }

  public void setTagMode(int tagMode)
  {
    this.m_iTagMode = new Integer(tagMode);
  }

  /**
   * When none is set, the configured class ID is returned with a "clsid:" prefix, falling back to
   * ACTIVEX_CLSID_DYNAMIC_VERSION with the same prefix when the setting is missing or empty. An
   * explicit value is returned exactly as set, with no prefix added.
   */
  public String getActiveXClsid()
  {
    String clsid;
    if (this.m_strActiveXClsid == null)
    {
      clsid = ConfigService.getConfigLookup().lookupString("application.applet-tag.activex-classid", Context.getSessionContext());
      if ((clsid != null) && (clsid.length() > 0))
        return "clsid:" + clsid;
      return "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93";
    }

    return this.m_strActiveXClsid;
  }

  public void setActiveXClsid(String activeXClsid)
  {
    this.m_strActiveXClsid = activeXClsid;
  }

  /**
   * Without an explicit URL, a non-empty configured one is returned, prefixed with the context
   * path when it starts with "/"; for example "/lib/x.cab" under context path "/app" becomes
   * "/app/lib/x.cab". If neither is present, the result is null.
   */
  public String getActiveXDownloadUrl()
  {
    String downloadUrl;
    if (this.m_strActiveXDownloadUrl == null)
    {
      downloadUrl = ConfigService.getConfigLookup().lookupString("application.applet-tag.activex-install", Context.getSessionContext());
      if ((downloadUrl != null) && (downloadUrl.length() > 0))
      {
        // Paths relative to the server root are prefixed with the web application's context path
        if (downloadUrl.startsWith("/"))
          downloadUrl = ((HttpServletRequest)getPageContext().getRequest()).getContextPath() + downloadUrl;
        return downloadUrl;
      }
    }

    return this.m_strActiveXDownloadUrl;
  }

  public void setActiveXDownloadUrl(String activeXDownloadUrl)
  {
    this.m_strActiveXDownloadUrl = activeXDownloadUrl;
  }

  public boolean isActiveXScriptable()
  {
    return this.m_bActiveXScriptable;
  }

  public void setActiveXScriptable(boolean activeXScriptable)
  {
    this.m_bActiveXScriptable = activeXScriptable;
  }

  public boolean isActiveXMayScript()
  {
    return this.m_bActiveXMayscript;
  }

  public void setActiveXMayScript(boolean activeXMayScript)
  {
    this.m_bActiveXMayscript = activeXMayScript;
  }

  public boolean isMayScript()
  {
    return this.m_bMayscript;
  }

  public void setMayScript(boolean mayScript)
  {
    this.m_bMayscript = mayScript;
  }
}
