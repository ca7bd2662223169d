/*
 * Monitors a pair check through AspectJ advice: the memory panel flips up two cards and sounds a
 * beep, and if the cards differ it flips the first card down and then the second. Advice forwards
 * event numbers 2 (flipUp), 4 (soundBeep) and 1 (flipDown), together with the caller and the
 * target, to the inherited changeCutState. changeActiveMUSDCutState binds the first and second
 * flipped cards to MC1_INDEX and MC2_INDEX in turn and walks a three-entry cut from (0,0,0) to
 * (3,3,6). getActiveMUSDCutState fills the ME, EE and CV sets for each cut. The bound cards and
 * the cut belong to the ActiveMUSDAspect argument.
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
public class MUSDAspectMatch extends MUSDAspect {
	private static Throwable initFailureCause;
	public static MUSDAspectMatch ajc$perSingletonInstance;

	static final int MC1_INDEX = 0;
	static final int MC2_INDEX = 1;
	/**
	 * The three slots match numberOfInstances; the panel slot is refilled on every event.
	 */
	static final int MEMORY_PANEL_INDEX = 2;

	static {
		try {
			ajc$perSingletonInstance = new MUSDAspectMatch();
		} catch (Throwable exception) {
			initFailureCause = exception;
		}
	}

	MUSDAspectMatch() {
		super();
		// Event 2 is flipUp, the message placed in ME at cut (0,0,0).
		super.addMinimalEvent(2);
		super.numberOfLifeLines = 3;
		super.numberOfInstances = 3;
		super.numberOfVariables = 0;
	}

	@Pointcut(value = "(call(void memoryGame.classes.MemoryCard.flipDown(..)) && (target(memoryCard) && this(memoryPanel)))", argNames = "memoryPanel,memoryCard")
	void MemoryPanel_MemoryCard_flipDown(MemoryPanel memoryPanel, MemoryCard memoryCard) {
	}

	@After(value = "MemoryPanel_MemoryCard_flipDown(memoryPanel, memoryCard)", argNames = "memoryPanel,memoryCard")
	public void afterMemoryPanelMemoryCardFlipDown(MemoryPanel memoryPanel, MemoryCard memoryCard) {
		changeCutState(1, memoryPanel, memoryCard, null);
	}

	@Pointcut(value = "(call(void memoryGame.classes.MemoryCard.flipUp(..)) && (target(memoryCard) && this(memoryPanel)))", argNames = "memoryPanel,memoryCard")
	void MemoryPanel_MemoryCard_flipUp(MemoryPanel memoryPanel, MemoryCard memoryCard) {
	}

	@After(value = "MemoryPanel_MemoryCard_flipUp(memoryPanel, memoryCard)", argNames = "memoryPanel,memoryCard")
	public void afterMemoryPanelMemoryCardFlipUp(MemoryPanel memoryPanel, MemoryCard memoryCard) {
		changeCutState(2, memoryPanel, memoryCard, null);
	}
	
	@Pointcut(value = "(execution(void memoryGame.classes.MemoryPanel.soundBeep(..)) && target(memoryPanel))", argNames = "memoryPanel")
	void MemoryPanel_MemoryPanel_soundBeep(MemoryPanel memoryPanel) {
	}
	
	@After(value = "MemoryPanel_MemoryPanel_soundBeep(memoryPanel)", argNames = "memoryPanel")
	public void afterMemoryPanelSoundBeep(MemoryPanel memoryPanel) {
		// soundBeep is traced as the panel messaging itself, so the panel is both source and
		// target.
		changeCutState(4, memoryPanel, memoryPanel, null);
	}

	
	protected void changeActiveMUSDCutState(int methodNumber, Object sourceObject, Object targetObject,
			ActiveMUSDAspect activeMUSD, ArrayList args) {
		// This must run before the switch, because every case compares the caller with this slot.
		activeMUSD.setLineInstance(MEMORY_PANEL_INDEX, MUSDEnv.getLifeLineInstance("MemoryPanel"));

		switch (methodNumber) {
		// CALL: MemoryCard.flipUp() invoked by MemoryPanel
		case 2:
			// The first panel flipUp binds its card as mc1 and reaches (1,0,1). A second flipUp
			// then binds its card as mc2 and reaches (1,1,2). Both steps return without the
			// violation check.
			if (activeMUSD.instancesEquals(MEMORY_PANEL_INDEX, sourceObject)
					&& activeMUSD.instancesEquals(MC1_INDEX, null) && activeMUSD.isInCut(0,0,0)) {
				activeMUSD.setLineInstance(MC1_INDEX, targetObject);
				activeMUSD.setCut(1, 0, 1);
				return;
			} else if (activeMUSD.instancesEquals(MEMORY_PANEL_INDEX, sourceObject)
					&& activeMUSD.instancesEquals(MC2_INDEX, null) && activeMUSD.isInCut(1,0,1)) {
				activeMUSD.setLineInstance(MC2_INDEX, targetObject);
				activeMUSD.setCut(1, 1, 2);
				return;
			} else {
				// state not changed
			}
			break;

		// CALL: MemoryPanel.soundBeep()
		case 4:
			if (activeMUSD.instancesEquals(MEMORY_PANEL_INDEX, sourceObject)
					&& activeMUSD.instancesEquals(MEMORY_PANEL_INDEX, targetObject) && activeMUSD.isInCut(1,1,2)) {
				// The beep is recorded as (1,1,3) before condition 5 is tested.
				activeMUSD.setCut(1, 1, 3);
				if(evaluateCondition(5, activeMUSD)) {	// [!mc1.match(mc2)]
					// On a mismatch the cut becomes (2,2,4) and awaits mc1's flipDown. On a match
					// the cut stays at (1,1,3) and breaks to the violation check.
					activeMUSD.setCut(2, 2, 4);
					return;
				}
			} else {
				// state not changed
			}
			break;

		// CALL: MemoryCard.flipDown() invoked by MemoryPanel
		case 1:
			// Order matters: mc1 must be flipped down at (2,2,4) before mc2 at (3,2,5). Flipping
			// mc2 first matches neither branch and leaves the state unchanged.
			if (activeMUSD.instancesEquals(MEMORY_PANEL_INDEX, sourceObject)
					&& activeMUSD.instancesEquals(MC1_INDEX, targetObject) && activeMUSD.isInCut(2,2,4)) {
				activeMUSD.setCut(3, 2, 5);
				return;
			} else if (activeMUSD.instancesEquals(MEMORY_PANEL_INDEX, sourceObject)
					&& activeMUSD.instancesEquals(MC2_INDEX, targetObject) && activeMUSD.isInCut(3,2,5)) {
				// The final cut (3,3,6) does not return, so the violation check runs.
				activeMUSD.setCut(3, 3, 6);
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
		// Both casts need both cards bound; case 4 calls this only after a cut that is reached
		// once mc2 is bound.
		MemoryCard mc1 = (MemoryCard) activeMUSD.getLineInstance(MC1_INDEX);
		MemoryCard mc2 = (MemoryCard) activeMUSD.getLineInstance(MC2_INDEX);

		switch (conditionNumber) {
		case 5:
			return !mc1.match(mc2);
		}
		// Any condition number other than 5 gives false.
		return false;
	}

	protected void getActiveMUSDCutState(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV, MUSDMethodSet HV,
			ActiveMUSDAspect activeMUSD) {
		MemoryCard mc1 = (MemoryCard) activeMUSD.getLineInstance(MC1_INDEX);
		MemoryCard mc2 = (MemoryCard) activeMUSD.getLineInstance(MC2_INDEX);
		MemoryPanel memoryPanel = (MemoryPanel) activeMUSD.getLineInstance(MEMORY_PANEL_INDEX);
		
		// The flipUp and flipDown entries for mc1 and mc2 differ only in their target card; all of
		// them use the panel as source.
		MUSDMethod card1FlipDown = new MUSDMethod(memoryPanel, mc1, 1, null);
		MUSDMethod card2FlipDown = new MUSDMethod(memoryPanel, mc2, 1, null);
		MUSDMethod beepMethod = new MUSDMethod(memoryPanel, memoryPanel, 4, null);
		MUSDMethod card1FlipUp = new MUSDMethod(memoryPanel, mc1, 2, null);
		MUSDMethod card2FlipUp = new MUSDMethod(memoryPanel, mc2, 2, null);
		
		// Cuts (1,1,3) and (3,3,6) match no branch and add nothing.
		if (activeMUSD.isInCut(0,0,0)) {	// MP.flipUp(mc1): CV[mc2.flipUp(), mc1.flipDown(), mc2.flipDown(), memoryPanel.beep()],
											// ME[mc1.flipUp()]
			ME.add(card1FlipUp);
			CV.add(card2FlipUp, card1FlipDown, card2FlipDown, beepMethod);
		} else if (activeMUSD.isInCut(1,0,1)) { // MP.flipUp(mc2): CV[mc1.flipDown(), mc2.flipDown(), memoryPanel.beep(), mc1.flipUp()]
												 // ME[mc2.flipUp()]
			ME.add(card2FlipUp);
			CV.add(card1FlipDown, card2FlipDown, beepMethod, card1FlipUp);
		} else if (activeMUSD.isInCut(1,1,2)) { // MP.beep(): EE[memoryPanel.beep()], CV[mc2.flipUp(), mc1.flipDown(), mc2.flipDown(), mc1.flipUp()]
			EE.add(beepMethod);
			CV.add(card2FlipUp, card1FlipDown, card2FlipDown, card1FlipUp);
		} else if (activeMUSD.isInCut(2,2,4)) { // MP.flipDown(mc1): EE[mc1.flipDown()], CV[mc2.flipUp(), mc2.flipDown(), memoryPanel.beep(), mc1.flipUp()]
			EE.add(card1FlipDown);
			CV.add(card2FlipUp, card2FlipDown, beepMethod, card1FlipUp);
		} else if (activeMUSD.isInCut(3,2,5)) { // MP.flipDown(mc2): EE[mc2.flipDown()], CV[mc2.flipUp(), mc1.flipDown(), memoryPanel.beep(), mc1.flipUp()]
			EE.add(card2FlipDown);
			CV.add(card2FlipUp, card1FlipDown, beepMethod, card1FlipUp);
		}
	}

	public static MUSDAspectMatch aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("memoryGame_aspects_MUSDAspectMatch", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}
}
