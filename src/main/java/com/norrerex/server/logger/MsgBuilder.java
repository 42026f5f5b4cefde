/*
 * Accumulates a log message in a StringBuilder through chained add calls and hands back the text
 * with end() or toString(). Numbers, dates, arrays, collections and exceptions each have an
 * overload that fixes their text form. Any other object goes to an ObjectFormatter registered for
 * its exact class, or else to its toString. Named overloads wrap a value as name(value), and the
 * needsSpace flag, set only after such a field, puts one separating space before whatever is
 * appended next. The date and number formats and the formatter map held by MsgBuilderFactory are
 * static and shared by every instance.
 */
package com.norrerex.server.logger;

import com.norrerex.exceptions.ExceptionDetails;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.omg.CORBA.UserException;

/**
 * MsgBuilder is a StringBuilder wrapper that provides basic message
 * handling so common messages aren't missed, typos cropping up, and
 * sloppy formatting when writing a lot of text, numbers, data, and
 * exception handling information. This can be used for general
 * message handling by development, testing, or business logic where
 * ease of use is important.
 *
 */
// Note: We could do with a pool of these, instead of a new one for
// every log call, in order to cut down on the number of garbage
// collections on busy systems. However, callers might hold onto them
// and reuse them. This is risky.
public class MsgBuilder
{
	/**
	 * SimpleDateFormat and DecimalFormat are shared by all instances and are not thread-safe, so
	 * each use is synchronized on the format.
	 */
	private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat TIME_FMT = new SimpleDateFormat("HH:mm:ss.SSS");
	private static final SimpleDateFormat DATETIME_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * DEC_FMT keeps at least one integer digit and exactly two decimals, so 0.5 becomes "0.50".
	 * Plain add(double) and float or double arrays use it.
	 */
	private static final DecimalFormat DEC_FMT = new DecimalFormat("0.00");
	private static final DecimalFormat DEC_FMT0 = new DecimalFormat("0");
	/**
	 * The "#.0" to "#.0000" patterns drop a zero integer part, so 0.5 at one place prints ".5".
	 * The default branch of add(double, int) keeps it, printing "0.50000" at five places.
	 */
	private static final DecimalFormat DEC_FMT1 = new DecimalFormat("#.0");
	private static final DecimalFormat DEC_FMT2 = new DecimalFormat("#.00");
	private static final DecimalFormat DEC_FMT3 = new DecimalFormat("#.000");
	private static final DecimalFormat DEC_FMT4 = new DecimalFormat("#.0000");
	/**
	 * Protected and non-final, so a subclass can install its own factory, which then decides the
	 * type that get() and getInstance() return.
	 */
	protected static MsgBuilderFactory factory = new MsgBuilderFactory();
	private StringBuilder builder = new StringBuilder(128);
	/**
	 * Set only by postName after a name(value) field. It is cleared by the next append that checks
	 * it, by preName and by clear. While it is set, the next value is preceded by a space unless
	 * that value starts with one.
	 */
	private boolean needsSpace = false;

	/**
	 * Not thread-safe. Don't swap in or out any ObjectFormatters
	 * while you're also calling add() on any message builder for
	 * any Level.
	 */
	public synchronized static <T> void addObjectFormatter(Class<T> p_class, ObjectFormatter<T> p_builder)
	{
		// Delegates to the shared factory. The lock here is on MsgBuilder.class, so registrations
		// made through this method take turns.
		factory.addObjectFormatter(p_class, p_builder);
	}
	
	public int length()
	{
	    return builder.length();
	}
	
    public static void addObjectFormatters(ObjectFormatterSupplier supplier)
    {
        // Registers each type the supplier lists, with the formatter the supplier returns for it.
        for (Class type : supplier.getFormattedTypes())
        {
            addObjectFormatter(type, supplier.getFormatter(type));
        }
    }
    
    /**
     * Lookup is by exact class. add(Object) passes getClass(), so a formatter registered for an
     * interface or superclass is not found for a subclass instance.
     */
    protected static ObjectFormatter getFormatter(Class p_class)
    {
        return factory.getBuilderMap().get(p_class);
    }

    /**
     * Creates MsgBuilder instances and holds the registered
     * ObjectFormatters; subclasses can supply their own MsgBuilder type.
     */
    protected static class MsgBuilderFactory
    {
        /**
         * Static, so all factory instances, including a subclass factory, share one registry.
         */
        private static Map<Class, ObjectFormatter> builderMap = new HashMap<Class, ObjectFormatter>();
    
        protected MsgBuilder getInstance()
        {
            return new MsgBuilder();
        }
        
        protected Map<Class, ObjectFormatter> getBuilderMap()
        {
            return builderMap;
        }

        /**
         * Copy-on-write: a new map with the added entry is built and then swapped in whole, so
         * getFormatter sees either the old or the new complete map. Registering the same class
         * again replaces its formatter.
         */
        protected synchronized <T> void addObjectFormatter(Class<T> p_class, ObjectFormatter<T> p_builder)
        {
            final Map<Class, ObjectFormatter> newMap;
            synchronized(p_class)
            {
                newMap = new HashMap<Class, ObjectFormatter>(builderMap);
                newMap.put(p_class, p_builder);
            }
            builderMap = newMap;
        }
    }

    protected MsgBuilder()
    {
    }

    public static MsgBuilder get()
    {
        return getInstance();
    }
    
    public static MsgBuilder getInstance()
    {
    	return factory.getInstance();
    }
    
    public boolean hasFormatter(Class p_class)
    {
        return getFormatter(p_class) != null;
    }

	/**
	 * Resets the spacing flag as well as the content, so a reused builder does not start with a
	 * stray space.
	 */
	public void clear()
	{
		builder.setLength(0);
		needsSpace = false;
	}

	/**
	 * Returns the text and empties the builder in one step, so the same instance can build the
	 * next message.
	 */
	public String end()
	{
		String str = builder.toString();
		clear();
		return str;
	}
	
	/**
	 * Leaves needsSpace alone, so a pending space still lands at the start of the next line.
	 */
	public MsgBuilder newLine()
	{
	    builder.append('\n');
	    return this;
	}
    
    public MsgBuilder add(byte p_value)
    {
        maybeAddSpace();
        builder.append(p_value);
        return this;
    }
    
    public MsgBuilder add(char p_value)
    {
    	// Passes the char itself, so a pending space is dropped when the char is a space.
    	maybeAddSpace(p_value);
    	builder.append(p_value);
        return this;
    }
    
    public MsgBuilder add(short p_value)
    {
        maybeAddSpace();
        builder.append(p_value);
        return this;
    }
    
    public MsgBuilder add(int p_value)
    {
        maybeAddSpace();
        builder.append(p_value);
        return this;
    }
    
    public MsgBuilder add(long p_value)
    {
    	maybeAddSpace();
        builder.append(p_value);
        return this;
    }
    
    public MsgBuilder add(float p_value)
    {
    	// This check clears needsSpace, so the second check inside add(double) adds nothing.
    	maybeAddSpace();
        return add((double) p_value);
    }
    
    public MsgBuilder add(double p_value)
    {
        maybeAddSpace();
        builder.append(format(DEC_FMT, p_value));
        return this;
    }
    
    /**
     * Builds a new DecimalFormat from the caller's pattern on each call, so it needs no lock. An
     * invalid pattern throws from the DecimalFormat constructor.
     */
    public MsgBuilder add(double p_value, String p_decimalFormat)
    {
        maybeAddSpace();
        builder.append(new DecimalFormat(p_decimalFormat).format(p_value));
        return this;
    }
    
    public MsgBuilder add(double p_value, int p_numDecPlaces)
    {
        maybeAddSpace();
        
        // Zero to four places reuse the shared formats. Any other count builds a pattern of that
        // many zeros after "0.", so 6 places prints 1.5 as "1.500000".
        switch(p_numDecPlaces)
        {
            case 0: builder.append(format(DEC_FMT0, p_value)); break;
            case 1: builder.append(format(DEC_FMT1, p_value)); break;
            case 2: builder.append(format(DEC_FMT2, p_value)); break;
            case 3: builder.append(format(DEC_FMT3, p_value)); break;
            case 4: builder.append(format(DEC_FMT4, p_value)); break;
            default:
            {
                // Math.max turns a negative count into zero zeros rather than a negative array
                // size.
                char[] zeros = new char[Math.max(0, p_numDecPlaces)];
                Arrays.fill(zeros, '0');
                DecimalFormat fmt = new DecimalFormat("0." + new String(zeros));
                builder.append(fmt.format(p_value));
                break;
            }
        }
        return this;
    }
    
    public MsgBuilder addDateTime(Date p_value)
    {
    	maybeAddSpace();
    	builder.append(format(DATETIME_FMT, p_value));
        return this;
    }
    
    public MsgBuilder addDate(Date p_value)
    {
    	maybeAddSpace();
    	builder.append(format(DATE_FMT, p_value));
        return this;
    }
    
    public MsgBuilder addTime(Date p_value)
    {
    	maybeAddSpace();
    	builder.append(format(TIME_FMT, p_value));
        return this;
    }

    public MsgBuilder add(String p_value)
    {
    	// -1 stands for no first character, so a null or empty string still gets a pending space.
    	// A null value is appended by StringBuilder as "null".
    	maybeAddSpace(p_value == null || p_value.length() == 0 ? -1 : p_value.charAt(0));
    	builder.append(p_value);
        return this;
    }
    
    public MsgBuilder addQuoted(String p_value)
    {
        maybeAddSpace();
    	// A null value goes through add(String) unquoted. Otherwise the quotes wrap the text
    	// directly, because needsSpace was just cleared.
    	return p_value == null ? add(p_value) : add('"').add(p_value).add('"');
    }

	public MsgBuilder addLeftJust(Object p_value, int p_minSpace)
	{
		// Pads with spaces to at least p_minSpace characters, counted from the current end. At
		// length 10 with width 8, adding "abc" reaches 13 and five spaces bring it to 18. A
		// pending separator space counts toward the width, and longer values are not cut.
		final int min = builder.length() + p_minSpace;
		add(p_value);
		while(builder.length() < min)
		{
			add(' ');
		}
		return this;
	}

	public MsgBuilder add(Object p_value)
	{
		// A null value skips the lookup and prints "null".
		final ObjectFormatter objFormatter = p_value == null ? null : getFormatter(p_value.getClass());
		if(objFormatter == null)
		{
			String toStringValue = "null";
			if(p_value != null)
			{
				toStringValue = p_value.toString();
				if(toStringValue == null)
				{
					toStringValue = "null";
				}
			}
			// toStringValue only decides the spacing from its first character. The text itself
			// comes from StringBuilder.append(Object), which calls toString again.
			maybeAddSpace(toStringValue.length() == 0 ? -1 : toStringValue.charAt(0));
			builder.append(p_value);
		}
		else
		{
			// The formatter writes through this builder's own add methods, so it also decides the
			// spacing; no space check is made here first.
			objFormatter.addObject(this, p_value);
		}
		return this;
	}

    public MsgBuilder add(String p_msg, UserException p_ex, ExceptionDetails p_details)
    {
    	maybeAddSpace(p_msg.length() == 0 ? -1 : p_msg.charAt(0));
    	// Writes the message, then a line with the details, then the full exception block with
    	// each line prefixed by two spaces.
    	return add(p_msg)
                .newLine()
                .add(p_details)
                .newLine()
                .formatException("  ", p_ex, null);
    }
    
    public MsgBuilder add(ExceptionDetails p_details)
    {
        maybeAddSpace();
        
        // Output reads "ExceptionDetails: msg(...) dateTime(...) errCode(...) severity(...)",
        // since preName puts a space before each named field.
        add("ExceptionDetails:")
                .add("msg", p_details.message)
                .add("dateTime", p_details.dateTime)
                .add("errCode", p_details.error)
                .add("severity", p_details.severity);
        
        return this;
    }

    public MsgBuilder addShortName(Class p_type)
    {
        return addShortName(p_type.getName());
    }
    
    public MsgBuilder addShortName(String p_type)
    {
        // With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name.
        // "java.util.Map$Entry" becomes "Map$Entry".
        final int lastDot = p_type.lastIndexOf('.');
        return add(p_type.substring(lastDot + 1));
    }
    
	public MsgBuilder add(Throwable p_throwable, boolean p_short)
	{
	    if(p_short)
	    {
	        addShortName(p_throwable.getClass()).add(':').add(p_throwable.getMessage());
    		StackTraceElement[] stack = p_throwable.getStackTrace();
    		if(stack.length > 0)
    		{
    			add(':').addShortName(stack[0].getClassName()).add('.').add(stack[0].getMethodName()).add('(');
    			// Native frames are tested before the negative line number that marks frames
    			// without source.
    			if(stack[0].isNativeMethod())
    			{
    				add("native");
    			}
    			else if(stack[0].getLineNumber() < 0)
    			{
    				add("no src");
    			}
    			else
    			{
    				add(stack[0].getLineNumber());
    			}
    			add(')');
    		}
    		if(p_throwable.getCause() != null)
    		{
    		    // Causes recurse in the short form too and nest in brackets, as "...[CAUSED BY
    		    // X:msg:...]".
    		    add("[CAUSED BY ").add(p_throwable.getCause(), p_short).add(']');
    		}
            return this;
	    }
	    return add(p_throwable);
	}

	public MsgBuilder add(Throwable p_throwable)
	{
		maybeAddSpace();
		return formatException("", p_throwable, null);
	}

	private MsgBuilder formatException(String p_linePrefix, Throwable p_throwable, ExceptionDetails p_details)
	{
	    // Starts on a fresh line. The header uses the named form, giving
	    // "java.io.IOException(boom)". Each stack frame goes through add(Object), so a formatter
	    // registered for StackTraceElement applies.
	    newLine();
        add(p_linePrefix).add("==== BEGIN EXCEPTION ====").newLine();
        add(p_linePrefix).add(p_throwable.getClass().getName(), p_throwable.getMessage()).newLine();
        if(p_details != null)
        {
            add(p_details).newLine();
        }
        StackTraceElement[] stackTrace = p_throwable.getStackTrace();
        
        for(int i = 0; i < stackTrace.length; ++i) 
        {
        	add(p_linePrefix).add(stackTrace[i]).newLine();
        }

        Throwable causedBy = p_throwable.getCause();
        if(causedBy != null)
        {
        	newLine().add(p_linePrefix).add("CAUSED BY:").newLine();
			// Each cause's block is indented four more spaces and closes before the outer END
			// marker.
			formatException(p_linePrefix + "    ", causedBy, null);
        }
		newLine().add(p_linePrefix).add("===== END EXCEPTION =====").newLine();
		return this;
	}

	/**
	 * Primitive arrays other than float and double use Arrays.toString, giving "[1, 2, 3]".
	 */
	public MsgBuilder add(byte[] p_value)
	{
		maybeAddSpace();
	    builder.append(Arrays.toString(p_value));
	    return this;
	}

	public MsgBuilder add(char[] p_value)
	{
		maybeAddSpace();
		builder.append(Arrays.toString(p_value));
		return this;
	}

	public MsgBuilder add(short[] p_value)
	{
		maybeAddSpace();
	    builder.append(Arrays.toString(p_value));
	    return this;
	}

	public MsgBuilder add(int[] p_value)
	{
		maybeAddSpace();
		builder.append(Arrays.toString(p_value));
		return this;
	}

	public MsgBuilder add(long[] p_value)
	{
		maybeAddSpace();
		builder.append(Arrays.toString(p_value));
		return this;
	}

	public MsgBuilder add(float[] p_value)
	{
		maybeAddSpace();
		builder.append('[');
		for(int i=0; i<p_value.length; ++i)
		{
			if(i > 0)
			{
				builder.append(", ");
			}
			// Each element goes through add(double), so {1.5f, 2f} prints "[1.50, 2.00]".
			add(p_value[i]);
			
		}
		builder.append(']');
	    return this;
	}

	public MsgBuilder add(double[] p_value)
	{
		maybeAddSpace();
		builder.append('[');
		for(int i=0; i<p_value.length; ++i)
		{
			if(i > 0)
			{
				builder.append(", ");
			}
			add(p_value[i]);

		}
		builder.append(']');
		return this;
	}

	public MsgBuilder add(Object[] p_value)
	{
		maybeAddSpace();
		add('[');
		for(int i=0; i<p_value.length; ++i)
		{
			if(i > 0)
			{
				add(", ");
			}
			// Elements go through add(Object), so registered formatters apply and null elements
			// print "null". A flag left by an element is absorbed by the ", " separator, which
			// starts with a space.
			add(p_value[i]);
		}
		add(']');
	    return this;
	}
	
	/**
	 * Same layout as the Object array form, in the collection's iteration order.
	 */
	public <T> MsgBuilder add(Collection<T> p_value)
	{
		maybeAddSpace();
		add('[');
	    int i = 0;
	    for(Iterator<T> iter = p_value.iterator(); iter.hasNext(); ++i)
	    {
	        if(i > 0)
	        {
	            add(", ");
	        }
	        add(iter.next());
	    }
		add(']');
	    return this;
	}

	public MsgBuilder addQuoted(String p_name, String p_value)
	{
		// Gives name("value"), or name(null) for a null value.
		return preName(p_name).addQuoted(p_value).postName();
	}

	public MsgBuilder add(String p_name, byte p_value)
	{
		return preName(p_name).add(p_value).postName();
	}

    public MsgBuilder add(String p_name, char p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, short p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, int p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, long p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, float p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, double p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }

    public MsgBuilder addDate(String p_name, Date p_value)
    {
    	return preName(p_name).addDate(p_value).postName();
    }
    
    public MsgBuilder addTime(String p_name, Date p_value)
    {
    	return preName(p_name).addTime(p_value).postName();
    }

    public MsgBuilder addDateTime(String p_name, Date p_value)
    {
    	return preName(p_name).addDateTime(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, String p_value)
    {
        return preName(p_name).add(p_value).postName();
    }

    public MsgBuilder add(String p_name, Object p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
	public MsgBuilder add(String p_name, Throwable p_value)
	{
		// Named throwables use the one-line short form, as "err(IOException:boom:Foo.bar(42))".
		return preName(p_name).add(p_value, true).postName();
	}
    
    public MsgBuilder add(String p_name, byte[] p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, char[] p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, short[] p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, int[] p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, long[] p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, float[] p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, double[] p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    public MsgBuilder add(String p_name, Object[] p_value)
    {
    	return preName(p_name).add(p_value).postName();
    }
    
    private MsgBuilder preName(String p_name)
    {
        // Adds a space only when the builder is non-empty and doesn't already end with one, so
        // add("x",1).add("y",2) gives "x(1) y(2)". Clearing needsSpace then puts the value right
        // after "(".
        if(builder.length() > 0 && builder.charAt(builder.length() - 1) != ' ')
        {
            builder.append(' ');
        }
	    builder.append(p_name).append('(');
	    needsSpace = false;
	    return this;
    }
    
    private MsgBuilder postName()
    {
        // Set after the field so the next plain value is separated: add("x",1).add(5) gives "x(1)
        // 5", while add(" z") keeps its own single space.
        needsSpace = true;
	    builder.append(')');
	    return this;
    }
    
    @Override
    public String toString()
    {
        return builder.toString();
    }

    /**
     * Formats with one of the shared formats while holding its lock.
     */
    private static String format(Format p_format, Object p_value)
    {
        // Locks the shared Format instance itself, so every builder using the same format takes
        // turns with it.
        synchronized (p_format)
        {
            return p_format.format(p_value);
        }
    }

    private void maybeAddSpace()
	{
    	maybeAddSpace(-1);
	}

	/**
	 * Adds a space only when needsSpace is set and the next char is not already a space. -1 means
	 * the next char is unknown, so a space is added. The flag is cleared either way.
	 */
	private void maybeAddSpace(int p_nextChar)
	{
		if(needsSpace)
		{
			if(p_nextChar != ' ')
			{
				builder.append(' ');
			}
			needsSpace = false;
		}
	}
}
