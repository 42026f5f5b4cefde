/*
 * Names the seven logging levels that loggers and handlers are keyed by.
 */
package com.norrerex.server.logger;

public enum LogLevel
{
  NONE,
  TRACE,
  DEBUG,
  AUDIT,
  CLIENT,
  INFO,
  ALARM
}
