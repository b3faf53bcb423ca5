// Stand-in for the collaboration service library: a row of a data table as a repository object.
package com.seldevia.services.collaboration;

public interface IDataTableRowObject extends IDataTableRow
{
}
