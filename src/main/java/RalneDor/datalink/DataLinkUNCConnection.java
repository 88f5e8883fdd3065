/*
 * Opens a file on a Windows network share, named by server and path, and checks that it exists, is
 * readable and is a regular file; it then hands out the file's length and an input stream. The
 * constructor rewrites the path, converts the timeout to milliseconds and opens the connection at
 * once. With a nonzero timeout the checks run on a daemon worker thread that the caller joins for
 * at most that long, and the worker reports back through volatile fields. dlCloseConnection drops
 * the file reference, and dlGetContent opens a new stream on each call.
 */
package RalneDor.datalink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.text.MessageFormat;
import java.util.Properties;

public final class DataLinkUNCConnection extends DataLinkConnection {

  /**
   * Worker that runs the same three file checks as the timeout-free branch of getFileDiscriptor,
   * so that a slow share lookup can be abandoned after the timeout.
   */
  private static class EstablishConnection extends Thread {

    private DataLinkUNCConnection owner;

    String          uncURL;
    // Written by the worker and read by the caller, which may stop waiting while it runs.
    volatile DataLinkException   dataLinkException;
    volatile File           fileId;
    volatile boolean         connected;

    EstablishConnection (DataLinkUNCConnection connection, String uncURL) {

       super ("EstablishConnection (UNC:" + uncURL);

       owner = connection;

       try {
          // A daemon thread does not keep the JVM alive if the lookup hangs; if a
          // SecurityException blocks this, the thread simply stays non-daemon.
          setDaemon (true);
       } catch(SecurityException exception) {
       }

       this.uncURL = uncURL;
       fileId = null;

       dataLinkException = null;
       connected = false;
    }


    /**
     * On any failed check it clears fileId and stores the exception, which leaves connected false;
     * only a full pass sets connected.
     */
    public void run() { 

       try {
          fileId = new File(uncURL);

          if(!fileId.exists()) {
             String errorCode = eh.FILENOTFOUND;
             Object[] pieces = {uncURL};
             String message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
             throw new DataLinkException(message, errorCode);
          }

          if(!fileId.canRead()) {
             String errorCode = eh.FILEREADERRORCODE;
             Object[] pieces = {uncURL};
             String message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
             throw new DataLinkException(message, errorCode);
          }

          if(!fileId.isFile()) {
             String errorCode = eh.FILENAMEERRORCODE;
             Object[] pieces = {uncURL};
             String message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
             throw new DataLinkException(message, errorCode);
          }

          connected = true;
       } catch(DataLinkException exception) {
          fileId = null;
          dataLinkException = exception;
       }

    }

    /**
     * A worker that has not finished or has failed reports false, and fileId is cleared so the
     * caller never receives a half-checked file.
     */
    boolean isConnected () {
       if (!connected) {
          fileId = null;
       }
       return connected;
    }

    DataLinkException getDataLinkException () {
     return dataLinkException;
    }

    File getFileId () {
      return fileId;
    }
  }

  //
  //   Class variables
  //

  private static int NOTCONNECTED = -1;

  //
  //   Data variables
  //

  private File      fileId;
  private static String   OSNAME  = "os.name";
  private static String   WINDOWS = "WINDOWS";
  private String uncPath;

  //
  //   Constructor
  //

  public DataLinkUNCConnection(String datalinkScheme, String datalinkServer, String datalinkPath, String datalinkURL, int timeoutSeconds)
      throws DataLinkException {

     this.datalinkScheme = datalinkScheme;
     this.datalinkServer = datalinkServer;

     // Text after the last ';' replaces the last path segment, e.g. \dir\old;new.txt becomes
     // \dir\new.txt; with no backslash, lastIndexOf gives -1 and only the text after ';' is kept.
     if (datalinkPath.indexOf(';') >= 0)
        this.datalinkPath = datalinkPath.substring(0, datalinkPath.lastIndexOf('\\')  + 1) 
                          + datalinkPath.substring(datalinkPath.lastIndexOf(';') + 1);
     else
        this.datalinkPath = datalinkPath;

     this.datalinkURL  = datalinkURL;
     // For example, 30 seconds becomes 30000 ms; 0 makes getFileDiscriptor check the file on the
     // calling thread with no time limit.
     connectionTimeout = timeoutSeconds * 1000;

     dlOpenConnection();
  }

  //
  // Clear connect flag and drop the file reference
  //

  public void dlCloseConnection() {
    // The base class keeps the connect flag, so closing an unopened connection does nothing.
    if(dlIsConnected()) {
      fileId = null;
      dlSetConnectIndicator(false);
    }
  }

  //
  // Get the document content
  //

  public InputStream dlGetContent() throws DataLinkException {

    try {
      // The error message names uncPath, which dlOpenConnection builds from the server and path.
      return (new FileInputStream(fileId));

    } catch(FileNotFoundException ex) {
      String errorCode = eh.FILENOTFOUND;
      Object[] pieces = {uncPath};
      String message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
      throw new DataLinkException(message, errorCode);
    }
  }

  //
  // Return the length of the connected file
  //

  public long dlGetContentLength() throws DataLinkException {

     long return_content_length = 0;

     // The length is only given while connected; otherwise the error names the server.
     if(dlIsConnected())
        return_content_length = fileId.length();
     else {
          String errorCode = eh.FILECONNECTERRORCODE;
          Object[] pieces = {datalinkServer};
          String message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
          throw new DataLinkException(message, errorCode);
     }
     return return_content_length;
  }


  public void dlOpenConnection() throws DataLinkException {

     Properties properties = System.getProperties();

     if(properties.containsKey(OSNAME)) {
      // The check is a case-insensitive substring match, so an os.name such as "Windows 10"
      // matches.
      if(properties.getProperty(OSNAME).toUpperCase().indexOf(WINDOWS) >= 0) {

    //
    //  Windows UNC request
    //
         uncPath = "\\\\" + datalinkServer + datalinkPath;

         try {
          fileId = getFileDiscriptor(uncPath);
         } catch (DataLinkException exception) {
          // A DataLinkException passes through unchanged; any other IOException, such as the
          // InterruptedIOException thrown on timeout, is wrapped by dlIOExceptionError together
          // with the path.
          throw exception;
         } catch (IOException ex) {
          throw dlIOExceptionError(ex, uncPath);
         }

         // The connect indicator is set only after the file has passed every check.
         dlSetConnectIndicator(true);
        return;
      }
      else {
       //
       // UNC access is only supported on Windows
       //
       String errorCode = eh.UNCSCHEMEERRORCODE;
       // Any other OS that reports os.name is refused.
       String message = (eh.getErrorMessage(errorCode));
       throw new DataLinkException(message, errorCode);

      }
     }

     //
     // The operating system could not be determined
     //

     String errorCode = eh.UNCDETERMINEERRORCODE;
     // Reached only when os.name is missing from the system properties.
     String message = (eh.getErrorMessage(errorCode));
     throw new DataLinkException(message, errorCode);
  }



  //
  // Public methods are above.  Private methods are below.
  //

  private File getFileDiscriptor (String uncPath) throws IOException, DataLinkException {

     File file = null;

     // Existence is checked first, so a missing file is reported as not found rather than as
     // unreadable.
     if (connectionTimeout == 0) {

          file = new File(uncPath);

          if(!file.exists()) {
           String errorCode = eh.FILENOTFOUND;
           Object[] pieces = {uncPath};
             String message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
             throw new DataLinkException(message, errorCode);
          }

          if(!file.canRead()) {
           String errorCode = eh.FILEREADERRORCODE;
           Object[] pieces = {uncPath};
             String message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
             throw new DataLinkException(message, errorCode);
          }

          if(!file.isFile()) {
           String errorCode = eh.FILENAMEERRORCODE;
           Object[] pieces = {uncPath};
           String message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
             throw new DataLinkException(message, errorCode);
          }
     }
     else {
          // Get a file descriptor with time out
          EstablishConnection establishConnection = new EstablishConnection ( this, uncPath );
          establishConnection.start ();

          try {
           // Waits at most connectionTimeout milliseconds, and the worker may still be running
           // afterwards. An interrupt stops the wait, is kept on the thread and ends up as the
           // not-connected case below unless the worker is done.
           establishConnection.join (connectionTimeout);
          }
          catch (InterruptedException ex) {
           Thread.currentThread().interrupt();
          }

          // An error reported by the worker takes precedence over the timeout.
          if(establishConnection.getDataLinkException() != null) {
           throw establishConnection.getDataLinkException();
          }

          // Not connected once the timeout has passed
          if (!establishConnection.isConnected()) {
          // A timeout, or an interrupted wait, surfaces as an InterruptedIOException with no
          // message, which dlOpenConnection wraps.
          throw new InterruptedIOException();
          }

          // This is non-null here, because isConnected returned true.
          file = establishConnection.getFileId ();
     }

     return file;

  }

}
