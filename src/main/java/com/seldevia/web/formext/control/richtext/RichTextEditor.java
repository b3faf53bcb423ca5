package com.seldevia.web.formext.control.richtext;

import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextFilter;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.util.RichTextInputFilter;
import com.seldevia.web.util.RichTextOutputFilter;
import com.seldevia.web.util.RichTextService;
import com.seldevia.web.util.Version;

public class RichTextEditor extends StringInputControl
{
	private boolean m_fHasFonts = true;
   private boolean m_fHasCharFormatting = true;
   private boolean m_fHasParaFormatting = true;
   private boolean m_fHasClipboard = true;
   private boolean m_fHasImages = true;
   private boolean m_fHasSpellcheck = true;
   private boolean m_fHasLinks = true;
   private boolean m_fReadOnly = false;
   private boolean m_bHasFormattingTag = false;
   private NlsResourceBundle m_nlsResourceBundle;
   private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.richtext.RichTextEditor";
   
   /**
    * Returns true if we are to use the plain text editor.
    * @return boolean 
    */
   public static boolean usePlainTextEditor() {
      // if not Portal, and on a supported browser, and accessibility not enabled, then use the rich text editor
      return (isPortalEnvironment() || !isUsingSupportedBrowser() || AccessibilityService.isAllAccessibilitiesEnabled());
   }
   
   /**
    * Returns true if we running in a portal environment.
    * @return boolean
    */
   public static boolean isPortalEnvironment() {
      return EnvironmentService.getEnvironment().isPortalEnvironment();
   }
   
   /**
    * Returns true if we are using a supported browser.
    * @return boolean
    */
   public static boolean isUsingSupportedBrowser() {
      ClientInfo clientInfo = ClientInfoService.getInfo();
      
      // determine what browser we're using
      String strBrowser = null;
      // Order matters: the first matching browser wins, so a browser reporting several types gets
      // the earliest key.
      if (clientInfo.isBrowser(ClientInfo.MSIE)) {
         strBrowser = "ie";
      } else if (clientInfo.isBrowser(ClientInfo.NETSCAPE)) {
         strBrowser = "netscape";
      } else if (clientInfo.isBrowser(ClientInfo.FIREFOX)) {
         strBrowser = "firefox";
      } else if (clientInfo.isBrowser(ClientInfo.MOZILLA)) {
         strBrowser = "mozilla";
      } else if (clientInfo.isBrowser(ClientInfo.SAFARI)) {
         strBrowser = "safari";
      }
      
      // get the config_lookup
      IConfigLookup configLookup = ConfigService.getConfigLookup();
      Context context = new Context();
      
      // get the min version for the browser
      String strKey = "richtext.editor";
      if (strBrowser != null) {
         // For example "ie" gives the key "richtext.editor.ieminversion"; an unknown browser falls
         // back to "richtext.editor".
         strKey += "." + strBrowser.toLowerCase() + "minversion";
      }
      String strMinVersion = configLookup.lookupString(strKey, context);
      Version minVersionNumber = (strMinVersion != null && strMinVersion.length() > 0 ? new Version(strMinVersion) :  null);
      
      // get the browser version
      Version browserVersion = clientInfo.getBrowserVersion();

      // test the browser version
      boolean bValid = (minVersionNumber != null && browserVersion.compareTo(minVersionNumber) >= 0);
      if (bValid) {
         // if we have a min version, also check if we have a max version
         strKey = "richtext.editor";
         if (strBrowser != null) {
            strKey += "." + strBrowser.toLowerCase() + "maxversion";
         }
         String strMaxVersion = configLookup.lookupString(strKey, context);
         Version maxVersionNumber = (strMaxVersion != null && strMaxVersion.length() > 0 ? new Version(strMaxVersion) :  null);
         
         if (maxVersionNumber != null) {
            // The maximum is inclusive: a browser equal to it is still supported.
            if (browserVersion.compareTo(maxVersionNumber) > 0) {
               bValid = false;
            }
         }
      }
      
      return (bValid);
   }
   
	/** true if font name and size are enabled, otherwise false. */
   public boolean getHasFonts()
    {
    return m_fHasFonts;
  }
   /** true if font name and size are enabled, otherwise false. */
  public void setHasFonts(boolean hasFonts)
    {
        m_fHasFonts = hasFonts;
    }

   /** true if character formatting (bold, italic, underline, 
   	strikethrough, subscript, superscript) is enabled, 
   	otherwise false. */
   public boolean getHasCharFormatting()
   {
      return m_fHasCharFormatting;
   }
   /** true if character formatting (bold, italic, underline,
   	strikethrough, subscript, superscript) is enabled,
   	otherwise false. */
   public void setHasCharFormatting(boolean useWEFTC)
   {
      m_fHasCharFormatting = useWEFTC;
   }
   
   /** true if paragraph formatting (numbering, bullets, alignment, 
   	indent / outdent) is enabled, otherwise false. */
   public boolean getHasParaFormatting()
   {
      return m_fHasParaFormatting;
   }
   /** true if paragraph formatting (numbering, bullets, alignment, 
   	indent / outdent) is enabled, otherwise false. */
   public void setHasParaFormatting(boolean useWEFTP)
   {
      m_fHasParaFormatting = useWEFTP;
   }
   
   /** true if clipboard operations (cut, copy, paste) are enabled	
    otherwise false. */
   public boolean getHasClipboard()
   {
      return m_fHasClipboard;
   }
   /** true if clipboard operations (cut, copy, paste) are enabled	
    otherwise false. */
   public void setHasClipboard(boolean useWEFTC)
   {
      m_fHasClipboard = useWEFTC;
   }
   
   /** true if images are enabled, otherwise false. */
   public boolean getHasImages()
   {
      return m_fHasImages;
   }
   /** true if images are enabled, otherwise false. */
   public void setHasImages(boolean useWEFTI)
   {
      m_fHasImages = useWEFTI;
   }
   
   /** true if spellcheck is enabled, otherwise false. */
   public boolean getHasSpellcheck()
   {
      return m_fHasSpellcheck;
   }
   /** true if spellcheck is enabled, otherwise false. */
   public void setHasSpellcheck(boolean useWEFTSC)
   {
      m_fHasSpellcheck = useWEFTSC;
   }
   
   /** true if links are enabled, otherwise false. */
   public boolean getHasLinks()
   {
      return m_fHasLinks;
   }
   /** true if links are enabled, otherwise false. */
   public void setHasLinks(boolean useWEFTL)
   {
      m_fHasLinks = useWEFTL;
   }
   
   /** true if the editor is read-only; the default value is false. */
   public boolean getReadOnly()
   {
      return m_fReadOnly;
   }
    
   public void setReadOnly(boolean fReadOnly)
   {
      m_fReadOnly = fReadOnly;
   }
    
   /** Override from Control class */
   public boolean hasChanged()
   {
      boolean fChanged = false;
      // A read-only editor never reports changes, so its value is not written back.
      if ( !getReadOnly() ) fChanged = super.hasChanged();

      return fChanged;
   }
   
   /**
    Override from Control class.  Gets a nicely formatted string which can
    be used to render out this control
    */
   public String getId(String controlName)
   {
      return getElementName(controlName);
   }
   
   public void setValue(IRichText richText)
   {
      if (richText == null) {
         return;
      }
      
      // get the rich text service
      RichTextService rtService = RichTextService.getInstance();
      
      // get the rich text filter
      IRichTextFilter richTextFilter = rtService.getOutputFilter();
      
      try {
         String strContent = richText.getContent(richTextFilter);
         
         // fix the content's HTML for mozilla
         if (ClientInfoService.getInfo().isBrowser(ClientInfo.MOZILLA)) {
            // Content sent to Mozilla browsers is converted to the tag forms that editor expects.
            strContent = RichTextOutputFilter.convertToMozillaTags(strContent);
         }
         
         // check whether the content contains a formatting tag
         boolean bFormattingTagClassAvailable = rtService.getFormattingTagFinder(richTextFilter).hasFormattingTag();
         // Recorded before the editor choice so configuration can read it whatever editor is used.
         setHasFormattingTag(bFormattingTagClassAvailable);
         if (usePlainTextEditor()) {
            // Plain text is only safe when no formatting tag would be lost; otherwise the editor
            // is made read-only to keep the formatting.
            if (!bFormattingTagClassAvailable) {
               // use the plain text content
               strContent = richText.getContentAsText();
            }
            else {
               // can't use the plain text editor so set to read-only
               setReadOnly(true);
            }
         }
         setValue(strContent);
      }
      catch (DfException e)
      {
         throw new WrapperRuntimeException("Failed to get Rich Text attribute", e);
      }
   }
       
   // after the user interacts with the client; we need to get his changes
   public void getValue(IRichText richText)
   {
      // Read-only editors leave the rich text untouched, which protects formatting that plain text
      // editing would drop.
      if (getReadOnly()) {
         return;
      }     
      
      String strContent = getValue();
      
      try {
         // Must make the same editor choice as setValue so text written back matches the form in
         // which it was shown.
         if (usePlainTextEditor()) {
            richText.setContentAsText(strContent);
         }
         else {
            // Tags are normalized and missing font tags added before the input filter runs.
            strContent = RichTextInputFilter.normalizeTags(strContent);
            strContent = RichTextInputFilter.addMissingFontTags(strContent);
             
            // get the rich text service
            RichTextService rtService = RichTextService.getInstance();
            
            // get the rich text filter
            IRichTextFilter richTextFilter = rtService.getInputFilter();
                  
            // set the content
            richText.setContent(strContent, richTextFilter);
         }
      }
      catch (DfException e)
      {
         throw new WrapperRuntimeException("Failed to set Rich Text attribute", e);
      }
   }
      
   /**Set true, if the text data has a formatting tag.
    * It is used for configuration.*/
   public void setHasFormattingTag(boolean bHas){
      m_bHasFormattingTag = bHas;
   }
   
   /**Get true, if the text data has a formatting tag.
    * It is used for configuration and its value is set in setValue method. */
   public boolean getHasFormattingTag(){
      return m_bHasFormattingTag;
   }
   
   /**
    * Returns the NLS resource bundle localized for the current locale.
    * @return NlsResourceBundle
    */
   protected synchronized NlsResourceBundle getNlsResourceBundle() {
      // Created lazily once per control; synchronized so concurrent callers share one bundle.
      if (m_nlsResourceBundle == null) {
         m_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
      }
      return m_nlsResourceBundle;
   }

}
