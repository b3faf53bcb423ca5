/*
 * Static helpers that build and tear down repository content for tests through one open session.
 * connectToDocbase supplies the session that every other repository method takes as its first
 * argument. The creation helpers build, link and save documents, folders, cabinets and
 * virtual-document links. The lookup helpers find one object with a "type where object_name='...'"
 * qualification and then check it out, cancel its checkout, destroy it, test that it exists or
 * read its id. createTestTypes runs create-type DQL through execQuery, skipping types that already
 * exist. Each repository method catches DfException rather than letting it propagate, so callers
 * learn of failure only from printed output or a null or false result.
 */
package com.seldevia.web.samples;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.util.DfcUtils;

/**
 * TestUtils.java 
 *
 * Helper class for WDK tests
 *
 */

public class TestUtils {

	/**
	 * Builds login info from the user name and password, then asks the local client for a new
	 * session on the named docbase. When the login or client setup fails, it returns null, so
	 * check the result before passing it to the other helpers.
	 */
	public static IDfSession connectToDocbase(String docbase, String userName, String password) {
		IDfSession session = null;
		try {
			IDfClient client = DfClient.getLocalClient();
			IDfLoginInfo li = new DfLoginInfo();
			li.setUser(userName);
			li.setPassword(password);
			session = client.newSession(docbase, li);
		}
		catch (DfException ex) {
			System.out.println("TestUtils.connectToDocbase() failed:" + ex.toString());	
		}
		return session;
	}


	/**
	 * The new object gets the type, the name (also used as its title) and the content format, then
	 * is linked into domain and saved. Any failing step sends control to the catch, which returns
	 * null instead of a partly built object.
	 */
	public static IDfSysObject newDoc(IDfSession session, String type, String format, String path, String domain, String name) {
		IDfSysObject sysObj = null;
		try {
			sysObj = (IDfSysObject) session.newObject(type);
			sysObj.setObjectName(name);
			sysObj.setContentType(format);
			sysObj.setTitle(name);
			// With a null path the object is saved with attributes only and no content file.
			if (path != null) {
				sysObj.setFile(path);
			}
			// domain is used as the folder path that the object is linked into. A failing link
			// skips save and ends in the catch.
			sysObj.link(domain);
			sysObj.save();
		}
		catch (DfException ex) {
			System.out.println("TestUtils.newDoc() failed:" + ex.toString());	
			sysObj = null;
		}
		return sysObj;
	}


	/**
	 *	attaches a CHILD to a PARENT virtual document
	 */
	public static boolean newVDM(IDfSession session, IDfSysObject parentDoc, IDfSysObject childDoc) {
		// false until every step below has completed, so a true result means that the parent was
		// saved with the new child.
		boolean result = false;
		try {
			// Opens the parent as a virtual document bound to its CURRENT version. The child is
			// then added directly under the root node, by its chronicle id, also with CURRENT
			// binding.
			IDfVirtualDocument vdm = parentDoc.asVirtualDocument("CURRENT",false);
			IDfVirtualDocumentNode rootNode = vdm.getRootNode();
			IDfVirtualDocumentNode nullNode = null;
			// The parent is checked out before its structure changes, and the following save
			// persists the added node. If any later call throws, the method returns false without
			// cancelling this checkout.
			parentDoc.checkout();
			vdm.addNode(rootNode, nullNode, childDoc.getChronicleId(), "CURRENT", false, true);
			parentDoc.save();
			result = true;
		}
		catch (DfException ex) {
			System.out.println("TestUtils.newVDM() failed:" + ex.toString());	
		}
		return result;
	}	


	/**
	 * Creates a dm_folder named folderName, links it under parentPath and saves it. It returns
	 * null if any of these steps throws.
	 */
	public static IDfSysObject newFolder(IDfSession session, String parentPath, String folderName){
		IDfSysObject folder = null;
		try {
			folder = (IDfSysObject) session.newObject("dm_folder");
			folder.setObjectName(folderName);
			folder.link(parentPath);	
			folder.save();	
		}
		catch (DfException ex) {
			System.out.println("TestUtils.newFolder() failed:" + ex.toString());	
			folder = null;
		}
		return folder;	
	}


	/**
	 * Unlike newFolder there is no link step, because the cabinet is saved at the top level with
	 * only its name set.
	 */
	public static IDfSysObject newCabinet(IDfSession session, String cabinetName){
		IDfSysObject cabinet = null;
		try {
			cabinet = (IDfSysObject) session.newObject("dm_cabinet");
			cabinet.setObjectName(cabinetName);
			cabinet.save();	
		}
		catch (DfException ex) {
			System.out.println("TestUtils.newCabinet() failed:" + ex.toString());	
			cabinet = null;
		}
		return cabinet;	
	}


	/**
	 * Doubles single quotes so a value can be placed inside a quoted DQL literal.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * The qualification lookup returns a single object, so the loop keeps fetching and destroying
	 * until no object of that type and name is left.
	 */
	public static void removeDocObjects(IDfSession session, String type, String name, String userName) {
		try {
			IDfSysObject doc = null;
			String query = type + " where object_name='" + quoteLiteral(name) + "'";
			while ( (doc = (IDfSysObject) session.getObjectByQualification(query)) != null) {
				// Only a checkout held by userName is cancelled first. For an object checked out
				// by someone else, destroyAllVersions is still attempted, and a DfException there
				// ends the loop through the catch.
				if (doc.isCheckedOutBy(userName)) {
					doc.cancelCheckout();
				}
				doc.destroyAllVersions();
			}
		}
		catch (DfException ex) {
			System.out.println("TestUtils.removeDocObjects() failed:" + ex.toString());	
		}
	}


	/**
	 * Unlike removeDocObjects, this destroys at most the first match and does no checkout
	 * handling.
	 */
	public static void removeFolder(IDfSession session, String type, String name) {
		try {
			IDfSysObject folder = null;
			String query = type + " where object_name='" + quoteLiteral(name) + "'";
			if ( (folder = (IDfSysObject) session.getObjectByQualification(query)) != null) {
				folder.destroyAllVersions();
			}
		}
		catch (DfException ex) {
			System.out.println("TestUtils.removeFolder() failed:" + ex.toString());	
		}
	}


	/**
	 * Checks out the first matching object only if nobody holds it. A missing object is ignored
	 * without any message.
	 */
	public static void checkoutDoc(IDfSession session, String type, String name) {
		try {
			IDfSysObject doc = null;
			String query = type + " where object_name='" + quoteLiteral(name) + "'";
			if ( (doc = (IDfSysObject) session.getObjectByQualification(query)) != null) {
				if (!doc.isCheckedOut()) {
					doc.checkout();
				}
			}
		}
		catch (DfException ex) {
			System.out.println("TestUtils.checkoutDoc() failed:" + ex.toString());	
		}
	}


	/**
	 * Cancels the checkout of the first matching object if it is checked out. A missing object or
	 * an object that is not checked out is left as is.
	 */
	public static void cancelCheckoutDoc(IDfSession session, String type, String name) {
		try {
			IDfSysObject doc = null;
			String query = type + " where object_name='" + quoteLiteral(name) + "'";
			if ( (doc = (IDfSysObject) session.getObjectByQualification(query)) != null) {
				if (doc.isCheckedOut()) {
					doc.cancelCheckout();
				}
			}
		}
		catch (DfException ex) {
			System.out.println("TestUtils.cancelCheckoutDoc() failed:" + ex.toString());	
		}
	}


	/**
	 * Runs any DQL statement and discards its results by closing the collection straight away. It
	 * serves statements run for their side effects, such as the create-type constants below.
	 */
	public static void execQuery(IDfSession session, String query) {
		try {
			IDfQuery dqlQuery = DfcUtils.getClientX().getQuery();
			dqlQuery.setDQL(query);
			IDfCollection collection = dqlQuery.execute(session, 0);
			// If execute throws, control jumps to the catch, so there is no collection to close.
			collection.close();
		}
		catch (DfException ex) {
			System.out.println("TestUtils.execQuery() failed:" + ex.toString());	
		}
	}


	/**
	 * Returns true when at least one object of that type has exactly this name. A lookup error
	 * also yields false, so it cannot be told apart from absence.
	 */
	public static boolean verifyObject(IDfSession session, String type, String name) {
		boolean result = false;
		try {
			IDfSysObject doc = null;
			String query = type + " where object_name='" + quoteLiteral(name) + "'";
			if ( (doc = (IDfSysObject) session.getObjectByQualification(query)) != null) {
				result = true;
			}
		}
		catch (DfException ex) {
			System.out.println("TestUtils.verifyObject() failed:" + ex.toString());	
		}
		return result;
	}


	/**
	 * Returns the object id string of the first match. It returns null both when nothing matches
	 * and when the lookup throws.
	 */
	public static String fetchId(IDfSession session, String type, String name) {
		String result = null;
		try {
			IDfSysObject doc = null;
			String query = type + " where object_name='" + quoteLiteral(name) + "'";
			if ( (doc = (IDfSysObject) session.getObjectByQualification(query)) != null) {
				result = (doc.getObjectId()).getId();
			}
		}
		catch (DfException ex) {
			System.out.println("TestUtils.verifyObject() failed:" + ex.toString());	
		}
		return result;
	}


	/**
	 * Each of these statements creates a published dm_document subtype with a display label. This
	 * one has one single-valued attribute of each basic kind, and the others vary repeating
	 * attributes, constraints and value assistance.
	 */
	private static final String WDK_TEST_TYPE_1 =
									"create type wdk5_testtype_1" +
									"(" +
									 "dbl_attr double," +
									 "str_attr string(25)," +
									 "bool_attr boolean," +
									 "date_attr date" +
									") with supertype dm_document " +
									"SET label_text = 'WDK 5 Test Type - 1' " +
									"publish";	

	private static final String WDK_TEST_TYPE_2 =
									"create type wdk5_testtype_2" +
									"(" +
									 "int_attr integer repeating," +
									 "dbl_attr double repeating," +
									 "str_attr string(25) repeating," +
									 "bool_attr boolean repeating," +
									 "date_attr date repeating" +
									") with supertype dm_document " +
									"SET label_text = 'WDK 5 Test Type - 2' " +
									"publish";	

	/**
	 * Combines a check constraint, a display format pattern and two value-assistance lists, only
	 * the string list being marked complete.
	 */
	private static final String WDK_TEST_TYPE_3 =
									"create type wdk5_testtype_3" +
									"(" +
									 "int_attr integer (CHECK ('int_attr > 0'))," +
									 "str_attr string(25) (SET format_pattern = '#########################',SET format_pattern_tag = 1)," +
									 "int_attr_va integer (VALUE ASSISTANCE IS LIST (0,1,2,3,4,5))," +
									 "str_attr_va string(25) (VALUE ASSISTANCE IS LIST ('string1','string2') IS COMPLETE)" +
									") with supertype dm_document " +
									"SET label_text = 'WDK 5 Test Type - 3' " +
									"publish";	

	private static final String WDK_TEST_TYPE_4 =
									"create type wdk5_testtype_4" +
									"(" +
									 "test_attr integer" + 
									") with supertype dm_document " +
									"SET label_text = 'WDK 5 Test Type - 4' " +
									"publish";	

	/**
	 * Conditional value assistance: the offered list depends on whether int_list_condva is
	 * positive, negative or neither.
	 */
	private static final String WDK_TEST_TYPE_5 =
									"create type wdk5_testtype_5" +
									"(" +
									 "int_list_condva integer (" +
									  "VALUE ASSISTANCE IS IF ('int_list_condva > 0') LIST (1,2,3,4,5,6,7,8,9) IS COMPLETE " +
									  "ELSEIF ('int_list_condva < 0') LIST (-1,-2,-3,-4,-5,-6,-7,-8,-9) IS COMPLETE " +
									  "ELSE LIST (100,200,300,400,500) IS COMPLETE" +
									 ")," +
									 "str_none string(25)" + 
									") with supertype dm_document " +
									"SET label_text = 'WDK 5 Test Type - 5' " +
									"publish";	

	private static final String WDK_TEST_TYPE_6 =
									"create type wdk5_testtype_6" +
									"(" +
									 "str_attr_va string(25) (VALUE ASSISTANCE IS LIST ('string1','string2') IS COMPLETE)," +
									 "str_attr_va_r string(25) repeating (VALUE ASSISTANCE IS LIST ('string1','string2') IS COMPLETE)" +
									") with supertype dm_document " +
									"SET label_text = 'WDK 5 Test Type - 6' " +
									"publish";

	private static final String WDK_TEST_TYPE_7 =
									"create type wdk5_testtype_7" +
									"(" +
									 "int_attr integer (SET is_required = TRUE)" +
									") with supertype dm_document " +
									"SET label_text = 'WDK 5 Test Type - 7' " +
									"publish";

	/**
	 * Mixes repeating attributes with single-valued ones carrying value-assistance lists, one for
	 * each basic attribute kind.
	 */
	private static final String WDK_TEST_TYPE_8 =
									"create type wdk5_testtype_8" +
									"(" +
									 "int_attr_r integer repeating," +
									 "dbl_attr_r double repeating," +
									 "str_attr_r string(25) repeating," +
									 "bool_attr_r boolean repeating," +
									 "date_attr_r date repeating," +
									 "int_attr_va integer (VALUE ASSISTANCE IS LIST (0,1,2,3,4,5))," +
									 "dbl_attr_va double (VALUE ASSISTANCE IS LIST (0,1,2,3,4,5))," +
									 "str_attr_va string(25) (VALUE ASSISTANCE IS LIST ('string1','string2'))," +
									 "bool_attr_va boolean (VALUE ASSISTANCE IS LIST (1,0))," +
									 "date_attr_va date (VALUE ASSISTANCE IS LIST (date('11/20/2002 00:00:00'),date('12/20/2002 00:00:00')))" +
									") with supertype dm_document " +
									"SET label_text = 'WDK 5 Test Type - 8' " +
									"publish";	

	/**
	 * Besides its differently named type, this one adds a type-level CHECK clause next to the
	 * attribute-level one.
	 */
	private static final String WDK_TEST_TYPE_9 =  "create type wdkobjval_test_1" +
													"(" +
													"attr_1 integer (CHECK ('attr_1 > 0'))" +
													") with supertype dm_document " +
													"SET label_text = 'Object Validation One',\t" +
													"CHECK ('attr_1 > 0') " + 
													"publish";


	/**
	 * Each statement runs only when session.getType reports the type missing, so repeated runs
	 * skip existing types. An execQuery failure only prints and moves on to the next type. A
	 * DfException from getType ends the whole sequence silently, leaving later types uncreated.
	 */
	public static void createTestTypes(IDfSession session) {
		System.out.println("Creating types...");
		try {
			if (session.getType("wdk5_testtype_1") == null) {
				execQuery(session, WDK_TEST_TYPE_1);
			}
			if (session.getType("wdk5_testtype_2") == null) {
				execQuery(session, WDK_TEST_TYPE_2);
			}
			if (session.getType("wdk5_testtype_3") == null) {
				execQuery(session, WDK_TEST_TYPE_3);
			}
			if (session.getType("wdk5_testtype_4") == null) {
				execQuery(session, WDK_TEST_TYPE_4);
			}
			if (session.getType("wdk5_testtype_5") == null) {
				execQuery(session, WDK_TEST_TYPE_5);
			}
			if (session.getType("wdk5_testtype_6") == null) {
				execQuery(session, WDK_TEST_TYPE_6);
			}
			if (session.getType("wdk5_testtype_7") == null) {
				execQuery(session, WDK_TEST_TYPE_7);
			}
			if (session.getType("wdk5_testtype_8") == null) {
				execQuery(session, WDK_TEST_TYPE_8);
			}
			if (session.getType("wdkobjval_test_1") == null) {
				execQuery(session, WDK_TEST_TYPE_9);
			}
		}
		catch (DfException ex) {
		}
		System.out.println("Done creating types...");
	}

	/**
	 * Looks up a dm_document and a dm_policy by name, attaches the policy at stateName and saves
	 * the document. If either object is missing, a message is printed and nothing is changed.
	 */
	public static void attachPolicy(IDfSession session, String docName, String policyName, String stateName) {
		try {

			IDfSysObject doc = null;
			String query = "dm_document where object_name='" + quoteLiteral(docName) + "'";
			if ( (doc = (IDfSysObject) session.getObjectByQualification(query)) != null) {
				String query2 = "dm_policy where object_name='" + quoteLiteral(policyName) + "'";
				IDfSysObject policy = null;
				if ( (policy = (IDfSysObject) session.getObjectByQualification(query2)) != null) {
					doc.attachPolicy(policy.getObjectId(), stateName, null);
					doc.save();
				}
				else {
					System.out.println("TestUtils.attachPolicy() failed: dm_policy object not found" + policyName );
				}
			}
			else {
				System.out.println("TestUtils.attachPolicy() failed: dm_document object not found" + docName );
			}
		}
		catch (DfException ex) {
			System.out.println("TestUtils.removeDocObjects() failed:" + ex.toString());	
		}
	}
}
