/*
 * Scans an object's declared and inherited methods, stopping at the framework base classes, for
 * annotations, and calls each annotated setter by reflection with a value it resolves. That value
 * is a home looked up by type and name, a service returned by a home's no-arg finder method, the
 * product of a factory class, or configuration text read through the property accessor and
 * converted to the parameter type. Methods marked as commands are instead registered with the
 * command callback service. The three public reference passes take a flag, so a caller can run an
 * early pass and a later pass that each handle only annotations whose findEarly matches.
 * Resolution and injection failures are raised as FatalFoundationFrameworkException, with a
 * message naming the home, object type and method.
 */
package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.BOHome;
import com.norrerex.infrastructureServices.foundationFramework.BObject;
import com.norrerex.infrastructureServices.foundationFramework.FoundationFramework;
import com.norrerex.infrastructureServices.foundationFramework.HomeFactory;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.CBOELoggableException;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.infrastructureServices.systemsManagementService.CommandCallbackService;
import com.norrerex.infrastructureServices.systemsManagementService.NoSuchPropertyException;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.MsgBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * Handles injection of references in homes and business objects.
 * 
 * @see DIFHome
 * @see DIFBObject
 * 
 */
public class DIFDependencyInjection {
	/**
	 * Used through log() for the debug and info messages of every injection pass.
	 */
	private Logger logger;

	/**
	 * Read through getName() and written into each error message under the "home" key.
	 */
	private String name;

	/**
	 * Source of the raw property strings read by setProperty and setProperties, looked up by name
	 * or by composed query.
	 */
	private DIFPropertyAccessor propertyAccessor;

	public DIFDependencyInjection(Logger p_logger, String p_name, DIFPropertyAccessor p_propertyAccessor) {
		this.logger = p_logger;
		this.name = p_name;
		this.propertyAccessor = p_propertyAccessor;
	}

	/**
	 * Sets references of homes
	 */
	public void setHomeReferences(boolean p_isEarly, Object p_object) throws FatalFoundationFrameworkException {
		// Only annotations whose findEarly equals the flag are handled, so calling once with true
		// and once with false covers each annotated method exactly once.
		for (Method method : getMethods(p_object.getClass())) {
			FFHomeDependency homeDep;
			if ((homeDep = method.getAnnotation(FFHomeDependency.class)) != null) {
				if (homeDep.findEarly() == p_isEarly)
					setHomeReference(p_object, method, homeDep);
			}
		}
	}

	/**
	 * Sets references of other services.
	 */
	public void setServiceReferences(boolean p_isEarly, Object p_object) throws FatalFoundationFrameworkException {
		// Same early/late filtering as for homes, applied to service finder dependencies.
		for (Method method : getMethods(p_object.getClass())) {
			FFServiceDependency svcDep;
			if ((svcDep = method.getAnnotation(FFServiceDependency.class)) != null) {
				if (svcDep.findEarly() == p_isEarly)
					setServiceReference(p_object, method, svcDep);
			}
		}
	}

	/**
	 * Sets references of service factories.
	 */
	public void setFactoryReferences(boolean p_isEarly, Object p_object) throws FatalFoundationFrameworkException {
		// Same early/late filtering, applied to factory-produced values.
		for (Method method : getMethods(p_object.getClass())) {
			FFFactoryDependency factoryDep;
			if ((factoryDep = method.getAnnotation(FFFactoryDependency.class)) != null) {
				if (factoryDep.findEarly() == p_isEarly)
					setFactoryReference(p_object, method, factoryDep);
			}
		}
	}

	/**
	 * Sets properties.
	 */
	protected void setProperties(Object p_object) throws FatalFoundationFrameworkException {
		// A method carrying both FFProperty and FFProperties is processed for each annotation, the
		// single property first.
		for (Method method : getMethods(p_object.getClass())) {
			FFProperty ffProp;
			if ((ffProp = method.getAnnotation(FFProperty.class)) != null) {
				if (log().isDebugOn()) {
					log().debug(msg().add("Setting property for ").add(method.getName()).add("(...)"));
				}
				setProperty(p_object, method, ffProp);
			}
			FFProperties ffProps;
			if ((ffProps = method.getAnnotation(FFProperties.class)) != null) {
				if (log().isDebugOn()) {
					log().debug(msg().add("Setting properties for ").add(method.getName()).add("(...)"));
				}
				setProperties(p_object, method, ffProps);
			}
		}
	}

	/**
	 * Finds command methods.
	 */
	protected void setCommands(Object p_object) throws FatalFoundationFrameworkException {
		for (Method method : getMethods(p_object.getClass())) {
			FFCommand ffCmd;
			if ((ffCmd = method.getAnnotation(FFCommand.class)) != null) {
				if (log().isDebugOn()) {
					log().debug(msg().add("Setting property for ").add(method.getName()).add("(...)"));
				}
				setCommand(p_object, method, ffCmd);
			}
		}
	}
	
	/**
	 * Collects one Method per distinct name plus parameter-type signature, from the given class up
	 * to, but not including, the first base type. The values come from a HashMap, so the order in
	 * which annotated methods are injected is not defined.
	 */
	private Collection<Method> getMethods(Class p_type) {
		HashMap<String, Method> methods = new HashMap<String, Method>(128);
		Class type = p_type;
		// Search through the class hierarchy, omitting base classes.
		while (type != null && !isBaseType(type)) {
			for (Method method : type.getDeclaredMethods()) {
				// Makes private and protected annotated methods invokable by the later reflective
				// invoke calls.
				method.setAccessible(true);
				// Create a unique name that includes the parameters so we
				// don't miss any methods when overloading or overriding.
				StringBuffer uniqueName = new StringBuffer(method.getName())
					.append(' ');
				// Add all parameter types to the unique name so we don't
				// miss overloads.
				for (Class param : method.getParameterTypes())
					uniqueName.append(param.getName()).append(' ');
				// Keyed by name plus parameter types, and subclasses are visited first, so the
				// subclass entry is kept and an overridden superclass method does not replace it.
				methods.putIfAbsent(uniqueName.toString(), method);
			}
			// Moves one level up, so methods declared in a class and in each of its superclasses
			// are all considered.
			type = type.getSuperclass();
		}
		return methods.values();
	}
	
	private boolean isBaseType(Class p_type) {
		// The walk stops at the first of these types, so methods they declare, and methods of
		// their superclasses, are never scanned for annotations.
		return p_type == Object.class ||
		   p_type == DIFHome.class ||
		   p_type == DIFHomeBase.class ||
		   p_type == BOHome.class ||
		   p_type == DIFBObject.class ||
		   p_type == BObject.class;
	}

	/**
	 * Validates the command method's signature and register it with the command callback service
	 * under an external name. Each parameter must be String, and the return type must be void or
	 * String.
	 */
	private void setCommand(Object p_object, Method p_method, FFCommand p_ffCmd) {
		MsgBuilder errMsg = msg()
				.add("Error registering cmd for").add("home", getName())
				.add("in object ").addShortName(p_object.getClass())
				.add("objType", p_object.getClass().getName())
				.add("method", p_method.getName()).add(": ");

		if (p_method.getReturnType() != void.class
				&& p_method.getReturnType() != String.class) {
			throw new FatalFoundationFrameworkException(errMsg.add(
					"Return type must be void or String").end());
		}

		// With no external name given, a method named like adminResetCache becomes resetCache: the
		// character at index 5 is lowercased and the rest after it is appended. Names not matching
		// the pattern, such as adminX with nothing after the capital, are used unchanged.
		String extName = p_ffCmd.externalName();
		if (extName.length() == 0) {
			extName = p_method.getName();
			if (extName.matches("admin[A-Z].+")) {
				extName = Character.toLowerCase(extName.charAt(5))
						+ extName.substring(6);
			}
		}
		String cmdDesc = p_ffCmd.description() == null ? p_method.getName()
				: p_ffCmd.description();
		Class[] paramTypes = p_method.getParameterTypes();
		String[] paramTypeStrs = new String[paramTypes.length];
		for (int i = 0; i < paramTypeStrs.length; ++i) {
			if (paramTypes[i] != String.class) {
				throw new FatalFoundationFrameworkException(errMsg.add(
						"All params must be String").end());
			}

			paramTypeStrs[i] = paramTypes[i].getName();
		}
		// With no parameter descriptions, defaults param1, param2 and so on up to the parameter
		// count are generated; given descriptions must match the count exactly.
		String[] cmdDescs = p_ffCmd.paramDescriptions();
		if (cmdDescs.length == 0) {
			cmdDescs = new String[paramTypes.length];
			for (int i = 0; i < cmdDescs.length; ++i)
				cmdDescs[i] = "param" + (i + 1);
		} else if (cmdDescs.length != paramTypes.length) {
			throw new FatalFoundationFrameworkException(errMsg.add(
					"methodParamCount", paramTypes.length).add("!=").add(
					"paramDescriptionCount", cmdDescs.length).end());
		}

		try {
			// Any exception from obtaining the service or registering is wrapped, so a command
			// that fails to register stops injection.
			CommandCallbackService ccs = FoundationFramework.getInstance()
					.getCommandCallbackService();
			ccs.registerForCommandCallback(p_object, extName, p_method
					.getName(), cmdDesc, paramTypeStrs, cmdDescs);
		} catch (Exception e) {
			throw new FatalFoundationFrameworkException(e, errMsg.add(
					"failed to register cmd").add(e, true).end());
		}

		log().info(
				msg().add("Registered as").add("command", extName).add(": ")
						.addShortName(p_object.getClass()).add('.').add(
								p_method.getName()).add("(...)"));
	}

	/**
	 * Reads one named property, converts it to the setter's single parameter type and invokes the
	 * setter.
	 */
	private void setProperty(Object p_object, Method p_method,
			FFProperty p_ffProp) throws FatalFoundationFrameworkException {
		MsgBuilder errMsg = msg().add("Error setting property in").add("home",
				getName()).add("in object ").addShortName(p_object.getClass())
				.add("objType", p_object.getClass().getName()).add("method",
						p_method.getName()).add(": ");

		Class<?>[] args = p_method.getParameterTypes();
		if (args.length != 1) {
			throw new FatalFoundationFrameworkException(errMsg.add(
					"Method must take a single arg").end());
		}

		Class propType = args[0];
		String propName = p_ffProp.value();
		// With an empty annotation value, the name comes from the method: setMaxConnections gives
		// maxConnections, while a name not matching set plus a capital is used as is.
		if (propName == null || propName.equals("")) {
			propName = p_method.getName();
			if (propName.matches("set[A-Z].*")) {
				propName = Character.toLowerCase(propName.charAt(3))
						+ propName.substring(4);
			}
		}

		String value;
		try {
			// A missing property is fatal rather than leaving the setter uncalled.
			value = propertyAccessor.getProperty(propName);
		} catch (NoSuchPropertyException e) {
			throw new FatalFoundationFrameworkException(e, errMsg.add(
					"Property", propName).add("not found").end());
		}

		try {
			// Conversion errors for unsupported types arrive as FatalFoundationFrameworkException
			// and are rethrown unchanged; others, such as NumberFormatException from bad numeric
			// text, are wrapped as a setter failure.
			Object typedValue = convertPropertyValue(errMsg, propType, value);
			p_method.invoke(p_object, typedValue);
		} catch (FatalFoundationFrameworkException e) {
			throw e;
		} catch (Exception e) {
			throw new FatalFoundationFrameworkException(e, errMsg.add(
					"failed to call setter").end());
		}

		log().info(
				msg().add("Injected ").add(propName, value).add(" to ")
						.addShortName(p_object.getClass()).add('.').add(
								p_method.getName()).add("(...)"));
	}

	/**
	 * Invokes the method once per comma-separated value of the foreach property, reading each
	 * further argument from a query built from baseQuery, the value and a prop name. For example,
	 * with foreach text "a, b", baseQuery "port" and props {"host","num"}, it reads port(a).host
	 * and port(a).num, then port(b).host and port(b).num, for two calls.
	 */
	private void setProperties(Object p_object, Method p_method,
			FFProperties p_ffProp) throws FatalFoundationFrameworkException {
		MsgBuilder errMsg = msg().add("Error setting properties in").add(
				"home", getName()).add("in object ").addShortName(
				p_object.getClass()).add("objType", p_object.getClass()
				.getName()).add("method", p_method.getName()).add(": ");

		Class<?>[] args = p_method.getParameterTypes();
		// The expected arity is the number of props, plus one leading String parameter that
		// receives the iteration value when iterIsFirstParam is set; with two props and the flag
		// on, that is 3.
		int numArgs = (p_ffProp.iterIsFirstParam() ? 1 : 0)
			+ p_ffProp.props().length;
		if (args.length != numArgs) {
			throw new FatalFoundationFrameworkException(errMsg.add(
					"Method param count is invalid")
					.add("expected", numArgs).add("actual", args.length).end());
		}

		if (p_ffProp.iterIsFirstParam() && args[0] != String.class) {
			throw new FatalFoundationFrameworkException(errMsg.add(
					"First param type must be String").add(
					" when iterIsFirstParam is true").add("param0Type",
					args[0].getName()).end());
		}

		String iterPropName = p_ffProp.foreach();
		String[] iterValues = null;
		try {
			// String.split turns an empty property into one empty element, so the method is still
			// invoked once with an empty iteration value.
			iterValues = propertyAccessor.getProperty(iterPropName)
					.split(",");
		} catch (NoSuchPropertyException e) {
			throw new FatalFoundationFrameworkException(e, errMsg.add(
					"Property", iterPropName).add("not found").end());
		}

		for (String iterValue : iterValues) {
			// Whitespace around each listed value is trimmed before it is used in the query, so
			// "a, b" yields a and b.
			iterValue = iterValue.trim();
			// A fresh argument array per value keeps converted values from one invocation out of
			// the next.
			Object[] params = new Object[numArgs];
			int param0Idx = 0;
			if (p_ffProp.iterIsFirstParam()) {
				params[0] = iterValue;
				param0Idx = 1;
			}

			String baseQuery = p_ffProp.baseQuery() + '(' + iterValue + ')';
			// Collects each converted prop value for the single info line logged after the
			// invocation succeeds.
			MsgBuilder paramSetMsg = MsgBuilder.get().add("Injected ").add(
					baseQuery).add(": ");
			for (int i = 0; i < p_ffProp.props().length; ++i) {
				// Argument types are offset by one when the first parameter holds the iteration
				// value.
				Class propType = args[param0Idx + i];
				String propQuery = baseQuery + '.' + p_ffProp.props()[i];
				try {
					String value = propertyAccessor.getProperty(propQuery);
					params[param0Idx + i] = convertPropertyValue(errMsg,
							propType, value);

					paramSetMsg.add(p_ffProp.props()[i],
							params[param0Idx + i]);
				} catch (NoSuchPropertyException e) {
					throw new FatalFoundationFrameworkException(e, errMsg.add(
							"Property", propQuery).add("not found").end());
				} catch (FatalFoundationFrameworkException e) {
					throw e;
				} catch (Exception e) {
					throw new FatalFoundationFrameworkException(e, errMsg.add(
							"failed to convert property to ").addShortName(
							propType).add(":").add("prop", propQuery).end());
				}
			}

			try {
				p_method.invoke(p_object, params);
			} catch (Exception e) {
				throw new FatalFoundationFrameworkException(e, errMsg.add(
						"failed to invoke ").add("iterValue", iterValue).add(
						"params", params).end());
			}

			log().info(
					paramSetMsg.add(" to ").addShortName(p_object.getClass())
							.add('.').add(p_method.getName()).add("(...)"));
		}
	}

	/**
	 * Maps property text to the requested parameter type. Boolean is true only for "true" in any
	 * case, so "yes" gives false. Char takes the first character, or '\0' for empty text. Numbers
	 * use valueOf and throw NumberFormatException on bad text. String and Object receive the text
	 * itself.
	 */
	private Object convertPropertyValue(MsgBuilder errMsg, Class propType,
			String value) {
		Object typedValue;
		if (propType == boolean.class || propType == Boolean.class) {
			typedValue = value.equalsIgnoreCase("true");
		} else if (propType == byte.class || propType == Byte.class) {
			typedValue = Byte.valueOf(value);
		} else if (propType == char.class || propType == Character.class) {
			// For char targets, "abc" yields 'a'; the remaining characters are ignored.
			typedValue = value.length() == 0 ? '\0' : value.charAt(0);
		} else if (propType == short.class || propType == Short.class) {
			typedValue = Short.valueOf(value);
		} else if (propType == int.class || propType == Integer.class) {
			typedValue = Integer.valueOf(value);
		} else if (propType == long.class || propType == Long.class) {
			typedValue = Long.valueOf(value);
		} else if (propType == float.class || propType == Float.class) {
			typedValue = Float.valueOf(value);
		} else if (propType == double.class || propType == Double.class) {
			typedValue = Double.valueOf(value);
		} else if (propType == String.class || propType == Object.class) {
			typedValue = value;
		} else if (propType.isArray()
				&& propType.getComponentType() == String.class) {
			// The pieces are not trimmed, so "x, y" yields "x" and " y".
			typedValue = value.split(",");
		} else if (propType.isArray()
				&& propType.getComponentType() == int.class) {
			String[] values = value.split(",");
			int[] ints = new int[values.length];
			for (int i = 0; i < values.length; ++i) {
				// Pieces are not trimmed, so "1, 2" fails on " 2" with NumberFormatException,
				// which the callers wrap.
				ints[i] = Integer.parseInt(values[i]);
			}

			typedValue = ints;
		} else if (propType == Collection.class || propType == List.class
				|| propType == ArrayList.class) {
			// Collection, List and ArrayList targets all receive an ArrayList of the untrimmed
			// comma-separated pieces.
			ArrayList<String> values = new ArrayList<String>();
			for (String str : value.split(",")) {
				values.add(str);
			}

			typedValue = values;
		} else {
			// Any other parameter type is rejected with a message naming the type.
			throw new FatalFoundationFrameworkException(errMsg.add(
					"Method arg").add("type", propType).add(
					"is not supported by this annotation.").end());
		}

		return typedValue;
	}

	/**
	 * Resolves a service from a home's public no-arg finder method whose return type fits the
	 * setter's single parameter. A named home must provide it; otherwise exactly one registered
	 * home may.
	 */
	private void setServiceReference(Object p_object, Method p_method,
			FFServiceDependency p_svcDep)
			throws FatalFoundationFrameworkException {
		Class<?>[] args = p_method.getParameterTypes();

		MsgBuilder errMsg = msg().add("Cannot set service reference for").add(
				"home", getName()).add(": ").add("in object ").addShortName(
				p_object.getClass()).add("method", p_method.getName()).add(
				": ");

		if (args.length != 1) {
			throw new FatalFoundationFrameworkException(errMsg.add("argCount",
					args.length).add("!= 1").end());
		}

		Class<?> serviceType = args[0];

		String findMethodName = p_svcDep.method();

		BOHome home = null;
		if (p_svcDep.homeName().length() > 0) {
			// Unlike home dependencies, a '#' prefix naming a constant is rejected here.
			if (p_svcDep.homeName().startsWith("#")) {
				throw new FatalFoundationFrameworkException(errMsg.add(
						"@FFServiceDependency.homeName does not support '#' prefixes.")
						.end());
			} else {
				try {
					home = HomeFactory.getInstance().findHome(
							p_svcDep.homeName());
					if (home == null) {
						throw new FatalFoundationFrameworkException(errMsg.add(
								"Home", p_svcDep.homeName()).add("not found!")
								.end());
					}
				} catch (CBOELoggableException e) {
					throw new FatalFoundationFrameworkException(e, errMsg.add(
							"Home", p_svcDep.homeName()).add("not found").end());
				}
			}
		}

		if (home != null) {
			if (!setServiceReference(p_object, p_method, errMsg, serviceType,
					home, findMethodName)) {
				throw new FatalFoundationFrameworkException(errMsg.add("Home",
						home.getName()).add(
						"does not provide an appropriate ").add(findMethodName)
						.add(" method").end());
			}
		} else {
			// The helper invokes the setter for every home that matches, so by the time a second
			// match raises the ambiguity error, the setter has already been called twice.
			Enumeration homesEnum = HomeFactory.getInstance().getHomes();
			boolean referenceIsSet = false;
			while (homesEnum.hasMoreElements()) {
				BOHome aHome = (BOHome)homesEnum.nextElement();
				if (setServiceReference(p_object, p_method, errMsg,
						serviceType, aHome, findMethodName)) {
					if (referenceIsSet) {
						throw new FatalFoundationFrameworkException(errMsg.add(
								"More than one home provides a \"")
								.add(findMethodName).add("():").addShortName(
										serviceType).add(
										"\" method: this is an ambiguous reference in this process ")
								.add(
										"(use the homeName=\"...\" attribute in FFServiceDependency)")
								.end());
					}

					referenceIsSet = true;
					home = aHome;
				}
			}

			if (!referenceIsSet) {
				throw new FatalFoundationFrameworkException(errMsg.add(
						"No home provides a \"").add(findMethodName).add(
						"():").addShortName(serviceType).add("\" method.")
						.end());
			}
		}

		// Here home is non-null, because both branches above either assign it or throw.
		log().info(
				msg().add("Injected ").add(home.getName()).add('.').add(
						findMethodName).add("() to ").addShortName(
						p_object.getClass()).add('.').add(
						p_method.getName()));
	}

	/**
	 * Obtains a value from a factory class and passes it to the setter. A factory instance comes
	 * from a static accessor when one is named or can be found; the producing method must be
	 * public and no-arg, and must be static when no instance exists.
	 */
	private void setFactoryReference(Object p_object, Method p_method,
			FFFactoryDependency p_factoryDep)
			throws FatalFoundationFrameworkException {
		Class<?>[] args = p_method.getParameterTypes();

		MsgBuilder errMsg = msg().add("Cannot set factory reference for").add(
				"home", getName()).add(": ").add("method", p_method.getName())
				.add(": ");

		if (args.length != 1) {
			throw new FatalFoundationFrameworkException(errMsg.add("argCount",
					args.length).add("!= 1").end());
		}

		Class<?> serviceType = args[0];

		Class<?> factoryType = p_factoryDep.type();
		String instanceMethodName = p_factoryDep.factoryInstanceMethod();
		Method instanceMethod = null;
		Object factoryInstance = null;
		if (instanceMethodName.equals("")) {
			// try and find an instance method that is static, public and returns a
			// non-Object type that is assignable to the factory type
			for (Method m : factoryType.getMethods()) {
				// Picks the first public static method, in reflection order, whose declared return
				// type is a supertype of the factory type other than Object. If none matches, the
				// instance stays null.
				if (Modifier.isPublic(m.getModifiers())
						&& Modifier.isStatic(m.getModifiers())
						&& m.getReturnType()
								.isAssignableFrom(factoryType)
						&& m.getReturnType() != Object.class) {
					instanceMethod = m;
					break;
				}
			}
		} else {
			try {
				// getMethod with no parameter types finds only a public no-arg method, including
				// inherited ones.
				instanceMethod = factoryType
						.getMethod(instanceMethodName);
			} catch (NoSuchMethodException ex) {
				throw new FatalFoundationFrameworkException(ex, errMsg.add(
						"instanceMethod", instanceMethodName).add(
						"does not exist").end());
			}
		}
		if (instanceMethod != null) {
			try {
				// Invoked with a null target, so a named accessor that is not static fails here
				// and is wrapped.
				factoryInstance = instanceMethod.invoke(null);
			} catch (Exception e) {
				throw new FatalFoundationFrameworkException(e, errMsg.add(
						"Failed to invoke ").addShortName(factoryType)
						.add('.').add(instanceMethodName).add(
								"as a static method").end());
			}
		}

		String methodName = p_factoryDep.method();

		Method factoryMethod;
		try {
			factoryMethod = factoryType.getMethod(methodName);
		} catch (NoSuchMethodException e) {
			throw new FatalFoundationFrameworkException(e, errMsg.add(
					"Method ").addShortName(factoryType).add('.').add(
					methodName).add("not found.").end());
		}

		// Without an instance, the factory method can only be called if it is static.
		if (factoryInstance == null
				&& !Modifier.isStatic(factoryMethod.getModifiers())) {
			throw new FatalFoundationFrameworkException(errMsg.add("Method ")
					.addShortName(factoryType).add('.').add(methodName).add(
							" is not static but no factory "
									+ "instance method was found.").end());
		}

		// The declared return type must be assignable to the setter's parameter type before
		// anything is invoked.
		if (!serviceType.isAssignableFrom(factoryMethod.getReturnType())) {
			throw new FatalFoundationFrameworkException(errMsg.add("Method ")
					.addShortName(factoryType).add('.').add(methodName).add(
							"returnType", factoryMethod.getReturnType())
					.add("is not a valid param for the annotated method.")
					.end());
		}

		Object value;
		try {
			// For a static method the null or present instance is ignored; otherwise it is the
			// object obtained above.
			value = factoryMethod.invoke(factoryInstance);
		} catch (Exception e) {
			throw new FatalFoundationFrameworkException(e, errMsg.add("Method ")
					.addShortName(factoryType).add('.').add(methodName).add(
							"is not static but no factory instance "
									+ "method was found.").end());
		}

		try {
			p_method.invoke(p_object, value);
		} catch (Exception e) {
			throw new FatalFoundationFrameworkException(e, errMsg.add(
					"Failed to invoke method with ").addShortName(serviceType)
					.end());
		}

		log().info(
				msg().add("Injected ").addShortName(factoryType).add('.')
						.add(methodName).add("() to ").addShortName(
								p_object.getClass()).add('.').add(
								p_method.getName()));
	}

	/**
	 * Returns false when the home has no public no-arg method of that name, or its return type
	 * does not fit. Otherwise it calls the finder, requires a non-null result, passes it to the
	 * setter and returns true; failures at that stage throw instead of returning false.
	 */
	private boolean setServiceReference(Object p_object, Method p_method,
			MsgBuilder p_errMsg, Class<?> p_serviceType, BOHome p_homeObj,
			String findMethodName) {
		Method findMethod;
		try {
			findMethod = p_homeObj.getClass().getMethod(findMethodName);
		} catch (Exception e) {
			return false;
		}

		if (p_serviceType.isAssignableFrom(findMethod.getReturnType())) {
			Object serviceObj;
			try {
				serviceObj = findMethod.invoke(p_homeObj);
			} catch (Exception e) {
				throw new FatalFoundationFrameworkException(e, p_errMsg.add(
						"Failed to find service").add(e, true).end());
			}
			if (serviceObj == null) {
				throw new FatalFoundationFrameworkException(p_errMsg.add(
						p_homeObj.getName()).add('.').add(findMethodName).add(
						"() returned null!").end());
			}

			try {
				p_method.invoke(p_object, serviceObj);
				return true;
			} catch (Exception e) {
				throw new FatalFoundationFrameworkException(e, p_errMsg.add(
						"Failed to find service").add(e, true).end());
			}
		}

		return false;
	}

	/**
	 * Injects a home whose type is the setter's single parameter, looked up by that type and the
	 * annotated name. The name may be a "#" reference to a constant on that type.
	 */
	private void setHomeReference(Object p_object, Method p_method,
			FFHomeDependency p_homeDep)
			throws FatalFoundationFrameworkException {
		Class<?>[] args = p_method.getParameterTypes();

		MsgBuilder errMsg = msg().add("Cannot set home reference for").add(
				"home", getName()).add(": ").add("in object ").addShortName(
				p_object.getClass()).add("method", p_method.getName()).add(
				": ");

		if (args.length != 1) {
			throw new FatalFoundationFrameworkException(errMsg.add("argCount",
					args.length).add("!= 1").end());
		}

		Class<?> homeType = args[0];
		String homeName = p_homeDep.homeName();
		// For example, "#HOME_NAME" is replaced by the text of the public static field HOME_NAME
		// declared on or inherited by the parameter type.
		if (homeName.startsWith("#")) {
			homeName = getHomeNameFromConstant(errMsg, homeType, homeName);
		}

		// A null lookup result is fatal, so the setter is never called with null.
		BOHome home = (BOHome)Homes.getInstance().get(homeType, homeName);
		if (home == null) {
			throw new FatalFoundationFrameworkException(errMsg.add(
					"Home not found for ").addShortName(homeType).end());
		}

		try {
			p_method.invoke(p_object, home);
		} catch (Exception e) {
			throw new FatalFoundationFrameworkException(e, errMsg.add(
					"Failed to set reference ").add(e, true).end());
		}

		log().info(
				msg().add("Injected ").add(home.getName()).add(" to ")
						.addShortName(p_object.getClass()).add('.').add(
								p_method.getName()));
	}

	/**
	 * Strips the leading '#' and reads the remaining name as a public static field of the home
	 * type, returning its value's toString(). A null field value makes toString throw, which is
	 * caught and wrapped.
	 */
	private String getHomeNameFromConstant(MsgBuilder p_errMsg,
			Class<?> p_homeType, String p_homeName) {
		Field homeNameField;
		try {
			homeNameField = p_homeType.getField(p_homeName.substring(1));
		} catch (Exception e) {
			throw new FatalFoundationFrameworkException(e, p_errMsg.add(
					"Field", p_homeName.substring(1)).add("not found for")
					.add("type", p_homeType).end());
		}
		if (Modifier.isStatic(homeNameField.getModifiers())
				&& Modifier.isPublic(homeNameField.getModifiers())) {
			try {
				return homeNameField.get(null).toString();
			} catch (Exception e) {
				throw new FatalFoundationFrameworkException(e, p_errMsg.add(
						"Field", p_homeName.substring(1)).add(
						"failed to get value in)").add("type", p_homeType)
						.end());
			}
		}
		// getField returns only public fields, so this is reached for a public field that is not
		// static.
		throw new FatalFoundationFrameworkException(p_errMsg.add("Field",
				p_homeName.substring(1)).add("not 'public static' in").add(
				"type", p_homeType).end());
	}

	/**
	 * Gets a MsgBuilder
	 */
	protected MsgBuilder msg() {
		// Every error and info message in this class starts from the builder returned here.
		return MsgBuilder.getInstance();
	}

	/**
	 * Gets logger
	 */
	protected Logger log() {
		return logger;
	}

	/**
	 * Gets name
	 */
	private String getName() {
		return name;
	}
}
