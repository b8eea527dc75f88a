/*
 * Serves one client socket per thread. It numbers the request, turns away clients the server does
 * not allow, and reads one serialized HashMap through a class-filtering stream. Connect,
 * databaseList and stop requests get a version check, and databaseList and stop may also need the
 * access code. The "operation" entry then selects a DbServer method. A request naming a
 * conServerId waits for that connection's lock, which a finally block releases. The result, or an
 * SQLException describing the failure, goes back as one serialized object before the socket
 * closes.
 */
package midavia.server.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.sql.SQLException;
import java.util.HashMap;

import midavia.server.common.Util;

/**
 * Each instance handles one connection: run reads a single request, writes at most one answer,
 * then closes the socket.
 */
class ClientRequestHandler extends Thread {
  private Socket socket;
  /**
   * Shared by all handlers; run synchronizes on it to hand out request numbers.
   */
  final DbServer server;

  public ClientRequestHandler(DbServer server, Socket socket) {
    this.server = server;
    this.socket = socket;
  }

  /**
   * Builds the request stream. Its resolveClass accepts primitive arrays, plus classes and arrays
   * of classes under java.lang, java.util, java.math, java.sql, java.time or midavia. Anything
   * else fails with InvalidClassException before super.resolveClass loads it.
   */
  private static ObjectInputStream createRequestStream(InputStream in) throws IOException {
    return new ObjectInputStream(in) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        // Counts leading '[' characters to get the array depth; "[[I" gives depth 2 and element
        // "I".
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[')
          dims++;
        String element = name.substring(dims);
        boolean allowed;
        // A one-letter element after brackets is a primitive type code such as "[B", so no package
        // test is needed.
        if (dims > 0 && element.length() == 1) {
          allowed = true;
        }
        else {
          // Object arrays are named "[Lname;", so "[Ljava.util.Date;" is reduced to
          // "java.util.Date" before the prefix test; plain classes are tested by their name as is.
          if (dims > 0 && element.startsWith("L") && element.endsWith(";"))
            element = element.substring(1, element.length() - 1);
          allowed = element.startsWith("java.lang.") || element.startsWith("java.util.")
                    || element.startsWith("java.math.") || element.startsWith("java.sql.")
                    || element.startsWith("java.time.") || element.startsWith("midavia.");
        }
        if (!allowed)
          throw new InvalidClassException(name, "Class not accepted in request");
        return super.resolveClass(desc);
      }

      // Proxy descriptors are refused whatever interfaces they list.
      @Override
      protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException("Proxy class not accepted in request");
      }
    };
  }

  /**
   * Requires 1.2 <= client version <= Util.VERSION_DOUBLE. A 1.1 client fails the first test, and
   * a client newer than this server gets the message naming both versions.
   */
  private void checkVersion(HashMap mapRequest) throws SQLException {
    double clientVersion = Util.toDoubleFromObject(mapRequest.get("clientVersion"));
    if (clientVersion < 1.2) {
      String errorMsg = Util.formatTemplateTwo("DatabaseClient.version.is.old.New.version.must.be.downloaded",
                                      Double.toString(clientVersion),
                                      Double.toString(1.2));
      throw new SQLException(errorMsg);
    }
    else if(clientVersion>Util.VERSION_DOUBLE){
      String errorMsg = Util.formatTemplateTwo("DatabaseServer.version.is.old.New.version.must.be.downloaded",
                                               Double.toString(Util.VERSION_DOUBLE),
                                               Double.toString(clientVersion));
      throw new SQLException(errorMsg);
    }
  }

  /**
   * Compares the client's "accessCode" entry, turned into a display string, with
   * server.accessCode; a mismatch becomes the SQLException sent back as the response.
   */
  private void checkAccessCode(HashMap mapRequest) throws SQLException {
    String clientAccessCode = Util.toDisplayString(mapRequest.get("accessCode"));
    if(Util.isNotEqual(server.accessCode, clientAccessCode)){
      String errorMsg = Util.getResourceSafe("Access.code.is.invalid");
      throw new SQLException(errorMsg);
    }
  }

  public void run() {
    ObjectInputStream ois=null;
    // Declared outside the try so the finally block can unlock the same id.
    Long conServerId=null;
    // Set only after waitForConnectionLock returns, so a wait that throws never leads to an
    // unlock.
    boolean locked=false;
    StringBuilder sbServerLog=new StringBuilder();
    // Stays null for a stop request, and then no response is written.
    Object objRes=null;
    try {
      long requestNo;
      // Incremented under the server's monitor so concurrent handlers get distinct request
      // numbers.
      synchronized(server){
        requestNo=++server.sessionCounter;
      }
      server.appendLine(sbServerLog, "-("+Util.getResourceSafe("screen.Request")
               +":" + requestNo + ", Datetime:"+Util.getNowDateString()+")---------");
      String remoteName=socket.getRemoteSocketAddress().toString();
      server.appendLine(sbServerLog,Util.formatTemplateOne("screen.Connected.to",remoteName));
      // Checked before anything is read. Because ois is still null on this path, a refused client
      // gets no response, only a log entry.
      boolean clientIsAllowed=server.isClientAllowed(remoteName);
      if(!clientIsAllowed){
        String errorMsg = Util.getResourceSafe("Client.Ip.unauthorized");
        throw new SQLException(errorMsg);
      }
      ois = createRequestStream(socket.getInputStream());
      // Any object that is not a HashMap fails this cast and is reported like other exceptions.
      HashMap mapRequest=(HashMap)ois.readObject();
      String request=Util.toDisplayString(mapRequest.get("operation"));
      String msgRequest="-> mapRequest.operation:"+request;
      // Optional. When present, it adds the stored connection info to the log line and makes the
      // request take that connection's lock below.
      conServerId=(Long)mapRequest.get("conServerId");
      if(conServerId!=null){
        msgRequest+=", conServerId:"+conServerId;
        String ha=(server.connectionInfo==null)?null:(String)server.connectionInfo.get(conServerId);
        if(ha!=null)
          msgRequest+=", "+ha;
      }
      server.appendLine(sbServerLog,msgRequest);
      boolean isConnectRequest=Util.isEqual(request, "connect");
      boolean isDatabaseListRequest=Util.isEqual(request,"databaseList");
      boolean isStopRequest=Util.isEqual(request,"stop");
      if(isConnectRequest||isDatabaseListRequest||isStopRequest){
        checkVersion(mapRequest); //throws
      }
      if (server.accessCode!=null&&(isDatabaseListRequest||isStopRequest)){ //DO NOT SPECIFY isConnectRequest
        checkAccessCode(mapRequest); //throws
      }
      if(conServerId!=null){
        long totalWaitInMs=server.waitForConnectionLock(conServerId);
        locked=true;
        if(totalWaitInMs>0)
          server.appendLine(sbServerLog,"checkAndMarkMapCon.totalWait:"+totalWaitInMs);
      }
      // Dispatch on the operation string; each branch yields the object serialized back to the
      // client.
      if (Util.isEqual(request, "statement.executeQuery")){
        objRes=server.statementQueryHost(mapRequest,sbServerLog);
      }
      else if (Util.isEqual(request, "preparedStatement.executeQuery")) {
        objRes=server.preparedQueryHost(mapRequest,sbServerLog);
      }
      else if (Util.isEqual(request, "statement.executeUpdate")){
        objRes=server.statementUpdateHost(mapRequest,sbServerLog);
      }
      else if (Util.isEqual(request, "preparedStatement.executeUpdate")) {
        objRes=server.preparedUpdateHost(mapRequest,sbServerLog);
      }
      else if (Util.isEqual(request, "commit")) {
        objRes=server.commitHost(mapRequest);
      }
      else if (Util.isEqual(request, "metaData.tables")) {
        objRes=server.getTablesHost(mapRequest);
      }
      else if (Util.isEqual(request, "metaData.columns")) {
        objRes=server.getColumnsHost(mapRequest);
      }
      else if (Util.isEqual(request, "metaData.indexInfo")) {
        objRes=server.getIndexesHost(mapRequest);
      }
      else if(isConnectRequest) {
        objRes=server.connectHost(mapRequest,sbServerLog);
      }
      else if (Util.isEqual(request, "setAutoCommit")) {
        objRes=server.setAutoCommitHost(mapRequest);
      }
      else if (Util.isEqual(request, "rollback")) {
        objRes=server.rollbackHost(mapRequest);
      }
      else if (Util.isEqual(request, "close")) {
        objRes=server.closeConnectionHost(mapRequest);
      }
      else if (Util.isEqual(request, "resultSet.getBytes")) {
        objRes=server.resultSetGetBytes(mapRequest,sbServerLog);
      }
      else if (Util.isEqual(request, "resultSet.getInputStreamBytes")) {
        objRes=server.resultSetGetStream(mapRequest,sbServerLog);
      }
      else if(isDatabaseListRequest){
        objRes=Util.listDatabases(null);
      }
      else if(isStopRequest){
        // No result is set, so the client receives nothing for stop.
        server.stopServer();
      }
      else{
        // Unknown operations are answered with the request map itself, tagged with a responseError
        // entry.
        mapRequest.put("responseError", "Request:"+request + " invalid!");
        server.appendLine(sbServerLog,"mapRequest-Invalid:"+mapRequest);
        objRes=mapRequest;
      }
    }
    catch (OutOfMemoryError oomErr){
      // An OutOfMemoryError while serving is turned into an SQLException so the client still gets
      // an answer.
      String message=Util.getResourceSafe("OutOfMemoryError")+ "(ServerMain):"+Util.nullToEmpty(oomErr.getMessage())+Util.LINE_SEPARATOR+
                     "Change your SQL!";
      objRes=new SQLException(message);
      server.appendLine(sbServerLog,message);
    }
    catch(Exception e){
      String message=Util.describeExceptionDefault(e);
      // In this branch SQLExceptions are sent unchanged and any other exception is wrapped, so the
      // client receives an SQLException.
      objRes=(e instanceof SQLException)?e:new SQLException(message);
      message=Util.getResourceSafe("screen.Error") + ":"+message;
      server.appendLine(sbServerLog,message);
    }
    finally{
      // Runs whenever the lock was taken, so a failing request cannot leave the connection locked.
      if(locked)
        server.unlock(conServerId);
    }
    ObjectOutputStream oos=null;
    try {
      // Writes only if the request stream was opened and there is a result. Failures before
      // reading and stop requests therefore send nothing.
      if(ois!=null&&objRes!=null){
        oos = new ObjectOutputStream(socket.getOutputStream());
        oos.writeObject(objRes);
      }
    }
    catch (OutOfMemoryError oomErr){
      String message=Util.getResourceSafe("OutOfMemoryError")+ "(ServerRes):"+Util.nullToEmpty(oomErr.getMessage());
      server.appendLine(sbServerLog,message);
    }
    catch(Exception e){
      String message=Util.getResourceSafe("screen.Error")+ ":"+Util.describeExceptionDefault(e);
      server.appendLine(sbServerLog,message);
    }
    finally{
      // Each close has its own try, so a failure on one stream cannot keep the socket open.
      try{
        if(oos!=null)
          oos.close();
      }
      catch(Exception e){
        server.appendLine(sbServerLog,Util.describeExceptionDefault(e));
      }
      try{
        if(ois!=null)
          ois.close();
      }
      catch(Exception e){
        server.appendLine(sbServerLog,Util.describeExceptionDefault(e));
      }
      try{
        socket.close();
      }
      catch(Exception e){
        server.appendLine(sbServerLog,Util.describeExceptionDefault(e));
      }
      // The whole request log is handed to the server at once, after the socket is closed, so one
      // request's lines stay together.
      server.prependOutputLimited(sbServerLog.toString());
    }
  }//end run()
}
