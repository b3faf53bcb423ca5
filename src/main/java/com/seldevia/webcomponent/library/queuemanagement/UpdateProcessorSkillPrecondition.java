package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.DfcUtils;

/**
 * This action precondition checks whether the processor lacks any of the required skills for a task. The required
 * skills are passed into the precondition as parameter and are compared against the skills of the current
 * processor.
 */
public class UpdateProcessorSkillPrecondition implements IActionPrecondition
{

    public UpdateProcessorSkillPrecondition()
    {
    }

    public boolean queryExecute(String actionname, IConfigElement config, ArgumentList paramList, Context context,
            Component cmp)
    {
        return UpdateProcessorSkillPrecondition.hasRequiredSkills(paramList, cmp);
    }

    /**
     * Given a cmp precondition determines if a skill value needs to be assigned to a processor.
     */
    static boolean hasRequiredSkills(ArgumentList paramList, Component cmp)
    {
        // A DfException while loading the processor makes the result true, and with no required
        // ids the result is false.
        boolean bFlag = false;
        // objectname is processor name
        String processorName = paramList.get("objectname");
        String requiredSkillIds[] = paramList.getValues("requiredSkillIds");
        ProcessorProfileModel model;
        try
        {
            model = new ProcessorProfileModel(cmp, processorName);
            if(requiredSkillIds != null)
            {
                int countRequiredSkill = requiredSkillIds.length;
                    for (int i = 0; i < countRequiredSkill; i++)
                    {
                        int index = model.hasSkill(DfcUtils.getClientX().getId(
                                requiredSkillIds[i]));
                        // Returns true at the first required skill the processor lacks, which
                        // enables the action; it returns false only when all are present.
                        if (index < 0)
                            return true;
                    }
                    return false;
            }
        }
        catch(DfException df)
        {
            bFlag = true;
        }
        return bFlag;
    }

    /**
     * Returns the required param.
     */
    public String[] getRequiredParams()
    {
        return s_requiredParams;
    }

    private static final String s_requiredParams[] = {
            "objectname", "requiredSkillIds"
    };
}
