/*
 * Each test starts the whole server through ServerRun with properties built from CONFIG_HOME,
 * OTHERS, HOMES and PROPS plus its own extras, then looks homes up through HomeFactory. The tests
 * check what the dependency framework does to a home: its logger, common config, property setters,
 * commands fed on standard input, lifecycle order, the dependencies of singleton and collection
 * objects, start-order rules and the messages of failed starts. A run rebuilds the homes, so a
 * test looks homes up only after its own run.
 */
package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.HomeFactory;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.server.logger.LoggerFactory;
import com.norrerex.server.logger.LoggerFactoryImpl;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DIFHomesTest
{
    private static final String CONFIG_HOME = ServerRun.CONFIG_HOME;
    /**
     * SampleHome.limits has a space after the comma, and the map check in the first test shows
     * that the names come out trimmed.
     */
    private static final String OTHERS = """
        processName=DIFTest
        TransactionTimingServiceHome.class=com.norrerex.server.transactionTiming.TransactionTimingServiceHomeImpl
        SampleHome.class=com.norrerex.server.dependencyFramework.SampleHome
        SampleCollectionHome.class=com.norrerex.server.dependencyFramework.SampleCollectionHome
        SampleHome.limits=a, b
        SampleHome.limit(a).max=1
        SampleHome.limit(b).max=2
        """;
    /**
     * DIFConfigHome comes first and DIFLastHome last, as the start-order test requires.
     */
    private static final String HOMES = "homes=DIFConfigHome,TransactionTimingServiceHome,SampleHome,SampleCollectionHome,DIFLastHome\n";
    /**
     * maxSize is required. failIfUndeclared=false lets SampleHome start without a declared
     * interceptor.
     */
    private static final String PROPS = "SampleHome.maxSize=25\nSampleHome.failIfUndeclared=false\n";

    private static Object home(String p_name) throws Exception
    {
        return HomeFactory.getInstance().findHome(p_name);
    }

    private static String run(String p_config, String... p_commands) throws Exception
    {
        return ServerRun.run(CONFIG_HOME + OTHERS + p_config, p_commands);
    }

    private static String startFails(String p_config)
    {
        // Unlike run, this does not prepend CONFIG_HOME or OTHERS, so a test can leave out or
        // change any entry of the config.
        return assertThrows(FatalFoundationFrameworkException.class, () -> ServerRun.run(p_config)).getMessage();
    }

    @Test
    void homeStartedByTheLifecycleGetsLoggerConfigPropertiesDependenciesAndCommands() throws Exception
    {
        // maxSize is 25 from the properties, and then the resetCounts command, which is
        // adminResetCounts without its prefix, sets it to 7.
        String out = run(HOMES + PROPS, "resetCounts 7");
        SampleHome home = (SampleHome) home("SampleHome");
        assertTrue(LoggerFactory.getInstance() instanceof LoggerFactoryImpl);
        assertEquals("SampleHome", home.log().getName());
        // sessionNames S1,S2 pair with routeNames R1,R2, so S2 maps to R2. The route without a
        // session is R1, the first one.
        assertEquals("R2", home.getCommonConfig().getRouteName("S2"));
        assertEquals("R1", home.getCommonConfig().getRouteName());
        assertEquals(3, home.getCommonConfig().getServerInstanceNumber());
        assertTrue(home.getCommonConfig().getDoNothingDones());
        assertEquals(Map.of("a", 1, "b", 2), home.limits);
        assertTrue(out.contains("counts reset to 7"), out);
        assertEquals(7, home.maxSize);
        // The journal shows the order of the lifecycle calls: initialize, start, slave, then
        // master.
        assertEquals(List.of("onInitialize", "onStart", "onGoSlave", "onGoMaster"), home.events);

        // The singleton shares the home's logger and gets each kind of dependency. Its journal is
        // the very list that findJournal returns. Its events include only postInitialize and
        // postStart.
        SampleObject obj = home.getSingleton();
        assertSame(home.log(), obj.log());
        assertSame(home("TransactionTimingServiceHome"), obj.timingHome);
        assertSame(home.events, obj.journal);
        assertSame(LoggerFactory.getInstance().getDefault(), obj.defaultLogger);
        assertEquals(List.of("postInitialize", "postStart"), obj.events);
    }

    @Test
    void subclassHomeKeepsItsOwnLoggerFactoryAndItsOverridingCommand() throws Exception
    {
        String own = "SampleHome.class=com.norrerex.server.dependencyFramework.SampleHome$OwnFactoryHome\n";
        // The overriding command is registered as resetAll, and the log check shows the logger
        // comes from the home's own factory.
        String out = run(HOMES + PROPS + own, "resetAll 9");
        assertTrue(out.contains("counts reset to 9"), out);
        assertSame(SampleHome.OwnFactoryHome.FACTORY.getLogger("SampleHome"), ((SampleHome) home("SampleHome")).log());
    }

    @Test
    void missingOrBadPropertiesFailStartUp()
    {
        String others = CONFIG_HOME + OTHERS + HOMES;
        assertTrue(startFails(others + "SampleHome.failIfUndeclared=false\n").contains("Property(maxSize) not found"));
        assertTrue(startFails(others + "SampleHome.maxSize=many\nSampleHome.failIfUndeclared=false\n").contains("failed to call setter"));
        // The later SampleHome.limits line is the one in effect, as the expected message about c
        // shows.
        assertTrue(startFails(others + PROPS + "SampleHome.limits=a,c\n").contains("Property(limit(c).max) not found"));
        // Dropping routeNames from the DIFConfigHome entries fails before any home-specific check.
        assertEquals("Required property not found!",
            startFails(CONFIG_HOME.replace("DIFConfigHome.routeNames=R1,R2\n", "") + OTHERS + HOMES + PROPS));
    }

    @Test
    void commandsTakeOnlyStringParameters()
    {
        String bad = "SampleHome.class=com.norrerex.server.dependencyFramework.SampleHome$BadCommandHome\n";
        assertTrue(startFails(CONFIG_HOME + OTHERS + HOMES + PROPS + bad).contains("All params must be String"));
    }

    @Test
    void homesMustStartAfterDIFConfigHomeAndBeforeDIFLastHome()
    {
        // A home listed before DIFConfigHome, or after DIFLastHome, stops the start with these
        // exact messages.
        assertEquals("DIFConfigHome must be the first home initialized!",
            startFails(CONFIG_HOME + OTHERS + PROPS + "homes=SampleHome,DIFConfigHome,DIFLastHome\n"));
        assertEquals("DIFLastHome must be the last home initialized!",
            startFails(CONFIG_HOME + OTHERS + PROPS + "homes=DIFConfigHome,DIFLastHome,SampleHome\n"));
    }

    @Test
    void singletonInterceptorIsCreatedWhenDeclaredElseWarnsOrFails() throws Exception
    {
        // With an interceptor class declared, the singleton is intercepted under the name
        // SampleObject.
        run(HOMES + PROPS + "SampleHome.interceptorClassName=com.norrerex.infrastructureServices.foundationFramework.BOInterceptor\n");
        assertArrayEquals(new String[] { "SampleObject" }, ((SampleHome) home("SampleHome")).getInterceptorNames());
        assertTrue(((SampleHome) home("SampleHome")).hasInterceptor());

        run(HOMES + PROPS);
        assertNull(((SampleHome) home("SampleHome")).getInterceptorNames());
        assertFalse(((SampleHome) home("SampleHome")).hasInterceptor());

        // With failIfUndeclared=true and no interceptor class, the start fails instead of only
        // warning.
        assertTrue(startFails(CONFIG_HOME + OTHERS + HOMES + "SampleHome.maxSize=1\nSampleHome.failIfUndeclared=true\n")
            .contains("No interceptor defined for BObject singleton home"));
    }

    @Test
    void collectionObjectsGetTheHomeLoggerAndLifecycleCalls() throws Exception
    {
        // "late" is added by the addObject command after start, yet it gets the same logger and
        // lifecycle calls as "first".
        run(HOMES + PROPS, "addObject late");
        SampleCollectionHome home = (SampleCollectionHome) home("SampleCollectionHome");
        SampleObject first = home.get("first");
        SampleObject late = home.get("late");
        assertSame(home.log(), first.log());
        assertSame(home.log(), late.log());
        assertEquals(List.of("postInitialize", "postStart"), first.events);
        assertEquals(List.of("postInitialize", "postStart"), late.events);
    }

    @Test
    void lastHomeCallsOnPostGoMasterInRegistrationOrder() throws Exception
    {
        // postGoMasterOrder is static and outlives runs, so it is cleared before this run.
        SampleHome.postGoMasterOrder.clear();
        run(HOMES + PROPS);
        // The order follows the homes property: SampleHome is listed before SampleCollectionHome.
        assertEquals(List.of("SampleHome", "SampleCollectionHome"), SampleHome.postGoMasterOrder);
    }

    @Test
    void homesFindsTheOneHomeOfAType() throws Exception
    {
        run(HOMES + PROPS);
        assertSame(home("SampleHome"), Homes.getInstance().get(SampleHome.class));
        assertSame(home("SampleHome"), Homes.getInstance().get(DIFSingletonHome.class, "SampleHome"));
        // The name matches, but SampleHome is not a DIFCollectionHome, so the lookup gives null.
        assertNull(Homes.getInstance().get(DIFCollectionHome.class, "SampleHome"));
        assertNull(Homes.getInstance().get(SampleHome.class, "NoSuchHome"));
        // A lookup by the type DIFHomeBase alone throws instead of returning a home.
        assertThrows(FatalFoundationFrameworkException.class, () -> Homes.getInstance().get(DIFHomeBase.class));
    }
}
