package com.seldevia.webcomponent.library.permissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Data structure which holds Permit data. It keeps track of the
 * original, new and removed permits and can be serialized to and
 * from a String so that the state can be maintained.
 */
public class PermissionsWorkingSet implements Serializable{
    // Stores all original permits
    private Set m_permitOrigList ;
    // Stores a copy of the original permits as initially loaded
    private Set m_permitInitialList ;

    // Stores deleted permits
    private Set m_permitRemovedList;
    
    // Stores new permits
    private Set m_permitNewList;
    
    // Empty list. If all the permits are removed it serialize as empty list
    private static final String EMPTY_LIST = "NONE"; 
    
    /**
     * CTOR
     */
    public PermissionsWorkingSet() {
        this(new HashSet(), new HashSet(), new HashSet());
    }
    
    /**
     * Internal CTOR
     * @param permitOrigList
     * @param permitNewList
     * @param permitRemovedList
     */
    private PermissionsWorkingSet(Set permitOrigList,
              				      Set permitNewList, 
              				      Set permitRemovedList) {
        // The given sets are stored as they are, not copied.
        m_permitOrigList = permitOrigList;
        m_permitRemovedList = permitRemovedList;
        m_permitNewList = permitNewList;
        /*
         * The m_permitInitialList holds duplicate copy of m_permitOrigList,
         * the m_permitOrigList can ba modified (by removal perm).
         * To compute the perms to be granted or revoked the m_permitInitialList is maintained.
         */
        m_permitInitialList = convertStringToList(convertListToString(permitOrigList));
    } 
    
    /**
     * Constructs the data structure from the String representaiton
     * @param serializedString
     * @return
     */
    public static PermissionsWorkingSet deSerialize(String serializedString){
        // StringTokenizer skips empty tokens, so a literal "{}" would vanish and shift the groups.
        // That is why an empty set is written as NONE. Fewer than three groups makes nextToken
        // throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(serializedString, "{}");
        
        Set origPermitList = convertStringToList(st.nextToken());
        Set newPermitList = convertStringToList(st.nextToken());
        Set removedPermitList = convertStringToList(st.nextToken());
        
        // The initial snapshot is rebuilt from the restored original list, so it matches the
        // original list as it was serialized.
        return new PermissionsWorkingSet(origPermitList, 
                						newPermitList, 
                						removedPermitList);
    } 
    
    /**
     * Return the string representation of the obbject  
     * @param permissionSet
     * @return
     */
    public static String serialize(PermissionsWorkingSet permissionSet) {
        return permissionSet.toString();
    }   
    
    /**
     * Removes permits from the working set. 
     * @param delPermitList List of all deleted permits
     */
    public void removeAll(Collection delPermitList){
        for (Iterator iterator = delPermitList.iterator(); iterator.hasNext();) {
            Permit permit = (Permit) iterator.next();
            removePermit(permit);
            
        }
    } 
    
    /**
     * Add multiple permits permit to the working set
     * @param newPermitList
     */
    public void addAll(Collection newPermitList){
        for (Iterator iterator = newPermitList.iterator(); iterator.hasNext();) {
            Permit permit = (Permit) iterator.next();
            addNewPermit(permit);
        }
    } 
    
    /**
     * Get all the permissions in the working set by Type
     * @param type
     * @return
     */
    public Collection getPermitsByType(String type){
        // New permits come first, then original ones. The result is an ArrayList, so a permit held
        // in both lists appears twice.
        Collection permitsByType = getPermitsByType(m_permitNewList, type);
        permitsByType.addAll(getPermitsByType(m_permitOrigList, type));
        
        return permitsByType;
    } 
    
    /**
     * Get all the permissions in the working set by Accessor Name
     * @param name
     * @return
     */
    public Collection getPermitsByName(String name){
        Collection permitsByName = getPermitsByName(m_permitNewList, name);
        permitsByName.addAll(getPermitsByName(m_permitOrigList, name));
        
        return permitsByName;
    } 
    
    /**
     * Returns the perms to be revoked: initial permits which are
     * neither in the original nor in the new list any more
     */
    Collection getPermitsToRevoke(){
        // Example: initial {A,B}, B removed, then B re-added as new. Only A stays in the original
        // list, but B is in the new list, so nothing is revoked.
        Collection permitsToRevoke = new HashSet(m_permitInitialList);
        
        permitsToRevoke.removeAll(m_permitOrigList);
        permitsToRevoke.removeAll(m_permitNewList);
        return permitsToRevoke;
    } 
    
    /**
     * Returns the new permits which are not among the initial permits
     */
    Collection getPermitsToGrant(){
        // A permit that was removed and then re-added is already in the initial list, so it is not
        // granted again.
        Collection permitsToGrant = new HashSet(m_permitNewList);
        permitsToGrant.removeAll(m_permitInitialList);
        
        return permitsToGrant;
    }
    
    /**
     * Permits are searched on the name based
     * @param permitList
     * @param name
     * @return
     */
    private Collection getPermitsByName(Collection permitList, String name){
        Collection permitsByName = new ArrayList();
        for (Iterator iterator = permitList.iterator(); iterator.hasNext();) {
            Permit permit = (Permit) iterator.next();
            if(permit.getAccessorName().equals(name)){
                permitsByName.add(permit);
            }
        }
        
        return permitsByName;
    } /**
     * Permits are searched on the type based
     * @param permitList
     * @param type
     * @return
     */
    private Collection getPermitsByType(Collection permitList, String type){
        Collection permitsByType = new ArrayList();
        for (Iterator iterator = permitList.iterator(); iterator.hasNext();) {
            Permit permit = (Permit) iterator.next();
            if(permit.getPermitType().equals(type)){
                permitsByType.add(permit);
            }
        }
        
        return permitsByType;
    } 
    
    /**
     * All permissionsets are searched on the type and name
     * @param type
     * @param name
     * @return
     */
    public Collection getPermitsByTypeandName(String type, String name){
        // This first filters the combined new and original permits by type, then narrows them by
        // accessor name.
        Collection permitsByName = getPermitsByType(type);
        Collection permitsByTypeAndName = getPermitsByName(permitsByName, name);
        
        return permitsByTypeAndName;
    } 

    /**
     * Returns all the permits(which are valid) in String representation
     * @param delimter
     * @return
     */
    public String getPermitValuesString(String delimter) {
        return getPermitValuesString(getValidPermits(), delimter);
    } 
    
    /**
     * serializes the entire content of the data structure
     */
    public String toString(){
        // The layout is "{orig}{new}{removed}". deSerialize reads the groups back in exactly this
        // order.
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("{");
        strBuff.append(convertListToString(m_permitOrigList));
        strBuff.append("}");
        
        strBuff.append("{");
        strBuff.append(convertListToString(m_permitNewList));
        strBuff.append("}");
        
        strBuff.append("{");
        strBuff.append(convertListToString(m_permitRemovedList));
        strBuff.append("}");
        
        return strBuff.toString();
    } 
    
    /**
     * Converts List of permits into string representation
     * @param list
     * @return
     */
    private static String convertListToString(Collection list) {
        StringBuffer str = new StringBuffer();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            Permit permit = (Permit) iterator.next();
            // Example with two permits: "[t#n#v#d][t#n#v#d]". Adjacent brackets yield no empty
            // token when parsed.
            str.append("[");
            str.append(permit.toString());
            str.append("]");
        }
        
        // NONE keeps the brace group non-empty so that deSerialize still finds three tokens.
        if(str.length() == 0){
            str.append(EMPTY_LIST);
        }
        return str.toString();
    }
    
    /**
     * Constructs permissions from string representation
     * @param listStr
     * @return
     */
    private static Set convertStringToList(String listStr) {
        Set list = new HashSet();
        StringTokenizer st = new StringTokenizer(listStr, "[]");

        while (st.hasMoreTokens()) {
            String permitString = st.nextToken(); 
            // A serialized permit always contains '#' separators, so it can never equal NONE.
            if(permitString.equals(EMPTY_LIST)){
            	// if list was empty avoid adding
            	//"empty string" as a permission
                break;
            }else{
                Permit permit = Permit.deSerialize(permitString);
                // Permits that are equal collapse into one entry in the set.
                list.add(permit);
            }
        }
        return list;
    }

    /**
     * Sets the original permits to the data structure
     * @param permit
     */
    public void addOrigPermit(Permit permit){
        m_permitOrigList.add(permit);
        // The snapshot gets its own copy through a serialize/deSerialize round trip. Later setter
        // calls on the caller's permit therefore leave the grant/revoke baseline unchanged.
        m_permitInitialList.add(Permit.deSerialize(Permit.serialize(permit)));
    } 
    
    /**
     * Adds the new permits to the data collection
     * @param permit
     */
    public void addNewPermit(Permit permit){
        // A permit that is also in the original or initial list stays in both sets.
        // getPermitsToGrant leaves it out.
        m_permitNewList.add(permit);
    }
    
    /**
     * "Deletes" the permit, permits can only be removed from 
     * new/original list, the operation is basically moving perms 
     * from one list to another
     * @param permit
     */
    public void removePermit(Permit permit){
        // The permit is recorded as removed even if neither list held it.
        m_permitNewList.remove(permit);
        m_permitOrigList.remove(permit);
        
        // Add to deleted list.
        m_permitRemovedList.add(permit);
    }

    /**
     * Return all valid permits. Valid permits = all orig + new permits
     * @return
     */
    public Collection getValidPermits(){
        // A permit held in both lists counts once. The iteration order is that of a HashSet.
        Set validPermits = new HashSet(m_permitNewList.size() + m_permitOrigList.size());
        validPermits.addAll(m_permitOrigList);
        validPermits.addAll(m_permitNewList);
        
        return validPermits;
    } 
    
    /**
     * Tells whether an accessor had no permit when the permissions were loaded, i.e. it was added
     * in this working set.
     * @param accessorName
     * @return
     */
    public boolean isNewAccessor(String accessorName){
        return getPermitsByName(m_permitInitialList, accessorName).isEmpty();
    }

    /**
     * Tells whether the permit is one of the new permits
     * @param permit
     * @return
     */
    public boolean containsNewPermit(Permit permit){
        return m_permitNewList.contains(permit);
    }

    /**
     * Return all removed permits
     * @return
     */
    public Collection getRemovedPermits(){
        // This returns the live set, not a copy, so caller changes alter this working set.
        return m_permitRemovedList;
    } 
    
    /**
     * Returns all new permissions 
     * @return
     */
    public Collection getNewPermits(){
        // This returns the live set, not a copy.
        return m_permitNewList;
    }
    
    /**
     * Returns string representation of the passed in collection
     * @param permissionsList
     * @param delimter
     * @return
     */
    public static String getPermitValuesString(Collection permissionsList, String delimter) {
        StringBuffer returnval = new StringBuffer();
        
        for(Iterator iterator = permissionsList.iterator(); iterator.hasNext();){
            Permit permit = (Permit) iterator.next(); 
            returnval.append(permit.getPermitValue());
            returnval.append(delimter); 
        }

        if(returnval.length()>0){
            // Drops the trailing delimiter. Example: READ and WRITE with ", " build "READ, WRITE,
            // ", which is returned as "READ, WRITE".
            return returnval.substring(0, returnval.length()-delimter.length());
        }else{
            return returnval.toString();
        }
    }    
}
