package com.seldevia.webcomponent.library.imaging.dashboard.consumption;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ReportCache is a class that store the report information
 *
 */
public class ReportCache implements Serializable {

    /**
     * Holds the rendered data for one report together with the report it came from.
     */
    private String xmlData = null;
    private String swfName = null;
    private ArrayList links = null;
    private Report report = null;


    /**
     * Values are stored as passed; the links list is shared with the caller, not copied.
     */
    public ReportCache(Report report, String xmldata, String swfName, ArrayList links) {
        this.report = report;
        this.xmlData = xmldata;
        this.swfName = swfName;
        this.links = links;
    }

    /**
     * Return report XMLData
     *
     * @return String report data representation
     */
    public String getXmlData() {
        return xmlData;
    }

    public void setXmlData(String xmlData) {
        this.xmlData = xmlData;
    }

    /**
     * Return SWF name
     *
     * @return String SWF name
     */
    public String getSwfName() {
        return swfName;
    }

    public void setSwfName(String swfName) {
        this.swfName = swfName;
    }

    /**
     * Return a list of links
     *
     * @return ArrayList links of the report
     */
    public ArrayList getLinks() {
        return links;
    }

    public void setLinks(ArrayList links) {
        this.links = links;
    }

    /**
     * returns the report that holds the data
     *
     * @return Report report that holds the data
     */
    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

}
