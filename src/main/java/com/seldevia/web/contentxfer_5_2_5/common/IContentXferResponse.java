package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * Write side of a transfer, the mirror of IContentXferRequest. The sent flag records whether the
 * stream has already gone out.
 */
public interface IContentXferResponse {
    /**
     * Set stream type of response.
     *
     * @param streamType Type of stream
     */
    public void setStreamType(String streamType);

    /**
     * Set stream Length of response.
     *
     * @param streamLength Length of stream
     */
    public void setStreamLength(long streamLength);

    /**
     * Set whether the stream has been sent out or not.
     *
     * @param hasContentBeenSent Whether the stream has been sent out or not
     */
    public void setHasContentBeenSent(boolean hasContentBeenSent);

    /**
     * Get whether the stream has been sent out or not.
     *
     * @return Whether the stream has been sent out or not
     */
    public boolean getHasContentBeenSent();

    /**
     * Get output stream.
     *
     * @return Output stream
     */
    public IContentXferOutputStream getContentXferOutputStreamEx();
    
    /**
     * @param inlineCompression true or false whether client needs to configure for inline compression from tuning and/or xml parameters.
     */
    public void setInlineCompressionMode(boolean inlineCompression);
}
