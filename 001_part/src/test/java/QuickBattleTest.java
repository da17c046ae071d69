/*
 * Plays a feudal quick battle with keys only and checks building, a unit's march, scrolling and
 * the cheat code up to a player win. Food, ore and enemy building are set under the engine lock,
 * so a tick cannot run halfway through the setup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class QuickBattleTest
{
	/**
	 * Counts live infantry by checking isValid on every one of the MAX_UNITS slots.
	 */
	private static int infantry(CVArmy army)
	{
		int count = 0;
		for (int i = 0; i < CVArmy.MAX_UNITS; i++)
		{
			count += army.m_units[i].isValid() && army.m_units[i].m_type == CVUnit.TYPE_INFANTRY ? 1 : 0;
		}
		return count;
	}

	@Test
	public void aQuickBattleIsPlayedWithTheKeys() throws Exception
	{
		final CVEngine engine = Game.startToMainMenu();
		final CVGameMode game = Game.quickBattle(engine, CVEngine.ERA_FEUDAL);
		final CVArmy player = game.m_armies[0];
		assertTrue(player.m_militaryTechLevel >= engine.m_playerMTechStart);
		assertTrue(game.m_armies[1].m_civID == CVEngine.CIV_JAPANESE);

		// '1' builds infantry when the food allows, else the food bar blinks.
		Game.locked(new Runnable()
		{
			public void run()
			{
				// Enemy building off and food set to exactly one infantry's cost, so the first '1'
				// spends it and the second finds too little.
				game.m_bEnemyCanBuild = false;
				player.m_food = game.getUnitCost(0, CVUnit.TYPE_INFANTRY);
				player.m_ore = 0;
			}
		});
		int before = infantry(player);
		Game.press(engine, '1');
		assertEquals(before + 1, infantry(player));
		assertTrue(player.m_food < game.getUnitCost(0, CVUnit.TYPE_INFANTRY));
		Game.press(engine, '1');
		assertEquals(before + 1, infantry(player));
		assertTrue(game.m_bBlinkingFoodBar && !game.m_uiBlinkTimer.isOver());

		// The new unit walks out from the castle.
		final CVUnit unit = game.getForwardMostNonWallUnit(0);
		final int start = unit.m_fixX;
		// The engine's own ticks keep running here, and the wait lasts until they move the unit's
		// fixed-point x forward.
		Game.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return unit.m_fixX > start;
			}
		});

		// Scrolling: '9' to the enemy castle, '7' back home, Right a step on.
		Game.press(engine, '9');
		// '9' scrolls to the far end, the map width less the screen width; '7' then goes back to
		// 0, and Right moves one m_scrollDistance from there.
		assertEquals(game.m_map.getWidth() - FGEngine.getScreenWidth(), game.m_scroll);
		Game.press(engine, '7');
		assertEquals(0, game.m_scroll);
		Game.press(engine, FGEngine.AVK_RIGHT);
		assertEquals(game.m_scrollDistance, game.m_scroll);

		// The cheat code: '*' fills the stores, '0' wins.
		String code = "7692004";
		for (int i = 0; i < code.length(); i++)
		{
			Game.press(engine, code.charAt(i));
		}
		assertTrue(engine.m_bCheats);
		Game.press(engine, '*');
		assertEquals(game.percentifyTech(engine.m_maxFood, 0, CVGameMode.TECH_CURRENCY), player.m_food);
		Game.press(engine, '0');
		Game.awaitGameMode(engine, CVGameMode.MODE_OVER);
		assertEquals(CVGameMode.SIDE_PLAYER, game.m_winner);
	}
}
