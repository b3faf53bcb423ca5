package com.seldevia.webcomponent.navigation.vdm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.formext.control.docbase.VDMTreeGrid;

/**
 * This component displays the virtual document and its assembly
 * relationship. It is extended from the "VDMList" component.
 * <p>
 * The onInit argument list can have the following arguments:<br>
 * <ul>
 * <li>objectId - the objectID of the document/assembly/VDM</li>
 * <li>assembledFromId - the objectID of the object from which the VDM is assembled</li>
 * </ul>
 */
public class AssemblyList extends VDMList {
	/*-----------------{member variables}-----------------*/
	private String m_assemblyObjectId = null;

	private String m_assemblyFromObjectId = null;

	private static final String ARG_ASSEMBLEDFROMID = "assembledFromId";

	private static final String ARG_ASSEMBLYOBJECTID = "assemblyObjectId";

	/*-----------------{public methods}-----------------*/
	/*-----------------{Component}-----------------*/
	/**
	 * Initializes the component.
	 */
	public void onInit(ArgumentList args) {
		// The assembly flag is set on the grid before the base onInit runs, so the base
		// initialization already sees a grid that can show assembly relationships.
		initializeAssembly(args);
		initializeBaseFunctionality(args);
		// Read only after the base onInit, so the base initialization does not depend on these
		// fields.
		m_assemblyObjectId = args.get("objectId");
		m_assemblyFromObjectId = args.get(ARG_ASSEMBLEDFROMID);
		// When the caller gives no assembledFromId, it is looked up from the object itself; the
		// lookup still returns null if objectId is missing or the object has no assembled-from ID.
		if (m_assemblyFromObjectId == null) {
			m_assemblyFromObjectId = getAssemblyFromObjectId(m_assemblyObjectId);
		}
	}

	/**
	 * Configures the component dynamically when it is about to be rendered.
	 */
	public void onRender() {
		// The context key is set only while the current VDM is the assembly or the object it was
		// assembled from, so the grid marks assembly only for those two roots.
		if (isAssemblyView()) {
			getContext().set(ARG_ASSEMBLYOBJECTID, m_assemblyObjectId);
		}
		// The key must be in the context before the base render runs, because the rendering reads
		// it.
		super.onRender();
	}

	public void onRenderEnd() {
		super.onRenderEnd();
		// Removed after the base render finishes, so the key does not leak into later renders or
		// other components sharing the context.
		getContext().remove(ARG_ASSEMBLYOBJECTID);
	}

	/*-----------------{protected methods}-----------------*/
	protected void initializeAssembly(ArgumentList args) {
		//set the flag in the vdmgrid to indicate
		//the ability to display the assembly relationship.
		((VDMTreeGrid) getControl("vdmgrid", VDMTreeGrid.class)).setUseAssembly(true);
	}

	/**
	 * Subclasses can override this to change the base initialization while keeping the assembly
	 * setup done beforehand in onInit.
	 */
	protected void initializeBaseFunctionality(ArgumentList args) {
		super.onInit(args);
	}

	/**
	 * The base class fills the label list first; it is then disabled and hidden because this view
	 * does not use labels.
	 */
	protected void updateControls(String vdmId, String vdmLabel) {
		super.updateControls(vdmId, vdmLabel);
		DropDownList ddList = (DropDownList) getControl("vdmlist_labels", DropDownList.class);
		//the label drop down list is disabled and hidden.
		if (ddList != null) {
			ddList.setEnabled(false);
			ddList.setVisible(false);
		}
	}

	/**
	 * Fetches the ID of the object that the assembly object is assembled-from.
	 * 
	 * @param assemblyObjectId
	 *        the ID of the assembly object
	 * @return the ID of the object from which the assembly object is assembled;
	 *         null if the assembly object has no assembled-from ID.
	 */
	private String getAssemblyFromObjectId(String assemblyObjectId) {
		String assemblyFromIdString = null;
		try {
			if (assemblyObjectId != null) {
				IDfSysObject assemblyObject = (IDfSysObject) getDfSession().getObject(new DfId(assemblyObjectId));
				IDfId assemblyFromId = assemblyObject.getAssembledFromId();
				// A null reference and an ID whose isNull() is true both mean "no assembled-from
				// object" and both leave the result null.
				if (assemblyFromId != null && !assemblyFromId.isNull()) {
					assemblyFromIdString = assemblyFromId.getId();
				}
			}
		} catch (DfException e) {
			e.printStackTrace();
			// A repository failure is rethrown unchecked, so onInit fails instead of going on
			// without an assembled-from ID.
			throw new WrapperRuntimeException("Error fetching AssembledFromId for object: " + e.getMessage());
		}
		return assemblyFromIdString;
	}

	private boolean isAssemblyView() {
		boolean isAssemblyView = false;
		String currentVdmId = getCurrentVdmId();

		// Without a current VDM this is never an assembly view, even if both stored IDs are null.
		if (currentVdmId != null) {
			if (currentVdmId.equals(m_assemblyObjectId) || currentVdmId.equals(m_assemblyFromObjectId)) {
				isAssemblyView = true;
			}
		}
		return isAssemblyView;
	}
}
