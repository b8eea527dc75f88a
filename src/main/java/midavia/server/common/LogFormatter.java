/*
 * Turns each java.util.logging record into text: a millisecond timestamp, a padded level name in
 * ERROR, WARN or DEBUG style, the message and a line separator, then the stack trace when the
 * record carries a throwable.
 */
package midavia.server.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public final class LogFormatter extends Formatter
{
    @Override
    public String format(LogRecord lr)
    {
      StringBuilder sb= new StringBuilder();
      //String SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST
      
      String message= null;
      String padded= null;
      
      sb.append(Util.formatDateTimeMillis(new Date(lr.getMillis())) + ' ');
      
      String level= lr.getLevel().getName();
      // INFO passes through unchanged. SEVERE becomes ERROR, WARNING becomes WARN, and FINE, FINER
      // and FINEST all become DEBUG, while CONFIG and custom levels keep their own names.
      if (!Util.isEqual(level, "INFO"))
          if (Util.isEqual(level, "SEVERE"))
               level= "ERROR";
          else
          if (Util.isEqual(level, "WARNING"))     
             level= "WARN";
          else
        	 if (level.startsWith("FINE"))//FineXyz levels
                 level= "DEBUG";
       padded= Util.padRightSpace(level, 5);
       
      sb.append(padded + ' ');
      
      // The raw message is used, so parameters and resource-bundle keys are not substituted.
      message= lr.getMessage();
      sb.append(message);
      sb.append(Util.LINE_SEPARATOR);
      
      Throwable t= lr.getThrown();
      if (t != null)
      {
      // A failure while printing the trace is ignored, and the record is still returned, without
      // its trace.
      try
      {
       StringWriter sw= new StringWriter();
       PrintWriter pw= new PrintWriter(sw);
       t.printStackTrace(pw);
       pw.close();
       sb.append(sw.toString());
      }
      catch (Exception c)
      {
      }
      }
      
      return sb.toString();
    }
}
