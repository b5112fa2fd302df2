package oa;

/** The app's logger (log.Logger) under the name the ad and push files import. */
public class Logger extends log.Logger {
}
