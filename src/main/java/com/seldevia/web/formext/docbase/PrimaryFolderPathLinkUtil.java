package com.seldevia.web.formext.docbase;

/**
 * This is a util class used to link to a folder using
 * just the cabinet name, linking to the primary path.
 *
 */
public class PrimaryFolderPathLinkUtil
{
   /**
    * Return the path to the primary folder for the given object.  If
    * the input is a cabinet, return "/" so that the linked table
    * will list all cabinets.  Throw a runtime exception if objId is null
    * 
    */
   public static String getPrimaryFolderPath(String objId)
   {
      String folderPath = null;

      if(objId != null) {
         // For a cabinet the path is "/" and FolderUtil is not asked for a primary path.
         if (FolderUtil.isCabinetType(objId)) {
            folderPath = "/";
         }else {
            folderPath = FolderUtil.getPrimaryFolderPath(objId);
         }
      }else {
         throw new IllegalArgumentException(" Object Id cannot be null ");
      }
      return folderPath;
   }

   /**
    * Return the id of the primary folder for the given object.  If objId is a cabinet,
    * return the empty string so that top-level objects will be retrieved.
    */
   public static String getPrimaryFolderId(String objId)
   {
      String folderId = null;
      if(objId != null) {
         if (FolderUtil.isCabinetType(objId))
         {
            // An empty id, not null, tells callers to fetch top-level objects; null is returned
            // only when the object has no primary path.
            folderId = "";
         }
         else
         {
            String primaryPath = FolderUtil.getPrimaryFolderPath(objId);
            if(primaryPath != null)
               folderId = FolderUtil.getFolderId(primaryPath);
         }
      }else {
         throw new IllegalArgumentException(" Object Id cannot be null ");
      }

      return folderId;
   }
}
