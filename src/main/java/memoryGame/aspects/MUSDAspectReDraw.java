/*
 * Monitors a two-step scenario through AspectJ advice: a card's mouseClicked runs, and then that
 * same card's reDraw runs. Advice forwards event 0 for the click and event 3 for reDraw to the
 * inherited changeCutState. changeActiveMUSDCutState binds the clicked card to the single slot and
 * moves a two-entry cut from (0,0) to (1,1) and then to (1,2). getActiveMUSDCutState reports the
 * ME, EE and CV entries for the first two cuts. Unlike the other scenarios, this one has no panel
 * slot and no guard condition.
 */
package memoryGame.aspects;

import java.util.ArrayList;

import memoryGame.classes.MemoryCard;

import musd.runtime.lib.MUSDAspect;
import musd.runtime.lib.MUSDMethod;
import musd.runtime.lib.MUSDMethodSet;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class MUSDAspectReDraw extends MUSDAspect {
	private static Throwable initFailureCause;
	public static MUSDAspectReDraw ajc$perSingletonInstance;

	/**
	 * This is the only slot, matching numberOfInstances of 1.
	 */
	static final int MEMORY_CARD_INDEX = 0;

	static {
		try {
			ajc$perSingletonInstance = new MUSDAspectReDraw();
		} catch (Throwable exception) {
			initFailureCause = exception;
		}
	}

	MUSDAspectReDraw() {
		super();
		super.addMinimalEvent(0);
		// Two lifelines match the two-entry cuts such as (1,1) used below.
		super.numberOfLifeLines = 2;
		super.numberOfInstances = 1;
		super.numberOfVariables = 0;
	}

	@Pointcut(value = "(execution(void memoryGame.classes.MemoryCard.mouseClicked(..)) && target(memoryCard))", argNames = "memoryCard")
	void env_MemoryCard_mouseClicked(MemoryCard memoryCard) {
	}

	@After(value = "env_MemoryCard_mouseClicked(memoryCard)", argNames = "memoryCard")
	public void afterEnvMemoryCardMouseClicked(MemoryCard memoryCard) {
		// A null source marks the click as having no traced caller.
		changeCutState(0, null, memoryCard, null);
	}

	@Pointcut(value = "(execution(void memoryGame.classes.MemoryCard.reDraw(..)) && target(memoryCard))", argNames = "memoryCard")
	void MemoryCard_MemoryCard_reDraw(MemoryCard memoryCard) {
	}

	@After(value = "MemoryCard_MemoryCard_reDraw(memoryCard)", argNames = "memoryCard")
	public void afterMemoryCardReDraw(MemoryCard memoryCard) {
		changeCutState(3, memoryCard, memoryCard, null);
	}

	protected void changeActiveMUSDCutState(int methodNumber, Object sourceObject, Object targetObject,
			ActiveMUSDAspect activeMUSD, ArrayList args) {
		switch (methodNumber) {
		// CALL: mc1.mouseClicked()
		case 0:
			// A click is accepted only when no card is bound and the cut is (0,0). It binds the
			// card and returns before the violation check.
			if (activeMUSD.instancesEquals(MEMORY_CARD_INDEX, null) && activeMUSD.isInCut(0,0)) {
				activeMUSD.setLineInstance(MEMORY_CARD_INDEX, targetObject);
				activeMUSD.setCut(1, 1);
				return;
			} else {
				// state not changed
			}
			break;
	
		// CALL: MemoryCard.reDraw()
		case 3:
			// Only a reDraw of the bound card, with that card as its own caller, advances (1,1) to
			// the final (1,2). That step then reaches the violation check.
			if (activeMUSD.instancesEquals(MEMORY_CARD_INDEX, sourceObject) && activeMUSD.instancesEquals(MEMORY_CARD_INDEX, targetObject)
					&& activeMUSD.isInCut(1,1)) {
				activeMUSD.setCut(1, 2);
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
		// No condition numbers are defined here, so every input gives false.
		return false;
	}

	protected void getActiveMUSDCutState(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV, MUSDMethodSet HV,
			ActiveMUSDAspect activeMUSD) {
		MemoryCard memoryCard = (MemoryCard) activeMUSD.getLineInstance(MEMORY_CARD_INDEX);
		
		MUSDMethod mouseClickMethod = new MUSDMethod(null, memoryCard, 0, null);
		MUSDMethod reDrawMethod = new MUSDMethod(memoryCard, memoryCard, 3, null);
		
		// Cut (1,2) matches no branch and adds nothing to the sets.
		if (activeMUSD.isInCut(0,0)) {
			ME.add(mouseClickMethod);
			CV.add(reDrawMethod);
		} else if (activeMUSD.isInCut(1,1)) { 
			EE.add(reDrawMethod);
			CV.add(mouseClickMethod);
		}
	}

	public static MUSDAspectReDraw aspectOf() {
		// A null instance means the constructor threw; its cause travels with the exception.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("memoryGame_aspects_MUSDAspectReDraw", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}
}
