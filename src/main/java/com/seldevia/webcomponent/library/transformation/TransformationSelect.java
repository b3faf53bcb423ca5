/*
 * Builds the grid of media profiles that a user can pick from to transform the selected objects.
 * At init it reads parallel source-format and object-id arrays from the enclosing
 * TransformationContainer. It fetches each object's profiles from the profile service, but only
 * when the CTS service reports it is available. It keeps the profiles that all objects share,
 * matched by object id, and sorts them by label. It then turns each remaining profile into one
 * TableResultSet row whose columns follow SELECTED_ATTRIBUTES. Rows are dropped for
 * related-objects-only profiles unless the operation is "transformnewrelation", and for profiles
 * with no usable target format or a permit below 3. onRender hands the grid's data provider the
 * current session on every render.
 */
package com.seldevia.webcomponent.library.transformation;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IProfileFormat;
import com.seldevia.services.dam.df.transform.IProfileService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class TransformationSelect extends Component
{
    public static final String GRID_NAME = "media_profiles_grid";
    public static final String LIST_GRID_NAME = "rendition_list_grid";
    public static final String HIDDEN_PROFILE_ID_CONTROL_NAME = "hiddenProfileId";
    /**
     * These are the grid's column names, in order; every row array is filled index-aligned with
     * this array, where "title", "subject" and "target_formats" get computed values and any other
     * name is read as a profile attribute.
     */
    protected static final String SELECTED_ATTRIBUTES[] = {
        "r_object_id", "title", "subject", "related_objects_only", "target_formats"
    };

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // The cast requires the container to be a TransformationContainer, otherwise a
        // ClassCastException is thrown.
        TransformationContainer container = (TransformationContainer)getContainer();
        Datagrid grid = (Datagrid)getControl(GRID_NAME, com.seldevia.web.form.control.databound.Datagrid.class);
        // The result set is built only here, so the profile list is fixed at init and later
        // renders do not rebuild it.
        TableResultSet tableResultSet = createResultSetTable();
        grid.getDataProvider().setScrollableResultSet(tableResultSet);
        Button next = (Button)container.getControl("componentnext", com.seldevia.web.form.control.Button.class);
        // The container may not have a "componentnext" button, hence the null check before
        // enabling it.
        if(next != null)
            next.setEnabled(true);
    }

    public void onRender()
    {
        super.onRender();
        Datagrid grid = (Datagrid)getControl(GRID_NAME, com.seldevia.web.form.control.databound.Datagrid.class);
        // The data provider is given the current session on each render, not just the one present
        // at init.
        grid.getDataProvider().setDfSession(getDfSession());
    }

    /**
     * sourceFormats[i] pairs with objectIds[i], and index 0 is read unconditionally, so both
     * arrays need at least one element; returns null when CTS is unavailable or the first object
     * has no profiles, otherwise the intersection, e.g. A {P1,P2,P3}, B {P2,P3}, C {P3} gives
     * {P3}.
     */
    public IMediaProfile[] getAvailableProfiles(IDfSession session, String sourceFormats[], String objectIds[])
        throws DfException
    {
        IMediaProfile profiles[] = null;
        IDfClient client = DfClient.getLocalClient();
        IProfileService profileService = (IProfileService)client.newService(com.seldevia.services.dam.df.transform.IProfileService.class.getName(), session.getSessionManager());
        // The same two profile types are passed to every getProfiles call below.
        String profileTypes[] = {
            "ADTS", "Public"
        };
        Vector common = null;
        // The CTS service is created with the HTTP-bound session manager and queried with
        // getDfSession(), while the profile service uses the session argument's manager.
        ICTSService ctsService = (ICTSService)client.newService(com.seldevia.services.dam.df.transform.ICTSService.class.getName(), SessionManagerHttpBinding.getSessionManager());
        if(ctsService.isCTSServiceAvailable(getDfSession()))
            profiles = profileService.getProfiles(session, sourceFormats[0], objectIds[0], profileTypes);
        if(profiles != null && profiles.length != 0)
        {
            Vector sourceDeterminedProfiles = new Vector();
            for(int i = 0; i < profiles.length; i++)
                sourceDeterminedProfiles.add(profiles[i]);

            // Keep only the profiles that every selected object supports
            for(int i = 1; i < objectIds.length; i++)
            {
                profiles = profileService.getProfiles(session, sourceFormats[i], objectIds[i], profileTypes);
                Vector nextProfiles = new Vector();
                // A null result counts as an empty list, which empties the intersection and keeps
                // it empty for every later object.
                if(profiles != null)
                {
                    for(int j = 0; j < profiles.length; j++)
                        nextProfiles.add(profiles[j]);

                }
                // Results keep the first object's order and instances, since retainCommonProfiles
                // iterates its first argument.
                common = retainCommonProfiles(sourceDeterminedProfiles, nextProfiles);
                sourceDeterminedProfiles = common;
            }

            // The array is rebuilt to the surviving count, which may be zero.
            profiles = new IMediaProfile[sourceDeterminedProfiles.size()];
            sourceDeterminedProfiles.copyInto(profiles);
        }
        return profiles;
    }

    /**
     * Returns, in source order, each source profile whose object id equals the id of some
     * supplement profile; a duplicate in source is kept once per occurrence, and the cost is
     * source size times supplement size id comparisons.
     */
    protected Vector retainCommonProfiles(Vector source, Vector supplement)
        throws DfException
    {
        Vector common = new Vector();
        for(int i = 0; i < source.size(); i++)
        {
            IMediaProfile temp = (IMediaProfile)source.get(i);
            IDfId id = temp.getObjectId();
            for(int j = 0; j < supplement.size(); j++)
                if(id.equals(((IMediaProfile)supplement.get(j)).getObjectId()))
                {
                    common.add(temp);
                    break;
                }

        }

        return common;
    }

    protected TableResultSet createResultSetTable()
    {
        try
        {
            String sourceFormats[] = ((TransformationContainer)getContainer()).getSourceFormats();
            String objectIds[] = ((TransformationContainer)getContainer()).getObjectIds();
            IMediaProfile profiles[] = getAvailableProfiles(getDfSession(), sourceFormats, objectIds);
            // A null profile list becomes an empty array, so the sort and loop run over nothing
            // and an empty result set is returned.
            if(profiles == null)
                profiles = new IMediaProfile[0];
            Arrays.sort(profiles, new ElementComparator());
            String operation = ((TransformationContainer)getContainer()).getTransformOperation();
            // The column names are copied so that the TableResultSet gets its own array rather
            // than the shared constant.
            String selectedAttrs[] = new String[SELECTED_ATTRIBUTES.length];
            for(int i = 0; i < SELECTED_ATTRIBUTES.length; i++)
                selectedAttrs[i] = SELECTED_ATTRIBUTES[i];

            TableResultSet resultSet = new TableResultSet(selectedAttrs);
            for(int row = 0; row < profiles.length; row++)
            {
                // operation is dereferenced for each related-objects-only profile, so the
                // container must return a non-null value whenever such a profile is reached.
                if(profiles[row].getBoolean("related_objects_only") && !operation.equals("transformnewrelation"))
                    continue;
                String requiredFieldsExist[] = new String[SELECTED_ATTRIBUTES.length];
                IProfileFormat formats[] = profiles[row].getFormats();
                boolean hasTargetFormats = false;
                for(int col = 0; col < SELECTED_ATTRIBUTES.length; col++)
                    if(SELECTED_ATTRIBUTES[col].trim().equalsIgnoreCase("target_formats"))
                    {
                        StringBuffer temp = new StringBuffer();
                        String target = null;
                        // Only formats whose source equals the first object's source format count,
                        // and a "jpeg_lres" target is skipped; each kept format adds its DOS
                        // extension or, if that lookup throws, its target format name, followed by
                        // a comma.
                        for(int x = 0; x < formats.length; x++)
                        {
                            String source = formats[x].getSourceFormat();
                            if(source == null || !source.equals(sourceFormats[0]))
                                continue;
                            target = formats[x].getTargetFormat();
                            if(target == null || target.equals("jpeg_lres"))
                                continue;
                            try
                            {
                                temp.append(formats[x].getTargetDosExtension(getDfSession()));
                            }
                            catch(Exception e)
                            {
                                temp.append(target);
                            }
                            temp.append(",");
                        }

                        // For extensions "png" and "tif" the buffer holds "png,tif," and the
                        // trailing comma is cut to give "png,tif"; an empty buffer leaves the cell
                        // null and hasTargetFormats false.
                        if(temp.length() > 0)
                        {
                            String val = temp.toString();
                            requiredFieldsExist[col] = val.substring(0, val.length() - 1);
                            hasTargetFormats = true;
                        }
                    } else
                    if(SELECTED_ATTRIBUTES[col].trim().equalsIgnoreCase("title"))
                        requiredFieldsExist[col] = profiles[row].getProfileLabel();
                    else
                    if(SELECTED_ATTRIBUTES[col].trim().equalsIgnoreCase("subject"))
                        requiredFieldsExist[col] = profiles[row].getProfileDescription();
                    else
                        requiredFieldsExist[col] = profiles[row].getString(SELECTED_ATTRIBUTES[col]);

                // A row is added only when it has at least one target format and the profile's
                // permit is 3 or higher.
                if(hasTargetFormats && profiles[row].getPermit() >= 3)
                    resultSet.add(requiredFieldsExist);
            }

            return resultSet;
        }
        catch(Exception e)
        {
            // Any failure while building the table, including service and DfException errors, is
            // rethrown unchecked with the localized MSG_TRANSFORM_EXCEPTION text.
            throw new WrapperRuntimeException(getString("MSG_TRANSFORM_EXCEPTION"), e);
        }
    }

    /**
     * Orders profiles by label ignoring case; a null profile, a null label or a DfException while
     * reading labels makes the pair compare as equal (0), so such profiles keep no defined place.
     */
    private class ElementComparator
        implements Comparator, Serializable
    {
        public int compare(Object obj1, Object obj2)
        {
            int result = 0;
            IMediaProfile mediaProfile1 = (IMediaProfile)obj1;
            IMediaProfile mediaProfile2 = (IMediaProfile)obj2;
            if(mediaProfile1 == null)
                return result;
            if(mediaProfile2 == null)
                return result;
            String name1 = null;
            String name2 = null;
            try
            {
                name1 = mediaProfile1.getProfileLabel();
                name2 = mediaProfile2.getProfileLabel();
            }
            catch(DfException e)
            {
                return result;
            }
            if(name1 == null || name2 == null)
                return result;
            // Both labels are lowercased and the comparison is reduced to -1, 0 or 1, e.g. "alpha"
            // against "Beta" compares "alpha" with "beta" and gives -1.
            if(name1.toLowerCase().compareTo(name2.toLowerCase()) > 0)
                result = 1;
            else
            if(name1.toLowerCase().compareTo(name2.toLowerCase()) < 0)
                result = -1;
            return result;
        }

    }

}
