/*
 * Holds the metadata of one report as plain fields, each set and read through its own getter and
 * setter, with no checks and no copying of lists or objects. Two static helpers are independent of
 * any instance and turn filter data into a dom4j XML string rooted at a "filters" element.
 * generateFilterItemsDef writes a tree of filters, each with its selectable values and their
 * substituted expressions. generateFilterConfigDef writes a flat list of filter definitions for a
 * configuration view, marked selected and given a localized "required" text.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.consumption;

import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.library.imaging.dashboard.nls.DashboardResourceBundle;
import com.emc.documentum.bpm.common.domain.ObjectID;
import com.emc.documentum.bpm.common.domain.filter.EntityFiltersItemsKeysDO;
import com.emc.documentum.bpm.common.domain.filter.FilterTreeItemDO;
import com.emc.documentum.bpm.common.domain.report.ReportDataSourceDO;

import java.io.Serializable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Report Object cache report information
 *
 */

public class Report implements Serializable {

    /**
     * The setter keeps the given list reference, so later changes made by the caller to that list
     * show through the getter.
     */
    private List<ReportDataSourceDO> dataSources;

	int reportType;
	// report object
	Object reportObject;
	// report name
	String reportName;
	// report expression
	String expression;
	// document id
	ObjectID reportId;
	// entity type
	String entityType;
	// category it belongs to
	ObjectID categoryId;
	// category name
	String categoryName;

	/**
	 * Stays null until setReportPath is called.
	 */
	String reportPath = null;

	public int getReportType(){
		return reportType;
	}

	public void setReportType(int reportType){
		this.reportType=reportType;
	}

	public Object getReportObject(){
		return reportObject;
	}

	public void setReportObject(Object reportObj){
		this.reportObject=reportObj;
	}

	public ObjectID getReportId() {
		return reportId;
	}

	public void setReportId(ObjectID reportId) {
		this.reportId = reportId;
	}

	public ObjectID getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(ObjectID categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

    public List<ReportDataSourceDO> getDataSources() {
        return dataSources;
    }

    public void setDataSources(List<ReportDataSourceDO> dataSources) {
        this.dataSources = dataSources;
    }

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getReportPath() {
		return reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	/**
	 * Each element of items is cast to FilterTreeItemDO, so any other element type throws
	 * ClassCastException. An empty list yields a document holding only an empty "filters" element.
	 */
	public static String generateFilterItemsDef(List items, String entityType){
		Document document = null;
		Element rootElement = null;
		document = DocumentFactory.getInstance().createDocument();
		rootElement = document.addElement("filters");
		FilterTreeItemDO itemDO = null;
		String filterLabel = null;
		String filterId = null;
		String filterItemType = null;
		String expression = "";
		for(int i=0;i<items.size();i++){
			itemDO = (FilterTreeItemDO)items.get(i);
			filterId = itemDO.getId().toString();
			filterLabel = itemDO.getName();
			filterItemType = itemDO.getItemDataType().getName();
			// Resetting for every item keeps the previous item's expression from carrying over
			// when this item has none.
			expression = "";
			// The top-level expression only drops the empty-operator placeholder, for example
			// "status :Operator ''" becomes "status ".
			if (itemDO.getSingleFilterExpression() != null)
				expression = itemDO.getSingleFilterExpression().getCurrentExpression().replace(":Operator ''", "");
			Element filterElement = rootElement.addElement("filter")
						.addAttribute("name", filterLabel)
						.addAttribute("id",filterId)
						.addAttribute("entityType",entityType)
						.addAttribute("expression",expression)
						.addAttribute("type",filterItemType);

			// A "values" element is added even when there are no subtree elements, so every filter
			// carries one, possibly empty.
			java.util.List subElements = itemDO.getSubtreeElements();
			Element valuesElement = filterElement.addElement("values");
			if(subElements != null){
				for(int j=0;j<subElements.size();j++){
					// This reuses itemDO for the child; the parent item is not read again later in
					// this iteration.
					itemDO = (FilterTreeItemDO)subElements.get(j);
					// A null value gives an empty description, so ":ItemValue" is then replaced by
					// nothing.
					String filterDesc = "";
					if(itemDO.getValue()!=null)
						filterDesc = itemDO.getValue().toString();
					expression = "";
					if(itemDO.getSingleFilterExpression()!=null)
						expression = itemDO.getSingleFilterExpression().getCurrentExpression();
					// Fills in both placeholders, for example "amount :Operator :ItemValue" with
					// value 5 becomes "amount = 5"; a child with no expression keeps "".
					expression = expression.replace(":ItemValue", filterDesc).replace(":Operator", "=");
					valuesElement.addElement("value")
						.addAttribute("id",itemDO.getId().toString())
						.addAttribute("expression",expression)
						.addAttribute("label",itemDO.getName());
				}
			}
		}
		return document.asXML();
	}


    /**
     * Builds one "filter" element per key, in list order, with no "values" children. "selected" is
     * always "true", and "required" is the "config_filter_no_option" text from the dashboard
     * bundle in the current locale, looked up again for each key.
     */
    public static String generateFilterConfigDef(List<EntityFiltersItemsKeysDO.FilterItemKeyDO> filterItemKeys, String entityType) {
        Document document = null;
        Element rootElement = null;
        document = DocumentFactory.getInstance().createDocument();
        rootElement = document.addElement("filters");
        EntityFiltersItemsKeysDO.FilterItemKeyDO itemDO = null;
        String filterLabel = null;
        String filterDefinitionName = null;
        String filterId = null;
        String filterItemType = null;
        for (int i = 0; i < filterItemKeys.size(); i++) {
            itemDO = filterItemKeys.get(i);
            filterId = itemDO.getInternalCode();
            filterLabel = itemDO.getItemName();
            filterDefinitionName = itemDO.getFilterDefinitionName();
            filterItemType = itemDO.getItemDataType().getName();
            rootElement.addElement("filter")
                    .addAttribute("name", filterLabel)
                    .addAttribute("id", filterId)
                    .addAttribute("entityType", entityType)
                    .addAttribute("definitionName", filterDefinitionName)
                    .addAttribute("selected", "true")
                    .addAttribute("required", DashboardResourceBundle.getResourceBundle().getString("config_filter_no_option", LocaleService.getLocale()))
                    .addAttribute("type", filterItemType);
        }
        return document.asXML();
    }

}
