/*
 * Holds the format-to-viewer mappings of a configuration together with a list of viewer provider
 * names. Mappings start empty or are read from the format-viewer elements of a DOM element. They
 * are kept in a ViewerFormatCollection, which drops any later mapping for a format name it already
 * holds, and toXML writes them back out as XML. Both constructors then fill the provider list from
 * the IvfConfiguration lookup for the session context. clone gives the copy its own format
 * collection.
 */
package com.seldevia.imaging.processmanager.configuration.data;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Data class for managing viewerData objects
 *
 */
public class ViewerData implements Cloneable, Serializable {
	
    /**
     * Set by both constructors and replaceable through setFormats; toXML and clone iterate it
     * directly, so setFormats must be given a non-null collection.
     */
    private ViewerFormatCollection m_formats = null;
    /**
     * Written only by PopulateProviders and addProvider; it is an empty list, not null, when the
     * configuration lookup finds no providers.
     */
    private List<String> m_ProviderList = null;
    
    // XML tags for the format-viewer mapping
    public static final String TAG_FORMAT_VIEWER_MAPPING = "format-viewer-mapping";
    public static final String TAG_FORMAT_VIEWER = "format-viewer";
    public static final String TAG_FORMAT = "format";
    public static final String TAG_FORMAT_DESCRIPTION = "description";
    public static final String TAG_VIEWER = "viewer";
    
    public static final String DEFAULT_VIEWERPROVIDER = "Daeja";
    public static final String DEFAULT_PDF_VIEWER = "AcrobatReader";
     
    public static final String FORMATS_PROVIDER_ATT = "provider";


    /**
     * Default Constructor
     */
    public ViewerData() {
        this.m_formats = new ViewerFormatCollection();
        PopulateProviders();
    }

    /**
     * Constructor from the XML Node
     */
    @SuppressWarnings("unchecked")
	public ViewerData(Element actionNode) {
        // getElementsByTagName matches descendants at any depth, in document order, so
        // format-viewer elements nested anywhere under actionNode are read.
        NodeList viewerDataList = actionNode.getElementsByTagName(TAG_FORMAT_VIEWER);
        Element viewerNode = null;
        Node formatNode = null;
        Node descriptionNode = null;
        Node viewerTypeNode = null;
        
        m_formats = new ViewerFormatCollection();    
            
        for (int i = 0, n = viewerDataList.getLength(); i < n; i++) {     
        	viewerNode = (Element) viewerDataList.item(i);
            // item(0) takes only the first matching child and ignores any others; it yields null
            // when a format-viewer element has no such child.
            formatNode = viewerNode.getElementsByTagName(TAG_FORMAT).item(0);
            descriptionNode = viewerNode.getElementsByTagName(TAG_FORMAT_DESCRIPTION).item(0);
            viewerTypeNode = viewerNode.getElementsByTagName(TAG_VIEWER).item(0);
 
            ViewerFormat format = new ViewerFormat();
            format.setFormatName(TaskSpaceUtil.getValue(formatNode));
            format.setFormatDescription(TaskSpaceUtil.getValue(descriptionNode));
            format.setViewerName(TaskSpaceUtil.getValue(viewerTypeNode));
            // The collection refuses a mapping whose format name it already holds, so when two
            // entries share a name the first one in document order is kept.
            m_formats.add(format);
        }
        
 
        PopulateProviders();
    }

    /**
     * Return the XML representation of these format-viewer mappings
     */
    public String toXML() {
        // A mapping with format tiff, description TIFF image and viewer ImageViewer adds
        // <format-viewer><format>tiff</format><description>TIFF
        // image</description><viewer>ImageViewer</viewer></format-viewer> inside the outer
        // element; an empty collection gives only the opening and closing format-viewer-mapping
        // tags.
        String xml = "<" + TAG_FORMAT_VIEWER_MAPPING + ">";
         
        for (ViewerFormat viewerFormat: m_formats) {
               // Only the format name and viewer name must be present; entries missing either are
               // left out of the output.
               if (viewerFormat != null && viewerFormat.getFormatName() != null && viewerFormat.getViewerName() != null)
               {
                  xml += "<" + TAG_FORMAT_VIEWER + ">";
                  xml += "<" + TAG_FORMAT + ">" + viewerFormat.getFormatName() + "</" + TAG_FORMAT + ">";
                  xml += "<" + TAG_FORMAT_DESCRIPTION + ">" + viewerFormat.getFormatDescription() + "</" + TAG_FORMAT_DESCRIPTION + ">";
                  xml += "<" + TAG_VIEWER + ">" + viewerFormat.getViewerName() + "</" + TAG_VIEWER + ">";
                  xml += "</" + TAG_FORMAT_VIEWER + ">";
                  
               }
            }
       xml += "</" + TAG_FORMAT_VIEWER_MAPPING + ">";
        
  
        return xml;
    }


	/**
	 * @return the formats
	 */
    

	public ViewerFormatCollection getFormats() {
		// Returns the held collection itself, not a copy, so changes made through it change this
		// object.
		return m_formats;
	}

	/**
	 * @param m_formats the m_formats to set
	 */
	public void setFormats(ViewerFormatCollection m_formats) {
		this.m_formats = m_formats;
	}
	
	  /**
	* Updated clone(), which will do deep copying for collections.
	*/
    public Object clone() throws CloneNotSupportedException {
    	// super.clone copies fields by reference, so the provider list stays shared with the
    	// original; only the format collection is replaced, by its own clone.
    	ViewerData newData = (ViewerData)super.clone();
	
    	newData.setFormats((ViewerFormatCollection)this.getFormats().clone()); 
	
    	return (Object)newData;
    }

    /**
     * Populates the List<String> of provider names from the configuration file
     */
	private void PopulateProviders()
	{
		// A fresh list on each call, so names gathered by an earlier call are dropped.
		m_ProviderList = new ArrayList<String>();
		try 
		{
			 // If the lookup returns null, the next call throws. The empty catch below absorbs
			 // this and any other exception, leaving the list with whatever names were added
			 // before the failure.
			 IConfigElement IvfConfig = ConfigService.getConfigLookup().lookupElement("IvfConfiguration", Context.getSessionContext());
			 IConfigElement providers = IvfConfig.getChildElement("ViewerProviders");
		     if (providers != null) 
		     {
		    	 Iterator itProviders = providers.getChildElements("ViewerProvider");

		    	 while (itProviders.hasNext()) 
		    	 {
		    		 IConfigElement provider = (IConfigElement)itProviders.next();
		    		 String providerName = provider.getAttributeValue("name");
		    		 // Provider elements whose name attribute is missing or empty are skipped.
		    		 if (providerName != null && providerName.length() > 0)
		    			 m_ProviderList.add(providerName);
		    	    }
		     }
		}
		catch (Exception err) {}
	}
    
	/**
	 * @return the m_ProviderList
	 */
	public List<String> getProviderList() {
		return m_ProviderList;
	}

	/**
	 * Adds a viewer provider to the list
	 */
	public void addProvider(String provider) {
		
		// After either constructor the list is never null; names are appended without any
		// duplicate check.
		if (m_ProviderList != null)
			m_ProviderList.add(provider);
	}
}
