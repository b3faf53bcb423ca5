// Stand-in for the repository client library (content packages): makes content packages, files and data values.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.contentpackage.IDfCancelCheckoutPackage;
import com.seldevia.operations.contentpackage.IDfCheckinPackage;
import com.seldevia.operations.contentpackage.IDfCheckoutPackage;
import com.seldevia.operations.contentpackage.IDfClientFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.operations.contentpackage.IDfDataValue;
import com.seldevia.operations.contentpackage.IDfExportPackage;
import com.seldevia.operations.contentpackage.IDfImportPackage;
import com.seldevia.operations.contentpackage.IDfServerFile;

public class DfContentPackageFactory implements IDfContentPackageFactory
{
    public DfContentPackageFactory()
    {
    }

    public IDfImportPackage newImportPackage()
    {
        return new DfImportPackage();
    }

    public IDfExportPackage newExportPackage()
    {
        return new DfExportPackage();
    }

    public IDfCheckoutPackage newCheckoutPackage()
    {
        return new DfCheckoutPackage();
    }

    public IDfCheckinPackage newCheckinPackage()
    {
        return new DfCheckinPackage();
    }

    public IDfCancelCheckoutPackage newCancelCheckoutPackage()
    {
        return new DfCancelCheckoutPackage();
    }

    public IDfClientFile newClientFile(String path)
    {
        return new DfClientFile(path);
    }

    public IDfServerFile newServerFile(String path)
    {
        return new DfServerFile(path);
    }

    public IDfClientServerFile newClientServerFile()
    {
        return new DfClientServerFile();
    }

    public IDfDataValue newDataValueAsString(String value)
    {
        return new DfDataValue(value, DfDataValue.STRING);
    }

    public IDfDataValue newDataValueAsBoolean(boolean value)
    {
        return new DfDataValue(Boolean.valueOf(value), DfDataValue.BOOLEAN);
    }

    public IDfDataValue newDataValueAsInt(int value)
    {
        return new DfDataValue(Integer.valueOf(value), DfDataValue.INTEGER);
    }

    public IDfDataValue newDataValueAsDouble(double value)
    {
        return new DfDataValue(Double.valueOf(value), DfDataValue.DOUBLE);
    }

    public IDfDataValue newDataValueAsTime(IDfTime value)
    {
        return new DfDataValue(value, DfDataValue.TIME);
    }
}
