/*
 * Exercises a field battle and a duel set up from a small siege. setUp builds a Battle between the
 * player's general 1 (500 troops) and general 2 (300 troops), who holds city 1's first neighbour,
 * and then a siege map canvas already marked as deployed. Tests open a BattleScene thread on top
 * and drive it with MIDP game actions (5 RIGHT, 8 FIRE) and paints. They check troops, unit states
 * and messages. tearDown retreats and joins any scene still running so it does not outlive its
 * test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sango.Sango;

/**
 * The field battle (BattleScene + BattleCanvas) and the duel (BattleCanvas3), opened from a siege map.
 */
public class FieldBattleTest {
    Sango midlet;
    Battle b;
    BattleCanvas2 map;
    General me, foe;
    BattleScene scene;
    BattleCanvas bc;

    @Before
    public void setUp() throws Exception {
        midlet = Phone.newGame();
        // A fresh roller with its random source set up; some tests replace it with Random(1) for a
        // repeatable roll.
        Resources.roller = new RouteEvaluator();
        Resources.roller.initRandom();
        City c = Resources.cities[1];
        City t = Resources.cities[Resources.findGroup(1).cityIds[0]];
        me = Resources.generals[1];
        foe = Resources.generals[2];
        me.troops = 500;
        foe.troops = 300;
        me.hp = foe.hp = 100;
        // foe is the only officer in t.
        t.officers[0] = foe;
        t.garrisonCount = 1;
        Resources.roller.loadSiegeMap(t.id);
        // Ten slots for the attacking army, with only the first filled.
        General army[] = new General[10];
        army[0] = me;
        b = new Battle(midlet, null, c.ownerId, c, t, army, (byte) 1, (short) 1000, (short) 1000);
        b.initBattle();
        map = Resources.battleCanvas = new BattleCanvas2(b, midlet);
        map.initDone = true; // deployment over
    }

    @After
    public void tearDown() throws Exception {
        // retreat and then continueTurn let a running scene leave its loop; join waits up to 5
        // seconds.
        if (scene != null && scene.isAlive()) {
            scene.retreat(false);
            scene.continueTurn();
            scene.join(5000);
        }
    }

    void open(boolean playerAttacks) throws Exception {
        // The scene's canvas must become current before any key is sent.
        scene = new BattleScene(map, midlet, me, foe, playerAttacks, (byte) 0);
        bc = scene.canvas;
        shown(bc);
    }

    static void shown(Object screen) throws Exception {
        // Polls for about 5 seconds and then asserts, so a screen that never appears fails with
        // both screens named.
        for (int i = 0; i < 500 && Phone.current() != screen; i++) {
            Thread.sleep(10);
        }
        assertSame(screen, Phone.current());
    }

    /** Without the engine: squads set up, battle screen in phase 1. */
    void field() throws Exception {
        open(true);
        scene.setupBattle((byte) 0);
        // Sets the canvas and scene states directly instead of choosing a formation, so tests
        // start in phase 1 with the squads setupBattle placed.
        bc.state = 2;
        scene.phase = 1;
    }

    void key(BattleCanvas c, int action) {
        c.keyPressed(Phone.key(c, action));
    }

    void key(BattleCanvas3 c, int action) {
        c.keyPressed(Phone.key(c, action));
    }

    /** Phase 2, row 0 set to 计策, the tactic menu, tactic i chosen. */
    void tactic(int i) {
        key(bc, 8);
        for (int k = 0; k < 3; k++) {
            key(bc, 5);
        }
        key(bc, 8);
        assertTrue(bc.tacticMenuOpen);
        for (int k = 0; k < i; k++) {
            key(bc, 5);
        }
        key(bc, 8);
    }

    @Test
    public void formationStartsTheBattle() throws Exception {
        open(true);
        for (int k = 0; k < 3; k++) {
            key(bc, 5); // formation 3: the general in front
        }
        key(bc, 8);
        Phone.paint(bc);
        assertEquals(1, scene.phase);
        // Troops split into squads of 100. The attacker's 500 gives 5 squads plus the general (6),
        // and the defender's 300 gives 3 squads plus its general (4).
        assertEquals(6, scene.attackerCount); // general + 500 troops in squads of 100
        assertEquals(4, scene.defenderCount);
        assertEquals(3, scene.attackers[0].position.x); // he holds (待机)
        assertEquals(500, scene.attackerDamage[1] + scene.attackerDamage[2] + scene.attackerDamage[3]);
        // the cavalry (row 1, 前进) advances
        byte x = scene.attackers[1].position.x;
        // Allows up to 100 paints 50 ms apart, about 5 seconds, for the cavalry to move right.
        for (int i = 0; i < 100 && scene.attackers[1].position.x == x; i++) {
            Phone.paint(bc);
            Thread.sleep(50);
        }
        assertTrue(scene.attackers[1].position.x > x);
    }

    @Test
    public void tacticCostAndEffect() throws Exception {
        field();
        // 11 is one short of the cost, so the tactic is refused and no points are spent.
        Unit.attackBonus = 11;
        tactic(5); // 爆炎 costs 12
        assertEquals("战术能力不够", bc.message);
        assertEquals(11, Unit.attackBonus);
        key(bc, 8); // message read
        Unit.attackBonus = 13;
        me.intelligence = 100;
        foe.intelligence = 0;
        // Random(1) and intelligence of 100 against 0 make the roll repeatable.
        Resources.roller.random = new Random(1);
        Unit near = scene.defenders[1];
        // Clears the 0x40 and 0x80 unit flags from the defender's old cell before placing it at
        // column 2, on the same row as the player's general.
        scene.terrainMap[near.position.y][near.position.x] &= 0x3f;
        near.position.x = 2;
        near.position.y = scene.attackers[0].position.y;
        short men = scene.rightMen[1];
        tactic(5);
        // 13 − 12 leaves 1 point. The fire must end within 20 paints and halve the nearby squad,
        // so a squad of 100 men drops to 50.
        assertEquals(1, Unit.attackBonus);
        assertTrue(bc.fireEffectActive);
        for (int i = 0; i < 20 && bc.fireEffectActive; i++) {
            Phone.paint(bc);
        }
        assertFalse(bc.fireEffectActive);
        assertEquals(men / 2, scene.rightMen[1]);
        // from column 13 on no trail is drawn, but the fire still plays its frames and ends
        Unit.attackBonus = 12;
        scene.attackers[0].position.x = 13;
        tactic(5);
        assertTrue(bc.fireEffectActive);
        for (int i = 0; i < 20 && bc.fireEffectActive; i++) {
            Phone.paint(bc);
        }
        assertFalse(bc.fireEffectActive);
    }

    @Test
    public void challengeDuelToDeath() throws Exception {
        field();
        // Same points, intelligence and seed as the fire test, applied to the 挑战 tactic.
        Unit.attackBonus = 13;
        me.intelligence = 100;
        foe.intelligence = 0;
        Resources.roller.random = new Random(1);
        tactic(1); // 挑战
        assertTrue(bc.challengeActive);
        key(bc, 8);
        BattleCanvas3 duel = (BattleCanvas3) Phone.waitFor(BattleCanvas3.class);
        // One hit point left, so the first attack ends the duel.
        foe.hp = 1;
        key(duel, 8); // attack
        // RIGHT pressed while the attack plays must leave the command cursor at 0.
        key(duel, 5); // no other command while it plays
        assertEquals(0, duel.cursor);
        for (int i = 0; i < 100 && duel.resultState == 0; i++) {
            Phone.paint(duel);
        }
        assertEquals(1, duel.resultState);
        assertEquals(0, foe.hp);
        key(duel, 8);
        Phone.paint(duel);
        assertEquals(1, scene.messageIndex);
        shown(bc);
        // back on the siege map: the enemy general is dead, the map takes orders again
        map.battleReady = false;
        Phone.paint(bc);
        key(bc, 8);
        Phone.paint(bc);
        shown(map);
        // enemyStates[0] of 3 goes with the enemy general's death message on the siege map.
        assertEquals(3, b.enemyStates[0]);
        assertTrue(map.battleReady);
        assertEquals("敌方武将已战死", map.message);
    }

    /** A recruited captive's loyalty: from gap (100 - loyalty) to mid ((gap + 50) / 2), at every loyalty. */
    @Test
    public void captiveLoyaltyResetsAtEveryLevel() {
        for (int m = 0; m <= 100; m++) {
            me.loyalty = (byte) m;
            Resources.roller.resetLoyalty(me);
            // For example, loyalty 0 gives gap 100 and mid 75, so 75..100, while loyalty 100 gives
            // gap 0 and mid 25, so 0..25. min and max cover the switch at 50, where both values
            // are 50.
            int gap = 100 - m, mid = (gap + 50) / 2;
            assertTrue(m + " gives " + me.loyalty, me.loyalty >= Math.min(gap, mid) && me.loyalty <= Math.max(gap, mid));
        }
    }

    /** A new rank raises the force by its step, and a force of 100 stays at the top. */
    @Test
    public void rankUpKeepsForceAt100() {
        me.rank = 1;
        // 2000 experience at rank 1 is expected to reach rank 2, with the raised force capped at
        // 100.
        me.experience = 2000;
        me.attack = 100;
        Resources.roller.updateRank(me);
        assertEquals(2, me.rank);
        assertEquals(100, me.attack);
    }

    @Test
    public void resultGoesBackToTheSiege() throws Exception {
        open(false); // the enemy attacked
        scene.setupBattle((byte) 0);
        bc.state = 2;
        // Loss per squad is 100 minus the men left. That gives 500 − 90 = 410 for me and 300 − 100
        // = 200 for foe.
        scene.leftMen[1] = 10; // 90 soldiers lost
        scene.rightMen[1] = 0; // 100 lost
        scene.messageIndex = 4; // player captured
        Phone.paint(bc);
        key(bc, 8);
        Phone.paint(bc);
        shown(map);
        assertEquals(410, me.troops);
        assertEquals(200, foe.troops);
        assertEquals(2, b.unitStates[0]);
        assertEquals(0, b.enemyStates[0]);
        Position p = b.generalPositions[0];
        // The captured general's cell loses the 0x40 player-unit flag.
        assertEquals(0, Terrain.cells[p.y][p.x] & 0x40);
        assertEquals(4, map.messageCode);
        assertEquals("我方武将被俘虏", b.resultMessage);
    }
}
