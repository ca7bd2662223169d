package musd.runtime.lib;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A set of events, such as the events enabled or violating at one cut.
 */
public class MUSDMethodSet {
	private final ArrayList<MUSDMethod> methods = new ArrayList<MUSDMethod>();

	public void add(MUSDMethod... methods) {
		// Duplicates are kept; contains and isEmpty give the same answers with them.
		Collections.addAll(this.methods, methods);
	}

	boolean contains(MUSDMethod method) {
		// Membership is by isSameEvent, scanned in order, not by equals.
		for (MUSDMethod member : methods) {
			if (member.isSameEvent(method)) {
				return true;
			}
		}
		return false;
	}

	boolean isEmpty() {
		return methods.isEmpty();
	}
}
