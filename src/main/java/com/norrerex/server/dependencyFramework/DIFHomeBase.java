package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.BOHome;
import com.norrerex.infrastructureServices.foundationFramework.BObject;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.infrastructureServices.systemsManagementService.NoSuchPropertyException;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.LoggerFactory;
import com.norrerex.server.logger.MsgBuilder;

import java.util.HashSet;
import java.util.Set;

/**
 * Base implementation class for Foundation Framework Homes. Will be extended
 * by the base class for all home implementations in the system.
 *
 * Initialization. The base initialize method sets up the logger, the common config,
 * the POA name and object id, and performs inversion-of-control injection on this home
 * (when enabled). It then calls onInitialize(), after which the registered 'participants'
 * receive their IoC injections and their postInitialize() call. Links to participants
 * (such as service objects and home references) are supplied before postInitialize so
 * that participants can use those dependencies during initialization. Links are declared
 * with the FFxxxDependency annotations.
 *
 * The control of which parts of the dependency framework initialize and how they gain
 * references to IoC-based objects is described in the method DIFHomeBase#addParticipant(DIFObject, boolean).
 */
abstract class DIFHomeBase extends BOHome implements DIFPropertyAccessor {	
	/**
	 * Property naming the LoggerFactory class to install; DIFConfigHome reads it, this class does
	 * not.
	 */
	public static final String LOGGER_IMPL_PROPERTY = "loggerImpl";

	/**
	 * POA name available externally for use by extension classes.
	 */
	String poaName;
	
	/**
	 * objectId available externally for use by extension classes.
	 */
	String objectId;
	
	/**
	 * true to perform inversion-of-control injection on this home and its participants.
	 */
	private boolean useIoC = true;

	/**
	 * Common configuration obtained from the DIFConfigHome during initialize.
	 */
	private DIFCommonConfig commonConfig;

	/**
	 * logger derived from the name of this home. Has meaning to extension classes and may
	 * be used internally.
	 */
	private Logger logger;
	
	/**
	 * factory used to create {@link Logger}s on this home. May be set externally before
	 * initialize; if none was set, initialize uses the default instance.
	 */
	private LoggerFactory loggerFactory;

	/**
	 * flag which toggles to true at the end of initialize.
	 */
	private boolean isInitialized = false;

	/**
	 * flag which toggles to true at the beginning of start.
	 */
	private boolean isStarted;

	/**
	 * Additional implementor-defined collaborators which must have their post-initialize and
	 * post-start methods invoked during initialize() and start().
	 */
	private Set<DIFObject> initParticipants = new HashSet<DIFObject>();

	/**
	 * Additional implementor-defined collaborators which must be initialized via inversion-of-control
	 * processing to set home/framework references.
	 */
	private Set<Object> iocParticipants = new HashSet<Object>();

	/**
	 * Helper to dependency-initialize things.
	 */
	private DIFDependencyInjection dependencies;
	
	/**
	 * Returns the POA name configured for this home (default "UserPOA").
	 */
	public String getPoaName() {
		return poaName;
	}

	/**
	 * Returns the objectId framework property for this home, or null if none is configured.
	 */
	public String getObjectId() {
		return objectId;
	}

	/**
	 * Add a collaborating object which requires initialization.
	 * 
	 * Once a collaborating object is registered, it will have the following lifecycle
	 * actions taken on it:
	 * 
	 * 1. set logger (at time of call)
	 * 2. set commonConfig (at time of call)
	 * 3. if BObject, then add to container (at time of call)
	 * 4. Inversion-of-control injections for home references, service references, factory
	 *    references, FFProperty values and commands (at init time, or at time of call if
	 *    already initialized).
	 * 5. postInitialize (at init time, or at time of call if already initialized).
	 * 6. Inversion-of-control for home, service and factory references (at start time,
	 *    or at time of call if already started).
	 * 7. postStart (at start time, or at time of call if already started).
	 *
	 * @param p_obj    collaborating object to be initialized.
	 * @param p_useIoC true to perform inversion-of-control injection on the collaborating object,
	 *                 false to only run its lifecycle calls.
	 */
	protected void addParticipant(DIFObject p_obj, boolean p_useIoC) {
		// Logger and common config are handed over at once, so a participant added inside
		// onInitialize() gets them before any injection or postInitialize call.
		p_obj.setLogger(log());
		p_obj.setCommonConfig(getCommonConfig());
		if (p_obj instanceof BObject) {
			addToContainer((BObject)p_obj);
		}
		// Added after initialize has finished: it missed the loop in initialize(), so it is
		// injected and post-initialized here at once.
		if (isInitialized) {
			if (p_useIoC) {
				iocParticipant(p_obj, true);
			}
			p_obj.postInitialize();
		}		
		// Once started, the participant goes through start-time injection and postStart now and is
		// not queued. Before start it is queued for start(), which still calls postStart on it.
		if (isStarted) {
			if (p_useIoC) {
				iocParticipant(p_obj, false);
			}
			p_obj.postStart();
		}
		else {
			// Both sets are hash sets, so adding the same object twice still gives it one
			// lifecycle pass.
			initParticipants.add(p_obj);
			if (p_useIoC) {
				iocParticipants.add(p_obj);
			}
		}
	}

	/**
	 * Register an object for inversion-of-control injection only, without lifecycle calls.
	 */
	protected void addIoCParticipant(Object p_obj) {
		// Same timing rules as addParticipant, but with no lifecycle calls and no logger or config
		// handoff.
		if (isInitialized) {
			iocParticipant(p_obj, true);
		}
		if (isStarted) {
			iocParticipant(p_obj, false);
		}
		else {
			iocParticipants.add(p_obj);
		}
	}

	/**
	 * Do inversion-of-control initialization - assuming it is enabled in some way on
	 * this instance (at least).
	 * @param p_obj   collaborating object to be initialized.
	 * @param p_isEarly true for properties and commands as well to perform on initialize, false
	 *                  for start time rebinding of Homes, Services and Factories.
	 */
	private void iocParticipant(Object p_obj, boolean p_isEarly) {
		// The home-wide flag overrides the per-participant choice; with useIoC false, nothing is
		// injected.
		if (useIoC) {
			getDependencies().setHomeReferences(p_isEarly, p_obj);
			getDependencies().setServiceReferences(p_isEarly, p_obj);
			getDependencies().setFactoryReferences(p_isEarly, p_obj);
			// Properties and commands are set only in the early pass. The late pass only rebinds
			// home, service and factory references.
			if (p_isEarly) {
				getDependencies().setProperties(p_obj);
				getDependencies().setCommands(p_obj);
			}
		}
	}

	/**
	 * Set the factory for obtaining loggers. Must be set prior to the initialize() method
	 * being invoked by the framework.
	 * @throws IllegalStateException if this home is already initialized.
	 */
	public void setLoggerFactory(LoggerFactory p_factory) {
		// A factory set after initialize would never be used, so it is refused.
		if (isInitialized) {
			throw new IllegalStateException(
				msg().add("Cannot create log factory - home ")
					 .add(getClass().getName())
					 .add(" already initialized.").end()
			);
		}
		loggerFactory = p_factory;
	}

	/**
	 * Initialize this home. The home will perform the following initialization steps
	 * automatically:
	 * 1. Check that DIFConfigHome was initialized first and DIFLastHome not yet.
	 * 2. Logger: create a logger named after the home (or its component name).
	 * 3. Common config, POA name and object id.
	 * 4. Inversion-of-control injection on this home, if enabled.
	 * 5. Call {@link #onInitialize()} to allow derived classes to perform their initialization.
	 * 6. Inversion-of-control injection and postInitialize() for all registered participants.
	 */
    public void initialize() throws FatalFoundationFrameworkException {
		// Order guard: DIFConfigHome must have run first, because commonConfig is read from it
		// below.
		if (!DIFConfigHome.isFirstHomeInitialized()) {
			throw new FatalFoundationFrameworkException("DIFConfigHome must be the first home initialized!");
		}
		// Fails when this home is initialized after DIFLastHome.
		if (DIFLastHome.isLastHomeInitialized()) {
			throw new FatalFoundationFrameworkException("DIFLastHome must be the last home initialized!");
		}

		String compName = getComponentName();
		// Keeps only the text after the last dot, e.g. "a.b.OrderHome" becomes "OrderHome". With
		// no dot the name is used as is.
		int dotIdx = compName.lastIndexOf('.');
		if (dotIdx >= 0) {
			compName = compName.substring(dotIdx + 1);
		}
		String name = getName();

		// use the default instance unless a factory was set.
		if (loggerFactory == null) {
			loggerFactory = LoggerFactory.getInstance();
		}
		// The logger must exist before getDependencies() is first called, because that helper
		// captures log() when it is created.
		setLogger(loggerFactory.createLogger(name == null ? compName : name));
		commonConfig = Homes.getInstance().get(DIFConfigHome.class).getCommonConfig();

		poaName = getFrameworkProperty("poaName", "UserPOA");
		objectId = getFrameworkProperty("objectId", null);

		if (useIoC) {
			getDependencies().setHomeReferences(true, this);
			getDependencies().setServiceReferences(true, this);
			getDependencies().setFactoryReferences(true, this);
			getDependencies().setCommands(this);
			getDependencies().setProperties(this);
		}

 		// Every failure in onInitialize becomes a FatalFoundationFrameworkException. Checked
 		// NoSuchPropertyException and runtime exceptions are wrapped; the fatal exception passes
 		// through unchanged.
 		try {
			onInitialize();
		} catch (FatalFoundationFrameworkException ex) {
			throw ex;
		} catch (NoSuchPropertyException ex) {
			throw new FatalFoundationFrameworkException(ex, "Required property not found!");
		} catch (RuntimeException ex) {
			throw new FatalFoundationFrameworkException(ex, "failed onInitialize()");
		}

		// Do post-initialize participant handling here
		for (Object obj : iocParticipants) {
			iocParticipant(obj, true);
		}
		for (DIFObject obj : initParticipants) {
			try {
				obj.postInitialize();
			} catch (FatalFoundationFrameworkException ex) {
				log().alarm(msg().add("Participant failed postInitialize: ").add(obj));
				throw ex;
			} catch (RuntimeException ex) {
				log().alarm(msg().add("Participant failed postInitialize: ").add(obj));
				throw new FatalFoundationFrameworkException(
					ex, msg().add("failed onInitialize().postInitialize() ").add(obj).end()
				);
			}
		}

		// Set only after every step has succeeded. If an exception was thrown, the flag stays
		// false and later addParticipant calls keep queuing.
		isInitialized = true; // turn on addParticipant() direct postInitialize call.
	}

	/**
	 * Add any implementation-specific setups to the initial setup performed by {@link #initialize()}.
	 * These should only include calls to {@link #addParticipant(DIFObject, boolean)} plus any
	 * settings which pertain only to this instance (and are not true DIFObjects or 
	 * {@link #iocParticipants}) being initialized.
	 * @throws NoSuchPropertyException when a searched-for property is not found AND the desired
	 *         behavior is to abort initialization.
	 */
	protected abstract void onInitialize() throws FatalFoundationFrameworkException, NoSuchPropertyException;

	
	/**
	 * Start handling for all participants and addionally, {@link #onStart()}.
	 * Inversion-of-control processing of the home, service and factory references for
	 * both the home and collaborators will be performed immediately before calling
	 * {@link #onStart()}; postStart() of all participants supplied to
	 * {@link #addParticipant(DIFObject, boolean)} follows it.
	 */
	public void start() {
		// Set first, so participants added by onStart() or postStart() run their start steps at
		// once and are not queued into sets being iterated.
		isStarted = true;
		if (useIoC) {
			// Refresh non-commands now.
			getDependencies().setHomeReferences(false, this);
			getDependencies().setServiceReferences(false, this);
			getDependencies().setFactoryReferences(false, this);
		}

		// Do post-start participant handling here.		
		for (Object obj : iocParticipants) {
			iocParticipant(obj, false);
		}
		// After start the sets are no longer used; clearing them releases the references.
		iocParticipants.clear();

		try {
			onStart();
		} catch (FatalFoundationFrameworkException ex) {
			throw ex;
		} catch (RuntimeException ex) {
			throw new FatalFoundationFrameworkException(ex, "failed onStart()");
		}
		for (DIFObject obj : initParticipants) {
			try {
				obj.postStart();
			} catch (FatalFoundationFrameworkException ex) {
				log().alarm(msg().add("Participant failed postStart: ").add(obj));
				throw ex;
			} catch (RuntimeException ex) {
				log().alarm(msg().add("Participant failed postStart: ").add(obj));
				throw new FatalFoundationFrameworkException(
					ex, msg().add("failed onStart().postStart() ").add(obj).end()
				);
			}
		}
		initParticipants.clear();
	}

	/**
	 * Extension classes implement their start processing here.
	 * @throws FatalFoundationFrameworkException
	 */
	protected abstract void onStart() throws FatalFoundationFrameworkException;
	
	/**
	 * Final method for client applications.
	 */
	public final void shutdown() {
		onShutdown();
	}

	/**
	 * Final method for client applications.
	 */
	public final void goSlave() throws FatalFoundationFrameworkException {
		try {
			onGoSlave();
		} catch (FatalFoundationFrameworkException ex) {
			throw ex;
		} catch (RuntimeException ex) {
			throw new FatalFoundationFrameworkException(
				ex, msg().add("Aborting process in goSlave for ").add(getClass().getName()).end()
			);
		}
	}

	/**
	 * Final method for client applications.
	 *
	 * Runtime exceptions and errors are printed and rethrown; ThreadDeath is swallowed.
	 */
	public final void goMaster(boolean p_isFailover) {
		// ThreadDeath is caught before Error (it is a subclass), so it is swallowed silently.
		// Every other Error is printed and rethrown.
		try {
			onGoMaster(p_isFailover);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (ThreadDeath ex) {
		} catch (Error ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Extension classes implement their 'goSlave' processing here.
	 * @throws FatalFoundationFrameworkException if the unavoidable and desired inact is to abort the process.
	 */
	protected abstract void onGoSlave() throws FatalFoundationFrameworkException;
	
	/**
	 * Extension classes implement their 'goMaster' processing here.
	 * @param p_isFailover true if initiated on process death, false for states outside that failure limbo.
	 * @throws FatalFoundationFrameworkException if the full registration cannot be accomplished.
	 */
	protected abstract void onGoMaster(boolean p_isFailover) throws FatalFoundationFrameworkException;

	/**
	 * Inversion-of-control and other post-onGoMaster() processing.
	 * @param p_isFailover true if initiated on process death, false for states outside that failure limbo.
	 */
	protected void onPostGoMaster(boolean p_isFailover) throws FatalFoundationFrameworkException {
	}

	/**
	 * Perform the work of shutting this Home down to the best of the available abilities.
	 */
	protected void onShutdown() throws FatalFoundationFrameworkException {
	}

	/**
	 * Get a MsgBuilder for efficiently constructing strings of messages.
	 */
	protected MsgBuilder msg() {return MsgBuilder.getInstance();}

	/**
	 * Get the Logger associated with this {@link DIFHomeBase} rather than the corresponding
	 * methods on the parent class. Note that other collaborators to this home may have different
	 * references but all Loggers should refer or delegate to interoperable logging facilities.
	 */
	protected final Logger log() {
		return logger;
	}

	/**
	 * Return the CommonConfig associated with this {@link DIFHomeBase}. Note that this value
	 * may not be refreshed during this objects life time...
	 */
	protected final <T extends DIFCommonConfig> DIFCommonConfig getCommonConfig() {
		return commonConfig;
	}

	/**
	 * Set the common config object for this home.
	 */
	protected final void setCommonConfig(DIFCommonConfig p_commonConfig) {
		commonConfig = p_commonConfig;
	}

	/**
	 * Set use-Inversion-of-Control flag. 
	 */
	protected final void setUseIoC(boolean p_useIoC) {
		useIoC = p_useIoC;
	}

	/**
	 * Return the dependency injection helper for this home, creating it on first use.
	 */
	private final DIFDependencyInjection getDependencies() {
		// Created lazily on first use, with the logger and name current at that moment.
		if (dependencies == null) {
			dependencies = new DIFDependencyInjection(log(), getName(), this);
		}
		return dependencies;
	}

	/**
	 * Set the logger returned by {@link #log()}.
	 */
	protected final void setLogger(Logger p_logger) {
		logger = p_logger;
	}
}
