package com.seldevia.web.contentxfer_5_2.common;

public interface IContentXferMgr 
   {
   /**
    * Reports whether this manager is running on the client side or the server side of the
    * transfer.
    */
   void setOnClient(boolean bOnClient);
   boolean getOnClient();

   void setServerVersion(String serverVersion);
   String getServerVersion();

   int getBufferSize(); 

   /**
    * The String overload lets a buffer size taken from a parameter value be passed in without
    * converting it first.
    */
   void setBufferSize(int bufferSize);
   void setBufferSize(String bufferSize);
   /**
    * Progress listeners get start, byte-count and finish events; they are separate from file
    * listeners, which get per-file events.
    */
   void addContentXferProgressListener(IContentXferProgressListener contentXferProgressListener);
   void removeContentXferProgressListener(IContentXferProgressListener contentXferProgressListener);

   /**
    * Adds a <code>ContentXferListener</code> to the list of <code> ContentXferListener</code> 
    * to be notified of <code>ContentXferSender</code> events.
	*
    * @param l The <code> ContentXferListener</code> to be notified of 
	* <code>ContentXferSender</code> events.
	*
    */
   void addContentXferListener(IContentXferListener l);

   /**
    * Removes a <code> ContentXferListener</code> from the list of <code> ContentXferListener</code> 
    * to be notified of <code> ContentXferSender</code> events.
	*
    */
   void removeContentXferListener(IContentXferListener l);

   /**
    * Set the base location that the user would like the content stored when received.
	*
    * @param location The base location to store the files
	*
    */
   void setContentLocation(String location);

   /**
    * Gets the location user wishes to retrieve the files
	*
    * @return The directory we wish to store the files in
	*
    */
   String getContentLocation();

   /**
    * Creates a directory on the clients filesystem
	*
    * @param dirName The full path name of the directory to create
	*
    */
   boolean createDirectory( String dirName );

   /**
    * Delete a directory on the clients filesystem
	*
    * @param dirName The full path name of the directory we want to delete
    * @param bCascade Boolean to indicate whether to delete the contents in subdirectories
	*
    */
   boolean deleteDirectory( String dirName, boolean bCascade );

   /**
    * The debug flag is held per manager instance.
    */
   boolean getDebugMode();
   void setDebugMode(boolean debugMode);
   }
