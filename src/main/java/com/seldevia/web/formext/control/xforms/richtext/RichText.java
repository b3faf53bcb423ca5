/*
 * Backs a rich-text editing field whose value is the edited markup, with one boolean per toolbar
 * feature plus frame border, width, height, scrolling and alignment settings, all held only for
 * readers through getters. On each request, updateStateFromRequest saves the old value and then
 * copies in the markup posted under a companion hidden parameter. setPreSubmitClientEvent asks the
 * form to run a per-element "prepareForm_" client function before submit. The one-shot flag
 * m_bIsPreSubmitEventSet, which setIsPreSubmitEventSet can raise, makes the next such call skip
 * registration and clear the flag. getEventNames adds onvaluechange to the inherited event names.
 */
package com.seldevia.web.formext.control.xforms.richtext;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.StringInputControl;

public class RichText extends StringInputControl
{
    /**
     * Every feature flag starts true, so a new editor offers all features until a setter turns one
     * off; the getters just return the stored value.
     */
    private boolean HasHeading = true;
    private boolean HasFontFamily = true;
    private boolean HasFontSize = true;
    private boolean HasBold = true;
    private boolean HasItalic = true;
    private boolean HasUnderline = true;
    private boolean HasLeftAlignment = true;
    private boolean HasCenterAlignment = true;
    private boolean HasRightAlignment = true;
    private boolean HasJustifyAlignment = true;
    private boolean HasOrderedList = true;
    private boolean HasUnorderedList = true;
    private boolean HasIndent = true;
    private boolean HasOutdent = true;
    private boolean HasSubscript = true;
    private boolean HasSuperscript = true;
    private boolean HasTextColor = true;
    private boolean HasBackgroundColor = true;
    private boolean HasImage = true;
    private boolean HasLink = true;
    private boolean HasTable = true;
    private boolean HasSpellCheck = true;
    private boolean HasUndo = true;
    private boolean HasRedo = true;
    private boolean HasViewHtmlSource = true;
    /**
     * The frame size starts at 450 by 600 with a border of 1, and the setters store whatever int
     * they are given.
     */
    private int m_sBorder = 1;
    private int m_sWidth = 450;
    private int m_sHeight = 600;
    /**
     * Scrolling and frame alignment are free strings, "auto" and "left" by default, and are stored
     * as given.
     */
    private String m_sScrolling = "auto";
    private String m_sFrameAlignment = "left";

    /**
     * Clearing the flag here means the first visible, enabled call to setPreSubmitClientEvent
     * registers the client function.
     */
    public RichText() {
        m_bIsPreSubmitEventSet = false;
    }

    /**
     * updateOldValue runs first so the value from before this request is kept for change checks
     * before setValue replaces it.
     */
    public void updateStateFromRequest() {
        updateOldValue();
        // The posted markup is read from the non-render element name plus "_hiddentextarea"; if
        // that name is "body", the parameter read is "body_hiddentextarea".
        String richTextValue = getRequestParameter(getNonRenderElementName() + "_hiddentextarea");
        // A missing parameter leaves the value unchanged, but an empty string is present and
        // clears it.
        if (richTextValue != null) {
            setValue(richTextValue);
        }
    }

    public boolean getHasHeading() {
        return HasHeading;
    }

    public void setHasHeading(boolean mHasHeading) {
        HasHeading = mHasHeading;
    }

    public boolean getHasFontFamily() {
        return HasFontFamily;
    }

    public void setHasFontFamily(boolean mHasFontFamily) {
        HasFontFamily = mHasFontFamily;
    }

    public boolean getHasFontSize() {
        return HasFontSize;
    }

    public void setHasFontSize(boolean mHasFontSize) {
        HasFontSize = mHasFontSize;
    }

    public boolean getHasBold() {
        return HasBold;
    }

    public void setHasBold(boolean mHasBold) {
        HasBold = mHasBold;
    }

    public boolean getHasItalic() {
        return HasItalic;
    }

    public void setHasItalic(boolean mHasItalic) {
        HasItalic = mHasItalic;
    }

    public boolean getHasUnderline() {
        return HasUnderline;
    }

    public void setHasUnderline(boolean mHasUnderline) {
        HasUnderline = mHasUnderline;
    }

    public boolean getHasLeftAlignment() {
        return HasLeftAlignment;
    }

    public void setHasLeftAlignment(boolean mHasLeftAlignment) {
        HasLeftAlignment = mHasLeftAlignment;
    }

    public boolean getHasCenterAlignment() {
        return HasCenterAlignment;
    }

    public void setHasCenterAlignment(boolean mHasCenterAlignment) {
        HasCenterAlignment = mHasCenterAlignment;
    }

    public boolean getHasRightAlignment() {
        return HasRightAlignment;
    }

    public void setHasRightAlignment(boolean mHasRightAlignment) {
        HasRightAlignment = mHasRightAlignment;
    }

    public boolean getHasJustifyAlignment() {
        return HasJustifyAlignment;
    }

    public void setHasJustifyAlignment(boolean mHasJustifyAlignment) {
        HasJustifyAlignment = mHasJustifyAlignment;
    }

    public boolean getHasOrderedList() {
        return HasOrderedList;
    }

    public void setHasOrderedList(boolean mHasOrderedList) {
        HasOrderedList = mHasOrderedList;
    }

    public boolean getHasUnorderedList() {
        return HasUnorderedList;
    }

    public void setHasUnorderedList(boolean mHasUnorderedList) {
        HasUnorderedList = mHasUnorderedList;
    }

    public boolean getHasIndent() {
        return HasIndent;
    }

    public void setHasIndent(boolean mHasIndent) {
        HasIndent = mHasIndent;
    }

    public boolean getHasOutdent() {
        return HasOutdent;
    }

    public void setHasOutdent(boolean mHasOutdent) {
        HasOutdent = mHasOutdent;
    }

    public boolean getHasSubscript() {
        return HasSubscript;
    }

    public void setHasSubscript(boolean mHasSubscript) {
        HasSubscript = mHasSubscript;
    }

    public boolean getHasSuperscript() {
        return HasSuperscript;
    }

    public void setHasSuperscript(boolean mHasSuperscript) {
        HasSuperscript = mHasSuperscript;
    }

    public boolean getHasTextColor() {
        return HasTextColor;
    }

    public void setHasTextColor(boolean mHasTextColor) {
        HasTextColor = mHasTextColor;
    }

    public boolean getHasBackgroundColor() {
        return HasBackgroundColor;
    }

    public void setHasBackgroundColor(boolean mHasBackgroundColor) {
        HasBackgroundColor = mHasBackgroundColor;
    }

    public boolean getHasImage() {
        return HasImage;
    }

    public void setHasImage(boolean mHasImage) {
        HasImage = mHasImage;
    }

    public boolean getHasLink() {
        return HasLink;
    }

    public void setHasLink(boolean mHasLink) {
        HasLink = mHasLink;
    }

    public boolean getHasTable() {
        return HasTable;
    }

    public void setHasTable(boolean mHasTable) {
        HasTable = mHasTable;
    }

    public boolean getHasSpellCheck() {
        return HasSpellCheck;
    }

    public void setHasSpellCheck(boolean mHasSpellCheck) {
        HasSpellCheck = mHasSpellCheck;
    }

    public boolean getHasUndo() {
        return HasUndo;
    }

    public void setHasUndo(boolean mHasUndo) {
        HasUndo = mHasUndo;
    }

    public boolean getHasRedo() {
        return HasRedo;
    }

    public void setHasRedo(boolean mHasRedo) {
        HasRedo = mHasRedo;
    }

    public boolean getHasViewHtmlSource() {
        return HasViewHtmlSource;
    }

    public void setHasViewHtmlSource(boolean mHasViewHtmlSource) {
        HasViewHtmlSource = mHasViewHtmlSource;
    }
    
    public int getBorder() {
        return m_sBorder;
    }

    public void setBorder(int mBorder) {
        m_sBorder = mBorder;
    }
    
    public int getWidth() {
        return m_sWidth;
    }

    public void setWidth(int mWidth) {
        m_sWidth = mWidth;
    }
    
    public int getHeight() {
        return m_sHeight;
    }

    public void setHeight(int mHeight) {
        m_sHeight = mHeight;
    }
    
    public String getFrameAlignment() {
        return m_sFrameAlignment;
    }

    public void setFrameAlignment(String mFrameAlignment) {
        m_sFrameAlignment = mFrameAlignment;
    }

    public String getScrolling() {
        return m_sScrolling;
    }

    public void setScrolling(String mScrolling) {
        m_sScrolling = mScrolling;
    }    

    /**
     * The result is the parent's event names followed by onvaluechange.
     */
    public String[] getEventNames() {
        return Util.concatarray(super.getEventNames(), EVENT_NAMES);
    }

    /**
     * Focus goes to the element name itself, not to the non-render name used for the hidden
     * parameter.
     */
    public String getFocusId()
    {
        return getElementName();
    }

    /**
     * Setting this to true makes the next setPreSubmitClientEvent call register nothing and reset
     * the flag, so the call after that registers again.
     */
    protected void setIsPreSubmitEventSet(boolean preSubmitSet) {
        m_bIsPreSubmitEventSet = preSubmitSet;
    }

    public void setPreSubmitClientEvent() {
        // On these early returns the flag is left as it is, so a pending skip carries over to a
        // later call where the control is visible and enabled.
        if (!isVisible() || !isEnabled() || ClientInfoService.getInfo().isBrowser(ClientInfo.SAFARI)) return;

        // With an element named "rt1" and the flag false, the form gets "prepareForm_rt1" with an
        // empty argument list; with the flag true, the flag is only cleared.
        if (m_bIsPreSubmitEventSet)
            m_bIsPreSubmitEventSet = false;
        else
            getForm().setPreSubmitClientEvent("prepareForm_" + getElementName(), new ArgumentList());
    }

    /**
     * One-shot marker read and cleared by setPreSubmitClientEvent; it is also set false in the
     * constructor.
     */
    private boolean m_bIsPreSubmitEventSet;
    public static final String EVENT_ONVALUECHANGE = "onvaluechange";
    /**
     * Private list of this class's own events, appended to the parent's list by getEventNames.
     */
    private static final String EVENT_NAMES[] = {
        EVENT_ONVALUECHANGE
    };
}
