// Stand-in for the platform's form data model: the bill being edited.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    Object getValue(String name);

    DynamicObject getDataEntity();
}
