/*
 * Appends a T to a MsgBuilder and is registered per exact class.
 */
package com.norrerex.server.logger;

public interface ObjectFormatter<T>
{
    void addObject(MsgBuilder p_msg, T p_obj);
}
