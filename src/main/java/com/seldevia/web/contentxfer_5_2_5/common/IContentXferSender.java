package com.seldevia.web.contentxfer_5_2_5.common;

import java.util.Vector;

/**
 * Our terminology is as follows.
 * <p/>
 * A "sender" is the entity that sends the object. Xml and stream go from the
 * client to the server. A receiver is the opposite. This can apply to both
 * BOF objects or to content transfer objects.
 */
public interface IContentXferSender extends IContentXferMgr
{
    /**
     * @param response ContentXfer response
     */
    public void setContentXferResponse(IContentXferResponse response);

    /**
     * Add a file to send.
     *
     * @param path File name
     * @return filePathName Applet key
     */
    public String addFile(String path);

    /**
     * Add a file to send.
     *
     * @param path             File name
     * @param formatDescriptor format descriptor
     */
    public String addFile(String path, String formatDescriptor);

    /**
     * Add a file to send.
     *
     * @param path             File name
     * @param formatDescriptor format descriptor
     */
    public String addFileAs(String path, String formatDescriptor);

    /**
     * Add a file to send.
     *
     * @param path             File name
     * @param formatDescriptor format descriptor
     * @param apg              third value for the file
     */
    public String addFileAs(String path, String formatDescriptor, String apg);

    /**
     * Add a property specific to this transfer.
     *
     * @param attrName  name of attribute
     * @param attrValue value of attribute
     */
    public void addTransferProperty(String attrName, String attrValue);

    /**
     * Add a multivalued property specific to this transfer.
     *
     * @param attrName  name of attribute
     * @param attrValue values of attribute
     */
    public void addRepeatingTransferProperty(String attrName, Vector attrValue);

    /**
     * Add a property specific to this file.
     *
     * @param file      File object path.
     * @param attrName  name of attribute
     * @param attrValue value of attribute
     */
    public void addFileProperty(String file, String attrName, String attrValue);

    /**
     * Add a multivalued property specific to this file.
     *
     * @param file      File object path.
     * @param attrName  name of attribute
     * @param attrValue values of attribute
     */
    public void addRepeatingFileProperty(String file, String attrName, Vector attrValue);

    /**
     * Add file object with id.
     *
     * @param path Name of path
     * @param name Name of object
     */
    public String addObjectFile(String path, String name);

    /**
     * Add file object with id and desired file name.
     *
     * @param path Path of file
     * @param name The source file name
     * @return String the name
     */
    public String addObjectFileAs(String path, String name, String objectId);

    /**
     * Add a property specific to this object.
     *
     * @param objectId      Name of object
     * @param attributeName Name of attribute
     * @param value         the value.
     */
    public void addObjectFileProperty(String objectId, String attributeName, String value);

    /**
     * Add a multivalued property specific to this object.
     *
     * @param objectId Name of object
     * @param name     Name of attribute
     * @param value    Value of attribute
     */
    void addObjectFileRepeatingProperty(String objectId, String name, Vector value);

    /**
     * Clean up for request
     */
    void cleanup();

    /**
     * Send exception to client.
     *
     * @param e the exception.
     */
    public void sendError(Exception e);

    /**
     * Send any error to client.
     *
     * @param message The error message.
     */
    public void sendError(String message);

    /**
     * Send data to client.
     */
    public void send();

    /**
     * Send to path.
     *
     * @param path the path.
     */
    public void send(String path);

    /**
     * Send to file.
     *
     * @return String The filename
     */
    public String sendToFile();

    /**
     * Construct the xml file.
     */
    public void constructXmlPropertiesFile();
}
