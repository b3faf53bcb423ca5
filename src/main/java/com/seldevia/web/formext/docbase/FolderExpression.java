package com.seldevia.web.formext.docbase;

import com.seldevia.web.form.query.Expression;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a single FOLDER( ) expression.
 *
 * @see com.seldevia.web.form.query.Expression
 */
public class FolderExpression extends Expression {
   /** The FOLDER keyword */
   public static final String FOLDER = "FOLDER";

   /** The DESCEND keyword */
   public static final String DESCEND = "DESCEND";

   public static final int MAX_FOLDERS = 10;

   /**
    * Represents a list of folder paths for docbase objects.
    */
   private Vector m_vectFolders = null;

   /**
    * Flag property indicating if folder expression uses dm_folder's object ID's
    * instead of path names.
    */
   private boolean m_fUseIDFunction = true;

   /**
    * Indicates if the folder expression should include sub-folders.
    */
   private boolean m_fDescend = true;

   private int m_nMaxFolders = MAX_FOLDERS;

   /**
    * Takes a vector of strings representing ordered collections of folders.
    */
   public FolderExpression(Vector vectFolders) {
      // The vector is held by reference, not copied, so later changes made by the caller show up
      // in getExpression.
      m_vectFolders = vectFolders;
   }

   /**
    * Constructs a FolderExpression from a delimited list of folder paths.
    *
    * @param strFolders  Collection of ordered delimited folder paths.
    * @param strDelimiter String seperating each path in strFolders.
    */
   public FolderExpression(String strFolders, String strDelimiter) {
      int posStart = 0;
      int posEnd = 0;
      int lenString = strFolders.length();
      m_vectFolders = new Vector();
      String strPath = null;

      // Splits on the whole delimiter string. Empty paths between adjacent delimiters are kept,
      // and a trailing delimiter adds no empty entry; "a;;b" with ";" gives "a", "", "b".
      while (posStart < lenString) {
         posEnd = strFolders.indexOf(strDelimiter, posStart);
         if (posEnd < 0) {
            strPath = strFolders.substring(posStart);
            m_vectFolders.addElement(strPath);
            posStart = lenString;
         } else {
            strPath = strFolders.substring(posStart, posEnd);
            m_vectFolders.addElement(strPath);
            posStart = posEnd + strDelimiter.length();
         }
      }
   }

   /**
    * Takes a list of folder objectid's seperated by commas and populates
    * the internal vector of folders.
    *
    * @param strFolders  Seperated list of folder objectids.
    * @param fUseIDFunction Indicates whether strFolders are folder objectid's.
    */
   public FolderExpression(String strFolders, boolean fUseIDFunction) {
      m_vectFolders = new Vector();
      // Unlike the delimiter constructor, StringTokenizer collapses adjacent commas and never
      // yields empty tokens, so "a,,b" gives two folders.
      StringTokenizer tokens = new StringTokenizer(strFolders, ",");

      while (tokens.hasMoreTokens())
         m_vectFolders.addElement(tokens.nextToken());

      setUseIDFunction(fUseIDFunction);
   }

   /**
    * Takes a comma seperated list of string representations of folder paths,
    * and maps the list of strings into a vector to be used by the
    * FolderExpression.
    */
   public FolderExpression(String strFolders) {
      m_vectFolders = new Vector();
      StringTokenizer tokens = new StringTokenizer(strFolders, ",");

      while (tokens.hasMoreTokens())
         m_vectFolders.addElement(tokens.nextToken());
   }

   /**
    * Returns a vector of folders.
    */
   public Vector getFolders() {
      return m_vectFolders;
   }

   /**
    * Takes a vector of strings representing a collection of folder paths or folder
    * dm_folder object ids.
    */
   public void setFolders(Vector vectFolders) {
      m_vectFolders = vectFolders;
   }

   /**
    * @return - true if the folder expression should contain folder objectids
    * instead of folder paths, otherwise false.
    */
   public boolean getUseIDFunction() {
      return m_fUseIDFunction;
   }

   /**
    * Sets a flag indicating whether the FolderExpression should use folder object
    * ids or folder paths.
    *
    * @param fUseIDFunction  Flag indicating whether to use folder objectids.
    */
   public void setUseIDFunction(boolean fUseIDFunction) {
      m_fUseIDFunction = fUseIDFunction;
   }

   public boolean getDescend() {
      return m_fDescend;
   }

   public void setDescend(boolean fDescend) {
      m_fDescend = fDescend;
   }

   public int getMaxFolders() {
      return m_nMaxFolders;
   }

   /**
    * Only the upper bound is checked; zero or a negative value is accepted and makes getExpression
    * return an empty string.
    */
   public void setMaxFolders(int nMaxFolders) {
      if (nMaxFolders > MAX_FOLDERS)
         throw new IllegalArgumentException("Maximum allowed number of folders is " + MAX_FOLDERS);

      m_nMaxFolders = nMaxFolders;
   }

   /**
    * Gets the current expression used within the FOLDER( ) clause
    *
    * @return String representing a collection of ordered folder paths.
    */
    @Override
    public String getExpression() {


      // An object id made of sixteen zeros is treated as a null id: in ID mode it is skipped and
      // produces neither an ID() term nor a comma.
      final String strStartNull = "0000000000000000";
      int activeCount =0;

      StringBuffer strExp = new StringBuffer(256);
      String strFolder = null;

      Enumeration enumFolders = m_vectFolders.elements();
      // Stops after getMaxFolders() folders have been written, so with the default of 10 and
      // twelve entries the last two are dropped; skipped null ids do not count toward the limit.
      while (enumFolders.hasMoreElements() && activeCount < getMaxFolders()) {
         strFolder = (String)enumFolders.nextElement();
         // null object ids are skipped, so they must not get a separator either
         if( activeCount > 0 && !(getUseIDFunction() && strFolder.equals(strStartNull)) ) {
            strExp.append(",");
         }
         if (getUseIDFunction()) {
            if(!strFolder.equals(strStartNull))
             {
                  strExp.append("ID('");
                  strExp.append(quote(strFolder));
                  strExp.append("')");
                  activeCount++;
             }
         } else {
             strExp.append(quoteFolder(strFolder));
             activeCount++;
         }
      }
      // When nothing was written, for example with an empty vector or only null ids, the result is
      // an empty string with no FOLDER( ) wrapper and no DESCEND.
      if(activeCount > 0)
      {
         if( getDescend() ) {
            strExp.append(",");
            strExp.append(DESCEND);
         }
         //should add the PRE FIX and Postfix only if the number of the folders added is more than 0
         strExp.insert(0, FOLDER + "(");
         strExp.append(")");
      }
      return strExp.toString();
   }

   /**
    * Adds the necessary quotes ' and escapes folder paths delimiter ' within them.
    * Only to be used when folder strings represent folder paths.
    *
    * @param strFolder The folder path as a string.
    */
   protected String quoteFolder(String strFolder) {
      // Path mode wraps each path in single quotes, while ID mode uses ID('...') instead.
      return '\'' + quote(strFolder) + '\'';
   }
}
