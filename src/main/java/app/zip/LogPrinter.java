package app.zip;

/** The log output of LogUtils. */
public interface LogPrinter {
}
