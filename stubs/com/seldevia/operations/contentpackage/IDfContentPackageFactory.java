// Stand-in for the repository client library (content packages): makes content packages, files and data values.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.common.IDfTime;

public interface IDfContentPackageFactory
{
    public IDfImportPackage newImportPackage();

    public IDfExportPackage newExportPackage();

    public IDfCheckoutPackage newCheckoutPackage();

    public IDfCheckinPackage newCheckinPackage();

    public IDfCancelCheckoutPackage newCancelCheckoutPackage();

    /** A client file; throws IllegalArgumentException when the path is not absolute. */
    public IDfClientFile newClientFile(String path);

    public IDfServerFile newServerFile(String path);

    public IDfClientServerFile newClientServerFile();

    public IDfDataValue newDataValueAsString(String value);

    public IDfDataValue newDataValueAsBoolean(boolean value);

    public IDfDataValue newDataValueAsInt(int value);

    public IDfDataValue newDataValueAsDouble(double value);

    public IDfDataValue newDataValueAsTime(IDfTime value);
}
