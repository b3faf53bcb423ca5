package com.seldevia.web.form.query;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;

/**
* The Predicate class represents a predicate used as part of an AttributeExpression.
* Predicates are used as operators. e.g.,<br>
* author &lt;= 'John Doe'
* @see AttributeExpression
*/
public class Predicate implements Serializable
{
   /**
    * These are the defined constants for the SQL Predicates.
    * <table border="0" width="100%">
    * <tr bgcolor="#ccccff">
    * <th width="10"%>Constant</th>
    * <th width="5%">Value</th>
    * <th width="85%">Purpose</th>
    * </tr>
    * <tr>
    * <td><i>CONTAINS_SMBL</i></td>
    * <td>"co"</td>
    * <td>This operator should be applied only to TYPE_TEXT attributes</td>
    * </tr>
    * <tr>
    * <td><i>DOES_NOT_CONTAIN_SMBL</i></td>
    * <td>"nc"</td>
    * <td>This operator should be applied only to TYPE_TEXT attributes</td>
    * </tr>
    * <tr>
    * <td><i>STARTSWITH_SMBL</i></td>
    * <td>"sw"</td>
    * <td>This operator should be applied only to TYPE_TEXT attributes</td>
    * </tr>
    * <tr>
    * <td><i>ENDSWITH_SMBL</i></td>
    * <td>"ew"</td>
    * <td>This operator should be applied only to TYPE_TEXT attributes</td>
    * </tr>
    * <tr>
    * <td><i>EQUAL_SMBL</i></td>
    * <td>"="</td>
    * <td>This operator should be applied to any attribute type</td>
    * </tr>
    * <tr>
    * <td><i>GREATER_THAN_EQUAL_SMBL</i></td>
    * <td>"&gt;="</td>
    * <td>This operator should be applied only to TYPE_INT and TYPE_DATETIME attributes</td>
    * </tr>
    * <tr>
    * <td><i>LESS_THAN_EQUAL_SMBL</i></td>
    * <td>"&lt;="</td>
    * <td>This operator should be applied only to TYPE_INT and TYPE_DATETIME attributes</td>
    * </tr>
    * <tr>
    * <td><i>GREATER_THAN_SMBL</i></td>
    * <td>"&gt;"</td>
    * <td>This operator should be applied only to TYPE_INT and TYPE_DATETIME attributes</td>
    * </tr>
    * <tr>
    * <td><i>LESS_THAN_SMBL</i></td>
    * <td>"&lt;"</td>
    * <td>This operator should be applied only to TYPE_INT and TYPE_DATETIME attributes</td>
    * </tr>
    * <tr>
    * <td><i>NOT_EQUAL_SMBL</i></td>
    * <td>"!="</td>
    * <td>This operator should be applied to any attribute type</td>
    * </tr>
    * <tr>
    * <td><i>IS_SMBL</i></td>
    * <td>"="</td>
    * <td>This operator should be applied only to object attributes</td>
    * </tr>
    * <tr>
    * <td><i>IS_NOT_SMBL</i></td>
    * <td>"!="</td>
    * <td>This operator should be applied only to object attributes</td>
    * </tr>
    * <tr>
    * <td><i>IS_BEFORE_SMBL</i></td>
    * <td>"&lt;"</td>
    * <td>This operator should be applied only to date attributes</td>
    * </tr>
    * <tr>
    * <td><i>IS_ON_OR_BEFORE_SMBL</i></td>
    * <td>"&lt;="</td>
    * <td>This operator should be applied only to date attributes</td>
    * </tr>
    * <tr>
    * <td><i>IS_AFTER_SMBL</i></td>
    * <td>"&gt;"</td>
    * <td>This operator should be applied only to date attributes</td>
    * </tr>
    * <tr>
    * <td><i>IS_ON_OR_AFTER_SMBL</i></td>
    * <td>"&gt;="</td>
    * <td>This operator should be applied only to date attributes</td>
    * </tr>
    * </table>
    */
        private String m_strSymbol = null;

        /**
         * Keys are codes, localized labels or symbols. Values are DQL symbols or short predicate
         * codes.
         */
        private static Hashtable lookupTable = null;

        private static boolean g_isLookupTableInitialized = false;

        /**
         * Synchronized so that only one thread builds the table. Later calls re-enter the lock
         * only to see the flag set.
         */
        private static synchronized void initialiseLookupTable()
        {
                if (!g_isLookupTableInitialized)
                {
                        // A Hashtable rejects null keys and values, so a null bundle string would
                        // throw here. The flag would then stay unset and the next call would
                        // rebuild.
                        lookupTable = new Hashtable(51);

                        NlsResourceBundle nlsBundle = new NlsResourceBundle("com.seldevia.web.form.query.PredicateNlsProp");

                        // The short codes map to themselves. Two-letter codes such as eq and ge
                        // map to DQL symbols.
                        lookupTable.put("co", "co");
                        lookupTable.put("nc", "nc");
                        lookupTable.put("sw", "sw");
                        lookupTable.put("ew", "ew");
                        lookupTable.put("eq", "=");
                        lookupTable.put("ne", "!=");
                        lookupTable.put("gt", ">");
                        lookupTable.put("lt", "<");
                        lookupTable.put("le", "<=");
                        lookupTable.put("ge", ">=");
                        // These numeric OPER_ codes are read while the table is built. They are
                        // non-final, so changing them at runtime does not re-key an already built
                        // table.
                        lookupTable.put(Predicate.OPER_EQUALS,"=");
                        lookupTable.put(Predicate.OPER_NOTEQUAL,"!=");
                        lookupTable.put(Predicate.OPER_GREATERTHAN,">");
                        lookupTable.put(Predicate.OPER_LESSTHAN,"<");
                        lookupTable.put(Predicate.OPER_GREATEREQUAL,">=");
                        lookupTable.put(Predicate.OPER_LESSEQUAL,"<=");
                        lookupTable.put(Predicate.OPER_BEGINSWITH,"sw");
                        lookupTable.put(Predicate.OPER_CONTAINS,"co");
                        lookupTable.put(Predicate.OPER_NOTCONTAIN,"nc");
                        lookupTable.put(Predicate.OPER_ENDSWITH,"ew");
                        lookupTable.put(Predicate.OPER_IN,Predicate.IN_SMBL);
                        lookupTable.put(Predicate.OPER_NOTIN,Predicate.NOT_IN_SMBL);
                        lookupTable.put(Predicate.OPER_BETWEEN,Predicate.BETWEEN_SMBL);
                        // The null checks map to their own code strings, not to a DQL symbol.
                        lookupTable.put(Predicate.OPER_ISNULL,Predicate.OPER_ISNULL);
                        lookupTable.put(Predicate.OPER_NOTNULL,Predicate.OPER_NOTNULL);

                        // Each locale's labels are added. If two locales share a label, the later
                        // put wins.
                        Locale[] locales = LocaleService.getSupportedLocales();

                        for (int i = 0; i < locales.length; ++i)
                        {
                                Locale locale = locales[i];

                                lookupTable.put(nlsBundle.getString("MSG_CONTAINS", locale), "co");
                                lookupTable.put(nlsBundle.getString("MSG_DOES_NOT_CONTAIN", locale), "nc");
                                lookupTable.put(nlsBundle.getString("MSG_STARTS_WITH", locale), "sw");
                                lookupTable.put(nlsBundle.getString("MSG_ENDS_WITH", locale), "ew");
                                lookupTable.put(nlsBundle.getString("MSG_IS", locale), "=");
                                lookupTable.put(nlsBundle.getString("MSG_IS_NOT", locale), "!=");
                                lookupTable.put(nlsBundle.getString("MSG_IS_AFTER", locale), ">");
                                lookupTable.put(nlsBundle.getString("MSG_IS_BEFORE", locale), "<");
                                lookupTable.put(nlsBundle.getString("MSG_IS_ON_OR_BEFORE", locale), "<=");
                                lookupTable.put(nlsBundle.getString("MSG_IS_ON_OR_AFTER", locale), ">=");
                                lookupTable.put(nlsBundle.getString("MSG_LARGER_THAN", locale), ">");
                                lookupTable.put(nlsBundle.getString("MSG_SMALLER_THAN", locale), "<");
                                // The next line overwrites this entry with EQUAL_SMBL, which is
                                // the same "=", so the result is unchanged.
                                lookupTable.put(nlsBundle.getString("MSG_EQUAL_TO", locale), "=");

                                lookupTable.put(nlsBundle.getString("MSG_EQUAL_TO", locale), Predicate.EQUAL_SMBL);
                                lookupTable.put(nlsBundle.getString("MSG_NOT_EQUAL", locale), Predicate.NOT_EQUAL_SMBL);
                                lookupTable.put(nlsBundle.getString("MSG_LESS_THAN", locale), Predicate.LESS_THAN_SMBL);
                                lookupTable.put(nlsBundle.getString("MSG_GREATER_THAN", locale), Predicate.GREATER_THAN_SMBL);
                                lookupTable.put(nlsBundle.getString("MSG_GREATER_THAN_EQUAL", locale), Predicate.GREATER_THAN_EQUAL_SMBL);
                                lookupTable.put(nlsBundle.getString("MSG_LESS_THAN_EQUAL", locale), Predicate.LESS_THAN_EQUAL_SMBL);
                        }
                        //map the generic symbols to themselves - in case the query has already been translated
                        //into a string. Then the predicate would be a generic symbol, e.g. = ,>=, though the Locale
                        //is different than that of the generated query.
                        lookupTable.put(Predicate.EQUAL_SMBL, Predicate.EQUAL_SMBL);
                        lookupTable.put(Predicate.NOT_EQUAL_SMBL, Predicate.NOT_EQUAL_SMBL);
                        lookupTable.put(Predicate.GREATER_THAN_SMBL, Predicate.GREATER_THAN_SMBL);
                        lookupTable.put(Predicate.LESS_THAN_SMBL, Predicate.LESS_THAN_SMBL);
                        lookupTable.put(Predicate.LESS_THAN_EQUAL_SMBL, Predicate.LESS_THAN_EQUAL_SMBL);
                        lookupTable.put(Predicate.GREATER_THAN_EQUAL_SMBL, Predicate.GREATER_THAN_EQUAL_SMBL);

                        // Set last, so a failure during setup leaves the table to be rebuilt on
                        // the next call.
                        g_isLookupTableInitialized = true;
                }
        }



        static public final String CONTAINS_SMBL = "co";
        static public final String DOES_NOT_CONTAIN_SMBL = "nc";
        static public final String STARTSWITH_SMBL = "sw";
        static public final String ENDSWITH_SMBL = "ew";
        static public final String EQUAL_SMBL = "=";
        static public final String GREATER_THAN_EQUAL_SMBL = ">=";
        static public final String LESS_THAN_EQUAL_SMBL = "<=";
        static public final String GREATER_THAN_SMBL = ">";
        static public final String LESS_THAN_SMBL = "<";
        static public final String NOT_EQUAL_SMBL = "!=";
        /**
         * These are not final, so reassigning them changes output, but only for table entries
         * built after the change.
         */
        static public String IN_SMBL = "in";
        static public String NOT_IN_SMBL = "not in";
        static public String BETWEEN_SMBL = "between";

        /**
         * The IS_ values duplicate the comparison symbols, so a Predicate made from IS_SMBL equals
         * one made from EQUAL_SMBL.
         */
        static public final String IS_SMBL = "=";
        static public final String IS_NOT_SMBL = "!=";
        static public final String IS_BEFORE_SMBL = "<";
        static public final String IS_ON_OR_BEFORE_SMBL = "<=";
        static public final String IS_AFTER_SMBL = ">";
        static public final String IS_ON_OR_AFTER_SMBL = ">=";

        /**
         * These codes are strings, not ints; the lookup key must match exactly, for example "10".
         */
        static public String OPER_EQUALS   = "1";
        static public String OPER_NOTEQUAL   = "2";
        static public String OPER_GREATERTHAN   = "3";
        static public String OPER_LESSTHAN   = "4";
        static public String OPER_GREATEREQUAL   = "5";
        static public String OPER_LESSEQUAL   = "6";
        static public String OPER_BEGINSWITH   = "7";
        static public String OPER_CONTAINS   = "8";
        static public String OPER_NOTCONTAIN   = "9";
        static public String OPER_ENDSWITH   = "10";
        static public String OPER_IN   = "11";
        static public String OPER_NOTIN   = "12";
        static public String OPER_BETWEEN   = "13";
        static public String OPER_ISNULL   = "14";
        static public String OPER_NOTNULL   = "15";



   //------------
   // Public
   //------------

    /**
    * Constructor
    *
    * @param   strSymbol A String containing an SQL predicate
    */
    public Predicate( String strSymbol )
    {
        // The raw input is stored; translation happens on every read through getPredicateOperator.
        m_strSymbol = strSymbol;
    }

    /**
    * Method to return an sql representation of a predicate operation
    *
    * @return  A String containing the assigned sql
    */
    public String getSymbol()
    {
        // The result is translated, so "ge", "5" and ">=" all give ">=".
        return getPredicateOperator(m_strSymbol);
    }

    /**
    * Method to return an sql representation of a predicate operation
    *
    * @return  A String containing the assigned sql
    */
    public String getAsString()
    {
        return getPredicateOperator(m_strSymbol);
    }

    /**
    * Method to return whether a Predicate is equal to
    * the this Predicate
    * @param   ap Predicate object to compare with
    * @return  true if equal
    */
    public boolean isEqual( Predicate ap )
    {
                // Equality uses translated symbols, so "eq" and "1" compare equal. A null argument
                // throws, and so does a null symbol on this side.
                return getSymbol().equals( ap.getSymbol() );
    }

    /**
     * Unknown input is returned unchanged, so "between" passes through as is. A null oper makes
     * Hashtable.get throw.
     */
    public static String getPredicateOperator(String oper)
    {
                    // The table is built lazily on the first lookup, not in a static initializer.
                    initialiseLookupTable();

                    String retval = oper;
                        if (lookupTable != null)
                        {
                                String value = (String)lookupTable.get(oper);
                                if (value != null)
                                {
                                        retval = value;
                                }
                        }

                    return retval;
    }



   //------------
   //Predicate Objects
   //------------

   public static final Predicate OBJ_CO = new Predicate( CONTAINS_SMBL );
   public static final Predicate OBJ_NC = new Predicate( DOES_NOT_CONTAIN_SMBL );
   public static final Predicate OBJ_SW = new Predicate( STARTSWITH_SMBL );
   public static final Predicate OBJ_EW = new Predicate( ENDSWITH_SMBL );


   public static final Predicate OBJ_EQ = new Predicate( EQUAL_SMBL );
   public static final Predicate OBJ_NE = new Predicate( NOT_EQUAL_SMBL );
   public static final Predicate OBJ_GT = new Predicate( GREATER_THAN_SMBL );
   public static final Predicate OBJ_LT = new Predicate( LESS_THAN_SMBL );
   public static final Predicate OBJ_GE = new Predicate( GREATER_THAN_EQUAL_SMBL );
   public static final Predicate OBJ_LE = new Predicate( LESS_THAN_EQUAL_SMBL );

} //--- Predicate
