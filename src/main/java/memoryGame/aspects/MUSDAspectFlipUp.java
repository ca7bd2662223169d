/*
 * Monitors one runtime scenario through AspectJ advice: a card's mouseClicked runs, the memory
 * panel then calls that card's flipUp, and then the card's reDraw runs. Each advice method
 * forwards an event number (0 click, 2 flipUp, 3 reDraw), a source object and a target object to
 * the inherited changeCutState. changeActiveMUSDCutState binds the clicked card to slot MC1_INDEX,
 * checks later events against the bound slots and advances a three-entry cut.
 * getActiveMUSDCutState fills the ME, EE and CV sets for the current cut. Bound instances and the
 * cut live in the ActiveMUSDAspect argument.
 */
package memoryGame.aspects;

import java.util.ArrayList;

import memoryGame.classes.MUSDEnv;
import memoryGame.classes.MemoryCard;
import memoryGame.classes.MemoryPanel;

import musd.runtime.lib.MUSDAspect;
import musd.runtime.lib.MUSDMethod;
import musd.runtime.lib.MUSDMethodSet;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class MUSDAspectFlipUp extends MUSDAspect {
	private static Throwable initFailureCause;
	/**
	 * Shared instance built during class initialization; it stays null if the constructor threw.
	 */
	public static MUSDAspectFlipUp ajc$perSingletonInstance;

	static final int MC1_INDEX = 0;
	static final int MEMORY_PANEL_INDEX = 1;

	static {
		// Catching Throwable keeps a failing constructor from aborting class loading; the stored
		// cause surfaces later through aspectOf.
		try {
			ajc$perSingletonInstance = new MUSDAspectFlipUp();
		} catch (Throwable exception) {
			initFailureCause = exception;
		}
	}

	MUSDAspectFlipUp() {
		super();
		// Event 0 is mouseClicked, the same message that goes into ME at the initial cut.
		super.addMinimalEvent(0);
		// Three lifelines match the three-entry cuts used below, such as (1,2,1); two instance
		// slots match the two index constants.
		super.numberOfLifeLines = 3;
		super.numberOfInstances = 2;
		super.numberOfVariables = 0;
	}

	@Pointcut(value = "(execution(void memoryGame.classes.MemoryCard.mouseClicked(..)) && target(memoryCard))", argNames = "memoryCard")
	void env_MemoryCard_mouseClicked(MemoryCard memoryCard) {
	}

	@After(value = "env_MemoryCard_mouseClicked(memoryCard)", argNames = "memoryCard")
	public void afterEnvMemoryCardMouseClicked(MemoryCard memoryCard) {
		// The source is null because the click has no traced caller.
		changeCutState(0, null, memoryCard, null);
	}

	@Pointcut(value = "(execution(void memoryGame.classes.MemoryCard.reDraw(..)) && target(memoryCard))", argNames = "memoryCard")
	void MemoryCard_MemoryCard_reDraw(MemoryCard memoryCard) {
	}

	@After(value = "MemoryCard_MemoryCard_reDraw(memoryCard)", argNames = "memoryCard")
	public void afterMemoryCardReDraw(MemoryCard memoryCard) {
		// reDraw is a self-message, so the card is both source and target, and case 3 checks both
		// against slot MC1_INDEX.
		changeCutState(3, memoryCard, memoryCard, null);
	}

	@Pointcut(value = "(call(void memoryGame.classes.MemoryCard.flipUp(..)) && (target(memoryCard) && this(memoryPanel)))", argNames = "memoryPanel,memoryCard")
	void MemoryPanel_MemoryCard_flipUp(MemoryPanel memoryPanel, MemoryCard memoryCard) {
	}

	@After(value = "MemoryPanel_MemoryCard_flipUp(memoryPanel, memoryCard)", argNames = "memoryPanel,memoryCard")
	public void afterMemoryPanelMemoryCardFlipUp(MemoryPanel memoryPanel, MemoryCard memoryCard) {
		changeCutState(2, memoryPanel, memoryCard, null);
	}

	protected void changeActiveMUSDCutState(int methodNumber, Object sourceObject, Object targetObject,
			ActiveMUSDAspect activeMUSD, ArrayList args) {
		// The panel slot is refreshed before every event, so case 2 can compare the caller with
		// the current panel.
		activeMUSD.setLineInstance(MEMORY_PANEL_INDEX, MUSDEnv.getLifeLineInstance("MemoryPanel"));

		switch (methodNumber) {
		// CALL: mc1.mouseClicked()
		case 0:
			// A click is accepted only when no card is bound and the cut is (0,0,0); any other
			// click falls through to the violation check.
			if (activeMUSD.instancesEquals(MC1_INDEX, null) && activeMUSD.isInCut(0, 0, 0)) {
				activeMUSD.setLineInstance(MC1_INDEX, targetObject);
				activeMUSD.setCut(1, 1, 0);
				// Condition 1 is !mc1.faceUp. A face-down card moves to (1,2,1) and returns
				// without a violation check; a face-up card stays at (1,1,0) and breaks to the
				// check.
				if (evaluateCondition(1, activeMUSD)) {
					activeMUSD.setCut(1, 2, 1);
					return;
				} else {
					break;
				}
			} else {
				// state not changed
			}
			break;

		// CALL: MemoryCard.flipUp() invoked by MemoryPanel
		case 2:
			if (activeMUSD.instancesEquals(MEMORY_PANEL_INDEX, sourceObject)
					&& activeMUSD.instancesEquals(MC1_INDEX, targetObject) && activeMUSD.isInCut(1, 2, 1)) {
				// Cut (1,3,2) then waits for a reDraw of the same card.
				activeMUSD.setCut(1, 3, 2);
				return;
			} else {
				// state not changed
			}
			break;

		// CALL: MemoryCard.reDraw()
		case 3:
			if (activeMUSD.instancesEquals(MC1_INDEX, sourceObject) && activeMUSD.instancesEquals(MC1_INDEX, targetObject)
					&& activeMUSD.isInCut(1, 3, 2)) {
				// The final cut (1,4,2) does not return, so the violation check runs.
				activeMUSD.setCut(1, 4, 2);
			} else {
				// state not changed
			}
			break;

		// OTHERWISE
		default:
			break;
		}

		// CHECK FOR VIOLATION
		if (activeMUSD.checkViolation()) {
			activeMUSD.completion();
		} else {
			// no error
		}
	}

	private boolean evaluateCondition(int conditionNumber, ActiveMUSDAspect activeMUSD) {
		// The cast relies on slot MC1_INDEX being bound, and case 0 binds it before calling this
		// method.
		MemoryCard mc1 = (MemoryCard) activeMUSD.getLineInstance(MC1_INDEX);

		switch (conditionNumber) {
		case 1:
			return !mc1.faceUp;
		}
		// Any condition number other than 1 yields false.
		return false;
	}

	protected void getActiveMUSDCutState(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV, MUSDMethodSet HV,
			ActiveMUSDAspect activeMUSD) {
		MemoryCard mc1 = (MemoryCard) activeMUSD.getLineInstance(MC1_INDEX);
		MemoryPanel memoryPanel = (MemoryPanel) activeMUSD.getLineInstance(MEMORY_PANEL_INDEX);

		// MUSDMethod takes source, target and event number in changeCutState's order, so these
		// numbers must match the ones the advice methods pass.
		MUSDMethod mouseClickMethod = new MUSDMethod(null, mc1, 0, null);
		MUSDMethod reDrawMethod = new MUSDMethod(mc1, mc1, 3, null);
		MUSDMethod flipUpMethod = new MUSDMethod(memoryPanel, mc1, 2, null);

		// Cuts (1,1,0) and (1,4,2) match no branch and add nothing to the sets.
		if (activeMUSD.isInCut(0, 0, 0)) {	// mc1.mouseClicked(): 
											// CV[mc1.flipUp(), mc1.reDraw()], 
											// ME[mc1.mouseClicked()]
			ME.add(mouseClickMethod);
			CV.add(flipUpMethod, reDrawMethod);
		} else if (activeMUSD.isInCut(1, 2, 1)) { // mc1.flipUp() invoked by memoryPanel: 
												  // CV[mc1.reDraw(), mc1.mouseClicked()],
												  // EE[mc1.flipUp()]
			EE.add(flipUpMethod);
			CV.add(reDrawMethod, mouseClickMethod);
		} else if (activeMUSD.isInCut(1, 3, 2)) { // mc1.reDraw(): 
												   // CV[mc1.flipUp(), mc1.mouseClicked()],
												   // EE[mc1.reDraw()]
			EE.add(reDrawMethod);
			CV.add(flipUpMethod, mouseClickMethod);
		}
	}

	public static MUSDAspectFlipUp aspectOf() {
		// A null instance means the constructor failed, and the stored cause is attached to the
		// exception.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("memoryGame_aspects_MUSDAspectFlipUp", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}
}
