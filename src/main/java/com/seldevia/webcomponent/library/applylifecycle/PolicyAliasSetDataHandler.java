package com.seldevia.webcomponent.library.applylifecycle;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Applylifecycle - PolicyAliasSetDataHandler<br>
 * 
 * @description a customattribute datahandler that provides the alias sets
 *              of the policies (lifecycles).
 * 
 */
public class PolicyAliasSetDataHandler implements ICustomAttributeDataHandler
{
	/** the name of the custom attribute */
	public static final String ATTRIBUTE_NAME = "policy_alias_sets";

	/** the name of the auxiliary value id attribute */
	public static final String AUXILIARY_VALUE = "policy_alias_sets_ids";

	/** the object id dfc attribute */
	private static final String OBJECT_ID = "r_object_id";

	/** the alias set name dfc attribute */
	private static final String ALIAS_SET_NAME = "alias_set_name";

	/** the alias set id dfc attribute */
	private static final String ALIAS_SET_ID = "alias_set_id";

	/** the attribute value separator */
	private static final String ATTRIBUTE_TOKEN_SEPARATOR = ".";

	/** the required attributes */
	private static String mg_ReqAttributes[] =
	{
		OBJECT_ID, ATTRIBUTE_NAME, AUXILIARY_VALUE
	};

	/**
	 * Get data.
	 * 
	 * @param session
	 *            the dfc session to use
	 * @param rsCA
	 *            the attribute recordset
	 * 
	 */
	public void getData(IDfSession session, ICustomAttributeRecordSet rsCA)
	{
		// get the objct ids
		String[] objIds = rsCA.getAttributeValues(OBJECT_ID);

		// The id array is copied into a list so it can be handed, with an offset and a count, to
		// the in-clause builder.
		List lstAttachObjIds = new ArrayList(objIds.length);
		for (int i = 0; i < objIds.length; i++)
		{
			lstAttachObjIds.add(i, objIds[i]);
		}

		try
		{
			// execute the queries in small chunks
			for (int i = 0; i < lstAttachObjIds.size(); i += 250)
			{
				// Each pass covers at most 250 ids, starting at i. For example, 600 ids run three
				// queries starting at 0, 250 and 500.
				StringBuffer sbAttach = new StringBuffer(50);
				sbAttach
						.append("SELECT p.r_object_id, p.object_name, p.alias_set_ids, a.object_name as alias_set_name, a.r_object_id as alias_set_id");
				sbAttach.append(" FROM dm_policy p, dm_alias_set a");
				sbAttach.append(" WHERE (");
				sbAttach.append(
						DocbaseQueryUtil.getObjectIdsInClause(lstAttachObjIds, i, 250).replace(OBJECT_ID, "p." + OBJECT_ID));
				// The join yields one row per policy and alias set pair. A policy with no alias
				// sets yields no rows, so its custom attributes are never set.
				sbAttach.append(") AND (ANY p.alias_set_ids = a.r_object_id)");
				// The populate step groups consecutive rows by r_object_id. Without this ordering,
				// one policy's rows could be split into two groups, and the later group would
				// overwrite the earlier one.
				sbAttach.append(" ORDER BY p.r_object_id");
				sbAttach.append(" ENABLE(row_based)");

				// get the policy alias sets
				IDfQuery iDfAttachQuery = DfcUtils.getClientX().getQuery();
				iDfAttachQuery.setDQL(sbAttach.toString());

				IDfCollection dfCol = iDfAttachQuery.execute(session, IDfQuery.DF_READ_QUERY);

				// populate the policy alias sets
				populatePolicyAliasSets(dfCol, rsCA);
			}
		}
		catch (DfException dfe)
		{
			// getData declares no checked exception, so DfException is wrapped. Records filled by
			// earlier chunks keep their values.
			throw new WrapperRuntimeException(dfe);
		}
	}

	/**
	 * Get required attributes.
	 * 
	 * @return the required attributes
	 */
	public String[] getRequiredAttributes()
	{
		// clone the required attributes
		return ((String[]) mg_ReqAttributes.clone());
	}

	/**
	 * Populates the alias sets from the resultset.
	 * 
	 * @param dfCol
	 *            the data collection
	 * @param rs
	 *            the linked record set
	 * 
	 * @throws DfException
	 *             upon a dfc error
	 */
	private void populatePolicyAliasSets(IDfCollection dfCol, ICustomAttributeRecordSet rs)
			throws DfException
	{
		// This is replaced by the first row's id before any comparison, so the first row always
		// takes the same-object branch.
		String strObjId = "";
		String strAspId = null;
		String strAspName = null;
		String strAspIds = null;
		StringBuffer sbPolicyAliasSets = new StringBuffer(50);
		StringBuffer sbPolicyAliasSetIds = new StringBuffer(50);

		// The collection is closed even if writing a record throws.
		try
		{
			if (dfCol.next())
			{
				// get the current object id
				strObjId = dfCol.getString(OBJECT_ID);

				// This is a do-while because the first row was already fetched by the next() call
				// above.
				do
				{
					// get the data
					strAspId = dfCol.getString(OBJECT_ID);
					strAspName = dfCol.getString(ALIAS_SET_NAME);
					strAspIds = dfCol.getString(ALIAS_SET_ID);

					// same object ??
					if (strAspId.equals(strObjId))
					{
						// yep, append the data
						if (sbPolicyAliasSets.length() > 0)
						{
							// The separator goes only between values. Names a, b and c give
							// "a.b.c", and the ids are built in the same positions.
							sbPolicyAliasSets.append(ATTRIBUTE_TOKEN_SEPARATOR);
							sbPolicyAliasSetIds.append(ATTRIBUTE_TOKEN_SEPARATOR);
						}
						sbPolicyAliasSets.append(strAspName);
						sbPolicyAliasSetIds.append(strAspIds);
					}
					else
					{
						// nope, different, lets set the data

						// get the row index
						int idx = rs.getRow(OBJECT_ID, strObjId);
						// When the id changes, the finished group is written to its record and the
						// current row starts the new group.
						rs.setCustomAttributeValue(idx, ATTRIBUTE_NAME, sbPolicyAliasSets
								.toString());
						rs.setCustomAttributeValue(idx, AUXILIARY_VALUE, sbPolicyAliasSetIds
								.toString());

						// clear the string buffers
						sbPolicyAliasSets.delete(0, sbPolicyAliasSets.length());
						sbPolicyAliasSetIds.delete(0, sbPolicyAliasSetIds.length());

						// and set the data for the current
						sbPolicyAliasSets.append(strAspName);
						sbPolicyAliasSetIds.append(strAspIds);
					}

					// new id
					strObjId = strAspId;

				} while (dfCol.next());

				// set the last data.
				if (sbPolicyAliasSets.length() > 0)
				{
					// get the row index
					int idx = rs.getRow(OBJECT_ID, strObjId);
					// The final group has no later id change to flush it, so it is written here.
					rs.setCustomAttributeValue(idx, ATTRIBUTE_NAME, sbPolicyAliasSets
							.toString());
					rs.setCustomAttributeValue(idx, AUXILIARY_VALUE, sbPolicyAliasSetIds
							.toString());
				}
			}
		}
		finally
		{
			// close the data collection
			dfCol.close();
		}
	}
}
