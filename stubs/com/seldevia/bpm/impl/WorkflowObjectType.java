// Stand-in for the process-engine list library: an object type of a task, instance or process list: a repository
// type, the list's computed ("pseudo") type, a primitive process-variable type or a structured data type.
package com.seldevia.bpm.impl;

import com.seldevia.bpm.instancelist.IInstanceListObjectType;
import com.seldevia.bpm.tasklist.ITaskListObjectType;
import com.seldevia.datalist.impl.ObjectType;

public class WorkflowObjectType extends ObjectType implements ITaskListObjectType, IInstanceListObjectType
{
    public static final int DOCBASE = 0;
    public static final int PSEUDO = 1;
    public static final int VARIABLE = 2;
    public static final int SDT = 3;

    private final int m_kind;
    private final String m_sdtName;

    public WorkflowObjectType(String tableName, int kind, String sdtName)
    {
        super(tableName, kind == DOCBASE);
        m_kind = kind;
        m_sdtName = sdtName;
    }

    public int getKind()
    {
        return m_kind;
    }

    public boolean isSDT()
    {
        return m_kind == SDT || m_kind == VARIABLE;
    }

    public boolean isSDTComplex()
    {
        return m_kind == SDT;
    }

    public boolean isSDTPrimitive()
    {
        return m_kind == VARIABLE;
    }

    public String getSDTName()
    {
        return m_sdtName;
    }
}
