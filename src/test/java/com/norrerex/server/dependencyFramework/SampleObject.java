/*
 * Appends to events in postInitialize and postStart, and receives one dependency of each kind
 * through annotated setters. These are a home by its type, the result of a service method named
 * findJournal, and the logger from LoggerFactory.getDefault. In the tests, that service result is
 * SampleHome's own events list.
 */
package com.norrerex.server.dependencyFramework;

import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.LoggerFactory;
import com.norrerex.server.transactionTiming.TransactionTimingServiceHome;

import java.util.ArrayList;
import java.util.List;

/**
 * A participant that records its lifecycle calls and takes one dependency of each kind.
 */
public class SampleObject extends DIFBObject
{
    final List<String> events = new ArrayList<String>();
    TransactionTimingServiceHome timingHome;
    List<String> journal;
    Logger defaultLogger;

    public void postInitialize()
    {
        events.add("postInitialize");
    }

    public void postStart()
    {
        events.add("postStart");
    }

    @FFHomeDependency
    public void setTimingHome(TransactionTimingServiceHome p_home)
    {
        timingHome = p_home;
    }

    @FFServiceDependency(method = "findJournal")
    public void setJournal(List<String> p_journal)
    {
        journal = p_journal;
    }

    @FFFactoryDependency(type = LoggerFactory.class, method = "getDefault")
    public void setDefaultLogger(Logger p_logger)
    {
        defaultLogger = p_logger;
    }
}
