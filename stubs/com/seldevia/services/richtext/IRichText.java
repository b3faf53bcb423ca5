// Stand-in for the rich text service library: a rich text value (HTML with images and links to objects).
package com.seldevia.services.richtext;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayOutputStream;

public interface IRichText
{
    String getContent(IRichTextFilter filter) throws DfException;

    void setContent(String content, IRichTextFilter filter) throws DfException;

    String getContentAsText() throws DfException;

    void setContentAsText(String text) throws DfException;

    String appendImage(String tempFilePath) throws DfException;

    String appendImage(ByteArrayOutputStream image, String extension) throws DfException;

    String generateImgSrc(int pageNumber, String extension) throws DfException;

    IDfId getImageObjectId(int pageNumber) throws DfException;

    int getImageId(String src) throws DfException;

    String getImageFormat(String src) throws DfException;

    String appendAnchorId(IDfId objectId) throws DfException;

    IDfId getAnchorId(String href) throws DfException;
}
