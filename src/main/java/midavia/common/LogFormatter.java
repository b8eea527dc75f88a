/*
 * Formats each log record as one line of timestamp, level label and raw message, followed by the
 * stack trace of any attached throwable. AppLogger uses it for handlers whose formatter name
 * contains LogFormatter.
 */
package midavia.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public final class LogFormatter extends Formatter {

    public LogFormatter() {
    }

    @Override
    public String format(LogRecord rec) {
        StringBuilder sb = new StringBuilder();

        String s = CommonUtil.formatDateTimeMillis(new Date(rec.getMillis())) + " ";
        sb.append(s);

        // SEVERE becomes ERROR, WARNING becomes WARN, and FINE, FINER and FINEST become DEBUG,
        // while other names such as CONFIG pass through; CommonUtil.padRightSpaces then pads the
        // label to width 5.
        s = rec.getLevel().getName();
        if (CommonUtil.equalsNullSafe(s, "INFO")) {
            s = "INFO";
        } else if (CommonUtil.equalsNullSafe(s, "SEVERE")) {
            s = "ERROR";
        } else if (CommonUtil.equalsNullSafe(s, "WARNING")) {
            s = "WARN";
        } else if (s.startsWith("FINE")) {
            s = "DEBUG";
        }
        s = CommonUtil.padRightSpaces((Object) s, 5) + " ";
        sb.append(s);

        // getMessage is used without formatMessage, so {0}-style parameters are not substituted.
        s = rec.getMessage();
        sb.append(s);
        sb.append(CommonUtil.lineSeparator);

        Throwable throwable = rec.getThrown();
        if (throwable != null) {
            try {
                StringWriter sww = new StringWriter();
                PrintWriter pwr = new PrintWriter(sww);
                throwable.printStackTrace(pwr);
                pwr.close();
                sb.append(sww.toString());
            } catch (Exception ex) {
            }
        }
        return sb.toString();
    }
}
