package com.seldevia.web.formext.control.discussion;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the custom "topic_status" attribute of each row with one of the STATUS_* codes, based on
 * the discussion topic related to the row's object and on the current user's read marker for that
 * topic.
 */
public class TopicStatusAttributeDataHandler implements ICustomAttributeDataHandler {

	public TopicStatusAttributeDataHandler() {
	}

	public String[] getRequiredAttributes() {
		String[] attrs = { PARAM_OBJECT_ID, "topic_status" };
		return attrs;
	}

	public void getData(IDfSession session,
			ICustomAttributeRecordSet recordSet) {

		IDfCollection topicColl = null;
		try {
			CollaborationService collabService = CollaborationService
					.getInstance();
			// When comment threads are disabled, no row gets a value for "topic_status".
			if (!collabService.isCommentThreadEnabled())
				return;

			// Build list of objects
			List topicIdList = new ArrayList();
			// Each parent maps to a single topic id, so if one parent has several related topics,
			// only the last one returned is used.
			Map parentToTopicIds = new HashMap(25, 0.75F);
			String topicId = null;
			int stat = STATUS_DISABLED;
			List objIds = new ArrayList();
			HashMap statusMap = new HashMap(25, 0.75F);

			List objectIdsOfType = new ArrayList(recordSet.getCount());
			for (int i = 0; i < recordSet.getCount(); i++) {
				objectIdsOfType.add(recordSet.getAttributeValue(i,
						PARAM_OBJECT_ID));
			}

			// Ids are queried in batches of 250, which keeps each IN clause bounded; for example,
			// 600 rows run three queries, of 250, 250 and 100 ids.
			for (int i = 0; i < objectIdsOfType.size(); i += 250) {

				// Create topic query
				String strQuery = getTopicsQuery(objectIdsOfType, i, 250);
				IDfQuery query = DfcUtils.getClientX().getQuery();
				query.setDQL(strQuery);

				// The collection is kept in a field shared with the finally block, so a failure
				// partway through a batch still closes it.
				topicColl = query.execute(session, IDfQuery.DF_READ_QUERY);
				while ((topicColl != null) && topicColl.next()) {
					topicId = topicColl.getId(PARAM_OBJECT_ID)
							.getId();
					String parentId = topicColl.getString("parent_id");
					parentToTopicIds.put(parentId, topicId);
					int lastMod = topicColl.getInt("last_update_modtag");
					topicIdList.add(topicColl.getId(PARAM_OBJECT_ID)
							.toString());
					int linkCount = topicColl.getInt("r_link_cnt");
					boolean isDisabled = topicColl.getBoolean("is_disabled");
					if (isDisabled) {
						stat = STATUS_DISABLED;
					} else if (linkCount == 0) {
						stat = STATUS_NO_COMMENTS;
					} else {
						// This is only a first guess that counts any modtag above zero as unread.
						// setTopicStatusMap later overwrites it for topics that have a read record
						// for the current user.
						if (lastMod > 0) {
							stat = STATUS_UNREAD;
						} else
							stat = STATUS_READ;
					}

					objIds.add(parentId);
					statusMap.put(topicId, new Integer(stat));

				}
				if (topicColl != null) {
					topicColl.close();
					topicColl = null;
				}
			}

			List topicStatusList = getTopicReadStatus(topicIdList, session);
			setTopicStatusMap(topicStatusList, statusMap);
			// stat carries over between iterations, so a parent whose topic has no status reuses
			// the previous parent's value (STATUS_NONE for the first).
			stat = STATUS_NONE;
			for (int i = 0; i < objIds.size(); i++) {
				String id = (String) objIds.get(i);
				String tId = (String) parentToTopicIds.get(id);
				Integer status = (Integer) statusMap.get(tId);
				if (status != null) {
					stat = ((Integer) statusMap.get(tId)).intValue();
				}

				// Rows not found, where getRow returns a negative value, are skipped without
				// error.
				int iRow = recordSet.getRow(PARAM_OBJECT_ID, id);
				if (iRow >= 0)
					recordSet.setCustomAttributeValue(iRow, "topic_status",
							new Integer(stat).toString());
			}

		} catch (DfException de) {
			throw new WrapperRuntimeException(
					"TopicStatusAttributeDataHandler exception", de);
		} finally {
			if (null != topicColl) {
				try {
					topicColl.close();
				} catch (DfException de) {
					throw new WrapperRuntimeException(
							"TopicStatusAttributeDataHandler exception", de);
				}
			}
		}
	}

	/**
	 * Overwrites entries in statusMap using the user's topic_viewed_modtag. Topics that have no
	 * dmc_readcomment row for this user keep the estimate from getData.
	 */
	private void setTopicStatusMap(List topicStatusList, Map statusMap)
			throws DfException {
		IDfTypedObject attrList = null;
		int stat = STATUS_DISABLED;
		for (int i = 0; i < topicStatusList.size(); i++) {
			attrList = (IDfTypedObject) topicStatusList.get(i);
			String strTopicId = attrList
					.getString(PARAM_OBJECT_ID);
			boolean isDisabled = attrList.getBoolean("is_disabled");
			int linkCnt = attrList.getInt("r_link_cnt");
			if (isDisabled) {
				stat = STATUS_DISABLED;
			} else if (linkCnt == 0) {
				stat = STATUS_NO_COMMENTS;
			} else {
				int topicModtag = attrList.getInt("last_update_modtag");
				int readModtag = attrList.getInt("topic_viewed_modtag");
				// The topic is unread only if it changed after the user last viewed it; for
				// example, a topic modtag of 7 against a read modtag of 5 is unread, while 5
				// against 5 is read.
				boolean brc = (topicModtag > readModtag);
				if (brc) {
					stat = STATUS_UNREAD;
				} else
					stat = STATUS_READ;
			}
			statusMap.put(strTopicId, new Integer(stat));
		}
	}

	/**
	 * Retrieve topics read status by current user.
	 * 
	 * @param list
	 *            List of objectids to find read status
	 * @param session
	 *            current user's session
	 * @return topicsStatus List of status related to the topics
	 */
	private List getTopicReadStatus(List list, IDfSession session)
			throws DfException {
		IDfCollection readStatus = null;
		List topicStatus = new ArrayList();
		// An empty list returns at once, so no query is built with an empty IN clause.
		if (list.size() <= 0)
			return topicStatus;
		try {
			// Query in batches of 250 ids
			for (int i = 0; i < list.size(); i += 250) {
				// Create query
				String strQuery = buildTopicStatusQuery(list, i, 250);

				IDfQuery query = DfcUtils.getClientX().getQuery();
				query.setDQL(strQuery);
				readStatus = query.execute(session, IDfQuery.DF_READ_QUERY);
				while ((readStatus != null) && readStatus.next()) {
					topicStatus.add(readStatus.getTypedObject());
				}
				if (readStatus != null) {
					readStatus.close();
					readStatus = null;
				}
			}
		} finally {
			if (null != readStatus)
				readStatus.close();
		}
		return topicStatus;
	}

	/**
	 * 
	 * @param topicsList
	 *            topic ids
	 * @param off
	 *            offset
	 * @param len
	 *            offlimit
	 * @return query
	 */
	private String buildTopicStatusQuery(List topicsList, int off, int len) {
		StringBuffer sSelect = new StringBuffer(50);

		sSelect.append(
				"select dmc_topic.r_object_id, dmc_topic.").append(
				"is_disabled");

		sSelect.append(",").append("dmc_topic").append(".")
				.append("last_update_modtag");
		sSelect.append(", dmc_readcomment.").append(
				"topic_viewed_modtag");
		sSelect.append(",").append("dmc_topic")
				.append(".r_link_cnt ");

		sSelect.append(" from ").append("dmc_topic")
				.append(", ").append("dmc_readcomment");

		// The IN clause from DocbaseQueryUtil is expected to name r_object_id. With two types in
		// the FROM clause, the column name is unqualified here.
		sSelect.append(" where ").append("(").append(
				DocbaseQueryUtil.getObjectIdsInClause(topicsList, off, len))
				.append(")");
		sSelect.append(" and dmc_readcomment.").append(
				"topic_id").append(
				"= dmc_topic.r_object_id");
		// USER restricts the join to the read records of the session's own user.
		sSelect.append(" and dmc_readcomment.").append(
				"user_name").append("=USER");
		return sSelect.toString();

	}

	/**
	 * Finds the topics related to the given parent objects through dm_relation, with child_id as
	 * the topic.
	 */
	private String getTopicsQuery(List objectList, int off, int len) {

		StringBuffer sSelect = new StringBuffer(50);
		sSelect.append("select dm_relation.parent_id, ").append("dmc_topic")
				.append(".r_object_id, ").append("dmc_topic").append(
						".is_disabled, ").append("dmc_topic").append(
						".last_update_modtag, ").append("dmc_topic").append(
						".r_link_cnt").append(" from dm_relation, ").append(
						"dmc_topic").append(" where (").append(
						cleanObjectIdClause(DocbaseQueryUtil
								.getObjectIdsInClause(objectList, off, len)))
				.append(")").append(" and ").append("dmc_topic").append(
						".r_object_id=dm_relation.child_id");

		return sSelect.toString();
	}

	private String cleanObjectIdClause(String strIds) {

		// Only the first occurrence of "r_object_id" is replaced. This retargets the generated IN
		// clause at the relation's parent column.
		return strIds.replaceFirst(PARAM_OBJECT_ID, "dm_relation.parent_id");
	}

	private final String PARAM_OBJECT_ID = "r_object_id";
	public static final int STATUS_DISABLED = 0;
	public static final int STATUS_NONE = 1;
	public static final int STATUS_NO_COMMENTS = 2;
	public static final int STATUS_READ = 3;
	public static final int STATUS_UNREAD = 4;

}
