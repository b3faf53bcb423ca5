package com.seldevia.web.test.validation.ui.inputassistance;

/**
 * XFormsCommentHistory<br>
 * <br>
 * InputAssistance for getting the comments from a XFormsCommentHistoryControl.
 *
 */
public class XFormsCommentHistory extends InputAssistance
{
    /** Comments from XFormsCommentHistoryControl for a element */
    private String[] m_comments = null;
    
    /** Constructor: XFormsCommentHistory
     * 
     */
    public XFormsCommentHistory()
    {
        super();   
    }
    
    /** setComments   Sets the comments
     * <p>
     * @param comments comments
     */
    public void setComments(String[] comments)
    {
        // Keeps the caller's array reference, so later changes to that array show up here.
        m_comments = comments;
    }
    
    /** getComments
     * <p>
     * @return String[] comments
     */
    public String[] getComments()
    {
        // Returns the same array that was stored, or null if setComments was never called.
        return m_comments;
    }
}
