package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Container for a localized collection of DocbaseAttributeValueAssistanceValue.
 * <p>
 */
public class DocbaseAttributeValueAssistance extends Control
{

    private static final String DEFAULT = "default";
    /**
     * Initial capacity only: at most language, language_country and language_country_variant are
     * produced.
     */
    private static int   MAX_BUNDLES_SEARCHED = 3 ;
    
    /**
     * True if this DocbaseAttributeValueAssistance is mutable and
     * can be modified by adding new DocbaseAttributeValueAssistanceValues. 
     * <p>
     * See setMutable().
     */
    private boolean m_bMutable = true;

	/**
    * The is-list-complete flag
    * <p>
    * See setIslistcomplete().
    */
   private String m_strIsListComplete = null ;

    /**
     * Unused list of rows.
     */
    private List m_rows = new ArrayList();
    
    /**
     * The map of value lists, keyed by locale.
     */
    private Map m_mapDocbaseAttributeValueAssistance = null ;


    /**
     * Sets the state of the DocbaseAttributeValueAssistance as isListComplete.
     */
    public void setIslistcomplete(String strIsListComplete)
    {
        m_strIsListComplete = strIsListComplete ;
    }


    /**
     * Gets the state of the DocbaseAttributeValueAssistance value for the flag
     */
    public String getIslistcomplete()
    {
        return m_strIsListComplete;
    }


    /**
     * Sets the state of the DocbaseAttributeValueAssistance as mutable.
     * 
     * <p>
     * If this flag is false then new DocbaseAttributeValueAssistanceValue 
     * cannot be added to this DocbaseAttributeValueAssistance.
     */
    public void setMutable(boolean mutable)
    {
        m_bMutable = mutable;
     }


    /**
     * If the DocbaseAttributeValueAssistance is mutable then return true
     * else false.
     * <p>
     * See setMutable();
     */
    public boolean isMutable()
    {
        return m_bMutable;
    }


    /**
     * Adds an object to the collection.
     * <p>
     * It is valid to add a duplicate node.
     * @param row DocbaseAttributeValueAssistanceValue
     * @throws NullPointerException if row is null
     */
    public void addValue(DocbaseAttributeValueAssistanceValue row)
    {
        // Additions are refused with IllegalStateException once the control is made immutable.
        if ( !isMutable() )
        {
            throw( new IllegalStateException( "DocbaseAttributeValueAssistancevalue cannot be added when control is immutable" ) );
        }

        /**
         * A null locale is stored under the default key.
         */ 
        String strLocale = row.getLocale();
        if ( strLocale == null ) strLocale = DEFAULT;

        Map mapDocbaseAttributeValueAssistance = getDocbaseAttributeValueAssistanceMap();
		if (mapDocbaseAttributeValueAssistance != null )
		{

			/**
			 * Get the Locale specific List, creating it if necessary.
			 */
			List localeValues = (List)mapDocbaseAttributeValueAssistance.get( strLocale );
			if ( localeValues == null )
			{
				// A locale list is seeded with the default values present at this moment; defaults
				// added later are not copied into it.
				localeValues = new ArrayList();

				/**
				 * Seed new DocbaseAttributeValueAssistance with default values.
				 */ 
				if ( !strLocale.equals( DEFAULT ) )
				{
					List defaultValues = (List)mapDocbaseAttributeValueAssistance.get( DEFAULT );
					if ( defaultValues != null )
					{
						for ( int i = 0; i < defaultValues.size(); ++i )
						{
							localeValues.add( (DocbaseAttributeValueAssistanceValue)defaultValues.get( i ) );
						}
					}
				}    
			}

			/**
			 * Add the row.
			 */
			localeValues.add( row );
			mapDocbaseAttributeValueAssistance.put( strLocale, localeValues );
        }
    }


    /**
     * Clears all values of all locales
     */
    public void clearValues()
    {
        if ( !isMutable() )
        {
            throw( new IllegalStateException( "DocbaseAttributeValueAssistanceValue cannot be cleared when control is immutable" ) );
        }
        Map mapDocbaseAttributeValueAssistance = getDocbaseAttributeValueAssistanceMap();
        if ( mapDocbaseAttributeValueAssistance != null ) mapDocbaseAttributeValueAssistance.clear();
    }


    /**
     * Returns the values for the current locale, falling back to the
     * default values.
     */
    public List getValues()
    {

        Map mapDocbaseAttributeValueAssistance = getDocbaseAttributeValueAssistanceMap();
        List result = null;
        
        if ( mapDocbaseAttributeValueAssistance != null )
        {
            /**
             * Check each roll-up locale, most specific first
             */
            Vector suffixes = calculateBundleSuffixesNames( LocaleService.getLocale() );
            // Walks from the longest suffix down, e.g. en_US_x, then en_US, then en, before
            // falling back to default.
            for ( int i = suffixes.size() - 1; i > -1; i-- )
            {
                result = (List)mapDocbaseAttributeValueAssistance.get( (String) suffixes.elementAt( i ) );
                if ( result != null )
                    break;
            }

            if ( result == null )
                result = (List)mapDocbaseAttributeValueAssistance.get( DEFAULT );
            // Returns null when no locale list and no default list exist.
            return result;
		}
        return result;
    }


    /**
     * Utility method that calculate the potential names of
     * a given locale resource bundle.
     */
    private static Vector calculateBundleSuffixesNames( Locale locale )
    {

        /**
         * The suffixes are placed on this vector
         */
        Vector result = new Vector( MAX_BUNDLES_SEARCHED );

        String language = locale.getLanguage();
        int lang_length = language.length();

        String country = locale.getCountry();
        int country_length = country.length();

        String variant = locale.getVariant();
        int variant_length = variant.length();

        /**
         * No need for a default suffix
         */
        int combo_length = lang_length + country_length + variant_length;
        // An empty locale yields no suffixes, so only the default list is consulted.
        if ( combo_length == 0 )
            return( result );
  
        /**
         * Add a suffix that matches just the language code
         */
        StringBuffer suffix = new StringBuffer( language );
        result.addElement( suffix.toString() );

        /**
         * Add a suffix that matches the language code and country code 
         */
        if ( country_length + variant_length == 0 )
            return result;
        suffix.append( '_' );
        suffix.append( country );
        result.addElement( suffix.toString() );

        /**
         * Add a suffix that matches the language code, country code and variant
         */
        if ( variant_length == 0 )
            return result;
        suffix.append( '_' );
        suffix.append( variant );
        result.addElement( suffix.toString() );

        /**
         * Done
         */        
        return result;

    }
    
    
	/**
	 * Gets the map of DocbaseAttributeValueAssistance, creating it if necessary.
	 * 
	 * @return Map
	 */     
	private Map getDocbaseAttributeValueAssistanceMap()
	{
		if ( m_mapDocbaseAttributeValueAssistance == null )
		{
			// The map is created on first use, so the null checks in the callers never see null.
			m_mapDocbaseAttributeValueAssistance = new HashMap( 41, 1.0f );
		}
		return(m_mapDocbaseAttributeValueAssistance);
	}
	
}
