package musd.runtime.lib;

import java.util.ArrayList;

/**
 * One event of a scenario: the method numbered methodNumber, called by sourceObject on
 * targetObject.
 */
public class MUSDMethod {
	private final Object sourceObject;
	private final Object targetObject;
	private final int methodNumber;
	/**
	 * Kept with the event but never compared.
	 */
	private final ArrayList args;

	public MUSDMethod(Object sourceObject, Object targetObject, int methodNumber, ArrayList args) {
		this.sourceObject = sourceObject;
		this.targetObject = targetObject;
		this.methodNumber = methodNumber;
		this.args = args;
	}

	/**
	 * Same method number, and the same source and target objects by identity; null equals only
	 * null. The arguments are not compared.
	 */
	boolean isSameEvent(MUSDMethod method) {
		// Equal but distinct objects make different events.
		return methodNumber == method.methodNumber && sourceObject == method.sourceObject
				&& targetObject == method.targetObject;
	}
}
