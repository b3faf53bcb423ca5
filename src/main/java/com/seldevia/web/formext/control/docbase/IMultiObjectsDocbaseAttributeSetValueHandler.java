package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;

import java.util.Date;
import java.util.List;

/**
 * Use this interface to implement a set value handler for specified attributes
 *
 */
public interface IMultiObjectsDocbaseAttributeSetValueHandler
{

  /**
   * Check if an attribute is readonly
   * @param attributeName
   * @param control
   * @return true if the attribute is read-only
   */
  public boolean isAttributeReadOnly(String attributeName, DocbaseMultiObjects control);

  /**
   * Set the attribute value for a list of objects
   * @param attributeName
   * @param valueArray
   * @param dfpoList
   */
  public void setAttributeValue(String attributeName, IMultiObjectsValue valueArray, List<IDfPersistentObject> dfpoList) throws DfException;

/**
 * Interface used in conjunction with the IMultiObjectsDocbaseAttributeSetValueHandler
 *
 */
public interface IMultiObjectsValue {
	/** All available types */
	public static final int BOOLEAN = 0;
	/**
	 * The codes 0 to 7 are the values getType returns. Each code names the getter that carries the
	 * value: for example, DATE pairs with getDate and DATE_ARRAY with getDateArray.
	 */
	public static final int STRING = 1;
	public static final int INTEGER = 2;
	public static final int DOUBLE = 3;
	public static final int DATE = 4;
	public static final int BOOLEAN_ARRAY = 5;
	public static final int STRING_ARRAY = 6;
    public static final int DATE_ARRAY = 7;

    /**
     * Get the type of the value
     * @return one of the type constants
     */
	public int getType();
	
	/**
	 * Get the boolean array value
	 */
	public Boolean[] getBooleanArray();

	/**
	 * Get the string array value
	 */
    public String[] getStringArray();

    /**
     * Get the date array value
     */
    public Date[] getDateArray();
	
	/**
	 * Get the boolean value
	 */
	public Boolean getBoolean();
	
	/**
	 * Get the string value
	 */
	public String getString();
	
	/**
	 * Get the integer value
	 */
	public Integer getInteger();
	
	/**
	 * Get the double value
	 */
	public Double getDouble();
	
	/**
	 * Get the date value
	 */
	public Date getDate();
}

}
