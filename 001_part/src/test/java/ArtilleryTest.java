/*
 * Plays the artillery controls of a modern-era quick battle with key presses and checks the mode,
 * the aim, the ore and the shells after each one. Field changes go through Game.locked, and
 * Game.waitFor holds the test until a condition on the running game is met.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ArtilleryTest
{
	@Test
	public void theFireKeyAimsSweepsAndShootsAndTheEnemyFiresToo() throws Exception
	{
		final CVEngine engine = Game.startToMainMenu();
		final CVGameMode game = Game.quickBattle(engine, CVEngine.ERA_MODERN);
		final CVArmy player = game.m_armies[0];
		Game.locked(new Runnable()
		{
			public void run()
			{
				// The enemy is kept from firing so only the player's shell is in play. The player
				// gets exactly one shot's ore, so after the shot the ore is 0.
				game.m_bEnemyCanFire = false;
				player.m_ore = engine.m_artilleryCost;
			}
		});

		// Fire: the angle sweeps; fire again fixes it and the power sweeps; fire again shoots.
		Game.press(engine, FGEngine.AVK_FIRE);
		assertEquals(CVGameMode.MODE_ARTILLERY, game.m_mode);
		assertTrue(game.m_bSelectingAngle);
		Game.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The angle must sweep past 10 so the last-angle check after the shot can show the
				// sweep was kept.
				return game.m_angle > 10;
			}
		});
		Game.press(engine, FGEngine.AVK_FIRE);
		assertFalse(game.m_bSelectingAngle);
		Game.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return game.m_power > game.m_maxPower / 3;
			}
		});
		Game.press(engine, FGEngine.AVK_FIRE);
		assertEquals(CVGameMode.MODE_PLAY, game.m_mode);
		assertTrue(player.m_artillery.m_bActive);
		assertEquals(0, player.m_ore);
		assertTrue(game.m_lastAngle > 10);

		// Without ore the ore bar blinks; Cancel leaves the aim.
		Game.press(engine, FGEngine.AVK_FIRE);
		// With no ore left, fire does not enter aiming. The food bar flag stays off while the
		// blink timer runs.
		assertEquals(CVGameMode.MODE_PLAY, game.m_mode);
		assertFalse(game.m_bBlinkingFoodBar);
		assertFalse(game.m_uiBlinkTimer.isOver());
		Game.locked(new Runnable()
		{
			public void run()
			{
				player.m_ore = engine.m_artilleryCost;
			}
		});
		Game.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The second aim begins only once the first shell is no longer active.
				return !player.m_artillery.m_bActive;
			}
		});
		Game.press(engine, FGEngine.AVK_FIRE);
		assertEquals(CVGameMode.MODE_ARTILLERY, game.m_mode);
		// The right soft key drops the aim and goes back to play.
		Game.press(engine, FGEngine.AVK_RIGHT_SOFT);
		assertEquals(CVGameMode.MODE_PLAY, game.m_mode);

		// The enemy fires once it has the ore.
		Game.locked(new Runnable()
		{
			public void run()
			{
				// The enemy is given exactly one shot's ore and is let fire again.
				game.m_bEnemyCanFire = true;
				game.m_armies[1].m_ore = engine.m_artilleryCost;
			}
		});
		Game.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return game.m_armies[1].m_artillery.m_bActive;
			}
		});
	}
}
