package com.seldevia.webcomponent.library.permissions;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.web.common.PseudoBase64;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Value object for IDFPermit. It provides ease of serialization
 */
public class Permit implements Serializable {
    /**
     * Stands for a null or empty field. Every field then yields a token, since StringTokenizer
     * skips empty ones.
     */
    private static final String EMPTY_VALUE = "0";
    private static final String DELIMITER = "#"; 
    private String permitType;
    private String accessorName;
    private String permitValue; 
    private String accessorDisplayName;
    
    // Extended permission names
    public static final String DF_XPERMIT_EXECUTE_PROC_STR = "EXECUTE_PROC";
    public static final String DF_XPERMIT_CHANGE_LOCATION_STR = "CHANGE_LOCATION";
    public static final String DF_XPERMIT_CHANGE_STATE_STR = "CHANGE_STATE";
    public static final String DF_XPERMIT_CHANGE_PERMIT_STR = "CHANGE_PERMIT";
    public static final String DF_XPERMIT_CHANGE_OWNER_STR = "CHANGE_OWNER";
    public static final String DF_XPERMIT_DELETE_OBJECT_STR = "DELETE_OBJECT";

    /**
     * DesSerialize the String into Permit. The String should be in the 
     * same format as returned by serialize method.
     * @param serializedString
     * @return
     */
    public static Permit deSerialize(String serializedString) {
        // Exactly four fields are read. Fewer throws NoSuchElementException, and extra tokens are
        // ignored.
        StringTokenizer st = new StringTokenizer(serializedString, DELIMITER);
        String permitType = unEscape(st.nextToken());
        String accessorName = unEscape(st.nextToken());
        String permitValue = unEscape(st.nextToken());
        String accessorDisplayName = unEscape(st.nextToken());
        return new Permit(permitType, accessorName, permitValue, accessorDisplayName);
    }
    
    /**
     * Serialize the Permit into a String. The String is in the 
     * same format as expected by deSerialize method.
     * @param permit
     * @return
     */
    public static String serialize(Permit permit) {
        return permit.toString();
    }
    
    /**
     * CTOR
     * @param permitType
     * @param accessorName
     * @param permitValue
     * @param displayName
     */
    public Permit(String permitType,
                  String accessorName, 
                  String permitValue,
                  String displayName) {
        this.permitType = permitType;
        this.accessorName = accessorName;
        // A missing value becomes "", so equals and hashCode treat null and empty alike. The value
        // also round-trips through "0" back to "".
        this.permitValue = permitValue != null ? permitValue : "";
        this.accessorDisplayName = displayName;
    }
    
    /**
     * useful constructor to create an object
     * from underlying IDF permit
     * @param idfPermit
     */
    public Permit(IDfPermit idfPermit){
        // The accessor name is reused as the display name.
        this(convertIntPermitTypeToString(idfPermit.getPermitType()),
                idfPermit.getAccessorName(),
                idfPermit.getPermitValueString(),
                idfPermit.getAccessorName());        
    } 
    
    /**
     * Return IDF permit constructed from available information
     * @return
     */
    public IDfPermit getIdfPermit() {
        IDfPermit idfPermit = new DfClientX().getPermit();

        // A type string that is not recognised is passed on as -1.
        idfPermit.setPermitType(convertStringPermitTypeToInt(permitType));
        idfPermit.setAccessorName(accessorName);
        idfPermit.setPermitValue(permitValue);

        return idfPermit;
    } 
    
    /**
     * returns type
     * @return
     */
    public String getPermitType() {
        return permitType;
    }
    
    /**
     * sets type
     * @param permitType
     */    
    public void setPermitType(String permitType) {
        // Type, name and value feed equals and hashCode. Changing them on a permit already held in
        // a HashSet leaves it in the wrong bucket, so remove and contains no longer find it.
        this.permitType = permitType;
    }
    
    /**
     * returns accessor name
     * @return
     */
    public String getAccessorName() {
        return accessorName;
    }
    
    /**
     * sets accessor name
     * @param accessorName
     */
    public void setAccessorName(String accessorName) {
        this.accessorName = accessorName;
    }
    
    /**
     * returns permit value
     * @return
     */
    public String getPermitValue() {
        return permitValue;
    }
    
    /**
     * sets permit value
     * @param permitValue
     */
    public void setPermitValue(String permitValue) {
        this.permitValue = permitValue;
    }
    
    /**
     * returns accessor display name
     * @return
     */
    public String getAccessorDisplayName() {
        return accessorDisplayName;
    }
    
    /**
     * sets accessor display name
     * @param accessorDisplayName
     */
    public void setAccessorDisplayName(String accessorDisplayName) {
        this.accessorDisplayName = accessorDisplayName;
    }    
    
    /**
     * Return true if passed in permit is same as this one.
     */
    public boolean equals(Object obj) {
        if(obj instanceof Permit){
            Permit anotherPermit = (Permit)obj;

            // The display name is left out of equality. hashCode sums the same three fields, which
            // keeps the two consistent.
            return  permitType.equals(anotherPermit.permitType) &&
                    accessorName.equals(anotherPermit.accessorName) &&
                    permitValue.equals(anotherPermit.permitValue) ;
        } else{
            return false;
        }
    }

    /**
     * Compute hash
     */
    public int hashCode() {
        int hashCode = 0;
        
        if(permitType != null){
            hashCode += permitType.hashCode();
        }
        
        if(accessorName != null){
            hashCode += accessorName.hashCode();
        }
        
        if(permitValue != null){
            hashCode += permitValue.hashCode();
        }
        
        return hashCode;
    }
    
    /**
     * Return string representation
     */
    public String toString(){
        // The layout is "type#name#value#display", with each field escaped. An empty or null field
        // is written as "0".
        return new StringBuffer()
            .append(escape(permitType))
            .append(DELIMITER)
            .append(escape(accessorName))
            .append(DELIMITER)
            .append(escape(permitValue))
            .append(DELIMITER)
            .append(escape(accessorDisplayName))
            .toString();
    }
    
    /**
     * maps  integer type to string
     * @param permitType
     * @return
     */
    private static String convertIntPermitTypeToString(int permitType){
        // Codes outside 0–7 fall back to AccessPermit.
        String strPermitType = "AccessPermit";
        
        switch(permitType){
            case 0:
	            strPermitType = "AccessPermit";
	            break;
            case 1:
	            strPermitType = "ExtendedPermit";
	            break;
            case 2:
	            strPermitType = "ApplicationPermit";
	            break;
            case 3:
	            strPermitType = "AccessRestriction";
	            break;
            case 4:
	            strPermitType = "ExtendedRestriction";
	            break;
            case 5:
	            strPermitType = "ApplicationRestriction";
	            break;
            case 6:
	            strPermitType = "RequiredGroup";
	            break;
            case 7:
	            strPermitType = "RequiredGroupSet";
	            break;
            default:
	            strPermitType = "AccessPermit";
	            break;
        }
        
        return strPermitType;
    }
    
    /**
     * maps  string  type to integer
     * @param permitTypeStr
     * @return
     */
    private static int convertStringPermitTypeToInt(String permitTypeStr){
        // This is the inverse of convertIntPermitTypeToString for codes 0–7. Any other string
        // gives -1.
        int permitType = -1;
        
        if(permitTypeStr.equals("AccessPermit")){
            permitType = 0;
        }else if(permitTypeStr.equals("AccessRestriction")){
            permitType = 3; 
        }else if(permitTypeStr.equals("ApplicationPermit")){
            permitType = 2; 
        }else if(permitTypeStr.equals("ApplicationRestriction")){
            permitType = 5; 
        }else if(permitTypeStr.equals("ExtendedPermit")){
            permitType = 1; 
        }else if(permitTypeStr.equals("ExtendedRestriction")){
            permitType = 4; 
        }else if(permitTypeStr.equals("RequiredGroup")){
            permitType = 6; 
        }else if(permitTypeStr.equals("RequiredGroupSet")){
            permitType = 7; 
        }
        
        return permitType;
    }
    
    /**
     * Helper method to escape strings
     * @param str
     * @return
     */
    private static String escape(String str){
        // Null and "" both encode as "0", so a null field comes back as "".
        if (str == null || str.length() == 0) {
            return EMPTY_VALUE;
        }
        return PseudoBase64.encodeString(str);
    }

    /**
     * Helper method to un-escape strings
     * @param str
     * @return
     */
    private static String unEscape(String str){
        // "0" always decodes to "", whatever field it is in.
        if (EMPTY_VALUE.equals(str)) {
            return "";
        }
        
        return PseudoBase64.decodeString(str);
    }
}
