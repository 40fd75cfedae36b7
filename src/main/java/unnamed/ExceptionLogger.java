package unnamed;

public final class ExceptionLogger {
	
	/**
	 * Only prints the stack trace; the exception is not rethrown.
	 */
	public static final void logException(Exception e){
		// Print stack trace to standard error
		e.printStackTrace();
	}

}
