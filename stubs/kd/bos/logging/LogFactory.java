// Stand-in for the host platform: hands out loggers that write through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    /** The message with each "{}" replaced by the next argument. */
    private static String format(String format, Object... args) {
        // Each "{}" takes the next argument in turn; leftover markers stay as written and extra
        // arguments are dropped, so "a {} b {}" with 1 gives "a 1 b {}".
        StringBuilder message = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            message.append(format, from, at).append(arg);
            from = at + 2;
        }
        return message.append(format.substring(from)).toString();
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String message) {
                // Info goes to java.util.logging at FINE, which its default configuration does not
                // print.
                logger.fine(message);
            }

            public void info(String format, Object... args) {
                logger.fine(format(format, args));
            }

            public void warn(String message) {
                logger.warning(message);
            }

            public void error(String message) {
                logger.severe(message);
            }

            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }

            public void error(String format, Object... args) {
                logger.severe(format(format, args));
            }

            public void error(Throwable t) {
                logger.log(Level.SEVERE, t.getMessage(), t);
            }
        };
    }
}
