/*
 * Tests LoggerFactoryImpl directly, without starting the server. Most tests route every level to a
 * ConsoleLogHandler over a byte buffer and read it back with written(). The tests cover the
 * handler for each level, loggers cached by name, filtering against a logger's own level or the
 * shared default level, the default logger, and MsgBuilder formatting under concurrency.
 */
package com.norrerex.server.logger;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoggerFactoryImplTest
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final LoggerFactoryImpl factory = new LoggerFactoryImpl();

    private String written()
    {
        // Resetting after the read means each check sees only the output since the last check.
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    @Test
    void loggersWriteThroughTheirHandlersAtTheLevelInForce()
    {
        // Before any handler is set, INFO goes to the console handler.
        assertSame(LogHandler.CONSOLE_HANDLER, factory.getHandler(LogLevel.INFO));
        factory.setHandlerForAllLevels(new ConsoleLogHandler(new PrintStream(out, true, StandardCharsets.UTF_8)));
        Logger logger = factory.createLogger("Orders");
        assertSame(logger, factory.getLogger("Orders"));

        logger.info(MsgBuilder.get().add("started").add("count", 3));
        // Only the end of the line is checked: level, thread name, logger name, then the message
        // with count(3).
        assertTrue(written().endsWith("INFO " + Thread.currentThread().getName() + " Orders: started count(3)" + System.lineSeparator()));
        // Dropped, because the default level starts at AUDIT.
        logger.debug(MsgBuilder.get().add("below the default AUDIT"));
        assertEquals("", written());
        assertFalse(logger.isDebugOn());
        assertTrue(logger.usingDefaultLevel());
    }

    @Test
    void ownLevelAppliesUntilUseDefaultLevelAndTheDefaultIsShared()
    {
        factory.setHandlerForAllLevels(new ConsoleLogHandler(new PrintStream(out, true, StandardCharsets.UTF_8)));
        Logger first = factory.createLogger("First");
        Logger second = factory.createLogger("Second");

        // An ALARM level of its own drops info but keeps alarm.
        first.setLevel(LogLevel.ALARM);
        assertEquals(LogLevel.ALARM, first.getLevel());
        first.info(MsgBuilder.get().add("dropped"));
        assertEquals("", written());
        first.alarm(MsgBuilder.get().add("kept"));
        assertTrue(written().contains("ALARM"));

        // The change reaches second, which still uses the default level, but not first until
        // useDefaultLevel is called.
        factory.getDefaultLevel().setDefaultLevel(LogLevel.TRACE);
        assertTrue(second.isDebugOn());
        assertFalse(first.isDebugOn());
        first.useDefaultLevel();
        assertTrue(first.isDebugOn());
        first.trace(MsgBuilder.get().add("traced"));
        assertTrue(written().contains("TRACE"));
    }

    @Test
    void defaultLoggerWritesUnderItsNameAndNullHandlerIsRefused()
    {
        factory.setHandlerForAllLevels(new ConsoleLogHandler(new PrintStream(out, true, StandardCharsets.UTF_8)));
        Logger fallback = factory.getDefault();
        fallback.alarm(MsgBuilder.get().add("kept"));
        // The default logger writes under the name DEFAULT and is the same instance on every call.
        assertTrue(written().endsWith(" DEFAULT: kept" + System.lineSeparator()));
        assertSame(fallback, factory.getDefault());
        assertThrows(IllegalArgumentException.class, () -> factory.setHandler(LogLevel.INFO, null));
    }

    @Test
    void messagesFormatDatesAndDecimalsRightOnManyThreadsAtOnce() throws Exception
    {
        // There are four tasks. Task t formats date t*400_000_000_000 ms and value t*1111.25, for
        // example 3333.75 when t=3. Each task compares 20000 fresh results with the string built
        // on the test thread and returns false at the first mismatch.
        List<Callable<Boolean>> tasks = new ArrayList<Callable<Boolean>>();
        for (int t = 0; t < 4; ++t)
        {
            Date date = new Date(t * 400_000_000_000L);
            double value = t * 1111.25;
            String expected = MsgBuilder.get().addDateTime(date).add(value).add(value, 3).end();
            tasks.add(() -> {
                for (int i = 0; i < 20000; ++i)
                {
                    if (!expected.equals(MsgBuilder.get().addDateTime(date).add(value).add(value, 3).end()))
                    {
                        return false;
                    }
                }
                return true;
            });
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // invokeAll waits for every task, and get rethrows any failure from a task.
        for (Future<Boolean> result : pool.invokeAll(tasks))
        {
            assertTrue(result.get());
        }
        pool.shutdown();
    }
}
