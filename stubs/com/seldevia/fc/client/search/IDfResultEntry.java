// Stand-in for the repository client library (search): one result of a search: the attribute values of a found object and the source it came from.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

public interface IDfResultEntry
{
    /** A key unique among the results (source and object id). */
    public String getKey();

    public String getSource();

    /** Whether the result is an object of a repository (else of an external source). */
    public boolean isRepositoryObject();

    /** Whether the result is reached through a URL (results of external sources). */
    public boolean isUrlAddressible();

    public int getAttrCount();

    public IDfAttr getAttr(int index);

    /** The attribute, or null when the result has none of this name. */
    public IDfAttr getAttr(String attrName);

    public boolean hasAttr(String attrName);

    public boolean isAttrRepeating(String attrName);

    /** The attributes (IDfAttr). */
    public IDfEnumeration enumAttrs();

    public int getValueCount(String attrName);

    /** The (first) value, or null. */
    public IDfValue getValue(String attrName);

    public String getString(String attrName);

    public IDfId getId(String attrName);

    public IDfTime getTime(String attrName);

    public String getRepeatingString(String attrName, int index);

    public IDfTime getRepeatingTime(String attrName, int index);

    public String getAllRepeatingStrings(String attrName, String separator);

    /** The search terms (String) found in the result. */
    public IDfEnumeration getMatchingTerms();
}
