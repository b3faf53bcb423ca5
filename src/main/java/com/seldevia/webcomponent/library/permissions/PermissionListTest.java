/*
 * Standalone check of PermissionsWorkingSet: adds one permit twice, adds and then removes another,
 * and prints the remaining permit values joined by ", ". It then prints the set's toString output
 * and the result of deSerialize on that text for comparison.
 */
package com.seldevia.webcomponent.library.permissions;

public class PermissionListTest
{
   public static void main(String[] args)
   {
      PermissionsWorkingSet permitList = new PermissionsWorkingSet();
      permitList.addNewPermit(new Permit("0", "dm_world", "READ", "dm_world_test"));
      permitList.addNewPermit(new Permit("0", "dm_world", "READ", "dm_world_test"));
      permitList.addNewPermit(new Permit("2", "dm_owner", "WRITE", "dm_owner_test"));
      permitList.removePermit(new Permit("2", "dm_owner", "WRITE", "dm_owner_test"));
      System.out.println(permitList.getPermitValuesString(", "));
      
      String serializedString = permitList.toString();
      System.out.println(serializedString);
      PermissionsWorkingSet list = PermissionsWorkingSet.deSerialize(serializedString);
      System.out.println(list.toString());
   }
}
