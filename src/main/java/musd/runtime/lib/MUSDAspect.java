package musd.runtime.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Base of a scenario monitor. Each subclass is one scenario (a sequence diagram); every minimal
 * event starts an active copy of it, and each event is handed to every active copy until the copy
 * completes or violates the scenario.
 */
public abstract class MUSDAspect {
	/**
	 * Set by the subclass constructor after super(): positions in a cut, slots for the bound
	 * objects, and scenario variables.
	 */
	protected int numberOfLifeLines;
	/**
	 * ActiveMUSDAspect sizes its arrays from these at its own construction, so they must be set
	 * before the first event.
	 */
	protected int numberOfInstances;
	protected int numberOfVariables;

	private final ArrayList<Integer> minimalEvents = new ArrayList<Integer>();
	private final ArrayList<ActiveMUSDAspect> activeMUSDs = new ArrayList<ActiveMUSDAspect>();

	/**
	 * Marks an event number that may start a new active copy.
	 */
	protected void addMinimalEvent(int methodNumber) {
		minimalEvents.add(methodNumber);
	}

	/**
	 * Hands an event that has happened to every active copy, then starts a new copy when the event
	 * is minimal.
	 */
	protected void changeCutState(int methodNumber, Object sourceObject, Object targetObject, ArrayList args) {
		MUSDMethod event = new MUSDMethod(sourceObject, targetObject, methodNumber, args);
		// Copies may end while they are walked, so the walk is over a copy of the list.
		for (ActiveMUSDAspect activeMUSD : new ArrayList<ActiveMUSDAspect>(activeMUSDs)) {
			// checkViolation compares against this event, so it is set before the copy moves.
			activeMUSD.event = event;
			changeActiveMUSDCutState(methodNumber, sourceObject, targetObject, activeMUSD, args);
		}
		// This comes after the walk, so a copy never takes the event that started it twice.
		if (minimalEvents.contains(methodNumber)) {
			ActiveMUSDAspect activeMUSD = new ActiveMUSDAspect();
			activeMUSDs.add(activeMUSD);
			activeMUSD.event = event;
			changeActiveMUSDCutState(methodNumber, sourceObject, targetObject, activeMUSD, args);
			// A new copy still at the all-zero cut did not bind, and is dropped without a report.
			if (activeMUSD.isInCut(new int[numberOfLifeLines])) {
				activeMUSDs.remove(activeMUSD);
			}
		}
	}

	/**
	 * Moves one active copy along with the event.
	 */
	protected abstract void changeActiveMUSDCutState(int methodNumber, Object sourceObject, Object targetObject,
			ActiveMUSDAspect activeMUSD, ArrayList args);

	/**
	 * Fills the event sets of the copy's current cut: ME and EE the enabled next events (monitored
	 * and executed), CV the cold violating events and HV the hot violating ones.
	 */
	protected abstract void getActiveMUSDCutState(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV,
			MUSDMethodSet HV, ActiveMUSDAspect activeMUSD);

	/**
	 * One active copy of the scenario: its cut and the objects bound to its roles.
	 */
	public class ActiveMUSDAspect {
		/**
		 * Starts at the all-zero cut, one position per lifeline.
		 */
		private int[] cut = new int[numberOfLifeLines];
		private final Object[] instances = new Object[numberOfInstances];
		/** The event handed to this copy last. */
		private MUSDMethod event;
		/** How the copy ended, once checkViolation found it over. */
		private String ending;

		public void setLineInstance(int index, Object instance) {
			instances[index] = instance;
		}

		public Object getLineInstance(int index) {
			return instances[index];
		}

		/**
		 * The slot holds that very object; an unbound slot equals null.
		 */
		public boolean instancesEquals(int index, Object object) {
			return instances[index] == object;
		}

		public boolean isInCut(int... positions) {
			// Lengths must agree too, and positions are compared in order.
			return Arrays.equals(cut, positions);
		}

		public void setCut(int... positions) {
			// The array is kept, not copied; a later write to it moves the cut.
			cut = positions;
		}

		/**
		 * True when the scenario is over for this copy: the last event violates it hot or cold at
		 * the current cut, or no event is enabled there and the copy completed.
		 */
		public boolean checkViolation() {
			MUSDMethodSet ME = new MUSDMethodSet();
			MUSDMethodSet EE = new MUSDMethodSet();
			MUSDMethodSet CV = new MUSDMethodSet();
			MUSDMethodSet HV = new MUSDMethodSet();
			getActiveMUSDCutState(ME, EE, CV, HV, this);

			// Hot is checked before cold, so an event in both sets reports hot; completion counts
			// only when neither holds.
			if (HV.contains(event)) {
				ending = "hot violation";
			} else if (CV.contains(event)) {
				ending = "cold violation";
			} else if (ME.isEmpty() && EE.isEmpty()) {
				ending = "completed";
			}
			// ending is never cleared, so once set every later call returns true.
			return ending != null;
		}

		/**
		 * Ends this copy and reports on standard output how it ended and at which cut.
		 */
		public void completion() {
			// changeCutState walks a copy of the list, so removing here does not disturb that
			// walk.
			activeMUSDs.remove(this);
			// A cut {1,4,2} in MUSDAspectFlipUp prints "MUSDAspectFlipUp: completed at cut
			// (1,4,2)", the form the tests look for.
			System.out.println(MUSDAspect.this.getClass().getSimpleName() + ": " + ending + " at cut "
					+ Arrays.stream(cut).mapToObj(String::valueOf).collect(Collectors.joining(",", "(", ")")));
		}
	}
}
