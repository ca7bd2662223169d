package memoryGame.classes;

import java.util.HashMap;

/**
 * The objects that the scenario monitors read by lifeline name, such as the game's panel.
 */
public class MUSDEnv {
	private static final HashMap<String, Object> lifeLineInstances = new HashMap<String, Object>();

	public static void setLifeLineInstance(String name, Object instance) {
		// A second instance under the same name replaces the first; an unknown name reads as null.
		lifeLineInstances.put(name, instance);
	}

	public static Object getLifeLineInstance(String name) {
		return lifeLineInstances.get(name);
	}
}
