// Stand-in for the host platform: hands out loggers that write through java.util.logging.
package kd.bos.logging;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String message) {
                logger.fine(message);
            }

            public void info(String format, Object... args) {
                logger.fine(MessageFormat.format(format.replace("{}", "{0}"), args));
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

            public void error(Throwable t) {
                logger.log(Level.SEVERE, t.getMessage(), t);
            }
        };
    }
}
