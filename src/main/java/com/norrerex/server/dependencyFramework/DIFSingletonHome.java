package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.BOInterceptor;
import com.norrerex.infrastructureServices.foundationFramework.BObject;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.interfaces.domain.eventInstrumentation.InstrumentedProxyHome;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base home within the Foundation Framework. Extend this for any new home
 * which maintains a singleton model - i.e. that has exactly one corresponding
 * backing object (BObject or any other implementation).
 */
public abstract class DIFSingletonHome<V extends DIFObject> extends DIFHomeBase implements InstrumentedProxyHome {

	/**
	 * The backing object associated with this Home, returned from {@link #getSingleton()}.
	 */
	private V singleton;

	/**
	 * Interceptor created for the singleton, if any.
	 */
	private Object singletonInterceptor;

	/**
	 * Names of the BObjects whose interceptors were registered with this home.
	 * {@see #registerInterceptor}.
	 */
	private ArrayList<String> interceptorNames = new ArrayList<String>();

	/**
	 * When true, a missing interceptor declaration only logs a warning.
	 */
	public static boolean neverFailInterceptors = false;

	/**
	 * Final service, requires onInitialize() instead.
	 */
	@Override public final void initialize() {
		// A subclass must call setSingleton during onInitialize; otherwise initialization fails
		// here.
		super.initialize();
		if (singleton == null) {
			throw new FatalFoundationFrameworkException(
				"After initialize(), singleton is still null!"
			);
		}
	}

	/**
	 * Final service, requires onStart() instead.
	 */
	@Override public final void start() {
		super.start();
	}

	/**
	 * Return the DIFObject associated with this home.
	 */
	protected final V getSingleton() {
		return singleton;
	}

	/**
	 * Return the interceptor for the singleton, or the singleton itself when
	 * no interceptor was created.
	 */
	protected final Object getSingletonInterceptor() {
		// Callers always get a usable target: the interceptor if one was created, or else the raw
		// singleton.
		return singletonInterceptor == null ? singleton : singletonInterceptor;
	}

	/**
	 * Return true when an interceptor was created for the singleton.
	 */
	protected final boolean hasInterceptor() {
		return singletonInterceptor != null;
	}

	/**
	 * Set the DIFObject for which this home was created and register it, along
	 * with any helpers of a {@link DIFBObject}, as participants.
	 */
	protected final void setSingleton(V p_singleton) throws FatalFoundationFrameworkException {
		singleton = p_singleton;
		// The singleton and its helpers get full IoC and lifecycle handling.
		addParticipant(p_singleton, true);
		
		if (p_singleton instanceof DIFBObject) {
			DIFBObject bobj = (DIFBObject) p_singleton;
			Collection<DIFObject> helpers = bobj.getHelpers();
			if (helpers != null) {
				for (DIFObject object: helpers) {
					addParticipant(object, true);
				}
			}
		}
	}

	/**
	 * Create the {@link BOInterceptor} for the singleton, which must be a BObject.
	 * After this method has executed successfully, the interceptor is accessible via
	 * {@link #getSingletonInterceptor()}.
	 *
	 * <p>If no interceptor class is declared for this home, a warning is logged,
	 * unless p_failIfUndeclared is true and {@link #neverFailInterceptors} is false,
	 * in which case initialization fails.</p>
	 */
    protected void setSingletonInterceptor(boolean p_failIfUndeclared) throws FatalFoundationFrameworkException {
		if (singleton instanceof BObject) {
			String interceptorClassName = getBOHomeDescriptor().getBOInterceptorClassName();
			if (interceptorClassName != null && interceptorClassName.trim().length() > 0) {
				initInterceptor((BObject) singleton, interceptorClassName);
			}
			else {
				final String msg = msg().add("No interceptor defined for BObject singleton home ")
										.add("name", getName())
										.add("type", getClass())
										.end();
				// The global flag overrides p_failIfUndeclared, so with it set a missing
				// declaration never fails.
				if (neverFailInterceptors || !p_failIfUndeclared) {
					log().info(
						msg().add("WARNING: ").add(msg)
					);
				}
				else {
					throw new FatalFoundationFrameworkException(msg);
				}
			}
		}
		else {
			// Also reached when no singleton has been set, in which case singleton.getClass()
			// throws NullPointerException.
			throw new FatalFoundationFrameworkException(
				msg().add("singleton", singleton.getClass().getName())
					 .add("is not a BObject - cannot create interceptor.")
					 .end()
			);
		}
	}

	/**
	 * Create the declared interceptor for the singleton.
	 * 
	 * @param p_obj the corresponding BObject (singleton instance).
	 * @param p_interceptorClassName name of the declared interceptor class.
	 * @throws FatalFoundationFrameworkException if the interceptor cannot be created.
	 */
	private void initInterceptor(BObject p_obj, String p_interceptorClassName) {
		try {
			// Reflection failures are wrapped below as a fatal initialization error.
			singletonInterceptor = createInterceptor(p_obj);
			log().info(msg().add("Created interceptor"));
		} catch (Exception e) {
			throw new FatalFoundationFrameworkException(
				e,
				msg().add("Failed to initialize declared interceptor")
					 .add("type", p_interceptorClassName)
					 .add("for BObject singleton home ")
					 .add("name", getName())
					 .add("type", getClass().getName())
					 .end()
			);
		}
	}

	/**
	 * Return all registered interceptor names for this home, or null if there are none.
	 */
	public String[] getInterceptorNames() {
		// Callers must handle a null result, not an empty array.
		if (interceptorNames.size() > 0) {
			return interceptorNames.toArray(new String[interceptorNames.size()]);
		}
		return null;
	}

	/**
	 * Record the name of the interceptor's BObject, if it has one.
	 * @param p_interceptor for this home to track.
	 */
	public void registerInterceptor(BOInterceptor p_interceptor) {
		if (p_interceptor.getBObject() != null) {
			registerInterceptor(p_interceptor.getBObject());
		}
	}

	/**
	 * Method is private. Use {@link #registerInterceptor(BOInterceptor)} instead.
	 * @param p_bobj  registered bObject.
	 */
	private void registerInterceptor(BObject p_bobj) {
		String name = p_bobj.getName();
		if (name != null) {
			interceptorNames.add(name);
		}
	}

	/**
	 * Record the BObject's name, then create its interceptor.
	 */
	public BOInterceptor createInterceptor(BObject p_obj) throws ClassNotFoundException,
		IllegalAccessException, InstantiationException, ClassCastException {
		// The name is recorded before creation, so it stays listed even if creation fails.
		registerInterceptor(p_obj);
		return super.createInterceptor(p_obj);
	}
}
