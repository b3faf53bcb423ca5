package com.seldevia.web.util;

/**
 * Provides internal RichText information to the RichTextFilter
 */
public interface IRichTextFormattingTagFinder
{
   /**
    * Determines if there is at least one formatted styled tag
    * @return true if there exists at least one instance of a formatted styled tag (Image width/height, or Link)
    */
   public boolean hasFormattingTag();
}
