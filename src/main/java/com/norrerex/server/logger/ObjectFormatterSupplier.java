/*
 * Lists types and their formatters for MsgBuilder.addObjectFormatters to register.
 */
package com.norrerex.server.logger;

import java.util.Set;

public interface ObjectFormatterSupplier
{
    Set<Class> getFormattedTypes();
    <T> ObjectFormatter<T> getFormatter(Class<T> type);
}
